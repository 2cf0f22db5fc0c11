/*
 * Launches the app twice under Robolectric and prints the screens each run reaches, then how many
 * requests the server recorded for five paths. Each launch answers the permission dialog if it
 * shows, waits for the countdown bar, pages through the guide if it appears and reads the next
 * activity started. Both runs share the application and the server.
 */
package com.drabetro.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.drabetro.cloud.activities.SplashActivity;
import com.drabetro.shaoxing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (not a test): launches the app twice against the stand-in server and prints
 * the screens it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample extends Hosted {

    @Override
    public void startServer() throws Exception {
        super.startServer();
        // Denies PERMISSIONS only after the parent's startServer has run, so launches begin
        // without them and the dialog branch in launch can be reached.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
    }

    @Test
    public void start() throws Exception {
        System.out.println("stand-in CMS server at " + server.url());
        launch("first run");
        launch("second run");
        System.out.println("server saw: share menu " + server.count("/menu") + ", start data " + server.count("/start")
                + ", poster image " + server.count("/files/poster.png") + ", invite setting " + server.count("/invite/setting")
                + ", poster shows " + server.count("/stat"));
    }

    private void launch(String run) throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        final ShadowActivity shadow = shadowOf(splash);
        System.out.println(run + ": SplashActivity");
        // getLatestDialog can still return a dialog from the first run, so only one that is
        // showing gets answered.
        Dialog permissions = ShadowDialog.getLatestDialog();
        if (permissions != null && permissions.isShowing()) {
            System.out.println("  permission dialog; next, all granted");
            permissions.findViewById(R.id.next).performClick();
            String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
            // Takes the activity started by the click off the shadow's queue, so the read at the
            // end of launch gets the one started after the splash.
            shadow.getNextStartedActivity();
            // One PERMISSION_GRANTED (0) per asked name, so both arrays passed on have the same
            // length.
            int[] granted = new int[asked.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            grant(asked);
            splash.onRequestPermissionsResult(100, asked, granted);
        }
        idleUntil(() -> splash.findViewById(R.id.roundProgressBar).getVisibility() == View.VISIBLE);
        System.out.println("  launch poster, counting down");
        final ViewPager guide = splash.findViewById(R.id.vp_startslide);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // finds it when the guide is skipped.
        idleUntil(() -> guide.getVisibility() == View.VISIBLE || shadow.peekNextStartedActivity() != null);
        if (guide.getVisibility() == View.VISIBLE) {
            System.out.println("  guide, " + guide.getAdapter().getCount() + " pages; enter on the last");
            // The enter button is clicked on the last page; with 4 pages this selects item 3.
            guide.setCurrentItem(guide.getAdapter().getCount() - 1);
            splash.findViewById(R.id.btn_enterapp).performClick();
        }
        Intent home = shadow.getNextStartedActivity();
        System.out.println("  home: " + home.getComponent().getClassName());
    }
}
