/*
 * Prepares, in onCreate, the state every screen shares: the window size in pixels, also copied
 * into static fields for code that has no activity, the default typeface, the audio manager with
 * the music stream's volume at that moment, and a handler on the main thread. Subclasses must call
 * super.onCreate before they read any of these fields.
 */
package co.jp.seltefen.pinyin.base;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

/**
 * Common base of the four screens. Window size, typefaces, the audio manager and the UI handler are
 * set in onCreate, before the subclasses use them.
 */
public class BaseActivity extends Activity {

	/** Window size in pixels. */
	protected int screenWidth;
	protected int screenHeight;
	/** The same size, shared with helpers that have no activity (ImageHelper). */
	public static int displayWidth;
	public static int displayHeight;
	protected Typeface typeface;
	/** No font file ships with the app, so pinyin is drawn in the system typeface. */
	public static Typeface pinyinTypeface = Typeface.DEFAULT;
	protected AudioManager audioManager;
	protected int volume;
	/** An ActivityHandler bound to the main thread; other threads post their view work to it. */
	protected Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// Every screen's onCreate overwrites the static copies, so they hold the size seen by the
		// screen created last.
		displayWidth = screenWidth;
		displayHeight = screenHeight;
		typeface = Typeface.DEFAULT;
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		handler = new ActivityHandler(this);
	}
}
