// Stand-in for the Moat viewability SDK: one playback event and its playhead.
package com.moat.analytics.mobile.king;

public class MoatAdEvent {
    public static final Integer TIME_UNAVAILABLE = Integer.MIN_VALUE;

    final MoatAdEventType eventType;
    final Integer adPlayhead;

    public MoatAdEvent(MoatAdEventType eventType, Integer adPlayhead) {
        this.eventType = eventType;
        this.adPlayhead = adPlayhead;
    }
}
