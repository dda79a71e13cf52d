/*
 * Holds the Glyph frames of one animation together with its Bitmap. The untyped list is stored as
 * given.
 */
package co.jp.seltefen.pinyin.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class AnimationFrames {
	public ArrayList<Glyph> frames;
	public Bitmap bitmap;
	public AnimationFrames(ArrayList frames, Bitmap bitmap) {
		this.frames = frames;
		this.bitmap = bitmap;
	}
}
