/*
 * Robolectric tests of the history list that home opens, on the landscape 800x480 dp screen set by
 * @Config. Each test writes training counts into db before openList, so the screen it opens shows
 * them. The tests then read the section rows through grid, badge and pinnedHeader. grid reaches
 * only rows that are on screen, which is why tests call setSelection and idle before reading lower
 * sections. Taps end in an Intent read from the activity's shadow, and the list is expected to
 * finish itself.
 */
package co.jp.seltefen.pinyin;

import static co.jp.seltefen.pinyin.HomeTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import co.jp.seltefen.pinyin.activity.home.HomeActivity;
import co.jp.seltefen.pinyin.activity.list.ListActivity;
import co.jp.seltefen.pinyin.activity.main.MainActivity;
import co.jp.seltefen.pinyin.audio.PinyinDatabase;
import co.jp.seltefen.pinyin.model.PinyinItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ListTest {

	/**
	 * Opened in setUp after Host.install, on the test application; tests seed and read the counts
	 * here.
	 */
	private PinyinDatabase db;

	@Before
	public void setUp() {
		Host.install();
		db = new PinyinDatabase(RuntimeEnvironment.getApplication());
	}

	/** The history list, reached from home by a touch outside the balloon. */
	static Activity openList() throws Exception {
		// A down and an up at one point make a single tap; y 470 is near the foot of the 480-high
		// screen, the spot the javadoc calls outside the balloon.
		Activity home = Host.launch();
		home.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 470));
		home.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 400, 470));
		Activity list = Host.follow(home);
		Host.idle(100);
		return list;
	}

	/**
	 * ListView has children only for visible rows, so the child index is the row less the first
	 * visible position: after setSelection(3), row 4 is child 1. For a row off screen, getChildAt
	 * gives null and the chained findViewById throws.
	 */
	private static GridView grid(Activity list, int row, int gridId) {
		ListView sections = list.findViewById(R.id.section_list_view);
		return sections.getChildAt(row - sections.getFirstVisiblePosition()).findViewById(gridId);
	}

	/**
	 * Resource id of the bg12 badge behind a cell; the tests expect 0 where no count is set.
	 */
	private static int badge(GridView grid, int cell) {
		return Host.backgroundId(grid.getChildAt(cell).findViewById(R.id.bg12));
	}

	private static CharSequence pinnedHeader(Activity list) throws Exception {
		// getDeclaredField sees only fields declared on the section list's own class, so renaming
		// headerView or moving it to a superclass throws NoSuchFieldException.
		Field header = list.findViewById(R.id.section_list_view).getClass().getDeclaredField("headerView");
		header.setAccessible(true);
		return ((TextView) ((View) header.get(list.findViewById(R.id.section_list_view)))
				.findViewById(R.id.header_view)).getText();
	}

	@Test
	public void showsFiveSectionsOfSixColumnsWithBadgesAndAPinnedHeader() throws Exception {
		// Id 124 is the a cell that opens section one and 101 the b cell that opens section two; a
		// count of 7 is expected to show write_times_5.
		db.updateTrainingTimes("3", "124");
		db.updateTrainingTimes("7", "101");
		Activity list = openList();

		GridView first = grid(list, 0, R.id.gridView01);
		assertEquals(6, first.getNumColumns());
		assertEquals(6, first.getAdapter().getCount());
		assertEquals("a", ((TextView) first.getChildAt(0).findViewById(R.id.bg11)).getText());
		assertEquals(R.drawable.write_times_3, badge(first, 0));
		assertEquals(0, badge(first, 1));
		GridView second = grid(list, 1, R.id.gridView02);
		assertEquals(23, second.getAdapter().getCount());
		assertEquals(R.drawable.write_times_5, badge(second, 0));
		assertEquals(list.getString(R.string.list1), pinnedHeader(list));

		ListView sections = list.findViewById(R.id.section_list_view);
		// Rows 3 and 4 must both be visible after this, since grid reads row 4; the header then
		// names the fourth section.
		sections.setSelection(3);
		Host.idle(100);
		assertEquals(3, sections.getFirstVisiblePosition());
		assertEquals(list.getString(R.string.list4), pinnedHeader(list));
		assertEquals(16, grid(list, 4, R.id.gridView05).getAdapter().getCount());
		// the spacer below the last section lets it scroll up under the pinned header
		sections.setSelection(4);
		Host.idle(100);
		assertEquals(4, sections.getFirstVisiblePosition());
		assertEquals(list.getString(R.string.list5), pinnedHeader(list));
	}

	@Test
	public void tappingASyllableOpensItsLessonAndClosesTheList() throws Exception {
		// Id 125 is o, the second cell of section one; its count comes back as the historytimes
		// extra, a String like the other extras.
		db.updateTrainingTimes("2", "125");
		Activity list = openList();

		grid(list, 0, R.id.gridView01).getChildAt(1).findViewById(R.id.bg11).performClick();
		Host.idle(0);

		Intent lesson = shadowOf(list).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), lesson.getComponent().getClassName());
		assertEquals("o", lesson.getStringExtra("syllable"));
		assertEquals("125", lesson.getStringExtra("syllableid"));
		assertEquals("2", lesson.getStringExtra("historytimes"));
		assertTrue(list.isFinishing());
	}

	@Test
	public void deleteAsksThenResetsEveryCountAndHides() throws Exception {
		// Opened before any count is written, so delete stays hidden.
		Activity clean = openList();
		assertEquals(View.INVISIBLE, clean.findViewById(R.id.delete).getVisibility());

		db.updateTrainingTimes("4", "130");
		Activity list = openList();
		View delete = list.findViewById(R.id.delete);
		assertEquals(View.VISIBLE, delete.getVisibility());

		delete.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel only dismisses; the count of 130 is unchanged.
		dialog.findViewById(R.id.delmsg_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("4", ((PinyinItem) db.findHistoryById("130").get(0)).times);

		delete.performClick();
		// OK writes zero to every row, not just 130, and hides delete on the same screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.delmsg_ok).performClick();
		for (Object item : db.findHistory()) {
			assertEquals("0", ((PinyinItem) item).times);
		}
		assertEquals(View.INVISIBLE, delete.getVisibility());
		Host.idle(100);
		ListView sections = list.findViewById(R.id.section_list_view);
		// Id 130 is the first cell of the third section; scrolling makes row 2 a visible child for
		// grid, and its badge must clear without reopening the list.
		sections.setSelection(2);
		Host.idle(100);
		assertEquals(0, badge(grid(list, 2, R.id.gridView03), 0));
	}

	@Test
	public void homeButtonAndBackReturnHome() throws Exception {
		Activity list = openList();
		list.findViewById(R.id.button_home_normal_4).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());

		Activity again = Host.start(new Intent(RuntimeEnvironment.getApplication(), ListActivity.class));
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
		// Back starts exactly one activity.
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
