/*
 * Performs the protocol database lookup for BaseRemoteActivity.loadProtocols and emits one result
 * to the subscriber: a vendor-to-protocol map, or null. The fields choose the query. A null brand
 * searches vendors whose pnd contains pnd, exactBrand matches brand case-insensitively, and
 * otherwise brand is matched as a LIKE substring. A missing model, a missing database or an empty
 * key each still emit null, and ProtocolResultHandler uses that null to fall back to the next kind
 * of lookup.
 */
package app.remote;

import android.database.Cursor;

import androidx.appcompat.widget.LogUtils;

import com.obvabex.bt045q.data.KwEncryptData;

import peldario.ProtocolModel;

import java.util.AbstractMap;
import java.util.Arrays;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;

public final class ProtocolQuery implements Observable.OnSubscribe {
    public final BaseRemoteActivity activity;
    public final String brand;
    /**
     * Manufacturer name read from KwManager, used only when brand is null.
     */
    public final String pnd;
    public final boolean exactBrand;

    public ProtocolQuery(BaseRemoteActivity activity, String brand, String pnd, boolean exactBrand) {
        this.activity = activity;
        this.brand = brand;
        this.pnd = pnd;
        this.exactBrand = exactBrand;
    }

    @Override
    public final void call(Object subscriber) {
        Observer observer = (Subscriber) subscriber;
        BaseRemoteActivity activity = this.activity;
        String brandName = this.brand;
        // Stays null unless a query runs, so each failure path emits null.
        AbstractMap map = null;
        if (brandName == null) {
            ProtocolModel protocolModel = activity.kwManager.getProtocolPresenter().protocolModel;
            if (protocolModel != null) {
                String pnd = this.pnd;
                // A null or empty pnd is rejected. Otherwise it is upper-cased and wrapped in %,
                // so "abc" becomes the pattern "%ABC%".
                if (pnd == null || pnd.equalsIgnoreCase("")) {
                    LogUtils.i("ProtocolModel getProtocolsInfoByPnd failed pnd is null");
                } else if (protocolModel.database != null) {
                    // Rows are ordered by vendor id. ProtocolResultHandler reads the map as a
                    // LinkedHashMap, so this order becomes the order in which entries are sent.
                    String sql = "select v.*, v.carrier_frequency as vcarrier_frequency, p.*, p.carrier_frequency as pcarrier_frequency from vendor_table as v inner join protocol_table as p where v.pnd like ?  and p.name=protocol order by v.id";
                    map = ProtocolModel.readProtocolVendorMap(protocolModel.database.rawQuery(sql, new String[]{"%" + pnd.toUpperCase() + "%"}));
                } else {
                    LogUtils.i("ProtocolModel getProtocolsInfo failed db is null");
                }
            }
            observer.onNext(map);
        } else {
            if (this.exactBrand) {
                LogUtils.i(" brand= " + brandName);
                ProtocolModel protocolModel2 = activity.kwManager.getProtocolPresenter().protocolModel;
                if (protocolModel2 != null) {
                    // Only the emptiness test uses the trimmed name. The query binds the untrimmed
                    // brand, so leading or trailing spaces must match exactly.
                    String trim = brandName.trim();
                    if (trim.isEmpty()) {
                        LogUtils.i("ProtocolModel getProtocolsInfoByBrand failed name is null");
                    } else if (protocolModel2.database != null) {
                        // An exact match under COLLATE NOCASE: "sony" matches "Sony" but not "Sony
                        // TV".
                        String sql2 = "SELECT v.*, v.carrier_frequency AS vcarrier_frequency, p.*, p.carrier_frequency AS pcarrier_frequency FROM vendor_table AS v INNER JOIN protocol_table AS p ON p.name = v.protocol WHERE v.brand = ? COLLATE NOCASE ORDER BY v.id";
                        String[] selectionArgs = {brandName};
                        Cursor cursor = protocolModel2.database.rawQuery(sql2, selectionArgs);
                        LogUtils.i("ProtocolModel getProtocolsInfo count=" + cursor.getCount() + " " + Arrays.toString(cursor.getColumnNames()));
                        AbstractMap readProtocolVendorMap = ProtocolModel.readProtocolVendorMap(cursor);
                        if (readProtocolVendorMap != null) {
                            LogUtils.i("ProtocolModel getMapProtocols count=" + readProtocolVendorMap.size());
                        }
                        map = readProtocolVendorMap;
                    } else {
                        LogUtils.i("ProtocolModel getProtocolsInfo failed db is null");
                    }
                }
                observer.onNext(map);
                return;
            }
            LogUtils.i(" brand= " + brandName);
            ProtocolModel protocolModel3 = activity.kwManager.getProtocolPresenter().protocolModel;
            if (protocolModel3 != null) {
                // Unlike the exact path, a blank name such as " " is not rejected here and becomes
                // the pattern "% %".
                if (brandName.equalsIgnoreCase("")) {
                    LogUtils.i("ProtocolModel getProtocolsInfoByBrand failed name is null");
                } else if (protocolModel3.database != null) {
                    LogUtils.i("ProtocolModel getProtocolsInfoByBrand failed name is null" + KwEncryptData.kwEncode(brandName.toUpperCase()));
                    String sql3 = "select v.*, v.carrier_frequency as vcarrier_frequency, p.*, p.carrier_frequency as pcarrier_frequency from vendor_table as v inner join protocol_table as p where v.brand like ? and p.name=protocol order by v.id";
                    // Substring match: "son" finds "Sony" and any other brand containing "son",
                    // since SQLite's LIKE ignores ASCII case by default.
                    map = ProtocolModel.readProtocolVendorMap(protocolModel3.database.rawQuery(sql3, new String[]{"%" + brandName + "%"}));
                    if (map != null) {
                        LogUtils.i("ProtocolModel getMapProtocols count=" + map.size());
                    } else {
                        LogUtils.i("ProtocolModel getMapProtocols count=null");
                    }
                } else {
                    LogUtils.i("ProtocolModel getProtocolsInfo failed db is null");
                }
            }
            // Each branch emits exactly one onNext, even when no query ran.
            observer.onNext(map);
        }
    }
}
