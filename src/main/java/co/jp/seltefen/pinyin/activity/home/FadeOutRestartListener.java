/*
 * When the animation it listens to ends, starts the fade-in animation it was given. It is the
 * mirror of FadeInRestartListener, and the two together keep the fades alternating.
 */
package co.jp.seltefen.pinyin.activity.home;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class FadeOutRestartListener implements Animation.AnimationListener{

	final HomeActivity activity;
	private final AlphaAnimation fadeInAnimation;

	FadeOutRestartListener(HomeActivity activity, AlphaAnimation fadeInAnimation) {
		this.activity = activity;
		this.fadeInAnimation = fadeInAnimation;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		fadeInAnimation.start();
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	@Override
	public void onAnimationStart(Animation animation) {
	}
}
