package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.obvabex.bt045q.MainActivity;
import com.obvabex.bt045q.manager.KwManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import standin.FakeRemote;
import standin.Screen;
import standin.UpdateServer;

/**
 * Starts the app the way the box would, on the stand-ins: Robolectric creates App; this grants
 * the permissions a user grants, pairs the remote, serves the update file, starts MainActivity,
 * lets the main looper run until the remote is ready, then writes target/main-activity.png and
 * prints the texts on screen. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        FakeRemote remote = FakeRemote.pair(app);
        UpdateServer updateServer = UpdateServer.start("1.0", "Current version");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            KwManager kwManager = activity.kwManager;
            long end = System.currentTimeMillis() + 10_000;
            while (System.currentTimeMillis() < end
                    && (kwManager.getBleDeivce() == null || kwManager.getBleDeivce().getConnectStatus() != 5 || kwManager.getUserCode().isEmpty())) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Remote status: " + (kwManager.getBleDeivce() == null ? "none" : kwManager.getBleDeivce().getConnectStatus())
                    + ", user code " + kwManager.getUserCode() + ", frames from the app: " + remote.received);
            System.out.println("Screen written to " + Screen.png(activity, "main-activity").getPath());
            System.out.println("Screen texts: " + Screen.texts(activity.getWindow().getDecorView()));
            kwManager.destroy();
        } finally {
            updateServer.stop();
            remote.shutdown();
        }
    }
}
