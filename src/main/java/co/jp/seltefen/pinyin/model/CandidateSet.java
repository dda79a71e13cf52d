package co.jp.seltefen.pinyin.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Groups the data for one pinyin entry. selectedIndex defaults to -1 but is always replaced by the
 * constructor argument.
 */
public class CandidateSet {
	public int selectedIndex = -1;
	public ArrayList<ArrayList<AnimationFrames>> words;
	public ArrayList<Integer> tones;
	public ArrayList<Bitmap> hanzi;
	public ArrayList<ArrayList<AnimationFrames>> initials;
	public ArrayList finals;
	public ArrayList<Bitmap> phrases;
	public String pinyin;
	
	public CandidateSet(ArrayList words, String pinyin, ArrayList tones, int selectedindex, ArrayList initials, ArrayList finals, ArrayList hanzi, ArrayList phrases) {
        this.pinyin = pinyin;
		this.words = words;
		this.tones= tones;
		this.selectedIndex = selectedindex;
		this.initials = initials;
		this.finals = finals;
		this.hanzi = hanzi;
		this.phrases = phrases;
	}
}
