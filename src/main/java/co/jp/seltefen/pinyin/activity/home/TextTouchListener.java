/*
 * Handles touches on the four home words. On press it replays the paired child image's frame
 * animation once, turns the word green and plays the sound for the word at the same index in
 * homeWords. On release it turns the word back to red. It always returns false, leaving the event
 * to the view's own handling.
 */
package co.jp.seltefen.pinyin.activity.home;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import co.jp.seltefen.pinyin.R;
import co.jp.seltefen.pinyin.model.PinyinPair;

class TextTouchListener implements View.OnTouchListener {

	final HomeActivity activity;
	private final View animatedView;
	private final View textView;

	TextTouchListener(HomeActivity activity, View animatedView, View textView) {
		this.activity = activity;
		this.animatedView = animatedView;
		this.textView = textView;
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (activity.clickPlayer != null) {
				activity.clickPlayer.release();
			}
			// 车车动示
			AnimationDrawable frameAnim = (AnimationDrawable) animatedView.getBackground();
			// AnimationDrawable.start does nothing while already running, so stopping first lets a
			// repeated touch replay the frames from the beginning.
			if (frameAnim.isRunning()) {
				frameAnim.stop();
			}
			frameAnim.setOneShot(true);
			frameAnim.start();
			((TextView) textView).setTextColor(Color.parseColor("#88ff5e"));

			// The view id chooses index 0 to 3. Each index is bounds-checked because the database
			// may have returned fewer than four words.
			switch (view.getId()) {
			case R.id.home_text_1:
				if (activity.homeWords.size() > 0) {
					activity.playPinyinSound(((PinyinPair) activity.homeWords.get(0)).key);
				}
				break;
			case R.id.home_text_2:
				if (activity.homeWords.size() > 1) {
					activity.playPinyinSound(((PinyinPair) activity.homeWords.get(1)).key);
				}
				break;
			case R.id.home_text_3:
				if (activity.homeWords.size() > 2) {
					activity.playPinyinSound(((PinyinPair) activity.homeWords.get(2)).key);
				}
				break;
			case R.id.home_text_4:
				if (activity.homeWords.size() > 3) {
					activity.playPinyinSound(((PinyinPair) activity.homeWords.get(3)).key);
				}
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			((TextView) textView).setTextColor(Color.parseColor("#ff5b60"));
			break;
		}
		return false;
	}
}
