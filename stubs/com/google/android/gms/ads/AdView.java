// Stand-in for the Google Mobile Ads SDK (play-services-ads): the SDK is not served by the
// registry here, and its ads need Google's ad servers, which are not here either.
// A banner view that never fills: every load answers "no fill" on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored here; the SDK's loadAd throws unless size and unit id were set first.
     */
    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String unitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    // Posted, so a listener set right after loadAd still gets the answer
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(new LoadAdError(3, "No fill"));
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    // No answer after destroy
    public void destroy() {
        listener = null;
    }
}
