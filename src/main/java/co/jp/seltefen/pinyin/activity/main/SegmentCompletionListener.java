/*
 * Plays sound segments one after another. Each completion releases the player, hides the finished
 * segment's layout and advances the activity's shared segmentIndex. While segments remain, it asks
 * MainActivity.playSegment for the next one.
 */
package co.jp.seltefen.pinyin.activity.main;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

class SegmentCompletionListener implements MediaPlayer.OnCompletionListener {
    final MainActivity activity;
    private final ArrayList layouts;
    private final HashMap sounds;

    SegmentCompletionListener(MainActivity activity, ArrayList layouts, HashMap sounds) {
        this.activity = activity;
        this.layouts = layouts;
        this.sounds = sounds;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        if (player != null) {
            player.release();
        }
        // segmentIndex is 1-based, so the segment that just finished is at segmentIndex - 1.
        // View.GONE removes it from the layout.
        if (layouts.size() != 0 && layouts.size() >= activity.segmentIndex) {
            ((LinearLayout) layouts.get(activity.segmentIndex - 1)).setVisibility(View.GONE);
        }
        activity.segmentIndex = activity.segmentIndex + 1;
        // The size of sounds ends the chain. With 2 sounds, finishing 1 moves to 2 and plays it;
        // finishing 2 moves to 3 and stops.
        if (activity.segmentIndex <= sounds.size()) {
            activity.playSegment(sounds, layouts);
        }
    }
}
