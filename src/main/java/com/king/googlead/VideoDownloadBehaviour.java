/*
 * Strategy interface with one method per step of a video ad: the SDK's loaded event, the retrieved
 * media URL, showing, a player error, and rendering-settings setup. The choice between downloading
 * and streaming is thereby held in one object.
 */
package com.king.googlead;

import android.content.Context;
import android.view.View;

import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;

/**
 * How the ad's video reaches the player: downloaded first (PreloadingVideoBehaviour) or streamed
 * (NoPreloadingVideoBehaviour).
 */
interface VideoDownloadBehaviour {
    void onAdEventLoaded();

    void onShowAd(View videoView);

    void onUrlRetrieved(String url, Context context, View videoView, String adUnitType);

    void onMediaPlayerError(AdError.AdErrorBuilder adErrorBuilder);

    void onAttemptToUsePreloading(AdsRenderingSettings adsRenderingSettings);
}
