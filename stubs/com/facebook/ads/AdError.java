// Stand-in for the Facebook Audience Network SDK, not served in this registry (BUILD-NOTES.md).
package com.facebook.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getErrorMessage() {
        return code + ": " + message;
    }
}
