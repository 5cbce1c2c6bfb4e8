/*
 * Tests Playfield's move rules, scoring and corridor analysis on a 3x3 board, using the graphics
 * constants of a Dots activity built for each test. setUp prepares MediaPlayer so the activity can
 * create its sounds, then makes a fresh Playfield; the lines helper draws borders as the neutral
 * player 5 after asserting that each one is valid. Tests check the sound flags raised on gc,
 * filled fields, points per player, the corridors that a chain and a loop form, and completion
 * with a void field. Teardown stops the game view's threads.
 */
package com.qualedex.dots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayfieldTest {
    private GraphicsConstants gc;
    private Playfield pf; // 3 x 3
    private Dots dots;

    @After
    public void tearDown() {
        // Stops the threads the created activity's game view runs, so they do not outlive the
        // test.
        dots.gameView.stopThreads();
    }

    @Before
    public void setUp() {
        // lets MediaPlayer.create prepare the game's sounds
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        dots = Robolectric.buildActivity(Dots.class).create().get();
        gc = dots.gc;
        pf = new Playfield(0, gc);
    }

    /** Draws lines as the neutral player 5. */
    private void lines(int... xyb) {
        // Takes triples of x, y and border (0 top, 1 bottom, 2 left, 3 right); a length not a
        // multiple of three would index past the end.
        for (int i = 0; i < xyb.length; i += 3) {
            assertTrue(pf.isValidMove(xyb[i], xyb[i + 1], xyb[i + 2]));
            pf.executeMove(xyb[i], xyb[i + 1], xyb[i + 2], 5, false, false);
        }
    }

    /** A chain of five fields (0,0),(1,0),(2,0),(0,1),(0,2), both ends open to the rim, and a loop of four. */
    private void chainAndLoop() {
        lines(0, 0, 0, 0, 0, 2, 1, 0, 0, 1, 0, 1, 2, 0, 0, 2, 0, 1, 0, 1, 2, 0, 1, 3, 0, 2, 2, 0, 2, 3,
                2, 1, 3, 1, 2, 1, 2, 2, 3, 2, 2, 1);
    }

    @Test
    public void validAndInvalidMoves() {
        assertTrue(pf.isValidMove(0, 0, 0));
        assertFalse(pf.isValidMove(-1, 0, 0));
        // Column 3 is outside a board of 3 columns, whatever the border.
        assertFalse(pf.isValidMove(3, 0, 2));
        assertFalse(pf.isValidMove(0, 3, 0));

        // The line closes no box, so executeMove returns false; with the last argument true it
        // raises the click sound flag.
        assertFalse(pf.executeMove(0, 0, 3, 1, false, true));
        assertTrue(gc.playClickSound);
        // Drawing the right border of 0,0 also draws the left border of its neighbour 1,0, so both
        // sides are taken afterwards.
        assertTrue(pf.playfield[1][0].getBorder(2));
        assertFalse(pf.isValidMove(0, 0, 3));
        assertFalse(pf.isValidMove(1, 0, 2));

        gc.playConflictSound = false;
        // A refused move raises the conflict flag only when the last argument is true.
        assertFalse(pf.executeMove(1, 0, 2, 2, false, false));
        assertFalse(gc.playConflictSound);
        assertFalse(pf.executeMove(1, 0, 2, 2, false, true));
        assertTrue(gc.playConflictSound);

        // Content 6 makes 2,2 a void field, which takes no lines.
        pf.playfield[2][2].setContent(6, false); // void
        assertFalse(pf.isValidMove(2, 2, 0));
        assertFalse(pf.executeMove(1, 2, 3, 1, false, false));
        // The line still goes on 1,2, but the void neighbour's left border stays undrawn.
        assertTrue(pf.playfield[1][2].getBorder(3));
        assertFalse(pf.playfield[2][2].getBorder(2));
    }

    @Test
    public void aLineClosesOneOrTwoBoxes() {
        // (0,0) and (1,0) closed but for their shared line
        lines(0, 0, 0, 0, 0, 2, 0, 0, 1, 1, 0, 0, 1, 0, 3, 1, 0, 1);
        assertTrue(pf.wouldFillField(0, 0, 3));
        assertTrue(pf.wouldFillField(1, 0, 2));
        assertFalse(pf.wouldFillField(0, 0, 0)); // already drawn
        assertFalse(pf.wouldFillField(0, 1, 1));
        // The shared line closes both boxes, one point each.
        assertEquals(2, pf.getScore(0, 0, 3));
        assertEquals(0, pf.getScore(0, 1, 1));

        // executeMove returns true when the line closes a box and raises the cling sound flag.
        assertTrue(pf.executeMove(0, 0, 3, 1, false, true));
        assertTrue(gc.playClingSound);
        assertEquals(1, pf.playfield[0][0].getContent());
        assertEquals(1, pf.playfield[1][0].getContent());
        assertEquals(2, pf.pointsP1);

        // (1,1) needs only its left line, which (0,1) shares: the neighbour decides
        lines(1, 1, 3, 1, 1, 1);
        // The left border of 0,1 would close nothing, but its right border would close 1,1, whose
        // other three lines are drawn.
        assertFalse(pf.wouldFillField(0, 1, 2));
        assertTrue(pf.wouldFillField(0, 1, 3));
        assertEquals(1, pf.getScore(0, 1, 3));
        assertTrue(pf.executeMove(0, 1, 3, 2, false, false));
        assertTrue(pf.playfield[1][1].isFilled());
        assertFalse(pf.playfield[0][1].isFilled());
        assertEquals(1, pf.pointsP2);
        assertEquals(2, pf.pointsP1);
    }

    @Test
    public void plainStarAndBombBoxesScore() {
        pf.playfield[0][0].setSpecialContent(GameConstants.STAR);
        pf.playfield[1][0].setSpecialContent(GameConstants.BOMB);
        pf.playfield[2][2].setSpecialContent(GameConstants.STAR);
        lines(0, 0, 0, 0, 0, 2, 0, 0, 3, 1, 0, 0, 1, 0, 1,
                2, 2, 0, 2, 2, 3, 2, 2, 1, 1, 2, 0, 1, 2, 2, 1, 2, 1);
        // star alone, bomb alone, star and plain box on one line
        assertEquals(5, pf.getScore(0, 0, 1));
        assertEquals(-5, pf.getScore(1, 0, 3));
        assertEquals(6, pf.getScore(1, 2, 3));

        pf.executeMove(0, 0, 1, 1, false, false);
        assertEquals(5, pf.pointsP1);
        pf.executeMove(1, 0, 3, 2, false, false);
        // Player 2's score goes negative after the bomb and reaches -5 + 6 = 1 after the next
        // move.
        assertEquals(-5, pf.pointsP2);
        pf.executeMove(1, 2, 3, 2, false, false);
        assertEquals(1, pf.pointsP2);
        assertEquals(5, pf.pointsP1);
    }

    @Test
    public void corridorsAndTheirBreakValues() {
        chainAndLoop();
        // Every box of the chain and loop has at most two lines drawn, so no move scores.
        assertEquals(0, pf.getAllScoringMoves().cardinality());
        assertEquals(0, pf.getPossiblePhase0Moves().cardinality());
        assertEquals(0, pf.getActiveCorridors().cardinality());
        CorridorList corridors = pf.getInactiveCorridors();
        assertEquals(2, corridors.cardinality());
        Corridor chain = corridors.getBiggestCorridor();
        Corridor loop = corridors.getSmallestCorridor();
        assertEquals(5, chain.numberOfFields);
        assertEquals(5, chain.score);
        assertEquals(4, loop.numberOfFields);
        assertEquals(4, loop.score);
        // an opened chain of five gives three and is broken leaving two,
        // an opened loop of four is broken leaving all four
        assertTrue(chain.canBeBroken);
        assertEquals(3, chain.breakValue);
        assertEquals(2, chain.breakCost);
        assertTrue(loop.canBeBroken);
        assertEquals(0, loop.breakValue);
        assertEquals(4, loop.breakCost);
        CorridorList full = new CorridorList();
        // 226 adds go in, but the list holds at most 225.
        for (int i = 0; i < 226; i++) full.addCorridor(chain);
        assertEquals("a full list refuses more", 225, full.cardinality());

        // opening the chain at its (2,0) end makes it active; its break line is the far end
        lines(2, 0, 3);
        assertEquals(1, pf.getInactiveCorridors().cardinality());
        CorridorList active = pf.getActiveCorridors();
        assertEquals(1, active.cardinality());
        Corridor opened = active.getCorridor(0);
        assertEquals(5, opened.numberOfFields);
        assertEquals(3, opened.breakValue);
        assertEquals(2, opened.breakCost);
        assertNotNull(opened.breakMove);
        // After the chain is opened at 2,0, its break line is the bottom border of 0,2, at the
        // other end.
        assertTrue(opened.breakMove.equals(new Move(0, 2, 1)));
        assertTrue(opened.hasPositiveSubCorridor);
        assertEquals(5, pf.highestCorridorSubscore(new Move(1, 0, 3)));
    }

    @Test
    public void completedWhenEveryNonVoidFieldIsFilled() {
        pf.playfield[2][2].setContent(6, false);
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                // Fills the five boxes with x + y < 3 except 1,1: 0,0, 0,1, 0,2, 1,0 and 2,0.
                if (x + y < 3 && !(x == 1 && y == 1)) pf.fillField(x, y, 1, false);
            }
        }
        assertFalse(pf.isCompleted());
        pf.fillField(1, 1, 2, false);
        pf.fillField(1, 2, 2, false);
        // 2,1 is still empty, so the board is not complete yet.
        assertFalse(pf.isCompleted());
        pf.fillField(2, 1, 2, false);
        // Complete once 2,1 is filled, although the void 2,2 is never filled.
        assertTrue(pf.isCompleted());
        assertFalse(pf.playfield[2][2].isFilled());
    }
}
