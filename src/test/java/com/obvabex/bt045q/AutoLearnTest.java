/*
 * Robolectric tests of automatic IR learning: picking protocol codes for a brand, the three-step
 * yes/no dialog, the connection checks, and the confirm and learning-failed screens. They also
 * cover the Back handling that gives the remote its keys back. Each test drives real activities,
 * then waits with until for background work and checks how many commands of each type the remote
 * received.
 */
package com.obvabex.bt045q;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvabex.bt045q.bean.Protocol;
import com.obvabex.bt045q.bean.Vendor;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.Set;

import app.remote.ConnectCheckTask;
import app.remote.DeviceDialogTask;
import prefs.PrefsHolder;
import standin.Screen;

/**
 * Native graphics mode lets the first test render the dialog into a PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoLearnTest extends HostTest {

    /**
     * The intent extra the configure screen reads as the chosen brand, a bare Vendor with only the
     * brand set.
     */
    private static Intent brand(String name) {
        Vendor vendor = new Vendor();
        vendor.setBrand(name);
        return new Intent().putExtra("brand", vendor);
    }

    /** Opens the configure screen on a paired remote and waits for the first code's questions. */
    private DeviceConfigureActivity learn(Intent intent) {
        // Pairs only once per test, so a test can call learn twice on the same remote.
        if (remote == null) {
            pairRemote();
        }
        DeviceConfigureActivity activity = start(DeviceConfigureActivity.class, intent);
        until("the dialog", () -> activity.dialog != null && activity.dialog.isShowing());
        return activity;
    }

    private static String text(DeviceConfigureActivity activity, int id) {
        return ((TextView) activity.dialog.findViewById(id)).getText().toString();
    }

    private static int picture(DeviceConfigureActivity activity) {
        // Reads the resource id the dialog's picture was created from, through Robolectric's
        // drawable shadow.
        return shadowOf(((ImageView) activity.dialog.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void configureFindsTheBrandsCodesSendsTheFirstAndAsksStepOne() throws Exception {
        DeviceConfigureActivity activity = learn(brand("Samsung"));

        // One command each of type 13 and type 5 comes before the first question, and later codes
        // send type 5 again.
        assertEquals(1, remote.count(13));
        assertEquals(1, remote.count(5));
        // Samsung has three candidate codes, and the first one tried has customer code 0x0707.
        assertEquals(3, activity.vendorEntries.size());
        assertEquals("0x0707", activity.currentVendor.getCustomer_code());
        assertEquals("Code (1 of 3)", text(activity, R.id.code_index));
        assertEquals("Step 1/3", text(activity, R.id.step));
        assertEquals(R.drawable.yinliangjia, picture(activity));
        CharSequence hint = ((TextView) activity.dialog.findViewById(R.id.key_title_tip)).getText();
        // toString keeps the text under the span, so the icon reads as [img] here while one
        // ImageSpan draws it.
        assertEquals("Press the [img] button on the remote. Did the TV react?", hint.toString());
        assertEquals(1, ((Spanned) hint).getSpans(0, hint.length(), ImageSpan.class).length);

        View window = activity.dialog.getWindow().getDecorView();
        // Waits for a finished layout with a real width, so the rendered PNG is not blank.
        until("dialog drawn", () -> !window.isLayoutRequested() && window.getWidth() > 0);
        System.out.println("Dialog written to " + Screen.png(window, "learn-dialog"));
    }

    @Test
    public void queriesFallBackFromExactBrandToPartBrandToPndThenGiveUp() {
        DeviceConfigureActivity activity = start(DeviceConfigureActivity.class, brand("Sams"));
        // Stopping the screen's own loading leaves currentVendor to the explicit loadProtocols
        // calls below.
        activity.executor.shutdownNow();

        // Sams matches no brand exactly, so the partial-brand query finds Samsung.
        activity.loadProtocols("Sams", true);
        until("part-brand match", () -> activity.currentVendor != null);
        assertEquals("Samsung", activity.currentVendor.getBrand());
        assertEquals(3, activity.vendorEntries.size());

        // Clearing currentVendor lets until notice the next result.
        activity.currentVendor = null;
        activity.loadProtocols("Nothing", true);
        // With no brand match, the manufacturer code from the EDID text is matched against the pnd
        // column.
        until("pnd match from the EDID manufacturer", () -> activity.currentVendor != null);
        assertEquals("SAM", activity.currentVendor.getPnd());

        // The vendor's own carrier frequency wins over the protocol's, and every protocol column
        // reaches its own field.
        activity.currentVendor = null;
        activity.loadProtocols("Panasonic", true);
        until("Panasonic", () -> activity.currentVendor != null);
        assertEquals(37000, ((Protocol) ((Map.Entry) activity.vendorEntries.get(0)).getValue()).getCarrier_frequency());
        activity.currentVendor = null;
        activity.loadProtocols("Philips", true);
        until("Philips", () -> activity.currentVendor != null);
        Protocol rc5 = (Protocol) ((Map.Entry) activity.vendorEntries.get(0)).getValue();
        // Both flip-bit columns read 1, which shows each column lands in its own field instead of
        // one filling both.
        assertEquals(1, rc5.getFlip_inverse_code_bit_number());
        assertEquals(1, rc5.getFlip_code_bit_number());

        // With the stored EDID text emptied and the app executor stopped, the last query runs out
        // of fallbacks.
        app.executor.shutdownNow();
        PrefsHolder.editor.putString("edidinfo", "").commit();
        activity.loadProtocols("Nothing", true);
        until("gave up", activity::isFinishing);
        assertEquals(app.getString(R.string.no_matching_tv_was_found), ShadowToast.getTextOfLatestToast());
        assertEquals(BrandSelectActivity.class.getName(), next(activity).getComponent().getClassName());
        // Giving up returns to the brand list with the exit flag still clear, so the wizard goes
        // on.
        assertFalse(activity.kwManager.isExit());
    }

    @Test
    public void connectionTicksFailAtFiveSearchAnywayAtTenAndReconnectAtThree() {
        pairRemote();
        // The remote reports itself as disconnected before the screen opens.
        shadowOf(remote.device).setConnected(false);
        DeviceConfigureActivity activity = start(DeviceConfigureActivity.class);
        // Stopping the scheduled checks means only the manual runs below advance tickCount.
        activity.executor.shutdownNow();

        // From 4 the next check is the fifth, which hides the progress bar and shows the failure
        // title.
        activity.tickCount = 4;
        new ConnectCheckTask(activity, 0).run();
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(app.getString(R.string.auto_fail_learning), activity.titleView.getText().toString());

        // From 9 the tenth check tells the user the remote is disconnected and goes back to the
        // start screen.
        activity.tickCount = 9;
        new ConnectCheckTask(activity, 0).run();
        until("sent home", activity::isFinishing);
        assertEquals(app.getString(R.string.remote_control_disconnected), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());

        shadowOf(remote.device).setConnected(true);
        // Once the remote is connected again, a check from 2 (the third) brings the link back up.
        activity.tickCount = 2;
        new ConnectCheckTask(activity, 0).run();
        until("connected", activity::isDeviceConnected);
    }

    @Test
    public void yesStepsThroughVolumeDownAndPowerThenConfirmsSuccess() {
        DeviceConfigureActivity activity = learn(brand("Samsung"));

        // Each Yes moves to the next step with its own picture, and step 3 swaps the key layout
        // for the power layout.
        activity.dialog.findViewById(R.id.btn_yes).performClick();
        assertEquals("Step 2/3", text(activity, R.id.step));
        assertEquals(R.drawable.yinliangjian, picture(activity));
        activity.dialog.findViewById(R.id.btn_yes).performClick();
        assertEquals("Step 3/3", text(activity, R.id.step));
        assertEquals(R.drawable.dianyuan, picture(activity));
        assertEquals(View.GONE, activity.dialog.findViewById(R.id.keylayout).getVisibility());
        assertEquals(View.VISIBLE, activity.dialog.findViewById(R.id.powerlayout).getVisibility());
        Vendor learned = activity.currentVendor;
        // Yes on the last step accepts the current code and passes that same Vendor object to the
        // confirm screen as a success.
        activity.dialog.findViewById(R.id.btn_yes).performClick();

        assertTrue(activity.isFinishing());
        assertFalse(activity.dialog.isShowing());
        Intent confirm = next(activity);
        assertEquals(DeviceConfigureConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertTrue(confirm.getBooleanExtra("SUCCESS", false));
        assertSame(learned, confirm.getParcelableExtra("brand"));
    }

    @Test
    public void noSendsTheNextCodeAndNoOnTheLastGivesUp() {
        DeviceConfigureActivity activity = learn(brand("Samsung"));
        // Moving to step 2 first shows that No restarts at step 1 of the next code.
        activity.dialog.findViewById(R.id.btn_yes).performClick();

        activity.dialog.findViewById(R.id.btn_no).performClick();
        // No moves to the next code and resets the step state to 0 before that code is sent.
        assertEquals(1, activity.currentIndex);
        assertEquals(0, activity.stateCode);
        until("code 2 asked", () -> activity.dialog.isShowing() && remote.count(5) == 2);
        assertEquals("Code (2 of 3)", text(activity, R.id.code_index));
        assertEquals("Step 1/3", text(activity, R.id.step));
        activity.dialog.findViewById(R.id.btn_no).performClick();
        until("code 3 asked", () -> activity.dialog.isShowing() && remote.count(5) == 3);

        // No on the last of three codes gives up with one type-14 command and a confirm screen
        // without success.
        activity.dialog.findViewById(R.id.btn_no).performClick();
        until("gave up", activity::isFinishing);
        assertEquals(1, remote.count(14));
        Intent confirm = next(activity);
        assertEquals(DeviceConfigureConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertFalse(confirm.getBooleanExtra("SUCCESS", true));
    }

    @Test
    public void noWithoutAChosenBrandClearsTheMapAndReturnsToTheBrandList() {
        // No brand given: the EDID product name is the brand.
        DeviceConfigureActivity activity = learn(new Intent());
        assertEquals("Samsung", activity.currentVendor.getBrand());

        // Without a chosen brand, a single No leaves the remaining codes untried and returns to
        // the brand list.
        activity.dialog.findViewById(R.id.btn_no).performClick();

        until("brand list", activity::isFinishing);
        assertEquals(1, remote.count(14));
        assertEquals(BrandSelectActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void backInTheDialogGivesUpAndKeyZeroLeaves() {
        DeviceConfigureActivity activity = learn(brand("Samsung"));

        // Back is consumed on key down and ends learning as a failure.
        assertTrue(activity.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
        Intent confirm = next(activity);
        assertEquals(DeviceConfigureConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertFalse(confirm.getBooleanExtra("SUCCESS", true));
        // The matching key up must start nothing more, so one press cannot launch two screens.
        activity.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(shadowOf(activity).getNextStartedActivity());

        DeviceConfigureActivity other = learn(brand("Samsung"));
        // Key 0 is not consumed by the dialog, yet the screen still leaves after a type-14 and at
        // least one type-16 command reach the remote.
        assertFalse(other.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0)));
        until("left", () -> other.isFinishing() && remote.count(14) == 1 && remote.count(16) >= 1);
    }

    @Test
    public void backWithoutTheManagerStillLeavesAndTheProgressThreadEnds() {
        // Denying BLUETOOTH_CONNECT leaves the screen without its manager.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Snapshot of the existing threads, so the dialog's progress thread can be told apart from
        // them.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        DeviceConfigureActivity activity = start(DeviceConfigureActivity.class, brand("Samsung"));
        // A one-element array lets the lambda hand the found thread back to the test.
        Thread[] progress = new Thread[1];
        until("progress thread", () -> (progress[0] = progressThread(before)) != null);

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        assertEquals(DeviceConfigureConfirmActivity.class.getName(), next(activity).getComponent().getClassName());
        // Leaving the screen must also end the progress thread instead of leaving it running.
        until("progress thread ended", () -> !progress[0].isAlive());
    }

    /**
     * A thread counts when it is new since the snapshot and has a DeviceDialogTask frame on its
     * stack.
     */
    private static Thread progressThread(Set<Thread> before) {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (!before.contains(thread.getKey()) && frame.getClassName().equals(DeviceDialogTask.class.getName())) {
                    return thread.getKey();
                }
            }
        }
        return null;
    }

    @Test
    public void confirmScreenSavesOnSuccessAndOffersItWorksSetUpLaterAndRetry() {
        pairRemote();
        Intent success = new Intent().putExtra("SUCCESS", true);
        DeviceConfigureConfirmActivity done = start(DeviceConfigureConfirmActivity.class, success);
        // A success intent saves (type 10), restores the keys (type 16) and closes without any
        // click.
        until("saved, keys back, closed", () -> remote.count(10) == 1 && remote.count(16) == 1 && done.isFinishing());
        assertEquals(View.VISIBLE, done.successLayout.getVisibility());

        DeviceConfigureConfirmActivity works = start(DeviceConfigureConfirmActivity.class);
        // Without the SUCCESS extra the failure layout shows, and It works still saves.
        assertEquals(View.VISIBLE, works.failLayout.getVisibility());
        works.findViewById(R.id.btn_it_works).performClick();
        until("saved and closed", () -> remote.count(10) == 2 && works.isFinishing());

        DeviceConfigureConfirmActivity later = start(DeviceConfigureConfirmActivity.class);
        later.findViewById(R.id.set_up_later).performClick();
        // Set up later clears the map and leaves with the exit flag set.
        until("cleared and closed", () -> remote.count(14) == 1 && later.isFinishing());
        assertTrue(later.kwManager.isExit());

        DeviceConfigureConfirmActivity retry = start(DeviceConfigureConfirmActivity.class);
        retry.findViewById(R.id.retry).performClick();
        // Retry goes back to configuration with the exit flag still clear.
        assertTrue(retry.isFinishing());
        assertFalse(retry.kwManager.isExit());
        assertEquals(DeviceConfigureActivity.class.getName(), next(retry).getComponent().getClassName());
    }

    @Test
    public void learningFailedScreenClosesOrGoesToTheBrandList() {
        pairRemote();
        DeviceLearningFailedActivity close = start(DeviceLearningFailedActivity.class);
        // Waits for the link so the key restore from Close can reach the remote.
        until("connected", close::isDeviceConnected);
        close.findViewById(R.id.close).performClick();
        assertTrue(close.isFinishing());
        until("keys back", () -> remote.count(16) == 1);

        DeviceLearningFailedActivity toBrand = start(DeviceLearningFailedActivity.class);
        toBrand.findViewById(R.id.tobrand).performClick();
        assertTrue(toBrand.isFinishing());
        // Going to the brand list keeps the wizard alive, so the exit flag stays clear.
        assertFalse(toBrand.kwManager.isExit());
        assertEquals(BrandSelectActivity.class.getName(), next(toBrand).getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsClearsTheMapGivesBackTheKeysAndLeaves() {
        pairRemote();
        DeviceLearningFailedActivity activity = start(DeviceLearningFailedActivity.class);
        until("connected", activity::isDeviceConnected);

        // The first Back is consumed and only opens the two-second window.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // 400 ms later is still inside the window, so the next Back counts as the second press.
        idle(400);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // The double press clears the map, gives back the keys and finishes, each exactly once.
        until("left", () -> activity.isFinishing() && remote.count(14) == 1 && remote.count(16) == 1);
    }
}
