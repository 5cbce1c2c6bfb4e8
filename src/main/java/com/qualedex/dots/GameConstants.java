/*
 * Holds the game's constants and its shared mutable state as static fields, plus small helpers
 * that read or change that state. The mutable fields, such as currentPlayer, levelPlayer1,
 * levelPlayer2 and gameStatus, are global: isHumanTurn, nextPlayer and the buttonSet checks read
 * or update them, so every caller sees the same values. The paired encoders and decoders write
 * booleans, ints, longs and floats as fixed-width text, which lets many values be joined into one
 * string and read back by offset, with a caller-supplied default on any failure. The direction
 * helpers turn a side code into its opposite side or into a unit step on the grid.
 */
package com.qualedex.dots;

public class GameConstants {
    public static final int numberOfPlayers = 2;
    public static final int defaultLevelPlayer1 = 0;
    public static final int defaultLevelPlayer2 = 3;
    public static int gameMode = GameConstants.DEFAULT_GAME_MODE;
    public static final String LOG_NAME = "DOTS2";
	public static final String GAME_NAME = "DOTSNBOXES2";
	public static boolean SHOW_LOG = true;
    public static boolean SHOW_CALC_LOG;
    public static final int FLOAT_DIGITS = 20;
	public static final int INT_DIGITS = 5;
    public static final int LONG_DIGITS = 15;
    public static final int INITIAL = -1;
    public static final int REPLAY_LEVEL = -1;
    public static final int DEFAULT_LEVEL = 1;
    public static final int MAXIMUM_UNDOS = 20;
    public static final int SIZE_SPINNER = 1;
    public static final int SIZE_SPINNER_VALUES = 6;
    public static final int PLAYER1_SPINNER = 2;
    public static final int PLAYER2_SPINNER = 3;
    public static final int PLAYER1_SPINNER_VALUES = 6;
    public static final int PLAYER2_SPINNER_VALUES = 6;
    public static final int MODE_SPINNER = 0;
    public static final int MODE_SPINNER_VALUES = 2;
    /**
     * The spinner indices run MODE_SPINNER 0, SIZE_SPINNER 1, PLAYER1_SPINNER 2, PLAYER2_SPINNER
     * 3, so SPINNERS counts them and can bound a loop over 0 to 3.
     */
    public static final int SPINNERS = 4;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    public static final int UP = 0;
    public static final int DOWN = 1;
    /**
     * Qualified, because the simple name PLAYER1 here would be an illegal forward reference.
     */
    public static int currentPlayer = GameConstants.PLAYER1;
    public static int levelPlayer1;
    public static int levelPlayer2;
    public static final int BUTTON_LEFT = 2;
    public static final int BUTTON_RIGHT = 3;
    public static final int BUTTON_UP = 0;
    public static final int BUTTON_DOWN = 1;
    public static final int BUTTON_CENTER = 4;
    public static final int BUTTON_MUSIC = 0;
    public static final int BUTTON_SFX = 1;
    public static final int BUTTON_OPTIONS = 2;
    public static final int BUTTON_ABOUT = 3;
    public static final int BUTTON_MORE_GAMES = 4;
    public static final int BUTTON_BACK = 4;
    public static final int BUTTON_UNDO = 3;
    
    public static final int CURRENT_NEWS = 1;

    public static final int BOARD_BUTTONS = 5;
    
    public static final int CLASSIC_MODE = 0;
    public static final int ADVANCED_MODE = 1;
    public static final int DEFAULT_GAME_MODE = ADVANCED_MODE;
    
    /**
     * LEVELS matches the six LEVEL_n_ROWS values below and SIZE_SPINNER_VALUES.
     */
    public static final int LEVELS = 6;
    public static final int LEVEL_0_ROWS = 3;
    public static final int LEVEL_1_ROWS = 4;
    public static final int LEVEL_2_ROWS = 5;
    public static final int LEVEL_3_ROWS = 7;
    public static final int LEVEL_4_ROWS = 9;
    public static final int LEVEL_5_ROWS = 12;
    
    public static final float SPECIAL_FIELD_PERCENTAGE = 0.10f;

    /**
     * Field contents range from MIN_TYPE to MAX_TYPE inclusive, with EMPTY and PLAYER1 to
     * NEUTRAL_PLAYER inside that range.
     */
    public static final int MIN_TYPE = 0;
    public static final int EMPTY = 0;
    public static final int PLAYER1 = 1;
    public static final int PLAYER2 = 2;
    public static final int STAR = 3;
    public static final int BOMB = 4;
    public static final int NEUTRAL_PLAYER = 5;
    public static final int MAX_TYPE = 5;
    
    // limits to the dimensions of the array
    public static final int MAX_COLUMNS = 15;
    public static final int MAX_ROWS = 15;
    public static final int MAX_TOTAL_MOVES = 900;
	
	public static int graphics;
	
	// positions of the level select spinners (mode, size, player 1, player 2)
	public static int spinner1Value = DEFAULT_GAME_MODE;
	public static int spinner2Value = 1;
	public static int spinner3Value = defaultLevelPlayer1;
	public static int spinner4Value = defaultLevelPlayer2;
	
	// show instructions at events 
	public static boolean showInstructions;
	
	// sound options
	public static boolean playMusic = true;
	public static boolean playSFX = true;
	
	// points for the match counter
	public static final int STAR_SCORE = 5;
	public static final int REGULAR_SCORE = 1;
	public static final int BOMB_SCORE = -5;
	
	// game management
	public static int desiredGameStatus;
	public static int gameStatus;
    public static final int IN_SPLASH = 1;
	public static final int IN_INTRO = 2;
	public static final int IN_GAME = 3;
	public static final int IN_AFTER_GAME = 4;
    public static final int IN_LEVEL_SELECT = 5;
    public static final int IN_TUTORIAL = 12;
    public static final int IN_INTERSTITIAL = 15;
	
	// highest value of any field content
	public static final int HIGHEST_FIELD_CONTENT_VALUE = 4;
	
	// counter for rating
	public static int rateCounter = 0;
	
	public static boolean rateDialogShown;
		
	// button set management
	public static boolean controlRectsActive;
	public static boolean boardRectsActive;
	public static int activeBoardRect;
	public static int activeControlRect;
	public static final int CONTROL_BUTTONS = 5;
	public static final int CONTROL_RECTS = 5;
	/**
	 * Reads the single character at offset: "T" gives true, "F" gives false, and a null string, an
	 * offset past the end or any other character gives defaultValue.
	 */
	public static final boolean stringToBoolean(final String data, final int offset, final boolean defaultValue) {
		if(data == null) {
			return defaultValue;
		}
		
		if(offset >= data.length()) {
			return defaultValue;
		}
		
		if(data.substring(offset, offset + 1).equals("F")) {
			return false;
		}
		
		if(data.substring(offset, offset + 1).equals("T")) {
			return true;
		}
		
		return defaultValue;
	}
	
	public static final String booleanToString(final boolean value) {
		if(value) {
			return "T";
		}
		else {
			return "F";
		}
	}
	
	/**
	 * Writes a fixed INT_DIGITS-wide field that stringToInt reads back from the same offset.
	 */
	public static final String intToString(final int value) {
		return zeroPad("" + value, INT_DIGITS);
	}
    public static final String longToString(final long value) {
        return zeroPad("" + value, LONG_DIGITS);
    }
	/**
	 * Left-pads the decimal form with zeros to a fixed width so values can be stored back to back
	 * and read by position. For example, 42 with INT_DIGITS becomes "00042" and -42 becomes
	 * "-0042". Longer values are not cut, so a reader taking exactly that many characters would
	 * misread them.
	 */
	private static final String zeroPad(String tempValue, final int digits) {
		while(tempValue.length() < digits)
		{
			// The zeros go after a minus sign, so that the field still parses.
			tempValue = tempValue.startsWith("-") ? "-0" + tempValue.substring(1) : "0" + tempValue;
		}
		
		return tempValue;
	}
	public static final String floatToString(final float value) {
		return zeroPad("" + value, FLOAT_DIGITS);
	}
	
	public static final int stringToInt(final String data, final int dataPointer, final int defaultValue) {
		// Parses exactly INT_DIGITS characters as a long, then casts to int; "00042" gives 42 and
		// "-0042" gives -42.
		return  (int)stringToLong(data, dataPointer, dataPointer + INT_DIGITS, defaultValue);
	}
    public static final long stringToLong(final String data, final int dataPointer, final long defaultValue) {
        return  stringToLong(data, dataPointer, dataPointer + LONG_DIGITS, defaultValue);
    }
	/**
	 * Requires a non-empty range that ends inside data; a short string or an unparsable field
	 * returns defaultValue instead of throwing.
	 */
	private static final long stringToLong(final String data, final int dataPointer, final int end, final long defaultValue) {
		if(data == null) {
			return defaultValue;
		}
		
		if(dataPointer >= end || end > data.length()) {
			return defaultValue;
		}
		
		try {
			return Long.parseLong(data.substring(dataPointer, end));
		}
		catch(Exception e) {}
		
		return defaultValue;
	}
	
	public static final float stringToFloat(final String data, final int dataPointer, final float defaultValue) {
		if(data == null) {
			return defaultValue;
		}
		
		// Float.parseFloat accepts the leading zeros that zeroPad adds, so "00000000000000001.5"
		// reads back as 1.5.
		if(dataPointer + FLOAT_DIGITS > data.length()) {
			return defaultValue;
		}
		
		try {
			return Float.parseFloat(data.substring(dataPointer, dataPointer + FLOAT_DIGITS));
		}
		catch(Exception e) {}
		
		return defaultValue;
	}
	
	public static boolean isHumanTurn()
	{
	    // && binds tighter than ||, so this is true exactly when the current player's level is 0.
	    if((levelPlayer1 == 0) && (currentPlayer == PLAYER1) || 
	       (levelPlayer2 == 0) && (currentPlayer == PLAYER2)) {
	        return true; 
	    }
	    
	    return false;
	}
	
	public static final boolean buttonSet1Active()
	{
	    // Only the intro and level-select screens use the first button set; every other status,
	    // including the game screen, uses the second.
	    return (gameStatus == IN_INTRO) || (gameStatus == IN_LEVEL_SELECT);
	}
	
	public static final boolean buttonSet2Active()
	{
		return !buttonSet1Active();
	}
	
	public static final String twoDigits(long i) {
		// Values 0 to 9 get a leading zero, so 7 becomes "07" and 12 stays "12".
		return (i < 10? "0": "")+i;
	}
	
	public static String timeToString(long time) {
		// time is in milliseconds: 125000 gives 125 seconds and 2 minutes, so the result is
		// "02:05".
		long seconds = time / 1000;
		long minutes = seconds / 60;

		// Times of 100 minutes or more would need three digits, so the display caps them at
		// "99:99".
		if(minutes >= 100)
			return "99:99";
		
		return twoDigits(minutes % 100)+":"+twoDigits(seconds % 60);
	}
	
	public static boolean NO_TOUCHSCREEN = false;
	
	public static boolean keepScore;
	public static boolean confirmMoves = false;

	/**
	 * Gives a readable name for a side code, and any value other than the four directions gets a
	 * marker string instead of an exception.
	 */
	public static String getBorderString(int borderID) {
		if(borderID == UP) {
			return "Up";
		}
		else if(borderID == DOWN) {
			return "Down";
		}
		else if(borderID == LEFT) {
			return "Left";
		}
		else if(borderID == RIGHT) {
			return "Right";
		}
		else 
			return "Unknown Border!";
	}
	
	/**
	 * Returns the opposite side, UP and DOWN or LEFT and RIGHT, and -1 for an unknown code, so
	 * callers must check for -1 before using the result as a side.
	 */
	public static int getNeighborBorder(int border) {
		if(border == UP) {
			return DOWN;
		}
		else if(border == DOWN) {
			return UP;
		}
		else if(border == LEFT) {
			return RIGHT;
		}
		else if(border == RIGHT) {
			return LEFT;
		}
		
		return -1;
	}
	
	/**
	 * LEFT steps x by -1 and RIGHT by +1; UP and DOWN leave x unchanged.
	 */
	public static int getXDir(int dir) {
		if(dir == LEFT) {
			return -1;
		}
		else if(dir == RIGHT) {
			return 1;
		}
		else {
			return 0;
		}
	}
	
	public static int getYDir(int dir) {
		// UP gives -1, so y grows downward, as in screen coordinates.
		if(dir == UP) {
			return -1;
		}
		else if(dir == DOWN) {
			return 1;
		}
		else {
			return 0;
		}
	}
	
	/**
	 * Alternates between the two players, and relies on PLAYER1 and PLAYER2 being the consecutive
	 * values 1 and 2, so that the increment moves from PLAYER1 to PLAYER2.
	 */
	public static void nextPlayer() {
		if(currentPlayer == PLAYER2) {
			currentPlayer = PLAYER1;
		}
		else {
			currentPlayer++;
		}
	}
}
