/*
 * Runnable for DeviceConfigureConfirmActivity. Operation 0 saves the IR map, then enables the BLE
 * key. Operation 1 detaches listeners, then finishes. Any other value only finishes.
 */
package app.remote;

import com.obvabex.bt045q.DeviceConfigureConfirmActivity;

public final class ConfirmTask implements Runnable {
    
    public final DeviceConfigureConfirmActivity activity;
    public final int operation; // Selects which case run() performs

    public ConfirmTask(DeviceConfigureConfirmActivity activity, int operation) {
        this.operation = operation;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch(this.operation) {
            case 0:
                this.activity.saveIrNormalMap();
                this.activity.enableBleKey();
                break;
            case 1:
                // Unlike the default case, listeners are removed before the activity finishes.
                this.activity.unregisterListeners();
                this.activity.finish();
                break;
            default:

                this.activity.finish();
        }

    }
}
