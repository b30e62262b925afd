// Stand-in for the IMA ads SDK (not served by any registry): a passive SDK whose ads, events and errors come from whoever plays the ad server.
package com.google.ads.interactivemedia.v3.api;

import android.util.Log;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the request's VideoAdPlayer: loadAd at LOADED when preloading is on, else at start;
 * playAd at start. The ad server's side raises events and errors through raise().
 */
public class AdsManager implements VideoAdPlayer.VideoAdPlayerCallback {
    private static final String TAG = "ImaAdsManager";
    private static AdsManager sLatest;

    private final AdsRequest mRequest;
    private final List<AdEvent.AdEventListener> mEventListeners = new ArrayList<AdEvent.AdEventListener>();
    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
    private AdsRenderingSettings mSettings;
    private Ad mAd;

    AdsManager(AdsRequest request) {
        mRequest = request;
        // sLatest, getLatest and both raise methods exist only in this stub, letting tests play
        // the ad server; each new manager replaces the previous one.
        sLatest = this;
        Log.i(TAG, "request " + request.getAdTagUrl());
    }

    /** The manager created last, for the side that plays the ad server. */
    public static AdsManager getLatest() {
        return sLatest;
    }

    private VideoAdPlayer player() {
        return mRequest.getAdDisplayContainer().getPlayer();
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        mEventListeners.add(listener);
    }

    public void removeAdEventListener(AdEvent.AdEventListener listener) {
        mEventListeners.remove(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.remove(listener);
    }

    public void init(AdsRenderingSettings settings) {
        mSettings = settings;
        player().addCallback(this);
        Log.i(TAG, "init bitrate=" + settings.getBitrateKbps() + " preloading=" + settings.getEnablePreloading());
    }

    public void start() {
        Log.i(TAG, "start");
        // With preloading off, media loads only if raise(LOADED) came before start; otherwise
        // playAd runs with nothing loaded.
        if (mAd != null && !mSettings.getEnablePreloading()) {
            player().loadAd(mAd.getMediaUrl());
        }
        player().playAd();
    }

    public void pause() {
        Log.i(TAG, "pause");
        player().pauseAd();
    }

    public void resume() {
        Log.i(TAG, "resume");
        player().resumeAd();
    }

    public void destroy() {
        Log.i(TAG, "destroy");
        player().removeCallback(this);
    }

    /** Raises an event of the ad server's; a LOADED ad is the one this manager plays. */
    public void raise(AdEvent.AdEventType type, Ad ad) {
        if (type == AdEvent.AdEventType.LOADED) {
            mAd = ad;
            if (ad.hasCompanion()) {
                for (CompanionAdSlot slot : mRequest.getAdDisplayContainer().getCompanionSlots()) {
                    slot.fill();
                }
            }
            if (mSettings != null && mSettings.getEnablePreloading()) {
                player().loadAd(ad.getMediaUrl());
            }
        }
        AdEvent event = new AdEvent(type, ad);
        for (AdEvent.AdEventListener listener : new ArrayList<AdEvent.AdEventListener>(mEventListeners)) {
            listener.onAdEvent(event);
        }
    }

    /** Raises an error of the ad server's or the SDK's. */
    public void raise(AdError error) {
        AdErrorEvent event = new AdErrorEvent(error);
        for (AdErrorEvent.AdErrorListener listener : new ArrayList<AdErrorEvent.AdErrorListener>(mErrorListeners)) {
            listener.onAdError(event);
        }
    }

    /**
     * Player callbacks are only logged and raise no AdEvent, unlike the IMA SDK, which turns
     * playback into events such as COMPLETED.
     */
    @Override
    public void onPlay() { Log.i(TAG, "player onPlay"); }

    @Override
    public void onPause() { Log.i(TAG, "player onPause"); }

    @Override
    public void onResume() { Log.i(TAG, "player onResume"); }

    @Override
    public void onEnded() { Log.i(TAG, "player onEnded"); }

    @Override
    public void onError() { Log.i(TAG, "player onError"); }
}
