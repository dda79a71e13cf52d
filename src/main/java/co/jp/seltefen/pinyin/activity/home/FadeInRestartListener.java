/*
 * When the animation it listens to ends, starts the fade-out animation it was given.
 * FadeOutRestartListener does the reverse, so the two alpha animations take turns restarting each
 * other.
 */
package co.jp.seltefen.pinyin.activity.home;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class FadeInRestartListener implements Animation.AnimationListener {

	final HomeActivity activity;
	private final AlphaAnimation fadeOutAnimation;

	FadeInRestartListener(HomeActivity activity, AlphaAnimation fadeOutAnimation) {
		this.activity = activity;
		this.fadeOutAnimation = fadeOutAnimation;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		fadeOutAnimation.start();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	@Override
	public void onAnimationStart(Animation animation) {
	}
}
