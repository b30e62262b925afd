/*
 * Holds one process-wide activity reference that any thread can read. getActivity returns null
 * until init runs, and each init replaces the previous activity.
 */
package com.king.sdk.core;

import android.app.Activity;

/**
 * Keeps the activity that the SDK core works with.
 */
public class KsdkCoreActivityHelper {
    private static final KsdkCoreActivityHelper sInstance = new KsdkCoreActivityHelper();

    private volatile Activity mActivity;

    public static KsdkCoreActivityHelper getInstance() {
        return sInstance;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
