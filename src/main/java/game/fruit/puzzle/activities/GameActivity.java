/*
 * Runs one round of the block game on screen. onCreate reuses the GameState kept across a
 * configuration change, or builds a new one at the requested level, or restores the saved one. It
 * then wires touch and button input into a TouchController and fills the score, high-score and
 * speed labels. Callers update the UI through setScore, setHighScore, setSpeed and onGameEvent,
 * which post their work with runOnUiThread. Back and the pause button go through an interstitial
 * ad whose close listener reads showPauseAfterAd to open either the pause dialog or the game-over
 * dialog, and onDestroy saves the state.
 */
package game.fruit.puzzle.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import game.fruit.puzzle.BlockBoardView;
import game.fruit.puzzle.GameSettings;
import game.fruit.puzzle.GameLoop;
import game.fruit.puzzle.R;
import game.fruit.puzzle.core.GameState;
import game.fruit.puzzle.core.ScoreTracker;
import game.fruit.puzzle.core.SoundManager;
import game.fruit.puzzle.core.TouchController;
import game.fruit.puzzle.dialogs.GameOverDialog;
import game.fruit.puzzle.dialogs.PauseDialog;

public class GameActivity
        extends FragmentActivity {

    /**
     * Created on first use by showPauseDialog and reused after that; onResume checks whether it is
     * showing so the game stays stopped while it is open.
     */
    private PauseDialog pauseDialog;
    private GameOverDialog gameOverDialog;
    /**
     * showInterstitialAd sets this to true and showPauseDialog sets it to false; the ad close
     * listener reads it to choose the pause dialog (true) or the game-over dialog (false).
     */
    private boolean showPauseAfterAd;
    public SoundManager soundManager;
    public TouchController inputController;
    public ScoreTracker scoreTracker;
    public GameState gameState;
    public TextView highScoreView;
    public TextView scoreView;
    public TextView speedView;
    /**
     * Built in initAds, which onCreate runs before any dialog method can use it.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set only by startGame; stopGameThread works on whichever loop startGame created last.
     */
    private GameLoop gameLoop;

    //Buttons

    private ImageButton pauseButton;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private ImageButton rotateLeftButton;
    private ImageButton hardDropButton;

    //Ads

    private AdView adView;

    /**
     * Mode 0 starts a new game at the given level; any other mode restores the saved game (see
     * onCreate).
     */
    public static Intent createIntent(Context context, int mode, int level) {
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing GameActivity in the task by clearing
        // anything above it, and NO_ANIMATION skips the transition. For example, MainActivity
        // passes (1, 1) to resume and (0, 1) for a new game at level 1.
        return new Intent(context, GameActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("mode", mode)
                .putExtra("level", level);
    }

    private void requestAd() {
        // The emulator and the listed device get test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        // Loading is asynchronous and isLoaded stays false until it finishes, so callers check
        // isLoading first and do not start a second request.
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Pause path. The flag is set before the ad shows so that closing it opens the pause dialog.
     * With no ad loaded, the pause dialog opens at once and clears the flag itself.
     */
    private void showInterstitialAd() {
        showPauseAfterAd = true;
        if (interstitialAd != null &&
                interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            showPauseDialog();
        }
    }

    void showGameOverDialog(long score) {
        // Preloads an ad for the next pause or game over, unless one is already loading or ready.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            requestAd();
        }
        // Marks the game as not saved, because this round has ended.
        GameSettings.setGameSaved(getApplicationContext(), false);
        int highScore = GameSettings
                .getHighScore(getApplicationContext());
        gameOverDialog = new GameOverDialog(this, score, highScore);
        gameOverDialog.show();
    }

    /**
     * Safe to call from a non-UI thread, because the dialog work is posted to the UI thread. The
     * score comes from gameState inside showAdOrGameOver; the arguments are not read here.
     */
    public void onGameEvent(final long score, String name, int level) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAdOrGameOver();
            }
        });
    }

    /**
     * Shrinks the button to 90% and marks it pressed. releaseButton resets the scale to 1.0, so
     * each down needs a matching up.
     */
    public void pressButton(ImageButton button) {
        button.setScaleX(0.9f);
        button.setScaleY(0.9f);
        button.setPressed(true);
    }

    /**
     * Starts a new GameLoop on the board surface's holder with both the loop and gameState marked
     * running. gameState must already be set, which onCreate does.
     */
    public void startGame(BlockBoardView surfaceView) {
        gameLoop = new GameLoop(this, surfaceView.getHolder());
        gameLoop.setPaused(false);
        gameState.setRunning(true);
        gameLoop.setRunning(true);
        gameLoop.start();
    }

    public void setScore(final int score) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Concatenating with "" passes text to setText; a bare int would be read as a
                // string resource id.
                scoreView.setText("" + score);
            }
        });
    }

    public void releaseButton(ImageButton button) {
        button.setScaleX(1f);
        button.setScaleY(1f);
        button.setPressed(false);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Passes the live GameState to the next instance across a configuration change such as
        // rotation; onCreate reads it back instead of creating or restoring one.
        return gameState;
    }


    public void setHighScore(final int score) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                highScoreView.setText("" + score);
            }
        });
    }

    public void setSpeed(final int speed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                speedView.setText("" + speed);
            }
        });
    }

    /**
     * Must run after setContentView, because it looks up adView.
     */
    void initAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ads_popup));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Every interstitial close lands here. Pause requests (flag true) open the pause
                // dialog; otherwise the game-over dialog opens with the current score.
                if (showPauseAfterAd) {
                    showPauseDialog();
                } else {
                    showGameOverDialog(gameState.getScore());
                }
            }
        });
        // Preloads the first interstitial so one may be ready at the first pause or game over.
        requestAd();

        // Look up the AdView as a resource and load a request.
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        adView.loadAd(adRequest);
    }


    public void refresh() {
        // Runs the onResume logic directly: sound resumes and the game runs again, unless the
        // pause dialog is still showing.
        onResume();
    }

    public void stopGameThread() {
        boolean retry = true;
        // Clearing the running flag before join gives the loop the signal to finish so that join
        // can return.
        gameLoop.setRunning(false);
        // An interrupt only restarts the wait, so the method returns only after the thread has
        // ended.
        while (retry) {
            try {
                gameLoop.join();
                retry = false;
            } catch (InterruptedException e) {
                // we will try it again and again...
            }
        }
    }

    void showPauseDialog() {
        // Resets the flag so that a later ad close opens the game-over dialog, unless
        // showInterstitialAd sets it again.
        showPauseAfterAd = false;
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            requestAd();
        }
        // Marks the game as saved, so a saved game is on record while paused.
        GameSettings
                .setGameSaved(getApplicationContext(), true);
        if (pauseDialog == null) {
            pauseDialog = new PauseDialog(this);
        }
        pauseDialog.show();
        // Pauses sound and stops the game state. onResume returns early while this dialog shows,
        // so play stays stopped until it is dismissed.
        onPause();
    }

    /**
     * Game-over path. A loaded ad is shown and its close listener picks the dialog from
     * showPauseAfterAd; with no ad, the game-over dialog opens with the current score.
     */
    void showAdOrGameOver() {
        if (interstitialAd != null &&
                interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            showGameOverDialog(gameState.getScore());
        }
    }

    @Override
    public void onBackPressed() {
        // Back works as pause through the ad path; it does not finish the activity.
        showInterstitialAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to come before this call, because Android rejects it once
        // content is set.
        setContentView(R.layout.activity_game);

        initAds();

        Typeface bebas = Typeface.createFromAsset(getAssets(), "bebas.ttf");
        highScoreView = findViewById(R.id.tvGameHighScore);
        scoreView = findViewById(R.id.tvGameScore);
        speedView = findViewById(R.id.tvGameSpeed);
        highScoreView.setTypeface(bebas);
        scoreView.setTypeface(bebas);
        speedView.setTypeface(bebas);

        Bundle bundle = getIntent().getExtras();
        int mode = 0;
        pauseButton = findViewById(R.id.pausebutton_1);
        leftButton = findViewById(R.id.leftButton);
        rightButton = findViewById(R.id.rightButton);
        rotateLeftButton = findViewById(R.id.rotateLeftButton);
        hardDropButton = findViewById(R.id.hardDropButton);

        // Non-null only when the activity is recreated after a configuration change. In that case
        // the existing state is kept and the intent extras are ignored.
        gameState = (GameState) getLastCustomNonConfigurationInstance();
        if (gameState == null) {
            // With no extras the mode defaults to 0, a new game. A mode of 1 restores the saved
            // game.
            mode = bundle != null ? bundle.getInt("mode") : 0;
            if (mode == 0) {
                gameState = GameState.createNew(this);
                gameState.setLevel(bundle.getInt("level"));
            } else {
                gameState = GameState.restore(this);
            }
        }

        // Attaches this activity to the state, including a state carried over from the previous
        // instance.
        gameState.setHost(this);
        inputController = new TouchController(this);
        scoreTracker = new ScoreTracker(this);
        soundManager = new SoundManager(this);

        // The opening sound plays only for a new game with sound enabled; startMusic is called in
        // every case.
        if (gameState.isNewGame() && GameSettings
                .isSoundEnabled(getApplicationContext())) {
            soundManager.play(2, gameState.getMusicId());
        }
        soundManager.startMusic();
        gameState.setName(getResources().getString(R.string.anonymous));
        // When the state is not new (restored or carried over), onGameEvent runs, which shows a
        // loaded ad or the game-over dialog.
        if (!gameState.isNewGame()) {
            onGameEvent(
                    gameState.getScore(),
                    gameState.getName(),
                    gameState.getLevel());
        }
        pauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.image_click));
                GameActivity.this.showInterstitialAd();
            }
        });

        findViewById(R.id.boardView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only down and up are forwarded, with coordinates on down; move events are taken
                // but ignored. Returning true keeps the rest of the gesture coming to this view.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    inputController.touchDown(event.getX(), event
                            .getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    inputController.touchUp();
                }
                return true;
            }

        });
        findViewById(R.id.rightButton).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hold buttons start their action on ACTION_DOWN and stop it on ACTION_UP, so the
                // piece keeps moving while the finger stays down.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressButton(rightButton);
                    inputController.moveRightStart();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    inputController.moveRightStop();
                    releaseButton(rightButton);
                }
                return true;
            }
        });
        findViewById(R.id.leftButton).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressButton(leftButton);
                    inputController.moveLeftStart();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    releaseButton(leftButton);
                    inputController.moveLeftStop();
                }
                return true;
            }
        });

        findViewById(R.id.hardDropButton).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressButton(hardDropButton);
                    inputController.dropStart();
                    findViewById(R.id.hardDropButton).setPressed(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    releaseButton(hardDropButton);
                    inputController.dropStop();
                    findViewById(R.id.hardDropButton).setPressed(false);
                }
                return true;
            }
        });
        findViewById(R.id.rotateLeftButton).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The click animation starts on every event this view receives, down and up alike.
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.image_click));
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressButton(rotateLeftButton);
                    inputController.rotateStart();
                    findViewById(R.id.rotateLeftButton).setPressed(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    releaseButton(rotateLeftButton);
                    inputController.rotateStop();
                    findViewById(R.id.rotateLeftButton).setPressed(false);
                }
                return true;
            }
        });
        ((BlockBoardView) findViewById(R.id.boardView)).initialize();
        ((BlockBoardView) findViewById(R.id.boardView)).setHost(this);
        // On the UI thread, runOnUiThread runs these updates right away, so the labels are filled
        // before onCreate returns.
        setHighScore(GameSettings.getHighScore(getApplicationContext()));
        setSpeed(gameState.getSpeed());
        // The long score is narrowed to int for display.
        setScore((int) gameState.getScore());
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // The volume is read before release, and the state is saved after, so the saved state
        // holds it.
        gameState.setSoundVolume(soundManager.getVolume());
        soundManager.release();
        soundManager = null;
        gameState.save();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
        soundManager.pause();
        soundManager.setPaused(true);
        gameState.setRunning(false);
    }

    @Override
    protected void onResume() {
        // Undoes onPause, but not while the pause dialog is showing.
        super.onResume();
        // Stay paused while the pause dialog is open
        if (pauseDialog != null && pauseDialog.isShowing()) {
            return;
        }
        if (adView != null) {
            adView.resume();
        }
        soundManager.resume();
        soundManager.setPaused(false);
        gameState.setRunning(true);
    }

    @Override
    protected void onStop() {
        // Pauses sound only; onPause has already stopped the game state.
        super.onStop();
        soundManager.pause();
        soundManager.setPaused(true);
    }
}
