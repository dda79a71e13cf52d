/*
 * Runs the home screen. onCreate opens the database and calls initViews, which reads random
 * syllables from it, shows up to four on rotated text views and one on a drifting balloon, and
 * starts the decorative animations: frame animations, swaying flowers, a car moved along an arc by
 * the mastered count, and a pulsing site button. Touching a word (through TextTouchListener) or
 * the balloon (through onTouchEvent) plays that syllable's sound via playPinyinSound. Releasing a
 * gesture that began and ended outside the balloon stops the music and moves to the list screen.
 * homeWords, randomTexts and selectedPinyin are the state shared with the touch handlers, and the
 * looping background music pauses and resumes with the activity.
 */
package co.jp.seltefen.pinyin.activity.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.jp.seltefen.pinyin.R;
import co.jp.seltefen.pinyin.audio.AudioUtils;
import co.jp.seltefen.pinyin.audio.PinyinDatabase;
import co.jp.seltefen.pinyin.base.BaseActivity;
import co.jp.seltefen.pinyin.model.PinyinPair;
import co.jp.seltefen.pinyin.activity.list.ListActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class HomeActivity extends BaseActivity {

	private ImageView carImage;
	MediaPlayer clickPlayer;
	private MediaPlayer bgPlayer;
	private ImageView childImage1, childImage2, childImage3, childImage4;
	private ResetTextView homeText1, homeText2, homeText3, homeText4;
	/**
	 * Candidate words for the balloon, as PinyinPair items. showRandomWord picks one of them, and
	 * onTouchEvent plays a sound only when the list is non-empty.
	 */
	ArrayList randomTexts = new ArrayList();
	/**
	 * Words shown on homeText1..homeText4 by index 0..3. TextTouchListener reads the same indices
	 * to pick the sound, so the order here must match the text views.
	 */
	ArrayList homeWords = new ArrayList();
	/**
	 * Key of the pair currently on the balloon, set by showRandomWord and played when the balloon
	 * is touched.
	 */
	private String selectedPinyin;
	private PinyinDatabase dataStore;
	private ImageView startImage;
	ImageView endImage;
	int sdkVersion = Build.VERSION.SDK_INT;
	/**
	 * Gesture state for onTouchEvent: 0 means idle, 1 means the press began on the balloon, 2
	 * means it began elsewhere. ACTION_UP acts only when the release matches where the press
	 * began.
	 */
	private int touchState = 0;

	LinearLayout balloonLayout;
	TextView balloonText;

	int[] balloonAnimIds = { R.anim.balloon_01_anim, R.anim.balloon_02_anim,
			R.anim.balloon_03_anim, R.anim.balloon_04_anim,
			R.anim.balloon_05_anim };

	ImageButton siteButton;

	boolean helpFlag; // お助けON/OFF

	/**
	 * Intent extra key for the help flag. It is read here with a default of true when absent and
	 * passed unchanged to the list and site screens.
	 */
	static String helpFlagKey = "mainhelp_flag_name";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) { // アクティビティの生成

		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		// The database must be open before initViews, which queries it twice.
		if (dataStore == null) {
			dataStore = new PinyinDatabase(this);
		}

		Intent intent = getIntent();
		helpFlag = intent.getBooleanExtra(helpFlagKey, true);

		// 画面へのイメージ等のシュット
		initViews();

		siteButton = (ImageButton) findViewById(R.id.button_site);
		siteButton.setOnClickListener(new SiteButtonListener(this));

		// Both fades take 3 s and repeat forever in reverse, moving opacity between 10% and full.
		// The listeners below link each fade to the other.
		AlphaAnimation fadeInAnimation = new AlphaAnimation(0.1f, 1.0f);
		fadeInAnimation.setDuration(3000);
		fadeInAnimation.setRepeatCount(Animation.INFINITE);
		fadeInAnimation.setRepeatMode(Animation.REVERSE);
		AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.1f);
		fadeOutAnimation.setDuration(3000);
		fadeOutAnimation.setRepeatCount(Animation.INFINITE);
		fadeOutAnimation.setRepeatMode(Animation.REVERSE);

		fadeInAnimation
				.setAnimationListener(new FadeInRestartListener(this, fadeOutAnimation));

		fadeOutAnimation
				.setAnimationListener(new FadeOutRestartListener(this, fadeInAnimation));
		// Starting is deferred by 50 ms through a main-thread Handler, so StartFadeRunnable
		// applies the fade-in to siteButton after onCreate has returned.
		new Handler().postDelayed(new StartFadeRunnable(this, fadeInAnimation), 50);

		// 音楽再生
		try {
			bgPlayer = MediaPlayer.create(this, R.raw.es1013); // BGMスタート
			bgPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			bgPlayer.prepare();
			bgPlayer.start();
		} catch (IllegalArgumentException e) {
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		}
		// Looping is set outside the try block, so it is applied whether or not prepare or start
		// threw; those exceptions are silently ignored.
		bgPlayer.setLooping(true);

	}

	// / 画面へのイメージ等のシュット
	private void initViews() {

		carImage = (ImageView) findViewById(R.id.car);
		// タッチイベント
		childImage1 = (ImageView) findViewById(R.id.children_img_1); // 子供1
		childImage2 = (ImageView) findViewById(R.id.children_img_2); // 子供2
		childImage3 = (ImageView) findViewById(R.id.children_img_3); // 子供3
		childImage4 = (ImageView) findViewById(R.id.children_img_4); // 子供4

		// The balloon word is set only when the database returned something, because
		// showRandomWord indexes into the list and would fail on an empty one.
		randomTexts = dataStore.findAllRandomSyllables(); // おまけですからランダム取得したもの
		// おまけ バルーンスタート
		balloonLayout = (LinearLayout) findViewById(R.id.balloon);
		balloonText = (TextView) findViewById(R.id.balloonText);
		if (randomTexts.size() != 0) {
			showRandomWord(randomTexts, balloonText);
		}
		// おまけ バルーンエンド

		startImage = (ImageView) findViewById(R.id.start); // スタート
		// The start and goal images get their frame animations and a fixed tilt of -19 and 22
		// degrees, applied through startRotation with equal start and end angles.
		this.startFrameAnimation(startImage);
		startRotation(startImage, -19, -19);

		endImage = (ImageView) findViewById(R.id.end); // ゴール
		this.startFrameAnimation(endImage);
		startRotation(endImage, 22, 22);

		// 文字データベース取得
		homeWords = dataStore.findRandomSyllables(); // おまけ

		// 文字
		homeText1 = (ResetTextView) findViewById(R.id.home_text_1);
		homeText1.setRotation(-13);
		homeText1.setTypeface(typeface);
		// With no words, the first text view shows an empty string. Views 2 to 4 keep their layout
		// text when fewer than 2, 3 or 4 words come back.
		showWord(homeWords.size() > 0 ? ((PinyinPair) homeWords.get(0)).value :"",
				homeText1);
		homeText2 = (ResetTextView) findViewById(R.id.home_text_2);
		homeText2.setRotation(-15);
		homeText2.setTypeface(typeface);

		if (homeWords.size() > 1) {
			showWord(((PinyinPair) homeWords.get(1)).value, homeText2);
		}
		homeText3 = (ResetTextView) findViewById(R.id.home_text_3);
		homeText3.setRotation(20);
		homeText3.setTypeface(typeface);
		if (homeWords.size() > 2) {

			showWord(((PinyinPair) homeWords.get(2)).value, homeText3);

		}
		homeText4 = (ResetTextView) findViewById(R.id.home_text_4);
		homeText4.setRotation(4);
		homeText4.setTypeface(typeface);
		if (homeWords.size() > 3) {
			showWord(((PinyinPair) homeWords.get(3)).value, homeText4);

		}
		// Each text view is paired with the child image whose frame animation plays when that text
		// is touched.
		bindTouchListener(homeText1, childImage1);
		bindTouchListener(homeText2, childImage2);
		bindTouchListener(homeText3, childImage3);
		bindTouchListener(homeText4, childImage4);

		// 車と虹アニメーション
		startProgressAnimation(carImage);

		// おまけ 風船起動
		startBalloonAnimation(balloonLayout);

		// Flowers sit in two clusters, one around a third of the width and one around two thirds.
		// For a 720 px width, screenMidWidth is 240, which gives left margins 160, 190, 240, 270
		// and 300. At two thirds, 480, the margins are 420, 450, 520 and 560, and flower10 sits at
		// 100. Every flower gets top margin height minus flower_top and a negative bottom margin
		// of flower_bottom.
		int windowWidth = screenWidth;// in pixel
		int windowHeight = screenHeight;// in pixel
		int screenMidWidth = windowWidth / 3;

		ImageView flower01 = (ImageView) findViewById(R.id.flower01);
		this.setMargins(flower01, screenMidWidth - 80,
				windowHeight - getResources()
						.getDimensionPixelSize(R.dimen.flower_top),
				-getResources().getDimensionPixelSize(R.dimen.flower_bottom));
		// Each flower sways between its own pair of angles, so the flowers do not move in step.
		this.startSway(flower01, -5, 5);
		ImageView flower02 = (ImageView) findViewById(R.id.flower02);
		this.setMargins(flower02, screenMidWidth - 50,
				windowHeight - getResources()
						.getDimensionPixelSize(R.dimen.flower_top),
				-getResources().getDimensionPixelSize(R.dimen.flower_bottom));
		this.startSway(flower02, -12, 13);
		ImageView flower03 = (ImageView) findViewById(R.id.flower03);
		this.setMargins(flower03, screenMidWidth,
				windowHeight - getResources()
						.getDimensionPixelSize(R.dimen.flower_top),
				-getResources().getDimensionPixelSize(R.dimen.flower_bottom));
		this.startSway(flower03, 6, -8);
		ImageView flower04 = (ImageView) findViewById(R.id.flower04);
		this.setMargins(flower04, screenMidWidth + 30,
				windowHeight - getResources()
						.getDimensionPixelSize(R.dimen.flower_top),
				-getResources().getDimensionPixelSize(R.dimen.flower_bottom));
		this.startSway(flower04, -13, 12);
		ImageView flower05 = (ImageView) findViewById(R.id.flower05);
		this.setMargins(flower05, screenMidWidth + 60,
				windowHeight - getResources()
						.getDimensionPixelSize(R.dimen.flower_top),
				-getResources().getDimensionPixelSize(R.dimen.flower_bottom));
		this.startSway(flower05, 5, -13);
		ImageView flower06 = (ImageView) findViewById(R.id.flower06);
		this.setMargins(flower06, windowWidth * 2 / 3 - 60, windowHeight
				- getResources().getDimensionPixelSize(R.dimen.flower_top),
				-getResources().getDimensionPixelSize(R.dimen.flower_bottom));
		this.startSway(flower06, -12, 3);
		ImageView flower07 = (ImageView) findViewById(R.id.flower07);
		this.setMargins(flower07, windowWidth * 2 / 3 - 30, windowHeight
				- getResources().getDimensionPixelSize(R.dimen.flower_top),
				-getResources().getDimensionPixelSize(R.dimen.flower_bottom));
		this.startSway(flower07, -12, 10);
		ImageView flower08 = (ImageView) findViewById(R.id.flower08);
		this.setMargins(flower08, windowWidth * 2 / 3 + 40, windowHeight
				- getResources().getDimensionPixelSize(R.dimen.flower_top),
				-getResources().getDimensionPixelSize(R.dimen.flower_bottom));
		this.startSway(flower08, 8, -12);
		ImageView flower09 = (ImageView) findViewById(R.id.flower09);
		this.setMargins(flower09, windowWidth * 2 / 3 + 80, windowHeight
				- getResources().getDimensionPixelSize(R.dimen.flower_top),
				-getResources().getDimensionPixelSize(R.dimen.flower_bottom));
		this.startSway(flower09, -6, 10);

		ImageView flower10 = (ImageView) findViewById(R.id.flower10);
		this.setMargins(flower10, windowWidth / 3 - 140, windowHeight
				- getResources().getDimensionPixelSize(R.dimen.flower_top),
				-getResources().getDimensionPixelSize(R.dimen.flower_bottom));
		this.startSway(flower10, -13, 5);
	}

	/**
	 * With repeat index -1 the pattern runs once: 25 ms off, then 35 ms of vibration, a short tick
	 * for a balloon tap.
	 */
	private void vibrate() {

		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		long[] pattern = { 25, 35 };
		vibrator.vibrate(pattern, -1);
	}

	/**
	 * 風船起動
	 * 
	 * @param v
	 */
	public void startBalloonAnimation(View v) {

		// Restarts a RandomDriftAnimation every 2 s without end. Setting the text back to red also
		// undoes the green that onTouchEvent applies on press.
		Animation drawAnim = new RandomDriftAnimation(this);
		drawAnim.setDuration(2000);
		drawAnim.setRepeatCount(Animation.INFINITE);
		v.startAnimation(drawAnim);
		balloonText.setTextColor(Color.parseColor("#ff5b60"));
	}

	/**
	 * アニメーションセット 自動的にアニメーション
	 * 
	 * @param view
	 * @param startAngle
	 * @param endAngle
	 */
	public void startRotation(View view, int startAngle, int endAngle) {

		// The pivot is the view's centre, taken from its size when the animation starts, since
		// onCreate calls this before layout.
		Animation rotateAnim = new RotateAnimation(startAngle, endAngle,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// A zero duration with fillAfter makes the view jump straight to the angle and hold it,
		// which gives a static tilt rather than a spin.
		rotateAnim.setDuration(0);
		rotateAnim.setFillAfter(true);

		this.startFrameAnimation(view);
		view.startAnimation(rotateAnim);

	}

	public void bindTouchListener(View textView, View animatedView) {
		textView.setOnTouchListener(new TextTouchListener(this, animatedView, textView));
	}

	/**
	 * Words are always drawn in the normal red.
	 */
	public void showWord(String word, TextView textView) {
		textView.setTextColor(Color.parseColor("#ff5b60"));
		// Two-character words are squeezed to 80% width across both characters; any other length
		// is set as is.
		if (word.length() == 2) {
			SpannableString spannable = new SpannableString(word);
			spannable.setSpan(new ScaleXSpan(0.8f), 0, 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(spannable);

		} else {
			textView.setText(word);
		}
	}

	public void showRandomWord(ArrayList words, TextView textView) {

		textView.setTextColor(Color.parseColor("#ff5b60"));
		textView.setTypeface(typeface);
		// ランダムで指引したところの文字単位操作

		int index = (int) (Math.random() * words.size());
		if (((PinyinPair) words.get(index)).value.length() == 2) {
			SpannableString spannable = new SpannableString(
					((PinyinPair) words.get(index)).value);
			spannable.setSpan(new ScaleXSpan(0.8f), 0, 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(spannable);

		} else {
			textView.setText(((PinyinPair) words.get(index)).value);
		}

		// 発音用 セット

		selectedPinyin = ((PinyinPair) words.get(index)).key;

	}

	public void startProgressAnimation(View view) {

		// countMastered returns text, which is parsed and turned into a percentage of 63 and
		// truncated. For example, "21" gives 21/63*100 = 33.
		int progress = (int) (((float) Double.parseDouble(dataStore
				.countMastered())) / 63 * 100);

		this.startFrameAnimation(carImage);
		// With a time unit of 2000, the duration is 1000 + 20*progress ms, so progress 33 gives
		// 1660 ms. fillAfter keeps the view at its final position on the arc.
		RainbowAnimation anim = new RainbowAnimation(screenWidth, progress, 2000,
				null, 0, this);
		anim.setInterpolator(new LinearInterpolator());
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		anim.setAnimationListener(new FinishAnimationListener(this, progress));
		view.startAnimation(anim);
	}

	/**
	 * Set flower swing or sway
	 * 
	 * @param v
	 * @param start
	 * @param end
	 */
	public void startSway(View v, int start, int end) {
		// The pivot is an absolute point 26 px right of and 188 px below the view's top-left
		// corner. Reverse mode swings the view back and forth, each way lasting 2 s.
		Animation rotateAnim = new RotateAnimation(start, end, 26f, 188f);
		rotateAnim.setDuration(2000);
		rotateAnim.setRepeatCount(Animation.INFINITE);
		rotateAnim.setRepeatMode(Animation.REVERSE);

		v.startAnimation(rotateAnim);
	}
	
	/**
	 * The view's background must be an AnimationDrawable, or the cast throws. The drawable is
	 * handed to a StartAnimationOnPreDraw registered on the view tree, which is called just before
	 * each draw pass.
	 */
	public void startFrameAnimation(View v) {
		AnimationDrawable frameAnim = (AnimationDrawable) v
				.getBackground();
		StartAnimationOnPreDraw frameListener = new StartAnimationOnPreDraw(this,frameAnim);

		v.getViewTreeObserver().addOnPreDrawListener(frameListener);
	}
	
	/**
	 * onDestroy Execute when app halt while is used
	 * 
	 */
	@Override
	protected void onDestroy() {
		// Closing and nulling the database keeps a later call from reusing a closed store.
		if (dataStore != null) {
			dataStore.close(); // データベースを閉じる
			dataStore = null; // データベースのリセット
		}

		super.onDestroy();
	}

	/*
	 * The back key asks whether to quit; the volume keys change the music
	 * stream volume.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity is not closed directly. Leaving
		// happens only through the dialog's positive button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// 通常ダイアログの設定
			builder.setTitle("是否退出应用")
					// 肯定ボタンとクリックリスナ準備
					.setPositiveButton("确定", new ExitDialogClickListener(this))
					// 否定ボタンとクリックリスナ準備
					.setNegativeButton("取消", new CancelClickListener(this)).show();

			return true;

		} else {
			// Volume keys step the music stream by one from its current level, with no flags, and
			// are consumed. Every other key falls through to super.
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				volume--;
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
				return true;

			case KeyEvent.KEYCODE_VOLUME_UP:
				volume++;
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

				return true;
			}

		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onPause() { // Ｂｇｍパウズ、離れ
		super.onPause();
		com.a.a.b.b(this);
		// After onTouchEvent has released bgPlayer without nulling it, isPlaying can throw
		// IllegalStateException. The catch keeps pause and resume from crashing in that case.
		try {

			if (bgPlayer != null && bgPlayer.isPlaying()) {
				bgPlayer.pause();
			}

		} catch (IllegalStateException e) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		com.a.a.b.a(this);
		try {

			if (bgPlayer != null && !bgPlayer.isPlaying()) {
				bgPlayer.start();
			}

		} catch (IllegalStateException e) {

		}
	}

	// おまけ初め
	/**
	 * 
	 * @param pinYin
	 */
	void playPinyinSound(String pinYin) {

		// The raw resource is found by the lower-cased key, using the English locale so that
		// lower-casing does not vary with the device language.
		int resID = AudioUtils.getRawResourceId(this, pinYin.toLowerCase(Locale.ENGLISH));

		// A result of 0 means no matching raw resource, so nothing plays.
		if (resID != 0) {

			MediaPlayer player = MediaPlayer.create(this, resID);

			// Each call creates its own player, and the completion listener releases it when the
			// sound ends.
			player.setOnCompletionListener(new ReleaseOnCompletionListener(this));
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if (player != null) {
				try {
					// MediaPlayer.create returns a prepared player. stop moves it to the stopped
					// state, which is why prepare must run again before start.
					player.stop();

					if (!player.isPlaying()) {
						player.prepare();
						player.start();
					}

				} catch (IllegalStateException e) {
				} catch (IOException e) {
				}
			}

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float mx = event.getX();
		float my = event.getY();

		// A press inside the balloon turns it green, plays its sound and records state 1. A press
		// outside records state 2 and returns false.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isTouchInside(balloonLayout, mx, my)) {
				balloonText.setTextColor(Color.parseColor("#88ff5e"));
				if (randomTexts.size() > 0) {

					playPinyinSound(selectedPinyin);
				}
				touchState = 1;
			} else {
				balloonText.setTextColor(Color.parseColor("#ff5b60"));
				touchState = 2;
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Releasing on the balloon after pressing on it restarts the drift, which also resets
			// the colour. It then vibrates once and clears the state.
			if (isTouchInside(balloonLayout, mx, my)) {
				if (touchState == 1) {
					balloonLayout.clearAnimation();
					startBalloonAnimation(balloonLayout);
					vibrate();
					touchState = 0;
				}
			}
			else {
				balloonText.setTextColor(Color.parseColor("#ff5b60"));
				// Releasing outside after pressing outside leaves the screen. The music is stopped
				// and released because the activity finishes right after, and the help flag is
				// carried to the list screen.
				if (touchState == 2) {
					touchState = 0;
					if (bgPlayer != null && bgPlayer.isPlaying()) {
						bgPlayer.stop();
					}
					bgPlayer.release();
					Intent intent = new Intent(HomeActivity.this,
							ListActivity.class);
					intent.putExtra(HomeActivity.helpFlagKey, helpFlag);
					startActivity(intent);
					finish();
				}
				return super.onTouchEvent(event);
			}
			break;
		// Move, cancel and any other actions are left to the default handling.
		default:
			return super.onTouchEvent(event);
		}

		return true;
	}

	/**
	 * Checks whether the point lies inside the view once mapped back through
	 * the view's current animation matrix.
	 * 
	 * @param v
	 * @param x
	 * @param y
	 * @return
	 */
	private boolean isTouchInside(View v, float x, float y) {
		// The view must have a running animation, or getAnimation returns null; the balloon always
		// has its drift animation.
		Transformation animTransformation = new Transformation();
		v.getAnimation().getTransformation(v.getDrawingTime(),
				animTransformation);
		// Get the transformation matrix of the animation.
		Matrix animMatrix = animTransformation.getMatrix();
		// Map the touch point back through the inverse of the animation matrix
		int _left = v.getLeft();
		int _top = v.getTop();
		// The touch is taken relative to the view's top-left and pushed through the inverse of the
		// animation matrix, then moved back to parent coordinates. For example, if the drift
		// currently shifts the balloon by (30, -20), a touch at (left+40, top+10) maps to
		// (left+10, top+30) and is tested against the unmoved hit rectangle. When the matrix
		// cannot be inverted, the raw point is tested.
		float fx = x - _left;
		float fy = y - _top;
		Matrix inverseMatrix = new Matrix();
		if (animMatrix.invert(inverseMatrix)) {
			float[] Pin = { fx, fy };
			float[] Pout = new float[2];
			inverseMatrix.mapPoints(Pout, Pin);
			fx = Pout[0] + _left;
			fy = Pout[1] + _top;
		}

		Rect touchRect = new Rect(); // Create a rect to hold the touch area.
		// Get the rect for the touch area.
		v.getHitRect(touchRect);
		// Check the animated touch area contains the actual touch area.
		return touchRect.contains((int) fx, (int) fy);

	}

	/**
	 * New wrap-content RelativeLayout params replace the view's old ones, so only these three
	 * margins position it afterwards.
	 */
	private void setMargins(View v, int l, int t, int b) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = l;
		params.topMargin = t;
		params.bottomMargin = b;
		v.setLayoutParams(params);
	}

}
