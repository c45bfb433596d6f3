/*
 * Runnable with two modes against BrandSelectActivity. Mode 0 is a poll: once kwManager has brands
 * and the device is connected, it stops the activity's executor and posts BrandSelectRunnable mode
 * 1 to the UI thread. Any other mode hides the loading indicator, creates the brand adapter on
 * first use, refreshes it and fixes the list height to at most five rows.
 */
package app.remote;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.adapter.BrandListAdapter;
import com.obvabex.bt045q.BrandSelectActivity;
import com.obvabex.bt045q.bean.Vendor;

import java.util.List;

public final class BrandUpdateTask implements Runnable {

    public final BrandSelectActivity findActivity;
    public final int mode;

    public BrandUpdateTask(BrandSelectActivity activity, int mode) {
        this.mode = mode;
        this.findActivity = activity;
    }

    @Override
    public final void run() {
        int currentMode = this.mode;
        BrandSelectActivity activity = this.findActivity;
        switch(currentMode) {
            case 0:
                try {
                    List<Vendor> brands = activity.kwManager.getBrands();
                    // Returns without touching the executor while brands are empty or the device
                    // is disconnected, so a later run can check again.
                    if (brands.isEmpty() || !activity.isDeviceConnected()) {
                        return;
                    }

                    // shutdownNow stops further polling, and nulling the field marks that no
                    // executor is running.
                    if (activity.executor != null) {
                        activity.executor.shutdownNow();
                        activity.executor = null;
                    }

                    activity.runOnUiThread(new BrandSelectRunnable(activity, 1));
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                return;
            default:
                if (activity.loadingIndicator != null) {
                    ValueAnimator animator = activity.loadingIndicator.animator;
                    if (animator != null) {
                        animator.cancel();
                    }

                    activity.loadingIndicator.setVisibility(View.GONE);
                }

                // The adapter is built once, and only when the vendor list and the ListView both
                // exist. Later runs reuse it.
                if (activity.brandAdapter == null && activity.vendors != null && activity.vendorListView != null) {
                    activity.vendorListView.setVisibility(View.VISIBLE);
                    BrandListAdapter listAdapter = new BrandListAdapter(activity, activity.vendors);
                    activity.brandAdapter = listAdapter;
                    activity.vendorListView.setAdapter(listAdapter);
                }

                // The adapter is refreshed on every pass, whether it was just created or already
                // existed.
                activity.brandAdapter.notifyDataSetChanged();

                final ListView listView = activity.vendorListView;
                final BrandListAdapter adapter = (BrandListAdapter) listView.getAdapter();
                int listViewTotalHeight = 0;
                // Size the list to show at most five rows
                if (adapter != null) {
                    int rowCount = 0;

                    // Each of the first rows, up to five, is measured with an unspecified size to
                    // get its natural height.
                    for (int maxRows = Math.min(5, 5); rowCount < maxRows && rowCount < listView.getCount(); ++rowCount) {
                        View listItem = adapter.getView(rowCount, null, listView);
                        listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        listViewTotalHeight += listItem.getMeasuredHeight();
                    }

                    // Adds the dividers between the measured rows and the top and bottom padding.
                    // For example, five 100 px rows with 2 px dividers and 10 px padding give 500
                    // + 8 + 20 = 528, plus 2 = 530 px.
                    int listHeight = listViewTotalHeight + listView.getDividerHeight() * (Math.min(5, listView.getCount()) - 1);
                    listViewTotalHeight = listView.getPaddingTop() + listView.getPaddingBottom() + listHeight;
                    int adjustment = 2;
                    int totalHeight = listViewTotalHeight + adjustment;
                    ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
                    // Fixing the layout height caps the visible list, so any brands beyond five
                    // scroll inside it.
                    layoutParams.height = totalHeight;
                    listView.setLayoutParams(layoutParams);
                    listView.requestLayout();
                }

                return;
        }
    }
}
