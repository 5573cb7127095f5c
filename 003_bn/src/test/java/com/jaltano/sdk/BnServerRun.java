/*
 * Base for tests that talk to a BnServer. A fresh server is started before each test and stopped
 * after, and its address is published as the bn.base.url system property. idle runs the queued
 * main-looper work. await repeats idle until a condition holds, for asynchronous server answers.
 */
package com.jaltano.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stub.bn.BnServer;

/** A run against the BN server stand-in; await() runs the main looper until something has happened. */
@RunWith(RobolectricTestRunner.class)
public abstract class BnServerRun {
    protected BnServer server;

    @Before
    public void startServer() throws Exception {
        server = new BnServer("bnkey01");
        server.start();
        System.setProperty("bn.base.url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the property keeps one test's server address out of the next run.
        System.clearProperty("bn.base.url");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void await(Callable<Boolean> done) throws Exception {
        // The ten-second limit is wall-clock time, not looper time. On expiry the test fails with
        // "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
