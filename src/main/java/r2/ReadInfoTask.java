/*
 * Type 4 GATT task that reads one characteristic and drops that characteristic on release.
 */
package r2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Reads one characteristic of the battery or device-information service (onCharacteristicRead
 * clears type 4). ReadRunnable runs one such read at a time.
 */
public final class ReadInfoTask extends GattTask {
    public BluetoothGattCharacteristic characteristic;

    public ReadInfoTask(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super(4, gatt);
        this.characteristic = characteristic;
    }

    @Override
    public boolean needsTimer() {
        // Returns false without issuing a read when gatt or the characteristic is missing, and
        // also when the stack refuses the read.
        return gatt != null && characteristic != null && gatt.readCharacteristic(characteristic);
    }

    @Override
    public void release() {
        // The parent cancels the timer and drops gatt before the characteristic is cleared.
        super.release();
        characteristic = null;
    }
}
