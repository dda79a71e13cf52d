/*
 * Handles the quit dialog's cancel button; the click does nothing more, so the dialog just closes.
 */
package co.jp.seltefen.pinyin.activity.home;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener  {
	final HomeActivity activity;

	CancelClickListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
