// Stand-in for the Moat viewability SDK: a tracker that logs what it is given.
package com.moat.analytics.mobile.king;

import android.util.Log;
import android.view.View;

import java.util.Map;
import java.util.TreeMap;

public class ReactiveVideoTracker {
    private static final String TAG = "MoatTracker";
    private final String mPartnerCode;

    ReactiveVideoTracker(String partnerCode) {
        mPartnerCode = partnerCode;
        Log.i(TAG, "created " + partnerCode);
    }

    public boolean trackVideoAd(Map<String, String> adIds, Integer duration, View view) {
        // Only logs and always reports success; the real tracker begins measuring the view.
        Log.i(TAG, "trackVideoAd " + mPartnerCode + " " + new TreeMap<String, String>(adIds) + " " + duration + " " + view.getClass().getSimpleName());
        return true;
    }

    public void dispatchEvent(MoatAdEvent event) {
        Log.i(TAG, "dispatchEvent " + event.eventType + " " + event.adPlayhead);
    }
}
