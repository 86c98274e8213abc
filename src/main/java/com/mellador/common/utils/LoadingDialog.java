/*
 * Shows one shared loading dialog over an activity and hides it again. The holder class creates a
 * single instance lazily, so every caller works on the same dialog field. Asking to show while a
 * dialog is visible does nothing, and any dismissal also finishes the host activity when it is an
 * AuthDialogActivity.
 */
package com.mellador.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;

import com.mellador.common.R;
import com.mellador.common.activity.AuthDialogActivity;

public class LoadingDialog {
    private AlertDialog dialog;

    public static LoadingDialog getInstance() {
        return LoadingDialogHolder.INSTANCE;
    }

    public void showLoading(boolean isCancelable) {

        if (CommonUtils.getCurrentActivity() == null) {
            return;
        }
        showLoading(isCancelable,CommonUtils.getCurrentActivity());
    }

    public void showLoading(boolean isCancelable, final Activity activity) {
        // While an earlier dialog is still visible, this call's cancelable flag and activity are
        // ignored.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = new AlertDialog.Builder(activity)
                .setView(LayoutInflater.from(activity).inflate(R.layout.utils_loading, null))
                .setCancelable(isCancelable)
                .create();
        // The window background is made transparent so only the inflated layout shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // This runs on hideLoading, on a user cancel when the dialog is cancelable, and on
                // any other dismissal.
                if (activity instanceof AuthDialogActivity) {
                    activity.finish();
                }
            }
        });
        dialog.show();
    }

    public void hideLoading() {
        // The reference is kept after dismissal, so the next showLoading finds it not showing and
        // builds a new dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private LoadingDialog() {

    }

    private static final class LoadingDialogHolder {
        private static final LoadingDialog INSTANCE=new LoadingDialog();
    }

}
