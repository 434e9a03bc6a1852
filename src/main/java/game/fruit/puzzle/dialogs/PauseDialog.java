package game.fruit.puzzle.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;

import game.fruit.puzzle.R;
import game.fruit.puzzle.activities.GameActivity;

/**
 * Resume goes on playing; Menu closes the game, which is saved on the way out.
 */
public class PauseDialog extends AlertDialog {
    public PauseDialog(final GameActivity host) {
        super(host);
        setCancelable(false);
        setTitle(R.string.title_pause);
        setButton(BUTTON_POSITIVE, host.getString(R.string.resume), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissed first: refresh() leaves the game paused while this shows.
                dismiss();
                host.refresh();
            }
        });
        setButton(BUTTON_NEGATIVE, host.getString(R.string.menu), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                host.finish();
            }
        });
    }
}
