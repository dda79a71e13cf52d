/*
 * Opens the site screen when the site button is clicked, passing on the help flag, then finishes
 * the home screen.
 */
package co.jp.seltefen.pinyin.activity.home;

import android.content.Intent;
import android.view.View;

import co.jp.seltefen.pinyin.activity.booksite.SiteActivity;

class SiteButtonListener implements View.OnClickListener {
	final HomeActivity activity;

	SiteButtonListener(HomeActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View button) {
		Intent intent = new Intent(activity,SiteActivity.class);
		intent.putExtra(HomeActivity.helpFlagKey, activity.helpFlag);
		activity.startActivity(intent);
		activity.finish();
	}
}
