/*
 * Tracks which screen of story text is shown and fills five text lines for it. displayText holds
 * the screen id: 3 and 4 use the intro strings, 2 uses the game-over strings, and 100 to 107 use
 * the tutorial strings. nextText steps through these sequences, and setText turns an id into
 * resource strings plus a Gravity alignment. The current id is carried across restarts by
 * saveState and restoreState.
 */
package com.qualedex.dots;

import android.os.Bundle;
import android.view.Gravity;

public class Story {

	Dots app;
	
	/**
	 * setText has no branch for this id, so it gets the placeholder lines.
	 */
	public static final int HIGHSCORE_TEXT = 1000;

	/**
	 * 0 means no text is shown; nextText and the bundle default both return to it.
	 */
	public int displayText;
	
	public Bundle saveState(){
		Bundle b = new Bundle();
		b.putInt("displayText", displayText);
	    return b;
	}

	public void restoreState(Bundle b){
		// A bundle without the key restores 0.
		displayText=b.getInt("displayText", 0);
	}

	Story(Dots dots) {
		
		app=dots;		
		displayText=0;
		
	}
	
	public void nextText() {
		
		// 3 advances to 4, and 100 to 106 step to the next page. 107 ends the sequence and also
		// clears GameConstants.showInstructions. Any other positive id, including 4 and 2, closes
		// to 0, while 0 and negative ids stay unchanged.
		if (displayText==3) {
			displayText=4;
		} else if ((displayText>=100) && (displayText<107)) {
			displayText++;
		} else if (displayText==107) {
			displayText=0;
            GameConstants.showInstructions=false;
        } else if (displayText>0)
			displayText=0;
		
	}
		
	/**
	 * Fills the five text lines for the given display text.
	 *
	 * @return the alignment value for the texts
	 */
	public int setText(String texts[], int displayText, String score, String subTitle, int winner) {
		
		// Works on the displayText argument, not the field; texts must hold at least five entries,
		// and every branch overwrites all five.
		if (displayText==3) {
		
		    texts[0]=app.getRString(R.string.intro1_1);
		    texts[1]=app.getRString(R.string.intro1_2);
		    texts[2]=app.getRString(R.string.intro1_3);
		    texts[3]=app.getRString(R.string.intro1_4);
		    texts[4]=app.getRString(R.string.intro1_5);
		    return Gravity.CENTER;

		} else if (displayText==4) {
			
		    texts[0]=app.getRString(R.string.intro2_1);
		    texts[1]=app.getRString(R.string.intro2_2);
		    texts[2]=app.getRString(R.string.intro2_3);
		    texts[3]=app.getRString(R.string.intro2_4);
		    texts[4]=app.getRString(R.string.intro2_5);
		    return Gravity.CENTER;
		
		} else if (displayText==2) {
		
		    texts[0]=app.getRString(R.string.gameOver_1);
		    texts[1]=app.getRString(R.string.gameOver_2);
		    // The third game-over line is blank unless winner is 5, so the following lines
		    // keep their places.
		    if (winner==5)
		    	texts[2]=app.getRString(R.string.gameOver_3);
		    else
		        texts[2]="";
		    // The label and value are concatenated, so this line is the gameOver_4 string followed
		    // directly by score.
		    texts[3]=app.getRString(R.string.gameOver_4) + score;
		    texts[4]=app.getRString(R.string.gameOver_5) + subTitle;
		    return Gravity.CENTER;

		} else if (displayText==100) {
		
		    texts[0]=app.getRString(R.string.tutorial0_1);
		    texts[1]=app.getRString(R.string.tutorial0_2);
		    texts[2]=app.getRString(R.string.tutorial0_3);
		    texts[3]=app.getRString(R.string.tutorial0_4);
		    texts[4]=app.getRString(R.string.tutorial0_5);
		    return Gravity.CENTER;
		    
		} else if (displayText==101) {
			
		    texts[0]=app.getRString(R.string.tutorial1_1);
		    texts[1]=app.getRString(R.string.tutorial1_2);
		    texts[2]=app.getRString(R.string.tutorial1_3);
		    texts[3]=app.getRString(R.string.tutorial1_4);
		    texts[4]=app.getRString(R.string.tutorial1_5);
		    return Gravity.CENTER;
		
		} else if (displayText==102) {
		
		    texts[0]=app.getRString(R.string.tutorial2_1);
		    texts[1]=app.getRString(R.string.tutorial2_2);
		    texts[2]=app.getRString(R.string.tutorial2_3);
		    texts[3]=app.getRString(R.string.tutorial2_4);
		    texts[4]=app.getRString(R.string.tutorial2_5);
		    return Gravity.CENTER;
		
		} else if (displayText==103) {
		
		    texts[0]=app.getRString(R.string.tutorial3_1);
		    texts[1]=app.getRString(R.string.tutorial3_2);
		    texts[2]=app.getRString(R.string.tutorial3_3);
		    texts[3]=app.getRString(R.string.tutorial3_4);
		    texts[4]=app.getRString(R.string.tutorial3_5);
		    return Gravity.CENTER;
		
		} else if (displayText==104) {
		
		    texts[0]=app.getRString(R.string.tutorial4_1);
		    texts[1]=app.getRString(R.string.tutorial4_2);
		    texts[2]=app.getRString(R.string.tutorial4_3);
		    texts[3]=app.getRString(R.string.tutorial4_4);
		    texts[4]=app.getRString(R.string.tutorial4_5);
		    return Gravity.CENTER;
		    
		} else if (displayText==105) {
			
		    texts[0]=app.getRString(R.string.tutorial5_1);
		    texts[1]=app.getRString(R.string.tutorial5_2);
		    texts[2]=app.getRString(R.string.tutorial5_3);
		    texts[3]=app.getRString(R.string.tutorial5_4);
		    texts[4]=app.getRString(R.string.tutorial5_5);
		    return Gravity.CENTER;
		
		} else if (displayText==106) {
		
		    texts[0]=app.getRString(R.string.tutorial6_1);
		    texts[1]=app.getRString(R.string.tutorial6_2);
		    texts[2]=app.getRString(R.string.tutorial6_3);
		    texts[3]=app.getRString(R.string.tutorial6_4);
		    texts[4]=app.getRString(R.string.tutorial6_5);
		    return Gravity.CENTER;
		
		} else if (displayText==107) {
		
		    texts[0]=app.getRString(R.string.tutorial7_1);
		    texts[1]=app.getRString(R.string.tutorial7_2);
		    texts[2]=app.getRString(R.string.tutorial7_3);
		    texts[3]=app.getRString(R.string.tutorial7_4);
		    texts[4]=app.getRString(R.string.tutorial7_5);
		    return Gravity.CENTER;
		
		}
        
		// Any id without a branch, such as 0, 1 or HIGHSCORE_TEXT, gets placeholder lines and
		// bottom alignment instead of the centre alignment used by every page.
		texts[0]="TEXT MISSING";
		texts[1]="TEXT MISSING";
		texts[2]="TEXT MISSING";
		texts[3]="TEXT MISSING";
		texts[4]="TEXT MISSING";
		return Gravity.BOTTOM;	

	}
	
	public boolean allMovesCompleted(Playfield playField) {
		
		return false;
		
	}
	
	public boolean isValidMove(int itemX, int itemY, int orientation) {
		
		return false;
		
	}
	
	public void destroy() {
		// After this, setText throws NullPointerException because it calls app, so this must be
		// the last call on the object.
		app=null;
	}
	
}
