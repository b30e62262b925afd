/*
 * Robolectric tests of local notifications: each test starts the game through TestHost, schedules
 * through NotificationScheduler (job path) or AlarmScheduler (alarm path), and fires the pending
 * job or alarm by hand. It then checks the posted Notification and its tap Intent with
 * assertShown. Events for the game are read back from TestHost's log under the NativeLocal tag,
 * always after a NotificationCache.update() call.
 */
package com.king.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.king.TestHost;
import com.king.ksdkunity.UnityGameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private UnityGameActivity activity;
    private NotificationScheduler scheduler;

    @Before
    public void startGame() {
        activity = TestHost.startGame();
        NotificationCache.update();
        scheduler = new NotificationScheduler();
    }

    @After
    public void tearDown() {
        // tappedNotificationReachesTheGame already calls scheduler.tearDown() itself, so this call
        // must also cope with a scheduler that is already torn down.
        scheduler.tearDown();
    }

    private android.app.job.JobScheduler jobs() {
        return (android.app.job.JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Checks every field that the job path and the alarm path must both produce, and ties the tap
     * extras to the id. For id 5 it expects titleKey key_5, msgid m5 and tt daily, so callers must
     * schedule with those matching values.
     */
    private void assertShown(int id, String title, String text) {
        Notification notification = shadowOf(notifications()).getNotification(id);
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("king-notification", notification.getChannelId());
        assertEquals(R.drawable.notification_icon, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        assertEquals(Notification.BigTextStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityGameActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Notifier.LOCAL_NOTIFICATION, tap.getIntExtra("NOTIFICATION", 0));
        assertEquals("key_" + id, tap.getStringExtra("titleKey"));
        assertEquals("daily", tap.getStringExtra("tt"));
        assertEquals("m" + id, tap.getStringExtra("msgid"));
        assertEquals(id, tap.getIntExtra("id", 0));
    }

    @Test
    public void scheduledJobShowsTheNotificationWhenDue() {
        long when = ShadowSystem.currentTimeMillis() + 60_000;
        scheduler.showNotificationAt(5, "Title", "Text", when, "m5", "daily", "key_5");

        JobInfo job = jobs().getPendingJob(5);
        // Expects a delay relative to now, not an absolute time. It is exactly 60 000 only because
        // the test relies on Robolectric's clock not moving between computing when and scheduling;
        // the job id is the notification id.
        assertEquals(60_000, job.getMinLatencyMillis());
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());
        TestHost.runJob(JobSchedulerService.class, job);

        assertShown(5, "Title", "Text");
    }

    @Test
    public void alarmPathShowsTheSameNotification() {
        AlarmScheduler alarms = new AlarmScheduler();
        long when = System.currentTimeMillis() + 90_000;
        alarms.showNotificationAt(6, "Title", "Text", when, "m6", "daily", "key_6");

        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarmManager.getNextScheduledAlarm();
        // Unlike the job path, the alarm path schedules at an absolute wall-clock time with
        // RTC_WAKEUP, so the trigger time must equal when exactly.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(when, alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Starts AlarmService with the intent saved in the alarm's PendingIntent, as if the alarm
        // had gone off; 0 means no flags and 1 is the start id.
        Robolectric.buildService(AlarmService.class, fired).create().startCommand(0, 1);

        assertShown(6, "Title", "Text");
    }

    @Test
    public void cancelRemovesPendingAndShownNotifications() {
        long later = System.currentTimeMillis() + 60_000;
        scheduler.showNotificationAt(1, "T", "one", later, "m1", "daily", "key_1");
        scheduler.showNotificationAt(2, "T", "two", later, "m2", "daily", "key_2");
        // Only job 1 runs, so id 1 is both scheduled and shown while id 2 stays pending;
        // cancelling 1 must clear both.
        TestHost.runJob(JobSchedulerService.class, jobs().getPendingJob(1));

        scheduler.cancelNotification(1);
        assertNull(jobs().getPendingJob(1));
        assertNull(shadowOf(notifications()).getNotification(1));

        // An unknown id is logged under the JobScheduler tag rather than thrown.
        scheduler.cancelNotification(99);
        assertTrue(TestHost.log("JobScheduler").contains("Could not find job ID 99"));

        scheduler.cancelAllNotifications();
        assertTrue(jobs().getAllPendingJobs().isEmpty());

        AlarmScheduler alarms = new AlarmScheduler();
        alarms.cancelNotification(98);
        assertTrue(TestHost.log("AlarmScheduler").contains("Could not find alarm ID 98"));
        // AlarmScheduler must refuse to cancel everything by throwing
        // UnsupportedOperationException; fail() is reached only if the call returns normally.
        try {
            alarms.cancelAllNotifications();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    /**
     * Builds the intent a tapped notification delivers for id 3, with the same extras assertShown
     * checks; kind picks local or remote.
     */
    private static Intent tap(int kind) {
        return new Intent(Intent.ACTION_MAIN).putExtra("NOTIFICATION", kind).putExtra("titleKey", "key_3")
                .putExtra("tt", "daily").putExtra("msgid", "m3").putExtra("id", 3);
    }

    @Test
    public void tappedNotificationReachesTheGame() {
        // Recreating the activity must not report the launch tap twice: the log holds exactly one
        // click, formatted titleKey|tt|msgid.
        TestHost.startGame(tap(Notifier.LOCAL_NOTIFICATION)).recreate();
        NotificationCache.update();
        assertEquals(List.of("onNotificationClicked key_3|daily|m3"), TestHost.log("NativeLocal"));

        TestHost.startGame(new Intent(Intent.ACTION_MAIN)).newIntent(tap(Notifier.LOCAL_NOTIFICATION));
        // Here activity is the one from startGame(), not the game just launched. Three more taps
        // arrive, one of remote kind, yet the NativeLocal count rises only from 1 to 3.
        shadowOf(activity).callOnActivityResult(1, 0, tap(Notifier.LOCAL_NOTIFICATION));
        shadowOf(activity).callOnActivityResult(1, 0, tap(Notifier.REMOTE_NOTIFICATION));
        NotificationCache.update();
        assertEquals(3, TestHost.log("NativeLocal").size());

        // After the scheduler is torn down, a launch tap adds nothing to the NativeLocal log.
        scheduler.tearDown();
        TestHost.startGame(tap(Notifier.LOCAL_NOTIFICATION));
        NotificationCache.update();
        assertEquals(3, TestHost.log("NativeLocal").size());
    }
}
