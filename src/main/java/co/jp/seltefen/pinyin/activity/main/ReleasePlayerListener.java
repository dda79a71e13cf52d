/*
 * Completion listener that releases the finished MediaPlayer and skips a null one. A released
 * player cannot be reused.
 */
package co.jp.seltefen.pinyin.activity.main;

import android.media.MediaPlayer;

class ReleasePlayerListener implements MediaPlayer.OnCompletionListener {
    final MainActivity activity;

    ReleasePlayerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        if (player != null) {
            player.release();
        }
    }
}
