package co.jp.seltefen.pinyin.activity.main;

import android.media.MediaPlayer;

class DelayedPlaybackListener implements MediaPlayer.OnCompletionListener {
    final MainActivity activity;

    DelayedPlaybackListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Releases the player, waits 100 ms, then moves on to the next sound.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        player.release();

        try {
        Thread.sleep(100L);
        } catch (InterruptedException e) {
        // ignored
        }

        // A tabSwitched of 1 ends the chain.
        if (activity.tabSwitched != 1) {
        // A phrase row played meanwhile has moved the index on, so the rows start again from 1.
        activity.segmentIndex = 1;
        activity.setupPhraseLayouts();
        }
    }
}
