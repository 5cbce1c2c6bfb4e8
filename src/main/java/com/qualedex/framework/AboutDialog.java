/*
 * Builds the About menu as a dialog holding a plain ListView whose entries depend on the host Dots
 * activity: About alone without a browser, About plus age verification when the user is a
 * confirmed minor or consent is neither OBTAINED nor REQUIRED, otherwise those two plus ad
 * choices. Taps are handled by list position, and each one hands off to the activity and then
 * closes the dialog.
 */
package com.qualedex.framework;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.ump.ConsentInformation;
import com.qualedex.dots.Dots;
import com.qualedex.dots.R;

public class AboutDialog extends Dialog implements AdapterView.OnItemClickListener{

    /**
     * Activity that carries out every menu action; kept so onItemClick can call back into it.
     */
    private Dots callBack;
    private String [] menuItems;
    ArrayAdapter<String> arrayAdapter;
    public ListView listView;

    public AboutDialog(Context context, Dots app) {
        super(context);

        //Keep Calling Activity
        this.callBack = app;

        //Set Title
        setTitle(app.getRString(R.string.about));

        //Determine menu choices
        boolean browserAvailable = app.browserAvailable();
        boolean showAdChoices = true;
        // Ad choices are only weighed when a browser exists; without one, showAdChoices stays true
        // but is never read because the first branch below wins.
        if(browserAvailable){
            // Show ad choices only if user is not a confirmed minor
            if(app.ageVerification.confirmationIsValid() && !app.ageVerification.userIsAdult()){
                showAdChoices = false;
            }
            // If user is adult: Check consent status (only OBTAINED and REQUIRED allow ad choices)
            if(showAdChoices && (app.consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.OBTAINED)
                    && (app.consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED)){
                showAdChoices = false;
            }
        }

        if(!browserAvailable){
            menuItems = new String [] {app.getRString(R.string.about)};
        }
        else if(!showAdChoices){
            menuItems = new String [] {app.getRString(R.string.about), app.getRString(R.string.menuAgeVerification)};
        }
        else {
            menuItems = new String[]{app.getRString(R.string.about), app.getRString(R.string.menuAgeVerification), app.getRString(R.string.menuAdChoices)};
        }

        //Create ListView with ArrayAdapter
        listView = new ListView(context);
        arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, menuItems);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

        //Show ListView
        setContentView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the order of menuItems, so index 2 exists only in the three-item list;
        // e.g. a confirmed minor sees two rows and cannot reach loadConsentForm.
        if(position == 0){
            callBack.innerShowAbout();
            dismiss();
        }
        else if(position == 1){
            if(callBack.browserAvailable()) callBack.ageVerification.checkAge();
            else callBack.showToast(callBack.getRString(R.string.optionNotAvailable));
            dismiss();
        }
        else if(position == 2){
            callBack.loadConsentForm(true);
            dismiss();
        }
    }

    @Override
    public void cancel() {
        dismiss();
    }
}
