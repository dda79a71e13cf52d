package co.jp.seltefen.pinyin.activity.home;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text is drawn rotated about its centre. Layout, hit area and touch bounds stay
 * unrotated.
 */
public class ResetTextView extends TextView {

	private float _rotationDegrees;

	public ResetTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResetTextView(Context context) {
		super(context);
	}

	/**
	 * Sets the angle, in degrees, by which the text is drawn rotated.
	 * 
	 * @param rotation
	 */
	public void setRotation(int rotation) {
		_rotationDegrees = rotation;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.TextView#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.rotate(_rotationDegrees, super.getMeasuredWidth()/2, super.getMeasuredHeight()/2);
		super.onDraw(canvas);
	}
	
}
