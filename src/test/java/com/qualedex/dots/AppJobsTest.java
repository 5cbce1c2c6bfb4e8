/*
 * Robolectric tests that drive the Dots activity through a Start.Host, which starts it on a 720 by
 * 1280 screen, then taps, presses keys, answers dialogs and restarts or recreates it. Results are
 * read from the GameConstants statics, from the dialogs Robolectric records, from started intents
 * and toasts, from the states of MediaPlayer shadows and from pixels of gc.bufferBitmap. Each test
 * stores its host in the host field, and the After method finishes it. The helpers need a fixed
 * order: start waits for the intro, answerFirstStart answers the news and age dialogs, and
 * startGame goes through level select. The players list is filled by a MediaPlayer create listener
 * and is shared between the app's threads and the test.
 */
package com.qualedex.dots;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static com.qualedex.dots.GameConstants.*;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs J12..J22 and J24 of shared/jobs.md, each run through Dots in its host (Start.Host).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppJobsTest {
    /**
     * Set by start, or directly in the update test. It stays null if a test fails before it starts
     * a host, which the After method checks.
     */
    private Start.Host host;
    /**
     * A copy-on-write list, so musicPlays and the restart check can iterate it while the create
     * listener adds players without a ConcurrentModificationException.
     */
    private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();

    @Before
    public void listenForPlayers() {
        // Registered before each test, so every MediaPlayer the app makes in that test is
        // recorded, including the players made after a restart.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void stopActivity() {
        // Skips finishing when no host was built, or when the activity is already destroyed, as
        // after a decline or a restart.
        if (host != null && host.controller != null && !host.controller.get().isDestroyed()) {
            host.finish();
        }
    }

    @Test
    public void j12_backConfirmsInGameKeepsSpinnersAndClosesOnIntro() {
        start(false);
        answerFirstStart("button_kid");
        toLevelSelect();
        // Position 3 on spinner 1 differs from a fresh start, so the later check can tell a kept
        // value from a reset one.
        spin(1, 3);
        host.back();
        assertEquals("level select -> intro", IN_INTRO, gameStatus);
        toLevelSelect();
        assertEquals("spinner kept", 3, gc().spinner[1].getPosition());

        // Board size 0, player levels 0 and 3; spinner 1 is set to 0 here, so the kept value of 3
        // is checked before this.
        startGame(0, 0, 3);
        host.back();
        // The game keeps running under the confirmation until it is answered.
        assertEquals("in game: confirmation", text(R.string.confirm), title(host.topDialog()));
        assertEquals(IN_GAME, gameStatus);
        host.dialogButton(BUTTON_POSITIVE);
        assertEquals("yes: the interstitial shows", IN_INTERSTITIAL, gameStatus);
        closeInterstitial();
        assertEquals("after the interstitial: the intro", IN_INTRO, gameStatus);

        host.back();
        assertTrue("back on the intro closes the activity", host.activity.isFinishing());
    }

    @Test
    public void j13_dialogOverGameHoldsComputerUntilResumed() {
        start(false);
        answerFirstStart("button_kid");
        // With levels 1 and 1 for both players, lines appear without any tap, which the wait below
        // relies on.
        Game game = startGame(2, 1, 1);
        assertTrue(host.waitUntil(() -> host.lines() > 0, 5000));

        host.back();
        assertNotNull("a dialog over the game", host.topDialog());
        assertTrue("the game shows paused", game.isPaused);
        // The baseline count is taken only after this idle. A move already under way could
        // otherwise land in the 1500 ms window and fail the check below.
        host.idle(800); // a move already being made may land
        int lines = host.lines();
        host.idle(1500);
        assertEquals("no computer move while paused", lines, host.lines());

        host.dialogButton(BUTTON_NEGATIVE);
        assertFalse("resumed", game.isPaused);
        // Dismissing with the negative button resumes the game, and the move that was held must
        // still come.
        assertTrue("the pending computer move follows", host.waitUntil(() -> host.lines() > lines, 5000));
    }

    @Test
    public void j14_settingsShowChecksToggleAndSurviveRestart() {
        start(false);
        answerFirstStart("button_kid");
        // The starting flags are captured, so the test holds whatever the defaults are.
        boolean confirm = confirmMoves, keep = keepScore, show = showInstructions;
        host.tap(gc().controlButton[BUTTON_OPTIONS]);
        assertChecks(confirm, keep, show);
        // Items 0 and 2 flip confirmMoves and showInstructions. Item 1, keepScore, is left alone
        // as a control that must not change.
        host.dialogItem(0);
        host.dialogItem(2);
        assertChecks(!confirm, keep, !show);
        host.back();

        // A restart clears what the activity holds, so flags that come back must have been stored.
        host.restart();
        awaitIntro();
        assertEquals("flags survive a restart", !confirm, confirmMoves);
        assertEquals(keep, keepScore);
        assertEquals(!show, showInstructions);
        host.tap(gc().controlButton[BUTTON_OPTIONS]);
        assertChecks(!confirm, keep, !show);
    }

    @Test
    public void j15_aboutMenuForAdultWithConsentOpensEachDialog() {
        start(false);
        answerFirstStart("button_adult");
        host.waitUntil(() -> host.topDialog() != null, 3000);
        host.dialogButton(BUTTON_POSITIVE); // consent form: Consent
        String[] expected = {text(R.string.about), text(R.string.menuAgeVerification), text(R.string.menuAdChoices)};
        // The third item opens the consent form, whose title is the literal "Consent" rather than
        // a string resource.
        String[] opens = {text(R.string.about), text(R.string.ageVerificationTitle), "Consent"};
        for (int item = 0; item < 3; item++) {
            host.tap(gc().controlButton[BUTTON_ABOUT]);
            ListView list = list(host.topDialog());
            assertEquals(3, list.getCount());
            for (int i = 0; i < 3; i++) assertEquals(expected[i], list.getItemAtPosition(i));
            host.dialogItem(item);
            host.waitUntil(() -> host.topDialog() != null, 3000);
            assertEquals("item " + item + " opens its dialog", opens[item], title(host.topDialog()));
            // The age dialog is answered through its adult view button, and the others with the
            // positive button, so the next pass starts with no dialog on top.
            if (item == 1) host.dialogView("button_adult");
            else host.dialogButton(BUTTON_POSITIVE);
        }
    }

    @Test
    public void j15_aboutOnTvIsThePlainText() {
        // With tv on, the first start shows the news and then the licence terms, and no age
        // dialog.
        start(true);
        host.dialogButton(BUTTON_POSITIVE); // news
        host.dialogButton(BUTTON_POSITIVE); // licence terms
        host.tap(gc().controlButton[BUTTON_ABOUT]);
        Dialog about = host.topDialog();
        assertEquals(text(R.string.about), title(about));
        // On a TV the about dialog is the text of aboutTextNoBrowser, not the three-item menu.
        assertEquals(text(R.string.aboutTextNoBrowser), shadowOf((AlertDialog) about).getMessage().toString());
    }

    @Test
    public void j16_ageDialogOnlyAnsweredAdultConsentsThenBanner() {
        start(false);
        host.dialogButton(BUTTON_POSITIVE); // news
        Dialog age = host.topDialog();
        host.back();
        // Back must not dismiss the age dialog, and the shadow confirms that it is not cancelable.
        assertTrue("back does not dismiss the age dialog", age.isShowing());
        assertFalse(shadowOf(age).isCancelable());

        assertTrue(host.dialogView("button_adult"));
        assertFalse(age.isShowing());
        assertTrue(host.waitUntil(() -> host.topDialog() != null, 3000));
        assertEquals("adult: the consent form", "Consent", title(host.topDialog()));
        // No banner may exist while consent is still open, only after the positive answer.
        assertNull("no banner before consent", host.activity.adView);
        host.dialogButton(BUTTON_POSITIVE);
        assertTrue("banner after consent", host.waitUntil(this::bannerShows, 3000));
    }

    @Test
    public void j16_kidBannerAtOnceOnlyOffGameAndInterstitialBetweenGames() {
        start(false);
        answerFirstStart("button_kid");
        assertNull("kid: no consent form", host.topDialog());
        assertTrue("kid: banner at once", bannerShows());
        // Levels 1 and 1 let the game play to its end without input, which the 30 second wait
        // depends on.
        Game game = startGame(0, 1, 1);
        assertTrue("no banner in a game", host.waitUntil(() -> !bannerShows(), 2000));
        assertTrue("game over", host.waitUntil(() -> gameStatus == IN_AFTER_GAME, 30000));
        assertTrue("banner after the game", host.waitUntil(this::bannerShows, 2000));

        // The centre of the 720 by 1280 screen that start uses.
        host.tap(360, 640);
        assertEquals("between games: the interstitial", IN_INTERSTITIAL, gameStatus);
        closeInterstitial();
        assertEquals("then the next game", IN_GAME, gameStatus);
        assertFalse(game.isGameOver());
    }

    @Test
    public void j16_internalAdWhenAdsAreNotOk() {
        // On a TV ads are not allowed, so leaving a game shows the internal ad dialog instead of
        // an interstitial.
        start(true);
        host.dialogButton(BUTTON_POSITIVE); // news
        host.dialogButton(BUTTON_POSITIVE); // licence terms
        assertFalse(host.activity.okToShowAds());
        startGame(0, 0, 3);
        host.back();
        host.dialogButton(BUTTON_POSITIVE);
        AlertDialog ad = (AlertDialog) host.topDialog();
        assertEquals(text(R.string.advertisement), title(ad));
        assertEquals(text(R.string.getItOnQualedex), ad.getButton(BUTTON_POSITIVE).getText().toString());
        assertEquals(text(R.string.noThanks), ad.getButton(BUTTON_NEGATIVE).getText().toString());
        host.dialogButton(BUTTON_NEGATIVE);
        assertFalse(ad.isShowing());
        // The intro was held back while the ad showed, and it follows the ad's negative button.
        assertEquals("after the ad: the pending intro", IN_INTRO, gameStatus);
    }

    @Test
    public void j17_moreGamesOpensPublisherOrToastsWhereNothingCanStart() {
        start(false);
        answerFirstStart("button_kid");
        Dots dots = host.activity;
        // The downloaded page, else the default (the web one: no Play services here).
        String publisher = dots.storage.publisher != null ? dots.storage.publisher : text(R.string.defaultPublisherWeb);
        // Robolectric starts any intent unless checkActivities is on; then one must resolve.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With no resolver for the view intent, nothing starts and the not-available toast shows
        // instead.
        pressControl(BUTTON_MORE_GAMES);
        assertNull(shadowOf(dots).getNextStartedActivity());
        assertEquals(text(R.string.optionNotAvailable), ShadowToast.getTextOfLatestToast());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(publisher));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers a resolver for exactly this ACTION_VIEW intent, so the second press finds one
        // and starts it with the same URI.
        shadowOf(dots.getPackageManager()).addResolveInfoForIntent(view, browser);
        pressControl(BUTTON_MORE_GAMES);
        Intent started = shadowOf(dots).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(publisher, started.getDataString());
    }

    @Test
    public void j18_musicAndEffectsToggleAndSurviveRestart() {
        start(false);
        answerFirstStart("button_kid");
        assertTrue("welcome music plays", host.waitUntil(this::musicPlays, 5000));
        // Taken before the taps, because a restart makes a new sound pool; the later check uses a
        // new shadow.
        ShadowSoundPool sounds = shadowOf(gc().soundPool);
        host.tap(gc().controlButton[BUTTON_MUSIC]);
        assertFalse(playMusic);
        assertTrue("music stops", host.waitUntil(() -> !musicPlays(), 2000));
        // Effects are still on when music is tapped, so that tap itself plays the click.
        assertTrue("effects on: click", host.waitUntil(() -> sounds.wasResourcePlayed(R.raw.click), 2000));
        host.tap(gc().controlButton[BUTTON_SFX]);
        assertFalse(playSFX);
        // The buffer is sampled until both buttons look off, because the game thread draws the new
        // state on a later frame.
        assertTrue("buttons show off", host.waitUntil(() -> drawnAs(0, false) && drawnAs(1, false), 2000));

        // Only the players made before the restart must be released. Players made after it are not
        // checked.
        int made = players.size();
        host.restart();
        for (MediaPlayer player : players.subList(0, made)) {
            assertEquals("the music's players are released", ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
        awaitIntro();
        assertFalse("music flag survives a restart", playMusic);
        assertFalse("effects flag survives a restart", playSFX);
        assertFalse("no music when off", musicPlays());
        ShadowSoundPool silent = shadowOf(gc().soundPool);
        host.tap(gc().controlButton[BUTTON_MUSIC]);
        assertTrue("music on again: welcome music", host.waitUntil(this::musicPlays, 3000));
        assertTrue(host.waitUntil(() -> drawnAs(0, true) && drawnAs(1, false), 2000));
        // The music tap was on the new pool with effects off, so no click may be recorded.
        assertFalse("effects off: silent", silent.wasResourcePlayed(R.raw.click));
    }

    @Test
    public void j19_eleventhIntroEntryAsksForRatingOnce() {
        start(false);
        answerFirstStart("button_kid");
        // The first start is entry 1 and each back from level select adds one, so nine passes give
        // 1 + 9 = 10.
        for (int entry = 2; entry <= 10; entry++) {
            toLevelSelect();
            host.back();
        }
        assertEquals(10, rateCounter);
        assertFalse("not before the 11th entry", rateDialogShown);
        toLevelSelect();
        host.back();
        assertTrue("the 11th entry asks", rateDialogShown);
        host.restart();
        awaitIntro();
        assertTrue("asked once: remembered", rateDialogShown);
    }

    @Test
    public void j20_newerServerVersionShowsUpdateOnceAndUpdateNowOpensUpdateUrl() throws Exception {
        // One above the build's code, which is the case where GameThread asks the UI thread for
        // the update dialog.
        AtomicInteger version = new AtomicInteger(BuildConfig.VERSION_CODE + 1);
        AtomicInteger requests = new AtomicInteger();
        HttpServer server;
        try {
            // A port already in use fails the test at once with a hint, instead of later as a
            // missing dialog.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        } catch (BindException e) {
            throw new AssertionError("port 8765 is busy: stop whatever serves it (the server stand-in?) and rerun", e);
        }
        server.createContext("/Dots2.properties", exchange -> {
            requests.incrementAndGet();
            // All five keys Storage.fetch requires are sent. The URL keys are empty, which
            // emptyToNull turns into null, so the defaults stay in use.
            byte[] body = ("versionCode=" + version.get() + "\npublisher=\ntargetUrl=\ndownloadUrl=\nadUrl=\n")
                    .getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            host = new Start.Host();
            host.start(720, 1280, false);
            assertTrue("update dialog", host.waitUntil(() -> count(text(R.string.update)) == 1, 5000));
            // The extra idle gives a second dialog time to appear before the count is checked.
            host.idle(500);
            assertEquals("shows once", 1, count(text(R.string.update)));
            AlertDialog update = (AlertDialog) host.topDialog();
            assertEquals(text(R.string.update), title(update));
            update.getButton(BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle(); // not host.idle: its report takes the intent
            Intent intent = shadowOf(host.activity).getNextStartedActivity();
            assertNotNull("Update now starts an intent", intent);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(text(R.string.updateURL), intent.getDataString());

            // The same code as the build is not newer, so the next fetch must not add a dialog.
            version.set(BuildConfig.VERSION_CODE);
            int before = requests.get();
            host.restart();
            // The request counter shows that the restart really fetched again before the absence
            // of a dialog is judged.
            assertTrue(host.waitUntil(() -> requests.get() > before, 5000));
            awaitIntro();
            host.idle(300);
            // count goes through every dialog shown in the test, so the 1 is still the dialog from
            // before the restart.
            assertEquals("no dialog for a version that is not newer", 1, count(text(R.string.update)));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void j21_newsShowsOncePerNewsNumber() {
        start(false);
        Dialog news = host.topDialog();
        assertEquals(text(R.string.news), title(news));
        host.dialogButton(BUTTON_POSITIVE);
        host.dialogView("button_kid");
        host.restart();
        awaitIntro();
        // After the restart no dialog is on top, and the news title was shown only once in the
        // whole test.
        assertNull("remembered across starts", host.topDialog());
        assertEquals(1, count(text(R.string.news)));
    }

    @Test
    public void j22_recreateKeepsGameAndRestartKeepsAnswers() {
        start(false);
        answerFirstStart("button_adult");
        host.waitUntil(() -> host.topDialog() != null, 3000);
        host.dialogButton(BUTTON_POSITIVE); // consent
        Game game = startGame(1, 0, 1);
        // The center key makes the human move at the focused board position without a tap.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        int human = host.lines();
        assertTrue("a move", human > 0);
        // The wait ends when the turn is back with PLAYER1 and there are more lines than after the
        // human move, so the computer has answered.
        assertTrue("the computer answers", host.waitUntil(() -> currentPlayer == PLAYER1
                && host.lines() > human, 5000));
        host.idle(300);
        String board = host.board();
        String points = game.scoreText(1);
        int[] spinners = {spinner1Value, spinner2Value, spinner3Value, spinner4Value};
        int counter = rateCounter;

        // Without this hook the restored values could come from statics that survived in the same
        // process, and the test would prove nothing.
        forgetStaticsOnSave();
        host.recreate();
        Game restored = host.activity.gameView.game;
        assertNotNull(restored);
        assertEquals(IN_GAME, gameStatus);
        assertEquals("board comes back", board, host.board());
        assertEquals("points come back", points, restored.scoreText(1));
        assertEquals("turn comes back", PLAYER1, currentPlayer);
        assertArrayEquals("spinner positions come back", spinners, new int[] {spinner1Value,
                spinner2Value, spinner3Value, spinner4Value});
        assertEquals("rate counter comes back", counter, rateCounter);

        // Starting from the intro counts as a new entry, hence counter + 1.
        host.restart();
        awaitIntro();
        assertNull("age answer kept: no age dialog", host.topDialog());
        assertTrue(host.activity.ageVerification.userIsAdult());
        assertEquals("counter kept", counter + 1, rateCounter);
    }

    @Test
    public void j22_recreateOnTheComputersTurnStopsBeforeItsFirstFrame() throws Exception {
        start(false);
        answerFirstStart("button_kid");
        startGame(0, 1, 1);
        // The controller is recreated directly, not through the host, so no surface and no game
        // frame exist yet.
        host.controller.recreate(); // no surface yet: no game frame
        GameView view = host.controller.get().gameView;
        assertTrue("the computer's move waits for the frame", host.waitUntil(() -> view.cpuMoveThread.inMove, 5000));
        // stopThreads runs on its own thread, so a hang is found through the join timeout instead
        // of blocking the test.
        Thread pause = new Thread(view::stopThreads); // what onPause runs
        pause.start();
        pause.join(3000);
        boolean stuck = pause.isAlive();
        // Set before the assertion, so a stuck move thread is released even when the test fails.
        host.controller.get().gc.gameDisplayIsReady = true; // lets a stuck move go
        assertFalse("the threads stop", stuck);
    }

    @Test
    public void j24_tvShowsLicenceUntilAcceptedAndDeclineCloses() {
        start(true);
        host.dialogButton(BUTTON_POSITIVE); // news
        Dialog eula = host.topDialog();
        assertEquals(text(R.string.eula), title(eula));
        host.back();
        assertTrue("not cancelable", eula.isShowing());
        host.dialogButton(BUTTON_NEGATIVE);
        assertTrue("decline closes the game", host.activity.isFinishing());

        host.restart();
        awaitIntro();
        assertEquals("shows again until accepted", text(R.string.eula), title(host.topDialog()));
        host.dialogButton(BUTTON_POSITIVE);
        assertNull(host.topDialog());
        assertFalse(host.activity.isFinishing());
        host.restart();
        awaitIntro();
        assertNull("accepted: no licence dialog", host.topDialog());
    }

    /** From now on statics are lost once the state is saved, as when the process is gone. */
    private void forgetStaticsOnSave() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Runs after the bundle is written, so the saved state keeps the real values while the
            // statics fall back to 0, PLAYER2 and zeroed spinners.
            public void onActivityPostSaveInstanceState(Activity a, Bundle b) {
                gameStatus = 0;
                currentPlayer = PLAYER2;
                spinner1Value = spinner2Value = spinner3Value = spinner4Value = 0;
                rateCounter = 0;
            }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    private void start(boolean tv) {
        host = new Start.Host();
        host.start(720, 1280, tv);
        awaitIntro();
    }

    /**
     * Waits for the intro with its images and the server's answer. Where some server on the
     * machine announces a newer version, its update dialog is answered Later.
     */
    private void awaitIntro() {
        // Three conditions, because the intro status can come before the scaled images and before
        // the server's answer is handled; 30 seconds covers the image scaling.
        assertTrue("intro", host.waitUntil(() -> gameStatus == IN_INTRO && gc().imagesCreated
                && !host.activity.reloadAdUrls, 30000));
        host.idle(100);
        Dialog top = host.topDialog();
        // Only an update dialog is answered here. Any other dialog stays for the test to check.
        if (top != null && text(R.string.update).equals(title(top))) host.dialogButton(BUTTON_NEGATIVE);
    }

    private void answerFirstStart(String ageButton) {
        assertEquals(text(R.string.news), title(host.topDialog()));
        host.dialogButton(BUTTON_POSITIVE);
        host.dialogView(ageButton);
    }

    private void toLevelSelect() {
        Dots dots = host.activity;
        // A tap on the middle of the intro board.
        host.tap(dots.gc.introBoardXOffset + dots.gc.introBoardWidth / 2, dots.gc.introBoardYOffset + dots.gc.introBoardHeight / 2);
        assertEquals("level select", IN_LEVEL_SELECT, gameStatus);
        while (dots.gc.story.displayText != 0) host.tap(360, 640);
    }

    /** Steps spinner i with its arrows to position. */
    private void spin(int i, int position) {
        Spinner spinner = gc().spinner[i];
        // At most ten taps toward the target, so a spinner that does not move ends in the
        // assertion below and not in an endless loop.
        for (int n = 0; n < 10 && spinner.getPosition() != position; n++) {
            host.tap(spinner.getPosition() < position ? gc().rightSpinnerButton[i] : gc().leftSpinnerButton[i]);
        }
        assertEquals(position, spinner.getPosition());
    }

    /** From the intro: a game of board size position, player levels p1 and p2, without the tutorial. */
    private Game startGame(int size, int p1, int p2) {
        // Turned off before level select, so no tutorial text sits over the new game.
        showInstructions = false;
        if (gameStatus != IN_LEVEL_SELECT) toLevelSelect();
        spin(1, size);
        spin(2, p1);
        spin(3, p2);
        host.tap(gc().goButton);
        // Waits for the game bitmaps as well as the status, because GameThread draws the board
        // only once gameBitmapsGenerated is true.
        assertTrue("game", host.waitUntil(() -> gameStatus == IN_GAME && gc().gameBitmapsGenerated, 10000));
        return host.activity.gameView.game;
    }

    private GraphicsConstants gc() {
        return host.activity.gc;
    }

    /** A tap on control button i without idling, so that a started intent is still there to read. */
    private void pressControl(int i) {
        Rect r = gc().controlButton[i];
        // One timestamp for down and up makes a single quick tap at the button's centre.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, r.exactCenterX(), r.exactCenterY(), 0);
            host.activity.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private void closeInterstitial() {
        Dialog ad = host.topDialog();
        assertNotNull("interstitial", ad);
        // The first Button in the dialog's view tree, checked to be the one labelled Close before
        // it is clicked.
        Button close = Start.Host.find(ad.getWindow().getDecorView(), Button.class).get(0);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        host.idle(100);
    }

    private void assertChecks(boolean... checked) {
        ListView list = list(host.topDialog());
        for (int i = 0; i < checked.length; i++) assertEquals("item " + i, checked[i], list.isItemChecked(i));
    }

    private static ListView list(Dialog dialog) {
        return Start.Host.find(dialog.getWindow().getDecorView(), ListView.class).get(0);
    }

    private boolean bannerShows() {
        View banner = host.activity.adView;
        // The banner counts only when it hangs in the activity's relativeLayout and is shown
        // there.
        return banner != null && banner.getParent() == host.activity.relativeLayout && banner.isShown();
    }

    /** Whether control button i is drawn nearer its on (or off) look, at a strip clear of its word. */
    private boolean drawnAs(int i, boolean on) {
        GraphicsConstants gc = gc();
        Rect r = gc.controlButton[i];
        // A copy, so the game thread can keep drawing into the buffer while the pixels are
        // compared.
        Bitmap frame = gc.bufferBitmap.copy(Bitmap.Config.ARGB_8888, false);
        // A strip 4 pixels wide at the button's left edge, 4 pixels in from top and bottom, is
        // compared with the same strip of each look. The smaller difference decides.
        double toOn = Start.Host.difference(frame, r.left, r.top + 4, gc.buttonOnBitmap, 0, 4, 4, r.height() - 8);
        double toOff = Start.Host.difference(frame, r.left, r.top + 4, gc.buttonOffBitmap, 0, 4, 4, r.height() - 8);
        return on ? toOn < toOff : toOff < toOn;
    }

    private boolean musicPlays() {
        for (MediaPlayer player : players) {
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) return true;
        }
        return false;
    }

    private static int count(String title) {
        int n = 0;
        // Counts every dialog shown during the test, open or already closed, so a dialog shown
        // twice counts 2.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (title.equals(title(d))) n++;
        return n;
    }

    private static String title(Dialog dialog) {
        assertNotNull("a dialog shows", dialog);
        CharSequence t = shadowOf(dialog).getTitle();
        // A dialog without a title gives null, which never equals a resource text.
        return t == null ? null : t.toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
