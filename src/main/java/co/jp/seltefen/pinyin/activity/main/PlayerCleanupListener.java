/*
 * Completion listener that only releases the finished MediaPlayer and skips a null one. The
 * activity reference is held but never read.
 */
package co.jp.seltefen.pinyin.activity.main;

import android.media.MediaPlayer;

class PlayerCleanupListener implements MediaPlayer.OnCompletionListener {
    final MainActivity activity;

    PlayerCleanupListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        if (player != null) {
            player.release();
        }
    }
}
