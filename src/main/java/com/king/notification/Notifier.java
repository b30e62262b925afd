/*
 * Builds and posts Android status-bar notifications, and cancels them or reports whether the user
 * allows them. The shorter showNotification overloads fill in null for image, summary, deep link
 * and payload, and all of them end in the full overload. That overload registers the channel on
 * Android O and later, gets a builder bound to that channel, and resolves the target activity
 * class. It then reads icons from the manifest, builds either a deep-link intent or an activity
 * intent with extras, and wraps it in a PendingIntent keyed by the id. Finally it picks a text or
 * downloaded-picture style and posts under that same id.
 */
package com.king.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.king.logging.Logging;
import com.king.sdk.core.KsdkCoreActivityHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

public class Notifier {

    private static final String TAG = Notifier.class.getSimpleName();

    /**
     * Keys for the extras put on the activity launch intent in the non-deep-link branch of
     * showNotification.
     */
    public static final String PAYLOAD = "pl";
    public static final String TRACKING_TYPE = "tt";
    public static final String UNIQUE_MESSAGE_ID = "msgid";
    public static final String NOTIFICATION_KEY = "NOTIFICATION";
    public static final String TITLE_KEY = "titleKey";
    public static final String ID_KEY = "id";

    /**
     * Passed both to the channel constructor and to the builder, so posted notifications land in
     * the channel created here.
     */
    private static final String CHANNEL_ID = "king-notification";
    /**
     * Values stored under NOTIFICATION_KEY to tell scheduled-on-device notifications from received
     * ones.
     */
    public static final int LOCAL_NOTIFICATION = 1;
    public static final int REMOTE_NOTIFICATION = 2;

    /**
     * Runs only on SDK 26 and later, and reaches NotificationChannel through reflection. Any
     * reflective failure is logged and swallowed, so posting still goes ahead without a registered
     * channel.
     */
    private static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            CharSequence name = context.getString(R.string.notification_channel_name);
            String description = context.getString(R.string.notification_channel_description);
            int    importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // This is done with reflection as for android below SDK 26 "NotificationChannel" does not exist.
            try
            {
                Class<?> cNotificationChannel = Class.forName("android.app.NotificationChannel");
                Constructor<?> constructor = cNotificationChannel.getConstructor(String.class, CharSequence.class, int.class);
                Method   setDescription = cNotificationChannel.getMethod("setDescription", String.class);

                // Constructor arguments are in the order id, user-visible name, importance.
                Object channel = constructor.newInstance(CHANNEL_ID, name, importance);

                setDescription.invoke(channel, description);

                Method createNotificationChannel = NotificationManager.class.getMethod("createNotificationChannel", cNotificationChannel);
                createNotificationChannel.invoke(notificationManager, channel);
            }
            catch (Exception e)
            {
                Logging.logException("Can't create the channel, not an issue for android below sdk 26 (Android O)", e);
            }
        }
    }

    /**
     * Tries the (Context, channel id) constructor first, reflectively, so this compiles and runs
     * against support libraries that lack it. If that lookup or call throws, it falls back to the
     * context-only constructor, whose builder carries no channel id.
     */
    private static NotificationCompat.Builder getBuilder(Context context)
    {
        NotificationCompat.Builder  ret;

        try
        {
            Constructor<NotificationCompat.Builder> constructor = NotificationCompat.Builder.class.getConstructor(Context.class, String.class);
            ret = constructor.newInstance(context, CHANNEL_ID);
        }
        catch (Exception e)
        {
            ret = new NotificationCompat.Builder(context);
        }
        return ret;
    }

    /**
     * Shorthand with no picture, summary, deep link or payload.
     */
    public static void showNotification(Context context, int id, String className, String appName,
                                        String message, String trackingType, String messageId,
                                        String titleKey, boolean islocal)
    {
        showNotification( context, id, className, appName, message, trackingType, messageId,
                          titleKey, islocal, null, null, null);
    }

    /**
     * Same as the full overload with a null payload.
     */
    public static void showNotification(Context context, int id, String className, String appName,
                                        String message, String trackingType, String messageId,
                                        String titleKey, boolean islocal, String imageUrl, String pictureSummary, String deeplinkurl)
    {
        showNotification( context, id, className, appName, message, trackingType, messageId,
                            titleKey, islocal, imageUrl, pictureSummary, deeplinkurl, null);
    }

    public static void showNotification(Context context, int id, String className, String appName,
                                        String message, String trackingType, String messageId,
                                        String titleKey, boolean islocal, String imageUrl, String pictureSummary, String deeplinkurl, String payload)
    {
        // DEFAULT_ALL requests sound, vibration and lights at once. The vibrate bit is cleared
        // when the VIBRATE permission is not granted, so the defaults never ask for vibration
        // without it.
        int defaults = NotificationCompat.DEFAULT_ALL;

        if (!hasVibratePermission(context))
        {
            defaults &= ~NotificationCompat.DEFAULT_VIBRATE;
        }

        createChannel(context);

        NotificationCompat.Builder mBuilder = getBuilder(context)
                .setAutoCancel(true)
                .setDefaults(defaults)
                .setContentTitle(appName)
                .setContentText(message);

        Class<?> activityClass;

        try {
            // className must be a fully qualified loadable class name. If it is not, nothing is
            // posted, even when a deep link would not use the class.
            activityClass = Class.forName(className);
        }
        catch (Exception e)
        {
            Logging.logInfo(TAG, "Could not find class name. Notification ignored.");
            return;
        }

        // Icons are declared on the AlarmService entries of the manifest.
        try
        {
            PackageManager packageManager = context.getPackageManager();
            // Reads android:icon from two service entries in the manifest: AlarmService itself for
            // the small icon and the name with ".LargeIcon" appended for the large one. If either
            // entry is missing, the exception skips all icon setup, including the app-icon
            // fallback.
            int iconId = packageManager.getServiceInfo(
                    new ComponentName(context.getPackageName(), AlarmService.class.getName()),
                    PackageManager.GET_META_DATA).icon;
            int largeIconId = packageManager.getServiceInfo(
                    new ComponentName(context.getPackageName(), AlarmService.class.getName() + ".LargeIcon"),
                    PackageManager.GET_META_DATA).icon;
            // 0 means the entry declares no icon, so the application icon is used instead.
            if (iconId == 0)
            {
                iconId = context.getApplicationInfo().icon;
            }

            if (iconId != 0)
                mBuilder.setSmallIcon(iconId);
            if(largeIconId != 0)
            {
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), largeIconId);
                mBuilder.setLargeIcon(bm);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logging.logException("Getting the alarm icon", e);
        }

        Intent intent;
        // The deep-link intent is implicit and carries none of the extras below, so the opened
        // screen gets only the URI.
        if (deeplinkurl != null)
        {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(deeplinkurl));
        } else {
            intent = new Intent(context, activityClass);

            // Reuse the existing activity instead of stacking a new one on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );

            // Mark whether the notification was scheduled locally or received remotely.
            if (islocal)
            {
                Logging.logInfo(TAG, "Notifier local");
                intent.putExtra(NOTIFICATION_KEY, LOCAL_NOTIFICATION);
            } else {
                Logging.logInfo(TAG, "Notifier remote");
                intent.putExtra(NOTIFICATION_KEY, REMOTE_NOTIFICATION);
            }
            intent.putExtra(TITLE_KEY, titleKey);
            intent.putExtra(TRACKING_TYPE, trackingType);
            intent.putExtra(UNIQUE_MESSAGE_ID, messageId);
            intent.putExtra(PAYLOAD, payload);
            intent.putExtra(ID_KEY, id);
        }


        // Using id as the request code keeps each notification's PendingIntent separate, because
        // intents that differ only in extras would otherwise match. FLAG_UPDATE_CURRENT makes a
        // repost with the same id replace the old extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity( context.getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        // Setup big text/bigpicture style.
        if(imageUrl == null){
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }
        else{
            // Downloads on the calling thread and blocks until the image is fetched or fails.
            Bitmap bigPicture = loadImageFromURL(imageUrl);
            // If image are available use BigPictureStyle
            if (bigPicture != null) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(bigPicture);
                // Without an explicit summary, the message text doubles as the caption under the
                // picture.
                if(pictureSummary != null){
                    bigPictureStyle.setSummaryText(pictureSummary);
                }else{
                    bigPictureStyle.setSummaryText(message);
                }
                mBuilder.setStyle(bigPictureStyle);
            }
            // Default fallback
            else{
                mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            }
        }

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Logging.logInfo(TAG, "NotificationManager.Notify msgId: " + id + " messageId:'" + messageId +"'");
        // Posting with an id already on screen replaces that notification instead of adding a
        // second one.
        mNotificationManager.notify(id, mBuilder.build());
    }

    //Cancel notification
    public static void cancelNotification(Context context, int notificationId){
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationId);
    }

    /**
     * checkCallingOrSelfPermission also passes when this process itself holds the permission, not
     * only the IPC caller.
     */
    private static boolean hasVibratePermission(Context context)
    {
        String permission = "android.permission.VIBRATE";
        int res = context.checkCallingOrSelfPermission(permission);

        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Tries the support-library areNotificationsEnabled reflectively, then the platform
     * NotificationManager method. If both throw, it reports true, so callers treat an unknown
     * state as enabled.
     */
    public static boolean areNotificationsEnabled(Context context)
    {
        boolean ret;

        try
        {
            Method areNotificationsEnabledMethod = NotificationManagerCompat.class.getMethod("areNotificationsEnabled");
            Object areNotificationsEnabledObject = areNotificationsEnabledMethod.invoke(NotificationManagerCompat.from(context));

            ret = (Boolean) areNotificationsEnabledObject;
        }
        catch (Exception e)
        {
            // Fall back to the platform NotificationManager.
            try
            {
                Method areNotificationsEnabledMethod = NotificationManager.class.getMethod("areNotificationsEnabled");
                // This fallback asks the activity held by KsdkCoreActivityHelper, not the passed
                // context, so it needs that activity to be available or it drops through to true.
                NotificationManager manager = (NotificationManager) KsdkCoreActivityHelper.getInstance().getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                Object areNotificationsEnabledObject = areNotificationsEnabledMethod.invoke(manager);

                ret = (Boolean) areNotificationsEnabledObject;
            }
            catch (Exception e1)
            {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Returns null for a malformed URL or any I/O failure, since MalformedURLException is an
     * IOException. It also returns null when the bytes do not decode as an image. The finally
     * block disconnects only after decodeStream has read the whole stream.
     */
    public static Bitmap loadImageFromURL(String src)
    {
        HttpURLConnection connection = null;

        try
        {
            URL url = new URL(src);
            connection = (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        }
        catch (IOException e) {
            return null;
        } finally
        {
            if (connection!=null)
            {
                connection.disconnect();
            }
        }
    }
}
