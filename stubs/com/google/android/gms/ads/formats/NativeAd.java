// Stand-in for the Google Mobile Ads SDK (play-services-ads), not served in this registry (BUILD-NOTES.md).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
