/*
 * Type 3 GATT task that requests one fixed MTU.
 */
package r2;

import android.bluetooth.BluetoothGatt;

/**
 * Once notifications are on, asks for an MTU that carries the remote's 120-byte key-upload
 * packets: 120 bytes plus the 3-byte ATT header (onMtuChanged clears type 3).
 */
public final class ServiceDiscoveredTask extends GattTask {
    public static final int MTU = 123;

    public ServiceDiscoveredTask(BluetoothGatt gatt) {
        super(3, gatt);
    }

    @Override
    public boolean needsTimer() {
        // Returns false when gatt is gone or the stack refuses, and the MTU finally granted can be
        // smaller than the one asked for.
        return gatt != null && gatt.requestMtu(MTU);
    }
}
