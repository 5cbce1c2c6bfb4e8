// Stand-in for Google Mobile Ads' InterstitialAd: a placeholder ad that shows as a full-screen
// dialog with the word "Ad" and a close button.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Unlike the library's abstract InterstitialAd, this stub is a final class that builds its own
 * full-screen dialog in show.
 */
public final class InterstitialAd {

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private InterstitialAd() {
    }

    /**
     * Answers the callback on the main thread. Loading fails only for a finishing activity.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
            InterstitialAdLoadCallback callback) {
        // The ad unit id and request are ignored and nothing is fetched. Any context except a
        // finishing or destroyed activity gets a loaded ad.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isGone(context)) {
                callback.onAdFailedToLoad(new LoadAdError("The activity is finishing"));
            } else {
                callback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /**
     * Each ad shows once. Showing it again, or on a finishing activity, reports a failure.
     */
    public void show(Activity activity) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (shown || isGone(activity)) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(shown
                        ? "The ad has already been shown" : "The activity is finishing"));
            }
            return;
        }
        shown = true;

        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView text = new TextView(activity);
        text.setText("Ad");
        text.setTextColor(Color.WHITE);
        text.setTextSize(48);
        text.setGravity(Gravity.CENTER);
        layout.addView(text);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        layout.addView(close);
        dialog.setContentView(layout);
        // Back closes the ad like the button.
        dialog.setOnDismissListener(d -> {
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
        dialog.show();
        close.requestFocus();
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
    }

    private static boolean isGone(Context context) {
        return (context instanceof Activity)
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }
}
