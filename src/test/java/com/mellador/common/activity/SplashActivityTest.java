/*
 * Checks SplashActivity, the activity that the manifest's launch intent starts. The first test
 * launches it the way the launcher does and expects it to start the GAME_ENTRY activity and
 * finish. The second test goes through three cases within one method: the activity is not the task
 * root, GAME_ENTRY names an undeclared activity, and GAME_ENTRY is empty. It edits the app's
 * meta-data as it goes, so a case that comes later sees the values set before it.
 */
package com.mellador.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launchHandsOverToGameEntryAndFinishes() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is resolved from the launch intent rather than written out, so the test
        // follows whatever activity the manifest marks as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals("com.mellador.game.GameActivity", started.getComponent().getClassName());
        // finish() has been called after handing over, so the splash does not stay in the back
        // stack.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void branches() {
        // Not the task root: finishes without starting anything.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        // Set before setup(), so the task-root check sees false when onCreate runs.
        shadowOf(controller.get()).setIsTaskRoot(false);
        SplashActivity splash = controller.setup().get();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // GAME_ENTRY naming no declared activity: a Toast, and the splash stays.
        setGameEntry("com.mellador.game.Missing");
        // Makes Robolectric throw when an undeclared activity is started, which is what drives the
        // branch that shows the Toast.
        shadowOf(app).checkActivities(true);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The exact text of the Toast that the activity shows when the activity is not found.
        assertEquals("未找到Activity，请确认包名类名是否正确", ShadowToast.getTextOfLatestToast());
        // The splash stays open when the start fails.
        assertFalse(splash.isFinishing());

        // An empty GAME_ENTRY stops startup.
        setGameEntry("");
        // With an empty GAME_ENTRY, setup() itself throws, and the message names the missing key.
        RuntimeException error = assertThrows(RuntimeException.class,
                () -> Robolectric.buildActivity(SplashActivity.class).setup());
        assertTrue(error.getMessage().contains("GAME_ENTRY"));
    }

    private void setGameEntry(String value) {
        // Changes the installed package's meta-data, which the app's meta-data reads go through,
        // so the change applies to activities created afterwards.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("GAME_ENTRY", value);
    }
}
