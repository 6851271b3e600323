// Stand-in for the Google Mobile Ads SDK (play-services-ads): the SDK is not served by the
// registry here, and its ads need Google's ad servers, which are not here either.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    // Nothing reads a size: the stand-in banner never fills
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
