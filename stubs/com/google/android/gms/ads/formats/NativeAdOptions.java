// Stand-in for the Google Mobile Ads SDK (play-services-ads): the SDK is not served by the
// registry here, and its ads need Google's ad servers, which are not here either.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    public static final int ORIENTATION_PORTRAIT = 2;

    public static class Builder {
        public Builder setImageOrientation(int orientation) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
