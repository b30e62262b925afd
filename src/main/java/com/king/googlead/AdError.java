/*
 * Builds an immutable error record in two steps. Callers first fill an AdErrorBuilder with a
 * state, a type name, a code and any number of log entries. build then copies those into an
 * AdError and flattens the log map to one string at that moment. Later changes to the builder do
 * not reach errors already built, so one builder can be cleared and reused.
 */
package com.king.googlead;

import com.king.adprovider.AdProvider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ad load or show error as it is reported to native code: type name, code and a log of
 * key/value details gathered until the error is built.
 */
public class AdError {
    private final AdProvider.State mErrorState;
    private final String mErrorTypeName;
    private final int mErrorCode;
    private final String mErrorLog;

    private AdError(AdErrorBuilder builder) {
        mErrorState = builder.mErrorState;
        mErrorTypeName = builder.mErrorTypeName;
        mErrorCode = builder.mErrorCode;
        // Joins the entries as key=value with ", " between them, in first-insertion order. For
        // example, entries a=1 then b=2 give "a=1, b=2", and an empty log gives an empty string.
        StringBuilder errorLog = new StringBuilder();
        for (Map.Entry<String, String> entry : builder.mErrorLog.entrySet()) {
            if (errorLog.length() > 0) {
                errorLog.append(", ");
            }
            errorLog.append(entry.getKey()).append('=').append(entry.getValue());
        }
        mErrorLog = errorLog.toString();
    }

    public static AdErrorBuilder newBuilder() {
        return new AdErrorBuilder();
    }

    public String getErrorTypeName() {
        return mErrorTypeName;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * The details as one string, for example "IMAAdErrorMessage=timeout, mediaPlayerErrorCodeWhat=1".
     */
    public String getErrorLog() {
        return mErrorLog;
    }

    public static class AdErrorBuilder {
        private AdProvider.State mErrorState;
        private String mErrorTypeName;
        private int mErrorCode;
        // One value per key, in the order keys were first added.
        private final Map<String, String> mErrorLog = new LinkedHashMap<>();

        public AdErrorBuilder setErrorState(AdProvider.State errorState) {
            mErrorState = errorState;
            return this;
        }

        public AdErrorBuilder setErrorTypeName(String errorTypeName) {
            mErrorTypeName = errorTypeName;
            return this;
        }

        public AdErrorBuilder setErrorCode(int errorCode) {
            mErrorCode = errorCode;
            return this;
        }

        /**
         * A repeated key replaces the earlier value but keeps its original place in the joined
         * log.
         */
        public AdErrorBuilder addToErrorLog(String key, String value) {
            mErrorLog.put(key, value);
            return this;
        }

        public AdError build() {
            return new AdError(this);
        }

        /**
         * Resets every field to its default so the builder can gather a new error. Errors already
         * built keep their own copies of the values.
         */
        public void clearBuilder() {
            mErrorState = null;
            mErrorTypeName = null;
            mErrorCode = 0;
            mErrorLog.clear();
        }
    }
}
