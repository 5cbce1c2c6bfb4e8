// Stand-in for Google Mobile Ads' LoadAdError: the error of an ad that could not be loaded.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
