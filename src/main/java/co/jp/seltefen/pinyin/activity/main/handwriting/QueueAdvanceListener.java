/*
 * Plays a queue of sounds in order. Each completion releases the player, removes the head of the
 * shared list in place and passes the shortened list back to HandwritingView.playSoundSequence. An
 * empty list ends the chain.
 */
package co.jp.seltefen.pinyin.activity.main.handwriting;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;

class QueueAdvanceListener implements MediaPlayer.OnCompletionListener {
    final HandwritingView handwritingView;
    private final ArrayList sounds;
    private final Context context;

    QueueAdvanceListener(HandwritingView handwritingView, ArrayList sounds, Context context) {
        this.handwritingView = handwritingView;
        this.sounds = sounds;
        this.context = context;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        player.release();
        if (sounds.size() > 0) {
            sounds.remove(0);
            handwritingView.playSoundSequence(context, sounds);
        }
    }
}
