// Stand-in for the Google Mobile Ads SDK (play-services-ads), not served in this registry (BUILD-NOTES.md).
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
