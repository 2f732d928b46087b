/*
 * Tests the app's first-start consent flow under Robolectric by launching whatever activity the
 * manifest marks as launcher, then reading the newest alert dialog and the "base" preferences.
 * launch and launchAndAnswer are shared by every test, and each test may call launch twice to
 * check what a second start does. Robolectric resets shown dialogs and preferences between tests,
 * so every test begins as a first start.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SurvivalActivityTest {

    /** Starts the app as the launcher does, from the manifest's MAIN/LAUNCHER entry. */
    private void launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest has no MAIN/LAUNCHER entry,
        // which would fail here with a NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume, so a dialog shown during
        // startup already exists when this returns.
        Robolectric.buildActivity(activity, intent).setup();
    }

    private SharedPreferences base() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("base", Context.MODE_PRIVATE);
    }

    /** Starts the app and clicks one of its consent dialog's buttons. */
    private AlertDialog launchAndAnswer(int button) throws ClassNotFoundException {
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling the main looper runs any work the click posted, such as dismissing the dialog,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void firstStartShowsTheConsentDialogThatBackCannotClose() throws Exception {
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        assertTrue(dialog.isShowing());
        assertEquals("隐私协议", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("隐私政策\n"));
        assertEquals("拒绝", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("同意", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void acceptStoresConsentAndTheNextStartSkipsTheDialog() throws Exception {
        AlertDialog dialog = launchAndAnswer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        // The default of true means this passes only if false was actually written under
        // "isFirstStart".
        assertFalse(base().getBoolean("isFirstStart", true));
        launch();
        // The count stays at 1, the accepted dialog, so the second start showed no new dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rejectEndsTheProcessStoresNothingAndTheNextStartAsksAgain() throws Exception {
        AlertDialog dialog = launchAndAnswer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // Robolectric only records the kill for this pid, so the test keeps running.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(base().contains("isFirstStart"));
        launch();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Two dialogs: the rejected one and the one the second start showed.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
