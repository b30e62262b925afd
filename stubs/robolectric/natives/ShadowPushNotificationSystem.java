// Stand-in for the game's native library (king-sdk): logs each push notification callback.
package natives;

import android.util.Log;

import com.king.notification.PushNotificationSystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = PushNotificationSystem.class, isInAndroidSdk = false)
public class ShadowPushNotificationSystem {
    public static final String TAG = "NativePush";

    @Implementation
    protected static void onNotificationReceived(String message, String trackingType, String payload, String messageId) {
        Log.i(TAG, "onNotificationReceived " + message + "|" + trackingType + "|" + payload + "|" + messageId);
    }

    @Implementation
    protected static void onNotificationClicked(String message, String trackingType, String payload, String messageId) {
        Log.i(TAG, "onNotificationClicked " + message + "|" + trackingType + "|" + payload + "|" + messageId);
    }

    @Implementation
    protected static void onDeviceIdRegistered(String deviceId) {
        Log.i(TAG, "onDeviceIdRegistered " + deviceId);
    }
}
