package game.fruit.puzzle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import game.fruit.puzzle.GameSettings;
import game.fruit.puzzle.R;
import game.fruit.puzzle.core.SoundManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private AlertDialog dialog(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle());
        return dialog;
    }

    @Test
    public void opensWithDefaultsAndTheSoundButtonSelectedWhenMuted() {
        GameSettings.setSoundEnabled(RuntimeEnvironment.getApplication(), false);
        MainActivity activity = open();
        assertTrue(activity.findViewById(R.id.soundButtonMain).isSelected());
        assertEquals("0.8", PreferenceManager.getDefaultSharedPreferences(activity).getString("volume", null));
    }

    @Test
    public void startWithNoSavedGameOpensANewGameAtLevelOne() {
        Intent intent = click(open(), R.id.startButton);
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("mode", -1));
        assertEquals(1, intent.getIntExtra("level", -1));
    }

    @Test
    public void startWithASavedGameAsksToResumeOrStartAfresh() {
        GameSettings.setGameSaved(RuntimeEnvironment.getApplication(), true);
        MainActivity activity = open();
        click(activity, R.id.startButton);
        String title = activity.getString(R.string.title_resume_game);
        dialog(title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("mode", -1));
        click(activity, R.id.startButton);
        dialog(title).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("mode", -1));
    }

    @Test
    public void soundButtonTogglesTheStoredSetting() {
        MainActivity activity = open();
        click(activity, R.id.soundButtonMain);
        assertTrue(activity.findViewById(R.id.soundButtonMain).isSelected());
        assertFalse(GameSettings.isSoundEnabled(activity));
        assertFalse(SoundManager.enabled);
        click(activity, R.id.soundButtonMain);
        assertTrue(GameSettings.isSoundEnabled(activity));
        assertTrue(SoundManager.enabled);
    }

    @Test
    public void likeAndRankOpenTheStoreOrElseTheWebPage() {
        MainActivity activity = open();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=game.fruit.puzzle"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        assertEquals("https", click(activity, R.id.likeButton).getData().getScheme());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=game.fruit.puzzle"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        assertEquals("market", click(activity, R.id.rankButton).getData().getScheme());
    }

    @Test
    public void quitAndBackAskFirst() {
        MainActivity activity = open();
        String title = activity.getString(R.string.title_quit_game);
        click(activity, R.id.quitButton);
        AlertDialog dialog = dialog(title);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        dialog(title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }
}
