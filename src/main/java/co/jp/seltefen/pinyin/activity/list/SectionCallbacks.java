package co.jp.seltefen.pinyin.activity.list;

import android.view.View;

/**
 * Lets PinnedHeaderListView ask its adapter how to label and place the header.
 */
public interface SectionCallbacks {

	/**
	 * Bind the header view for the given section
	 * 
	 */
	void bindHeaderView(View headerView, int section);
	/**
	 * Get section type
	 * 
	 */
	int getSectionType(int position);
}
