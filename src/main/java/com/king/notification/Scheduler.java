package com.king.notification;

public interface Scheduler {
    void cancelAllNotifications();

    /**
     * timeToWaitMillis is an int, so the longest delay is 2147483647 ms, about 24.8 days.
     */
    void showNotificationAt(int timeToWaitMillis, String className,
                            String appName, long notificationId,
                            String message, String trackingType,
                            String messageId);

    public void cancelNotification(int notificationId); //Cancel alarm
}
