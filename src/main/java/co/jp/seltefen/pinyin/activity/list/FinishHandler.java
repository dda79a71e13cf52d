/*
 * Handler that finishes the ListActivity it was built with whenever it receives a message,
 * whatever the message's contents.
 */
package co.jp.seltefen.pinyin.activity.list;

import android.os.Handler;
import android.os.Message;

public class FinishHandler extends Handler {
    final ListActivity activity;

    public FinishHandler(ListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {

    	activity.finish();

        super.handleMessage(msg);
    }
}
