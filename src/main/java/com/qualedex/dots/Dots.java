/*
 * Hosts the game screen as an Android activity. It builds a RelativeLayout with a GameView and an
 * optional banner, reads settings from SharedPreferences, and saves and restores play state
 * through Bundles. It moves the shared GameConstants.gameStatus between splash, intro, level
 * select, game, after-game and interstitial. Leaving a game or after-game screen goes through
 * displayInterstitial first: a reused Runnable shows a Mobile Ads interstitial or an internal
 * WebView ad, and the move stored in desiredGameStatus is finished later by
 * switchToDesiredGameStatus. Banner and interstitial are created only when okToShowAds holds,
 * which combines the TV check, the age verification helper and the User Messaging Platform consent
 * status. Every dialog button is handled by onClick(DialogInterface, int), which tells the dialogs
 * apart by reference.
 */
package com.qualedex.dots;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualedex.framework.AboutDialog;
import com.qualedex.framework.AgeVerification;
import com.qualedex.framework.SettingsDialog;
import com.qualedex.framework.Storage;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Instances of this class are execute as activity instances.
 * They receive platform specific calls and may pass
 * information to the game view or other classes.
 * <p>
 * All user interaction is done here. These user interactions should
 * also be communicated so that they can be influence game play (which
 * is executed in the GameThread).
 */
public class Dots extends Activity implements View.OnKeyListener,
        DialogInterface.OnClickListener {
    /**
     * Dialog fields are compared by reference in onClick to find out which dialog a button belongs
     * to, so each field must point at the dialog instance that is on screen.
     */
    private Dialog eula;
    private Dialog confirm;
    private Dialog news;
    private Dialog about;
    private Dialog goPaid;
    private Dialog goMandatoryPaid;
    private Dialog rate;
    private Dialog update;
    private Dialog sureToDeleteHighscore;
    private Dialog internalAd;
    public AgeVerification ageVerification;
    public Storage storage;
    public ChangeStatus changeStatus;
    /**
     * True only on a fresh start, when onCreate receives no saved instance state.
     */
    public boolean checkUpdate;
    /**
     * Stored under the key "eula3Accepted" both in preferences and in the instance Bundle;
     * showEula does nothing once this is true.
     */
    private boolean eulaAccepted;
    /**
     * One of the three conditions in okToShowAds. It is set from the age result or from the
     * consent status, and stays false on a TV, where neither check runs.
     */
    private boolean adsAccepted = false;
    /**
     * When false, createAdRequest adds the "npa" extra to every request it builds.
     */
    private boolean personalizedAdsAccepted = false;
    /**
     * The highest news number the user has seen. In onCreate a stored 2 against a CURRENT_NEWS of
     * 3 shows the news dialog once and stores 3, so it is not shown again.
     */
    private int newsDialogueShown = 0;
    /**
     * Latch that lets showUpdateDialog build and show its dialog at most once per activity
     * instance.
     */
    public boolean updateDialogShown = false;
    /**
     * The reviewInfo object for a request of the system for ratings.
     */
    private ReviewInfo reviewInfo;
    /**
     * The manager to show rate dialogs to the user.
     */
    private ReviewManager manager;
    /**
     * These three counters are read from preferences in onCreate, written back in onPause and
     * partly carried in the instance Bundle; they are separate from GameConstants.rateCounter,
     * which drives the rate prompt.
     */
    private int interstitialCounter;
    private int rateCounter;
    private int paidCounter;
    /**
     * Set by toIntro and toGame before they decide how to switch. ChangeStatus reads it so that it
     * does not sync desiredGameStatus while an ad still holds a pending move.
     */
    private boolean shouldDisplayInterstitial;
    /**
     * Held by toGame so that innerToGame can start the requested game later, after an interstitial
     * has closed.
     */
    private int pendingGameMode;
    private int pendingSize;
    /**
     * Root content view. Its post() is also the way ad and visibility work is queued onto the UI
     * thread from any caller.
     */
    public RelativeLayout relativeLayout;
    /**
     * Shared by the root layout and the banner. createOuterLayout adds an align-top rule in
     * portrait or an align-right rule in landscape.
     */
    public RelativeLayout.LayoutParams relativeParams;
    public AdView adView;
    private AdRequest adRequest;
    private InterstitialAd interstitial;
    /**
     * These Runnables are created lazily and then reused on every post, so any field on them, such
     * as VisibilityChange.visible, is shared by all pending posts.
     */
    private VisibilityChange  visibilityChange;
    private HardVisibilityChange  hardVisibilityChange;
    /**
     * TOP in portrait and RIGHT in landscape. createAd uses an adaptive banner size only for TOP.
     */
    int gravity;
    private DisplayInterstitial displayInterstitialTask;
    private LoadInternalAd loadInternalAdTask;
    public GraphicsConstants gc;
    public GameView gameView;
    private SettingsDialog settingsDialog;
    private AboutDialog aboutDialog;
    /**
     * False when the UI mode is television. That single flag turns off ads, the rate flow and the
     * browser about dialog, and turns on the EULA.
     */
    public boolean browserAvailable;
    /**
     * True means the remote ad page has already been shown or was never loaded, so the next
     * loadInternalAd must reload it. Starting true makes the first call load.
     */
    private boolean webviewUsed = true;
    /**
     * Link opened by the internal ad's positive button. It is set by the WebViewClient callbacks,
     * and onClick falls back to the default target when it is null.
     */
    private String currentTargetUrl;
    public boolean reloadAdUrls;
    public ConsentInformation consentInformation;
    /**
     * These three flags are written by the WebViewClient in createWebView and reset before each
     * reload. showInternalAd uses the remote page only when it loaded without error.
     */
    private boolean webviewLoading;
    private boolean webviewError;
    private boolean webviewLoaded;
    /**
     * webview shows the remote ad page; defaultWebview shows a fixed page from a string resource
     * and serves as the fallback. Both are destroyed in onDestroy.
     */
    WebView webview;
    WebView defaultWebview;
    private int count = 0;
    private boolean firstAd;

    /**
     * Do the right thing to go back in navigation.
     * @return boolean
     */
    public boolean back() {
        // During a game, back opens a confirmation dialog instead of leaving. Returning true
        // consumes the key.
        if (GameConstants.gameStatus == GameConstants.IN_GAME) {
            showConfirmation();
            return true;
        }
        // Returning false from the intro lets onKeyDown fall through to the platform's default
        // back handling.
        if (GameConstants.gameStatus == GameConstants.IN_INTRO) {
            return false;
        }
        if (GameConstants.gameStatus == GameConstants.IN_LEVEL_SELECT) {
            // Spinner positions are copied out so that a later toLevelSelect, or saveState, can
            // put them back.
            GameConstants.spinner1Value = gc.spinner[GameConstants.MODE_SPINNER].getPosition();
            GameConstants.spinner2Value = gc.spinner[GameConstants.SIZE_SPINNER].getPosition();
            GameConstants.spinner3Value = gc.spinner[GameConstants.PLAYER1_SPINNER].getPosition();
            GameConstants.spinner4Value = gc.spinner[GameConstants.PLAYER2_SPINNER].getPosition();
        }
        // Every other status (level select, after-game, splash, interstitial) goes to the intro.
        // From after-game this goes through an interstitial first.
        toIntro();
        return true;
    }

    /**
     * Do some preparatory work for the back function.
     * @return boolean
     */
    public boolean actionKeyCode(int keycode) {
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "actionKeyCode");
        }
        // Only BACK is mapped. Any other key returns false, so onKeyDown hands it to the
        // superclass.
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                return back();
        }
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "actionKeyCode returns false");
        }
        return false;
    }

    /**
     * Handle all key events.
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the banner has focus it gets the key first. D-pad left, down and right then move
        // focus back to the game view, and other unhandled keys continue below.
        if ((adView != null) && (adView.hasFocus())) {
            if (adView.onKeyDown(keyCode, event)) {
                return true;  // handled by the AdView
            }
            if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) ||
                    (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) ||
                    (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                // let our View handle this key
                gameView.requestFocus();
                return true;
            }
        }
        // Only key-down events reach the navigation logic, so one press triggers back() once.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (actionKeyCode(keyCode)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Show Dialogue used to display settings.
     */
    public void showSettingsDialog() {
        // The settings dialog is built once and reused, unlike the about dialog below, which is
        // rebuilt on every call.
        if (settingsDialog == null) {
            settingsDialog = new SettingsDialog(this, this);
        }
        settingsDialog.show();
    }

    /**
     * Show the about dialogue.
     */
    public void showAboutDialog() {
        aboutDialog = new AboutDialog(this, this);
        aboutDialog.show();
    }

    /**
     * Restore relevant parts of last game state.
     */
    public void restoreState(Bundle savedState) {
        // Called from onCreate after doLayout, because it needs gameView, gc.story,
        // ageVerification and storage to exist. Some defaults here differ from the preference
        // defaults in onCreate; for example, confirmMoves defaults to true here and to false
        // there.
        GameConstants.playMusic = savedState.getBoolean("playMusic", true);
        GameConstants.playSFX = savedState.getBoolean("playSFX", true);
        GameConstants.rateCounter = savedState.getInt("rateCounter", 0);
        GameConstants.rateDialogShown = savedState.getBoolean("rateDialogShown", false);
        GameConstants.NO_TOUCHSCREEN = savedState.getBoolean("NO_TOUCHSCREEN", false);
        GameConstants.controlRectsActive = savedState.getBoolean("controlRectsActive", false);
        GameConstants.boardRectsActive = savedState.getBoolean("boardRectsActive", false);
        GameConstants.gameMode = savedState.getInt("gameMode", GameConstants.DEFAULT_GAME_MODE);
        GameConstants.levelPlayer1 = savedState.getInt("levelPlayer1", GameConstants.defaultLevelPlayer1);
        GameConstants.levelPlayer2 = savedState.getInt("levelPlayer2", GameConstants.defaultLevelPlayer2);
        GameConstants.graphics = savedState.getInt("graphics", 0);
        GameConstants.confirmMoves = savedState.getBoolean("confirmMoves", true);
        GameConstants.keepScore = savedState.getBoolean("keepScore", true);
        GameConstants.showInstructions = savedState.getBoolean("showInstructions", false);
        GameConstants.currentPlayer = savedState.getInt("currentPlayer", GameConstants.PLAYER1);
        GameConstants.gameStatus = savedState.getInt("gameStatus", GameConstants.IN_INTRO);
        // Keeps desiredGameStatus equal to the restored status, so that ChangeStatus does not run
        // a transition again.
        GameConstants.desiredGameStatus = GameConstants.gameStatus;
        GameConstants.spinner1Value = savedState.getInt("spinner1Value", 1);
        GameConstants.spinner2Value = savedState.getInt("spinner2Value", 1);
        GameConstants.spinner3Value = savedState.getInt("spinner3Value", 0);
        GameConstants.spinner4Value = savedState.getInt("spinner4Value", 3);
        GameConstants.activeControlRect = savedState.getInt("activeControlRect", 0);
        GameConstants.activeBoardRect = savedState.getInt("activeBoardRect", 0);
        // The same "rateCounter" key, which holds GameConstants.rateCounter, fills both the global
        // above and the field here.
        eulaAccepted = savedState.getBoolean("eula3Accepted", false);
        interstitialCounter = savedState.getInt("interstitialCounter", 0);
        rateCounter = savedState.getInt("rateCounter", 0);
        paidCounter = savedState.getInt("paidCounter", 0);
        // Each component restores from its own nested Bundle, under the keys that saveState
        // writes.
        gameView.restoreState(savedState.getBundle("gameView"));
        gc.story.restoreState(savedState.getBundle("story"));
        ageVerification.restoreState(savedState.getBundle("ageVerification"));
        storage.restoreState(savedState.getBundle("storage"));
        // Restored statuses are re-entered through their transition methods. Splash, interstitial
        // and any unknown value restart at the intro. Level select goes through toLevelSelect,
        // which re-applies the spinner values read above.
        if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {
            toAfterGameAfterRestore();
        } else if (GameConstants.gameStatus == GameConstants.IN_GAME) {
            toGameAfterRestore();
        } else if (GameConstants.gameStatus == GameConstants.IN_INTRO) {
            toIntro();
        } else if (GameConstants.gameStatus == GameConstants.IN_LEVEL_SELECT) {
            toLevelSelect();
        } else {
            toIntro();
        }
    }

    /**
     * Return state of the Android wrapper for when the app
     * is moved to background and is later recalled.
     */ 
    public Bundle saveState() {
        // Writes the same keys that restoreState reads. onSaveInstanceState stores the result
        // under "DOTSNBOXES2".
        Bundle savedState = new Bundle();
        savedState.putBundle("storage", storage.saveState());
        savedState.putBundle("ageVerification", ageVerification.saveState());
        savedState.putBoolean("playMusic", GameConstants.playMusic);
        savedState.putBoolean("playSFX", GameConstants.playSFX);
        savedState.putInt("rateCounter", GameConstants.rateCounter);
        savedState.putBoolean("rateDialogShown", GameConstants.rateDialogShown);
        savedState.putBoolean("NO_TOUCHSCREEN", GameConstants.NO_TOUCHSCREEN);
        savedState.putBoolean("controlRectsActive", GameConstants.controlRectsActive);
        savedState.putBoolean("boardRectsActive", GameConstants.boardRectsActive);
        savedState.putInt("gameMode", GameConstants.gameMode);
        savedState.putInt("levelPlayer1", GameConstants.levelPlayer1);
        savedState.putInt("levelPlayer2", GameConstants.levelPlayer2);
        // The spinners may not exist yet, so the values last stored in GameConstants are saved
        // instead.
        if ((gc != null) && (gc.spinner != null)) {
            GameConstants.spinner1Value = gc.spinner[GameConstants.MODE_SPINNER].getPosition();
            GameConstants.spinner2Value = gc.spinner[GameConstants.SIZE_SPINNER].getPosition();
            GameConstants.spinner3Value = gc.spinner[GameConstants.PLAYER1_SPINNER].getPosition();
            GameConstants.spinner4Value = gc.spinner[GameConstants.PLAYER2_SPINNER].getPosition();
        }
        savedState.putInt("spinner1Value", GameConstants.spinner1Value);
        savedState.putInt("spinner2Value", GameConstants.spinner2Value);
        savedState.putInt("spinner3Value", GameConstants.spinner3Value);
        savedState.putInt("spinner4Value", GameConstants.spinner4Value);
        savedState.putInt("activeControlRect", GameConstants.activeControlRect);
        savedState.putInt("activeBoardRect", GameConstants.activeBoardRect);
        savedState.putInt("graphics", GameConstants.graphics);
        savedState.putBoolean("confirmMoves", GameConstants.confirmMoves);
        savedState.putBoolean("keepScore", GameConstants.keepScore);
        savedState.putBoolean("showInstructions", GameConstants.showInstructions);
        savedState.putInt("currentPlayer", GameConstants.currentPlayer);
        savedState.putInt("gameStatus", GameConstants.gameStatus);
        savedState.putBoolean("eula3Accepted", eulaAccepted);
        savedState.putInt("interstitialCounter", interstitialCounter);
        savedState.putInt("paidCounter", paidCounter);
        // Game view and story state go into nested Bundles, matching the getBundle calls in
        // restoreState.
        savedState.putBundle("gameView", gameView.saveState());
        savedState.putBundle("story", gc.story.saveState());
        return savedState;
    }

    /**
     * Stop all sounds.
     */ 
    private synchronized void stopSounds() {
        // Only raises flags on gc; the sounds themselves are stopped wherever gc acts on these
        // flags.
        gc.stopAllSounds = true;
        gc.playWelcomeSound = false;
    }
    
    /**
     * Used to show toast messages to the user (temporarily).
     */
    public void  showToast(String text) {
        // Any exception from building or showing the toast is swallowed, so a failed message never
        // breaks the caller.
        try {
            Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        } catch (Exception e) {
        }
    }

    /**
     * The banner is meant to be visible only in intro, after-game and splash. It is hidden in
     * level select, game and interstitial.
     */
    public boolean shouldDisplayAd() {
        if ((GameConstants.gameStatus == GameConstants.IN_INTRO)
                || (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME)
                || (GameConstants.gameStatus == GameConstants.IN_SPLASH))
        {
            return true;
        }
        return false;
    }

    /**
     * Hides the banner whatever the status. The work is posted so that the view change runs on the
     * UI thread.
     */
    public void  handleHardChange() {
        if (hardVisibilityChange == null) {
            hardVisibilityChange = new HardVisibilityChange();
        }
        relativeLayout.post(hardVisibilityChange);
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "Ad Hard-Changed to invisible!");
        }
    }

    /**
     * Both rect-active flags are reset on every status change. toLevelSelect turns control rects
     * back on after its handleStatusChange call when NO_TOUCHSCREEN is set.
     */
    private synchronized void clearRects() {
        GameConstants.boardRectsActive = false;
        GameConstants.controlRectsActive = false;
    }
    
    /**
     * Callers set gameStatus before calling this, because shouldDisplayAd reads the new status.
     * The single VisibilityChange instance is reused, so if two posts are pending, both run with
     * the visible value set last.
     */
    public void  handleStatusChange() {
        clearRects();
        if (visibilityChange == null) {
            visibilityChange = new VisibilityChange();
        }
        if (shouldDisplayAd()) {
            visibilityChange.visible = true;
            relativeLayout.post(visibilityChange);
        } else {
            visibilityChange.visible = false;
            relativeLayout.post(visibilityChange);
        }
    }

    /**
     * Completes a move held back by an ad. It is reached from the interstitial callbacks, from the
     * internal ad buttons and from the second run of DisplayInterstitial. Only intro and game are
     * expected targets; anything else falls back to the intro.
     */
    private void  switchToDesiredGameStatus() {
        if (GameConstants.desiredGameStatus == GameConstants.IN_INTRO) {
            innerToIntro();
        } else if (GameConstants.desiredGameStatus == GameConstants.IN_GAME) {
            innerToGame();
        } else {
            innerToIntro();
        }
    }
    
    /**
     * The television UI mode counts as having no browser. Every other mode type counts as having
     * one.
     */
    public boolean  browserAvailable() {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            if (GameConstants.SHOW_LOG) {
                Log.i("DOTS2", "App is running on a TV set");
            }
            return false;
        }
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "App is not running on a TV set");
        }
        return true;
    }
    
    private boolean  checkPlayServices() {
        // Anything other than SUCCESS counts as unavailable. The result goes into the Storage
        // constructor, and storage.playServicesAvailable later chooses between store links and
        // download links.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GameConstants.SHOW_LOG) {
                Log.i("DOTS2", "Google Play Services are NOT available");
            }
            return false;
        }
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "Google Play Services are available");
        }
        return true;
    }
    
    /**
     * Builds the game view and stacks it under the banner. Because adView is added after gameView,
     * the banner is drawn above the game. onCreate calls createAd before this so that an existing
     * banner is included.
     */
    public void  doLayout() {
        gameView = new GameView(this, this);
        gameView.setVisibility(View.VISIBLE);
        // The view is marked as not drawing through onDraw; focus settings let it receive key
        // events, and onKey returns false, so keys still reach onKeyDown.
        gameView.setWillNotDraw(true);
        gameView.setFocusable(true);
        gameView.setFocusableInTouchMode(true);
        gameView.setOnKeyListener(this);
        gameView.setClickable(false);
        gameView.setKeepScreenOn(true);
        // setDefaultFocusHighlightEnabled exists only from API level 26, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 26) {
            gameView.setDefaultFocusHighlightEnabled(false);
        }
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "GameView Created");
        }
        relativeLayout.addView(gameView);
        if (adView != null) {
            relativeLayout.addView(adView);
        }

        relativeLayout.setOnKeyListener(this);
    }

    /**
     * Change status during execution.
     */ 
    public synchronized void toAfterGame() {
        // The status is set before handleStatusChange so that the banner visibility follows the
        // new screen.
        GameConstants.gameStatus = GameConstants.IN_AFTER_GAME;
        gameView.gameThread.resetTime();
        handleStatusChange();
    }
    
    /**
     * Change status during execution (after restore of saved state).
     */ 
    public synchronized void toAfterGameAfterRestore() {
        GameConstants.gameStatus = GameConstants.IN_AFTER_GAME;
        gameView.gameThread.resetTime();
        // The only difference from toAfterGame is resumeGame, which brings back the game restored
        // from the Bundle.
        gameView.resumeGame();
        handleStatusChange();
    }

    /**
     * Change status during execution.
     */ 
    public synchronized void toLevelSelect() {
        // The text number shown on the level select screen depends on the instructions setting.
        if (GameConstants.showInstructions) {
        	gc.story.displayText = 3;
        } else {
        	gc.story.displayText = 0;
        }
        // Spinner positions come from the values saved by back(), saveState or the preferences.
        gc.spinner[GameConstants.MODE_SPINNER].setPosition(GameConstants.spinner1Value);
        gc.spinner[GameConstants.SIZE_SPINNER].setPosition(GameConstants.spinner2Value);
        gc.spinner[GameConstants.PLAYER1_SPINNER].setPosition(GameConstants.spinner3Value);
        gc.spinner[GameConstants.PLAYER2_SPINNER].setPosition(GameConstants.spinner4Value);
    	GameConstants.gameStatus = GameConstants.IN_LEVEL_SELECT;
        gameView.gameThread.resetTime();
        handleStatusChange();
        // This comes after handleStatusChange because clearRects inside it would otherwise turn
        // the control rects off again.
        if (GameConstants.NO_TOUCHSCREEN) {
        	GameConstants.activeControlRect = 4;
            GameConstants.controlRectsActive = true;
        }
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "toLevelSelect executed");
        }
    }
    
    /**
     * Change status during execution.
     */ 
    public synchronized void toIntro() {
    	// An interstitial is shown only when leaving a game or after-game screen. In onCreate the
    	// status is set to splash first, so a launch goes straight to the intro.
    	shouldDisplayInterstitial = ((GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) ||
    			(GameConstants.gameStatus == GameConstants.IN_GAME));
    	
        stopSounds();
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "Sounds stopped");
        }

        // Example: from after-game, desiredGameStatus becomes IN_INTRO and the posted
        // DisplayInterstitial shows an ad; once the ad is dismissed, switchToDesiredGameStatus
        // calls innerToIntro.
        if (shouldDisplayInterstitial) {
        	GameConstants.desiredGameStatus = GameConstants.IN_INTRO;
            displayInterstitial();
        } else {
        	innerToIntro();
        }
    }
    
    /**
     * Change status during execution.
     */ 
    private synchronized void innerToIntro() {
        stopSounds();

        // Clears the story text and parchment, then asks for the welcome sound, after stopSounds
        // has reset that flag.
        gc.story.displayText = 0;
        gc.clearParchmentText();
        gc.playWelcomeSound = true;

        GameConstants.gameStatus = GameConstants.IN_INTRO;
        gameView.gameThread.resetTime();
        gameView.gameThread.initIntro();

        // Counts every arrival at the intro. On the eleventh arrival (count 10 becomes 11) the
        // review flow is tried once, and rateDialogShown, saved as "rateDialogShown2", blocks any
        // repeat.
        GameConstants.rateCounter += 1;
        if ((GameConstants.rateCounter > 10) && (!GameConstants.rateDialogShown)) {
            GameConstants.rateDialogShown = true;
            showRateDialog();
        }

        handleStatusChange();
    }

    /**
     * Change status during execution.
     */ 
    private synchronized void innerToGame() {
        // The instructions setting picks which story text opens the game.
        if (GameConstants.showInstructions) {
           gc.story.displayText = 100;
        } else {
           gc.story.displayText = 0;
        }
        // Scores are reset only for a game started from level select with keepScore off. A game
        // reached after an interstitial finds the status IN_INTERSTITIAL and keeps its scores.
        if ((!GameConstants.keepScore) && (gameView.game != null)
                && (GameConstants.gameStatus == GameConstants.IN_LEVEL_SELECT)) {
            gameView.game.resetScores();
        }
        GameConstants.gameStatus = GameConstants.IN_GAME;
        gameView.gameThread.resetTime();
        // Uses the mode and size saved by toGame, because this may run long after toGame returned.
        gameView.startGame(pendingGameMode, pendingSize);
        System.gc();
        handleStatusChange();
    }

    public synchronized void toGame(int gameMode, int size) {
    	// From after-game the new game waits for an interstitial. From level select or any other
    	// status it starts at once.
    	shouldDisplayInterstitial = (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME);
    	GameConstants.desiredGameStatus = GameConstants.IN_GAME;

    	stopSounds();
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "Sounds stopped");
        }

        // Saved before choosing a path, so innerToGame has them whether it runs now or after the
        // ad.
        pendingGameMode = gameMode;
    	pendingSize = size;

    	if (shouldDisplayInterstitial) {
    		GameConstants.desiredGameStatus = GameConstants.IN_GAME;
    		displayInterstitial();
    	} else {
    		innerToGame();
    	}

    }

    /**
     * Change status during execution (after restore of saved state).
     */ 
    public synchronized void toGameAfterRestore() {
        // Restores a running game from the Bundle instead of starting a new one through
        // pendingGameMode and pendingSize.
        stopSounds();
        GameConstants.gameStatus = GameConstants.IN_GAME;
        gameView.gameThread.resetTime();
        gameView.resumeGame();
        System.gc();
        handleStatusChange();
    }
    
    
    /**
     * Executed at the very beginning
     * (or after the app was destroyed by the OS).
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("DOTS2", "*********************************");
        Log.i("DOTS2", "*** WELCOME TO DOTS & BOXES + ***");
        Log.i("DOTS2", "*********************************");

        // Window features must be requested before setContentView, which runs further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The review info is requested early and arrives asynchronously, so it may be ready by the
        // time innerToIntro first asks for it.
        initialitzeRateDialog();
        
        browserAvailable = browserAvailable();
        // Storage needs both availability flags, so the TV check and the Play services check run
        // first.
        storage = new Storage(this, checkPlayServices(), browserAvailable);
        ageVerification = new AgeVerification(this);
        reloadAdUrls = true;

        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "Browser available = " + String.valueOf(browserAvailable));
        }
        if (savedInstanceState == null) {
            checkUpdate = true;
        } else {
            checkUpdate = false;
        }

        // Preference defaults for a first run: instructions on, confirmMoves and keepScore off,
        // and spinners at 1, 1, 0, 3.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            eulaAccepted = prefs.getBoolean("eula3Accepted", false);
            GameConstants.playMusic = prefs.getBoolean("playMusic", true);
            GameConstants.playSFX = prefs.getBoolean("playSFX", true);
            GameConstants.confirmMoves = prefs.getBoolean("confirmMoves", false);
            GameConstants.keepScore = prefs.getBoolean("keepScore", false);
            GameConstants.showInstructions = prefs.getBoolean("showInstructions", true);
            GameConstants.rateCounter = prefs.getInt("rateCounter", 0);
            GameConstants.rateDialogShown = prefs.getBoolean("rateDialogShown2", false);
            GameConstants.graphics = prefs.getInt("graphics", 0);
            GameConstants.gameMode = prefs.getInt("gameMode", GameConstants.DEFAULT_GAME_MODE);
            GameConstants.levelPlayer1 = prefs.getInt("levelPlayer1", GameConstants.defaultLevelPlayer1);
            GameConstants.levelPlayer2 = prefs.getInt("levelPlayer2", GameConstants.defaultLevelPlayer2);
            GameConstants.spinner1Value = prefs.getInt("spinner1Value", 1);
            GameConstants.spinner2Value = prefs.getInt("spinner2Value", 1);
            GameConstants.spinner3Value = prefs.getInt("spinner3Value", 0);
            GameConstants.spinner4Value = prefs.getInt("spinner4Value", 3);
            interstitialCounter = prefs.getInt("interstitialCounter", 0);
            rateCounter = prefs.getInt("rateCounter", 0);
            paidCounter = prefs.getInt("paidCounter", 0);
            newsDialogueShown = prefs.getInt("newsDialogueShown", 0);
            storage.retrievePreferences(prefs);
            ageVerification.getFromPreferences(prefs);
        } else {
            eulaAccepted = false;
            GameConstants.playMusic = true;
            GameConstants.playSFX = true;
            GameConstants.confirmMoves = false;
            GameConstants.keepScore = false;
            GameConstants.showInstructions = true;
            GameConstants.rateCounter = 0;
            GameConstants.rateDialogShown = false;
            GameConstants.graphics = 0;
            GameConstants.gameMode = GameConstants.DEFAULT_GAME_MODE;
            GameConstants.levelPlayer1 = GameConstants.defaultLevelPlayer1;
            GameConstants.levelPlayer2 = GameConstants.defaultLevelPlayer2;
            GameConstants.spinner1Value = GameConstants.gameMode;
            GameConstants.spinner2Value = 1;
            GameConstants.spinner3Value = GameConstants.levelPlayer1;
            GameConstants.spinner4Value = GameConstants.levelPlayer2;
            interstitialCounter = 0;
            rateCounter = 0;
            paidCounter = 0;
        }
        Log.i("DOTS2", "Retrieved Preferences");

        // On a TV none of these steps run, so adsAccepted stays false and no ads are created. An
        // unconfirmed age starts the age check. A confirmed adult goes on to consent. A confirmed
        // non-adult gets ads directly, and createAdRequest then tags them as child-directed.
        if (browserAvailable) {
            if (!ageVerification.confirmationIsValid()) {
                ageVerification.checkAge();
            } else if (ageVerification.userIsAdult()) {
                determineAdConsentStatus();
            } else {
                adsAccepted = true;
            }
        }

        gc = new GraphicsConstants();
        Log.i("DOTS2", "GraphicsConstants Created");
        // The graphics constants are set up for the current orientation, in the same way
        // createOuterLayout decides where the banner goes.
        gc.init(this, getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        Log.i("DOTS2", "GraphicsConstants Initiated");
        
        // Must run before createAd, which reads relativeParams and gravity that are set here.
        createOuterLayout();

        // When ads are not yet allowed, the banner is created later by the age or consent paths,
        // which also add it to the layout.
        if (okToShowAds()) {
            createAd();
        }
        doLayout();
        Log.i("DOTS2", "Layout Completed");
        setContentView(relativeLayout, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gameView.gameThread.gotSurface = false;
        if (savedInstanceState == null) {
            gameView.gameThread.resetTime();
            // A fresh start begins at the splash status, whatever a former activity left in it.
            GameConstants.gameStatus = GameConstants.IN_SPLASH;
            toIntro();
        } else {
            gameView.gameThread.resetTime();
            // The key must match the one used in onSaveInstanceState. A Bundle without it falls
            // back to the intro.
            Bundle savedState = savedInstanceState.getBundle("DOTSNBOXES2");
            if (savedState != null) {
                restoreState(savedState);
                Log.i("DOTS2", "State Restored");
            } else {
                toIntro();
            }
        }
        Log.i("DOTS2", "Restore Passed");
        // The EULA is shown only where the TV check found no browser.
        if (!browserAvailable) {
            showEula();
        }
        if (newsDialogueShown < GameConstants.CURRENT_NEWS) {
            newsDialogueShown = GameConstants.CURRENT_NEWS;
            showNewsDialog();
        }
       Log.i("DOTS2", "onCreate() completed");
    }

    @Override
    protected void onStop() {
    	super.onStop();
        Log.i("DOTS2", "onStop() called");
        // Threads are stopped here as well as in onPause. onResume starts them again.
        gameView.stopThreads();
        Log.i("DOTS2", "onStop() Threads stopped");
    }
    
    @Override
    protected void onPause() {
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "onPause() called");
        }
        // Threads stop before settings are written, so no game thread changes GameConstants while
        // the editor copies them.
        gameView.stopThreads();
        if (gameView.game != null) {
            gameView.game.onPause();
        }
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "onPause() Threads stopped");
        }
        super.onPause();
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "super.onPause() completed");
        }
        gc.stopSounds();
        // Sounds are stopped and released on every pause. This must be undone when the activity
        // resumes.
        gc.releaseSounds(false);

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("interstitialCounter", interstitialCounter);
        editor.putInt("paidCounter", paidCounter);
        editor.putInt("rateCounter", rateCounter);
        editor.putBoolean("eula3Accepted", eulaAccepted);
        editor.putBoolean("playMusic", GameConstants.playMusic);
        editor.putBoolean("playSFX", GameConstants.playSFX);
        editor.putBoolean("confirmMoves", GameConstants.confirmMoves);
        editor.putBoolean("keepScore", GameConstants.keepScore);
        editor.putBoolean("showInstructions", GameConstants.showInstructions);
        // Uses the same key as the field put above. The editor keeps the last put, so
        // GameConstants.rateCounter is the value committed.
        editor.putInt("rateCounter", GameConstants.rateCounter);
        editor.putBoolean("rateDialogShown2", GameConstants.rateDialogShown);
        editor.putInt("graphics", GameConstants.graphics);
        editor.putInt("gameMode", GameConstants.gameMode);
        editor.putInt("levelPlayer1", GameConstants.levelPlayer1);
        editor.putInt("levelPlayer2", GameConstants.levelPlayer2);
        editor.putInt("spinner1Value", GameConstants.spinner1Value);
        editor.putInt("spinner2Value", GameConstants.spinner2Value);
        editor.putInt("spinner3Value", GameConstants.spinner3Value);
        editor.putInt("spinner4Value", GameConstants.spinner4Value);
        editor.putInt("newsDialogueShown", newsDialogueShown);
        ageVerification.saveToPreferences(editor);
        storage.storePreferences(editor);
        // commit writes synchronously, so the settings are stored before onPause returns.
        editor.commit();

    }
    @Override
    public void onResume() {
        super.onResume();
        Log.i("DOTS2", "onResume()");
        // Restarts the threads stopped by onPause, onStop or onSaveInstanceState.
        gameView.startThreads(this);
        Log.i("DOTS2", "onResume() - Thread started");
        if (gameView.game != null) {
            gameView.game.onResume();
        } else {
            if (GameConstants.SHOW_LOG) {
                Log.i("DOTS2", "Game can't be resumed as it does not exist yet!");
            }
        }
        // Created lazily here and set to null in onDestroy.
        if (changeStatus == null) {
            changeStatus = new ChangeStatus();
        }
        if (gameView.soundThread != null) {
            gameView.soundThread.onResume();
        }
    }

    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();
        // Sounds and threads stop before the banner and web views are torn down.
        gc.stopSounds();
        gameView.stopThreads();
        try {
            if (adView != null) {
                relativeLayout.removeView(adView);
                adView.destroy();
            }
        } catch (Exception e) {
        }
        // The internal ad's pages go with the activity.
        if (webview != null) {
            webview.destroy();
        }
        if (defaultWebview != null) {
            defaultWebview.destroy();
        }
        // Releases everything gc holds, after all users of it have been stopped.
        gc.releaseAll();
        changeStatus = null;
        System.gc();
        Log.i("DOTS2", "********************************");
        Log.i("DOTS2", "*** DOTS & BOXES 2 DESTROYED ***");
        Log.i("DOTS2", "********************************");
    }

    @Override
    protected synchronized void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Threads stop before the state is captured, so the saved Bundle reflects a still game.
        gameView.stopThreads();
        outState.putBundle("DOTSNBOXES2", saveState());
    }

    /**
     * Returns the string resource with the given id.
     */
    public String getRString(int string) {
        return super.getString(string);
    } 

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positive answers for dialogs not matched below need no action here, because AlertDialog
        // buttons close their dialog by default.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (dialog == eula) {
                eulaAccepted = true;
                // createAd checks okToShowAds itself and may leave adView null, which is why
                // addView is guarded.
                if (adView == null) {
                    createAd();
                    if (adView != null) {
                        relativeLayout.addView(adView);
                    }
                }
            } else if (dialog == confirm) {
                if (GameConstants.SHOW_LOG) {
                    Log.i("DOTS2", "Confirmation Dialog - Positive Button Pressed");
                }
                // Leaving a confirmed game goes through toIntro, so an interstitial comes first.
                toIntro();
            } else if (dialog == rate) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Each store or download link comes from a string resource. If no activity can
                    // handle the intent, the catch shows a toast instead of crashing.
                    intent.setData(Uri.parse(getRString(R.string.packageName)));
                    startActivity(intent);
                } catch (Exception e) {
                    showToast(getRString(R.string.optionNotAvailable));
                }
            } else if (dialog == update) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (storage.playServicesAvailable) {
                        intent.setData(Uri.parse(getRString(R.string.packageName)));
                    } else {
                        intent.setData(Uri.parse(getRString(R.string.updateURL)));
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    showToast(getRString(R.string.optionNotAvailable));
                }
            } else if (dialog == goPaid) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getRString(R.string.packageNameFull)));
                    startActivity(intent);
                } catch (Exception e) {
                    showToast(getRString(R.string.optionNotAvailable));
                }
            } else if (dialog == internalAd) {
                // Success and failure both mark the page as used and finish the pending move.
                // Without this the game would stay in the interstitial status.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (currentTargetUrl != null) {
                        intent.setData(Uri.parse(currentTargetUrl));
                    } else {
                        intent.setData(Uri.parse(storage.getDefaultTargetURL()));
                    }
                    startActivity(intent);
                    webviewUsed = true;
                    reloadAdUrls = true;
                    switchToDesiredGameStatus();
                } catch (Exception e) {
                    showToast(getRString(R.string.optionNotAvailable));
                    webviewUsed = true;
                    reloadAdUrls = true;
                    switchToDesiredGameStatus();
                }
            }
        } else {
            // Declining the EULA closes the activity. Declining the confirmation resumes the game
            // that showConfirmation paused.
            if (dialog == eula) {
                finish();
            } else if (dialog == confirm) {
                resumeGame();
            } else if (dialog == internalAd) {
                webviewUsed = true;
                reloadAdUrls = true;
                switchToDesiredGameStatus();
            } else {
                dialog.dismiss();
            }
        }
    }

    public void onClick(View v) {
        // Reacts only to the about dialog's own OK button, and only while that dialog is showing.
        if ((about != null) && (about.isShowing())) {
            if (v.getId() == R.id.button_about_ok) {
                about.dismiss();
            }
        }
    }

    public void showEula() {
        // Built once, and not cancelable, so the user has to choose one of the two buttons.
        if (!eulaAccepted) {
            if (eula == null) {
                TextView message = new TextView(this);
                if (browserAvailable) {
                    message.setText(R.string.eula_text);
                } else {
                    message.setText(R.string.eula_text_noBrowser);
                }
                // LinkMovementMethod makes links in the EULA text clickable.
                message.setMovementMethod(LinkMovementMethod.getInstance());
                eula = new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher_round)
                    .setTitle(getRString(R.string.eula))
                    .setPositiveButton(getRString(R.string.accept), this)
                    .setNegativeButton(getRString(R.string.no_accept), this)
                    .setCancelable(false)
                    .setView(message).create();
            }
            if (!isFinishing()) {
                eula.show();
            }
        }
    }

    public void showUpdateDialog() {
        // The game is paused even when the dialog was already shown before.
        pauseGame();
        if (!updateDialogShown) {
            updateDialogShown = true;
            update = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher_round)
                .setTitle(getRString(R.string.update))
                .setPositiveButton(getRString(R.string.updateNow), this)
                .setNegativeButton(getRString(R.string.noUpdate), this)
                .setCancelable(false)
                .setMessage(getRString(R.string.updateText)).create();
            if (!isFinishing()) {
                update.show();
            }
        }
    }

    private void initialitzeRateDialog() {
        // The review request is asynchronous. reviewInfo stays null until it succeeds and is reset
        // to null on failure.
        manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            // We can get the ReviewInfo object
            if (task.isSuccessful()) {
                reviewInfo = task.getResult();
            } else {
                // There was some problem, continue regardless of the result.
                reviewInfo = null;
            }
        });
    }
    
    public void showRateDialog() {
        // Without a browser, a manager or a ready reviewInfo this does nothing. innerToIntro has
        // still marked the prompt as shown.
        if ((!isFinishing()) && (browserAvailable)) {
            if (manager != null) {
                if (reviewInfo != null) {
                    Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                    flow.addOnCompleteListener(task -> {
                    });
                }
            }
        }
    }

    public void showNewsDialog() {
        // A new dialog is built on every call. Its positive button goes to onClick, which does
        // nothing extra for it.
        news = new AlertDialog.Builder(this)
            .setIcon(R.mipmap.ic_launcher_round)
            .setTitle(getRString(R.string.news))
            .setPositiveButton(getRString(R.string.ok), this)
            .setCancelable(true)
            .setMessage(getRString(R.string.newsText)).create();
        if (!isFinishing()) {
            news.show();
        }
    }

    public void pauseGame() {
        // Does nothing while button set 1 is active. It pauses only a running game, so repeated
        // calls do no harm.
        if (!GameConstants.buttonSet1Active()) {
            if ((gameView.game != null) && (!gameView.game.isPaused)) {
                gameView.game.pause();
            }
        }
    }

    public void resumeGame() {
        // The mirror of pauseGame: it resumes only a paused game, under the same button-set
        // condition.
        if (!GameConstants.buttonSet1Active()) {
            if ((gameView.game != null) && (gameView.game.isPaused)) {
                gameView.game.resume();
            }
        }
    }

    public void innerShowAbout() {
        if (about == null) {
            // Used when no browser is present. The null listener lets the OK button simply close
            // the dialog.
            about = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher_round)
                .setTitle(getRString(R.string.about))
                .setPositiveButton("OK", null)
                .setMessage(getRString(R.string.aboutTextNoBrowser)).create();
        }
        if (!isFinishing()) {
            about.show();
        }
    }

    public void showAbout() {
        // The game is paused before either about dialog opens.
        pauseGame();
        if (browserAvailable) {
            showAboutDialog();
        } else {
            innerShowAbout();
        }
    }

    public void showConfirmation() {
        // Pauses first. onClick resumes on No and goes to the intro on Yes.
        pauseGame();
        if (confirm == null) {
            confirm = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher_round)
                .setTitle(getRString(R.string.confirm))
                .setPositiveButton(R.string.confirmYes, this)
                .setNegativeButton(R.string.confirmNo, this)
                .setCancelable(false)
                .setMessage(getRString(R.string.confirmText)).create();
        }
        if (!isFinishing()) {
            confirm.show();
        }
    }

    public void showMoreGames() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Uses the publisher link held in storage, or the default one when none is set.
            if (storage.publisher == null) {
                intent.setData(Uri.parse(storage.getDefaultPublisher()));
            } else {
                intent.setData(Uri.parse(storage.publisher));
            }
            startActivity(intent);
        } catch (Exception e) {
            showToast(getRString(R.string.optionNotAvailable));
        }
    }

    /**
     * Posts the load so that the WebViews are created and used on the UI thread, whatever thread
     * calls this.
     */
    public void outerLoadInternalAd() {
        if (loadInternalAdTask == null) {
            loadInternalAdTask = new LoadInternalAd();
        }
        relativeLayout.post(loadInternalAdTask);
    }

    /**
     * Create a WebView to be displayed in the AlertDialog as internal ad.
     */
    private WebView createWebView() {
        // JavaScript is enabled for the remote ad page. The client below records load state in the
        // activity's webview flags.
        WebView view = new WebView(this);
        view.getSettings().setLoadWithOverviewMode(true);
        view.getSettings().setUseWideViewPort(true);
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webviewLoading = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (GameConstants.SHOW_LOG) {
                    Log.i("DOTS2", "Internal ad has loaded: " + url);
                }
                // With Play services the target is storage.targetUrl, or the default if none is
                // set. Without them it is storage.downloadUrl when a targetUrl exists, or the
                // default otherwise.
                if (storage.playServicesAvailable) {
                    if (storage.targetUrl != null) {
                        currentTargetUrl = storage.targetUrl;
                    } else {
                        currentTargetUrl = storage.getDefaultTargetURL();
                    }
                } else {
                    if (storage.targetUrl != null) {
                        currentTargetUrl = storage.downloadUrl;
                    } else {
                        currentTargetUrl = storage.getDefaultTargetURL();
                    }
                }
                webviewLoaded = true;
                // Marks a fresh, unshown ad as ready for showInternalAd.
                webviewUsed = false;
                webviewLoading = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // An error also points the button at the default target, so the positive button
                // still has a link.
                webviewError = true;
                currentTargetUrl = storage.getDefaultTargetURL();
                if (GameConstants.SHOW_LOG) {
                    Log.i("DOTS2", "Internal ad failed to load: " + failingUrl);
                }
            }
        });
        return view;
    }

    private void loadInternalAd() {
        // The fallback page is loaded once and kept for the activity's lifetime.
        if (defaultWebview == null) {
            try {
                defaultWebview = new WebView(this);
                defaultWebview.getSettings().setLoadWithOverviewMode(true);
                defaultWebview.getSettings().setUseWideViewPort(true);
                defaultWebview.loadUrl(getRString(R.string.defaultWebviewFile));
                if (GameConstants.SHOW_LOG) {
                    Log.i("DOTS2", "Internal Ad: Default webView loading");
                }
            } catch (Exception e) {
                if (GameConstants.SHOW_LOG) {
                    Log.i("DOTS2", "Internal Ad: Exception in defaultWebView creation");
                }
                e.printStackTrace();
                webview = null;
            }
        }

        // The remote view is created once. webviewUsed is set so that the block below loads it at
        // once.
        if (webview == null) {
            try {
                webview = createWebView();
                webviewUsed = true;
            } catch (Exception e) {
                if (GameConstants.SHOW_LOG) {
                    Log.i("DOTS2", "Internal Ad: Exception ind webView creation");
                }
                e.printStackTrace();
                webview = null;
            }
        }

        // Reloads only after the last page was used, and clears the flags first. Example: first
        // call creates and loads the page, onPageFinished sets used to false, the dialog shows it,
        // a button sets used to true, and the next call reloads it.
        if ((webviewUsed) && (webview != null)) {
            webviewError = false;
            webviewLoading = false;
            webviewLoaded = false;
            if (storage.adUrl != null) {
                webview.loadUrl(storage.adUrl);
            } else {
                webview.loadUrl(storage.getDefaultAdURL());
            }
            if (GameConstants.SHOW_LOG) {
                Log.i("DOTS2", "Starting to load internal ad");
            }
        }
 }

    public void showInternalAd() {
        // The dialog is built on the first call only. Later calls show the same dialog with
        // whichever view it was given then.
        if (internalAd == null) {
            // The remote page is preferred when it loaded without error and has not been shown.
            // The positive button label depends on Play services availability.
            if ((webviewLoaded) && (!webviewError) && (webview != null)
                    && (!webviewUsed)) {
                if (storage.playServicesAvailable) {
                    internalAd = new AlertDialog.Builder(this)
                            .setIcon(R.mipmap.ic_launcher_round)
                            .setTitle(getRString(R.string.advertisement))
                            .setPositiveButton(getRString(R.string.getIt), this)
                            .setNegativeButton(getRString(R.string.noThanks), this)
                            .setCancelable(false)
                            .setView(webview).create();
                } else {
                    internalAd = new AlertDialog.Builder(this)
                            .setIcon(R.mipmap.ic_launcher_round)
                            .setTitle(getRString(R.string.advertisement))
                            .setPositiveButton(getRString(R.string.getItOnQualedex), this)
                            .setNegativeButton(getRString(R.string.noThanks), this)
                            .setCancelable(false)
                            .setView(webview).create();
                }

            } else {
                if (defaultWebview != null) {
                    if (GameConstants.SHOW_LOG) {
                        Log.i("DOTS2", "Internal Ad - Showing default WebView");
                    }
                    if (storage.playServicesAvailable) {
                        internalAd = new AlertDialog.Builder(this)
                                .setIcon(R.mipmap.ic_launcher_round)
                                .setTitle(getRString(R.string.advertisement))
                                .setPositiveButton(getRString(R.string.getIt), this)
                                .setNegativeButton(getRString(R.string.noThanks), this)
                                .setCancelable(false)
                                .setView(defaultWebview).create();
                    } else {
                        internalAd = new AlertDialog.Builder(this)
                                .setIcon(R.mipmap.ic_launcher_round)
                                .setTitle(getRString(R.string.advertisement))
                                .setPositiveButton(getRString(R.string.getItOnQualedex), this)
                                .setNegativeButton(getRString(R.string.noThanks), this)
                                .setCancelable(false)
                                .setView(defaultWebview).create();
                    }
                }
            }
        }

        // When neither view exists, internalAd stays null and nothing is shown here.
        if (!isFinishing()) {
            if (internalAd != null) {
                internalAd.show();
            }
        }
    }

    private boolean interstitialReady() {
        // Non-null means a loaded interstitial that has not been shown yet. The callbacks in
        // createInterstitial clear it.
        if (interstitial != null) {
            return true;
        }
        return false;
    }
    
    public void displayInterstitial() {
        // The same DisplayInterstitial is reused on every call, so its toggle alternates across
        // calls.
        if (displayInterstitialTask == null) {
            displayInterstitialTask = new DisplayInterstitial(this);
        }
        relativeLayout.post(displayInterstitialTask);
    }
    
    private void createAdRequest() {
        Bundle extras = new Bundle();
        // "max_ad_content_rating" with "G" limits every request to the general-audience rating.
        extras.putString("max_ad_content_rating", "G");
        // For non-adults the child-directed and under-age tags go into the global MobileAds
        // configuration. The adult branch leaves that configuration as it is.
        if (!ageVerification.userIsAdult()) {
            if (GameConstants.SHOW_LOG) {
                Log.i("DOTS2", "createAdRequest for child directed treatment");
            }
            RequestConfiguration requestConfig = new RequestConfiguration
                    .Builder()
                    .setTagForChildDirectedTreatment(1)
                    .setTagForUnderAgeOfConsent(1)
                    .build();
            MobileAds.setRequestConfiguration(requestConfig);
        } else {
            if (GameConstants.SHOW_LOG) {
                Log.i("DOTS2", "createAdRequest for adult treatment");
            }
        }

        if (!personalizedAdsAccepted) {
            // The "npa" extra asks the Mobile Ads SDK for non-personalized ads.
            extras.putString("npa", "1");
        }

        adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }

    public boolean  okToShowAds() {
        // All three conditions must hold: a browser, a valid age confirmation and ads accepted.
        if (browserAvailable) {
            if (ageVerification.confirmationIsValid()) {
                if (adsAccepted) {
                    return true;
                }
            }
        }
        return false;
    }



    private void  createOuterLayout() {
        relativeLayout = new RelativeLayout(this);
        relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // In portrait the banner is anchored at the top, in landscape at the right edge; gravity
        // records which was chosen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            gravity = Gravity.TOP;
            if (GameConstants.SHOW_LOG) {
                Log.i("DOTS2", "AdView in Portrait Orientation");
            }
        } else {
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            gravity = Gravity.RIGHT;
            if (GameConstants.SHOW_LOG) {
                Log.i("DOTS2", "AdView in Landscape Orientation");
            }
        }
        relativeLayout.setLayoutParams(relativeParams);
    }

    public void  createInterstitial() {
        // Loading is asynchronous. Every dismissal or failure to show clears the ad and starts the
        // next load, so at most one loaded interstitial is held.
        InterstitialAd.load(this,"YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitial = interstitialAd;
                        if (GameConstants.SHOW_LOG) {
                            Log.i("DOTS2", "Interstitial Ad was loaded");
                        }
                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                if (GameConstants.SHOW_LOG) {
                                    Log.i("DOTS2", "Interstitial Ad was dismissed");
                                }
                                // The next ad starts loading before the pending move runs.
                                interstitial = null;
                                createInterstitial();
                                switchToDesiredGameStatus();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                if (GameConstants.SHOW_LOG) {
                                    Log.i("DOTS2", "Interstitial Ad failed to show");
                                }
                                // The game must continue even if the ad cannot be shown. Otherwise
                                // it would stay in status 15. The failed ad is dropped and the
                                // next one requested.
                                interstitial = null;
                                createInterstitial();
                                switchToDesiredGameStatus();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                interstitial = null;
                                if (GameConstants.SHOW_LOG) {
                                    Log.i("DOTS2", "Interstitial Ad was shown");
                                }
                                // A new load starts as soon as the ad is on screen. The move waits
                                // for onAdDismissedFullScreenContent.
                                createInterstitial();
                                if (GameConstants.SHOW_LOG) {
                                    Log.i("DOTS2", "New Interstitial Ad created");
                                }
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // The interstitial wasn't loaded.
                        if (GameConstants.SHOW_LOG) {
                            Log.i("DOTS2", loadAdError.getMessage());
                        }
                        // No new load is started here. DisplayInterstitial falls back to the
                        // internal ad while interstitial is null.
                        interstitial = null;
                    }
                });
    }

    public void  createAd() {
        if (okToShowAds()) {
            // Mobile Ads is initialized on every createAd call that passes the check, with an
            // empty completion listener.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            // adView is cleared first, so a failure below leaves it null and callers skip addView.
            adView = null;
            try {
                adView = new AdView(this);
                adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                // Portrait uses the adaptive width from getAdSize; landscape uses the fixed BANNER
                // size.
                if (gravity == Gravity.TOP) {
                    adView.setAdSize(getAdSize());
                } else {
                    adView.setAdSize(AdSize.BANNER);
                }
                adView.setBackgroundColor(0xFFCCCCCC);
                adView.setLayoutParams(relativeParams);
                adView.setVisibility(View.VISIBLE);
                // The request must exist before loadAd; it also carries the consent and age
                // settings.
                createAdRequest();
                adView.loadAd(adRequest);
            } catch (Exception e) {
                showToast(getRString(R.string.optionNotAvailable));
                Log.e("DOTS2", "Exception in Ad Creation", e);
                e.printStackTrace();
            }
            try {
                // If creating the AdView failed before createAdRequest ran, the request is built
                // here so that the interstitial can still load.
                if (adRequest == null) {
                    createAdRequest();
                }
            } catch (Exception e) {
                showToast(getRString(R.string.optionNotAvailable));
                Log.e("DOTS2", "Exception in Ad Creation", e);
                e.printStackTrace();
            }
            try {
                if (adRequest != null) {
                    createInterstitial();
                }
            } catch (Exception e) {
                showToast(getRString(R.string.optionNotAvailable));
                Log.e("DOTS2", "Exception in Ad Creation", e);
                e.printStackTrace();
            }
        }
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The width in density-independent pixels: 1080 px at density 2.625 gives 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    private void actionAdConsentStatus(boolean createForm) {
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "Consent Status =" + String.valueOf(consentInformation.getConsentStatus()));
        }
        // UNKNOWN turns ads off. When the caller is not the consent-update path (createForm
        // false), consent is requested again.
        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
            adsAccepted = false;
            personalizedAdsAccepted = false;
            if (!createForm) {
                determineAdConsentStatus();
            }
        } else {
            // Any known status allows ads, but only OBTAINED and NOT_REQUIRED allow personalized
            // ones. REQUIRED, for example, gives adsAccepted true with the "npa" extra.
            adsAccepted = true;
            if ((consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) ||
                    (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED)) {
                personalizedAdsAccepted = true;
            } else {
                personalizedAdsAccepted = false;
            }
        }

        if (adsAccepted) {
            if (adView == null) {
                createAd();
                if (adView != null) {
                    relativeLayout.addView(adView);
                }
            } else {
                // An existing banner keeps running. Only the stored request is rebuilt, so the new
                // personalization flag applies from the next loadAd(adRequest) onward.
                createAdRequest();
            }
        }
    }

    private void determineAdConsentStatus() {
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "determining Ad Consent Status");
        }
        
        ConsentRequestParameters params;
        // The under-age-of-consent tag is false here; children never reach this path, because they
        // skip consent.
        params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        if (GameConstants.SHOW_LOG) {
                            Log.i("DOTS2", "Consent Info was updated");
                        }
                        // OBTAINED and NOT_REQUIRED are acted on at once. Otherwise a form is
                        // loaded when one is available, and if none is, the current status is
                        // acted on.
                        if ((consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) ||
                                (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED)) {
                            actionAdConsentStatus(true);
                        } else {
                            if (consentInformation.isConsentFormAvailable()) {
                                if (GameConstants.SHOW_LOG) {
                                    Log.i("DOTS2", "Consent Info was updated - loading Form");
                                }
                                loadConsentForm(false);
                            } else {
                                if (GameConstants.SHOW_LOG) {
                                    Log.i("DOTS2", "Consent Info was updated - actioning consent status");
                                }
                                actionAdConsentStatus(true);
                            }
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // A failed update is only logged. Ads stay off unless another path accepts
                        // them.
                        if (GameConstants.SHOW_LOG) {
                            Log.i("DOTS2", "determineAdConsentStatus - Form Error: " + formError.getMessage());
                        }
                    }
                });
    }

    public void loadConsentForm(boolean mustShow) {
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "loadConsentForm called");
        }
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        if (GameConstants.SHOW_LOG) {
                            Log.i("DOTS2", "loadConsentForm - Form loaded. Consent Status=" + String.valueOf(consentInformation.getConsentStatus()));
                        }
                        // The form is shown for REQUIRED or UNKNOWN, or whenever mustShow is true,
                        // which lets a caller reopen it after consent was given.
                        if ((consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED)
                                || (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN)
                                || mustShow) {
                            if (GameConstants.SHOW_LOG) {
                                Log.i("DOTS2", "loadConsentForm - show the form");
                            }
                            consentForm.show(Dots.this, new ConsentForm.OnConsentFormDismissedListener() {
                                @Override
                                public void onConsentFormDismissed(FormError formError) {
                                    // A form error reloads the form. A clean dismissal acts on the
                                    // new status with createForm false, so an UNKNOWN result asks
                                    // for consent again.
                                    if (formError != null) {
                                        // Reload the form after an error.
                                        if (GameConstants.SHOW_LOG) {
                                            Log.i("DOTS2", "loadConsentForm - Form dismissed. Show the form again. FormError=" + formError.getMessage());
                                        }
                                        loadConsentForm(false);
                                    } else {
                                        if (GameConstants.SHOW_LOG) {
                                            Log.i("DOTS2", "loadConsentForm - Form dismissed. Show the form again. FormError is null");
                                        }
                                        actionAdConsentStatus(false);
                                    }
                                }
                            });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // Handle the form loading error.
                        if (GameConstants.SHOW_LOG) {
                            Log.i("DOTS2", "loadConsentForm - Form Error: " + formError.getMessage());
                        }
                        // A form that fails to load only produces a toast, and consent stays as it
                        // was.
                        showToast(getRString(R.string.optionNotAvailable));
                    }
                });
    }

    public void showAdFreeDialog() {
        // A new dialog on every call. The field is reassigned so that onClick matches this
        // instance.
        goPaid = new AlertDialog.Builder(this)
            .setIcon(R.mipmap.ic_launcher_round)
            .setTitle(getRString(R.string.getFullVersion))
            .setPositiveButton(getRString(R.string.getNow), this)
            .setNegativeButton(getRString(R.string.noRate), this)
            .setCancelable(false)
            .setMessage(getRString(R.string.whyGet)).create();
        if (!isFinishing()) {
            goPaid.show();
        }
    }
    
    public void showMandatoryAdFreeDialog() {
        // Also built fresh on every call, with a button to stay with ads instead of declining.
        goMandatoryPaid = new AlertDialog.Builder(this)
            .setIcon(R.mipmap.ic_launcher_round)
            .setTitle(getRString(R.string.getFullVersion))
            .setPositiveButton(getRString(R.string.getNow), this)
            .setNegativeButton(getRString(R.string.stayWithAds), this)
            .setCancelable(false)
            .setMessage(getRString(R.string.whyGetMandatory)).create();
        if (!isFinishing()) {
            goMandatoryPaid.show();
        }
    }


    /**
     * Reloads an existing banner and makes it visible, or creates one when there is none.
     */
    private synchronized void  showAd() {
        if (okToShowAds()) {
            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
                adView.loadAd(adRequest);
            } else {
                createAd();
            }
        }
    }

    public void actionAgeVerificationStatus(boolean result) {
        // A false result takes the same path as a confirmed non-adult in onCreate: ads are allowed
        // at once. A true result asks for consent. An existing banner only gets a rebuilt request.
        if (!result) {
            adsAccepted = true;
            if (adView == null) {
                createAd();
                if (adView != null) {
                    relativeLayout.addView(adView);
                }
            } else {
                createAdRequest();
            }
        } else {
            determineAdConsentStatus();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves keys unconsumed, so they go on to the activity's onKeyDown.
        return false;
    }

    public class ChangeStatus implements Runnable {
        @Override
        public void run() {
            // This applies a status requested through desiredGameStatus, then syncs the two values
            // so the same transition does not run twice. A transition held by an interstitial keeps
            // its pending target for after the ad.
            if (GameConstants.desiredGameStatus != GameConstants.gameStatus) {
                // Maps the requested status onto its transition method. A requested game replays
                // with the current gameMode and REPLAY_LEVEL as the size.
                if (GameConstants.desiredGameStatus == GameConstants.IN_AFTER_GAME) {
                    toAfterGame();
                } else if (GameConstants.desiredGameStatus == GameConstants.IN_LEVEL_SELECT) {
                    toLevelSelect();
                } else if (GameConstants.desiredGameStatus == GameConstants.IN_INTRO) {
                	toIntro();
                } else if (GameConstants.desiredGameStatus == GameConstants.IN_GAME) {
                	toGame(GameConstants.gameMode, GameConstants.REPLAY_LEVEL);
                }
                if (!shouldDisplayInterstitial) {
                    GameConstants.desiredGameStatus = GameConstants.gameStatus;
                }
            }
        }
    }

    class VisibilityChange implements Runnable {
        public boolean visible;

        @Override
        public void run() {
            if (adView != null) {
            	// Shows the banner when asked to and it is not yet on screen, or whenever firstAd
            	// is set; in that case it also loads the first request.
            	if (((visible) && (!adView.isShown())) || (firstAd)) {
                    adView.setVisibility(View.VISIBLE);
                    if (firstAd) {
                        adView.loadAd(adRequest);
                        firstAd = false;
                    }
                    if (GameConstants.SHOW_LOG) {
                        Log.i("DOTS2", "Ad Changed to visible!");
                    }
                } else if ((!visible) && (adView.isShown()) ) {
                    adView.setVisibility(View.INVISIBLE);
                    if (GameConstants.SHOW_LOG) {
                        Log.i("DOTS2", "Ad Changed to not visible!");
                    }
                }
            } else {
                // Without a banner, this post tries to create one.
                createAd();
            }
        }
    }

    class HardVisibilityChange implements Runnable {
        @Override
        public void run() {
            // Unlike VisibilityChange, this always hides the banner, whatever the status.
            if (adView != null) {
                adView.setVisibility(View.INVISIBLE);
                if (GameConstants.SHOW_LOG) {
                    Log.i("DOTS2", "Ad Hard-Changed to invisible!");
                }
            }
        }
    }
    
    private class DisplayInterstitial implements Runnable {
        private boolean toggle;
        private Dots app;
                
        DisplayInterstitial(Dots app) {
        	this.app = app;
        }
        
        @Override
        public void run() {
            // Runs alternate. Odd runs set the interstitial status and show an ad; even runs
            // finish the pending move. Posting twice, for example, shows the ad and then switches.
            toggle = !toggle;
            if (toggle) {
                GameConstants.gameStatus = GameConstants.IN_INTERSTITIAL;
                // The internal ad replaces the interstitial when ads are not allowed or no
                // interstitial is loaded.
                if (okToShowAds()) {
                    if (interstitialReady()) {
                        if (GameConstants.SHOW_LOG) {
                            Log.i("DOTS2", "displayInterstitial: displayInterstitial() executed");
                        }
                        interstitial.show(app);
                    } else {
                        showInternalAd();
                    }
                } else {
                    if (GameConstants.SHOW_LOG) {
                        Log.i("DOTS2", "displayInterstitial: not ok to show Ads");
                    }
                    showInternalAd();
                }
            } else {
            	switchToDesiredGameStatus();
            }
        }
    }

    public class LoadInternalAd implements Runnable {
        @Override
        public void run() {
            // Runs on the UI thread because outerLoadInternalAd posts it to the root layout.
            loadInternalAd();
        }
    }
}
