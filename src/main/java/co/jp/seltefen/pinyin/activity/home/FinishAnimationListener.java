/*
 * Animation listener that acts only when an animation ends: if the progress captured at
 * construction is 100 or more, it posts a FinishedBackgroundTask to the UI thread.
 */
package co.jp.seltefen.pinyin.activity.home;

import android.view.animation.Animation;

class FinishAnimationListener implements Animation.AnimationListener {
    final HomeActivity activity;
    private final int progress;

    FinishAnimationListener(HomeActivity activity, int progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Progress is fixed when the listener is built, so a listener created below 100 never
        // triggers the finish animation.
        if(progress >= 100) {
            activity.runOnUiThread(new FinishedBackgroundTask(this));
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
