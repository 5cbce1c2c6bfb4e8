/*
 * Horizontal selector that shows one of maxPosition texts and slides between neighbours. shiftUp
 * and shiftDown change position at once and start a timed shift. draw advances currentShift by the
 * elapsed time, repaints a double-width off-screen bitmap that holds two adjacent texts, and
 * copies a half-width window whose offset follows currentShift. paintedPosition records the
 * position the bitmap last settled on, so a still spinner is not repainted each frame.
 */
package com.qualedex.dots;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

/**
 * A UI element that steps through a list of texts with an animated
 * spinner transition.
 */
public class Spinner {

	private int maxPosition;
	/**
	 * Remaining slide time in ms, signed opposite to shiftDirection and counted toward zero by
	 * draw; 0 means at rest.
	 */
	private long currentShift;
	/** direction: -1 = down, 1 = up */
	private int shiftDirection;
	private int position;
	private int paintedPosition;
	private int previousWidth, previousHeight;
	/**
	 * Index of the text painted into the left half of the internal bitmap; the right half holds
	 * intPosition+1.
	 */
	private int intPosition;

    private String[] texts;
    private int[] textWidth;
    private int titleWidth;
    private String title;

	private Rect sourceRect, targetRect;
	
    private Bitmap internalBitmap;
    private Canvas internalCanvas;
    private GraphicsConstants gc;
	
	Spinner(GraphicsConstants gc, int max_position, int initialPosition) {
		this.gc=gc;
		currentShift = 0;
		shiftDirection = 0;
		position=0;
		paintedPosition = -1;
		sourceRect = new Rect();
	    targetRect = new Rect();

	    maxPosition = max_position;
        texts = new String[max_position];
        textWidth = new int[max_position];
        titleWidth=0;
        for (int i=0; i<max_position; i++) {
        	texts[i] = "";
        	textWidth[i]=0;
        }
        title = "";

        setPosition(initialPosition);

		
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
	 * Returns false and changes nothing for an index outside 0..maxPosition-1.
	 */
	public boolean setText(int index, String text) {
		if ((index>=0) && (index<maxPosition)) {
		    texts[index] = text;
		    return true;
		}
		return false;
	}
	
	public int getPosition() {
		return position;
	}
	
	public void setPosition(int position) {
		if ((position>=0) && (position<maxPosition)) {
		    this.position = position;
		    // Clearing the shift cancels any running slide, and -1 makes the next draw repaint.
		    paintedPosition = -1;
		    currentShift = 0;
		    shiftDirection = 0;
		}		
	}
	
	private void measureTextWidths(int width, int height) {
		
		if ((width!=previousWidth) || (height!=previousHeight)) {
			for (int i=0; i<maxPosition; i++) {
				textWidth[i] = Math.round(gc.spinnerTextPaint.measureText(texts[i]));
			}
			titleWidth = Math.round(gc.spinnerTextPaint.measureText(title));
		}	
		
	}
	
	public void drawSpinnerTitle(Canvas canvas, Rect rect) {
	    
		gc.spinnerTextPaint.setColor(Color.BLACK);
		gc.spinnerTextPaint.setAlpha(80);
		// titleWidth stays 0 until paintBitmap has measured the title, so the centring is only
		// right after a first draw; the faint black copy offset by small_padding is a shadow.
		canvas.drawText(title, rect.left + (rect.width()-titleWidth)/2 + gc.small_padding, rect.top + 0.8f * gc.spinnerTextSize + (rect.height()-gc.spinnerTextSize)/2f + gc.small_padding, gc.spinnerTextPaint);
		canvas.drawText(title, rect.left + (rect.width()-titleWidth)/2, rect.top + 0.8f * gc.spinnerTextSize + (rect.height()-gc.spinnerTextSize)/2f, gc.spinnerShaderPaint);
		
	}

	/**
	 * Centres text in the box and draws a shadow copy offset by small_padding before the shaded
	 * text. The baseline sits at 80% of the text size inside a band of text height that is centred
	 * vertically; for example, height 100 and size 40 give y + 32 + 30 = y + 62.
	 */
	private void drawSpinnerText(Canvas canvas, String text, int textWidth, int x, int y, int width, int height) {
		
		gc.spinnerTextPaint.setColor(Color.BLACK);
		gc.spinnerTextPaint.setAlpha(80);
		canvas.drawText(text, x + (width-textWidth)/2 + gc.small_padding, y + 0.8f * gc.spinnerTextSize + (height-gc.spinnerTextSize)/2f + gc.small_padding, gc.spinnerTextPaint);
		canvas.drawText(text, x + (width-textWidth)/2, y + 0.8f * gc.spinnerTextSize + (height-gc.spinnerTextSize)/2f, gc.spinnerShaderPaint);
		
	}
	
	private void paintBitmap() {
		
		// The internal bitmap holds two texts side by side: the left and the right half
		internalCanvas.drawBitmap(gc.spinnerBitmap, 0, 0, gc.cPaint);

		measureTextWidths(gc.spinnerWidth/2, gc.spinnerHeight);
		
		if (GameConstants.SHOW_LOG) Log.i("DOTS2", "LevelSpinner - paintBitmap() - position=" + String.valueOf(position));
		
	    // When moving up, position was already incremented, so the old text (position-1) goes left
	    // and the new one right. Otherwise the current text goes left, and while moving down the
	    // old text position+1 goes right.
	    if (shiftDirection<=0)
	    	intPosition=position;
	    else
	    	intPosition=position-1;
	    
	    drawSpinnerText(internalCanvas, texts[intPosition], textWidth[intPosition], 0, 0, gc.spinnerWidth/2, gc.spinnerHeight);
	    if (intPosition+1<maxPosition) drawSpinnerText(internalCanvas, texts[intPosition+1], textWidth[intPosition+1], gc.spinnerWidth/2, 0, gc.spinnerWidth/2, gc.spinnerHeight);
	    
	}

	private void startSpinner(int direction) {
		
		// position changes at once and only the picture lags; the shift starts a full
		// SPINNER_DURATION away, on the side of the old text.
		position += direction;
		
		// spinning over 200ms
		currentShift = -direction * GraphicsConstants.SPINNER_DURATION;
		shiftDirection = direction;
		
		gc.playClickSound=true;
		
	}
	
	public void startAnimation() {
		
		// position is unchanged; the spinner slides in from halfway toward the previous text, or
		// toward text 1 when at position 0.
		int direction = (position>0)?1:-1;
		// half the shift of a regular spin
		currentShift = -direction * GraphicsConstants.SPINNER_DURATION / 2;
		shiftDirection = direction;
		
		gc.playClickSound=true;
		
	}
	
	public void shiftUp() {
		
		// At the last position nothing moves, and the conflict sound is requested instead.
		if (position<maxPosition-1)
		    startSpinner(1);
		else
			gc.playConflictSound=true;
	
		if (GameConstants.SHOW_LOG) Log.i("DOTS2", "LevelSpinner - shiftUp() - position=" + String.valueOf(position) + " - paintedPosition=" + String.valueOf(paintedPosition));
		
	}
	
	public void shiftDown() {
		
		if (position>0)
		   startSpinner(-1);
		else
			gc.playConflictSound=true;

	    if (GameConstants.SHOW_LOG) Log.i("DOTS2", "LevelSpinner - shiftDown() - position=" + String.valueOf(position) + " - paintedPosition=" + String.valueOf(paintedPosition));
		
	}
	
	public void draw(Canvas canvas, long timeSinceLastDraw, int x, int y) {
		
        if (internalBitmap == null) {
           // Created once, on the first draw, with the spinnerWidth and spinnerHeight of that
           // moment; later size changes are not picked up.
           internalBitmap = Bitmap.createBitmap(gc.spinnerWidth, gc.spinnerHeight,
        	              Bitmap.Config.RGB_565);
           internalCanvas = new Canvas(internalBitmap);
        }

        // Repaints on every frame while a slide runs, and once more when position differs from
        // what was last painted.
        if ((position != paintedPosition) || (currentShift!=0)) {
            if (currentShift!=0) { // animation is running
                currentShift += timeSinceLastDraw * shiftDirection;
                // Once the shift passes zero in its own direction the slide is done; resetting
                // shiftDirection makes paintBitmap put the current text in the left half.
                if (((currentShift<=0) && (shiftDirection==-1)) || ((currentShift>=0) &&(shiftDirection==1))) {
                	paintedPosition = position;
	  	      		currentShift = 0;
	  	      		shiftDirection=0;
	  	      	}
            } else
            	paintedPosition = position;
            
            paintBitmap();
        } 
                
        // The window is half the bitmap wide. With spinnerWidth 400 and SPINNER_DURATION 200,
        // moving up: currentShift -200 gives left 0 (old text), -100 gives left 100 (half of each
        // text), and 0 gives left 200 (new text). Moving down, the offset runs from 200 back to 0.
        if (shiftDirection<=0)
            sourceRect.set(Math.round((currentShift/(float)GraphicsConstants.SPINNER_DURATION) * gc.spinnerWidth/2f), 0, Math.round((currentShift/(float)GraphicsConstants.SPINNER_DURATION) * gc.spinnerWidth/2f + gc.spinnerWidth/2f), gc.spinnerHeight);
        else
            sourceRect.set(Math.round((currentShift/(float)GraphicsConstants.SPINNER_DURATION) * gc.spinnerWidth/2f + gc.spinnerWidth/2f), 0, Math.round((currentShift/(float)GraphicsConstants.SPINNER_DURATION) * gc.spinnerWidth/2f + gc.spinnerWidth), gc.spinnerHeight);
        targetRect.set(x + gc.small_padding, y + gc.small_padding, x+gc.spinnerWidth/2 + gc.small_padding, y+gc.spinnerHeight + gc.small_padding);	
	    canvas.drawRect(targetRect, gc.shadowPaint);
        targetRect.set(x, y, x+gc.spinnerWidth/2, y+gc.spinnerHeight);	
        canvas.drawBitmap(internalBitmap, sourceRect, targetRect, gc.cPaint);

		
	}

}
