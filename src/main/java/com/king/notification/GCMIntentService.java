/*
 * For each push intent with extras, stamps a fresh notification id into the extras and passes them
 * to GCMIntentUtils.SendMessage. It then releases the wake lock, even when the intent has no
 * extras. IntentService runs onHandleIntent on a worker thread, one intent at a time.
 */
package com.king.notification;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

/**
 * Handles push messages below API 26; GCMBroadcastReceiver starts it wakefully.
 */
public class GCMIntentService extends IntentService {

    public static String regId = "";

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            extras.putInt(NotificationSchedulerKeys.KEY_ID.toString(), GCMIntentUtils.getNextNotifId(getApplicationContext()));
            GCMIntentUtils.SendMessage(extras, this);
        }
        // Releases the wake lock that GCMBroadcastReceiver took.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }
}
