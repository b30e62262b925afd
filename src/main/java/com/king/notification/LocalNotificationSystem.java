/*
 * Exposes a native entry point that reports a local notification click.
 */
package com.king.notification;

public class LocalNotificationSystem
{
	public static native void onNotificationClicked(String notificationText, String trackingType, String messageId);
}
