// Stand-in for the IMA ads SDK (not served by any registry): a passive SDK whose ads, events and errors come from whoever plays the ad server.
package com.google.ads.interactivemedia.v3.api.player;

/** The player that the SDK drives; the app implements it. */
public interface VideoAdPlayer {
    interface VideoAdPlayerCallback {
        void onPlay();
        void onPause();
        void onResume();
        void onEnded();
        void onError();
    }

    void loadAd(String url);
    void playAd();
    void pauseAd();
    void resumeAd();
    void addCallback(VideoAdPlayerCallback callback);
    void removeCallback(VideoAdPlayerCallback callback);
}
