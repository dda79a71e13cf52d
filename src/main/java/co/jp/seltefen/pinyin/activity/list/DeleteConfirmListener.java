/*
 * Handles the OK button of the list screen's delete dialog. It resets the training counts in the
 * database, reloads the section adapter, redraws the list, hides the delete button and then closes
 * the dialog.
 */
package co.jp.seltefen.pinyin.activity.list;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;

import co.jp.seltefen.pinyin.R;

class DeleteConfirmListener implements View.OnClickListener {
    final ListActivity activity;
    private final Dialog dialog;

    DeleteConfirmListener(ListActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.dataManager.resetTrainingTimes();
        // reloadData must run before the notify calls so the rebuilt grids read the freshly
        // cleared counts.
        activity.adapter.reloadData();
        activity.adapter.notifyDataSetChanged();
        activity.adapter.notifyDataSetInvalidated();
        activity.listView.refreshDrawableState();
        // Hiding the button matches onCreate, which shows it only when some item has a count other
        // than "0".
        activity.deleteButton = (ImageButton) activity.findViewById(R.id.delete);
        activity.deleteButton.setVisibility(View.INVISIBLE);

        dialog.dismiss();
    }
}
