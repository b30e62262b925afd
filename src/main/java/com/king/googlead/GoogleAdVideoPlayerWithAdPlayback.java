/*
 * Adapts GoogleAdVideoPlayer to the ad SDK's VideoAdPlayer interface. The SDK's loadAd hands the
 * media URL to the OnUrlRetrievedListener. Play, pause and resume each drive the player and then
 * notify every registered SDK callback. init must run before getVideoAdPlayer, because it creates
 * the adapter and installs the completion and error listeners on the VideoView. The class also
 * tracks whether the ad is displayed and keeps a saved playback position that restorePosition
 * seeks back to.
 */
package com.king.googlead;

import android.media.MediaPlayer;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Gives the ad SDK a VideoAdPlayer backed by a GoogleAdVideoPlayer, and reports the player's
 * progress back to the SDK's callbacks.
 */
public class GoogleAdVideoPlayerWithAdPlayback {

    public interface OnUrlRetrievedListener {
        void onUrlRetrieved(String url);
    }

    public interface MediaPlayerErrorListener {
        void mediaPlayerError(int mediaPlayerErrorCodeWhat, int mediaPlayerErrorCodeExtra);
    }

    private final GoogleAdVideoPlayer mVideoPlayer;
    private final ViewGroup mAdUiContainer;
    private final OnUrlRetrievedListener mOnUrlRetrievedListener;
    private final MediaPlayerErrorListener mMediaPlayerErrorListener;
    /**
     * Callbacks registered by the SDK. The list is copy-on-write, so a callback can be removed
     * while the list is being walked.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> mAdCallbacks = new CopyOnWriteArrayList<VideoAdPlayer.VideoAdPlayerCallback>();
    /**
     * Null until init runs.
     */
    private VideoAdPlayer mVideoAdPlayer;
    /**
     * Set by setAsDisplayed and cleared only by forceStop.
     */
    private boolean mIsAdDisplayed;
    /**
     * Playback position read from the VideoView, in milliseconds. It stays 0 until savePosition is
     * first called.
     */
    private int mSavedPosition;

    public GoogleAdVideoPlayerWithAdPlayback(GoogleAdVideoPlayer videoPlayer, ViewGroup adUiContainer,
                                             OnUrlRetrievedListener onUrlRetrievedListener,
                                             MediaPlayerErrorListener mediaPlayerErrorListener) {
        mVideoPlayer = videoPlayer;
        mAdUiContainer = adUiContainer;
        mOnUrlRetrievedListener = onUrlRetrievedListener;
        mMediaPlayerErrorListener = mediaPlayerErrorListener;
    }

    public void init() {
        mVideoAdPlayer = new VideoAdPlayer() {
            @Override
            public void loadAd(String url) {
                // Nothing plays yet. The listener decides how the video source reaches the
                // VideoView.
                mOnUrlRetrievedListener.onUrlRetrieved(url);
            }

            @Override
            public void playAd() {
                mVideoPlayer.play();
                for (VideoAdPlayerCallback callback : mAdCallbacks) {
                    callback.onPlay();
                }
            }

            @Override
            public void pauseAd() {
                mVideoPlayer.pause();
                for (VideoAdPlayerCallback callback : mAdCallbacks) {
                    callback.onPause();
                }
            }

            @Override
            public void resumeAd() {
                // Resume reuses play, because VideoView.start continues from the paused position.
                // The callbacks get onResume rather than onPlay.
                mVideoPlayer.play();
                for (VideoAdPlayerCallback callback : mAdCallbacks) {
                    callback.onResume();
                }
            }

            @Override
            public void addCallback(VideoAdPlayerCallback callback) {
                mAdCallbacks.add(callback);
            }

            @Override
            public void removeCallback(VideoAdPlayerCallback callback) {
                mAdCallbacks.remove(callback);
            }
        };

        // Completion and errors come from the MediaPlayer behind the VideoView and become onEnded
        // and onError for each SDK callback.
        mVideoPlayer.setListeners(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                    callback.onEnded();
                }
            }
        }, new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // The error codes reach the listener before any SDK callback is told of the error.
                mMediaPlayerErrorListener.mediaPlayerError(what, extra);
                for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                    callback.onError();
                }
                // Handled here: the VideoView shows no error dialog.
                return true;
            }
        });
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return mVideoAdPlayer;
    }

    public ViewGroup getAdUiContainer() {
        return mAdUiContainer;
    }

    public void setAsDisplayed() {
        mIsAdDisplayed = true;
    }

    public boolean getIsAdDisplayed() {
        return mIsAdDisplayed;
    }

    /**
     * restorePosition seeks back to this value. If savePosition never ran, it seeks to 0.
     */
    public void savePosition() {
        mSavedPosition = mVideoPlayer.getCurrentPosition();
    }

    public void restorePosition() {
        mVideoPlayer.seekTo(mSavedPosition);
    }

    /**
     * Also clears the displayed flag. stop does nothing when the views were already removed.
     */
    public void forceStop() {
        mIsAdDisplayed = false;
        mVideoPlayer.stop();
    }
}
