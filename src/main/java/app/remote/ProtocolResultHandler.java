/*
 * Receives ProtocolQuery's map on the main thread and either retries with a looser lookup or
 * starts sending. A null result after an exact brand search retries as a substring search, and a
 * null after a substring search retries by pnd. A null after the pnd search posts ActionRunnable
 * kind 1 two seconds later. A non-null map is stored on the activity and its first entry is sent.
 */
package app.remote;

import androidx.appcompat.widget.LogUtils;

import com.obvabex.bt045q.bean.Protocol;
import com.obvabex.bt045q.bean.Vendor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import rx.functions.Action1;

public final class ProtocolResultHandler implements Action1 {
    public final BaseRemoteActivity activity;
    public final String brand;
    public final boolean exactBrand;

    public ProtocolResultHandler(BaseRemoteActivity activity, String brand, boolean exactBrand) {
        this.activity = activity;
        this.brand = brand;
        this.exactBrand = exactBrand;
    }

    @Override
    public final void call(Object result) {
        LinkedHashMap vendorMap = (LinkedHashMap) result;
        BaseRemoteActivity activity = this.activity;
        if (vendorMap == null) {
            String brandName = this.brand;
            boolean exact = this.exactBrand;
            if (brandName == null || !exact) {
                if (brandName != null && !exact) {
                    activity.loadProtocols(null, false);
                    return;
                }
                ActionRunnable runnable = new ActionRunnable(1, activity);
                activity.handler.postDelayed(runnable, 2000L);
                return;
            }
            activity.loadProtocols(brandName, false);
            return;
        }
        Set set = vendorMap.entrySet();
        activity.vendorEntries = new ArrayList(set);
        // irCodeCount and maxCount both start at the entry count (3 vendors give 3), and
        // onBigDataSendComplete counts irCodeCount down.
        activity.irCodeCount = activity.maxCount = vendorMap.size();
        activity.currentIndex = 0;
        // An empty but non-null map would make get(0) throw IndexOutOfBoundsException.
        Map.Entry entry = (Map.Entry) activity.vendorEntries.get(0);
        Vendor vendor = (Vendor) entry.getKey();
        activity.currentVendor = vendor;
        Protocol protocol = (Protocol) entry.getValue();
        // A non-empty vendor carrier frequency such as "38000" replaces the protocol's value. It
        // is parsed with Integer.parseInt, so non-numeric text throws NumberFormatException.
        if (vendor.getCarrier_frequency() != null && !vendor.getCarrier_frequency().isEmpty()) {
            protocol.setCarrier_frequency(Integer.parseInt(vendor.getCarrier_frequency()));
        }
        LogUtils.i(protocol.toString());
        LogUtils.i(vendor.toString());
        activity.sendBigData(activity.currentIndex, protocol, vendor);
    }
}
