// Stand-in for the Facebook Audience Network SDK: the SDK is not served by the registry here,
// and its ads need Facebook's ad servers, which are not here either.
// A native banner that never fills: every load answers "no fill" on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeBannerAd implements Ad {
    public NativeBannerAd(Context context, String placementId) {
    }

    public LoadConfig buildLoadAdConfig() {
        return new LoadConfig();
    }

    public void loadAd(final LoadConfig config) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                config.listener.onError(NativeBannerAd.this, new AdError(1001, "No fill"));
            }
        });
    }

    // No ad is ever loaded, so there is nothing to show or track
    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public void registerViewForInteraction(View view, MediaView icon, List<View> clickable) {
    }

    public void unregisterView() {
    }

    public void destroy() {
    }

    // Builder and built config in one
    public static class LoadConfig {
        private NativeAdListener listener;

        public LoadConfig withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return this;
        }
    }
}
