/*
 * Bridges a native ad state machine to a video ad player controller on Android. Each onEnter
 * method mirrors a state entry, and most wrap their work in an AdRunnable posted to the main
 * thread, so the call returns before the controller acts. onEnterInit stores the native callback
 * wrapper, and onEnterLoading builds the controller from it and the views. Later state methods
 * call the controller without a null check, so they need a prior load. A lifecycle listener, added
 * on about-to-play and removed on completion, failure or terminate, passes app focus changes to
 * the controller.
 */
package com.king.googlead;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.king.adprovider.AdProviderNativeCallbackWrapper;
import com.king.adprovider.AdRunnable;
import com.king.core.activityhelper.ActivityHelper;

public class GoogleAdImplementationWrapper {
    static String LOG_TAG = "ads_provider_ima";

    /**
     * Zero is returned when the SDK level or the video duration can't be read.
     */
    private static final float OS_VERSION_UNAVAILABLE = 0.0f;
    private static final double VIDEO_DURATION_UNAVAILABLE = 0.0d;

    private final ActivityHelper activityHelper = ActivityHelper.getInstance();

    private GoogleAdVideoPlayerController mGoogleAdVideoPlayerController;
    private VideoAdViews mVideoAdViews;
    /**
     * The null checks make a resume or pause do nothing while no load has built a controller. The
     * create, destroy and new-intent callbacks are ignored.
     */
    private ActivityHelper.ActivityLifeCycleListener mActivityLifeCycleListener = new ActivityHelper.ActivityLifeCycleListener() {
        public void onResume() {
            if (mGoogleAdVideoPlayerController != null) mGoogleAdVideoPlayerController.appGotFocus();
        }

        public void onPause() {
            if (mGoogleAdVideoPlayerController != null) mGoogleAdVideoPlayerController.appLostFocus();
        }

        public void onCreate(android.os.Bundle savedInstanceState) {}
        public void onDestroy() {}
        public void onNewIntent(android.content.Intent intent) {}
    };
    private AdProviderNativeCallbackWrapper mAdProviderNativeCallbackWrapper;


    /////////////////////////
    // Initialization Methods
    /////////////////////////

    public GoogleAdImplementationWrapper() {
        // The views are built once, against the activity that is current when the wrapper is
        // constructed, and later loads reuse them.
        final Activity activity = activityHelper.getActivity();
        mVideoAdViews = new VideoAdViews(activity);
    }

    /////////////////////////
    // Queries
    /////////////////////////

    public View getVideoView() {
        return (mVideoAdViews == null ? null : mVideoAdViews.getVideoView());
    }

    public double getVideoDuration() {
        return (mGoogleAdVideoPlayerController == null ? VIDEO_DURATION_UNAVAILABLE :
                mGoogleAdVideoPlayerController.getVideoDuration());
    }

    /**
     * SDK_INT is an int widened to float, so level 33 returns 33.0. Any Throwable leaves the 0.0
     * default.
     */
    public float getOSVersion() {
        float versionNumber = OS_VERSION_UNAVAILABLE;
        try {
            versionNumber = Build.VERSION.SDK_INT;
        } catch (Throwable e) {}
        return versionNumber;
    }

    /////////////////////////
    // State Events
    /////////////////////////

    public void onEnterInit(final long adStateMachineAddress) {
        // The controller takes whatever wrapper is stored here when onEnterLoading's runnable
        // runs, so this call should come first.
        mAdProviderNativeCallbackWrapper = new AdProviderNativeCallbackWrapper(adStateMachineAddress);
    }

    public void onEnterReadyToLoad() {
        AdRunnable myRunnable = new AdRunnable() {
            public void wrappedCode() {
                // This is the only state event with a null check, so it can run before any load.
                if (mGoogleAdVideoPlayerController != null) mGoogleAdVideoPlayerController.onEnterReadyToLoad();
            }
        };
        myRunnable.postOnMainThread();
    }

    public void onEnterLoading(final String incompleteAdTagUrl, final int bitRate,
                               final boolean isVideoDownloadEnabled, final String adUnitType) {
        AdRunnable myRunnable = new AdRunnable() {
            public void wrappedCode() {
                // Each load builds a new controller bound to the shared views and the current
                // callback wrapper, and replaces any earlier one in the field.
                mGoogleAdVideoPlayerController = new GoogleAdVideoPlayerController(mVideoAdViews, mAdProviderNativeCallbackWrapper);
                mGoogleAdVideoPlayerController.onEnterLoading(incompleteAdTagUrl, bitRate, isVideoDownloadEnabled, adUnitType);
            }
        };
        myRunnable.postOnMainThread();
    }

    public void onEnterLoadingAd() {
        AdRunnable myRunnable = new AdRunnable() {
            public void wrappedCode() {
                // This and the other posted state events dereference the controller directly, so
                // they rely on onEnterLoading having created it.
                mGoogleAdVideoPlayerController.onEnterLoadingAd();
            }
        };
        myRunnable.postOnMainThread();
    }

    /**
     * The listener is added at once on the calling thread, before the controller's own
     * about-to-play step runs on the main thread, so focus changes from here on reach the
     * controller.
     */
    public void onEnterAboutToPlay() {
        // Keep track of the activity life cycle
        activityHelper.addActivityLifeCycleListener(mActivityLifeCycleListener);

        AdRunnable myRunnable = new AdRunnable() {
            public void wrappedCode() {
                mGoogleAdVideoPlayerController.onEnterAboutToPlay();
            }
        };
        myRunnable.postOnMainThread();
    }

    public void onEnterPlayingPaused() {
        AdRunnable myRunnable = new AdRunnable() {
            public void wrappedCode() {
                mGoogleAdVideoPlayerController.onEnterPlayingPaused();
            }
        };
        myRunnable.postOnMainThread();
    }

    public void onEnterPlayingResumed() {
        AdRunnable myRunnable = new AdRunnable() {
            public void wrappedCode() {
                mGoogleAdVideoPlayerController.onEnterPlayingResumed();
            }
        };
        myRunnable.postOnMainThread();
    }

    public void onEnterDisplayingCompanionAd() {
        AdRunnable myRunnable = new AdRunnable() {
            public void wrappedCode() {
                mGoogleAdVideoPlayerController.onEnterDisplayingCompanionAd();
            }
        };
        myRunnable.postOnMainThread();
    }

    /**
     * The listener is removed at once, while the controller's completion step runs later on the
     * main thread.
     */
    public void onEnterAdSessionCompleted() {
        // Release the activity life cycle listener
        activityHelper.removeActivityLifeCycleListener(mActivityLifeCycleListener);

        AdRunnable myRunnable = new AdRunnable() {
            public void wrappedCode() {
                mGoogleAdVideoPlayerController.onEnterAdSessionCompleted();
            }
        };
        myRunnable.postOnMainThread();
    }

    /**
     * The cleanup matches completion: the listener goes first, then the failure is posted to the
     * controller.
     */
    public void onEnterPlayFailed() {
        // Release the activity life cycle listener
        activityHelper.removeActivityLifeCycleListener(mActivityLifeCycleListener);

        AdRunnable myRunnable = new AdRunnable() {
            public void wrappedCode() {
                mGoogleAdVideoPlayerController.onEnterPlayFailed();
            }
        };
        myRunnable.postOnMainThread();
    }

    /////////////////////////
    // Termination
    /////////////////////////

    public void resetAdProviderStateMachineAddress() {
        // This dereferences the callback wrapper, so onEnterInit must have run first.
        mAdProviderNativeCallbackWrapper.resetAdProviderStateMachineAddress();
    }

    /**
     * Releases the activity life cycle listener. The controller is terminated only if a load
     * created one.
     */
    public void terminate() {
        activityHelper.removeActivityLifeCycleListener(mActivityLifeCycleListener);
        // Unlike the state events, this calls the controller directly on the caller's thread
        // instead of posting to the main thread.
        if (mGoogleAdVideoPlayerController != null) {
            mGoogleAdVideoPlayerController.terminate();
        }
    }

}
