/*
 * Central singleton that ties the native irlearn library, the BLE GATT layer and the HDMI/EDID
 * data together. The constructor runs native init, obtains the shared HdmiManager and
 * GattDeviceManager, registers itself with the latter as device-event and connection-status
 * listener, then starts the protocol and vendor presenters with itself as callback. GATT callbacks
 * arriving here are passed on to at most two single-slot listeners per kind, one registered by an
 * activity and one by a service. The static natives work on per-message data objects, and destroy
 * tears the setup down and clears the singleton so a later getInstance builds a new one.
 */
package com.obvabex.bt045q.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.appcompat.widget.LogUtils;

import com.obvabex.bt045q.bean.Protocol;
import com.obvabex.bt045q.bean.Vendor;
import com.obvabex.bt045q.bean.Version;
import com.obvabex.bt045q.gatt.KwBluetoothBroadcastReceiver;
import com.obvabex.bt045q.gatt.KwDevice;
import com.obvabex.bt045q.gatt.KwGattManager;
import com.obvabex.bt045q.gatt.bean.BaseKwDevice;
import com.obvabex.bt045q.gatt.runnable.bean.ReadObvabexData;
import com.obvabex.bt045q.gatt.runnable.bean.WriteObvabexData;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.bluetooth.GattDeviceManager;
import app.bluetooth.GattDeviceWrapper;
import hdmi.HdmiManager;
import listener.DeviceEventListener;
import listener.GattConnectListener;
import presenter.ProtocolPresenter;
import presenter.VendorPresenter;
import listener.DeviceServiceListener;
import listener.RemoteStatusListener;
import prefs.PrefsHolder;

/**
 * Implements the four listener interfaces so that one object can sit in the GATT manager's
 * listener lists and also serve as the presenters' database callback.
 */
public class KwManager implements GattConnectListener, DeviceEventListener, RemoteStatusListener, DeviceServiceListener {
    /**
     * Prefix put in front of the log lines written by the forwarding callbacks.
     */
    public String TGA = "KwManager ";
    /**
     * Created lazily by getInstance and set back to null as the last step of destroy.
     */
    private static KwManager instance = null;
    /**
     * Source of devices and listener lists; null after destroy, which makes connectDevice,
     * getDevices and all four register/unregister methods do nothing.
     */
    private GattDeviceManager kwBluetoothGattManager = null;
    /**
     * Non-null only between construction and destroy; the four EDID getters return an empty string
     * while it is null.
     */
    private HdmiManager hdmiManager = null;
    /**
     * Starts true and is only read and written through isExit and setExit; nothing else in this
     * class changes it.
     */
    private boolean isExit = true;
    private String userCode = "";
    private String rcuVersion = "";

    private ProtocolPresenter protocolPresenter;
    private VendorPresenter vendorPresenter;
    /**
     * Empty until onVendorSqlInitSuccess stores the list the vendor presenter loaded.
     */
    private List<Vendor> brands = new LinkedList<>();

    /**
     * Native lifecycle pair: init is the constructor's first step and exit is the first step of
     * destroy.
     */
    private native void init();
    private native void exit();

    /**
     * Each static native takes the data object for one message (a ReadObvabexData plus raw bytes
     * for parseData, a WriteObvabexData for the rest) and returns a boolean; the bodies live in
     * the irlearn library loaded by the static block at the end of this class.
     */
    public static native boolean parseData(ReadObvabexData data, byte[] msgBytes);
    public static native boolean setDeviceActivity(WriteObvabexData data);
    public static native boolean getDeviceVersion(WriteObvabexData data);
    public static native boolean sendFrameData(WriteObvabexData data,byte[] sendFrame, int frameNun);
    public static native boolean irDataBurstification(WriteObvabexData data,byte[] irData ,boolean add);
    public static native boolean irDataBurstificationByObj(WriteObvabexData data, Protocol protocol, Vendor vendor, boolean isKeyCode);
    public static native boolean requestBigDataSend(WriteObvabexData data,int keyCode, int frameNum, int size);
    public static native boolean checkBigDataWhetherLost(WriteObvabexData data);
    public static native boolean checkIRUpLoadStart(WriteObvabexData data);
    public static native boolean checkIRUpLoadSucess(WriteObvabexData data);
    public static native boolean checkIRUpLoadLost(WriteObvabexData data,int checkLength, long byteSum);
    public static native boolean disableBleKey(WriteObvabexData data);
    public static native boolean enableBleKey(WriteObvabexData data);
    public static native boolean getKeyByIndex(WriteObvabexData data,byte l);
    public static native boolean getBatteryInfo(WriteObvabexData data);
    //学习
    public static native boolean prepareStartSearchIr(WriteObvabexData data);
    public static native boolean saveIrNormalMap(WriteObvabexData data);
    public static native boolean cleanIrNormalMap(WriteObvabexData data);
    public static native boolean getIrInfo(WriteObvabexData data);


    /**
     * The static block has already loaded the native library when this runs, so init can be called
     * first. The GATT manager has to be fetched before the two register calls, because both return
     * silently when kwBluetoothGattManager or its lists are null.
     */
    private KwManager(Context context) {
        LogUtils.i("KwManager  202508061600");
        init();
        // Double-checked creation reuses an HdmiManager that other code has already put in the
        // static field and creates one only if there is none.
        if (HdmiManager.instance == null) {
            synchronized (HdmiManager.class) {
                if (HdmiManager.instance == null) {
                    HdmiManager.instance = new HdmiManager();
                }
            }
        }
        this.hdmiManager = HdmiManager.instance;
        this.kwBluetoothGattManager = GattDeviceManager.getInstance(context);

        // Registering itself makes the GATT manager deliver its events to the forwarding methods
        // further down; the contains check keeps a second registration from adding a duplicate.
        registerOnDeviceEventListener(this);
        registerRemoteDeviceConnectStatusListener(this);
        // Runs last; the presenters receive this object and report back through
        // onVendorSqlInitSuccess and the other Sql callbacks.
        initDataBase(context);
    }

    /**
     * Double-checked locking builds the singleton once; the context only matters on the call that
     * constructs it, and later calls ignore it.
     */
    public static KwManager getInstance(Context context) {
        if (instance == null) {
            synchronized (KwManager.class) {
                if (instance == null) {
                    instance = new KwManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Asks the GATT manager to look for already connected devices; does nothing once destroy has
     * cleared the manager.
     */
    public void connectDevice(){
        if(kwBluetoothGattManager!=null){
            kwBluetoothGattManager.gattManager.scanConnectedDeviceByMethod();
        }
    }

    /**
     * Teardown order: native exit, drop the HDMI singleton, close the IR database, then dismantle
     * the GATT manager (its listeners, broadcast receiver, devices and service binding) before
     * clearing the listener lists and both static singletons.
     */
    public void destroy() {
        KwManager.this.exit();
        if (this.hdmiManager != null) {
            HdmiManager.instance = null;
            this.hdmiManager = null;
        }
        if (protocolPresenter != null && protocolPresenter.protocolModel != null && protocolPresenter.protocolModel.irDbManager != null) {
            // The database handle is closed and nulled while holding the irDbManager lock, so code
            // that synchronizes on the same object never sees a closed but still referenced
            // database.
            synchronized (protocolPresenter.protocolModel.irDbManager) {
                if (protocolPresenter.protocolModel.irDbManager.database != null) {
                    protocolPresenter.protocolModel.irDbManager.database.close();
                    protocolPresenter.protocolModel.irDbManager.database = null;
                }
                protocolPresenter.protocolModel.irDbManager.instance = null;
            }
        }
        if (kwBluetoothGattManager != null) {
            KwGattManager gattManager = kwBluetoothGattManager.gattManager;
            if (gattManager != null) {
                LogUtils.i("KwGattManager destroy()");
                gattManager.statusListener = null;
                gattManager.eventListener = null;
                Context context = gattManager.context;
                // The receiverRegistered flag guards unregisterReceiver, which throws
                // IllegalArgumentException for a receiver that is not registered; the flag is
                // cleared first and the receiver's back-reference to the manager is dropped before
                // unregistering.
                if (gattManager.receiverRegistered) {
                    gattManager.receiverRegistered = false;
                    KwBluetoothBroadcastReceiver receiver = gattManager.receiver;
                    receiver.manager = null;
                    context.unregisterReceiver(receiver);
                    gattManager.receiver = null;
                }
                LinkedList<BaseKwDevice> devices = gattManager.connectedDevices;
                if (devices != null && devices.size() > 0) {
                    // Removing through the iterator rather than the list avoids a
                    // ConcurrentModificationException. Each element is cast to KwDevice, so every
                    // entry here must be one; each is detached from the manager's status listener
                    // before its GATT is closed.
                    Iterator<BaseKwDevice> iterator = devices.iterator();
                    while (iterator.hasNext()) {
                        KwDevice device = (KwDevice) iterator.next();
                        LogUtils.i("KwGattManager closeAllDevices name=" + device.getRemoteDeviceName() + " macAddress="
                                + device.getMacAddress());
                        device.unregisterRemoteDeviceConnectStatusListener(gattManager);
                        device.closeGatt();
                        iterator.remove();
                    }
                }
                LinkedList<BaseKwDevice> tempDevices = gattManager.connectingDevices;
                // Null entries are skipped. By the status test, a device at GATT_CONNECT_EXCEPTION
                // (-1) is closed and removed as well, like one at GATT_CONNECTING (1) or
                // GATT_ENABLING_NOTIFY (4), while entries at 0 or 5 stay in the list untouched.
                if (tempDevices != null && tempDevices.size() > 0) {
                    Iterator<BaseKwDevice> iterator = tempDevices.iterator();
                    while (iterator.hasNext()) {
                        KwDevice device = (KwDevice) iterator.next();
                        // only devices still in the middle of connecting are closed here
                        if (device != null && device.getDeviceStatus() != BaseKwDevice.GATT_CONNECTED
                                && device.getDeviceStatus() != BaseKwDevice.GATT_DISCONNECTED) {
                            LogUtils.i("KwGattManager closeAllDevices tempDevices  name=" + device.getRemoteDeviceName()
                                    + " macAddress=" + device.getMacAddress());
                            device.unregisterRemoteDeviceConnectStatusListener(gattManager);
                            device.closeGatt();
                            iterator.remove();
                        }
                    }
                }
                // unbindService is only called while serviceConnected is true, because unbinding a
                // connection that is not bound throws IllegalArgumentException.
                if (gattManager.serviceConnected) {
                    context.unbindService(gattManager.serviceConnection);
                    gattManager.serviceConnected = false;
                }
                kwBluetoothGattManager.gattManager = null;
            }
            // Listener lists are emptied and then set to null, so the register and unregister
            // methods above do nothing from here on.
            if (kwBluetoothGattManager.listeners != null) {
                if (!kwBluetoothGattManager.listeners.isEmpty()) {
                    kwBluetoothGattManager.listeners.clear();
                }
                kwBluetoothGattManager.listeners = null;
            }
            if (kwBluetoothGattManager.statusListeners != null) {
                if (!kwBluetoothGattManager.statusListeners.isEmpty()) {
                    kwBluetoothGattManager.statusListeners.clear();
                }
                kwBluetoothGattManager.statusListeners = null;
            }
            // Both static references are cleared; a new KwManager calls
            // GattDeviceManager.getInstance again in its constructor.
            GattDeviceManager.instance = null;
            kwBluetoothGattManager = null;
        }
        instance = null;
    }

    /**
     * Returns the first wrapped device, or null when the manager is destroyed or no device is
     * wrapped.
     */
    public GattDeviceWrapper getBleDeivce() {
        LinkedList<GattDeviceWrapper> devices = getDevices();
        if (devices != null && !devices.isEmpty()) {
            return devices.getFirst();
        }
        return null;
    }
    /**
     * Hands out the manager's own list object rather than a copy, so callers see later changes to
     * it; null after destroy.
     */
    public LinkedList<GattDeviceWrapper> getDevices() {
        if (kwBluetoothGattManager != null) {
            return kwBluetoothGattManager.wrappedDevices;
        }
        return null;
    }
    /**
     * Adds the listener only if absent, so repeated registration still delivers each event once;
     * ignored after destroy.
     */
    public void registerRemoteDeviceConnectStatusListener(GattConnectListener listener) {
        if (kwBluetoothGattManager != null && kwBluetoothGattManager.statusListeners != null && !kwBluetoothGattManager.statusListeners.contains(listener)) {
            kwBluetoothGattManager.statusListeners.add(listener);
        }
    }
    public void unregisterRemoteDeviceConnectStatusListener(GattConnectListener listener) {
        if (kwBluetoothGattManager != null && kwBluetoothGattManager.statusListeners != null && kwBluetoothGattManager.statusListeners.contains(listener)) {
            kwBluetoothGattManager.statusListeners.remove(listener);
        }
    }
    public void registerOnDeviceEventListener(DeviceEventListener listener) {
        if (kwBluetoothGattManager != null && kwBluetoothGattManager.listeners != null && !kwBluetoothGattManager.listeners.contains(listener)) {
            kwBluetoothGattManager.listeners.add(listener);
        }
    }
    public void unregisterOnDeviceEventListener(DeviceEventListener listener) {
        if (kwBluetoothGattManager != null && kwBluetoothGattManager.listeners != null && kwBluetoothGattManager.listeners.contains(listener)) {
            kwBluetoothGattManager.listeners.remove(listener);
        }
    }

    /**
     * Hdmi源端处理相关
     */
    public String getManufacturerNameByProperty() {
        // The EDID text is read from the preference "edidinfo", split into CRLF-separated lines,
        // and each line is split on every colon. The first field must equal "Rx Manufacturer Name"
        // ignoring case but untrimmed, and the trimmed second field of the first match is
        // returned. Lines without a colon are skipped; an empty string comes back when hdmiManager
        // is null, the preference is empty or no line matches.
        String info = "";
        if (hdmiManager != null) {
            String esid = PrefsHolder.prefs.getString("edidinfo", "");
            LogUtils.i("getProductNameByCommandPND");
            if (esid != null && !"".equalsIgnoreCase(esid)) {
                String[] esids = esid.split("\r\n");
                for (String item : esids) {
                    String[] f = item.split(":");
                    if (f.length < 2) {
                        continue;
                    }
                    if ("Rx Manufacturer Name".equalsIgnoreCase(f[0])) {
                        info = f[1].trim();
                        LogUtils.i("Rx Manufacturer Name=" + info);
                        return info;
                    }
                }
            }
        }
        return info;
    }

    //获取
    public String getProductName() {
        // Same line scan for the key "Rx Product Name"; since a line is split on every colon, "Rx
        // Product Name: A:B" yields only "A".
        String info = "";
        if (hdmiManager != null) {
            String esid = PrefsHolder.prefs.getString("edidinfo", "");
            if (esid != null && !"".equalsIgnoreCase(esid)) {
                String[] esids = esid.split("\r\n");
                if (esids.length > 0) {
                    for (int i = 0; i < esids.length; i++) {
                        String[] f = esids[i].split(":");
                        if (f.length < 2) {
                            continue;
                        }
                        if ("Rx Product Name".equalsIgnoreCase(f[0])) {
                            info = f[1].trim();
                            LogUtils.i("Rx Product Name=" + info);
                            return info;
                        }
                    }
                }
            }
        }
        return info;
    }

    /**
     * Reads this app's own package info and returns "Version Code: <code>, Version Name: <name>";
     * a NameNotFoundException is printed and replaced by a fixed error text.
     */
    public String getAppVersion(Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return "Version Code: " + packageInfo.versionCode + ", Version Name: " + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "Error retrieving version info";
    }

    /**
     * Same scan for "Rx Product Code"; a key with a space before the colon, as in "Rx Product Code
     * :7", does not match because only the value is trimmed.
     */
    public String getProductCode() {
        String info = "";
        if (hdmiManager != null) {
            String esid = PrefsHolder.prefs.getString("edidinfo", "");
            if (esid != null && !"".equalsIgnoreCase(esid)) {
                String[] esids = esid.split("\r\n");
                if (esids.length > 0) {
                    for (int i = 0; i < esids.length; i++) {
                        String[] f = esids[i].split(":");
                        if (f.length < 2) {
                            continue;
                        }
                        if ("Rx Product Code".equalsIgnoreCase(f[0])) {
                            info = f[1].trim();
                            LogUtils.i("Rx Product Code=" + info);
                            return info;
                        }
                    }
                }
            }
        }
        return info;
    }

    /**
     * Same scan for "Rx Serial Number"; a serial such as "12:34" comes back as "12" because the
     * value stops at the next colon.
     */
    public String getSerialNumber() {
        String info = "";
        if (hdmiManager != null) {
            String esid = PrefsHolder.prefs.getString("edidinfo", "");
            if (esid != null && !"".equalsIgnoreCase(esid)) {
                String[] esids = esid.split("\r\n");
                if (esids.length > 0) {
                    for (int i = 0; i < esids.length; i++) {
                        String[] f = esids[i].split(":");
                        if (f.length < 2) {
                            continue;
                        }
                        if ("Rx Serial Number".equalsIgnoreCase(f[0])) {
                            info = f[1].trim();
                            LogUtils.i("Rx Serial Code=" + info);
                            return info;
                        }
                    }
                }
            }
        }
        return info;
    }

    /**
     * Four single-listener slots, two filled by an activity and two by a service. Each register
     * call overwrites its slot, so only the latest listener of a kind receives events.
     */
    GattConnectListener onDeviceGattConnectStatusListener = null;
    DeviceEventListener onDeviceEventListener = null;
    GattConnectListener onServiceGattConnectStatusListener = null;
    DeviceEventListener onDeviceServiceEventListener = null;

    /**
     * Overwrites any service event listener registered before.
     */
    public void registerServiceDeviceEventListener(DeviceEventListener deviceEventListener) {
        this.onDeviceServiceEventListener = deviceEventListener;
    }

    public void unregisterServiceDeviceEventListener(DeviceEventListener onDeviceServiceEventListener) {
        this.onDeviceServiceEventListener = null;
    }

    public void registerServiceGattConnectStatusListener(GattConnectListener gattConnectListener) {
        this.onServiceGattConnectStatusListener = gattConnectListener;
    }

    public void unregisterServiceGattConnectStatusListener(GattConnectListener onServiceGattConnectStatusListener) {
        this.onServiceGattConnectStatusListener = null;
    }

    /**
     * Overwrites whatever status listener an earlier screen left in the slot.
     */
    public void registerToAcitivityRemoteDeviceConnectStatusListener(GattConnectListener gattConnectListener) {
        this.onDeviceGattConnectStatusListener = gattConnectListener;
    }

    public void unregisterToAcitivityRemoteDeviceConnectStatusListener(GattConnectListener gattConnectListener) {
        // Only the listener itself is removed, so a screen that closes after the next one
        // registered leaves that registration in place.
        if (this.onDeviceGattConnectStatusListener == gattConnectListener) {
            this.onDeviceGattConnectStatusListener = null;
        }
    }

    public void registerToAcitivityOnDeviceEventListener(DeviceEventListener deviceEventListener) {
        this.onDeviceEventListener = deviceEventListener;
    }

    /**
     * Compared by reference, as for the status slot, so another instance of the same listener
     * class does not clear the slot.
     */
    public void unregisterToAcitivityOnDeviceEventListener(DeviceEventListener deviceEventListener) {
        if (this.onDeviceEventListener == deviceEventListener) {
            this.onDeviceEventListener = null;
        }
    }

    ////////////////////////////////////////////////DataBase////////////////////////////////////////////////

    /**
     * Protocol初始化完成
     *
     * @param protocols 初始化获取到的数据
     */
    @Override
    public void onProtocolSqlInitSuccess(List<Protocol> protocols) {

    }

    /***
     * 厂商初始化完成
     *
     * @param brands 初始化获取到的数据
     */
    @Override
    public void onVendorSqlInitSuccess(List<Vendor> brands) {
        // Stores the presenter's list itself, replacing the initial empty list that getBrands
        // returns until this callback arrives.
        this.brands = brands;
        LogUtils.i("onVendorSqlInitSuccess1111111111111111111111111111111111111");
    }

    /***
     * 版本信息初始化完成
     *
     * @param version 初始化获取到的数据
     */
    public void onVersionSqlInitSuccess(List<Version> version) {

    }

    /**
     * 开始进行数据库初始化
     */
    public void initDataBase(Context context) {
        // Both presenters get this object as their callback; they are created anew on each call,
        // so calling this again replaces the existing ones.
        this.protocolPresenter = new ProtocolPresenter(context, this);
        this.vendorPresenter = new VendorPresenter(context, this);
    }

    ////////////////////////////////////////////////DataBase////////////////////////////////////////////////

    @Override
    public void onDeviceGattConnectStatus(int deviceStatus, GattDeviceWrapper device) {
        // Connection status goes to the service slot first, then to the activity slot; either or
        // both may be empty, which is only logged.
        LogUtils.i(TGA + "onDeviceGattConnectStatus========" + deviceStatus);
        if (onServiceGattConnectStatusListener != null) {
            onServiceGattConnectStatusListener.onDeviceGattConnectStatus(deviceStatus, device);
        } else {
            LogUtils.i(TGA + "onServiceGattConnectStatusListener is null");
        }
        if (onDeviceGattConnectStatusListener != null) {
            onDeviceGattConnectStatusListener.onDeviceGattConnectStatus(deviceStatus, device);
        } else {
            LogUtils.i(TGA + "onDeviceGattConnectStatus is null");
        }
    }

    /**
     * Key success reaches the activity slot, then the service slot.
     */
    @Override
    public void onGetKeySuccess() {
        LogUtils.i(TGA + "onGetKeySuccess");
        if (onDeviceEventListener != null) {
            onDeviceEventListener.onGetKeySuccess();
        }
        if (onDeviceServiceEventListener != null) {
            onDeviceServiceEventListener.onGetKeySuccess();
        }
    }

    /**
     * Only the activity slot hears about completed big-data transfers; a service listener is not
     * told.
     */
    @Override
    public void onBigDataSendComplete() {
        if (onDeviceEventListener != null) {
            onDeviceEventListener.onBigDataSendComplete();
        }
    }

    /**
     * Per-key status is passed to the activity slot only.
     */
    @Override
    public void onKeyCodeStatus(int keyCode, int status) {
        if (onDeviceEventListener != null) {
            onDeviceEventListener.onKeyCodeStatus(keyCode, status);
        }
    }

    /**
     * Battery level, status and the reporting device's name and address reach the activity slot
     * only.
     */
    @Override
    public void onBattery(int battery, int status, String remoteDeviceName, String macAddress) {
        LogUtils.i(TGA + "onBattery");
        if (onDeviceEventListener != null) {
            onDeviceEventListener.onBattery(battery, status, remoteDeviceName, macAddress);
        }
    }

    /**
     * set check result
     */
    @Override
    public void onCheckIrData(int[][] irCheck, byte[] msgBytes) {
        // IR check results go to both slots, activity first, and each receives the same array
        // references.
        LogUtils.i(TGA + "onCheckIrData");
        if (onDeviceEventListener != null) {
            onDeviceEventListener.onCheckIrData(irCheck, msgBytes);
        }
        if(onDeviceServiceEventListener!=null){
            onDeviceServiceEventListener.onCheckIrData(irCheck, msgBytes);
        }
    }

    /**
     * 获取版本
     */
    @Override
    public void onDeviceVersion(byte[] msgBytes, String remoteDeviceName, String macAddress) {
        // Version bytes go to both slots together with the sender's name and address.
        LogUtils.i(TGA + "onDeviceVersion");
        if (onDeviceEventListener != null) {
            onDeviceEventListener.onDeviceVersion(msgBytes, remoteDeviceName, macAddress);
        }
        if(onDeviceServiceEventListener!=null){
            onDeviceServiceEventListener.onDeviceVersion(msgBytes, remoteDeviceName, macAddress);
        }
    }
    /**
     * Disable and enable confirmations reach only the activity slot; a missing listener is logged
     * only for disable.
     */
    @Override
    public void onDisableBleKeySuccess() {
        LogUtils.i(TGA + "onDisableBleKeySuccess");
        if (onDeviceEventListener != null) {
            onDeviceEventListener.onDisableBleKeySuccess();
        }else{
            LogUtils.i(TGA + "onDeviceEventListener = null");
        }
    }
    @Override
    public void onEnableBleKeySuccess() {
        LogUtils.i(TGA + "onEnableBleKeySuccess");
        if (onDeviceEventListener != null) {
            onDeviceEventListener.onEnableBleKeySuccess();
        }
    }

    /**
     * Upload start is the one event that reaches only the service slot.
     */
    @Override
    public void onUpLoadKeyDataStart(){
        if(onDeviceServiceEventListener!=null){
            onDeviceServiceEventListener.onUpLoadKeyDataStart();
        }
    }
    /**
     * Upload success, and the upload data handled below, go to both slots, activity first.
     */
    @Override
    public void onUpLoadKeyDataSucess(byte[] msgBytes){
        if(onDeviceEventListener!=null){
            onDeviceEventListener.onUpLoadKeyDataSucess(msgBytes);
        }
        if(onDeviceServiceEventListener!=null){
            onDeviceServiceEventListener.onUpLoadKeyDataSucess(msgBytes);
        }
    }

    @Override
    public void onUpLoadKeyData(byte[] msgBytes) {
        LogUtils.i( TGA + "onUpLoadKeyData");
        if (onDeviceEventListener != null) {
            onDeviceEventListener.onUpLoadKeyData(msgBytes);
        }
        if(onDeviceServiceEventListener!=null){
            onDeviceServiceEventListener.onUpLoadKeyData(msgBytes);
        }
    }

    @Override
    public void onUpLoadKeyDataLost(int checkLength, long byteSum) {

    }

    /**
     * The IR search and normal-map callbacks here and below go to the activity slot only.
     */
    @Override
    public void onStartSearchIrSuccess() {
        if(onDeviceEventListener!=null){
            onDeviceEventListener.onStartSearchIrSuccess();
        }
    }

    @Override
    public void onSaveIrNormalMapSuccess() {
        if(onDeviceEventListener!=null){
            onDeviceEventListener.onSaveIrNormalMapSuccess();
        }
    }

    @Override
    public void onCleanIrNormalMapSuccess() {
        if(onDeviceEventListener!=null){
            onDeviceEventListener.onCleanIrNormalMapSuccess();
        }
    }

    //getter and setter
    public List<Vendor> getBrands() {
        // Empty list until the vendor callback replaces it.
        return brands;
    }

    public ProtocolPresenter getProtocolPresenter() {
        return protocolPresenter;
    }

    public boolean isExit() {
        return isExit;
    }

    public String getRcuVersion() {
        return rcuVersion;
    }

    public String getUserCode() {

        return userCode;
    }

    public void setExit(boolean exit) {
        isExit = exit;
    }

    public void setRcuVersion(String rcuVersion) {
        this.rcuVersion = rcuVersion;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    static {
        // Runs when the class is initialized, before any constructor, so the native methods are
        // bound before init is called; a missing library fails with UnsatisfiedLinkError at that
        // point.
        System.loadLibrary("irlearn");
    }
}
