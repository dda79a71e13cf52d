/*
 * A TextView that draws its text itself, spread across a width given in dp minus padding on both
 * sides. The first constructor spaces the letters of one string evenly. The second takes segments
 * and a phonetic string; onDraw either spaces the segments or colors the letters found in
 * phonetic, joining segments with red lines and an arrow. Each constructor measures everything
 * once, and the draw methods reuse the stored widths.
 */
package co.jp.seltefen.pinyin.activity.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.widget.TextView;

import co.jp.seltefen.pinyin.base.BaseActivity;
import co.jp.seltefen.pinyin.audio.AudioUtils;

import java.util.ArrayList;

public class SpacedTextView extends TextView {
	private float textSize = 0;
	private String text;
	private boolean showMarks;
	private boolean leftAlignMarks = false;
	Paint paint = null;
	private float availableWidth;
	String phonetic = null;
	float wordWidth = 0;
	float remainingSpace = 0;
	float textWidth = 0;
	float gapWidth = 0;
	float padding = 3;
	private ArrayList segments;
	private float markWidth;
	private boolean singleMode = false;
	private boolean alternateMode = false;
	/**
	 * If phonetic contains any of these letters, drawColoredSegments searches segment 1 for a tone
	 * letter.
	 */
	private String toneVowels = "üǖǘǚǜ";
	private String digits = "1234";

    Canvas canvas = null;
    
    public SpacedTextView(Context context, String text, int width, float textSize) {
        super(context);
        singleMode = true;
        this.text = text;
        this.textSize = textSize;
        availableWidth = AudioUtils.dpToPx(context, width);
        availableWidth -= padding * 2;
        
        paint = new Paint();
        paint.setTextSize(this.textSize);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true); 

        textWidth = paint.measureText(text);
        remainingSpace = availableWidth - textWidth;
        // The spare width is split over the gaps between letters, so a 5-letter text has 4 gaps. A
        // one-letter text divides by zero, giving an infinite or NaN float, which only shifts x
        // after its single letter.
        gapWidth = remainingSpace / (text.length() - 1);
    }
	
	public SpacedTextView(Context context, ArrayList segments, int width, String phonetic, boolean showMarks, boolean leftAlignMarks, float textSize) {
		super(context);
		singleMode = false;
        this.segments = segments;
		availableWidth = width;
		this.showMarks = showMarks;
		this.textSize = textSize;
		// A first segment longer than five characters forces the text size to 14, overriding the
		// argument.
		if (segments != null && segments.size() > 0 && ((String)segments.get(0)).length() > 5)
		    this.textSize = 14f;
		this.leftAlignMarks = leftAlignMarks;
		availableWidth = AudioUtils.dpToPx(context, width);
		availableWidth -= padding * 2;
		
		paint = new Paint();
		paint.setTextSize(this.textSize);
		paint.setTypeface(BaseActivity.pinyinTypeface);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true); 
		
		wordWidth = paint.measureText("w");
        this.phonetic = phonetic;
		
		// total width of all segments
		for (int i = 0; i < segments.size(); i++) {
			String segment = (String)segments.get(i);

			textWidth += paint.measureText(segment);
		}
		
		remainingSpace = availableWidth - textWidth;

		// With leftAlignMarks the spare width is divided by the segment count, not by the count
		// minus one.
		if (this.leftAlignMarks) {
			gapWidth = remainingSpace / segments.size();
		}
		else {
			gapWidth = remainingSpace / (segments.size() - 1);
		}
		
		// markWidth is two thirds of the width of "a". It sets the spacing and the length of the
		// connector lines.
		markWidth = ((paint.measureText("a")) / 1.50f);
		
	}
	
	/**
	 * Closed triangle pointing right, with its tip 3 px right of (x, y) and its base 5 px left,
	 * running 5 px above and below y.
	 */
	public Path createArrowPath(float x, float y) {
		Path path = new Path();
		path.moveTo(x + 3, y);
		path.lineTo(x - 5, y - 5);
		path.lineTo(x - 5, y + 5);
		path.close();
		return path;
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!singleMode) {
            if (showMarks || leftAlignMarks) {
                this.drawColoredSegments(canvas);
            } else {
                this.drawSpacedSegments(canvas);
            }
        } else  {
            this.drawPinyinLetters(canvas);
        }

    }

    private void drawPinyinLetters(Canvas canvas) {
		float x = padding;
		for (int i = 0; i < text.length(); i++) {
            String letter = String.valueOf(text.charAt(i));
            float letterWidth = paint.measureText(letter);

            canvas.drawText(letter, x, textSize + 1 , paint);
			x += letterWidth + gapWidth;
		}
    }

	private void drawSpacedSegments(Canvas canvas) {
		float x = padding;
		
		for (int i = 0; i < segments.size(); i++) {
			String segment = (String)segments.get(i);
			if (segment == null || "".equals(segment)) {
				continue;
			}
			for (int j = 0; j < segment.length(); j++) {
				String letter = String.valueOf(segment.charAt(j));
				
				paint.setColor(Color.BLACK);
				float letterWidth = paint.measureText(letter);
                canvas.drawText(letter, x , textSize, paint);
				x += letterWidth;
			}
			// Every non-empty segment adds a gap, even the last one, so the visible gaps fall only
			// between segments.
			x += gapWidth;
		}
	}

	private void drawColoredSegments(Canvas canvas) {
		float x = padding;
		//print all segments on one row
		
		boolean isEn = "eng".equals(phonetic);
		// phonetic is read here with no null check, so this mode needs a non-null phonetic.
		boolean hasToneVowel = false;
		for (int i = 0; i < phonetic.length(); i++) {
			String letter = String.valueOf(phonetic.charAt(i));
			if (toneVowels.contains(letter)) {
				hasToneVowel = true;
				break;
			}
		}
		
		boolean foundTone = false;
		for (int i = 0; i < segments.size(); i++) {
			String segment = (String)segments.get(i);
			if (segment == null || "".equals(segment)) {
				continue;
			}

			
			// With leftAlignMarks the last segment is drawn whole in black, with its right edge at
			// the inner padding, and drawing stops.
			if (i == segments.size() - 1 && leftAlignMarks) {
				paint.setColor(Color.BLACK);
	            
				canvas.drawText(segment, availableWidth + padding - paint.measureText(segment), textSize , paint);
				return;
			}
			
			for (int j = 0; j < segment.length(); j++) {
				String letter = String.valueOf(segment.charAt(j));
				// The tone search runs only in segment 1. Once it finds a tone letter, foundTone
				// stays true for the rest of the draw.
				if (i == 1 && hasToneVowel && !foundTone) {
					foundTone = toneVowels.contains(letter);
				}
				
				// A letter is red if phonetic contains it, or if foundTone is set and it is not
				// the first letter of its segment. For "eng", segment 0 stays black.
				if (phonetic.contains(letter) || (foundTone && j != 0)) {
					if (isEn && i == 0) {
		            	paint.setColor(Color.BLACK);
					}
					else {
		            	paint.setColor(Color.RED);
					}
				}
				else {
	            	paint.setColor(Color.BLACK);
				}
				
				float letterWidth = paint.measureText(letter);
                canvas.drawText(letter, x, textSize, paint);
				x += letterWidth;
			}
		    
			if (showMarks) {
				if (!(leftAlignMarks && i == segments.size() - 2) && i != segments.size() - 1) {
					paint.setColor(Color.RED);
					paint.setStrokeWidth(1.5f);
					canvas.drawLine(x + markWidth, (float)(textSize / 1.50), markWidth * 1.5f + (x + markWidth), (float)(textSize / 1.50), paint);
				}
				
				// An arrowhead tips the last connector line. It sits on segment size-2, or on
				// size-3 with leftAlignMarks. With 4 plain segments, lines follow 0, 1 and 2, and
				// the arrow follows 2.
				if ((!leftAlignMarks && i == segments.size() - 2) || (leftAlignMarks && i == segments.size() - 3)) {
					Path path = createArrowPath(x + markWidth + markWidth * 1.5f, (float) (textSize / 1.50));
					canvas.drawPath(path, paint);
				}
				
				// Together with the markWidth added below, a segment with marks is followed by 3
				// markWidths: 1 as offset, 1.5 as line, and the rest as spare.
				x += markWidth * 2;		
			}
			x += markWidth;
		}
	}
}
