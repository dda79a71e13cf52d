/*
 * Reads lesson data from a bundled SQLite database, and reads and writes per-syllable training
 * counts in its T_HISTORY table. On first use the database file is copied from the app assets into
 * the app's databases directory; after that it is opened directly. Queries join M_SYLLABLE with
 * the phrase, spell, song or stroke tables by SYLLABLE_ID and map each row, by column position,
 * into model objects. All access goes through the single database field, which ensureOpen opens
 * and each call closes again. Overlapping calls from different threads would therefore share and
 * close one connection.
 */
package co.jp.seltefen.pinyin.audio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import co.jp.seltefen.pinyin.model.PhraseEntry;
import co.jp.seltefen.pinyin.model.PinyinEntry;
import co.jp.seltefen.pinyin.model.PinyinItem;
import co.jp.seltefen.pinyin.model.PinyinPair;
import co.jp.seltefen.pinyin.model.SongEntry;
import co.jp.seltefen.pinyin.model.SpellEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Every public query calls ensureOpen, then close() in its finally block, so each call opens and
 * closes the database. A query that fails with SQLException returns an empty list, or null for
 * single results.
 */
public class PinyinDatabase {

	/**
	 * Used only to reach the assets when the database file has to be copied.
	 */
	private Context context;
	/**
	 * The data directory is normally "/data", which gives
	 * "/data/data/co.jp.seltefen.pinyin/databases".
	 */
	public static final String DATABASE_DIR = "/data"
			+ Environment.getDataDirectory().getAbsolutePath()
			+ "/co.jp.seltefen.pinyin/databases";
	/**
	 * Shared by every query. It stays non-null after close(), so ensureOpen checks isOpen as well.
	 */
	private SQLiteDatabase database;

	public PinyinDatabase(Context _context) {
		super();
		this.context = _context;
	}

	/**
	 * Copies the bundled asset only when no file exists yet, so an existing database and its
	 * T_HISTORY rows are kept. A copy or open that fails with an IOException throws SQLException,
	 * which the queries handle as any database error; a partly copied file is removed first.
	 */
	private SQLiteDatabase openDatabase(String databasePath) {
		SQLiteDatabase sqliteDatabase = null;
		try {
			File dbFile = new File(databasePath);
			// If the database file does not exist, create its directory when
			// needed and copy Pinyin.sqlite from the assets into it.
			if (!dbFile.exists()) {

				// Everything before the last slash is the directory. mkdir creates only that last
				// level, so its parent must already exist.
				String directory = databasePath.substring(0, databasePath.lastIndexOf("/"));
				File dirFile = new File(directory);
				if (!dirFile.exists())
					dirFile.mkdir();
				
				try (InputStream is = context.getAssets().open("db/Pinyin.sqlite");
						FileOutputStream os = new FileOutputStream(databasePath)) {
					// The buffer is sized from available(). The loop writes whatever each read
					// returns and stops when read reports 0 or -1 at the end of the asset.
					byte[] buffer = new byte[is.available()];
					while (true) {
						int c = is.read(buffer);
						if (c <= 0)
							break;
						os.write(buffer, 0, c);
					}
				} catch (IOException e) {
					// Otherwise the file would exist and never be copied again.
					dbFile.delete();
					throw e;
				}
			}
			// Opens the freshly copied file, or the one already present, for reading and writing.
			sqliteDatabase = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
		} catch (FileNotFoundException e1) {
			Log.e("Database", "File not found");
			e1.printStackTrace();
			throw new SQLException("File not found", e1);
		} catch (IOException e1) {
			Log.e("Database", "IO exception");
			e1.printStackTrace();
			throw new SQLException("IO exception", e1);
		}
		return sqliteDatabase;
	}

	/**
	 * Writes times as the new TRAINING_TIMES for the rows whose SYLLABLE_ID is syllableId. Returns
	 * the number of rows changed, which is 0 on no match or on error.
	 */
	public int updateTrainingTimes(String times, String syllableId) {
		int result = 0;
		ContentValues cv = new ContentValues();
		try {
			ensureOpen();
			cv.put("TRAINING_TIMES", times);
			// syllableId is bound to the placeholder, so it is passed as a value rather than
			// spliced into the SQL text.
			result = database.update("T_HISTORY", cv, "SYLLABLE_ID = ? ", new String[] {syllableId });
		} catch (SQLException e) {
			Log.w(this.getClass().toString(), "query:" + e.getMessage());
		} finally {
			close();
		}
		return result;
	}

	public ArrayList findPhrases(String syllableId) {
		ArrayList result = new ArrayList();
		Cursor cursor = null;
		try {
			ensureOpen();
			cursor = database.rawQuery("SELECT S.SYLLABLE_ID,S.SYLLABLE,P.PINYIN,P.INITIAL_SOUND,P.FINAL_SOUND1,P.FINAL_SOUND2,P.SPELL_SOUND_FILE,P.CHARCTER,P.PHRASE,P.PHRASE_SOUND_FILE FROM M_SYLLABLE S,M_PHRASE P "
							+ "WHERE S.SYLLABLE_ID =? AND P.SYLLABLE_ID = S.SYLLABLE_ID ORDER BY P.DISPLAY_ORDER",
							new String[] {syllableId });
			// The join keeps only phrases of the given syllable, in DISPLAY_ORDER; an unknown id
			// gives an empty list. The ten columns go into PhraseEntry in select order, so the
			// constructor's parameter order must match the SELECT.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					PhraseEntry e = new PhraseEntry(cursor.getString(0),
							cursor.getString(1), cursor.getString(2), cursor
									.getString(3), cursor.getString(4), cursor
									.getString(5), cursor.getString(6), cursor
									.getString(7), cursor.getString(8), cursor.getString(9));
					result.add(e);
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			Log.w(this.getClass().toString(), "query:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return result;
	}

	public ArrayList findRandomSyllables() {
		ArrayList result = new ArrayList();
		Cursor cursor = null;
		try {
			ensureOpen();
			// Picks up to four syllables of at most two characters, in a new random order on each
			// call. If fewer than four match, the list is shorter.
			cursor = database.rawQuery("SELECT SOUND_FILE, SYLLABLE FROM M_SYLLABLE WHERE LENGTH(SYLLABLE)<=2 ORDER BY RANDOM() LIMIT 4", new String[] {});
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					PinyinPair e = new PinyinPair(cursor.getString(0), cursor
							.getString(1));
					result.add(e);
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			Log.w(this.getClass().toString(), "query:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return result;
	}

	public ArrayList findAllRandomSyllables() {
		ArrayList result = new ArrayList();
		Cursor cursor = null;
		try {
			ensureOpen();
			// Same filter as findRandomSyllables without the limit, so every syllable of up to two
			// characters appears once, shuffled.
			cursor = database.rawQuery("SELECT SOUND_FILE, SYLLABLE FROM M_SYLLABLE WHERE LENGTH(SYLLABLE)<=2 ORDER BY RANDOM()", new String[] {});
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					PinyinPair e = new PinyinPair(cursor.getString(0), cursor
							.getString(1));
					result.add(e);
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			Log.w(this.getClass().toString(), "query:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return result;
	}

	
	public ArrayList findSongs(String syllableId) {
		ArrayList result = new ArrayList();
		Cursor cursor = null;
		try {
			ensureOpen();
			// The song is reached through the SONG_ID stored on the syllable row. A syllable whose
			// SONG_ID has no M_SONG row gives an empty list.
			cursor = database.rawQuery("SELECT SONG_CHARCTER,SONG_PINYIN,SOUND_FILENAME FROM M_SONG M,M_SYLLABLE S WHERE M.SONG_ID = S.SONG_ID "
							+ "AND S.SYLLABLE_ID = ? ", new String[] {syllableId });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					SongEntry e = new SongEntry(cursor.getString(0), cursor
							.getString(1), cursor.getString(2));
					result.add(e);
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			Log.w(this.getClass().toString(), "query:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return result;
	}

	public ArrayList findStrokes(String syllableId) {
		ArrayList result = new ArrayList();
		Cursor cursor = null;
		try {
			ensureOpen();
			cursor = database.rawQuery("SELECT WRITE_ORDER,POINTS,IMAGE_FILENAME FROM M_STROKE WHERE SYLLABLE_ID = ? ORDER BY WRITE_ORDER", new String[] {syllableId });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					// IMAGE_FILENAME must not be null, since it is lowercased here; for example
					// "A1.PNG" becomes "a1.png". Entries come in WRITE_ORDER.
					String imageFile = cursor.getString(2).toLowerCase();
					PinyinEntry e = new PinyinEntry(cursor.getString(0), cursor
							.getString(1), imageFile);
					result.add(e);
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			Log.w(this.getClass().toString(), "query:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return result;
	}

	public ArrayList findHistory() {
		ArrayList result = new ArrayList();
		Cursor cursor = null;
		try {
			ensureOpen();
			// The inner join returns only syllables that have a T_HISTORY row, grouped by category
			// and then by display order within each category.
			cursor = database
					.rawQuery(
							"SELECT S.SYLLABLE_ID,S.CATEGORY_ID,S.DISPLAY_ORDER,S.SYLLABLE,H.TRAINING_TIMES "
									+ "FROM M_SYLLABLE S,T_HISTORY H WHERE H.SYLLABLE_ID = S.SYLLABLE_ID "
									+ "ORDER BY CATEGORY_ID,DISPLAY_ORDER",
							new String[] {});
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					String syllableId = cursor.getString(0);
					String categoryId = cursor.getString(1);
					String displayOrder = cursor.getString(2);
					String syllable = cursor.getString(3);
					String trainingTimes = cursor.getString(4);
					PinyinItem e = new PinyinItem(syllableId, categoryId,
							displayOrder, syllable, trainingTimes);
					result.add(e);
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			Log.w(this.getClass().toString(), "query:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return result;
	}

	public ArrayList findSpells(String syllableId) {
		ArrayList result = new ArrayList();
		Cursor cursor = null;
		try {
			ensureOpen();
			// Twelve columns, including the four tone values and TONE_SOUND_FILE, go into
			// SpellEntry in select order, so the SELECT and the constructor must stay aligned.
			cursor = database.rawQuery("SELECT SY.SYLLABLE_ID, SY.SYLLABLE, SP.PINYIN, SP.INITIAL_SOUND, SP.FINAL_SOUND1, SP.FINAL_SOUND2, "
							+ "SP.SPELL_SOUND_FILE, "
							+ "SP.TONE_1, SP.TONE_2, SP.TONE_3, SP.TONE_4, "
							+ "SP.TONE_SOUND_FILE "
							+ "FROM M_SYLLABLE  SY,M_SPELL SP "
							+ "WHERE SY.SYLLABLE_ID =? "
							+ "AND SP.SYLLABLE_ID = SY.SYLLABLE_ID "
							+ "ORDER BY SP.DISPLAY_ORDER",
							new String[] {syllableId });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					SpellEntry e = new SpellEntry(cursor.getString(0), cursor
							.getString(1), cursor.getString(2), cursor
							.getString(3), cursor.getString(4), cursor
							.getString(5), cursor.getString(6), cursor
							.getString(7), cursor.getString(8), cursor
							.getString(9), cursor.getString(10), cursor
							.getString(11));
					result.add(e);
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			Log.w(this.getClass().toString(), "query:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return result;
	}

	public ArrayList findHistoryById(String syllableId) {
		ArrayList result = new ArrayList();
		Cursor cursor = null;
		try {
			ensureOpen();
			// Same mapping as findHistory, limited to one syllable. The list is empty when that id
			// has no history row.
			cursor = database.rawQuery("SELECT S.SYLLABLE_ID,S.CATEGORY_ID,S.DISPLAY_ORDER,SYLLABLE,H.TRAINING_TIMES FROM M_SYLLABLE S,T_HISTORY H "
							+ "WHERE H.SYLLABLE_ID = S.SYLLABLE_ID AND S.SYLLABLE_ID = ? "
							+ "ORDER BY CATEGORY_ID,DISPLAY_ORDER",
							new String[] {syllableId });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					String _syllableId = cursor.getString(0);
					String categoryId = cursor.getString(1);
					String displayOrder = cursor.getString(2);
					String syllable = cursor.getString(3);
					String trainingTimes = cursor.getString(4);
					PinyinItem e = new PinyinItem(_syllableId, categoryId,
							displayOrder, syllable, trainingTimes);
					result.add(e);
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			Log.w(this.getClass().toString(), "query:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return result;
	}

	public PinyinItem findSyllable(String syllableId, String usable) {
		PinyinItem item = null;
		Cursor cursor = null;
		try {
			ensureOpen();
			// The syllable id and IS_USABLE must both match, and a T_HISTORY row must exist;
			// otherwise null is returned.
			cursor = database.rawQuery("SELECT S.SYLLABLE_ID,S.SYLLABLE,S.TONE_CENTER,S.DOT_INDEX,S.SYLLABLE_TONE_1,S.SYLLABLE_TONE_2,"
									+ "S.SYLLABLE_TONE_3,S.SYLLABLE_TONE_4,S.STROKE_NUM,S.IS_USABLE,S.SONG_ID,"
									+ "S.IMAGE_FILE,S.IMAGE_FILE_1,S.IMAGE_FILE_2,S.IMAGE_FILE_3,S.IMAGE_FILE_4,"
									+ "S.SOUND_FILE,S.SOUND_FILE_1,S.SOUND_FILE_2,S.SOUND_FILE_3,S.SOUND_FILE_4,"
									+ "H.TRAINING_TIMES "
									+ "FROM M_SYLLABLE  S,T_HISTORY H "
									+ "WHERE H.SYLLABLE_ID = S.SYLLABLE_ID "
									+ "AND S.SYLLABLE_ID = ? "
									+ "AND IS_USABLE = ?",
							new String[] {syllableId, usable });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					// If several rows match, each one overwrites item, so the last row wins. The
					// five SOUND_FILE columns, positions 16 to 20, pass through
					// AudioUtils.lowerOrEmpty; the image and tone columns are passed as read.
					item = new PinyinItem(cursor.getString(0), cursor
							.getString(1), cursor.getString(2), cursor
							.getString(3), cursor.getString(4), cursor
							.getString(5), cursor.getString(6), cursor
							.getString(7), cursor.getString(8), cursor
							.getString(9), cursor.getString(10), cursor
							.getString(11), cursor.getString(12), cursor
							.getString(13), cursor.getString(14), cursor
							.getString(15), AudioUtils.lowerOrEmpty(cursor
									.getString(16)), AudioUtils
							.lowerOrEmpty(cursor.getString(17)), AudioUtils
							.lowerOrEmpty(cursor.getString(18)), AudioUtils
							.lowerOrEmpty(cursor.getString(19)), AudioUtils
							.lowerOrEmpty(cursor.getString(20)), cursor
							.getString(21));
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			Log.w(this.getClass().toString(), "query:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return item;
	}

	/**
	 * Reopening is needed on every call because close() shuts the connection after each query but
	 * leaves the field set.
	 */
	public void ensureOpen() {
		if (database == null)
			database = openDatabase(DATABASE_DIR + "/" + "Pinyin.sqlite");
		else if (!database.isOpen())
			database = openDatabase(DATABASE_DIR + "/" + "Pinyin.sqlite");
	}

	public void close() {
		// Before any query has run, the field is null and nothing happens.
		if (database != null)
			database.close();
	}

	public int resetTrainingTimes() {
		ContentValues cv = new ContentValues();
		int result = 0;
		try {
			ensureOpen();
			cv.put("TRAINING_TIMES", "0");
			// A null where clause updates every T_HISTORY row, so the result is the total row
			// count; for example, 400 history rows give 400.
			result = database.update("T_HISTORY", cv, null, null);
		} catch (SQLException e) {
			Log.w(this.getClass().toString(), "query:" + e.getMessage());
		} finally {
			close();
		}
		return result;
	}

	public String countMastered() {
		String result = null;
		Cursor cursor = null;
		try {
			ensureOpen();
			// Counts syllables trained more than four times, that is five or more. COUNT always
			// yields one row, so the result is a number string such as "0", and it is null only
			// after an error.
			cursor = database.rawQuery("SELECT COUNT(H.SYLLABLE_ID) FROM T_HISTORY H WHERE H.TRAINING_TIMES >4", new String[] {});
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				result = cursor.getString(0);
			}
		} catch (SQLException e) {
			Log.w(this.getClass().toString(), "query:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return result;
	}
}
