// Stand-in for the AdMob mediation adapter of Google Mobile Ads: only its class is used, as the
// key for network extras in AdRequest.Builder.addNetworkExtrasBundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
