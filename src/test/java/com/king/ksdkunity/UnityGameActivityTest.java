/*
 * Tests that UnityGameActivity registers itself with the SDK on creation. It also checks that the
 * activity hands its lifecycle, new intents and activity results to the listeners registered on
 * ActivityHelper. Listeners record each call as a short string in events, so a whole run can be
 * compared with one expected list. ActivityHelper is a singleton that outlives each test, so
 * listeners are added in launch and removed after every test.
 */
package com.king.ksdkunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.king.core.activityhelper.ActivityHelper;
import com.king.ksdk.KingSDK;
import com.king.ksdk.KsdkAndroidHelper;
import com.king.sdk.core.KsdkCoreActivityHelper;
import com.king.web.WebViewHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityGameActivityTest {
    private final List<String> events = new ArrayList<>();

    private final ActivityHelper.ActivityLifeCycleListener lifeCycle = new ActivityHelper.ActivityLifeCycleListener() {
        public void onResume() { events.add("resume"); }
        public void onPause() { events.add("pause"); }
        // Records the launch extra from, or null when the activity was created without extras.
        public void onCreate(Bundle extras) { events.add("create " + (extras == null ? null : extras.getString("from"))); }
        public void onDestroy() { events.add("destroy"); }
        public void onNewIntent(Intent intent) { events.add("newIntent " + intent.getAction()); }
    };
    private final ActivityHelper.ActivityResultListener results = (requestCode, resultCode, data) -> events.add("result " + requestCode + " " + resultCode);

    @After
    public void removeListeners() {
        // Without removal, these listeners would still be called in later tests.
        ActivityHelper.getInstance().removeActivityLifeCycleListener(lifeCycle);
        ActivityHelper.getInstance().removeActivityResultListener(results);
    }

    private ActivityController<UnityGameActivity> launch() {
        // Listeners are added before create so that the create call itself is recorded.
        ActivityHelper.getInstance().addActivityLifeCycleListener(lifeCycle);
        ActivityHelper.getInstance().addActivityResultListener(results);
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("from", "launcher");
        return Robolectric.buildActivity(UnityGameActivity.class, intent).create().start().resume();
    }

    @Test
    public void startInitialisesTheSdkAndHandsOnTheLaunchExtras() {
        UnityGameActivity activity = launch().get();

        assertSame(activity, ActivityHelper.getInstance().getActivity());
        assertSame(activity, KsdkCoreActivityHelper.getInstance().getActivity());
        assertTrue(WebViewHelper.mWebViewListener instanceof KsdkAndroidHelper);
        // Create is the first recorded event and carries the launch intent's extras.
        assertEquals("create launcher", events.get(0));
    }

    @Test
    public void lifecycleIsForwardedUntilDestroyAndNotWhenTurnedOff() {
        ActivityController<UnityGameActivity> controller = launch();
        controller.newIntent(new Intent("tap"));
        shadowOf(controller.get()).callOnActivityResult(7, 1, new Intent());
        controller.pause().stop().destroy();

        // There are no start or stop entries because the listener has no such callbacks. Resume
        // and pause arrive in their own order, with the new intent and the result between them.
        assertEquals(List.of("create launcher", "resume", "newIntent tap", "result 7 1", "pause", "destroy"), events);
        // Destroy clears the activity that ActivityHelper holds.
        assertNull(ActivityHelper.getInstance().getActivity());

        ActivityController<UnityGameActivity> second = launch();
        // Cleared after launch, so the second activity's own create and resume are not counted.
        events.clear();
        // Calling init again with false turns forwarding off; pause, resume, a new intent and a
        // result then reach no listener.
        KingSDK.init(second.get(), false);
        second.pause().resume().newIntent(new Intent("tap"));
        shadowOf(second.get()).callOnActivityResult(7, 1, new Intent());
        assertEquals(List.of(), events);
    }
}
