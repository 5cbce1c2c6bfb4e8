// Stand-in for the User Messaging Platform's ConsentInformation. Consent is REQUIRED, with a form
// available, until the user has answered the consent form; then it is OBTAINED. The answer is
// remembered in the app's SharedPreferences.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {

    private static final String PREFERENCES = "ump_stand_in";
    private static final String KEY_ANSWERED = "consentFormAnswered";
    private static final String KEY_CONSENT = "consentGiven";

    private final SharedPreferences preferences;

    ConsentInformation(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public int getConsentStatus() {
        return preferences.getBoolean(KEY_ANSWERED, false)
                ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
    }

    public boolean isConsentFormAvailable() {
        return true;
    }

    /**
     * Answers on the main thread. The update fails only for a finishing activity.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener successListener,
            OnConsentInfoUpdateFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                failureListener.onConsentInfoUpdateFailure(new FormError("The activity is finishing"));
            } else {
                successListener.onConsentInfoUpdateSuccess();
            }
        });
    }

    /**
     * Records that the form was answered. The choice itself is kept too, though the status is
     * OBTAINED either way.
     */
    static void recordAnswer(Context context, boolean consent) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_ANSWERED, true)
                .putBoolean(KEY_CONSENT, consent)
                .apply();
    }

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
