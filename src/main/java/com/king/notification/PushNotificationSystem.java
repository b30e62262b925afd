/*
 * Bridge into native code. The three-argument onNotificationReceived forwards with an empty
 * messageId, and the other entry points are implemented natively.
 */
package com.king.notification;

public class PushNotificationSystem {

    public static void onNotificationReceived(String message, String trackingType, String payload)
    {
        onNotificationReceived(message, trackingType, payload, "");
    }

    // Call back to the C++ land from java
    public static native void onNotificationReceived(String message, String trackingType, String payload, String messageId);
    public static native void onNotificationClicked(String message, String trackingType, String payload, String messageId);
    public static native void onDeviceIdRegistered(String deviceId);
}
