/*
 * Static entry point that a host activity calls once at startup and then from each of its
 * lifecycle callbacks. init stores whether lifecycle forwarding is on, sets up the activity
 * helpers and the device context, and installs a web view listener if none exists. Each lifecycle
 * method then forwards to the shared ActivityHelper only when that flag is true. init must run
 * before the lifecycle calls, because until then the flag is false and they do nothing.
 */
package com.king.ksdk;

import android.app.Activity;
import android.content.Intent;

import com.king.core.activityhelper.ActivityHelper;
import com.king.sdk.core.KsdkCoreActivityHelper;
import com.king.sdk.platform_interfaces.Device;
import com.king.web.WebViewHelper;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("unused")
public class KingSDK {

    /**
     * Created only by init, and only while WebViewHelper has no listener yet.
     */
    private static KsdkAndroidHelper mHelper;
    /**
     * Read by every lifecycle forwarder below; it stays false until init sets it.
     */
    private static AtomicBoolean mHandleActivityLifecycle = new AtomicBoolean(false);

    /**
     * This call is required!
     * This is the first SDK call that client should perform
     * @param activity the current activity
     */
    public static void init(Activity activity, boolean handleActivityLifecycle) {
        // Stored before any helper work so that later forwarders honour the caller's choice; with
        // false, ActivityHelper is neither initialised here nor called later.
        mHandleActivityLifecycle.set(handleActivityLifecycle);

        if (mHandleActivityLifecycle.get()) {
            ActivityHelper.getInstance().init(activity);
        }

        // A null activity skips the core helper and the device context, but the ActivityHelper and
        // web view steps still run.
        if(activity != null) {
            KsdkCoreActivityHelper kschelper = KsdkCoreActivityHelper.getInstance();
            if (kschelper != null) {
                kschelper.init(activity);
            }

            Device.initContext(activity.getApplicationContext());
        }

        // A listener is installed only when none is set, so a repeated init keeps the first
        // listener and leaves mHelper as it was.
        if(WebViewHelper.mWebViewListener == null) {
            mHelper = new KsdkAndroidHelper();
            WebViewHelper.mWebViewListener = mHelper;
        }
    }

    /**
     * This call is required!
     * This is the first SDK call that client should perform
     * @param activity the current activity
     */
    public static void init(Activity activity) {
        // The one-argument form turns lifecycle forwarding on.
        init(activity, true);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHandleActivityLifecycle.get()) {
            ActivityHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onCreate(Intent intent) {
        if (mHandleActivityLifecycle.get()) {
            // Only the intent's extras are passed on, and these can be null when the intent
            // carries none.
            ActivityHelper.getInstance().onCreate(intent.getExtras());
        }
    }

    public static void onNewIntent(Intent intent) {
        if (mHandleActivityLifecycle.get()) {
            ActivityHelper.getInstance().onNewIntent(intent);
        }
    }

    public static void onDestroy() {
        if (mHandleActivityLifecycle.get()) {
            // The destroy event reaches the helper before deinit is called on the same instance.
            ActivityHelper.getInstance().onDestroy();
            ActivityHelper.getInstance().deinit();
        }
    }

    public static void onResume() {
        if (mHandleActivityLifecycle.get()) {
            ActivityHelper.getInstance().onResume();
        }
    }

    public static void onPause() {
        if (mHandleActivityLifecycle.get()) {
            ActivityHelper.getInstance().onPause();
        }
    }

    public static void onRestart() {
        if (mHandleActivityLifecycle.get()) {
            ActivityHelper.getInstance().onRestart();
        }
    }

    public static void onStop() {
        if (mHandleActivityLifecycle.get()) {
            ActivityHelper.getInstance().onStop();
        }
    }
}
