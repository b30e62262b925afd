// Stand-in for the Moat viewability SDK: the event types the project sends.
package com.moat.analytics.mobile.king;

public enum MoatAdEventType {
    AD_EVT_START,
    AD_EVT_FIRST_QUARTILE,
    AD_EVT_MID_POINT,
    AD_EVT_THIRD_QUARTILE,
    AD_EVT_COMPLETE,
    AD_EVT_PAUSED,
    AD_EVT_PLAYING,
    AD_EVT_STOPPED,
    AD_EVT_VOLUME_CHANGE
}
