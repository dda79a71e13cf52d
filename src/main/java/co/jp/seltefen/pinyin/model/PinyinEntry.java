package co.jp.seltefen.pinyin.model;

import co.jp.seltefen.pinyin.audio.AudioUtils;

import java.util.ArrayList;

/**
 * segments is parsed from points once, at construction. Changing points later does not update it.
 */
public class PinyinEntry {
	public String writeOrder;
	public String points;
	public String imageFile;
	public ArrayList segments = null;
	public PinyinEntry(String writeOrder, String points, String imageFile) {
		this.writeOrder = writeOrder;
		this.points = points;
		this.imageFile = imageFile;
		this.segments =  AudioUtils.parseStrokes(this.points);
	}
}
