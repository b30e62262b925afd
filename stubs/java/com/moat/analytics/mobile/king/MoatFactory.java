// Stand-in for the Moat viewability SDK: creates trackers that log what they are given.
package com.moat.analytics.mobile.king;

import android.app.Activity;

public class MoatFactory {
    public static MoatFactory create(Activity activity) {
        return new MoatFactory();
    }

    public ReactiveVideoTracker createCustomTracker(ReactiveVideoTrackerPlugin plugin) {
        return new ReactiveVideoTracker(plugin.partnerCode);
    }
}
