/*
 * Streaming strategy for VideoDownloadBehaviour. The loaded event completes loading at once, the
 * URL is set straight on the VideoView, and preloading in the SDK's rendering settings is turned
 * off.
 */
package com.king.googlead;

import android.content.Context;
import android.view.View;
import android.widget.VideoView;

import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;

/**
 * Streams the video from its URL; the ad is ready to play as soon as it is loaded.
 */
class NoPreloadingVideoBehaviour implements VideoDownloadBehaviour {
    private final GoogleAdVideoPlayerController mController;

    NoPreloadingVideoBehaviour(GoogleAdVideoPlayerController controller) {
        mController = controller;
    }

    @Override
    public void onAdEventLoaded() {
        mController.loadComplete();
    }

    /**
     * Nothing to do at show time, because onUrlRetrieved already set the video source.
     */
    @Override
    public void onShowAd(View videoView) {}

    @Override
    public void onUrlRetrieved(String url, Context context, View videoView, String adUnitType) {
        ((VideoView) videoView).setVideoPath(url);
    }

    @Override
    public void onMediaPlayerError(AdError.AdErrorBuilder adErrorBuilder) {
        // Marks player errors from the streaming mode, so they can be told apart from errors in
        // the downloading mode.
        adErrorBuilder.addToErrorLog("videoDownloadEnabled", "false");
    }

    @Override
    public void onAttemptToUsePreloading(AdsRenderingSettings adsRenderingSettings) {
        adsRenderingSettings.setEnablePreloading(false);
    }
}
