/*
 * Checks small helper classes one at a time under Robolectric, each built directly and read
 * through its return values, public fields or the views it changes. The helpers cover inset
 * padding listeners, the attach-time inset request, committing content through an input
 * connection, the reveal animator listener, the result-registry holder, PoolSet and ObjectPool,
 * the resource loader and a ParcelData round trip. Padding is compared as one string in start,
 * top, end, bottom order, so a right-to-left swap shows up in a single assertion.
 */
package com.obvabex.bt045q;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Parcel;
import android.util.ArrayMap;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.ContentInfo;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputContentInfo;

import androidx.appcompat.widget.ReceiveContentCallback;
import androidx.constraintlayout.core.SolverVariable;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomappbar.BottomAppBarInsetsListener;
import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.internal.InsetsPaddingListener;
import com.google.android.material.internal.ApplyInsetsOnAttachListener;
import com.obvabex.bt045q.data.ParcelData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.colorres.AppCompatResourceLoader;
import app.insets.RelativePaddingInsetsListener;
import app.pool.ObjectPool;
import app.pool.PoolSet;
import inputcontent.ContentInputConnection;
import result.ResultRegistryHolder;
import reveal.RevealAnimatorListener;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /**
     * The Robolectric application, shared by all views built here.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** System-window insets left 10, right 20, bottom 30. */
    private static WindowInsetsCompat insets() {
        // Insets.of takes left, top, right, bottom, so there are no top insets.
        return WindowInsetsCompat.toWindowInsetsCompat(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(10, 0, 20, 30)).build());
    }

    private static String padding(View view) {
        return view.getPaddingStart() + " " + view.getPaddingTop() + " " + view.getPaddingEnd() + " " + view.getPaddingBottom();
    }

    @Test
    public void insetsListenerAddsTheChosenInsetsByLayoutDirectionAndHandsOn() {
        View view = new View(context);
        BottomAppBarInsetsListener delegate = new BottomAppBarInsetsListener();
        WindowInsetsCompat insets = insets();
        // With all three flags set, start, end and bottom each gain their inset, giving 1+10, 2,
        // 3+20, 4+30. The listener must return the same insets object and pass the bottom inset of
        // 30 on to the delegate.
        assertSame(insets, new InsetsPaddingListener(true, true, true, delegate).onApplyWindowInsets(view, insets, new ViewUtils.RelativePadding(1, 2, 3, 4)));
        assertEquals("11 2 23 34", padding(view));
        assertEquals(30, delegate.bottomInset);

        view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // In right-to-left, with only the middle flag set, just the end padding grows, by the left
        // inset: 3 + 10 = 13.
        new InsetsPaddingListener(false, true, false, null).onApplyWindowInsets(view, insets, new ViewUtils.RelativePadding(1, 2, 3, 4));
        assertEquals("1 2 13 4", padding(view));
    }

    @Test
    public void relativePaddingListenerAddsBottomAndSideInsets() {
        View view = new View(context);
        new RelativePaddingInsetsListener().onApplyWindowInsets(view, insets(), new ViewUtils.RelativePadding(1, 2, 3, 4));
        assertEquals("11 2 23 34", padding(view));
        view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        new RelativePaddingInsetsListener().onApplyWindowInsets(view, insets(), new ViewUtils.RelativePadding(1, 2, 3, 4));
        // Right-to-left swaps the sides: start gets the right inset, 1 + 20 = 21, and end gets the
        // left, 3 + 10 = 13.
        assertEquals("21 2 13 34", padding(view));
    }

    @Test
    public void firstAttachRequestsInsetsOnce() {
        // A one-element array, so the anonymous view can change the count.
        int[] requests = {0};
        View view = new View(context) {
            @Override
            public void requestApplyInsets() {
                requests[0]++;
            }
        };
        view.addOnAttachStateChangeListener(new ApplyInsetsOnAttachListener());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view);
        // The first attach requests insets once; detaching and attaching again must not request
        // them again.
        assertEquals(1, requests[0]);
        activity.setContentView(new View(context));
        activity.setContentView(view);
        assertEquals(1, requests[0]);
    }

    @Test
    public void committedContentGoesToTheViewThatTakesIt() {
        List<ContentInfo> received = new ArrayList<>();
        View view = new View(context);
        view.setOnReceiveContentListener(new String[]{"image/*"}, (v, payload) -> {
            received.add(payload);
            // Returning null tells the view that all of the payload was consumed.
            return null;
        });
        Uri uri = Uri.parse("content://pictures/cat.png");
        InputContentInfo info = new InputContentInfo(uri, new ClipDescription("cat", new String[]{"image/png"}));

        assertTrue(new ContentInputConnection(new BaseInputConnection(view, false), new ReceiveContentCallback(view)).commitContent(info, 0, null));
        assertEquals(uri, received.get(0).getClip().getItemAt(0).getUri());

        View refuses = new View(context);
        // A view with no receive-content listener refuses the commit, so it returns false.
        assertFalse(new ContentInputConnection(new BaseInputConnection(refuses, false), new ReceiveContentCallback(refuses)).commitContent(info, 0, null));
    }

    @Test
    public void revealListenerBuildsTheCacheOnStartAndDropsItOnEnd() {
        List<String> calls = new ArrayList<>();
        CircularRevealWidget widget = new CircularRevealWidget() {
            @Override
            public void destroyCircularRevealCache() {
                calls.add("destroy");
            }

            @Override
            public void buildCircularRevealCache() {
                calls.add("build");
            }
        };
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addListener(new RevealAnimatorListener(widget));
        // Starting must build the cache, and only ending drops it, in that order.
        animator.start();
        assertEquals(List.of("build"), calls);
        animator.end();
        assertEquals(List.of("build", "destroy"), calls);
    }

    @Test
    public void registryHolderIsOneInstanceReadyOnlyOnTheMainThread() throws Exception {
        ResultRegistryHolder holder = ResultRegistryHolder.getInstance();
        assertSame(holder, ResultRegistryHolder.getInstance());
        // The test thread is Robolectric's main thread, so the holder is ready here.
        assertTrue(holder.isReady());
        AtomicBoolean elsewhere = new AtomicBoolean(true);
        // The same holder reports not ready from any other thread.
        Thread thread = new Thread(() -> elsewhere.set(holder.isReady()));
        thread.start();
        thread.join();
        assertFalse(elsewhere.get());
    }

    @Test
    public void poolSetBuildsMapsOrPoolsByMode() {
        // Mode 1 fills every slot with a map or sparse array.
        PoolSet maps = new PoolSet(1);
        assertTrue(maps.firstPool instanceof ArrayMap && maps.secondPool instanceof SparseArray
                && maps.thirdPool instanceof LongSparseArray && maps.variables instanceof ArrayMap);
        PoolSet pools = new PoolSet(0);
        // Mode 0 uses pools instead: an ObjectPool of 256 slots and an array of 32 solver
        // variables.
        assertEquals(256, ((ObjectPool) pools.thirdPool).elements.length);
        assertEquals(32, ((SolverVariable[]) pools.variables).length);
    }

    @Test
    public void objectPoolRefusesDuplicatesAndOverflowAndHandsBackLastIn() {
        // A capacity of 2 with duplicate checking on; plain, with 0, shows the check off.
        ObjectPool pool = new ObjectPool(2, 1);
        Object first = new Object();
        Object second = new Object();
        assertTrue(pool.release(first));
        IllegalStateException duplicate = assertThrows(IllegalStateException.class, () -> pool.release(first));
        assertEquals("Already in the pool!", duplicate.getMessage());
        assertTrue(pool.release(second));
        // A third release finds the pool full and returns false instead of throwing.
        assertFalse(pool.release(new Object()));
        // acquire hands back the last object released first, and null once the pool is empty.
        assertSame(second, pool.acquire());
        assertSame(first, pool.acquire());
        assertNull(pool.acquire());

        ObjectPool plain = new ObjectPool(2, 0);
        assertTrue(plain.release(first));
        // Without the check, the same object can be released twice.
        assertTrue(plain.release(first));
        // A pool with no room at all is rejected when it is built.
        assertThrows(IllegalArgumentException.class, () -> new ObjectPool(0, 0));
    }

    @Test
    public void resourceLoaderGivesColourStateListsAndDrawables() {
        assertEquals(0xFF2196F3, AppCompatResourceLoader.getColorStateList(context, R.color.blue).getDefaultColor());
        // The drawable must come from the requested resource id.
        assertEquals(R.drawable.jia, shadowOf(AppCompatResourceLoader.getDrawable(context, R.drawable.jia)).getCreatedFromResId());
    }

    @Test
    public void parcelDataCarriesItsAccount() {
        ParcelData data = new ParcelData();
        data.SetAccount("box-42");
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // Rewinding to 0 is needed before reading, or reading starts after the written data.
        parcel.setDataPosition(0);
        assertEquals("box-42", ParcelData.CREATOR.createFromParcel(parcel).GetAccount());
        parcel.recycle();
    }
}
