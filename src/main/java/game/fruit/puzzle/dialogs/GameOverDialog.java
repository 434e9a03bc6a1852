/*
 * Builds a game-over alert whose message fills game_over_scores with the score and the high score.
 * Its one button finishes the host activity. It cannot be cancelled, so that button is the only
 * way out.
 */
package game.fruit.puzzle.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;

import game.fruit.puzzle.R;
import game.fruit.puzzle.activities.GameActivity;

/**
 * The score and the high score; its button returns to the menu.
 */
public class GameOverDialog extends AlertDialog {
    public GameOverDialog(final GameActivity host, long score, int highScore) {
        super(host);
        setCancelable(false);
        setTitle(R.string.title_game_over);
        setMessage(host.getString(R.string.game_over_scores, score, highScore));
        setButton(BUTTON_POSITIVE, host.getString(R.string.menu), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                host.finish();
            }
        });
    }
}
