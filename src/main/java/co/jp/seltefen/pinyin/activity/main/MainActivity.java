/*
 * Runs the practice screen for one pinyin syllable. onCreate reads the syllable text and numeric
 * id from the intent, maps the id to a group from 1 to 5, and calls initViews, which looks up the
 * views, builds stroke frames into a CandidateSet for the HandwritingView, and loads phrase, spell
 * and song rows from PinyinDatabase. Three tabs (currentTab 1 phrase, 2 spell, 3 song) share one
 * MediaPlayer field and the 1-based segmentIndex, which playback listeners advance clip by clip or
 * line by line. HandwritingView reports through the ActionCallback methods, which award flowers,
 * play tone or syllable audio, or open the next syllable. Flings outside the writing area and the
 * toolbar arrows restart this activity with a neighbouring syllable id, and onDestroy frees the
 * player, database and bitmaps.
 */
package co.jp.seltefen.pinyin.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.jp.seltefen.pinyin.R;
import co.jp.seltefen.pinyin.activity.list.ListActivity;
import co.jp.seltefen.pinyin.activity.main.handwriting.HandwritingView;
import co.jp.seltefen.pinyin.audio.AudioUtils;
import co.jp.seltefen.pinyin.audio.PinyinDatabase;
import co.jp.seltefen.pinyin.audio.SettingsStore;
import co.jp.seltefen.pinyin.base.BaseActivity;
import co.jp.seltefen.pinyin.model.AnimationFrames;
import co.jp.seltefen.pinyin.model.CandidateSet;
import co.jp.seltefen.pinyin.model.IndexHolder;
import co.jp.seltefen.pinyin.model.PhraseEntry;
import co.jp.seltefen.pinyin.model.PinyinEntry;
import co.jp.seltefen.pinyin.model.PinyinItem;
import co.jp.seltefen.pinyin.model.SongEntry;
import co.jp.seltefen.pinyin.model.SpellEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity
extends
BaseActivity
	implements
		GestureDetector.OnGestureListener, View.OnClickListener, ActionCallback {
	/**
	 * Fed by onTouchEvent with every touch; its onFling callback is what turns a horizontal swipe
	 * into navigation.
	 */
	private GestureDetector gestureDetector;
	/**
	 * Opened in onCreate before initViews queries it, and closed and set to null by onDestroy and
	 * releaseResources; openNextSyllable checks it for null before its lookup.
	 */
	private PinyinDatabase database;
	/**
	 * Holds the animation most recently built by slideView or animateSongLine; each call replaces
	 * it.
	 */
	private TranslateAnimation translateAnimation;

	/**
	 * Built by buildCandidateSet in initViews and shared with the HandwritingView; its
	 * selectedIndex picks the tone in playToneAudio, and releaseResources recycles its bitmaps and
	 * sets it to null.
	 */
	private CandidateSet candidateSet;
	/**
	 * Flowers earned for this syllable, kept between 0 and 5. onCreate clamps the intent value to
	 * 5 and onProgressChanged stops at 5, which keeps the count a valid index into the five flower
	 * views.
	 */
	private int flowerCount = 0;
	/**
	 * Tab in front: 1 phrase, 2 spell, 3 song. stopAnimations reads it to choose which overlay
	 * list to hide, so tab clicks update it only after stopping the old tab's playback.
	 */
	private int currentTab = 1;
	/**
	 * SongEntry rows for syllableId from database.findSongs; only the first entry's lyrics and
	 * audio are used.
	 */
	private ArrayList songEntries = null;
	/**
	 * PhraseEntry rows for syllableId; up to four fill the phrase rows, and each contributes two
	 * audio clips.
	 */
	private ArrayList phraseEntries = null;
	/**
	 * SpellEntry rows for syllableId; up to four fill the spell rows, and each contributes two
	 * audio clips.
	 */
	private ArrayList spellEntries = null;
	/**
	 * Maps 1-based clip positions to clip names: entry i supplies keys 2i+1 (audioFirst) and 2i+2
	 * (audioSecond). It stays null until setupPhraseLayouts runs, which a phrase row click
	 * triggers if needed.
	 */
	private HashMap phraseAudio;
	/**
	 * Same layout as phraseAudio for spell entries; only the spell tab click builds it, so a spell
	 * row tapped before that finds it null and plays nothing.
	 */
	private HashMap spellAudio;
	/**
	 * Single player reused for segment clips and songs; playSegment and playSong each replace it
	 * with a new one, and stopAnimations releases it.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Row from findSyllable(syllableId, "1") that supplies the base syllable clip and the four
	 * tone clips; when it is null the audio methods return early.
	 */
	private PinyinItem syllableItem;
	private String syllable;
	/**
	 * Numeric id kept as a string; onCreate and both navigation methods parse it with
	 * Integer.parseInt, so a non-numeric id throws NumberFormatException.
	 */
	private String syllableId;
	/**
	 * Target id computed by openNextSyllable or openPreviousSyllable before it is looked up in the
	 * history table.
	 */
	private int syllableNumber;
	/**
	 * Result of findHistoryById for the target id; its first item supplies the text, id and times
	 * passed to the next MainActivity.
	 */
	private ArrayList historyItems;

	/**
	 * Created at the end of initViews and added to pinyinGrid; the click handlers switch its mode
	 * and it calls back through ActionCallback.
	 */
	private HandwritingView handwritingView;
	/**
	 * Both arrow buttons start disabled in initViews, a click on either disables it again, and
	 * onFling only navigates in a direction whose button is enabled.
	 */
	ImageButton toolbar03Button;
	ImageButton toolbar04Button;
	/**
	 * Built from flowerCount and handed to the HandwritingView together with the candidate set.
	 */
	private IndexHolder indexHolder;

	private ImageButton homeButton;
	private ImageButton phraseButton;
	private ImageButton spellButton;
	private ImageButton songButton;
	private ImageButton bottomToolbar1;
	private ImageButton bottomToolbar2;

	/**
	 * Each spell row N is a clickable RelativeLayout holding two text containers (TextN1 and
	 * TextN2) and an overlay for each (the fields ending in "c"); playback shows and slides the
	 * overlays.
	 */
	private RelativeLayout spellLayout1;

	private LinearLayout spellLayout1Text1;

	private LinearLayout spellLayout1Text1c;

	private LinearLayout spellLayout1Text2;

	private LinearLayout spellLayout1Text2c;

	private RelativeLayout spellLayout2;

	private LinearLayout spellLayout2Text1;

	private LinearLayout spellLayout2Text1c;

	private LinearLayout spellLayout2Text2;

	private LinearLayout spellLayout2Text2c;

	private RelativeLayout spellLayout3;

	private LinearLayout spellLayout3Text1;

	private LinearLayout spellLayout3Text1c;

	private LinearLayout spellLayout3Text2;

	private LinearLayout spellLayout3Text2c;

	private RelativeLayout spellLayout4;

	private LinearLayout spellLayout4Text1;

	private LinearLayout spellLayout4Text1c;

	private LinearLayout spellLayout4Text2;

	private LinearLayout spellLayout4Text2c;

	/**
	 * songLayoutN receives the TextView for lyric line N in setupSongLines; songLayoutNc is the
	 * overlay that playSong resizes to that line's width and animateSongLine slides across it.
	 */
	private LinearLayout songLayout1;

	private LinearLayout songLayout1c;

	private LinearLayout songLayout2;

	private LinearLayout songLayout2c;

	private LinearLayout songLayout3;

	private LinearLayout songLayout3c;

	private LinearLayout songLayout4;

	private LinearLayout songLayout4c;

	private LinearLayout songLayout5;

	private LinearLayout songLayout5c;

	private LinearLayout songLayout6;

	private LinearLayout songLayout6c;

	private LinearLayout songLayout7;

	private LinearLayout songLayout7c;

	private LinearLayout songLayout8;

	private LinearLayout songLayout8c;

	private ImageButton toolbar02Button;
	private ImageButton bottomToolbar3;
	private RelativeLayout toolbar02Container;
	/**
	 * Help overlay shown once by onCreate and handed to HideViewRunnable for a delayed call.
	 */
	RelativeLayout mainHelpLayout;
	/**
	 * Intent extra key; both the home button and syllable navigation put false under it so the
	 * next screen gets that flag.
	 */
	private String mainHelpFlagName = "mainhelp_flag_name";

	private Button toolbar01Button;
	/**
	 * Song tab container, also clickable to replay the song from its first line.
	 */
	private LinearLayout songLayout;
	private LinearLayout phraseLayout;
	private Handler helpHandler;

	private ImageView toolbarTitle;
	/**
	 * Group from 1 to 5 derived in onCreate from the syllable id range; it picks the title image
	 * and which word the phrase and spell rows highlight.
	 */
	private int syllableGroup = 1;
	private LinearLayout pinyinGrid;

	/**
	 * Lyrics of the first song split at "\n". Its length bounds the loops in setupSongLines and
	 * playSong, which index the eight-element song line lists, so a song can have at most eight
	 * lines.
	 */
	private String[] songLyricLines;

	/**
	 * The eight lyric containers in on-screen order; index i holds line i+1.
	 */
	private ArrayList songLines;
	/**
	 * The eight spell overlays ordered row 1 text 1, row 1 text 2, row 2 text 1 and so on, so
	 * overlay index k lines up with clip key k+1 in spellAudio.
	 */
	private ArrayList spellLayouts;
	private LinearLayout spellLayout;
	
	/**
	 * Phrase rows follow the same pattern as the spell rows: two text containers per row, each
	 * with an overlay whose name ends in "c".
	 */
	private LinearLayout phraseLayout1Text1;

	private LinearLayout phraseLayout1Text1c;

	private LinearLayout phraseLayout1Text2;

	private LinearLayout phraseLayout1Text2c;

	private RelativeLayout phraseLayout2;

	private LinearLayout phraseLayout2Text1;

	private LinearLayout phraseLayout2Text1c;

	private LinearLayout phraseLayout2Text2;

	private LinearLayout phraseLayout2Text2c;

	private RelativeLayout phraseLayout3;

	private LinearLayout phraseLayout3Text1;

	private LinearLayout phraseLayout3Text1c;

	private LinearLayout phraseLayout3Text2;

	private LinearLayout phraseLayout3Text2c;

	private RelativeLayout phraseLayout4;

	private LinearLayout phraseLayout4Text1;

	private LinearLayout phraseLayout4Text1c;

	private LinearLayout phraseLayout4Text2;

	private LinearLayout phraseLayout4Text2c;

	/**
	 * The eight phrase overlays ordered like spellLayouts, so overlay index k lines up with clip
	 * key k+1 in phraseAudio.
	 */
	private ArrayList phraseLayouts;

	private RelativeLayout phraseLayout1;

	/**
	 * Collects the non-empty word fields in order word1 to word4, then the pinyin, so the list has
	 * 0 to 5 items; a null entry gives an empty list. fillPhraseViews chooses the highlighted item
	 * from this size. The fields are compared with equals, so each must be non-null.
	 */
	private ArrayList phraseWords(PhraseEntry entry) {
		ArrayList result = new ArrayList();
		if (entry != null) {
			if (!entry.word1.equals("")) {
				result.add(entry.word1);
			}
			if (!entry.word2.equals("")) {
				result.add(entry.word2);
			}
			if (!entry.word3.equals("")) {
				result.add(entry.word3);
			}
			if (!entry.word4.equals("")) {
				result.add(entry.word4);
			}
			if (!entry.pinyin.equals("")) {
				result.add(entry.pinyin);
			}
		}
		return result;
	}

	/**
	 * Collects the non-empty parts in order and, when at least one was found, appends a single
	 * space, so the size is 0 or 2 to 5. For example, parts "b" and "a" give ["b", "a", " "], size
	 * 3.
	 */
	private ArrayList spellParts(SpellEntry entry) {
		ArrayList result = new ArrayList();
		if (entry != null) {
			if (!entry.part1.equals("")) {
				result.add(entry.part1);
			}
			if (!entry.part2.equals("")) {
				result.add(entry.part2);
			}
			if (!entry.part3.equals("")) {
				result.add(entry.part3);
			}
			if (!entry.part4.equals("")) {
				result.add(entry.part4);
			}
			if (result.size() != 0) {
				result.add(" ");
			}
		}
		return result;
	}

	/**
	 * Minimum horizontal distance in pixels between fling start and end for onFling to navigate;
	 * onCreate raises it to 500 on screens wider than 1100.
	 */
	public int swipeThreshold = 300;

	/**
	 * The resource must be a TransitionDrawable or the cast throws; it becomes the tab's
	 * background and crossfades from its first layer to its second over 500 ms.
	 */
	private void fadeBackground(int res, View tabLayout) {
		TransitionDrawable transition = (TransitionDrawable) getResources()
				.getDrawable(res);
		tabLayout.setBackgroundDrawable(transition);
		transition.startTransition(500);
	}

	/**
	 * Builds a horizontal slide from 0 to x with the same y offset at start and end, so the view
	 * moves sideways on a fixed line; fillAfter keeps it at the end position once the slide
	 * completes.
	 */
	private void slideView(View view, int animationDuration, int x, int y) {
		translateAnimation = new TranslateAnimation(0, x, y, y);
		translateAnimation.setDuration(animationDuration);
		translateAnimation.setFillAfter(true);
		view.setAnimation(translateAnimation);
	}

	/**
	 * The SpacedTextView is built in every case but only added when text is non-null, so a missing
	 * phrase leaves the container empty.
	 */
	private void addSingleLine(String text, LinearLayout textLayout,
			int animationWidth, float textSize) {
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		SpacedTextView element = new SpacedTextView(this, text, animationWidth,
				textSize);
		if (text != null) {
			textLayout.addView(element, textParams);
		}
	}

	private void playSong(String songName, ArrayList lineLayouts) {
		int resId = AudioUtils.getRawResourceId(this, songName.toLowerCase());
		if (resId != 0) {
			mediaPlayer = MediaPlayer.create(this, resId);
			ReleasePlayerListener soundCompletionListener = new ReleasePlayerListener(
					this);
			mediaPlayer.setOnCompletionListener(soundCompletionListener);
			mediaPlayer.seekTo(0);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			// Exceptions from prepare are caught and ignored, so the code goes on to read the
			// duration and start playback.
			try {
				mediaPlayer.prepare();
			} catch (IllegalStateException e) {
			} catch (IOException e) {
			}
			int songDuration = mediaPlayer.getDuration();

			float finalAnimationWidth = 0;
			ArrayList animationWidthList = new ArrayList();
			int height = getResources().getDimensionPixelSize(
					R.dimen.transation_song);
			for (int i = 0; i < songLyricLines.length; i++) {
				TextView tempLayout = (TextView) ((LinearLayout) songLines.get(i))
						.getChildAt(0);
				int numOfLetters;
				if (tempLayout.getText().length() > 7) {
					numOfLetters = 8;
				} else
					numOfLetters = tempLayout.getText().length();
				// The layout width casts the text size to int before multiplying, so with text
				// size 30.5 it is 240 while the animation width in the list is 244.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(int) tempLayout.getTextSize() * numOfLetters, height);
				finalAnimationWidth += tempLayout.getTextSize() * numOfLetters;
				animationWidthList.add(tempLayout.getTextSize() * numOfLetters);
				((LinearLayout) songLineLayouts.get(i)).setLayoutParams(params);
			}

			// The song animation starts at segmentIndex, which every caller resets to 1 before
			// playSongAudio.
			animateSongLine(lineLayouts, animationWidthList,
					songDuration / finalAnimationWidth);
			mediaPlayer.start();
			mediaPlayer.setLooping(false);
		}
	}

	/**
	 * A null word list adds nothing; word, applyChineseFont and matchWord are passed to
	 * SpacedTextView with the list.
	 */
	private void addWordsView(ArrayList wordList, LinearLayout textLayout,
			int animationWidth, String word, boolean applyChineseFont,
			boolean matchWord, float textSize) {
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		if (wordList != null) {
			SpacedTextView element = new SpacedTextView(this, wordList,
					animationWidth, word, applyChineseFont, matchWord,
					textSize);
			textLayout.addView(element, textParams);
		}
	}

	/**
	 * Plays clip audios[segmentIndex] and slides overlay segmentIndex-1 for the clip's duration.
	 * Odd positions use the transation_heigth_2 offset and even ones transation_heigth_1, matching
	 * the first and second line of a row. For example, segmentIndex 3 plays key 3, reveals overlay
	 * index 2 and uses the second height. The SegmentCompletionListener receives this activity,
	 * the views and the map. The clip name for segmentIndex must be non-null because toLowerCase
	 * is called on it.
	 */
	void playSegment(HashMap audios, ArrayList repeatViews) {

		int resId = AudioUtils.getRawResourceId(this, ((String) audios
				.get(segmentIndex)).toLowerCase());
		if (resId != 0) {
			mediaPlayer = MediaPlayer.create(this, resId);
			SegmentCompletionListener phraseCompletionListener = new SegmentCompletionListener(
					this, repeatViews, audios);
			mediaPlayer.setOnCompletionListener(phraseCompletionListener);
			mediaPlayer.seekTo(0);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			try {
				mediaPlayer.prepare();
			} catch (IllegalStateException e) {
			} catch (IOException e) {
			}
			int duration = mediaPlayer.getDuration();
			// With an empty view list, or a segmentIndex past the list, the player is created but
			// never started.
			if (repeatViews.size() != 0) {
				if (repeatViews.size() < segmentIndex)
					return;
				((LinearLayout) repeatViews.get(segmentIndex - 1))
						.setVisibility(View.VISIBLE);
				int wordAnimationDuration = getResources()
						.getDimensionPixelSize(R.dimen.transation_width);
				int heightLine1 = getResources().getDimensionPixelSize(
						R.dimen.transation_heigth_1);
				int heightLine2 = getResources().getDimensionPixelSize(
						R.dimen.transation_heigth_2);
				if (segmentIndex % 2 == 0) {
					slideView((View) repeatViews.get(segmentIndex - 1),
							duration, wordAnimationDuration, heightLine1);
				} else {
					slideView((View) repeatViews.get(segmentIndex - 1),
							duration, wordAnimationDuration, heightLine2);
				}
				mediaPlayer.start();
				mediaPlayer.setLooping(false);
			}
		}
	}

	/**
	 * 1-based position shared by segment and song playback: it picks the clip key, the overlay
	 * (index segmentIndex-1) and the song line. Each click resets it to 1 before starting
	 * playback.
	 */
	int segmentIndex = 1;

	/**
	 * Collects the non-empty sound fields in order; unlike spellParts it adds no trailing space,
	 * and it is shown without a highlight.
	 */
	private ArrayList spellSounds(SpellEntry entry) {
		ArrayList result = new ArrayList();
		if (entry != null) {
			if (!entry.sound1.equals("")) {
				result.add(entry.sound1);
			}
			if (!entry.sound2.equals("")) {
				result.add(entry.sound2);
			}
			if (!entry.sound3.equals("")) {
				result.add(entry.sound3);
			}
			if (!entry.sound4.equals("")) {
				result.add(entry.sound4);
			}
		}
		return result;
	}

	/**
	 * Rebuilds the phrase overlay list and clip map, then starts playback at the current
	 * segmentIndex if any clip key exists. For example, three entries produce keys 1 to 6. The
	 * map's size counts keys even when a clip name is null.
	 */
	final void setupPhraseLayouts() {
		phraseLayouts = new ArrayList();
		phraseLayouts.add(phraseLayout1Text1c);
		phraseLayouts.add(phraseLayout1Text2c);
		phraseLayouts.add(phraseLayout2Text1c);
		phraseLayouts.add(phraseLayout2Text2c);
		phraseLayouts.add(phraseLayout3Text1c);
		phraseLayouts.add(phraseLayout3Text2c);
		phraseLayouts.add(phraseLayout4Text1c);
		phraseLayouts.add(phraseLayout4Text2c);

		phraseAudio = new HashMap();
		int sound1Position = 1;
		int sound2Position = 2;

		for (int i = 0; i < phraseEntries.size(); i++) {
			phraseAudio.put(sound1Position + i * 2,
					((PhraseEntry) phraseEntries.get(i)).audioFirst);
			phraseAudio.put(sound2Position + i * 2,
					((PhraseEntry) phraseEntries.get(i)).audioSecond);
		}

		if (phraseAudio.size() != 0) {
			playSegment(phraseAudio, phraseLayouts);
		}
	}

	/**
	 * Same as setupPhraseLayouts for the spell tab; it is only reached from the spell tab click,
	 * which resets segmentIndex to 1 first.
	 */
	private void setupSpellLayouts() {
		spellLayouts = new ArrayList();
		spellLayouts.add(spellLayout1Text1c);
		spellLayouts.add(spellLayout1Text2c);
		spellLayouts.add(spellLayout2Text1c);
		spellLayouts.add(spellLayout2Text2c);
		spellLayouts.add(spellLayout3Text1c);
		spellLayouts.add(spellLayout3Text2c);
		spellLayouts.add(spellLayout4Text1c);
		spellLayouts.add(spellLayout4Text2c);

		spellAudio = new HashMap();
		int sound1Position = 1;
		int sound2Position = 2;

		for (int i = 0; i < spellEntries.size(); i++) {
			spellAudio.put(sound1Position + i * 2,
					((SpellEntry) spellEntries.get(i)).audioFirst);
			spellAudio.put(sound2Position + i * 2,
					((SpellEntry) spellEntries.get(i)).audioSecond);
		}

		if (spellAudio.size() != 0) {
			playSegment(spellAudio, spellLayouts);
		}
	}

	/**
	 * Only the first song is played, and songLineLayouts must already be built, which
	 * setupSongLines does in initViews whenever songs exist.
	 */
	private void playSongAudio() {
		if (songEntries != null
				&& songEntries.size() != 0) {
			playSong(((SongEntry) songEntries.get(0)).audioName, songLineLayouts);
		}
	}

	/**
	 * Lists the five flower view ids in display order, then marks the first flowerCount of them as
	 * earned; onProgressChanged uses the same list to animate flower flowerCount-1.
	 */
	private void setupFlowers() {
		flowerIds = new ArrayList();
		flowerIds.add(R.id.flower01);
		flowerIds.add(R.id.flower02);
		flowerIds.add(R.id.flower03);
		flowerIds.add(R.id.flower04);
		flowerIds.add(R.id.flower05);
		
		for (int i = 0; i < flowerCount; i++) {
			((ImageView) findViewById((Integer)flowerIds.get(i))).setBackgroundResource(R.drawable.icon_red_flower_7);
		}
	}
	
	private ArrayList flowerIds;

	/**
	 * Fills up to four phrase rows from the first four entries. The word to highlight is chosen
	 * from the list size and syllableGroup. With 2 items, index 0 is used. With 4 items, index 1
	 * is used in groups 1, 3 and 4, and index 0 in group 2. With any other size, index 2 is used
	 * in groups 1, 3 and 4, and index 0 in group 2. For example, word1 and word2 filled plus a
	 * pinyin gives size 3, so group 1 highlights the pinyin at index 2. In group 5, only the
	 * 2-item case adds a word view; the phrase line is added in every case.
	 */
	private void fillPhraseViews() {
		// Both sizes come from dimension resources and are shared by every row added below.
		int animationWidth = getResources().getDimensionPixelSize(
				R.dimen.anim_width);
		int textSize = getResources().getDimensionPixelSize(R.dimen.text_size);

		if (phraseEntries == null)
			return;

		// phraseWords builds a new list on each call from the same entry, so the repeated calls in
		// this block all return equal lists.
		if (phraseEntries.size() > 0 && phraseEntries.get(0) != null && phraseWords((PhraseEntry) phraseEntries.get(0)).size() != 0) {
			if (phraseWords((PhraseEntry) phraseEntries
					.get(0)).size() == 2) {
				addWordsView(phraseWords((PhraseEntry) phraseEntries
						.get(0)), phraseLayout1Text1, animationWidth,
						(String) phraseWords((PhraseEntry) phraseEntries
								.get(0)).get(0), true, true, textSize);
			} else if (phraseWords((PhraseEntry) phraseEntries
					.get(0)).size() == 4) {
				if (syllableGroup == 3 || syllableGroup == 1 || syllableGroup == 4) {
					addWordsView(phraseWords((PhraseEntry) phraseEntries
							.get(0)), phraseLayout1Text1, animationWidth,
							(String) phraseWords((PhraseEntry) phraseEntries
									.get(0)).get(1), true, true, textSize);
				} else if (syllableGroup == 2) {
					addWordsView(phraseWords((PhraseEntry) phraseEntries
							.get(0)), phraseLayout1Text1, animationWidth,
							(String) phraseWords((PhraseEntry) phraseEntries
									.get(0)).get(0), true, true, textSize);
				}
			} else {
				if (syllableGroup == 3 || syllableGroup == 1 || syllableGroup == 4) {
					addWordsView(phraseWords((PhraseEntry) phraseEntries
							.get(0)), phraseLayout1Text1, animationWidth,
							(String) phraseWords((PhraseEntry) phraseEntries
									.get(0)).get(2), true, true, textSize);
				} else if (syllableGroup == 2) {
					addWordsView(phraseWords((PhraseEntry) phraseEntries
							.get(0)), phraseLayout1Text1, animationWidth,
							(String) phraseWords((PhraseEntry) phraseEntries
									.get(0)).get(0), true, true, textSize);
				}
			}
			// The second line of each row shows the phrase string; addSingleLine adds nothing when
			// it is null.
			addSingleLine(((PhraseEntry) phraseEntries.get(0)).phrase, phraseLayout1Text2,
					animationWidth, textSize);

		}
		if (phraseEntries.size() > 1 && phraseEntries.get(1) != null
				&& phraseWords((PhraseEntry) phraseEntries.get(1)).size() != 0) {
			if (phraseWords((PhraseEntry) phraseEntries
					.get(1)).size() == 2) {
				addWordsView(phraseWords((PhraseEntry) phraseEntries
						.get(1)), phraseLayout2Text1, animationWidth,
						(String) phraseWords((PhraseEntry) phraseEntries
								.get(1)).get(0), true, true, textSize);
			} else if (phraseWords((PhraseEntry) phraseEntries
					.get(1)).size() == 4) {
				if (syllableGroup == 3 || syllableGroup == 1 || syllableGroup == 4) {
					addWordsView(phraseWords((PhraseEntry) phraseEntries
							.get(1)), phraseLayout2Text1, animationWidth,
							(String) phraseWords((PhraseEntry) phraseEntries
									.get(1)).get(1), true, true, textSize);
				} else if (syllableGroup == 2) {
					addWordsView(phraseWords((PhraseEntry) phraseEntries
							.get(1)), phraseLayout2Text1, animationWidth,
							(String) phraseWords((PhraseEntry) phraseEntries
									.get(1)).get(0), true, true, textSize);
				}
			} else {
				if (syllableGroup == 3 || syllableGroup == 1 || syllableGroup == 4) {
					addWordsView(phraseWords((PhraseEntry) phraseEntries
							.get(1)), phraseLayout2Text1, animationWidth,
							(String) phraseWords((PhraseEntry) phraseEntries
									.get(1)).get(2), true, true, textSize);
				} else if (syllableGroup == 2) {
					addWordsView(phraseWords((PhraseEntry) phraseEntries
							.get(1)), phraseLayout2Text1, animationWidth,
							(String) phraseWords((PhraseEntry) phraseEntries
									.get(1)).get(0), true, true, textSize);
				}
			}
			addSingleLine(((PhraseEntry) phraseEntries.get(1)).phrase, phraseLayout2Text2,
					animationWidth, textSize);

		}
		if (phraseEntries.size() > 2 && phraseEntries.get(2) != null
				&& phraseWords((PhraseEntry) phraseEntries.get(2)).size() != 0) {
			if (phraseWords((PhraseEntry) phraseEntries
					.get(2)).size() == 2) {
				addWordsView(phraseWords((PhraseEntry) phraseEntries
						.get(2)), phraseLayout3Text1, animationWidth,
						(String) phraseWords((PhraseEntry) phraseEntries
								.get(2)).get(0), true, true, textSize);
			} else if (phraseWords((PhraseEntry) phraseEntries
					.get(2)).size() == 4) {
				if (syllableGroup == 3 || syllableGroup == 1 || syllableGroup == 4) {
					addWordsView(phraseWords((PhraseEntry) phraseEntries
							.get(2)), phraseLayout3Text1, animationWidth,
							(String) phraseWords((PhraseEntry) phraseEntries
									.get(2)).get(1), true, true, textSize);
				} else if (syllableGroup == 2) {
					addWordsView(phraseWords((PhraseEntry) phraseEntries
							.get(2)), phraseLayout3Text1, animationWidth,
							(String) phraseWords((PhraseEntry) phraseEntries
									.get(2)).get(0), true, true, textSize);
				}
			} else {
				if (syllableGroup == 3 || syllableGroup == 1 || syllableGroup == 4) {
					addWordsView(phraseWords((PhraseEntry) phraseEntries
							.get(2)), phraseLayout3Text1, animationWidth,
							(String) phraseWords((PhraseEntry) phraseEntries
									.get(2)).get(2), true, true, textSize);
				} else if (syllableGroup == 2) {
					addWordsView(phraseWords((PhraseEntry) phraseEntries
							.get(2)), phraseLayout3Text1, animationWidth,
							(String) phraseWords((PhraseEntry) phraseEntries
									.get(2)).get(0), true, true, textSize);
				}
			}
			addSingleLine(((PhraseEntry) phraseEntries.get(2)).phrase, phraseLayout3Text2,
					animationWidth, textSize);

		}
		if (phraseEntries.size() > 3 && phraseEntries.get(3) != null
				&& phraseWords((PhraseEntry) phraseEntries.get(3)).size() != 0) {
			if (phraseWords((PhraseEntry) phraseEntries
					.get(3)).size() == 2) {
				addWordsView(phraseWords((PhraseEntry) phraseEntries
						.get(3)), phraseLayout4Text1, animationWidth,
						(String) phraseWords((PhraseEntry) phraseEntries
								.get(3)).get(0), true, true, textSize);
			} else if (phraseWords((PhraseEntry) phraseEntries
					.get(3)).size() == 4) {
				if (syllableGroup == 3 || syllableGroup == 1 || syllableGroup == 4) {
					addWordsView(phraseWords((PhraseEntry) phraseEntries
							.get(3)), phraseLayout4Text1, animationWidth,
							(String) phraseWords((PhraseEntry) phraseEntries
									.get(3)).get(1), true, true, textSize);
				} else if (syllableGroup == 2) {
					addWordsView(phraseWords((PhraseEntry) phraseEntries
							.get(3)), phraseLayout4Text1, animationWidth,
							(String) phraseWords((PhraseEntry) phraseEntries
									.get(3)).get(0), true, true, textSize);
				}
			} else {
				if (syllableGroup == 3 || syllableGroup == 1 || syllableGroup == 4) {
					addWordsView(phraseWords((PhraseEntry) phraseEntries
							.get(3)), phraseLayout4Text1, animationWidth,
							(String) phraseWords((PhraseEntry) phraseEntries
									.get(3)).get(2), true, true, textSize);
				} else if (syllableGroup == 2) {
					addWordsView(phraseWords((PhraseEntry) phraseEntries
							.get(3)), phraseLayout4Text1, animationWidth,
							(String) phraseWords((PhraseEntry) phraseEntries
									.get(3)).get(0), true, true, textSize);
				}
			}
			addSingleLine(((PhraseEntry) phraseEntries.get(3)).phrase, phraseLayout4Text2,
					animationWidth, textSize);

		}
	}

	/**
	 * Fills up to four spell rows. spellParts of size 4 (three parts plus the space) highlights
	 * index 1 in groups 1, 3 and 4 and index 0 in group 2; other sizes highlight index 2 in groups
	 * 1, 3 and 4 and index 0 in group 2. For example, four parts give size 5, so group 1
	 * highlights part3. In group 5 no part line is added, only the sounds line.
	 */
	private void fillSpellViews() {
		int animationWidth = getResources().getDimensionPixelSize(
				R.dimen.anim_width);
		int textSize = getResources().getDimensionPixelSize(R.dimen.text_size);
		if (spellEntries == null)
			return;
		if (spellEntries.size() > 0 && spellEntries.get(0) != null && spellParts((SpellEntry) spellEntries.get(0)).size() != 0) {
			if (spellParts((SpellEntry) spellEntries
					.get(0)).size() == 4) {
				if (syllableGroup == 3 || syllableGroup == 1 || syllableGroup == 4) {
					addWordsView(spellParts((SpellEntry) spellEntries
							.get(0)), spellLayout1Text1, animationWidth,
							(String) spellParts((SpellEntry) spellEntries
									.get(0)).get(1), true, true, textSize);
				} else if (syllableGroup == 2) {
					addWordsView(spellParts((SpellEntry) spellEntries
							.get(0)), spellLayout1Text1, animationWidth,
							(String) spellParts((SpellEntry) spellEntries
									.get(0)).get(0), true, true, textSize);
				}
			} else {
				if (syllableGroup == 3 || syllableGroup == 1 || syllableGroup == 4) {
					addWordsView(spellParts((SpellEntry) spellEntries
							.get(0)), spellLayout1Text1, animationWidth,
							(String) spellParts((SpellEntry) spellEntries
									.get(0)).get(2), true, true, textSize);
				} else if (syllableGroup == 2) {
					addWordsView(spellParts((SpellEntry) spellEntries
							.get(0)), spellLayout1Text1, animationWidth,
							(String) spellParts((SpellEntry) spellEntries
									.get(0)).get(0), true, true, textSize);
				}
			}
			// The sounds line is added with an empty highlight word and both flags false.
			addWordsView(spellSounds((SpellEntry) spellEntries.get(0)),
					spellLayout1Text2, animationWidth, "", false, false,
					textSize);
		}
		if (spellEntries.size() > 1 && spellEntries.get(1) != null
				&& spellParts((SpellEntry) spellEntries.get(1)).size() != 0) {
			if (spellParts((SpellEntry) spellEntries
					.get(1)).size() == 4) {
				if (syllableGroup == 3 || syllableGroup == 1 || syllableGroup == 4) {
					addWordsView(spellParts((SpellEntry) spellEntries
							.get(1)), spellLayout2Text1, animationWidth,
							(String) spellParts((SpellEntry) spellEntries
									.get(1)).get(1), true, true, textSize);
				} else if (syllableGroup == 2) {
					addWordsView(spellParts((SpellEntry) spellEntries
							.get(1)), spellLayout2Text1, animationWidth,
							(String) spellParts((SpellEntry) spellEntries
									.get(1)).get(0), true, true, textSize);
				}
			} else {
				if (syllableGroup == 3 || syllableGroup == 1 || syllableGroup == 4) {
					addWordsView(spellParts((SpellEntry) spellEntries
							.get(1)), spellLayout2Text1, animationWidth,
							(String) spellParts((SpellEntry) spellEntries
									.get(1)).get(2), true, true, textSize);
				} else if (syllableGroup == 2) {
					addWordsView(spellParts((SpellEntry) spellEntries
							.get(1)), spellLayout2Text1, animationWidth,
							(String) spellParts((SpellEntry) spellEntries
									.get(1)).get(0), true, true, textSize);
				}
			}
			addWordsView(spellSounds((SpellEntry) spellEntries.get(1)),
					spellLayout2Text2, animationWidth, "", false, false,
					textSize);
		}
		if (spellEntries.size() > 2 && spellEntries.get(2) != null
				&& spellParts((SpellEntry) spellEntries.get(2)).size() != 0) {
			if (spellParts((SpellEntry) spellEntries
					.get(2)).size() == 4) {
				if (syllableGroup == 3 || syllableGroup == 1 || syllableGroup == 4) {
					addWordsView(spellParts((SpellEntry) spellEntries
							.get(2)), spellLayout3Text1, animationWidth,
							(String) spellParts((SpellEntry) spellEntries
									.get(2)).get(1), true, true, textSize);
				} else if (syllableGroup == 2) {
					addWordsView(spellParts((SpellEntry) spellEntries
							.get(2)), spellLayout3Text1, animationWidth,
							(String) spellParts((SpellEntry) spellEntries
									.get(2)).get(0), true, true, textSize);
				}
			} else {
				if (syllableGroup == 3 || syllableGroup == 1 || syllableGroup == 4) {
					addWordsView(spellParts((SpellEntry) spellEntries
							.get(2)), spellLayout3Text1, animationWidth,
							(String) spellParts((SpellEntry) spellEntries
									.get(2)).get(2), true, true, textSize);
				} else if (syllableGroup == 2) {
					addWordsView(spellParts((SpellEntry) spellEntries
							.get(2)), spellLayout3Text1, animationWidth,
							(String) spellParts((SpellEntry) spellEntries
									.get(2)).get(0), true, true, textSize);
				}
			}
			addWordsView(spellSounds((SpellEntry) spellEntries.get(2)),
					spellLayout3Text2, animationWidth, "", false, false,
					textSize);
		}
		if (spellEntries.size() > 3 && spellEntries.get(3) != null
				&& spellParts((SpellEntry) spellEntries.get(3)).size() != 0) {
			if (spellParts((SpellEntry) spellEntries
					.get(3)).size() == 4) {
				if (syllableGroup == 3 || syllableGroup == 1 || syllableGroup == 4) {
					addWordsView(spellParts((SpellEntry) spellEntries
							.get(3)), spellLayout4Text1, animationWidth,
							(String) spellParts((SpellEntry) spellEntries
									.get(3)).get(1), true, true, textSize);
				} else if (syllableGroup == 2) {
					addWordsView(spellParts((SpellEntry) spellEntries
							.get(3)), spellLayout4Text1, animationWidth,
							(String) spellParts((SpellEntry) spellEntries
									.get(3)).get(0), true, true, textSize);
				}
			} else {
				if (syllableGroup == 3 || syllableGroup == 1 || syllableGroup == 4) {
					addWordsView(spellParts((SpellEntry) spellEntries
							.get(3)), spellLayout4Text1, animationWidth,
							(String) spellParts((SpellEntry) spellEntries
									.get(3)).get(2), true, true, textSize);
				} else if (syllableGroup == 2) {
					addWordsView(spellParts((SpellEntry) spellEntries
							.get(3)), spellLayout4Text1, animationWidth,
							(String) spellParts((SpellEntry) spellEntries
									.get(3)).get(0), true, true, textSize);
				}
			}
			addWordsView(spellSounds((SpellEntry) spellEntries.get(3)),
					spellLayout4Text2, animationWidth, "", false, false,
					textSize);
		}
	}

	ArrayList songLineLayouts;
	/**
	 * Pairs each lyric container with its overlay and puts one TextView with lyric line i into
	 * container i. songEntries must hold at least one entry, which initViews checks before
	 * calling.
	 */
	private void setupSongLines() {
		songLines = new ArrayList();
		
		songLines.add(songLayout1);
		songLines.add(songLayout2);
		songLines.add(songLayout3);
		songLines.add(songLayout4);
		songLines.add(songLayout5);
		songLines.add(songLayout6);
		songLines.add(songLayout7);
		songLines.add(songLayout8);
		
		songLineLayouts = new ArrayList();
		
		songLineLayouts.add(songLayout1c);
		songLineLayouts.add(songLayout2c);
		songLineLayouts.add(songLayout3c);
		songLineLayouts.add(songLayout4c);
		songLineLayouts.add(songLayout5c);
		songLineLayouts.add(songLayout6c);
		songLineLayouts.add(songLayout7c);
		songLineLayouts.add(songLayout8c);
		
		String lyrics = ((SongEntry) songEntries.get(0)).lyrics;
		songLyricLines = lyrics.split("\n");

		TextView[] textViews = new TextView[songLyricLines.length];
		String[] lyricLines = new String[songLyricLines.length];

		// Each pass takes the text before the first "\n", then drops everything through it; the
		// last pass takes the rest. For example, "ba\nbo\nbu" yields "ba", "bo" and "bu".
		for (int i = 0; i < songLyricLines.length; i++) {
			if (i < songLyricLines.length - 1) {
				lyricLines[i] = lyrics.substring(0, lyrics.indexOf("\n"));
			} else {
				lyricLines[i] = lyrics.substring(0, lyrics.length());
			}

			lyrics = lyrics
					.substring(lyrics.indexOf("\n") + 1, lyrics.length());

			textViews[i] = new TextView(this);
			textViews[i].setText(lyricLines[i]);
			((LinearLayout) songLines.get(i)).addView(textViews[i]);
		}
	}

	/**
	 * Does nothing unless a player exists. It releases the player, then clears the animation of
	 * every overlay of the current tab and hides it; the field keeps pointing at the released
	 * player.
	 */
	private void stopAnimations() {
		if (mediaPlayer != null) {

			mediaPlayer.release();
			if (currentTab == 1) {
				for (int i = 0; i < phraseLayouts.size(); i++) {
					((LinearLayout) (phraseLayouts.get(i))).clearAnimation();
					((LinearLayout) (phraseLayouts.get(i))).setVisibility(View.GONE);
				}
			} else if (currentTab == 2) {
				for (int i = 0; i < spellLayouts.size(); i++) {
					((LinearLayout) (spellLayouts.get(i))).clearAnimation();
					((LinearLayout) (spellLayouts.get(i))).setVisibility(View.GONE);
				}
			} else {
				for (int i = 0; i < songLineLayouts.size(); i++) {
					((LinearLayout) (songLineLayouts.get(i))).clearAnimation();
					((LinearLayout) (songLineLayouts.get(i))).setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Builds stroke frames for each character of the syllable from AudioUtils.keyCodes and the
	 * stroke table. It returns null as soon as a character has no key, or, when a suffix is
	 * requested, as soon as one of the digits 1 to 4 has no key. The width and image lists take
	 * values only from each character's first stroke entry.
	 */
	public CandidateSet buildCandidateSet(String syllable, int toneSuffixIndex) {
		ArrayList wordImages = new ArrayList();
		ArrayList suffixImages = new ArrayList();

		ArrayList words = new ArrayList();
		ArrayList wordWidths = new ArrayList();

		for (int i = 0; i < syllable.length(); i++) {
			char cc = syllable.charAt(i);
			String syllableChar = String.valueOf(cc);

			// AudioUtils.keyCodes maps each character to the key used to query the stroke table.
			String wordKey = (String) AudioUtils.keyCodes.get(syllableChar);
			if (wordKey == null) {
				return null;
			}
			// Every stroke entry yields one bitmap and one segment list; createFrames pairs them
			// into the frames for this character.
			ArrayList strokeEntries = database
					.findStrokes(wordKey);

			ArrayList bitmapList = new ArrayList();
			ArrayList segmentList = new ArrayList();
			for (int k = 0; k < strokeEntries.size(); k++) {
				PinyinEntry entry = (PinyinEntry) strokeEntries.get(k);

				segmentList.add(entry.segments);
				Bitmap image = AudioUtils.loadImage(this, entry.imageFile);
				bitmapList.add(image);
				if (k == 0) {
					wordWidths.add(image.getWidth());
					if (entry.imageFile != null) {
						// A stroke image name containing "_" is shortened by dropping everything
						// from "_" up to the ".". For example, x_2.png loads x.png. Such a name
						// must also contain a ".", or the substring call throws.
						if (entry.imageFile.indexOf("_") != -1) {
							Bitmap wordImage = AudioUtils.loadImage(this,
										entry.imageFile.substring(0,
												entry.imageFile.indexOf("_"))
												+ entry.imageFile.substring(entry.imageFile
														.indexOf(".")));
							wordImages.add(wordImage);
						}
					}
				}
			}

			ArrayList frames = createFrames(bitmapList, segmentList);

			// words holds one frame list per character, in the order of the syllable's characters.
			words.add(frames);
		}

		ArrayList suffixes = new ArrayList();
		ArrayList suffixWidths = new ArrayList();

		// Only the -1 check matters here; any other value loads suffix frames, and the
		// CandidateSet is always created with -1 as its fourth argument.
		if (toneSuffixIndex != -1) {
			// All four tone digits are loaded, so suffixes ends up with four frame lists, index 0
			// for tone 1.
			String suffixSymbols = "1234";
			int toneSuffixLength = suffixSymbols.length();
			for (int i = 0; i < toneSuffixLength; i++) {
				char cc = suffixSymbols.charAt(i);
				String tempStr = String.valueOf(cc);
				String tempKey = (String) AudioUtils.keyCodes.get(tempStr);
				if (tempKey == null)
					return null;
				ArrayList tempStrokeEntries = database
						.findStrokes(tempKey);

				ArrayList tempBitmapList = new ArrayList();
				ArrayList tempSegmentList = new ArrayList();
				for (int k = 0; k < tempStrokeEntries.size(); k++) {
					PinyinEntry entry = (PinyinEntry) tempStrokeEntries
							.get(k);

					tempSegmentList.add(entry.segments);
					Bitmap image = AudioUtils.loadImage(this, entry.imageFile);
					tempBitmapList.add(image);
					if (k == 0) {
						suffixWidths.add(image.getWidth());
						if (entry.imageFile != null) {
							if (entry.imageFile.indexOf("_") != -1) {
								Bitmap suffixImage = AudioUtils.loadImage(this,
												entry.imageFile.substring(0,
														entry.imageFile.indexOf("_"))
														+ entry.imageFile.substring(entry.imageFile
																.indexOf(".")));
								suffixImages.add(suffixImage);
							}
						}
					}
				}

				ArrayList tempFrames = createFrames(tempBitmapList,
						tempSegmentList);

				suffixes.add(tempFrames);

			}
		}

		CandidateSet finalCandidates = new CandidateSet(words,
				syllable, wordWidths, -1, suffixes, suffixWidths, wordImages,
				suffixImages);
		return finalCandidates;
	}

	/**
	 * Pairs the i-th bitmap with the i-th segment list in one AnimationFrames; segments must have
	 * at least as many entries as frameImages.
	 */
	public ArrayList createFrames(ArrayList frameImages, ArrayList segments) {
		ArrayList result = new ArrayList();
		for (int i = 0; i < frameImages.size(); i++) {
			Bitmap image = (Bitmap) frameImages.get(i);
			result.add(new AnimationFrames((ArrayList) segments.get(i), image));
		}
		return result;
	}

	/**
	 * Relies on onCreate having set database, syllable, syllableId, syllableGroup and flowerCount.
	 * Views are looked up before setListeners and setupFlowers use them, and the candidate set is
	 * built before the HandwritingView that consumes it.
	 */
	public void initViews() {
		phraseButton = ((ImageButton) findViewById(R.id.phrase_btn));
		spellButton = ((ImageButton) findViewById(R.id.spell_btn));
		songButton = ((ImageButton) findViewById(R.id.song_btn));
		bottomToolbar1 = ((ImageButton) findViewById(R.id.bottom_toolbar_01));
		bottomToolbar2 = ((ImageButton) findViewById(R.id.bottom_toolbar_02));
		bottomToolbar3 = ((ImageButton) findViewById(R.id.bottom_toolbar_03));
		homeButton = ((ImageButton) findViewById(R.id.main_toolbar_home));

		phraseLayout = (LinearLayout) findViewById(R.id.phrase_layout);
		phraseLayout1 = (RelativeLayout) findViewById(R.id.phrase_layout_1);

		phraseLayout1Text1 = (LinearLayout) findViewById(R.id.phrase_layout_1_text_1);
		phraseLayout1Text1c = (LinearLayout) findViewById(R.id.phrase_layout_1_text_1c);

		phraseLayout1Text2 = (LinearLayout) findViewById(R.id.phrase_layout_1_text_2);
		phraseLayout1Text2c = (LinearLayout) findViewById(R.id.phrase_layout_1_text_2c);

		phraseLayout2 = (RelativeLayout) findViewById(R.id.phrase_layout_2);

		phraseLayout2Text1 = (LinearLayout) findViewById(R.id.phrase_layout_2_text_1);
		phraseLayout2Text1c = (LinearLayout) findViewById(R.id.phrase_layout_2_text_1c);

		phraseLayout2Text2 = (LinearLayout) findViewById(R.id.phrase_layout_2_text_2);
		phraseLayout2Text2c = (LinearLayout) findViewById(R.id.phrase_layout_2_text_2c);

		phraseLayout3 = (RelativeLayout) findViewById(R.id.phrase_layout_3);

		phraseLayout3Text1 = (LinearLayout) findViewById(R.id.phrase_layout_3_text_1);
		phraseLayout3Text1c = (LinearLayout) findViewById(R.id.phrase_layout_3_text_1c);

		phraseLayout3Text2 = (LinearLayout) findViewById(R.id.phrase_layout_3_text_2);
		phraseLayout3Text2c = (LinearLayout) findViewById(R.id.phrase_layout_3_text_2c);

		phraseLayout4 = (RelativeLayout) findViewById(R.id.phrase_layout_4);

		phraseLayout4Text1 = (LinearLayout) findViewById(R.id.phrase_layout_4_text_1);
		phraseLayout4Text1c = (LinearLayout) findViewById(R.id.phrase_layout_4_text_1c);

		phraseLayout4Text2 = (LinearLayout) findViewById(R.id.phrase_layout_4_text_2);
		phraseLayout4Text2c = (LinearLayout) findViewById(R.id.phrase_layout_4_text_2c);

		spellLayout = (LinearLayout) findViewById(R.id.spell_layout);
		spellLayout1 = (RelativeLayout) findViewById(R.id.spell_layout_1);

		spellLayout1Text1 = (LinearLayout) findViewById(R.id.spell_layout_1_text_1);
		spellLayout1Text1c = (LinearLayout) findViewById(R.id.spell_layout_1_text_1c);

		spellLayout1Text2 = (LinearLayout) findViewById(R.id.spell_layout_1_text_2);
		spellLayout1Text2c = (LinearLayout) findViewById(R.id.spell_layout_1_text_2c);

		spellLayout2 = (RelativeLayout) findViewById(R.id.spell_layout_2);

		spellLayout2Text1 = (LinearLayout) findViewById(R.id.spell_layout_2_text_1);
		spellLayout2Text1c = (LinearLayout) findViewById(R.id.spell_layout_2_text_1c);

		spellLayout2Text2 = (LinearLayout) findViewById(R.id.spell_layout_2_text_2);
		spellLayout2Text2c = (LinearLayout) findViewById(R.id.spell_layout_2_text_2c);

		spellLayout3 = (RelativeLayout) findViewById(R.id.spell_layout_3);

		spellLayout3Text1 = (LinearLayout) findViewById(R.id.spell_layout_3_text_1);
		spellLayout3Text1c = (LinearLayout) findViewById(R.id.spell_layout_3_text_1c);

		spellLayout3Text2 = (LinearLayout) findViewById(R.id.spell_layout_3_text_2);
		spellLayout3Text2c = (LinearLayout) findViewById(R.id.spell_layout_3_text_2c);

		spellLayout4 = (RelativeLayout) findViewById(R.id.spell_layout_4);

		spellLayout4Text1 = (LinearLayout) findViewById(R.id.spell_layout_4_text_1);
		spellLayout4Text1c = (LinearLayout) findViewById(R.id.spell_layout_4_text_1c);

		spellLayout4Text2 = (LinearLayout) findViewById(R.id.spell_layout_4_text_2);
		spellLayout4Text2c = (LinearLayout) findViewById(R.id.spell_layout_4_text_2c);

		songLayout = (LinearLayout) findViewById(R.id.song_layout);
		
		songLayout1 = (LinearLayout) findViewById(R.id.song_layout1);
		songLayout1c = (LinearLayout) findViewById(R.id.song_layout1c);

		songLayout2 = (LinearLayout) findViewById(R.id.song_layout2);
		songLayout2c = (LinearLayout) findViewById(R.id.song_layout2c);

		songLayout3 = (LinearLayout) findViewById(R.id.song_layout3);
		songLayout3c = (LinearLayout) findViewById(R.id.song_layout3c);

		songLayout4 = (LinearLayout) findViewById(R.id.song_layout4);
		songLayout4c = (LinearLayout) findViewById(R.id.song_layout4c);

		songLayout5 = (LinearLayout) findViewById(R.id.song_layout5);
		songLayout5c = (LinearLayout) findViewById(R.id.song_layout5c);

		songLayout6 = (LinearLayout) findViewById(R.id.song_layout6);
		songLayout6c = (LinearLayout) findViewById(R.id.song_layout6c);

		songLayout7 = (LinearLayout) findViewById(R.id.song_layout7);
		songLayout7c = (LinearLayout) findViewById(R.id.song_layout7c);

		songLayout8 = (LinearLayout) findViewById(R.id.song_layout8);
		songLayout8c = (LinearLayout) findViewById(R.id.song_layout8c);

		toolbar02Button = ((ImageButton) findViewById(R.id.toolbar_02));
		toolbar02Container = ((RelativeLayout) findViewById(R.id.toolbar_02_p));
		toolbar01Button = ((Button) findViewById(R.id.toolbar_01));
		toolbar03Button = ((ImageButton) findViewById(R.id.toolbar_03));
		toolbar04Button = ((ImageButton) findViewById(R.id.toolbar_04));
		// Both arrow buttons start disabled; onFling checks isEnabled, so swipes cannot navigate
		// until something enables them.
		toolbar04Button.setEnabled(false);
		toolbar03Button.setEnabled(false);
		setListeners();
		
		setupFlowers();

		pinyinGrid = (LinearLayout) findViewById(R.id.pinyin_grid_linearlayout);
		// A tone index of -1 means the syllable has no tone variants, so no suffix frames are
		// built and the tone toolbar buttons are hidden below.
		boolean canUseTone = AudioUtils.findToneIndex(syllable) != -1;
		int toneSuffixIndex = canUseTone ? 1 : -1;

		candidateSet = buildCandidateSet(syllable, toneSuffixIndex);
		songEntries = database.findSongs(syllableId);
		phraseEntries = database.findPhrases(syllableId);
		spellEntries = database.findSpells(syllableId);
		fillPhraseViews();
		// The phrase tab is shown first, so its button is made unclickable until another tab is
		// chosen.
		phraseButton.setClickable(false);
		// With no songs the song tab is hidden; setupSongLines is only called when songs exist
		// because it reads entry 0.
		if (songEntries.size() == 0)
			songButton.setVisibility(View.GONE);
		else
			setupSongLines();
		if (spellEntries.size() == 0)
			spellButton.setVisibility(View.GONE);
		else
			fillSpellViews();
		syllableItem = database.findSyllable(syllableId, "1");

		// Suffix frames exist only when a tone index was found, in which case the tone button is
		// shown with tone_1.
		if (candidateSet.suffixes != null
				&& candidateSet.suffixes.size() >= 1) {
			updateSyllableButton(true);
		} else {
			toolbar02Button.setVisibility(View.INVISIBLE);
			toolbar02Container.setVisibility(View.INVISIBLE);
			toolbar01Button.setVisibility(View.INVISIBLE);
			updateSyllableButton(false);
		}

		indexHolder = new IndexHolder(flowerCount);
		handwritingView = new HandwritingView(this, candidateSet, indexHolder);
		// Start of the screen's lifetime; onDestroy subtracts it from the current time.
		startTime = System.currentTimeMillis();
		handwritingView.setActionCallback(this);
		pinyinGrid.addView(handwritingView);
	}

	/**
	 * Swaps the flower's background for the red_flower_anim frame animation and hands the
	 * resulting AnimationDrawable to a pre-draw listener registered on the view tree rather than
	 * starting it here.
	 */
	public void animateFlower(View flowerView) {
		flowerView.setBackgroundResource(R.anim.red_flower_anim);
		AnimationDrawable frameAnimation = (AnimationDrawable) flowerView
				.getBackground();
		StartAnimationOnPreDraw drawListener = new StartAnimationOnPreDraw(this,
				frameAnimation);
		flowerView.getViewTreeObserver().addOnPreDrawListener(drawListener);
	}

	/**
	 * Slides the overlay of song line segmentIndex across its width; the duration is the width
	 * times msPerPixel, rounded, so 240 px at 100 ms per pixel lasts 24000 ms. The
	 * AnimationEndListener receives the widths, layouts and rate. Once segmentIndex exceeds the
	 * number of widths nothing happens, which ends the sequence.
	 */
	public void animateSongLine(ArrayList layouts, ArrayList songAnimationWidths,
			float msPerPixel) {
		if (segmentIndex <= songAnimationWidths.size()) {
			float lineWidth = (Float) songAnimationWidths
					.get(segmentIndex - 1);

			translateAnimation = new TranslateAnimation(0,
					lineWidth, 0, 0);
			translateAnimation.setDuration(Math
					.round(lineWidth * msPerPixel));
			translateAnimation.setFillAfter(true);
			AnimationEndListener listener = new AnimationEndListener(this,
					songAnimationWidths, layouts, msPerPixel);
			translateAnimation.setAnimationListener(listener);
			((LinearLayout) layouts.get(segmentIndex - 1))
					.setVisibility(View.VISIBLE);
			((LinearLayout) layouts.get(segmentIndex - 1))
					.setAnimation(translateAnimation);
		}
	}

	/**
	 * Returns early when syllableItem is null, and again when its audio name is null or empty, so
	 * invalidate is only reached when a non-empty syllable clip exists.
	 */
	public void updateSyllableButton(boolean switchToTone) {
		try {
			if (syllableItem == null)
				return;
			if (switchToTone) {
				toolbar02Button.setBackgroundResource(R.drawable.tone_1);
			}

			if (syllableItem.audio == null
					|| "".equals(syllableItem.audio))
				return;
		} catch (NumberFormatException e) {
		}
		toolbar02Button.invalidate();
	}

	/**
	 * Every button and row routes its clicks to onClick, which switches on the view id.
	 */
	public void setListeners() {
		homeButton.setOnClickListener(this);
		phraseButton.setOnClickListener(this);
		phraseLayout1.setOnClickListener(this);
		phraseLayout2.setOnClickListener(this);
		phraseLayout3.setOnClickListener(this);
		phraseLayout4.setOnClickListener(this);
		spellButton.setOnClickListener(this);
		spellLayout1.setOnClickListener(this);
		spellLayout2.setOnClickListener(this);
		spellLayout3.setOnClickListener(this);
		spellLayout4.setOnClickListener(this);
		songButton.setOnClickListener(this);
		songLayout.setOnClickListener(this);
		bottomToolbar1.setOnClickListener(this);
		bottomToolbar2.setOnClickListener(this);
		bottomToolbar3.setOnClickListener(this);
		toolbar02Button.setOnClickListener(this);
		toolbar01Button.setOnClickListener(this);
		toolbar03Button.setOnClickListener(this);
		toolbar04Button.setOnClickListener(this);
	}

	/**
	 * candidateSet.selectedIndex 1 to 4 picks the matching tone image and tone clip; any other
	 * value changes nothing before invalidate. A null syllableItem returns before invalidate.
	 */
	public void playToneAudio() {
		try {
			if (syllableItem == null)
				return;
			if (candidateSet.selectedIndex == 1) {
				toolbar02Button.setBackgroundResource(R.drawable.tone_1);
				AudioUtils.playSound(this, AudioUtils.getRawResourceId(this,
						syllableItem.tone1Audio));
			} else if (candidateSet.selectedIndex == 2) {
				toolbar02Button.setBackgroundResource(R.drawable.tone_2);
				AudioUtils.playSound(this, AudioUtils.getRawResourceId(this,
						syllableItem.tone2Audio));
			} else if (candidateSet.selectedIndex == 3) {
				toolbar02Button.setBackgroundResource(R.drawable.tone_3);
				AudioUtils.playSound(this, AudioUtils.getRawResourceId(this,
						syllableItem.tone3Audio));
			} else if (candidateSet.selectedIndex == 4) {
				toolbar02Button.setBackgroundResource(R.drawable.tone_4);
				AudioUtils.playSound(this, AudioUtils.getRawResourceId(this,
						syllableItem.tone4Audio));
			}
		} catch (NumberFormatException e) {
			
		}
		toolbar02Button.invalidate();
	}

	public void playSyllableAudio() {
		try {
			if (syllableItem == null || syllableItem.audio == null
					|| "".equals(syllableItem.audio))
				return;

			// PlayerCleanupListener receives this activity and is passed to playSoundThen with the
			// clip.
			AudioUtils.playSoundThen(this, AudioUtils.getRawResourceId(this,
					syllableItem.audio), new PlayerCleanupListener(this));
		} catch (NumberFormatException e) {
		}
		toolbar02Button.invalidate();
	}

	// Steps to the next syllable id, wrapping around inside each group
	public void openNextSyllable() {
		syllableNumber = Integer.parseInt(syllableId);
		// The four ranges match groups 1 to 4 in onCreate; each wraps from its last id back to its
		// first, for example 129 goes to 124.
		if (124 <= syllableNumber && syllableNumber <= 129) {
			if (syllableNumber == 129)
				syllableNumber = 124;
			else
				syllableNumber++;
		} else if (101 <= syllableNumber && syllableNumber <= 123) {
			if (syllableNumber == 123)
				syllableNumber = 101;
			else
				syllableNumber++;
		} else if (130 <= syllableNumber && syllableNumber <= 138) {
			if (syllableNumber == 138)
				syllableNumber = 130;
			else
				syllableNumber++;
		} else if (139 <= syllableNumber && syllableNumber <= 147) {
			if (syllableNumber == 147)
				syllableNumber = 139;
			else
				syllableNumber++;
		} else if (syllableNumber == 148) {
			syllableNumber = 149;
		} else if (syllableNumber == 149) {
			syllableNumber = 150;
		} else if (syllableNumber == 150) {
			syllableNumber = 151;
		} else if (syllableNumber == 151) {
			syllableNumber = 152;
		} else if (syllableNumber == 152) {
			syllableNumber = 153;
		} else if (syllableNumber == 153) {
			syllableNumber = 154;
		} else if (syllableNumber == 154) {
			syllableNumber = 156;
		} else if (syllableNumber == 156) {
			syllableNumber = 159;
		} else if (syllableNumber == 159) {
			syllableNumber = 160;
		} else if (syllableNumber == 160) {
			syllableNumber = 155;
		} else if (syllableNumber == 155) {
			syllableNumber = 161;
		} else if (syllableNumber == 161) {
			syllableNumber = 163;
		} else if (syllableNumber == 163) {
			syllableNumber = 157;
		} else if (syllableNumber == 157) {
			syllableNumber = 162;
		} else if (syllableNumber == 162) {
			syllableNumber = 158;
		} else if (syllableNumber == 158) {
			syllableNumber = 148;
		}
		if (database != null) {
			historyItems = database.findHistoryById(String
					.valueOf(syllableNumber));
			// The screen changes only when the target id has a history row; otherwise nothing
			// happens.
			if (historyItems != null && historyItems.size() > 0) {

				// The old player is released before the new activity starts.
				AudioUtils.releasePlayer(mediaPlayer);

				Intent main = new Intent();
				main.setClass(this, MainActivity.class);
				main.putExtra("syllable",
						((PinyinItem) historyItems.get(0)).text);
				main.putExtra("syllableid", ((PinyinItem) historyItems.get(0)).id);
				main.putExtra("historytimes", ((PinyinItem) historyItems.get(0)).times);
				main.putExtra(mainHelpFlagName, false);
				startActivity(main);
				// finish replaces this screen instead of stacking it, and the left push animation
				// marks forward movement.
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}
	}

	// Steps to the previous syllable id, wrapping around inside each group
	public void openPreviousSyllable() {
		syllableNumber = Integer.parseInt(syllableId);
		// The inverse of openNextSyllable: each range wraps from its first id to its last, and the
		// 148 to 163 cycle is walked backwards.
		if (124 <= syllableNumber && syllableNumber <= 129) {
			if (syllableNumber == 124)
				syllableNumber = 129;
			else
				syllableNumber--;
		} else if (101 <= syllableNumber && syllableNumber <= 123) {
			if (syllableNumber == 101)
				syllableNumber = 123;
			else
				syllableNumber--;
		} else if (130 <= syllableNumber && syllableNumber <= 138) {
			if (syllableNumber == 130)
				syllableNumber = 138;
			else
				syllableNumber--;
		} else if (139 <= syllableNumber && syllableNumber <= 147) {
			if (syllableNumber == 139)
				syllableNumber = 147;
			else
				syllableNumber--;
		} else if (syllableNumber == 148) {
			syllableNumber = 158;
		} else if (syllableNumber == 158) {
			syllableNumber = 162;
		} else if (syllableNumber == 162) {
			syllableNumber = 157;
		} else if (syllableNumber == 157) {
			syllableNumber = 163;
		} else if (syllableNumber == 163) {
			syllableNumber = 161;
		} else if (syllableNumber == 161) {
			syllableNumber = 155;
		} else if (syllableNumber == 155) {
			syllableNumber = 160;
		} else if (syllableNumber == 160) {
			syllableNumber = 159;
		} else if (syllableNumber == 159) {
			syllableNumber = 156;
		} else if (syllableNumber == 156) {
			syllableNumber = 154;
		} else if (syllableNumber == 154) {
			syllableNumber = 153;
		} else if (syllableNumber == 153) {
			syllableNumber = 152;
		} else if (syllableNumber == 152) {
			syllableNumber = 151;
		} else if (syllableNumber == 151) {
			syllableNumber = 150;
		} else if (syllableNumber == 150) {
			syllableNumber = 149;
		} else if (syllableNumber == 149) {
			syllableNumber = 148;
		}
		historyItems = database.findHistoryById(String
				.valueOf(syllableNumber));
		if (historyItems != null && historyItems.size() > 0) {

			AudioUtils.releasePlayer(mediaPlayer);

			Intent main = new Intent();
			main.setClass(this, MainActivity.class);
			main.putExtra("syllable", ((PinyinItem) historyItems.get(0)).text);
			main.putExtra("syllableid", ((PinyinItem) historyItems.get(0)).id);
			main.putExtra("historytimes", ((PinyinItem) historyItems.get(0)).times);
			main.putExtra(mainHelpFlagName, false);
			startActivity(main);
			finish();
			// The right push animations mark backward movement, mirroring openNextSyllable.
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}

	/**
	 * Stops playback and overlays, closes the database if still open, then recycles every frame
	 * bitmap in suffixes and words (nulling each reference) and every word and suffix image, and
	 * finally drops the candidate set. onDestroy calls it after closing the database, so the
	 * database step is skipped there.
	 */
	public void releaseResources() {
		stopAnimations();
		AudioUtils.stopSound();
		if (database != null) {
			database.close();
			database = null;
		}

		if (handwritingView != null) {
			handwritingView.destroyDrawingCache();
		}

		if (candidateSet != null) {
			if (candidateSet.suffixes != null) {
				for (int i = 0; i < candidateSet.suffixes.size(); i++) {
					ArrayList suffixFrames = (ArrayList) candidateSet.suffixes.get(i);
					for (int j = 0; j < suffixFrames.size(); j++) {
						AnimationFrames frame = (AnimationFrames) suffixFrames.get(j);
						if (frame.bitmap != null) {
							frame.bitmap.recycle();
						}
						frame.bitmap = null;
					}
				}
			}
			if (candidateSet.words != null) {
				for (int i = 0; i < candidateSet.words.size(); i++) {
					ArrayList wordFrames = (ArrayList) candidateSet.words.get(i);
					for (int j = 0; j < wordFrames.size(); j++) {
						AnimationFrames frame = (AnimationFrames) wordFrames.get(j);
						if (frame.bitmap != null) {
							frame.bitmap.recycle();
						}
						frame.bitmap = null;
					}
				}
			}
			if (candidateSet.wordImages != null) {
				for (int i = 0; i < candidateSet.wordImages.size(); i++) {
					Bitmap bitmap = (Bitmap) candidateSet.wordImages.get(i);
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			}
			if (candidateSet.suffixImages != null) {
				for (int i = 0; i < candidateSet.suffixImages.size(); i++) {
					Bitmap bitmap = (Bitmap) candidateSet.suffixImages.get(i);
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			}
			candidateSet = null;
			System.gc();
		}
	}

	@Override
	public void onSuffixChanged() {
		// Plays the tone clip for the candidate set's current selectedIndex and updates the tone
		// button image.
		playToneAudio();
	}

	@Override
	public void onSequenceFinished() {
		// Finishing the writing sequence moves straight to the next syllable, the same as a left
		// swipe.
		openNextSyllable();
	}

	@Override
	public void stopSound() {
		stopAnimations();
	}

	@Override
	public void onSuffixCleared() {
		// Overlays are stopped first, then the base syllable clip plays.
		stopAnimations();
		playSyllableAudio();
	}

	@Override
	public void onProgressChanged() {
		// Each call adds one flower up to five and stores the new count as the training count for
		// syllableId. The flower at index flowerCount-1 is animated, so going from 2 to 3 animates
		// flower03.
		if (flowerCount < 5) {
			flowerCount++;
			database.updateTrainingTimes(String.valueOf(flowerCount), syllableId);
			if (flowerIds != null && flowerIds.size() > 0) animateFlower((ImageView) findViewById((Integer)flowerIds.get(flowerCount -1)));
		}
	}

	/**
	 * EnableButtonsRunnable is queued through handler instead of running inside this callback.
	 */
	@Override
	public void onHintsStarted() {
		handler.post(new EnableButtonsRunnable(this));
	}

	public void playSyllableAudioThen() {
		// syllableItem is dereferenced here without a null check, and DelayedPlaybackListener is
		// passed to playSoundThen with the clip.
		AudioUtils.playSoundThen(this, AudioUtils.getRawResourceId(this,
				syllableItem.audio), new DelayedPlaybackListener(this));
	}

	@Override
	public void onFirstShow() {
		playSyllableAudioThen();
	}

	/**
	 * Row clicks stop current playback first and then replay that row's two clips; a phrase row
	 * tapped before the phrase clips were first set up sets them up first. Row n copies
	 * keys 2n-1 and 2n into keys 1 and 2, so playSegment starts with the row's first clip. The
	 * size check requires that first key to exist; for example, row 3 needs at least 5 entries.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Returns to the list screen with the help flag false and closes this screen.
		case R.id.main_toolbar_home:
			Intent home = new Intent(this, ListActivity.class);
			home.putExtra(mainHelpFlagName, false);
			startActivity(home);
			finish();
			break;

		case R.id.phrase_layout_1: {
			// setupPhraseLayouts also starts playing all phrase clips, which the stopAnimations
			// call right after ends.
			if (phraseAudio == null)
				setupPhraseLayouts();
			stopAnimations();
			segmentIndex = 1;
			ArrayList repeatViews = new ArrayList();
			repeatViews.add(phraseLayout1Text1c);
			repeatViews.add(phraseLayout1Text2c);
			HashMap audios = new HashMap();
			if (phraseAudio != null && phraseAudio.size() >= 1) {
				for (int i = 1; i <= 2; i++) {
					((LinearLayout) phraseLayouts.get(i)).clearAnimation();
					audios.put(i, (String) phraseAudio.get(i));
				}
				playSegment(audios, repeatViews);
			}
			break;
		}

		case R.id.phrase_layout_2: {
			if (phraseAudio == null)
				setupPhraseLayouts();
			stopAnimations();
			segmentIndex = 1;
			ArrayList repeatViews = new ArrayList();
			repeatViews.add(phraseLayout2Text1c);
			repeatViews.add(phraseLayout2Text2c);
			HashMap audios = new HashMap();
			// Row 2 takes keys 3 and 4, so it needs at least three keys.
			if (phraseAudio != null && phraseAudio.size() >= 3) {
				for (int i = 1; i <= 2; i++) {
					audios.put(i, (String) phraseAudio.get(i + 2));
				}
				playSegment(audios, repeatViews);
			}
			break;
		}

		case R.id.phrase_layout_3: {
			if (phraseAudio == null)
				setupPhraseLayouts();
			stopAnimations();
			segmentIndex = 1;
			ArrayList repeatViews = new ArrayList();
			repeatViews.add(phraseLayout3Text1c);
			repeatViews.add(phraseLayout3Text2c);
			HashMap audios = new HashMap();
			if (phraseAudio != null && phraseAudio.size() >= 5) {
				for (int i = 1; i <= 2; i++) {
					audios.put(i, (String) phraseAudio.get(i + 4));
				}
				playSegment(audios, repeatViews);
			}
			break;
		}

		case R.id.phrase_layout_4: {
			if (phraseAudio == null)
				setupPhraseLayouts();
			stopAnimations();
			segmentIndex = 1;
			ArrayList repeatViews = new ArrayList();
			repeatViews.add(phraseLayout4Text1c);
			repeatViews.add(phraseLayout4Text2c);
			HashMap audios = new HashMap();
			if (phraseAudio != null && phraseAudio.size() >= 7) {
				for (int i = 1; i <= 2; i++) {
					audios.put(i, (String) phraseAudio.get(i + 6));
				}
				playSegment(audios, repeatViews);
			}
			break;
		}

		case R.id.spell_layout_1: {
			// Spell rows do not build spellAudio themselves; it exists only after the spell tab
			// was opened.
			stopAnimations();
			segmentIndex = 1;
			ArrayList repeatViews = new ArrayList();
			repeatViews.add(spellLayout1Text1c);
			repeatViews.add(spellLayout1Text2c);
			HashMap audios = new HashMap();
			if (spellAudio != null && spellAudio.size() >= 1) {
				for (int i = 1; i <= 2; i++) {
					audios.put(i, (String) spellAudio.get(i));
				}
				playSegment(audios, repeatViews);
			}
			break;
		}

		case R.id.spell_layout_2: {
			stopAnimations();
			segmentIndex = 1;
			ArrayList repeatViews = new ArrayList();
			repeatViews.add(spellLayout2Text1c);
			repeatViews.add(spellLayout2Text2c);
			HashMap audios = new HashMap();
			if (spellAudio != null && spellAudio.size() >= 3) {
				for (int i = 1; i <= 2; i++) {
					audios.put(i, (String) spellAudio.get(i + 2));
				}
				playSegment(audios, repeatViews);
			}
			break;
		}

		case R.id.spell_layout_3: {
			stopAnimations();
			segmentIndex = 1;
			ArrayList repeatViews = new ArrayList();
			repeatViews.add(spellLayout3Text1c);
			repeatViews.add(spellLayout3Text2c);
			HashMap audios = new HashMap();
			if (spellAudio != null && spellAudio.size() >= 5) {
				for (int i = 1; i <= 2; i++) {
					audios.put(i, (String) spellAudio.get(i + 4));
				}
				playSegment(audios, repeatViews);
			}
			break;
		}

		case R.id.spell_layout_4: {
			stopAnimations();
			segmentIndex = 1;
			ArrayList repeatViews = new ArrayList();
			repeatViews.add(spellLayout4Text1c);
			repeatViews.add(spellLayout4Text2c);
			HashMap audios = new HashMap();
			if (spellAudio != null && spellAudio.size() >= 7) {
				for (int i = 1; i <= 2; i++) {
					audios.put(i, (String) spellAudio.get(i + 6));
				}
				playSegment(audios, repeatViews);
			}
			break;
		}

		case R.id.song_layout:
			stopAnimations();
			segmentIndex = 1;
			playSongAudio();
			break;

		case R.id.toolbar_01:
			// Each toolbar button puts the HandwritingView in a fixed mode: toolbar_01 uses 3,
			// toolbar_02 uses 4, and the bottom buttons use 0, 1 and 2.
			handwritingView.changeMode(3);
			break;

		case R.id.toolbar_02:
			handwritingView.changeMode(4);
			break;

		case R.id.toolbar_03:
			openPreviousSyllable();
			// The button is disabled after navigating; since onFling checks isEnabled, swipes in
			// that direction stop as well.
			v.setEnabled(false);
			break;

		case R.id.toolbar_04:
			openNextSyllable();
			v.setEnabled(false);
			break;

		case R.id.bottom_toolbar_01:
			handwritingView.changeMode(0);
			break;

		case R.id.bottom_toolbar_02:
			handwritingView.changeMode(1);
			break;

		case R.id.bottom_toolbar_03:
			handwritingView.changeMode(2);
			break;

		case R.id.phrase_btn:
			// Old audio and overlays are stopped while currentTab still names the old tab, so
			// stopAnimations hides the right overlays.
			AudioUtils.stopSound();
			stopAnimations();
			if (currentTab == 2) {
				// Widths 800 and 854 use one drawable set; every other width uses the set ending
				// in "h". The background crossfades from the previous tab to this one.
				if (screenWidth == 800 || screenWidth == 854){
					fadeBackground(R.drawable.spell_phrase, phraseLayout);
					phraseButton
							.setBackgroundResource(R.drawable.tabbar_phrase_selected);
					spellButton
							.setBackgroundResource(R.drawable.tabbar_spell_normal);
				} else { 
					fadeBackground(R.drawable.spell_phraseh, phraseLayout);
					phraseButton
							.setBackgroundResource(R.drawable.tabbar_phrase_selectedh);
					spellButton
							.setBackgroundResource(R.drawable.tabbar_spell_normalh);
				}
				phraseButton.setClickable(false);
				spellButton.setClickable(true);
				phraseLayout.setVisibility(View.VISIBLE);
				songLayout.setVisibility(View.GONE);
				spellLayout.setVisibility(View.GONE);
			} else if (currentTab == 3) {
				if (screenWidth == 800 || screenWidth == 854){
					fadeBackground(R.drawable.song_phrase, phraseLayout);
					phraseButton
							.setBackgroundResource(R.drawable.tabbar_phrase_selected);
					songButton
							.setBackgroundResource(R.drawable.tabbar_song_normal);
				} else {
					fadeBackground(R.drawable.song_phraseh, phraseLayout);
					phraseButton
							.setBackgroundResource(R.drawable.tabbar_phrase_selectedh);
					songButton
							.setBackgroundResource(R.drawable.tabbar_song_normalh);
				}
				phraseButton.setClickable(false);
				songButton.setClickable(true);
				phraseLayout.setVisibility(View.VISIBLE);
				songLayout.setVisibility(View.GONE);
				spellLayout.setVisibility(View.GONE);
			}
			segmentIndex = 1;
			// Re-entering the phrase tab restarts all phrase clips from segment 1.
			setupPhraseLayouts();
			currentTab = 1;
			break;

		case R.id.spell_btn:
			tabSwitched = 1;
			AudioUtils.stopSound();
			stopAnimations();
			if (currentTab == 1) {
				if (screenWidth == 800 || screenWidth == 854){
					fadeBackground(R.drawable.phrase_spell, spellLayout);
					spellButton
							.setBackgroundResource(R.drawable.tabbar_spell_selected);
					phraseButton
							.setBackgroundResource(R.drawable.tabbar_phrase_normal);
				} else {
					fadeBackground(R.drawable.phrase_spellh, spellLayout);
					spellButton
							.setBackgroundResource(R.drawable.tabbar_spell_selectedh);
					phraseButton
							.setBackgroundResource(R.drawable.tabbar_phrase_normalh);
				}
				spellButton.setClickable(false);
				phraseButton.setClickable(true);
				spellLayout.setVisibility(View.VISIBLE);
				songLayout.setVisibility(View.GONE);
				phraseLayout.setVisibility(View.GONE);
			} else if (currentTab == 3) {
				if (screenWidth == 800 || screenWidth == 854){
					fadeBackground(R.drawable.song_spell, spellLayout);
					spellButton
							.setBackgroundResource(R.drawable.tabbar_spell_selected);
					songButton
							.setBackgroundResource(R.drawable.tabbar_song_normal);
				} else {
					fadeBackground(R.drawable.song_spellh, spellLayout);
					spellButton
							.setBackgroundResource(R.drawable.tabbar_spell_selectedh);
					songButton
							.setBackgroundResource(R.drawable.tabbar_song_normalh);
				}
				spellButton.setClickable(false);
				phraseButton.setClickable(true);
				songButton.setClickable(true);
				spellLayout.setVisibility(View.VISIBLE);
				phraseLayout.setVisibility(View.GONE);
				songLayout.setVisibility(View.GONE);
			}
			segmentIndex = 1;
			// Opening the spell tab builds the spell clip map and plays all spell clips from
			// segment 1.
			setupSpellLayouts();
			currentTab = 2;
			break;

		case R.id.song_btn:
			tabSwitched = 1;
			AudioUtils.stopSound();
			stopAnimations();
			if (currentTab == 1) {
				if (screenWidth == 800 || screenWidth == 854){
					fadeBackground(R.drawable.phrase_song, songLayout);
					songButton
							.setBackgroundResource(R.drawable.tabbar_song_selected);
					phraseButton
							.setBackgroundResource(R.drawable.tabbar_phrase_normal);
				} else {
					fadeBackground(R.drawable.phrase_songh, songLayout);
					songButton
							.setBackgroundResource(R.drawable.tabbar_song_selectedh);
					phraseButton
							.setBackgroundResource(R.drawable.tabbar_phrase_normalh);
				}
				songButton.setClickable(false);
				phraseButton.setClickable(true);
				songLayout.setVisibility(View.VISIBLE);
				spellLayout.setVisibility(View.GONE);
				phraseLayout.setVisibility(View.GONE);
			} else if (currentTab == 2) {
				if (screenWidth == 800 || screenWidth == 854){
					fadeBackground(R.drawable.spell_song, songLayout);
					songButton
							.setBackgroundResource(R.drawable.tabbar_song_selected);
					spellButton
							.setBackgroundResource(R.drawable.tabbar_spell_normal);
				} else {
					fadeBackground(R.drawable.spell_songh, songLayout);
					songButton
							.setBackgroundResource(R.drawable.tabbar_song_selectedh);
					spellButton
							.setBackgroundResource(R.drawable.tabbar_spell_normalh);
				}
				songButton.setClickable(false);
				spellButton.setClickable(true);
				songLayout.setVisibility(View.VISIBLE);
				spellLayout.setVisibility(View.GONE);
				phraseLayout.setVisibility(View.GONE);
			}
			segmentIndex = 1;
			// Opening the song tab plays the first song from its first line.
			playSongAudio();
			currentTab = 3;
			break;

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The database must exist before initViews runs its queries.
		if (database == null) {
			database = new PinyinDatabase(this);
		}
		toolbarTitle = (ImageView) findViewById(R.id.main_toolbar_txt);

		gestureDetector = new GestureDetector(this);
		syllable = getIntent().getStringExtra("syllable");
		syllableId = getIntent().getStringExtra("syllableid");
		// Ids 124-129 are group 1, 101-123 group 2, 130-138 group 3, 139-147 group 4, and any
		// other id group 5; for example "135" is group 3.
		if (124 <= Integer.parseInt(syllableId)
				&& Integer.parseInt(syllableId) <= 129)
			syllableGroup = 1;
		else if (101 <= Integer.parseInt(syllableId)
				&& Integer.parseInt(syllableId) <= 123)
			syllableGroup = 2;
		else if (130 <= Integer.parseInt(syllableId)
				&& Integer.parseInt(syllableId) <= 138)
			syllableGroup = 3;
		else if (139 <= Integer.parseInt(syllableId)
				&& Integer.parseInt(syllableId) <= 147)
			syllableGroup = 4;
		else
			syllableGroup = 5;

		switch (syllableGroup) {
		case 1:
			toolbarTitle.setBackgroundResource(R.drawable.title_22x);
			break;

		case 2:
			toolbarTitle.setBackgroundResource(R.drawable.title_12x);
			break;

		case 3:
			toolbarTitle.setBackgroundResource(R.drawable.title_32x);
			break;

		case 4:
			toolbarTitle.setBackgroundResource(R.drawable.title_42x);
			break;

		case 5:
			toolbarTitle.setBackgroundResource(R.drawable.title_52x);
			break;
		}

		// The stored count sets how many flowers start earned; values above 5 are clamped.
		if (getIntent().getStringExtra("historytimes") != null) {
			flowerCount = Integer.parseInt(getIntent().getStringExtra(
					"historytimes"));
			if (flowerCount > 5)
				flowerCount = 5;
		}
		mainHelpLayout = (RelativeLayout) findViewById(R.id.mainhelp);
		// The help overlay is shown once: the stored flag is cleared as soon as the overlay is set
		// up. HideViewRunnable is posted to run 5000 ms later.
		if (SettingsStore.isMainShown(this)) {

			if (screenWidth == 800) {
				mainHelpLayout.setBackgroundResource(R.drawable.help_right);
				SettingsStore.saveMainShown(this, false);
			} else if (screenWidth == 854) {
				mainHelpLayout.setBackgroundResource(R.drawable.help_rightm);
				SettingsStore.saveMainShown(this, false);
			} else if (screenWidth == 960) {
				mainHelpLayout.setBackgroundResource(R.drawable.help_righth);
				SettingsStore.saveMainShown(this, false);
			} else {
				mainHelpLayout.setBackgroundResource(R.drawable.help_right);
				SettingsStore.saveMainShown(this, false);
			}
			mainHelpLayout.setVisibility(View.VISIBLE);
			helpHandler = new Handler();
			helpHandler.postDelayed(new HideViewRunnable(this), 5000);
		}
		// Wider screens need a longer fling before navigation.
		if (screenWidth > 1100) {
			swipeThreshold = 500;
		}

		// Runs last because it needs the database, syllable, group and flower count set above.
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// startTime now holds how long the screen lived; under 1000 ms the thread sleeps that
		// long, for example 300 ms alive gives a 300 ms sleep.
		startTime  = System.currentTimeMillis() - startTime ;
		if (startTime < 1000) {
			try {
				Thread.sleep(startTime);
			} catch (InterruptedException e) {
			}
		}

		// An IllegalStateException from stopping playback is caught and ignored so teardown
		// continues.
		try {
			stopAnimations();
		} catch (IllegalStateException e1) {

		}

		if (database != null) {
			database.close();
			database = null;
		}
		
		releaseResources();
		
		System.gc();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		// touchOutside is set by onTouchEvent before the detector sees the touch. A negative
		// start-minus-end x beyond the threshold (a left-to-right swipe) opens the previous
		// syllable; a positive one opens the next. With threshold 300, going from x 700 to x 300
		// gives 400 and opens the next syllable.
		if (touchOutside == 1) {
			if (e1.getX() - e2.getX() < -swipeThreshold) {
				if (toolbar03Button.isEnabled())
					openPreviousSyllable();
			} else if (e1.getX() - e2.getX() > swipeThreshold) {
				if (toolbar04Button.isEnabled())
					openNextSyllable();
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the list screen instead of the default back behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent home = new Intent(this, ListActivity.class);
			home.putExtra(mainHelpFlagName, false);
			startActivity(home);
			finish();
			return true;
		}

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		volume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume keys move the music stream one step at a time; flag 0 shows no volume UI, and
			// other keys go to the superclass.
			volume++;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					volume, 0);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			volume--;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					volume, 0);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing releases the current player and hides the current tab's overlays.
		stopAnimations();
		com.a.a.b.b(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		com.a.a.b.a(this);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * 1 when the last touch fell outside the writing area, 0 when inside; onFling only navigates
	 * when it is 1.
	 */
	private int touchOutside = 0;

	// Swipes only navigate when the touch lies outside the writing area
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int[] location = new int[2];
		float x = event.getX();
		float y = event.getY();
		LinearLayout writingArea = (LinearLayout) findViewById(R.id.crd_par_layout);
		float pX = writingArea.getWidth();
		float pY = writingArea.getHeight();
		writingArea.getLocationOnScreen(location);
		// The horizontal test uses the writing area's left edge from getLeft, while the vertical
		// test uses its on-screen top from getLocationOnScreen.
		if (x > writingArea.getLeft() && x < writingArea.getLeft() + pX
				&& y > location[1] && y < location[1] + pY) {
			touchOutside = 0;
			return gestureDetector.onTouchEvent(event);
		} else
			touchOutside = 1;
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Set when initViews finishes and turned into the screen's lifetime in onDestroy.
	 */
	private long startTime = 0L;
	int tabSwitched = 0;
}
