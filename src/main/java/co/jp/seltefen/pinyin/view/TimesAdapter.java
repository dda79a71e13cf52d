/*
 * A list adapter that shows one syllable per row, with a badge image for its write count.
 * syllables, historyTimes and syllableIds are parallel lists, so the same position indexes all
 * three, and clicks are handled by SyllableClickListener.
 */
package co.jp.seltefen.pinyin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.jp.seltefen.pinyin.R;
import co.jp.seltefen.pinyin.base.BaseActivity;

import java.util.List;

public class TimesAdapter extends ArrayAdapter {

  private int      layoutResId;
  private LayoutInflater inflater;
  List historyTimes;
  List syllableIds;
  Context context;
  boolean helpFlag;

  public TimesAdapter(Context context, int layoutResId, List syllables, List historyTimes,
      List syllableIds, Boolean helpFlag) {
    super(context, layoutResId, syllables);
    this.helpFlag = helpFlag;
    this.layoutResId = layoutResId;
    this.historyTimes = historyTimes;
    this.syllableIds = syllableIds;
    this.context = context;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View getView(int position, View rowView, ViewGroup parent) {

    // A fresh row is inflated on every call, and the recycled rowView is not reused.
    rowView = inflater.inflate(layoutResId, null);
    String hzcharPinyin = (String) getItem(position);
    // An empty syllable gets a blank row with no text and no click handler.
    if (hzcharPinyin.equals("")) {
      return rowView;
    }

    TextView hzchar = (TextView) rowView.findViewById(R.id.bg11);

    ImageView writeCount = (ImageView) rowView.findViewById(R.id.bg12);

    hzchar.setOnClickListener(new SyllableClickListener(this, hzcharPinyin, position));

    hzchar.setText(hzcharPinyin);

    hzchar.setTypeface(BaseActivity.pinyinTypeface);

    // A null count clears the text's background. Counts of 5 or more show write_times_5, and 1 to
    // 4 show their own image. Any other value, such as "0", matches no case and leaves the badge
    // empty. Non-numeric text makes parseInt throw.
    if (historyTimes.get(position) != null && !historyTimes.get(position).equals(0)) {
      if (Integer.parseInt((String) historyTimes.get(position)) >= 5) {
        writeCount.setBackgroundResource(R.drawable.write_times_5);
      } else {
        switch (Integer.parseInt((String) historyTimes.get(position))) {
        case 1:
          writeCount.setBackgroundResource(R.drawable.write_times_1);
          break;
        case 2:
          writeCount.setBackgroundResource(R.drawable.write_times_2);
          break;
        case 3:
          writeCount.setBackgroundResource(R.drawable.write_times_3);
          break;
        case 4:
          writeCount.setBackgroundResource(R.drawable.write_times_4);
          break;

        }
      }
    } else {
      hzchar.setBackgroundResource(0);
    }

    return rowView;
  }

}
