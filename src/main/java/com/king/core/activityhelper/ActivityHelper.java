/*
 * Holds one shared instance that stores the current activity and two listener lists. The activity
 * forwards each lifecycle callback and result to the matching method here, which calls every
 * listener in the order it was added. init must run before listeners read getActivity, and after
 * deinit getActivity returns null. The lists are copy-on-write, so a listener may add or remove
 * listeners during a callback without disturbing the loop in progress.
 */
package com.king.core.activityhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the current activity and hands its lifecycle events and results to the registered
 * listeners. Listeners may be added and removed from any thread.
 */
public class ActivityHelper {

    public interface ActivityLifeCycleListener {
        void onResume();
        void onPause();
        void onCreate(Bundle savedInstanceState);
        void onDestroy();
        void onNewIntent(Intent intent);
    }

    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private static final ActivityHelper sInstance = new ActivityHelper();

    /**
     * volatile, so a listener on another thread reads the activity most recently set by init or
     * deinit.
     */
    private volatile Activity mActivity;
    /**
     * Each loop walks a snapshot of the list, so a listener added or removed during dispatch is
     * affected only from the next event.
     */
    private final List<ActivityLifeCycleListener> mLifeCycleListeners = new CopyOnWriteArrayList<ActivityLifeCycleListener>();
    private final List<ActivityResultListener> mResultListeners = new CopyOnWriteArrayList<ActivityResultListener>();

    public static ActivityHelper getInstance() {
        return sInstance;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    public void deinit() {
        mActivity = null;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void addActivityLifeCycleListener(ActivityLifeCycleListener listener) {
        mLifeCycleListeners.add(listener);
    }

    public void removeActivityLifeCycleListener(ActivityLifeCycleListener listener) {
        mLifeCycleListeners.remove(listener);
    }

    public void addActivityResultListener(ActivityResultListener listener) {
        mResultListeners.add(listener);
    }

    public void removeActivityResultListener(ActivityResultListener listener) {
        mResultListeners.remove(listener);
    }

    public void onCreate(Bundle savedInstanceState) {
        for (ActivityLifeCycleListener listener : mLifeCycleListeners) {
            listener.onCreate(savedInstanceState);
        }
    }

    public void onResume() {
        for (ActivityLifeCycleListener listener : mLifeCycleListeners) {
            listener.onResume();
        }
    }

    public void onPause() {
        for (ActivityLifeCycleListener listener : mLifeCycleListeners) {
            listener.onPause();
        }
    }

    public void onNewIntent(Intent intent) {
        for (ActivityLifeCycleListener listener : mLifeCycleListeners) {
            listener.onNewIntent(intent);
        }
    }

    public void onDestroy() {
        for (ActivityLifeCycleListener listener : mLifeCycleListeners) {
            listener.onDestroy();
        }
    }

    /**
     * Every result listener sees every result, so filtering by requestCode is left to each
     * listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityResultListener listener : mResultListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * No listener takes restart or stop events.
     */
    public void onRestart() {}

    public void onStop() {}
}
