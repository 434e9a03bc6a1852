/*
 * Drives the menu and game activities under Robolectric with native graphics. It checks the menu's
 * buttons and dialogs, moves on the board, row clearing and scoring, pause, game over, save and
 * restore, and sound. Helpers build a GameActivity from its intent and keep its GameState, send
 * touches to views, step update() by hand, and fetch the latest dialog after the main looper runs.
 * Only the surface test runs the real loop thread, so the other results do not depend on timing.
 */
package game.fruit.puzzle.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import game.fruit.puzzle.GameSettings;
import game.fruit.puzzle.R;
import game.fruit.puzzle.Tile;
import game.fruit.puzzle.activities.GameActivity;
import game.fruit.puzzle.activities.MainActivity;

/** The jobs of the menu and of the game, through the activities as the program joins them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FruitPuzzleTest {
    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    private GameState state;

    private void start(int mode) {
        // As the menu tests show, mode 0 starts a new game and 1 resumes the saved one; the last
        // argument is the level. setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(GameActivity.class,
                GameActivity.createIntent(RuntimeEnvironment.getApplication(), mode, 1)).setup();
        activity = controller.get();
        state = activity.gameState;
    }

    private void touch(int id, int action, float x) {
        // A touch at x, 1 with down time and event time 0; only x matters for the board's left and
        // right halves.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 1, 0));
    }

    private boolean falls() {
        int row = state.piece.row;
        // 30 updates cover the 27 frames a fall takes at speed 1, so a running piece falls at
        // least one row.
        for (int i = 0; i < 30; i++) {
            state.update();
        }
        return state.piece.row > row;
    }

    /** Fills a grid row but for the columns under the piece's lowest tiles. */
    private void fillUnderPiece(int row) {
        int bottom = 0;
        for (int r = 0; r < 4; r++) {
            for (Tile tile : state.piece.cells[r]) {
                // bottom ends on the last row holding any tile, since later rows overwrite it.
                bottom = tile != null ? r : bottom;
            }
        }
        for (int c = 0; c < GameState.COLUMNS; c++) {
            int pc = c - state.piece.column;
            // Leaves holes just under that row's tiles, so the piece's bottom row drops into them
            // and completes the row.
            boolean under = pc >= 0 && pc < 4 && state.piece.cells[bottom][pc] != null;
            state.grid[row][c] = under ? null : new Tile(4, activity);
        }
    }

    private AlertDialog dialog(int title) {
        // Runs pending main-thread work first, so a posted dialog has shown.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(title), shadowOf(dialog).getTitle());
        return dialog;
    }

    private MainActivity menu() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent click(MainActivity menu, int id) {
        menu.findViewById(id).performClick();
        // The intent the click started, or null when none.
        return shadowOf(menu).getNextStartedActivity();
    }

    private String text(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theMenuOpensWithDefaultsAndTheSoundButtonSelectedWhenMuted() {
        // Set before the menu opens, so the menu sees sound as off.
        GameSettings.setSoundEnabled(RuntimeEnvironment.getApplication(), false);
        MainActivity menu = menu();
        assertTrue(menu.findViewById(R.id.soundButtonMain).isSelected());
        // The menu is expected to store a volume of 0.8 as text, the form SoundManager parses.
        assertEquals("0.8", PreferenceManager.getDefaultSharedPreferences(menu).getString("volume", null));
    }

    @Test
    public void startWithNoSavedGameOpensANewGameAtLevelOne() {
        Intent intent = click(menu(), R.id.startButton);
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("mode", -1));
        assertEquals(1, intent.getIntExtra("level", -1));
    }

    @Test
    public void startWithASavedGameAsksToResumeOrStartAfresh() {
        GameSettings.setGameSaved(RuntimeEnvironment.getApplication(), true);
        MainActivity menu = menu();
        click(menu, R.id.startButton);
        // Yes resumes with mode 1; below, No starts afresh with mode 0.
        dialog(R.string.title_resume_game).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, shadowOf(menu).getNextStartedActivity().getIntExtra("mode", -1));
        click(menu, R.id.startButton);
        dialog(R.string.title_resume_game).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(0, shadowOf(menu).getNextStartedActivity().getIntExtra("mode", -1));
    }

    @Test
    public void theSoundButtonTogglesTheStoredSetting() {
        MainActivity menu = menu();
        click(menu, R.id.soundButtonMain);
        assertTrue(menu.findViewById(R.id.soundButtonMain).isSelected());
        assertFalse(GameSettings.isSoundEnabled(menu));
        assertFalse(SoundManager.enabled);
        click(menu, R.id.soundButtonMain);
        assertTrue(GameSettings.isSoundEnabled(menu));
        assertTrue(SoundManager.enabled);
    }

    @Test
    public void likeAndRankOpenTheStoreOrElseTheWebPage() {
        MainActivity menu = menu();
        // With checkActivities on, starting an intent nothing resolves fails. Before the market
        // intent is registered, the button must fall back to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=game.fruit.puzzle"));
        shadowOf(menu.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        assertEquals("https", click(menu, R.id.likeButton).getData().getScheme());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=game.fruit.puzzle"));
        shadowOf(menu.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        assertEquals("market", click(menu, R.id.rankButton).getData().getScheme());
    }

    @Test
    public void quitAndBackAskFirst() {
        MainActivity menu = menu();
        click(menu, R.id.quitButton);
        AlertDialog dialog = dialog(R.string.title_quit_game);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        dialog(R.string.title_quit_game).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void theSurfaceRunsTheLoopThatDropsAndDrawsThePiece() throws Exception {
        start(0);
        SurfaceView board = activity.findViewById(R.id.boardView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(board).getFakeSurfaceHolder();
        int row = state.piece.row;
        // The fake holder's callbacks are called directly to start, and later stop, the game
        // thread.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Waits up to 100 x 50 ms, 5 seconds, for the loop thread to move the piece down.
        for (int i = 0; i < 100 && state.piece.row == row; i++) {
            Thread.sleep(50);
        }
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        assertTrue(state.piece.row > row);
        // 100x200 gives 10-pixel cells for the 10x20 grid.
        Bitmap bitmap = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        state.draw(new Canvas(bitmap));
        int[] colors = activity.getResources().getIntArray(R.array.tile_colors);
        // Both shapes have a tile in cells[1][1]; a grid cell is 10 pixels here.
        int x = (state.piece.column + 1) * 10 + 5;
        int y = (state.piece.row + 1) * 10 + 5;
        assertEquals(colors[state.piece.cells[1][1].kind], bitmap.getPixel(x, y));
        // The bottom-right cell is still empty, so it shows the black background.
        assertEquals(0xff000000, bitmap.getPixel(95, 195));
    }

    @Test
    public void buttonsAndBoardTouchesMoveTurnAndDropThePiece() {
        start(0);
        int column = state.piece.column;
        // The press moves one column at once, and REPEAT_FRAMES updates then give one repeat.
        touch(R.id.leftButton, MotionEvent.ACTION_DOWN, 1);
        assertEquals(column - 1, state.piece.column);
        for (int i = 0; i < GameState.REPEAT_FRAMES; i++) {
            state.update();
        }
        assertEquals(column - 2, state.piece.column);
        touch(R.id.leftButton, MotionEvent.ACTION_UP, 1);
        // A touch at the board's right edge holds right and moves the piece one column back.
        touch(R.id.boardView, MotionEvent.ACTION_DOWN, activity.findViewById(R.id.boardView).getWidth() - 1);
        assertEquals(column - 1, state.piece.column);
        touch(R.id.boardView, MotionEvent.ACTION_UP, 1);
        // Once the touch lifts, no repeat follows.
        for (int i = 0; i < GameState.REPEAT_FRAMES; i++) {
            state.update();
        }
        assertEquals(column - 1, state.piece.column);
        touch(R.id.rotateLeftButton, MotionEvent.ACTION_DOWN, 1);
        // Anticlockwise: the left end of row 1 turns to the foot of column 1.
        Tile tile = state.piece.cells[3][1];
        assertTrue(tile != null && state.piece.cells[1][0] == null);
        touch(R.id.hardDropButton, MotionEvent.ACTION_DOWN, 1);
        // The tile now at the piece's foot ends in the bottom row after a hard drop on the empty
        // grid.
        assertTrue(Arrays.asList(state.grid[GameState.ROWS - 1]).contains(tile));
    }

    @Test
    public void aBlockedMoveOrTurnDoesNotHappen() {
        start(0);
        // Ten presses are more than enough to push the piece against the right wall.
        for (int i = 0; i < GameState.COLUMNS; i++) {
            state.hold(1);
        }
        int column = state.piece.column;
        state.hold(1);
        assertEquals(column, state.piece.column);
        // A block just left of the piece's row 1 stops the move left.
        state.grid[state.piece.row + 1][column - 1] = new Tile(4, activity);
        state.hold(-1);
        assertEquals(column, state.piece.column);
        Tile[][] cells = state.piece.cells;
        // A block where the turned piece needs a tile stops the turn, so the same cells array
        // stays.
        state.grid[state.piece.row + 3][column + 1] = new Tile(4, activity);
        state.rotate();
        assertSame(cells, state.piece.cells);
    }

    @Test
    public void aClearedRowScoresTimesTheSpeedAndTheRowsAboveComeDown() {
        start(0);
        // With lines at 9, one cleared row makes 10, so speed is 1 + 10 / 10 = 2 and the row
        // scores 50 x 1 x 2 x 2 = 200.
        state.lines = 9;
        fillUnderPiece(GameState.ROWS - 1);
        Tile above = new Tile(6, activity);
        // This tile above the filled row must come down one row when that row clears.
        state.grid[GameState.ROWS - 2][0] = above;
        touch(R.id.hardDropButton, MotionEvent.ACTION_DOWN, 1);
        assertSame(above, state.grid[GameState.ROWS - 1][0]);
        assertEquals(2, state.getSpeed());
        assertEquals(200, state.getScore());
        assertEquals("200", text(R.id.tvGameScore));
        // 200 beats the stored high score of 0, so both the label and the preference follow.
        assertEquals("200", text(R.id.tvGameHighScore));
        assertEquals("2", text(R.id.tvGameSpeed));
        assertEquals(200, GameSettings.getHighScore(activity));
    }

    @Test
    public void pauseGoesThroughTheAdAndResumesOrLeavesForTheMenu() {
        start(0);
        activity.findViewById(R.id.pausebutton_1).performClick();
        AlertDialog pause = dialog(R.string.title_pause);
        // While the pause dialog shows, 30 updates leave the piece where it was, and pausing has
        // saved the game.
        assertFalse(falls());
        assertTrue(GameSettings.hasSavedGame(activity));
        pause.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pause.isShowing());
        assertTrue(falls());
        activity.onBackPressed();
        // Back during play opens the pause dialog again, and Menu finishes the activity.
        dialog(R.string.title_pause).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        click(menu(), R.id.startButton);
        // The menu now finds the saved game and asks whether to resume.
        dialog(R.string.title_resume_game);
    }

    @Test
    public void aFullTopEndsTheGameThroughTheAdWithTheGameOverDialog() {
        GameSettings.setHighScore(RuntimeEnvironment.getApplication(), 500);
        GameSettings.setGameSaved(RuntimeEnvironment.getApplication(), true);
        start(0);
        // Rows 2 to 19 are filled except the last column. The dropped piece clears no row and
        // stops in rows 0 and 1, and the next piece has no room.
        for (int r = 2; r < GameState.ROWS; r++) {
            for (int c = 0; c < GameState.COLUMNS - 1; c++) {
                state.grid[r][c] = new Tile(4, activity);
            }
        }
        state.hardDrop();
        assertFalse(state.isNewGame());
        AlertDialog over = dialog(R.string.title_game_over);
        // Score 0 against the stored 500.
        assertEquals(activity.getString(R.string.game_over_scores, 0, 500), shadowOf(over).getMessage());
        // Game over clears the saved-game mark set before the start.
        assertFalse(GameSettings.hasSavedGame(activity));
        over.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theGameIsSavedAndRestoredAndOutlivesARecreate() {
        start(0);
        state.rotate();
        state.hold(-1);
        state.hold(0);
        fillUnderPiece(GameState.ROWS - 1);
        // An extra hole at column 0 for the restored grid to reproduce.
        state.grid[GameState.ROWS - 1][0] = null;
        state.addScore(300);
        state.setLevel(3);
        controller.recreate();
        // The same GameState outlives the recreate. Pause, stop and destroy then leave it saved
        // for start(1) to restore.
        assertSame(state, controller.get().gameState);
        controller.pause().stop().destroy();
        GameState saved = state;
        start(1);
        assertEquals(saved.piece.getClass(), state.piece.getClass());
        // One rotate() was made, so one turn is restored.
        assertEquals(1, state.piece.turn);
        assertEquals(saved.piece.row, state.piece.row);
        assertEquals(saved.piece.column, state.piece.column);
        for (int c = 0; c < GameState.COLUMNS; c++) {
            assertEquals(saved.grid[GameState.ROWS - 1][c] == null, state.grid[GameState.ROWS - 1][c] == null);
        }
        assertEquals(300, state.getScore());
        assertEquals(3, state.getLevel());
        assertTrue(state.isNewGame());
    }

    @Test
    public void soundPlaysTheStartTuneAndMusicOnlyWhenOn() {
        String resource = "android.resource://game.fruit.puzzle/";
        // Registers media info for the music resource, which the shadow player needs before it can
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(resource + R.raw.music),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        start(0);
        // Marking the start tune loaded fires the load listener, which plays it.
        shadowOf(activity.soundManager.soundPool).notifyResourceLoaded(R.raw.start_tune, true);
        assertTrue(shadowOf(activity.soundManager.soundPool).wasResourcePlayed(R.raw.start_tune));
        assertTrue(activity.soundManager.music.isPlaying());
        // Pausing the activity pauses the music, and resuming starts it again.
        controller.pause();
        assertFalse(activity.soundManager.music.isPlaying());
        controller.resume();
        assertTrue(activity.soundManager.music.isPlaying());
        controller.pause().stop().destroy();
        // With sound off, the next game neither plays the tune nor starts the music.
        GameSettings.setSoundEnabled(RuntimeEnvironment.getApplication(), false);
        start(0);
        assertFalse(shadowOf(activity.soundManager.soundPool).wasResourcePlayed(R.raw.start_tune));
        assertFalse(activity.soundManager.music.isPlaying());
    }
}
