/*
 * Checks the LoadingDialog singleton: where it shows, when it ignores a call, and what dismissing
 * does to the host. Without an activity argument, showLoading uses CommonUtils' current activity
 * and does nothing when there is none. While a dialog is showing, further calls are ignored, and
 * hideLoading dismisses the dialog. Dismissing finishes the host only when that host is an
 * AuthDialogActivity.
 */
package com.mellador.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;

import com.mellador.common.activity.AuthDialogActivity;
import com.mellador.game.GameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {
    /**
     * A single instance shared by every test, which is why tearDown hides any dialog that is still
     * showing.
     */
    private final LoadingDialog loading = LoadingDialog.getInstance();

    @After
    public void tearDown() {
        loading.hideLoading();
    }

    @Test
    public void showsOnCurrentActivityThenHides() {
        Activity game = Robolectric.setupActivity(GameActivity.class);
        // setupActivity has resumed the game activity, so it is the current activity this call
        // falls back to.
        loading.showLoading(false);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's context wraps the activity, so the host is compared through getBaseContext.
        assertSame(game, ((ContextWrapper) dialog.getContext()).getBaseContext());
        loading.hideLoading();
        // The main looper is idled so that the work queued by the dismissal runs before the state
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void branches() {
        // No activity in front: nothing is shown.
        ActivityController<GameActivity> paused = Robolectric.buildActivity(GameActivity.class).setup().pause();
        // Pausing cleared the current activity, so showLoading(true) finds no host.
        assertNull(CommonUtils.getCurrentActivity());
        loading.showLoading(true);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // A second call while showing is ignored, even for another activity.
        loading.showLoading(true, paused.get());
        loading.showLoading(true, Robolectric.setupActivity(GameActivity.class));
        // Only the dialog on the paused activity is shown; the call for the new activity came
        // while it was showing.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        loading.hideLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(paused.get().isFinishing());

        // Dismissing on an AuthDialogActivity host finishes that host.
        AuthDialogActivity auth = Robolectric.setupActivity(AuthDialogActivity.class);
        loading.showLoading(true, auth);
        // getShownDialogs keeps the dialog shown earlier in this test, so the count goes from 1 to
        // 2.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        loading.hideLoading();
        shadowOf(Looper.getMainLooper()).idle();
        // The dismissal finishes the AuthDialogActivity host, while the GameActivity hosts above
        // stay open.
        assertTrue(auth.isFinishing());
    }
}
