/*
 * Schedules and cancels local notifications through AlarmManager. showNotificationAt packs the
 * notification fields into an intent for AlarmService and sets a wake-up alarm whose PendingIntent
 * uses the notification id as its request code. cancelNotification rebuilds a matching intent
 * under the same id to find and cancel that alarm. The context is the KsdkCoreActivityHelper
 * activity taken at construction.
 */
package com.king.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.king.logging.Logging;
import com.king.sdk.core.KsdkCoreActivityHelper;

public class AlarmScheduler implements Scheduler {

    /**
     * Action and category take part in intent matching, so createIntent has to produce identical
     * values when scheduling and when cancelling.
     */
    private static final String ALARM_CATEGORY = "com.king.notification.ALARM";
    private static final String ALARM_ACTION = "com.king.notification.ALARM";

    private static final String TAG = AlarmScheduler.class.getSimpleName();

    private Context context;

    /**
     * The captured activity's class name later travels in the alarm intent as the activity class
     * extra.
     */
    AlarmScheduler() {
        this.context = KsdkCoreActivityHelper.getInstance().getActivity();
    }

    private Intent createIntent() {
        Intent intent = new Intent(context, AlarmService.class);

        intent.setAction(ALARM_ACTION);
        intent.addCategory(ALARM_CATEGORY);

        return intent;
    }

    private void createAlarm(Context context, int id, long when, Intent i) {
        // The log shows seconds: a when of 1500000 ms is logged as 1500.
        Logging.logInfo(TAG, String.format("Creating alarm %d at timestamp %d", id, when/1000));

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // With flags 0, an existing PendingIntent for the same id and intent is returned as it is,
        // keeping its earlier extras; set then replaces that alarm's time.
        PendingIntent pi = PendingIntent.getService(context, id, i, 0);
        // RTC_WAKEUP reads when as wall-clock milliseconds and wakes the device when the alarm
        // fires.
        am.set(AlarmManager.RTC_WAKEUP, when, pi);
    }

    @Override
    public void showNotificationAt(int id, String title, String text, long when, String messageId, String trackingType, String titleKey) {
        Intent intent = createIntent();

        intent.putExtra(NotificationSchedulerKeys.KEY_MESSAGE.toString(), text);
        intent.putExtra(NotificationSchedulerKeys.KEY_TITLE.toString(), title);
        intent.putExtra(NotificationSchedulerKeys.KEY_ACTIVITY_CLASS_NAME.toString(), context.getClass().getName());
        intent.putExtra(NotificationSchedulerKeys.KEY_MESSAGE_ID.toString(), messageId);
        intent.putExtra(NotificationSchedulerKeys.KEY_TRACKING_TYPE.toString(), trackingType);
        intent.putExtra(NotificationSchedulerKeys.KEY_TITLE_KEY.toString(), titleKey);
        // The id is carried along so that AlarmService shows the notification under the same id
        // used for the alarm.
        intent.putExtra(NotificationSchedulerKeys.KEY_ID.toString(), id);

        createAlarm(context, id, when, intent);
    }

    @Override
    public void cancelNotification(int id) {
        Intent i = createIntent();

        // FLAG_NO_CREATE returns null when no matching PendingIntent exists; extras do not affect
        // matching, so this bare intent finds an alarm that was set with extras.
        PendingIntent oldIntent = PendingIntent.getService(context, id, i, PendingIntent.FLAG_NO_CREATE);
        if (oldIntent != null) {
            Logging.logInfo(TAG, String.format("Cancelling alarm ID %d", id));
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(oldIntent);
        } else {
            Logging.logWarning(TAG, String.format("Could not find alarm ID %d", id));
        }
    }

    @Override
    public void cancelAllNotifications() {
        // Bulk cancel is not supported here and always throws.
        throw new UnsupportedOperationException("Invalid operation");
    }
}
