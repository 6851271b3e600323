// Stand-in for the Google Mobile Ads SDK (play-services-ads), not served in this registry (BUILD-NOTES.md).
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
