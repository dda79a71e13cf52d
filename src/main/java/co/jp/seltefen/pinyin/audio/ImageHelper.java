/*
 * Loads, copies and saves bitmaps as files in the app's internal files directory. loadScaledBitmap
 * can read the image's size first to choose a sample size, then decodes the file. copyBitmap and
 * saveBitmap both recycle the bitmap they are given. A caller that copies and then saves must
 * therefore pass the copy, not the original, to saveBitmap.
 */
package co.jp.seltefen.pinyin.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import co.jp.seltefen.pinyin.base.BaseActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageHelper {

	/**
	 * 画像をロードする。<br>
	 * 失敗した場合はNULLを返す。
	 */
	public static Bitmap loadBitmap(Context c, String _name) {

		// Passing 0 for both sizes skips the bounds pass, so the image is decoded at full size.
		return loadScaledBitmap(c, _name, 0,0);
	}

	public static Bitmap loadScaledBitmap(Context c, String _name, int w, int h) {
		final String path = c.getFilesDir().getAbsolutePath() + "/" + _name;
		Bitmap b = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			if(w > 0 && h > 0){
				//size検出
				opt.inJustDecodeBounds = true;			
				b = BitmapFactory.decodeFile(path, opt);
				
				// With bounds only, decodeFile fills outWidth without allocating pixels. The
				// sample size is the integer ratio: an 800-pixel-wide file and w = 300 give 2, so
				// the decoded width is about 400. A w wider than the file gives 0, which the
				// decoder treats like 1.
				opt.inSampleSize = opt.outWidth / w;
				opt.outWidth = w;
				opt.outHeight = h;
			}
			

			//bitmap作成
			opt.inJustDecodeBounds = false;
			b = BitmapFactory.decodeFile(path, opt);

		} catch (Exception e) {
		}
		// Any exception, or a file that cannot be decoded, leaves b null.
		return b;
	}

	/**
	 * 画像のコピー。<br>
	 * 引数のbitmapはこのメソッド内でrecycle()されるため、呼び出し元ではrecycle済みとして扱うべし。
	 */
	public static Bitmap copyBitmap(Bitmap bitmap) {
		int w;
		int h;
		if (bitmap == null) {
			// With no source, a blank bitmap of the full display width and 60% of its height is
			// made, e.g. 1080 x 1920 gives 1080 x 1152.
			w = BaseActivity.displayWidth;
			h = (int) (BaseActivity.displayHeight * 0.6);
		} else {
			w = bitmap.getWidth();
			h = bitmap.getHeight();
		}
		// ARGB_4444 uses two bytes per pixel, so the copy holds less colour detail than an
		// ARGB_8888 source.
		Bitmap copy = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		if (copy != null && bitmap != null) {
			Canvas c = new Canvas(copy);
			c.drawBitmap(bitmap, 0, 0, null);
		}
		if (bitmap != null) {
			bitmap.recycle();
		}
		return copy;
	}
	/**
	 * bitmapをinternalStorageへ保存。<br>
	 * 引数のBitmapはrecycledされるので、それはご了承の上呼び出し元は仕事をするべし。
	 */
	public static void saveBitmap(Context c, Bitmap bitmap, String _name) {
		// A null or already recycled bitmap is skipped entirely: no file is written and recycle is not
		// called again.
		if (bitmap != null && !bitmap.isRecycled()) {
			FileOutputStream outputStream = null;
			try {
				outputStream = c.openFileOutput(_name, Context.MODE_PRIVATE);
				if (bitmap != null) {
					// PNG is lossless, so the quality value 30 has no effect on the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 30, outputStream);
				}
			} catch (FileNotFoundException e) {
			} finally {
				if (outputStream != null) {
					try {
						outputStream.flush();
						outputStream.close();
					} catch (IOException e) {
					}
				}
			}
			if (bitmap != null) {
				// The bitmap is recycled even when the file could not be opened.
				bitmap.recycle();
			}
		}
	}

}
