/*
 * A drawing view that lets the user trace strokes over a character image. Touch events build a
 * smoothed Path. On finger-up the path is painted into a bitmap that holds the image and all
 * committed strokes. onDraw shows that bitmap plus the stroke still in progress, and clear wipes
 * the bitmap.
 */
package co.jp.seltefen.pinyin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

import co.jp.seltefen.pinyin.audio.ImageHelper;

public class HandwritingView extends View {

    private Bitmap  bitmap;
    private Canvas  screenCanvas;
    private Canvas  bitmapCanvas;
    private Path    path;
    private Paint   bitmapPaint;
    private Paint   strokePaint;
    private float lastX;
    private float lastY;

    public HandwritingView(Context context, String hzchar) {
        super(context);

        // Canvas(Bitmap) throws for an immutable bitmap, so what copyBitmap returns must be
        // mutable.
        bitmap = ImageHelper.copyBitmap(ImageHelper.loadBitmap(context, hzchar));

        bitmapCanvas = new Canvas(bitmap);

        path = new Path();
        
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(Color.parseColor("#f14787"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(12);
    }

    private void startStroke(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    private void continueStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // Moves under 4 pixels on both axes are ignored. Otherwise the curve runs to the midpoint,
        // e.g. from last (10,10) a touch at (14,10) curves to (12,10).
        if (dx >= 4 || dy >= 4) {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    private void endStroke() {
        // Closes the gap between the last midpoint and the last accepted point, which is not
        // necessarily the finger-up position.
        path.lineTo(lastX, lastY);

        bitmapCanvas.drawPath(path, strokePaint);
        // After the reset only the committed bitmap is drawn until the next stroke.
        path.reset();
    }

    public void clear() {
        if(bitmapCanvas!=null){
            // CLEAR mode wipes every pixel of the bitmap, including the character image loaded in
            // the constructor.
            bitmapCanvas.drawColor(Color.parseColor("#f14787"), PorterDuff.Mode.CLEAR);
        }
        invalidate();
    }

    /**
     * The new colour applies to the strokes drawn from now on.
     */
    public void setStrokeColor(int color) {
        // Any stroke in progress is also redrawn in the new colour, because onDraw paints the live
        // path with this paint.
        strokePaint.setColor(color);
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        screenCanvas = canvas;
        screenCanvas.drawColor(Color.TRANSPARENT);
        // The committed strokes go first, then the live path on top.
        screenCanvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        screenCanvas.drawPath(path, strokePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                continueStroke(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                endStroke();
                invalidate();
                break;
        }
        // Returning true keeps delivering the MOVE and UP events of the gesture. Other actions,
        // such as cancel, leave the path untouched.
        return true;
    }
}
