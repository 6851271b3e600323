// Stand-in for the Facebook Audience Network SDK: the SDK is not served by the registry here,
// and its ads need Facebook's ad servers, which are not here either.
// An empty view where the ad choices icon would be.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdOptionsView extends FrameLayout {
    public AdOptionsView(Context context, NativeBannerAd ad, NativeAdLayout layout) {
        super(context);
    }

    public void setIconColor(int color) {
    }

    public void setSingleIcon(boolean single) {
    }

    public void setIconSizeDp(int dp) {
    }
}
