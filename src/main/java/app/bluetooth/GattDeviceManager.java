/*
 * Receives GATT connection and device events from one KwGattManager and passes them on to
 * registered listeners. onDeviceGattConnectStatus keeps wrappedDevices in step with the reported
 * state. State 5 adds a GattDeviceWrapper and may request the device version. State 0 removes the
 * entry whose MAC matches. After either case, every non-null GattConnectListener gets the state
 * and a wrapper. Each other callback forwards its arguments unchanged to every non-null
 * DeviceEventListener while holding the listeners list's monitor. A single instance is shared
 * through getInstance.
 */
package app.bluetooth;

import android.content.Context;

import androidx.appcompat.widget.LogUtils;

import com.obvabex.bt045q.gatt.KwGattManager;
import com.obvabex.bt045q.gatt.bean.BaseKwDevice;

import listener.DeviceEventListener;
import listener.GattConnectListener;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * @description: GattDeviceManager 维护已连接设备列表，并把连接状态和设备事件分发给各监听者
 **/
public final class GattDeviceManager implements BaseKwDevice.DeviceStatusListener, DeviceEventListener {
    /**
     * Set lazily by getInstance; volatile so a thread that reads a non-null value also sees the
     * fully constructed object under double-checked locking.
     */
    public static volatile GattDeviceManager instance;
    /**
     * Holds one wrapper per device added on state 5; an entry leaves only when a state 0 report
     * carries a MAC address that matches it.
     */
    public final LinkedList<GattDeviceWrapper> wrappedDevices = new LinkedList<>();
    /**
     * Receives every connection-state change; onDeviceGattConnectStatus iterates it without any
     * synchronization.
     */
    public LinkedList<GattConnectListener> statusListeners = new LinkedList<>();
    /**
     * Target of every event callback; dispatch holds this list's monitor, so other code
     * synchronizing on the same list waits until a dispatch finishes.
     */
    public LinkedList<DeviceEventListener> listeners = new LinkedList<>();
    /**
     * Built in the constructor, whose statusListener and eventListener then point back at this
     * instance.
     */
    public KwGattManager gattManager;

    public GattDeviceManager(Context context) {
        this.gattManager = new KwGattManager(context);
        KwGattManager manager = this.gattManager;
        // Registering this instance on both fields is what routes all status and event callbacks
        // from the manager into this class.
        manager.statusListener = this;
        manager.eventListener = this;
    }
    // 获取 GattDeviceManager 单例
    public static GattDeviceManager getInstance(Context context) {

        // The outer check skips the lock once the instance exists; the inner one stops two threads
        // that both saw null from building two managers. The context argument matters only on the
        // first creating call, and later calls ignore it.
        if (instance == null) {
            synchronized (GattDeviceManager.class) {
                if (instance == null) {
                    instance = new GattDeviceManager(context);
                }
            }
        }
        return instance;
    }

    @Override
    public final void onDeviceGattConnectStatus(int state, BaseKwDevice device) {
        // A null device is only logged: the list is unchanged and no listener is notified.
        if (device == null) {
            LogUtils.i("KwBluetoothGattManager onDeviceGattConnectStatus device is null");
        } else {
            LogUtils.i("KwBluetoothGattManager onDeviceGattConnectStatus status=" + state + " name=" + device.getRemoteDeviceName() + " macAddress=" + device.getMacAddress());
            // 包装成GattDeviceWrapper装到list中
            GattDeviceWrapper wrappedDevice = new GattDeviceWrapper(device);
            // A fresh wrapper is built for every report, and its constructor casts to KwDevice, so
            // any other BaseKwDevice type throws ClassCastException before anything is dispatched.
            // For states other than 5 and 0 the list stays as is and listeners receive this new
            // wrapper.
            LinkedList<GattDeviceWrapper> deviceList = this.wrappedDevices;
            if (state == 5) {
                LogUtils.i("KwBluetoothGattManager onDeviceGattConnectStatus 88888 status=" + state + " name=" + device.getRemoteDeviceName() + " macAddress=" + device.getMacAddress());
                // The wrapper is appended only when contains() finds no equal element in the list.
                if (!deviceList.contains(wrappedDevice)) {
                    LogUtils.i("KwBluetoothGattManager onDeviceGattConnectStatus 99999 status=" + state + " name=" + device.getRemoteDeviceName() + " macAddress=" + device.getMacAddress());
                    deviceList.add(wrappedDevice);

                }
                // getConnectStatus reads the device's own status, which can differ from the
                // reported state; the version request is sent only when that status is also 5,
                // otherwise it is just logged.
                if (wrappedDevice.getConnectStatus() == 5) {
                    wrappedDevice.device.getDeviceVersion();
                } else {
                    LogUtils.i("KwBluetoothDevice getDeviceVersion device disconnected");
                }
            } else if (state == 0) {
                String macAddress = device.getMacAddress();
                GattDeviceWrapper remoteDevice = null;
                // A null or empty MAC skips the search, so remoteDevice stays null, nothing is
                // removed, and listeners later get null.
                if (macAddress != null && !macAddress.equalsIgnoreCase("")) {

                    if (deviceList != null) {
                        Iterator<GattDeviceWrapper> deviceIterator = deviceList.iterator();

                        while (deviceIterator.hasNext()) {
                            GattDeviceWrapper item = deviceIterator.next();
                            // Null entries are skipped, and an entry with a null device compares
                            // as "", which can never equal the non-empty MAC checked above.
                            if (item == null) {
                                LogUtils.i("KwBluetoothGattManager getKwDeviceByMacAddress myKwDevice is null");
                            } else {
                                BaseKwDevice itemDevice = item.device;
                                String kwDeviceMacAddress = itemDevice != null ? itemDevice.getMacAddress() : "";
                                // Matching ignores letter case, so a report whose MAC differs only
                                // in case still finds the stored entry. The loop stops at the
                                // first match, so only one entry is removed even if several share
                                // the address.
                                if (kwDeviceMacAddress.equalsIgnoreCase(macAddress)) {
                                    remoteDevice = item;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    LogUtils.i("KwBluetoothGattManager getKwDeviceByMacaddress is null");
                }
                if (remoteDevice != null) {
                    // remove(Object) drops the first element equal to the one found.
                    deviceList.remove(remoteDevice);
                }
                // 断开时把移除的设备（找不到则为 null）交给监听者
                wrappedDevice = remoteDevice;
            }

            // Listeners are called in list order, each with the same state and wrapper. After
            // state 0 with no matching entry, that wrapper is null.
            LinkedList statusListeners = this.statusListeners;
            if (statusListeners != null) {
                Iterator iterator = statusListeners.iterator();

                while(iterator.hasNext()) {
                    GattConnectListener listener = (GattConnectListener) iterator.next();
                    if (listener != null) {
                        listener.onDeviceGattConnectStatus(state, wrappedDevice);
                    }
                }
            }

        }
    }

    @Override
    public final void onBattery(int battery, int status, String remoteDeviceName, String macAddress) {
        // Every event method follows this pattern: take the list, lock it, iterate it and skip
        // null entries. The monitor is reentrant and the LinkedList iterator is fail-fast, so a
        // listener that adds to or removes from listeners inside its callback makes the next
        // next() throw ConcurrentModificationException.
        LinkedList listeners = this.listeners;
        if (listeners != null) {
            synchronized(listeners) {
                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    DeviceEventListener listener = (DeviceEventListener) iterator.next();
                    if (listener != null) {
                        // A listener that throws ends the loop: later listeners miss the event and
                        // the exception propagates back to the caller of onBattery.
                        listener.onBattery(battery, status, remoteDeviceName, macAddress);
                    }
                }
            }
        }
    }

    @Override
    public final void onBigDataSendComplete() {
        LinkedList listeners = this.listeners;
        if (listeners != null) {
            synchronized(listeners) {
                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    DeviceEventListener listener = (DeviceEventListener) iterator.next();
                    if (listener != null) {
                        // There is no payload, so each listener gets only the notification, in
                        // list order.
                        listener.onBigDataSendComplete();
                    }
                }
            }
        }
    }

    @Override
    public final void onCheckIrData(int[][] ir, byte[] rawIr) {
        // ir and rawIr are handed by reference to every listener, so a change one listener makes
        // to either array is seen by the listeners after it.
        LinkedList listeners = this.listeners;
        if (listeners != null) {
            synchronized(listeners) {
                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    DeviceEventListener listener = (DeviceEventListener) iterator.next();
                    if (listener != null) {
                        listener.onCheckIrData(ir, rawIr);
                    }
                }
            }
        }
    }

    @Override
    public final void onCleanIrNormalMapSuccess() {
        LinkedList listeners = this.listeners;
        if (listeners != null) {
            synchronized(listeners) {
                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    DeviceEventListener listener = (DeviceEventListener) iterator.next();
                    if (listener != null) {
                        listener.onCleanIrNormalMapSuccess();
                    }
                }
            }
        }
    }

    /**
     * msgBytes is shared by all listeners in the same way, so none should modify it.
     */
    @Override
    public final void onDeviceVersion(byte[] msgBytes, String remoteDeviceName, String macAddress) {
        LinkedList listeners = this.listeners;
        if (listeners != null) {
            synchronized(listeners) {
                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    DeviceEventListener listener = (DeviceEventListener) iterator.next();
                    if (listener != null) {
                        listener.onDeviceVersion(msgBytes, remoteDeviceName, macAddress);
                    }
                }
            }
        }
    }

    @Override
    public final void onDisableBleKeySuccess() {
        LinkedList listeners = this.listeners;
        if (listeners != null) {
            synchronized(listeners) {
                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    DeviceEventListener listener = (DeviceEventListener) iterator.next();
                    if (listener != null) {
                        listener.onDisableBleKeySuccess();
                    }
                }
            }
        }
    }

    @Override
    public final void onEnableBleKeySuccess() {
        LinkedList listeners = this.listeners;
        if (listeners != null) {
            synchronized(listeners) {
                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    DeviceEventListener listener = (DeviceEventListener) iterator.next();
                    if (listener != null) {
                        listener.onEnableBleKeySuccess();
                    }
                }
            }
        }
    }

    @Override
    public final void onGetKeySuccess() {
        LinkedList listeners = this.listeners;
        if (listeners != null) {
            synchronized(listeners) {
                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    DeviceEventListener listener = (DeviceEventListener) iterator.next();
                    if (listener != null) {
                        listener.onGetKeySuccess();
                    }
                }
            }
        }
    }

    @Override
    public final void onKeyCodeStatus(int keyCode, int status) {
        LinkedList listeners = this.listeners;
        if (listeners != null) {
            synchronized(listeners) {
                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    DeviceEventListener listener = (DeviceEventListener) iterator.next();
                    if (listener != null) {
                        listener.onKeyCodeStatus(keyCode, status);
                    }
                }
            }
        }
    }

    @Override
    public final void onSaveIrNormalMapSuccess() {
        LinkedList listeners = this.listeners;
        if (listeners != null) {
            synchronized(listeners) {
                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    DeviceEventListener listener = (DeviceEventListener) iterator.next();
                    if (listener != null) {
                        listener.onSaveIrNormalMapSuccess();
                    }
                }
            }
        }
    }

    @Override
    public final void onStartSearchIrSuccess() {
        LinkedList listeners = this.listeners;
        if (listeners != null) {
            synchronized(listeners) {
                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    DeviceEventListener listener = (DeviceEventListener) iterator.next();
                    if (listener != null) {
                        listener.onStartSearchIrSuccess();
                    }
                }
            }
        }
    }

    @Override
    public final void onUpLoadKeyData(byte[] allKeyData) {
        // allKeyData is the same array for every listener; no copy is made per listener.
        LinkedList listeners = this.listeners;
        if (listeners != null) {
            synchronized(listeners) {
                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    DeviceEventListener listener = (DeviceEventListener) iterator.next();
                    if (listener != null) {
                        listener.onUpLoadKeyData(allKeyData);
                    }
                }
            }
        }
    }

    /**
     * checkLength and byteSum are passed through with no range check.
     */
    @Override
    public final void onUpLoadKeyDataLost(int checkLength, long byteSum) {
        LinkedList listeners = this.listeners;
        if (listeners != null) {
            synchronized(listeners) {
                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    DeviceEventListener listener = (DeviceEventListener) iterator.next();
                    if (listener != null) {
                        listener.onUpLoadKeyDataLost(checkLength, byteSum);
                    }
                }
            }
        }
    }

    @Override
    public final void onUpLoadKeyDataStart() {
        LinkedList listeners = this.listeners;
        if (listeners != null) {
            synchronized(listeners) {
                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    DeviceEventListener listener = (DeviceEventListener) iterator.next();
                    if (listener != null) {
                        listener.onUpLoadKeyDataStart();
                    }
                }
            }
        }
    }

    @Override
    public final void onUpLoadKeyDataSucess(byte[] params) {
        // params reaches every listener as the same array reference, as with the other byte-array
        // events.
        LinkedList listeners = this.listeners;
        if (listeners != null) {
            synchronized(listeners) {
                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    DeviceEventListener listener = (DeviceEventListener) iterator.next();
                    if (listener != null) {
                        listener.onUpLoadKeyDataSucess(params);
                    }
                }
            }
        }
    }
}
