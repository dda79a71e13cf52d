/*
 * Handles the cancel button of the delete dialog: it only dismisses the dialog and leaves the
 * database, the list and the delete button unchanged.
 */
package co.jp.seltefen.pinyin.activity.list;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {
    final ListActivity activity;
    private final Dialog dialog;

    DialogDismissListener(ListActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
