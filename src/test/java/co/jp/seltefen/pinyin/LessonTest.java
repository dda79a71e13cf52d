/*
 * Drives the lesson screen in an 800 by 480 dp landscape window, with native graphics and
 * CanvasSurfaceView so the handwriting view's surface really draws. Each test opens a lesson with
 * the extras the list sends, waits for the writing demo on its own thread while pumping the main
 * looper, then traces strokes by feeding touch events through the points of the practised letters,
 * read from the view's private lesson field by reflection. Results are checked through the clips
 * created, the view backgrounds, the training times in the database and the next activity started.
 */
package co.jp.seltefen.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import co.jp.seltefen.pinyin.activity.list.ListActivity;
import co.jp.seltefen.pinyin.activity.main.MainActivity;
import co.jp.seltefen.pinyin.activity.main.handwriting.HandwritingView;
import co.jp.seltefen.pinyin.audio.PinyinDatabase;
import co.jp.seltefen.pinyin.audio.SettingsStore;
import co.jp.seltefen.pinyin.model.CandidateSet;
import co.jp.seltefen.pinyin.model.Glyph;
import co.jp.seltefen.pinyin.model.PinyinItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = CanvasSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LessonTest {

	@Before
	public void setUp() {
		Host.install();
	}

	/** The lesson as the list opens it. */
	static Activity openLesson(String syllable, String id, String times) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("syllable", syllable);
		intent.putExtra("syllableid", id);
		intent.putExtra("historytimes", times);
		intent.putExtra("mainhelp_flag_name", true);
		return Host.start(intent);
	}

	static HandwritingView writing(Activity lesson) {
		return (HandwritingView) ((ViewGroup) lesson.findViewById(R.id.pinyin_grid_linearlayout)).getChildAt(0);
	}

	/** Waits for the demo to end, letting the main thread run meanwhile. */
	static void awaitDemo(Activity lesson) throws Exception {
		HandwritingView view = writing(lesson);
		// The demo runs on animThread and posts its view work to the main thread, so each pass
		// runs 50 ms of looper time and then sleeps 50 ms of real time; it also waits while the
		// thread has not been made yet, and gives up without failing after 200 passes, about 10
		// seconds of real time.
		for (int i = 0; i < 200 && (view.animThread == null || view.animThread.isAlive()); i++) {
			Host.idle(50);
			Thread.sleep(50);
		}
		// A last idle runs whatever the thread posted as it ended.
		Host.idle(0);
	}

	static String lastClip() {
		return Host.clips().get(Host.clips().size() - 1);
	}

	/** What the writing area practises. */
	static CandidateSet practice(Activity lesson) throws Exception {
		// lesson is private in HandwritingView, so it is read by reflection.
		Field field = HandwritingView.class.getDeclaredField("lesson");
		field.setAccessible(true);
		return (CandidateSet) field.get(writing(lesson));
	}

	/** The points of a letter's stroke, in the order they are traced. */
	static List<Glyph> stroke(Activity lesson, int letter, int stroke) throws Exception {
		// words is indexed by letter and then by stroke; frames are the stroke's points, each with
		// bounds in the view's coordinates.
		return practice(lesson).words.get(letter).get(stroke).frames;
	}

	/** Traces a stroke through its points, as a finger does. */
	static void trace(Activity lesson, List<Glyph> points) {
		HandwritingView view = writing(lesson);
		Rect first = points.get(0).bounds;
		// The finger goes down on the first point, moves through every point including the first,
		// and lifts on the last, so a list of one point is a press in place.
		view.dispatchTouchEvent(HomeTest.touch(MotionEvent.ACTION_DOWN, first.centerX(), first.centerY()));
		for (Glyph point : points) {
			view.dispatchTouchEvent(HomeTest.touch(MotionEvent.ACTION_MOVE, point.bounds.centerX(), point.bounds.centerY()));
		}
		Rect last = points.get(points.size() - 1).bounds;
		view.dispatchTouchEvent(HomeTest.touch(MotionEvent.ACTION_UP, last.centerX(), last.centerY()));
	}

	@Test
	public void opensWithTitleFlowersTabsWritingAreaAndHelpThenPlays() throws Exception {
		// With two rounds already written, flower02 shows a red flower and flower03 none, and the
		// help overlay is up while the settings still report it unshown.
		Activity lesson = openLesson("b", "101", "2");

		assertEquals(R.drawable.title_12x, Host.backgroundId(lesson.findViewById(R.id.main_toolbar_txt)));
		assertEquals(R.drawable.icon_red_flower_7, Host.backgroundId(lesson.findViewById(R.id.flower02)));
		assertEquals(0, Host.backgroundId(lesson.findViewById(R.id.flower03)));
		for (int tab : new int[] {R.id.phrase_btn, R.id.spell_btn, R.id.song_btn}) {
			assertEquals(View.VISIBLE, lesson.findViewById(tab).getVisibility());
		}
		assertEquals(580, writing(lesson).getWidth());
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.mainhelp).getVisibility());
		assertFalse(SettingsStore.isMainShown(lesson));

		awaitDemo(lesson);
		Host.idle(5000);
		// After the demo and five seconds the syllable clip plays, then each of b's two phrase
		// rows plays its a and b clips in order.
		assertEquals(Arrays.asList("py_b", "ph101_1a", "ph101_1b", "ph101_2a", "ph101_2b"), Host.clips());
		assertTrue(lesson.findViewById(R.id.phrase_layout_2_text_2c).getAnimation() instanceof TranslateAnimation);
		// Once the playlist has run, the help is hidden and toolbar_04 is enabled.
		assertEquals(View.INVISIBLE, lesson.findViewById(R.id.mainhelp).getVisibility());
		assertTrue(lesson.findViewById(R.id.toolbar_04).isEnabled());

		// A second lesson, opened after the first has played through, starts with the help already
		// hidden.
		Activity plain = openLesson("p", "102", "0");
		assertEquals(View.GONE, plain.findViewById(R.id.spell_btn).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.song_btn).getVisibility());
		assertEquals(View.INVISIBLE, plain.findViewById(R.id.mainhelp).getVisibility());
		awaitDemo(plain);

		// a whole syllable is read whole: phrase and song tabs, no spell tab
		Activity whole = openLesson("zhi", "148", "0");
		assertEquals(View.VISIBLE, whole.findViewById(R.id.phrase_btn).getVisibility());
		assertEquals(View.GONE, whole.findViewById(R.id.spell_btn).getVisibility());
		assertEquals(View.VISIBLE, whole.findViewById(R.id.song_btn).getVisibility());
		awaitDemo(whole);

		// a fifth phrase has no row of its own: the clips stop after the four rows
		SQLiteDatabase data = SQLiteDatabase.openDatabase(PinyinDatabase.DATABASE_DIR + "/Pinyin.sqlite", null,
				SQLiteDatabase.OPEN_READWRITE);
		// The database file exists because the lessons above created it; each pass copies one row
		// of syllable 124, through LIMIT 1, so three more phrases are added.
		for (int i = 0; i < 3; i++) {
			data.execSQL("INSERT INTO M_PHRASE SELECT * FROM M_PHRASE WHERE SYLLABLE_ID = ? LIMIT 1", new Object[] {124});
		}
		data.close();
		Activity five = openLesson("a", "124", "0");
		awaitDemo(five);
		// Six seconds let the longer playlist reach the fourth row, whose text is animating by
		// then.
		Host.idle(6000);
		assertTrue(five.findViewById(R.id.phrase_layout_4_text_2c).getAnimation() instanceof TranslateAnimation);
	}

	@Test
	public void tabsCrossfadeAndPlayTheirOwnClipsAndRowsReplay() throws Exception {
		Activity lesson = openLesson("b", "101", "0");
		// a row tapped during the first demo plays; the rows still play in turn after the demo
		lesson.findViewById(R.id.phrase_layout_2).performClick();
		// The tap came before the demo ended and played row 2 at once.
		assertEquals("ph101_2a", lastClip());
		awaitDemo(lesson);
		Host.idle(3000);
		List<String> clips = Host.clips();
		// Only the tail of the clip list is compared, since the tapped row added ph101_2a before
		// the full sequence ran.
		assertEquals(Arrays.asList("py_b", "ph101_1a", "ph101_1b", "ph101_2a", "ph101_2b"), clips.subList(clips.size() - 5, clips.size()));

		lesson.findViewById(R.id.spell_btn).performClick();
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.spell_layout).getVisibility());
		assertEquals(View.GONE, lesson.findViewById(R.id.phrase_layout).getVisibility());
		assertEquals(R.drawable.phrase_spell, Host.backgroundId(lesson.findViewById(R.id.spell_layout)));
		// The tab background is a TransitionDrawable made from phrase_spell, which carries the
		// crossfade between tabs.
		assertTrue(lesson.findViewById(R.id.spell_layout).getBackground() instanceof TransitionDrawable);
		assertEquals(R.drawable.tabbar_spell_selected, Host.backgroundId(lesson.findViewById(R.id.spell_btn)));
		assertEquals("sp101_1a", lastClip());
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.spell_layout_1_text_1c).getVisibility());
		// Switching to spell plays the spelling rows from the first: sp101_1a and sp101_1b, then
		// row 2's pair.
		Host.idle(3000);
		clips = Host.clips();
		assertEquals(Arrays.asList("sp101_1a", "sp101_1b", "sp101_2a", "sp101_2b"), clips.subList(clips.size() - 4, clips.size()));

		lesson.findViewById(R.id.spell_layout_2).performClick();
		assertEquals("sp101_2a", lastClip());

		lesson.findViewById(R.id.song_btn).performClick();
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.song_layout).getVisibility());
		assertEquals(R.drawable.spell_song, Host.backgroundId(lesson.findViewById(R.id.song_layout)));
		assertEquals("song2", lastClip());
		assertEquals("小喇叭", ((TextView) ((ViewGroup) lesson.findViewById(R.id.song_layout1)).getChildAt(0)).getText());
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.song_layout1c).getVisibility());
		int songs = Host.clips().size();
		// Tapping the song area makes exactly one new player, and it plays song2 again.
		lesson.findViewById(R.id.song_layout).performClick();
		assertEquals(songs + 1, Host.clips().size());
		assertEquals("song2", lastClip());

		lesson.findViewById(R.id.phrase_btn).performClick();
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.phrase_layout).getVisibility());
		assertEquals(R.drawable.song_phrase, Host.backgroundId(lesson.findViewById(R.id.phrase_layout)));
		assertEquals("ph101_1a", lastClip());
		// After a row tap the playlist runs from that row to the end, so with two rows only row
		// 2's clips close the list.
		lesson.findViewById(R.id.phrase_layout_2).performClick();
		assertEquals("ph101_2a", lastClip());
		Host.idle(3000);
		clips = Host.clips();
		assertEquals(Arrays.asList("ph101_2a", "ph101_2b"), clips.subList(clips.size() - 2, clips.size()));
	}

	@Test
	public void tracedStrokesMakeARoundAndMistakesAreMarked() throws Exception {
		Activity lesson = openLesson("l", "108", "0");
		awaitDemo(lesson);
		List<Glyph> stroke = stroke(lesson, 0, 0);

		HandwritingView view = writing(lesson);
		Rect first = stroke.get(0).bounds;
		// The finger leaves the first point and moves 200 pixels to the right, off the stroke,
		// which counts as a mistake: one of two mistake clips plays, es1010 or es1011.
		view.dispatchTouchEvent(HomeTest.touch(MotionEvent.ACTION_DOWN, first.centerX(), first.centerY()));
		view.dispatchTouchEvent(HomeTest.touch(MotionEvent.ACTION_MOVE, first.centerX() + 200, first.centerY()));
		view.dispatchTouchEvent(HomeTest.touch(MotionEvent.ACTION_UP, first.centerX() + 200, first.centerY()));
		assertTrue(lastClip(), Arrays.asList("es1010", "es1011").contains(lastClip()));

		// Only the first three points are traced, which is still a mistake, and the saved times
		// stay 0.
		trace(lesson, stroke.subList(0, 3));
		assertTrue(lastClip(), Arrays.asList("es1010", "es1011").contains(lastClip()));
		assertEquals("0", ((PinyinItem) new PinyinDatabase(lesson).findHistoryById("108").get(0)).times);

		// The whole first stroke completes l, so one round is saved, flower01 starts its red
		// flower animation, es1005 or es1006 plays, and es1007 follows within 600 ms.
		trace(lesson, stroke);
		assertEquals("1", ((PinyinItem) new PinyinDatabase(lesson).findHistoryById("108").get(0)).times);
		assertEquals(R.anim.red_flower_anim, Host.backgroundId(lesson.findViewById(R.id.flower01)));
		assertTrue(lastClip(), Arrays.asList("es1005", "es1006").contains(lastClip()));
		Host.idle(600);
		assertEquals("es1007", lastClip());
	}

	@Test
	public void theFifthRoundPlaysTheFinishAndMovesOn() throws Exception {
		// With four rounds saved, tracing b's two strokes writes the fifth: times becomes 5,
		// es1005 plays, es1026 follows after 600 ms, and after another 600 ms the lesson starts
		// syllable 102 and finishes.
		Activity lesson = openLesson("b", "101", "4");
		awaitDemo(lesson);
		Host.idle(5000);

		trace(lesson, stroke(lesson, 0, 0));
		trace(lesson, stroke(lesson, 0, 1));
		assertEquals("5", ((PinyinItem) new PinyinDatabase(lesson).findHistoryById("101").get(0)).times);
		assertEquals("es1005", lastClip());
		Host.idle(600);
		assertEquals("es1026", lastClip());
		Host.idle(600);
		Intent next = shadowOf(lesson).getNextStartedActivity();
		assertEquals("102", next.getStringExtra("syllableid"));
		assertTrue(lesson.isFinishing());
	}

	@Test
	public void toolbarCyclesTonesClearsThemAndBottomButtonsReplayWriteAndFinish() throws Exception {
		Activity lesson = openLesson("a", "124", "0");
		awaitDemo(lesson);
		View tone = lesson.findViewById(R.id.toolbar_02);
		int[] images = {R.drawable.tone_1, R.drawable.tone_2, R.drawable.tone_3, R.drawable.tone_4};
		// Five presses cycle the tone 1, 2, 3, 4 and back to 1, each playing py_a with the tone
		// number and showing its tone image; for example the fifth press gives py_a1 and tone_1.
		for (int i = 1; i <= 5; i++) {
			tone.performClick();
			int expected = i == 5 ? 1 : i;
			assertEquals("py_a" + expected, lastClip());
			assertEquals(images[expected - 1], Host.backgroundId(tone));
		}
		awaitDemo(lesson);
		// the tone mark's stroke is practised after the letter's strokes
		trace(lesson, stroke(lesson, 0, 0));
		trace(lesson, stroke(lesson, 0, 1));
		// After the letter's two strokes the round is not yet complete, so times stays 0 until the
		// tone mark's stroke from suffixes is traced.
		assertEquals("0", ((PinyinItem) new PinyinDatabase(lesson).findHistoryById("124").get(0)).times);
		trace(lesson, practice(lesson).suffixes.get(0).get(0).frames);
		assertEquals("1", ((PinyinItem) new PinyinDatabase(lesson).findHistoryById("124").get(0)).times);
		Host.idle(1500);

		// toolbar_01 clears the tone, and the plain syllable clip plays again.
		lesson.findViewById(R.id.toolbar_01).performClick();
		assertEquals("py_a", lastClip());
		awaitDemo(lesson);

		HandwritingView view = writing(lesson);
		// bottom_toolbar_03 plays es1004; bottom_toolbar_02 then ends the running demo thread and
		// starts no other, while bottom_toolbar_01 starts a new one.
		lesson.findViewById(R.id.bottom_toolbar_03).performClick();
		assertEquals("es1004", lastClip());
		Thread demo = view.animThread;
		lesson.findViewById(R.id.bottom_toolbar_02).performClick();
		assertTrue(view.animThread == demo && !demo.isAlive());
		lesson.findViewById(R.id.bottom_toolbar_01).performClick();
		assertTrue(view.animThread != demo);
		awaitDemo(lesson);
	}

	@Test
	public void previousNextAndFlingOpenTheNeighbours() throws Exception {
		Activity lesson = openLesson("b", "101", "0");
		awaitDemo(lesson);

		lesson.findViewById(R.id.toolbar_03).performClick();
		assertEquals("123", shadowOf(lesson).getNextStartedActivity().getStringExtra("syllableid"));

		Activity again = openLesson("b", "101", "0");
		awaitDemo(again);
		again.findViewById(R.id.toolbar_04).performClick();
		assertEquals("102", shadowOf(again).getNextStartedActivity().getStringExtra("syllableid"));

		Activity flung = openLesson("b", "101", "0");
		awaitDemo(flung);
		// A swipe left from 550 to 100 across the middle opens nothing; a swipe right from 300 to
		// 750 along y = 35 opens syllable 123, the same one toolbar_03 opens.
		fling(flung, 550, 100, 300);
		assertNull(shadowOf(flung).getNextStartedActivity());
		fling(flung, 300, 750, 35);
		assertEquals("123", shadowOf(flung).getNextStartedActivity().getStringExtra("syllableid"));
	}

	/** A quick horizontal swipe along the line y. */
	private static void fling(Activity activity, float fromX, float toX, float y) {
		// Events are 20 ms apart, so each 450 pixel swipe takes 40 ms.
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void homeButtonAndBackReturnToTheListAndVolumeKeysStep() throws Exception {
		Activity lesson = openLesson("b", "101", "0");
		awaitDemo(lesson);
		lesson.findViewById(R.id.main_toolbar_home).performClick();
		assertEquals(ListActivity.class.getName(), shadowOf(lesson).getNextStartedActivity().getComponent().getClassName());
		assertTrue(lesson.isFinishing());

		Activity again = openLesson("b", "101", "0");
		awaitDemo(again);
		HomeTest.assertVolumeKeysStep(again);
		// Back, like the home button, finishes the lesson and opens the list.
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ListActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}
}
