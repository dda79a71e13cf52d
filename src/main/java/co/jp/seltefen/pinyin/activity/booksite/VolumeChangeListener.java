/*
 * Keeps the music volume in step with the seek bar. The first change starts the background music;
 * each change then sets the stream volume, reads back the value actually applied, and stores it in
 * the activity's currentVolume and on the bar.
 */
package co.jp.seltefen.pinyin.activity.booksite;

import android.media.AudioManager;
import android.widget.SeekBar;

class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener
{
    final SiteActivity activity;

    VolumeChangeListener(SiteActivity siteActivity)
    {
        activity = siteActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (activity.mediaPlayer == null)
        {
            activity.playBackgroundMusic();
        }
        activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        activity.currentVolume = activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        activity.volumeSeekBar.setProgress(activity.currentVolume);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // 無処理。
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // 無処理。
    }

}
