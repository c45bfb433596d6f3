package com.obvabex.bt045q.gatt.bean;

import java.io.Serializable;

/**
 * Holds the connection state of one remote device. The fields are public and written directly; the
 * getters only read them.
 */
public class BaseKwDevice implements Serializable {
    /**
     * Gatt connect status, -1 means connect exception,
     * 0 means disconnected, 1 means connecting ing,
     * 2 means discovering device's services, 3 means discovered device's services,
     * 4 means enabling device's notification,5 means connected and ready to data receive.
     */
    public static final int GATT_CONNECT_EXCEPTION = -1;
    public static final int GATT_DISCONNECTED = 0;
    public static final int GATT_CONNECTING = 1;
    public static final int GATT_DISCOVERING_SERVICES = 2;
    public static final int GATT_DISCOVERED_SERVICES = 3;
    public static final int GATT_ENABLING_NOTIFY = 4;
    public static final int GATT_CONNECTED = 5;

    public interface DeviceStatusListener {
        /**
         * @param status ble connection status
         */
        void onDeviceGattConnectStatus(int status, BaseKwDevice device);
    }

    /**
     * Name and address start empty rather than null, so the getters return null only if a caller
     * assigns null.
     */
    public String remoteDeviceName = "";
    public String macAddress = "";
    /**
     * Starts at GATT_DISCONNECTED. The values run from -1 to 5 in connection order, so 1 to 4 are
     * the in-between steps.
     */
    public int deviceStatus = GATT_DISCONNECTED;

    public String getRemoteDeviceName() {
        return remoteDeviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

}
