/*
 * Star sprite fixed at one spot that loops through the STAR_BITMAPS frames once every
 * STAR_DURATION ms; set places it, and clear hides it.
 */
package com.qualedex.dots;

import android.graphics.Canvas;

/**
 * A star which is animated in place at a fixed position.
 */
public class StationaryStar {

    private GraphicsConstants gc;
    private int x,y;
	private int frame;
	private long totalElapsed;

    public void set(int innerX, int innerY) {
        x = innerX;
        y = innerY;
		totalElapsed=0;
    }

	StationaryStar(GraphicsConstants gc) {
		this.gc=gc;
		clear();
	}

	public void clear() {
		totalElapsed=0;
		// -1 in x or y marks the star as hidden, so draw skips it.
		x=-1;
		y=-1;
	}

    public void draw(Canvas canvas, long timeSinceLastDraw) {

        if ((x!=-1) && (y!=-1)) {
            totalElapsed += timeSinceLastDraw;
            while(totalElapsed>=GraphicsConstants.STAR_DURATION) totalElapsed-=GraphicsConstants.STAR_DURATION;
            
            frame = (int) (Math.floor(((float)totalElapsed)/GraphicsConstants.STAR_DURATION * GraphicsConstants.STAR_BITMAPS));
    	    while(frame>=GraphicsConstants.STAR_BITMAPS) frame-=GraphicsConstants.STAR_BITMAPS;
    	    if (frame<0) frame=11;
            canvas.drawBitmap(gc.miniStarBitmap[frame], x, y, gc.starPaint);
        }

    }

}
