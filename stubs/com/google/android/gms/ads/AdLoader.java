// Stand-in for the Google Mobile Ads SDK (play-services-ads): the SDK is not served by the
// registry here, and its ads need Google's ad servers, which are not here either.
// A native ad loader that never fills: every load answers "no fill" on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final AdListener listener;

    private AdLoader(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Throws on the main thread when no listener was set; the SDK needs none.
                listener.onAdFailedToLoad(new LoadAdError(3, "No fill"));
            }
        });
    }

    public static class Builder {
        private AdListener listener;

        public Builder(Context context, String unitId) {
        }

        // Never called back: no ad is ever loaded
        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener l) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
