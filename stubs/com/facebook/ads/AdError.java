// Stand-in for the Facebook Audience Network SDK: the SDK is not served by the registry here,
// and its ads need Facebook's ad servers, which are not here either.
package com.facebook.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getErrorMessage() {
        // Prefixes the code, unlike the SDK, which gives only the message.
        return code + ": " + message;
    }
}
