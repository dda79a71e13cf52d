/*
 * A click handler for a syllable row: it opens MainActivity with the syllable, its id, its history
 * count and the help flag, all read from the adapter's parallel lists at this row's position, then
 * sends message 10 to ListActivity's handler.
 */
package co.jp.seltefen.pinyin.view;

import android.content.Intent;
import android.view.View;

import co.jp.seltefen.pinyin.activity.list.ListActivity;
import co.jp.seltefen.pinyin.activity.main.MainActivity;

class SyllableClickListener implements View.OnClickListener {

  final TimesAdapter adapter;
  private final String hzcharPinyin;
  private final int    position;

  SyllableClickListener(TimesAdapter adapter, String hzcharPinyin, int position) {
    this.adapter = adapter;
    this.hzcharPinyin = hzcharPinyin;
    this.position = position;
  }

  @Override
  public void onClick(View view) {
    Intent i = new Intent();

    i.setClass(adapter.context, MainActivity.class);

    i.putExtra("syllable", hzcharPinyin);
    // The casts require the adapter's lists to hold Strings at this position.
    i.putExtra("syllableid", (String) adapter.syllableIds.get(position));
    i.putExtra("historytimes", (String) adapter.historyTimes.get(position));
    i.putExtra("mainhelp_flag_name", adapter.helpFlag);
    adapter.context.startActivity(i);
    ListActivity.handler.sendEmptyMessage(10);

  }
}
