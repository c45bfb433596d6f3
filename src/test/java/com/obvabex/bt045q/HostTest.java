/*
 * Each subclass test runs between setUpHost and tearDownHost and uses the helpers to pair a
 * FakeRemote, build activities through their whole lifecycle and move the paused main looper. The
 * remote field is the only per-test state the helpers share: pairRemote sets it, and teardown
 * shuts it down only when a test created one. Teardown reaches into KwManager's private singleton
 * reflectively, stopping its background scanning and destroying it. It also clears the other
 * static holders, so the next test builds fresh ones.
 */
package com.obvabex.bt045q;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;

import com.obvabex.bt045q.gatt.KwGattManager;
import com.obvabex.bt045q.manager.KwManager;
import com.obvabex.bt045q.update.UpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.bluetooth.GattDeviceManager;
import irdb.IrDbManager;
import prefs.PrefsHolder;
import standin.FakeRemote;

/**
 * The host around each test: App as Robolectric creates it, the permissions granted, the update
 * URL pointed at a closed local port unless a test serves it, and every process-wide singleton
 * torn down afterwards, since Robolectric keeps static state between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected App app;
    protected FakeRemote remote;

    @Before
    public void setUpHost() throws IOException {
        // The cast requires the manifest's application class to be App, whose executor teardown
        // shuts down.
        app = (App) RuntimeEnvironment.getApplication();
        // Animation frames come only as the test moves the clock, so endless animators can't spin.
        ShadowChoreographer.setPaused(true);
        // The box is driven by the remote's keys: its windows are never in touch mode.
        new Instrumentation().setInTouchMode(false);
        // Both permissions are granted up front, so screens that check them start without
        // permission prompts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        // Port 0 lets the OS choose a free port; closing the socket when the try ends leaves a
        // proxy port nothing listens on, so HTTP requests fail at once instead of reaching the
        // network.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    @After
    public void tearDownHost() {
        // Read reflectively because the field is private; it stays null when no test created the
        // manager.
        KwManager kwManager = ReflectionHelpers.getStaticField(KwManager.class, "instance");
        if (kwManager != null) {
            GattDeviceManager deviceManager = ReflectionHelpers.getField(kwManager, "kwBluetoothGattManager");
            KwGattManager gattManager = deviceManager == null ? null : deviceManager.gattManager;
            // scanExecutor can be null when no scan ever started; shutdownNow also interrupts a
            // scan that is still running.
            if (gattManager != null && gattManager.scanExecutor != null) {
                gattManager.scanExecutor.shutdownNow();
            }
            // Runs on the same instance whose scanning was just stopped.
            kwManager.destroy();
        }
        if (remote != null) {
            remote.shutdown();
        }
        if (app.executor != null) {
            app.executor.shutdownNow();
        }
        // Clearing these statics makes the next test create its own preferences, update manager
        // and IR database rather than reuse this test's.
        PrefsHolder.prefs = null;
        PrefsHolder.editor = null;
        UpdateManager.instance = null;
        IrDbManager.instance = null;
        // Removes the proxy so it cannot leak into anything that runs after the tests.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    protected FakeRemote pairRemote() {
        remote = FakeRemote.pair(app);
        return remote;
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() drives the activity through create, start, resume and visible, so callers get a
        // laid-out, resumed screen.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> activityClass) {
        return Robolectric.buildActivity(activityClass).setup().get();
    }

    /**
     * Runs the main looper and lets the app's threads work until the condition holds; the clock
     * moves one frame a round, so drawing (and what waits behind it) goes on.
     */
    protected static void until(String what, BooleanSupplier condition) {
        // 16 ms is one frame at 60 frames a second.
        until(what, condition, 16);
    }

    /** Like until, also moving the main looper's clock on by clockStep ms each round. */
    protected static void until(String what, BooleanSupplier condition, long clockStep) {
        // Wall-clock limit of 12 s, independent of how far the looper's clock has been moved.
        long end = System.currentTimeMillis() + 12_000;
        // Tests the condition before stepping, so an already-true condition returns without moving
        // the clock.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockStep));
            try {
                // A real sleep gives the app's background threads time to post their results to
                // the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever the last step made due, so the caller sees a settled main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next intent the activity started. */
    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Advances the main looper's clock, running what was posted with a delay. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
