/*
 * Handles the popup's second color button by parsing a fixed hex string and making it the
 * signature stroke color.
 */
package co.jp.seltefen.pinyin.activity.booksite;

import android.graphics.Color;
import android.view.View;

class OrangeColorListener implements View.OnClickListener
{
	final SiteActivity activity;

	OrangeColorListener(SiteActivity siteActivity)
	{
		activity = siteActivity;
	}

	@Override
	public void onClick(View v)
	{
		activity.signatureView.setStrokeColor(Color.parseColor("#fbb22a"));
	}

}
