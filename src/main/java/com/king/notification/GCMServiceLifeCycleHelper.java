/*
 * Constructing this class registers listeners with the shared ActivityHelper. A second instance
 * would queue every click twice, and only events forwarded after construction are seen. A push
 * click is recognised by a NOTIFICATION_KEY extra equal to REMOTE_NOTIFICATION. It can arrive
 * through the launch intent at create, through a new intent, or through an activity result. Each
 * click becomes one CLICK entry carrying the title key, tracking type, payload and message id.
 */
package com.king.notification;

import android.content.Intent;
import android.os.Bundle;

import com.king.core.activityhelper.ActivityHelper;
import com.king.core.activityhelper.ActivityHelper.ActivityLifeCycleListener;
import com.king.core.activityhelper.ActivityHelper.ActivityResultListener;
import com.king.logging.Logging;

/**
 * Watches activity intents and queues push notification clicks in NotificationCache as CLICK
 * events. Pending events are saved when the activity pauses and restored when it resumes.
 */
public class GCMServiceLifeCycleHelper
{
    private static final String TAG = GCMServiceLifeCycleHelper.class.getSimpleName();

    public GCMServiceLifeCycleHelper()
    {
        final ActivityHelper activityHelper = ActivityHelper.getInstance();

        activityHelper.addActivityLifeCycleListener(new ActivityLifeCycleListener()
        {
            @Override
            public void onResume()
            {
                // Relies on ActivityHelper.init having set the activity before resume is
                // forwarded.
                NotificationCache.deserializeQueue(activityHelper.getActivity());
            }

            @Override
            public void onPause()
            {
                NotificationCache.serializeQueue(activityHelper.getActivity());
            }

            @Override
            public void onNewIntent(Intent intent)
            {
                handlePushNotification(intent);
            }

            @Override
            public void onDestroy() {}

            @Override
            public void onCreate(Bundle savedInstanceState)
            {
                // A recreated activity keeps its intent, so the click is taken off it once queued.
                Intent intent = activityHelper.getActivity().getIntent();
                handlePushNotification(intent);
                // getIntExtra defaults to 0, so an intent without the key is left unchanged.
                if (intent.getIntExtra(Notifier.NOTIFICATION_KEY, 0) == Notifier.REMOTE_NOTIFICATION)
                {
                    intent.removeExtra(Notifier.NOTIFICATION_KEY);
                }
            }
        });

        activityHelper.addActivityResultListener(new ActivityResultListener()
        {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data)
            {
                // data may be null, and handlePushNotification checks for that.
                handlePushNotification(data);
            }
        });
    }

    private void handlePushNotification(Intent intent)
    {
        // Intents with no extras, or with any other NOTIFICATION_KEY value, are ignored.
        if (intent != null && intent.getExtras() != null
                && intent.getExtras().getInt(Notifier.NOTIFICATION_KEY) == Notifier.REMOTE_NOTIFICATION)
        {
            Bundle extras = intent.getExtras();
            Logging.logInfo(TAG, "handlePushNotification msgid: " + extras.getString(Notifier.UNIQUE_MESSAGE_ID));
            NotificationCache.add(new NotificationCache.OnNotificationRunnable(extras.getString(Notifier.TITLE_KEY),
                    extras.getString(Notifier.TRACKING_TYPE), extras.getString(Notifier.PAYLOAD),
                    extras.getString(Notifier.UNIQUE_MESSAGE_ID), NotificationCache.NotificationType.CLICK));
        }
    }
}
