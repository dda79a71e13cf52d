/*
 * Handles the popup's first color button by parsing a fixed hex string and making it the signature
 * stroke color.
 */
package co.jp.seltefen.pinyin.activity.booksite;

import android.graphics.Color;
import android.view.View;

class PinkColorListener implements View.OnClickListener
{
	final SiteActivity activity;

	PinkColorListener(SiteActivity siteActivity)
	{
		activity = siteActivity;
	}

	@Override
	public void onClick(View v)
	{
		activity.signatureView.setStrokeColor(Color.parseColor("#f14787"));
	}

}
