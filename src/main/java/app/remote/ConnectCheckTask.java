/*
 * Runnable for DeviceConfigureActivity. Operation 0 is a polling step that counts ticks and,
 * depending on product name, vendor, connection and tick count, starts the IR search, reconnects
 * or shows the failure text. Operations 1 and 2 finish the activity. Any other value leaves the
 * screen: it opens the learning-failed screen when no vendor is set, and otherwise the confirm
 * screen with SUCCESS false.
 */
package app.remote;

import android.content.Intent;

import androidx.appcompat.widget.LogUtils;

import com.obvabex.bt045q.DeviceConfigureActivity;
import com.obvabex.bt045q.DeviceConfigureConfirmActivity;
import com.obvabex.bt045q.DeviceLearningFailedActivity;

public final class ConnectCheckTask implements Runnable {
    
    public final DeviceConfigureActivity myActivity;
    public final int operation;

    public ConnectCheckTask(DeviceConfigureActivity activity, int operation) {
        this.operation = operation;
        this.myActivity = activity;
    }

    @Override
    public final void run() {
        switch(this.operation) {
            case 0:
                try {
                    // tickCount grows on each call, and the checks below compare it to fixed
                    // ticks, so this step expects to run repeatedly until the activity's executor
                    // is shut down.
                    this.myActivity.tickCount++;
                    // Proceeds once there is a product name or a vendor and the device is
                    // connected. Only an empty name with no vendor holds it back. Polling then
                    // stops and the IR search begins.
                    if (!(this.myActivity.kwManager.getProductName().isEmpty() && this.myActivity.vendor == null) && this.myActivity.isDeviceConnected()) {
                        LogUtils.i("kwManager.getProductName() = " + this.myActivity.kwManager.getProductName());
                        if (this.myActivity.executor != null) {
                            this.myActivity.executor.shutdownNow();
                            this.myActivity.executor = null;
                        }

                        this.myActivity.startIrSearch();
                        return;
                    }

                    // At tick 3, if the device is still disconnected, kwManager is asked to
                    // connect. Later ticks see the result.
                    if (this.myActivity.tickCount == 3 && !this.myActivity.isDeviceConnected()) {
                        LogUtils.i("kwManager.connectDevice() = " + this.myActivity.kwManager.getProductName());
                        this.myActivity.kwManager.connectDevice();
                        return;
                    }

                    // At tick 5 the failure text is shown on the UI thread through
                    // DeviceDialogTask mode 2, and polling continues.
                    if (this.myActivity.tickCount == 5) {
                        LogUtils.i("kwManager.getProductName()5 = " + this.myActivity.kwManager.getProductName());
                        this.myActivity.runOnUiThread(new DeviceDialogTask(this.myActivity, 2));
                        return;
                    }

                    // At tick 10 polling stops and the IR search starts whatever the connection
                    // state. A device that never connects still reaches startIrSearch after ten
                    // ticks.
                    if (this.myActivity.tickCount == 10) {
                        if (this.myActivity.executor != null) {
                            this.myActivity.executor.shutdownNow();
                            this.myActivity.executor = null;
                        }

                        this.myActivity.startIrSearch();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                return;
            case 1:
                this.myActivity.finish();
                return;
            case 2:
                this.myActivity.finish();
                return;
            default:
                this.myActivity.kwManager.setExit(false);
                this.myActivity.unregisterListeners();
                this.myActivity.dialog.dismiss();
                this.myActivity.finish();

                Intent intent = new Intent();

                // With no vendor set, the learning-failed screen opens. With a vendor, the confirm
                // screen opens and is told the configuration did not succeed.
                if (this.myActivity.vendor == null) {
                    intent.setClass(this.myActivity, DeviceLearningFailedActivity.class);
                } else {
                    intent.putExtra("SUCCESS", false);
                    intent.setClass(this.myActivity, DeviceConfigureConfirmActivity.class);
                }

                this.myActivity.startActivity(intent);
                // Passing 0 and 0 turns off the transition animation for this switch.
                this.myActivity.overridePendingTransition(0, 0);
                return;
        }
    }
}
