package game.fruit.puzzle.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import game.fruit.puzzle.R;

/**
 * A question with Yes and No. The listeners replace the buttons' own, so a button closes the
 * dialog only when its listener says so.
 */
public class MessageDialog extends AlertDialog {
    public MessageDialog(Activity activity) {
        super(activity);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.yes), (DialogInterface.OnClickListener) null);
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.no), (DialogInterface.OnClickListener) null);
    }

    public void show(String title, View.OnClickListener first, View.OnClickListener second) {
        setTitle(title);
        show();
        getButton(BUTTON_POSITIVE).setOnClickListener(first);
        getButton(BUTTON_NEGATIVE).setOnClickListener(second);
    }
}
