/*
 * Holds the game's drawing and audio resources in one mutable object: paints, shaders, scaled
 * bitmaps, screen layout rectangles and a sound pool. It also holds the routines that draw shared
 * pieces such as the felt background, grid sticks, dots and the fading parchment message. init
 * must run first; it builds paints, rects, spinners and sounds and decodes the unscaled source
 * textures. GenerateScaledImages then lays out the button, score, play, intro and spinner areas
 * for one screen size and calls GenerateObjectBitmaps, while GenerateGameBitmaps and
 * GenerateIntroBitmaps scale cell-sized images once a cell size is known. Each generator caches
 * the size it last built for and rebuilds only when that size changes; releaseScaledBitmaps and
 * releaseAll recycle what was built and reset those caches.
 */
package com.qualedex.dots;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.view.Gravity;

import com.qualedex.framework.Sound;

import java.util.HashMap;
import java.util.Random;

/**
 * Fields are mostly public, so any holder of this object can read or overwrite layout values
 * between frames. Most of them stay null or zero until init and GenerateScaledImages have run.
 */
public class GraphicsConstants {
    /**
     * Layout mode for the control buttons, one of the three constants below. GenerateScaledImages
     * overwrites it on every rebuild, with NO_SPACE in landscape and SPACE_EVEN in portrait, so
     * the starting value only matters before the first layout.
     */
    private int CONTROL_BUTTON_SPACING = 1;
    private static final int CONTROL_BUTTON_SPACE_EVEN = 0;
    private static final int CONTROL_BUTTON_NO_SPACE = 1;
    private static final int CONTROL_BUTTON_PADDING = 2;
    /**
     * Sample string used only to size the control button font: GenerateScaledImages shrinks the
     * text until this string fits the button width minus 4 * padding. GO_MEASURE_TEXT and
     * SPINNER_MEASURE_TEXT do the same job for the start button and the spinner text.
     */
    private final String CONTROL_BUTTON_MEASURE_TEXT = "-ZUR\u00FCCK-";
    public boolean gameDisplayIsReady = false;
    private final String GO_MEASURE_TEXT = "-START-";
    private final String SPINNER_MEASURE_TEXT = "---------------";
    /**
     * Size of spinnerBitmap, which is twice the width of one spinner row and the same height.
     * Layout sets these before GenerateObjectBitmaps allocates the bitmap from them.
     */
    public int spinnerWidth = 0;
    public int spinnerHeight = 0;
    /**
     * Width over height for control buttons; with 1.5, a button 120 pixels high is 180 pixels
     * wide.
     */
    private final float controlButtonAspectRatio = 1.5f;
    public Random random;
    /**
     * Decode options set in init: RGB_565 stores two bytes per pixel and has no alpha channel, and
     * dithering is on. Bitmaps decoded without these options, such as the explosion sheet and the
     * felt, wood and bar textures, keep the platform default config instead.
     */
    private BitmapFactory.Options bitmapOptions;
    /**
     * Screen size the scaled images were last built for, so GenerateScaledImages skips all work
     * when it is called again with the same size. init sets -1 and invalidateScaledImages sets 0,
     * and neither ever matches a valid positive size.
     */
    public int old_width = 0;
    public int old_height = 0;
    /**
     * True only after a complete GenerateScaledImages pass; that pass clears it at its start, and
     * releaseScaledBitmaps clears it as well.
     */
    public boolean imagesCreated = false;
    public boolean gameBitmapsGenerated = false;
    /**
     * Loading progress from 0 to 100. plusPercent advances it, releaseScaledBitmaps resets it, and
     * GenerateScaledImages forces it to 100 at the end. grey also reads it to pick its fill shade.
     */
    public float scalingPercent = 0;
    /**
     * Step size for plusPercent: each call adds 2.4, so 41 calls reach 98.4 and the 42nd is capped
     * at 100.
     */
    private final float singlePercent = 2.4f;
    /**
     * Cell size GenerateGameBitmaps last built for; releaseScaledBitmaps sets columnWidth back to
     * 0 so that the next call rebuilds.
     */
    private int columnWidth = 0;
    private int rowHeight = 0;

    /**
     * Number of explosion sheets. init fills index 0 only, with a 4 by 4 grid that gives
     * MAX_EXPLOSION_FRAMES = 16 frames.
     */
    public final int EXPLOSIONS = 1;
    public final int MAX_EXPLOSION_FRAMES = 16;
    public int gameWidth = 0;
    public int gameHeight = 0;
    public int gameXOffset = 0;
    public int gameYOffset = 0;
    public int playfieldWidth = 0;
    public int playfieldHeight = 0;
    public int playfieldXOffset = 0;
    public int playfieldYOffset = 0;
    public int playfieldInnerXOffset = 0;
    public int playfieldInnerYOffset = 0;
    public int playfieldColumnWidth = 0;
    public int playfieldRowHeight = 0;
    public int scoreBoardWidth = 0;
    public int scoreBoardHeight = 0;
    public int scoreBoardXOffset = 0;
    public int scoreBoardYOffset = 0;
    public int buttonBoardWidth = 0;
    public int buttonBoardHeight = 0;
    public int buttonBoardXOffset = 0;
    public int buttonBoardYOffset = 0;
    /**
     * Intro board geometry, set by GenerateScaledImages: the bottom 40 percent of the game height.
     * It spans the full width in portrait and the width to the right of the button board in
     * landscape, and holds introBoardColumns square fields of introBoardFieldSize.
     */
    public int introBoardWidth;
    public int introBoardHeight;
    public int introBoardXOffset;
    public int introBoardYOffset;
    public int introBoardColumns;
    public int introBoardFieldSize;
    //  Explosion frames are laid out 4x4 in the source bitmap

    public Bitmap logoBitmap;
    public Bitmap backgroundBitmap;
    public Bitmap scoreBoardBitmap;
    /**
     * Twelve star frames in each array. GenerateStars fills starBitmap at full size and
     * miniStarBitmap at a third of the width, and GenerateMiniStars refills miniStarBitmap at its
     * own size, so whichever of the two runs later decides miniStarBitmap.
     */
    public Bitmap[] starBitmap;
    public Bitmap[] miniStarBitmap;
    Bitmap tempStarBitmap;
    Bitmap tempMiniStarBitmap;
    /**
     * Unscaled explosion sprite sheets decoded by init; GenerateExplosions cuts each sheet into
     * frames stored as exploBitmap[sheet][frame].
     */
    public Bitmap[] explosions;
    public Bitmap[][] exploBitmap;
    public int exploXOffset;
    public int exploYOffset;
    /**
     * Per sheet: the frame count and the columns and rows of its grid. EXPLOSION_X times
     * EXPLOSION_Y must not exceed MAX_EXPLOSION_FRAMES, or the reversed frame index in
     * GenerateExplosions leaves the bounds of exploBitmap.
     */
    public int[] EXPLOSION_FRAMES;
    public int[] EXPLOSION_X;
    public int[] EXPLOSION_Y;
    public Bitmap buttonOnBitmap;
    public Bitmap buttonOffBitmap;
    public Bitmap buttonBitmap;
    public Bitmap upBitmap;
    public Bitmap upBitmapOn;
    public Bitmap downBitmap;
    public Bitmap downBitmapOn;
    public Bitmap leftBitmap;
    public Bitmap leftBitmapOn;
    public Bitmap rightBitmap;
    public Bitmap rightBitmapOn;
    public static final int BOARD_BUTTON_HIGHLIGHT_DURATION = 200;		    //	200 Milliseconds
    /**
     * One counter per board button, allocated and zeroed by init.
     */
    public int[] boardButtonHighlightCount;
    public Bitmap okBitmap;
    public Bitmap okBitmapOn;
    public Bitmap spinnerBitmap;
    /**
     * Canvas over spinnerBitmap, created in GenerateObjectBitmaps, which paints the score board
     * texture into both halves.
     */
    public Canvas spinnerCanvas;
    public Bitmap xBitmap;
    public Bitmap xBitmapSmall;
    public Bitmap xBitmapBoard;
    public Bitmap xIntroBitmap;
    public Bitmap oIntroBitmap;
    public Bitmap bombIntroBitmap;
    public Bitmap oBitmap;
    public Bitmap oBitmapSmall;
    public Bitmap oBitmapBoard;
    public Bitmap textBitmap1;
    public Bitmap textBitmap2;
    public Bitmap loadingBitmap;
    public Bitmap parchmentBitmap;
    public Bitmap leftArrowBitmap;
    public Bitmap rightArrowBitmap;
    public Bitmap vStickBitmap;
    public Bitmap hStickBitmap;
    private Bitmap borderStickBitmap;
    public Bitmap dotBitmap;
    public Bitmap bombBitmap;
    public Bitmap androidcanBitmap;
    public Bitmap woodBitmap;
    public Bitmap filzBitmap;
    public Bitmap barBitmap;
    public static final int HIGHLIGHT_PULSE_DURATION = 800;			        //	800 Milliseconds
    public static final int SPINNER_DURATION = 200;
    public Paint cPaint;
    public Paint highlightPaint;
    public Paint introPaint;
    public Paint introPaintYellow;
    public Paint introPaintRed;
    public Paint xPaint;
    public Paint oPaint;
    public static final int FLASH_FILTER_COUNT = 20;
    /**
     * FLASH_FILTER_COUNT colour filters built at the end of init. The first half adds an offset
     * that grows with the index; the second half adds an equal grey offset that shrinks toward the
     * last index.
     */
    public LightingColorFilter[] flashFilter;
    public Paint flashPaint;
    public Paint textPaintinGame;
    public Paint textShaderPaintinGame1;
    public Paint textShaderPaintinGame2;
    public Paint transparentPaint;
    public Paint loadingPaint;
    public Paint standardBitmapPaint;
    public Paint logoPaint;
    public Paint borderPaint;
    public static final int EXPLOSION_DURATION = 600;		                //	0.6 Seconds
    public Canvas textCanvas1;
    public Canvas textCanvas2;
    public Canvas backgroundCanvas;
    public Bitmap bufferBitmap;
    public Canvas bufferCanvas;
    public static final int STAR_BITMAPS = 12;
    public static final int STAR_DURATION = 500;
    public Paint starPaint;
    public Star[] stars;
    public StationaryStar star1;
    public StationaryStar star2;
    /**
     * Each array holds 40 diagonal gradients that differ only in their start offset, so stepping
     * through the indices shifts the stripes along the diagonal.
     */
    public Shader[] blinkShader;
    public Shader[] blinkShader2;
    public Shader[] blinkShader3;
    public static final int BLINK_SHADER_COUNT = 40;
    public static final int BLINK_SHADER_COUNT2 = 40;
    public static final int BLINK_SHADER_DURATION = 1200;               //  1.2 Seconds
    public Paint redHighlightPaint;
    public Paint redBorderPaint;
    public Paint numberPaint;
    public static final int FLASH_FACTOR = 100;
    /**
     * init sets these from the FLASH_ and HIGHLIGHT_ constants, and this class writes them nowhere
     * else.
     */
    public int flashFactor;
    public float flashInterval;
    public float flashDirection;
    public static final int HIGHLIGHT_FACTOR = 100;
    public int highlightFactor;
    public float highlightInterval;
    public float highlightDirection;
    public static final float FLASH_INTERVAL = 0.8f;
    public static final float HIGHLIGHT_INTERVAL = 0.2f;
    public boolean surfaceExists = false;
    //  Parchment text
    private long fadeCounter;
    /**
     * Fade state of the parchment. fadeCounter runs from 0 to FADE_TIME milliseconds and scales
     * the parchment alpha; fadeDirection is 1 while fading in and -1 while fading out; inFade is
     * true while the counter is moving.
     */
    private int fadeDirection;
    private boolean inFade;
    /**
     * Number of entries in parchmentLines. It also divides the parchment height into lineHeight
     * rows in GenerateObjectBitmaps.
     */
    private final int PARCHMENT_LINES = 5;
    /**
     * Number of the story text on screen, where 0 means none. It lags behind story.displayText
     * during a fade-out and drops to 0 only when that fade ends.
     */
    private int currentText = 0;
    private final int PARCHMENT_ALPHA = 255;
    private final int PARCHMENT_ALPHA_TEXT = 180;
    private final int FADE_TIME = 333;
    /**
     * Refilled by story.setText on each frame that draws the parchment.
     */
    private String[] parchmentLines;
    private float parchmentTextSize;
    private int parchmentXOffset;
    private int parchmentYOffset;
    private int lineHeight;
    private int paddingX;
    private int bitmapWidth;
    private int gravity;
    /**
     * parchmentAreaWidth, parchmentAreaHeight, parchmentAreaX and parchmentAreaY hold the area the
     * parchment is placed in for the current frame.
     */
    private int parchmentAreaWidth;
    private int parchmentAreaHeight;
    private int parchmentAreaX;
    private int parchmentAreaY;
    /**
     * Arguments captured when a text was first shown. They are replayed during its fade-out, so
     * the fading parchment keeps the old words even if callers already pass new ones.
     */
    private String append1Buffer;
    private String append2Buffer;
    private int whoWonBuffer;
    /**
     * The whoWon value actually used for the current frame: the buffered value during a fade-out,
     * the argument otherwise.
     */
    private int whoWonDecider;
    private Canvas tempParchmentCanvas;
    public Paint shadowPaint;                                           //  Adds a shadow effect
    /**
     * grey keeps its last shade in grey_value across calls, while previous_grey and internal_grey
     * are scratch values within one call. init starts grey_value at 255.
     */
    public int grey_value;
    private int previous_grey;
    private int internal_grey;
    public Paint parchmentTextPaint;
    public Paint challengeTextPaint;
    public Paint introTextPaint;
    public Paint shaderTextPaint;
    public Paint bigTextPaint;
    public Paint spinnerTextPaint;
    public Paint spinnerShaderPaint;
    public Paint controlButtonGreenTextPaint;
    public Paint controlButtonGreenShaderPaint;
    public Paint controlButtonTextPaint;
    public Paint controlButtonShaderPaint;
    public Paint startShaderPaint;
    public float controlButtonTextSize;
    public float spinnerTextSize;
    public float bigTextSize;
    public float goButtonTextSize;
    public float introTextSize;
    public float gameTextSize;
    /**
     * Both start at 4 and 2 and are converted by init to pixels for 4 and 2 density-independent
     * units, rounded, so density 2 gives 8 and 4. Anything built in init before that conversion
     * uses the starting values.
     */
    public int padding = 4;
    public int small_padding = 2;
    public Paint overlayPaint;
    public Paint overlayPaint2;
    public Paint pausePaint;
    /**
     * Hit and draw rectangles, allocated in init and set by GenerateScaledImages. Index 0 of each
     * also fixes the size of the button bitmaps in GenerateObjectBitmaps.
     */
    public Rect[] controlButton;
    public Rect[] boardButton;
    public Rect goButton;
    public Rect[] controlRect;
    public Rect[] boardRect;
    /**
     * Scratch rects shared by drawFilz, drawBars and GenerateObjectBitmaps; their contents are
     * meaningful only within one call.
     */
    private Rect srcRect;
    private Rect dstRect;
    /**
     * Scratch rects for clear and clearAsynch. Their null state after releaseAll is what makes
     * those two methods do nothing.
     */
    private Rect clearSrcRect;
    private Rect clearDstRect;
    private BitmapShader filzShader;
    private BitmapShader woodShader;
    public Paint shaderPaint;
    public Paint woodShaderPaint;
    /**
     * Four spinners built in init. Each has its own title and value texts, and its rectangles sit
     * at the same index of spinnerRect, spinnerHeadingRect, leftSpinnerButton, rightSpinnerButton
     * and controlRect.
     */
    public Spinner spinner[];
    public Paint spinnerBorderPaint;
    public Paint startBorderPaint;
    public Paint parchmentPaint;
    public Rect spinnerRect[];
    public Rect spinnerHeadingRect[];
    public Rect[] leftSpinnerButton;
    public Rect[] rightSpinnerButton;
    public boolean stopAllSounds;
    /**
     * Set by init and not changed anywhere in this class; it picks the bar texture and every
     * orientation branch of the layout.
     */
    public boolean portrait_mode;
    public Story story;
    //  Sounds
    public boolean playWelcomeSound = false;
    public boolean playConflictSound = false;
    public boolean playWonSound = false;
    public boolean playLevelCompleteSound = false;
    public boolean playClingSound = false;
    public boolean playClickSound = false;
    public boolean playBeatSound = false;
    public boolean playOrganSound = false;
    public boolean playBombSound = false;
    public boolean playBeachSound = false;
    public boolean playSirenOneSecSound = false;
    public boolean playSirenOnehalfSecSound = false;
    public boolean playSirenTwoSecSound = false;
    public Sound welcomeSound;
    //  Sound Pool
    public SoundPool soundPool;
    /**
     * Keys into soundPoolMap, which maps each key to the sample id returned by SoundPool.load.
     */
    public final int CONFLICT_SOUND = 100;
    public final int WON_SOUND = 101;
    public final int LEVEL_COMPLETE_SOUND = 102;
    public final int CLING_SOUND = 103;
    public final int CLICK_SOUND = 104;
    public final int BEAT_SOUND = 105;
    public final int ORGAN_SOUND = 106;
    public final int BOMB_SOUND = 107;
    public final int BEACH_SOUND = 108;
    public HashMap<Integer, Integer> soundPoolMap;
    public int defaultVolume;
    public final Typeface FONT_ARIAL_BOLD = Typeface.create("Arial", Typeface.BOLD);

    /**
     * Advances loading progress by singlePercent and clamps it at 100. Example: at 97.6 the sum is
     * 100.0, which is not below 100, so the value becomes exactly 100.
     */
    private void plusPercent() {
        if (scalingPercent + singlePercent < 100) {
            scalingPercent = scalingPercent + singlePercent;
        } else {
            scalingPercent = 100;
        }
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "Scaling Percent=" + String.valueOf(scalingPercent));
        }
    }

    /**
     * Weighted step: plusPercent(8) adds 8 * 2.4 = 19.2, once for each of the two full-screen
     * bitmaps in GenerateScaledImages.
     */
    private void plusPercent(float multiplier) {
        if (scalingPercent + multiplier * singlePercent < 100) {
            scalingPercent = scalingPercent + multiplier * singlePercent;
        } else {
            scalingPercent = 100;
        }
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "Scaling Percent=" + String.valueOf(scalingPercent));
        }
    }

    /**
     * Stops only the looping welcome music and leaves pooled effects untouched.
     */
    public void stopSounds() {
        if (GameConstants.SHOW_LOG) {
            Log.i("GAME", "stopSounds()");
        }
        if (welcomeSound != null) {
            welcomeSound.stop();
        }
    }

    /**
     * With total false only the welcome sound is released and the pool stays loaded. With total
     * true every pooled sample is unloaded, the pool released and both nulled, so initSounds must
     * run again before any pooled sound plays. Requires initSounds to have run.
     */
    public void releaseSounds(boolean total) {
        if (GameConstants.SHOW_LOG) {
            Log.i("GAME", "releaseSounds()");
        }
        playWelcomeSound = false;
        if (welcomeSound != null) {
            welcomeSound.release();
        }
        // Each sample is unloaded by the id stored in initSounds before the pool itself is
        // released. A second total release without initSounds in between would dereference the
        // nulled pool and map.
        if (total) {
            soundPool.unload(soundPoolMap.get(CONFLICT_SOUND));
            soundPool.unload(soundPoolMap.get(WON_SOUND));
            soundPool.unload(soundPoolMap.get(LEVEL_COMPLETE_SOUND));
            soundPool.unload(soundPoolMap.get(CLING_SOUND));
            soundPool.unload(soundPoolMap.get(CLICK_SOUND));
            soundPool.unload(soundPoolMap.get(BEAT_SOUND));
            soundPool.unload(soundPoolMap.get(ORGAN_SOUND));
            soundPool.unload(soundPoolMap.get(BOMB_SOUND));
            soundPool.unload(soundPoolMap.get(BEACH_SOUND));
            soundPool.release();
            soundPool = null;
            soundPoolMap = null;
        }
    }

    /**
     * Creates the welcome track, then a pool for up to four simultaneous streams on the music
     * stream, and queues the nine effect samples. SoundPool.load is asynchronous, so a sample may
     * not be playable right after this returns.
     */
    public void initSounds(Context context) {
        if (GameConstants.SHOW_LOG) {
            Log.i("GAME", "initSounds()");
        }
        stopAllSounds = false;
        playWelcomeSound = false;
        welcomeSound = new Sound(context, R.raw.africans, true, 1.0f);
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new HashMap<>();
        soundPoolMap.put(CONFLICT_SOUND, soundPool.load(context, R.raw.conflict, 1));
        soundPoolMap.put(WON_SOUND, soundPool.load(context, R.raw.won, 1));
        soundPoolMap.put(LEVEL_COMPLETE_SOUND, soundPool.load(context, R.raw.bell1, 1));
        soundPoolMap.put(CLING_SOUND, soundPool.load(context, R.raw.cling, 1));
        soundPoolMap.put(CLICK_SOUND, soundPool.load(context, R.raw.click, 1));
        soundPoolMap.put(BEAT_SOUND, soundPool.load(context, R.raw.beat, 1));
        soundPoolMap.put(ORGAN_SOUND, soundPool.load(context, R.raw.organ, 1));
        soundPoolMap.put(BOMB_SOUND, soundPool.load(context, R.raw.bomb, 1));
        soundPoolMap.put(BEACH_SOUND, soundPool.load(context, R.raw.beach, 1));
        defaultVolume = 1;
    }

    /**
     * Hides the parchment at once, without a fade-out. If story.displayText is still non-zero, the
     * next drawParchmentText call shows it again with a fresh fade-in.
     */
    public void clearParchmentText() {
        inFade = false;
        currentText = 0;
    }

    /**
     * Also true while a fade-out is still running, because currentText is cleared only when the
     * fade ends.
     */
    public boolean parchmentIsDisplayed() {
        return (currentText != 0);
    }

    /**
     * Called once per frame, with the elapsed milliseconds in duration. It first compares
     * currentText with story.displayText to start or reverse a fade, then advances the fade, then
     * draws the parchment and its text lines. For text 2 it also draws the X or O board bitmap
     * chosen by whoWon, between two stars.
     */
    public void drawParchmentText(Canvas tempCanvas, long duration, String append1, String append2, int whoWon) {
        if (currentText != story.displayText) {
            // The text was removed: start a fade-out from full alpha, or, if a fade is already
            // running, reverse it from the counter's current value.
            if (story.displayText == 0) {
                if (!inFade) {
                    fadeCounter = FADE_TIME;
                }
                fadeDirection = -1;
                inFade = true;
                if (GameConstants.SHOW_LOG) {
                    Log.i("DOTS2", "Parchment Text - Fade Out - FadeTime=" + String.valueOf(fadeCounter));
                }
            } else if (inFade) {
                fadeDirection = 1;
                if (GameConstants.SHOW_LOG) {
                    Log.i("DOTS2", "Parchment Text - Re-Fade In");
                }
            } else {
                // A fade-in starts only when nothing was shown; switching straight from one text
                // to another replaces the words without a new fade.
                if (currentText == 0) {
                    fadeCounter = 0;
                    fadeDirection = 1;
                    inFade = true;
                    if (GameConstants.SHOW_LOG) {
                        Log.i("DOTS2", "Parchment Text - Fade In");
                    }
                }
                // The append strings and whoWon are buffered here so that a later fade-out can
                // still draw them.
                currentText = story.displayText;
                append1Buffer = append1;
                append2Buffer = append2;
                this.whoWonBuffer = whoWon;
            }
        }
        if (inFade) {
            // Example: fading in at 16 milliseconds per frame moves fadeCounter through 0, 16, 32
            // and so on. After 21 frames it reaches 336, is clamped to 333 and the fade ends.
            fadeCounter += fadeDirection * duration;
            if (fadeCounter > FADE_TIME) {
                fadeCounter = FADE_TIME;
                inFade = false;
            } else if (fadeCounter <= 0) {
                fadeCounter = 0;
                currentText = 0;
                inFade = false;
            }
            // Alpha scales linearly with the counter: at 166 of 333 the parchment gets round(255 *
            // 166 / 333) = 127 and the text round(180 * 166 / 333) = 90.
            parchmentPaint.setAlpha(Math.round(PARCHMENT_ALPHA * fadeCounter / (float) FADE_TIME));
            parchmentTextPaint.setAlpha(Math.round(PARCHMENT_ALPHA_TEXT * fadeCounter / (float) FADE_TIME));
        }
        // Outside a fade the paint alphas keep their last values: full alpha after a completed
        // fade-in, or the 250 and 180 that init sets.
        if (currentText != 0) {
            gravity = Gravity.TOP;
            // Level select and intro screens place the parchment within the whole game area; all
            // other states use the playfield.
            if (GameConstants.gameStatus == GameConstants.IN_LEVEL_SELECT || GameConstants.gameStatus == GameConstants.IN_INTRO) {
                parchmentAreaWidth = gameWidth;
                parchmentAreaHeight = gameHeight;
                parchmentAreaX = gameXOffset;
                parchmentAreaY = gameYOffset;
            } else {
                parchmentAreaWidth = playfieldWidth;
                parchmentAreaHeight = playfieldHeight;
                parchmentAreaX = playfieldXOffset;
                parchmentAreaY = playfieldYOffset;
            }
            // bitmapWidth is the parchment width less padding on both sides. It is the width used
            // for horizontal centring and for text fitting.
            bitmapWidth = parchmentBitmap.getWidth() - (2 * padding);
            //  While fading out, keep showing the buffered texts
            if (inFade && fadeDirection < 0) {
                // story.setText fills parchmentLines for text number currentText and returns a
                // Gravity value that places the parchment vertically.
                gravity = story.setText(parchmentLines, currentText, append1Buffer, append2Buffer, this.whoWonBuffer);
                whoWonDecider = this.whoWonBuffer;
            } else {
                gravity = story.setText(parchmentLines, currentText, append1, append2, whoWon);
                whoWonDecider = whoWon;
            }
            // TOP sits padding below the area's top, BOTTOM sits padding above its bottom, and any
            // other value centres vertically. A 432-pixel parchment in a 720 area centres at parchmentAreaY + 144.
            if (gravity == Gravity.TOP) {
                parchmentYOffset = parchmentAreaY + padding;
            } else if (gravity == Gravity.BOTTOM) {
                parchmentYOffset = parchmentAreaY + parchmentAreaHeight - parchmentBitmap.getHeight() - padding;
            } else {
                parchmentYOffset = parchmentAreaY + ((parchmentAreaHeight - parchmentBitmap.getHeight()) / 2);
            }
            // Example: an area 576 wide at x 0 with a bitmapWidth of 444 gives parchmentXOffset =
            // (576 - 444) / 2 = 66.
            parchmentXOffset = parchmentAreaX + ((parchmentAreaWidth - bitmapWidth) / 2);
            tempCanvas.drawBitmap(parchmentBitmap, parchmentXOffset, parchmentYOffset, parchmentPaint);
            // Fitting starts from lineHeight. The first setTextSize uses lineHeight minus twice
            // small_padding, and each shrink step below sets parchmentTextSize minus 0.5.
            parchmentTextSize = lineHeight;
            parchmentTextPaint.setTextSize(parchmentTextSize - 2 * small_padding);
            //  Shrink the text until every line fits the parchment
            for (int i = 0; i < PARCHMENT_LINES; i++) {
                // The width limit is 210/240 of bitmapWidth, so with a bitmapWidth of 444 a line
                // may be at most 388.5 pixels wide.
                while (parchmentTextPaint.measureText(parchmentLines[i]) > ((bitmapWidth * 210) / 240)) {
                    parchmentTextSize -= 0.5f;
                    parchmentTextPaint.setTextSize(parchmentTextSize);
                }
            }
            paddingX = (Math.round((parchmentBitmap.getHeight() * 200 / 240f) / PARCHMENT_LINES - parchmentTextSize));
            if (paddingX < 0) {
                paddingX = 0;
            }
            // Each line is centred in a band that starts 34/839 of the parchment width in and
            // spans 760/839 of bitmapWidth. Its baseline sits lineHeight * (i + 1) below a top
            // inset of 85/623 of the parchment height, raised by a quarter of the text size.
            for (int i = 0; i < PARCHMENT_LINES; i++) {
                tempCanvas.drawText(parchmentLines[i],
                        parchmentXOffset + parchmentBitmap.getWidth() * 34 / 839f + (bitmapWidth * 760 / 839f - parchmentTextPaint.measureText(parchmentLines[i])) / 2,
                        parchmentYOffset + parchmentBitmap.getHeight() * 85 / 623f + lineHeight * (i + 1) - (parchmentTextSize / 4), parchmentTextPaint);
            }
            // Text 2 adds a board bitmap in the third line slot, two lineHeights below the top
            // inset and centred horizontally. PLAYER1 picks the X version with xPaint, PLAYER2 the
            // O version with oPaint, and any other value draws no bitmap.
            if (currentText == 2) {
                if (whoWonDecider == GameConstants.PLAYER1) {
                    tempCanvas.drawBitmap(xBitmapBoard, parchmentXOffset + ((parchmentBitmap.getWidth() - xBitmapBoard.getWidth()) / 2), parchmentYOffset + parchmentBitmap.getHeight() * 85 / 623f + 2 * lineHeight, xPaint);
                } else if (whoWonDecider == GameConstants.PLAYER2) {
                    tempCanvas.drawBitmap(oBitmapBoard, parchmentXOffset + ((parchmentBitmap.getWidth() - oBitmapBoard.getWidth()) / 2), parchmentYOffset + parchmentBitmap.getHeight() * 85 / 623f + 2 * lineHeight, oPaint);
                }
                if (whoWonDecider != 5) {
                    // The stars are created once, on first use, to the left and right of the
                    // xBitmapBoard slot, and they keep the position computed then on every later
                    // frame.
                    if (star1 == null) {
                        star1 = new StationaryStar(this);
                        star1.set(parchmentXOffset + (parchmentBitmap.getWidth() - xBitmapBoard.getWidth()) / 2 - miniStarBitmap[0].getWidth(),
                                Math.round(parchmentYOffset + parchmentBitmap.getHeight() * 85 / 623f + 2 * lineHeight));
                        star2 = new StationaryStar(this);
                        star2.set(parchmentXOffset + (parchmentBitmap.getWidth() - xBitmapBoard.getWidth()) / 2 + xBitmapBoard.getWidth(),
                                Math.round(parchmentYOffset + parchmentBitmap.getHeight() * 85 / 623f + 2 * lineHeight));
                    }
                    // Both stars advance their animation by the frame duration each time they are
                    // drawn.
                    star1.draw(tempCanvas, duration);
                    star2.draw(tempCanvas, duration);
                }
            }
        }
    }

    /**
     * Paints in layers: felt over the whole canvas, wood under the button board, then the edge
     * bars on top.
     */
    public void drawGameBackground(Canvas tempCanvas) {
        //  Apply filzShader
        drawFilz(tempCanvas);
        //  Apply woodShader
        drawControlBarBackground(tempCanvas);
        drawBars(tempCanvas);
    }

    /**
     * Same layers as drawGameBackground, plus wood under the score board before the bars.
     */
    public void drawGameBackground2(Canvas tempCanvas) {
        //  Apply filzShader
        drawFilz(tempCanvas);
        //  Apply woodShader
        drawControlBarBackground(tempCanvas);
        drawBoardButtonBackground(tempCanvas);
        drawBars(tempCanvas);
    }

    /**
     * Created on first use and reused on every later call, so the two wood-drawing methods
     * allocate no Rect per frame.
     */
    private Rect controlBarBackgroundRect;
    private Rect boardButtonBackgroundRect;

    public void drawControlBarBackground(Canvas tempCanvas) {
        if (controlBarBackgroundRect == null) {
            controlBarBackgroundRect = new Rect();
        }
        // The board bounds are read fresh on every call, so the wood follows the latest layout.
        controlBarBackgroundRect.set(buttonBoardXOffset, buttonBoardYOffset, buttonBoardXOffset + buttonBoardWidth, buttonBoardYOffset + buttonBoardHeight);
        tempCanvas.drawRect(controlBarBackgroundRect, woodShaderPaint);
    }

    public void drawBoardButtonBackground(Canvas tempCanvas) {
        if (boardButtonBackgroundRect == null) {
            boardButtonBackgroundRect = new Rect();
        }
        boardButtonBackgroundRect.set(scoreBoardXOffset, scoreBoardYOffset, scoreBoardXOffset + scoreBoardWidth, scoreBoardYOffset + scoreBoardHeight);
        tempCanvas.drawRect(boardButtonBackgroundRect, woodShaderPaint);
    }

    /**
     * Tiles the felt shader over the whole canvas. It reuses the shared scratch rect dstRect, which
     * init must have created.
     */
    public void drawFilz(Canvas tempCanvas) {
        // The felt pattern repeats from the canvas origin, because a BitmapShader is anchored to
        // canvas coordinates, not to the rect being filled.
        dstRect.set(0, 0, tempCanvas.getWidth(), tempCanvas.getHeight());
        tempCanvas.drawRect(dstRect, shaderPaint);
    }

    /**
     * Centres helperBitmap in cell (x, y). The centring term uses integer division before
     * conversion to float: an 80-pixel cell with a 60-pixel bitmap puts it 10 pixels in, and an
     * odd gap of 21 also gives 10.
     */
    public void drawField(Canvas tempCanvas, Bitmap helperBitmap, int x, int y, Paint helperPaint) {
        float tempX = playfieldXOffset + playfieldInnerXOffset + x * playfieldColumnWidth + (playfieldColumnWidth - helperBitmap.getWidth()) / 2;
        float tempY = playfieldYOffset + playfieldInnerYOffset + y * playfieldRowHeight + (playfieldRowHeight - helperBitmap.getHeight()) / 2;
        tempCanvas.drawBitmap(helperBitmap, tempX, tempY, helperPaint);
    }

    /**
     * Scratch field chosen anew on each drawBorder call.
     */
    private Paint borderStickPaint;

    /**
     * Draws a stick on one side of cell (x, y). LEFT and RIGHT use the vertical stick centred on
     * column line x or x + 1; UP and DOWN use the horizontal stick centred on row line y or y + 1;
     * isFlash switches to flashPaint. Any other direction draws nothing but still updates
     * borderStickBitmap and borderStickPaint.
     */
    public void drawBorder(Canvas tempCanvas, int x, int y, int direction, boolean isFlash) {
        if (direction == GameConstants.LEFT || direction == GameConstants.RIGHT) {
            borderStickBitmap = vStickBitmap;
        } else {
            borderStickBitmap = hStickBitmap;
        }
        if (isFlash) {
            borderStickPaint = flashPaint;
        } else {
            borderStickPaint = cPaint;
        }
        float tempX;
        float tempY;
        if (direction == GameConstants.LEFT) {
            // Subtracting half the stick width centres it on the grid line. Example: column width
            // 80, x 2 and a stick 10 wide give 160 - 5 = 155, plus the offsets.
            tempX = playfieldXOffset + playfieldInnerXOffset + x * playfieldColumnWidth - borderStickBitmap.getWidth() / 2;
            tempY = playfieldYOffset + playfieldInnerYOffset + y * playfieldRowHeight + (playfieldRowHeight - borderStickBitmap.getHeight()) / 2;
            tempCanvas.drawBitmap(borderStickBitmap, tempX, tempY, borderStickPaint);
        } else if (direction == GameConstants.RIGHT) {
            //  RightEast
            tempX = playfieldXOffset + playfieldInnerXOffset + (x + 1) * playfieldColumnWidth - borderStickBitmap.getWidth() / 2;
            tempY = playfieldYOffset + playfieldInnerYOffset + y * playfieldRowHeight + (playfieldRowHeight - borderStickBitmap.getHeight()) / 2;
            tempCanvas.drawBitmap(borderStickBitmap, tempX, tempY, borderStickPaint);
        } else if (direction == GameConstants.UP) {
            //  NorthTop
            tempX = playfieldXOffset + playfieldInnerXOffset + x * playfieldColumnWidth + (playfieldColumnWidth - borderStickBitmap.getWidth()) / 2;
            tempY = playfieldYOffset + playfieldInnerYOffset + y * playfieldRowHeight - borderStickBitmap.getHeight() / 2;
            tempCanvas.drawBitmap(borderStickBitmap, tempX, tempY, borderStickPaint);
        } else if (direction == GameConstants.DOWN) {
            //  SouthBottom
            tempX = playfieldXOffset + playfieldInnerXOffset + x * playfieldColumnWidth + (playfieldColumnWidth - borderStickBitmap.getWidth()) / 2;
            tempY = playfieldYOffset + playfieldInnerYOffset + (y + 1) * playfieldRowHeight - borderStickBitmap.getHeight() / 2;
            tempCanvas.drawBitmap(borderStickBitmap, tempX, tempY, borderStickPaint);
        }
    }

    /**
     * Centres dotBitmap on grid point (x, y) rather than in a cell, so x runs from 0 to the column
     * count inclusive.
     */
    public void drawDot(Canvas tempCanvas, int x, int y) {
        float tempX = playfieldXOffset + playfieldInnerXOffset + x * playfieldColumnWidth - dotBitmap.getWidth() / 2;
        float tempY = playfieldYOffset + playfieldInnerYOffset + y * playfieldRowHeight - dotBitmap.getHeight() / 2;
        tempCanvas.drawBitmap(dotBitmap, tempX, tempY, cPaint);
    }

    /**
     * Restores from backgroundBitmap the cell plus half a dot beyond each side, which also covers
     * the dots and sticks centred on its edges. Example: an 80-pixel cell and a 10-pixel dot clear
     * a 90 by 90 square that starts 5 pixels left of and above grid point (x, y).
     */
    public void clearField(Canvas tempCanvas, int x, int y) {
        clear(tempCanvas, playfieldColumnWidth + dotBitmap.getWidth(), playfieldRowHeight + dotBitmap.getHeight(), playfieldXOffset + playfieldInnerXOffset + x * playfieldColumnWidth - dotBitmap.getWidth() / 2, playfieldYOffset + playfieldInnerYOffset + y * playfieldRowHeight - dotBitmap.getHeight() / 2);
    }

    /**
     * The bar image is stretched into each strip, not tiled. Strips of 5 pixels or less are
     * skipped. srcRect and dstRect are shared with other draw calls and are not synchronized here.
     */
    public void drawBars(Canvas tempCanvas) {
        srcRect.set(0, 0, barBitmap.getWidth(), barBitmap.getHeight());
        // Bars come in mirrored pairs, top and bottom strips gameYOffset high and left and right
        // strips gameXOffset wide. GenerateScaledImages sets both offsets to 0, so straight after
        // a layout no bar is drawn.
        if (gameYOffset > 5) {
            dstRect.set(0, 0, tempCanvas.getWidth(), gameYOffset);
            tempCanvas.drawBitmap(barBitmap, srcRect, dstRect, cPaint);
            dstRect.set(0, tempCanvas.getHeight() - gameYOffset, tempCanvas.getWidth(), tempCanvas.getHeight());
            tempCanvas.drawBitmap(barBitmap, srcRect, dstRect, cPaint);
        }
        if (gameXOffset > 5) {
            dstRect.set(0, 0, gameXOffset, tempCanvas.getHeight());
            tempCanvas.drawBitmap(barBitmap, srcRect, dstRect, cPaint);
            dstRect.set(tempCanvas.getWidth() - gameXOffset, 0, tempCanvas.getWidth(), tempCanvas.getHeight());
            tempCanvas.drawBitmap(barBitmap, srcRect, dstRect, cPaint);
        }
    }

    /**
     * Clips to the rectangle and clears it with PorterDuff CLEAR, which sets every covered pixel
     * to transparent whatever colour is passed. save and restore keep the clip from affecting
     * later drawing on the same canvas.
     */
    public synchronized void wipe(final Canvas tempCanvas, int width, int height, int x, int y) {
        tempCanvas.save();
        tempCanvas.clipRect(x, y, width + x, height + y);
        tempCanvas.drawColor(R.drawable.empty_background, PorterDuff.Mode.CLEAR);
        tempCanvas.restore();
    }

    /**
     * SRC mode replaces the clipped pixels with opaque white instead of blending over them.
     */
    public synchronized void whiten(final Canvas tempCanvas, int width, int height, int x, int y) {
        tempCanvas.save();
        tempCanvas.clipRect(x, y, width + x, height + y);
        tempCanvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC);
        tempCanvas.restore();
    }

    /**
     * Strokes the rectangle with highlightPaint, a white stroke at alpha 150 and 2 * padding wide.
     * The stroke is centred on the edges, so half of it falls outside the given area.
     */
    public synchronized void highlight(final Canvas tempCanvas, int width, int height, int x, int y) {
        tempCanvas.drawRect(x, y, x + width, y + height, highlightPaint);
    }

    /**
     * Fills the rectangle with a shade that darkens as loading advances. The target is (100 -
     * scalingPercent) / 100 * 255. When the target is darker than the last shade, the fill steps
     * down by 255 / factor per call and stops at the target; otherwise it jumps straight to the
     * target. Example: at 50 percent the target is 128, and from 255 with factor 10 one call gives
     * 255 - 26 = 229.
     */
    public synchronized void grey(final Canvas tempCanvas, int width, int height, int x, int y, int factor) {
        previous_grey = grey_value;
        tempCanvas.save();
        tempCanvas.clipRect(x, y, width + x, height + y);
        internal_grey = Math.round((100 - scalingPercent) / 100 * 255);
        if (internal_grey < previous_grey) {
            grey_value = previous_grey - Math.round(255 / (float) factor);
            if (grey_value < internal_grey) {
                grey_value = internal_grey;
            }
        } else {
            grey_value = internal_grey;
        }
        // Color.rgb with three equal channels gives a neutral grey, and SRC writes it opaque.
        tempCanvas.drawColor(Color.rgb(grey_value, grey_value, grey_value), PorterDuff.Mode.SRC);
        tempCanvas.restore();
    }

    /**
     * Copies the background region at (x, y) to the top-left of tempCanvas. This fits a canvas the
     * size of the region. It does nothing once releaseAll has nulled clearSrcRect.
     */
    public synchronized void clearAsynch(final Canvas tempCanvas, int width, int height, int x, int y) {
        if (clearSrcRect != null) {
            clearSrcRect.set(x, y, x + width, y + height);
            clearDstRect.set(0, 0, width, height);
            tempCanvas.drawBitmap(backgroundBitmap, clearSrcRect, clearDstRect, cPaint);
        }
    }

    /**
     * Copies the background region back to the same place on tempCanvas and undoes anything drawn
     * there. This matches only when tempCanvas shares the background's coordinates.
     */
    public synchronized void clear(final Canvas tempCanvas, int width, int height, int x, int y) {
        if (clearSrcRect != null) {
            clearSrcRect.set(x, y, width + x, height + y);
            tempCanvas.drawBitmap(backgroundBitmap, clearSrcRect, clearSrcRect, cPaint);
        }
    }

    /**
     * Builds every resource that does not depend on screen size. appContext must be the Dots
     * activity, because it is cast for Story and for the string lookups. The blink shaders are
     * made before padding is converted, so they use padding's value at that moment, 4 on a first
     * call, while later paints use the converted value. It ends by loading sounds, allocating the
     * layout rects and building the four spinners.
     */
    public void init(Context appContext, boolean isPortrait) {
        story = new Story((Dots) appContext);
        srcRect = new Rect();
        dstRect = new Rect();
        random = new Random();
        // Seeded from the clock, so each run gets a different random sequence.
        random.setSeed(System.currentTimeMillis());
        blinkShader = new Shader[BLINK_SHADER_COUNT];
        for (int i = 0; i < BLINK_SHADER_COUNT; i++) {
            //  Pick some modifiers for the shaders
            float modifier = i * 4f / BLINK_SHADER_COUNT;
            // modifier runs from 0 to 3.9 in steps of 0.1. Each gradient spans padding * 20 pixels
            // and starts that many modifier spans to the right; with padding 4, index 10 runs from
            // x 80 to 160, and MIRROR tiling repeats it back and forth.
            blinkShader[i] = new LinearGradient(modifier * padding * 20, 0, padding * 20 + modifier * padding * 20, padding * 20, Color.WHITE, Color.GRAY, Shader.TileMode.MIRROR);
        }
        // Same layout of offsets as blinkShader, with green to yellow here and the two argb
        // colours below for blinkShader3.
        blinkShader2 = new Shader[BLINK_SHADER_COUNT2];
        for (int i = 0; i < BLINK_SHADER_COUNT2; i++) {
            //  Pick some modifiers for the shaders
            float modifier = i * 4f / BLINK_SHADER_COUNT2;
            blinkShader2[i] = new LinearGradient(modifier * padding * 20, 0, padding * 20 + modifier * padding * 20, padding * 20, Color.GREEN, Color.YELLOW, Shader.TileMode.MIRROR);
        }
        blinkShader3 = new Shader[BLINK_SHADER_COUNT2];
        for (int i = 0; i < BLINK_SHADER_COUNT2; i++) {
            //  Pick some modifiers for the shaders
            float modifier = i * 4f / BLINK_SHADER_COUNT2;
            blinkShader3[i] = new LinearGradient(modifier * padding * 20, 0, padding * 20 + modifier * padding * 20, padding * 20, Color.argb(255, 100, 255, 255), Color.argb(255, 0, 50, 255), Shader.TileMode.MIRROR);
        }
        // grey starts from white, and currentText 0 with inFade false means no parchment is shown.
        grey_value = 255;
        currentText = 0;
        inFade = false;
        introTextSize = -1;
        gameTextSize = -1;
        // Ten Star objects, each built with a reference to this instance.
        stars = new Star[10];
        for (int i = 0; i < 10; i++) {
            stars[i] = new Star(this);
        }
        //  Convert the 4dp and 2dp paddings to pixels
        padding = (int) (appContext.getResources().getDisplayMetrics().density * 4 + 0.5f);
        // Example: density 1.5 gives (int) 6.5 = 6 for padding and (int) 3.5 = 3 for
        // small_padding.
        small_padding = (int) (appContext.getResources().getDisplayMetrics().density * 2 + 0.5f);
        parchmentLines = new String[PARCHMENT_LINES];
        imagesCreated = false;
        scalingPercent = 0;
        portrait_mode = isPortrait;
        bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmapOptions.inDither = true;
        loadingBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.loading, bitmapOptions);
        androidcanBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.qualedex, bitmapOptions);
        old_width = -1;
        old_height = -1;
        starBitmap = new Bitmap[STAR_BITMAPS];
        miniStarBitmap = new Bitmap[STAR_BITMAPS];
        // One entry per explosion sheet. The sheet is decoded without bitmapOptions, so it keeps
        // the default config, which has an alpha channel, rather than RGB_565.
        explosions = new Bitmap[EXPLOSIONS];
        EXPLOSION_FRAMES = new int[EXPLOSIONS];
        EXPLOSION_X = new int[EXPLOSIONS];
        EXPLOSION_Y = new int[EXPLOSIONS];
        exploBitmap = new Bitmap[EXPLOSIONS][MAX_EXPLOSION_FRAMES];
        explosions[0] = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.explosion);
        EXPLOSION_FRAMES[0] = MAX_EXPLOSION_FRAMES;
        EXPLOSION_X[0] = 4;
        EXPLOSION_Y[0] = 4;
        // Felt and wood become repeating shaders later in init. The bar texture depends on
        // orientation: hbar in portrait, vbar in landscape.
        filzBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.background4);
        woodBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.holztextur2);
        if (isPortrait) {
            barBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.hbar);
        } else {
            barBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.vbar);
        }
        //  Initialize the Paint Objects
        cPaint = new Paint();
        // Plain paint without anti-aliasing, used here for background copies, bars, dots,
        // non-flashing sticks and the spinner texture.
        cPaint.setAntiAlias(false);
        //  This is the initial paint object for highlighting
        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(false);
        highlightPaint.setDither(true);
        highlightPaint.setFilterBitmap(true);
        highlightPaint.setColor(Color.WHITE);
        highlightPaint.setAlpha(150);
        highlightPaint.setStyle(Paint.Style.STROKE);
        // highlightPaint strokes rather than fills, and its width follows the converted padding.
        highlightPaint.setStrokeWidth(padding * 2);
        introPaint = new Paint();
        introPaint.setAntiAlias(false);
        introPaintYellow = new Paint();
        introPaintYellow.setAntiAlias(false);
        introPaintYellow.setDither(true);
        // LightingColorFilter multiplies each channel by the first colour and then adds the
        // second. xPaint below uses the same two values as introPaintRed, and oPaint the same as
        // introPaintYellow.
        introPaintYellow.setColorFilter(new LightingColorFilter(0xFFBBBB33, 0x00555500));
        introPaintRed = new Paint();
        introPaintRed.setAntiAlias(false);
        introPaintRed.setDither(true);
        introPaintRed.setColorFilter(new LightingColorFilter(0xFFBB3333, 0x00550000));
        xPaint = new Paint();
        xPaint.setAntiAlias(true);
        xPaint.setDither(true);
        xPaint.setColorFilter(new LightingColorFilter(0xFFBB3333, 0x00550000));
        oPaint = new Paint();
        oPaint.setAntiAlias(true);
        oPaint.setDither(true);
        oPaint.setColorFilter(new LightingColorFilter(0xFFBBBB33, 0x00555500));
        // Alpha 150, and init sets no colour filter on it.
        flashPaint = new Paint();
        flashPaint.setAntiAlias(true);
        flashPaint.setDither(true);
        flashPaint.setAlpha(150);
        textPaintinGame = new Paint();
        textPaintinGame.setAntiAlias(true);
        textPaintinGame.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaintinGame.setColor(Color.BLACK);
        textPaintinGame.setAlpha(150);
        textPaintinGame.setTypeface(Typeface.DEFAULT_BOLD);
        textShaderPaintinGame1 = new Paint();
        textShaderPaintinGame1.setAntiAlias(true);
        textShaderPaintinGame1.setStyle(Paint.Style.FILL_AND_STROKE);
        textShaderPaintinGame1.setColor(Color.WHITE);
        textShaderPaintinGame1.setAlpha(255);
        textShaderPaintinGame1.setTypeface(Typeface.DEFAULT_BOLD);
        // The two in-game shader paints share settings but are separate objects, so changing the
        // size or shader of one leaves the other unchanged.
        textShaderPaintinGame1.setShader(new LinearGradient(0, 0, padding * 8, padding * 8, Color.GREEN, Color.YELLOW, Shader.TileMode.MIRROR));
        textShaderPaintinGame2 = new Paint();
        textShaderPaintinGame2.setAntiAlias(true);
        textShaderPaintinGame2.setStyle(Paint.Style.FILL_AND_STROKE);
        textShaderPaintinGame2.setColor(Color.WHITE);
        textShaderPaintinGame2.setAlpha(255);
        textShaderPaintinGame2.setTypeface(Typeface.DEFAULT_BOLD);
        textShaderPaintinGame2.setShader(new LinearGradient(0, 0, padding * 8, padding * 8, Color.GREEN, Color.YELLOW, Shader.TileMode.MIRROR));
        transparentPaint = new Paint();
        transparentPaint.setAntiAlias(false);
        transparentPaint.setDither(true);
        transparentPaint.setFilterBitmap(true);
        transparentPaint.setAlpha(100);
        loadingPaint = new Paint();
        loadingPaint.setAntiAlias(false);
        loadingPaint.setDither(true);
        loadingPaint.setFilterBitmap(true);
        standardBitmapPaint = new Paint();
        standardBitmapPaint.setAntiAlias(false);
        standardBitmapPaint.setDither(true);
        standardBitmapPaint.setFilterBitmap(true);
        logoPaint = new Paint();
        logoPaint.setAntiAlias(false);
        logoPaint.setDither(true);
        // Outline paint with a stroke of padding width at alpha 80.
        borderPaint = new Paint();
        borderPaint.setAntiAlias(false);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(padding);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAlpha(80);
        parchmentTextPaint = new Paint();
        parchmentTextPaint.setAntiAlias(true);
        parchmentTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        parchmentTextPaint.setColor(Color.WHITE);
        // Starts at PARCHMENT_ALPHA_TEXT; drawParchmentText rescales it during fades.
        parchmentTextPaint.setAlpha(PARCHMENT_ALPHA_TEXT);
        parchmentTextPaint.setTypeface(Typeface.SERIF);
        challengeTextPaint = new Paint();
        challengeTextPaint.setAntiAlias(true);
        challengeTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        challengeTextPaint.setColor(Color.BLACK);
        challengeTextPaint.setTypeface(Typeface.SERIF);
        challengeTextPaint.setAlpha(100);
        introTextPaint = new Paint();
        introTextPaint.setAntiAlias(true);
        introTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        introTextPaint.setColor(Color.WHITE);
        introTextPaint.setAlpha(255);
        introTextPaint.setTypeface(Typeface.SERIF);
        shaderTextPaint = new Paint();
        shaderTextPaint.setAntiAlias(true);
        shaderTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        shaderTextPaint.setColor(Color.WHITE);
        shaderTextPaint.setAlpha(255);
        shaderTextPaint.setTypeface(Typeface.SERIF);
        // These gradient paints repeat their colour ramp every padding * 8 pixels along the
        // diagonal with MIRROR tiling, which gives stripes across the text;
        // controlButtonShaderPaint uses padding * 20.
        shaderTextPaint.setShader(new LinearGradient(0, 0, padding * 8, padding * 8, Color.WHITE, Color.GRAY, Shader.TileMode.MIRROR));
        bigTextPaint = new Paint();
        bigTextPaint.setAntiAlias(true);
        bigTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bigTextPaint.setColor(Color.WHITE);
        bigTextPaint.setAlpha(255);
        bigTextPaint.setTypeface(Typeface.SERIF);
        spinnerTextPaint = new Paint();
        spinnerTextPaint.setAntiAlias(true);
        spinnerTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        spinnerTextPaint.setColor(Color.WHITE);
        spinnerTextPaint.setAlpha(255);
        spinnerTextPaint.setTypeface(Typeface.SERIF);
        spinnerShaderPaint = new Paint();
        spinnerShaderPaint.setAntiAlias(true);
        spinnerShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        spinnerShaderPaint.setColor(Color.WHITE);
        spinnerShaderPaint.setAlpha(255);
        spinnerShaderPaint.setTypeface(Typeface.SERIF);
        spinnerShaderPaint.setShader(new LinearGradient(0, 0, padding * 8, padding * 8, Color.WHITE, Color.YELLOW, Shader.TileMode.MIRROR));
        controlButtonGreenTextPaint = new Paint();
        controlButtonGreenTextPaint.setAntiAlias(true);
        controlButtonGreenTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        controlButtonGreenTextPaint.setColor(Color.WHITE);
        controlButtonGreenTextPaint.setAlpha(255);
        controlButtonGreenTextPaint.setTypeface(Typeface.SERIF);
        controlButtonGreenShaderPaint = new Paint();
        controlButtonGreenShaderPaint.setAntiAlias(true);
        controlButtonGreenShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        controlButtonGreenShaderPaint.setColor(Color.WHITE);
        controlButtonGreenShaderPaint.setAlpha(255);
        controlButtonGreenShaderPaint.setTypeface(Typeface.SERIF);
        controlButtonGreenShaderPaint.setShader(new LinearGradient(0, 0, padding * 8, padding * 8, Color.GREEN, Color.YELLOW, Shader.TileMode.MIRROR));
        controlButtonTextPaint = new Paint();
        controlButtonTextPaint.setAntiAlias(true);
        controlButtonTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        controlButtonTextPaint.setColor(Color.WHITE);
        controlButtonTextPaint.setAlpha(255);
        controlButtonTextPaint.setTypeface(Typeface.SERIF);
        controlButtonShaderPaint = new Paint();
        controlButtonShaderPaint.setAntiAlias(true);
        controlButtonShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        controlButtonShaderPaint.setColor(Color.WHITE);
        controlButtonShaderPaint.setAlpha(255);
        controlButtonShaderPaint.setTypeface(Typeface.SERIF);
        controlButtonShaderPaint.setShader(new LinearGradient(0, 0, padding * 20, padding * 20, Color.WHITE, Color.GRAY, Shader.TileMode.MIRROR));
        startShaderPaint = new Paint();
        startShaderPaint.setAntiAlias(true);
        startShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        startShaderPaint.setColor(Color.WHITE);
        startShaderPaint.setAlpha(255);
        startShaderPaint.setTypeface(Typeface.SERIF);
        startShaderPaint.setShader(new LinearGradient(0, 0, padding * 8, padding * 8, Color.WHITE, Color.GRAY, Shader.TileMode.MIRROR));
        spinnerBorderPaint = new Paint();
        spinnerBorderPaint.setAntiAlias(true);
        spinnerBorderPaint.setStyle(Paint.Style.STROKE);
        spinnerBorderPaint.setStrokeWidth(padding);
        spinnerBorderPaint.setColor(Color.WHITE);
        spinnerBorderPaint.setAlpha(255);
        // The spinner and start border gradients repeat every padding pixels, which matches their
        // stroke width.
        spinnerBorderPaint.setShader(new LinearGradient(0, 0, padding, padding, Color.YELLOW, Color.BLACK, Shader.TileMode.MIRROR));
        startBorderPaint = new Paint();
        startBorderPaint.setAntiAlias(true);
        startBorderPaint.setStyle(Paint.Style.STROKE);
        startBorderPaint.setStrokeWidth(padding);
        startBorderPaint.setColor(Color.WHITE);
        startBorderPaint.setAlpha(255);
        startBorderPaint.setShader(new LinearGradient(0, 0, padding, padding, Color.WHITE, Color.GRAY, Shader.TileMode.MIRROR));
        parchmentPaint = new Paint();
        parchmentPaint.setDither(true);
        parchmentPaint.setFilterBitmap(true);
        // parchmentPaint starts at alpha 250, and drawParchmentText rescales it during fades.
        parchmentPaint.setAlpha(PARCHMENT_ALPHA - 5);
        starPaint = new Paint();
        starPaint.setAntiAlias(false);
        starPaint.setDither(true);
        starPaint.setFilterBitmap(true);
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(false);
        // Multiplies every channel by 0x11 out of 0xFF, which is one fifteenth, and draws at alpha
        // 50.
        shadowPaint.setColorFilter(new LightingColorFilter(0xFF111111, 0x00000000));
        shadowPaint.setAlpha(50);
        shadowPaint.setDither(true);
        shadowPaint.setFilterBitmap(true);
        // overlayPaint, overlayPaint2 and pausePaint draw near-black gradients. The paint alpha
        // set before the shader also scales the shader's output.
        overlayPaint = new Paint();
        overlayPaint.setAntiAlias(false);
        overlayPaint.setAlpha(160);
        overlayPaint.setDither(true);
        overlayPaint.setFilterBitmap(true);
        overlayPaint.setShader(new LinearGradient(0, 0, padding * 20, padding * 20, Color.argb(250, 40, 40, 40), Color.argb(250, 0, 0, 0), Shader.TileMode.MIRROR));
        overlayPaint2 = new Paint();
        overlayPaint2.setAntiAlias(false);
        overlayPaint2.setAlpha(160);
        overlayPaint2.setDither(true);
        overlayPaint2.setFilterBitmap(true);
        overlayPaint2.setShader(new LinearGradient(0, padding * 20, padding * 20, 0, Color.argb(250, 40, 0, 0), Color.argb(250, 0, 0, 40), Shader.TileMode.MIRROR));
        pausePaint = new Paint();
        pausePaint.setAntiAlias(false);
        pausePaint.setAlpha(255);
        pausePaint.setDither(true);
        pausePaint.setFilterBitmap(true);
        pausePaint.setShader(new LinearGradient(0, 0, padding * 20, padding * 20, Color.argb(245, 10, 10, 10), Color.argb(255, 0, 0, 0), Shader.TileMode.MIRROR));
        // Both BitmapShaders tile in both directions and hold the decoded textures; releaseAll
        // drops the shaders before it recycles filzBitmap and woodBitmap.
        filzShader = new BitmapShader(filzBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        shaderPaint = new Paint();
        shaderPaint.setShader(filzShader);
        woodShader = new BitmapShader(woodBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        woodShaderPaint = new Paint();
        woodShaderPaint.setShader(woodShader);
        redHighlightPaint = new Paint();
        redHighlightPaint.setAntiAlias(false);
        redHighlightPaint.setDither(true);
        redHighlightPaint.setFilterBitmap(true);
        redHighlightPaint.setColor(Color.RED);
        redHighlightPaint.setStyle(Paint.Style.FILL);
        redBorderPaint = new Paint();
        redBorderPaint.setAntiAlias(false);
        redBorderPaint.setDither(true);
        redBorderPaint.setFilterBitmap(true);
        redBorderPaint.setColor(Color.RED);
        redBorderPaint.setStyle(Paint.Style.STROKE);
        redBorderPaint.setStrokeWidth(padding * 2);
        numberPaint = new Paint();
        numberPaint.setAntiAlias(false);
        numberPaint.setDither(true);
        numberPaint.setFilterBitmap(true);
        // These start at their constant values and are assigned nowhere else in this class.
        flashFactor = FLASH_FACTOR;
        flashInterval = FLASH_INTERVAL;
        flashDirection = FLASH_INTERVAL;
        highlightFactor = HIGHLIGHT_FACTOR;
        highlightInterval = HIGHLIGHT_INTERVAL;
        highlightDirection = HIGHLIGHT_INTERVAL;
        //  initialize the sounds
        initSounds(appContext);
        if (GameConstants.SHOW_LOG) {
            Log.i("GRAPHICS", "Sounds initialized");
        }
        //  Initial values for the rectangles
        clearSrcRect = new Rect();
        clearDstRect = new Rect();
        //  control buttons
        controlButton = new Rect[GameConstants.CONTROL_BUTTONS];
        for (int i = 0; i < GameConstants.CONTROL_BUTTONS; i++) {
            controlButton[i] = new Rect();
        }
        //  Board buttons
        boardButton = new Rect[GameConstants.BOARD_BUTTONS];
        boardButtonHighlightCount = new int[GameConstants.BOARD_BUTTONS];
        for (int i = 0; i < GameConstants.BOARD_BUTTONS; i++) {
            boardButton[i] = new Rect();
            boardButtonHighlightCount[i] = 0;
        }
        //  Go Button - Start Button
        goButton = new Rect();
        // controlRect needs one entry per spinner plus index 4, which GenerateScaledImages uses
        // for the go button.
        controlRect = new Rect[GameConstants.CONTROL_RECTS];
        for (int i = 0; i < GameConstants.CONTROL_RECTS; i++) {
            controlRect[i] = new Rect();
        }
        // boardRect has a fixed five entries, and GenerateScaledImages copies one control button
        // into each index below CONTROL_BUTTONS, so that count must stay at or below 5.
        boardRect = new Rect[5];
        for (int i = 0; i < 5; i++) {
            boardRect[i] = new Rect();
        }
        //  Initial Setting of the Spinners
        spinnerRect = new Rect[GameConstants.SPINNERS];
        spinnerHeadingRect = new Rect[GameConstants.SPINNERS];
        spinner = new Spinner[GameConstants.SPINNERS];
        leftSpinnerButton = new Rect[GameConstants.SPINNERS];
        rightSpinnerButton = new Rect[GameConstants.SPINNERS];
        for (int i = 0; i < GameConstants.SPINNERS; i++) {
            spinnerRect[i] = new Rect();
            spinnerHeadingRect[i] = new Rect();
            leftSpinnerButton[i] = new Rect();
            rightSpinnerButton[i] = new Rect();
        }
        // Each spinner receives its value set and its starting value from GameConstants, then the
        // same value again through setPosition.
        spinner[0] = new Spinner(this, GameConstants.MODE_SPINNER_VALUES, GameConstants.spinner1Value);
        spinner[0].setTitle(((Dots) appContext).getRString(R.string.gameMode));
        spinner[0].setPosition(GameConstants.spinner1Value);
        spinner[1] = new Spinner(this, GameConstants.SIZE_SPINNER_VALUES, GameConstants.spinner2Value);
        spinner[1].setTitle(((Dots) appContext).getRString(R.string.size));
        spinner[1].setPosition(GameConstants.spinner2Value);
        spinner[2] = new Spinner(this, GameConstants.PLAYER1_SPINNER_VALUES, GameConstants.spinner3Value);
        spinner[2].setTitle(((Dots) appContext).getRString(R.string.player1));
        spinner[2].setPosition(GameConstants.spinner3Value);
        spinner[3] = new Spinner(this, GameConstants.PLAYER2_SPINNER_VALUES, GameConstants.spinner4Value);
        spinner[3].setTitle(((Dots) appContext).getRString(R.string.player2));
        spinner[3].setPosition(GameConstants.spinner4Value);
        //  Spinner Values
        spinner[0].setText(0, ((Dots) appContext).getRString(R.string.gameMode0));
        spinner[0].setText(1, ((Dots) appContext).getRString(R.string.gameMode1));
        spinner[1].setText(0, ((Dots) appContext).getRString(R.string.size0));
        spinner[1].setText(1, ((Dots) appContext).getRString(R.string.size1));
        spinner[1].setText(2, ((Dots) appContext).getRString(R.string.size2));
        spinner[1].setText(3, ((Dots) appContext).getRString(R.string.size3));
        spinner[1].setText(4, ((Dots) appContext).getRString(R.string.size4));
        spinner[1].setText(5, ((Dots) appContext).getRString(R.string.size5));
        spinner[2].setText(0, ((Dots) appContext).getRString(R.string.level0));
        spinner[2].setText(1, ((Dots) appContext).getRString(R.string.level1));
        spinner[2].setText(2, ((Dots) appContext).getRString(R.string.level2));
        spinner[2].setText(3, ((Dots) appContext).getRString(R.string.level3));
        spinner[2].setText(4, ((Dots) appContext).getRString(R.string.level4));
        spinner[2].setText(5, ((Dots) appContext).getRString(R.string.level5));
        spinner[3].setText(0, ((Dots) appContext).getRString(R.string.level0));
        spinner[3].setText(1, ((Dots) appContext).getRString(R.string.level1));
        spinner[3].setText(2, ((Dots) appContext).getRString(R.string.level2));
        spinner[3].setText(3, ((Dots) appContext).getRString(R.string.level3));
        spinner[3].setText(4, ((Dots) appContext).getRString(R.string.level4));
        spinner[3].setText(5, ((Dots) appContext).getRString(R.string.level5));
        flashFilter = new LightingColorFilter[FLASH_FILTER_COUNT];
        // First half: the multiplier 0x444444 darkens the source, and 100 + 8 * i is added to the
        // red and green bytes, plus 15 times that amount added at the low bytes. The offset
        // therefore grows from 100 at index 0 to 172 at index 9.
        for (int i = 0; i < FLASH_FILTER_COUNT / 2; i++) {
            flashFilter[i] = new LightingColorFilter(0xFF444444, 0xFF000000 + 0x00010100 * (100 + 8 * (i)) + 15 * (100 + 8 * (i)));
        }
        // Second half: an equal offset in all three channels of 100 + 8 * (20 - i), so index 10
        // adds 180 and index 19 adds 108.
        for (int i = FLASH_FILTER_COUNT / 2; i < FLASH_FILTER_COUNT; i++) {
            flashFilter[i] = new LightingColorFilter(0xFF444444, 0xFF000000 + 0x00010101 * (100 + 8 * (FLASH_FILTER_COUNT - i)));
        }
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "Graphics Initialized");
        }
    }

    //  This reads the bitmap and resizes it. After that it calculates a smaller version.
    private void getStarBitmap(int id, int index, int starWidth, int starHeight, Context appContext) {
        tempStarBitmap = BitmapFactory.decodeResource(appContext.getResources(), id, bitmapOptions);
        starBitmap[index] = Bitmap.createScaledBitmap(tempStarBitmap, starWidth, starHeight, true);
        // The mini star is square at a third of starWidth, so a 60-wide star gives a 20 by 20 mini
        // star whatever starHeight is.
        miniStarBitmap[index] = Bitmap.createScaledBitmap(tempStarBitmap, Math.round(starWidth / 3f), Math.round(starWidth / 3f), true);
        // The decoded source is recycled unless createScaledBitmap returned it unchanged, which
        // happens when the requested size equals the source size.
        if (tempStarBitmap != starBitmap[index]) {
            tempStarBitmap.recycle();
        }
        plusPercent();
    }

    /**
     * Same pattern as getStarBitmap for the small stars only, scaled to the given width and
     * height; each call adds one progress step.
     */
    private void getMiniStarBitmap(int id, int index, int starWidth, int starHeight, Context appContext) {
        tempMiniStarBitmap = BitmapFactory.decodeResource(appContext.getResources(), id, bitmapOptions);
        miniStarBitmap[index] = Bitmap.createScaledBitmap(tempMiniStarBitmap, starWidth, starHeight, true);
        if (tempMiniStarBitmap != miniStarBitmap[index]) {
            tempMiniStarBitmap.recycle();
        }
        plusPercent();
    }

    /**
     * Size caches for the star generators; releaseScaledBitmaps sets the widths back to 0.
     */
    private int oldMiniStarWidth = 0;
    private int oldMiniStarHeight = 0;
    private int oldStarWidth = 0;
    private int oldStarHeight = 0;

    /**
     * Rebuilds all twelve stars only when the size differs from the last build, so a repeat call
     * at the same size does nothing.
     */
    public void GenerateStars(int starWidth, int starHeight, Context appContext) {
        //	Fill in the star bitmaps
        if (oldStarWidth != starWidth || oldStarHeight != starHeight) {
            getStarBitmap(R.drawable.star1, 0, starWidth, starHeight, appContext);
            getStarBitmap(R.drawable.star2, 1, starWidth, starHeight, appContext);
            getStarBitmap(R.drawable.star3, 2, starWidth, starHeight, appContext);
            getStarBitmap(R.drawable.star4, 3, starWidth, starHeight, appContext);
            getStarBitmap(R.drawable.star5, 4, starWidth, starHeight, appContext);
            getStarBitmap(R.drawable.star6, 5, starWidth, starHeight, appContext);
            getStarBitmap(R.drawable.star7, 6, starWidth, starHeight, appContext);
            getStarBitmap(R.drawable.star8, 7, starWidth, starHeight, appContext);
            getStarBitmap(R.drawable.star9, 8, starWidth, starHeight, appContext);
            getStarBitmap(R.drawable.star10, 9, starWidth, starHeight, appContext);
            getStarBitmap(R.drawable.star11, 10, starWidth, starHeight, appContext);
            getStarBitmap(R.drawable.star12, 11, starWidth, starHeight, appContext);
            // System.gc is only a hint, and the runtime may ignore it.
            System.gc();
            if (GameConstants.SHOW_LOG) {
                Log.i("GRAPHICS", "Garbage Collection hinted");
            }
            oldStarWidth = starWidth;
            oldStarHeight = starHeight;
        }
    }

    /**
     * GenerateObjectBitmaps calls this with lineHeight for both sides, so the mini stars match the
     * parchment line height until GenerateStars next rebuilds them.
     */
    public void GenerateMiniStars(int starWidth, int starHeight, Context appContext) {
        //	Fill in the star bitmaps
        if (oldMiniStarWidth != starWidth || oldMiniStarHeight != starHeight) {
            getMiniStarBitmap(R.drawable.star1, 0, starWidth, starHeight, appContext);
            getMiniStarBitmap(R.drawable.star2, 1, starWidth, starHeight, appContext);
            getMiniStarBitmap(R.drawable.star3, 2, starWidth, starHeight, appContext);
            getMiniStarBitmap(R.drawable.star4, 3, starWidth, starHeight, appContext);
            getMiniStarBitmap(R.drawable.star5, 4, starWidth, starHeight, appContext);
            getMiniStarBitmap(R.drawable.star6, 5, starWidth, starHeight, appContext);
            getMiniStarBitmap(R.drawable.star7, 6, starWidth, starHeight, appContext);
            getMiniStarBitmap(R.drawable.star8, 7, starWidth, starHeight, appContext);
            getMiniStarBitmap(R.drawable.star9, 8, starWidth, starHeight, appContext);
            getMiniStarBitmap(R.drawable.star10, 9, starWidth, starHeight, appContext);
            getMiniStarBitmap(R.drawable.star11, 10, starWidth, starHeight, appContext);
            getMiniStarBitmap(R.drawable.star12, 11, starWidth, starHeight, appContext);
            System.gc();
            if (GameConstants.SHOW_LOG) {
                Log.i("GRAPHICS", "Garbage Collection hinted");
            }
            oldMiniStarWidth = starWidth;
            oldMiniStarHeight = starHeight;
        }
    }

    private int oldExplosionWidth = 0;
    private int oldExplosionHeight = 0;

    /**
     * Cuts sheet 0 into EXPLOSION_X by EXPLOSION_Y frames and scales each to expWidth by expHeight
     * without filtering. explosions[0] must be decoded, so after releaseAll this cannot run until
     * init runs again.
     */
    private void GenerateExplosions(int expWidth, int expHeight) {
        //	Divide the explosion bitmaps into bitmaps for each frame
        if (oldExplosionWidth != expWidth || oldExplosionHeight != expHeight) {
            // Frame size is the sheet size divided by the grid, so remainder pixels at the right
            // and bottom edges are left out.
            int width = explosions[0].getWidth() / EXPLOSION_X[0];
            int height = explosions[0].getHeight() / EXPLOSION_Y[0];
            //	Fill in the array with the actual animation frames
            for (int y = 0; y < EXPLOSION_Y[0]; y++) {
                for (int x = 0; x < EXPLOSION_X[0]; x++) {
                    Bitmap temp = Bitmap.createBitmap(explosions[0], x * width, y * height, width, height);
                    //	Frames are stored in reverse order
                    if (exploBitmap[0][EXPLOSION_X[0] * EXPLOSION_Y[0] - y * EXPLOSION_X[0] - x - 1] != null) {
                        exploBitmap[0][EXPLOSION_X[0] * EXPLOSION_Y[0] - y * EXPLOSION_X[0] - x - 1].recycle();
                    }
                    // The frame index is X * Y - (y * X + x) - 1, so in a 4 by 4 grid the top-left
                    // tile becomes frame 15 and the bottom-right tile frame 0. Any old frame at
                    // that index is recycled first, and the cut tile is recycled once the scaled
                    // copy is a different object.
                    exploBitmap[0][EXPLOSION_X[0] * EXPLOSION_Y[0] - y * EXPLOSION_X[0] - x - 1] = Bitmap.createScaledBitmap(temp, expWidth, expHeight, false);
                    if (temp != exploBitmap[0][EXPLOSION_X[0] * EXPLOSION_Y[0] - y * EXPLOSION_X[0] - x - 1]) {
                        temp.recycle();
                    }
                }
            }
            System.gc();
            if (GameConstants.SHOW_LOG) {
                Log.i("DOTS2", "Garbage Collection hinted");
            }
            oldExplosionWidth = expWidth;
            oldExplosionHeight = expHeight;
        }
    }

    private int introColumnWidth = 0;
    private int introRowHeight = 0;

    /**
     * Scales the X, O and bomb images to exactly one intro field, ignoring their aspect ratio. It
     * rebuilds only when the size changes, and a zero or negative size leaves the bitmaps and the
     * cache untouched, so the next valid call still builds.
     */
    public void GenerateIntroBitmaps(int columnWidth, int rowHeight, Context context) {
        Bitmap tempBitmap;
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "GenerateIntroBitmaps columnWidth=" + String.valueOf(columnWidth) + " - rowHeight=" + String.valueOf(rowHeight));
        }
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "GenerateIntroBitmaps old ColumnWidth=" + String.valueOf(introColumnWidth) + " - old RowHeight=" + String.valueOf(introRowHeight));
        }
        if (introColumnWidth != columnWidth || introRowHeight != rowHeight) {
            if (columnWidth > 0 && rowHeight > 0) {
                introColumnWidth = columnWidth;
                introRowHeight = rowHeight;
                //  Start the generation of work screen bitmap
                tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.x, bitmapOptions);
                if (xIntroBitmap != null) {
                    xIntroBitmap.recycle();
                }
                xIntroBitmap = Bitmap.createScaledBitmap(tempBitmap, columnWidth, rowHeight, true);
                if (tempBitmap != xIntroBitmap) {
                    tempBitmap.recycle();
                }
                tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.o, bitmapOptions);
                if (oIntroBitmap != null) {
                    oIntroBitmap.recycle();
                }
                oIntroBitmap = Bitmap.createScaledBitmap(tempBitmap, columnWidth, rowHeight, true);
                if (tempBitmap != oIntroBitmap) {
                    tempBitmap.recycle();
                }
                tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bomb, bitmapOptions);
                if (bombIntroBitmap != null) {
                    bombIntroBitmap.recycle();
                }
                bombIntroBitmap = Bitmap.createScaledBitmap(tempBitmap, columnWidth, rowHeight, true);
                if (tempBitmap != bombIntroBitmap) {
                    tempBitmap.recycle();
                }
            }
        }
    }

    //  Generates all Bitmaps in the Game screen that are not in the scoreboard or button board
    public void GenerateGameBitmaps(int columnWidth, int rowHeight, Context context) {
        // The parameters shadow the cached columnWidth and rowHeight fields, hence the this.
        // prefixes. Every other cell image is sized from dotBitmap, so it is built first. Example:
        // an 80 by 80 cell gives a 10 by 10 dot; 60 by 60 X, O, bomb, explosion and star images; a
        // 10 by 60 vertical stick; and a 60 by 10 horizontal stick.
        Bitmap tempBitmap;
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "GenerateGameBitmaps columnWidth=" + String.valueOf(columnWidth) + " - rowHeight=" + String.valueOf(rowHeight));
        }
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "GenerateGameBitmaps old ColumnWidth=" + String.valueOf(this.columnWidth) + " - old RowHeight=" + String.valueOf(this.rowHeight));
        }
        if (columnWidth != this.columnWidth || rowHeight != this.rowHeight) {
            // A non-positive size leaves the cache untouched, so a later valid size still builds.
            // A cell under 8 pixels gives a zero dot size, which createScaledBitmap rejects with
            // an exception.
            if (columnWidth > 0 && rowHeight > 0) {
                this.columnWidth = columnWidth;
                this.rowHeight = rowHeight;
                //  Start the generation of work screen bitmap
                tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dot, bitmapOptions);
                if (dotBitmap != null) {
                    dotBitmap.recycle();
                }
                dotBitmap = Bitmap.createScaledBitmap(tempBitmap, columnWidth / 8, rowHeight / 8, true);
                if (tempBitmap != dotBitmap) {
                    tempBitmap.recycle();
                }
                tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.x, bitmapOptions);
                if (xBitmap != null) {
                    xBitmap.recycle();
                }
                xBitmap = Bitmap.createScaledBitmap(tempBitmap, columnWidth - 2 * dotBitmap.getWidth(), rowHeight - 2 * dotBitmap.getHeight(), true);
                if (tempBitmap != xBitmap) {
                    tempBitmap.recycle();
                }
                tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.o, bitmapOptions);
                if (oBitmap != null) {
                    oBitmap.recycle();
                }
                oBitmap = Bitmap.createScaledBitmap(tempBitmap, columnWidth - 2 * dotBitmap.getWidth(), rowHeight - 2 * dotBitmap.getHeight(), true);
                if (tempBitmap != oBitmap) {
                    tempBitmap.recycle();
                }
                tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bomb, bitmapOptions);
                if (bombBitmap != null) {
                    bombBitmap.recycle();
                }
                bombBitmap = Bitmap.createScaledBitmap(tempBitmap, columnWidth - 2 * dotBitmap.getWidth(), rowHeight - 2 * dotBitmap.getHeight(), true);
                if (tempBitmap != bombBitmap) {
                    tempBitmap.recycle();
                }
                //	Create the border bitmaps
                tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.vbar, bitmapOptions);
                if (vStickBitmap != null) {
                    vStickBitmap.recycle();
                }
                vStickBitmap = Bitmap.createScaledBitmap(tempBitmap, columnWidth / 8, rowHeight - 2 * dotBitmap.getHeight(), true);
                if (tempBitmap != vStickBitmap) {
                    tempBitmap.recycle();
                }
                tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.hbar, bitmapOptions);
                if (hStickBitmap != null) {
                    hStickBitmap.recycle();
                }
                hStickBitmap = Bitmap.createScaledBitmap(tempBitmap, columnWidth - 2 * dotBitmap.getWidth(), rowHeight / 8, true);
                if (tempBitmap != hStickBitmap) {
                    tempBitmap.recycle();
                }
                if (GameConstants.SHOW_LOG) {
                    Log.i("DOTS2", "Create the animation bitmaps");
                }
                // Explosions and stars take the X image size and check their own caches, so they
                // are rebuilt only when that size changed.
                GenerateExplosions(columnWidth - 2 * dotBitmap.getWidth(), rowHeight - 2 * dotBitmap.getHeight());
                GenerateStars(columnWidth - 2 * dotBitmap.getWidth(), rowHeight - 2 * dotBitmap.getHeight(), context);
                gameBitmapsGenerated = true;
            }
        }
    }

    /**
     * Scales the board, button, parchment, marker, arrow and logo images to the current layout. It
     * reads controlButton[0], boardButton[0], leftSpinnerButton[0], spinnerWidth, spinnerHeight
     * and the playfield size, so GenerateScaledImages must set those first; screenWidth and
     * screenHeight are not read. Each image advances scalingPercent by one step.
     */
    private void GenerateObjectBitmaps(int screenWidth, int screenHeight, Context context) {
        Bitmap tempBitmap;
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.background, bitmapOptions);
        scoreBoardBitmap = Bitmap.createScaledBitmap(tempBitmap, scoreBoardWidth, scoreBoardHeight, true);
        if (tempBitmap != scoreBoardBitmap) {
            tempBitmap.recycle();
        }
        plusPercent();
        // spinnerBitmap is RGB_565 and twice one spinner row wide, and the score board texture is
        // stretched once into each half.
        spinnerBitmap = Bitmap.createBitmap(spinnerWidth, spinnerHeight, Bitmap.Config.RGB_565);
        spinnerCanvas = new Canvas(spinnerBitmap);
        srcRect.set(0, 0, scoreBoardBitmap.getWidth(), scoreBoardBitmap.getHeight());
        dstRect.set(0, 0, spinnerWidth / 2, spinnerHeight);
        spinnerCanvas.drawBitmap(scoreBoardBitmap, srcRect, dstRect, cPaint);
        dstRect.set(spinnerWidth / 2, 0, spinnerWidth, spinnerHeight);
        spinnerCanvas.drawBitmap(scoreBoardBitmap, srcRect, dstRect, cPaint);
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.buttonon, bitmapOptions);
        buttonOnBitmap = Bitmap.createScaledBitmap(tempBitmap, controlButton[0].width(), controlButton[0].height(), true);
        if (tempBitmap != buttonOnBitmap) {
            tempBitmap.recycle();
        }
        plusPercent();
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.buttonoff, bitmapOptions);
        buttonOffBitmap = Bitmap.createScaledBitmap(tempBitmap, controlButton[0].width(), controlButton[0].height(), true);
        if (tempBitmap != buttonOffBitmap) {
            tempBitmap.recycle();
        }
        plusPercent();
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.buttonneutral, bitmapOptions);
        buttonBitmap = Bitmap.createScaledBitmap(tempBitmap, controlButton[0].width(), controlButton[0].height(), true);
        if (tempBitmap != buttonBitmap) {
            tempBitmap.recycle();
        }
        plusPercent();
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tafel, bitmapOptions);
        // The parchment takes 80 percent of the playfield width and 60 percent of its height, so a
        // 720-pixel playfield gives 576 by 432.
        parchmentBitmap = Bitmap.createScaledBitmap(tempBitmap, Math.round(playfieldWidth * 0.8f), Math.round(0.6f * playfieldHeight), true);
        if (tempBitmap != parchmentBitmap) {
            tempBitmap.recycle();
        }
        plusPercent();
        // Example: a parchment 432 high gives round(432 * 486 / 623 / 5) = round(67.4) = 67. The
        // mini stars and the X and O board images are then built at that height.
        lineHeight = Math.round(parchmentBitmap.getHeight() * 486 / 623f / PARCHMENT_LINES);
        GenerateMiniStars(lineHeight, lineHeight, context);
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.x, bitmapOptions);
        // Board markers keep the source aspect ratio: width = source width / source height *
        // lineHeight.
        xBitmapBoard = Bitmap.createScaledBitmap(tempBitmap, Math.round(tempBitmap.getWidth() / (float) tempBitmap.getHeight() * lineHeight), lineHeight, true);
        if (tempBitmap != xBitmapBoard) {
            tempBitmap.recycle();
        }
        plusPercent();
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.o, bitmapOptions);
        oBitmapBoard = Bitmap.createScaledBitmap(tempBitmap, Math.round(tempBitmap.getWidth() / (float) tempBitmap.getHeight() * lineHeight), lineHeight, true);
        if (tempBitmap != oBitmapBoard) {
            tempBitmap.recycle();
        }
        plusPercent();
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.x, bitmapOptions);
        // Small markers are the control button height less 6 * padding tall, so a 120-pixel button
        // with padding 8 gives 72 pixels.
        xBitmapSmall = Bitmap.createScaledBitmap(tempBitmap, Math.round(tempBitmap.getWidth() / (float) tempBitmap.getHeight() * (controlButton[0].height() - 3 * padding * 2)), controlButton[0].height() - 3 * padding * 2, true);
        if (tempBitmap != xBitmapSmall) {
            tempBitmap.recycle();
        }
        plusPercent();
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.o, bitmapOptions);
        oBitmapSmall = Bitmap.createScaledBitmap(tempBitmap, Math.round(tempBitmap.getWidth() / (float) tempBitmap.getHeight() * (controlButton[0].height() - 3 * padding * 2)), controlButton[0].height() - 3 * padding * 2, true);
        if (tempBitmap != oBitmapSmall) {
            tempBitmap.recycle();
        }
        plusPercent();
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.upoff, bitmapOptions);
        // The eight arrow states and the two OK states take exactly the board button size,
        // whatever their source aspect ratio; okBitmap and okBitmapOn reuse the button off and on
        // images.
        upBitmap = Bitmap.createScaledBitmap(tempBitmap, boardButton[0].width(), boardButton[0].height(), true);
        if (tempBitmap != upBitmap) {
            tempBitmap.recycle();
        }
        plusPercent();
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.upon, bitmapOptions);
        upBitmapOn = Bitmap.createScaledBitmap(tempBitmap, boardButton[0].width(), boardButton[0].height(), true);
        if (tempBitmap != upBitmapOn) {
            tempBitmap.recycle();
        }
        plusPercent();
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.downoff, bitmapOptions);
        downBitmap = Bitmap.createScaledBitmap(tempBitmap, boardButton[0].width(), boardButton[0].height(), true);
        if (tempBitmap != downBitmap) {
            tempBitmap.recycle();
        }
        plusPercent();
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.downon, bitmapOptions);
        downBitmapOn = Bitmap.createScaledBitmap(tempBitmap, boardButton[0].width(), boardButton[0].height(), true);
        if (tempBitmap != downBitmapOn) {
            tempBitmap.recycle();
        }
        plusPercent();
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.leftoff, bitmapOptions);
        leftBitmap = Bitmap.createScaledBitmap(tempBitmap, boardButton[0].width(), boardButton[0].height(), true);
        if (tempBitmap != leftBitmap) {
            tempBitmap.recycle();
        }
        plusPercent();
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lefton, bitmapOptions);
        leftBitmapOn = Bitmap.createScaledBitmap(tempBitmap, boardButton[0].width(), boardButton[0].height(), true);
        if (tempBitmap != leftBitmapOn) {
            tempBitmap.recycle();
        }
        plusPercent();
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.rightoff, bitmapOptions);
        rightBitmap = Bitmap.createScaledBitmap(tempBitmap, boardButton[0].width(), boardButton[0].height(), true);
        if (tempBitmap != rightBitmap) {
            tempBitmap.recycle();
        }
        plusPercent();
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.righton, bitmapOptions);
        rightBitmapOn = Bitmap.createScaledBitmap(tempBitmap, boardButton[0].width(), boardButton[0].height(), true);
        if (tempBitmap != rightBitmapOn) {
            tempBitmap.recycle();
        }
        plusPercent();
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.buttonoff, bitmapOptions);
        okBitmap = Bitmap.createScaledBitmap(tempBitmap, boardButton[0].width(), boardButton[0].height(), true);
        if (tempBitmap != okBitmap) {
            tempBitmap.recycle();
        }
        plusPercent();
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.buttonon, bitmapOptions);
        okBitmapOn = Bitmap.createScaledBitmap(tempBitmap, boardButton[0].width(), boardButton[0].height(), true);
        if (tempBitmap != okBitmapOn) {
            tempBitmap.recycle();
        }
        plusPercent();
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_small, bitmapOptions);
        // Portrait fits the logo to 80 percent of the playfield width, and landscape fits it to 30
        // percent of the playfield height; both keep the source aspect ratio.
        if (portrait_mode) {
            logoBitmap = Bitmap.createScaledBitmap(tempBitmap, Math.round(playfieldWidth * 0.8f), Math.round(playfieldWidth * 0.8f * tempBitmap.getHeight() / tempBitmap.getWidth()), true);
        } else {
            logoBitmap = Bitmap.createScaledBitmap(tempBitmap, Math.round(playfieldHeight * 0.3f * tempBitmap.getWidth() / tempBitmap.getHeight()), Math.round(playfieldHeight * 0.3f), true);
        }
        if (tempBitmap != logoBitmap) {
            tempBitmap.recycle();
        }
        plusPercent();
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.leftarrowshadow, bitmapOptions);
        leftArrowBitmap = Bitmap.createScaledBitmap(tempBitmap, leftSpinnerButton[0].width(), leftSpinnerButton[0].height(), true);
        if (tempBitmap != leftArrowBitmap) {
            tempBitmap.recycle();
        }
        plusPercent();
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.rightarrowshadow, bitmapOptions);
        // rightArrowBitmap is also sized from leftSpinnerButton[0]. Both arrow buttons span the
        // same fraction of the width, 0.15 in portrait and 0.075 in landscape, so their sizes
        // match up to rounding.
        rightArrowBitmap = Bitmap.createScaledBitmap(tempBitmap, leftSpinnerButton[0].width(), leftSpinnerButton[0].height(), true);
        if (tempBitmap != rightArrowBitmap) {
            tempBitmap.recycle();
        }
        plusPercent();
        System.gc();
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "Garbage Collection hinted");
        }
    }

    //  Sets the initial values for the Play Field Offsets
    public void updatePlayfieldOffset(int columns, int rows) {
        // Moves the playfield origin to just below the score board and centres the cell grid in
        // the pixels left over from playfieldWidth and playfieldHeight. It does nothing until a
        // layout has set gameWidth and gameHeight.
        if (gameWidth != 0 && gameHeight != 0) {
            // Portrait takes X from gameXOffset, while landscape takes it from scoreBoardXOffset;
            // both take Y as scoreBoardYOffset + scoreBoardHeight.
            if (portrait_mode) {
                playfieldXOffset = gameXOffset;
                playfieldYOffset = scoreBoardYOffset + scoreBoardHeight;
            } else {
                playfieldXOffset = scoreBoardXOffset;
                playfieldYOffset = scoreBoardYOffset + scoreBoardHeight;
            }
            if (columns != 0 && rows != 0) {
                // playfieldWidth / columns is integer division, so Math.floor has nothing left to
                // round and the remainder is split between both sides. Example: width 700 with 6
                // columns leaves 700 - 696 = 4 pixels and shifts the origin by 2. The zero check
                // above prevents division by zero.
                playfieldXOffset = playfieldXOffset + ((int) (playfieldWidth - Math.floor(playfieldWidth / columns) * columns)) / 2;
                playfieldYOffset = playfieldYOffset + ((int) (playfieldHeight - Math.floor(playfieldHeight / rows) * rows)) / 2;
            }
        }
    }

    //  Sets base values for playfield rendering from the columns and rows of the playfield
    public void setPlayfieldOffsets(Playfield tempPlayfield) {
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "setPlayfieldOffsets - playfieldWidth=" + String.valueOf(playfieldWidth) + " - columns=" + String.valueOf(tempPlayfield.columns));
        }
        // Cell size leaves 8 * padding across each axis, and the smaller of width and height is
        // then used for both, so cells stay square. Example: a 700 by 700 playfield with padding
        // 8, 6 columns and 8 rows gives 106 and 79, so both become 79, and the 474 by 632 grid is
        // centred with inner offsets 113 and 34. columns and rows must be positive, or the integer
        // division throws.
        playfieldColumnWidth = (playfieldWidth - (2 * padding) * 4) / tempPlayfield.columns;
        playfieldRowHeight = (playfieldHeight - (2 * padding) * 4) / tempPlayfield.rows;
        if (playfieldColumnWidth > playfieldRowHeight) {
            playfieldColumnWidth = playfieldRowHeight;
        } else {
            playfieldRowHeight = playfieldColumnWidth;
        }
        playfieldInnerXOffset = (playfieldWidth - tempPlayfield.columns * playfieldColumnWidth) / 2;
        playfieldInnerYOffset = (playfieldHeight - tempPlayfield.rows * playfieldRowHeight) / 2;
    }

    /**
     * Forces the next GenerateScaledImages call to rebuild even at the same size, because 0 never
     * equals the positive size that method requires. The current bitmaps stay in place until then.
     */
    public void invalidateScaledImages() {
        old_width = 0;
        old_height = 0;
    }

    /**
     * Lays out every screen region for a width and height, then builds the scaled bitmaps, the
     * background and the buffer. Nothing happens for a non-positive size or for the size already
     * built. The order matters: button board sizes feed the intro board, score board and
     * playfield; those rects feed GenerateObjectBitmaps; and drawGameBackground needs the final
     * board offsets. init must have run first.
     */
    public void GenerateScaledImages(int width, int height, Context context) {
        if (width > 0 && height > 0) {
            if (width == old_width && height == old_height) {
                if (GameConstants.SHOW_LOG) {
                    Log.i("DOTS2", "Provided screen size is zero. No image scaling possible.");
                }
            } else {
                // Old scaled bitmaps and size caches are dropped first, so every generator called
                // later rebuilds.
                releaseScaledBitmaps();
                System.gc();
                if (GameConstants.SHOW_LOG) {
                    Log.i("DOTS2", "Garbage Collection hinted");
                }
                if (GameConstants.SHOW_LOG) {
                    Log.i("DOTS2", "Resizing Graphics to fit resolution: " + String.valueOf(width) + "/" + String.valueOf(height));
                }
                imagesCreated = false;
                old_width = width;
                old_height = height;
                gameWidth = width;
                gameHeight = height;
                if (GameConstants.SHOW_LOG) {
                    Log.i("DOTS2", "Set the screen element dimensions");
                }
                // The game area starts at the canvas origin, so drawBars draws no bar for this
                // layout.
                gameXOffset = 0;
                gameYOffset = 0;
                //  control buttons
                int temp_control_space = 0;
                int buttonWidth;
                int buttonHeight;
                if (GameConstants.SHOW_LOG) {
                    Log.i("DOTS2", "Set the dimensions for the control buttons");
                }
                // Landscape: a column of buttons in the left quarter, each as high as the board
                // divided by the count, then trimmed to the 1.5 aspect ratio. Example for 1280 by
                // 720 with 4 buttons: the board is 320 wide and each button 180 high; 180 is not
                // above 320 / 1.5 = 213.3, so the width becomes 270 and the board narrows to 270.
                if (!portrait_mode) {
                    CONTROL_BUTTON_SPACING = CONTROL_BUTTON_NO_SPACE;
                    buttonBoardWidth = (int) Math.floor(0.25 * gameWidth);
                    buttonWidth = buttonBoardWidth;
                    buttonBoardHeight = gameHeight;
                    buttonHeight = buttonBoardHeight / GameConstants.CONTROL_BUTTONS;
                    if (buttonHeight > buttonWidth / controlButtonAspectRatio) {
                        buttonHeight = Math.round(buttonWidth / controlButtonAspectRatio);
                    } else {
                        buttonWidth = Math.round(buttonHeight * controlButtonAspectRatio);
                    }
                    // With NO_SPACE the gap stays 0. SPACE_EVEN spreads the leftover length evenly
                    // over the buttons, and PADDING also caps that gap at padding.
                    if (CONTROL_BUTTON_SPACING == CONTROL_BUTTON_SPACE_EVEN || CONTROL_BUTTON_SPACING == CONTROL_BUTTON_PADDING) {
                        temp_control_space = (buttonBoardHeight - GameConstants.CONTROL_BUTTONS * buttonHeight) / GameConstants.CONTROL_BUTTONS;
                    }
                    if (CONTROL_BUTTON_SPACING == CONTROL_BUTTON_PADDING) {
                        if (temp_control_space > padding) {
                            temp_control_space = padding;
                        }
                    }
                    buttonBoardWidth = buttonWidth;
                } else {
                    // Portrait: a row of buttons in the bottom tenth. Example for 720 by 1280 with
                    // 4 buttons: the board is 128 high and each button 180 wide; 180 is not above
                    // 128 * 1.5 = 192, so the height becomes 120, and SPACE_EVEN leaves a gap of
                    // (720 - 720) / 4 = 0.
                    CONTROL_BUTTON_SPACING = CONTROL_BUTTON_SPACE_EVEN;
                    buttonBoardWidth = gameWidth;
                    buttonBoardHeight = (int) Math.floor(gameHeight * 0.1f);
                    buttonHeight = buttonBoardHeight;
                    buttonWidth = buttonBoardWidth / GameConstants.CONTROL_BUTTONS;
                    if (buttonWidth > buttonHeight * controlButtonAspectRatio) {
                        buttonWidth = Math.round(buttonHeight * controlButtonAspectRatio);
                    } else {
                        buttonHeight = Math.round(buttonWidth / controlButtonAspectRatio);
                    }
                    if (CONTROL_BUTTON_SPACING == CONTROL_BUTTON_SPACE_EVEN || CONTROL_BUTTON_SPACING == CONTROL_BUTTON_PADDING) {
                        temp_control_space = (buttonBoardWidth - GameConstants.CONTROL_BUTTONS * buttonWidth) / GameConstants.CONTROL_BUTTONS;
                    }
                    if (CONTROL_BUTTON_SPACING == CONTROL_BUTTON_PADDING) {
                        if (temp_control_space > padding) {
                            temp_control_space = padding;
                        }
                    }
                    buttonBoardHeight = buttonHeight;
                }
                if (GameConstants.SHOW_LOG) {
                    Log.i("DOTS2", "Set the dimensions for the intro Board");
                }
                if (portrait_mode) {
                    introBoardWidth = gameWidth;
                    introBoardXOffset = gameXOffset;
                } else {
                    introBoardWidth = gameWidth - buttonBoardWidth;
                    introBoardXOffset = buttonBoardXOffset + buttonBoardWidth;
                }
                // Example for 720 by 1280 portrait: the intro board is 720 by 512 starting at y
                // 768, and its field size is the smaller of 720 / 7 = 102 and 512 / 2 = 256, so
                // 102.
                introBoardHeight = Math.round(0.4f * gameHeight);
                introBoardYOffset = gameYOffset + gameHeight - introBoardHeight;
                introBoardColumns = 7;
                if (introBoardWidth / introBoardColumns > introBoardHeight / 2) {
                    introBoardFieldSize = introBoardHeight / 2;
                } else {
                    introBoardFieldSize = introBoardWidth / introBoardColumns;
                }
                if (GameConstants.SHOW_LOG) {
                    Log.i("DOTS2", "Set the dimension for the field elements");
                }
                // Portrait stacks score board, playfield and button board, with the score board
                // copying the button board height. Landscape puts the button board left, the
                // playfield in the middle and the score board right, with the score board copying
                // the button board width. 4 * padding is reserved along the stacking axis.
                if (portrait_mode) {
                    scoreBoardWidth = gameWidth;
                    scoreBoardHeight = buttonBoardHeight;
                    playfieldWidth = gameWidth;
                    playfieldHeight = gameHeight - buttonBoardHeight - scoreBoardHeight - 4 * padding;
                } else {
                    scoreBoardWidth = buttonBoardWidth;
                    scoreBoardHeight = buttonBoardHeight;
                    playfieldWidth = gameWidth - buttonBoardWidth - scoreBoardWidth - 4 * padding;
                    playfieldHeight = gameHeight;
                }
                // The playfield is squared to its shorter side. Portrait example for 720 by 1280
                // with padding 8 and 120-high boards: 1280 - 240 - 32 = 1008 tall and 720 wide, so
                // 720 by 720.
                if (playfieldWidth > playfieldHeight) {
                    playfieldWidth = playfieldHeight;
                } else {
                    playfieldHeight = playfieldWidth;
                }
                if (portrait_mode) {
                    scoreBoardXOffset = gameXOffset;
                    playfieldXOffset = gameXOffset;
                    buttonBoardXOffset = gameXOffset;
                    scoreBoardYOffset = gameYOffset;
                    // The square is centred in the gap between the boards: (1280 - 120 - 120 -
                    // 720) / 2 = 160, so the portrait example puts the playfield at y 280 and the
                    // button board at y 1160.
                    playfieldYOffset = gameYOffset + scoreBoardHeight + ((gameHeight - scoreBoardHeight - buttonBoardHeight - playfieldHeight) / 2);
                    buttonBoardYOffset = gameYOffset + gameHeight - buttonBoardHeight;
                } else {
                    buttonBoardXOffset = gameXOffset;
                    // Landscape example for 1280 by 720 with 270-wide boards and padding 8: the
                    // playfield is min(708, 720) = 708, at x = 270 + (1280 - 540 - 708) / 2 = 286,
                    // with the score board at x 1010.
                    playfieldXOffset = gameXOffset + buttonBoardWidth + ((gameWidth - buttonBoardWidth - scoreBoardWidth - playfieldWidth) / 2);
                    scoreBoardXOffset = gameXOffset + gameWidth - scoreBoardWidth;
                    scoreBoardYOffset = gameYOffset;
                    playfieldYOffset = gameYOffset;
                    buttonBoardYOffset = gameYOffset;
                }
                for (int i = 0; i < GameConstants.CONTROL_BUTTONS; i++) {
                    if (portrait_mode) {
                        // Button i starts i * (gap + width) from the board edge and ends i gaps
                        // plus (i + 1) widths in, so all buttons share one size; on the cross axis
                        // each is centred in the board.
                        controlButton[i].set(buttonBoardXOffset + i * (temp_control_space + buttonWidth), buttonBoardYOffset + (buttonBoardHeight - buttonHeight) / 2, buttonBoardXOffset + i * temp_control_space + (i + 1) * buttonWidth, buttonBoardYOffset + (buttonBoardHeight - buttonHeight) / 2 + buttonHeight);
                    } else {
                        controlButton[i].set(buttonBoardXOffset + (buttonBoardWidth - buttonWidth) / 2, buttonBoardYOffset + i * (temp_control_space + buttonHeight), buttonBoardXOffset + (buttonBoardWidth - buttonWidth) / 2 + buttonWidth, buttonBoardYOffset + i * temp_control_space + (i + 1) * buttonHeight);
                    }
                    // boardRect copies the bounds of each control button.
                    boardRect[i].set(controlButton[i].left, controlButton[i].top, controlButton[i].right, controlButton[i].bottom);
                }
                // Board buttons reuse the control button size and gap but are placed within the
                // score board.
                for (int i = 0; i < GameConstants.BOARD_BUTTONS; i++) {
                    if (portrait_mode) {
                        boardButton[i].set(scoreBoardXOffset + i * (temp_control_space + buttonWidth), scoreBoardYOffset + (scoreBoardHeight - buttonHeight) / 2, scoreBoardXOffset + i * temp_control_space + (i + 1) * buttonWidth, scoreBoardYOffset + (scoreBoardHeight - buttonHeight) / 2 + buttonHeight);
                    } else {
                        boardButton[i].set(scoreBoardXOffset + (scoreBoardWidth - buttonWidth) / 2, scoreBoardYOffset + i * (temp_control_space + buttonHeight), scoreBoardXOffset + (scoreBoardWidth - buttonWidth) / 2 + buttonWidth, scoreBoardYOffset + i * temp_control_space + (i + 1) * buttonHeight);
                    }
                }
                if (GameConstants.SHOW_LOG) {
                    Log.i("DOTS2", "Set the dimensions for the spinners & spinner buttons");
                }
                //  Spinner Buttons
                for (int i = 0; i < GameConstants.SPINNERS; i++) {
                    if (portrait_mode) {
                        // Portrait spinners: heading i starts at 0.15 * H * i + 0.025 * H * (i +
                        // 1) and is 0.0625 * H tall, and the value row runs from 0.0875 * H * (2i
                        // + 1) to 0.0875 * H * (2i + 2), so heading and row touch. Example with H
                        // 1280: spinner 0 has heading 32 to 112 and row 112 to 224; spinner 1 has
                        // heading 256 to 336 and row 336 to 448.
                        spinnerHeadingRect[i].set(Math.round(0.22f * gameWidth), Math.round(0.15f * gameHeight * i + 0.025f * gameHeight * (i + 1)), Math.round(0.78f * gameWidth), Math.round(0.15f * gameHeight * i + 0.025f * gameHeight * (i + 1) + 0.0625f * gameHeight));
                        spinnerRect[i].set(Math.round(0.22f * gameWidth), Math.round(0.0875f * gameHeight * (i + 1) + 0.0875f * gameHeight * i), Math.round(0.78f * gameWidth), Math.round(0.0875f * gameHeight * (i + 1) + 0.0875f * gameHeight * (i + 1)));
                        leftSpinnerButton[i].set(Math.round(0.05f * gameWidth), Math.round(0.0875f * gameHeight * (i + 1) + 0.0875f * gameHeight * i), Math.round(0.2f * gameWidth), Math.round(0.0875f * gameHeight * (i + 1) + 0.0875f * gameHeight * (i + 1)));
                        rightSpinnerButton[i].set(Math.round(0.8f * gameWidth), Math.round(0.0875f * gameHeight * (i + 1) + 0.0875f * gameHeight * i), Math.round(0.95f * gameWidth), Math.round(0.0875f * gameHeight * (i + 1) + 0.0875f * gameHeight * (i + 1)));
                        // Horizontally the left arrow spans 5 to 20 percent, the row 22 to 78 and
                        // the right arrow 80 to 95; controlRect frames the heading, row and both
                        // arrows, grown by padding on each side.
                        controlRect[i].set(Math.round(0.05f * gameWidth) - padding, Math.round(0.15f * gameHeight * i + 0.025f * gameHeight * (i + 1)) - padding, Math.round(0.95f * gameWidth) + padding, Math.round(0.0875f * gameHeight * (i + 1) + 0.0875f * gameHeight * (i + 1)) + padding);
                    } else {
                        // Landscape gives each spinner a quarter of the height: the heading runs
                        // from 2 * padding to one eighth, and the row from there to the quarter's
                        // end less 2 * padding. Example with H 720 and padding 8, spinner 0:
                        // heading 16 to 90, row 90 to 164, left arrow 28 to 35.5 percent of the
                        // width, right arrow 74.5 to 82.
                        spinnerHeadingRect[i].set(Math.round(0.375f * gameWidth), Math.round(2 * padding + 0.25f * gameHeight * i), Math.round(0.725f * gameWidth), Math.round(0.125f * gameHeight + 0.25f * gameHeight * i));
                        spinnerRect[i].set(Math.round(0.375f * gameWidth), Math.round(0.125f * gameHeight + 0.25f * gameHeight * i), Math.round(0.725f * gameWidth), Math.round(0.25f * gameHeight * (i + 1) - 2 * padding));
                        leftSpinnerButton[i].set(Math.round(0.28f * gameWidth), Math.round(0.125f * gameHeight + 0.25f * gameHeight * i), Math.round(0.355f * gameWidth), Math.round(0.25f * gameHeight * (i + 1) - 2 * padding));
                        rightSpinnerButton[i].set(Math.round(0.745f * gameWidth), Math.round(0.125f * gameHeight + 0.25f * gameHeight * i), Math.round(0.82f * gameWidth), Math.round(0.25f * gameHeight * (i + 1) - 2 * padding));
                        controlRect[i].set(Math.round(0.28f * gameWidth) - padding, Math.round(2 * padding + 0.25f * gameHeight * i) - padding, Math.round(0.82f * gameWidth) + padding, Math.round(0.25f * gameHeight * (i + 1) - 2 * padding) + padding);
                    }
                }
                // spinnerRect[0] sizes the shared spinnerBitmap for all spinners, whose rows have
                // the same width and height up to rounding.
                spinnerWidth = spinnerRect[0].width() * 2;
                spinnerHeight = spinnerRect[0].height();
                //  Go Button
                if (portrait_mode) {
                    // The portrait go button fills the space from below the fourth spinner to 2 *
                    // padding above the button board, and controlRect[4] copies it. Landscape
                    // gives it the right 15 percent of the width at full height.
                    goButton.set(Math.round(0.07f * gameWidth), rightSpinnerButton[3].bottom + 2 * padding, Math.round(0.93f * gameWidth), gameHeight - buttonBoardHeight - 2 * padding);
                    controlRect[4].set(Math.round(0.07f * gameWidth), rightSpinnerButton[3].bottom + 2 * padding, Math.round(0.93f * gameWidth), gameHeight - buttonBoardHeight - 2 * padding);
                } else {
                    goButton.set(Math.round(0.85f * gameWidth), 0, gameWidth, gameHeight);
                    controlRect[4].set(Math.round(0.85f * gameWidth), 0, gameWidth, gameHeight);
                }
                if (GameConstants.SHOW_LOG) {
                    Log.i("DOTS2", "Set the text sizes");
                }
                // Each font fit starts at a size derived from the box height and lowers it in 0.5
                // steps until the measure string fits; the resulting size is then copied to the
                // sibling paints.
                controlButtonTextSize = controlButton[0].height() - 4 * padding;
                controlButtonGreenTextPaint.setTextSize(controlButtonTextSize);
                if (GameConstants.SHOW_LOG) {
                    Log.i("DOTS2", "controlButtonTextSize=" + String.valueOf(controlButtonTextSize) + " compared to " + String.valueOf(controlButton[0].width() - 4 * padding));
                }
                while (controlButtonGreenTextPaint.measureText(CONTROL_BUTTON_MEASURE_TEXT) > controlButton[0].width() - 4 * padding) {
                    controlButtonTextSize -= 0.5f;
                    controlButtonGreenTextPaint.setTextSize(controlButtonTextSize);
                }
                controlButtonGreenShaderPaint.setTextSize(controlButtonTextSize);
                controlButtonTextPaint.setTextSize(controlButtonTextSize);
                controlButtonShaderPaint.setTextSize(controlButtonTextSize);
                spinnerTextSize = spinnerRect[0].height() - 2 * small_padding;
                spinnerTextPaint.setTextSize(spinnerTextSize);
                if (GameConstants.SHOW_LOG) {
                    Log.i("DOTS2", "spinnerTextSize=" + String.valueOf(spinnerTextSize) + " compared to " + String.valueOf(spinnerRect[0].width() - 2 * small_padding));
                }
                // Spinner text must fit half the row width less 2 * small_padding, which matches
                // one half of spinnerBitmap.
                while (spinnerTextPaint.measureText(SPINNER_MEASURE_TEXT) > spinnerRect[0].width() / 2 - 2 * small_padding) {
                    spinnerTextSize -= 0.5f;
                    spinnerTextPaint.setTextSize(spinnerTextSize);
                }
                spinnerShaderPaint.setTextSize(spinnerTextSize);
                if (portrait_mode) {
                    bigTextSize = goButton.height() - 2 * padding;
                    bigTextPaint.setTextSize(bigTextSize);
                    while (bigTextPaint.measureText(GO_MEASURE_TEXT) > goButton.width() - 2 * small_padding) {
                        bigTextSize -= 0.5f;
                        bigTextPaint.setTextSize(bigTextSize);
                    }
                } else {
                    // In landscape the start size comes from the go button width, and the measured
                    // text width is compared with the button height.
                    bigTextSize = goButton.width() - 2 * padding;
                    bigTextPaint.setTextSize(bigTextSize);
                    while (bigTextPaint.measureText(GO_MEASURE_TEXT) > goButton.height() - 2 * small_padding) {
                        bigTextSize -= 0.5f;
                        bigTextPaint.setTextSize(bigTextSize);
                    }
                }
                startShaderPaint.setTextSize(bigTextSize);
                if (GameConstants.SHOW_LOG) {
                    Log.i("DOTS2", "Create the scaled version of the object bitmaps");
                }
                // Object bitmaps depend on the button, spinner and playfield rects set above.
                GenerateObjectBitmaps(gameWidth, gameHeight, context);
                if (GameConstants.SHOW_LOG) {
                    Log.i("DOTS2", "Background Image");
                }
                // The background is drawn once per layout into its own bitmap, and clear and
                // clearAsynch later copy regions of it back.
                backgroundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                backgroundCanvas = new Canvas(backgroundBitmap);
                plusPercent(8);
                drawGameBackground(backgroundCanvas);
                // Full-screen RGB_565 buffer with its own canvas, allocated anew on each layout.
                bufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                bufferCanvas = new Canvas(bufferBitmap);
                plusPercent(8);
                // Progress is forced to 100 whatever the count of steps reached.
                scalingPercent = 100;
                imagesCreated = true;
                if (GameConstants.SHOW_LOG) {
                    Log.i("DOTS2", "Image scaling completed");
                }
            }
        }
    }

    //  releaseScaledBitmaps() makes a recycle() call to recollect the memory of the scaled Bitmaps and then sets each one to null
    //  GenerateScaledImages() creates them again
    public void releaseScaledBitmaps() {
        // Each bitmap is recycled only if present and then nulled, so a second call finds nulls
        // and does nothing more to them. dotBitmap, the sticks, bombBitmap, logoBitmap,
        // spinnerBitmap, backgroundBitmap and bufferBitmap are not handled here;
        // GenerateGameBitmaps recycles the first four itself before replacing them, and releaseAll
        // handles bombBitmap, the background and the buffer.
        imagesCreated = false;
        scalingPercent = 0;
        if (scoreBoardBitmap != null) {
            scoreBoardBitmap.recycle();
        }
        scoreBoardBitmap = null;
        // The star arrays must already exist, so init must have run before any call.
        for (int i = 0; i < STAR_BITMAPS; i++) {
            if (starBitmap[i] != null) {
                starBitmap[i].recycle();
            }
            starBitmap[i] = null;
            if (miniStarBitmap[i] != null) {
                miniStarBitmap[i].recycle();
            }
            miniStarBitmap[i] = null;
        }
        // The size caches go with the bitmaps, so that the next generation builds them again,
        // even at the same size.
        columnWidth = 0;
        introColumnWidth = 0;
        oldStarWidth = 0;
        oldMiniStarWidth = 0;
        oldExplosionWidth = 0;
        if (buttonOnBitmap != null) {
            buttonOnBitmap.recycle();
        }
        buttonOnBitmap = null;
        if (buttonOffBitmap != null) {
            buttonOffBitmap.recycle();
        }
        buttonOffBitmap = null;
        if (buttonBitmap != null) {
            buttonBitmap.recycle();
        }
        buttonBitmap = null;
        if (upBitmap != null) {
            upBitmap.recycle();
        }
        upBitmap = null;
        if (upBitmapOn != null) {
            upBitmapOn.recycle();
        }
        upBitmapOn = null;
        if (downBitmap != null) {
            downBitmap.recycle();
        }
        downBitmap = null;
        if (downBitmapOn != null) {
            downBitmapOn.recycle();
        }
        downBitmapOn = null;
        if (leftBitmap != null) {
            leftBitmap.recycle();
        }
        leftBitmap = null;
        if (leftBitmapOn != null) {
            leftBitmapOn.recycle();
        }
        leftBitmapOn = null;
        if (rightBitmap != null) {
            rightBitmap.recycle();
        }
        rightBitmap = null;
        if (rightBitmapOn != null) {
            rightBitmapOn.recycle();
        }
        rightBitmapOn = null;
        if (okBitmap != null) {
            okBitmap.recycle();
        }
        okBitmap = null;
        if (okBitmapOn != null) {
            okBitmapOn.recycle();
        }
        okBitmapOn = null;
        if (xBitmap != null) {
            xBitmap.recycle();
        }
        xBitmap = null;
        if (xBitmapSmall != null) {
            xBitmapSmall.recycle();
        }
        xBitmapSmall = null;
        if (xBitmapBoard != null) {
            xBitmapBoard.recycle();
        }
        xBitmapBoard = null;
        if (xIntroBitmap != null) {
            xIntroBitmap.recycle();
        }
        xIntroBitmap = null;
        if (oBitmap != null) {
            oBitmap.recycle();
        }
        oBitmap = null;
        if (oBitmapSmall != null) {
            oBitmapSmall.recycle();
        }
        oBitmapSmall = null;
        if (oBitmapBoard != null) {
            oBitmapBoard.recycle();
        }
        oBitmapBoard = null;
        if (oIntroBitmap != null) {
            oIntroBitmap.recycle();
        }
        oIntroBitmap = null;
        if (bombIntroBitmap != null) {
            bombIntroBitmap.recycle();
        }
        bombIntroBitmap = null;
        if (leftArrowBitmap != null) {
            leftArrowBitmap.recycle();
        }
        leftArrowBitmap = null;
        if (rightArrowBitmap != null) {
            rightArrowBitmap.recycle();
        }
        rightArrowBitmap = null;
        if (parchmentBitmap != null) {
            parchmentBitmap.recycle();
        }
        parchmentBitmap = null;
        // Frames are nulled as well, so GenerateExplosions later finds empty slots and does not
        // recycle them a second time.
        for (int y = 0; y < MAX_EXPLOSION_FRAMES; y++) {
            if (exploBitmap[0][y] != null) {
                exploBitmap[0][y].recycle();
                exploBitmap[0][y] = null;
            }
        }
    }

    /**
     * Drops paints, sounds, rects and every bitmap. init must run again before any other method.
     * Once clearSrcRect and clearDstRect are null, clear and clearAsynch do nothing.
     */
    public void releaseAll() {
        if (GameConstants.SHOW_LOG) {
            Log.i("GRAPHICS", "releaseAll() called");
        }
        // Paints and shaders are dropped first, then the sounds, the clear rects and the scaled
        // bitmaps, and last the source textures, background and buffer.
        cPaint = null;
        highlightPaint = null;
        introPaint = null;
        introPaintYellow = null;
        introPaintRed = null;
        xPaint = null;
        oPaint = null;
        flashPaint = null;
        textPaintinGame = null;
        textShaderPaintinGame1 = null;
        textShaderPaintinGame2 = null;
        transparentPaint = null;
        borderPaint = null;
        starPaint = null;
        redHighlightPaint = null;
        redBorderPaint = null;
        numberPaint = null;
        shadowPaint = null;
        parchmentTextPaint = null;
        introTextPaint = null;
        challengeTextPaint = null;
        shaderTextPaint = null;
        bigTextPaint = null;
        spinnerTextPaint = null;
        spinnerShaderPaint = null;
        controlButtonGreenTextPaint = null;
        controlButtonGreenShaderPaint = null;
        controlButtonTextPaint = null;
        controlButtonShaderPaint = null;
        startShaderPaint = null;
        spinnerBorderPaint = null;
        startBorderPaint = null;
        parchmentPaint = null;
        loadingPaint = null;
        standardBitmapPaint = null;
        logoPaint = null;
        overlayPaint = null;
        overlayPaint2 = null;
        pausePaint = null;
        shaderPaint = null;
        filzShader = null;
        woodShader = null;
        woodShaderPaint = null;
        // The total release requires that initSounds ran since the last total release, because it
        // dereferences the pool and map.
        releaseSounds(true);
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "Sounds released");
        }
        clearSrcRect = null;
        clearDstRect = null;
        loadingBitmap = null;
        androidcanBitmap = null;
        // releaseScaledBitmaps also resets the size caches, so each generator rebuilds after the
        // next init.
        releaseScaledBitmaps();
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "Scaled Bitmaps recycled");
        }
        // The explosion sheet is recycled here, so GenerateExplosions has nothing to cut until
        // init decodes the sheet again.
        if (explosions[0] != null) {
            explosions[0].recycle();
        }
        explosions[0] = null;
        if (filzBitmap != null) {
            filzBitmap.recycle();
        }
        filzBitmap = null;
        if (woodBitmap != null) {
            woodBitmap.recycle();
        }
        woodBitmap = null;
        if (bombBitmap != null) {
            bombBitmap.recycle();
        }
        bombBitmap = null;
        if (barBitmap != null) {
            barBitmap.recycle();
        }
        barBitmap = null;
        if (textBitmap1 != null) {
            textBitmap1.recycle();
        }
        textBitmap1 = null;
        textCanvas1 = null;
        if (textBitmap2 != null) {
            textBitmap2.recycle();
        }
        textBitmap2 = null;
        textCanvas2 = null;
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }
        backgroundCanvas = null;
        backgroundBitmap = null;
        if (bufferBitmap != null) {
            bufferBitmap.recycle();
        }
        bufferCanvas = null;
        bufferBitmap = null;
        // Only the rect objects are nulled and the arrays remain, so GenerateScaledImages cannot
        // use them until init allocates new ones.
        for (int i = 0; i < GameConstants.CONTROL_RECTS; i++) {
            controlRect[i] = null;
        }
        for (int i = 0; i < 5; i++) {
            boardRect[i] = null;
        }
        System.gc();
        if (GameConstants.SHOW_LOG) {
            Log.i("DOTS2", "Garbage Collection hinted");
        }
    }
}
