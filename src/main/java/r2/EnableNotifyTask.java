/*
 * Type 2 GATT task that writes a prepared descriptor and drops its references on release.
 */
package r2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Writes the notify characteristic's descriptor, whose value the callback has already set to
 * ENABLE_NOTIFICATION_VALUE (onDescriptorWrite clears type 2).
 */
public final class EnableNotifyTask extends GattTask {
    public BluetoothGattDescriptor descriptor;

    public EnableNotifyTask(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
        super(2, gatt);
        this.descriptor = descriptor;
    }

    @Override
    public boolean needsTimer() {
        // A missing gatt or descriptor returns false without touching the stack.
        return gatt != null && descriptor != null && gatt.writeDescriptor(descriptor);
    }

    @Override
    public void release() {
        // The parent runs first and cancels the timer and drops gatt, then the descriptor is
        // cleared.
        super.release();
        descriptor = null;
    }
}
