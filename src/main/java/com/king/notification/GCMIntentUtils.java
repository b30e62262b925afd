/*
 * Turns a push message's extras into a queued PROCESS event in NotificationCache. When the message
 * is meant to be seen, it also shows a system notification that opens the app's launch activity.
 * getNextNotifId hands out increasing ids kept in private preferences, and copyBundleContent
 * copies simple-typed values between bundles. SendMessage expects the id to be in the extras
 * already, where GCMIntentService puts it.
 */
package com.king.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Bundle;

import com.king.logging.Logging;

/**
 * Shared handling of a received push message, for GCMIntentJobService and GCMIntentService.
 */
public class GCMIntentUtils {
    private static final String TAG = GCMIntentUtils.class.getSimpleName();
    private static final String NOTIF_ID_PREFERENCES = "GCMNotificationId";
    private static final String PROPERTY_LAST_ID = "lastNotificationId";

    /**
     * Copies the String, int, long, double and boolean values; a null source copies nothing.
     */
    public static void copyBundleContent(BaseBundle from, BaseBundle to) {
        if (from == null) {
            return;
        }
        // Other value types, such as arrays or nested bundles, are skipped. A key already present
        // in the target is overwritten.
        for (String key : from.keySet()) {
            Object value = from.get(key);
            if (value instanceof String) {
                to.putString(key, (String) value);
            } else if (value instanceof Integer) {
                to.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                to.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                to.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                to.putBoolean(key, (Boolean) value);
            }
        }
    }

    /**
     * Each push gets its own notification id, kept across runs in private preferences.
     */
    public static synchronized int getNextNotifId(Context context) {
        // synchronized, so two pushes handled at once on different threads of this process read
        // and bump the counter in turn and never get the same id. For example, a stored 4 gives 5
        // and then 6.
        SharedPreferences prefs = context.getSharedPreferences(NOTIF_ID_PREFERENCES, Context.MODE_PRIVATE);
        int id = prefs.getInt(PROPERTY_LAST_ID, 0) + 1;
        // commit writes synchronously, so the new value is stored before the lock is released and
        // the next caller reads it.
        prefs.edit().putInt(PROPERTY_LAST_ID, id).commit();
        return id;
    }

    public static void SendMessage(Bundle extras, Context context) {
        String message = extras.getString(NotificationSchedulerKeys.KEY_MESSAGE.toString());
        String trackingType = extras.getString(NotificationSchedulerKeys.KEY_TT.toString());
        String payload = extras.getString(NotificationSchedulerKeys.KEY_PAYLOAD.toString());
        String messageId = extras.getString(NotificationSchedulerKeys.KEY_MESSAGE_ID2.toString());
        String imageUrl = extras.getString(NotificationSchedulerKeys.KEY_IMAGE.toString());
        String pictureSummary = extras.getString(NotificationSchedulerKeys.KEY_MESSAGE2.toString());
        String deepLink = extras.getString(NotificationSchedulerKeys.KEY_LINK.toString());
        String title = extras.getString(NotificationSchedulerKeys.KEY_TITLE.toString());
        String titleKey = extras.getString(NotificationSchedulerKeys.KEY_TITLE_KEY.toString());
        // getInt gives 0 when the key is missing.
        int id = extras.getInt(NotificationSchedulerKeys.KEY_ID.toString());
        String visualNotification = extras.getString(NotificationSchedulerKeys.KEY_VISUAL_NOTIFICATION.toString());

        Logging.logInfo(TAG, "Push message received id: " + id + " messageId: " + messageId);
        // Every message is queued, including one that shows no notification.
        NotificationCache.add(new NotificationCache.OnNotificationRunnable(message, trackingType, payload, messageId,
                NotificationCache.NotificationType.PROCESS));

        // No notification is shown without a message body, or when visualNotification is the
        // string "false". Any other value, or no value, shows one.
        if (message == null || "false".equals(visualNotification)) {
            return;
        }
        if (title == null) {
            // A missing title falls back to the app's label.
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        // The launch activity's class becomes the target of the notification. Without one nothing
        // is shown, but the PROCESS event is already queued.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null || launchIntent.getComponent() == null) {
            Logging.logError(TAG, "No launch activity, notification not shown");
            return;
        }
        Notifier.showNotification(context, id, launchIntent.getComponent().getClassName(), title, message,
                trackingType, messageId, titleKey, false, imageUrl, pictureSummary, deepLink, payload);
    }
}
