/*
 * Keeps the game's lasting settings in the default SharedPreferences under fixed keys: whether a
 * saved game exists, the sound switch and the best score. Each setter opens its own editor and
 * uses apply(), so the new value is readable at once and is written to disk later. With nothing
 * stored, the defaults are no saved game, sound on and a high score of 0.
 */
package game.fruit.puzzle;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The settings and marks that outlive a game, in the default SharedPreferences. The sound key is
 * the one simple_preferences.xml gives.
 */
public class GameSettings {
    /**
     * GameState saves and restores the game itself under further keys in this same store.
     */
    public static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean hasSavedGame(Context context) {
        return preferences(context).getBoolean("saved_game", false);
    }

    public static void setGameSaved(Context context, boolean saved) {
        preferences(context).edit().putBoolean("saved_game", saved).apply();
    }

    public static boolean isSoundEnabled(Context context) {
        return preferences(context).getBoolean("sound", true);
    }

    public static void setSoundEnabled(Context context, boolean enabled) {
        preferences(context).edit().putBoolean("sound", enabled).apply();
    }

    public static int getHighScore(Context context) {
        return preferences(context).getInt("high_score", 0);
    }

    public static void setHighScore(Context context, int score) {
        preferences(context).edit().putInt("high_score", score).apply();
    }
}
