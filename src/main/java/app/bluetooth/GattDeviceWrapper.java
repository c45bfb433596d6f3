/*
 * Holds a device as a KwDevice so GattDeviceManager can keep it in its list and read its status.
 */
package app.bluetooth;

import com.obvabex.bt045q.gatt.KwDevice;
import com.obvabex.bt045q.gatt.bean.BaseKwDevice;

/**
 * @description: 连接KwDevice成功之后包装成GattDeviceWrapper装到list中
 **/
public final class GattDeviceWrapper {
    public final KwDevice device;

    public GattDeviceWrapper(BaseKwDevice baseDevice) {
        this.device = (KwDevice) baseDevice;
    }

    public final int getConnectStatus() {
        KwDevice d = this.device;
        // A null device reports 0.
        return d != null ? d.getDeviceStatus() : 0;
    }
}
