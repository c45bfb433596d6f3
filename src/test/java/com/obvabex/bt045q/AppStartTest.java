/*
 * Start-screen tests covering the Begin and Skip buttons, how screens register and unregister
 * their listeners on the shared KwManager over their lifetimes, and the permission gate that keeps
 * the manager from being built until every permission is granted.
 */
package com.obvabex.bt045q;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.obvabex.bt045q.manager.KwManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

public class AppStartTest extends HostTest {

    @Test
    public void beginClearsTheExitFlagAndOpensConfiguration() {
        MainActivity activity = start(MainActivity.class);
        // A fresh start has the exit flag set, and Begin must clear it and replace the start
        // screen instead of stacking on it.
        assertTrue(activity.kwManager.isExit());

        activity.findViewById(R.id.btn_begin).performClick();

        assertFalse(activity.kwManager.isExit());
        assertTrue(activity.isFinishing());
        assertEquals(DeviceConfigureActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void skipLeavesTheWizardWithTheRemotesKeysBack() {
        pairRemote();
        MainActivity activity = start(MainActivity.class);
        // Skip needs a live link, so the test waits for the connection and clears the flag to see
        // Skip set it again.
        until("connected", activity::isDeviceConnected);
        activity.kwManager.setExit(false);

        activity.findViewById(R.id.btn_skip).performClick();

        assertTrue(activity.kwManager.isExit());
        assertTrue(activity.isFinishing());
        // The private listener field is read by reflection to show that unregisterListeners ran.
        assertNull(ReflectionHelpers.getField(activity.kwManager, "onDeviceEventListener"));
        // One type-16 command, the same one the other key-restoring paths wait for, shows that
        // enableBleKey reached the remote.
        until("keys enabled", () -> remote.count(16) == 1);
    }

    @Test
    public void aDestroyedScreenLeavesTheManagerButNotTheNextScreensRegistration() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        KwManager kwManager = first.get().kwManager;
        // Destroying the only screen must clear both listener slots on the manager.
        first.destroy();
        assertNull(ReflectionHelpers.getField(kwManager, "onDeviceEventListener"));
        assertNull(ReflectionHelpers.getField(kwManager, "onDeviceGattConnectStatusListener"));

        // The closing screen is destroyed after the next one has registered, and it must not clear
        // slots that now belong to the next screen on the same manager.
        ActivityController<MainActivity> closing = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity next = start(MainActivity.class);
        closing.destroy();
        assertSame(next, ReflectionHelpers.getField(kwManager, "onDeviceEventListener"));
        assertSame(next, ReflectionHelpers.getField(kwManager, "onDeviceGattConnectStatusListener"));
    }

    @Test
    public void withoutPermissionsItAsksAndStartsOnlyOnAGrant() {
        // With both permissions denied, the start screen asks for them instead of building the
        // manager.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        MainActivity activity = start(MainActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 100 matches PermissionRequester.REQUEST_CODE.
        assertEquals(100, request.requestCode);
        assertNull(activity.kwManager);

        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(activity.kwManager);
        // A partial grant is treated like a denial, and only a full grant creates the manager.
        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(activity.kwManager);
        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNotNull(activity.kwManager);
    }
}
