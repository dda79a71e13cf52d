/*
 * A completion listener that moves playSequence on to its next clip: it frees the finished player,
 * drops the playlist's first entry and plays the rest.
 */
package co.jp.seltefen.pinyin.audio;

import android.content.Context;
import android.media.MediaPlayer;

import co.jp.seltefen.pinyin.activity.main.ActionCallback;

import java.util.ArrayList;

class PlaylistListener implements MediaPlayer.OnCompletionListener {

  /**
   * The same list object that playSequence consumes, shared with the caller.
   */
  private final ArrayList pending;
  private final Context context;
  private final boolean repeat;
  private final ActionCallback callback;

  PlaylistListener(ArrayList pending, Context context, boolean repeat, ActionCallback callback) {
    this.pending = pending;
    this.context = context;
    this.repeat = repeat;
    this.callback = callback;
  }

  @Override
  public void onCompletion(MediaPlayer completedPlayer) {
    completedPlayer.release();

    // When the list is already empty, the chain stops here without calling playSequence.
    if (this.pending.size() > 0) {
      this.pending.remove(0);
      AudioUtils.playSequence(this.context, this.pending, this.repeat, this.callback);
    }

  }
}
