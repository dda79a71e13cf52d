/*
 * Holds one syllable in public fields; each constructor fills only the fields its query supplies
 * and leaves the rest null.
 */
package co.jp.seltefen.pinyin.model;

/**
 * One syllable with its training count. The short form comes from the history queries, the long
 * form from findSyllable, which also carries the sound files.
 */
public class PinyinItem {
	public String id;
	public String category;
	public String text;
	public String times;
	public String audio;
	public String tone1Audio;
	public String tone2Audio;
	public String tone3Audio;
	public String tone4Audio;

	/**
	 * displayOrder is dropped, and the five sound fields stay null.
	 */
	public PinyinItem(String id, String category, String displayOrder, String text, String times) {
		this.id = id;
		this.category = category;
		this.text = text;
		this.times = times;
	}

	/**
	 * Keeps only id, text, the five sound names and times; category stays null and every other
	 * argument is dropped.
	 */
	public PinyinItem(String id, String text, String toneCenter, String dotIndex, String syllableTone1,
			String syllableTone2, String syllableTone3, String syllableTone4, String strokeNum, String usable,
			String songId, String imageFile, String imageFile1, String imageFile2, String imageFile3,
			String imageFile4, String audio, String tone1Audio, String tone2Audio, String tone3Audio,
			String tone4Audio, String times) {
		this.id = id;
		this.text = text;
		this.audio = audio;
		this.tone1Audio = tone1Audio;
		this.tone2Audio = tone2Audio;
		this.tone3Audio = tone3Audio;
		this.tone4Audio = tone4Audio;
		this.times = times;
	}
}
