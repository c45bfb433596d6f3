/*
 * Listens for Bluetooth adapter state changes and input-profile connection changes, and passes
 * connection events for low-energy devices to a KwGattManager. On a connect it asks the manager to
 * open a GATT connection. On a disconnect it drops the device from the manager's connecting list
 * and reports status 0 to the manager's status listener. If the device is in the connected list,
 * it also removes it there, unregisters the manager and closes its GATT. Until manager is set,
 * events are only logged.
 */
package com.obvabex.bt045q.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.widget.LogUtils;

import com.obvabex.bt045q.gatt.bean.BaseKwDevice;

import java.util.Iterator;
import java.util.LinkedList;

import com.obvabex.bt045q.gatt.KwDeviceFilter.DeviceNameFilter;

public class KwBluetoothBroadcastReceiver extends BroadcastReceiver {
    /**
     * Set from outside. It is typed as Listener but cast to KwGattManager in onReceive, so any
     * other implementation throws ClassCastException.
     */
    public Listener manager;
    public final DeviceNameFilter nameFilter;

    public interface Listener {
    }

    public KwBluetoothBroadcastReceiver(DeviceNameFilter deviceNameFilter) {
        this.nameFilter = deviceNameFilter;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Each early return here and below only logs, so a malformed broadcast is dropped without
        // side effects.
        if (context == null || intent == null) {
            LogUtils.i("BluetoothReciver onReceive null");
            return;
        }

        String action = intent.getAction();
        if (action == null || action.equalsIgnoreCase("")) {
            LogUtils.i("BluetoothReciver onReceive action is null");
            return;
        }

        LogUtils.i("BluetoothReciver onReceive action: " + action);
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // Adapter state changes are only logged; Integer.MIN_VALUE is the fallback when the
            // extra is missing.
            LogUtils.i("BluetoothReciver onReceive BluetoothAdapter state=" + intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE));
        } else if ("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
            int intExtra = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            LogUtils.i("BluetoothReciver onReceive CONNECTION_STATE_CHANGED state= " + intExtra);
            BluetoothDevice btDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Without the device extra there is no address to match, so the event is dropped.
            if (btDevice == null) {
                LogUtils.w("BluetoothReciver onReceive btDevice == null");
                return;
            }

            String name = btDevice.getName();
            // the filter result does not decide whether the event is handled
            nameFilter.matches(name);
            // Any type other than DEVICE_TYPE_LE, including dual-mode devices, stops here and
            // never reaches the manager.
            if (btDevice.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
                LogUtils.i("BluetoothReciver onReceive device isn't Low Energy  ble");
                return;
            }
            // These branches only log; the real handling happens further down, and only once a
            // manager is present.
            if (intExtra == BluetoothProfile.STATE_CONNECTED) {
                LogUtils.i("BluetoothReciver onReceive ready  requestConnectGatt");
            } else if (intExtra == BluetoothProfile.STATE_DISCONNECTED) {
                LogUtils.i("BluetoothReciver onReceive disConnected");
            }

            Listener manager = this.manager;
            if (manager != null) {
                KwGattManager kwGattManager = (KwGattManager) manager;
                if (intExtra == BluetoothProfile.STATE_DISCONNECTED) {
                    String address = btDevice.getAddress();
                    LinkedList<BaseKwDevice> tempDevices = kwGattManager.connectingDevices;
                    BaseKwDevice tempDevice = null;
                    // Searches the connecting list linearly by MAC address, ignoring case. The
                    // first match wins, null entries are skipped, and every entry is cast to
                    // KwDevice.
                    if (address != null && !address.equalsIgnoreCase("")) {
                        if (tempDevices != null) {
                            Iterator<BaseKwDevice> iterator = tempDevices.iterator();
                            while (iterator.hasNext()) {
                                KwDevice candidate = (KwDevice) iterator.next();
                                if (candidate == null) {
                                    LogUtils.i("KwGattManager getTempKwDeviceByMacaddress myKwDevice is null");
                                    continue;
                                }
                                if (candidate.getMacAddress().equalsIgnoreCase(address)) {
                                    tempDevice = candidate;
                                    break;
                                }
                            }
                        }
                    } else {
                        LogUtils.i("KwGattManager getTempKwDeviceByMacaddress is null");
                    }
                    // Removal uses equals on the matched entry, so a device missing from the
                    // connecting list leaves that list unchanged.
                    if (tempDevice != null && tempDevices.contains(tempDevice)) {
                        tempDevices.remove(tempDevice);
                    }

                    // Looked up separately from the connecting list, so a device in both lists is
                    // handled in both places.
                    KwDevice kwDevice = kwGattManager.getKwDeviceByMacAddress(btDevice.getAddress());
                    if (kwDevice != null) {
                        BaseKwDevice.DeviceStatusListener statusListener = kwGattManager.statusListener;
                        if (statusListener != null) {
                            // Status 0 is the same value that closeGatt and onGattDisconnected
                            // store in deviceStatus.
                            statusListener.onDeviceGattConnectStatus(0, kwDevice);
                        }
                        LinkedList<BaseKwDevice> connectedDevices = kwGattManager.connectedDevices;
                        // Only a device still in the connected list is torn down. The manager is
                        // unregistered first, then closeGatt releases the GATT handle and the
                        // device's queues.
                        if (connectedDevices.contains(kwDevice)) {
                            connectedDevices.remove(kwDevice);
                            kwDevice.unregisterRemoteDeviceConnectStatusListener(kwGattManager);
                            kwDevice.closeGatt();
                        }
                    }
                } else if (intExtra == BluetoothProfile.STATE_CONNECTED) {
                    // A connected LE device gets its GATT connection requested through the
                    // manager, using the framework's BluetoothDevice.
                    kwGattManager.requestGattConnect(btDevice);
                }
            }
        }
    }
}
