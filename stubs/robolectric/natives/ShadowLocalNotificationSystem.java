// Stand-in for the game's native library (king-sdk): logs each local notification callback.
package natives;

import android.util.Log;

import com.king.notification.LocalNotificationSystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = LocalNotificationSystem.class, isInAndroidSdk = false)
public class ShadowLocalNotificationSystem {
    public static final String TAG = "NativeLocal";

    @Implementation
    protected static void onNotificationClicked(String notificationText, String trackingType, String messageId) {
        Log.i(TAG, "onNotificationClicked " + notificationText + "|" + trackingType + "|" + messageId);
    }
}
