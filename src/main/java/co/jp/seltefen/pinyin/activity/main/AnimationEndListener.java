/*
 * Chains the song-line animations. When one animation ends, every layout in the activity's
 * songLineLayouts is stopped and hidden. The activity's shared segmentIndex then moves on by one.
 * While widths still has entries, the matching entry of layouts is shown and
 * MainActivity.animateSongLine is called again with the same lists and msPerPixel.
 */
package co.jp.seltefen.pinyin.activity.main;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import java.util.ArrayList;

class AnimationEndListener implements Animation.AnimationListener {
    final MainActivity activity;
    private final ArrayList widths;
    private final float msPerPixel;
    private final ArrayList layouts;

    AnimationEndListener(MainActivity activity, ArrayList widths, ArrayList layouts, float msPerPixel) {
        this.activity = activity;
        this.widths = widths;
        this.layouts = layouts;
        this.msPerPixel = msPerPixel;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // This hides the activity's own songLineLayouts, not the layouts list passed in.
        // clearAnimation comes first so a running animation cannot keep the line on screen.
        for (int i = 0; i < activity.songLineLayouts.size(); i++) {
            ((LinearLayout) activity.songLineLayouts.get(i)).clearAnimation();
            ((LinearLayout) activity.songLineLayouts.get(i)).setVisibility(View.GONE);
        }

        // segmentIndex is 1-based. After the last entry it ends at widths.size() + 1 and nothing
        // more starts.
        activity.segmentIndex = activity.segmentIndex + 1;
        // The size of widths, not layouts, bounds the chain. With 3 widths, index 2 shows
        // layouts.get(1), index 3 shows layouts.get(2), and index 4 stops.
        if (activity.segmentIndex <= widths.size()) {
            ((LinearLayout) layouts.get(activity.segmentIndex - 1)).setVisibility(View.VISIBLE);
            activity.animateSongLine(layouts, widths, msPerPixel);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
