/*
 * Handles the popup's confirm button. It closes the popup, saves the drawn signature to the file
 * for whichever button opened it, then reloads that file scaled and shows it as the button's
 * background. Afterwards it recycles the drawing bitmap and clears the activity's signatureView,
 * so the next popup must create a fresh view.
 */
package co.jp.seltefen.pinyin.activity.booksite;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import co.jp.seltefen.pinyin.R;
import co.jp.seltefen.pinyin.audio.AudioUtils;
import co.jp.seltefen.pinyin.audio.ImageHelper;
import co.jp.seltefen.pinyin.model.Range;

class PopupConfirmListener implements View.OnClickListener
{
	final SiteActivity activity;
    private final View view;

    PopupConfirmListener(SiteActivity siteActivity, View view)
    {
        activity = siteActivity;
        this.view = view;
    }

	public void onClick(View v)
	{
		activity.popupWindow.dismiss();
		activity.popupShowing = false;
		// view is the name or class button that opened the popup, not the confirm button v; its id
		// picks the file and the button to update.
		if (view.getId() == R.id.per_name) {

			ImageHelper.saveBitmap(activity,activity.signatureView.getBitmap(), activity.nameImagePath);

			// The image is reloaded as a square whose side is the first dimension of the
			// sign-background drawable; a failed load leaves the button's old background in place.
			Range size = AudioUtils.getImageSize(activity, R.drawable.button_sign_background);
			Bitmap namebit =  ImageHelper.loadScaledBitmap(activity, activity.nameImagePath, size.start, size.start);

			if (namebit != null) {
				activity.nameButton.setBackgroundDrawable(new BitmapDrawable(
						activity.getResources(), namebit));
			}

		} else if (view.getId() == R.id.per_class) {

			ImageHelper.saveBitmap(activity,activity.signatureView.getBitmap(), activity.classImagePath);
			Range size = AudioUtils.getImageSize(activity, R.drawable.button_sign_background);
			Bitmap classbit =  ImageHelper.loadScaledBitmap(activity, activity.classImagePath, size.start, size.start);
			if (classbit != null) {
				activity.classButton.setBackgroundDrawable(new BitmapDrawable(
						activity.getResources(), classbit));
			}

		}
		
		if(activity.signatureView.getBitmap() !=null){
			activity.signatureView.getBitmap().recycle();
		}
		activity.signatureView=null;
		activity.popupWindow.dismiss();

	}

}
