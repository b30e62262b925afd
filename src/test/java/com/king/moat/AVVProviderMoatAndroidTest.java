/*
 * Tests that AVVProviderMoatAndroid creates a tracker for an ad's video view and turns player
 * callbacks into tracker events, as recorded under the MoatTracker log tag. playAll fires every
 * callback once. EVENTS holds, in order, the entries those calls are expected to log.
 */
package com.king.moat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.widget.VideoView;

import com.king.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AVVProviderMoatAndroidTest {
    private static void playAll(AVVProviderMoatAndroid provider) {
        // The playhead is cut to a whole number, so 1500.9 is logged as 1500.
        provider.onVideoFirstQuartile(1500.9);
        provider.onVideoMidPoint(3000);
        provider.onVideoThirdQuartile(4500);
        provider.onVideoPaused(5000);
        provider.onVideoResumed(5000);
        provider.onVolumeChanged(5100);
        provider.onVideoCompleted(6000);
        provider.onVideoPlayFailed(6000);
    }

    /**
     * Resuming dispatches AD_EVT_PLAYING, and a play failure dispatches AD_EVT_STOPPED.
     */
    private static final List<String> EVENTS = List.of("dispatchEvent AD_EVT_FIRST_QUARTILE 1500", "dispatchEvent AD_EVT_MID_POINT 3000",
            "dispatchEvent AD_EVT_THIRD_QUARTILE 4500", "dispatchEvent AD_EVT_PAUSED 5000", "dispatchEvent AD_EVT_PLAYING 5000",
            "dispatchEvent AD_EVT_VOLUME_CHANGE 5100", "dispatchEvent AD_EVT_COMPLETE 6000", "dispatchEvent AD_EVT_STOPPED 6000");

    @Test
    public void tracksTheAdAndSendsEachEvent() {
        AVVProviderMoatAndroid provider = new AVVProviderMoatAndroid();
        provider.setUpMoatTracker("ad1", "Creative", 30000, new VideoView(TestHost.startGame()));
        provider.onVideoStarted();
        playAll(provider);

        List<String> tracker = TestHost.log("MoatTracker");
        assertEquals("created kingnativevideo350633704562", tracker.get(0));
        assertEquals("trackVideoAd kingnativevideo350633704562 {level1=, level2=, level3=ad1, level4=Creative, "
                + "slicer1=com.king.solgard, slicer2=USER_INITIATED} 30000 VideoView", tracker.get(1));
        // The start event carries Integer.MIN_VALUE in place of a playhead.
        assertEquals("dispatchEvent AD_EVT_START " + Integer.MIN_VALUE, tracker.get(2));
        assertEquals(EVENTS, tracker.subList(3, tracker.size()));
    }

    @Test
    public void eventsFromAnotherThreadArriveOnTheMainThreadInOrder() throws Exception {
        AVVProviderMoatAndroid provider = new AVVProviderMoatAndroid();
        provider.setUpMoatTracker("ad1", "Creative", 30000, new VideoView(TestHost.startGame()));
        // Callbacks from a thread other than main are posted to the main looper and dispatched
        // once it is idled.
        Thread player = new Thread(() -> playAll(provider));
        player.start();
        player.join();
        ShadowLooper.idleMainLooper();
        // With no onVideoStarted there is no trackVideoAd entry, so the events follow the creation
        // entry at index 0.
        assertEquals(EVENTS, TestHost.log("MoatTracker").subList(1, 9));
    }

    @Test
    public void withoutAViewNothingIsTrackedAndEventsAreErrors() {
        TestHost.startGame();
        AVVProviderMoatAndroid provider = new AVVProviderMoatAndroid();
        // A null view leaves the provider without a tracker.
        provider.setUpMoatTracker("ad1", "Creative", 30000, null);
        provider.onVideoStarted();
        playAll(provider);

        assertEquals(List.of(), TestHost.log("MoatTracker"));
        long errors = ShadowLog.getLogsForTag("ads_avv_provider").stream().filter(item -> item.type == Log.ERROR).count();
        // Nine errors: one for onVideoStarted and one for each of the eight playAll calls.
        assertEquals(9, errors);
        assertTrue(TestHost.log("ads_avv_provider").contains("AVVProviderMoatAndroid: initializeMoatTracker() mMoatVideoTracker was null"));
    }
}
