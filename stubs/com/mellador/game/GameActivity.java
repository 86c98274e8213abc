package com.mellador.game;

import android.app.Activity;

/**
 * Stand-in for the game's activity, which is another program: the activity that the GAME_ENTRY
 * meta-data names and SplashActivity hands over to.
 */
public class GameActivity extends Activity {
}
