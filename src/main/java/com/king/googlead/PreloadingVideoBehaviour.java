/*
 * Download strategy for VideoDownloadBehaviour. onUrlRetrieved starts a background thread that
 * copies the video into a cache file named after the ad unit type. loadComplete is called once
 * both the download and the SDK's loaded event have happened, by whichever of the two arrives
 * second. A failed download goes to videoDownloadError instead. onShowAd plays the cached file.
 */
package com.king.googlead;

import android.content.Context;
import android.view.View;
import android.widget.VideoView;

import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.king.adprovider.AdRunnable;
import com.king.logging.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the video to a cache file before the ad is ready to play, and plays that file.
 */
class PreloadingVideoBehaviour implements VideoDownloadBehaviour {
    private static final String LOG_TAG = GoogleAdImplementationWrapper.LOG_TAG;

    private final GoogleAdVideoPlayerController mController;
    /**
     * Set when the URL arrives. onShowAd reads it, so onShowAd must run after onUrlRetrieved.
     */
    private File mVideoFile;
    private boolean mAdLoaded;
    private boolean mVideoDownloaded;

    PreloadingVideoBehaviour(GoogleAdVideoPlayerController controller) {
        mController = controller;
    }

    /**
     * The ad is ready once it is loaded and its video is downloaded, in either order.
     */
    @Override
    public void onAdEventLoaded() {
        mAdLoaded = true;
        if (mVideoDownloaded) {
            mController.loadComplete();
        }
    }

    @Override
    public void onShowAd(View videoView) {
        ((VideoView) videoView).setVideoPath(mVideoFile.getAbsolutePath());
    }

    @Override
    public void onUrlRetrieved(final String url, Context context, View videoView, String adUnitType) {
        // There is one file per ad unit type, so a new download for the same type overwrites the
        // previous video.
        mVideoFile = new File(context.getCacheDir(), "ad_video_" + adUnitType);
        // Captured in a final local, so the thread writes to this file even if a later call
        // replaces mVideoFile.
        final File videoFile = mVideoFile;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, videoFile);
                    // The result is handed to AdRunnable.postOnMainThread, so the flag and the
                    // controller call do not run on the download thread.
                    new AdRunnable() {
                        public void wrappedCode() {
                            mVideoDownloaded = true;
                            if (mAdLoaded) {
                                mController.loadComplete();
                            }
                        }
                    }.postOnMainThread();
                } catch (final Exception e) {
                    Logging.logError(LOG_TAG, "Video download failed: " + e);
                    new AdRunnable() {
                        public void wrappedCode() {
                            mController.videoDownloadError("Video download failed: " + e.getMessage());
                        }
                    }.postOnMainThread();
                }
            }
        }).start();
    }

    /**
     * Any status other than 200 throws; for example, a 404 gives the message "HTTP 404". Otherwise
     * the body is copied in 8192-byte chunks until read returns -1.
     */
    private static void download(String url, File file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            } finally {
                // The output is closed before the input, and both are closed before the outer
                // finally disconnects the connection.
                output.close();
                input.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public void onMediaPlayerError(AdError.AdErrorBuilder adErrorBuilder) {
        adErrorBuilder.addToErrorLog("videoDownloadEnabled", "true");
    }

    @Override
    public void onAttemptToUsePreloading(AdsRenderingSettings adsRenderingSettings) {
        adsRenderingSettings.setEnablePreloading(true);
    }
}
