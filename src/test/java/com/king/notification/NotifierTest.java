/*
 * Tests Notifier.showNotification directly on the Robolectric application, without starting the
 * game. show posts with fixed title, text and extras, then reads the result back by id from the
 * shadow NotificationManager, which gives null when nothing was posted. The tests vary the image
 * URL, deep link and target class, using local HTTP servers from TestHost.
 */
package com.king.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.king.TestHost;
import com.king.ksdkunity.UnityGameActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    private Notification show(int id, String className, String imageUrl, String deepLink) {
        Notifier.showNotification(context, id, className, "Title", "Text", "tt", "msg", "key", false,
                imageUrl, "Summary", deepLink, "payload");
        return shadowOf(manager).getNotification(id);
    }

    private static String template(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TEMPLATE);
    }

    @Test
    public void bigPictureWhenTheUrlServesAnImageElseBigText() throws Exception {
        // The path is relative to the working directory, so the test must run from the module root
        // with the app icon there.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/app_icon.png"));
        HttpServer server = TestHost.serve(200, "image/png", png);
        try {
            Notification picture = show(1, UnityGameActivity.class.getName(), TestHost.url(server, "/img.png"), null);
            // A 200 response of type image/png gives BigPictureStyle, with the summary argument as
            // its summary text.
            assertEquals(Notification.BigPictureStyle.class.getName(), template(picture));
            assertEquals("Summary", picture.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        } finally {
            server.stop(0);
        }
        HttpServer text = TestHost.serve(404, "text/plain", "no image".getBytes());
        try {
            // A 404 from a reachable server falls back to BigTextStyle.
            assertEquals(Notification.BigTextStyle.class.getName(), template(show(2, UnityGameActivity.class.getName(), TestHost.url(text, "/img.png"), null)));
        } finally {
            text.stop(0);
        }
        // Nothing should listen on port 1, so this covers a connection that fails outright, which
        // must fall back the same way.
        assertEquals(Notification.BigTextStyle.class.getName(), template(show(3, UnityGameActivity.class.getName(), "http://127.0.0.1:1/none.png", null)));
    }

    @Test
    public void deepLinkOpensTheLinkAndUnknownActivityDropsTheNotification() {
        Intent tap = shadowOf(show(4, UnityGameActivity.class.getName(), null, "game://level/3").contentIntent).getSavedIntent();
        // With a deep link, the tap opens the link as an ACTION_VIEW intent with no extras,
        // instead of the game's extras.
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("game://level/3", tap.getDataString());
        assertNull(tap.getExtras());

        // An activity class that cannot be found posts nothing, even when a deep link is given.
        assertNull(show(5, "com.king.NoSuchActivity", null, "game://level/3"));
    }

    @Test
    public void notificationsEnabledFollowsTheSystemSetting() {
        assertTrue(Notifier.areNotificationsEnabled(context));
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(Notifier.areNotificationsEnabled(context));
    }
}
