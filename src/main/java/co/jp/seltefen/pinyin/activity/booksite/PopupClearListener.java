/*
 * Handles the popup's clear button by erasing the strokes held by the activity's current
 * handwriting view.
 */
package co.jp.seltefen.pinyin.activity.booksite;

import android.view.View;

class PopupClearListener implements View.OnClickListener
{
	final SiteActivity activity;

	PopupClearListener(SiteActivity siteActivity)
	{
		activity = siteActivity;
	}

	@Override
	public void onClick(View v)
	{
		activity.signatureView.clear();
	}

}
