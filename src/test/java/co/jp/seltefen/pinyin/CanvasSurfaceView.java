/*
 * Replaces SurfaceView's surface under Robolectric: getHolder always returns one shared holder
 * whose lockCanvas draws into a bitmap, and attaching to a window registers a layout listener that
 * tells each registered callback the surface was created and sized. Code drawing on the view
 * therefore runs as on a device, and tests can read the pixels afterwards.
 */
package co.jp.seltefen.pinyin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's surface for SurfaceView, which Robolectric lacks: once the view is laid out the
 * surface is created, and lockCanvas draws into a bitmap of the view's size.
 */
@Implements(SurfaceView.class)
public class CanvasSurfaceView extends ShadowSurfaceView {

	@RealObject
	private SurfaceView surfaceView;
	private final Holder holder = new Holder();

	/** The surface's pixels. */
	public Bitmap pixels;

	class Holder extends FakeSurfaceHolder {
		@Override
		public synchronized Canvas lockCanvas() {
			// The bitmap is made on the first lock, at the view's size then; later size changes do
			// not resize it.
			if (pixels == null) {
				pixels = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
			}
			return new Canvas(pixels);
		}
	}

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		surfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Layout passes before the view has a width are skipped, so the callbacks never
				// see a zero-sized surface.
				if (surfaceView.getWidth() == 0) {
					return;
				}
				surfaceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
					callback.surfaceCreated(holder);
					callback.surfaceChanged(holder, 0, surfaceView.getWidth(), surfaceView.getHeight());
				}
			}
		});
	}
}
