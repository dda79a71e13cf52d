/*
 * One drawn point with its posX and posY position and an index. The constructor leaves bounds
 * null.
 */
package co.jp.seltefen.pinyin.model;

import android.graphics.Rect;

public class Glyph {
	
	public float posX;
	public float posY;
	public int index;
	public Rect bounds;
	
	public Glyph(float posx, float posy, int index) {
		posX = posx;
		posY = posy;
		this.index = index;
	}

}
