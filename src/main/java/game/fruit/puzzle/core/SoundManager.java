/*
 * Plays short sounds by loading each into a SoundPool and playing it from the load-complete
 * listener, and runs looping music on a MediaPlayer. Both use the volume read from the 'volume'
 * preference. A sound is skipped while the static enabled flag is off or after setPaused(true).
 * The music starts only while enabled, and pause, resume and release act only when a player
 * exists.
 */
package game.fruit.puzzle.core;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.SoundPool;

import game.fruit.puzzle.GameSettings;
import game.fruit.puzzle.R;

/**
 * Short sounds through a SoundPool, played once loaded, and the looping music.
 */
public class SoundManager {
    /** Off while the sound setting is off; shared by every instance. */
    public static boolean enabled;
    private final Activity activity;
    final SoundPool soundPool = new SoundPool.Builder().build();
    private final float volume;
    MediaPlayer music;
    private boolean paused;
    private int priority;

    public SoundManager(Activity activity) {
        this.activity = activity;
        enabled = GameSettings.isSoundEnabled(activity);
        // The preference holds the volume as text, and parseFloat throws on text that is not a
        // number.
        volume = Float.parseFloat(GameSettings.preferences(activity).getString("volume", "1"));
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int soundId, int status) {
                if (status == 0) {
                    // Status 0 is a successful load. The sound plays with the priority of the
                    // latest play() call.
                    pool.play(soundId, volume, volume, priority, 0, 1);
                }
            }
        });
    }

    public void play(int priority, int rawId) {
        if (enabled && !paused) {
            this.priority = priority;
            // Every call loads the resource again, and playback waits for the listener above.
            soundPool.load(activity, rawId, priority);
        }
    }

    public void startMusic() {
        music = MediaPlayer.create(activity, R.raw.music);
        // create() returns null when the player cannot be made, and then there is no music.
        if (music != null) {
            music.setLooping(true);
            music.setVolume(volume, volume);
            resume();
        }
    }

    public void pause() {
        if (music != null && music.isPlaying()) {
            music.pause();
        }
    }

    public void resume() {
        if (music != null && enabled) {
            music.start();
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void release() {
        soundPool.release();
        if (music != null) {
            music.release();
            music = null;
        }
    }

    public float getVolume() {
        return volume;
    }
}
