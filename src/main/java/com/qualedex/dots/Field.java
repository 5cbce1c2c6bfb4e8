/*
 * Represents one cell of the board. It tracks four borders, who set each one and which single side
 * is highlighted; the owning player; an optional star or bomb with its animation timer; and a void
 * flag that suppresses dots, content and borders. Setters raise needsRepaint, and draw repaints
 * only when that flag or refresh is set. drawHighlights advances the bomb and star animations by
 * the elapsed time on each call. saveState and restoreState round-trip the state through a Bundle
 * using fixed keys.
 */
package com.qualedex.dots;

import android.graphics.Canvas;
import android.os.Bundle;

public class Field {

	private boolean[] border;
	private int[] borderSetBy;
	private boolean filled;
	private boolean[] highlighted;
	public boolean needsRepaint;
	private int x, y;
	private boolean marked;
	private int content;
	private int specialContent;
	private long specialContentTimer;
	private GraphicsConstants gc;
	private boolean isVoid;

	private int borderIndex;
	private int frame;

	/**
	 * Per-side values are stored under indexed keys such as "border0" to "border3", and
	 * restoreState must read the same keys.
	 */
	public Bundle saveState() {
		Bundle myBundle = new Bundle();

		myBundle.putInt("content", content);
		myBundle.putInt("specialContent", specialContent);
		myBundle.putLong("specialContentTimer", specialContentTimer);
		myBundle.putInt("x", x);
		myBundle.putInt("y", y);
		for (int i = 0; i < 4; i++) {
			myBundle.putBoolean("border" + String.valueOf(i), border[i]);
			myBundle.putInt("borderSetBy" + String.valueOf(i), borderSetBy[i]);
			myBundle.putBoolean("highlighted" + String.valueOf(i), highlighted[i]);
		}
		myBundle.putBoolean("filled", filled);
		myBundle.putBoolean("marked", marked);
		myBundle.putBoolean("isVoid", isVoid);

		return myBundle;
	}

	/**
	 * The arrays must already exist, as created by init. needsRepaint is set so the next draw
	 * shows the restored cell.
	 */
	public void restoreState(final Bundle myBundle) {
		content = myBundle.getInt("content");
		specialContent = myBundle.getInt("specialContent");
		specialContentTimer = myBundle.getLong("specialContentTimer");
		x = myBundle.getInt("x");
		y = myBundle.getInt("y");
		for (int i = 0; i < 4; i++) {
			border[i] = myBundle.getBoolean("border" + String.valueOf(i));
			borderSetBy[i] = myBundle.getInt("borderSetBy" + String.valueOf(i));
			highlighted[i] = myBundle.getBoolean("highlighted" + String.valueOf(i));
		}
		filled = myBundle.getBoolean("filled");
		marked = myBundle.getBoolean("marked");
		isVoid = myBundle.getBoolean("isVoid");
		needsRepaint = true;
	}
	
	/**
	 * Writes into this field's existing arrays, so it must not be called after destroy. marked and
	 * needsRepaint are left unchanged.
	 */
	public void copyFrom(Field copy) {
		content = copy.content;
		specialContent = copy.specialContent;
		specialContentTimer = copy.specialContentTimer;
		x = copy.x;
		y = copy.y;
		for (int i = 0; i < 4; i++) {
			border[i] = copy.border[i];
			borderSetBy[i] = copy.borderSetBy[i];
			highlighted[i] = copy.highlighted[i];
		}
		filled = copy.filled;
		isVoid = copy.isVoid;
	}

	/**
	 * A bomb's timer counts down from EXPLOSION_DURATION, which setContent sets when content is
	 * placed. The frame is the remaining fraction times EXPLOSION_FRAMES[0], so the explosion
	 * plays from the last frame toward 0. With N frames, half the time left gives frame N/2, and a
	 * full timer (frame N) is clamped to N-1.
	 */
	public synchronized void drawHighlights(final Canvas c, final long elapsed) {
		if (specialContent == GameConstants.BOMB) {
			if (specialContentTimer > 0) {
				// Explosion animation
				specialContentTimer -= elapsed;
				if (specialContentTimer < 0) {
					specialContentTimer = 0;
				}
				frame = (int) Math.floor(((specialContentTimer / (float) GraphicsConstants.EXPLOSION_DURATION) * gc.EXPLOSION_FRAMES[0]));
				if (frame >= gc.EXPLOSION_FRAMES[0]) {
					frame = gc.EXPLOSION_FRAMES[0]-1;
				}
				gc.drawField(c, gc.exploBitmap[0][frame], x, y, gc.cPaint);
			} else if (filled) {
				gc.drawField(c, gc.bombBitmap, x, y, gc.transparentPaint);
			} else {
				gc.drawField(c, gc.bombBitmap, x, y, gc.cPaint);
			}
		} else if (specialContent == GameConstants.STAR) {
			if (filled) {
				gc.drawField(c, gc.starBitmap[0], x, y, gc.transparentPaint);
			} else {
				// An unfilled star's timer keeps running and wraps to stay below STAR_DURATION, so
				// its frames cycle. setSpecialContent starts the timer at a random point, so stars
				// do not all show the same frame.
				specialContentTimer += elapsed;
				while (specialContentTimer >= GraphicsConstants.STAR_DURATION) {
					specialContentTimer -= GraphicsConstants.STAR_DURATION;
				}
				frame = (int) Math.floor(((specialContentTimer / (float) GraphicsConstants.STAR_DURATION) * GraphicsConstants.STAR_BITMAPS));
				if (frame >= GraphicsConstants.STAR_BITMAPS) {
					frame = 11;
				}
				gc.drawField(c, gc.starBitmap[frame], x, y, gc.cPaint);
			}
		}
	}

	/**
	 * Dots are drawn at the cell's four corners, (x,y) through (x+1,y+1), so neighbouring cells
	 * redraw the dots they share. A void cell is only cleared.
	 */
	public synchronized void draw(final Canvas c, final boolean refresh) {
		if (needsRepaint || refresh) {
			needsRepaint = false;
			gc.clearField(c, x, y);
			if (!isVoid) {
				gc.drawDot(c, x, y);
				gc.drawDot(c, x + 1, y);
				gc.drawDot(c, x, y + 1);
				gc.drawDot(c, x + 1, y + 1);
				if (content == GameConstants.PLAYER1) {
					gc.drawField(c, gc.xBitmap, x, y, gc.xPaint);
				} else if (content == GameConstants.PLAYER2) {
					gc.drawField(c, gc.oBitmap, x, y, gc.oPaint);
				}
				for (borderIndex = 0; borderIndex < 4; borderIndex++) {
					if (border[borderIndex]) {
						gc.drawBorder(c, x, y, borderIndex, highlighted[borderIndex]);
					}
				}
			}
		}
	}

	public void mark() {
		marked = true;
		needsRepaint = true;
	}

	public void unmark() {
		marked = false;
		needsRepaint = true;
	}

	public void downlight() {
		for (int i = 0; i < 4; i++) {
			highlighted[i] = false;
		}
		needsRepaint = true;
	}

	/**
	 * Only one side is highlighted at a time. side must be 0..3, or the array access throws.
	 */
	public void setHighlighted(final int side) {
		for (int i = 0; i < 4; i++) {
			highlighted[i] = false;
		}
		highlighted[side] = true;
		needsRepaint = true;
	}

	public Field(final int _x, final int _y, final GraphicsConstants _gc) {
		gc = _gc;
		init(_x, _y);
	}

	public void destroy() {
		gc = null;
		border = null;
		borderSetBy = null;
	}

	/**
	 * Highlights are cleared after copying instead of being carried over, while marked is copied.
	 */
	public Field(final Field original) {
		gc = original.gc;
		init(original.x, original.y);
		for (int i = 0; i < 4; i++) {
			border[i] = original.border[i];
			borderSetBy[i] = original.borderSetBy[i];
		}
		filled = original.filled;
		downlight();
		isVoid = original.isVoid;
		marked = original.marked;
		content = original.content;
		specialContent = original.specialContent;
		specialContentTimer = original.specialContentTimer;
	}

	public void setAllBorders() {
		for (int i = 0; i < 4; i++) {
			border[i] = true;
			borderSetBy[i] = GameConstants.NEUTRAL_PLAYER;
		}
	}

	public boolean isFilled() {
		return filled;
	}

	public int getContent() {
		return content;
	}

	public int getSpecialContent() {
		return specialContent;
	}

	/**
	 * Any special content other than EMPTY, STAR or BOMB scores 0.
	 */
	public int getScore() {
		if (specialContent == GameConstants.EMPTY) {
			return GameConstants.REGULAR_SCORE;
		} else if (specialContent == GameConstants.STAR) {
			return GameConstants.STAR_SCORE;
		} else if (specialContent == GameConstants.BOMB) {
			return GameConstants.BOMB_SCORE;
		} else {
			return 0;
		}
	}

	public int getNumberOfSurroundingBorders() {
		int num = 0;
		for (int i = 0; i < 4; i++) {
			if (border[i]) {
				num++;
			}
		}
		return num;
	}

	/**
	 * A void cell never counts as surrounded, even with all four borders set.
	 */
	public boolean isSurrounded() {
		return border[GameConstants.UP] && border[GameConstants.DOWN] && border[GameConstants.LEFT] && border[GameConstants.RIGHT] && !isVoid;
	}

	/**
	 * A star starts its animation timer at a random point within STAR_DURATION; any other value
	 * resets the timer to 0.
	 */
	public void setSpecialContent(int content) {
		if ((content == GameConstants.STAR)) {
			specialContent = content;
			specialContentTimer = gc.random.nextInt(GraphicsConstants.STAR_DURATION);
		} else {
			specialContent = content;
			specialContentTimer = 0;
		}
	}
	
	/**
	 * A value within MIN_TYPE..MAX_TYPE becomes the content, and placing it on a bomb restarts the
	 * explosion timer. Sound flags on gc are raised only when withSound is true. A value above
	 * MAX_TYPE clears the cell and makes it void, while one below MIN_TYPE changes nothing and
	 * returns false.
	 */
	public boolean setContent(final int _content, final boolean withSound) {
		if (_content >= GameConstants.MIN_TYPE && _content <= GameConstants.MAX_TYPE) {
			content = _content;
			if ((specialContent == GameConstants.BOMB)) {
				if (withSound) {
					gc.playBombSound = true;
				}
				specialContentTimer = GraphicsConstants.EXPLOSION_DURATION;
			} else if (specialContent == GameConstants.STAR) {
				if (withSound) {
					gc.playOrganSound = true;
				}
			}

			// filled is true unless the new content equals EMPTY, STAR or BOMB.
			if (content != GameConstants.EMPTY && content != GameConstants.STAR && content != GameConstants.BOMB) {
				filled = true;
			} else {
				filled = false;
			}
			needsRepaint = true;
			return true;
		} else if (_content > GameConstants.MAX_TYPE) {
			clear();
			isVoid = true;
			needsRepaint = true;
			return true;
		} else {
			return false;
		}
	}

	public int getNumberOfOpenBorders() {
		int openBorders = 0;
		for (int i = 0; i < 4; i++) {
			if (!border[i]) {
				openBorders++;
			}
		}
		return openBorders;
	}

	public boolean getBorder(final int i) {
		if (i >= 0 && i <= 3) {
			return border[i];
		}
		return false;
	}

	/**
	 * An index outside 0..3 changes nothing and returns false. markAsLast moves the single
	 * highlight to this side.
	 */
	public boolean setBorder(final int i, final boolean state, final int player, final boolean markAsLast) {
		if (i >= 0 && i <= 3) {
			border[i] = state;
			borderSetBy[i] = player;
			if (markAsLast) {
				setHighlighted(i);
			}
			needsRepaint = true;
			return true;
		}
		return false;
	}

	public void setVoid(final boolean v) {
		isVoid = v;
	}

	public boolean isVoid() {
		return isVoid;
	}

	/**
	 * Allocates fresh arrays before calling clear, which writes into them.
	 */
	public void init(final int _x, final int _y) {
		x = _x;
		y = _y;
		border = new boolean[4];
		borderSetBy = new int[4];
		highlighted = new boolean[4];
		needsRepaint = true;
		isVoid = false;
		marked = false;
		clear();
	}

	/**
	 * Also resets isVoid, so a void cell becomes a normal empty cell.
	 */
	public void clear() {
		content = 0;
		specialContent = 0;
		for (int i = 0; i < 4; i++) {
			border[i] = false;
			borderSetBy[i] = 0;
		}
		filled = false;
		marked = false;
		downlight();
		isVoid = false;
		needsRepaint = true;
	}

}
