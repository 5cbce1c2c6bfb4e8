/*
 * Tests AgeVerification on a real Dots activity built by Robolectric. One test drives the age
 * dialog that the activity shows on its first start. The others build answers from Bundles and
 * check the one-year validity limit. The rest round-trip an answer through SharedPreferences and
 * through saved state. The activity is recreated before each test, and its game view threads are
 * stopped after it.
 */
package com.qualedex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.qualedex.dots.Dots;
import com.qualedex.dots.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AgeVerificationTest {
    /**
     * One day in milliseconds; the long literal keeps 367 * DAY from overflowing int arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Dots dots;

    @Before
    public void setUp() {
        // Gives every MediaPlayer data source a 1000 ms duration and no preparation delay, so the
        // activity's sound setup can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        dots = Robolectric.buildActivity(Dots.class).create().get();
    }

    @After
    public void tearDown() {
        dots.gameView.stopThreads();
    }

    /**
     * Builds a Bundle under the keys that restoreState reads, with the answer given daysAgo days
     * before now. For example, daysAgo 363 gives a timestamp 363 * 86,400,000 ms in the past.
     */
    private AgeVerification answered(boolean adult, long daysAgo) {
        Bundle b = new Bundle();
        b.putLong("lastConfirmed", System.currentTimeMillis() - daysAgo * DAY);
        b.putBoolean("isAdult", adult);
        AgeVerification av = new AgeVerification(dots);
        av.restoreState(b);
        return av;
    }

    @Test
    public void anAnswerInTheDialogStartsTheYear() {
        // a first start has no valid answer, so the activity asks
        AgeVerification av = dots.ageVerification;
        assertFalse(av.confirmationIsValid());
        Dialog dialog = null;
        // Finds the age dialog among all shown dialogs by its adult button; if several match, the
        // last one wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.button_adult) != null) dialog = d;
        }
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_adult).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(av.confirmationIsValid());
        assertTrue(av.userIsAdult());

        // checkAge shows the same dialog again even though an answer is still valid.
        av.checkAge();
        assertTrue(dialog.isShowing());
        // Clicking the kid layout counts as a kid answer, and it replaces the earlier adult
        // answer.
        dialog.findViewById(R.id.layout_kid).performClick();
        assertTrue(av.confirmationIsValid());
        assertFalse(av.userIsAdult());
    }

    @Test
    public void anAnswerCountsForOneYear() {
        assertFalse(new AgeVerification(dots).confirmationIsValid());
        // 363 and 367 days sit on either side of the one-year limit.
        AgeVerification av = answered(true, 363);
        assertTrue(av.confirmationIsValid());
        assertTrue(av.userIsAdult());
        av = answered(true, 367);
        assertFalse(av.confirmationIsValid());
        // An expired answer is not reported as adult, even though true was stored.
        assertFalse(av.userIsAdult());
        av = answered(false, 10);
        assertTrue(av.confirmationIsValid());
        assertFalse(av.userIsAdult());
        // Restoring null state drops the earlier valid answer.
        av.restoreState(null);
        assertFalse(av.confirmationIsValid());
    }

    @Test
    public void theAnswerSurvivesPreferencesAndState() {
        AgeVerification av = answered(true, 100);
        long when = av.saveState().getLong("lastConfirmed");

        SharedPreferences prefs = dots.getSharedPreferences("ageTest", 0);
        SharedPreferences.Editor editor = prefs.edit();
        av.saveToPreferences(editor);
        editor.commit();
        AgeVerification fromPrefs = new AgeVerification(dots);
        fromPrefs.getFromPreferences(prefs);
        assertEquals(when, fromPrefs.saveState().getLong("lastConfirmed"));
        assertTrue(fromPrefs.userIsAdult());

        AgeVerification fromState = new AgeVerification(dots);
        fromState.restoreState(av.saveState());
        assertEquals(when, fromState.saveState().getLong("lastConfirmed"));
        assertTrue(fromState.userIsAdult());

        AgeVerification empty = new AgeVerification(dots);
        // A preferences file with no entries gives no valid answer and no adult.
        empty.getFromPreferences(dots.getSharedPreferences("ageTestEmpty", 0));
        assertFalse(empty.confirmationIsValid());
        assertFalse(empty.userIsAdult());
    }
}
