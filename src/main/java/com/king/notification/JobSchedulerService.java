/*
 * Runs as the job service for scheduled local notifications: when a job fires, it reads the
 * notification fields from the job's extras and passes them to Notifier to display. A static
 * helper reports whether the package manager can resolve this service, and NotificationScheduler
 * uses that answer to decide whether job scheduling is usable.
 */
package com.king.notification;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.PersistableBundle;

import com.king.logging.Logging;

import java.util.List;

public class JobSchedulerService extends JobService
{
    private static final String TAG = JobSchedulerService.class.getSimpleName();
    private static boolean isServiceAvailableChecked = false;
    private static boolean isServiceAvailable = true;

    @Override
    public void onCreate()
    {
        super.onCreate();
        Logging.logInfo(TAG, "onCreate");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Logging.logInfo(TAG, "onDestroy");
    }

    @Override
    public boolean onStartJob(JobParameters params)
    {
        Logging.logInfo(TAG, "Got job " + params.getJobId());

        // Extras are keyed by the strings of NotificationSchedulerKeys, so whoever schedules the
        // job must write the same keys.
        PersistableBundle extras = params.getExtras();

        String message = extras.getString(NotificationSchedulerKeys.KEY_MESSAGE.toString());

        String messageId = extras.getString(NotificationSchedulerKeys.KEY_MESSAGE_ID.toString());

        // A job without a message shows nothing. When the id extra is absent, the id falls back to
        // 0.
        if (message != null)
        {

            int id = extras.getInt(NotificationSchedulerKeys.KEY_ID.toString(), 0);

            String activityClassName = extras.getString(NotificationSchedulerKeys.KEY_ACTIVITY_CLASS_NAME.toString());

            String titleString = extras.getString(NotificationSchedulerKeys.KEY_TITLE.toString());

            String trackingType = extras.getString(NotificationSchedulerKeys.KEY_TRACKING_TYPE.toString());

            String titleKey = extras.getString(NotificationSchedulerKeys.KEY_TITLE_KEY.toString());

            Notifier.showNotification(this, id, activityClassName, titleString, message,
                    trackingType, messageId, titleKey, true);

        }

        // Returning false tells the system the work finished within this call, so nothing stays
        // pending for this job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params)
    {
        // Returning false asks the system not to reschedule a job that was stopped.
        return false;
    }

    public static boolean isServiceAvailable(Context context)
    {
        if (!isServiceAvailableChecked)
        {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(context, JobSchedulerService.class);
            List<ResolveInfo> resolveInfo =
                packageManager.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // The service counts as available when at least one service matches an explicit intent
            // for this class, for example when it is declared in the manifest.
            isServiceAvailable = resolveInfo.size() > 0;
            Logging.logInfo(TAG, "isServiceAvailable " + (isServiceAvailable ? "true" : "false"));
        }
        return isServiceAvailable;
    }
    
}
