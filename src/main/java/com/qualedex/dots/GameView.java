/*
 * Hosts the Dots game on a SurfaceView, starts or reconnects its four worker threads, and turns
 * touch and D-pad input into game and menu actions. The constructor calls init, which runs
 * startThreads; the surface callbacks then report surface existence and size to the game and
 * helper threads. Key presses go through onKeyDown to one handler per screen, chosen by the static
 * GameConstants.gameStatus. Keyboard focus lives in static GameConstants fields (boardRectsActive,
 * controlRectsActive, activeBoardRect, activeControlRect), each index ranging 0 to 4. Touches go
 * through onTouchEvent, which handles spinner taps and swipes, control and board buttons, and the
 * board itself.
 */
package com.qualedex.dots;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.Date;

public class GameView extends SurfaceView implements SurfaceHolder.Callback, View.OnKeyListener {
	/**
	 * The current Game, or null until startGame(int, int) or restoreState creates one. Once it
	 * exists it is reused for every later game.
	 */
	public Game game;

	/**
	 * The four worker threads are created or reconnected in startThreads. They are stopped
	 * together by setting their dropDead flags in stopThreads.
	 */
	public GameThread gameThread = null;
	public HelperThread helperThread = null;
	public SoundThread soundThread = null;
	public CPUMoveThread cpuMoveThread = null;
	private Dots app;

	/**
	 * time is read from date once, when the view is constructed, in milliseconds since the epoch.
	 */
	Date date = new Date();
	long time = date.getTime();


	/**
	 * These are loop counters kept as fields. After a hit they hold the index of the button that
	 * was hit; otherwise they end at the loop bound.
	 */
	private int boardButtonIndex;
	private int controlButtonIndex;
	
	/** Used for spinner support */
	private int startTouchX = -1;
	/**
	 * -1 means no spinner drag is being tracked. ACTION_DOWN resets all three values, and touching
	 * a spinner body on the level-select screen sets them.
	 */
	private int startTouchY = -1;
	private int touchedSpinner = -1;
	
	/** Determines if the board image was touched */
	private boolean inGameTouch;
	
	// ************************************** Saving and restoring state
	public Bundle saveState() {
		// Always returns a Bundle. The "game" entry is present only when a game exists, so a view
		// with no game saves an empty bundle.
		Bundle map = new Bundle();

		if(game!=null)
			map.putBundle("game", game.saveState());

		return map;
	}
	
	public void restoreState(Bundle icicle) {
		// A missing Game is built with level 1 and the current cpuMoveThread, and the saved bundle
		// then overwrites its state. icicle itself must not be null.
		if(icicle.getBundle("game")!=null) {
			if(game==null)
				game = new Game(app.gc, 1, cpuMoveThread);
        	game.restoreState(icicle.getBundle("game"));
		}
	}
	
	// ************************************ SurfaceHolder.Callback
	// ************************************ Overrides & Notifiers

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if(GameConstants.SHOW_LOG) Log.i("DOTS2", "Surface Changed - Triggering scaled image generation");
		// The size and game are written under the holder's lock, and resize is set last. The
		// helper thread therefore sees the flag only after the new width, height and game are in
		// place.
		synchronized(holder) {
			helperThread.width = width;
			helperThread.height = height;
			helperThread.game = game;
			helperThread.resize = true;
		}

	}

	/**
	 * Only the surfaceExists flag is cleared here. No thread is stopped, so the game thread keeps
	 * running.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(GameConstants.SHOW_LOG) Log.i("DOTS2", "Surface Destroyed");
		// startThreads then leaves the game thread to surfaceCreated.
		app.gc.surfaceExists = false;

	}

	public void surfaceCreated(SurfaceHolder holder) {
		if(GameConstants.SHOW_LOG) Log.i("DOTS2", "Surface Created - Starting the game thread");
		app.gc.surfaceExists = true;
	
        // gameThread is always set by startThreads, which the constructor runs. A Thread can be
        // started only once: if it has already run and ended, start() throws
        // IllegalThreadStateException, which is caught and logged.
        if(!gameThread.isAlive()) {
        		try {
        			gameThread.start();
        		}
        		catch(Exception e) {
                 	Log.e("DOTS2", "Exception in starting the GameThread from SurfaceCreated");
                    Log.e("DOTS2" ,e.toString() );
            }
        }
        else {
        		if(GameConstants.SHOW_LOG) Log.i("DOTS2", "Surface Created - Found GameThread to be alive already");
        }
		
		// Taking focus lets D-pad events reach onKeyDown.
		requestFocus();

	}
	
	
	public void destroy() {
            
    	// After this, every handler that reads app would throw NullPointerException.
    	app = null;
    	
    }
	
	/**
	 * All four dropDead flags are raised before any join, so the threads wind down at the same
	 * time. The joins then wait for them in order: game, CPU move, helper, sound. An interrupt
	 * only repeats the join, so the caller blocks until each thread has ended.
	 */
	public void stopThreads () {
        
        if(gameThread !=null)
        	gameThread.dropDead = true;
        
        if(cpuMoveThread !=null)
        	cpuMoveThread.dropDead = true;
        
        if(helperThread !=null)
        	helperThread.dropDead = true;
        
        if(soundThread !=null)
        	soundThread.dropDead = true;
        
        boolean retry = true;
        if(GameConstants.SHOW_LOG) Log.i("DOTS2", "Stopping the gameThread");
        while(retry) {
            try {
            	gameThread.join();
                  retry = false;
                } 
            catch (InterruptedException e) {
                //we will try it again and again...
                }
            }
        if(GameConstants.SHOW_LOG) Log.i("DOTS2", "Stopping the cpuMoveThread");
        retry = true;
        while(retry) {
        	try {
        		cpuMoveThread.join();
        		retry = false;
        		}
        	catch (InterruptedException e) {
        		//we will try it again and again...
        		}
        	}
        if(GameConstants.SHOW_LOG) Log.i("DOTS2", "Stopping the helperThread");
        retry = true;
        while(retry) {
        	try {
        		helperThread.join();
        		retry = false;
        		}
        	catch (InterruptedException e) {
        		//we will try it again and again...
        		}
        	}
        if(GameConstants.SHOW_LOG) Log.i("DOTS2", "Stopping the soundThread");
        retry = true;
        while (retry) {
        	try {
        		soundThread.join();
        		retry = false;
        		}
        	catch (InterruptedException e) {
        		// we will try it again and again...
        		}
        	}
        if(GameConstants.SHOW_LOG) Log.i("DOTS2", "stopThreads() executed");
       
        }
	

	/**
	 * Each hit board button becomes the matching D-pad key code for game.actionKeyCode, so a touch
	 * button and a real key take the same path. Coordinates are rounded first; for example, (10.6,
	 * 20.4) is tested as (11, 20).
	 */
	private boolean boardButtonHit(float x, float y) {
    	boolean ret = false;
    	
		for(boardButtonIndex=0;boardButtonIndex<GameConstants.BOARD_BUTTONS;boardButtonIndex++) {
    		if(app.gc.boardButton[boardButtonIndex].contains( Math.round(x), Math.round(y) )) {
        		if(boardButtonIndex==GameConstants.BUTTON_DOWN) {
        			game.actionKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
        			ret = true;
        			break;
        		}
        		if(boardButtonIndex==GameConstants.BUTTON_UP) {
        			game.actionKeyCode(KeyEvent.KEYCODE_DPAD_UP);
        			ret = true;
        			break; 
        		}
        		if(boardButtonIndex==GameConstants.BUTTON_LEFT) {
        			game.actionKeyCode(KeyEvent.KEYCODE_DPAD_LEFT);
        			ret = true;
        			break; 
        		}  		
        		if(boardButtonIndex==GameConstants.BUTTON_RIGHT) {
        			game.actionKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
        			ret = true;
        			break; 
        		}
        		if(boardButtonIndex==GameConstants.BUTTON_CENTER) {
        			game.actionKeyCode(KeyEvent.KEYCODE_DPAD_CENTER);
        			ret = true;
        			break; 
        		}
        		
    			
    		}	
    	}
		// A touch on the scoreboard that misses every button still counts as handled. The caller
		// then does not pass it on to the game board.
		if(ret)
			return true;
		else
			if( x >= app.gc.scoreBoardXOffset && x <= (app.gc.scoreBoardXOffset+app.gc.scoreBoardWidth) &&
					y >= app.gc.scoreBoardYOffset && y <= (app.gc.scoreBoardYOffset+app.gc.scoreBoardHeight) )
				// click at the scoreBoard
				return true;
			else
				return false;
		
    }
    
    
	/**
	 * The index is either a touched button or a keyboard focus index passed straight through. Any
	 * value outside 0 to CONTROL_BUTTONS-1, or one that matches no branch, returns false.
	 */
	private boolean controlButtonHit(int buttonIndex) {
		if(buttonIndex>=0 && buttonIndex<GameConstants.CONTROL_BUTTONS) {
			if(buttonIndex==GameConstants.BUTTON_MUSIC ) { // music toggle
				GameConstants.playMusic = !GameConstants.playMusic;
				// Turning music on while on the intro or level-select screen asks for the welcome
				// sound. Turning it off, or turning it on during any other screen, asks for all
				// sounds to stop.
				if(GameConstants.playMusic && (GameConstants.gameStatus==GameConstants.IN_INTRO || GameConstants.gameStatus==GameConstants.IN_LEVEL_SELECT))
					app.gc.playWelcomeSound = true;
				else
					app.gc.stopAllSounds = true;
				app.gc.playClickSound = true;
				return true;
			}
			if(buttonIndex==GameConstants.BUTTON_SFX) { // SFX toggle
				GameConstants.playSFX = !GameConstants.playSFX;
				app.gc.playClickSound = true;
				return true;
			}

			if(buttonIndex==GameConstants.BUTTON_OPTIONS ) { // settings
				app.showSettingsDialog();
				return true;
			}
			// The ABOUT and MORE_GAMES slots do two jobs. With button set 1 active they open the
			// about and more-games screens; otherwise they undo a move and go back.
			if(buttonIndex==GameConstants.BUTTON_ABOUT)
				if(GameConstants.buttonSet1Active()) {
					app.showAbout();
					return true;
				} else {
					game.undoMove();
					return true;
				}
			if(buttonIndex==GameConstants.BUTTON_MORE_GAMES)
				if(GameConstants.buttonSet1Active()) {
					app.showMoreGames();
					return true;
				}
				else { 
					app.back();
					return true;
				}
		}
		return false;
		
	}
	
    /**
     * The first control button whose rectangle contains the rounded point wins. Its result is
     * returned without checking the others.
     */
    private boolean controlButtonHit(float x, float y) {
    	
    	for(controlButtonIndex=0;controlButtonIndex<GameConstants.CONTROL_BUTTONS;controlButtonIndex++) {
    		if(app.gc.controlButton[controlButtonIndex].contains( Math.round(x), Math.round(y) )) {
    			return controlButtonHit(controlButtonIndex);

    		}
    	}
    	
    	// A touch on the button board that misses every button still counts as handled, so it goes
    	// no further.
    	if( x >= app.gc.buttonBoardXOffset && x <= (app.gc.buttonBoardXOffset+app.gc.buttonBoardWidth) &&
				y >= app.gc.buttonBoardYOffset && y <= (app.gc.buttonBoardYOffset+app.gc.buttonBoardHeight) )
			// click at the buttonboard, but no button hit
			return true;
		return false;
    	
    }
    
    /** Executes when the Intro screen has focus */
    private boolean inIntroKeyDown(int keyCode, KeyEvent msg) {
    	
    	
    	// Any key press on this screen switches the game into keyboard mode.
    	GameConstants.NO_TOUCHSCREEN = true;
    	
		if(isArrowKey(keyCode)) {
			// The first arrow press with no board focus either moves focus to the ad view (up or
			// right, when an ad view exists) or focuses board button 0.
			if(!GameConstants.boardRectsActive) {
				if((keyCode==KeyEvent.KEYCODE_DPAD_UP||keyCode==KeyEvent.KEYCODE_DPAD_RIGHT)&&app.adView!=null)
					app.adView.requestFocus();
				else {
					GameConstants.boardRectsActive = true;
					GameConstants.controlRectsActive = false;
					GameConstants.activeBoardRect = 0;
				}
				return true;
			}
			
			// Focus moves along the board buttons 0 to 4 and wraps around. In portrait mode left
			// and right move it; in landscape, up and down do. For example, RIGHT at index 4 in
			// portrait gives index 0.
			if( ( keyCode==KeyEvent.KEYCODE_DPAD_RIGHT && app.gc.portrait_mode ) ||
			    ( keyCode==KeyEvent.KEYCODE_DPAD_DOWN && !app.gc.portrait_mode ) ) {
				if(GameConstants.activeBoardRect==4)
					GameConstants.activeBoardRect=0;
				else 
					GameConstants.activeBoardRect++;
			
				return true;
			}
			if( ( keyCode==KeyEvent.KEYCODE_DPAD_LEFT&& app.gc.portrait_mode ) ||
			    ( keyCode==KeyEvent.KEYCODE_DPAD_UP && !app.gc.portrait_mode ) ) {
				if(GameConstants.activeBoardRect==0)
					GameConstants.activeBoardRect=4;
				else 
					GameConstants.activeBoardRect--;
				return true;
			}
			// vertical navigation leaves the board buttons
			if( ( ( keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP ) && app.gc.portrait_mode ) ||
				( ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ) && !app.gc.portrait_mode ) ) {
				GameConstants.boardRectsActive = false;
			}
			return true;
		} else // no arrow key 
			if( (keyCode==KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) ) {
			if(!GameConstants.boardRectsActive )
				app.toLevelSelect();
			else 
				controlButtonHit(GameConstants.activeBoardRect);
			return true;
		} else {
			app.toLevelSelect();
		}
    	return true;
    	
    }
    
    /** Executes when the LevelSelect screen has focus */
    private boolean inLevelSelectKeyDown(int keyCode, KeyEvent msg) {
    	
    	GameConstants.NO_TOUCHSCREEN = true;
    	
    	// While story text is shown, any key only advances the text.
    	if(app.gc.story.displayText != 0) {
    		app.gc.story.nextText();
    		return true;
    	}
    	
		if(isArrowKey(keyCode)) {
			// The first arrow press focuses control rect 0. Control rects 0 to 3 are the four
			// spinners and rect 4 is the start position.
			if(!GameConstants.boardRectsActive && !GameConstants.controlRectsActive) {
				GameConstants.controlRectsActive = true;
				GameConstants.activeControlRect = 0;
				return true;
			}
			
			if(GameConstants.controlRectsActive) {
				// Moving down past rect 4 jumps to board button 0, and moving up past rect 0 jumps
				// to board button 4. In landscape, left and right at rect 4 act as up and down.
				if((keyCode==KeyEvent.KEYCODE_DPAD_DOWN)|| (keyCode==KeyEvent.KEYCODE_DPAD_RIGHT && GameConstants.activeControlRect==4 && !app.gc.portrait_mode) ) {
					if(GameConstants.activeControlRect>=4) {
						GameConstants.controlRectsActive = false;
						GameConstants.boardRectsActive = true;
						GameConstants.activeBoardRect = 0;
					} else 
						GameConstants.activeControlRect++;
				} else if( (keyCode==KeyEvent.KEYCODE_DPAD_UP) || (keyCode==KeyEvent.KEYCODE_DPAD_LEFT && GameConstants.activeControlRect==4 && !app.gc.portrait_mode)) {
						if(GameConstants.activeControlRect<=0) {
							GameConstants.controlRectsActive = false;
							GameConstants.boardRectsActive = true;
							GameConstants.activeBoardRect = 4;
						} else
							GameConstants.activeControlRect--;
				} else if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT) {
					if(GameConstants.activeControlRect < 4)
						app.gc.spinner[GameConstants.activeControlRect].shiftDown();
				}  else if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT) {
					if(GameConstants.activeControlRect < 4)
						app.gc.spinner[GameConstants.activeControlRect].shiftUp();
				}
				return true;
			}
			if(GameConstants.boardRectsActive) {
				// Stepping past either end of the board buttons hands focus back to the control
				// rects. Past 4 it goes to rect 0; before 0 it goes to rect 4.
				if( ( keyCode==KeyEvent.KEYCODE_DPAD_RIGHT && app.gc.portrait_mode ) ||
				    ( keyCode==KeyEvent.KEYCODE_DPAD_DOWN && !app.gc.portrait_mode ) ) {
					if(GameConstants.activeBoardRect==4) {
						GameConstants.boardRectsActive = false;
						GameConstants.controlRectsActive = true;
						GameConstants.activeControlRect = 0;
					}
					else 
						GameConstants.activeBoardRect++;
				
					return true;
				}
				if( ( keyCode==KeyEvent.KEYCODE_DPAD_LEFT && app.gc.portrait_mode ) ||
					( keyCode==KeyEvent.KEYCODE_DPAD_UP && !app.gc.portrait_mode ) ) {
					if(GameConstants.activeBoardRect==0) {
						GameConstants.boardRectsActive = false;
						GameConstants.controlRectsActive = true;
						GameConstants.activeControlRect = 4;
					} else 
						GameConstants.activeBoardRect--;
					return true;
				}
				// vertical navigation switches to control buttons
				if( ( ( keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP ) && app.gc.portrait_mode ) ||
					( ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ) && !app.gc.portrait_mode ) ) {
					GameConstants.boardRectsActive = false;
					GameConstants.controlRectsActive = true;
					// The cross-axis key picks the entry point. DOWN or LEFT lands on control rect
					// 4, and UP or RIGHT lands on rect 0.
					if(keyCode!=KeyEvent.KEYCODE_DPAD_UP && keyCode!=KeyEvent.KEYCODE_DPAD_RIGHT)
						GameConstants.activeControlRect = 4;
					else
						GameConstants.activeControlRect = 0;
				}
				return true;
			}
			
			return true;
		} else
			if(keyCode==KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER ) {
			// Enter starts a game only when control rect 4 has focus. With a board button focused,
			// Enter presses it. Other non-arrow keys return false and are left unhandled.
			if(GameConstants.controlRectsActive && GameConstants.activeControlRect==4 )
				startGame();
			else if(GameConstants.boardRectsActive)
				controlButtonHit(GameConstants.activeBoardRect);
			return true;
		} else
			return false;
	}
    
    /** Executes when the Game screen has focus */
    private boolean inGameKeyDown(int keyCode, KeyEvent msg) {
    	
    	// While story text is shown, any key only advances the text.
    	if(app.gc.story.displayText != 0) {
    		app.gc.story.nextText();
    		return true;
    	}
    	
    	// Arrow keys move among the board buttons only while they have focus, with the same
    	// wraparound as on the intro screen. The cross-axis key drops board focus, and later
    	// arrows then go to the game itself.
    	if(isArrowKey(keyCode)&&GameConstants.boardRectsActive) {
    		if( ( keyCode==KeyEvent.KEYCODE_DPAD_RIGHT && app.gc.portrait_mode ) ||
				    ( keyCode==KeyEvent.KEYCODE_DPAD_DOWN && !app.gc.portrait_mode ) ) {
					if(GameConstants.activeBoardRect==4)
						GameConstants.activeBoardRect=0;
					else 
						GameConstants.activeBoardRect++;
						return true;
				}
				if( ( keyCode==KeyEvent.KEYCODE_DPAD_LEFT&& app.gc.portrait_mode ) ||
				    ( keyCode==KeyEvent.KEYCODE_DPAD_UP && !app.gc.portrait_mode ) ) {
					if(GameConstants.activeBoardRect==0)
						GameConstants.activeBoardRect=4;
					else 
						GameConstants.activeBoardRect--;
					return true;
				}
				if( ( ( keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP ) && app.gc.portrait_mode ) ||
					( ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ) && !app.gc.portrait_mode ) ) {
					GameConstants.boardRectsActive = false;
					
				}
				return true;
    	}
			
		if( (keyCode==KeyEvent.KEYCODE_DPAD_CENTER||keyCode==KeyEvent.KEYCODE_ENTER) && GameConstants.boardRectsActive) {
			controlButtonHit(GameConstants.activeBoardRect);
			return true;
		}
		
		// Every key not handled above goes to the game. Its result becomes the return value.
		return game.actionKeyCode(keyCode);

	}
    
    /** Executes when the AfterGame screen has focus */
    private boolean inAfterGameKeyDown(int keyCode, KeyEvent msg) {
    	
    	// Navigation here mirrors the intro screen. The difference is that confirming without
    	// board focus, or pressing any non-arrow key, replays the level.
    	GameConstants.NO_TOUCHSCREEN = true;
    	
		if(isArrowKey(keyCode)) {
			if(!GameConstants.boardRectsActive) {
				if((keyCode==KeyEvent.KEYCODE_DPAD_UP||keyCode==KeyEvent.KEYCODE_DPAD_RIGHT)&&app.adView!=null)
					app.adView.requestFocus();
				else {
					GameConstants.boardRectsActive = true;
					GameConstants.controlRectsActive = false;
					GameConstants.activeBoardRect = 0;
				}
				return true;
			}
			
			if( ( keyCode==KeyEvent.KEYCODE_DPAD_RIGHT && app.gc.portrait_mode ) ||
			    ( keyCode==KeyEvent.KEYCODE_DPAD_DOWN && !app.gc.portrait_mode ) ) {
				if(GameConstants.activeBoardRect==4)
					GameConstants.activeBoardRect=0;
				else 
					GameConstants.activeBoardRect++;
				return true;
			}
			if( ( keyCode==KeyEvent.KEYCODE_DPAD_LEFT&& app.gc.portrait_mode ) ||
					( keyCode==KeyEvent.KEYCODE_DPAD_UP && !app.gc.portrait_mode ) ) {
				if(GameConstants.activeBoardRect==0)
					GameConstants.activeBoardRect=4;
				else 
					GameConstants.activeBoardRect--;
				return true;
			}
			// vertical navigation leaves the board buttons
			if( ( ( keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP ) && app.gc.portrait_mode ) ||
				( ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ) && !app.gc.portrait_mode ) ) {
				GameConstants.boardRectsActive = false;
				
			}
			return true;
		} else 
			if( (keyCode==KeyEvent.KEYCODE_DPAD_CENTER||keyCode==KeyEvent.KEYCODE_ENTER )) {
				if(!GameConstants.boardRectsActive)
					app.toGame(GameConstants.gameMode, GameConstants.REPLAY_LEVEL);
				else 
					controlButtonHit(GameConstants.activeBoardRect);
			} else
				app.toGame(GameConstants.gameMode, GameConstants.REPLAY_LEVEL);
		
    	return true;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
    	// Returns false, so this listener never consumes an event; key handling lives in
    	// onKeyDown.
    	return false;
    }
    
    private boolean isArrowKey(int keyCode) {
    	return( keyCode==KeyEvent.KEYCODE_DPAD_DOWN||keyCode==KeyEvent.KEYCODE_DPAD_UP||
    				keyCode==KeyEvent.KEYCODE_DPAD_LEFT||keyCode==KeyEvent.KEYCODE_DPAD_RIGHT);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
    	
    	// Returns false until the images are built, leaving keys to the system.
    	if(!app.gc.imagesCreated)
    		return false;
    	
    	// BACK skips the three screen handlers. From the intro, level-select or after-game screen
    	// it falls through to the final check, and so reaches inGameKeyDown when a game exists.
    	if(GameConstants.gameStatus==GameConstants.IN_INTRO&& keyCode!=KeyEvent.KEYCODE_BACK) {
    		return inIntroKeyDown(keyCode, msg);
    		
    	}

    	
    	if(GameConstants.gameStatus==GameConstants.IN_LEVEL_SELECT && keyCode!=KeyEvent.KEYCODE_BACK) {
    		return inLevelSelectKeyDown(keyCode, msg);

    	}
    	
    	if(msg.getAction()==KeyEvent.ACTION_DOWN && GameConstants.gameStatus==GameConstants.IN_AFTER_GAME  
    			&& keyCode!=KeyEvent.KEYCODE_BACK ) {
    		return inAfterGameKeyDown(keyCode, msg);

    	}

    	
        // Only ACTION_DOWN events reach the game handler. This covers IN_GAME and any status not
        // caught above.
        if (msg.getAction() == KeyEvent.ACTION_DOWN && game!=null) {
        	
        	return inGameKeyDown(keyCode, msg);
        	
        }
		return false;
        
    }  
    
    
    private void startGame() {
    	
    	// save the spinner settings before the game starts
		GameConstants.spinner1Value = app.gc.spinner[GameConstants.MODE_SPINNER].getPosition();
		GameConstants.spinner2Value = app.gc.spinner[GameConstants.SIZE_SPINNER].getPosition();
		GameConstants.spinner3Value = app.gc.spinner[GameConstants.PLAYER1_SPINNER].getPosition();
		GameConstants.spinner4Value = app.gc.spinner[GameConstants.PLAYER2_SPINNER].getPosition();
		
		// Position 0 means classic mode and any other position means advanced. For example, mode
		// position 1 with size position 2 calls app.toGame(ADVANCED_MODE, 2).
		switch(app.gc.spinner[GameConstants.MODE_SPINNER].getPosition()) {
		case 0: 
			GameConstants.gameMode = GameConstants.CLASSIC_MODE;
			break;
		case 1: 
			GameConstants.gameMode = GameConstants.ADVANCED_MODE;
			break;
		default: 
			GameConstants.gameMode = GameConstants.ADVANCED_MODE;
			break;
		}
		
		GameConstants.levelPlayer1 = app.gc.spinner[GameConstants.PLAYER1_SPINNER].getPosition();
		GameConstants.levelPlayer2 = app.gc.spinner[GameConstants.PLAYER2_SPINNER].getPosition();
		
		app.toGame(GameConstants.gameMode, app.gc.spinner[GameConstants.SIZE_SPINNER].getPosition() );
		 
		
		
    	if(GameConstants.SHOW_LOG) Log.i("DOTS2", "toGame() executed");
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		float x = event.getX();
        float y = event.getY();

        // Until the images exist, touches are consumed and ignored.
        if(!app.gc.imagesCreated)
        	return true;

        // *************** SPINNERS
        // FIRST time touched ???
    	if(event.getAction() == MotionEvent.ACTION_DOWN) {
    		inGameTouch = false; 
    		startTouchX = -1;
    		startTouchY = -1;
    		touchedSpinner = -1;
    		if(GameConstants.gameStatus==GameConstants.IN_LEVEL_SELECT) {
    			for(int i=0;i<GameConstants.SPINNERS;i++) {
    				if( app.gc.leftSpinnerButton[i].contains( Math.round(x), Math.round(y) ))
    					app.gc.spinner[i].shiftDown();
    				if( app.gc.rightSpinnerButton[i].contains( Math.round(x), Math.round(y) ))
    					app.gc.spinner[i].shiftUp();
    				
    				if( app.gc.spinnerRect[i].contains(Math.round(x), Math.round(y) ) ) {
    					startTouchX = Math.round(x);
    	        		startTouchY = Math.round(y);
    	        		touchedSpinner = i;
        			}
    			}
    		}
    		return true;

        }
        // MAY be touching one spinner ???
    	if( (event.getAction() == MotionEvent.ACTION_MOVE) || (event.getAction() == MotionEvent.ACTION_UP) ) {
    		// remember if the board image was touched
    		if(GameConstants.gameStatus==GameConstants.IN_GAME && game!=null && inGameTouch) {
    			game.onTouchEvent(event);
    			if(event.getAction() == MotionEvent.ACTION_UP)
    				inGameTouch = false; 
        		return true;
        	} else
        		inGameTouch = false; 
    		
        	if(GameConstants.gameStatus==GameConstants.IN_LEVEL_SELECT && touchedSpinner != -1 ) {
				// A swipe must travel more than a twentieth of the spinner width. With
				// spinnerWidth 200 that is 10 px. Left shifts the spinner up and right shifts it
				// down, and touchedSpinner is reset so a gesture shifts it only once.
				if( x < (startTouchX - app.gc.spinnerWidth/20)) {
					app.gc.spinner[touchedSpinner].shiftUp();
					touchedSpinner = -1;
					return true;
				} else if(x > (startTouchX + app.gc.spinnerWidth/20)) {
					app.gc.spinner[touchedSpinner].shiftDown();
					touchedSpinner = -1;
					return true;
				}
    		}
    	}
    		
   		
      
    	if(event.getAction() == MotionEvent.ACTION_UP) {
    		
			// While a game is paused and button set 1 is inactive, a tap only resumes the game.
			if(game!=null && game.isPaused && !GameConstants.buttonSet1Active()) {
				game.resume();
				return true;
			}
		
    		
			if(controlButtonHit(x, y))
				return true;
		
    		// In-game taps are tried in order: advance story text, then board buttons, then the
    		// board itself. A board tap sets inGameTouch. Before the game bitmaps exist, in-game
    		// taps fall through and are consumed at the end.
    		if(GameConstants.gameStatus==GameConstants.IN_GAME&& app.gc.gameBitmapsGenerated ) {
    			if(app.gc.story.displayText != 0) {
    	    		app.gc.story.nextText();
    	    		return true;    	    		
    			} 
    		
    			// board buttons
    			if(boardButtonHit(x, y)) {
        			inGameTouch = false; 
        			return true;
        		}
    			
        		if(game!=null) {
        			game.onTouchEvent(event);
        			inGameTouch = true;
        		}
        		
        		
        		return true;
        	}
    		
    		
  
        	if(GameConstants.gameStatus==GameConstants.IN_AFTER_GAME) {
        		// go out and play again ;-)
        		if(GameConstants.SHOW_LOG) Log.i("DOTS2", "gameView TouchEvent - Go to Game");
        		// On the after-game screen any tap replays the same level.
        		app.toGame(GameConstants.gameMode, GameConstants.REPLAY_LEVEL);
        		
        		return true;
    			
        	}
    		
    		if(GameConstants.gameStatus==GameConstants.IN_INTRO && app.gc.imagesCreated) {
    			// go to level select screen
				app.toLevelSelect();
				return true;
        	}
    		
    		if(GameConstants.gameStatus==GameConstants.IN_LEVEL_SELECT ) {
    			// check if we have hit the go button
    			if(app.gc.story.displayText != 0) {
    	    		app.gc.story.nextText();
    				return true;
    			} else
    				if(app.gc.goButton.contains( Math.round(x), Math.round(y) )) {
    					startGame();
				        return true;
    				}
				return true;
    			
    		}
    		return true;
    		
    	}
    	// A MOVE that no branch above handled is left unconsumed.
    	return false;
	}

	public void pauseGame() { 
		if(game != null)
			game.pause();		
	}

	public void startGame(int gameMode, int level) {
		
		// An existing Game is reused, so level is only passed to the constructor the first time.
		// Both worker threads are pointed at the game before newGame starts it for PLAYER1.
		GameConstants.gameMode = gameMode;
        if(game==null)
        	game = new Game(app.gc, level, cpuMoveThread);
        if(cpuMoveThread != null)
        	cpuMoveThread.game = game;
		if(helperThread != null)
			helperThread.game = game;
        game.newGame(GameConstants.PLAYER1,level,gameMode);
        
        resumeGame();

	}

	public void resumeGame() {

	    // helperThread must already exist. The flag asks it to rebuild the game bitmaps.
	    helperThread.resizeGameBitmaps = true;

	}

	public void restart() {
		if(game != null)
			game.resume();	 		
	}

	public void startThreads(Dots app) {
		
		// ************ GAMETHREAD	
        
        /* if there is a valid gameThread
         * then reconnect to that gameThread
         */
        if(gameThread != null && gameThread.isAlive()) {
            gameThread.dropDead = false;
            gameThread.gameView = this;
            gameThread.surfaceHolder = getHolder();
            gameThread.surfaceHolder.addCallback(this);
        } else { 
            gameThread = new GameThread(app, app.storage, "Dots2", app.checkUpdate);
            gameThread.init(app, app.gc);
            gameThread.dropDead = false;
            gameThread.gameView = this;
			gameThread.surfaceHolder = getHolder();
			gameThread.surfaceHolder.addCallback(this);
            // The game thread starts only when a surface already exists; otherwise surfaceCreated
            // starts it later.
            if(app.gc.surfaceExists) {
				try {
					gameThread.start();
					if(GameConstants.SHOW_LOG) Log.i("DOTS2", "GameThread started");
				} catch(Exception e) {
					if(GameConstants.SHOW_LOG) Log.i("DOTS2", "gameThread start has thrown an exception");
				}
			} else {
				if(GameConstants.SHOW_LOG) Log.i("DOTS2", "Surface does not exist yet"); 
			}
			

        }


        // ************ HELPERTHREAD
        if(helperThread!= null && helperThread.isAlive()) {
            helperThread.dropDead = false;
            helperThread.app = app;
            helperThread.gc = app.gc;
		}
		else {
			helperThread = new HelperThread();      
			
			helperThread.dropDead = false;
			// Priority 4 is one step below Thread.NORM_PRIORITY.
			helperThread.setPriority(4);
			helperThread.app = app;
			helperThread.gc = app.gc;

			try {
				helperThread.start();
				if(GameConstants.SHOW_LOG) Log.i("DOTS2", "HelperThread started");
			} catch(Exception e) {
				Log.e("DOTS2", "helperThread start has thrown an exception");
			}
		}
        
        // ************* SOUNDTHREAD
        
		if(soundThread!= null && soundThread.isAlive()) {
			soundThread.dropDead = false;
			soundThread.gc = app.gc;
        }
		else {
			soundThread = new SoundThread();
			soundThread.dropDead = false;
		
			soundThread.gc = app.gc;
			try {
				soundThread.start();
				if(GameConstants.SHOW_LOG) Log.i("DOTS2", "soundThread started");
			} catch(Exception e) {
				Log.e("DOTS2", "soundThread start has thrown an exception");
			}
		}
        
        
		// ************* CPUMOVETHREAD
		
		if(cpuMoveThread!= null && cpuMoveThread.isAlive()) {
			cpuMoveThread.dropDead = false;
			// game may still be null here on the first call from the constructor. startGame(int,
			// int) assigns it to the thread later.
			cpuMoveThread.game = game;

		}
		else {
			cpuMoveThread = new CPUMoveThread();      
		
			cpuMoveThread.dropDead = false;
			cpuMoveThread.game = game;

			try {
				cpuMoveThread.start();
				if(GameConstants.SHOW_LOG) Log.i("DOTS2", "CPUMoveThread started");
			} catch(Exception e) {
				Log.e("DOTS2", "CPUMoveThread start has thrown an exception");
			}
			// The game gets a link to the CPU thread only when a new thread is made and a game
			// already exists.
			if(game!=null)
				game.cpuMoveThread = cpuMoveThread;
		}
		
        
    }
	
	protected void onWindowVisibilityChanged (int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Focus is requested again on every visibility change so key events keep reaching
		// onKeyDown.
		requestFocus();
	}
    
	// *************** INIT

	public void init(Dots app) {

		startThreads(app);

	}

	// ***************************** CONSTRUCTOR

	public GameView(Context context, Dots app) {
		super(context);
		
		// app is stored before init, because the threads and handlers started from it read this
		// field.
		this.app = app;
		
		init(app);
	
	}

	

}
