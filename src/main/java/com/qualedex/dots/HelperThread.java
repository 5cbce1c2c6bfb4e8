package com.qualedex.dots;

import android.util.Log;

// this is a helper-thread to process heavy computation tasks
class HelperThread extends Thread {
	
	public Dots app;
	public Game game;
	
	public GraphicsConstants gc;
	public volatile boolean resize=false;
	public volatile boolean resizeGameBitmaps=false;
	public volatile boolean dropDead=false;
	public int width=0, height=0;
	
	// constructor
	public HelperThread() {}

	/**
	 * Runs only when gc, app and a nonzero size are set; otherwise resize stays true and the
	 * request is retried on every pass of the run loop.
	 */
	private synchronized void doResize() {
		
	    if (gc!=null && app!=null && width!=0 && height !=0) {
			
			// by default set false, but on exception set to true again
			resize=false;
			
	    	if (GameConstants.SHOW_LOG) Log.i("DOTS2","helperThread is starting the scaled image generation");
	    	
	    	try {
        		gc.GenerateScaledImages(width, height, app);
        	
        		// notify the gameThread to resize
                app.gameView.gameThread.resize();
                
        		// Game bitmaps are regenerated on every successful resize, so a pending
        		// resizeGameBitmaps request is served here as well.
        		doResizeGameBitmaps();

	    	} catch (Exception e) {
	    		if (GameConstants.SHOW_LOG) Log.e("DOTS2","HelperThread: Exception in resize");
	    		e.printStackTrace();
	    		
	    		resize=true;
	    	}
	        
	        // Thread was no longer alive when resizing happened - restart it again, unless the
	        // threads are being stopped
            if (!dropDead && !app.gameView.gameThread.isAlive()) { 
            	if (GameConstants.SHOW_LOG) Log.i("DOTS2","HelperThread: GameThread is not alive - restarting");
                gc.invalidateScaledImages();
                app.doLayout();
                app.gameView.startThreads(app);
                if (GameConstants.SHOW_LOG) Log.i("DOTS2","HelperThread: GameThread restarted");
            }
            
            if (GameConstants.SHOW_LOG) Log.i("DOTS2","Surface Changed - Scaled Images generated");
	    }
	}
	
	// resize our Game Bitmaps
	private synchronized void doResizeGameBitmaps() {
	    if (gc!=null && app!=null && game!=null && game.playfield!=null) {
	      	if (GameConstants.SHOW_LOG) Log.i("DOTS2","helperThread is starting the Game Bitmaps generation");
	      	gc.setPlayfieldOffsets(game.playfield);
	      	gc.GenerateGameBitmaps(gc.playfieldColumnWidth, gc.playfieldRowHeight, app);
	      	if (GameConstants.SHOW_LOG) Log.i("DOTS2","helperThread - gameBitmapGeneration finished");
	      	// The flag is cleared only once generation reports success, so a failed or incomplete
	      	// run is retried on the next pass.
	      	if (gc.gameBitmapsGenerated) resizeGameBitmaps=false;
	    }
	}
	
	// the thread's main loop
	public void run() {
		while (!dropDead) {
			// give up the CPU      			
			try { 
				// Requests are polled, so a resize or stop request waits up to 250 ms before it is
				// acted on.
				sleep(250);
			} catch (Exception ex) {}
			
			if (resize) doResize();
			if (resizeGameBitmaps) doResizeGameBitmaps();
			
			// Checked on every pass, so an ad shown while shouldDisplayAd() is false is handled
			// within one polling interval.
			if (!app.shouldDisplayAd() && app.adView!=null && app.adView.isShown()) {
				if (GameConstants.SHOW_LOG) Log.i("DOTS2","Ad is being displayed where it shouldn't - Disabling it");
				app.handleHardChange();
			}
		}
		// if we get here, null the references to the game objects so they can be released
		app = null;
		gc = null;
		game = null;
	}
}
