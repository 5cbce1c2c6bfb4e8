/*
 * Tests Story.nextText as a step on the displayText number. Each check sets displayText, calls
 * nextText once or several times, and reads back the new number and the shared static
 * GameConstants.showInstructions flag. The flag is static, so each test instance saves it and
 * restore() puts it back after the test.
 */
package com.qualedex.dots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

// nextText reads no strings, so the Story needs no Dots here.
public class StoryTest {
    /**
     * JUnit builds a new instance for each test, so this holds the flag as it was just before that
     * test ran.
     */
    private final boolean savedShowInstructions = GameConstants.showInstructions;

    @After
    public void restore() {
        GameConstants.showInstructions = savedShowInstructions;
    }

    /**
     * Uses a fresh Story on each call, so no state carries from one check to the next.
     */
    private static int next(int from) {
        Story story = new Story(null);
        story.displayText = from;
        story.nextText();
        return story.displayText;
    }

    @Test
    public void introGoesFromThreeToFourToEnd() {
        assertEquals(4, next(3));
        assertEquals(0, next(4));
    }

    @Test
    public void tutorialStepsToTheEndAndTurnsInstructionsOff() {
        GameConstants.showInstructions = true;
        Story story = new Story(null);
        story.displayText = 100;
        // Steps 100 to 107 one at a time and checks that the flag stays on at every step.
        for (int expected = 101; expected <= 107; expected++) {
            story.nextText();
            assertEquals(expected, story.displayText);
            assertTrue(GameConstants.showInstructions);
        }
        // One step past 107 ends the tutorial at 0, and only this step clears the flag.
        story.nextText();
        assertEquals(0, story.displayText);
        assertFalse(GameConstants.showInstructions);
    }

    @Test
    public void otherTextsEndAndNoneStaysNone() {
        GameConstants.showInstructions = true;
        assertEquals(0, next(2));
        assertEquals(0, next(99));
        assertEquals(0, next(108));
        assertEquals(0, next(Story.HIGHSCORE_TEXT));
        assertEquals(0, next(0));
        // -1 is left unchanged by nextText, unlike 0 and the other numbers, which all end at 0.
        assertEquals(-1, next(-1));
        assertTrue(GameConstants.showInstructions);
    }
}
