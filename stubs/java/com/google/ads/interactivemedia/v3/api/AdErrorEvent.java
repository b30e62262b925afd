// Stand-in for the IMA ads SDK (not served by any registry): a passive SDK whose ads, events and errors come from whoever plays the ad server.
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {
    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }

    private final AdError mError;

    AdErrorEvent(AdError error) {
        mError = error;
    }

    public AdError getError() {
        return mError;
    }
}
