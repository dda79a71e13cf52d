/*
 * Drives the home screen through Robolectric in an 800 by 480 dp landscape window: each test
 * installs the app afresh with Host, launches the launcher activity, then checks the syllable
 * texts, balloon, car and flowers, the clips and players created, and the screens started in reply
 * to touches, clicks and keys. Clips are compared by the names of their raw resources as
 * Host.clips reports them, and the main looper only advances when Host.idle runs it.
 */
package co.jp.seltefen.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.TextView;

import co.jp.seltefen.pinyin.activity.booksite.SiteActivity;
import co.jp.seltefen.pinyin.activity.home.RainbowAnimation;
import co.jp.seltefen.pinyin.activity.list.ListActivity;
import co.jp.seltefen.pinyin.audio.PinyinDatabase;
import co.jp.seltefen.pinyin.model.PinyinPair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class HomeTest {

	private Context app;

	@Before
	public void setUp() {
		// Each test starts with no database file and an empty player list, so clip indices count
		// only this test's own players.
		Host.install();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Down time and event time are both now and no meta keys are pressed, which is enough for a
	 * single press or release.
	 */
	static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	/**
	 * Builds the expected clip name with ü written as v; for example "lü" gives "py_lv".
	 */
	static String clipOf(CharSequence syllable) {
		return "py_" + syllable.toString().replace('ü', 'v');
	}

	@Test
	public void opensWithSyllablesBalloonCarFlowersAndMusic() throws Exception {
		PinyinDatabase db = new PinyinDatabase(app);
		// Gives every syllable id from 101 to 163 five rounds before launch, so the home screen
		// sees all of them mastered.
		for (int id = 101; id <= 163; id++) {
			db.updateTrainingTimes("5", String.valueOf(id));
		}
		Activity home = Host.launch();

		List<String> shortSyllables = new ArrayList<>();
		// The four texts and the balloon must each show a syllable from the pairs
		// findAllRandomSyllables returns.
		for (Object pair : db.findAllRandomSyllables()) {
			shortSyllables.add(((PinyinPair) pair).value);
		}
		for (int id : new int[] {R.id.home_text_1, R.id.home_text_2, R.id.home_text_3, R.id.home_text_4}) {
			String text = ((TextView) home.findViewById(id)).getText().toString();
			assertTrue(text, shortSyllables.contains(text));
		}
		assertTrue(shortSyllables.contains(((TextView) home.findViewById(R.id.balloonText)).getText().toString()));
		assertTrue(home.findViewById(R.id.flower05).getAnimation() instanceof RotateAnimation);

		// The first player the app created is the background music, which plays the es1013 clip on
		// a loop.
		MediaPlayer music = Host.players.get(0);
		assertEquals("es1013", Host.clips().get(0));
		assertTrue(music.isPlaying());
		assertTrue(music.isLooping());

		// every syllable mastered: the car runs the whole rainbow and the goal plays finished_anim
		Animation car = home.findViewById(R.id.car).getAnimation();
		assertTrue(car instanceof RainbowAnimation);
		// Asking for the frame one millisecond past the end drives the car animation to its finish
		// at once, and idle(0) then lets the main thread catch up before the goal's background is
		// checked.
		car.getTransformation(car.getStartTime() + car.getDuration() + 1, new Transformation());
		Host.idle(0);
		assertEquals(R.anim.finished_anim, shadowOf(home.findViewById(R.id.end).getBackground()).getCreatedFromResId());
	}

	@Test
	public void touchingATextPlaysItsSyllableAndItsChild() throws Exception {
		Activity home = Host.launch();
		TextView text = home.findViewById(R.id.home_text_2);

		// Pressing a text plays its clip, starts its child's frame animation and turns the text
		// #88ff5e; releasing restores #ff5b60.
		text.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		assertEquals(clipOf(text.getText()), Host.clips().get(Host.clips().size() - 1));
		assertTrue(((AnimationDrawable) home.findViewById(R.id.children_img_2).getBackground()).isRunning());
		assertEquals(Color.parseColor("#88ff5e"), text.getCurrentTextColor());

		text.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
		assertEquals(Color.parseColor("#ff5b60"), text.getCurrentTextColor());
	}

	@Test
	public void pressAndReleaseOnTheBalloonPlaysItsSyllableAndVibrates() throws Exception {
		Activity home = Host.launch();
		View balloon = home.findViewById(R.id.balloon);
		Animation drift = balloon.getAnimation();
		Transformation where = new Transformation();
		// The balloon moves by an animation, not by layout, so its centre is mapped through the
		// current animation matrix and shifted by its layout position to find where a finger would
		// hit it.
		drift.getTransformation(balloon.getDrawingTime(), where);
		float[] point = {balloon.getWidth() / 2f, balloon.getHeight() / 2f};
		where.getMatrix().mapPoints(point);
		float x = balloon.getLeft() + point[0], y = balloon.getTop() + point[1];

		home.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		String syllable = ((TextView) home.findViewById(R.id.balloonText)).getText().toString();
		assertEquals(clipOf(syllable), Host.clips().get(Host.clips().size() - 1));
		home.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));

		// The release replaces the drifting animation with another one.
		assertTrue(balloon.getAnimation() != drift);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertFalse(home.isFinishing());
	}

	@Test
	public void pressAndReleaseOutsideTheBalloonStopsTheMusicAndOpensTheList() throws Exception {
		Activity home = Host.launch();
		MediaPlayer music = Host.players.get(0);

		// Press and release use the same point; the music player's END state means it was
		// released, not just paused.
		home.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 470));
		home.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 400, 470));

		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void thePulsingSiteButtonOpensTheSettings() throws Exception {
		Activity home = Host.launch();
		View site = home.findViewById(R.id.button_site);
		Host.idle(50);
		assertTrue(site.getAnimation() instanceof AlphaAnimation);

		site.performClick();

		assertEquals(SiteActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void backAsksBeforeQuittingAndVolumeKeysStepTheMusic() throws Exception {
		Activity home = Host.launch();
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// The negative button only closes the dialog, and the activity keeps running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle(0);
		assertFalse(dialog.isShowing());
		assertFalse(home.isFinishing());

		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button ends the process, which would stop the test JVM; a security manager
		// set for the click records the exit status and throws instead, while its empty
		// checkPermission allows everything else.
		SecurityManager before = System.getSecurityManager();
		final int[] exitStatus = {-1};
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus[0] = status;
				throw new SecurityException("exit");
			}
		});
		// The thrown exception can surface from the click or the idle, so both sit in the try, and
		// the old manager is put back whatever happens.
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Host.idle(0);
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals(0, exitStatus[0]);
		assertTrue(home.isFinishing());
		// Besides exiting with 0, quitting finishes the screen and starts the home launcher.
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		assertVolumeKeysStep(home);
	}

	/** The volume keys step the music stream one level each. */
	static void assertVolumeKeysStep(Activity activity) {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Starting from 5, one up gives 6 and two downs give 4, so each key moves exactly one
		// step.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
