package com.drabetro.cloud;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.cmstopcloud.librarys.utils.LocationUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.drabetro.cloud.activities.DetailNewsAudioActivity;
import com.drabetro.cloud.activities.HomeAppGridActivity;
import com.drabetro.cloud.activities.HomeAppTabActivity;
import com.drabetro.cloud.activities.SplashActivity;
import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.CmsCloudApplication;
import com.drabetro.cloud.base.GlobalConfig;
import com.drabetro.cloud.database.ReadRecordManager;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.invite.InviteFloatManager;
import com.drabetro.shaoxing.R;
import com.wondertek.cj_yun.AppSwitches;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends Hosted {
    /**
     * The latest launch, destroyed by finish(); every test calls launch() at least once.
     */
    private ActivityController<SplashActivity> controller;
    private SplashActivity splash;

    @After
    public void finish() {
        // The enter-button switch is static, so it is reset before the next test runs.
        AppSwitches.showEnterButton = true;
        controller.pause().stop().destroy();
    }

    private void launch() {
        // A second launch in one test destroys the earlier page first.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        splash = controller.get();
    }

    private Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private ViewPager guide() {
        return splash.findViewById(R.id.vp_startslide);
    }

    private boolean posterShown() throws Exception {
        // The round progress bar is shown together with the poster, so its visibility marks the
        // poster as up.
        return idleUntil(() -> splash.findViewById(R.id.roundProgressBar).getVisibility() == View.VISIBLE);
    }

    private Intent started() throws Exception {
        // If nothing starts within 10 s, the following call returns null.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    private void answer(String[] permissions, int... results) {
        // Drops the intent left by the permission request, then hands the results to the activity
        // as the system would, under code 100.
        shadowOf(splash).getNextStartedActivity();
        splash.onRequestPermissionsResult(100, permissions, results);
    }

    @Test
    public void deniedPermissionsAreExplainedOneRowEachAndRequested() {
        // Only storage and location are denied; phone state stays granted from Hosted's setup.
        shadowOf((Application) app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        launch();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // No poster while the explanation dialog is up.
        assertEquals(View.GONE, splash.findViewById(R.id.roundProgressBar).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.storge_layout).getVisibility());
        // Each denied permission gets a visible row; the device row is hidden because phone state
        // is granted.
        assertEquals(View.GONE, dialog.findViewById(R.id.device_layout).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.location_layout).getVisibility());
        dialog.findViewById(R.id.next).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        // The next button asks for exactly the denied permissions, in their order.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION},
                request.requestedPermissions);
    }

    @Test
    public void storageRefusalHoldsTheStartAnotherRefusalGoesOn() throws Exception {
        shadowOf((Application) app()).denyPermissions(PERMISSIONS);
        launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.next).performClick();
        // Results match PERMISSIONS by position: phone state granted, storage denied, location
        // granted.
        answer(PERMISSIONS, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        AlertDialog storage = (AlertDialog) ShadowDialog.getLatestDialog();
        // After a storage refusal the start data is not requested.
        assertEquals(0, server.count("/menu"));
        storage.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted for now, so the settings page starts and the splash finishes.
        advance(0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());

        // The second launch sets first_request_perm and a last-known GPS fix; this time storage is
        // granted and both others are refused.
        XmlUtils.getInstance(app()).saveKey("first_request_perm", true);
        locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, location());
        launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.next).performClick();
        answer(PERMISSIONS, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        // Startup goes on, so the start data is requested once and the flag is cleared.
        assertTrue(idleUntil(() -> server.count("/menu") == 1));
        assertFalse(XmlUtils.getInstance(splash).getKeyBooleanValue("first_request_perm", true));
        assertTrue(posterShown());
        // Location was refused, so no install report is sent even with a known fix.
        assertEquals("no location without its permission", 0, server.count("/install"));
    }

    @Test
    public void firstRunLoadsStartDataShowsPosterThenGuideAndEntersTheTemplateHome() throws Exception {
        launch();
        assertTrue(posterShown());
        // The start answer is stored: the first recommended menu id is 10002 and a splash start
        // entity is kept.
        assertEquals(10002, AppData.getInstance().getSubEntity(splash).getRecommend().get(0).getMenuid());
        assertNotNull(AppData.getInstance().getSplashStartEntity(splash));
        assertTrue(idleUntil(() -> guide().getVisibility() == View.VISIBLE));
        // Showing the poster reports one show stat for poster 7.
        assertEquals(1, server.count("/stat?type=poster&id=7&show=1"));
        // The enter button is invisible on page 0; after moving to page 2 its click enters the tab
        // home.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.btn_enterapp).getVisibility());
        guide().setCurrentItem(2);
        splash.findViewById(R.id.btn_enterapp).performClick();
        assertEquals(HomeAppTabActivity.class.getName(), started().getComponent().getClassName());
        // The start data sets the CDN url to the server and the common url to the server plus
        // wap/.
        assertEquals(server.url(), GlobalConfig.URL_CDN_DETAIL);
        assertEquals(server.url() + "wap/", GlobalConfig.COMMON_URL);
    }

    @Test
    public void gifPosterLoadsThroughGlide() throws Exception {
        server.setData("start", server.data("start").replace("poster.png", "poster.gif"));
        launch();
        assertTrue(posterShown());
        // The gif poster file is fetched from the server exactly once.
        assertEquals(1, server.count("/files/poster.gif"));
    }

    @Test
    public void withoutEnterButtonOnlyTheLastGuideImageEnters() throws Exception {
        AppSwitches.showEnterButton = false;
        launch();
        assertTrue(idleUntil(() -> guide().getVisibility() == View.VISIBLE));
        // Measuring and laying out the pager creates page 0's view; tapping it starts nothing, and
        // only a tap on page 2 enters.
        guide().measure(480, 800);
        guide().layout(0, 0, 480, 800);
        guide().getChildAt(0).performClick();
        assertNull(shadowOf(splash).peekNextStartedActivity());
        guide().setCurrentItem(2);
        splash.onImageViewClick(guide());
        assertEquals(HomeAppTabActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void laterRunTakesNewStartDataOrOfflineTheDevicesMenuOnFailureShowsInviteAndGoesHome() throws Exception {
        launch();
        assertTrue(idleUntil(() -> guide().getVisibility() == View.VISIBLE));
        // On the second launch the menu request fails and the template changes from 2 to 3, which
        // leads to the grid home instead of the tab home.
        server.fail("/menu", true);
        server.setData("start", server.data("start").replace("\"template\": 2", "\"template\": 3"));
        launch();
        assertTrue(posterShown());
        // Real time passes so the poster countdown can end; it starts the home once and the guide
        // stays hidden.
        Thread.sleep(2000);
        assertEquals(HomeAppGridActivity.class.getName(), started().getComponent().getClassName());
        assertNull("the countdown goes home once", shadowOf(splash).getNextStartedActivity());
        assertEquals(View.GONE, guide().getVisibility());
        assertTrue(idleUntil(() -> InviteFloatManager.getInstance().isFloatVisible()));
        // With the start request failing too, a third launch still reaches the grid home.
        server.fail("/start", true);
        launch();
        assertTrue(posterShown());
        assertEquals(HomeAppGridActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void posterSkipsOnlyWhenAllowed() throws Exception {
        launch();
        assertTrue(posterShown());
        // With is_skip 1, tapping the progress bar jumps to the guide.
        splash.findViewById(R.id.roundProgressBar).performClick();
        assertEquals(View.VISIBLE, guide().getVisibility());

        // Skipping is turned off and the time raised; the cms_cache preferences are cleared before
        // this launch, and tapping the bar then starts nothing.
        server.setData("start", server.data("start").replace("\"is_skip\": 1", "\"is_skip\": 0").replace("\"time\": 1", "\"time\": 3"));
        app().getSharedPreferences("cms_cache", Context.MODE_PRIVATE).edit().clear().commit();
        launch();
        assertTrue(posterShown());
        splash.findViewById(R.id.roundProgressBar).performClick();
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // An empty poster list makes the start go straight to the tab home.
        server.setData("start", server.data("start").replaceFirst("(?s)\"poster\": \\[.*?\\]", "\"poster\": []"));
        launch();
        assertEquals("no poster: home", HomeAppTabActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void posterTapOpensItsDetailOrToastsWithoutNetwork() throws Exception {
        launch();
        assertTrue(posterShown());
        // Tapping the poster opens its detail with content 402 as the first list entry, started
        // for a result.
        splash.findViewById(R.id.splashimage).performClick();
        Intent detail = started();
        assertEquals(DetailNewsAudioActivity.class.getName(), detail.getComponent().getClassName());
        NewsItemEntity list = (NewsItemEntity) detail.getExtras().getSerializable("entity");
        assertEquals("402", list.getLists().get(0).getContentid());
        assertTrue("for a result", shadowOf(splash).getNextStartedActivityForResult().requestCode >= 0);
        // A cancelled result brings the splash back to the guide.
        shadowOf(splash).receiveResult(detail, Activity.RESULT_CANCELED, null);
        assertEquals("back from the detail: the guide", View.VISIBLE, guide().getVisibility());

        // With no active network, a poster tap only toasts the no-network text.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        splash.findViewById(R.id.splashimage).performClick();
        assertEquals(app().getString(R.string.nonet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstInstallIsReportedOnceWithThePlace() throws Exception {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("浙江省");
        address.setLocality("杭州市");
        address.setSubLocality("西湖区");
        launch();
        // Reaches the geocoder inside LocationUtils' manager by reflection so its shadow answers
        // with the address above.
        Geocoder names = ReflectionHelpers.getField(ReflectionHelpers.getField(LocationUtils.getInstance(), "manager"), "geocoder");
        shadowOf(names).setFromLocation(Collections.singletonList(address));
        locations().simulateLocation(location());
        // A simulated fix triggers the first-install report; TJ_FIRST turning false marks it done,
        // and the server sees one report with province, city and district joined by slashes.
        assertTrue(idleUntil(() -> !XmlUtils.getInstance(splash).getKeyBooleanValue(AppConfig.TJ_FIRST, true)));
        assertEquals(1, server.count("install:浙江省/杭州市/西湖区"));
        assertEquals(1, server.count("/install"));
    }

    /**
     * One fixed GPS fix serves both as last-known location and as simulated update.
     */
    private static Location location() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.0);
        location.setLongitude(120.5);
        return location;
    }

    private ShadowLocationManager locations() {
        return shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void readIdsReachTheApplication() throws Exception {
        ReadRecordManager.addReadedItem(app(), "401");
        launch();
        // A read id stored before launch ends up in the application's read strings.
        assertTrue(idleUntil(() -> ((CmsCloudApplication) app()).getAllReadStrings().contains("401")));
    }

    @Test
    public void jumpShowsTheGuideStopsTheCountdownAndBackFinishes() throws Exception {
        launch();
        assertTrue(posterShown());
        // Jump shows the guide; after moving to page 2, 1.5 s of real time and running due work,
        // the pager is still on page 2, so the stopped countdown does not move it.
        splash.findViewById(R.id.iv_jump).performClick();
        assertEquals(View.VISIBLE, guide().getVisibility());
        guide().setCurrentItem(2);
        Thread.sleep(1500);
        advance(0);
        assertEquals("the countdown is over", 2, guide().getCurrentItem());
        // Back on the guide finishes the splash.
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(splash.isFinishing());
    }
}
