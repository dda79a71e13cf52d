package co.jp.seltefen.pinyin.model;

import co.jp.seltefen.pinyin.audio.AudioUtils;

import java.util.ArrayList;

/**
 * segments is parsed from pinyin once, at construction. Changing pinyin later does not update it.
 */
public class PinyinEntry {
	public String hanzi;
	public String pinyin;
	public String tone;
	public ArrayList segments = null;
	public PinyinEntry(String hanzi, String pinyin, String tone) {
		this.hanzi = hanzi;
		this.pinyin = pinyin;
		this.tone = tone;
		this.segments =  AudioUtils.parseStrokes(this.pinyin);
	}
}
