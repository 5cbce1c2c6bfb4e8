/*
 * Tests the settings and about dialogs on a real Dots activity. Settings shows three entries tied
 * to the static GameConstants flags, confirmMoves, keepScore and showInstructions, in that order.
 * The tests check that the checks track the flags and that clicks toggle them. The about menu's
 * entries depend on UI mode, the age answer and the consent status. The flags are static and
 * shared, so setUp saves them and tearDown restores them.
 */
package com.qualedex.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.UiModeManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qualedex.dots.Dots;
import com.qualedex.dots.GameConstants;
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
public class DialogsTest {
    private Dots dots;
    private boolean savedConfirm, savedKeepScore, savedInstructions;

    @Before
    public void setUp() {
        savedConfirm = GameConstants.confirmMoves;
        savedKeepScore = GameConstants.keepScore;
        savedInstructions = GameConstants.showInstructions;
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        dots = Robolectric.buildActivity(Dots.class).create().get();
    }

    @After
    public void tearDown() {
        dots.gameView.stopThreads();
        GameConstants.confirmMoves = savedConfirm;
        GameConstants.keepScore = savedKeepScore;
        GameConstants.showInstructions = savedInstructions;
    }

    private void click(ListView list, int position) {
        // Clicks the row as the ListView would, using a row view from the adapter, with the
        // position also passed as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private void assertChecks(ListView list, boolean confirm, boolean keepScore, boolean instructions) {
        // Positions 0, 1 and 2 are confirmMoves, keepScore and showInstructions.
        assertEquals(confirm, list.isItemChecked(0));
        assertEquals(keepScore, list.isItemChecked(1));
        assertEquals(instructions, list.isItemChecked(2));
    }

    /**
     * Reads the menu labels from the adapter, in display order.
     */
    private String[] items(AboutDialog dialog) {
        ListAdapter adapter = dialog.listView.getAdapter();
        String[] items = new String[adapter.getCount()];
        for (int i = 0; i < items.length; i++) items[i] = (String) adapter.getItem(i);
        return items;
    }

    @Test
    public void settingsShowTheThreeFlagsWithTheirChecks() {
        GameConstants.confirmMoves = true;
        GameConstants.keepScore = false;
        GameConstants.showInstructions = true;
        SettingsDialog dialog = new SettingsDialog(dots, dots);
        ListAdapter adapter = dialog.listView.getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals(dots.getRString(R.string.confirmMoves), adapter.getItem(0));
        assertEquals(dots.getRString(R.string.keepScore), adapter.getItem(1));
        assertEquals(dots.getRString(R.string.showInstructions), adapter.getItem(2));
        assertChecks(dialog.listView, true, false, true);

        // flags changed while the dialog is hidden show when it opens
        GameConstants.confirmMoves = false;
        GameConstants.keepScore = true;
        dialog.show();
        // Runs the tasks posted to the main looper, so what show() queues has taken effect before
        // the checks are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertChecks(dialog.listView, false, true, true);
    }

    @Test
    public void aClickTogglesItsFlagAndCheck() {
        GameConstants.confirmMoves = false;
        GameConstants.keepScore = false;
        GameConstants.showInstructions = true;
        SettingsDialog dialog = new SettingsDialog(dots, dots);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        click(dialog.listView, 0);
        // Clicks rows 0 and 2 and leaves row 1 alone, so only confirmMoves and showInstructions
        // change.
        click(dialog.listView, 2);
        assertTrue(GameConstants.confirmMoves);
        assertFalse(GameConstants.keepScore);
        assertFalse(GameConstants.showInstructions);
        assertChecks(dialog.listView, true, false, false);

        // the check follows the flag, also one changed while the dialog shows
        GameConstants.keepScore = true;
        // The click flips the flag's current value, true to false, rather than the check, which
        // was already off.
        click(dialog.listView, 1);
        assertFalse(GameConstants.keepScore);
        assertChecks(dialog.listView, true, false, false);
    }

    @Test
    public void aboutMenuWithoutBrowserHasOnlyAbout() {
        // With the UI mode set to television, the menu holds About alone, without the age or ad
        // entries.
        shadowOf(dots.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertArrayEquals(new String[] {dots.getRString(R.string.about)}, items(new AboutDialog(dots, dots)));
    }

    @Test
    public void aboutMenuOffersAdChoicesOnlyToAdultsWithConsentStatus() {
        String about = dots.getRString(R.string.about);
        String age = dots.getRString(R.string.menuAgeVerification);
        // A kid answer given just now is valid, so the age entry shows, but the ad choices entry
        // does not.
        Bundle kid = new Bundle();
        kid.putLong("lastConfirmed", System.currentTimeMillis());
        kid.putBoolean("isAdult", false);
        dots.ageVerification.restoreState(kid);
        assertArrayEquals(new String[] {about, age}, items(new AboutDialog(dots, dots)));

        // the adult answer in the age dialog (open since the start) asks for consent: REQUIRED
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.button_adult) != null) {
                d.findViewById(R.id.button_adult).performClick();
            }
        }
        assertTrue(dots.ageVerification.userIsAdult());
        // The test expects consent status 2.
        assertEquals(2, dots.consentInformation.getConsentStatus());
        assertArrayEquals(new String[] {about, age, dots.getRString(R.string.menuAdChoices)},
                items(new AboutDialog(dots, dots)));
    }
}
