/*
 * Runs Game under Robolectric on a 3 x 3 board. The tests cover passing the turn, scoring and
 * counting games won, undo snapshots, CPU move choice per level, mapping touches to lines, and
 * walking the D-pad cursor. setUp starts a Dots activity to get its GraphicsConstants, then saves
 * the static GameConstants fields and forces an in-game state. In that state player 1 moves, both
 * levels are 0, and the three flags are cleared. Only after that does it build a fresh Game and
 * take its playfield. tearDown stops the view's threads and writes the saved statics back, because
 * other tests share those fields.
 */
package com.qualedex.dots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;

import android.os.Bundle;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Graphics settings taken from the activity, whose layout fields the touch tests overwrite.
     */
    private GraphicsConstants gc;
    private Game game; // 3 x 3
    private Playfield pf;
    /**
     * Static int settings saved before the test, in the order set() writes them.
     */
    private int[] saved;
    private boolean[] savedFlags;

    private Dots dots;

    @Before
    public void setUp() {
        // The statics are saved before anything changes them, including the activity start below.
        saved = new int[] {GameConstants.gameStatus, GameConstants.currentPlayer, GameConstants.levelPlayer1,
                GameConstants.levelPlayer2, GameConstants.gameMode};
        savedFlags = new boolean[] {GameConstants.confirmMoves, GameConstants.NO_TOUCHSCREEN,
                GameConstants.boardRectsActive};
        // Robolectric's MediaPlayer shadow needs media info for any data source. This gives every
        // source a 1000 ms duration and no preparation delay, so the activity's sound setup does
        // not fail.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        dots = Robolectric.buildActivity(Dots.class).create().get();
        gc = dots.gc;
        set(new int[] {GameConstants.IN_GAME, 1, 0, 0, 1}, new boolean[3]);
        // Built after the statics are set, so the new game sees player 1 to move in game status.
        game = new Game(gc, 0, new CPUMoveThread());
        pf = game.playfield;
    }

    @After
    public void tearDown() {
        // Stops the threads the activity's game view started, so they do not outlive the test.
        dots.gameView.stopThreads();
        set(saved, savedFlags);
    }

    /**
     * Writes the ints in the order gameStatus, currentPlayer, levelPlayer1, levelPlayer2,
     * gameMode, then the flags confirmMoves, NO_TOUCHSCREEN, boardRectsActive.
     */
    private static void set(int[] v, boolean[] f) {
        GameConstants.gameStatus = v[0];
        GameConstants.currentPlayer = v[1];
        GameConstants.levelPlayer1 = v[2];
        GameConstants.levelPlayer2 = v[3];
        GameConstants.gameMode = v[4];
        GameConstants.confirmMoves = f[0];
        GameConstants.NO_TOUCHSCREEN = f[1];
        GameConstants.boardRectsActive = f[2];
    }

    /**
     * Reads the arguments as column, row, border triples and draws each line straight on the
     * playfield for the given player, with both trailing flags false.
     */
    private void lines(int player, int... xyb) {
        for (int i = 0; i < xyb.length; i += 3) pf.executeMove(xyb[i], xyb[i + 1], xyb[i + 2], player, false, false);
    }

    /** Draws every line of the board but the bottom line of (2,2). */
    private void allLinesButLast(int player) {
        // Draws the top and left of every box, the right side of the last column and the bottom of
        // the first two columns. That leaves 23 of the 24 lines drawn and 8 of 9 boxes closed.
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                lines(player, x, y, 0, x, y, 2);
                if (x == 2) lines(player, x, y, 3);
                if (y == 2 && x < 2) lines(player, x, y, 1);
            }
        }
    }

    /** The chain of five from the top left corner of the board, both ends open to the rim. */
    private void chainOfFive() {
        // Ten lines, all drawn as player 5.
        lines(5, 0, 0, 0, 0, 0, 2, 1, 0, 0, 1, 0, 1, 2, 0, 0, 2, 0, 1, 0, 1, 2, 0, 1, 3, 0, 2, 2, 0, 2, 3);
    }

    /**
     * Reads the cursor from the saved state as "column,row,border", for example "1,1,2".
     */
    private String cursor() {
        Bundle b = game.saveState();
        return b.getInt("xFieldHighlight") + "," + b.getInt("yFieldHighlight") + "," + b.getInt("borderHighlight");
    }

    /**
     * Makes player 2 the mover at the given level, asks for a CPU move and checks that it is a
     * legal line on the board.
     */
    private Move cpuMove(int level) {
        GameConstants.currentPlayer = 2;
        GameConstants.levelPlayer2 = level;
        Move m = game.calculateCPUMove();
        assertTrue("level " + level, pf.isValidMove(m.getColumn(), m.getRow(), m.getBorder()));
        return m;
    }

    /**
     * Builds an event at screen position (x, y) with no meta state, and recycles it after Game has
     * handled it.
     */
    private void touch(int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        assertTrue(game.onTouchEvent(e));
        e.recycle();
    }

    private boolean press(int keyCode) {
        return game.actionKeyCode(keyCode);
    }

    @Test
    public void closingABoxKeepsTheTurnOtherwiseItPasses() {
        // A move that closes nothing passes the turn to player 2.
        assertTrue(game.executeMove(0, 0, 0, true, true));
        assertEquals(2, GameConstants.currentPlayer);
        game.executeMove(0, 0, 2, true, true);
        assertEquals(1, GameConstants.currentPlayer);
        game.executeMove(0, 0, 3, true, true);
        assertEquals(2, GameConstants.currentPlayer);
        // The fourth side of (0,0) closes it, so player 2 scores 1 and keeps the turn.
        assertTrue(game.executeMove(0, 0, 1, true, true));
        assertEquals(2, GameConstants.currentPlayer);
        assertEquals(1, pf.pointsP2);

        gc.playConflictSound = false;
        // The left line of (1,0) is the right line of (0,0), which is already drawn. So the move
        // is rejected, the conflict sound flag is set and the turn stays.
        assertFalse(game.executeMove(1, 0, 2, true, true));
        assertTrue(gc.playConflictSound);
        assertEquals(2, GameConstants.currentPlayer);
    }

    @Test
    public void aCompletedBoardCountsAWinForTheLeaderOnly() {
        allLinesButLast(2);
        assertEquals(8, pf.pointsP2);
        // Player 1 draws the last line, closing (2,2) and keeping the turn.
        GameConstants.currentPlayer = 1;
        assertTrue(game.executeMove(2, 2, 1, true, true));
        assertEquals(1, GameConstants.currentPlayer);
        assertEquals(0, game.gamesWonP1);
        assertEquals(1, game.gamesWonP2);
        assertEquals(2, game.whoWon());
        // Text 1 is the points as P1:P2, text 2 is games won as P1:P2, and any other kind gives an
        // empty string.
        assertEquals("1:8", game.scoreText(1));
        assertEquals("0:1", game.scoreText(2));
        assertEquals("", game.scoreText(3));

        game.newGame(2, 0, 0);
        lines(1, 0, 0, 0, 0, 0, 2, 0, 0, 1, 0, 0, 3); // player 1 closes (0,0)
        allLinesButLast(5);
        assertEquals(1, pf.pointsP1);
        // The last line closes (2,2), and the score ends level at 1:1.
        game.executeMove(2, 2, 1, true, true);
        assertEquals("1:1", game.scoreText(1));
        // On a level score whoWon gives 5 and neither games-won count rises, so the tally stays
        // 0:1.
        assertEquals(5, game.whoWon());
        assertEquals("0:1", game.scoreText(2));

        game.newGame(1, 0, 0);
        allLinesButLast(5);
        game.executeMove(2, 2, 1, true, true);
        // Player 1 holds the only counted box and wins, so the tally becomes 1:1.
        assertEquals(1, game.whoWon());
        assertEquals("1:1", game.scoreText(2));
    }

    @Test
    public void undoRestoresNewestFirstAndKeepsTwentySnapshots() {
        // Twenty-one snapshots go in, holding the values 0 to 20.
        for (int i = 0; i <= 20; i++) {
            game.gamesWonP1 = i;
            game.storeUndoMove();
        }
        game.gamesWonP1 = 99;
        // Undo returns 20 down to 1, newest first, because the snapshot holding 0 was dropped to
        // keep twenty.
        for (int i = 20; i >= 1; i--) {
            assertTrue(game.undoMove());
            assertEquals(i, game.gamesWonP1);
        }
        // With no snapshot left, undo fails and the state stays at the last value restored.
        assertFalse(game.undoMove());
        assertEquals(1, game.gamesWonP1);
    }

    @Test
    public void undoTakesBackAHumanMoveWithTheCpuReply() {
        // Level 3 makes player 2 a CPU, so the human move below hands the turn to it and sets the
        // CPU thread's trigger.
        GameConstants.levelPlayer2 = 3;
        game.executeMove(0, 0, 0, true, true);
        assertEquals(2, GameConstants.currentPlayer);
        assertTrue(game.cpuMoveThread.triggerCPUMove);
        // The trigger is cleared, and the test plays the CPU reply itself instead of the thread.
        game.cpuMoveThread.triggerCPUMove = false;
        game.executeMove(1, 1, 0, true, true); // the CPU's move stores no snapshot
        assertEquals(1, GameConstants.currentPlayer);
        assertFalse(game.cpuMoveThread.triggerCPUMove);

        // A single undo takes back both the human line and the CPU reply that followed it.
        assertTrue(game.undoMove());
        assertFalse(pf.playfield[0][0].getBorder(0));
        assertFalse(pf.playfield[1][1].getBorder(0));
        assertFalse(game.undoMove());
    }

    @Test
    public void everyCpuLevelTakesTheLoneBox() {
        // chain of five, chain of three (2,1),(1,1),(1,2), and (2,2) closed but for its right line
        chainOfFive();
        lines(5, 2, 1, 1, 1, 2, 3, 2, 2, 1);
        // Level 1 is only checked for a legal move.
        cpuMove(1);
        for (int level = 2; level <= 5; level++) {
            // Levels 2 to 5 all take the right line of (2,2), the one box with three sides drawn.
            assertTrue("level " + level, cpuMove(level).equals(new Move(2, 2, 3)));
        }
    }

    @Test
    public void cpuLevelsOpenTheCorridorTheirRuleChooses() {
        // chain of five and a loop of four (1,1),(2,1),(1,2),(2,2); nothing to score
        chainOfFive();
        lines(5, 2, 1, 3, 1, 2, 1, 2, 2, 3, 2, 2, 1);
        cpuMove(1);
        Move m = cpuMove(2); // level 2 opens the biggest
        // The loop holds columns and rows 1 to 2, so a move with column or row 0 lies in the chain
        // of five.
        assertFalse(m.getColumn() >= 1 && m.getRow() >= 1);
        for (int level = 3; level <= 5; level++) { // the others give away the smallest
            m = cpuMove(level);
            assertTrue("level " + level, m.getColumn() >= 1 && m.getRow() >= 1);
        }
    }

    private void setLayout() {
        // as GraphicsConstants lays out a 3 x 3 board: lines at x 110..260, y 210..360
        gc.playfieldXOffset = 100;
        gc.playfieldYOffset = 200;
        gc.playfieldInnerXOffset = 10;
        gc.playfieldInnerYOffset = 10;
        gc.playfieldColumnWidth = 50;
        gc.playfieldRowHeight = 50;
        gc.playfieldWidth = 170;
        gc.playfieldHeight = 170;
    }

    @Test
    public void aTouchSetsTheNearestLine() {
        setLayout();
        // At (165,280) the touch is 5 px from the line at x = 160 and 20 px below the line at y =
        // 260. So it takes the left line of (1,1), which is also the right line of (0,1).
        touch(MotionEvent.ACTION_UP, 165, 280);
        assertTrue(pf.playfield[1][1].getBorder(2));
        assertTrue(pf.playfield[0][1].getBorder(3));
        // At (185,305) the touch is midway across column 1 and 5 px above y = 310, so it takes the
        // bottom line of (1,1).
        touch(MotionEvent.ACTION_UP, 185, 305);
        assertTrue(pf.playfield[1][1].getBorder(1));
        // At (205,330) the touch is 5 px left of x = 210 in row 2, so it takes the right line of
        // (1,2).
        touch(MotionEvent.ACTION_UP, 205, 330);
        assertTrue(pf.playfield[1][2].getBorder(3));
        // At (240,262) the touch is 2 px below y = 260 in column 2, so it takes the top line of
        // (2,1).
        touch(MotionEvent.ACTION_UP, 240, 262);
        assertTrue(pf.playfield[2][1].getBorder(0));
        // margins: left, right, and a corner, where top or bottom wins
        touch(MotionEvent.ACTION_UP, 105, 330);
        assertTrue(pf.playfield[0][2].getBorder(2));
        touch(MotionEvent.ACTION_UP, 265, 230);
        assertTrue(pf.playfield[2][0].getBorder(3));
        touch(MotionEvent.ACTION_UP, 105, 205);
        assertTrue(pf.playfield[0][0].getBorder(0));
        assertFalse(pf.playfield[0][0].getBorder(2));
        // Both coordinates lie past the last lines (260 and 360), so the touch lands on the bottom
        // line of the last box.
        touch(MotionEvent.ACTION_UP, 290, 380);
        assertTrue(pf.playfield[2][2].getBorder(1));
        assertFalse(pf.playfield[2][2].getBorder(3));
    }

    @Test
    public void aTouchMovesOnlyOnAHumanTurnAndWithoutConfirmation() {
        setLayout();
        // A press only moves the cursor to the left line of (1,1) and draws nothing.
        touch(MotionEvent.ACTION_DOWN, 165, 280);
        assertEquals("1,1,2", cursor());
        assertFalse(pf.playfield[1][1].getBorder(2));

        // With confirmation on, even a release only moves the cursor.
        GameConstants.confirmMoves = true;
        touch(MotionEvent.ACTION_UP, 185, 305);
        assertEquals("1,1,1", cursor());
        assertFalse(pf.playfield[1][1].getBorder(1));
        GameConstants.confirmMoves = false;

        GameConstants.levelPlayer1 = 2; // the CPU's turn
        touch(MotionEvent.ACTION_UP, 165, 280);
        // On a CPU turn the touch changes neither the cursor nor the board.
        assertEquals("1,1,1", cursor());
        assertFalse(pf.playfield[1][1].getBorder(2));
        GameConstants.levelPlayer1 = 0;
        // Outside the in-game status a touch draws no line.
        GameConstants.gameStatus = GameConstants.IN_LEVEL_SELECT;
        touch(MotionEvent.ACTION_UP, 165, 280);
        assertFalse(pf.playfield[1][1].getBorder(2));
    }

    @Test
    public void theCursorWalksAlongTheLines() {
        gc.portrait_mode = false;
        // Starts the cursor on the left line of (2,1), with the last vertical step set to up (-1).
        Bundle b = game.saveState();
        b.putInt("xFieldHighlight", 2);
        b.putInt("yFieldHighlight", 1);
        b.putInt("borderHighlight", 2);
        b.putInt("previousYDir", -1);
        game.restoreState(b);

        // After the game, keys are not handled and the cursor does not move.
        GameConstants.gameStatus = GameConstants.IN_AFTER_GAME;
        assertFalse(press(KEYCODE_DPAD_LEFT));
        assertEquals("2,1,2", cursor());
        GameConstants.gameStatus = GameConstants.IN_GAME;

        assertTrue(press(KEYCODE_DPAD_LEFT)); // the Javadoc's example
        assertEquals("1,1,0", cursor());
        // Center draws the highlighted line, which is stored both as the top of (1,1) and as the
        // bottom of (1,0).
        press(KEYCODE_DPAD_CENTER);
        assertTrue(pf.playfield[1][1].getBorder(0));
        assertTrue(pf.playfield[1][0].getBorder(1));
        press(KEYCODE_DPAD_RIGHT);
        assertEquals("1,1,3", cursor());
        press(KEYCODE_DPAD_RIGHT); // last vertical step was up
        assertEquals("2,1,0", cursor());
        press(KEYCODE_DPAD_DOWN); // last horizontal step was right
        assertEquals("2,1,3", cursor());
        press(KEYCODE_DPAD_DOWN);
        assertEquals("2,1,1", cursor());
        press(KEYCODE_DPAD_DOWN);
        assertEquals("2,2,3", cursor());
        press(KEYCODE_DPAD_UP);
        assertEquals("2,2,0", cursor());
        press(KEYCODE_DPAD_DOWN);
        press(KEYCODE_DPAD_DOWN);
        press(KEYCODE_DPAD_DOWN); // off the bottom: wraps to the top row
        assertEquals("2,0,3", cursor());
        // Moves that stay on the board leave the no-touchscreen flag off.
        assertFalse(GameConstants.NO_TOUCHSCREEN);

        press(KEYCODE_DPAD_RIGHT); // off the right side: stays and leaves the board
        // Only the column and row are checked after leaving the board, and the border is not.
        assertEquals("2,0", cursor().substring(0, 3));
        // Stepping off the board sets both the no-touchscreen flag and the board-rects flag.
        assertTrue(GameConstants.NO_TOUCHSCREEN);
        assertTrue(GameConstants.boardRectsActive);
    }
}
