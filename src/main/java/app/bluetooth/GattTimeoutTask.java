/*
 * TimerTask bound to one KwDevice. run() sets the status before notifying, so listeners read -1,
 * and only then closes GATT.
 */
package app.bluetooth;

import com.obvabex.bt045q.gatt.KwDevice;

import java.util.TimerTask;

/**
 * @description: 自定义任务类，继承自 TimerTask，用于连接蓝牙设备的超时处理：
 * 触发时将设备状态置为 -1，通知状态监听者并关闭 GATT 连接。
 **/
public final class  GattTimeoutTask extends TimerTask {
    public final KwDevice device;

    @Override
    public final void run() {
        KwDevice device = this.device;
        // A null device fails here with NullPointerException.
        device.deviceStatus = -1;
        device.notifyStatusListeners();
        device.closeGatt();
    }

    public GattTimeoutTask(KwDevice device) {

        super();
        this.device = device;
    }
}
