/*
 * Keeps whether the user said they are an adult and when they said it, and treats the answer as
 * valid for one year. checkAge() shows a non-cancelable dialog whose kid and adult buttons or rows
 * record the answer with the current time and report userIsAdult() back to the Dots activity. The
 * same two values, under the keys lastConfirmed and isAdult, go to SharedPreferences and to a
 * Bundle so the answer survives restarts and activity recreation.
 */
package com.qualedex.framework;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.qualedex.dots.Dots;
import com.qualedex.dots.GameConstants;
import com.qualedex.dots.R;

import java.util.Calendar;

public class AgeVerification implements View.OnClickListener{

    private Dots app;
    /**
     * Time of the last answer; a moment at or before one year ago makes the stored answer count as
     * unconfirmed.
     */
    private Calendar lastConfirmed;
    private boolean isAdult = false;
    private Dialog verification;

    public boolean userIsAdult(){
        // An adult answer counts only while it is within its year, so an expired answer reads as
        // not adult.
        return isAdult && confirmationIsValid();
    }

    /*
     * if age has been confirmed within the last year
     */
    public boolean confirmationIsValid(){
        // Moves now back one year, so a confirmation eleven months old is after it and valid,
        // while one thirteen months old is not.
        Calendar dayOfLastYear = Calendar.getInstance();
        dayOfLastYear.set(Calendar.YEAR, dayOfLastYear.get(Calendar.YEAR) - 1);
        if(GameConstants.SHOW_LOG){
            Log.i("DOTS2", "Age Verification - confirmationIsValid()");
            Log.i("DOTS2", "Last Year = " + dayOfLastYear.toString());
            Log.i("DOTS2", "Last Confirmed = " + lastConfirmed.toString());
            Log.i("DOTS2", "confirmationIsValid = " + String.valueOf(lastConfirmed.after(dayOfLastYear)));
        }
        return lastConfirmed.after(dayOfLastYear);
    }

    private void setValues(boolean userIsAdult){
        isAdult = userIsAdult;
        lastConfirmed = Calendar.getInstance();
    }

    public AgeVerification(Dots app) {

        this.app = app;
        //Initialize lastConfirmed - 10 years is sufficient to make sure we have a date in the past
        lastConfirmed = Calendar.getInstance();
        lastConfirmed.set(Calendar.YEAR, lastConfirmed.get(Calendar.YEAR) - 10);

        if(GameConstants.SHOW_LOG) Log.i("DOTS2", "Age Verification - Initialize lastConfirmed date to " + lastConfirmed.toString());
    }

    /*
     * Ask whether user is an adult
     */
    public void checkAge(){
        // The dialog is built once and reused on later calls; with cancel and outside-touch cancel
        // both off, the user must pick an answer to close it.
        if(verification == null){
            verification = new Dialog(app, R.style.TitleDialog);
            verification.setContentView(R.layout.age_verification_dialog);
            verification.setCanceledOnTouchOutside(false);
            verification.setCancelable(false);
            verification.setTitle(R.string.ageVerificationTitle);
            ((TextView) verification.findViewById(R.id.ageVerificationTextView)).setMovementMethod(LinkMovementMethod.getInstance());
            verification.findViewById(R.id.button_kid).setOnClickListener(this);
            verification.findViewById(R.id.button_adult).setOnClickListener(this);
            verification.findViewById(R.id.layout_kid).setOnClickListener(this);
            verification.findViewById(R.id.layout_adult).setOnClickListener(this);
        }
        if(!verification.isShowing() && !app.isFinishing())			//Check not showing and activity not finishing
            verification.show();
    }

    @Override
    public void onClick(View v) {
        // Any other view id leaves the stored values untouched but still closes the dialog and
        // reports the current status.
        if(v.getId() == R.id.button_kid || v.getId() == R.id.layout_kid){
            setValues(false);
        }
        else if(v.getId() == R.id.button_adult || v.getId() == R.id.layout_adult){
            setValues(true);
        }
        if(verification.isShowing()) verification.dismiss();
        app.actionAgeVerificationStatus(userIsAdult());
    }

    public void saveToPreferences(SharedPreferences.Editor editor){
        editor.putLong("lastConfirmed", lastConfirmed.getTimeInMillis());
        editor.putBoolean("isAdult", isAdult);
    }

    public void getFromPreferences(SharedPreferences prefs){
        // A missing key falls back to 0, the 1970 epoch, which is older than a year and so reads
        // as unconfirmed.
        lastConfirmed.setTimeInMillis(prefs.getLong("lastConfirmed", 0));
        isAdult = prefs.getBoolean("isAdult", false);
    }

    public void restoreState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            lastConfirmed.setTimeInMillis(savedInstanceState.getLong("lastConfirmed", 0));
            isAdult = savedInstanceState.getBoolean("isAdult", false);
        }
        else {
            // With no saved state this resets to the epoch and not adult, the same unconfirmed
            // result the constructor gives.
            lastConfirmed.setTimeInMillis(0);
            isAdult = false;
        }
    }

    public Bundle saveState(){
        Bundle state = new Bundle();
        state.putLong("lastConfirmed", lastConfirmed.getTimeInMillis());
        state.putBoolean("isAdult", isAdult);
        return state;
    }

}
