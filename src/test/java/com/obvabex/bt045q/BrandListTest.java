/*
 * Drives the brand-selection screen under Robolectric, usually with a paired fake remote, and
 * checks its behaviour end to end: the loading ring, the sorted distinct brand list,
 * case-insensitive search, D-pad jumps between letter sections, the initial shown while scrolling,
 * the key-0 exit, picking a brand and the search box moving up for the keyboard. Most tests go
 * through open(), which pairs the remote, starts the activity and waits until the list is visible
 * with its adapter set. After that they read and drive the activity's fields directly. Every wait
 * goes through HostTest.until, which steps the paused main-looper clock, so an assertion only
 * holds once the activity's loading work has reached the main thread.
 */
package com.obvabex.bt045q;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obvabex.bt045q.bean.Vendor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import standin.Screen;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrandListTest extends HostTest {
    /**
     * Expected list order, sorted with each brand once. Tests use indexOf on it to name positions,
     * for example Changhong 1, Grundig 2, Haier 3, Hisense 4 and Xiaomi 19, the last of 20.
     */
    private static final List<String> BRANDS = Arrays.asList("3M", "Changhong", "Grundig", "Haier", "Hisense", "Hitachi",
            "JVC", "Konka", "LG", "Panasonic", "Philips", "Samsung", "Sharp", "Skyworth", "Sony", "TCL", "Thomson",
            "Toshiba", "Vizio", "Xiaomi");

    /**
     * Pairs before starting so the activity finds a connected remote;
     * leavingTheBrandListStopsItsPeriodicUpdate shows that without one the update keeps waiting.
     */
    private BrandSelectActivity open() {
        pairRemote();
        BrandSelectActivity activity = start(BrandSelectActivity.class);
        // Both parts are needed: the list can be visible before the adapter is set, and the tests
        // read through brandAdapter.
        until("brand list shown", () -> activity.vendorListView.getVisibility() == View.VISIBLE && activity.brandAdapter != null);
        return activity;
    }

    /**
     * activity.vendors holds what the list currently shows, so after a search it is the filtered
     * subset (see searchFilters...).
     */
    private static List<String> brands(BrandSelectActivity activity) {
        List<String> names = new ArrayList<>();
        for (Vendor vendor : activity.vendors) {
            names.add(vendor.getBrand());
        }
        return names;
    }

    @Test
    public void opensWithTheSpinningRingThenTheSortedDistinctBrands() throws Exception {
        pairRemote();
        BrandSelectActivity activity = start(BrandSelectActivity.class);
        // The ring must already be animating as soon as setup returns, before any clock movement.
        assertTrue(activity.loadingIndicator.animator.isRunning());
        // The first 100 ms settle the animation start, so the 700 ms step after it measures a
        // steady rate: progress must grow by 20, give or take 1.
        idle(100);
        float before = activity.loadingIndicator.getProgress();
        idle(700);
        assertEquals(20f, activity.loadingIndicator.getProgress() - before, 1f);

        until("brand list shown", () -> activity.vendorListView.getVisibility() == View.VISIBLE && activity.brandAdapter != null);
        assertEquals(View.GONE, activity.loadingIndicator.getVisibility());
        assertFalse(activity.loadingIndicator.animator.isRunning());
        // The manager reports 23 brands while the list shows 20, so three repeated brands must be
        // dropped when the list is built.
        assertEquals(23, activity.kwManager.getBrands().size());
        assertEquals(BRANDS, brands(activity));
        assertEquals(BRANDS.size(), activity.vendorListView.getCount());
        View row = activity.brandAdapter.getView(0, null, activity.vendorListView);
        // Measured with unspecified specs to get the row's natural height, independent of the
        // list's own size.
        row.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = activity.vendorListView.getLayoutParams().height;
        // The list's fixed height must fit at least five rows but fewer than six, e.g. with 40 px
        // rows any height from 200 to 239.
        assertTrue("five rows tall: " + height, height >= 5 * row.getMeasuredHeight() && height < 6 * row.getMeasuredHeight());
        // Waits for layout to finish and rows to exist so the written PNG actually shows the list.
        until("list drawn", () -> !activity.vendorListView.isLayoutRequested() && activity.vendorListView.getChildCount() > 0);
        System.out.println("Brand list written to " + Screen.png(activity, "brand-list"));
    }

    @Test
    public void searchFiltersIgnoringCaseAndClearingRestoresAll() {
        BrandSelectActivity activity = open();
        // "SH" matches Sharp and Toshiba in any case, while Samsung and Skyworth do not match
        // because they lack that pair of letters.
        activity.searchInput.setText("SH");
        assertEquals(Arrays.asList("Sharp", "Toshiba"), brands(activity));
        activity.searchInput.setText("");
        assertEquals(BRANDS, brands(activity));
        // After clearing, navigation must work over the full list again: left from the first brand
        // wraps to Xiaomi.
        activity.vendorListView.requestFocus();
        select(activity, 0);
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, key(KeyEvent.KEYCODE_DPAD_LEFT));
        until("wrapped to X", () -> activity.vendorListView.getSelectedItemPosition() == BRANDS.indexOf("Xiaomi"));
    }

    private static void select(BrandSelectActivity activity, int position) {
        activity.vendorListView.setSelection(position);
        // setSelection can take effect only after the next layout pass, so the test waits rather
        // than reading the selection straight away.
        until("selected " + position, () -> activity.vendorListView.getSelectedItemPosition() == position);
    }

    private static KeyEvent key(int keyCode) {
        // Only down events are built; the tests pass them straight to onKeyDown, skipping dispatch
        // through the view tree.
        return new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
    }

    @Test
    public void scrollingShowsTheSelectedBrandsInitialOrHashForADigit() {
        BrandSelectActivity activity = open();
        select(activity, BRANDS.indexOf("Panasonic"));
        // A brand that starts with a letter shows that letter in the centre view.
        until("P shown", () -> "P".contentEquals(activity.centerWordView.getText()));
        select(activity, 0);
        // 3M starts with a digit, so the centre view shows "#" instead.
        until("# shown", () -> "#".contentEquals(activity.centerWordView.getText()));
    }

    @Test
    public void aTouchScrollWithNothingSelectedShowsTheFirstVisibleBrandsInitial() {
        // Overrides HostTest's non-touch default, so after the scroll nothing is selected and the
        // initial must come from the first visible row.
        new Instrumentation().setInTouchMode(true);
        BrandSelectActivity activity = open();
        until("list drawn", () -> !activity.vendorListView.isLayoutRequested() && activity.vendorListView.getChildCount() > 0);

        // Nine row heights is enough to push the first visible position past 0, so the shown
        // initial must differ from the one for 3M.
        activity.vendorListView.scrollListBy(activity.vendorListView.getChildAt(0).getHeight() * 9);

        int first = activity.vendorListView.getFirstVisiblePosition();
        assertEquals(-1, activity.vendorListView.getSelectedItemPosition());
        assertTrue(first > 0);
        assertEquals(BRANDS.get(first).substring(0, 1), activity.centerWordView.getText().toString());
    }

    @Test
    public void leavingTheBrandListStopsItsPeriodicUpdate() {
        // No remote: the update keeps waiting for a connected device, so it is still scheduled.
        ActivityController<BrandSelectActivity> controller = Robolectric.buildActivity(BrandSelectActivity.class).setup();
        // The activity still has a pending update here, so destroy must shut its executor down
        // rather than let it finish on its own.
        ScheduledThreadPoolExecutor executor = controller.get().executor;
        controller.destroy();
        assertTrue(executor.isShutdown());
    }

    @Test
    public void leftAndRightJumpBetweenSectionStartsAndWrap() {
        BrandSelectActivity activity = open();
        activity.vendorListView.requestFocus();
        select(activity, 0);
        // Right from 3M goes to Changhong, the first brand of the next letter section, and the key
        // is reported as handled.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, key(KeyEvent.KEYCODE_DPAD_RIGHT)));
        until("C", () -> activity.vendorListView.getSelectedItemPosition() == BRANDS.indexOf("Changhong"));
        select(activity, BRANDS.indexOf("Hisense"));
        // Left from Hisense skips Haier, the start of its own H section, and lands on Grundig, the
        // start of the previous section.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, key(KeyEvent.KEYCODE_DPAD_LEFT)));
        until("G", () -> activity.vendorListView.getSelectedItemPosition() == BRANDS.indexOf("Grundig"));
        select(activity, 0);
        // Left from the first section wraps to the last section, Xiaomi, and right from there
        // wraps back to position 0.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, key(KeyEvent.KEYCODE_DPAD_LEFT));
        until("wrapped to X", () -> activity.vendorListView.getSelectedItemPosition() == BRANDS.indexOf("Xiaomi"));
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, key(KeyEvent.KEYCODE_DPAD_RIGHT));
        until("wrapped to 3M", () -> activity.vendorListView.getSelectedItemPosition() == 0);
    }

    @Test
    public void keyZeroOutsideTheSearchBoxGivesTheRemoteItsKeysAndLeaves() {
        BrandSelectActivity activity = open();
        activity.vendorListView.requestFocus();
        // The count before the key is the baseline, since opening may already have sent some 14s;
        // key 0 must add exactly one 14 and the first 16.
        int cleaned = remote.count(14);

        activity.onKeyDown(KeyEvent.KEYCODE_0, key(KeyEvent.KEYCODE_0));

        until("keys enabled and left", () -> remote.count(14) == cleaned + 1 && remote.count(16) == 1 && activity.isFinishing());
    }

    @Test
    public void pickingABrandOpensConfigurationWithThatVendor() {
        BrandSelectActivity activity = open();
        int position = BRANDS.indexOf("LG");

        // The clicked child view is only a carrier; the position and id passed are what choose LG.
        activity.vendorListView.performItemClick(activity.vendorListView.getChildAt(0), position, position);

        // Choosing a brand must leave the manager's exit flag unset, finish this screen and clear
        // its device-event listener, so the next screen is not talked to by this one.
        assertFalse(activity.kwManager.isExit());
        assertTrue(activity.isFinishing());
        Intent next = next(activity);
        assertEquals(DeviceConfigureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("LG", ((Vendor) next.getParcelableExtra("brand")).getBrand());
        assertNull(ReflectionHelpers.getField(activity.kwManager, "onDeviceEventListener"));
    }

    @Test
    public void searchBoxMovesUpWhileTheKeyboardCoversTheScreen() {
        BrandSelectActivity activity = open();
        View root = activity.rootLayout;
        // Robolectric reports the display as the visible frame: a shorter display is what the
        // keyboard leaves visible of the window.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // Full window height, used to halve the display and later to restore it.
        int height = root.getRootView().getHeight();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.searchInput.getLayoutParams();
        assertEquals(Gravity.CENTER_VERTICAL, params.gravity & Gravity.VERTICAL_GRAVITY_MASK);

        display.setHeight(height / 2);
        // Dispatched by hand because changing the shadow display alone does not run the activity's
        // global-layout listener.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        params = (FrameLayout.LayoutParams) activity.searchInput.getLayoutParams();
        // With half the height visible, the search box is pinned to the top with a 50 px margin.
        assertEquals(Gravity.TOP, params.gravity & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(50, params.topMargin);

        // Restoring the full height must undo both the gravity and the margin.
        display.setHeight(height);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        params = (FrameLayout.LayoutParams) activity.searchInput.getLayoutParams();
        assertEquals(Gravity.CENTER_VERTICAL, params.gravity & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(0, params.topMargin);
    }
}
