/*
 * Animates one intro tile: once triggered, it fades a symbol in over about 100 ms and back out
 * over about 100 ms on its square of the intro board. IntroBoard calls trigger to start it and
 * draw every frame, which advances the phase by the elapsed time before painting.
 */
package com.qualedex.dots;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class IntroField {
	public static final float PHASE_DURATION = 100.0f;
	
    // -1 = idle
    // 0 = triggered
    // 1 = fade in
    // 2 = fade out
    // 3 = finished
    private int phase = -1;
    /**
     * Column and row of the tile within the intro board.
     */
    private int x, y;
    private int content;
    
    
    private long preDelta=0;
    private Rect sourceRect, destRect;
    
    Bitmap sourceBitmap;
    Paint destPaint;
   	
    private GraphicsConstants gc;
    
    public boolean needsRepaint;
    
    private boolean[] border;
    private int[] borderSetBy;
    
    IntroField(GraphicsConstants _gc, int _x, int _y, int _columns) {
        gc = _gc;
        x = _x;
        y = _y;
        
        needsRepaint = true;
        border = new boolean[4];
        borderSetBy = new int[4];
        
        for (int _k=0; _k<4;_k++) {
        	border[_k] = false;
        	borderSetBy[_k] = 0;
        }
        
		sourceRect = new Rect();
		destRect = new Rect();
    }
    
    public void trigger(int _content) {
        
        // A tile mid-fade is not restarted; an idle or finished tile restarts with the new
        // content.
        if (phase != 1 && phase != 2) {
            phase = 0;
            content = _content;
        }
    }
    
	public void draw(Canvas _c,long _elapsed) {
		
	    if (phase >= 0) {	    		
	    	
	    	if (phase==0) {
	    		// The trigger frame enters fade-in at zero, so it paints fully transparent.
	    		preDelta=0L;
	    		phase = 1; // fading into the content
	    	} else {	      
	    		if (phase == 1) {
	                preDelta+=_elapsed;
	                if (preDelta>PHASE_DURATION) {
	                	// Clamped so fade-out starts from full opacity.
	                	preDelta=100L;
	                	phase = 2; // fading out again
	                } 
	    		} else if(phase == 2) {
	                preDelta-=_elapsed;
	                if (preDelta < 0) {
	                	preDelta=0L;
	                	phase = 3;
	                }                
	            }
	    	}
	    				
	        if (phase==1 || phase==2) {
	            				
	            // The two-row strip is centered vertically: height 300 with field size 100 offsets
	            // it by 50.
	            destRect.set(
	            		gc.introBoardXOffset+ x*gc.introBoardFieldSize, 
	            		gc.introBoardYOffset+ y*gc.introBoardFieldSize + (gc.introBoardHeight-2*gc.introBoardFieldSize)/2, 
	            	    		gc.introBoardXOffset+(x+1)*gc.introBoardFieldSize, 
	            	    		gc.introBoardYOffset+(y+1)*gc.introBoardFieldSize + (gc.introBoardHeight-2*gc.introBoardFieldSize)/2);
	    			
	    		sourceBitmap = null;
	    		
	    		if (content == 1) {
	    			sourceBitmap = gc.xIntroBitmap;
	    			destPaint = gc.introPaintRed;
	    		} else if (content == 2) {
	    			sourceBitmap = gc.oIntroBitmap;
	    			destPaint = gc.introPaintYellow;
	    		} else if (content == 3) {
	    			sourceBitmap = gc.bombIntroBitmap;
	    			destPaint = gc.introPaint;
	    		} else if (content == 4) {
	    			sourceBitmap = gc.bombIntroBitmap;
	    			destPaint = gc.introPaint;
	    		}
	    		    			
	    		if (sourceBitmap != null) {

	    			// Alpha follows preDelta linearly, e.g. 40 ms gives round(0.4*255) = 102; all
	    			// three shared paints are set since any may be destPaint.
	    			gc.introPaint.setAlpha(Math.round((preDelta/PHASE_DURATION)*255));
	    			gc.introPaintYellow.setAlpha(Math.round((preDelta/PHASE_DURATION)*255));
	    			gc.introPaintRed.setAlpha(Math.round((preDelta/PHASE_DURATION)*255));
	    			
	    	    	sourceRect.set(0, 0, gc.scoreBoardBitmap.getWidth(), gc.scoreBoardBitmap.getHeight());
	    	    	
	    	    	// Repainting the background over the tile erases the previous frame's symbol
	    	    	// before the semi-transparent one is drawn.
	    	    	_c.drawBitmap(gc.backgroundBitmap, destRect, destRect, gc.cPaint);
	    	    	sourceRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
	    	    								
	    			_c.drawBitmap(sourceBitmap, 
	    		    		destRect.left, 
	    		    		destRect.top,
	    		    		destPaint);											    			
	    		} else {
	    			// Content outside 1 to 4 shows as a red highlight rectangle.
	    			_c.drawRect(destRect, gc.redHighlightPaint);
	    		}
	    	}   
	    }
	}
}
