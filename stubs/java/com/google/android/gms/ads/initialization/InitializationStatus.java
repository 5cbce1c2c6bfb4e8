// Stand-in for Google Mobile Ads' InitializationStatus, passed to
// OnInitializationCompleteListener. The stand-in has nothing to report.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
