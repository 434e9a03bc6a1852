package game.fruit.puzzle.core;

import game.fruit.puzzle.GameSettings;
import game.fruit.puzzle.activities.GameActivity;

/**
 * Points for cleared rows, and the labels and high score that follow them.
 */
public class ScoreTracker {
    private final GameActivity host;

    public ScoreTracker(GameActivity host) {
        this.host = host;
    }

    /** More rows at once earn more a row: 100, 300, 600, times the speed. */
    public void rowsCleared(int rows) {
        GameState state = host.gameState;
        state.addScore(50L * rows * (rows + 1) * state.getSpeed());
        int score = (int) state.getScore();
        host.setScore(score);
        host.setSpeed(state.getSpeed());
        if (score > GameSettings.getHighScore(host)) {
            GameSettings.setHighScore(host, score);
            host.setHighScore(score);
        }
    }
}
