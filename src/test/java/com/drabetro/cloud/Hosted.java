package com.drabetro.cloud;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.GlobalConfig;
import com.drabetro.standin.CmsStandInServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Tests against the stand-in CMS server: the settings point at it, the app's permissions are
 * granted, and the main looper is idled until an answer has arrived.
 */
public abstract class Hosted {
    protected static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
    protected CmsStandInServer server;

    @Before
    public void startServer() throws Exception {
        server = CmsStandInServer.start();
        GlobalConfig.API_URL = server.url();
        GlobalConfig.URL_CDN_DETAIL = server.url();
        AppData.getInstance().cleanAllData();
        grant(PERMISSIONS);
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** Stores a signed-in account, as the sign-in screen would. */
    protected static void signIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"memberid\":\"m1\"}").commit();
    }

    protected static void grant(String... permissions) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Runs the main looper, real time passing, until done is true or 10 s are over.
     */
    public static boolean idleUntil(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return true;
    }

    /**
     * Moves the main looper's clock on, running what falls due.
     */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }
}
