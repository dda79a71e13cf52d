/*
 * Runs on the UI thread once the finishing animation ends: it sets the activity's endImage
 * background to the finished frame animation and starts it through startFrameAnimation.
 */
package co.jp.seltefen.pinyin.activity.home;

import co.jp.seltefen.pinyin.R;

class FinishedBackgroundTask implements Runnable {
    final FinishAnimationListener listener;

    FinishedBackgroundTask(FinishAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.endImage.setBackgroundResource(R.anim.finished_anim);
        listener.activity.startFrameAnimation(listener.activity.endImage);
    }
}
