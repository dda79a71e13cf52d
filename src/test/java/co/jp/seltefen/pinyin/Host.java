package co.jp.seltefen.pinyin;

import co.jp.seltefen.pinyin.audio.PinyinDatabase;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/**
 * The part of Android that the Robolectric host lacks, done before the app starts.
 */
public class Host {

	/**
	 * Installs the app afresh: its data folder exists and holds no database yet (PinyinDatabase
	 * keeps its file under /data/data/<package>, which the installer creates on a device). Raw
	 * clips get a length of 500 ms, so MediaPlayer.create plays them.
	 */
	public static void install() {
		File databases = new File(PinyinDatabase.DATABASE_DIR);
		databases.getParentFile().mkdirs();
		new File(databases, "Pinyin.sqlite").delete();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}
}
