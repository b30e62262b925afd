/*
 * Forwards play, pause, seek and position calls to the VideoView held by VideoAdViews. It looks
 * the view up on every call, so it always uses whichever view the views object currently holds.
 */
package com.king.googlead;

import android.media.MediaPlayer;
import android.widget.VideoView;

/**
 * Plays the ad's video on the VideoView of the ad views.
 */
public class GoogleAdVideoPlayer {
    private final VideoAdViews mVideoAdViews;

    public GoogleAdVideoPlayer(VideoAdViews videoAdViews) {
        mVideoAdViews = videoAdViews;
    }

    public void setListeners(MediaPlayer.OnCompletionListener completionListener, MediaPlayer.OnErrorListener errorListener) {
        VideoView videoView = mVideoAdViews.getVideoView();
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnErrorListener(errorListener);
    }

    public void play() {
        mVideoAdViews.getVideoView().start();
    }

    public void pause() {
        mVideoAdViews.getVideoView().pause();
    }

    /**
     * Only stop checks for a missing view, so it can run after VideoAdViews.term has cleared the
     * views. The other methods need VideoAdViews.init to have run.
     */
    public void stop() {
        VideoView videoView = mVideoAdViews.getVideoView();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    public int getCurrentPosition() {
        return mVideoAdViews.getVideoView().getCurrentPosition();
    }

    public void seekTo(int position) {
        mVideoAdViews.getVideoView().seekTo(position);
    }
}
