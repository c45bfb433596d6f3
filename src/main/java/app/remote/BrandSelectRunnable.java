/*
 * Deferred action for BrandSelectActivity, chosen by kind. Kind 0 finishes the activity. Any other
 * value shows the vendor list and fills it with KwManager's brands.
 */
package app.remote;

import android.view.View;

import com.obvabex.bt045q.BrandSelectActivity;

public final class BrandSelectRunnable implements Runnable {
    public final BrandSelectActivity activity;
    public final int kind;

    public BrandSelectRunnable(BrandSelectActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int actionKind = this.kind;
        BrandSelectActivity activity = this.activity;
        switch (actionKind) {
            case 0:
                activity.finish();
                return;
            default:
                activity.vendorListView.setVisibility(View.VISIBLE);
                // This needs the activity's kwManager to be set already.
                activity.updateVendorList(activity.kwManager.getBrands());
                return;
        }
    }
}
