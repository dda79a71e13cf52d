/*
 * Holds a song's lyrics and sound file name; the pinyin lyrics argument is not kept.
 */
package co.jp.seltefen.pinyin.model;

/**
 * A song: its lyrics, one line per "\n" (eight at most), and its sound file.
 */
public class SongEntry {
	public String lyrics;
	public String audioName;

	public SongEntry(String songCharcter, String songPinyin, String soundFilename) {
		this.lyrics = songCharcter;
		this.audioName = soundFilename;
	}
}
