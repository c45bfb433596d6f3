/*
 * GATT task of type 1 that starts service discovery and reports whether the stack accepted the
 * request.
 */
package r2;

import android.bluetooth.BluetoothGatt;

/**
 * First step after the link comes up: discover the remote's services (onServicesDiscovered
 * clears type 1).
 */
public final class ConnectTask extends GattTask {
    public ConnectTask(BluetoothGatt gatt) {
        super(1, gatt);
    }

    @Override
    public boolean needsTimer() {
        // A null gatt counts as not accepted, so no answer is awaited.
        return gatt != null && gatt.discoverServices();
    }
}
