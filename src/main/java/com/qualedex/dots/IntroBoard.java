/*
 * Animates the intro screen: a strip of 7 by 2 IntroField tiles flashes random symbols in a
 * left-to-right wave over a text banner that cycles through three messages. Each frame,
 * handleUpdates advances the timing by the elapsed milliseconds, then draw paints. After each
 * 5-second pause, a progressive fill sweeps a split line across the banner, replacing the old
 * message with the new one. The text bitmaps live in the shared GraphicsConstants, so resize must
 * be called when the board size changes.
 */
package com.qualedex.dots;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import java.util.Date;
import java.util.Random;

public class IntroBoard {
	
	/**
	 * Milliseconds per step of the fill schedule: field (i,k) fires at (8i+4k)*DELTA, e.g. column
	 * 3, row 1 at 28*15 = 420 ms.
	 */
	private final int DELTA = 15; // controls smoothness of progressive fill (lower = smoother)
	
	private GraphicsConstants gc;
	private Dots app;
	
	private int columns;
	private IntroField[][] introField;
	
	Rect sourceRect, targetRect;
	
	private boolean inProgressiveFill;
	private float refreshCompletePercentage; // between 0..1
	
	private long pause_time;
	
	Random random; 
	
    /**
     * Loop counters kept as fields; progressiveFill reads i after its loop, when it equals
     * columns, to size the fill duration.
     */
    int i,j,k;
   
    private Canvas currentCanvas;
    private int currentText;
    
    /**
     * Selects the bitmap receiving the message drawn now; the other keeps the previous message for
     * the right of the split.
     */
    private boolean textBitmap1First;

    private final static int TIME_BETWEEN_TEXTS = 5000;
    
	private static final int MAX_TEXT = 3;
	private static final String MEASURE_TEXT = "-- Welcome to Dots & Boxes Plus --";
	
    IntroBoard(Dots _app, GraphicsConstants _gc) {
    	long seed = new Date().getTime( ); // calculate the current time, in milliseconds
		random = new Random(); 
		random.setSeed(seed); 
		
		inProgressiveFill = false;
		currentText = 0;
		textBitmap1First = true;
    	gc = _gc;
    	app = _app;
    	
		sourceRect = new Rect();
		targetRect = new Rect();
		
    	columns = 7;
    	
    	introField = new IntroField[columns][2];
    	
        for( i=0; i < columns;i++) {
            for (k=0; k< 2;k++) {
            	introField[i][k] = new IntroField(gc,i,k,columns);
            }
        }    	
    }
    
    /**
     * Flipping textBitmap1First makes the bitmap with the old message the one shown right of the
     * split.
     */
    public void triggerProgressiveFill() {
		inProgressiveFill=true;
		progressiveElapsed=0L;
		refreshCompletePercentage = 0f;
		textBitmap1First = !textBitmap1First;
    	if (GameConstants.SHOW_LOG) Log.i("DOTS2","IntroBoard - Progressive Fill triggered");
    }
    
    long progressiveElapsed;
    
    /**
     * A field fires when its scheduled time lies in this frame's window, so each fires once per
     * fill however frames are sized; content is random from 1 to 4.
     */
    private boolean progressiveFill(long _elapsed) {
        for( i=0; i < this.columns;i++) {
            for (k=0; k< 2;k++) {
            	
            	if ((((i*2)*(4) + (k*(4)))*DELTA>=progressiveElapsed) && (((i*2)*(4) + (k*(4)))*DELTA)<progressiveElapsed+_elapsed)
            		introField[i][k].trigger(random.nextInt(4)+1);
 
            }
        }   
        
		progressiveElapsed+=_elapsed;
        // With i equal to 7 the divisor is 7*4*2*15 = 840, so the split stays at 0 until 100 ms
        // and reaches 1 at 940 ms; 520 ms gives 0.5.
        refreshCompletePercentage = (progressiveElapsed-100.0f) / (this.i*(4)*2*DELTA);
        
        // Returns true only while clamped at an end; passing 1 also ends the fill.
        if (refreshCompletePercentage < 0) {
        	refreshCompletePercentage = 0f;
        	return true;
        }	
        else if (refreshCompletePercentage > 1) {
        	refreshCompletePercentage = 1f;
        	inProgressiveFill=false;
        	return true;
        } else {
        	return false;
        }
    }
    
    public boolean handleUpdates(long _elapsed) {
    	boolean updated = false;
    	
    	// Zeroing pause_time here makes the 5-second pause count from the end of the sweep.
    	if (inProgressiveFill) {
    		pause_time=0L;
    		updated = progressiveFill(_elapsed);
    	} else {
    		pause_time+=_elapsed;
        	if (pause_time > TIME_BETWEEN_TEXTS) {
        		triggerProgressiveFill();
        		if (currentText < MAX_TEXT-1) currentText++;
        		else currentText = 0;
        	}
    		updated = false;
    	}
        return updated;
    }
    
    /**
     * Shrinks the size in half-point steps until the sample line fits the width less padding.
     */
    private void setTextSize() {
    	gc.introTextSize = gc.textBitmap1.getHeight()-2*gc.small_padding;
        gc.introTextPaint.setTextSize(gc.introTextSize); 
        while ( gc.introTextPaint.measureText(MEASURE_TEXT) > (gc.textBitmap1.getWidth()-2*gc.small_padding)) {
            gc.introTextSize-=0.5f;
            gc.introTextPaint.setTextSize(gc.introTextSize);
        }
    }
    
    private String getText() {
    	if (currentText==0) return app.getRString(R.string.intro1);
    	else if (currentText==1) {
    		if (app.browserAvailable) return app.getRString(R.string.intro2);
    		return app.getRString(R.string.intro2NoBrowser);
    	} else if (currentText==2) return app.getRString(R.string.intro3);	
    	else return "";	
    }
    
    /**
     * Dropping the bitmaps makes drawText rebuild both at the new size on its next call.
     */
    public void resize() {
    	
    	// destroy the old text-objects, as these need to be recreated after board size change
    	gc.textCanvas1 = null;
    	gc.textCanvas2 = null;
    	
    	if (gc.textBitmap1 != null) gc.textBitmap1.recycle();
    	gc.textBitmap1 = null;
    	
    	if (gc.textBitmap2 != null) gc.textBitmap2.recycle();
    	gc.textBitmap2 = null;
    }
    
    // draw the intro-text into a bitmap & canvas with the comb/progressive refresh effect
	private void drawText(Canvas _c, long _elapsed) {
		
		if (gc.textBitmap1 == null) {
	        
	        gc.textBitmap1 = Bitmap.createBitmap(gc.introBoardWidth, gc.introBoardHeight, Bitmap.Config.ARGB_8888);
	        gc.textCanvas1 = new Canvas(gc.textBitmap1);
	        
	        gc.textBitmap2 = Bitmap.createBitmap(gc.introBoardWidth, gc.introBoardHeight, Bitmap.Config.ARGB_8888);
	        gc.textCanvas2 = new Canvas(gc.textBitmap2);
			
			setTextSize();
		}
        
        if (textBitmap1First) currentCanvas = gc.textCanvas1;
        else currentCanvas = gc.textCanvas2;
		
		// Only the current canvas is redrawn; the other keeps the earlier message.
		gc.wipe(currentCanvas,gc.textBitmap1.getWidth(),gc.textBitmap2.getHeight(),0,0);
		
        gc.introTextPaint.setTextSize(gc.introTextSize);
        gc.introTextPaint.setColor(Color.BLACK);
        gc.introTextPaint.setAlpha(80);
        
        // draw the shadow text first
		currentCanvas.drawText(getText(),
				gc.small_padding+(gc.textBitmap1.getWidth()-gc.introTextPaint.measureText(getText()))/2f,
				gc.small_padding+0.8f*gc.introTextSize+(gc.textBitmap1.getHeight()-gc.introTextSize)/2f,
				gc.introTextPaint);
        
        // then the real text
        gc.shaderTextPaint.setTextSize(gc.introTextSize);
		currentCanvas.drawText(getText(),
				(gc.textBitmap1.getWidth()-gc.shaderTextPaint.measureText(getText()))/2f,
				0.8f*gc.introTextSize+(gc.textBitmap1.getHeight()-gc.introTextSize)/2f,
				gc.shaderTextPaint);

		// Left of the split comes from the new bitmap; width 400 at 0.25 copies columns 0 to 100.
		sourceRect.set(0, 0, Math.round(gc.textBitmap1.getWidth()*refreshCompletePercentage), 
				gc.textBitmap1.getHeight());
		targetRect.set(gc.introBoardXOffset, gc.introBoardYOffset, 
				gc.introBoardXOffset + Math.round(gc.textBitmap1.getWidth()*refreshCompletePercentage), 
				gc.introBoardYOffset + gc.textBitmap1.getHeight());
		
		if (textBitmap1First) _c.drawBitmap(gc.textBitmap1, sourceRect, targetRect, gc.cPaint);
		else _c.drawBitmap(gc.textBitmap2, sourceRect, targetRect, gc.cPaint);
			
		// Right of the split comes from the other bitmap, still holding the previous message.
		sourceRect.set(Math.round(gc.textBitmap1.getWidth()*refreshCompletePercentage), 0, 
				gc.textBitmap1.getWidth(), gc.textBitmap1.getHeight());
		targetRect.set(gc.introBoardXOffset+Math.round(gc.textBitmap1.getWidth()*refreshCompletePercentage), gc.introBoardYOffset, 
				gc.introBoardXOffset+gc.textBitmap1.getWidth(), gc.introBoardYOffset+gc.textBitmap1.getHeight());
		
		if (textBitmap1First) _c.drawBitmap(gc.textBitmap2, sourceRect, targetRect, gc.cPaint);
		else _c.drawBitmap(gc.textBitmap1, sourceRect, targetRect, gc.cPaint);
	}	
    
	/**
	 * Fields are drawn after the text so their symbols overlay it.
	 */
	public void draw(Canvas _c, long _elapsed) {
		
		drawText(_c,_elapsed);
		
        for( i=0; i < columns; i++) {
            for (k=0; k< 2;k++) {
            	introField[i][k].draw(_c,_elapsed);
            }
        }
	}
}
