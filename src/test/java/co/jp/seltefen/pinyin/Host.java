/*
 * Prepares the Robolectric host as a fresh install and the launcher would, and gives tests shared
 * helpers: install clears the database and hooks every MediaPlayer the app creates into one list,
 * launch and start build activities through their full lifecycle, idle advances the main looper's
 * clock, and clips turns the recorded players into raw resource names. install must run before
 * each test, since the player list and the shadow settings are static.
 */
package co.jp.seltefen.pinyin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import co.jp.seltefen.pinyin.audio.PinyinDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The part of Android that the Robolectric host lacks, and the host's way of starting screens.
 */
public class Host {

	/** Every player the app created, in order. */
	static final List<MediaPlayer> players = new ArrayList<>();

	/**
	 * Installs the app afresh: its data folder exists and holds no database yet (PinyinDatabase
	 * keeps its file under /data/data/<package>, which the installer creates on a device). Raw
	 * clips get a length of 500 ms, so MediaPlayer.create plays them.
	 */
	public static void install() {
		File databases = new File(PinyinDatabase.DATABASE_DIR);
		// Only the parent of the database folder is created; any database file from an earlier
		// test is then deleted so the app builds its own.
		databases.getParentFile().mkdirs();
		new File(databases, "Pinyin.sqlite").delete();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		players.clear();
		// Additions here and reads in clips() both lock the list, so a player made on another
		// thread is not lost while names are read.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			synchronized (players) {
				players.add(player);
			}
		});
	}

	/** Starts the manifest's launcher activity, found through the package manager. */
	public static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(context, info.activityInfo.name);
		return start(launch);
	}

	/** Starts the activity an intent names, as Android does. */
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// idle(0) runs work already posted to the main thread, so callers get the screen after its
		// first posted steps.
		idle(0);
		return activity;
	}

	/** Starts what the activity asked for last. */
	public static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : start(next);
	}

	/** Lets the main thread run for the given time. */
	public static void idle(long millis) {
		// idleFor moves the main looper's clock ahead and runs every task that falls due, so
		// idle(0) runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The resource a view's background was made from, 0 for none. */
	public static int backgroundId(View view) {
		return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** The names of the clips created so far, in order. */
	public static List<String> clips() {
		List<String> names = new ArrayList<>();
		synchronized (players) {
			for (MediaPlayer player : players) {
				int id = shadowOf(player).getSourceResId();
				// A player not made from a raw resource is named "?".
				names.add(id == 0 ? "?" : RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
			}
		}
		return names;
	}
}
