/*
 * Contract for scheduling a notification at a given time and cancelling it by id, or cancelling
 * all of them.
 */
package com.king.notification;

public interface Scheduler {
    void cancelAllNotifications();

    /**
     * when is wall-clock time in milliseconds.
     */
    void showNotificationAt(int id, String title,
                            String text, long when,
                            String messageId, String trackingType,
                            String titleKey);

    public void cancelNotification(int notificationId); //Cancel alarm
}
