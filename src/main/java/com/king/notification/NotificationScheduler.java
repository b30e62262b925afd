/*
 * Native-facing front for scheduling local notifications. It delegates to one Scheduler chosen at
 * construction and registers lifecycle listeners that queue clicks on local notifications.
 */
package com.king.notification;

import android.os.Build;

import com.king.logging.Logging;
import com.king.sdk.core.KsdkCoreActivityHelper;

@UsedByNativeCode
public class NotificationScheduler
{
    private static final String TAG = NotificationScheduler.class.getSimpleName();

    private Scheduler scheduler;

    private NotificationSchedulerLifeCycle notificationSchedulerLifeCycle;

    @UsedByNativeCode
    public NotificationScheduler()
    {
        notificationSchedulerLifeCycle = new NotificationSchedulerLifeCycle();

        // On Lollipop or later, and only when the job service can be resolved, jobs are used;
        // otherwise alarms are used.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP &&
            JobSchedulerService.isServiceAvailable(KsdkCoreActivityHelper.getInstance().getActivity()))
        {
            scheduler = new JobScheduler();
        }
        else
        {
            scheduler = new AlarmScheduler();
        }
    }

    @UsedByNativeCode
    public void tearDown()
    {
        // After tearDown, this instance no longer queues clicks on local notifications.
        notificationSchedulerLifeCycle.RemoveListeners();
    }

    @UsedByNativeCode
    public void showNotificationAt(int id, String title, String text,
            long millis, String messageId, String trackingType,
            String titleKey)
    {
        Logging.logInfo(TAG, "showNotificationAt id: " + id + " millis: " + millis);
        scheduler.showNotificationAt(id, title, text, millis, messageId, trackingType, titleKey);
    }

    @UsedByNativeCode
    public void cancelNotification(int id)
    {
        scheduler.cancelNotification(id);
        // Besides removing the pending schedule, this also removes any notification with this id
        // that is already displayed. cancelAllNotifications only calls the scheduler.
        Notifier.cancelNotification(KsdkCoreActivityHelper.getInstance().getActivity(), id);
    }

    @UsedByNativeCode
    public void cancelAllNotifications()
    {
        scheduler.cancelAllNotifications();
    }

}
