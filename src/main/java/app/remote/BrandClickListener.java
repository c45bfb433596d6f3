/*
 * Opens the device configuration screen for the tapped brand row. The chosen Vendor is passed as
 * the "brand" extra, and the brand selection screen is closed.
 */
package app.remote;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obvabex.bt045q.BrandSelectActivity;
import com.obvabex.bt045q.DeviceConfigureActivity;
import com.obvabex.bt045q.bean.Vendor;

import java.util.LinkedList;

public final class BrandClickListener implements AdapterView.OnItemClickListener {
    public final BrandSelectActivity activity;

    public BrandClickListener(BrandSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BrandSelectActivity brandSelectActivity = activity;
        LinkedList<Vendor> vendorList = brandSelectActivity.vendors;
        // The position is checked against the vendor list, so a tap with no list loaded, or past
        // its end, does nothing. For example, position 5 with 5 vendors is ignored.
        if (vendorList != null && vendorList.size() > position) {
            brandSelectActivity.kwManager.setExit(false);
            Vendor selectedVendor = brandSelectActivity.vendors.get(position);
            Intent intent = new Intent();
            intent.putExtra("brand", selectedVendor);
            brandSelectActivity.unregisterListeners();
            intent.setClass(brandSelectActivity, DeviceConfigureActivity.class);
            brandSelectActivity.startActivity(intent);
            brandSelectActivity.finish();
        }
    }
}
