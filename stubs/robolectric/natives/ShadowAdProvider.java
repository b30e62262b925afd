// Stand-in for the game's native library (king-sdk): answers AdProvider's natives as a plain state
// holder and logs every call, so that a run can be followed in the log.
package natives;

import android.util.Log;

import com.king.adprovider.AdProvider;
import com.king.adprovider.AdProviderNameValuePairs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric substitutes these methods for AdProvider's natives, with one static state shared by
 * every provider because the pointer argument is ignored; tryMoveTo always returns true, and the
 * state persists across runs until reset returns it to Init.
 */
@Implements(value = AdProvider.class, isInAndroidSdk = false)
public class ShadowAdProvider {
    public static final String TAG = "NativeAdProvider";
    private static int sState = AdProvider.State.Init.value;

    /** Back to Init, for a new run of the state machine. */
    public static void reset() {
        sState = AdProvider.State.Init.value;
    }

    private static String name(int state) {
        return AdProvider.State.values()[state].name();
    }

    @Implementation
    protected static void sendAdProviderEvent(int event, AdProviderNameValuePairs properties, long nativeAdProviderPtr) {
        Log.i(TAG, "sendAdProviderEvent " + AdProvider.NonStateEvent.values()[event - 9].name() + " {" + properties + "} @" + nativeAdProviderPtr);
    }

    @Implementation
    protected static boolean tryMoveTo(int state, AdProviderNameValuePairs properties, long nativeAdProviderPtr) {
        Log.i(TAG, "tryMoveTo " + name(state) + " {" + properties + "} @" + nativeAdProviderPtr);
        sState = state;
        return true;
    }

    @Implementation
    protected static void moveTo(int state, AdProviderNameValuePairs properties, long nativeAdProviderPtr) {
        Log.i(TAG, "moveTo " + name(state) + " {" + properties + "} @" + nativeAdProviderPtr);
        sState = state;
    }

    @Implementation
    protected static int currentState(long nativeAdProviderPtr) {
        return sState;
    }

    @Implementation
    protected static void logBreadcrumb(String message) {
        Log.i(TAG, "logBreadcrumb " + message);
    }

    @Implementation
    protected static void moveToLoadErrorState(String domain, int code, String userDescription, long nativeAdProviderPtr) {
        Log.i(TAG, "moveToLoadErrorState " + domain + " " + code + " {" + userDescription + "} @" + nativeAdProviderPtr);
        sState = AdProvider.State.LoadFailed.value;
    }

    @Implementation
    protected static void moveToShowErrorState(String domain, int code, String userDescription, float offset, long nativeAdProviderPtr) {
        Log.i(TAG, "moveToShowErrorState " + domain + " " + code + " {" + userDescription + "} " + offset + " @" + nativeAdProviderPtr);
        sState = AdProvider.State.PlayFailed.value;
    }
}
