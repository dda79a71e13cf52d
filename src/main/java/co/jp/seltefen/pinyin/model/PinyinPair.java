/*
 * A mutable pair of strings: a key and its value.
 */
package co.jp.seltefen.pinyin.model;

public class PinyinPair {
	public String key;
	public String value;
	
	public PinyinPair(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
