/*
 * Robolectric tests of push registration through GCMSystem and of pushes handled by
 * GCMBroadcastReceiver and GCMIntentJobService. Each test keeps the ActivityController so it can
 * pause, resume and deliver new intents. Registration is observed through the RegistrationId
 * preferences and the NativePush log, and TestHost.await polls for work that does not end within
 * the call. A received push becomes a scheduled job, which the test runs by hand.
 */
package com.king.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.king.TestHost;
import com.king.ksdkunity.UnityGameActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private ActivityController<UnityGameActivity> game;
    private UnityGameActivity activity;

    @Before
    public void startGame() {
        game = TestHost.startGame(new Intent(Intent.ACTION_MAIN));
        activity = game.get();
        NotificationCache.update();
    }

    /**
     * GCMSystem.isSupported() depends on this package being installed;
     * failedOrUnsupportedRegistrationStoresNothing deletes it to turn support off.
     */
    private void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(gms);
    }

    private SharedPreferences registration() {
        return activity.getSharedPreferences("RegistrationId", Context.MODE_PRIVATE);
    }

    private List<String> registered() {
        return TestHost.log("NativePush");
    }

    @Test
    public void registersOncePerAppVersion() throws Exception {
        installPlayServices();
        GCMSystem.initialize("12345");
        // Registration does not end inside initialize; the test waits for appVersion 1310 and then
        // takes the id as stored and reported.
        TestHost.await(() -> registration().getInt("appVersion", 0) == 1310);
        String id = registration().getString(GCMSystem.PROPERTY_REG_ID, "");
        assertEquals("onDeviceIdRegistered " + id, registered().get(0));
        // The new id is expected to begin with the sender id passed to initialize.
        assertTrue(id.startsWith("12345:"));
        assertEquals(1310, registration().getInt("appVersion", 0));

        // With the same sender and a matching stored version, the stored id is reported again at
        // once, with no waiting.
        GCMSystem.initialize("12345");
        assertEquals("onDeviceIdRegistered " + id, registered().get(1));

        // A stored appVersion below the current one forces a new registration, which must yield a
        // different id and store 1310 again.
        registration().edit().putInt("appVersion", 1309).commit();
        GCMSystem.initialize("12345");
        TestHost.await(() -> registration().getInt("appVersion", 0) == 1310);
        assertNotEquals(id, registration().getString(GCMSystem.PROPERTY_REG_ID, ""));
        assertEquals(1310, registration().getInt("appVersion", 0));

        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(GCMSystem.areNotificationsEnabled());
    }

    @Test
    public void failedOrUnsupportedRegistrationStoresNothing() throws Exception {
        installPlayServices();
        // An empty sender id must fail: the failure is logged and no id is stored.
        GCMSystem.initialize("");
        TestHost.await(() -> TestHost.log("GCMSystem").contains("Fail to get the RegistrationId"));
        assertFalse(registration().contains(GCMSystem.PROPERTY_REG_ID));

        // Removing the Play Services package makes push unsupported, and initialize then reports
        // nothing; the earlier failure added nothing to NativePush either.
        shadowOf(activity.getPackageManager()).deletePackage("com.google.android.gms");
        assertFalse(GCMSystem.isSupported());
        GCMSystem.initialize("12345");
        assertEquals(List.of(), registered());
    }

    /**
     * Cancels pending jobs first so the push's job is the only one. Notifications are counted
     * before the job runs, so the entry at index shown is taken as the new one.
     */
    private Notification receive(Intent push) throws Exception {
        android.app.job.JobScheduler jobs = (android.app.job.JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobs.cancelAll();
        new GCMBroadcastReceiver().onReceive(activity, push);
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertEquals(GCMIntentJobService.class.getName(), job.getService().getClassName());
        assertEquals(push.getStringExtra("msg"), job.getExtras().getString("msg"));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        int shown = shadowOf(manager).size();
        TestHost.runJob(GCMIntentJobService.class, job);
        TestHost.await(() -> shadowOf(manager).size() > shown);
        return shadowOf(manager).getAllNotifications().get(shown);
    }

    private static Intent push(String msgid) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Come back").putExtra("tt", "promo")
                .putExtra("pl", "{\"gift\":1}").putExtra("msgid", msgid).putExtra("title", "Game");
    }

    @Test
    public void receivedPushIsShownAndHandedToTheGame() throws Exception {
        HttpServer server = TestHost.serve(200, "image/png", Files.readAllBytes(Paths.get("src/main/res/drawable/app_icon.png")));
        Notification first;
        try {
            // img and msg2 make a BigPictureStyle notification with msg2 as its summary; receive
            // waits for the post before the server stops.
            first = receive(push("m1").putExtra("img", TestHost.url(server, "/p.png")).putExtra("msg2", "A gift"));
        } finally {
            server.stop(0);
        }
        assertEquals(Notification.BigPictureStyle.class.getName(), first.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("A gift", first.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertEquals("Game", first.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(Notifier.REMOTE_NOTIFICATION, tap.getIntExtra("NOTIFICATION", 0));
        assertEquals("promo", tap.getStringExtra("tt"));
        assertEquals("{\"gift\":1}", tap.getStringExtra("pl"));
        assertEquals("m1", tap.getStringExtra("msgid"));

        Notification second = receive(push("m2"));
        // Each push gets its own id, so a second push does not replace the first.
        assertNotEquals(tap.getIntExtra("id", 0), shadowOf(second.contentIntent).getSavedIntent().getIntExtra("id", 0));

        NotificationCache.update();
        // Received pushes reach the game in arrival order, formatted msg|tt|pl|msgid.
        assertEquals(List.of("onNotificationReceived Come back|promo|{\"gift\":1}|m1",
                "onNotificationReceived Come back|promo|{\"gift\":1}|m2"), TestHost.log("NativePush"));
    }

    @Test
    public void tappedPushReachesTheGameAndQueuedEventsSurvivePause() throws Exception {
        installPlayServices();
        // A stored id whose appVersion matches lets initialize report known without registering
        // again.
        registration().edit().putString(GCMSystem.PROPERTY_REG_ID, "known").putInt("appVersion", 1310).commit();
        GCMSystem.initialize("12345");
        Intent tap = new Intent(Intent.ACTION_MAIN).putExtra("NOTIFICATION", Notifier.REMOTE_NOTIFICATION)
                .putExtra("titleKey", "key").putExtra("tt", "promo").putExtra("pl", "p").putExtra("msgid", "m1");
        // putExtra changes the same Intent object, so the m1 entry survives only if the extras are
        // read when the first intent is delivered.
        game.newIntent(tap);
        game.newIntent(tap.putExtra("msgid", "m2"));

        game.pause();
        NotificationCache.update();
        // While the game is paused, update delivers only the registration; the two clicks stay
        // queued.
        assertEquals(List.of("onDeviceIdRegistered known"), TestHost.log("NativePush"));
        game.resume();
        NotificationCache.update();
        // After resume the queued clicks arrive in tap order, formatted titleKey|tt|pl|msgid.
        assertEquals(List.of("onDeviceIdRegistered known", "onNotificationClicked key|promo|p|m1",
                "onNotificationClicked key|promo|p|m2"), TestHost.log("NativePush"));

        // A fresh game launched with the tap and then recreated adds exactly one click, not two.
        TestHost.startGame(tap).recreate();
        NotificationCache.update();
        assertEquals(4, TestHost.log("NativePush").size());
    }
}
