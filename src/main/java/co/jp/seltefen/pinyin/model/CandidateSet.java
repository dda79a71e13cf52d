package co.jp.seltefen.pinyin.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Groups the stroke data of one syllable: the strokes, widths and images of its words (letters) and
 * of the four tone-mark suffixes. selectedIndex defaults to -1 but is always replaced by the
 * constructor argument.
 */
public class CandidateSet {
	public int selectedIndex = -1;
	public ArrayList<ArrayList<AnimationFrames>> words;
	public ArrayList<Integer> wordWidths;
	public ArrayList<Bitmap> wordImages;
	public ArrayList<ArrayList<AnimationFrames>> suffixes;
	public ArrayList suffixWidths;
	public ArrayList<Bitmap> suffixImages;
	public String pinyin;
	
	public CandidateSet(ArrayList words, String pinyin, ArrayList wordWidths, int selectedIndex, ArrayList suffixes,
			ArrayList suffixWidths, ArrayList wordImages, ArrayList suffixImages) {
        this.pinyin = pinyin;
		this.words = words;
		this.wordWidths= wordWidths;
		this.selectedIndex = selectedIndex;
		this.suffixes = suffixes;
		this.suffixWidths = suffixWidths;
		this.wordImages = wordImages;
		this.suffixImages = suffixImages;
	}
}
