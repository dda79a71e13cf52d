/*
 * Moves a view along a circular arc through three points: the left and right screen edges at
 * height rainbowTop and the middle at height rainbowCenter. The constructor solves that circle in
 * initGeometry, converts the two ends into angles, and shortens the end angle in proportion to
 * progress (0 to 100), so the motion stops partway along the arc. The duration also grows with
 * progress. Each frame, applyTransformation places the view at the point for the current angle,
 * lifted by the view's height, and tilts it along the circle. initialize records the size used for
 * that lift.
 */
package co.jp.seltefen.pinyin.activity.home;

import android.content.Context;
import android.graphics.PointF;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import co.jp.seltefen.pinyin.R;

/*
 * 虹のアニメーション
 */
public class RainbowAnimation extends Animation {

	private float rainbowTop = 224;
	private float rainbowCenter = 106;
	private Context context;

	// Animation Path
	PointF startPoint;
	PointF controlPoint;
	PointF endPoint;

	// Circle center
	PointF center;

	float x, y;
	private float centerX = 400;
	private float centerY = 832;

	// Animation Algo
	private float radius = 726;
	private int startAngle = 250;
	private int endAngle = 280;
	private int gap=12;
	private int parentWidth;
	private int parentHeight;
	public int progress;
	private int viewWidth;
	private ImageView targetView;
	private int extraOffset;

	public RainbowAnimation(int windowWidth, final int progress,
			final long progressTotalTimeUnit, final ImageView targetView,
			final int extraOffset, Context context) {
		rainbowTop = context.getResources().getDimension(R.dimen.home_rainbow_top);
		rainbowCenter = context.getResources().getDimension(R.dimen.home_rainbow_center);
		this.context = context;
		this.viewWidth = windowWidth;
		this.extraOffset = extraOffset;
		this.targetView = targetView;

		// The time unit is divided by 100 in long arithmetic. A unit of 2000 and progress 50 give
		// 1000 + 20*50 = 2000 ms.
		setDuration(1000+(progressTotalTimeUnit/100) * progress);
		initGeometry();
		centerX = center.x;
		centerY = center.y;
		
		// In screen coordinates with y pointing down, angles from 180 to 360 trace the upper half
		// of the circle. The start is the left end's angle minus 10 degrees, and the end is the
		// right end's angle minus gap.
		startAngle = (int) (Math.acos((centerX - startPoint.x) / radius) * (180 / Math.PI)) + 180 - 10;
		endAngle = 360 - (int) (Math.acos((endPoint.x - centerX) / radius) * (180 / Math.PI)) - gap;
		// Progress below 1 leaves only a gap-wide arc of 12 degrees. Otherwise the arc is the gap
		// plus that percentage of the rest, rounded up. For example, start 200 and raw end 328
		// leave 116, so progress 50 gives an end of 200 + 12 + 58 = 270.
		if(progress < 1){
			endAngle = startAngle + gap;
		}
		else{			
			endAngle = startAngle + gap + (int)Math.ceil(((double)(endAngle - startAngle-gap)/100)*progress);
		}
	}

	public void initGeometry() {

		startPoint = new PointF();
		startPoint.x = 0;
		startPoint.y = rainbowTop;

		controlPoint = new PointF();
		controlPoint.x = viewWidth / 2;
		controlPoint.y = rainbowCenter;

		endPoint = new PointF();
		endPoint.x = viewWidth;
		endPoint.y = rainbowTop;

		center = new PointF();
		// 3 points to SOLVE the circle (x-a)^2+(y-b)^2=r^2
		float A1 = 2.0f * (endPoint.x - startPoint.x);
		float B1 = 2.0f * (endPoint.y - startPoint.y);
		float C1 = endPoint.x * endPoint.x + endPoint.y * endPoint.y
				- startPoint.x * startPoint.x - startPoint.y * startPoint.y;
		float A2 = 2.0f * (controlPoint.x - endPoint.x);
		float B2 = 2.0f * (controlPoint.y - endPoint.y);
		float C2 = controlPoint.x * controlPoint.x + controlPoint.y * controlPoint.y
				- endPoint.x * endPoint.x - endPoint.y * endPoint.y;

		// CENTER POINT formula
		center.x = (B1 * C2 - B2 * C1) / (B1 * A2 - B2 * A1);
		center.y = (C1 * A2 - C2 * A1) / (B1 * A2 - A1 * B2);

		// The radius is truncated to a whole number before use.
		radius = (int) Math.sqrt((center.x - startPoint.x)
				* (center.x - startPoint.x) + (center.y - startPoint.y)
				* (center.y - startPoint.y));
		System.out.println(" _radiu :" + radius);
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation transformation) {

		// The progress field is reused here for the degrees travelled. For a span of 70, t = 0.5
		// gives 35, tag 0 and the angle start+35. At t = 1 it gives 70, tag 1 and the angle
		// endAngle - 0, so either branch finishes exactly on endAngle.
		progress = (int) ((endAngle - startAngle) * interpolatedTime);
		double angle = 0;
		int tag=progress/(endAngle - startAngle);
		if ((tag&1) == 0) {
			angle = startAngle + progress % (endAngle - startAngle);
		} else {
			angle = endAngle - (progress % (endAngle - startAngle));
		}
		
		/*
		 * First reference is always center point
		 * then calculate its x y in terms of angle and radius
		 * offset by the view's height
		 */				
		x = (float) (centerX + Math.cos((angle* Math.PI) / 180) * radius);
		y = (float) (centerY + Math.sin((angle* Math.PI) / 180) * radius);		
		y-=parentHeight;
		transformation.getMatrix().postTranslate(x, y);
				
		// The tangent at the point on the circle, before the shift, is perpendicular to the radius,
		// so its slope is the negative reciprocal.
		// atan keeps the tilt within -90..90 degrees.
		double rotate = Math.atan(-1/((center.y- (y + parentHeight))/(center.x-x)))*(180/Math.PI);		                          
		// preRotate applies the tilt about the view's own origin before the translation, so the
		// view turns in place and is then moved.
		transformation.getMatrix().preRotate((float) rotate);
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// These two fields receive the animated view's own width and height, not the parent's
		// values.
		this.parentWidth = width;
		this.parentHeight = height;
	}
}
