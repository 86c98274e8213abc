/*
 * Keeps process-wide Android state in static fields and reads application settings. init must run
 * first: it stores the application context and registers lifecycle callbacks that keep track of
 * the resumed activity, so getContext and getCurrentActivity return null until then. getGameEntry
 * reads manifest meta-data, and readString turns a stream into text.
 */
package com.mellador.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Holds the application context and the activity now in front, and reads the app's settings.
 */
public class CommonUtils {
    /**
     * The application context, which outlives every activity; null until init runs.
     */
    private static Context context;
    /**
     * The activity last resumed; null before init, and again once that activity pauses and before
     * another resumes.
     */
    private static Activity currentActivity;

    /**
     * Called once by the application: keeps its context and follows which activity is in front.
     */
    public static void init(Application application) {
        context = application.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clears only when the pausing activity is the one stored, so the pause of any
                // other activity leaves the stored one in place.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Callers must handle null, for example after the front activity has paused and before another
     * resumes.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * The GAME_ENTRY meta-data of the application: the class name of the game's activity.
     */
    public static String getGameEntry(Context context) {
        try {
            // GET_META_DATA is needed, since without it ApplicationInfo.metaData is not filled in.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                return ai.metaData.getString("GAME_ENTRY");
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Null when the package is not found, when the application has no meta-data, or when
        // GAME_ENTRY is absent.
        return null;
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readString(InputStream inputStream) throws IOException {
        // try-with-resources closes the stream on the normal path and when read throws.
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            // Decoding happens once, after all bytes are in, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still decodes whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
