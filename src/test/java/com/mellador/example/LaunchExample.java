/*
 * Runs the app's start once under Robolectric and prints each step rather than asserting anything.
 * It takes the launch intent from the manifest, sets up that activity, reads which activity it
 * started, and sets that one up too. It then reads CommonUtils' current activity, which is set
 * when that activity resumes.
 */
package com.mellador.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.mellador.common.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, as Android's launcher does it: the package's launch intent
 * starts the launcher activity, then the activity that it hands over to is started.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Launching: " + launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so it runs the splash logic
        // in full.
        Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();

        // Null when the splash started no activity, for example when it finished without handing
        // over.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Handed over to: " + (next == null ? "nothing" : next.getComponent().getClassName()));
        System.out.println("SplashActivity finished: " + splash.isFinishing());
        if (next != null) {
            // Resuming this activity stores it as CommonUtils' current activity, which the next
            // line prints.
            Robolectric.buildActivity(activityClass(next), next).setup();
            System.out.println("Now in front: " + CommonUtils.getCurrentActivity().getClass().getName());
        }
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // asSubclass fails with ClassCastException if the named class is not an Activity.
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }
}
