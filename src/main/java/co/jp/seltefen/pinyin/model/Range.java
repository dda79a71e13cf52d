/*
 * A mutable pair of ints for start and end. Both default to 0, and their order is not enforced.
 */
package co.jp.seltefen.pinyin.model;

public class Range {
	public int start;
	public int end;
}
