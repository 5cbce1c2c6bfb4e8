/*
 * Tests Spinner on a bare GraphicsConstants. Shifting is checked by position and by which of the
 * click and conflict sound flags it raised, at the ends of the range and inside it. One
 * native-graphics test draws a sliding text into a bitmap and finds where its bright pixels lie.
 */
package com.qualedex.dots;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Robolectric for android.util.Log; shifting only raises the sound flags, so gc needs no init,
// and the drawing test sets just what a draw reads.
@RunWith(RobolectricTestRunner.class)
public class SpinnerTest {
    private final GraphicsConstants gc = new GraphicsConstants();

    /**
     * Clears both flags after checking them, so the next check sees only the shifts made since.
     */
    private void assertSound(boolean click, boolean conflict) {
        assertEquals(click, gc.playClickSound);
        assertEquals(conflict, gc.playConflictSound);
        gc.playClickSound = false;
        gc.playConflictSound = false;
    }

    @Test
    public void theEndsRefuseWithTheConflictSound() {
        // Three positions starting at the last, 2, so shifting up is refused.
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

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theIncomingTextSlidesInCentred() {
        gc.spinnerWidth = 400;
        gc.spinnerHeight = 40;
        gc.spinnerTextSize = 30;
        gc.spinnerBitmap = Bitmap.createBitmap(400, 40, Bitmap.Config.RGB_565);
        gc.cPaint = new Paint();
        gc.shadowPaint = new Paint();
        gc.spinnerTextPaint = new Paint();
        gc.spinnerShaderPaint = new Paint();
        gc.spinnerTextPaint.setTextSize(30);
        gc.spinnerShaderPaint.setTextSize(30);
        // The shader text is drawn white, so its pixels are the ones with a red channel above 128.
        gc.spinnerShaderPaint.setColor(Color.WHITE);
        Spinner spinner = new Spinner(gc, 2, 0);
        spinner.setText(1, "MMMM");
        spinner.shiftUp();
        // 200 pixels wide, so a centred text has its middle near x = 100.
        Bitmap shown = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        spinner.draw(new Canvas(shown), 199, 0, 0); // 1 ms before the end of the slide
        // Start values outside the bitmap; if no pixel is bright they stay at 200 and -1.
        int left = 200, right = -1;
        for (int x = 0; x < 200; x++) for (int y = 0; y < 40; y++) {
            if (Color.red(shown.getPixel(x, y)) > 128) {
                left = Math.min(left, x);
                right = Math.max(right, x);
            }
        }
        // The midpoint of the leftmost and rightmost bright columns must lie within 10 pixels of
        // 100.
        assertEquals("the text's middle", 100, (left + right) / 2, 10);
    }
}
