// Stand-in for the Facebook Audience Network SDK: the SDK is not served by the registry here,
// and its ads need Facebook's ad servers, which are not here either.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
