// Stand-in for the Google Mobile Ads SDK (play-services-ads): the SDK is not served by the
// registry here, and its ads need Google's ad servers, which are not here either.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLeftApplication() {
    }

    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
