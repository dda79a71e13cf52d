/*
 * Robolectric tests of the settings screen opened by home's site button: the name pad popup, the
 * photo frame, the help switch, the volume bar and keys, and leaving by home or back. Saved state
 * lives in files (myname.png, myphoto.png), in SettingsStore and in default preferences. Each test
 * checks it on the open screen and again on a second SiteActivity built straight from Robolectric,
 * which must read it back. pickPhoto loads the nested Gallery provider through its static picture
 * field before the pick result arrives, so the returned content URI resolves to the file written
 * there. Native graphics keeps real pixels for drawing and decoding.
 */
package co.jp.seltefen.pinyin;

import static co.jp.seltefen.pinyin.HomeTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import co.jp.seltefen.pinyin.activity.booksite.SiteActivity;
import co.jp.seltefen.pinyin.activity.home.HomeActivity;
import co.jp.seltefen.pinyin.audio.SettingsStore;
import co.jp.seltefen.pinyin.view.HandwritingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SiteTest {

	private Context app;

	@Before
	public void setUp() {
		Host.install();
		app = RuntimeEnvironment.getApplication();
	}

	/** The settings screen, reached from home by its site button. */
	private Activity openSite() throws Exception {
		Activity home = Host.launch();
		home.findViewById(R.id.button_site).performClick();
		return Host.follow(home);
	}

	/** Picks a 640x480 picture from the gallery for the photo frame. */
	private void pickPhoto(Activity site) throws Exception {
		// An empty 640x480 ARGB bitmap written as PNG to the cache; the scale check rests on its
		// width.
		Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		File file = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.picture = file.getAbsolutePath();
		// Registered under "media", the authority of MediaStore URIs, so the URI returned below
		// reaches Gallery; picture must already be set, since query reads it.
		Robolectric.setupContentProvider(Gallery.class, "media");

		site.findViewById(R.id.photoFrame).performClick();
		// The frame click must start an ACTION_PICK for a result; that same Intent is answered
		// with RESULT_OK and an images URI with id 1.
		Intent pick = shadowOf(site).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(site).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
	}

	/** The gallery as the host provides it: one picture file per row. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so that pickPhoto can set it before Robolectric creates the provider; every
		 * instance and test in the run shares it.
		 */
		static String picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {picture});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void nameDrawingIsSavedAndShownOnItsButton() throws Exception {
		Activity site = openSite();
		site.findViewById(R.id.per_name).performClick();
		// Read from the application's shadow, so this is the popup that per_name has just shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		// The drawing pad is the first child of the popupwin container.
		HandwritingView drawing = (HandwritingView) ((ViewGroup) content.findViewById(R.id.popupwin)).getChildAt(0);
		// a pen picked before the pad has drawn
		content.findViewById(R.id.butcolor1).performClick();
		Host.idle(100);
		// the host draws the shown popup once, as a device does before the first tap
		drawing.draw(new Canvas(Bitmap.createBitmap(drawing.getWidth(), drawing.getHeight(), Bitmap.Config.ARGB_8888)));

		// A second pen, picked after the pad has drawn, sets the colour of the stroke below.
		content.findViewById(R.id.butcolor3).performClick();
		// a stroke along the foot of the white pad is kept like any other
		int foot = drawing.getHeight() - 20;
		// A straight stroke from x 50 to x 150 at the height foot.
		drawing.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, foot));
		drawing.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, foot));
		drawing.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150, foot));
		// Confirm closes the popup and writes myname.png in the files directory.
		content.findViewById(R.id.popconfirm).performClick();

		assertFalse(popup.isShowing());
		Bitmap saved = BitmapFactory.decodeFile(new File(app.getFilesDir(), "myname.png").getPath());
		// x 100 is midway along the stroke, so a nonzero alpha there shows that the file keeps the
		// pad's coordinates.
		assertTrue(Color.alpha(saved.getPixel(100, foot)) > 0);
		assertTrue(site.findViewById(R.id.per_name).getBackground() instanceof BitmapDrawable);

		// A new screen must load the saved name onto per_name, while per_class, never drawn, has
		// no bitmap.
		Activity again = Robolectric.buildActivity(SiteActivity.class).setup().get();
		assertTrue(again.findViewById(R.id.per_name).getBackground() instanceof BitmapDrawable);
		assertFalse(again.findViewById(R.id.per_class).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void pickedPhotoIsScaledToTheFrameShownAndKept() throws Exception {
		Activity site = openSite();
		pickPhoto(site);

		BitmapDrawable shown = (BitmapDrawable) site.findViewById(R.id.set_imagebg).getBackground();
		// Integer division: 640 / (640 / 160) = 640 / 4 = 160, a whole scale factor of 4.
		assertEquals(640 / (640 / 160), shown.getBitmap().getWidth());
		// The photo must be on disk once the screen has left by home, so that a new screen can
		// show it.
		site.findViewById(R.id.site_to_home).performClick();
		assertTrue(new File(app.getFilesDir(), "myphoto.png").exists());

		Activity again = Robolectric.buildActivity(SiteActivity.class).setup().get();
		assertTrue(again.findViewById(R.id.set_imagebg).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void helpOnOffIsStoredAndRearmsTheLessonHelp() throws Exception {
		Activity site = openSite();
		// Help is on by default, so helpon shows on_normal.
		assertEquals(R.drawable.on_normal, Host.backgroundId(site.findViewById(R.id.helpon)));

		// One switch drives both flags, help and main. The chosen button shows its _normal
		// drawable and the other its _select one: after off, helpoff is off_normal and helpon is
		// on_select.
		site.findViewById(R.id.helpoff).performClick();
		assertFalse(SettingsStore.isHelpShown(app));
		assertFalse(SettingsStore.isMainShown(app));
		assertEquals(R.drawable.on_select, Host.backgroundId(site.findViewById(R.id.helpon)));
		assertEquals(R.drawable.off_normal, Host.backgroundId(site.findViewById(R.id.helpoff)));

		// A fresh screen reads the stored off state back.
		Activity again = Robolectric.buildActivity(SiteActivity.class).setup().get();
		assertEquals(R.drawable.off_normal, Host.backgroundId(again.findViewById(R.id.helpoff)));
		again.findViewById(R.id.helpon).performClick();
		assertTrue(SettingsStore.isHelpShown(app));
		assertTrue(SettingsStore.isMainShown(app));
		assertEquals(R.drawable.off_select, Host.backgroundId(again.findViewById(R.id.helpoff)));
	}

	@Test
	public void volumeBarAndKeysSetTheMusicVolumeAndStartTheMusic() throws Exception {
		Activity site = openSite();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The number of players made so far, so the first new player is at index before.
		int before = Host.players.size();

		((SeekBar) site.findViewById(R.id.volumemSeekBar)).setProgress(7);
		// Moving the bar sets STREAM_MUSIC to the bar's value and starts a new player on clip
		// es1013.
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("es1013", Host.clips().get(before));
		assertTrue(Host.players.get(before).isPlaying());

		// Volume up raises the stream by one, from 7 to 8, and the bar follows; the player count
		// ends at before + 1, so the key adds no player of its own.
		site.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(8, ((SeekBar) site.findViewById(R.id.volumemSeekBar)).getProgress());
		assertEquals(before + 1, Host.players.size());
	}

	@Test
	public void homeOrBackSavesTheVolumeAndReturnsHomeButBackFirstClosesThePopup() throws Exception {
		Activity site = openSite();
		((SeekBar) site.findViewById(R.id.volumemSeekBar)).setProgress(3);
		// Home stores the bar's value under vol in default preferences, starts HomeActivity and
		// finishes.
		site.findViewById(R.id.site_to_home).performClick();
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("vol", -1));
		assertEquals(HomeActivity.class.getName(), shadowOf(site).getNextStartedActivity().getComponent().getClassName());
		assertTrue(site.isFinishing());

		Activity again = openSite();
		// A picked photo is in place, so the redraw and the saved file below rest on it.
		pickPhoto(again);
		again.findViewById(R.id.per_class).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// With the per_class popup open, the first back only closes it and the screen stays.
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(popup.isShowing());
		assertFalse(again.isFinishing());
		// the picked photo is still whole, so the screen draws again
		View screen = again.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		// The second back leaves: it starts the next activity, keeps myphoto.png and finishes.
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(shadowOf(again).getNextStartedActivity());
		assertTrue(new File(app.getFilesDir(), "myphoto.png").exists());
		assertTrue(again.isFinishing());
	}
}
