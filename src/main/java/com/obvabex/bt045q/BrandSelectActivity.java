/*
 * Screen for picking a brand from a list with letter sections. A BrandUpdateTask polls every
 * second, and updateVendorList rebuilds the list from incoming vendors. It sorts and de-duplicates
 * them by brand, records where each first letter starts, and posts a UI refresh. The D-pad left
 * and right keys jump between those section starts, and key 0 posts a BrandSelectRunnable.
 * onDestroy stops the scheduler and discards both lists, so nothing should feed new data after
 * that.
 */
package com.obvabex.bt045q;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.LogUtils;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.adapter.BrandListAdapter;
import app.bluetooth.GattDeviceWrapper;
import progress.ProgressUpdateListener;
import app.remote.BaseRemoteActivity;
import app.remote.BrandClickListener;
import app.remote.BrandScrollListener;
import app.remote.BrandSearchWatcher;
import app.remote.BrandSelectLayoutListener;
import app.remote.BrandSelectRunnable;
import app.remote.BrandUpdateTask;

import com.obvabex.bt045q.bean.Vendor;
import com.obvabex.bt045q.utils.view.CustomCircleProgressBarView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BrandSelectActivity extends BaseRemoteActivity {

    public static final int defaultCode = 0x0;
    /**
     * Sorted vendors with no duplicate brands, rebuilt in place by updateVendorList and read by
     * the key handler.
     */
    public LinkedList<Vendor> vendors = new LinkedList<>();
    /**
     * Ascending positions in vendors where a new first letter (ignoring case) begins.
     */
    public ArrayList<Integer> sectionIndexes = new ArrayList<>();
    public ConstraintLayout rootLayout;
    public TextView centerWordView;
    public BrandListAdapter brandAdapter;
    public CustomCircleProgressBarView loadingIndicator;
    public ListView vendorListView;
    public EditText searchInput;
    public ScheduledThreadPoolExecutor executor = null;
    public ArrayList pendingSections = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_brand_select);
        tag = BrandSelectActivity.class.getSimpleName() + " ";
        super.onCreate(savedInstanceState);

        rootLayout = findViewById(R.id.constraint_layout);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new BrandSelectLayoutListener(this));

        loadingIndicator = findViewById(R.id.circular_progress_bar);
        // The animator runs from 0 to the bar's max over 3.5 s with a linear curve, restarting
        // forever, and the listener pushes each value into the bar.
        loadingIndicator.animator = ValueAnimator.ofFloat(0.0F, loadingIndicator.max);
        loadingIndicator.animator.addUpdateListener(new ProgressUpdateListener(loadingIndicator));
        loadingIndicator.animator.setRepeatCount(ValueAnimator.INFINITE);
        loadingIndicator.animator.setRepeatMode(ValueAnimator.RESTART);
        loadingIndicator.animator.setDuration(3500L);
        loadingIndicator.animator.setInterpolator(new LinearInterpolator());
        loadingIndicator.animator.start();

        centerWordView = findViewById(R.id.tv_center_word);
        vendorListView = findViewById(R.id.rc_brand_select);
        searchInput =  findViewById(R.id.search_rdit);
        searchInput.addTextChangedListener(new BrandSearchWatcher(this));
        vendorListView.setOnScrollListener(new BrandScrollListener(this));
        vendorListView.setOnItemClickListener(new BrandClickListener(this));
        if(brandAdapter!=null) {
            vendorListView.setAdapter(brandAdapter);
        }

        if(executor==null) {
            executor = new ScheduledThreadPoolExecutor(2);
        }

        // Code 0 selects the periodic mode of BrandUpdateTask, while updateVendorList posts the
        // same class with code 1 for the UI refresh.
        executor.scheduleAtFixedRate(new BrandUpdateTask(this, defaultCode),
                defaultCode, 1000, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(executor!=null) {
            // Stopping the scheduler first ends the periodic task before the lists it may use are
            // cleared and set to null.
            executor.shutdownNow();
        }
        if(vendors!=null) {
            vendors.clear();
            vendors = null;
        }
        if(sectionIndexes!=null) {
            sectionIndexes.clear();
            sectionIndexes = null;
        }
    }

    @Override
    public void onDeviceGattConnectStatus(int statusCode, GattDeviceWrapper device) {
        super.onDeviceGattConnectStatus(statusCode, device);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key 0 is skipped while the search box has focus, so typing a 0 there does not trigger a
        // device reset and search.
        if (!searchInput.hasFocus()) {
            if (keyCode == KeyEvent.KEYCODE_0) {
                // With no connected devices, the listeners are unregistered; otherwise the IR map
                // is cleared and the BLE key enabled. The search runnable is posted after 800 ms
                // in both cases, and also when kwManager is null.
                if(kwManager != null){
                    if(kwManager.getDevices()==null || kwManager.getDevices().isEmpty()) {
                        unregisterListeners();
                    }else{
                        cleanIrNormalMap();
                        enableBleKey();
                    }
                }
                BrandSelectRunnable runnableSearch = new BrandSelectRunnable(this, defaultCode);
                handler.postDelayed(runnableSearch, 800L);
            }
        }
        // Left and right are always consumed (return true), so the base class never sees them.
        if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode==KeyEvent.KEYCODE_DPAD_RIGHT){
            // Jump between the first items of the letter sections
            int category = 0xFFFF;
            if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT){
                if(vendorListView.getSelectedItemPosition() < vendors.size()){
                    // The scan runs from the last section down to the first and stops at the first
                    // section at or before the selection. With sections [0,3,7]: from 5 (inside
                    // section 3) left goes to 0 and right to 7; from 0 left wraps to 7; from 8
                    // right wraps to 0.
                    for(int j = sectionIndexes.size()-1; j >= 0; j--) {
                        if (sectionIndexes.get(j).equals(vendorListView.getSelectedItemPosition())) {
                            if (j == 0) {
                                category = sectionIndexes.get(sectionIndexes.size() - 1);
                            } else {
                                category = sectionIndexes.get(j - 1);
                            }
                            break;
                        } else if (sectionIndexes.get(j) < vendorListView.getSelectedItemPosition()) {
                            if(j>0){
                                category = sectionIndexes.get(j - 1);
                            }else{
                                category = sectionIndexes.get(sectionIndexes.size() - 1);
                            }
                            break;
                        }
                    }
                }
            }else if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT){
                if(vendorListView.getSelectedItemPosition() < vendors.size()){
                    for(int j = sectionIndexes.size()-1; j >= 0; j--) {
                        if(sectionIndexes.get(j).equals(vendorListView.getSelectedItemPosition())){
                            if(j<sectionIndexes.size()-1){
                                category = sectionIndexes.get(j+1);
                            }else{
                                category = sectionIndexes.get(0);
                            }
                            break;
                        }else if(sectionIndexes.get(j) < vendorListView.getSelectedItemPosition()){
                            if(j<sectionIndexes.size()-1){
                                category = sectionIndexes.get(j+1);
                            }else{
                                category = sectionIndexes.get(0);
                            }
                            break;
                        }
                    }
                }
            }
            vendorListView.setSelectionFromTop(category, 0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Orders vendors by brand with case-sensitive String.compareTo. In the TreeSet below, a vendor
     * whose brand equals one already added is dropped, so the first one is kept.
     */
    public static final class BrandComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            Vendor objectA = (Vendor)a;
            Vendor objectB = (Vendor)b;
            return objectA.getBrand().compareTo(objectB.getBrand());
        }
    }

    public void updateVendorList(List<Vendor> list) {
        vendors.clear();
        sectionIndexes.clear();
        // Sorting and de-duplication happen together: for example, Sony, LG, Sony becomes LG,
        // Sony.
        TreeSet<Vendor> set = new TreeSet<>(new BrandComparator());
        set.addAll(list);
        vendors.addAll(new LinkedList<>(set));
        LogUtils.i(tag+"syncDataToUiAndDistinctBySet size=" + vendors.size());

        // The empty start value never matches a one-letter prefix, so index 0 always begins a
        // section when the list is not empty. Every brand must be non-empty for substring(0,1).
        String temp = "";
        if(vendors != null) {
            for (int i = 0; i < vendors.size(); i++) {
                // Sorting is case-sensitive but this check ignores case. For example, Acer, LG,
                // Lenovo, Sony, apex gives sections [0,1,3,4], because lowercase brands sort after
                // all uppercase ones.
                if (!temp.equalsIgnoreCase(vendors.get(i).getBrand().substring(0, 1))) {
                    temp = vendors.get(i).getBrand().substring(0, 1);
                    sectionIndexes.add(i);

                }
            }
        }
        LogUtils.i("addHeaderSectionsInList size=" + sectionIndexes.size());

        // The lists are filled on the calling thread, and only the UI refresh (BrandUpdateTask
        // code 1) is moved to the main thread.
        runOnUiThread(new BrandUpdateTask(this, 1));
    }
}
