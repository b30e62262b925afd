/*
 * Stores the context passed to initContext in a static field, replacing any earlier one.
 */
package com.king.sdk.platform_interfaces;

import android.content.Context;

/**
 * Keeps the application context for the platform layer.
 */
public class Device {
    private static Context sContext;

    public static void initContext(Context context) {
        sContext = context;
    }
}
