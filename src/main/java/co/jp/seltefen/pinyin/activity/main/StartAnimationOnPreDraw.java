/*
 * Starts the given AnimationDrawable in a pre-draw callback, once the view is laid out, and sets
 * it to play only once. A null drawable is skipped. Returning true lets the draw go ahead.
 */
package co.jp.seltefen.pinyin.activity.main;

import android.graphics.drawable.AnimationDrawable;
import android.view.ViewTreeObserver;

class StartAnimationOnPreDraw implements ViewTreeObserver.OnPreDrawListener {
    final MainActivity activity;
    private final AnimationDrawable drawable;

    StartAnimationOnPreDraw(MainActivity activity, AnimationDrawable drawable) {
        this.activity = activity;
        this.drawable = drawable;
    }

    @Override
    public boolean onPreDraw() {
        if (drawable != null) {
            drawable.start();
            drawable.setOneShot(true);
        }
        return true;
    }
}
