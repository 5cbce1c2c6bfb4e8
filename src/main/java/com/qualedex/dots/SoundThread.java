/*
 * Background thread that turns one-shot request flags on the shared GraphicsConstants object into
 * sound playback. Other code raises a play flag or stopAllSounds on gc; run() polls about every
 * 100 ms, clears each raised flag and then plays the matching SoundPool sample or the welcome
 * track, in a fixed order. gc must be assigned before start(), and setting dropDead ends the loop,
 * after which gc is released.
 */
package com.qualedex.dots;

/** The sound thread which continuously monitors the states of the
 *  sound booleans in order to play the required sound at the appropriate moment.
 *  These booleans are set to true from outside this class.
 */
class SoundThread extends Thread {

    private int sirenID = -1;
	public GraphicsConstants gc;

	/**
	 * Volatile so that a write from another thread is seen by the loop, which then stops within
	 * about one sleep and one pass.
	 */
	public volatile boolean dropDead = false;
	
	/**
	 * Only raises playWelcomeSound; the track is heard on the thread's next poll, so nothing plays
	 * if the thread is not running.
	 */
	public void onResume() {

        // Replay the welcome music when resuming in game status 2 or 5
        if (GameConstants.playMusic) {
            if ((GameConstants.gameStatus==GameConstants.IN_INTRO) ||
                (GameConstants.gameStatus==GameConstants.IN_LEVEL_SELECT)) {
                gc.playWelcomeSound=true;
            }
        }

	}

    public void stopSiren() {

    	// -1 means no stream id is held; any exception thrown by stop is ignored.
    	if (sirenID != -1) {
    		try {
    		    gc.soundPool.stop(sirenID);
    		} catch(Exception e) { }
    	}
    	
    }
    
	@Override
	public void run() {

		while(!dropDead) {
	
			try {
				// An interrupt only cuts the sleep short; dropDead is the sole way out of the
				// loop.
				sleep(100);
			} catch (Exception e) {
			}

			if (gc.stopAllSounds) {
				// The flag is cleared before acting, so a request raised again meanwhile is kept
				// for the next pass; stopping comes first, so a sound requested in the same pass
				// still plays afterwards.
				gc.stopAllSounds=false;
                gc.stopSounds();
			}

	    	if (gc.playWelcomeSound) {
	    		gc.playWelcomeSound=false;
	    		// Unlike the effects below, this ignores playSFX; onResume checks playMusic before
	    		// raising the flag.
	    		gc.welcomeSound.play();
	    	}
	    	
	        if (gc.playBeatSound) {
	            gc.playBeatSound=false;
	            // A request made while effects are off is still consumed and is never played
	            // later; the play arguments are equal left and right volume, priority 1, loop 0
	            // (no repeat) and rate 1.
	            if (GameConstants.playSFX)
	               gc.soundPool.play(gc.soundPoolMap.get(gc.BEAT_SOUND), gc.defaultVolume, gc.defaultVolume, 1, 0, 1f);
	        }
	    
	        if (gc.playOrganSound) {
	        	gc.playOrganSound=false;
	            if (GameConstants.playSFX)
	               gc.soundPool.play(gc.soundPoolMap.get(gc.ORGAN_SOUND), gc.defaultVolume, gc.defaultVolume, 1, 0, 1f);
	        }

	        if (gc.playBombSound) {
	        	gc.playBombSound=false;
	            if (GameConstants.playSFX)
	               gc.soundPool.play(gc.soundPoolMap.get(gc.BOMB_SOUND), gc.defaultVolume, gc.defaultVolume, 1, 0, 1f);
	        }

	        if (gc.playBeachSound) {
	        	gc.playBeachSound=false;
	            if (GameConstants.playSFX)
	               gc.soundPool.play(gc.soundPoolMap.get(gc.BEACH_SOUND), gc.defaultVolume, gc.defaultVolume, 1, 0, 1f);
	        }

	        if (gc.playConflictSound) {
	        	gc.playConflictSound=false;
	            if (GameConstants.playSFX)
	               gc.soundPool.play(gc.soundPoolMap.get(gc.CONFLICT_SOUND), gc.defaultVolume, gc.defaultVolume, 1, 0, 1f);
	        }

	
	    	if (gc.playWonSound) {
	    		gc.playWonSound=false;
	            if (GameConstants.playSFX)
	               gc.soundPool.play(gc.soundPoolMap.get(gc.WON_SOUND), gc.defaultVolume, gc.defaultVolume, 1, 0, 1f);
	    	}

	    	if (gc.playLevelCompleteSound) {
	    		gc.playLevelCompleteSound=false;
	            if (GameConstants.playSFX)
	               gc.soundPool.play(gc.soundPoolMap.get(gc.LEVEL_COMPLETE_SOUND), gc.defaultVolume, gc.defaultVolume, 1, 0, 1f);
	    	}

	    	if (gc.playClingSound) {
	    		gc.playClingSound=false;
	            if (GameConstants.playSFX)
	               gc.soundPool.play(gc.soundPoolMap.get(gc.CLING_SOUND), gc.defaultVolume, gc.defaultVolume, 1, 0, 1f);
	    	}

	    	if (gc.playClickSound) {
	    		gc.playClickSound=false;
	            if (GameConstants.playSFX)
	               gc.soundPool.play(gc.soundPoolMap.get(gc.CLICK_SOUND), gc.defaultVolume, gc.defaultVolume, 1, 0, 1f);
	    	}
	    	
		}

		gc = null;
	}
	
}
