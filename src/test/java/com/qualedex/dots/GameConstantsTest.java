/*
 * Checks the static helpers in GameConstants. These cover the fixed-width string encoding of
 * booleans, ints, longs and floats, border names, the minutes-and-seconds clock text, and
 * switching turns with the human-turn test. Every test reads or writes the static currentPlayer
 * and level fields, which all tests share. So save() copies them before each test and restore()
 * writes them back afterwards, and no test leaks its settings into the next.
 */
package com.qualedex.dots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GameConstantsTest {
    /**
     * Values of the shared static fields as they were before the running test.
     */
    private int savedPlayer, savedLevel1, savedLevel2;

    @Before
    public void save() {
        savedPlayer = GameConstants.currentPlayer;
        savedLevel1 = GameConstants.levelPlayer1;
        savedLevel2 = GameConstants.levelPlayer2;
    }

    @After
    public void restore() {
        // Restored after every test, passing or failing, so later tests start from the same player
        // and levels.
        GameConstants.currentPlayer = savedPlayer;
        GameConstants.levelPlayer1 = savedLevel1;
        GameConstants.levelPlayer2 = savedLevel2;
    }

    @Test
    public void booleanFieldsReadBackByOffset() {
        // Each boolean takes one character, so the fields sit at offsets 0 and 1, and offset 2
        // holds a character that is neither.
        String data = GameConstants.booleanToString(true) + GameConstants.booleanToString(false) + "x";
        assertEquals("TFx", data);
        assertTrue(GameConstants.stringToBoolean(data, 0, false));
        assertFalse(GameConstants.stringToBoolean(data, 1, true));
        // At offset 2 the 'x' is no boolean code, so the caller's default comes back: true here,
        // false in the next line.
        assertTrue(GameConstants.stringToBoolean(data, 2, true));
        assertFalse(GameConstants.stringToBoolean(data, 2, false));
        // Offset 3 is past the end of the three-character string, so again only the default is
        // returned.
        assertTrue(GameConstants.stringToBoolean(data, 3, true));
        assertTrue(GameConstants.stringToBoolean(null, 0, true));
    }

    @Test
    public void numberFieldsArePaddedAndReadBackByPosition() {
        // An int is written as five digits, zero-padded on the left.
        assertEquals("00042", GameConstants.intToString(42));

        // The field widths follow from the offsets read below: int 5 (0–4), long 15 (5–19), float
        // 20 (20–39), int 5 (40–44), for 45 characters in all.
        String data = GameConstants.intToString(42) + GameConstants.longToString(123456789012L)
                + GameConstants.floatToString(2.5f) + GameConstants.intToString(99999);
        assertEquals(42, GameConstants.stringToInt(data, 0, -1));
        assertEquals(123456789012L, GameConstants.stringToLong(data, 5, -1L));
        assertEquals(2.5f, GameConstants.stringToFloat(data, 20, -1f), 0f);
        // 99999 fills all five digits, the largest positive int this width holds.
        assertEquals(99999, GameConstants.stringToInt(data, 40, -1));
        // a negative value keeps its minus sign in front of the zeros
        assertEquals(-42, GameConstants.stringToInt(GameConstants.intToString(-42), 0, 0));
        assertEquals(-7L, GameConstants.stringToLong(GameConstants.longToString(-7L), 0, 0L));

        // too short, past the end, unparsable or null: the default
        assertEquals(-1, GameConstants.stringToInt(data, 41, -1));
        // "12345" is shorter than the fifteen characters a long field needs.
        assertEquals(-1L, GameConstants.stringToLong("12345", 0, -1L));
        // "2.5" is shorter than the twenty-character float field, so it is not parsed at all.
        assertEquals(-1f, GameConstants.stringToFloat("2.5", 0, -1f), 0f);
        // A non-digit inside the field makes the parse fail, and the default is returned.
        assertEquals(-1, GameConstants.stringToInt("00a42", 0, -1));
        assertEquals(-1, GameConstants.stringToInt(null, 0, -1));
        assertEquals(-1f, GameConstants.stringToFloat(null, 0, -1f), 0f);
    }

    @Test
    public void borderNames() {
        // Border indexes 0 to 3 map to Up, Down, Left and Right, and any other index gives the
        // fallback text.
        assertEquals("Up", GameConstants.getBorderString(0));
        assertEquals("Down", GameConstants.getBorderString(1));
        assertEquals("Left", GameConstants.getBorderString(2));
        assertEquals("Right", GameConstants.getBorderString(3));
        assertEquals("Unknown Border!", GameConstants.getBorderString(4));
    }

    @Test
    public void timeToStringGivesMinutesAndSeconds() {
        // The argument is in milliseconds and is truncated: 999 ms is still zero seconds.
        assertEquals("00:00", GameConstants.timeToString(999));
        // 125000 ms is 125 s, or 2 minutes and 5 seconds.
        assertEquals("02:05", GameConstants.timeToString(125000));
        assertEquals("10:00", GameConstants.timeToString(600000));
        // 99 minutes 59.999 seconds is the largest time that still shows real digits.
        assertEquals("99:59", GameConstants.timeToString(99 * 60000 + 59999));
        // From 100 minutes on, the two-digit minute field cannot hold the value and the text is
        // capped at "99:99".
        assertEquals("99:99", GameConstants.timeToString(100 * 60000));
    }

    @Test
    public void nextPlayerAlternates() {
        // Two calls bring the turn back to the first player.
        GameConstants.currentPlayer = GameConstants.PLAYER1;
        GameConstants.nextPlayer();
        assertEquals(GameConstants.PLAYER2, GameConstants.currentPlayer);
        GameConstants.nextPlayer();
        assertEquals(GameConstants.PLAYER1, GameConstants.currentPlayer);
    }

    @Test
    public void humanTurnIsTheCurrentPlayersLevelZero() {
        // A player counts as human when its level is 0.
        GameConstants.levelPlayer1 = 0;
        GameConstants.levelPlayer2 = 3;
        // Player 1 moves and has level 0, so it is a human turn.
        GameConstants.currentPlayer = 1;
        assertTrue(GameConstants.isHumanTurn());
        GameConstants.currentPlayer = 2;
        assertFalse(GameConstants.isHumanTurn());
        // Swapping the levels flips both answers, which shows that only the current player's level
        // is checked.
        GameConstants.levelPlayer1 = 3;
        GameConstants.levelPlayer2 = 0;
        assertTrue(GameConstants.isHumanTurn());
        GameConstants.currentPlayer = 1;
        assertFalse(GameConstants.isHumanTurn());
    }
}
