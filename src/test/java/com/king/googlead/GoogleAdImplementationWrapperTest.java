/*
 * Drives GoogleAdImplementationWrapper through the ad state machine as native code would, and
 * checks what it reports back. ShadowAdProvider records each native call as a log line of the form
 * call, state, params and @address, and the ads manager records its work under ImaAdsManager.
 * AdsManager.getLatest() gives the manager a load created, so the test can raise its events. Each
 * test enters the wrapper's states in the order native code enters them, idling the main looper
 * after onEnter calls so that work posted there runs.
 */
package com.king.googlead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.king.TestHost;
import com.king.adprovider.AdProvider;
import com.king.adprovider.AdRunnable;
import com.king.adprovider.AdProvider.State;
import com.king.ksdkunity.UnityGameActivity;
import com.sun.net.httpserver.HttpServer;

import natives.ShadowAdProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class GoogleAdImplementationWrapperTest {
    /**
     * The bracketed fields are filled in before the request is made; the first test expects them
     * to become os=android, w=320, h=480 and o=p.
     */
    private static final String TAG_URL = "https://ads.test/tag?os=[PLATFORM]&w=[COMPANION_WIDTH]&h=[COMPANION_HEIGHT]&o=[DEVICE_ORIENTATION]";

    private ActivityController<UnityGameActivity> game;
    private GoogleAdImplementationWrapper wrapper;
    private AdsManager manager;

    @Before
    public void startGame() {
        ShadowAdProvider.reset();
        game = TestHost.startGame(new android.content.Intent(android.content.Intent.ACTION_MAIN));
        wrapper = new GoogleAdImplementationWrapper();
        // 42 is the state machine address, which every recorded native call ends with as @42.
        wrapper.onEnterInit(42);
    }

    private static List<String> natives() {
        return TestHost.log(ShadowAdProvider.TAG);
    }

    private static String lastNative() {
        List<String> calls = natives();
        return calls.get(calls.size() - 1);
    }

    private static State state() {
        // currentState returns an ordinal, which is used as an index into State.values().
        return State.values()[AdProvider.currentState(0)];
    }

    private static Ad ad(String mediaUrl, boolean companion) {
        // Empty trafficking parameters are reported to native code as no_trafficking_params, and
        // ad ids and ad systems are joined with commas.
        return new Ad("ad1", "Creative", 30.5, "deal7", "", new String[] {"11", "22"}, new String[] {"sysA", "sysB"}, mediaUrl, companion);
    }

    /** Native moves to Loading and enters it; the ad server answers with the ad. */
    private Ad load(boolean download, String mediaUrl, boolean companion) throws Exception {
        AdProvider.moveTo(State.Loading.value, null, 42);
        // 900 becomes the manager's bitrate, as init bitrate=900 in the log shows. With download
        // true, the media file is fetched before ReadyToPlay.
        wrapper.onEnterLoading(TAG_URL, 900, download, "rewarded");
        // Lets the posted ads request run so that a manager exists for getLatest.
        ShadowLooper.idleMainLooper();
        manager = AdsManager.getLatest();
        Ad ad = ad(mediaUrl, companion);
        manager.raise(AdEventType.LOADED, ad);
        wrapper.onEnterLoadingAd();
        // Waits rather than idling once, because a download finishes on another thread before the
        // state moves on.
        TestHost.await(() -> state() != State.LoadingAd);
        return ad;
    }

    private Ad play() throws Exception {
        // Download is off here, so port 1 is never contacted; the path is only handed to the
        // VideoView.
        Ad ad = load(false, "http://127.0.0.1:1/ad.mp4", false);
        wrapper.onEnterAboutToPlay();
        ShadowLooper.idleMainLooper();
        manager.raise(AdEventType.STARTED, ad);
        return ad;
    }

    private VideoView video() {
        return (VideoView) wrapper.getVideoView();
    }

    @Test
    public void adIsLoadedPlayedAndEnded() throws Exception {
        // The video view is created only later, so it is null right after init.
        assertNull(wrapper.getVideoView());
        assertEquals(35.0f, wrapper.getOSVersion(), 0);
        Ad ad = load(false, "http://127.0.0.1:1/ad.mp4", false);

        assertTrue(TestHost.log("ImaAdsManager").contains("request https://ads.test/tag?os=android&w=320&h=480&o=p"));
        assertTrue(TestHost.log("ImaAdsManager").contains("init bitrate=900 preloading=false"));
        assertTrue(natives().contains("moveTo LoadingAd {adId=ad1, adCreativeName=Creative, adDuration=30.5, adProvider=IMA, "
                + "adIds=11,22, dealId=deal7, adSystems=sysA,sysB, adTraffickingParams=no_trafficking_params} @42"));
        // Without a download, the ready call carries no asset URL.
        assertEquals("tryMoveTo ReadyToPlay {mainAssetURL=null} @42", lastNative());
        assertEquals(30.5, wrapper.getVideoDuration(), 0);

        wrapper.onEnterAboutToPlay();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, ((View) video().getParent()).getVisibility());
        assertEquals("http://127.0.0.1:1/ad.mp4", shadowOf(video()).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video()).getCurrentVideoState());
        manager.raise(AdEventType.STARTED, ad);
        assertEquals(State.Playing, state());
        // The position set here is the adPlayHead that the quartile events report.
        video().seekTo(7500);
        manager.raise(AdEventType.FIRST_QUARTILE, ad);
        manager.raise(AdEventType.MIDPOINT, ad);
        manager.raise(AdEventType.THIRD_QUARTILE, ad);
        assertTrue(natives().containsAll(List.of("sendAdProviderEvent VideoFirstQuartile {adPlayHead=7500.0} @42",
                "sendAdProviderEvent VideoMidPoint {adPlayHead=7500.0} @42", "sendAdProviderEvent VideoThirdQuartile {adPlayHead=7500.0} @42")));

        manager.raise(AdEventType.COMPLETED, ad);
        // COMPLETED yields three calls in this order: resumed, play completed, then session
        // completed.
        assertEquals(List.of("tryMoveTo PlayingResumed {adPlayHead=7500.0} @42", "moveTo PlayCompleted {adPlayHead=7500.0} @42",
                "moveTo AdSessionCompleted {} @42"), natives().subList(natives().size() - 3, natives().size()));
        wrapper.onEnterAdSessionCompleted();
        ShadowLooper.idleMainLooper();
        // Completing the session hides the video's parent and resets the duration to 0.
        assertEquals(View.GONE, ((View) video().getParent()).getVisibility());
        assertEquals(0.0, wrapper.getVideoDuration(), 0);
    }

    @Test
    public void downloadedVideoIsReadyOnlyOnceFetchedAndAFailedDownloadIsALoadError() throws Exception {
        // Serves a three-byte body as the video.
        HttpServer server = TestHost.serve(200, "video/mp4", new byte[] {1, 2, 3});
        try {
            load(true, TestHost.url(server, "/ad.mp4"), false);
        } finally {
            server.stop(0);
        }
        // The ready call carries the remote URL, yet playback below uses the cached copy.
        assertEquals("tryMoveTo ReadyToPlay {mainAssetURL=" + TestHost.url(server, "/ad.mp4") + "} @42", lastNative());
        wrapper.onEnterAboutToPlay();
        ShadowLooper.idleMainLooper();
        String path = shadowOf(video()).getVideoPath();
        // The file lives under the app cache and holds exactly the three served bytes.
        assertTrue(path.startsWith(game.get().getCacheDir().getPath()));
        assertEquals(3, new java.io.File(path).length());

        // Port 1 refuses the fetch, and the failure reaches native code as load error code 5005.
        load(true, "http://127.0.0.1:1/ad.mp4", false);
        assertTrue(lastNative(), lastNative().startsWith("moveToLoadErrorState LOAD_ERR 5005 {IMAAdErrorMessage=Video download failed"));
    }

    @Test
    public void playbackFollowsVolumeFocusPauseAndClicks() throws Exception {
        play();
        AudioManager audio = (AudioManager) game.get().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // After idling, this settings notification for the music volume is followed by a
        // VideoVolumeChanged event.
        game.get().getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
        ShadowLooper.idleMainLooper();
        assertEquals("sendAdProviderEvent VideoVolumeChanged {adPlayHead=0.0} @42", lastNative());

        // Pausing the activity makes the wrapper ask native code for PlayingPaused.
        game.pause();
        assertEquals("tryMoveTo PlayingPaused {adPlayHead=0.0} @42", lastNative());
        // Setting 4000 before entering PlayingPaused and 0 afterwards shows that resume restores
        // the position saved on pause.
        video().seekTo(4000);
        wrapper.onEnterPlayingPaused();
        ShadowLooper.idleMainLooper();
        video().seekTo(0);
        game.resume();
        assertEquals("tryMoveTo PlayingResumed {adPlayHead=0.0} @42", lastNative());
        wrapper.onEnterPlayingResumed();
        ShadowLooper.idleMainLooper();
        assertEquals(4000, video().getCurrentPosition());
        assertTrue(TestHost.log("ImaAdsManager").containsAll(List.of("pause", "resume")));

        // A click event with no ad asks for LearnMoreTouched at the restored position.
        manager.raise(AdEventType.CLICKED, null);
        assertEquals("tryMoveTo LearnMoreTouched {adPlayHead=4000.0} @42", lastNative());
    }

    @Test
    public void companionEndCardIsShownAndClosedByButtonOrBackKey() throws Exception {
        Ad ad = load(false, "http://127.0.0.1:1/ad.mp4", true);
        wrapper.onEnterAboutToPlay();
        ShadowLooper.idleMainLooper();
        manager.raise(AdEventType.COMPLETED, ad);
        // With a companion ad, completion moves to DisplayingCompanionAd instead of making the
        // three completion calls.
        assertEquals("moveTo DisplayingCompanionAd {} @42", lastNative());
        wrapper.onEnterDisplayingCompanionAd();
        ShadowLooper.idleMainLooper();
        ViewGroup root = (ViewGroup) video().getParent();
        // Children are found by position in the video's parent: index 2 holds the portrait
        // companion and index 4 the close button.
        View portraitCompanion = root.getChildAt(2);
        View close = root.getChildAt(4);
        assertEquals(View.VISIBLE, portraitCompanion.getVisibility());
        assertEquals(1, ((ViewGroup) portraitCompanion).getChildCount());
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals("moveTo AdSessionCompleted {} @42", lastNative());

        // The native state is put back in DisplayingCompanionAd to test the back key.
        AdProvider.moveTo(State.DisplayingCompanionAd.value, null, 42);
        // Only the key up closes the end card; the key down leaves the state as it was.
        video().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(State.DisplayingCompanionAd, state());
        video().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(State.AdSessionCompleted, state());

        manager.raise(AdEventType.ALL_ADS_COMPLETED, ad);
        // Even after the session has completed, ALL_ADS_COMPLETED for a companion ad asks again
        // for DisplayingCompanionAd.
        assertEquals("tryMoveTo DisplayingCompanionAd {} @42", lastNative());
    }

    @Test
    public void errorsReachNativeAsLoadOrShowErrors() throws Exception {
        load(false, "http://127.0.0.1:1/ad.mp4", false);
        // Back in Loading, a LOAD error is reported with its type, code and message.
        AdProvider.moveTo(State.Loading.value, null, 42);
        manager.raise(new AdError(AdError.AdErrorType.LOAD, 1009, "no fill"));
        assertEquals("moveToLoadErrorState LOAD 1009 {IMAAdErrorMessage=no fill} @42", lastNative());

        play();
        video().seekTo(2000);
        // The media player error's what and extra are kept and sent with the next error. The
        // position 2000 is sent with them as the last number.
        shadowOf(video()).getOnErrorListener().onError(null, 1, -1004);
        manager.raise(new AdError(AdError.AdErrorType.PLAY, 405, "playback"));
        assertEquals("moveToShowErrorState PLAY 405 {videoDownloadEnabled=false, mediaPlayerErrorCodeWhat=1, mediaPlayerErrorCodeExtra=-1004, "
                + "IMAAdErrorMessage=playback} 2000.0 @42", lastNative());

        // Entering PlayFailed stops the video, hides it and destroys the manager.
        wrapper.onEnterPlayFailed();
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowVideoView.STOP, shadowOf(video()).getCurrentVideoState());
        assertEquals(View.GONE, ((View) video().getParent()).getVisibility());
        assertTrue(TestHost.log("ImaAdsManager").contains("destroy"));

        play();
        // After terminate and the address reset, events from the old manager no longer reach
        // native code, and a new load reports to address 0.
        wrapper.terminate();
        wrapper.resetAdProviderStateMachineAddress();
        int calls = natives().size();
        manager.raise(AdEventType.COMPLETED, null);
        assertEquals(calls, natives().size());
        wrapper.onEnterLoading(TAG_URL, 900, false, "rewarded");
        ShadowLooper.idleMainLooper();
        AdsManager.getLatest().raise(AdEventType.STARTED, null);
        assertEquals("moveTo Playing {} @0", lastNative());
    }

    @Test
    public void callerOffTheMainThreadWakesWhenTheCodeRanBeforeItWaited() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        // Code posted to the main thread finishes before postOnMainThread returns, so
        // runOnMainThreadAndWait begins waiting after the code has already run.
        AdRunnable runnable = new AdRunnable() {
            public void wrappedCode() {
                ran.countDown();
            }

            public void postOnMainThread() {
                super.postOnMainThread();
                try {
                    ran.await();
                } catch (InterruptedException e) {
                }
            }
        };
        Thread caller = new Thread(runnable::runOnMainThreadAndWait);
        // A daemon thread cannot keep the test JVM running if it hangs.
        caller.setDaemon(true);
        caller.start();
        // Idles the main looper until the posted code has run.
        TestHost.await(() -> ran.getCount() == 0);
        caller.join(5000);
        // The caller must end within five seconds; a wake-up missed because the code ran first
        // would leave it blocked.
        assertFalse(caller.isAlive());
    }
}
