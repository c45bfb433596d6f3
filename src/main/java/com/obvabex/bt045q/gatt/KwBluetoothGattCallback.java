/*
 * Turns Android GATT callbacks into a background work queue and progress calls to an app listener.
 * The constructor starts a thread that runs dataQueue. Incoming notification bytes and follow-up
 * GATT steps (ConnectTask, EnableNotifyTask, ServiceDiscoveredTask, ReadInfoTask) are pushed onto
 * that queue. Setup runs as a chain: a connect queues a ConnectTask, service discovery finds the
 * notify and write characteristics and queues descriptor writes, and a descriptor write queues the
 * battery and version reads. Each successful step also drops a cached task of a numeric type from
 * the same runnable. deviceStatus, set through onDeviceGattConnectStatus, makes several callbacks
 * close the connection instead.
 */
package com.obvabex.bt045q.gatt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;

import androidx.appcompat.widget.LogUtils;

import com.obvabex.bt045q.gatt.bean.BaseKwDevice;
import com.obvabex.bt045q.gatt.runnable.bean.ReadObvabexData;
import com.obvabex.bt045q.manager.KwManager;

import java.util.Arrays;
import java.util.UUID;

import app.obvabex.listener.BleEventListener;

import app.obvabex.write.ReadRunnable;
import app.obvabex.write.WriteRunnable;

import app.obvabex.data.BaseObvabexData;

import r2.ConnectTask;
import r2.EnableNotifyTask;
import r2.ReadInfoTask;
import r2.ServiceDiscoveredTask;

import s2.PacketSink;

/**
 * 继承 BluetoothGattCallback 实现 BLE设备事件回调
 *
 */
public final class KwBluetoothGattCallback extends BluetoothGattCallback implements BaseKwDevice.DeviceStatusListener {

    /**
     * Set during the scan in onServicesDiscovered to the characteristic that matches the third
     * column of a discoveryUuids row. Nothing here clears it, so it keeps the last match across
     * services and across calls.
     */
    public BluetoothGattCharacteristic writeCharacteristic = null;
    /**
     * After construction it refers to the same object as dataQueue. That is why callbacks can cast
     * it to ReadRunnable to drop cached tasks by type.
     */
    public PacketSink stateReporter = null;            //状态上报
    /**
     * Written only through onDeviceGattConnectStatus. Its starting value 0 closes the GATT in the
     * connection, descriptor and service callbacks, so until another status is set each of those
     * callbacks closes the link.
     */
    public int deviceStatus = 0;                // 设备状态
    /**
     * Optional, and every call on it is null-guarded. It receives the progress steps of connection
     * and service setup, plus successful writes.
     */
    public GattListener listener = null;

    /**
     * When set it must hold a WriteRunnable, because onCharacteristicWrite casts it without a type
     * check.
     */
    public BleEventListener writeCallback;

    //Notification Service
    public final String[][] discoveryUuids = {
            //普通三码蓝牙
            {"00001920-0000-1000-8000-00805f9b34fb", "00002b00-0000-1000-8000-00805f9b34fb", "00002b01-0000-1000-8000-00805f9b34fb"},
            {"00001900-0000-1000-8000-00805f9b34fb", "00002b02-0000-1000-8000-00805f9b34fb", "00002b03-0000-1000-8000-00805f9b34fb"},
            {"00001911-0000-1000-8000-00805f9b34fb", "00002b18-0000-1000-8000-00805f9b34fb", "00002b19-0000-1000-8000-00805f9b34fb"},
            //定制
            {"00010203-0405-0607-0809-0a0b0c0d1911", "00010203-0405-0607-0809-0a0b0c0d2b18", "00002b03-0000-1000-8000-00805f9b34fb"}

    };

    //Information service
    public final String[][] infoUuids = {
            //Battery Service  Battery level Characteristic
            {"0000180F-0000-1000-8000-00805f9b34fb", "00002A19-0000-1000-8000-00805f9b34fb"},
            //Device Information Service   Software Version String Characteristic
            {"0000180A-0000-1000-8000-00805f9b34fb", "00002A28-0000-1000-8000-00805f9b34fb"}
    };

    /**
     * Consumes incoming packets and queued GATT commands. onCharacteristicChanged uses its lock,
     * notEmpty condition and packetQueue directly.
     */
    public ReadRunnable dataQueue = new ReadRunnable();


    //构造函数
    public KwBluetoothGattCallback() {
        // 接收BLE数据
        Thread dataThread = new Thread(dataQueue);
        this.stateReporter = dataQueue;
        // The thread starts inside the constructor, so the consumer is already running before any
        // callback can enqueue to it.
        dataThread.start();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);

        byte[] value = characteristic.getValue();

        // 20-byte packets consisting only of zeros are ignored
        int i = 0;
        // Worked cases: a 20-byte array of zeros drives i to 20 and returns. A 20-byte array with
        // any nonzero byte stops i early and goes on. An array of any other length leaves i at 0,
        // so only an empty array returns.
        if (value.length == 20) {
            while (i < value.length && value[i] == 0) {
                i++;
            }
        }

        if (i == value.length)
            return;
        // The packet records the sending device's address and name along with the raw bytes.
        ReadObvabexData packet = new ReadObvabexData(value, gatt.getDevice().getAddress(),
                gatt.getDevice().getName());
        // A 20-byte frame is enqueued only when KwManager.parseData accepts it. A frame of any
        // other length skips parsing and is always enqueued.
        if (value.length == 20) {
            boolean rv = KwManager.parseData(packet, value);
            if (rv) {
                if (dataQueue != null) {
                    // The add and the signal both happen while the lock is held, which wakes a
                    // consumer waiting on notEmpty.
                    dataQueue.lock.lock();
                    dataQueue.packetQueue.add(packet);
                    dataQueue.notEmpty.signal();
                    dataQueue.lock.unlock();
                }
            }
        } else {
            if (dataQueue != null) {
                dataQueue.lock.lock();
                dataQueue.packetQueue.add(packet);
                dataQueue.notEmpty.signal();
                dataQueue.lock.unlock();
            }
        }
    }

    //读取数据
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);

        if (gatt != null && gatt.getDevice() != null) {
            LogUtils.i( "KwBluetoothGattCallback onCharacteristicRead name=" + gatt.getDevice().getName()
                    + " macAddress=" + gatt.getDevice().getAddress());
        }
        // A failed read leaves the cached task and firstReadCommand untouched.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            //状态切换
            if (stateReporter != null) {
                ReadRunnable reporter = (ReadRunnable) stateReporter;
                // Type 4 is dropped after a successful read. Types 1, 2 and 3 are dropped after
                // service discovery, descriptor write and MTU change.
                reporter.removeCacheTaskByType(4);
                // Reset to true after every successful read, whichever characteristic was read.
                reporter.firstCommand = true;

            }

            UUID uuid = characteristic.getUuid();
            // UUID.equals compares values, so the upper-case hex here still matches. Battery level
            // is one unsigned byte at offset 0, so a value byte 0x64 logs 100.
            if (UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb").equals(uuid)) {
                int power = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                LogUtils.i( "KwBluetoothGattCallback precent:" + power);

            } else if (UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb").equals(uuid)) {
                // Only logged; neither value is stored or passed to the listener.
                String version = characteristic.getStringValue(0);
                LogUtils.i( "KwBluetoothGattCallback version=" + version);
            }
        }
    }

    //写入数据
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);//调用父类的方法
        LogUtils.i( "KwBluetoothGattCallback onCharacteristicWrite status=" + status);
        if (gatt != null && gatt.getDevice() != null) {
            LogUtils.i( "KwBluetoothGattCallback onCharacteristicWrite name=" + gatt.getDevice().getName()
                    + " macAddress=" + gatt.getDevice().getAddress());
        }

        // A failed write returns before the listener or writeCallback hears of it, so canWrite is
        // not touched by a failure.
        if (status != BluetoothGatt.GATT_SUCCESS)
            return;

        if (this.listener != null) {
            this.listener.onGattWriteCommandSuccess(gatt, characteristic, status);
        }

        if (writeCallback != null) {
            WriteRunnable writeRunnable = (WriteRunnable) writeCallback;
            writeRunnable.onWriteConfirmed();
            LogUtils.i("WriteRunnable --------------- onGattWriteCommandSuccess-----------------isCanableWrite="
                    + writeRunnable.canWrite);
            // Set after onWriteConfirmed, so the writer's flag is reopened on every successful
            // write confirmation.
            writeRunnable.canWrite = true;
            LogUtils.i("WriteRunnable --------------- onGattWriteCommandSuccess-----------------isCanableWrite="
                    + writeRunnable.canWrite);
            // the last frame of the transfer has been written
            BaseObvabexData endingFrame = writeRunnable.pendingData;
            // Arrays.equals compares content, so the ending frame is recognised when the bytes
            // just written equal pendingData's bytes, e.g. both {0x01, 0x02}. A null or empty
            // array on either side never counts as the ending frame.
            if (endingFrame != null && endingFrame.getData() != null
                    && writeRunnable.pendingData.getData().length > 0 && characteristic != null
                    && characteristic.getValue() != null && characteristic.getValue().length > 0
                    && Arrays.equals(characteristic.getValue(), writeRunnable.pendingData.getData())) {
                LogUtils.i("WriteRunnable --------------- endingFrameData-----------------");
                LogUtils.i("WriteRunnable macAddress=" + gatt.getDevice().getAddress());
                LogUtils.i("WriteRunnable remoteDeviceName=" + gatt.getDevice().getName());
                LogUtils.i("WriteRunnable ---------------endingFrameData -----------------");
                writeRunnable.onEndingFrameWritten();
            }
        }
    }

    //改变连接状态
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        LogUtils.i("KwBluetoothGattCallback onConnectionStateChange "
                + "status=" + status + " newState=" + newState);
        if (gatt != null && gatt.getDevice() != null) {
            LogUtils.i("KwBluetoothGattCallback onConnectionStateChange "
                    + "macAddress=" + gatt.getDevice().getAddress()
                    + " name=" + gatt.getDevice().getName());
        }
        // Any status in this list closes the GATT before status or newState is examined, so even a
        // successful connect is dropped. Only other deviceStatus values reach the handling below.
        if (deviceStatus == -1 ||
                deviceStatus == 0 ||
                deviceStatus == 2 ||
                deviceStatus == 3 ||
                deviceStatus == 4) {

            gatt.close();
            LogUtils.i("KwBluetoothGattCallback onConnectionStateChange deviceStatus="
                    + deviceStatus);
            return;
        }

        // GATT_FAILURE is checked before the success test, so it leads to a reconnect rather than a
        // disconnect.
        if (status == BluetoothGatt.GATT_FAILURE) {
            if (listener != null) {
                listener.onGattReConnect(gatt);
            }
            return;
        }

        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Listeners see "connecting" before the ConnectTask is queued and "discovering
            // services" after it. Other states with status 0 are ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (listener != null) {
                    listener.onGattConnecting(gatt);
                }
                if (dataQueue != null) {
                    // The connect follow-up is put on dataQueue rather than done inside this
                    // callback.
                    dataQueue.enqueueCommand(new ConnectTask(gatt));
                }
                if (listener != null) {
                    listener.onGattDiscoveringServices(gatt);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (listener != null) {
                    listener.onGattDisconnected(gatt);
                }
            }
        } else {
            // Any status other than success or GATT_FAILURE is reported as a disconnect, whatever
            // newState says.
            if (listener != null) {
                listener.onGattDisconnected(gatt);
            }
        }
    }

    //onDescriptorWrite 触发动作
    @SuppressLint("NewApi")
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        LogUtils.i( "KwBluetoothGattCallback onDescriptorWrite status=" + status);
        if (gatt != null && gatt.getDevice() != null) {
            LogUtils.i( "KwBluetoothGattCallback onDescriptorWrite macAddress=" + gatt.getDevice().getAddress()
                    + " name=" + gatt.getDevice().getName());
        }

        // Only -1 and 0 close here, a narrower set than the -1, 0, 2, 3, 4 of
        // onConnectionStateChange and the -1, 0, 3, 4 of onServicesDiscovered.
        if (deviceStatus == -1
                || deviceStatus == 0) {
            gatt.close();
            LogUtils.i( "KwBluetoothGattCallback onDescriptorWrite deviceStatus="
                    + deviceStatus);
            return;
        }

        // This runs on each successful descriptor write. When several EnableNotifyTasks were
        // queued, each success queues another ServiceDiscoveredTask, fires onGattConnected again
        // and repeats the info reads.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (stateReporter != null) {
                ((ReadRunnable) stateReporter).removeCacheTaskByType(2);
            }

            if (dataQueue != null) {
                dataQueue.enqueueCommand(new ServiceDiscoveredTask(gatt));
            }

            if (listener != null) {
                // onGattConnected is reported only here, after a descriptor write, not when the
                // link itself comes up.
                listener.onGattConnected(gatt);
            }


            //读取infoService
            for (String[] uuids : infoUuids) {
                if (uuids[0] != null && (!uuids.equals("") || uuids[0] == null)) {
                    String suuid = uuids[0];
                    String cuuid = uuids[1];
                    UUID SERVICE_UUID = UUID.fromString(suuid);

                    // A missing service or characteristic skips that row with a log line. With
                    // both present, the battery row and the version row each queue one
                    // ReadInfoTask; onCharacteristicRead logs these two characteristics.
                    BluetoothGattService infoService = gatt.getService(SERVICE_UUID);
                    if (infoService == null) {
                        LogUtils.i( "KwBluetoothGattCallback not find infoService:" + suuid);
                        continue;
                    }
                    if (cuuid == null) {
                        continue;
                    }
                    UUID Characteristic_UUID = UUID.fromString(cuuid);
                    BluetoothGattCharacteristic info_characteristic = infoService.getCharacteristic(Characteristic_UUID);
                    if (info_characteristic == null) {
                        LogUtils.i( "KwBluetoothGattCallback not find info_characteristic:" + cuuid);
                        continue;
                    }
                    dataQueue.enqueueCommand(new ReadInfoTask(gatt, info_characteristic));
                }
            }
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        LogUtils.i("KwBluetoothGattCallback  onMtuChanged Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        super.onMtuChanged(gatt, mtu, status);
        LogUtils.i("KwBluetoothGattCallback onMtuChanged mtu=" + mtu + " status=" + status + " mtu=" + mtu);
        if (gatt != null && gatt.getDevice() != null) {
            LogUtils.i("KwBluetoothGattCallback onMtuChanged macAddress=" + gatt.getDevice().getAddress()
                    + " name=" + gatt.getDevice().getName());
        }
        // Unlike the connection, descriptor and service callbacks, this one is not gated by
        // deviceStatus.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (stateReporter != null) {
                ((ReadRunnable) stateReporter).removeCacheTaskByType(3);
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        LogUtils.i("KwBluetoothGattCallback onServicesDiscovered status=" + status);
        if (gatt != null && gatt.getDevice() != null) {
            LogUtils.i("KwBluetoothGattCallback onServicesDiscovered macAddress=" + gatt.getDevice().getAddress()
                    + " name=" + gatt.getDevice().getName());
        }
        // Status 2 is absent here, unlike in onConnectionStateChange, so discovery results are
        // still handled in that state.
        if (deviceStatus == -1
                || deviceStatus == 0
                || deviceStatus == 3
                || deviceStatus == 4) {
            gatt.close();
            LogUtils.i("KwBluetoothGattCallback onServicesDiscovered deviceStatus=" + deviceStatus);
            return;
        }

        // A failed discovery returns silently, with no listener call and no cached-task removal.
        if (status != BluetoothGatt.GATT_SUCCESS)
            return;

        if (stateReporter != null) {
            ((ReadRunnable) stateReporter).removeCacheTaskByType(1);
        }
        if (listener != null) {
            listener.onGattDiscoveredServices(gatt);
        }

        // 查找通知特征和写特征
        discovery:
        for (String[] uuids : discoveryUuids) {
            String suuid = uuids[0];
            String inUuid = uuids[1];
            String outUuid = uuids[2];
            BluetoothGattService service = gatt.getService(UUID.fromString(suuid));
            if (service == null) {
                LogUtils.i("KwBluetoothGattCallback selectGattCharacteristic not this BluetoothGattService Suuid="
                        + suuid);
                continue;
            }
            LogUtils.i("KwBluetoothGattCallback selectGattCharacteristic find Suuid=" + suuid);
            boolean notification = false;
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                // A null entry abandons the whole service: control jumps to the next row and skips
                // the write and notification checks below.
                if (characteristic == null) {
                    LogUtils.i("KwBluetoothGattCallback selectGattCharacteristic not this characteristic");
                    continue discovery;
                }
                // UUID.toString gives lower-case hex, so the table strings must stay lower case
                // for these string comparisons to match.
                if (characteristic.getUuid().toString().equals(inUuid)) {
                    LogUtils.i("KwBluetoothGattCallback selectGattCharacteristic  find in_Characteristic characteristic.getProperties()="
                            + characteristic.getProperties());
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        if (listener != null) {
                            listener.onGattEnablingNotify(gatt);
                        }
                        notification = false;
                        // The client configuration descriptor (0x2902) of the notify
                        // characteristic gets ENABLE_NOTIFICATION_VALUE and its own
                        // EnableNotifyTask; other descriptors are left alone. notification keeps
                        // only the result of the last setCharacteristicNotification call, so a
                        // characteristic without that descriptor leaves it false.
                        for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
                            if (!descriptor.getUuid().toString().equals("00002902-0000-1000-8000-00805f9b34fb")) {
                                continue;
                            }
                            notification = gatt.setCharacteristicNotification(characteristic, true);
                            LogUtils.i("KwBluetoothGattCallback setCharacteristicNotification notification="
                                    + notification);
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            if (dataQueue != null) {
                                dataQueue.enqueueCommand(new EnableNotifyTask(gatt, descriptor));
                            }
                        }
                    }
                }
                // This test is separate from the notify test, so a characteristic matching both
                // columns would serve as both. A match in a later row replaces
                // writeCharacteristic.
                if (characteristic.getUuid().toString().equals(outUuid)) {
                    LogUtils.i("KwBluetoothGattCallback selectGattCharacteristic  find out_Characteristic");
                    writeCharacteristic = characteristic;
                    if (listener != null) {
                        listener.onGattFindWriteCharacteristicSuccess(gatt, characteristic);
                    }
                }
            }
            // writeCharacteristic is a field, so a value from an earlier row or an earlier
            // discovery also passes this check.
            if (writeCharacteristic == null) {
                LogUtils.i("KwBluetoothGattCallback selectGattCharacteristic not find out_Characteristic");
                continue;
            }
            // Without a successful notification enable the scan moves on, so a later row can
            // replace writeCharacteristic and queue more EnableNotifyTasks. Example: if row one's
            // service has a notify characteristic with a 2902 descriptor that enables, the method
            // returns after row one. If that characteristic lacks the descriptor, rows two to four
            // are still tried.
            if (notification) {
                return;
            }
        }
    }

    @Override
    public void onDeviceGattConnectStatus(int deviceStatus, BaseKwDevice device) {
        // The stored value is what the close checks in the connection, descriptor and service
        // callbacks read on their next call.
        this.deviceStatus = deviceStatus;
    }

    /**
     * In a normal setup the calls come in this order. onGattConnecting and
     * onGattDiscoveringServices come on connect. onGattDiscoveredServices, then
     * onGattEnablingNotify and onGattFindWriteCharacteristicSuccess, come on discovery.
     * onGattConnected comes on a successful descriptor write.
     */
    public interface GattListener {

        //自定义接口
        void onGattWriteCommandSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
        void onGattConnected(BluetoothGatt gatt);
        /**
         * Called only when a connection change reports GATT_FAILURE; other failures go to
         * onGattDisconnected.
         */
        void onGattReConnect(BluetoothGatt gatt);
        void onGattDisconnected(BluetoothGatt gatt);
        void onGattDiscoveredServices(BluetoothGatt gatt);
        void onGattDiscoveringServices(BluetoothGatt gatt);

        void onGattEnablingNotify(BluetoothGatt gatt);
        void onGattFindWriteCharacteristicSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
        void onGattConnecting(BluetoothGatt gatt);

    }
}
