/*
 * Passes the surface's life to the host activity. Once initialize() registers the view as its own
 * holder callback, a created surface asks the host to start the game on this view, and a destroyed
 * one asks it to stop the game thread. setHost must run before the surface appears, because both
 * callbacks call the host.
 */
package game.fruit.puzzle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import game.fruit.puzzle.activities.GameActivity;

/**
 * The board's surface: the game loop runs while the surface exists.
 */
public class BlockBoardView extends SurfaceView implements SurfaceHolder.Callback {
    private GameActivity host;

    public BlockBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize() {
        // Without this registration none of the callbacks below runs, so the game would not start.
        getHolder().addCallback(this);
    }

    public void setHost(GameActivity host) {
        this.host = host;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        host.startGame(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        host.stopGameThread();
    }
}
