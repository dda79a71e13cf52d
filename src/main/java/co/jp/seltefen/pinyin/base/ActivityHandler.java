/*
 * Handler bound to a BaseActivity whose handleMessage only defers to Handler's default, which does
 * nothing, so messages get no extra handling.
 */
package co.jp.seltefen.pinyin.base;

import android.os.Handler;
import android.os.Message;

class ActivityHandler extends Handler
{
	
	final BaseActivity activity;
   
    ActivityHandler(BaseActivity baseActivity)
    {
        activity = baseActivity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
    }
    
}
