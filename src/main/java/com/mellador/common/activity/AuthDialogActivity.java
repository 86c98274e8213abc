package com.mellador.common.activity;

import android.app.Activity;

/**
 * Activity that hosts dialogs; LoadingDialog finishes it when its dialog is dismissed.
 */
public class AuthDialogActivity extends Activity {
}
