/*
 * Sprite that flies from a start point to a target along a curve while fading. init arms it,
 * handleUpdates recomputes the position from the total elapsed time and reports arrival, and draw
 * renders the current animation frame at x, y only while it is moving.
 */
package com.qualedex.dots;

import android.graphics.Canvas;

/**
 * A star that flies along a curve from a start to a target position while fading out.
 */
public class Star {

    private GraphicsConstants gc;
    private boolean isInMovement;
	private int x,y,z;
	private int start_x, start_y, start_z;
	private int target_x, target_y, target_z;
	private int frame;
	private long moveTime;
	private long totalElapsed;
	private float x_progress;
	private float y_progress;
	private float z_progress;
	private float y_relation;
	private float z_relation;
	private float delta_x;

	public void init(int innerX, int innerY, int innerZ, int targetX, int targetY, int targetZ, long innerMoveTime) {
        start_x = innerX;
        start_y = innerY;
        start_z = innerZ;
        x = innerX;
        y = innerY;
        z = innerZ;
        target_x = targetX;
        target_y = targetY;
        target_z = targetZ;
        moveTime = innerMoveTime;
        totalElapsed = 0;
        isInMovement = true;
		
	}
	
	Star(GraphicsConstants gc) {
		this.gc=gc;
		clear();
	}

	public void clear() {
        moveTime = 0;
        isInMovement = false;
	}

	/**
	 *
	 * @param timeSinceLastDraw
	 *            the time since the last draw or the last update invocation
	 * @return false, if the star is still on its way to the target
	 */
	public boolean handleUpdates(long timeSinceLastDraw) {
        if (isInMovement) {
            totalElapsed += timeSinceLastDraw;

            // x moves linearly with time; y and z follow a parabola in x_progress that reaches the
            // target offset when x_progress equals delta_x, flattening there after starting twice
            // as steep as the straight line. For example, y_relation 0.5 and delta_x 100 at
            // x_progress 50 give 50 * (1 - 0.25) = 37.5.
            y_relation = (target_y-start_y)/(float) (target_x-start_x);
            z_relation = (target_z-start_z)/(float) (target_x-start_x);
            delta_x = target_x-start_x;
            x_progress = (int) (((float)totalElapsed)/moveTime * (target_x-start_x));
            x = start_x + (int) x_progress;
            y_progress = x_progress * (2*y_relation-(y_relation/delta_x)*x_progress);
            y = start_y + (int) y_progress;
            z_progress = x_progress * (2*z_relation-(z_relation/delta_x)*x_progress);
            z = start_z + (int) z_progress;
            // Alpha falls from 250 to 50 over moveTime, 150 halfway; it is written to the shared
            // gc.starPaint, which StationaryStar also draws with.
            gc.starPaint.setAlpha(Math.round((200f * (1f-((float)totalElapsed)/moveTime)) + 50f));
            // The star stops as soon as any one coordinate has passed its target, even if the
            // others lag.
            if ((((start_z<=target_z) && (z>target_z)) || ((start_z>target_z) && (z<=target_z)) ||
                 ((start_x<=target_x) && (x>target_x)) || ((start_x>target_x) && (x<=target_x)) ||
                 ((start_y<=target_y) && (y>target_y)) || ((start_y>target_y) && (y<=target_y)))) {
            	isInMovement = false;
            } else {
            	return false;
            }
        }
        return true;
    }

    public void draw(Canvas canvas) {

        if (isInMovement) {
           		
           // Runs through all STAR_BITMAPS frames twice during the flight.
           frame = (int) (Math.floor(((float)totalElapsed)/moveTime * GraphicsConstants.STAR_BITMAPS * 2));
    	   while(frame>=GraphicsConstants.STAR_BITMAPS) frame-=GraphicsConstants.STAR_BITMAPS;
    	   if (frame<0) frame=11;
           canvas.drawBitmap(gc.miniStarBitmap[frame], x, y, gc.starPaint);
        }
    	
    }

}
