// Stand-in for the Moat viewability SDK: names the partner code of a tracker.
package com.moat.analytics.mobile.king;

public class ReactiveVideoTrackerPlugin {
    final String partnerCode;

    public ReactiveVideoTrackerPlugin(String partnerCode) {
        this.partnerCode = partnerCode;
    }
}
