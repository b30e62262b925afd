// Stand-in for the IMA ads SDK (not served by any registry): a passive SDK whose ads, events and errors come from whoever plays the ad server.
package com.google.ads.interactivemedia.v3.api;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final List<AdsLoadedListener> mLoadedListeners = new ArrayList<AdsLoadedListener>();
    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        mLoadedListeners.add(listener);
    }

    public void removeAdsLoadedListener(AdsLoadedListener listener) {
        mLoadedListeners.remove(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.remove(listener);
    }

    /** Each loaded listener gets a new AdsManager for this request. */
    public void requestAds(AdsRequest request) {
        // Synchronous and offline: the IMA SDK fetches the ad tag and calls listeners later, while
        // this stub never reports a load error.
        for (AdsLoadedListener listener : new ArrayList<AdsLoadedListener>(mLoadedListeners)) {
            listener.onAdsManagerLoaded(new AdsManagerLoadedEvent(new AdsManager(request)));
        }
    }
}
