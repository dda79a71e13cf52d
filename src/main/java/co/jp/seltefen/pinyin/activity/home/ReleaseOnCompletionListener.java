/*
 * Releases each sound player made by playPinyinSound once playback completes, since nothing else
 * holds it.
 */
package co.jp.seltefen.pinyin.activity.home;

import android.media.MediaPlayer;

class ReleaseOnCompletionListener implements MediaPlayer.OnCompletionListener {
	final HomeActivity activity;

	ReleaseOnCompletionListener(HomeActivity activity) { this.activity = activity; }

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp != null) {
			mp.release();
		}
	}
}
