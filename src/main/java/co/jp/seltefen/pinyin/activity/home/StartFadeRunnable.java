/*
 * Posted by onCreate with a 50 ms delay, it starts the given fade-in animation on the activity's
 * site button.
 */
package co.jp.seltefen.pinyin.activity.home;

import android.view.animation.AlphaAnimation;

class StartFadeRunnable implements Runnable {
	final HomeActivity activity;
	private final AlphaAnimation animation;

	StartFadeRunnable(HomeActivity activity, AlphaAnimation fadeInAnimation) {
		this.activity = activity;
		this.animation = fadeInAnimation;
	}

	@Override
	public void run() {
		activity.siteButton.startAnimation(animation);
	}
}
