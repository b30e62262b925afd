/*
 * Receives push broadcasts and hands the work to a service. On Android O and later it copies the
 * intent extras into a PersistableBundle and schedules a one-off job for the job service. On older
 * versions it starts the intent service with a wake lock held through WakefulBroadcastReceiver.
 * The two service class names come from protected methods, so a subclass can route to its own
 * services.
 */
package com.king.notification;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.king.logging.Logging;

import java.util.Random;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logging.logDebug("GCMBroadcastReceiver", "onReceive");
        startGCMService(context, intent);
    }

    protected String getGCMIntentJobServiceName() {
        return GCMIntentJobService.class.getName();
    }

    protected String getGCMIntentServiceName() {
        return GCMIntentService.class.getName();
    }

    private void startGCMService(Context context, Intent intent) {
        // From Android O onward the job scheduler path is used instead of starting a service
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ComponentName serviceComponent = new ComponentName(context.getPackageName(), getGCMIntentJobServiceName());
            PersistableBundle persistableBundle = new PersistableBundle();
            try {
                // copyBundleContent is found by name with two BaseBundle parameters and invoked
                // statically, with the intent extras as source and the new PersistableBundle as
                // target.
                Class<?> baseBundleClass = Class.forName("android.os.BaseBundle");
                // Copy the intent extras into the persistable bundle, looked up by reflection
                Class.forName("com.king.notification.GCMIntentUtils").getDeclaredMethod("copyBundleContent", baseBundleClass, baseBundleClass).invoke(null, intent.getExtras(), persistableBundle);
            } catch (Exception e) {
                // Any lookup or invocation failure is rethrown unchecked, so onReceive fails and
                // no job is scheduled.
                throw new RuntimeException(e);
            }
            // Each broadcast gets a random job id; scheduling with an id that is already pending
            // replaces that job.
            Random random = new Random();
            JobInfo.Builder builder = new JobInfo.Builder(random.nextInt(), serviceComponent)
                    .setOverrideDeadline(100) // Run almost immediately
                    .setExtras(persistableBundle);
            JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());
        } else {
            ComponentName component = new ComponentName(context.getPackageName(), getGCMIntentServiceName());
            // The component is set on the received intent itself, and startWakefulService holds a
            // wake lock while the service starts.
            startWakefulService(context, intent.setComponent(component));
        }
    }
}
