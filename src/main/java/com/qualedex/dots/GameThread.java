package com.qualedex.dots;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;

import com.qualedex.framework.Storage;

/**
 * The game's frame loop. Each pass draws the screen that GameConstants.gameStatus names into
 * gc.bufferCanvas and copies gc.bufferBitmap onto the surface, when one can be locked.
 */
public class GameThread extends Thread {
	/** Milliseconds between two frames, about 30 frames a second. */
	private static final int FRAME_TIME = 33;

	public volatile boolean dropDead = false;
	public boolean gotSurface = false;
	public GameView gameView;
	public SurfaceHolder surfaceHolder;

	private Dots app;
	private GraphicsConstants gc;
	private Storage storage;
	private String name;
	private boolean checkUpdate;
	private IntroBoard introBoard;
	private long lastTime;
	private int lastStatus = -1;
	private boolean gameOverHandled;
	private Rect infoRect = new Rect();
	private Rect symbolRect = new Rect();

	public GameThread(Dots app, Storage storage, String name, boolean checkUpdate) {
		this.app = app;
		this.storage = storage;
		this.name = name;
		this.checkUpdate = checkUpdate;
		resetTime();
	}

	public void init(Dots app, GraphicsConstants gc) {
		this.app = app;
		this.gc = gc;
		introBoard = new IntroBoard(app, gc);
		// A thread that starts on the intro starts its fill too.
		if (GameConstants.gameStatus == GameConstants.IN_INTRO) initIntro();
	}

	/** Restarts the frame clock, so the next frame gets no jump in time. */
	public void resetTime() {
		lastTime = System.currentTimeMillis();
	}

	/** Starts the fill of the intro board. */
	public void initIntro() {
		if (introBoard != null) introBoard.triggerProgressiveFill();
	}

	/** Called once GenerateScaledImages has laid out a new surface size. */
	public void resize() {
		introBoard.resize();
		gc.GenerateIntroBitmaps(gc.introBoardFieldSize, gc.introBoardFieldSize, app);
		if (gameView != null && gameView.game != null) gameView.game.playfield.markForRepaint();
	}

	@Override
	public void run() {
		if (GameConstants.SHOW_LOG) Log.i("DOTS2", "GameThread is running");
		while (!dropDead) {
			long now = System.currentTimeMillis();
			long elapsed = now - lastTime;
			lastTime = now;
			if (app.reloadAdUrls) loadServerData();
			try {
				// The holder's lock keeps a frame whole for whoever reads the buffer.
				synchronized (surfaceHolder) {
					if (gc.imagesCreated) drawFrame(gc.bufferCanvas, elapsed);
				}
			} catch (Exception e) {
				// A bitmap may be rebuilt by the helper thread while a frame is drawn: the next
				// frame draws it again.
				Log.e("DOTS2", "GameThread: Exception in drawing a frame", e);
			}
			copyToSurface();
			try {
				sleep(FRAME_TIME);
			} catch (InterruptedException e) {
			}
		}
		if (GameConstants.SHOW_LOG) Log.i("DOTS2", "GameThread is ending");
	}

	/** Fetches what the game's server says, then loads the internal ad and checks for updates. */
	private void loadServerData() {
		boolean fetched = storage.fetch(name);
		app.reloadAdUrls = false;
		app.outerLoadInternalAd();
		if (fetched && checkUpdate && storage.versionCode > BuildConfig.VERSION_CODE) {
			app.runOnUiThread(app::showUpdateDialog);
		}
		// Only the first fetch after a fresh start checks, also for the threads started later.
		checkUpdate = app.checkUpdate = false;
	}

	private void copyToSurface() {
		Canvas canvas = null;
		try {
			canvas = surfaceHolder.lockCanvas();
			gotSurface = canvas != null;
			if (canvas != null) {
				synchronized (surfaceHolder) {
					if (gc.imagesCreated) canvas.drawBitmap(gc.bufferBitmap, 0, 0, null);
					else drawLoading(canvas);
				}
			}
		} catch (Exception e) {
			Log.e("DOTS2", "GameThread: Exception in copying a frame", e);
		} finally {
			if (canvas != null) surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	/** The loading screen, grey by the progress of the image scaling. */
	private void drawLoading(Canvas c) {
		gc.grey(c, c.getWidth(), c.getHeight(), 0, 0, 10);
		c.drawBitmap(gc.loadingBitmap, (c.getWidth() - gc.loadingBitmap.getWidth()) / 2,
				(c.getHeight() / 2) - gc.loadingBitmap.getHeight(), gc.loadingPaint);
		c.drawBitmap(gc.androidcanBitmap, (c.getWidth() - gc.androidcanBitmap.getWidth()) / 2,
				c.getHeight() / 2 + gc.padding, gc.loadingPaint);
	}

	private void drawFrame(Canvas c, long elapsed) {
		int status = GameConstants.gameStatus;
		if (status != lastStatus) {
			if (status == GameConstants.IN_LEVEL_SELECT) {
				for (int i = 0; i < GameConstants.SPINNERS; i++) gc.spinner[i].startAnimation();
			}
			if (status != GameConstants.IN_GAME) gameOverHandled = false;
			lastStatus = status;
		}
		// While an interstitial is up (15) the last frame stays.
		if (status == GameConstants.IN_INTERSTITIAL) return;
		Game game = gameView.game;
		if (status == GameConstants.IN_INTRO) {
			c.drawBitmap(gc.backgroundBitmap, 0, 0, gc.cPaint);
			drawLogo(c);
			introBoard.handleUpdates(elapsed);
			introBoard.draw(c, elapsed);
		} else if (status == GameConstants.IN_LEVEL_SELECT) {
			c.drawBitmap(gc.backgroundBitmap, 0, 0, gc.cPaint);
			drawLevelSelect(c, elapsed);
		} else if ((status == GameConstants.IN_GAME || status == GameConstants.IN_AFTER_GAME) && game != null && gc.gameBitmapsGenerated) {
			drawGame(c, game, elapsed);
			if (status == GameConstants.IN_GAME) {
				gc.gameDisplayIsReady = true;
				if (game.isGameOver() && !gameOverHandled) {
					gameOverHandled = true;
					gc.story.displayText = 2;
					gc.playWonSound = true;
					GameConstants.desiredGameStatus = GameConstants.IN_AFTER_GAME;
					if (app.changeStatus != null) app.runOnUiThread(app.changeStatus);
				}
			}
		} else {
			c.drawBitmap(gc.backgroundBitmap, 0, 0, gc.cPaint);
		}
		drawControlButtons(c);
		if (gc.story.displayText != 0 || gc.parchmentIsDisplayed()) {
			if (game != null) {
				gc.drawParchmentText(c, elapsed, game.scoreText(1), game.scoreText(2), game.whoWon());
			} else {
				gc.drawParchmentText(c, elapsed, "", "", 0);
			}
		}
		drawFocus(c);
	}

	/** The logo, centred above the intro board (portrait) or right of the control buttons. */
	private void drawLogo(Canvas c) {
		int left = gc.introBoardXOffset + (gc.introBoardWidth - gc.logoBitmap.getWidth()) / 2;
		int top = (gc.introBoardYOffset - gc.logoBitmap.getHeight()) / 2;
		c.drawBitmap(gc.logoBitmap, left, top, gc.logoPaint);
	}

	private void drawLevelSelect(Canvas c, long elapsed) {
		for (int i = 0; i < GameConstants.SPINNERS; i++) {
			gc.spinner[i].drawSpinnerTitle(c, gc.spinnerHeadingRect[i]);
			gc.spinner[i].draw(c, elapsed, gc.spinnerRect[i].left, gc.spinnerRect[i].top);
			c.drawRect(gc.spinnerRect[i], gc.spinnerBorderPaint);
			c.drawBitmap(gc.leftArrowBitmap, gc.leftSpinnerButton[i].left, gc.leftSpinnerButton[i].top, gc.cPaint);
			c.drawBitmap(gc.rightArrowBitmap, gc.rightSpinnerButton[i].left, gc.rightSpinnerButton[i].top, gc.cPaint);
		}
		c.drawRect(gc.goButton, gc.overlayPaint);
		c.drawRect(gc.goButton, gc.startBorderPaint);
		String start = app.getRString(R.string.start);
		float textWidth = gc.bigTextPaint.measureText(start);
		c.save();
		// In landscape the button is a tall column and its word runs upwards.
		if (!gc.portrait_mode) c.rotate(-90, gc.goButton.exactCenterX(), gc.goButton.exactCenterY());
		float x = gc.goButton.exactCenterX() - textWidth / 2;
		float y = gc.goButton.exactCenterY() + 0.35f * gc.bigTextSize;
		c.drawText(start, x + gc.small_padding, y + gc.small_padding, gc.bigTextPaint);
		c.drawText(start, x, y, gc.startShaderPaint);
		c.restore();
	}

	private void drawGame(Canvas c, Game game, long elapsed) {
		gc.drawGameBackground2(c);
		game.handleUpdates(elapsed);
		game.draw(c, true, elapsed);
		game.drawHighlights(c, elapsed, GameConstants.gameStatus == GameConstants.IN_GAME && GameConstants.isHumanTurn());
		drawBoardButtons(c);
		drawInfo(c, game);
		if (game.isPaused && GameConstants.gameStatus == GameConstants.IN_GAME) {
			c.drawRect(gc.playfieldXOffset, gc.playfieldYOffset, gc.playfieldXOffset + gc.playfieldWidth,
					gc.playfieldYOffset + gc.playfieldHeight, gc.pausePaint);
		}
	}

	private void drawBoardButtons(Canvas c) {
		for (int i = 0; i < GameConstants.BOARD_BUTTONS; i++) {
			boolean on = gc.boardButtonHighlightCount[i] > 0;
			Bitmap b;
			if (i == GameConstants.BUTTON_UP) b = on ? gc.upBitmapOn : gc.upBitmap;
			else if (i == GameConstants.BUTTON_DOWN) b = on ? gc.downBitmapOn : gc.downBitmap;
			else if (i == GameConstants.BUTTON_LEFT) b = on ? gc.leftBitmapOn : gc.leftBitmap;
			else if (i == GameConstants.BUTTON_RIGHT) b = on ? gc.rightBitmapOn : gc.rightBitmap;
			else b = on ? gc.okBitmapOn : gc.okBitmap;
			c.drawBitmap(b, gc.boardButton[i].left, gc.boardButton[i].top, gc.cPaint);
		}
		drawButtonText(c, app.getRString(R.string.ok), gc.boardButton[GameConstants.BUTTON_CENTER],
				gc.controlButtonShaderPaint);
	}

	/**
	 * Whose turn it is, the points and, with keep score, the games won: in portrait across the
	 * strip above the board's grid, in landscape down the strip left of it.
	 */
	private void drawInfo(Canvas c, Game game) {
		boolean across = gc.portrait_mode;
		if (across) {
			infoRect.set(gc.playfieldXOffset, gc.scoreBoardYOffset + gc.scoreBoardHeight,
					gc.playfieldXOffset + gc.playfieldWidth, gc.playfieldYOffset + gc.playfieldInnerYOffset);
		} else {
			infoRect.set(gc.buttonBoardXOffset + gc.buttonBoardWidth, gc.playfieldYOffset,
					gc.playfieldXOffset + gc.playfieldInnerXOffset, gc.playfieldYOffset + gc.playfieldHeight);
		}
		int size = Math.min((across ? infoRect.height() : infoRect.width()) - 2 * gc.padding, gc.xBitmapSmall.getHeight());
		if (size <= 0) return;
		float textSize = across ? size : size / 2f;
		if (gc.gameTextSize != textSize) {
			gc.gameTextSize = textSize;
			gc.textPaintinGame.setTextSize(textSize);
			gc.textShaderPaintinGame1.setTextSize(textSize);
			gc.textShaderPaintinGame2.setTextSize(textSize);
		}
		int left = across ? infoRect.left + 2 * gc.padding : infoRect.left + (infoRect.width() - size) / 2;
		int top = across ? infoRect.top + (infoRect.height() - size) / 2 : infoRect.top + 2 * gc.padding;
		symbolRect.set(left, top, left + size, top + size);
		boolean player1 = GameConstants.currentPlayer == GameConstants.PLAYER1;
		c.drawBitmap(player1 ? gc.xBitmapSmall : gc.oBitmapSmall, null, symbolRect, player1 ? gc.xPaint : gc.oPaint);
		String points = game.scoreText(1);
		float baseline = across ? top + 0.85f * size : symbolRect.bottom + 2 * gc.padding + textSize;
		drawInGameText(c, points, across ? symbolRect.right + 2 * gc.padding
				: infoRect.exactCenterX() - gc.textPaintinGame.measureText(points) / 2, baseline, gc.textShaderPaintinGame1);
		if (GameConstants.keepScore) {
			String won = "(" + game.scoreText(2) + ")";
			float width = gc.textPaintinGame.measureText(won);
			drawInGameText(c, won, across ? infoRect.right - 2 * gc.padding - width : infoRect.exactCenterX() - width / 2,
					across ? baseline : baseline + 1.5f * textSize, gc.textShaderPaintinGame2);
		}
	}

	private void drawInGameText(Canvas c, String text, float x, float y, Paint paint) {
		c.drawText(text, x + gc.small_padding, y + gc.small_padding, gc.textPaintinGame);
		c.drawText(text, x, y, paint);
	}

	/** The five control buttons with their words; music and sound effects show on or off. */
	private void drawControlButtons(Canvas c) {
		boolean set1 = GameConstants.buttonSet1Active();
		for (int i = 0; i < GameConstants.CONTROL_BUTTONS; i++) {
			Bitmap b = gc.buttonBitmap;
			Paint paint = gc.controlButtonShaderPaint;
			String text;
			if (i == GameConstants.BUTTON_MUSIC || i == GameConstants.BUTTON_SFX) {
				boolean music = i == GameConstants.BUTTON_MUSIC;
				boolean on = music ? GameConstants.playMusic : GameConstants.playSFX;
				text = app.getRString(music ? R.string.music : R.string.soundEffects);
				b = on ? gc.buttonOnBitmap : gc.buttonOffBitmap;
				if (on) paint = gc.controlButtonGreenShaderPaint;
			} else if (i == GameConstants.BUTTON_OPTIONS) {
				text = app.getRString(R.string.settings);
			} else if (i == GameConstants.BUTTON_ABOUT) {
				text = app.getRString(set1 ? R.string.about : R.string.undo);
			} else {
				text = app.getRString(set1 ? R.string.moreGames : R.string.back);
			}
			Rect r = gc.controlButton[i];
			c.drawBitmap(b, r.left, r.top, gc.cPaint);
			drawButtonText(c, text, r, paint);
		}
	}

	private void drawButtonText(Canvas c, String text, Rect r, Paint paint) {
		float x = r.exactCenterX() - gc.controlButtonTextPaint.measureText(text) / 2;
		float y = r.exactCenterY() + 0.35f * gc.controlButtonTextSize;
		c.drawText(text, x + gc.small_padding, y + gc.small_padding, gc.controlButtonTextPaint);
		c.drawText(text, x, y, paint);
	}

	/** The keyboard focus around the active control or board rect. */
	private void drawFocus(Canvas c) {
		Rect r = null;
		if (GameConstants.controlRectsActive) r = gc.controlRect[GameConstants.activeControlRect];
		else if (GameConstants.boardRectsActive) r = gc.boardRect[GameConstants.activeBoardRect];
		if (r != null) gc.highlight(c, r.width(), r.height(), r.left, r.top);
	}
}
