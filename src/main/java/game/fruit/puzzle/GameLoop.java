/*
 * Runs the game on its own thread. Each pass steps the host's game state unless paused, draws it
 * on a locked canvas when the surface gives one, then sleeps FRAME_MILLIS. The flags are volatile
 * so that setRunning and setPaused from the UI thread reach the loop. running must be set true
 * before start(), or run() returns at once.
 */
package game.fruit.puzzle;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import game.fruit.puzzle.activities.GameActivity;

/**
 * Steps the game and draws it on the surface, a frame at a time, until setRunning(false).
 */
public class GameLoop extends Thread {
    public static final long FRAME_MILLIS = 30;
    private final GameActivity host;
    private final SurfaceHolder holder;
    private volatile boolean running;
    private volatile boolean paused;

    public GameLoop(GameActivity host, SurfaceHolder holder) {
        this.host = host;
        this.holder = holder;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void run() {
        while (running) {
            if (!paused) {
                host.gameState.update();
            }
            // Null while the surface is not ready.
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    host.gameState.draw(canvas);
                } finally {
                    // In finally so the canvas is unlocked and posted even if drawing throws.
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            try {
                sleep(FRAME_MILLIS);
            } catch (InterruptedException e) {
                // An interrupt ends the thread at once, without waiting for running to turn false.
                return;
            }
        }
    }
}
