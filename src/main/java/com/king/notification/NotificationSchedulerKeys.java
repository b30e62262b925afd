/*
 * Names the string keys under which scheduled notification fields are stored in bundles and read
 * back.
 */
package com.king.notification;

public enum NotificationSchedulerKeys 
{
    KEY_MESSAGE("msg"),
    KEY_ACTIVITY_CLASS_NAME("activityClassName"),
    KEY_TITLE("title"),
    KEY_MESSAGE_ID("messageId"),
    KEY_TRACKING_TYPE("trackingType"),
    KEY_TITLE_KEY("titleKey"),
    KEY_ID("id"),
    KEY_TIMESTAMP("ts"),
    KEY_TT("tt"),
    KEY_PAYLOAD("pl"),
    KEY_IMAGE("img"),
    KEY_MESSAGE2("msg2"),
    KEY_LINK("link"),
    KEY_MESSAGE_ID2("msgid"),
    KEY_VISUAL_NOTIFICATION("visual_notification");

    NotificationSchedulerKeys(String key) {
        this.key = key;
    }

    /**
     * Returns the short key, so callers pass toString() to bundle getters and setters.
     */
    @Override
    public String toString() {
        return key;
    }

    private final String key;
}
