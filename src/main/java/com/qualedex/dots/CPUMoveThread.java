package com.qualedex.dots;

import android.util.Log;

/**
 * Background worker that polls every 100 ms for a requested computer move. Setting dropDead ends
 * the loop.
 */
class CPUMoveThread extends Thread {

	public Game game;
	
	public volatile boolean dropDead;
	public volatile boolean triggerCPUMove;
	public boolean inMove;
	public int secondsRun;
	private long moveStartTime;
	private Move cpuMove;

	public CPUMoveThread() {
		if (GameConstants.SHOW_LOG)
			Log.i("DOTS2", "CPUMoveThread constructor called");
		dropDead = false;
		triggerCPUMove = false;
		inMove = false;
		secondsRun = 0;
	}

	@Override
	public void run() {
		if (GameConstants.SHOW_LOG)
			Log.i("DOTS2", "CPUMoveThread is running.");
		while (!dropDead) {
			try {
				Thread.sleep(100);
			} catch (final InterruptedException e) {
			}
			// While the game is paused or story text is showing, a pending trigger is kept, not
			// dropped.
			if (triggerCPUMove && !game.isPaused && game.gc.story.displayText == 0) {
				if (GameConstants.SHOW_LOG)
					Log.i("DOTS2", "CPUMoveThread: Move triggered");
				triggerCPUMove = false;
				inMove = true;
				// The start time lets a fast calculation be padded to about 500 ms. For example,
				// 120 ms of work is followed by 380 ms of sleep.
				moveStartTime = System.currentTimeMillis();
				cpuMove = game.calculateCPUMove();
				// Let the computer's move take at least about half a second
				if (System.currentTimeMillis() - moveStartTime < 450) {
					try {
						Thread.sleep((500 - (System.currentTimeMillis() - moveStartTime)));
					} catch (final InterruptedException e) {
					}
				}
				// Wait until the game display is ready, then execute the move
				boolean waiting = true;
				// Polls every 100 ms with no timeout, and inMove stays true until the move is
				// executed. A stop drops the move; the game asks for it again on resume.
				while (waiting && !dropDead) {
					if (game.gc.gameDisplayIsReady) {
						game.executeMove(cpuMove.getColumn(), cpuMove.getRow(), cpuMove.getBorder(), true, true);
						if (GameConstants.SHOW_LOG)
							Log.i("DOTS2", "CPUMoveThread: Move executed");
						inMove = false;
						waiting = false;

					} else {
						try {
							Thread.sleep(100);
						} catch (final InterruptedException e) {
						}
					}
				}
			}
		}
		if (GameConstants.SHOW_LOG)
			Log.i("DOTS2", "CPUMoveThread is ending");
		// Releases references once the loop ends.
		game = null;
		cpuMove = null;
	}

}
