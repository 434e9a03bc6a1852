package game.fruit.puzzle.core;

import game.fruit.puzzle.R;
import game.fruit.puzzle.activities.GameActivity;

/**
 * Turns the game's buttons and board touches into moves of the falling piece.
 */
public class TouchController {
    private final GameActivity host;

    public TouchController(GameActivity host) {
        this.host = host;
    }

    public void moveLeftStart() {
        host.gameState.hold(-1);
    }

    public void moveLeftStop() {
        host.gameState.hold(0);
    }

    public void moveRightStart() {
        host.gameState.hold(1);
    }

    public void moveRightStop() {
        host.gameState.hold(0);
    }

    public void rotateStart() {
        host.gameState.rotate();
    }

    public void rotateStop() {
    }

    public void dropStart() {
        host.gameState.hardDrop();
    }

    public void dropStop() {
    }

    /** A touch on the board's left half holds left, on its right half holds right. */
    public void touchDown(float x, float y) {
        if (x < host.findViewById(R.id.boardView).getWidth() / 2f) {
            moveLeftStart();
        } else {
            moveRightStart();
        }
    }

    public void touchUp() {
        host.gameState.hold(0);
    }
}
