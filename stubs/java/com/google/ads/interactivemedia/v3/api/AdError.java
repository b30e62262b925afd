// Stand-in for the IMA ads SDK (not served by any registry): a passive SDK whose ads, events and errors come from whoever plays the ad server.
package com.google.ads.interactivemedia.v3.api;

public class AdError {
    public enum AdErrorType {
        LOAD,
        PLAY
    }

    private final AdErrorType mType;
    private final int mCode;
    private final String mMessage;

    /**
     * The IMA SDK's AdError also carries an AdErrorCode enum, absent here.
     */
    public AdError(AdErrorType type, int code, String message) {
        mType = type;
        mCode = code;
        mMessage = message;
    }

    public AdErrorType getErrorType() {
        return mType;
    }

    public int getErrorCodeNumber() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
