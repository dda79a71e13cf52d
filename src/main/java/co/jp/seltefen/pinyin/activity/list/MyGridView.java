/*
 * GridView that ignores all touches and measures itself tall enough for all of its rows, so it can
 * sit inside a list row without scrolling. Returning false from both touch methods leaves the
 * gestures to the enclosing list.
 */
package co.jp.seltefen.pinyin.activity.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {
    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // タッチを無効にする
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the grid grow tall enough to show every row inside the scrolling list
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold; only the height spec
        // is replaced, and the parent's width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
