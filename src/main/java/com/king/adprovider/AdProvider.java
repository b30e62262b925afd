/*
 * Java-side mirror of a native ad-provider state machine. Three enums carry the int codes that
 * cross into native code. Static native methods take those ints, optional name/value parameters
 * and the address of the native state machine. AdProviderNativeCallbackWrapper is the caller that
 * supplies that address.
 */
package com.king.adprovider;

public class AdProvider {
    /**
     * Values run 0 to 20 in declaration order, so each value equals its ordinal. currentState in
     * the wrapper maps the native int back through values()[int], so reordering or inserting a
     * constant breaks that lookup.
     */
    public enum State {
        Init(0),
        ReadyToLoad(1),
        CheckingOSVersion(2),
        OsBelowMinVersion(3),
        Loading(4),
        LoadingAd(5),
        ReadyToPlay(6),
        AboutToPlay(7),
        Playing(8),
        PlayCompleted(9),
        PlaySkipped(10),
        LearnMoreTouched(11),
        DisplayingCompanionAd(12),
        EndCardClicked(13),
        AdSessionCompleted(14),
        ReadyToPlayPaused(15),
        ReadyToPlayResumed(16),
        PlayingPaused(17),
        PlayingResumed(18),
        LoadFailed(19),
        PlayFailed(20);

        public final int value;

        State(int value) {
            this.value = value;
        }
    }

    public enum ErrorCode {
        VIDEO_DOWNLOAD_FAILED(5005);

        public final int value;

        ErrorCode(int value) {
            this.value = value;
        }
    }

    /**
     * These ints go only to sendAdProviderEvent, never to the move calls. So a number shared with
     * State (9 is also PlayCompleted) is told apart by which native method carries it.
     */
    public enum NonStateEvent {
        VideoFirstQuartile(9),
        VideoMidPoint(10),
        VideoThirdQuartile(11),
        VideoVolumeChanged(12);

        public final int value;

        NonStateEvent(int value) {
            this.value = value;
        }
    }

    /**
     * Every call except logBreadcrumb takes the native state machine address as its last argument.
     */
    public static native void sendAdProviderEvent(int event, AdProviderNameValuePairs properties, long nativeAdProviderPtr);
    public static native boolean tryMoveTo(int state, AdProviderNameValuePairs properties, long nativeAdProviderPtr);
    public static native void moveTo(int state, AdProviderNameValuePairs properties , long nativeAdProviderPtr);
    public static native int currentState(long nativeAdProviderPtr);
    public static native void logBreadcrumb(String message);
    public static native void moveToLoadErrorState(String domain, int code, String userDescription, long nativeAdProviderPtr);
    public static native void moveToShowErrorState(String domain, int code, String userDescription, float offset, long nativeAdProviderPtr);

}
