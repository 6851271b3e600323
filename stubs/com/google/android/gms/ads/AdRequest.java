// Stand-in for the Google Mobile Ads SDK (play-services-ads): the SDK is not served by the
// registry here, and its ads need Google's ad servers, which are not here either.
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {
    public static class Builder {
        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
