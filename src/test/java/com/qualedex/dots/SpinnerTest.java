package com.qualedex.dots;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric for android.util.Log; shifting only raises the sound flags, so gc needs no init.
@RunWith(RobolectricTestRunner.class)
public class SpinnerTest {
    private final GraphicsConstants gc = new GraphicsConstants();

    private void assertSound(boolean click, boolean conflict) {
        assertEquals(click, gc.playClickSound);
        assertEquals(conflict, gc.playConflictSound);
        gc.playClickSound = false;
        gc.playConflictSound = false;
    }

    @Test
    public void theEndsRefuseWithTheConflictSound() {
        Spinner spinner = new Spinner(gc, 3, 2);
        spinner.shiftUp();
        assertEquals(2, spinner.getPosition());
        assertSound(false, true);

        spinner.setPosition(0);
        spinner.shiftDown();
        assertEquals(0, spinner.getPosition());
        assertSound(false, true);
    }

    @Test
    public void insideTheRangeItMovesWithTheClickSound() {
        Spinner spinner = new Spinner(gc, 3, 1);
        spinner.shiftUp(); // up to the last position
        assertEquals(2, spinner.getPosition());
        assertSound(true, false);
        spinner.shiftDown();
        spinner.shiftDown(); // down from 1
        assertEquals(0, spinner.getPosition());
        assertSound(true, false);
    }
}
