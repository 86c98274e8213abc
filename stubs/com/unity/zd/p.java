package com.unity.zd;

import android.app.Activity;

/**
 * Stand-in for outside code that can't be had here. SplashActivity calls r first in onCreate;
 * this stand-in does nothing with the activity.
 */
public class p {
    public static void r(Activity activity) {
    }
}
