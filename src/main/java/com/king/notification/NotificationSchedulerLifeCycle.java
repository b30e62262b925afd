/*
 * Turns clicks on local notifications into queued LOCAL_CLICK events. The constructor registers
 * listeners with ActivityHelper for new intents, activity creation and activity results. Each
 * listener passes its intent to handleLocalNotification, which queues an event in
 * NotificationCache when the intent carries the local notification flag. RemoveListeners must be
 * called on this same instance, because it removes the listener objects stored in its fields.
 */
package com.king.notification;

import android.content.Intent;
import android.os.Bundle;

import com.king.core.activityhelper.ActivityHelper;
import com.king.core.activityhelper.ActivityHelper.ActivityLifeCycleListener;
import com.king.core.activityhelper.ActivityHelper.ActivityResultListener;
import com.king.logging.Logging;

public class NotificationSchedulerLifeCycle
{
    private static final String TAG = NotificationSchedulerLifeCycle.class.getSimpleName();

    /**
     * Kept so RemoveListeners can unregister the exact objects that were added.
     */
    private ActivityLifeCycleListener     activityLifeCycleListener;
    private ActivityResultListener        activityResultListener;

    public NotificationSchedulerLifeCycle()
    {
        Logging.logInfo(TAG, "NotificationSchedulerLifeCycle ctor()");
        final ActivityHelper activityHelper = ActivityHelper.getInstance();

        activityLifeCycleListener = new ActivityLifeCycleListener()
        {
            @Override
            public void onResume() {}

            @Override
            public void onPause() {}

            @Override
            public void onNewIntent(Intent intent)
            {
                Logging.logInfo(TAG, "### onNewIntent");
                handleLocalNotification(intent);
            }

            @Override
            public void onDestroy() {}

            @Override
            public void onCreate(Bundle savedInstanceState)
            {
                Logging.logInfo(TAG, "### onCreate");
                // Covers a cold start from a notification click; onNewIntent covers an activity
                // that is already running. A recreated activity keeps its intent, so the click is
                // taken off it once queued.
                Intent intent = activityHelper.getActivity().getIntent();
                handleLocalNotification(intent);
                // With the default of 0, an intent without the flag is left untouched.
                if (intent.getIntExtra(Notifier.NOTIFICATION_KEY, 0) == Notifier.LOCAL_NOTIFICATION)
                {
                    intent.removeExtra(Notifier.NOTIFICATION_KEY);
                }
            }
        };

        activityResultListener = new ActivityResultListener()
        {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data)
            {
                // data may be null here; handleLocalNotification ignores null intents and intents
                // without extras.
                handleLocalNotification(data);
            }
        };

        // Registration happens in the constructor, so creating an instance is enough to start
        // handling clicks.
        activityHelper.addActivityLifeCycleListener(activityLifeCycleListener);
        activityHelper.addActivityResultListener(activityResultListener);
    }

    public void RemoveListeners()
    {
        ActivityHelper activityHelper = ActivityHelper.getInstance();
        activityHelper.removeActivityLifeCycleListener(activityLifeCycleListener);
        activityHelper.removeActivityResultListener(activityResultListener);
    }
    
    private void handleLocalNotification(Intent intent)
    {
        if (intent != null && intent.getExtras() != null)
        {
            Logging.logInfo(TAG, "handleLocalNotification");
            // getInt returns 0 when the extra is absent, so only intents flagged as local
            // notifications are handled.
            if (intent.getExtras().getInt(Notifier.NOTIFICATION_KEY) == Notifier.LOCAL_NOTIFICATION)
            {
                // Fields come from the intent's extras under NotificationSchedulerKeys names.
                // Missing strings read as null, and a missing id reads as 0.
                String trackingType = intent.getExtras().getString(NotificationSchedulerKeys.KEY_TT.toString());
                String uniqueMessageId = intent.getExtras().getString(NotificationSchedulerKeys.KEY_MESSAGE_ID2.toString());
                // The text reported to the native side is the title key extra, not the message
                // body.
                String notificationText = intent.getExtras().getString(NotificationSchedulerKeys.KEY_TITLE_KEY.toString());
                int msgId = intent.getExtras().getInt(NotificationSchedulerKeys.KEY_ID.toString());
                Logging.logInfo(TAG, "msgId: " + msgId + " trackingType: " + trackingType + " uniqueMessageId: " + uniqueMessageId);
                // The click is queued rather than reported at once, and NotificationCache.update
                // delivers it later. The payload is empty because local clicks carry none.
                NotificationCache.add(new NotificationCache.OnNotificationRunnable(notificationText, trackingType, "", uniqueMessageId, 
                	NotificationCache.NotificationType.LOCAL_CLICK));
            }
        }
    }
}
