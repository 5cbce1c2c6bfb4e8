/*
 * Runs one match on a board of fields, each with four borders that moves claim. Keys and touches
 * go through actionKeyCode and onTouchEvent, which either move the highlighted cursor (a field
 * plus one border) or call executeMove. executeMove stores an undo snapshot for a human mover and
 * applies the move through the Playfield. It then passes the turn or keeps it, and calls
 * checkCPUMove, which only raises cpuMoveThread.triggerCPUMove; the thread is given this object in
 * the constructor so it can come back for calculateCPUMove. Turn, level, status and mode live in
 * static GameConstants fields read throughout, while draw, drawHighlights and handleUpdates serve
 * the render loop.
 */
package com.qualedex.dots;

import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Date;
import java.util.Random;

public class Game {
	/**
	 * Cursor position: xFieldHighlight indexes the first dimension of playfield.playfield and
	 * yFieldHighlight the second, and borderHighlight is one of GameConstants UP, DOWN, LEFT or
	 * RIGHT. All three are reset to (0, 0, UP) and saved in every undo snapshot.
	 */
	private int xFieldHighlight;
	private int yFieldHighlight;
	private int borderHighlight;
	/**
	 * Last nonzero direction pressed on each axis, -1 or 1, and 0 after reset. When the cursor
	 * turns a corner these pick which border it lands on, so pressing up and then left lands on a
	 * top border rather than a bottom one.
	 */
	private int previousXDir;
	private int previousYDir;
	// PlayField:
	public Playfield playfield;
	// Game Status:
	private int gamePhase;
	/**
	 * Counts matches won across boards. executeMove raises it when a board completes with more
	 * points for that player, a draw raises neither, and reset() leaves it alone; only resetScores
	 * clears it.
	 */
	public int gamesWonP1;
	public int gamesWonP2;
	public int playerThatStarted;
	
	/**
	 * Must be non-null before the constructor ends, because reset() and checkCPUMove write its
	 * triggerCPUMove flag.
	 */
	public CPUMoveThread cpuMoveThread = null;
	
	/**
	 * Seeded from the time the Date field was created, so each Game gets a different sequence of
	 * CPU choices.
	 */
	private Random random = new Random();
	Date date = new Date();
	public GraphicsConstants gc;
	/**
	 * Undo snapshots from saveState, filled contiguously from index 0 with the newest at the
	 * highest non-null slot. storeUndoMove and undoMove keep that layout.
	 */
	public Bundle[] undoMoves;

	/**
	 * The order of steps matters: undoMoves has to exist before init(size), because init calls
	 * reset(), which clears every slot. cpuMoveThread_in must be non-null, since its game field is
	 * set here and reset() writes its trigger flag.
	 */
	public Game(GraphicsConstants gc_in, int size, CPUMoveThread cpuMoveThread_in){
		random.setSeed(date.getTime());
		isPaused = false;
		gc = gc_in;
		firstPaint = true;
		playfield = new Playfield(size, gc);
		// The literal 19 in undoMove and storeUndoMove is MAXIMUM_UNDOS - 1; change it together with MAXIMUM_UNDOS.
		undoMoves = new Bundle[GameConstants.MAXIMUM_UNDOS];
		cpuMoveThread = cpuMoveThread_in;
		cpuMoveThread.game = this;
		init(size);
	}
	
	// Save the game state
	public Bundle saveState() {
        Bundle map = new Bundle();
        map.putBundle("playfield", playfield.saveState());
        map.putInt("gamePhase", gamePhase);
        map.putInt("gamesWonP1", gamesWonP1);
        map.putInt("gamesWonP2", gamesWonP2);
        map.putInt("playerThatStarted", playerThatStarted);
        map.putInt("xFieldHighlight", xFieldHighlight);
        map.putInt("yFieldHighlight", yFieldHighlight);
        map.putInt("borderHighlight", borderHighlight);
        map.putInt("previousXDir", previousXDir);
        map.putInt("previousYDir", previousYDir);
        return map;
    }

	// restore the game state
    public void restoreState(Bundle b) {
		// A null bundle falls back to reset(), which clears the board, cursor and undo stack but
		// keeps the games-won counters. Keys must match those written by saveState.
		if (b != null) {
    		playfield.restoreState(b.getBundle("playfield"));
    		gamePhase = b.getInt("gamePhase");
    		gamesWonP1 = b.getInt("gamesWonP1");
    		gamesWonP2 = b.getInt("gamesWonP2");
    		playerThatStarted = b.getInt("playerThatStarted");
    		xFieldHighlight = b.getInt("xFieldHighlight");
    		yFieldHighlight = b.getInt("yFieldHighlight");
    		borderHighlight = b.getInt("borderHighlight");
    		previousXDir = b.getInt("previousXDir");
    		previousYDir = b.getInt("previousYDir");
		} else {
    		reset();
		}
        
    }
    
	/**
	 * Drops every reference this object holds. After this, any method that touches playfield, gc
	 * or cpuMoveThread will throw NullPointerException, so it must be the last call.
	 */
	public void destroy(){
		undoMoves = null;
		playfield = null;
		gc = null;
		cpuMoveThread = null;
	}
	
	/**
	 * While isPaused is true, checkCPUMove never raises the CPU trigger.
	 */
	public void pause() {
		isPaused = true;
	}
	
	/**
	 * Rechecks right away, so a CPU turn that came up during the pause starts on resume.
	 */
	public void resume() {
		isPaused = false;
		checkCPUMove();
	}
	
	/**
	 * Loop counters for draw(), kept as fields rather than locals.
	 */
	private int column;
	private int row;
	
	/**
	 * Jumps the cursor straight to a field and border, as used for touch input. Column is checked
	 * against playfield.columns and row against playfield.rows; out of range it returns false and
	 * changes nothing. The border value is stored without a check. The old field is unhighlighted
	 * before the indices change, so exactly one field shows the cursor.
	 */
	private boolean moveCursorAbsolute(int xField, int yField, int border){
		Log.i("DOTS2", "Move cursor absolute - x: " + String.valueOf(xField) + " y: " + String.valueOf(yField) + " border: " + String.valueOf(border));
		if (xField < 0 || xField >= playfield.columns ||
			yField < 0 || yField >= playfield.rows){
			return false;
		} else {
			playfield.playfield[xFieldHighlight][yFieldHighlight].downlight();
			this.xFieldHighlight = xField;
			this.yFieldHighlight = yField;
			this.borderHighlight = border;
			playfield.playfield[xFieldHighlight][yFieldHighlight].setHighlighted(border);
			return true;
		}
	}
	
	/**
	 * Steps the cursor one border at a time for the D-pad. A press first walks around the borders
	 * of the current field, and it crosses into the neighbour only from the border facing that
	 * way. For example, at field (2,1) on LEFT with xDir -1 and previousYDir -1, it lands on UP of
	 * field (1,1). Afterwards the result is kept inside the board or undone as shown below. It
	 * returns false only for a downward press that moved nothing.
	 */
	private boolean moveCursor(int xDir, int yDir){
		boolean moved = false;
		int oldX = xFieldHighlight;
		int oldY = yFieldHighlight;
		
		// The direction is recorded before the branches, so a corner turn below already uses the
		// key just pressed.
		if (xDir != 0){
			previousXDir = xDir;
		}
		if (yDir != 0){
			previousYDir = yDir;
		}
		
		// Handle Xdir:
		
		if (xDir == -1){
			// If right border: move to the top or bottom border, depending on the last vertical direction.
			if (borderHighlight == GameConstants.RIGHT){
				
				if (previousYDir == -1) {
					borderHighlight = GameConstants.UP;
				} else {
					borderHighlight = GameConstants.DOWN;				
				}
				
				moved = true;
			} else 
			// If left border: move to the top or bottom border of the field to the left.
			if (borderHighlight == GameConstants.LEFT){
				
				if (previousYDir == -1) {
					borderHighlight = GameConstants.UP;
				} else {
					borderHighlight = GameConstants.DOWN;				
				}
				xFieldHighlight--;
				moved = true;
			} else 
			// If top border: move to left border.
			if (borderHighlight == GameConstants.UP){

				borderHighlight = GameConstants.LEFT;
				
				moved = true;
			} else 
			// If bottom border: move to left border.
			if (borderHighlight == GameConstants.DOWN){
				borderHighlight = GameConstants.LEFT;
				moved = true;
				
			}
		} else if (xDir == 1){
			// If left border: move to the top or bottom border, depending on the last vertical direction.
			if (borderHighlight == GameConstants.LEFT){
				
				if (previousYDir == -1) {
					borderHighlight = GameConstants.UP;
				} else {
					borderHighlight = GameConstants.DOWN;				
				}
				
				moved = true;
			} else 
			// If right border: move to the top or bottom border of the field to the right.
			if (borderHighlight == GameConstants.RIGHT){
				if (previousYDir == -1) {
					borderHighlight = GameConstants.UP;
				} else {
					borderHighlight = GameConstants.DOWN;				
				}
				xFieldHighlight++;
				moved = true;
			} else 
			// If top border: move to right border.
			if (borderHighlight == GameConstants.UP){
				borderHighlight = GameConstants.RIGHT;
				
				moved = true;
			} else 
			// If bottom border: move to right border.
			if (borderHighlight == GameConstants.DOWN){
				borderHighlight = GameConstants.RIGHT;
				moved = true;
				
			}
		}

		// Handle Ydir:
		
		if (yDir == -1){
			// If bottom border: move to the left or right border, depending on the last horizontal direction.
			if (borderHighlight == GameConstants.DOWN){
				
				if (previousXDir == -1){
					borderHighlight = GameConstants.LEFT;
				} else {
					borderHighlight = GameConstants.RIGHT;
				}

				moved = true;
			} else 
			// If top border: move to the left or right border of the field above.
			if (borderHighlight == GameConstants.UP){
				
				if (previousXDir == -1){
					borderHighlight = GameConstants.LEFT;
				} else {
					borderHighlight = GameConstants.RIGHT;
				}
				yFieldHighlight--;
				moved = true;
			} else 
			// If left border: move up to top border.
			if (borderHighlight == GameConstants.LEFT){
				
				borderHighlight = GameConstants.UP;
				
				moved = true;
			} else 
			// If right border: move up to top border.
			if (borderHighlight == GameConstants.RIGHT){
				borderHighlight = GameConstants.UP;
				
				moved = true;				
			}
		} else if (yDir == 1){
			// If top border: move to the left or right border, depending on the last horizontal direction.
			if (borderHighlight == GameConstants.UP){
				
				if (previousXDir == -1){
					borderHighlight = GameConstants.LEFT;
				} else {
					borderHighlight = GameConstants.RIGHT;
				}
				
				moved = true;
			} else 
			// If bottom border: move to the left or right border of the field below.
			if (borderHighlight == GameConstants.DOWN){
				
				if (previousXDir == -1){
					borderHighlight = GameConstants.LEFT;
				} else {
					borderHighlight = GameConstants.RIGHT;
				}

				yFieldHighlight++;
				moved = true;
			} else 
			// If left border: move down to bottom border.
			if (borderHighlight == GameConstants.LEFT){
				
				borderHighlight = GameConstants.DOWN;
				
				moved = true;
			} else 
			// If right border: move down to bottom border.
			if (borderHighlight == GameConstants.RIGHT){
				borderHighlight = GameConstants.DOWN;
				
				moved = true;
			}
		}

		// Only one axis decides whether the cursor may leave the board: x against rows in
		// landscape, y against columns in portrait. If it leaves, two GameConstants flags are set
		// and the old indices are restored. borderHighlight keeps its new value and no field is
		// highlighted again.
		if (moved){
			if (!gc.portrait_mode && (xFieldHighlight < 0 || xFieldHighlight >= playfield.rows) ||
			  (gc.portrait_mode && (yFieldHighlight < 0 || yFieldHighlight >= playfield.columns))){
				GameConstants.NO_TOUCHSCREEN = true;
				GameConstants.boardRectsActive = true;
				playfield.playfield[oldX][oldY].downlight();
				this.xFieldHighlight = oldX;
				this.yFieldHighlight = oldY;
			} else {
				// The other axis wraps instead. For example, y at -1 becomes columns - 1 and y
				// equal to columns becomes 0, and the same holds for x against rows.
				if (yFieldHighlight < 0) {
					yFieldHighlight = playfield.columns - 1;
				} else {
					if (yFieldHighlight >= playfield.columns) {
						yFieldHighlight = 0;
					}
				}
				if (xFieldHighlight < 0) {
					xFieldHighlight = playfield.rows - 1;
				} else {
					if (xFieldHighlight >= playfield.rows) {
						xFieldHighlight = 0;
					}
				}
				playfield.playfield[oldX][oldY].downlight();
				playfield.playfield[xFieldHighlight][yFieldHighlight].setHighlighted(borderHighlight);
			}
		}
		// Only a downward press can report false. Every other direction reports true even when
		// nothing moved, and actionKeyCode returns this value as its own result.
		if (yDir == 1){
			return moved;
		} else {
			return true;
		}
	}
	
	/**
	 * Same border walk as moveCursor, but a step that would cross past the board edge is refused,
	 * so the cursor stops at the outer border with moved left false. There is no wrapping and no
	 * flags are set.
	 */
	private boolean moveCursor3(int xDir, int yDir){
		boolean moved = false;
		int oldX = xFieldHighlight;
		int oldY = yFieldHighlight;
		
		if (xDir != 0){
			previousXDir = xDir;
		}
		if (yDir != 0){
			previousYDir = yDir;
		}
		
		// Handle Xdir:
		
		if (xDir == -1){
			// If right border: move to the top or bottom border, depending on the last vertical direction.
			if (borderHighlight == GameConstants.RIGHT){
				
				if (previousYDir == -1) {
					borderHighlight = GameConstants.UP;
				} else {
					borderHighlight = GameConstants.DOWN;				
				}
				
				moved = true;
			} else 
			// If left border: move to the top or bottom border of the field to the left, if there is one.
			if (borderHighlight == GameConstants.LEFT){
				// Crossing left is allowed only while x - 1 >= 0; at column 0 the cursor stays on
				// LEFT.
				if (xFieldHighlight+xDir >= 0){
				
					if (previousYDir == -1) {
						borderHighlight = GameConstants.UP;
					} else {
						borderHighlight = GameConstants.DOWN;				
					}
					xFieldHighlight--;
					moved = true;
				}
			} else 
			// If top border: move to left border.
			if (borderHighlight == GameConstants.UP){

				borderHighlight = GameConstants.LEFT;
				
				moved = true;
			} else 
			// If bottom border: move to left border.
			if (borderHighlight == GameConstants.DOWN){
				borderHighlight = GameConstants.LEFT;
				moved = true;
				
			}
		} else if (xDir == 1){
			// If left border: move to the top or bottom border, depending on the last vertical direction.
			if (borderHighlight == GameConstants.LEFT){
				
				if (previousYDir == -1) {
					borderHighlight = GameConstants.UP;
				} else {
					borderHighlight = GameConstants.DOWN;				
				}
				
				moved = true;
			} else 
			// If right border: move to the top or bottom border of the field to the right, if there is one.
			if (borderHighlight == GameConstants.RIGHT){
				// Crossing right is allowed only while x + 1 < columns.
				if (xFieldHighlight+xDir < playfield.columns){
					if (previousYDir == -1) {
						borderHighlight = GameConstants.UP;
					} else {
						borderHighlight = GameConstants.DOWN;				
					}
					xFieldHighlight++;
					moved = true;
				}
			} else 
			// If top border: move to right border.
			if (borderHighlight == GameConstants.UP){
				borderHighlight = GameConstants.RIGHT;
				
				moved = true;
			} else 
			// If bottom border: move to right border.
			if (borderHighlight == GameConstants.DOWN){
				borderHighlight = GameConstants.RIGHT;
				moved = true;
				
			}
		}

		// Handle Ydir:
		
		if (yDir == -1){
			// If bottom border: move to the left or right border, depending on the last horizontal direction.
			if (borderHighlight == GameConstants.DOWN){
				
				if (previousXDir == -1){
					borderHighlight = GameConstants.LEFT;
				} else {
					borderHighlight = GameConstants.RIGHT;
				}

				moved = true;
			} else 
			// If top border: move to the left or right border of the field above, if there is one.
			if (borderHighlight == GameConstants.UP){
				// Crossing up is allowed only while y - 1 >= 0.
				if (yFieldHighlight + yDir >= 0){
				
					if (previousXDir == -1){
						borderHighlight = GameConstants.LEFT;
					} else {
						borderHighlight = GameConstants.RIGHT;
					}
					yFieldHighlight--;
					moved = true;
				}
			} else 
			// If left border: move up to top border.
			if (borderHighlight == GameConstants.LEFT){
				
				borderHighlight = GameConstants.UP;
				
				moved = true;
			} else 
			// If right border: move up to top border.
			if (borderHighlight == GameConstants.RIGHT){
				borderHighlight = GameConstants.UP;
				
				moved = true;				
			}
		} else if (yDir == 1){
			// If top border: move to the left or right border, depending on the last horizontal direction.
			if (borderHighlight == GameConstants.UP){
				
				if (previousXDir == -1){
					borderHighlight = GameConstants.LEFT;
				} else {
					borderHighlight = GameConstants.RIGHT;
				}
				
				moved = true;
			} else 
			// If bottom border: move to the left or right border of the field below, if there is one.
			if (borderHighlight == GameConstants.DOWN){
				// Crossing down is allowed only while y + 1 < rows.
				if (yFieldHighlight + yDir < playfield.rows) {				
					if (previousXDir == -1){
						borderHighlight = GameConstants.LEFT;
					} else {
						borderHighlight = GameConstants.RIGHT;
					}
					yFieldHighlight++;
					moved = true;
				}
			} else 
			// If left border: move down to bottom border.
			if (borderHighlight == GameConstants.LEFT){
				
				borderHighlight = GameConstants.DOWN;
				
				moved = true;
			} else 
			// If right border: move down to bottom border.
			if (borderHighlight == GameConstants.RIGHT){
				borderHighlight = GameConstants.DOWN;
				
				moved = true;
			}
		}

		// Highlights are swapped only on a real change, so a refused edge step leaves the display
		// untouched.
		if (moved){
			playfield.playfield[oldX][oldY].downlight();
			playfield.playfield[xFieldHighlight][yFieldHighlight].setHighlighted(borderHighlight);	
		}
		if (yDir == 1){
			return moved;
		} else {
			return true;
		}
	}
	
	/**
	 * Another cursor scheme. On a top or bottom border a horizontal press slides to the
	 * neighbouring field and keeps the same border; at the board edge it switches to that field's
	 * LEFT or RIGHT border instead. On a side border, pressing away from it turns to UP or DOWN.
	 * Here previousYDir == 1 gives DOWN and anything else gives UP, so with no vertical press yet
	 * (0) it picks UP, where moveCursor picks DOWN.
	 */
	private boolean moveCursor2(int xDir, int yDir){
		boolean moved = false;
		int oldX = xFieldHighlight;
		int oldY = yFieldHighlight;
		
		if (xDir != 0){
			previousXDir = xDir;
		}
		if (yDir != 0){
			previousYDir = yDir;
		}

		// Each bounds check also adds yDir and xDir, so a call with both set must keep both steps
		// on the board.
		if (xDir != 0 && (borderHighlight == GameConstants.UP || borderHighlight == GameConstants.DOWN)){
			if ((xFieldHighlight+xDir >= 0 && xFieldHighlight+xDir < playfield.columns && 
				  yFieldHighlight+yDir >= 0 && yFieldHighlight+yDir < playfield.rows)){
				xFieldHighlight = xFieldHighlight+xDir;
				moved = true;
			} else if (xFieldHighlight+xDir < 0){
				borderHighlight = GameConstants.LEFT;
				moved = true;
			} else if (xFieldHighlight+xDir >= playfield.columns){
				borderHighlight = GameConstants.RIGHT;
				moved = true;
			}
		} else if (xDir == -1 && (borderHighlight == GameConstants.RIGHT)){
			if (previousYDir == 1) {
				borderHighlight = GameConstants.DOWN;
			} else {
				borderHighlight = GameConstants.UP;
			}
			moved = true;
		} else if (xDir == -1 && (borderHighlight == GameConstants.LEFT)){
			if ((xFieldHighlight+xDir >= 0 && xFieldHighlight+xDir < playfield.columns && 
				  yFieldHighlight+yDir >= 0 && yFieldHighlight+yDir < playfield.rows)){
				xFieldHighlight = xFieldHighlight+xDir;
				if (previousYDir == 1) {
					borderHighlight = GameConstants.DOWN;
				} else {
					borderHighlight = GameConstants.UP;
				}	
				moved = true;
			}
		} else if (xDir == 1 && borderHighlight == GameConstants.LEFT){
			if (previousYDir == 1) {
				borderHighlight = GameConstants.DOWN;
			} else {
				borderHighlight = GameConstants.UP;
			}
			moved = true;
		} else if (xDir == 1 && borderHighlight == GameConstants.RIGHT){
			if ((xFieldHighlight+xDir >= 0 && xFieldHighlight+xDir < playfield.columns && 
					  yFieldHighlight+yDir >= 0 && yFieldHighlight+yDir < playfield.rows)){
				xFieldHighlight = xFieldHighlight+xDir;			
				if (previousYDir == 1) {
					borderHighlight = GameConstants.DOWN;
				} else {
					borderHighlight = GameConstants.UP;
				}	
				moved = true;
			}
		}

		// The vertical part runs after the horizontal part and sees the border that part may just
		// have changed.
		if (yDir != 0 && (borderHighlight == GameConstants.LEFT || borderHighlight == GameConstants.RIGHT)){
			if ((xFieldHighlight+xDir >= 0 && xFieldHighlight+xDir < playfield.columns && 
				  yFieldHighlight+yDir >= 0 && yFieldHighlight+yDir < playfield.rows)){
				yFieldHighlight = yFieldHighlight+yDir;
				moved = true;
			} else if (yFieldHighlight+yDir < 0){
				borderHighlight = GameConstants.UP;
				moved = true;
			} else if (yFieldHighlight+yDir >= playfield.rows){
				borderHighlight = GameConstants.DOWN;
				moved = true;
			}
		} else if (yDir == -1 && borderHighlight == GameConstants.DOWN){
			if (previousXDir == 1){
				borderHighlight = GameConstants.RIGHT;
			} else {
				borderHighlight = GameConstants.LEFT;
			}
			moved = true;
		} else if (yDir == -1 && (borderHighlight == GameConstants.UP)){
			if ((xFieldHighlight+xDir >= 0 && xFieldHighlight+xDir < playfield.columns && 
				  yFieldHighlight+yDir >= 0 && yFieldHighlight+yDir < playfield.rows)){
				yFieldHighlight = yFieldHighlight+yDir;
				if (previousXDir == 1){
					borderHighlight = GameConstants.RIGHT;
				} else {
					borderHighlight = GameConstants.LEFT;
				}
				moved = true;		
			}
		} else if (yDir == 1 && borderHighlight == GameConstants.UP){
			if (previousXDir == 1){
				borderHighlight = GameConstants.RIGHT;
			} else {
				borderHighlight = GameConstants.LEFT;
			}
			moved = true;
		} else if (yDir == 1 && (borderHighlight == GameConstants.DOWN)){
			if ((xFieldHighlight+xDir >= 0 && xFieldHighlight+xDir < playfield.columns && 
				  yFieldHighlight+yDir >= 0 && yFieldHighlight+yDir < playfield.rows)){
				yFieldHighlight = yFieldHighlight+yDir;
				if (previousXDir == 1){
					borderHighlight = GameConstants.RIGHT;
				} else {
					borderHighlight = GameConstants.LEFT;
				}
				moved = true;
			}
		}
		
		if (moved){
			playfield.playfield[oldX][oldY].downlight();
			playfield.playfield[xFieldHighlight][yFieldHighlight].setHighlighted(borderHighlight);	
		}
		if (yDir == 1){
			return moved;
		} else {
			return true;
		}
	}
	
	/**
	 * Key input is ignored, returning false, unless the status is IN_GAME or IN_TUTORIAL. Each
	 * D-pad key sets its button highlight counter to 200, and handleUpdates counts that down.
	 * Centre or Enter commits the cursor move only in IN_GAME on a human turn, so in the tutorial
	 * it only lights the button. A false return means the key was not used, except for a downward
	 * press that did not move.
	 */
	public boolean actionKeyCode(int keyCode){
		boolean result = true;
		
		if (GameConstants.gameStatus != GameConstants.IN_GAME &&
			GameConstants.gameStatus != GameConstants.IN_TUTORIAL){
			return false;
		}
		
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			gc.boardButtonHighlightCount[GameConstants.BUTTON_DOWN] = 200;
			result = moveCursor(0,1);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP){
			gc.boardButtonHighlightCount[GameConstants.BUTTON_UP] = 200;
			result = moveCursor(0,-1);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			gc.boardButtonHighlightCount[GameConstants.BUTTON_LEFT] = 200;
			result = moveCursor(-1, 0);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			gc.boardButtonHighlightCount[GameConstants.BUTTON_RIGHT] = 200;
			result = moveCursor(1, 0);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
				   keyCode == KeyEvent.KEYCODE_ENTER){
			gc.boardButtonHighlightCount[GameConstants.BUTTON_CENTER] = 200;
			if (GameConstants.gameStatus == GameConstants.IN_GAME && 
				GameConstants.isHumanTurn()) {
				executeMove(xFieldHighlight, yFieldHighlight, borderHighlight, true, true);
			}
		} else if (keyCode == KeyEvent.KEYCODE_U){
			undoMove();
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Maps a touch to a field and border. Left of the inner offset gives LEFT of column 0 and
	 * right of it gives RIGHT of the last column; otherwise the column is floor((x - offsets) /
	 * column width). For example, with offsets 10 + 20, width 50 and x = 95, (95 - 30) / 50 = 1.3
	 * gives column 1. The vertical test runs second and overwrites the border, so a corner touch
	 * gets UP or DOWN. The event is always reported as consumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
	    float y = event.getY();
	    int xField;
	    int yField;
	    int border;
	    
	    // Borders: 0 = top, 1 = bottom, 2 = left, 3 = right
	    if (x < (gc.playfieldXOffset+gc.playfieldInnerXOffset)){
	    	border = GameConstants.LEFT;
	    	xField = 0;
	    } else if (x > (gc.playfieldXOffset+gc.playfieldWidth-gc.playfieldInnerXOffset)){
	    	border = GameConstants.RIGHT;
	    	xField = playfield.columns-1;
	    } else {
			// No check for a negative column is needed, because any x left of the offsets was
			// handled above. A touch exactly on the right inner edge can still give columns, which
			// the clamp below brings back.
			xField = (int) Math.floor(((x-gc.playfieldXOffset-gc.playfieldInnerXOffset)/gc.playfieldColumnWidth));
			if (xField >= playfield.columns){
				xField = playfield.columns-1;
			}
			border = -1;
	    }

	    if (y < (gc.playfieldYOffset+gc.playfieldInnerYOffset)){
	    	border = GameConstants.UP;
	    	yField = 0;
	    } else if (y > (gc.playfieldYOffset+gc.playfieldHeight-gc.playfieldInnerYOffset)){
	    	border = GameConstants.DOWN;
	    	yField = playfield.rows-1;
	    } else {
		    yField = (int) Math.floor(((y-gc.playfieldYOffset-gc.playfieldInnerYOffset)/gc.playfieldRowHeight));
		    if (yField >= playfield.rows){
		    	yField = playfield.rows-1;
		    }
	    }

	    
	    if (GameConstants.SHOW_LOG) Log.i("DOTS2", "Touch Event - xField: " + String.valueOf(xField) + " / yField: " + String.valueOf(yField));
	    
	    /*
	     * If the user touches inside the playfield, the border is chosen by the nearest
	     * line of the touched field.
	     */
	    if (border == -1){
	    	int distanceUp;
	    	int distanceDown;
	    	int distanceLeft;
	    	int distanceRight;
	    	// The four distances are truncated to int before comparing, and ties are settled in
	    	// the order LEFT, RIGHT, UP, DOWN. For example, 15.6 and 15.2 both become 15 and LEFT
	    	// wins. In the example above, the left line at 80 is 15 away and the right line at 130
	    	// is 35 away.
	    	int minDistance = Integer.MAX_VALUE;
	    	
	    	distanceLeft = (int)Math.abs(x-(gc.playfieldXOffset+gc.playfieldInnerXOffset+gc.playfieldColumnWidth*xField));
			distanceRight = (int)Math.abs(x-(gc.playfieldXOffset+gc.playfieldInnerXOffset+gc.playfieldColumnWidth*(xField+1)));
			distanceUp = (int)Math.abs(y-(gc.playfieldYOffset+gc.playfieldInnerYOffset+gc.playfieldRowHeight*yField));
			distanceDown = (int)Math.abs(y-(gc.playfieldYOffset+gc.playfieldInnerYOffset+gc.playfieldRowHeight*(yField+1)));

		    if (GameConstants.SHOW_LOG) Log.i("DOTS2", "Touch Event - distanceUp: " + String.valueOf(distanceUp) + " / distanceDown: " + String.valueOf(distanceDown) + " / distanceLeft: " + String.valueOf(distanceLeft) + " / distanceRight: " + String.valueOf(distanceRight));
		    
          	if (distanceLeft < minDistance){
          		minDistance = distanceLeft;
          	}
          	if (distanceRight < minDistance){
          		minDistance = distanceRight;
          	}
          	if (distanceUp < minDistance){
          		minDistance = distanceUp;
          	}
          	if (distanceDown < minDistance){
          		minDistance = distanceDown;
          	}

          	if (distanceLeft == minDistance){
          		border = GameConstants.LEFT;
          	} else if (distanceRight == minDistance){
          		border = GameConstants.RIGHT;
          	} else if (distanceUp == minDistance){
          		border = GameConstants.UP;
          	} else if (distanceDown == minDistance){
          		border = GameConstants.DOWN;
          	}

	    }
	    
	    // Touches during a CPU turn or outside a game still return true, but they move nothing.
	    if (GameConstants.gameStatus == GameConstants.IN_GAME && GameConstants.isHumanTurn()){
	        
	        // Press and drag only track the cursor; the lift decides whether the move is made.
	        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
          		moveCursorAbsolute(xField, yField, border);
	          	break;
	        case MotionEvent.ACTION_UP:
	        	// With confirmMoves on, releasing the touch only places the cursor; no move is
	        	// made.
	        	if (!GameConstants.confirmMoves){
	        		executeMove(xField, yField, border, true, true);
	        	} else {
	        		moveCursorAbsolute(xField, yField, border);
	        	}
	        	break;
	        case MotionEvent.ACTION_MOVE:
     		    moveCursorAbsolute(xField, yField, border);
	        	break;
	    	}

	    }
	    
	    return true;
	}
	
	/**
	 * Uniform pick among all free borders. Random.nextInt throws IllegalArgumentException for a
	 * bound of 0, so this needs at least one possible move.
	 */
	public Move getRandomMove(){
		MoveList moveList = playfield.getPossibleMoves();
		return moveList.getMove(random.nextInt(moveList.cardinality()));
	}
	
	/**
	 * Level 1 play. While phase 0 moves exist, an available best scoring move is taken half the
	 * time (nextInt(2) == 0). Once none exist it is taken three times in four (nextInt(4) gives 1,
	 * 2 or 3). Otherwise the move is random.
	 */
	public Move simpleCPUMove(){
		MoveList phase0Moves = playfield.getPossiblePhase0Moves();
		if (phase0Moves.cardinality() > 0) {
			Move scoringMove = playfield.getBestScoringMove(0);
			if (scoringMove != null && random.nextInt(2) == 0){
				return scoringMove;
			} else {
				return getRandomMove();
			}
		} else {
			Move scoringMove = playfield.getBestScoringMove(0);
			if (scoringMove != null && random.nextInt(4) > 0){
				return scoringMove;
			} else {
				return getRandomMove();
			}
		}
	}
	
	/**
	 * Chooses the CPU move for the player whose turn it is, with the level read from
	 * GameConstants. Level 1 uses simpleCPUMove. Higher levels first decide the phase by whether
	 * any phase 0 moves remain, then pick a move by level. Whatever comes out is checked at the
	 * end and replaced by a random move if it is null or invalid, so the result is non-null
	 * whenever any move is possible.
	 */
	public Move calculateCPUMove() {
		int level = 0;
		Move moveToBeDone = null;
		MoveList type1Moves = null;
		MoveList type2Moves = null;
		MoveList type3aMoves = null;
		MoveList type3bMoves = null;
    	CorridorList corridorList = null;
    	CorridorList corridorListWoI = null; // CorridorList without influence
    	MoveList candidateMoves = null;

    	if (GameConstants.currentPlayer == GameConstants.PLAYER1){
    		level = GameConstants.levelPlayer1;
    	} else if (GameConstants.currentPlayer == GameConstants.PLAYER2){
    		level = GameConstants.levelPlayer2;
    	}
		
    	if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2", "VVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVV");
    	if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2", "VVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVV");
		
    	if (level == 1){
    		moveToBeDone = simpleCPUMove();
    	} else {
    		
    		candidateMoves = playfield.getPossiblePhase0Moves();
    		
    		/*XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX
    		 * PHASE 0
    		 XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX*/
    		
    		// Determine whether phase 0 or phase 1
    		if (candidateMoves.cardinality() > 0) {
    			gamePhase = 0;
    		} else {
    			gamePhase = 1;
    		}
    		
    		// Attempt to make a move for phase 0
    		if (gamePhase == 0){				
    			if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2", "Phase 0 CPU Move");

    			// Levels up to 2 take the best scoring move and levels 3 and above take the
    			// playfield's easyExploit result.
    			if (level <= 2){
    				moveToBeDone = playfield.getBestScoringMove(0);
    			} else {
        			moveToBeDone = playfield.easyExploit();
    			}

    			// With no targeted move, level 4 goes fully random 1 time in 8, level 3 1 in 6 and
    			// level 2 1 in 4, and otherwise picks uniformly among phase 0 moves. Level 5
    			// matches none of these, so it always uses the phase 0 list.
    			if (moveToBeDone == null){
    				if (level == 4 && random.nextInt(8) == 0 ||
    					level == 3 && random.nextInt(6) == 0 ||
    					level == 2 && random.nextInt(4) == 0){
						moveToBeDone = getRandomMove();
    				} else {
						moveToBeDone = candidateMoves.getMove(random.nextInt(candidateMoves.cardinality()));
						if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2", "*** Do a no influence move: " + moveToBeDone.toString() + " ***");
    				}
    			} else {
    				if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2", "+++ Do a targeted move: " + moveToBeDone.toString() + " +++");
    				// A targeted move is still swapped for a random one 1 time in 16, 12 or 8 for
    				// levels 4, 3 and 2. Level 5 never swaps.
    				if (level == 4 && random.nextInt(16) == 0 ||
        				level == 3 && random.nextInt(12) == 0 ||
        				level == 2 && random.nextInt(8) == 0){
    					moveToBeDone = getRandomMove();
    				}
    			}
    			
    			if (moveToBeDone != null){
    				if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2", "Phase 0 Move: " + moveToBeDone.toString());
    				else if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2", "Phase 0 Move: null!");
    			}
			}
		    		
		    		
	   		/*XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX
	   		 * PHASE 1
	   		 XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX*/
			
			// Attempt to make a move for phase 1
			if (gamePhase == 1){

				if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2", "Phase 1 CPU Move");

				/* Levels 4 and 5 analyse the corridors in detail.
				 * Level 5 additionally checks the remaining score: if it is below 0 and only one
				 * corridor without scoring moves is left, the break move of this corridor is done. */
				if (level > 3){

					// Case #1 The end game has started and one corridor can be placed.
					if (level == 5){
		
						if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2", "Remaining score: " +  playfield.getRemainingScore());
						if (playfield.getRemainingScore() < 0){
							corridorListWoI = playfield.getCorridorsWithNoScoringMoves();
							if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2", "Remaining corridors with no scoring move: " + corridorListWoI.cardinality());
		
							// If only one is left, do its break move.
							if (corridorListWoI.cardinality() == 1){
								moveToBeDone = corridorListWoI.getCorridor(0).breakMove;
								if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2", "Breaking the game as the remaining value is negative.");
							}
						}
					}
	
					// Case #2 Classify the scoring moves by corridor and decide whether to exploit or break a corridor.
					if (moveToBeDone == null){

						// Test for Exploit moves 
						candidateMoves = playfield.getAllScoringMoves();
						if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2","Number of possible scoring moves: " + String.valueOf(candidateMoves.cardinality()));
	
						// Get all active Corridors
						corridorList = playfield.getActiveCorridors();
						if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2","Number of active corridors: " + String.valueOf(corridorList.cardinality()));
						if (GameConstants.SHOW_CALC_LOG) for (int i = 0; i < corridorList.cardinality() && moveToBeDone == null; i++){
							if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2", "Active Corridor " + String.valueOf(i) + " Score: " + String.valueOf(corridorList.getCorridor(i).score) + " First coordinate: " + corridorList.getCorridor(i).coordinatesList.elements[0].toString());
						}
		
						// Level 4 in free game mode uses all inactive corridors
						if (level == 4 && GameConstants.gameMode == GameConstants.CLASSIC_MODE){
							corridorListWoI = playfield.getInactiveCorridors();
						} else {
							corridorListWoI = playfield.getCorridorsWithNoScoringMoves();
						}
									
						if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2","Number of corridors with 'no scoring' moves: " + String.valueOf(corridorListWoI.cardinality()));
						if (GameConstants.SHOW_CALC_LOG) for (int i = 0; i < corridorListWoI.cardinality() && moveToBeDone == null; i++){
							if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2", "Inactive Corridor " + String.valueOf(i) + " Score: " + String.valueOf(corridorListWoI.getCorridor(i).score) + " First coordinate: " + corridorListWoI.getCorridor(i).coordinatesList.elements[0].toString());
						}
						
						type1Moves = new MoveList();
						type2Moves = new MoveList();
						type3aMoves = new MoveList();
						type3bMoves = new MoveList();
						
						Move exploitMove = null;
						
						/* go through all possible moves and look if they are a part of the corridor */
						for (int j = 0; j < candidateMoves.cardinality(); j++){

							for (int i = 0; i < corridorList.cardinality(); i++){
								if (corridorList.getCorridor(i).containsMove(candidateMoves.getMove(j))){
									if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2", "Corridor number " + String.valueOf(i) + " contains move number " + String.valueOf(j));
									if (corridorList.getCorridor(i).canBeBroken == false){
										if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2", "Phase 1 - Exploit an unbreakable corridor");
										exploitMove = playfield.easyExploit(candidateMoves.getMove(j));
										if (exploitMove != null){
											type1Moves.addMove(exploitMove);
											exploitMove = null;
										}
									} else {
										if (corridorList.getCorridor(i).breakCost != corridorList.getCorridor(i).score){
											if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2", "Phase 1 - Exploit corridor that can be broken");
											exploitMove = playfield.easyExploit(candidateMoves.getMove(j));
											if (exploitMove != null){
												type1Moves.addMove(exploitMove);
												exploitMove = null;
											}
										}
			    						if (exploitMove == null){
											exploitMove = playfield.easyExploit(candidateMoves.getMove(j));
											if (exploitMove == null){
												if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2", "Phase 1 - Value of the next smallest corridor is higher than the break cost. Break the corridor.");
											}
											Move breakMove = corridorList.getCorridor(i).breakMove;
											if (exploitMove == null){
												if (breakMove != null){
        											type2Moves.addMove(breakMove);
												}
											} else {
												if (breakMove != null){
													// Adding to both lists together keeps type3a[k] and
													// type3b[k] as one exploit-or-break pair.
													type3aMoves.addMove(exploitMove);
													type3bMoves.addMove(breakMove);
												}
												exploitMove = null;
											}
			    						}
									}								
								}
							}
						}
						if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2", "Remove duplicates from the MoveLists.");
						// Keeps one move per corridor. foundOne is shared across the type1, type3
						// and type2 loops, so the first list checked wins. After a removal the next
						// move sits at j, so j is looked at again.
						for (int i = 0; i < corridorList.cardinality(); i++){
							boolean foundOne = false;
							for (int j = 0; j < type1Moves.cardinality(); j++){
								if (corridorList.getCorridor(i).containsMove(type1Moves.getMove(j))){
									if (foundOne == false){
										foundOne = true;
									} else {
										type1Moves.removeMove(j--);
										if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2", "Removed one Type 1 Move.");
									}
								}
							}
							for (int j = 0; j < type3aMoves.cardinality(); j++){
								if (corridorList.getCorridor(i).containsMove(type3aMoves.getMove(j))){
									if (foundOne == false){
										foundOne = true;
									} else {
										// The same index is removed from both lists to keep the
										// pairs aligned; only the second removal steps j back.
										type3aMoves.removeMove(j);
										type3bMoves.removeMove(j--);
										if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2", "Removed one Type 3 Move.");
									}
								}
							}
							for (int j = 0; j < type2Moves.cardinality(); j++){
								if (corridorList.getCorridor(i).containsMove(type2Moves.getMove(j))){
									if (foundOne == false){
										foundOne = true;
									} else {
										type2Moves.removeMove(j--);
										if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2", "Removed one Type 2 Move.");
									}
								}
							}
						}
								
						if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2","Selecting the best move.");
						
						/**Choose the best move from the moveLists**/
						
						int score = 0;
		
						if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2","# of available Type1 Moves: " + String.valueOf(type1Moves.cardinality()));
						if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2","# of available Type2 Moves: " + String.valueOf(type2Moves.cardinality()));
						if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2","# of available Type3a Moves: " + String.valueOf(type3aMoves.cardinality()));
						if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2","# of available Type3b Moves: " + String.valueOf(type3bMoves.cardinality()));
						
						// If there is at least one good move (which is a type 1 move), then make the move with the highest value.
			    		if (type1Moves.cardinality() > 0){
			    			// The sentinel is below any score, and the strict > keeps the first of
			    			// equal scores.
			    			score = -9999;
			    			for (int i = 0; i < type1Moves.cardinality(); i++){
			    				if (playfield.getScore(type1Moves.getMove(i)) > score){
			    					score = playfield.getScore(type1Moves.getMove(i));
			    					moveToBeDone = type1Moves.getMove(i);
			    				}
			    			}
							if (GameConstants.SHOW_CALC_LOG && moveToBeDone != null) Log.i("DOTS2","Executing the Type1 move with the highest value");
			    		} else if (type2Moves.cardinality() > 0){
			    			score = -9999;
			    			for (int i = 0; i < type3aMoves.cardinality(); i++){
			    				if (playfield.getScore(type3aMoves.getMove(i)) > score){
			    					score = playfield.getScore(type3aMoves.getMove(i));
			    					moveToBeDone = type3aMoves.getMove(i);
			    				}
			    			}
							if (GameConstants.SHOW_CALC_LOG && moveToBeDone != null) Log.i("DOTS2","Type2 moves exist. Executing the Type3 move with the highest value");
			    			if (moveToBeDone == null){
			    				moveToBeDone = type2Moves.getMove(0);
			    				if (GameConstants.SHOW_CALC_LOG && moveToBeDone != null) Log.i("DOTS2","Type2 moves exist but no Type1 or Type3 moves. Executing the first Type2 move we can find");
			    			}
			    		} else if (type3aMoves.cardinality() > 1){
			    			score = -9999;
			    			for (int i = 0; i < type3aMoves.cardinality(); i++){
			    				if (playfield.getScore(type3aMoves.getMove(i)) > score){
			    					score = playfield.getScore(type3aMoves.getMove(i));
			    					moveToBeDone = type3aMoves.getMove(i);
			    				}
			    			}
			    			if (GameConstants.SHOW_CALC_LOG && moveToBeDone != null) Log.i("DOTS2","No Type2 moves exist, but several Type3 moves. Executing the Type3 move with the highest value");
			    		} else if (type3aMoves.cardinality() == 1){
			    			// Estimates the value of the corridor the opponent would get next.
			    			// With more than one candidate corridor it is that corridor's score
			    			// minus its breakCost, for example 6 - 2 = 4. If the move's highest
			    			// corridor subscore is at least that value, the exploit continues;
			    			// otherwise the paired break move is played.
			    			int smallestCorridorScore = 0;
			    			if (corridorListWoI.getSmallestCorridor(type3aMoves.getMove(0)) != null){
				    			smallestCorridorScore = corridorListWoI.getSmallestCorridor(type3aMoves.getMove(0)).highestTotalSubScore;
			    			}
			    			if (corridorListWoI.cardinality() > 1){
			    				smallestCorridorScore = (corridorListWoI.getSmallestCorridor(type3aMoves.getMove(0)).score - corridorListWoI.getSmallestCorridor(type3aMoves.getMove(0)).breakCost);
			    			}

			    			if (smallestCorridorScore <= playfield.highestCorridorSubscore(type3aMoves.getMove(0))){
			    				if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2","Phase 1 - Corridor can be broken. Highest subscore: " + String.valueOf(playfield.highestCorridorSubscore(type3aMoves.getMove(0))) + " compared to: " + String.valueOf(smallestCorridorScore) + " - Continue exploit");
		    					moveToBeDone = type3aMoves.getMove(0);
			    			} else {
								moveToBeDone = type3bMoves.getMove(0);
								if (GameConstants.SHOW_CALC_LOG && moveToBeDone != null){
									Log.i("DOTS2","Phase 1 - Corridor can be broken. Highest subscore: " + String.valueOf(playfield.highestCorridorSubscore(type3aMoves.getMove(0))) + " compared to: " + String.valueOf(smallestCorridorScore));
									Log.i("DOTS2","No Type1 or Type2 moves exist, and only one Type3 move. Executing the Type3 break move");
									Log.i("DOTS2","Move: " + type3aMoves.getMove(0).toString() + " / Break Move: " + type3bMoves.getMove(0).toString() + " / Result: " + moveToBeDone.toString());
								}
			    			}
			    		}
					}
				
					/**If we cannot make a good scoring move:
					 * Look for an inactive corridor and propose a starting move of the smallest one**/
		    		if (moveToBeDone == null){

		    			if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2","We can't make a good scoring move. Activate a corridor.");
		    			if (corridorListWoI.cardinality() == 0) { //No Inactive Corridors left!
		    				if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2","No inactive corridors left. Making a random move.");
		    				moveToBeDone = getRandomMove();
		    			} else {
		    				if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2","Activating the smallest possible Corridor.");
		    				if (level == 4){
		    					moveToBeDone = corridorListWoI.getSmallestCorridor().startingMoveList.getMove(0);
							} else {	
			    				MoveList startingMoveList = corridorListWoI.getSmallestCorridor().startingMoveList;
			    				moveToBeDone = startingMoveList.getMove((int)Math.floor(startingMoveList.cardinality()/2));
		    				}
		    			}
		    		}
				} else {

					/* If cpu is level 2 or 3 start testing for exploit moves or inactive corridors */
					
		    		/**We are in level < 4 (i.e. CPU moves less calculated)**/
					
	    			/**EXPLOIT**/
			    	
					if (level <= 2){
						// We are in level 2 or less. Do the best scoring move.
						moveToBeDone = playfield.getBestScoringMove(0);
					} else {
		    			// We are in level 3. Do Easy Exploit
						moveToBeDone = playfield.easyExploit();
		    		}			
					
					if (moveToBeDone == null) {
						
						/**NO EXPLOIT**/
						
						if (GameConstants.gameMode == GameConstants.ADVANCED_MODE){
							corridorList = playfield.getCorridorsWithNoScoringMoves();
						} else {
							corridorList = playfield.getInactiveCorridors();
						}
		    			if (corridorList.cardinality() == 0) {
		    				if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2","Phase 1 - Trying to activate a corridor, but did not find one.");
		    				moveToBeDone = getRandomMove();
		    			} else {
			    			if (level <= 2){
								if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2","Phase 1 - Activate biggest corridor. CL cardinality: " + String.valueOf(corridorList.cardinality()));
				    			// Lookup the biggest corridor for level 2 moves.
				    			moveToBeDone = corridorList.getBiggestCorridor().startingMoveList.getMove(0);
			    			} else {
								if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2","Phase 1 - Activate smallest corridor. Number of corridors found: " + String.valueOf(corridorList.cardinality()));
							
				    			// Lookup the smallest corridor for level 3 moves.
				    			moveToBeDone = corridorList.getSmallestCorridor().startingMoveList.getMove(0);
			    			}
		    			}
		
					}		
				}
			}
		}

		if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2", "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
		
		/********************************
		 * Check whether we have a move that can be done. 
		 * If we found one already in the methods above, then use this one.
		 * Otherwise use a random move.
		 *******************************/
		
		if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2", "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
		
		// If no valid move was found, go with a random move.
		if (moveToBeDone == null){
			if (GameConstants.SHOW_LOG) Log.i("DOTS2", "Move calculation did not return a result. Doing random move instead!");
			moveToBeDone = getRandomMove();
		} else {
			if (!playfield.isValidMove(moveToBeDone.getColumn(), moveToBeDone.getRow(), moveToBeDone.getBorder())){
				if (GameConstants.SHOW_LOG) Log.i("DOTS2", "Move calculation did not return a valid result. Doing random move instead!");
				moveToBeDone = getRandomMove();
			}
		}
		
		/********************************
		 * Destroy MoveLists and CorridorLists
		 *******************************/
	    if (candidateMoves != null) candidateMoves.destroy();
	    if (corridorList != null) corridorList.destroy();
	    if (corridorListWoI != null) corridorListWoI.destroy();
	    
	    if (type1Moves != null) type1Moves.destroy();
	    if (type2Moves != null) type2Moves.destroy();
	    if (type3aMoves != null) type3aMoves.destroy();
	    if (type3bMoves != null) type3bMoves.destroy();
	    
		return moveToBeDone;
	}
	
	/**
	 * Set by pause, cleared by resume and reset. onResume does not clear it.
	 */
	public boolean isPaused = false;
	
	/**
	 * Only raises the thread's trigger flag; it never clears it and does not compute the move
	 * here. This requires IN_GAME, no pause, a current player whose level is nonzero (level 0 is a
	 * human, as in executeMove) and a board not yet complete.
	 */
	public void checkCPUMove(){
		
		int currentPlayer = GameConstants.currentPlayer;
		
		if (GameConstants.SHOW_LOG) Log.i("DOTS2", "checkCPUMove(): Current Player: " + String.valueOf(currentPlayer) + " - Level Player 1: " + String.valueOf(GameConstants.levelPlayer1) + " - Level Player 2:" + String.valueOf(GameConstants.levelPlayer2));
		
		if (GameConstants.gameStatus == GameConstants.IN_GAME && !isPaused){
			// if it is an AI's turn, let the CPU move thread process the move
			if ((currentPlayer == GameConstants.PLAYER1 && GameConstants.levelPlayer1 != 0 || 
				currentPlayer == GameConstants.PLAYER2 && GameConstants.levelPlayer2 != 0) &&
				playfield.isCompleted() == false){
				cpuMoveThread.triggerCPUMove = true;
			}
			
			if (GameConstants.SHOW_LOG) Log.i("DOTS2", "checkCPUMove(): triggerCPUMove = " + String.valueOf(cpuMoveThread.triggerCPUMove));
		}
	}
	
	/**
	 * Looks from the top slot down for the newest snapshot, restores it and empties the slot. For
	 * example, with slots 0 to 2 filled, slot 2 is restored. The CPU check afterwards lets a CPU
	 * move again if the restored state is its turn. Returns false when the stack is empty.
	 */
	public boolean undoMove(){
		boolean result = false;
		
		// The search starts at the top slot, MAXIMUM_UNDOS - 1.
		int index = 19;
		while (index >= 0 && result == false){
			if (undoMoves[index] != null){
				restoreState(undoMoves[index]);
				undoMoves[index] = null;
				checkCPUMove();
				result = true;
				if (GameConstants.SHOW_LOG) Log.i("DOTS2", "Undo Move Restored: " + String.valueOf(index));
			}
			index = index - 1;
		}
		
		return result;
	}
	
	/**
	 * While the top slot is free, the snapshot goes into the first null slot, which is the next
	 * one after the contiguous filled run. Once the top slot is full, each entry shifts down one
	 * slot, the oldest in slot 0 is dropped, and the new snapshot takes the top slot.
	 */
	public void storeUndoMove(){
		if (undoMoves[19] == null){
			int index = 0;
			while (undoMoves[index] != null){
				index++;
			}
			undoMoves[index] = saveState();				
		} else {
			for (int i = 0; i<19; i++){
				undoMoves[i] = undoMoves[i+1];
			}
			undoMoves[19] = saveState();
		}
		
	}
	
	/**
	 * Compares the current board's points only. Equal points return the literal 5, which is
	 * neither player constant.
	 */
	public int whoWon(){
		if (playfield.pointsP1 > playfield.pointsP2){
			return GameConstants.PLAYER1;
		} else if (playfield.pointsP1 < playfield.pointsP2){
			return GameConstants.PLAYER2;
		} else {
			return 5;
		}
	}
	
	/**
	 * Mode 1 gives the current board's points as "p1:p2", mode 2 the games won, and any other mode
	 * gives an empty string.
	 */
	public String scoreText(int mode){
		if (mode == 1){
			return String.valueOf(playfield.pointsP1) + ":" + String.valueOf(playfield.pointsP2);
		} else if (mode == 2){
			return String.valueOf(gamesWonP1) + ":" + String.valueOf(gamesWonP2);
		} else {
			return "";
		}
	}
	
	/**
	 * An invalid move only raises the conflict sound flag when asked and returns false. A valid
	 * move is snapshotted first, and only when setCursor is set and the mover is human, so undo
	 * goes back to just before it. Playfield.executeMove returning false passes the turn. True
	 * keeps the turn, and on a completed board credits the leader. checkCPUMove then lets a CPU
	 * continue or start.
	 */
	public boolean executeMove(int xField, int yField, int border, boolean setCursor, boolean conflictSound){
		if (GameConstants.SHOW_LOG) Log.i("DOTS2", "game - executeMove xField: " + String.valueOf(xField) + " yField: " + String.valueOf(yField) + " border: " + GameConstants.getBorderString(border));
		boolean conflictResult = false;
		
		if (playfield.isValidMove(xField, yField, border)){
			
			if (setCursor && (GameConstants.currentPlayer == GameConstants.PLAYER1 && GameConstants.levelPlayer1 == 0 ||
					         (GameConstants.currentPlayer == GameConstants.PLAYER2 && GameConstants.levelPlayer2 == 0))){
				storeUndoMove();
			}
	
			if (setCursor){
    			// The old field is unhighlighted before the indices move. The new field's
    			// highlight is left to Playfield.executeMove, which also receives setCursor.
    			playfield.playfield[xFieldHighlight][yFieldHighlight].downlight();
				xFieldHighlight = xField;
				yFieldHighlight = yField;
				borderHighlight = border;
			}
			
			conflictResult = playfield.executeMove(xField, yField, border, GameConstants.currentPlayer, setCursor, conflictSound);
			if (conflictResult == false){
				GameConstants.nextPlayer();
			} else {
				// Games won are counted only here, so a board is credited only when its final move
				// returned true.
				if (playfield.isCompleted()){
					if (playfield.pointsP1 > playfield.pointsP2){
						gamesWonP1++;
					} else if (playfield.pointsP1 < playfield.pointsP2){
						gamesWonP2++;
					}
				}
			}

			checkCPUMove();
			
			return true;
		} else {
			if (GameConstants.SHOW_LOG) Log.i("DOTS2", "Invalid Move - x:" + String.valueOf(xField) + " y:" + String.valueOf(yField) + " Border:" + String.valueOf(border));
			if (conflictSound) gc.playConflictSound = true;
			return false;
		}
	}
	
	/**
	 * The board is resized, then reset() clears the cursor, undo stack and trigger flag before
	 * special fields are added in advanced mode. The cursor at (0, 0, UP) is highlighted once the
	 * player is set. The final check starts the CPU at once if it opens.
	 */
	public void newGame(int startingPlayer, int fields, int mode){
		playfield.setSize(fields);
		reset();
		if (mode == GameConstants.ADVANCED_MODE) playfield.setSpecialFields();
		GameConstants.currentPlayer = startingPlayer;
		playerThatStarted = startingPlayer;
		playfield.playfield[xFieldHighlight][yFieldHighlight].setHighlighted(borderHighlight);
		checkCPUMove();
	}

	public void resetScores(){
		gamesWonP1 = 0;
		gamesWonP2 = 0;
	}
	
	/**
	 * Clears the board and per-board state but keeps the games-won counters and playerThatStarted.
	 * Clearing triggerCPUMove leaves no pending CPU request from the old board.
	 */
	public void reset(){
		if (GameConstants.SHOW_LOG) Log.i("DOTS2", "game.reset();");
		
		cpuMoveThread.triggerCPUMove = false;
		isPaused = false;
		firstPaint = true;
		playfield.reset();
		
		gamePhase = 0;
		xFieldHighlight = 0;
		yFieldHighlight = 0;
		borderHighlight = GameConstants.UP;
		previousXDir = 0;
		previousYDir = 0;

		for (int i = 0; i < GameConstants.MAXIMUM_UNDOS; i++){
			undoMoves[i] = null;
		}
		
	}

	/**
	 * Sets up the playfield for the given size and then clears all per-board state.
	 */
	public void init(int fields){
		playfield.init(fields);
		reset();
	}
	
	/**
	 * Only rechecks for a CPU turn and leaves isPaused as it is, so a game paused through pause()
	 * stays idle until resume().
	 */
	public void onResume() {
		if (GameConstants.SHOW_LOG) Log.i("DOTS2", "game.onResume(); - Checking CPU Move");
		checkCPUMove();
	}

	public void onPause() {

	}

	public boolean isGameOver(){
		return playfield.isCompleted();
	}
	
	public boolean firstPaint;
	
	/**
	 * Loop counters for the draw methods, kept as fields rather than locals.
	 */
	private int handleIndex;
	private int drawColumn;
	private int drawRow;
	private int highlightColumn;
	private int highlightRow;
	
	/**
	 * Dots sit at field corners, so the grid is (columns + 1) by (rows + 1). For example, 3 by 2
	 * fields give 4 by 3 = 12 dots.
	 */
	public void drawEmpty(Canvas canvas) {
		
		for (drawColumn = 0; drawColumn < playfield.columns+1; drawColumn++){
			for (drawRow = 0; drawRow < playfield.rows+1; drawRow++){
				gc.drawDot(canvas, drawColumn, drawRow);
			}
		}
	}
	
	/**
	 * A full update redraws the dots first so fields draw over them. Each field is told whether
	 * this is a full update.
	 */
	public void draw(Canvas canvas, boolean updateAll, Long elapsedTime){
		if (updateAll){
			drawEmpty(canvas);
		}

		for (column = 0; column < playfield.columns; column++) {
			for (row = 0; row < playfield.rows; row++){
				playfield.playfield[column][row].draw(canvas, updateAll);
			}
		}
		
	}
	
	/**
	 * In advanced mode every field animates its own highlights with the elapsed time. The cursor
	 * border is drawn only when asked and when the stored indices and border 0 to 3 are all in
	 * range, so an out-of-range cursor draws nothing.
	 */
	public void drawHighlights(Canvas canvas, Long elapsedTime, boolean drawCursor) {
		
		// if mode is corridor mode, draw the highlights of all fields.
		if (GameConstants.gameMode == GameConstants.ADVANCED_MODE) {
			for (highlightColumn = 0; highlightColumn<playfield.columns; highlightColumn++){
				for (highlightRow = 0; highlightRow<playfield.rows; highlightRow++){
					playfield.playfield[highlightColumn][highlightRow].drawHighlights(canvas, elapsedTime);
				}
			}			
		}

		// draw the cursor if allowed..
		if (drawCursor && xFieldHighlight >= 0 && xFieldHighlight < playfield.columns && yFieldHighlight >= 0 && yFieldHighlight < playfield.rows && borderHighlight >= 0 && borderHighlight < 4){
			gc.drawBorder(canvas, xFieldHighlight, yFieldHighlight, borderHighlight, true);	
		}		
	}

	
	/**
	 * Counts each board button's highlight down by the rounded elapsed time and clamps it at 0.
	 * For example, 200 with 16 elapsed gives 184, and 10 with 16 elapsed gives 0.
	 */
	public void handleUpdates(Long elapsedTime){
	    for (handleIndex = 0; handleIndex < GameConstants.BOARD_BUTTONS; handleIndex++) {
		    if (gc.boardButtonHighlightCount[handleIndex] < elapsedTime){
		    	gc.boardButtonHighlightCount[handleIndex] = 0;
		    } else {
		    	gc.boardButtonHighlightCount[handleIndex] = gc.boardButtonHighlightCount[handleIndex]-(Math.round(elapsedTime));
		    }
	    }  		
	}
	

}
