/*
 * Callback that reports a numeric connection status together with the wrapper of the remote it
 * concerns.
 */
package listener;

import app.bluetooth.GattDeviceWrapper;

/**
 * Connection status of a wrapped remote, from -1 (exception) through 5 (ready), as
 * BaseKwDevice numbers them.
 */
public interface GattConnectListener {
    void onDeviceGattConnectStatus(int deviceStatus, GattDeviceWrapper device);
}
