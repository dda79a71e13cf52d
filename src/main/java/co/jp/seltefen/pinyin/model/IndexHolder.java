/*
 * A mutable int box that lets several methods share and update one index.
 */
package co.jp.seltefen.pinyin.model;

public class IndexHolder {
	public int index;
	public IndexHolder(int index) {
		this.index = index;
	}
}
