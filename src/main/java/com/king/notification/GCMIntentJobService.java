/*
 * Runs the job that GCMBroadcastReceiver schedules on Android O and later. onStartJob stamps the
 * job extras with the next notification id. A new thread then copies the extras into a Bundle,
 * passes it to GCMIntentUtils.SendMessage and marks the job finished.
 */
package com.king.notification;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.king.logging.Logging;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GCMIntentJobService extends JobService {

    private static final String TAG = GCMIntentJobService.class.getSimpleName();

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        PersistableBundle bundle = jobParameters.getExtras();
        // A job without extras ends at once, and false tells the system that no work is still
        // running.
        if (bundle == null) return false;

        // The id is assigned on the calling thread, before the worker thread copies the bundle.
        bundle.putInt(NotificationSchedulerKeys.KEY_ID.toString(), GCMIntentUtils.getNextNotifId(getApplicationContext()));

        final JobService service = this;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle b = new Bundle();
                GCMIntentUtils.copyBundleContent(bundle, b);
                GCMIntentUtils.SendMessage(b, service);
                service.jobFinished(jobParameters, false);
            }
        }).start();

        // Returning true keeps the job open until the worker calls jobFinished, where false asks
        // for no reschedule.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Logging.logInfo(TAG, "GCMIntentJobService onStopJob!");
        // Returning true asks the system to reschedule a job that is stopped before it finishes.
        return true;
    }
}
