/*
 * Adapter for the history list with six rows: the first five are six-column, non-scrolling grids,
 * one per category from 1 to 5, and the last is an empty spacer. reloadData reads the history from
 * its own PinyinDatabase and splits each item's text, times and id into three parallel lists per
 * category; getView wraps one category's lists in a TimesAdapter. The adapter also serves as the
 * list's scroll listener, passing the first visible row to PinnedHeaderListView.updateHeader, and
 * as its SectionCallbacks, reporting type 2 everywhere and setting the header text by row. To show
 * changed data, callers run reloadData and then notify the list, as DeleteConfirmListener does.
 */
package co.jp.seltefen.pinyin.activity.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.jp.seltefen.pinyin.R;
import co.jp.seltefen.pinyin.audio.PinyinDatabase;
import co.jp.seltefen.pinyin.model.PinyinItem;
import co.jp.seltefen.pinyin.view.TimesAdapter;

import java.util.ArrayList;
import java.util.List;

public class SectionGridAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SectionCallbacks {

    private PinyinDatabase dataManager;
    /**
     * The raw history from the last reloadData; each element is a PinyinItem.
     */
    private ArrayList allItems;

    /**
     * Passed to each TimesAdapter; it comes from ListActivity's help flag.
     */
    private boolean showLabels;

    private LayoutInflater inflater;
    /**
     * Overwritten on every getView call; getView returns whatever row it built last.
     */
    private View sectionView;
    private ArrayAdapter gridAdapter;
    private Context context;

    private int lastBoundSection = 0;

    private MyGridView gridView;
    /**
     * Parallel lists per category: for category n, index k of the Texts, Extras and Ids lists
     * describes the same item in findHistory order, with Extras holding the times value.
     */
    private List section1Texts;
    private List section2Texts;
    private List section3Texts;
    private List section4Texts;
    private List section5Texts;
    private List section1Extras;
    private List section2Extras;
    private List section3Extras;
    private List section4Extras;
    private List section5Extras;
    private List section1Ids;
    private List section2Ids;
    private List section3Ids;
    private List section4Ids;
    private List section5Ids;

    public SectionGridAdapter(Context context, LayoutInflater inflater, boolean showLabels) {
        this.inflater = inflater;
        this.showLabels = showLabels;
        this.context = context;

        // These list objects are created only once; reloadData clears and refills the same objects
        // rather than replacing them.
        section1Texts = new ArrayList<String>();
        section2Texts = new ArrayList<String>();
        section3Texts = new ArrayList<String>();
        section4Texts = new ArrayList<String>();
        section5Texts = new ArrayList<String>();

        section1Extras = new ArrayList<String>();
        section2Extras = new ArrayList<String>();
        section3Extras = new ArrayList<String>();
        section4Extras = new ArrayList<String>();
        section5Extras = new ArrayList<String>();

        section1Ids = new ArrayList<String>();
        section2Ids = new ArrayList<String>();
        section3Ids = new ArrayList<String>();
        section4Ids = new ArrayList<String>();
        section5Ids = new ArrayList<String>();

        // The adapter opens its own PinyinDatabase instead of sharing ListActivity's.
        dataManager = new PinyinDatabase(context);

        // Fills the section lists before the list first asks for views.
        this.reloadData();
    }

    @Override
    public int getSectionType(int position) {

        // Every position reports type 2, so updateHeader always takes its push-up path.
        return 2;
    }

    /**
     * データをカテゴリー別に再取得する
     *
     */
    public void reloadData() {
        // Each call queries the database again; the earlier result is simply replaced.
        allItems = dataManager.findHistory();

        // All fifteen lists are cleared first so that a reload replaces the old entries rather
        // than appending to them.
        section1Texts.clear();
        section1Extras.clear();
        section1Ids.clear();
        section2Texts.clear();
        section2Extras.clear();
        section2Ids.clear();
        section3Texts.clear();
        section3Extras.clear();
        section3Ids.clear();
        section4Texts.clear();
        section4Extras.clear();
        section4Ids.clear();
        section5Texts.clear();
        section5Extras.clear();
        section5Ids.clear();

        for (PinyinItem item : (ArrayList<PinyinItem>) allItems) {
            // category is parsed as a number, so non-numeric text throws NumberFormatException,
            // and values outside 1 to 5 match no case and are dropped; an item with category "3"
            // is appended to the three section3 lists.
            switch (Integer.parseInt(item.category)) {
                case 1:
                    section1Texts.add(item.text);
                    section1Extras.add(item.times);
                    section1Ids.add(item.id);
                    break;
                case 2:
                    section2Texts.add(item.text);
                    section2Extras.add(item.times);
                    section2Ids.add(item.id);
                    break;
                case 3:
                    section3Texts.add(item.text);
                    section3Extras.add(item.times);
                    section3Ids.add(item.id);
                    break;
                case 4:
                    section4Texts.add(item.text);
                    section4Extras.add(item.times);
                    section4Ids.add(item.id);
                    break;
                case 5:
                    section5Texts.add(item.text);
                    section5Extras.add(item.times);
                    section5Ids.add(item.id);
                    break;
            }
        }
    }

    @Override
    public void bindHeaderView(View headerView, int position) {
        // Position n from 0 to 4 shows header string list(n + 1); position 5 leaves the previous
        // text in place.
        switch (position) {
            case 0:
                ((TextView) headerView.findViewById(R.id.header_view)).setText(R.string.list1);
                break;
            case 1:
                ((TextView) headerView.findViewById(R.id.header_view)).setText(R.string.list2);
                break;
            case 2:
                ((TextView) headerView.findViewById(R.id.header_view)).setText(R.string.list3);
                break;
            case 3:
                ((TextView) headerView.findViewById(R.id.header_view)).setText(R.string.list4);
                break;
            case 4:
                ((TextView) headerView.findViewById(R.id.header_view)).setText(R.string.list5);
                break;
        }
        // Records the section whose text was just bound, including position 5, which changes no
        // text.
        lastBoundSection = position;
    }

    public int getCount() {
        // Five category rows plus one trailing empty row, fixed whatever the data holds.
        return 6;
    }

    /**
     * Rows carry no data object, so the position serves as both item and id.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored, so each call inflates a fresh row and builds a new TimesAdapter over
     * the current section lists.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (position) {
            case 0:
                // Inflated without a parent, so no parent layout params from the list are applied
                // to the row's root.
                sectionView = inflater.inflate(R.layout.section_list_item1, null);
                gridView = (MyGridView) sectionView.findViewById(R.id.gridView01);
                gridView.setNumColumns(6);
                gridAdapter = new TimesAdapter(context, R.layout.every_item, section1Texts, section1Extras, section1Ids,
                        showLabels);
                gridView.setAdapter(gridAdapter);
                break;
            case 1:
                sectionView = inflater.inflate(R.layout.section_list_item2, null);
                gridView = (MyGridView) sectionView.findViewById(R.id.gridView02);
                gridView.setNumColumns(6);
                gridAdapter = new TimesAdapter(context, R.layout.every_item, section2Texts, section2Extras, section2Ids,
                        showLabels);
                gridView.setAdapter(gridAdapter);
                break;
            case 2:
                sectionView = inflater.inflate(R.layout.section_list_item3, null);
                gridView = (MyGridView) sectionView.findViewById(R.id.gridView03);
                gridView.setNumColumns(6);
                gridAdapter = new TimesAdapter(context, R.layout.every_item, section3Texts, section3Extras, section3Ids,
                        showLabels);
                gridView.setAdapter(gridAdapter);
                break;
            case 3:
                sectionView = inflater.inflate(R.layout.section_list_item4, null);
                gridView = (MyGridView) sectionView.findViewById(R.id.gridView04);
                gridView.setNumColumns(6);
                gridAdapter = new TimesAdapter(context, R.layout.every_item, section4Texts, section4Extras, section4Ids,
                        showLabels);
                gridView.setAdapter(gridAdapter);
                break;
            case 4:
                sectionView = inflater.inflate(R.layout.section_list_item5, null);
                gridView = (MyGridView) sectionView.findViewById(R.id.gridView05);
                gridView.setNumColumns(6);
                gridAdapter = new TimesAdapter(context, R.layout.every_item, section5Texts, section5Extras, section5Ids,
                        showLabels);
                gridView.setAdapter(gridAdapter);
                break;
            case 5:
                // The spacer row has no grid, and its header binding leaves the text unchanged.
                sectionView = inflater.inflate(R.layout.section_list_item_empty, null);
                break;
        }
        return sectionView;
    }

    /**
     * No work is needed when the scroll state changes; only the position matters here.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a PinnedHeaderListView has a header to update, and since each row is one section,
        // firstVisibleItem is also the section index.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).updateHeader(firstVisibleItem);
        }
    }

}
