/*
 * Runs a settings screen where the user handwrites a name and a class signature, picks a photo,
 * toggles help and sets the music volume. onCreate restores the saved signatures and photo, reads
 * the help flag and routes the buttons to onClick. Tapping the name or class button opens a
 * full-screen popup holding a new HandwritingView. The package's listener classes drive that popup
 * through the package-private fields popupWindow, signatureView and popupShowing. Tapping the
 * photo frame records the frame's size and starts the image picker with request code 1, which
 * onActivityResult matches; leaving by the home button or Back saves the volume and any picked
 * photo.
 */
package co.jp.seltefen.pinyin.activity.booksite;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import co.jp.seltefen.pinyin.R;
import co.jp.seltefen.pinyin.activity.home.HomeActivity;
import co.jp.seltefen.pinyin.audio.AudioUtils;
import co.jp.seltefen.pinyin.audio.ImageHelper;
import co.jp.seltefen.pinyin.audio.SettingsStore;
import co.jp.seltefen.pinyin.base.BaseActivity;
import co.jp.seltefen.pinyin.model.Range;
import co.jp.seltefen.pinyin.view.HandwritingView;

public class SiteActivity extends
		BaseActivity implements View.OnClickListener {
	/**
	 * Mirrors the stored help flag; it is read once in onCreate to choose which toggle images to
	 * show.
	 */
	private boolean helpEnabled = false;
	private int maxVolume;
	/**
	 * Last known music-stream volume, kept current by VolumeChangeListener and onKeyDown; this is
	 * the value saved when leaving.
	 */
	int currentVolume;
	public SeekBar volumeSeekBar;
	public AudioManager audioManager;
	PopupWindow popupWindow;
	ImageButton nameButton;
	ImageButton classButton;
	private ImageButton helpOnButton;
	private ImageButton helpOffButton;
	private ImageButton homeButton;
	private ImageView photoImage;
	private ImageView photoFrame;
	private int photoWidth;
	private int photoHeight;
	private Bitmap photoBitmap;
	/**
	 * True from opening the signature popup until confirm or Back closes it; onKeyDown checks it
	 * to decide whether Back only closes the popup.
	 */
	boolean popupShowing = false;
	/**
	 * Set when the photo frame is tapped, so leaving saves the photo only if the user went to pick
	 * one in this session.
	 */
	private boolean photoChosen = false;
	/**
	 * Replaced by a fresh view each time a popup opens; the color, clear and confirm listeners all
	 * act on whatever this holds.
	 */
	HandwritingView signatureView;
	/**
	 * Stays null until the first volume change, when VolumeChangeListener starts the music.
	 */
	MediaPlayer mediaPlayer = null;

	/**
	 * File names handed to ImageHelper for saving and loading, and to HandwritingView for the
	 * signature it edits.
	 */
	public final String nameImagePath = "myname.png";
	public final String classImagePath = "myclass.png";
	public final String  photoImagePath = "myphoto.png";
	
	/**
	 * 音量シークバーを初期化する
	 */
	private void initVolumeControl() {
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The bar's range matches the music stream's steps, so a progress value can go straight to
		// setStreamVolume.
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volumeSeekBar.setMax(maxVolume);
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeSeekBar.setProgress(currentVolume);
		// The listener is attached only after setProgress, so setting up the bar does not reach
		// the listener and start the music.
		volumeSeekBar.setOnSeekBarChangeListener(new VolumeChangeListener(this));
	}

	/**
	 * 背景音を再生する
	 */
	final void playBackgroundMusic() {
		// create returns a prepared player, so start can follow at once; looping repeats the track
		// until onDestroy releases the player.
		mediaPlayer = MediaPlayer.create(this, R.raw.es1013);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.start();
		mediaPlayer.setLooping(true);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one the photo-frame click starts the picker with; a cancelled pick
		// or missing data leaves the current photo as it is.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && null != data) {
			// The previous photo is freed first, so two full bitmaps are not held at once.
			if (photoBitmap != null) {
				photoBitmap.recycle();
				photoBitmap = null;
				System.gc();
			}
			Uri selectedImage = data.getData();
			// The picked content URI is turned into a file path through the media store's DATA
			// column, so BitmapFactory can read the file.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(
					selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, this first decode reads only the image size into
			// options and returns no pixels.
			options.inJustDecodeBounds = true;
			photoBitmap = BitmapFactory.decodeFile(picturePath, options);
			int imageHeight = options.outHeight;
			int imageWidth = options.outWidth;
			// These are the frame dimensions saved when the frame was tapped.
			int imagePerWidth = SettingsStore.getWidth(this);
			int imagePerHeight = SettingsStore.getHeight(this);
			if (imageHeight > imagePerHeight || imageWidth > imagePerWidth) {
				options.outHeight = imagePerHeight;
				options.outWidth = imagePerWidth;
				// The sample size is the integer ratio on the width if the width overflows,
				// otherwise on the height. For a 2000x1500 image in a 600x400 frame, 2000 / 600
				// gives 3, which BitmapFactory rounds down to a power of two, 2.
				if (imageWidth > imagePerWidth) {
					options.inSampleSize = imageWidth / imagePerWidth;
				} else if (imageHeight > imagePerHeight) {
					options.inSampleSize = imageHeight / imagePerHeight;
				}
			} else {
				// An image that fits is decoded at full size, and the view is sized to the frame's
				// saved dimensions.
				LayoutParams params = new LayoutParams(photoWidth, photoHeight);
				photoImage.setLayoutParams(params);
			}

			// The second decode reads the pixels using the chosen sample size.
			options.inJustDecodeBounds = false;
			photoBitmap = BitmapFactory.decodeFile(picturePath, options);
			photoImage.setBackgroundDrawable(new BitmapDrawable(photoBitmap));
		}
	}

	@Override
	public void onClick(View v) {
		// The name and class buttons share one popup; only the signature file the new
		// HandwritingView edits differs.
		if (v.getId() == R.id.per_name || v.getId() == R.id.per_class) {
			popupShowing = true;
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(
					R.layout.popup_window, null);
			LinearLayout linearLayout = (LinearLayout) layout
					.findViewById(R.id.popupwin);
			switch (v.getId()) {
			case R.id.per_name:
				signatureView = new HandwritingView(this,
						nameImagePath);
				break;
			case R.id.per_class:
				signatureView = new HandwritingView(this,
						classImagePath);
				break;
			}

			linearLayout.addView(signatureView);
			// The popup is full screen and not focusable, so its buttons take the touches while
			// key presses such as Back still reach onKeyDown.
			popupWindow = new PopupWindow(layout,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);

			popupWindow.showAtLocation(
					(View) findViewById(R.id.booksite), Gravity.BOTTOM | Gravity.RIGHT,
					0, 0);
			popupWindow.update();
			ImageButton popconfirm = (ImageButton) layout
					.findViewById(R.id.popconfirm);
			// v is passed so the confirm listener can tell from its id which file to save and
			// which button to update.
			popconfirm.setOnClickListener(new PopupConfirmListener(this, v));

			ImageButton popclear = (ImageButton) layout
					.findViewById(R.id.popclear);
			popclear.setOnClickListener(new PopupClearListener(this));
			
			ImageButton color1 = (ImageButton) layout
					.findViewById(R.id.butcolor1);
			color1.setOnClickListener(new PinkColorListener(this));
			
			ImageButton color2 = (ImageButton) layout
					.findViewById(R.id.butcolor2);
			color2.setOnClickListener(new OrangeColorListener(this));
			
			ImageButton color3 = (ImageButton) layout
					.findViewById(R.id.butcolor3);
			color3.setOnClickListener(new GreenColorListener(this));
			
			ImageButton color4 = (ImageButton) layout
					.findViewById(R.id.butcolor4);
			color4.setOnClickListener(new BlueColorListener(this));
		}
		// The popup ids match none of these cases, so the two parts never both act on one click.
		switch (v.getId()) {
		case R.id.photoFrame:
			photoChosen = true;
			// The frame's on-screen size is stored so onActivityResult can scale the picked image
			// to it.
			photoWidth = photoImage.getWidth();
			photoHeight = photoImage.getHeight();
			SettingsStore.saveWidth(this, photoWidth);
			SettingsStore.saveHeight(this, photoHeight);
			Intent i = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, 1);
			break;
		case R.id.helpon:
			// Help on and help off each write the same value to both stored flags and swap the
			// toggle images to match.
			SettingsStore.saveHelpShown(this, true);
			SettingsStore.saveMainShown(this, true);
			helpOnButton.setBackgroundResource(R.drawable.on_normal);
			helpOffButton.setBackgroundResource(R.drawable.off_select);
			break;
		case R.id.helpoff:
			SettingsStore.saveHelpShown(this, false);
			SettingsStore.saveMainShown(this, false);
			helpOnButton.setBackgroundResource(R.drawable.on_select);
			helpOffButton.setBackgroundResource(R.drawable.off_normal);
			break;
		case R.id.site_to_home:
			SettingsStore.saveVolume(this, currentVolume);
			// The photo is saved only if the frame was tapped this session and a bitmap was
			// decoded.
			if (photoChosen && photoBitmap != null) {
				ImageHelper.saveBitmap(this, photoBitmap, photoImagePath);
			}
			finish();
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_site);
		volumeSeekBar = (SeekBar) findViewById(R.id.volumemSeekBar);
		nameButton = (ImageButton) findViewById(R.id.per_name);
		classButton = (ImageButton) findViewById(R.id.per_class);
		photoImage = (ImageView) findViewById(R.id.set_imagebg);
		photoFrame = (ImageView) findViewById(R.id.photoFrame);
		
		// Saved signatures are reloaded scaled to the size of the sign-button background drawable;
		// when none is stored the button gets no background.
		Range size = AudioUtils.getImageSize(this, R.drawable.button_sign_background);
		Bitmap namebit = ImageHelper.loadScaledBitmap(this, nameImagePath, size.start, size.end);
		if(namebit!=null){
			nameButton.setBackgroundDrawable(new BitmapDrawable(getResources(), namebit));
		}else{
			nameButton.setBackgroundDrawable(null);
		}
		
		Bitmap // 自信のイメージを設定する
		classbit = ImageHelper.loadScaledBitmap(this, classImagePath, size.start, size.start);
		if (classbit != null) {
			classButton.setBackgroundDrawable(new BitmapDrawable(getResources(), classbit));
		}else{
			classButton.setBackgroundDrawable(null);
		}

		// The photo is loaded unscaled; if no file is stored, the view keeps the background the
		// layout gave it.
		Bitmap phototemp = ImageHelper.loadBitmap(this, photoImagePath);
		if (phototemp != null) {
			photoImage.setBackgroundDrawable(new BitmapDrawable(getResources(),
					phototemp));
		}

		nameButton.setOnClickListener(this);
		classButton.setOnClickListener(this);
		photoFrame.setOnClickListener(this);
		helpOnButton = (ImageButton) findViewById(R.id.helpon);
		helpOnButton.setOnClickListener(this);
		helpOffButton = (ImageButton) findViewById(R.id.helpoff);
		helpOffButton.setOnClickListener(this);
		helpEnabled = SettingsStore.isHelpShown(this);
		if (helpEnabled) {
			helpOnButton.setBackgroundResource(R.drawable.on_normal);
			helpOffButton.setBackgroundResource(R.drawable.off_select);
		} else {
			helpOnButton.setBackgroundResource(R.drawable.on_select);
			helpOffButton.setBackgroundResource(R.drawable.off_normal);
		}
		initVolumeControl();// ソフトウエアキーを通じて音量を調整するために
		homeButton = (ImageButton) findViewById(R.id.site_to_home);
		homeButton.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		Log.e("site ondestroy","start");
		// The photo bitmap is recycled and the view backgrounds are cleared before the activity
		// goes away; the player is released only if music was started.
		if (photoBitmap != null) { 
			photoBitmap.recycle();
			photoImage.setBackgroundDrawable(null);
			photoBitmap = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		nameButton.setBackgroundDrawable(null);
		classButton.setBackgroundDrawable(null);
		helpOnButton.setBackgroundDrawable(null);
		helpOffButton.setBackgroundDrawable(null);
		Log.e("site ondestroy","end");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// With the popup open Back closes it and saves only the volume; otherwise it saves the
		// volume and photo and returns to Home.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SettingsStore.saveVolume(this, currentVolume);
			if (popupShowing) {
				popupShowing = false;
				popupWindow.dismiss();
				return result;
			}
				if (photoChosen && photoBitmap != null) {
					ImageHelper.saveBitmap(this, photoBitmap, photoImagePath);
				}
			finish();
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			finish();
			return result;
		}
		// Resyncing first picks up any volume change made outside this screen before stepping.
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 現在の音量
		volumeSeekBar.setProgress(currentVolume);
		switch (keyCode) {
		// Stepping the bar fires VolumeChangeListener, which sets the stream: from 5, Volume Up
		// sets progress 6 and the stream follows. SeekBar clamps the value to its range, and
		// returning true keeps the system from also changing the volume.
		case KeyEvent.KEYCODE_VOLUME_UP:
			volumeSeekBar.setProgress(currentVolume + 1);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			volumeSeekBar.setProgress(currentVolume - 1);

			break;

		// Other keys get the base handling and its return value.
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * パウズ
	 *
	 * @see android.app.Activity#onPause()
	 */
	protected void onPause() {
		super.onPause();
		com.a.a.b.b(this);
	}

	/**
	 * resume時に処理
	 *
	 * @see android.app.Activity#onResume()
	 */
	protected void onResume() {
		super.onResume();
		com.a.a.b.a(this);
	}
}
