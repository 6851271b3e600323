// Stand-in for the Google Mobile Ads SDK (play-services-ads), not served in this registry (BUILD-NOTES.md).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    // The full width asked for, at a plain banner height (dp)
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
