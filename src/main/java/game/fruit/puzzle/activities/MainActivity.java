/*
 * Shows the start screen: a banner ad, default preference values, a sound toggle, and buttons to
 * play, open the store page or quit. Play checks for a saved game and, if there is one, uses a
 * MessageDialog to offer resuming (mode 1) or a new game (mode 0) before launching GameActivity.
 * Sound pauses and resumes with the activity lifecycle, and the toggle writes the choice to the
 * settings and to SoundManager's static flag.
 */
package game.fruit.puzzle.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import game.fruit.puzzle.GameSettings;
import game.fruit.puzzle.R;
import game.fruit.puzzle.core.SoundManager;
import game.fruit.puzzle.dialogs.MessageDialog;

public class MainActivity extends Activity {
    private SoundManager soundManager;
    private View soundButton;
    private MessageDialog resumeDialog;
    private MessageDialog quitDialog;

    public void startGame() {
        // With a saved game, the first listener resumes it (mode 1) and the second starts a new
        // one (mode 0), both at level 1; with no saved game, a new game starts directly.
        if (GameSettings
                .hasSavedGame(getApplicationContext())) {
            resumeDialog.show(getString(R.string.title_resume_game),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resumeDialog.dismiss();
                            startActivity(GameActivity.createIntent(
                                    MainActivity.this, 1, 1));
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resumeDialog.dismiss();
                            startActivity(GameActivity.createIntent(
                                    MainActivity.this, 0, 1));
                        }
                    });
        } else {
            startActivity(GameActivity.createIntent(this, 0, 1));
        }
    }

    @Override
    public void onBackPressed() {
        // Quitting always asks first: the first listener finishes the activity and the second only
        // closes the dialog.
        quitDialog.show(getString(R.string.title_quit_game),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        quitDialog.dismiss();
                    }
                });
    }

    public void onClickStart(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click));
        startGame();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // Look up the AdView as a resource and load a request.
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        adView.loadAd(adRequest);
        // With readAgain true, the XML defaults are read on every launch, but Android fills only
        // keys that have no value yet, so the user's choices stay.
        PreferenceManager.setDefaultValues(this,
                R.xml.simple_preferences, true);
        PreferenceManager.setDefaultValues(this,
                R.xml.advanced_preferences, true);
        soundManager = new SoundManager(this);
        resumeDialog = new MessageDialog(this);
        quitDialog = new MessageDialog(this);
        soundButton = findViewById(R.id.soundButtonMain);
        // Selected means muted, so the button state is the inverse of the stored setting.
        soundButton.setSelected(!GameSettings
                .isSoundEnabled(getApplicationContext()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released after super; the field is then cleared so the released manager is not reused.
        soundManager.release();
        soundManager = null;
    }

    public void onLike(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click));
        try {
            // The market: scheme opens the store app. If no app handles it,
            // ActivityNotFoundException falls back to the store web page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=game.fruit.puzzle")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=game.fruit.puzzle")));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        soundManager.pause();
        soundManager.setPaused(true);
    }

    public void onQuit(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click));
        // Goes through the back handling, so quitting shows the same confirmation dialog.
        onBackPressed();
    }

    public void onRank(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click));
        try {
            // Opens the same store page as onLike, with the same web fallback.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=game.fruit.puzzle")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=game.fruit.puzzle")));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mirrors onPause in reverse order: the paused flag is cleared, then playback resumes.
        soundManager.setPaused(false);
        soundManager.resume();
    }

    public void onSoundChange(View view) {
        // Toggles first and then reads the new state. Selected turns sound off in the saved
        // settings and in SoundManager.enabled; being static, that flag is shared by every
        // SoundManager, including GameActivity's.
        soundButton.setSelected(!soundButton.isSelected());
        if (soundButton.isSelected()) {
            GameSettings.setSoundEnabled(getApplicationContext(), false);
            SoundManager.enabled = false;
        } else {
            GameSettings.setSoundEnabled(getApplicationContext(), true);
            SoundManager.enabled = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        soundManager.pause();
        soundManager.setPaused(true);
    }
}
