/*
 * Reports one video ad's playback to a Moat ReactiveVideoTracker. setUpMoatTracker stores the ad
 * ids, duration and view, and posts tracker creation to the UI thread. onVideoStarted posts
 * trackVideoAd with the stored values and then sends the start event; each of the other on methods
 * sends one event with the playhead truncated to an int. Creation, tracking and dispatch all run
 * on the UI thread, so the tracker field is shared between those runnables and the calling thread.
 * Events that arrive while the tracker is still null are logged as errors and dropped.
 */
package com.king.moat;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.king.core.activityhelper.ActivityHelper;
import com.king.logging.Logging;
import com.moat.analytics.mobile.king.MoatAdEvent;
import com.moat.analytics.mobile.king.MoatAdEventType;
import com.moat.analytics.mobile.king.MoatFactory;
import com.moat.analytics.mobile.king.ReactiveVideoTracker;
import com.moat.analytics.mobile.king.ReactiveVideoTrackerPlugin;

import java.util.HashMap;

public class AVVProviderMoatAndroid {

    /**
     * Passed to ReactiveVideoTrackerPlugin when the tracker is built.
     */
    private static final String PARTNER_CODE = "kingnativevideo350633704562"; //Moat partner code
    private static String LOG_TAG = "ads_avv_provider";

    /**
     * Remains null until the posted creation runnable has run, and stays null if creation throws.
     */
    private ReactiveVideoTracker mMoatVideoTracker;
    private HashMap<String,String> mAdIds;
    private Integer mAdDurationInMillis;
    private String mCreative;
    private View mVideoView;
    private MoatFactory mMoatFactory;

    /**
     * Both fields are captured at construction, so every later call uses the activity that
     * ActivityHelper held at that moment.
     */
    private final ActivityHelper activityHelper = ActivityHelper.getInstance();
    private final Activity activity = activityHelper.getActivity();

    public AVVProviderMoatAndroid(){
        log("ctor");
    }

    public void setUpMoatTracker( String adId, String adTitle, int durationInMillis , View videoView) {
        log("setUpMoatTracker");

        // A null view returns before anything is created or stored, so later events find no
        // tracker and are only logged.
        if (videoView == null) {
            return;
        }

        // The factory is created on the calling thread; only the tracker itself is built on the UI
        // thread.
        mMoatFactory = MoatFactory.create(activity);
        try {
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    //setup moat tracker on UI thread
                    try {
                        mMoatVideoTracker = mMoatFactory.createCustomTracker(
                            new ReactiveVideoTrackerPlugin(PARTNER_CODE)
                        );
                    } catch (Exception e) {
                        log("setUpMoatTracker() Exception trying to run on Main Thread: " + e.getMessage());
                    }
                }
            };
            activity.runOnUiThread(myRunnable);
        } catch (Exception e){
            log("setUpMoatTracker() Exception trying to run on Main Thread: " + e.getMessage());
        }
        // These values are read only when onVideoStarted posts trackVideoAd, so setUpMoatTracker
        // must be called before onVideoStarted.
        mAdIds = createAdIdMap(adId, adTitle);
        mAdDurationInMillis = durationInMillis;
        mVideoView = videoView;
    }

    /**
     * create Moat ad Id map
     */
    public HashMap<String, String> createAdIdMap(String lineItem, String creative){
        //level 1 and 2 are left as empty strings
        String level1 = "";
        String level2 = "";
        mCreative = creative;

        String slicer1 = activity.getPackageName();
        String slicer2 = "USER_INITIATED";

        HashMap<String,String> adIds = new HashMap<>();
        adIds.put("level1", level1);
        adIds.put("level2", level2);
        adIds.put("level3", lineItem);
        adIds.put("level4", mCreative);
        adIds.put("slicer1", slicer1);
        adIds.put("slicer2", slicer2);

        return adIds;
    }

    public void onVideoStarted(){
        // trackVideoAd is handed to runOnUiThread before the start event, so it runs first whether
        // the start event is dispatched directly or posted.
        initializeMoatTracker(mVideoView);
        sendEventToMoatTracker(new MoatAdEvent(MoatAdEventType.AD_EVT_START, MoatAdEvent.TIME_UNAVAILABLE));
        log("onVideoStarted() : " + mCreative);
    }

    private void initializeMoatTracker(final View videoView) {

        // Null here means setup was skipped or failed, or that its UI-thread runnable has not run
        // yet; tracking is then skipped.
        if (mMoatVideoTracker == null){
            log("initializeMoatTracker() mMoatVideoTracker was null");
            return;
        }
        try {
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    //initializeMoatTracker on UI thread
                    try {
                        log("initialize tracker : " + mCreative);
                        //and start the moat tracker.
                        mMoatVideoTracker.trackVideoAd(mAdIds, mAdDurationInMillis, videoView);
                    } catch (Exception e) {
                        log("initializeMoatTracker() Exception trying to run on Main Thread: " + e.getMessage());
                    }
                }
            };
            activity.runOnUiThread(myRunnable);
        } catch (Exception e){
            log("initializeMoatTracker() Exception trying to run on Main Thread: " + e.getMessage());
        }
    }

    public void onVideoFirstQuartile(double playheadPos){
        // The cast truncates the playhead, so 7.9 is sent as 7.
        sendEventToMoatTracker(new MoatAdEvent(MoatAdEventType.AD_EVT_FIRST_QUARTILE, (int) playheadPos));
        log("onVideoFirstQuartile(): "+ mCreative + " "+ playheadPos);
    }

    public void onVideoMidPoint(double playheadPos){
        sendEventToMoatTracker(new MoatAdEvent(MoatAdEventType.AD_EVT_MID_POINT, (int) playheadPos));
        log("onVideoMidPoint(): "+ mCreative  + " "+ playheadPos);
    }

    public void onVideoThirdQuartile(double playheadPos){
        sendEventToMoatTracker(new MoatAdEvent(MoatAdEventType.AD_EVT_THIRD_QUARTILE, (int) playheadPos));
        log("onVideoThirdQuartile(): "+ mCreative  + " "+ playheadPos);
    }

    public void onVideoCompleted(double playheadPos){
        sendEventToMoatTracker(new MoatAdEvent(MoatAdEventType.AD_EVT_COMPLETE, (int) playheadPos));
        log("onVideoCompleted(): "+ mCreative + " "+ playheadPos);
    }

    public void onVideoPaused(double playheadPos){
        sendEventToMoatTracker(new MoatAdEvent(MoatAdEventType.AD_EVT_PAUSED, (int) playheadPos));
        log("onVideoPaused(): "+ mCreative + " "+ playheadPos);
    }

    public void onVideoResumed(double playheadPos){
        // A resume is reported to Moat as the playing event.
        sendEventToMoatTracker(new MoatAdEvent(MoatAdEventType.AD_EVT_PLAYING, (int) playheadPos));
        log("onVideoResumed(): "+ mCreative + " "+ playheadPos);
    }
    public void onVideoPlayFailed(double playheadPos){
        // A playback failure is reported as the stopped event.
        sendEventToMoatTracker(new MoatAdEvent(MoatAdEventType.AD_EVT_STOPPED, (int) playheadPos));
        log("onVideoPlayFailed(): "+ mCreative + " "+ playheadPos);
    }

    public void onVolumeChanged(double playheadPos){
        // Only the playhead position is sent with the volume-change event; no volume level is
        // passed.
        sendEventToMoatTracker(new MoatAdEvent(MoatAdEventType.AD_EVT_VOLUME_CHANGE, (int) playheadPos));
        log("onVolumeChanged(): "+ mCreative + " "+ playheadPos);
    }

    private void sendEventToMoatTracker(final MoatAdEvent event) {

        if (mMoatVideoTracker == null){
            Logging.logError(LOG_TAG, "AVVProviderMoatAndroid: There was a problem setting up moat. The tracker is null. : " + mCreative);
        }
        else {
            // On the main thread the event is dispatched at once; from any other thread it is
            // posted to the UI thread through the captured activity.
            if (Thread.currentThread() == Looper.getMainLooper().getThread() ){
                // current thread is the same as main thread, so do it straight away
                mMoatVideoTracker.dispatchEvent(event);
            }
            else {
                // we are not on main thread, so post to main thread
                try {
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            //dispatchEvent on UI thread
                            try {
                                mMoatVideoTracker.dispatchEvent(event);
                            } catch (Exception e) {
                                log("sendEventToMoatTracker() Exception trying to run on Main Thread: " + e.getMessage());
                            }
                        }
                    };
                    activity.runOnUiThread(myRunnable);
                } catch (Exception e) {
                    log("sendEventToMoatTracker() Exception trying to run on Main Thread: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Static, so the anonymous runnables can call it as well; every message gets the class-name
     * prefix under LOG_TAG.
     */
    public static void log(String text) {
        Logging.logInfo(LOG_TAG, "AVVProviderMoatAndroid: " + text);
    }
}
