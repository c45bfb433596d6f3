/*
 * Tests UpdateManager against a local UpdateServer offering "1.1". A check offers an update by
 * posting message 4 to the manager's handler, which shows the dialog, but only when the server
 * version is newer than the installed one and not ignored. The update button downloads the
 * archive, compares its signature with the installed app's and opens an install intent through the
 * file provider. Ignore, the back button and the back key each close the dialog. Each test gets
 * mounted external storage and a fresh server, stopped after the test.
 */
package com.obvabex.bt045q;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obvabex.bt045q.update.UpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.security.Permission;

import prefs.PrefsHolder;
import standin.Screen;
import standin.UpdateServer;

/**
 * Native graphics let the dialog be drawn to a PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateTest extends HostTest {
    private UpdateServer server;

    @Before
    public void serveUpdates() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = UpdateServer.start("1.1", "New remote codes for more TVs");
    }

    @After
    public void stopServing() {
        server.stop();
    }

    private MainActivity offered() {
        MainActivity activity = start(MainActivity.class);
        until("update offered", () -> activity.updateManager.dialog != null && activity.updateManager.dialog.isShowing());
        return activity;
    }

    private static View view(UpdateManager manager, int id) {
        return manager.dialog.findViewById(id);
    }

    @Test
    public void aNewerServerVersionOpensTheDialogWithItsDescription() throws Exception {
        UpdateManager manager = offered().updateManager;
        assertEquals("1.1", manager.serverVersion);
        assertEquals("New remote codes for more TVs", ((TextView) view(manager, R.id.description)).getText().toString());
        View window = manager.dialog.getWindow().getDecorView();
        until("dialog drawn", () -> !window.isLayoutRequested() && window.getWidth() > 0);
        System.out.println("Update dialog written to " + Screen.png(window, "update-dialog"));
    }

    private static boolean offers(UpdateManager manager) {
        // Runs one check synchronously on the test thread.
        manager.new UpdateChecker().run();
        return manager.handler.hasMessages(4);
    }

    @Test
    public void anEqualIgnoredBrokenOrUnreachableVersionOffersNothing() throws IOException {
        // Installed 1.0 against 1.1 on the server is offered.
        assertTrue(offers(new UpdateManager(app)));

        // A stored ignored version equal to the server's suppresses the offer.
        PrefsHolder.editor.putString("apphulueversion", "1.1").commit();
        assertFalse(offers(new UpdateManager(app)));
        PrefsHolder.editor.remove("apphulueversion").commit();

        server.broken = true;
        UpdateManager broken = new UpdateManager(app);
        assertFalse(offers(broken));
        // A broken reply yields no server version at all.
        assertNull(broken.serverVersion);

        server.stop();
        server = UpdateServer.start("1.0", "Same version");
        UpdateManager same = new UpdateManager(app);
        assertFalse(offers(same));
        // An equal version is parsed but not offered.
        assertEquals("1.0", same.serverVersion);

        try (ServerSocket closed = new ServerSocket(0)) {
            // Points the HTTP proxy port at a port nothing listens on anymore, so the check can't
            // connect and keeps no version info.
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        UpdateManager unreachable = new UpdateManager(app);
        assertFalse(offers(unreachable));
        assertNull(unreachable.versionInfo);
    }

    @Test
    public void versionPartsAreComparedAsNumbers() throws IOException {
        // As text "1.10" sorts before "1.9", but as numbers 10 > 9, so it is offered.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        server.stop();
        server = UpdateServer.start("1.10", "Tenth release");
        assertTrue(offers(new UpdateManager(app)));
    }

    @Test
    public void updateDownloadsShowsProgressAndInstallsThroughTheFileProvider() throws IOException {
        downloadIsSignedWith("0a0b0c");
        MainActivity activity = offered();
        UpdateManager manager = activity.updateManager;

        view(manager, R.id.bt_update).performClick();

        until("install started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        File apk = new File(manager.downloadDir, UpdateServer.APK_NAME);
        assertEquals(UpdateServer.APK_SIZE, apk.length());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The archive is shared as a content URI under the fileProvider authority's download path,
        // with read permission granted, not as a file path.
        assertEquals("content://com.obvabex.bt045q.fileProvider/download/" + apk.getName(), install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(server.sentApk, in.readAllBytes());
        }
        assertEquals("100%", manager.progressText.getText().toString());
        assertEquals(100, manager.progressBar.getProgress());
        // The dialog is released once the install starts.
        assertNull(manager.dialog);
    }

    /**
     * The host's package manager can't parse a downloaded archive, so the test says what a
     * device's parser would find in it: this app's package, signed with the given key.
     */
    private void downloadIsSignedWith(String key) {
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The installed app is always signed with 0a0b0c, so only a download signed with that same
        // key may be installed.
        installed.signatures = new Signature[]{new Signature("0a0b0c")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{new Signature(key)};
        // This must be the path where the manager saves the download, or the parser lookup finds
        // nothing.
        String path = new File(Environment.getExternalStorageDirectory() + "/download", UpdateServer.APK_NAME).getPath();
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(path, archive);
    }

    @Test
    public void aDownloadSignedWithAnotherKeyIsRemovedAndNotInstalled() {
        downloadIsSignedWith("0d0e0f");
        MainActivity activity = offered();
        UpdateManager manager = activity.updateManager;

        view(manager, R.id.bt_update).performClick();

        until("downloaded and refused", () -> "100%".contentEquals(manager.progressText.getText())
                && !new File(manager.downloadDir, UpdateServer.APK_NAME).exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void ignoreStoresTheVersionClosesAndEndsTheProcess() {
        UpdateManager manager = offered().updateManager;
        // Allows every permission but turns System.exit into an exception, so the JVM survives the
        // ignore button.
        SecurityManager refusesExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(refusesExit);
        try {
            SecurityException exit = assertThrows(SecurityException.class, () -> view(manager, R.id.bt_ignore).performClick());
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Cleared even on failure so later tests can exit normally.
            System.setSecurityManager(null);
        }
        // Ignore stores the offered version, marks the update cancelled and dismisses the dialog
        // before exiting with 0.
        assertEquals("1.1", PrefsHolder.prefs.getString("apphulueversion", ""));
        assertTrue(manager.cancelUpdate);
        assertFalse(manager.dialog.isShowing());
    }

    @Test
    public void backButtonAndBackKeyCloseWithoutUpdating() {
        UpdateManager manager = offered().updateManager;

        view(manager, R.id.backButton).performClick();
        assertFalse(manager.dialog.isShowing());

        // Message 4 reopens the same dialog.
        manager.handler.sendEmptyMessage(4);
        until("offered again", () -> manager.dialog.isShowing());
        assertTrue(manager.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(manager.dialog.isShowing());
        // No download directory is set, since nothing was downloaded.
        assertNull(manager.downloadDir);
    }
}
