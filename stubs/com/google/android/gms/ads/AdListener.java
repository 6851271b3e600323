// Stand-in for the Google Mobile Ads SDK (play-services-ads), not served in this registry (BUILD-NOTES.md).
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
