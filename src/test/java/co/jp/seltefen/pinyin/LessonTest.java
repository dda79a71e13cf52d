package co.jp.seltefen.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import co.jp.seltefen.pinyin.activity.main.MainActivity;
import co.jp.seltefen.pinyin.activity.main.handwriting.HandwritingView;
import co.jp.seltefen.pinyin.audio.SettingsStore;
import co.jp.seltefen.pinyin.model.CandidateSet;
import co.jp.seltefen.pinyin.model.Glyph;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = CanvasSurfaceView.class)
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
		for (int i = 0; i < 200 && (view.animThread == null || view.animThread.isAlive()); i++) {
			Host.idle(50);
			Thread.sleep(50);
		}
		Host.idle(0);
	}

	static String lastClip() {
		return Host.clips().get(Host.clips().size() - 1);
	}

	static int backgroundId(View view) {
		return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** The current stroke's points, in the order they are traced. */
	@SuppressWarnings("unchecked")
	static List<Glyph> stroke(Activity lesson, int letter, int stroke) throws Exception {
		Field field = HandwritingView.class.getDeclaredField("lesson");
		field.setAccessible(true);
		CandidateSet set = (CandidateSet) field.get(writing(lesson));
		return set.words.get(letter).get(stroke).frames;
	}

	/** Traces a stroke through its points, as a finger does. */
	static void trace(Activity lesson, List<Glyph> points) {
		HandwritingView view = writing(lesson);
		Rect first = points.get(0).bounds;
		view.dispatchTouchEvent(HomeTest.touch(MotionEvent.ACTION_DOWN, first.centerX(), first.centerY()));
		for (Glyph point : points) {
			view.dispatchTouchEvent(HomeTest.touch(MotionEvent.ACTION_MOVE, point.bounds.centerX(), point.bounds.centerY()));
		}
		Rect last = points.get(points.size() - 1).bounds;
		view.dispatchTouchEvent(HomeTest.touch(MotionEvent.ACTION_UP, last.centerX(), last.centerY()));
	}

	// Job 16
	@Test
	public void opensWithTitleFlowersTabsWritingAreaAndHelpThenPlays() throws Exception {
		Activity lesson = openLesson("b", "101", "2");

		assertEquals(R.drawable.title_12x, backgroundId(lesson.findViewById(R.id.main_toolbar_txt)));
		assertEquals(R.drawable.icon_red_flower_7, backgroundId(lesson.findViewById(R.id.flower02)));
		assertEquals(0, backgroundId(lesson.findViewById(R.id.flower03)));
		for (int tab : new int[] {R.id.phrase_btn, R.id.spell_btn, R.id.song_btn}) {
			assertEquals(View.VISIBLE, lesson.findViewById(tab).getVisibility());
		}
		assertEquals(580, writing(lesson).getWidth());
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.mainhelp).getVisibility());
		assertFalse(SettingsStore.isMainShown(lesson));

		awaitDemo(lesson);
		Host.idle(5000);
		assertEquals(Arrays.asList("py_b", "ph101_1a", "ph101_1b", "ph101_2a", "ph101_2b"), Host.clips());
		assertTrue(lesson.findViewById(R.id.phrase_layout_2_text_2c).getAnimation() instanceof TranslateAnimation);
		assertEquals(View.INVISIBLE, lesson.findViewById(R.id.mainhelp).getVisibility());
		assertTrue(lesson.findViewById(R.id.toolbar_04).isEnabled());

		Activity plain = openLesson("p", "102", "0");
		assertEquals(View.GONE, plain.findViewById(R.id.spell_btn).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.song_btn).getVisibility());
		assertEquals(View.INVISIBLE, plain.findViewById(R.id.mainhelp).getVisibility());
		awaitDemo(plain);
	}

	// Job 17
	@Test
	public void tabsCrossfadeAndPlayTheirOwnClipsAndRowsReplay() throws Exception {
		Activity lesson = openLesson("b", "101", "0");
		awaitDemo(lesson);
		Host.idle(3000);

		lesson.findViewById(R.id.spell_btn).performClick();
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.spell_layout).getVisibility());
		assertEquals(View.GONE, lesson.findViewById(R.id.phrase_layout).getVisibility());
		assertEquals(R.drawable.phrase_spell, backgroundId(lesson.findViewById(R.id.spell_layout)));
		assertTrue(lesson.findViewById(R.id.spell_layout).getBackground() instanceof TransitionDrawable);
		assertEquals(R.drawable.tabbar_spell_selected, backgroundId(lesson.findViewById(R.id.spell_btn)));
		assertEquals("sp101_1a", lastClip());
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.spell_layout_1_text_1c).getVisibility());
		Host.idle(3000);
		List<String> clips = Host.clips();
		assertEquals(Arrays.asList("sp101_1a", "sp101_1b", "sp101_2a", "sp101_2b"), clips.subList(clips.size() - 4, clips.size()));

		lesson.findViewById(R.id.spell_layout_2).performClick();
		assertEquals("sp101_2a", lastClip());

		lesson.findViewById(R.id.song_btn).performClick();
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.song_layout).getVisibility());
		assertEquals(R.drawable.spell_song, backgroundId(lesson.findViewById(R.id.song_layout)));
		assertEquals("song2", lastClip());
		assertEquals("小喇叭", ((TextView) ((ViewGroup) lesson.findViewById(R.id.song_layout1)).getChildAt(0)).getText());
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.song_layout1c).getVisibility());
		int songs = Host.clips().size();
		lesson.findViewById(R.id.song_layout).performClick();
		assertEquals(songs + 1, Host.clips().size());
		assertEquals("song2", lastClip());

		lesson.findViewById(R.id.phrase_btn).performClick();
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.phrase_layout).getVisibility());
		assertEquals(R.drawable.song_phrase, backgroundId(lesson.findViewById(R.id.phrase_layout)));
		assertEquals("ph101_1a", lastClip());
		lesson.findViewById(R.id.phrase_layout_2).performClick();
		assertEquals("ph101_2a", lastClip());
		Host.idle(3000);
		clips = Host.clips();
		assertEquals(Arrays.asList("ph101_2a", "ph101_2b"), clips.subList(clips.size() - 2, clips.size()));
	}
}
