/*
 * Runnable for DeviceConfigureConfirmActivity. Operation 0 only finishes the activity. Any other
 * value sets kwManager's exit flag, then saves the IR map and enables the BLE key, in that order.
 */
package app.remote;

import com.obvabex.bt045q.DeviceConfigureConfirmActivity;

public final class ConfirmExitTask implements Runnable {
    
    public final DeviceConfigureConfirmActivity activity;
    public final int operation;

    public ConfirmExitTask(DeviceConfigureConfirmActivity activity, int operation) {
        this.operation = operation;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch(this.operation) {
            case 0:
                this.activity.finish();
                break;
            default:
                this.activity.kwManager.setExit(true);
                this.activity.saveIrNormalMap();
                this.activity.enableBleKey();
                break;
        }
    }

}
