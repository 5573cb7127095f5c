/*
 * Base class for the Robolectric tests. Before each test it starts a BnServer and a CenterServer
 * that share the key "bnkey01", points the app at them, grants location, logs out and clears the
 * downloaded game. After each test it stops both servers and clears the game again. The static
 * helpers drive the main looper: await polls a condition while idling, started takes the next
 * Activity that an Activity launched, and the hot-version helpers read and write the preference
 * that LaunchActivity updates.
 */
package com.lanvezo.bingniaozf;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jaltano.bn.login.LoginSDK;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

import stub.bn.BnServer;
import stub.center.CenterServer;

/** The game app against the BN and center server stand-ins; LaunchActivity writes the game under /sdcard. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameRun {
    static final String PRELOAD = "/sdcard/bingniaoyzgcs/egretGame/";
    static final File GAME_DIR = new File(PRELOAD + "http/game.com/game/");
    private static boolean sdcardExisted;

    BnServer bn;
    CenterServer center;

    @BeforeClass
    public static void noteSdcard() {
        // Recorded so that the class teardown deletes /sdcard only if the tests created it.
        sdcardExisted = new File("/sdcard").exists();
    }

    @AfterClass
    public static void removeSdcard() {
        DeleteFileUtil.deleteDirectory("/sdcard/bingniaoyzgcs");
        if (!sdcardExisted) {
            new File("/sdcard").delete();
        }
    }

    @Before
    public void startServers() throws Exception {
        bn = new BnServer("bnkey01");
        bn.start();
        // The center server is built with the BN server's address, so the BN server is started
        // first.
        center = new CenterServer(bn.url(), "bnkey01");
        center.start();
        System.setProperty("bn.base.url", bn.url());
        LaunchActivity.baseCenter_Url = center.url();
        LaunchActivity.center_URL = center.hotPathUrl();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Each test starts logged out, whatever the previous test left in the LoginSDK singleton.
        LoginSDK.getInstance().logout();
        DeleteFileUtil.deleteDirectory(PRELOAD);
    }

    @After
    public void stopServers() {
        center.stop();
        bn.stop();
        System.clearProperty("bn.base.url");
        DeleteFileUtil.deleteDirectory(PRELOAD);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Gives up after 15 seconds. Each round idles the main looper so that callbacks posted by
        // background work run, then sleeps 10 ms.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The next activity a started, once it has started one. */
    static Intent started(final Activity a) throws Exception {
        // Peeks until something was started, then takes it, so a second call returns the Activity
        // started after this one.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static ActivityController<LaunchActivity> launch() {
        return Robolectric.buildActivity(LaunchActivity.class).setup();
    }

    static void storeHotVersion(String version) {
        RuntimeEnvironment.getApplication().getSharedPreferences("LaunchActivity", Activity.MODE_PRIVATE)
                .edit().putString("hotVersion", version).commit();
    }

    static String storedHotVersion() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LaunchActivity", Activity.MODE_PRIVATE)
                .getString("hotVersion", null);
    }
}
