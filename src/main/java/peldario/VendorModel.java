/*
 * Loads every vendor row from the shared infrared database and passes the list to the presenter's
 * listener through onVendorSqlInitSuccess. As in the protocol model, the constructor makes sure
 * the shared IrDbManager exists. It then either loads on a new thread when the database is already
 * open, or waits in pendingListeners for onDatabaseReady. Both routes call loadVendors, which
 * decodes most text fields and returns vendors in brand order.
 */
package peldario;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.widget.LogUtils;

import com.obvabex.bt045q.bean.Vendor;
import com.obvabex.bt045q.data.KwEncryptData;

import irdb.IrDbManager;

import contract.VendorPresenter;

import listener.RemoteStatusListener;

import java.util.LinkedList;

public final class VendorModel implements IrDbManager.DbInitListener {

    /**
     * Cast to presenter.VendorPresenter to reach its listener, so other implementations of the
     * contract type fail with ClassCastException.
     */
    public final VendorPresenter presenter;

    public SQLiteDatabase database;

    public VendorModel(Context context, VendorPresenter vendorPresenter) {
        this.presenter = vendorPresenter;
        // This is the same double-checked creation as in the protocol model; whichever model runs
        // first creates the manager, and the other reuses it.
        if (IrDbManager.instance == null) {
            synchronized (IrDbManager.class) {
                if (IrDbManager.instance == null) {
                    IrDbManager.instance = new IrDbManager(context);
                }
            }
        }
        IrDbManager irDbManager = IrDbManager.instance;
        if (irDbManager != null) {
            SQLiteDatabase database = irDbManager.database;
            if (database != null) {
                this.database = database;
                // Loading runs on a new thread, and the listener is called from that thread.
                new Thread(new VendorInitRunnable()).start();
            } else if (database != null) {
                onDatabaseReady(database);
            } else {
                // Queued until a database handle arrives through onDatabaseReady; nothing loads
                // before then.
                irDbManager.pendingListeners.add(this);
            }
        } else {
            LogUtils.i("VendorModel irDbManager is null");
        }
    }

    @Override
    public final void onDatabaseReady(SQLiteDatabase database) {
        LogUtils.i("VendorModel ------onIrDbInitSuccess- 1------");
        this.database = database;
        VendorPresenter vendorPresenter = this.presenter;
        if (vendorPresenter != null) {
            LinkedList<Vendor> allVendors = loadVendors();
            RemoteStatusListener remoteStatusListener = ((presenter.VendorPresenter) vendorPresenter).listener;
            if (remoteStatusListener != null) {
                remoteStatusListener.onVendorSqlInitSuccess(allVendors);
            }
        }
        LogUtils.i("VendorModel onIrDbInitSuccess");
    }

    /**
     * Returns an empty list when the table has no rows and null only when the database is absent,
     * unlike the protocol names query, which returns null in both cases. Every row becomes a
     * Vendor in the SQL order by brand, with no duplicate filtering.
     */
    public final LinkedList<Vendor> loadVendors() {
        if (database != null) {
            Cursor cursor = database.rawQuery("select * from vendor_table order by brand", (String[]) null);
            LinkedList<Vendor> linkedList = new LinkedList();
            // The first test is implied by the second, so only a positive count enters the loop.
            if (cursor.getCount() != 0 && cursor.getCount() > 0) {
                LogUtils.i("convertVendor 1");
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("vendor_id"));
                    String brand = cursor.getString(cursor.getColumnIndex("brand"));
                    String pnd = cursor.getString(cursor.getColumnIndex("pnd"));
                    String mute = cursor.getString(cursor.getColumnIndex("mute"));
                    String tv = cursor.getString(cursor.getColumnIndex("TV"));
                    String vol_dec = cursor.getString(cursor.getColumnIndex("vol_dec"));
                    String vol_inc = cursor.getString(cursor.getColumnIndex("vol_inc"));
                    String protocol = cursor.getString(cursor.getColumnIndex("protocol"));
                    String customer_code = cursor.getString(cursor.getColumnIndex("customer_code"));
                    String equipment_type = cursor.getString(cursor.getColumnIndex("equipment_type"));
                    String equipment_model = cursor.getString(cursor.getColumnIndex("equipment_model"));
                    String source = cursor.getString(cursor.getColumnIndex("source"));
                    // Here the carrier frequency comes from the vendor table's own
                    // carrier_frequency column, not from vcarrier_frequency as in the joined read.
                    String carrier_frequency = cursor.getString(cursor.getColumnIndex("carrier_frequency"));
                    Vendor vendor = new Vendor();
                    // brand and pnd are stored as read, which is also what the SQL sort by brand
                    // sees; the remaining text fields go through kwDecode.
                    vendor.setBrand(brand);
                    vendor.setId(id);
                    vendor.setPnd(pnd);
                    vendor.setMute(KwEncryptData.kwDecode(mute));
                    vendor.setTv(KwEncryptData.kwDecode(tv));
                    vendor.setVol_dec(KwEncryptData.kwDecode(vol_dec));
                    vendor.setVol_inc(KwEncryptData.kwDecode(vol_inc));
                    vendor.setProtocol(KwEncryptData.kwDecode(protocol));
                    vendor.setCustomer_code(KwEncryptData.kwDecode(customer_code));
                    vendor.setEquipment_model(KwEncryptData.kwDecode(equipment_model));
                    vendor.setEquipment_type(KwEncryptData.kwDecode(equipment_type));
                    vendor.setSource(KwEncryptData.kwDecode(source));
                    vendor.setCarrier_frequency(KwEncryptData.kwDecode(carrier_frequency));
                    linkedList.add(vendor);
                }
            }
            cursor.close();
            return linkedList;
        }
        LogUtils.i("VendorModel getAllVendors failed db is null");
        return null;
    }

    public final class VendorInitRunnable implements Runnable {

        @Override
        public final void run() {
            // Exceptions are logged and swallowed, so a failing query leaves the listener without
            // a report rather than ending the thread with an error.
            try {
                VendorPresenter vendorPresenter = VendorModel.this.presenter;
                if (vendorPresenter != null) {
                    LinkedList<Vendor> allVendors = loadVendors();
                    RemoteStatusListener remoteStatusListener = ((presenter.VendorPresenter) vendorPresenter).listener;
                    if (remoteStatusListener != null) {
                        remoteStatusListener.onVendorSqlInitSuccess(allVendors);
                    }
                }
            } catch (Exception e) {
                LogUtils.i("VendorModel SQL_Runnable open database failed " + e);
            }
        }
    }
}
