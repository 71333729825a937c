/*
 * Robolectric tests that start SplashActivity under a chosen default WebView user agent and check
 * when the update dialog tagged "dialogUpdate" appears. They also check what its OK, cancel and
 * checkbox controls do, and that in every case LauncherActivity starts exactly three seconds
 * later. The helpers idle the main looper after each step, so that queued fragment transactions
 * and posted work run before anything is asserted.
 */
package com.velmerio.cehj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.customtabs.trusted.LauncherActivity;
import android.support.v4.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboWebSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Chrome major version 72, which is below the 73 threshold that the tests expect to bring up
     * the dialog.
     */
    private static final String OLD_TABLET = "Mozilla/5.0 (Linux; Android 9; Tab) Chrome/72.0.3626.105 Safari/537.36";

    private static ActivityController<SplashActivity> start(String userAgent) {
        // This must be set before setup(), because the activity reads the agent while it is
        // created. A null agent is the case the first test treats as one with no version. The
        // override is static, so it also applies to later starts in the same test.
        RoboWebSettings.setDefaultUserAgentOverride(userAgent);
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    private static BaseDialogFragment updateDialog(SplashActivity activity) {
        // Idling lets a pending show or dismiss commit, so null here means that no dialog is
        // attached.
        shadowOf(Looper.getMainLooper()).idle();
        return (BaseDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogUpdate");
    }

    private static void click(SplashActivity activity, int id) {
        updateDialog(activity).getDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Nothing starts before 3 s; then LauncherActivity starts and the splash finishes. */
    private static void assertGoesOnAfterThreeSeconds(SplashActivity activity) {
        // 2900 ms and then another 100 ms make exactly 3000 ms, which shows the start happens at
        // three seconds and not earlier.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LauncherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userAgentWithoutVersionGoesOnWithoutDialog() {
        SplashActivity activity = start(null).get();
        assertNull(updateDialog(activity));
        assertGoesOnAfterThreeSeconds(activity);
    }

    @Test
    public void onlyChromeBelow73AsksForUpdate() {
        SplashActivity phone = start("Mozilla/5.0 (Linux; Android 10; K) Chrome/120.0.6099.230 Mobile Safari/537.36").get();
        assertNull(updateDialog(phone));
        assertGoesOnAfterThreeSeconds(phone);

        assertTrue(updateDialog(start(OLD_TABLET).get()).getDialog().isShowing());
    }

    @Test
    public void okOpensChromeInTheStoreOrItsWebPageAndGoesOnOnReturn() {
        ActivityController<SplashActivity> controller = start(OLD_TABLET);
        SplashActivity activity = controller.get();
        click(activity, R.id.dialog_ok_button);
        assertNull(updateDialog(activity));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.android.chrome", market.getDataString());
        // Simulates leaving for the store and coming back; the three-second wait is asserted only
        // after this return.
        controller.pause().stop().restart().start().resume();
        assertGoesOnAfterThreeSeconds(activity);

        String page = "https://play.google.com/store/apps/details?id=com.android.chrome";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        // A new activity is needed because the previous one has already finished.
        activity = start(OLD_TABLET).get();
        click(activity, R.id.dialog_ok_button);
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void cancelOrBackGoesOnAfterThreeSeconds() {
        SplashActivity activity = start(OLD_TABLET).get();
        click(activity, R.id.dialog_cancel_button);
        assertNull(updateDialog(activity));
        assertGoesOnAfterThreeSeconds(activity);

        activity = start(OLD_TABLET).get();
        // Cancelling the dialog stands in for the back key.
        updateDialog(activity).getDialog().cancel();
        assertNull(updateDialog(activity));
        assertGoesOnAfterThreeSeconds(activity);
    }

    @Test
    public void dialogStillAnswersAfterRotation() {
        // recreate() imitates a rotation, so the restored dialog must still reach the new
        // activity.
        SplashActivity activity = start(OLD_TABLET).recreate().get();
        click(activity, R.id.dialog_cancel_button);
        assertNull(updateDialog(activity));
        assertGoesOnAfterThreeSeconds(activity);
    }

    @Test
    public void dontAskIsStoredForTheNextStart() {
        // Ticking the checkbox must persist the choice, so a second start with the same old agent
        // shows no dialog.
        click(start(OLD_TABLET).get(), R.id.check_ask);
        SplashActivity next = start(OLD_TABLET).get();
        assertNull(updateDialog(next));
        assertGoesOnAfterThreeSeconds(next);
    }

    @Test
    public void showAfterStateSavedIsIgnored() {
        ActivityController<SplashActivity> controller = start(null);
        controller.saveInstanceState(new Bundle());
        FragmentManager manager = controller.get().getSupportFragmentManager();
        // A normal show after the state is saved would fail on commit; this expects
        // BaseDialogFragment to skip it silently, leaving no "late" fragment.
        BaseDialogFragment.newInstance().show(manager, "late");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(manager.findFragmentByTag("late"));
    }
}
