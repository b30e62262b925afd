/*
 * Registers a settings observer on the main thread's looper. On each change notification it
 * rereads one stream's volume through AudioManager and calls the listener only when the value
 * differs from the last one seen. start replaces any earlier observer, and stop must be called to
 * unregister it.
 */
package com.king.googlead;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Reports each change of one audio stream's volume. Volume changes are written to the system
 * settings, so a settings observer sees them.
 */
public class VolumeObserver {

    public interface OnAudioStreamVolumeChangedListener {
        void onAudioStreamVolumeChanged(int audioStreamType, int volume);
    }

    private final Context mContext;
    private final AudioManager mAudioManager;
    private ContentObserver mContentObserver;

    public VolumeObserver(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void start(final int audioStreamType, final OnAudioStreamVolumeChangedListener listener) {
        stop();
        mContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            // The baseline is read when start runs, so the first notification reports only a real
            // change from that value.
            private int mLastVolume = mAudioManager.getStreamVolume(audioStreamType);

            @Override
            public void onChange(boolean selfChange) {
                int volume = mAudioManager.getStreamVolume(audioStreamType);
                if (volume != mLastVolume) {
                    mLastVolume = volume;
                    listener.onAudioStreamVolumeChanged(audioStreamType, volume);
                }
            }
        };
        // true also watches every settings entry below this URI, so unrelated setting changes wake
        // the observer too. The volume comparison filters those out.
        mContext.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mContentObserver);
    }

    public void stop() {
        if (mContentObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }
    }
}
