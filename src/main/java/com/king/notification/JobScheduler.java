/*
 * Turns a local notification request into a one-shot Android job and cancels such jobs again.
 * showNotificationAt packs the notification's fields into persistable extras, works out the delay
 * until the requested time and schedules a job whose id is the notification id. Because of that
 * shared id, cancelNotification and any later schedule with the same id act on the same job. Every
 * call looks up the system job service through the activity captured at construction, so the
 * object must be created after KsdkCoreActivityHelper.init has stored an activity.
 */
package com.king.notification;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.king.logging.Logging;
import com.king.sdk.core.KsdkCoreActivityHelper;

/**
 * Schedules local notifications as jobs for JobSchedulerService. The job id is the notification id.
 */
public class JobScheduler implements Scheduler {

    private static final String TAG = JobScheduler.class.getSimpleName();

    private Context context;

    JobScheduler() {
        // Same context as AlarmScheduler: its class name is passed to the notification.
        this.context = KsdkCoreActivityHelper.getInstance().getActivity();
    }

    private android.app.job.JobScheduler getJobScheduler() {
        return (android.app.job.JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Override
    public void showNotificationAt(int id, String title, String text, long when, String messageId, String trackingType, String titleKey) {
        PersistableBundle extras = new PersistableBundle();

        extras.putString(NotificationSchedulerKeys.KEY_MESSAGE.toString(), text);
        extras.putString(NotificationSchedulerKeys.KEY_TITLE.toString(), title);
        extras.putString(NotificationSchedulerKeys.KEY_ACTIVITY_CLASS_NAME.toString(), context.getClass().getName());
        extras.putString(NotificationSchedulerKeys.KEY_MESSAGE_ID.toString(), messageId);
        extras.putString(NotificationSchedulerKeys.KEY_TRACKING_TYPE.toString(), trackingType);
        extras.putString(NotificationSchedulerKeys.KEY_TITLE_KEY.toString(), titleKey);
        extras.putInt(NotificationSchedulerKeys.KEY_ID.toString(), id);

        // when is wall-clock time in milliseconds, as for AlarmScheduler.
        long delay = Math.max(0, when - System.currentTimeMillis());
        // The log shows when in whole seconds, so 1500999 ms is logged as 1500.
        Logging.logInfo(TAG, String.format("Creating job %d at timestamp %d", id, when/1000));

        // Minimum latency and override deadline are both the delay, so the job runs as soon as the
        // delay has passed. A time in the past gives delay 0 and runs at once, while when = now +
        // 60000 gives a 60000 ms delay. Scheduling an id that is already pending replaces that
        // job.
        JobInfo jobInfo = new JobInfo.Builder(id, new ComponentName(context, JobSchedulerService.class))
                .setMinimumLatency(delay)
                .setOverrideDeadline(delay)
                .setExtras(extras)
                .build();
        getJobScheduler().schedule(jobInfo);
    }

    @Override
    public void cancelNotification(int id) {
        android.app.job.JobScheduler jobScheduler = getJobScheduler();
        // Only a job that is still pending is cancelled; an id that already ran or never existed
        // only logs a warning.
        if (jobScheduler.getPendingJob(id) != null) {
            Logging.logInfo(TAG, String.format("Cancelling job ID %d", id));
            jobScheduler.cancel(id);
        } else {
            Logging.logWarning(TAG, String.format("Could not find job ID %d", id));
        }
    }

    @Override
    public void cancelAllNotifications() {
        // Cancels every job this app has scheduled, not only notification jobs.
        getJobScheduler().cancelAll();
    }
}
