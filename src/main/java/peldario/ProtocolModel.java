/*
 * Reads infrared protocol data from the shared infrared database and passes it to the presenter's
 * listener. The constructor first makes sure the shared IrDbManager exists. If the database is
 * already open, it loads at once on a new thread; otherwise it registers in pendingListeners so
 * that onDatabaseReady can load later. Both paths call loadProtocolNames and pass the sorted,
 * distinct names to onProtocolSqlInitSuccess. readProtocolVendorMap is a separate static helper
 * that turns a cursor over joined protocol and vendor columns into a vendor-to-protocol map,
 * dropping vendors that repeat on the fields it compares.
 */
package peldario;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.widget.LogUtils;

import com.obvabex.bt045q.bean.Protocol;
import com.obvabex.bt045q.bean.Vendor;
import com.obvabex.bt045q.data.KwEncryptData;

import irdb.IrDbManager;

import contract.ProtocolPresenter;

import listener.DeviceServiceListener;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 红外协议数据模块.
 */
public final class ProtocolModel implements IrDbManager.DbInitListener {

    /**
     * Declared as the contract type but cast to presenter.ProtocolPresenter whenever its listener
     * is needed, so any other implementation fails with ClassCastException.
     */
    public final ProtocolPresenter presenter;

    public final IrDbManager irDbManager;

    /**
     * Null until the constructor finds an open database or onDatabaseReady supplies one;
     * loadProtocolNames checks it before querying.
     */
    public SQLiteDatabase database;

    public ProtocolModel(Context context, ProtocolPresenter presenter) {
        this.presenter = presenter;
        // Double-checked creation under the class lock, together with the volatile instance field,
        // makes concurrent constructors share one IrDbManager.
        if (IrDbManager.instance == null) {
            synchronized (IrDbManager.class) {
                if (IrDbManager.instance == null) {
                    IrDbManager.instance = new IrDbManager(context);
                }
            }
        }
        irDbManager = IrDbManager.instance;
        if (irDbManager != null) {
            SQLiteDatabase database = irDbManager.database;
            if (database != null) {
                this.database = database;
                // The query runs on its own thread so the constructor does not block on database
                // reads, and the listener is then called from that thread.
                new Thread(new ProtocolInitRunnable()).start();
            } else if (database != null) {
                onDatabaseReady(database);
            } else {
                // With no open database yet, this model is queued as a DbInitListener, and nothing
                // is loaded until onDatabaseReady is called.
                irDbManager.pendingListeners.add(this);
            }
        } else {
            LogUtils.i("ProtocolModel irDbManager is null");
        }
    }

    /**
     * Range is suppressed because getColumnIndex can return -1 for an absent column; the cursor
     * must carry every column read below, both protocol and vendor ones, so each row has to be a
     * joined row.
     */
    @SuppressLint("Range")
    public static LinkedHashMap readProtocolVendorMap(Cursor cursor) {
        LinkedHashMap linkedHashMap = null;
        // An empty cursor skips straight to close and the method returns null, not an empty map.
        if (cursor.getCount() > 0) {
            linkedHashMap = new LinkedHashMap();
            while (cursor.moveToNext()) {
                // One Protocol is filled per row from the protocol columns; only its name goes
                // through kwDecode, and the other fields are stored as read.
                Protocol protocolEntry = new Protocol();
                protocolEntry.setEnd_code_mark(cursor.getInt(cursor.getColumnIndex("end_code_mark")));
                protocolEntry.setSubsection(cursor.getString(cursor.getColumnIndex("subsection")));
                protocolEntry.setMore_data_code_bit_number(cursor.getInt(cursor.getColumnIndex("more_data_code_bit_number")));
                protocolEntry.setEnd_code(cursor.getString(cursor.getColumnIndex("end_code")));
                protocolEntry.setSplit_code(cursor.getInt(cursor.getColumnIndex("split_code")));
                protocolEntry.setFlip_code(cursor.getInt(cursor.getColumnIndex("flip_code")));
                protocolEntry.setEnd_code_segment_number_and_segment_order(cursor.getInt(cursor.getColumnIndex("end_code_segment_number_and_segment_order")));
                protocolEntry.setSpecial_split_code_segment_number_and_segment_order(cursor.getInt(cursor.getColumnIndex("special_split_code_segment_number_and_segment_order")));
                protocolEntry.setMore_end_code_segment_number_and_segment_order(cursor.getInt(cursor.getColumnIndex("more_end_code_segment_number_and_segment_order")));
                protocolEntry.setMore_end_code(cursor.getString(cursor.getColumnIndex("more_end_code")));
                protocolEntry.setSpecial_split_code(cursor.getString(cursor.getColumnIndex("special_split_code")));
                protocolEntry.setUser_code_with_address_code(cursor.getString(cursor.getColumnIndex("user_code_with_address_code")));
                protocolEntry.setCarrier_duty_cycle(cursor.getString(cursor.getColumnIndex("carrier_duty_cycle")));
                protocolEntry.setControl_inverse_code_bit_number(cursor.getInt(cursor.getColumnIndex("control_inverse_code_bit_number")));
                protocolEntry.setUser_reverse_code_bit_number(cursor.getInt(cursor.getColumnIndex("user_reverse_code_bit_number")));
                protocolEntry.setLow_level_1(cursor.getString(cursor.getColumnIndex("low_level_1")));
                protocolEntry.setSplit_inverse_code(cursor.getInt(cursor.getColumnIndex("split_inverse_code")));
                protocolEntry.setLow_level_0(cursor.getString(cursor.getColumnIndex("low_level_0")));
                protocolEntry.setHigh_level_0(cursor.getString(cursor.getColumnIndex("high_level_0")));
                protocolEntry.setHigh_level_1(cursor.getString(cursor.getColumnIndex("high_level_1")));
                protocolEntry.setSplit_code_bit_number(cursor.getInt(cursor.getColumnIndex("split_code_bit_number")));
                protocolEntry.setMore_user_code_bit_number(cursor.getInt(cursor.getColumnIndex("more_user_code_bit_number")));
                protocolEntry.setByte_order(cursor.getString(cursor.getColumnIndex("byte_order")));
                protocolEntry.setSegment_sequence(cursor.getString(cursor.getColumnIndex("segment_sequence")));
                // The Protocol id comes from protocol_id, while vendor_id is stored on the entry
                // and reused below as the Vendor id.
                protocolEntry.setId(cursor.getInt(cursor.getColumnIndex("protocol_id")));
                protocolEntry.setSplit_inverse_code_bit_number(cursor.getInt(cursor.getColumnIndex("split_inverse_code_bit_number")));
                protocolEntry.setRepeat_code_segment_number_and_segment_order(cursor.getInt(cursor.getColumnIndex("repeat_code_segment_number_and_segment_order")));
                protocolEntry.setCarrier_modulation_method(cursor.getString(cursor.getColumnIndex("carrier_modulation_method")));
                protocolEntry.setMore_data_code(cursor.getInt(cursor.getColumnIndex("more_data_code")));
                protocolEntry.setBoot_code(cursor.getString(cursor.getColumnIndex("boot_code")));
                protocolEntry.setFlip_inverse_code_bit_number(cursor.getInt(cursor.getColumnIndex("flip_inverse_code_bit_number")));
                protocolEntry.setFlip_inverse_code(cursor.getInt(cursor.getColumnIndex("flip_inverse_code")));
                protocolEntry.setRepeat_code(cursor.getString(cursor.getColumnIndex("repeat_code")));
                protocolEntry.setSegment_format(cursor.getInt(cursor.getColumnIndex("segment_format")));
                protocolEntry.setUser_code_bit_number(cursor.getInt(cursor.getColumnIndex("user_code_bit_number")));
                protocolEntry.setControl_code_bit_number(cursor.getInt(cursor.getColumnIndex("control_code_bit_number")));
                protocolEntry.setControl_inverse_code(cursor.getInt(cursor.getColumnIndex("control_inverse_code")));
                protocolEntry.setData_code(cursor.getString(cursor.getColumnIndex("data_code")));
                protocolEntry.setUser_reverse_code_with_address_inverse_code(cursor.getString(cursor.getColumnIndex("user_reverse_code_with_address_inverse_code")));
                protocolEntry.setBoot_code_segment_number_and_segment_order(cursor.getInt(cursor.getColumnIndex("boot_code_segment_number_and_segment_order")));
                protocolEntry.setControl_code(cursor.getInt(cursor.getColumnIndex("control_code")));
                protocolEntry.setData_inverse_code(cursor.getString(cursor.getColumnIndex("data_inverse_code")));
                protocolEntry.setVendor_id(cursor.getInt(cursor.getColumnIndex("vendor_id")));
                protocolEntry.setFlip_code_bit_number(cursor.getInt(cursor.getColumnIndex("flip_code_bit_number")));
                protocolEntry.setName(KwEncryptData.kwDecode(cursor.getString(cursor.getColumnIndex("name"))));
                protocolEntry.setCarrier_frequency(cursor.getInt(cursor.getColumnIndex("carrier_frequency")));
                protocolEntry.setSubsection_total_time(cursor.getInt(cursor.getColumnIndex("subsection_total_time")));
                protocolEntry.setMore_user_code(cursor.getInt(cursor.getColumnIndex("more_user_code")));
                protocolEntry.setData_inverse_code_bit_number(cursor.getInt(cursor.getColumnIndex("data_inverse_code_bit_number")));
                protocolEntry.setData_code_bit_number(cursor.getInt(cursor.getColumnIndex("data_code_bit_number")));
                protocolEntry.setSpecial_flip_code_segment_number_and_segment_order(cursor.getInt(cursor.getColumnIndex("special_flip_code_segment_number_and_segment_order")));
                protocolEntry.setSpecial_flip_code(cursor.getString(cursor.getColumnIndex("special_flip_code")));
                protocolEntry.setMore_special_flip_code_segment_number_and_segment_order(cursor.getInt(cursor.getColumnIndex("more_special_flip_code_segment_number_and_segment_order")));
                protocolEntry.setMore_special_flip_code(cursor.getString(cursor.getColumnIndex("more_special_flip_code")));
                protocolEntry.setConstant_code_segment_number_and_segment_order(cursor.getInt(cursor.getColumnIndex("constant_code_segment_number_and_segment_order")));
                protocolEntry.setConstant_code(cursor.getString(cursor.getColumnIndex("constant_code")));
                protocolEntry.setMore_constant_code_segment_number_and_segment_order(cursor.getInt(cursor.getColumnIndex("more_constant_code_segment_number_and_segment_order")));
                protocolEntry.setMore_constant_code(cursor.getString(cursor.getColumnIndex("more_constant_code")));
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
                // The Vendor's carrier frequency comes from vcarrier_frequency as text, while the
                // Protocol's integer carrier_frequency came from the carrier_frequency column
                // above.
                String carrier_frequency = cursor.getString(cursor.getColumnIndex("vcarrier_frequency"));
                cursor.getString(cursor.getColumnIndex("pcarrier_frequency"));
                // brand and pnd are stored as read and the other text fields are decoded, so the
                // comparison below sees decoded values for everything except those two.
                Vendor vendor = new Vendor();
                vendor.setBrand(brand);
                vendor.setMute(KwEncryptData.kwDecode(mute));
                vendor.setId(id);
                vendor.setPnd(pnd);
                vendor.setTv(KwEncryptData.kwDecode(tv));
                vendor.setVol_dec(KwEncryptData.kwDecode(vol_dec));
                vendor.setVol_inc(KwEncryptData.kwDecode(vol_inc));
                vendor.setProtocol(KwEncryptData.kwDecode(protocol));
                vendor.setCustomer_code(KwEncryptData.kwDecode(customer_code));
                vendor.setEquipment_model(KwEncryptData.kwDecode(equipment_model));
                vendor.setEquipment_type(KwEncryptData.kwDecode(equipment_type));
                vendor.setSource(KwEncryptData.kwDecode(source));
                vendor.setCarrier_frequency(KwEncryptData.kwDecode(carrier_frequency));
                // This is a linear scan over the vendors kept so far. A row's vendor is dropped
                // when any kept vendor matches it, ignoring case, on protocol, brand, pnd,
                // customer_code, mute, vol_dec, vol_inc, tv and source. Id, equipment type and
                // model, and carrier frequency are not compared, so vendors that differ only there
                // count as duplicates.
                Iterator it = linkedHashMap.entrySet().iterator();
                boolean found = false;
                while (it.hasNext()) {
                    Vendor existing = (Vendor) ((Map.Entry) it.next()).getKey();
                    // For example, two rows with brand Sony and SONY and otherwise equal compared
                    // fields match here, so only the first row's Vendor and Protocol stay in the
                    // map.
                    if (existing != null && existing.getProtocol().equalsIgnoreCase(vendor.getProtocol()) && existing.getBrand().equalsIgnoreCase(vendor.getBrand()) && existing.getPnd().equalsIgnoreCase(vendor.getPnd()) && existing.getCustomer_code().equalsIgnoreCase(vendor.getCustomer_code()) && existing.getMute().equalsIgnoreCase(vendor.getMute()) && existing.getVol_dec().equalsIgnoreCase(vendor.getVol_dec()) && existing.getVol_inc().equalsIgnoreCase(vendor.getVol_inc()) && existing.getTv().equalsIgnoreCase(vendor.getTv()) && existing.getSource().equalsIgnoreCase(vendor.getSource())) {
                        found = true;
                        break;
                    }
                }
                // The map keeps cursor order and the first row of a duplicate group wins; the
                // Protocol entries of later rows are discarded.
                if (!found) {
                    linkedHashMap.put(vendor, protocolEntry);
                }
            }
        }
        // The cursor is closed here, so the caller must not use it after this returns.
        cursor.close();
        return linkedHashMap;
    }

    @Override
    public final void onDatabaseReady(SQLiteDatabase database) {
        this.database = database;
        ProtocolPresenter protocolPresenter = this.presenter;
        if (protocolPresenter != null) {
            LinkedList<Protocol> protocolsName = loadProtocolNames();
            // The listener is read at call time, so a listener set after this point misses this
            // report.
            DeviceServiceListener deviceServiceListener = ((presenter.ProtocolPresenter) protocolPresenter).listener;
            if (deviceServiceListener != null) {
                // The list can be null when no names exist, and the listener receives that null as
                // is.
                deviceServiceListener.onProtocolSqlInitSuccess(protocolsName);
            }
        }
        LogUtils.i("ProtocolModel onIrDbInitSuccess");
    }

    /**
     * Returns distinct protocol names in SQL sort order, each wrapped in a Protocol with only its
     * name set. Names are kept as read from the table, without kwDecode, unlike the names
     * readProtocolVendorMap builds. Returns null both when the database is absent and when the
     * table has no rows.
     */
    public final LinkedList<Protocol> loadProtocolNames() {
        if (database != null) {
            // distinct collapses repeated names, so rows named NEC, RC5 and NEC give the two-entry
            // list NEC, RC5.
            Cursor cursor = database.rawQuery("select distinct name from protocol_table order by name", (String[]) null);
            if (cursor.getCount() > 0) {
                LinkedList<Protocol> linkedList = new LinkedList<>();
                while (cursor.moveToNext()) {
                    String str = cursor.getString(cursor.getColumnIndex("name"));
                    Protocol protocolEntry = new Protocol();
                    protocolEntry.setName(str);
                    linkedList.add(protocolEntry);
                }
                // The cursor is closed on both return paths.
                cursor.close();
                return linkedList;
            }
            cursor.close();
            return null;
        }
        LogUtils.i("ProtocolModel getAllProtocolsInfo failed db is null");
        return null;
    }

    /**
     * Does the same loading and reporting as onDatabaseReady but does not reassign database, which
     * the constructor set before starting this runnable.
     */
    public final class ProtocolInitRunnable implements Runnable {

        @Override
        public final void run() {
            // Any exception, such as a failing query, is logged and swallowed so it cannot end the
            // thread with an uncaught error; the listener then gets no report.
            try {
                ProtocolPresenter protocolPresenter = presenter;
                if (protocolPresenter != null) {
                    LinkedList<Protocol> protocolsName = loadProtocolNames();
                    DeviceServiceListener deviceServiceListener = ((presenter.ProtocolPresenter) protocolPresenter).listener;
                    if (deviceServiceListener != null) {
                        deviceServiceListener.onProtocolSqlInitSuccess(protocolsName);
                    }
                }
            } catch (Exception e) {
                LogUtils.i("ProtocolModel SQL_Runnable open database failed " + e);
            }
        }
    }
}
