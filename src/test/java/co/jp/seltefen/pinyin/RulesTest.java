/*
 * Tests PinyinDatabase, SettingsStore and AudioUtils directly, plus two tests that open lessons
 * through LessonTest to follow the next and previous buttons and to check stroke images. setUp
 * runs Host.install and then opens a fresh db on the test application. The history holds 63 rows;
 * the walks below show that in display order its sections are ids 124-129, 101-123, 130-138,
 * 139-147 and 148-163. Native graphics mode makes getPixel read real stroke pixels.
 */
package co.jp.seltefen.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;

import co.jp.seltefen.pinyin.activity.main.MainActivity;
import co.jp.seltefen.pinyin.audio.AudioUtils;
import co.jp.seltefen.pinyin.audio.PinyinDatabase;
import co.jp.seltefen.pinyin.audio.SettingsStore;
import co.jp.seltefen.pinyin.model.AnimationFrames;
import co.jp.seltefen.pinyin.model.CandidateSet;
import co.jp.seltefen.pinyin.model.Glyph;
import co.jp.seltefen.pinyin.model.PinyinItem;
import co.jp.seltefen.pinyin.model.PinyinPair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the screens rest on: the database, the settings, stroke parsing, tones and the syllable order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

	private Context app;
	private PinyinDatabase db;

	@Before
	public void setUp() {
		Host.install();
		app = RuntimeEnvironment.getApplication();
		db = new PinyinDatabase(app);
	}

	/**
	 * findHistory returns an untyped list, so each element is cast here; anything but a PinyinItem
	 * throws ClassCastException.
	 */
	private static String text(Object item) {
		return ((PinyinItem) item).text;
	}

	@Test
	public void historyIsOrderedBySectionThenDisplayOrderAndCountsResetAndMaster() {
		List<?> history = db.findHistory();
		// Six rows come before b, so section one has six; the last 16 (indexes 47 to 62) are the
		// whole syllables, in display order rather than id order.
		assertEquals(63, history.size());
		assertEquals("a", text(history.get(0)));
		assertEquals("b", text(history.get(6)));
		List<String> whole = new ArrayList<>();
		for (Object item : history.subList(47, 63)) {
			whole.add(text(item));
		}
		assertEquals(Arrays.asList("zhi", "chi", "shi", "ri", "zi", "ci", "si", "wu", "yue", "yuan", "yi", "yin", "ying",
				"yu", "yun", "ye"), whole);

		// updateTrainingTimes returns the rows changed: 1 for a known id, 0 for 999. With 101 at 5
		// and 102 at 4, countMastered gives "1", so 5 counts as mastered and 4 does not.
		assertEquals(1, db.updateTrainingTimes("5", "101"));
		assertEquals(1, db.updateTrainingTimes("4", "102"));
		assertEquals(0, db.updateTrainingTimes("5", "999"));
		assertEquals("1", db.countMastered());
		// Reset touches all 63 rows, not only the two written.
		assertEquals(63, db.resetTrainingTimes());
		assertEquals("0", db.countMastered());
		assertEquals("0", ((PinyinItem) db.findHistoryById("101").get(0)).times);
	}

	@Test
	public void queriesFailAsOnADatabaseErrorWhenTheDatabaseCannotBeCopied() throws Exception {
		// Moves the databases directory aside and puts a plain file at its path, so the database
		// cannot be copied there; mkdirs first ensures there is a directory to move.
		File databases = new File(PinyinDatabase.DATABASE_DIR);
		File aside = new File(databases.getParent(), "databases.aside");
		databases.mkdirs();
		assertTrue(databases.renameTo(aside));
		try {
			assertTrue(databases.createNewFile());
			assertTrue(db.findHistory().isEmpty());
			// The failure is absorbed: an empty list and a null count, no exception.
			assertNull(db.countMastered());
		} finally {
			// The plain file goes first so the directory can take its path back.
			databases.delete();
			aside.renameTo(databases);
		}
	}

	@Test
	public void syllableLookupsHonourTheUsableFlagAndShortFilter() {
		// The second argument is the usable flag: "1" finds b and "0" finds nothing. A consonant
		// such as b has an empty tone1Audio, while a has py_a1.
		PinyinItem b = db.findSyllable("101", "1");
		assertEquals("py_b", b.audio);
		assertEquals("", b.tone1Audio);
		assertEquals("py_a1", db.findSyllable("124", "1").tone1Audio);
		assertNull(db.findSyllable("101", "0"));
		// Four random pairs, each value at most two characters; the unfiltered set holds 51.
		List<?> four = db.findRandomSyllables();
		assertEquals(4, four.size());
		for (Object pair : four) {
			assertTrue(((PinyinPair) pair).value.length() <= 2);
		}
		assertEquals(51, db.findAllRandomSyllables().size());
	}

	@Test
	public void settingsKeepTheFirstFrameSizeAndHelpDefaultsOn() {
		assertTrue(SettingsStore.isHelpShown(app));
		assertTrue(SettingsStore.isMainShown(app));
		// Only the first saved size is kept: width 160 then 300 leaves 160, and height 120 then
		// 200 leaves 120.
		SettingsStore.saveWidth(app, 160);
		SettingsStore.saveWidth(app, 300);
		SettingsStore.saveHeight(app, 120);
		SettingsStore.saveHeight(app, 200);
		assertEquals(160, SettingsStore.getWidth(app));
		assertEquals(120, SettingsStore.getHeight(app));
	}

	@Test
	public void strokesParseAndTheToneGoesOnTheRightVowel() {
		// Segments split on '/' and fields on ';'; the bad segment is dropped, leaving 2 glyphs,
		// with posX first and index last.
		List<?> glyphs = AudioUtils.parseStrokes("1.5;2;3/bad/4;5;-1");
		assertEquals(2, glyphs.size());
		assertEquals(1.5f, ((Glyph) glyphs.get(0)).posX, 0);
		assertEquals(-1, ((Glyph) glyphs.get(1)).index);
		// Indexes count characters from 0: hao marks a (1), xiu marks u (2), gui marks i (2), yü
		// marks ü (1), and zh has no vowel (-1).
		assertEquals(1, AudioUtils.findToneIndex("hao"));
		assertEquals(2, AudioUtils.findToneIndex("xiu"));
		assertEquals(2, AudioUtils.findToneIndex("gui"));
		assertEquals(1, AudioUtils.findToneIndex("yü"));
		assertEquals(-1, AudioUtils.findToneIndex("zh"));
	}

	/** Opens the lesson of each id and returns the id its next (or previous) button would open. */
	private List<String> walk(String from, boolean next) throws Exception {
		// Each step opens the lesson of the id just reached and records the id its button's Intent
		// carries; the loop stops only when the start id returns, so that id is the last element.
		List<String> ids = new ArrayList<>();
		String id = from;
		do {
			PinyinItem item = (PinyinItem) db.findHistoryById(id).get(0);
			MainActivity lesson = (MainActivity) LessonTest.openLesson(item.text, id, item.times);
			if (next) {
				lesson.openNextSyllable();
			} else {
				lesson.openPreviousSyllable();
			}
			id = shadowOf(lesson).getNextStartedActivity().getStringExtra("syllableid");
			ids.add(id);
		} while (!id.equals(from));
		return ids;
	}

	@Test
	public void neighboursWrapWithinEachGroupAndTheWholeSyllablesKeepTheirOrder() throws Exception {
		// The first section, 124 to 129, wraps back to 124; 101's previous is 123, 138's next is
		// 130 and 139's previous is 147, so each section wraps on itself.
		assertEquals(Arrays.asList("125", "126", "127", "128", "129", "124"), walk("124", true));
		assertEquals("123", walk("101", false).get(0));
		assertEquals("130", walk("138", true).get(0));
		assertEquals("147", walk("139", false).get(0));
		List<String> whole = walk("148", true);
		assertEquals(Arrays.asList("149", "150", "151", "152", "153", "154", "156", "159", "160", "155", "161", "163",
				"157", "162", "158", "148"), whole);
		List<String> back = walk("148", false);
		// Backward must be forward reversed: the first 15 forward ids in reverse, then 148 to
		// close the loop.
		List<String> reversed = new ArrayList<>(whole.subList(0, 15));
		java.util.Collections.reverse(reversed);
		reversed.add("148");
		assertEquals(reversed, back);
	}

	@Test
	public void everyLessonBuildsItsStrokesOnTheirImages() throws Exception {
		for (Object row : db.findHistory()) {
			PinyinItem item = (PinyinItem) row;
			MainActivity lesson = (MainActivity) LessonTest.openLesson(item.text, item.id, item.times);
			CandidateSet set = LessonTest.practice(lesson);
			// One letter list per character, and four tone suffixes only where findToneIndex finds
			// a vowel.
			assertEquals(item.text, item.text.length(), set.words.size());
			assertEquals(item.text, AudioUtils.findToneIndex(item.text) == -1 ? 0 : 4, set.suffixes.size());
			List<ArrayList<AnimationFrames>> all = new ArrayList<>(set.words);
			all.addAll(set.suffixes);
			for (ArrayList<AnimationFrames> letter : all) {
				for (AnimationFrames stroke : letter) {
					Bitmap image = stroke.bitmap;
					for (Glyph point : stroke.frames) {
						// Each stroke point must land on a drawn pixel at x = |290 - width/2 -
						// posX|; for example, width 100 and posX 250 give |290 - 50 - 250| = 10.
						// The shift >>> 24 keeps the alpha byte, which must be nonzero.
						int x = (int) Math.abs(290 - image.getWidth() / 2 - point.posX);
						assertTrue(item.text, image.getPixel(x, (int) point.posY) >>> 24 != 0);
					}
				}
			}
			assertNotNull(set.wordImages.get(0));
		}
	}
}
