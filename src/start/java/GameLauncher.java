/*
 * Launches the app's own launcher activity under Robolectric and drives it through a full
 * lifecycle, printing progress and log output to the console.
 */
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as Android would, under Robolectric: the launcher intent's activity goes
 * through create, start, resume, pause, stop and destroy, and the log goes to standard output.
 * Run it with: mvn -q test -Dtest=GameLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    @Test
    public void start() throws Exception {
        // Sends android.util.Log output to standard output so the game's logging shows while it
        // runs.
        ShadowLog.stream = System.out;
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // Resolves the activity declared for the launcher intent; if none is declared, the intent
        // is null and the next line throws.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("Launching " + launchIntent.getComponent().getClassName());
        Class<? extends android.app.Activity> activityClass =
                Class.forName(launchIntent.getComponent().getClassName()).asSubclass(android.app.Activity.class);
        ActivityController<? extends android.app.Activity> controller = Robolectric.buildActivity(activityClass, launchIntent);
        // visible() attaches the activity's window so its views are laid out as on a device.
        controller.create().start().resume().visible();
        System.out.println("Activity running: " + controller.get().getClass().getName());
        controller.pause().stop().destroy();
        System.out.println("Activity destroyed");
    }
}
