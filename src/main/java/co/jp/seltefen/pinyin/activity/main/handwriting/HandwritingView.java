/*
 * Draws a pinyin lesson on a transparent surface, plays stroke-by-stroke demo animations and then
 * checks the user's finger tracing against hit squares around each stroke point. Everything is
 * painted in a 580-unit-wide layout into bufferBitmap, which starts from the static word layer in
 * guideBitmap, and is then scaled by scaleX/scaleY and posted to the surface. run() executes on
 * animThread, which surfaceCreated or changeMode starts: it builds the layers, plays drawHints,
 * then finishStage switches to tracing and draws the first hint. onTouch advances
 * groupIndex/charIndex/extraStageFlag through the strokes, counts completed rounds in
 * progress.index up to 5 and reports through actionCallback.
 */
package co.jp.seltefen.pinyin.activity.main.handwriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import co.jp.seltefen.pinyin.R;
import co.jp.seltefen.pinyin.activity.main.ActionCallback;
import co.jp.seltefen.pinyin.audio.AudioUtils;
import co.jp.seltefen.pinyin.model.AnimationFrames;
import co.jp.seltefen.pinyin.model.CandidateSet;
import co.jp.seltefen.pinyin.model.Glyph;
import co.jp.seltefen.pinyin.model.IndexHolder;

import java.io.IOException;
import java.util.ArrayList;

/*
 This view handles the canvas operations for drawing guided stroke hints and checking 
 user handwriting accuracy.
 */
public class HandwritingView extends SurfaceView implements SurfaceHolder.Callback,View.OnTouchListener, Runnable {
	
	protected ActionCallback actionCallback;
	
	/**
	 * Static, so every instance shares them; run() sets them to the ratio of view size to the
	 * 580x410 layout, and touch coordinates are divided by them to get layout units.
	 */
	public static float scaleX=1, scaleY=1;
	/**
	 * originX is the left offset of the first word from computeOffset. Each hit square spans
	 * hitRadius on every side of a point (60x60 at 30). strokeTolerance is how many trailing
	 * points a stroke may miss, and the delays are in milliseconds.
	 */
	public static int originX=0, hitRadius=30, strokeTolerance=6, pauseDelayMs=300, itemSpacing=30, holdDelayMs=1000;
	
	/**
	 * Used only when guideMode is false: onTouch draws the user's stroke on savedBitmap, and
	 * drawCharacter copies each new hint into it.
	 */
	Bitmap savedBitmap, mistakeMarkBitmap;
	Canvas savedCanvas;
	
	//Thread that runs the animations.
	public Thread animThread = null;
	
	// Layers for drawing on.
	private SurfaceHolder surfaceHolder;
	/**
	 * Reassigned on every frame; each lockCanvas here is paired with unlockCanvasAndPost on the
	 * same canvas.
	 */
	private Canvas lockedCanvas;
	/**
	 * Created once in run() at 580 units by the view height. Every draw call here works in these
	 * layout units before scaleBitmap enlarges it for the surface.
	 */
	private Bitmap bufferBitmap = null;
	private Canvas bufferCanvas = null;
	
	/**
	 * drawHints animates words and suffix only when this is 0.
	 */
	int startLevel=0;
	
	/**
	 * animateGroup stops and returns false when this is cleared; changeMode(0) sets it back to
	 * true.
	 */
	private boolean drawEnabled=true; //draw otherwise will get interrupted
	
	// State flags
	private boolean running,firstRun,guideMode=true;
	
	// Frequently used paints.
	private Paint bitmapPaint,maskPaint;
	
	// Lesson data
	private CandidateSet lesson;
	/**
	 * progress.index counts finished rounds, capped at 5, and picks the sounds in finishStage and
	 * onTouch.
	 */
	private IndexHolder progress;
    /**
     * Holds only the word images and selected suffix, rebuilt by drawGuideLayer; redrawGuide and
     * redraw copy it into bufferBitmap to wipe hints and strokes.
     */
    private Bitmap guideBitmap = null;
    private Canvas guideCanvas = null;
	/**
	 * Parsed for the number dots, dashed paths and arrowheads of the hint, and briefly set on
	 * maskPaint.
	 */
	private String highlightColor = "#fab8b8";
	Bitmap tempBitmap=null;
	Canvas tempCanvas=null;
	
	// State flags.
	private boolean touchEnabled=true;
	
	/**
	 * Round 20-unit red stroke used to paint the user's trace.
	 */
	private Paint strokePaint=new Paint();
	/**
	 * Holds the current trace in layout units, from ACTION_DOWN to the last ACTION_MOVE, and is
	 * reset by redraw and redrawGuide.
	 */
	private Path strokePath=new Path();
	boolean touching=false;
	/**
	 * Highest glyph index the finger has reached in the current stroke; ACTION_MOVE only searches
	 * from here forward, so it never decreases within a stroke.
	 */
	int pointIndex=0;
	/**
	 * Raw screen coordinates of the last accepted move; showMistake divides them by the scale
	 * factors.
	 */
	float lastX=0, lastY=0;
	// Shared objects.
	private Context context;
	/**
	 * groupIndex is the current word and charIndex the stroke within it. groupIndex equal to
	 * words.size() means the suffix stage, and extraStageFlag becomes 1 once the suffix stroke is
	 * traced.
	 */
	private int charIndex=0, groupIndex=0, extraStageFlag=0;
	
	/**
	 * The surface callback registered here makes surfaceCreated start animThread, so rendering
	 * begins only once the surface exists.
	 */
	public HandwritingView(Context context, CandidateSet candidateSet, IndexHolder indexHolder) {
		
		super(context);
		this.context=context;
		lesson=candidateSet;
	
		// Register for surfaceHolder and touch events
		surfaceHolder = getHolder();
		progress=indexHolder;
		firstRun=true;
		
		// Set up the shared frequently used paint objects.

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setStyle(Paint.Style.STROKE);
		// Set the background transparent.
		this.setZOrderOnTop(true);
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		
        surfaceHolder.addCallback(this);
        
		// Activate stuff...
		running=true;
		setFocusable(true);
		setOnTouchListener(this);
		
		//This paint use used for masking the text and location bitmaps.
		maskPaint = new Paint();
		maskPaint.setColor(Color.RED);
		maskPaint.setAntiAlias(true);
		maskPaint.setStyle(Paint.Style.FILL);

		strokePaint.setColor(Color.RED);
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setColor(Color.RED);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(20);

	}
	
	/**
	 * Moves from the demo into guided tracing from the first stroke. Clearing touchEnabled is what
	 * lets onTouch process events, since onTouch returns early while it is true. alertResult
	 * chooses one of two sounds by whether any round has been completed yet. The mistake mark is
	 * decoded lazily because surfaceDestroyed recycles and nulls it.
	 */
	public void finishStage(boolean alertResult)
	{
		touchEnabled=false;

		if(alertResult)
		{
			if(progress.index==0)
				AudioUtils.playSound(context,R.raw.es1003);
			else
				AudioUtils.playSound(context,R.raw.es1004);

		}
		
		if(mistakeMarkBitmap==null)
			mistakeMarkBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.mistake_mark);
	
		guideMode=true;
		resetProgress();
		redrawGuide();
		drawNextHint();
	}
	
	public void setActionCallback(ActionCallback cb)
	{
		this.actionCallback=cb;
	}

	
	// This method computes rects and tags them to the individual stroke points.
	public void computeRects(ArrayList<AnimationFrames> frames, int charOffset) {
		int frameOffset=(getPinyinType()==2)?1:0;
		int frameCount=frames.size();
		for (int i = 0; i < frameCount; i++) {
			Bitmap bitmap = frames.get(i).bitmap;
			int pCount = frames.get(i).frames.size();
			int bmWidth = bitmap.getWidth();
			for (int j = 0; j < pCount; j++) {
				for (int k = 0; k <=j; k++) {
					Glyph glyph = frames.get(i).frames.get(k);
					if (glyph.index == 0||glyph.index == 1||glyph.index == 2||glyph.index == -1) {
						float glyphOffset=Math.abs(290-bmWidth/2-glyph.posX);
						
						if(frameOffset!=0)
							glyph.bounds=new Rect(Math.round(charOffset+glyphOffset-hitRadius), Math.round(glyph.posY-hitRadius)-(30), Math.round(charOffset+glyphOffset+hitRadius),  Math.round(glyph.posY+hitRadius)-(30));
						else
							glyph.bounds=new Rect(Math.round(charOffset+glyphOffset-hitRadius), Math.round(glyph.posY-hitRadius), Math.round(charOffset+glyphOffset+hitRadius),  Math.round(glyph.posY+hitRadius));
					}

				}
			}

		}
	}
	
	/**
	 * Animates every word at its computed offset and then the selected suffix. It returns as soon
	 * as running is cleared or animateGroup reports a stop. Any exception ends the demo silently,
	 * and a tone index of -1 skips the suffix.
	 */
	public void drawHints(int startIndex)
	{
		try
		{
			int charOffset=originX;
			if (lesson != null) {
				ArrayList<ArrayList<AnimationFrames>> words=lesson.words;
				ArrayList<Integer> wordWidths=lesson.wordWidths;
				
				for (int j = 0; j < words.size(); j++) {
					if(!running)
						return;
					
					if (j > 0) {
						// Word j starts at originX plus, for each earlier word, its width and
						// itemSpacing. With originX 165, wordWidths[0] = 100 and spacing 30, word 1
						// starts at 295.
						charOffset = originX;
						for (int i = 0; i < j; i++)
							charOffset += (wordWidths.get(i) + itemSpacing);
					}
					ArrayList<AnimationFrames> charFrames = words.get(j);
					if(startIndex == 0)
						if(!animateGroup(charFrames,charOffset,j))
							return;
				}
				if(lesson.selectedIndex>0)
				{
					int selectedCharIndex=AudioUtils.findToneIndex(lesson.pinyin);
					if(selectedCharIndex==-1)
						return;
					charOffset = originX;
					for (int i = 0; i < selectedCharIndex; i++)
						charOffset += (wordWidths.get(i) + itemSpacing);	
					int suffixIndex=lesson.selectedIndex;
					int charWidth=wordWidths.get(selectedCharIndex);
					// The suffix is placed over a 120-unit span centered on the tone character:
					// with a character width of 100 the offset moves by (100-120)/2 = -10.
					charOffset+=(charWidth-120)/2;
					// selectedIndex is 1-based here, so values 1 to 4 pick suffixes 0 to 3.
					ArrayList<AnimationFrames> frames=lesson.suffixes.get(suffixIndex-1);
					
					if(startIndex==0)
						animateGroup(frames,charOffset,-1);
					
				}
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * Returns a new bitmap enlarged from layout units to surface pixels, or null for null. Each
	 * caller recycles the result after posting it.
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap)
	{
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		
		return bitmap!=null?Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true):null;
	}
	
	/**
	 * Only acts in guide mode. It stops the current sound, picks one of two sounds at random and
	 * stamps the mistake mark centered on the touch point in layout units into bufferBitmap. It
	 * posts the frame and then blocks the caller for pauseDelayMs. The mark stays in the buffer
	 * until redraw clears it.
	 */
	public void showMistake(float x,float y)
	{
		if(guideMode)
		{
			actionCallback.stopSound();
			
			if (Math.random()>0.5)
				AudioUtils.playSound(context,R.raw.es1011);
			else
				AudioUtils.playSound(context,R.raw.es1010);
			
			bufferCanvas.drawBitmap(mistakeMarkBitmap, x/scaleX-mistakeMarkBitmap.getWidth()/2, y/scaleY-mistakeMarkBitmap.getHeight()/2, bitmapPaint);
			Bitmap bitmap = scaleBitmap(bufferBitmap);
			lockedCanvas = surfaceHolder.lockCanvas();
			lockedCanvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
			surfaceHolder.unlockCanvasAndPost(lockedCanvas);
			bitmap.recycle();
			
			try {
				Thread.sleep(pauseDelayMs);
			} catch (InterruptedException ex) {
			}
		}
	}
	
	// This method animates a group of character animations.
	public boolean animateGroup(ArrayList<AnimationFrames> frames,
			int charOffset, int pinyinIndex) {

		int frameCount = frames.size();

		int dotSkip;
		if (pinyinIndex != -1) {
			dotSkip = lesson.pinyin.charAt(pinyinIndex) == 'i' && getPinyinType() == 1 ? 0
					: -1;
		} else
			dotSkip = -1;

		// A suffix over a 'ü' tone character is drawn 30 units higher, matching drawGuideLayer and
		// drawCharacter.
		int chunkOffset = (pinyinIndex == -1 && getPinyinType() == 2) ? 1 : 0;
		// draw this set of characters as a group
		for (int i = 0; i < frameCount; i++) {
			if(!running)
				return false;
			
			// For an 'i' character with pinyin type 1, dotSkip becomes 1 at frame 1. That frame is
			// then neither colored nor drawn. drawNextHint skips the same charIndex 1.
			if ((dotSkip == 0 && i == 1)) {
				dotSkip += 1;
			}

			Bitmap bitmap = frames.get(i).bitmap;
			int pCount = frames.get(i).frames.size();
			int bmWidth = bitmap.getWidth();

			Bitmap tileBitmap = Bitmap.createBitmap(bmWidth, bitmap.getHeight(),
					Config.ARGB_8888);
			Canvas tileCanvas = new Canvas(tileBitmap);
			tileCanvas.drawBitmap(bitmap, 0, 0, maskPaint);
			// SRC_IN with white keeps the bitmap's alpha but turns every visible pixel white.
			tileCanvas.drawColor(Color.WHITE, Mode.SRC_IN);
			// draw the glyphs
			for (int j = 0; j < pCount; j++) {
				for (int k = 0; k <=j; k++) {
					
					if(!running)
						return false;
					
					// The transfer mode is set for the circles only and removed right after, so
					// the next frame's drawBitmap into the tile uses normal blending.
					maskPaint.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.SRC_IN));
					Glyph glyph = frames.get(i).frames.get(k);
					float radius;
					
					// Radius depends on the point kind: index 0 gets 30, 1 gets 16, 2 gets 0, -1
					// gets 11, and any other index is skipped.
					if (glyph.index == 0)
						radius = 30f;
					else if (glyph.index == 1)
						radius = 16f;
					else if (glyph.index == 2)
						radius = 0;
					else {
						if (glyph.index == -1) {
							radius = 11f;
						} else {
							continue;
						}
					}
					
					float glyphOffset=Math.abs(290-bmWidth/2-glyph.posX);
					
					if (dotSkip != 1)
						tileCanvas.drawCircle(glyphOffset, glyph.posY, radius,
								maskPaint);
					
					maskPaint.setXfermode(null);

				}
				if (dotSkip != 1) {
					if(!drawEnabled)
						return false;
					
					if (chunkOffset != 0)
						bufferCanvas.drawBitmap(tileBitmap, charOffset, -30, bitmapPaint);
					else
						bufferCanvas.drawBitmap(tileBitmap, charOffset, 0, bitmapPaint);
					
					Bitmap scaled = scaleBitmap(bufferBitmap);
					lockedCanvas = surfaceHolder.lockCanvas();
					// The surface is transparent and every frame reposts the whole buffer, so old
					// pixels must be cleared first.
					lockedCanvas.drawColor(Color.WHITE, Mode.CLEAR);
					lockedCanvas.drawBitmap(scaled, 0, 0, bitmapPaint);
					surfaceHolder.unlockCanvasAndPost(lockedCanvas);
					scaled.recycle();
					
					try {
						Thread.sleep(30);
					} catch (Exception ex) {

					}
				}
			}
			tileBitmap.recycle();
		}
		
		return true;
	}
	
	/**
	 * Discards the user's trace and resets bufferBitmap to the guide layer before posting it. If
	 * guideBitmap is null, the buffer is cleared but nothing is posted.
	 */
	public void redrawGuide()
	{
		strokePath.reset();
		
		bufferCanvas.drawColor(Color.WHITE, Mode.CLEAR);

		if(guideBitmap!=null)
		{
			bufferCanvas.drawBitmap(guideBitmap, 0, 0, bitmapPaint);
			
			//scale the bitmaps to fit in the screen
			Bitmap bitmap = scaleBitmap(bufferBitmap);
			lockedCanvas = surfaceHolder.lockCanvas();
			
			if(lockedCanvas!=null)
			{
				lockedCanvas.drawColor(Color.WHITE,Mode.CLEAR);
				lockedCanvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
				surfaceHolder.unlockCanvasAndPost(lockedCanvas);
			}
			bitmap.recycle();
		}
		
	}

	/**
	 * Stops the running animation and switches mode. 1 starts unguided tracing on savedBitmap and
	 * 2 ends with the alert sound through finishStage. 3 removes the suffix and 4 steps to the
	 * next suffix, and both then re-enter with 0. Mode 0 and any other value fall to the last
	 * branch, which redraws the guide and starts a fresh demo thread. It does nothing until run()
	 * has created bufferBitmap.
	 */
	public synchronized void changeMode(int newMode) {
		
		if (bufferBitmap == null)
			return;
		
		touchEnabled=false;
		// Clearing running makes the loops in run, drawHints and animateGroup return, and the wait
		// below then lasts until animThread has ended.
		running=false;
		
		if (newMode == 0) {
			drawEnabled=true;
			guideMode = true;
			startLevel = 0;
			touchEnabled=true;
		}
		
		if (animThread != null) {
			while (animThread.isAlive()) {
				//wait for current animation
			}
		}

		if (newMode == 2) {
			actionCallback.stopSound();
			
			finishStage(true);
		} else if (newMode == 1) {

			touchEnabled=false;
			
			if(mistakeMarkBitmap==null)
				mistakeMarkBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.mistake_mark);
			
			guideMode = false;

			if (savedBitmap != null) {
				savedBitmap.recycle();
				savedBitmap = null;
			}

			// savedCanvas is cleared here; drawCharacter later fills it with each hint, and
			// onTouch paints strokes on it.
			savedBitmap = Bitmap.createBitmap(bufferBitmap);
			savedCanvas = new Canvas(savedBitmap);
			savedCanvas.drawColor(Color.WHITE, Mode.CLEAR);
			resetProgress();
			
			if (charIndex == 0)
				redrawGuide();
				
			drawNextHint();
		} else if (newMode == 3) {
			actionCallback.onSuffixCleared();
			touchEnabled=true;
			
			// Reload our mistake mark bitmap.
			if(mistakeMarkBitmap==null)
				mistakeMarkBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.mistake_mark);
			
			// With selectedIndex -1 the rebuilt guide layer has no suffix, and the changeMode(0)
			// call replays the demo without one.
			lesson.selectedIndex=-1;
			drawGuideLayer();
			redrawGuide();
			changeMode(0);

			
		}
		else if (newMode == 4) {
			actionCallback.stopSound();
			touchEnabled=true;
			
			// Reload our mistake mark bitmap.
			if(mistakeMarkBitmap==null)
				mistakeMarkBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.mistake_mark);
			
			
			if(lesson.suffixes!=null&&lesson.suffixes.size()>0&&lesson.selectedIndex==-1)
				lesson.selectedIndex=0;
		
			// Reached only when there are no suffixes and none was selected, so the mode is left
			// unchanged and no demo restarts.
			if(lesson.selectedIndex==-1)
				return;
			
			// selectedIndex cycles 1, 2, 3, 4, 1. If suffixes exist and nothing is selected, it
			// starts at 0 and so lands on 1. Values above 4 stay unchanged.
			if (lesson.selectedIndex == 4)
				lesson.selectedIndex = 1;
			else if (lesson.selectedIndex < 4)
				lesson.selectedIndex += 1;
			
			drawGuideLayer();
			actionCallback.onSuffixChanged();
			redrawGuide();
			changeMode(0);
		} else {

			redrawGuide();

			animThread = new Thread(this);
			animThread.start();
		}

	}
	
	/**
	 * Draws the hint for the current stroke. Once every word is done, it draws the selected suffix
	 * only if that stroke is still untraced (extraStageFlag not 1); otherwise nothing is drawn.
	 */
	public void drawNextHint() {
		int charOffset=originX;
		if (lesson != null) {
			
			if(groupIndex == lesson.words.size())
			{
				if(lesson.selectedIndex>0&&extraStageFlag!=1)
				{
					int selectedCharIndex=AudioUtils.findToneIndex(lesson.pinyin);
					if(selectedCharIndex==-1)
						return;
					charOffset = originX;
					for (int i = 0; i < selectedCharIndex; i++)
						charOffset += (lesson.wordWidths.get(i) + itemSpacing);	
					int suffixIndex=lesson.selectedIndex;
					int charWidth=lesson.wordWidths.get(selectedCharIndex);
					charOffset+=(charWidth-120)/2;
					ArrayList<AnimationFrames> frames=lesson.suffixes.get(suffixIndex-1);

					// errorIndex 2 tells drawCharacter to shift the hint and its hit rects up 30
					// units for a 'ü' tone character.
					if(getPinyinType()==2)
						drawCharacter(frames,0,charOffset,2);
					else
						drawCharacter(frames,0,charOffset,-1);
				}
				
				return;
			}

			ArrayList<ArrayList<AnimationFrames>> words=lesson.words;
			ArrayList<Integer> wordWidths=lesson.wordWidths;
			
			// Only the final pass matters: charOffset ends as originX plus width and spacing for
			// every word before groupIndex, and stays originX for word 0.
			for (int j = 0; j < groupIndex+1; j++) {					
				if (j > 0) {
					charOffset = originX;
					for (int i = 0; i < j; i++)
						charOffset += (wordWidths.get(i) + itemSpacing);
				}
			}
			
			// Stroke 1 of an 'i' word with pinyin type 1 is not traced, matching the frame
			// animateGroup skips; the next word starts and the hint is drawn for it instead.
			if(lesson.pinyin.charAt(groupIndex)=='i'&&getPinyinType()==1&&charIndex==1)
			{
				groupIndex+=1;
				charIndex=0;
				drawNextHint();
				return;
			}
			
			drawCharacter(words.get(groupIndex),charIndex,charOffset,-1);
		}
	}
	
	// Draw the guide for a character with pen starting points marked.
	public void drawCharacter(ArrayList<AnimationFrames> frames,
			int i, int charOffset, int errorIndex) {

		Bitmap bitmap = frames.get(i).bitmap;
		
		if (bitmap == null) 
			return;
		
		int pCount = frames.get(i).frames.size();
		int bmWidth = bitmap.getWidth();
		
		//start strokes
		Bitmap tileBitmap;
		if(!guideMode)
		{
			tileBitmap = Bitmap.createBitmap(bmWidth, bitmap.getHeight(),
					Config.ARGB_8888);
			Canvas tileCanvas = new Canvas(tileBitmap);
			tileCanvas.drawBitmap(bitmap, 0, 0,maskPaint);
			tileCanvas.drawColor(Color.WHITE,Mode.SRC_IN);
			//draw the dots for the start handwriting mode
			for (int j = 0; j < pCount; j++) {
				for (int k = 0; k <=j; k++) {
					maskPaint.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.SRC_IN));
					
					Glyph glyph = frames.get(i).frames.get(k);
					
					float radius;
					
					if (glyph.index == 0)
						radius = 30f;
					else if (glyph.index == 1)
						radius = 16f;
					else if (glyph.index == 2)
						radius = 0;
					else {
						if (glyph.index == -1) {
							radius = 11f;
						} else {
							continue;
						}
					}
					
					float glyphOffset=Math.abs(290-bmWidth/2-glyph.posX);
					
					tileCanvas.drawCircle(glyphOffset, glyph.posY, radius,
							maskPaint);
					
					maskPaint.setXfermode(null);

				}
				
				if (errorIndex == 2) {
					
					bufferCanvas.drawBitmap(tileBitmap, charOffset, -30, bitmapPaint);
				} else
					bufferCanvas.drawBitmap(tileBitmap, charOffset, 0, bitmapPaint);
				
				//scale the bitmaps to fit in the screen
				Bitmap scaled = scaleBitmap(bufferBitmap);
				lockedCanvas = surfaceHolder.lockCanvas();
				lockedCanvas.drawColor(Color.WHITE, Mode.CLEAR);
				lockedCanvas.drawBitmap(scaled, 0, 0, bitmapPaint);
				surfaceHolder.unlockCanvasAndPost(lockedCanvas);
				scaled.recycle();
				
				try {
					Thread.sleep(30);
				} catch (Exception ex) {
	
				}
			}
			
			if(tileBitmap!=null){
				tileBitmap.recycle();}

		}
		
		//end strokes
		
		//begin guide
		
		tileBitmap = Bitmap.createBitmap(bmWidth,
				bitmap.getHeight(), Config.ARGB_8888);
		Canvas tileCanvas = new Canvas(tileBitmap);
		tileCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		tileCanvas.drawBitmap(bitmap, 0, 0, maskPaint);
		tileCanvas.drawColor(Color.WHITE, Mode.SRC_IN);
		// maskPaint is switched to the highlight color and stroke style for the dashed path and
		// restored to red fill further down.
		maskPaint.setColor(Color.parseColor(highlightColor));
		Paint dotPaint = new Paint();

		for (int j = 0; j < pCount; j++) {
			Glyph glyph = frames.get(i).frames.get(j);
			float glyphOffset=Math.abs(290-bmWidth/2-glyph.posX);
			
			// Every point of the stroke gets a 2*hitRadius square centered on its drawn position;
			// with errorIndex 2 the square moves up 30 units.
			if(errorIndex==2)
				glyph.bounds = new Rect(Math.round(charOffset+glyphOffset - hitRadius),
						Math.round(glyph.posY - hitRadius)-30, Math.round(charOffset+glyphOffset + hitRadius),
						Math.round(glyph.posY + hitRadius)-30);
			else
				glyph.bounds = new Rect(Math.round(charOffset+glyphOffset - hitRadius),
						Math.round(glyph.posY - hitRadius), Math.round(charOffset+glyphOffset + hitRadius),
						Math.round(glyph.posY + hitRadius));
			
			// The stroke number goes on point 1, or on point 0 when the stroke has a single point.
			// For i = 0 the label is "1", drawn 5 units below the dot center so the text sits on
			// the dot.
			if (j == 1||pCount==1) {
				
				dotPaint.setColor(Color.parseColor(highlightColor));
				dotPaint.setAntiAlias(true);
				dotPaint.setStyle(Style.FILL);
				tileCanvas.drawCircle(glyphOffset , glyph.posY, 10,
						dotPaint);
				dotPaint.setTextSize(18);
				dotPaint.setTextAlign(Align.CENTER);
				dotPaint.setColor(Color.WHITE);
					
				tileCanvas.drawText(String.valueOf(i + 1), glyphOffset, glyph.posY+5,
						dotPaint);
			}
			
			if(j==pCount-1){
				Path dottedPath = new Path();
				// The dashed line runs from point pCount-2 back to point 1, leaving out the first
				// and last points. With pCount 5 it joins points 3, 2 and 1.
				for(int k=pCount-2;k>=1;k--){
					Glyph glyphTemp = frames.get(i).frames.get(k);
					float posX=Math.abs(290-bmWidth/2-glyphTemp.posX);
					if(k==frames.get(i).frames.size()-2){
						dottedPath.moveTo(posX,  glyphTemp.posY);
					}
					else{
						dottedPath.lineTo(posX,  glyphTemp.posY);
					}
				}
				//10px line, 5px space.
				DashPathEffect dpe =new DashPathEffect(new float[]{10,5}, 0);
				maskPaint.setStyle(Style.STROKE);
				maskPaint.setPathEffect(dpe);
				tileCanvas.drawPath(dottedPath, maskPaint);
			}
			
			// Built once per stroke on the pass where j is pCount-2. It needs more than 3 points
			// and is filled only when computeArrowPoints returns exactly three corners, from point
			// pCount-3 toward point pCount-2.
			if(j==pCount-2 && pCount>3)
			{
				Path arrowPath=new Path();
				PointF arrowStart=new PointF();
				arrowStart.x=frames.get(i).frames.get(frames.get(i).frames.size()-3).posX;
				arrowStart.x=Math.abs(290-bmWidth/2-arrowStart.x);
				arrowStart.y=frames.get(i).frames.get(frames.get(i).frames.size()-3).posY;
				
				PointF arrowEnd=new PointF();
				arrowEnd.x=frames.get(i).frames.get(frames.get(i).frames.size()-2).posX;
				arrowEnd.x=Math.abs(290-bmWidth/2-arrowEnd.x);
				arrowEnd.y=frames.get(i).frames.get(frames.get(i).frames.size()-2).posY;
				
				ArrayList<PointF> arrowPoints=AudioUtils.computeArrowPoints(arrowStart, arrowEnd);
				if(arrowPoints.size()==3)
				{
					arrowPath.moveTo(arrowPoints.get(0).x,arrowPoints.get(0).y);
					arrowPath.lineTo(arrowPoints.get(1).x,arrowPoints.get(1).y);
					arrowPath.lineTo(arrowPoints.get(2).x,arrowPoints.get(2).y);	
					arrowPath.close();
					dotPaint.setColor(Color.parseColor(highlightColor));
					tileCanvas.drawPath(arrowPath, dotPaint);
					arrowPoints.clear();
				}
				
			}
		}
		
		// Turn off big stroke Paint.
		maskPaint.setStyle(Paint.Style.FILL);
		maskPaint.setColor(Color.RED);
		
		if(errorIndex==2)
			bufferCanvas.drawBitmap(tileBitmap, charOffset, -30, bitmapPaint);
		else
			bufferCanvas.drawBitmap(tileBitmap, charOffset, 0, bitmapPaint);
		
		if(strokePath!=null)
			bufferCanvas.drawPath(strokePath, strokePaint);
		
		tileBitmap.recycle();

		Bitmap scaled = scaleBitmap(bufferBitmap);
		lockedCanvas = surfaceHolder.lockCanvas();
		
		if(lockedCanvas!=null){
			lockedCanvas.drawColor(Color.WHITE,Mode.CLEAR);
			lockedCanvas.drawBitmap(scaled, 0, 0, bitmapPaint);
			surfaceHolder.unlockCanvasAndPost(lockedCanvas);
		}
		
		if(scaled!=null)
			scaled.recycle();
		
		
		// The snapshot puts the new hint under the trace that ACTION_MOVE paints on savedBitmap in
		// unguided mode.
		if(!guideMode)
		{
			savedCanvas.drawColor(Color.WHITE, Mode.CLEAR);
			savedCanvas.drawBitmap(bufferBitmap, 0, 0, bitmapPaint);
		}
		
		//end guide
	}

	/**
	 * Plays the given sound resources in order, consuming the list. An entry for which
	 * MediaPlayer.create returns null is removed and the next one is tried. Completion is handed
	 * to a QueueAdvanceListener with the same list. When the list is empty, tracing restarts at
	 * the first stroke with a fresh guide and hint.
	 */
	public void playSoundSequence(final Context context, final ArrayList<Integer> sounds)
	{
		if(sounds.size()<1)
		{
			resetProgress();
			redrawGuide();
			drawNextHint();
		}
		else
		{
			try
			{
				AudioUtils.player = MediaPlayer.create(context, sounds.get(0));
				
				if(AudioUtils.player==null)
				{
					sounds.remove(0);
					playSoundSequence(context,sounds);
				}
				else
				{

					try {
						AudioUtils.player.prepare();
					} catch (IllegalStateException e) {

					} catch (IOException e) {

					}
						
					AudioUtils.player.start();
					AudioUtils.player.setOnCompletionListener(new QueueAdvanceListener(this,sounds,context));
				}
			}
			catch(Exception ex)
			{
				
			}
		}
	}
	
	
	/**
	 * Moves tracing back to the first stroke of the first word, with the suffix stroke marked
	 * untraced.
	 */
	public void resetProgress()
	{
		charIndex=0;
		groupIndex=0;
		extraStageFlag=0;
	}
	
	// This method computes the left offset that centers the characters in the 580 wide layout.
	public int computeOffset() {
		// Centers the row in the 580-wide layout. With wordWidths [100, 120] and itemSpacing 30: cw =
		// 250 and ret = 165. (w - cw) / 2 is integer division, so odd gaps round down. A row of
		// 580 or wider gets offset 0.
		int ret=0;
		ArrayList<Integer> wordWidths=lesson.wordWidths;
		int w=580;
		
		// Sum char widths.
		int cw=0;
		for (int i = 0; i < wordWidths.size(); i++)
			cw+=wordWidths.get(i);
		// n widths need n-1 gaps. With an empty list the gap count is -1, so cw becomes
		// -itemSpacing.
		cw=cw+itemSpacing*(wordWidths.size()-1);
		if(w>cw)
			ret=Math.round((w-cw)/2);
		return ret;
	}
	
	// This method reconstitutes a guide layer for the words and the selected suffix.
	public void drawGuideLayer() {

		bufferCanvas.drawColor(Color.WHITE, Mode.CLEAR);
		guideCanvas.drawColor(Color.WHITE, Mode.CLEAR);
			
		//draw the character bitmaps
		int charOffset=originX;
		
		int dotlessIndex=-1;
		
		if(lesson.selectedIndex>0)
		{
			dotlessIndex=AudioUtils.findToneIndex(lesson.pinyin);
			if(lesson.pinyin.charAt(dotlessIndex)!='i')
				dotlessIndex=-1;
		}
		
		for (int i = 0; i < lesson.wordImages.size(); i++) {
			Bitmap useBitmap=lesson.wordImages.get(i);
			
			if(dotlessIndex!=-1&&dotlessIndex==i)
			{
				useBitmap=AudioUtils.loadImage(context, "s127_backgroung.png");
			}
			
			guideCanvas.drawBitmap(useBitmap, charOffset, 0, bitmapPaint);
			charOffset += useBitmap.getWidth() + itemSpacing;
			
			if(dotlessIndex!=-1&&dotlessIndex==i)
			{
				// Only the loaded replacement is recycled, since it is reloaded on each call; the
				// lesson's own word images stay in use.
				if(useBitmap!=null)
					useBitmap.recycle();
			}

		}
		
		//draw the bitmap of the selected suffix
		
		if(lesson.selectedIndex>0)
		{
			int charIndex=AudioUtils.findToneIndex(lesson.pinyin);
			if(charIndex!=-1)
			{
				charOffset = originX;
				
				for (int i = 0; i < charIndex; i++)
					charOffset += (lesson.wordImages.get(i).getWidth()+ itemSpacing);	
				int suffixIndex=lesson.selectedIndex;
				int charWidth=lesson.wordWidths.get(charIndex);
				charOffset+=(charWidth-120)/2;
				Bitmap bitmap=lesson.suffixImages.get(suffixIndex-1);
				
				if(getPinyinType()==2)
				{
					guideCanvas.drawBitmap(bitmap, charOffset, -30, bitmapPaint);
				}
				else
					guideCanvas.drawBitmap(bitmap, charOffset, 0, bitmapPaint);
			}
		}
		
		
		bufferCanvas.drawBitmap(guideBitmap, 0, 0, bitmapPaint);
	}
	
	// This method computes the touch zones for the suffix strokes.
	public void drawSuffixHints() {

		if(lesson.selectedIndex>0)
		{
			int charIndex=AudioUtils.findToneIndex(lesson.pinyin);
			
			if(charIndex==-1)
				{return;}
			
			for(int i=0;i<lesson.suffixes.size();i++){
				int charOffset = originX;
				for (int j = 0; j < charIndex; j++)
					charOffset += (lesson.wordWidths.get(j) + itemSpacing);	
				int charWidth=lesson.wordWidths.get(charIndex);
				charOffset+=(charWidth-120)/2;
				ArrayList<AnimationFrames> frames=lesson.suffixes.get(i);
				
				computeRects(frames,charOffset);
			}
		}
		
	}
	
	/**
	 * Returns 1 when the tone character is 'i', 2 when it is 'ü', and -1 otherwise or when
	 * selectedIndex is -1.
	 */
	public int getPinyinType ()
	{
		
		int pinyinType=-1;
		
		if(lesson.selectedIndex!=-1)
		{
			int selectedCharIndex=AudioUtils.findToneIndex(lesson.pinyin);
				
			if((lesson.pinyin.charAt(selectedCharIndex)=='i'))
			{
				pinyinType=1;
			}
			else if(lesson.pinyin.charAt(selectedCharIndex)=='ü')
			{
				pinyinType=2;
			}
		}
		
		return pinyinType;
	}
	
	/**
	 * Checks a trace against the current stroke. It ignores events while the demo runs or while
	 * touchEnabled is true. DOWN must land in the first point's square. Each MOVE must hit a point
	 * at or after pointIndex, or the stroke is marked failed. UP accepts the stroke if enough
	 * points were reached, advances to the next stroke and, at the end of a guided round, counts
	 * progress and plays sounds.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Glyph glyph;
		Rect rect = null;
		ArrayList<Glyph> frameGlyphs = null;
		
		if(running)
			return false;
		
		if(touchEnabled)
			return false;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			// In the suffix stage the first point of the selected suffix's first frame is the
			// target. Once the suffix is traced, or when none is selected, touches are rejected.
			if (groupIndex == lesson.words.size()) {
				if (lesson.selectedIndex > 0 && extraStageFlag == 0) {
					int suffixIndex = lesson.selectedIndex;
					ArrayList<AnimationFrames> frames = lesson.suffixes
							.get(suffixIndex - 1);
					glyph = frames.get(0).frames.get(0);	
					rect = glyph.bounds;
				} else
					return false;
			}
			touching = true;
			if (groupIndex < lesson.words.size()) {

				glyph = lesson.words.get(groupIndex).get(charIndex).frames
						.get(0);				
				rect = glyph.bounds;
			}

			// Touch coordinates are divided by the scale factors because the bounds are in layout
			// units.
			if (rect.contains(Math.round(event.getX() / scaleX),Math.round(event.getY() / scaleY))) {
				strokePath.reset();
				strokePath.moveTo(event.getX() / scaleX, event.getY() / scaleY);
				pointIndex = 0;
			} else {
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touching) {

				if (groupIndex == lesson.words.size()) {
					if (lesson.selectedIndex > 0 && extraStageFlag == 0) {
						int suffixIndex = lesson.selectedIndex;
						ArrayList<AnimationFrames> frames = lesson.suffixes
								.get(suffixIndex - 1);
						frameGlyphs = frames.get(0).frames;
					}
				} else
					frameGlyphs = lesson.words.get(groupIndex).get(charIndex).frames;

				boolean inBounds = false; 

				// Check the move bounds against the current handwriting path
				// glyphs.
				for (int i = pointIndex; i < frameGlyphs.size(); i++) {
					if (frameGlyphs.get(i).bounds.contains(
							Math.round(event.getX() / scaleX),
							Math.round(event.getY() / scaleY))) {
						pointIndex = i;
						inBounds = true;
						break;
					}
				}

				if (!inBounds) {
					touching = false;
					return false;
				}
				
				strokePath.lineTo(event.getX() / scaleX, event.getY() / scaleY);
				// Guided traces paint on bufferBitmap. Unguided traces paint on savedBitmap, so a
				// failed stroke leaves bufferBitmap unchanged and redraw shows the last good
				// state.
				if (guideMode) {
					bufferCanvas.drawPath(strokePath, strokePaint);
					
					//scale the bitmaps to fit in the screen
					Bitmap bitmap = scaleBitmap(bufferBitmap);
					lockedCanvas = surfaceHolder.lockCanvas();
					lockedCanvas.drawColor(Color.WHITE,Mode.CLEAR);
					lockedCanvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
					surfaceHolder.unlockCanvasAndPost(lockedCanvas);
					bitmap.recycle();
				} else {

					savedCanvas.drawPath(strokePath, strokePaint);

					
					//scale the bitmaps to fit in the screen
					Bitmap bitmap = scaleBitmap(savedBitmap);
					lockedCanvas = surfaceHolder.lockCanvas();
					lockedCanvas.drawColor(Color.WHITE,Mode.CLEAR);
					lockedCanvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
					surfaceHolder.unlockCanvasAndPost(lockedCanvas);
					bitmap.recycle();
				}

				lastX = event.getX();
				lastY = event.getY();
			} else {
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
			
			// The finger left the path during MOVE. redraw in guide mode also resets progress, so
			// the user restarts from the first stroke.
			if (!touching) {
				showMistake(lastX, lastY);
				redraw();
				drawNextHint();
				touching = false;
				return false;
			}
			
			int glyphCount = 0;
			
			// Number of glyphs in the current stroke.
			if (groupIndex == lesson.words.size()) {
				if (lesson.selectedIndex > 0 && extraStageFlag == 0) {
					int suffixIndex = lesson.selectedIndex;
					ArrayList<AnimationFrames> frames = lesson.suffixes
							.get(suffixIndex - 1);
					glyphCount = frames.get(0).frames.size();
				}
			} else
				glyphCount = lesson.words.get(groupIndex).get(charIndex).frames.size();

			// The path may be shorter because of errors.
			if (pointIndex < glyphCount-strokeTolerance) {
				showMistake(lastX, lastY);
				redraw();
				drawNextHint();
				touching = false;
				return false;
			}
			
			if(groupIndex < lesson.words.size())
			{
				// After a word's last stroke, tracing moves to stroke 0 of the next word; after
				// the last word, groupIndex equals words.size() and the suffix stage begins.
				if (charIndex + 1 == lesson.words.get(groupIndex).size()) {
					groupIndex += 1;
					charIndex = 0;
				}
				else
					charIndex += 1;
			}
			else if (groupIndex == lesson.words.size())
			{
				extraStageFlag=1;
			}
			
			// In unguided mode the accepted trace is merged from savedBitmap into bufferBitmap so
			// the next hint keeps it.
			if (!guideMode) {
				bufferCanvas.drawBitmap(savedBitmap, 0, 0, bitmapPaint);
			}
			else if ((lesson.selectedIndex!=-1&&extraStageFlag == 1)||
			(lesson.selectedIndex==-1&&groupIndex==lesson.words.size()))
			{				
				// Count completed rounds up to 5.
				if (progress.index<5)
				{
					progress.index=progress.index+1;
					actionCallback.onProgressChanged();
				}	

				// The fifth round plays the finish sounds through AudioUtils.playSequence with the
				// callback. Earlier rounds play praise sounds through playSoundSequence and return
				// before drawNextHint; when that sequence's list is empty, playSoundSequence
				// redraws the hint.
				if(progress.index==5)
				{
					ArrayList<Integer> finishSounds=new ArrayList<Integer>();
					finishSounds.add(R.raw.es1005);
					finishSounds.add(R.raw.es1026);
					actionCallback.stopSound();
							
					AudioUtils.playSequence(context,finishSounds, true,actionCallback);
				}
				else if(progress.index<5)
				{
					ArrayList<Integer> correctSounds;
				
					correctSounds=new ArrayList<Integer>();
	
					if (Math.random()>0.5)
						correctSounds.add(R.raw.es1005);
					else
						correctSounds.add(R.raw.es1006);
				
					if(progress.index!=4)
						correctSounds.add( R.raw.es1007);
					else
						correctSounds.add(R.raw.es1008);
					
					actionCallback.stopSound();
					playSoundSequence(context,correctSounds);
					
					return true;
				}
				
				
			}

			drawNextHint();
			
			break;
		}	
		return true;
	}


	/**
	 * Runs on animThread. It sets the scale and origin, creates the buffers on first use, draws
	 * the guide layer and suffix hit rects, and posts them. On the first run it waits a second
	 * before onFirstShow. It then plays the demo, holds for holdDelayMs and enters silent guided
	 * tracing. Every pause is followed by a running check so changeMode and surfaceDestroyed can
	 * stop it early.
	 */
	@Override
	public void run() {

		running=true;
		// Scale to 580x410 size.
		scaleX = this.getWidth() / 580f;
		scaleY = this.getHeight() / 410f;
		originX = computeOffset();
		
		if (!running) 
			return;

		if (bufferBitmap == null) {
			// Create the all Bitmaps
			bufferBitmap = Bitmap.createBitmap(580, this.getHeight(),
					Config.ARGB_8888);
			bufferCanvas = new Canvas(bufferBitmap);

			if (guideBitmap != null) {
				guideBitmap.recycle();
				guideBitmap = null;
			}
			guideBitmap = Bitmap.createBitmap(bufferBitmap);
			guideCanvas = new Canvas(guideBitmap);
		}
		// Draw a static guide level consisting of grapheme pieces.
		drawGuideLayer();
		drawSuffixHints();
		
		
		
		Bitmap bitmap = scaleBitmap(bufferBitmap);
		Canvas canvas = surfaceHolder.lockCanvas();
		if(canvas!=null)
		{
			canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
		
		bitmap.recycle();

		if (firstRun) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
			}
			
			if (!running) 
				return;

			actionCallback.onFirstShow();
		}

		firstRun = false;
		actionCallback.onHintsStarted();
		
		if (!running) 
			return;
		
		//run the demo animations
		drawHints(startLevel);
		
		if (!running) 
			return;
		
		try {
			Thread.sleep(holdDelayMs);
		} catch (InterruptedException ex) {
		}
		
		if (!running) 
			return;
		
		// finishStage(false) switches to tracing without the alert sound, and clearing running
		// afterwards lets onTouch accept input.
		finishStage(false);
		
		running = false;
	}

	// Handle surface lifecycle.
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}


	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new demo thread starts each time the surface is created; run() reuses the buffers
		// unless surfaceDestroyed released them.
		animThread = new Thread(this);
		animThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing running and interrupting wakes any sleep in run, and the wait below holds until
		// the thread has ended before its bitmaps are recycled. A null bufferBitmap makes
		// changeMode return early and run recreate the layers.
		running = false;
		if (animThread != null) {
			animThread.interrupt();
			
			while (animThread.isAlive()) {
			}
		}
		
		if (mistakeMarkBitmap != null) {
			mistakeMarkBitmap.recycle();
			mistakeMarkBitmap = null;
		}
		

		if (bufferBitmap != null) {
			bufferBitmap.recycle();
			bufferBitmap = null;
		}

		if (savedBitmap != null) {
			savedBitmap.recycle();
			savedBitmap = null;
		}

		if (guideBitmap != null) {
			guideBitmap.recycle();
			guideBitmap = null;
		}

	}

	/**
	 * Discards the current trace and reposts the buffer. In guide mode it first resets the buffer
	 * to the guide layer and progress to the first stroke; in unguided mode the buffer already
	 * holds only accepted strokes.
	 */
	public void redraw()
	{
			strokePath.reset();
			lockedCanvas = surfaceHolder.lockCanvas();
			lockedCanvas.drawColor(Color.WHITE,Mode.CLEAR);

			if(guideMode)
			{
				bufferCanvas.drawColor(Color.WHITE, Mode.CLEAR);
				resetProgress();
				bufferCanvas.drawBitmap(guideBitmap, 0, 0, bitmapPaint);
			}
			
			Bitmap bitmap = scaleBitmap(bufferBitmap);
			lockedCanvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
			surfaceHolder.unlockCanvasAndPost(lockedCanvas);
			if(bitmap!=null)
				bitmap.recycle();
	}
}
