/*
 * ListView that draws a pinned section header over its rows. onMeasure measures the header,
 * onLayout places it at the top and calls updateHeader for the first visible row, and the
 * adapter's onScroll calls updateHeader again as the list scrolls. dispatchDraw paints the header
 * over the rows once updateHeader has marked it visible. The adapter must implement
 * SectionCallbacks because setAdapter casts it, and a header view must be set for anything to be
 * drawn.
 */
package co.jp.seltefen.pinyin.activity.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {

    /**
     * The list adapter itself, seen through its SectionCallbacks interface; it is set in
     * setAdapter.
     */
    private SectionCallbacks sectionAdapter;
    private View headerView;
    /**
     * Only updateHeader sets this, and only to true; until then dispatchDraw skips the header.
     */
    private boolean headerVisible;
    /**
     * The header's measured size from onMeasure, used whenever the header is laid out.
     */
    private int headerWidth;
    private int headerHeight;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Update the appearance of the pinned header for the given position.
     *
     */
    public void updateHeader(int position) {
        if (headerView != null) {
            // Type 1 only rebinds the header text; type 2 also pushes the header up as the next
            // row reaches it; any other type leaves the header unchanged.
            switch (sectionAdapter.getSectionType(position)) {
                case 1:
                    sectionAdapter.bindHeaderView(headerView, position);
                    break;

                case 2: {
                    // Child 0 is the first visible row, so at least one row must already be laid
                    // out here.
                    final int lowerLimit = getChildAt(0).getBottom();
                    final int headerHeight = headerView.getHeight();

                    // If the first row's bottom is at 40 and the header is 60 tall, topY is 40 -
                    // 60 = -20 and the header slides up by 20; once the bottom reaches 60 or more,
                    // topY is 0.
                    final int topY = (lowerLimit < headerHeight) ? lowerLimit - headerHeight : 0;
                    sectionAdapter.bindHeaderView(headerView, position);
                    // The color and layout are redone only when the header is away from its target
                    // top, so a header already in place keeps its current color.
                    if (headerView.getTop() != topY) {
                        // The shade depends on the row: positions 0 and 3 share one, 1 and 4
                        // another, 2 has a third, and position 5 keeps whatever color came before.
                        switch(position) {
                            case 0:
                                headerView.setBackgroundColor(Color.rgb(166, 229, 64));
                                break;
                            case 1:
                                headerView.setBackgroundColor(Color.rgb(189, 242, 102));
                                break;
                            case 2:
                                headerView.setBackgroundColor(Color.rgb(212, 255, 142));
                                break;
                            case 3:
                                headerView.setBackgroundColor(Color.rgb(166, 229, 64));
                                break;
                            case 4:
                                headerView.setBackgroundColor(Color.rgb(189, 242, 102));
                                break;
                        }
                        // The field headerHeight from onMeasure is used here through this.,
                        // because the local variable of the same name shadows it in this block.
                        headerView.layout(0, topY, headerWidth, this.headerHeight + topY);
                    }
                    headerVisible = true;
                    break;
                }
            }
        }
    }

    /**
     * set the headerView
     *
     * @param headerView View
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // The initial color matches the one used for position 0.
        this.headerView.setBackgroundColor(Color.rgb(166, 229, 64));
        if (this.headerView != null) {
            // While a header is set, the list draws no fading edges.
            setFadingEdgeLength(0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (headerVisible) {
            // Drawn after super so the header sits on top of the rows.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    /**
     * The list never intercepts touches, so child views see each event first.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            // Resets the header to the top before updateHeader shifts it for the first visible
            // row.
            headerView.layout(0, 0, headerWidth, headerHeight);
            updateHeader(getFirstVisiblePosition());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (headerView != null) {
            // Measured with the list's own specs so the header gets the same width limits as the
            // list.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);

        // Throws ClassCastException for any adapter that does not implement SectionCallbacks.
        sectionAdapter = (SectionCallbacks) adapter;
    }

}
