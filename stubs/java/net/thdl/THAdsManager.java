// Stand-in for an outside ad service that the game activity starts; it only logs what it is given.
package net.thdl;

import android.app.Activity;
import android.util.Log;

public class THAdsManager {
    private static final String TAG = "THAdsManager";

    public static void a(Activity activity) {
        Log.i(TAG, "a " + activity.getClass().getName());
    }

    public static void b(String placement) {
        Log.i(TAG, "b " + placement);
    }
}
