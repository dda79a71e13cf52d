/*
 * Pre-draw listener that calls start on the given AnimationDrawable each time its view tree is
 * about to draw, and does nothing when the drawable is null. Returning true lets every draw go
 * ahead.
 */
package co.jp.seltefen.pinyin.activity.home;

import android.graphics.drawable.AnimationDrawable;
import android.view.ViewTreeObserver;

class StartAnimationOnPreDraw implements ViewTreeObserver.OnPreDrawListener {
    final HomeActivity activity;
    private final AnimationDrawable drawable;

    StartAnimationOnPreDraw(HomeActivity activity, AnimationDrawable drawable) {
        this.activity = activity;
        this.drawable = drawable;
    }

    @Override
    public boolean onPreDraw() {
        if (drawable != null){
            drawable.start();
        }
        return true;
    }
}
