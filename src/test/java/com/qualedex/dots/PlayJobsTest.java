/*
 * Drives the whole Dots activity through Start.Host under Robolectric with native graphics, one
 * test per play job, reading the static game state from GameConstants and the drawn picture from
 * the activity's graphics constants. Setup brings every test to the intro with the first-start
 * dialogs dismissed, and teardown finishes the activity. Tests act through the host's taps, swipes
 * and keys, then assert on game status, board fields, played sounds and pixel areas of copied
 * frames. Helpers turn board boxes into screen rectangles and lines into taps near a box border,
 * and measure frames by mean colour difference, brightness and counts of hue-matched pixels.
 */
package com.qualedex.dots;

import static com.qualedex.dots.GameConstants.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** One test per play job of jobs.md (J1-J11, J23), each through the Dots activity in its host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayJobsTest {
    /**
     * Built fresh for each test; its activity and graphics constants are what every helper reads.
     */
    private Start.Host host;
    private GraphicsConstants gc;

    @Before
    public void startAtIntro() {
        host = new Start.Host();
        host.start(720, 1280, false);
        gc = host.activity.gc;
        // Up to 30 s for the first start to reach the intro with its images scaled, since several
        // checks compare against those bitmaps.
        assertTrue(host.waitUntil(() -> gameStatus == IN_INTRO && gc.imagesCreated, 30000));
        // First start: age check, news and (when the server announces one) the update dialog.
        assertTrue(host.waitUntil(() -> !host.activity.reloadAdUrls, 15000));
        host.idle(200);
        // Bounded at five rounds, so a dialog that will not close ends in the failing assertNull
        // instead of looping forever.
        for (int i = 0; i < 5 && host.topDialog() != null; i++) {
            // The order is the button_kid view first, then the negative button, then the positive
            // one; each helper returns false when the top dialog has nothing of that kind, so the
            // next one is tried.
            if (!host.dialogView("button_kid") && !host.dialogButton(AlertDialog.BUTTON_NEGATIVE)) {
                host.dialogButton(AlertDialog.BUTTON_POSITIVE);
            }
        }
        assertNull(host.topDialog());
    }

    @After
    public void stop() {
        host.finish();
    }

    @Test
    public void j1StartShowsIntroWithControlButtonsAndMusic() {
        assertEquals(IN_INTRO, gameStatus);
        // The welcome sound keeps its MediaPlayer in a field named currentPlayer, read by
        // reflection to check that the music really plays.
        assertTrue(host.waitUntil(() -> ((MediaPlayer) ReflectionHelpers.getField(gc.welcomeSound, "currentPlayer")).isPlaying(), 3000));
        Bitmap a = frame();
        for (int i = 0; i < CONTROL_BUTTONS; i++) {
            // Buttons with an index up to BUTTON_SFX are drawn with the "on" bitmap, and the rest
            // with the plain one.
            Bitmap look = i <= BUTTON_SFX ? gc.buttonOnBitmap : gc.buttonBitmap;
            Rect r = gc.controlButton[i];
            // A strip 4 pixels wide at the button's left edge, inset 4 pixels top and bottom, must
            // match the button bitmap (mean difference under 6), while the whole button must
            // differ from it by more than 3, which shows that a word is drawn over it.
            assertTrue("button " + i + " look", Start.Host.difference(a, r.left, r.top + 4, look, 0, 4, 4, r.height() - 8) < 6);
            assertTrue("button " + i + " word", Start.Host.difference(a, r.left, r.top, look, 0, 0, r.width(), r.height()) > 3);
        }
        Rect board = new Rect(gc.introBoardXOffset, gc.introBoardYOffset,
                gc.introBoardXOffset + gc.introBoardWidth, gc.introBoardYOffset + gc.introBoardHeight);
        // Later frames are compared with the first one over the intro board's area until they
        // differ by a mean above 0.5.
        assertTrue("intro board animates", host.waitUntil(() -> difference(a, board, frame()) > 0.5, 8000));

        // To the background and back: the game thread waits for the new surface.
        host.controller.pause().stop();
        // Every registered callback hears that the surface is gone, as a real trip to the
        // background would report it.
        for (SurfaceHolder.Callback callback : shadowOf(host.activity.gameView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(host.activity.gameView.getHolder());
        }
        host.controller.start().resume();
        // Resuming with no surface must leave the game thread stopped; only giveSurface starts it
        // again.
        assertFalse("no game thread without a surface", host.activity.gameView.gameThread.isAlive());
        host.giveSurface();
        assertTrue(host.activity.gameView.gameThread.isAlive());
    }

    @Test
    public void j2IntroTapShowsInstructionsThenLevelSelect() {
        // On a first start the instructions are on, so level select opens with story text 3 on the
        // parchment.
        assertTrue(showInstructions);
        host.tap(360, 640);
        assertEquals(IN_LEVEL_SELECT, gameStatus);
        assertEquals(3, gc.story.displayText);
        frame();
        assertTrue(gc.parchmentIsDisplayed());
        host.tap(gc.goButton);  // a tap only moves the texts on, even on Start
        assertEquals(4, gc.story.displayText);
        host.tap(gc.goButton);
        assertEquals(0, gc.story.displayText);
        assertEquals(IN_LEVEL_SELECT, gameStatus);
    }

    @Test
    public void j3SpinnersChooseTheGameAndStartBeginsIt() {
        // With the instructions off, the intro tap opens level select without the story texts.
        showInstructions = false;
        host.tap(360, 640);
        host.tap(gc.leftSpinnerButton[MODE_SPINNER]);          // advanced -> classic
        ShadowSoundPool sounds = shadowOf(gc.soundPool);
        // Cleared here so that the wait below sees only the conflict sound of the refused tap.
        sounds.clearPlayed();
        host.tap(gc.leftSpinnerButton[MODE_SPINNER]);          // refused at the first text
        assertTrue(host.waitUntil(() -> sounds.wasResourcePlayed(R.raw.conflict), 2000));
        // The mode spinner stays at position 0 after the refused shift.
        assertEquals(0, gc.spinner[MODE_SPINNER].getPosition());
        host.tap(gc.leftSpinnerButton[SIZE_SPINNER]);          // 4x4 -> 3x3
        Rect p2 = gc.spinnerRect[PLAYER2_SPINNER];
        host.swipe(p2.right - 10, p2.centerY(), p2.left + 10, p2.centerY());  // CPU 3 -> CPU 4
        assertEquals(4, gc.spinner[PLAYER2_SPINNER].getPosition());
        host.tap(gc.goButton);
        assertTrue(host.waitUntil(() -> gameStatus == IN_GAME, 5000));
        assertEquals(CLASSIC_MODE, gameMode);
        assertEquals(0, levelPlayer1);
        assertEquals(4, levelPlayer2);
        assertEquals(3, game().playfield.columns);
        assertEquals(3, game().playfield.rows);
    }

    @Test
    public void j4TouchPlaysLinesScoresStarAndBombAndRefusesTakenLine() {
        startGame(ADVANCED_MODE, 0, 0);
        int[] star = where(STAR), bomb = where(BOMB);
        // Player 1 draws the star's top line and closes nothing, so the turn passes to player 2.
        tapLine(star, 0);
        assertTrue(field(star).getBorder(0));
        assertEquals(PLAYER2, currentPlayer);
        // Snapshot of every box taken before the refused tap, to prove that nothing changed.
        String board = host.board();
        ShadowSoundPool sounds = shadowOf(gc.soundPool);
        sounds.clearPlayed();
        tapLine(star, 0);                                  // taken: conflict, nothing changes
        assertTrue(host.waitUntil(() -> sounds.wasResourcePlayed(R.raw.conflict), 2000));
        assertEquals(board, host.board());
        assertEquals(PLAYER2, currentPlayer);
        tapLine(star, 1);
        tapLine(star, 2);
        tapLine(star, 3);                                  // player 2 closes the star: O, +5, again
        assertEquals(PLAYER2, field(star).getContent());
        assertEquals(5, game().playfield.pointsP2);
        assertEquals(PLAYER2, currentPlayer);
        // Draws each undrawn line of the bomb box; closer and points are taken before every tap,
        // so after the loop they hold the player who drew the closing line and that player's score
        // before it.
        int closer = 0, points = 0;
        for (int b = 0; b < 4; b++) {
            if (field(bomb).getBorder(b)) continue;
            closer = currentPlayer;
            points = closer == PLAYER1 ? game().playfield.pointsP1 : game().playfield.pointsP2;
            tapLine(bomb, b);
        }
        assertEquals(closer, field(bomb).getContent());    // the last line closed the bomb: -5
        assertEquals(points - 5, closer == PLAYER1 ? game().playfield.pointsP1 : game().playfield.pointsP2);
        // Closing a box, even a bomb, keeps the turn.
        assertEquals(closer, currentPlayer);
        // Two frames taken 150 ms apart must differ in the bomb's cell while the explosion runs.
        assertTrue("explosion", difference(frame(), cell(bomb), frame()) > 0.5);
    }

    @Test
    public void j4ConfirmMovesTapPlacesCursorAndOkPlaysIt() {
        // With confirmMoves on, a tap only places the cursor and the centre board button plays the
        // line.
        confirmMoves = true;
        startGame(CLASSIC_MODE, 0, 0);
        tapLine(1, 1, 3);
        assertEquals(0, host.lines());
        assertEquals(PLAYER1, currentPlayer);
        host.tap(gc.boardButton[BUTTON_CENTER]);
        // The played line is both the right border of box 1,1 and the left border of box 2,1.
        assertTrue(field(1, 1).getBorder(3));
        assertTrue(field(2, 1).getBorder(2));
        assertEquals(PLAYER2, currentPlayer);
    }

    @Test
    public void j5KeysWalkTheCursorLightTheButtonAndOkPlays() {
        startGame(CLASSIC_MODE, 0, 0);                    // the cursor starts on the top of box 0,0
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(gc.boardButtonHighlightCount[BUTTON_RIGHT] > 0);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(field(0, 0).getBorder(3));
        assertTrue(field(1, 0).getBorder(2));
        assertEquals(PLAYER2, currentPlayer);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(gc.boardButtonHighlightCount[BUTTON_DOWN] > 0);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(field(0, 0).getBorder(1));
        assertTrue(field(0, 1).getBorder(0));
        assertEquals(PLAYER1, currentPlayer);
        host.idle(300);
        // After 300 ms the button's highlight count has run down to 0.
        assertEquals(0, gc.boardButtonHighlightCount[BUTTON_DOWN]);
    }

    @Test
    public void j6ComputerAgainstComputerPlaysAWholeGame() {
        levelSelect(CLASSIC_MODE, 1, 1);
        long start = System.currentTimeMillis();
        host.tap(gc.goButton);
        assertEquals(IN_GAME, gameStatus);
        assertTrue(host.waitUntil(() -> host.lines() > 0, 5000));
        // The first computer move comes no sooner than 400 ms after Start.
        assertTrue("about half a second", System.currentTimeMillis() - start >= 400);
        assertEquals(1, host.lines());
        assertTrue(host.waitUntil(() -> gameStatus == IN_AFTER_GAME, 60000));
        // A 3x3 board has 4 rows of 3 horizontal lines and 4 columns of 3 vertical lines, 12 + 12
        // = 24, so every line is drawn.
        assertEquals(24, host.lines());
        assertTrue(game().isGameOver());
        // In a classic game the 9 boxes score one point each, so the two scores add up to 9.
        assertEquals(9, game().playfield.pointsP1 + game().playfield.pointsP2);
    }

    @Test
    public void j7AdvancedBoardsCarryAnimatedStarAndBombClassicNone() {
        startGame(ADVANCED_MODE, 0, 0);
        assertNotNull(where(BOMB));
        Rect star = cell(where(STAR));
        Bitmap a = frame();
        // The star cell must change between frames within 2 s.
        assertTrue("star animates", host.waitUntil(() -> difference(a, star, frame()) > 0.5, 2000));
        // back to the intro (Back, yes, the ad) and a classic game
        host.tap(gc.controlButton[BUTTON_BACK]);
        host.dialogButton(AlertDialog.BUTTON_POSITIVE);
        closeAd();
        assertTrue(host.waitUntil(() -> gameStatus == IN_INTRO, 5000));
        host.tap(360, 640);
        // One left tap turns the mode spinner from advanced (which startGame set) to classic.
        host.tap(gc.leftSpinnerButton[MODE_SPINNER]);
        host.tap(gc.goButton);
        assertTrue(host.waitUntil(() -> gameStatus == IN_GAME, 5000));
        assertEquals(CLASSIC_MODE, gameMode);
        assertNull(where(STAR));
        assertNull(where(BOMB));
    }

    @Test
    public void j8ScreenShowsTurnPointsAndGamesWon() {
        startGame(CLASSIC_MODE, 0, 0);
        // The status strip runs from below the scoreboard down to a padding above the board's
        // inner area; its left part holds the turn symbol, its middle part the points and its
        // right half the games won.
        int top = gc.scoreBoardYOffset + gc.scoreBoardHeight, left = gc.playfieldXOffset;
        int bottom = gc.playfieldYOffset + gc.playfieldInnerYOffset - gc.padding;
        int symbolRight = left + 3 * gc.padding + gc.xBitmapSmall.getHeight();
        Rect symbol = new Rect(left, top, symbolRight, bottom);
        Rect points = new Rect(symbolRight, top, left + gc.playfieldWidth / 2, bottom);
        Rect won = new Rect(left + gc.playfieldWidth / 2, top, left + gc.playfieldWidth, bottom);
        Bitmap a = frame();
        // More than 100 clearly red pixels show the X of player 1, with no yellow O anywhere in
        // the symbol area.
        assertTrue("X for player 1", count(a, symbol, Color.RED) > 100);
        assertEquals(0, count(a, symbol, Color.YELLOW));
        assertEquals("no games won without keep score", 0, count(a, won, Color.GREEN));
        tapLine(0, 0, 0);
        tapLine(0, 0, 1);
        tapLine(0, 0, 2);
        tapLine(0, 0, 3);                                  // player 2 closes the box
        // Set only after the moves, so only frame b is drawn with games won.
        keepScore = true;
        Bitmap b = frame();
        assertEquals(PLAYER2, currentPlayer);
        assertTrue("O for player 2", count(b, symbol, Color.YELLOW) > 100);
        assertEquals(0, count(b, symbol, Color.RED));
        // The points area must change, as player 2 now has one point.
        assertTrue("points 0:1", difference(a, points, b) > 1);
        assertTrue("games won (0:0)", count(b, won, Color.GREEN) > 100);
    }

    @Test
    public void j9TutorialShowsOverTheBoardAndEndsInstructions() {
        // Instructions are still on: the intro tap shows text 3, two Start taps pass texts 3 and
        // 4, and the third Start begins the game with the tutorial.
        host.tap(360, 640);
        host.tap(gc.goButton);
        host.tap(gc.goButton);                                  // level select texts 3 and 4
        host.tap(gc.goButton);
        assertTrue(host.waitUntil(() -> gameStatus == IN_GAME && gc.gameDisplayIsReady, 10000));
        assertEquals(100, gc.story.displayText);
        frame();
        assertTrue(gc.parchmentIsDisplayed());
        // Under the tutorial each board tap moves the text on by one, from 100 up to 107, instead
        // of drawing a line.
        for (int text = 101; text <= 107; text++) {
            tapLine(1, 1, 0);
            assertEquals(text, gc.story.displayText);
        }
        // The tap past text 107 ends the tutorial and switches the instructions off for later
        // games.
        tapLine(1, 1, 0);
        assertEquals(0, gc.story.displayText);
        assertFalse(showInstructions);
        assertEquals("no move under the tutorial", 0, host.lines());
    }

    @Test
    public void j10UndoRestoresTheBoardBeforeTheHumanMove() {
        // Player 2 at level 1 is the computer, which answers each human line.
        startGame(CLASSIC_MODE, 0, 1);
        String before = host.board();
        tapLine(1, 1, 0);
        // Waits for the computer's answer: two lines drawn and the turn back with player 1.
        assertTrue(host.waitUntil(() -> host.lines() == 2 && currentPlayer == PLAYER1, 5000));  // the CPU's answer
        host.tap(gc.controlButton[BUTTON_UNDO]);
        // Undo goes back past the computer's answer to the board before the human's line.
        assertEquals(before, host.board());
        assertEquals(PLAYER1, currentPlayer);
        // Waits 1200 ms to show that the computer does not move again on the human's turn.
        host.idle(1200);
        assertEquals("no CPU move on the human's turn", before, host.board());
    }

    @Test
    public void j11GameOverShowsResultAndATapStartsTheNextGameThroughTheAd() {
        startGame(CLASSIC_MODE, 0, 0);
        // Draws every border of every box, skipping the ones already drawn from a neighbouring
        // box.
        for (int y = 0; y < 3; y++) for (int x = 0; x < 3; x++) for (int b = 0; b < 4; b++) {
            if (!field(x, y).getBorder(b)) tapLine(x, y, b);
        }
        ShadowSoundPool sounds = shadowOf(gc.soundPool);
        assertTrue(host.waitUntil(() -> gameStatus == IN_AFTER_GAME, 5000));
        // Text 2 is the result shown on the parchment after a game.
        assertEquals(2, gc.story.displayText);
        frame();
        assertTrue(gc.parchmentIsDisplayed());
        assertTrue(host.waitUntil(() -> sounds.wasResourcePlayed(R.raw.won), 2000));
        Playfield p = game().playfield;
        assertEquals(9, p.pointsP1 + p.pointsP2);
        // 9 points cannot be split evenly, so exactly one player gets a game won.
        assertEquals(p.pointsP1 > p.pointsP2 ? 1 : 0, game().gamesWonP1);
        assertEquals(p.pointsP2 > p.pointsP1 ? 1 : 0, game().gamesWonP2);
        // The images rebuilt at the same size (as the helper thread does for a lost game thread)
        // bring back the stars and the board's bitmaps.
        gc.invalidateScaledImages();
        host.giveSurface();
        assertTrue(host.waitUntil(() -> gc.old_width != 0 && gc.imagesCreated, 5000));
        assertNotNull(gc.miniStarBitmap[0]);
        assertTrue(host.waitUntil(() -> gc.starBitmap[0] != null && gc.xBitmap != null, 2000));
        // A tap on the result leads through the interstitial ad to a new game of the same mode and
        // size, with the games won kept.
        host.tap(360, 640);
        assertTrue(host.waitUntil(() -> gameStatus == IN_INTERSTITIAL && host.topDialog() != null, 3000));
        closeAd();
        assertTrue(host.waitUntil(() -> gameStatus == IN_GAME, 5000));
        assertEquals(0, host.lines());
        assertEquals(3, game().playfield.columns);
        assertEquals(CLASSIC_MODE, gameMode);
        assertEquals(1, game().gamesWonP1 + game().gamesWonP2);
    }

    @Test
    public void j23KeysFocusHighlightMoveAndPressAControl() {
        Bitmap none = frame();
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // The first key switches the game to key input and activates the board rectangles as the
        // focus targets.
        assertTrue(NO_TOUCHSCREEN && boardRectsActive);
        Bitmap first = frame();
        // Focus shows as a mean brightness more than 5 above the unfocused frame; rectangle 0 is
        // music and 1 is sound effects.
        assertTrue("focus on music", brightness(first, gc.boardRect[0]) > brightness(none, gc.boardRect[0]) + 5);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        Bitmap second = frame();
        assertTrue("focus on sound effects", brightness(second, gc.boardRect[1]) > brightness(none, gc.boardRect[1]) + 5);
        assertTrue("focus left music", brightness(second, gc.boardRect[0]) < brightness(first, gc.boardRect[0]) - 5);
        assertTrue(playSFX);
        // Pressing the focused sound-effects control turns the effects off and stays on the intro.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(playSFX);
        assertEquals(IN_INTRO, gameStatus);
    }

    // ---- actions

    /** From the intro: level select with the spinners at mode, 3x3, the two players' levels, then Start. */
    private void startGame(int mode, int player1, int player2) {
        levelSelect(mode, player1, player2);
        host.tap(gc.goButton);
        // Also waits for gameDisplayIsReady, since helpers that read cells and frames need the
        // board drawn.
        assertTrue(host.waitUntil(() -> gameStatus == IN_GAME && gc.gameDisplayIsReady, 10000));
    }

    private void levelSelect(int mode, int player1, int player2) {
        // The spinners are preset through their static values before the intro tap; size value 0
        // gives the 3x3 board the helpers assume.
        showInstructions = false;
        spinner1Value = mode;
        spinner2Value = 0;
        spinner3Value = player1;
        spinner4Value = player2;
        host.tap(360, 640);
        assertEquals(IN_LEVEL_SELECT, gameStatus);
    }

    private void tapLine(int[] box, int b) {
        tapLine(box[0], box[1], b);
    }

    /** Taps inside box x,y close to its border b (0 top, 1 bottom, 2 left, 3 right). */
    private void tapLine(int x, int y, int b) {
        Rect c = cell(new int[] {x, y});
        // The tap lands a seventh of the cell inside the chosen border and centred along it; for a
        // cell 140 pixels wide and b = 2 that is 20 pixels right of the left edge, at mid-height.
        int dx = c.width() / 7, dy = c.height() / 7;
        host.tap(b == 2 ? c.left + dx : b == 3 ? c.right - dx : c.centerX(),
                b == 0 ? c.top + dy : b == 1 ? c.bottom - dy : c.centerY());
    }

    /** Closes the interstitial (the stand-in's Close button) or the internal ad (No thanks). */
    private void closeAd() {
        assertTrue(host.waitUntil(() -> host.topDialog() != null, 3000));
        Dialog ad = host.topDialog();
        // An internal ad shows a negative (No thanks) button; otherwise a button labelled Close is
        // searched in the dialog's views.
        if (host.dialogButton(AlertDialog.BUTTON_NEGATIVE)) return;
        for (Button b : Start.Host.find(ad.getWindow().getDecorView(), Button.class)) {
            if (b.getText().toString().equals("Close")) b.performClick();
        }
        host.idle(100);
    }

    // ---- the board

    private Game game() {
        return host.activity.gameView.game;
    }

    private Field field(int x, int y) {
        return game().playfield.playfield[x][y];
    }

    private Field field(int[] box) {
        return field(box[0], box[1]);
    }

    /** The box with that special content (STAR, BOMB), or null. */
    private int[] where(int kind) {
        // Scans only a 3x3 board, the size startGame sets.
        for (int x = 0; x < 3; x++) for (int y = 0; y < 3; y++) if (field(x, y).getSpecialContent() == kind) return new int[] {x, y};
        return null;
    }

    private Rect cell(int[] box) {
        // The box index times the column width or row height is added to the board offsets; box
        // 2,1 starts two column widths right and one row height down from the board's inner
        // corner.
        int left = gc.playfieldXOffset + gc.playfieldInnerXOffset + box[0] * gc.playfieldColumnWidth;
        int top = gc.playfieldYOffset + gc.playfieldInnerYOffset + box[1] * gc.playfieldRowHeight;
        return new Rect(left, top, left + gc.playfieldColumnWidth, top + gc.playfieldRowHeight);
    }

    // ---- pixels

    /** A copy of the game's frame, read under the lock the game thread draws under. */
    private Bitmap frame() {
        // Idles first so the game thread draws at least one frame after the last action.
        host.idle(150);
        synchronized (host.activity.gameView.getHolder()) {
            return gc.bufferBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    /** Mean colour difference (0..255) of an area of a against the same area of b. */
    private static double difference(Bitmap a, Rect r, Bitmap b) {
        return Start.Host.difference(a, r.left, r.top, b, r.left, r.top, r.width(), r.height());
    }

    private static double brightness(Bitmap a, Rect r) {
        // The sum of red, green and blue over the area is divided by three times the pixel count,
        // giving a mean of 0 to 255.
        long sum = 0;
        for (int x = r.left; x < r.right; x++) for (int y = r.top; y < r.bottom; y++) {
            int p = a.getPixel(x, y);
            sum += Color.red(p) + Color.green(p) + Color.blue(p);
        }
        return sum / (3.0 * r.width() * r.height());
    }

    /** Pixels of an area that are clearly red, yellow or green (hue within 20 degrees, saturated, bright). */
    private static int count(Bitmap a, Rect r, int colour) {
        // Red targets hue 0, yellow hue 60, and any other colour is treated as green at hue 120.
        float target = colour == Color.RED ? 0 : colour == Color.YELLOW ? 60 : 120;
        float[] hsv = new float[3];
        int n = 0;
        for (int x = r.left; x < r.right; x++) for (int y = r.top; y < r.bottom; y++) {
            Color.colorToHSV(a.getPixel(x, y), hsv);
            // Hue distance is taken around the circle: hue 350 against red gives d = 350 and
            // min(350, 10) = 10, so it counts.
            float d = Math.abs(hsv[0] - target);
            if (Math.min(d, 360 - d) < 20 && hsv[1] > 0.6 && hsv[2] > 0.6) n++;
        }
        return n;
    }

}
