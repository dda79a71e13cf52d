/*
 * A completion listener that releases a MediaPlayer as soon as playback finishes.
 */
package co.jp.seltefen.pinyin.audio;

import android.media.MediaPlayer;

class ReleasePlayerListener implements MediaPlayer.OnCompletionListener {

  @Override
  public void onCompletion(MediaPlayer mediaPlayer) {
    mediaPlayer.release();
  }
}
