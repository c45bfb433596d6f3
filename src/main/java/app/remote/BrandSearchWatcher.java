/*
 * Filters the brand list as the search text changes. Each non-empty change rebuilds the activity's
 * pendingSections from kwManager's brands and hands the result to updateVendorList. Clearing the
 * text shows every brand.
 */
package app.remote;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.widget.LogUtils;

import com.obvabex.bt045q.BrandSelectActivity;
import com.obvabex.bt045q.bean.Vendor;

import java.util.ArrayList;
import java.util.List;

public final class BrandSearchWatcher implements TextWatcher {

    public final BrandSelectActivity observeActivity;

    public BrandSearchWatcher(BrandSelectActivity activity) {
        this.observeActivity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (!charSequence.toString().isEmpty()) {
            LogUtils.i("onTextChanged = " + charSequence.toString());
            String query = charSequence.toString();
            // pendingSections is created on first use and afterwards cleared and refilled. The
            // same list object is therefore passed to updateVendorList on every search.
            if (this.observeActivity.pendingSections == null) {
                this.observeActivity.pendingSections = new ArrayList<>();
            } else {
                this.observeActivity.pendingSections.clear();
            }

            if (query.isEmpty()) {
                this.observeActivity.pendingSections.addAll(this.observeActivity.kwManager.getBrands());
            } else {
                for (Vendor vendor : this.observeActivity.kwManager.getBrands()) {
                    // Case-insensitive substring match: the query "ab" keeps both "Cabin" and
                    // "ABC" but drops "Zed".
                    if (vendor.getBrand().toLowerCase().contains(query.toLowerCase())) {
                        this.observeActivity.pendingSections.add(vendor);
                    }
                }
            }

            this.observeActivity.updateVendorList(this.observeActivity.pendingSections);
        } else {
            // A cleared field shows kwManager's full brand list directly, leaving pendingSections
            // as it was.
            LogUtils.i("onTextChanged ALL " + charSequence.toString());
            List<Vendor> brands = this.observeActivity.kwManager.getBrands();
            this.observeActivity.updateVendorList(brands);
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
