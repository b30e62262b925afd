/*
 * Runs when an alarm set by AlarmScheduler fires. onStartCommand reads the notification fields
 * from the intent extras and, when a message is present, hands them to Notifier.showNotification.
 * It then stops itself for that start id and returns START_NOT_STICKY, so the system does not
 * recreate the service. Binding returns null.
 */
package com.king.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.king.logging.Logging;

public class AlarmService extends Service {
    private static final String TAG = AlarmService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        Logging.logInfo(TAG, "Got bind intent:" + intent.toString());
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns before any extras are read, and without calling stopSelf.
        if (intent == null) {
            Logging.logError(TAG, "Got NULL intent!");
            return Service.START_NOT_STICKY;
        }

        Logging.logInfo(TAG, String.format("Got alarm intent %s", intent.toString()));

        final String message = intent.getStringExtra(NotificationSchedulerKeys.KEY_MESSAGE.toString());
        final String messageId = intent.getStringExtra(NotificationSchedulerKeys.KEY_MESSAGE_ID.toString());

        // With no message nothing is shown, but the service still stops below.
        if (message != null) {
            // A missing id extra falls back to 0.
            int id = intent.getIntExtra(NotificationSchedulerKeys.KEY_ID.toString(), 0);

            final String messageTitle = intent.getStringExtra(NotificationSchedulerKeys.KEY_TITLE.toString());
            final String activityClazz = intent.getStringExtra(NotificationSchedulerKeys.KEY_ACTIVITY_CLASS_NAME.toString());
            final String trackingType = intent.getStringExtra(NotificationSchedulerKeys.KEY_TRACKING_TYPE.toString());
            final String titleKey = intent.getStringExtra(NotificationSchedulerKeys.KEY_TITLE_KEY.toString());

            Notifier.showNotification(this, id, activityClazz, messageTitle, message, trackingType, messageId, titleKey, true);
        }

        // stopSelf(startId) stops the service only if no newer start request has arrived since
        // this one.
        stopSelf(startId);
        return Service.START_NOT_STICKY;
    }
}
