// Stand-in for the Facebook Audience Network SDK: the SDK is not served by the registry here,
// and its ads need Facebook's ad servers, which are not here either.
package com.facebook.ads;

public interface NativeAdListener {
    void onMediaDownloaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
