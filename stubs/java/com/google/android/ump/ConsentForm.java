// Stand-in for the User Messaging Platform's ConsentForm: a plain dialog asking whether ads may
// use personal data. Either answer records the form as answered, so consent becomes OBTAINED.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

public final class ConsentForm {

    ConsentForm() {
    }

    /**
     * The listener gets null once the form is answered, or a FormError for a finishing activity.
     */
    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            listener.onConsentFormDismissed(new FormError("The activity is finishing"));
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Consent")
                .setMessage("May the ads in this app use your personal data?")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> answer(activity, true, listener))
                .setNegativeButton("Do not consent", (dialog, which) -> answer(activity, false, listener))
                .show();
    }

    private static void answer(Activity activity, boolean consent,
            OnConsentFormDismissedListener listener) {
        ConsentInformation.recordAnswer(activity, consent);
        listener.onConsentFormDismissed(null);
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
