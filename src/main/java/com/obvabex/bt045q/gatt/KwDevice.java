/*
 * Drives one remote device over Bluetooth LE GATT through its connection lifecycle.
 * requestConnectGatt starts a connection guarded by a 5000 ms timeout timer.
 * KwBluetoothGattCallback then reports each stage through the GattListener methods, which store a
 * status code, mostly cancel the timer, and notify the registered status listeners. Once the write
 * characteristic is found, a WriteRunnable starts on its own thread. Each command method then
 * builds a fresh WriteObvabexData through KwManager and enqueues it there. closeGatt tears down
 * the timer, the GATT handle, the listeners, and the read and write queues.
 */
package com.obvabex.bt045q.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import androidx.appcompat.widget.LogUtils;

import app.obvabex.bigdata.BigDataSplitter;

import com.obvabex.bt045q.bean.Protocol;
import com.obvabex.bt045q.bean.Vendor;
import com.obvabex.bt045q.gatt.bean.BaseKwDevice;
import com.obvabex.bt045q.gatt.runnable.bean.WriteObvabexData;
import com.obvabex.bt045q.manager.KwManager;

import listener.DeviceEventListener;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;

import app.obvabex.data.BaseObvabexData;
import app.obvabex.write.ReadRunnable;
import app.obvabex.write.WriteRunnable;
import r2.GattTask;
import app.bluetooth.GattTimeoutTask;

public class KwDevice extends BaseKwDevice implements KwBluetoothGattCallback.GattListener {
    /**
     * Handle returned by connectGatt; it is null before a request and after closeGatt.
     */
    public BluetoothGatt gatt;
    /**
     * Created in the constructor with this device as its listener and also registered as a status
     * listener; closeGatt detaches and nulls it.
     */
    public KwBluetoothGattCallback gattCallback;
    /**
     * Timeout timer from requestConnectGatt. cancelTimer nulls it, so a second cancel does
     * nothing.
     */
    public Timer timer;
    /**
     * Created only on the first write-characteristic callback. Every command method returns
     * without effect while it is null.
     */
    public WriteRunnable writeRunnable;
    /**
     * resetWriteData replaces this before each command, so an object already queued is never
     * refilled by the next command.
     */
    public WriteObvabexData writeData;
    /**
     * Created on the first non-null registration; closeGatt clears and nulls it.
     */
    public LinkedList<BaseKwDevice.DeviceStatusListener> statusListeners;

    public KwDevice() {
        this.gatt = null;
        this.gattCallback = null;
        this.timer = null;
        this.writeRunnable = null;
        this.writeData = null;
        this.statusListeners = null;
        // The callback gets this device as its GattListener and joins statusListeners, so it also
        // hears every notifyStatusListeners call.
        KwBluetoothGattCallback kwBluetoothGattCallback = new KwBluetoothGattCallback();
        this.gattCallback = kwBluetoothGattCallback;
        kwBluetoothGattCallback.listener = this;
        registerRemoteDeviceConnectStatusListener(kwBluetoothGattCallback);
    }

    public final void cancelTimer() {
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Tears down in this order: the status is set to 0 and the timer is cancelled so a pending
     * timeout task no longer runs. Then come the GATT handle, the status listeners, the callback's
     * read side, and last the write side. Listeners are cleared without being told of the status
     * change.
     */
    public void closeGatt() {
        LogUtils.i("KwDevice closeGatt name=" + this.remoteDeviceName + " macAddress=" + this.macAddress);

        this.deviceStatus = 0;
        cancelTimer();

        BluetoothGatt bluetoothGatt = this.gatt;
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            this.gatt = null;
        }

        // The list is nulled only when it held entries; an empty list is kept.
        if (this.statusListeners != null && this.statusListeners.size() > 0) {
            this.statusListeners.clear();
            this.statusListeners = null;
        }
        KwBluetoothGattCallback kwBluetoothGattCallback = this.gattCallback;
        if (kwBluetoothGattCallback != null) {
            if (kwBluetoothGattCallback.writeCallback != null) {
                kwBluetoothGattCallback.writeCallback = null;
            }
            if (kwBluetoothGattCallback.listener != null) {
                kwBluetoothGattCallback.listener = null;
            }
            ReadRunnable readRunnable = kwBluetoothGattCallback.dataQueue;
            if (readRunnable != null) {
                if (readRunnable.writeListener != null) {
                    readRunnable.writeListener = null;
                }
                if (readRunnable.deviceListener != null) {
                    readRunnable.deviceListener = null;
                }
                readRunnable.running = false;
                if (!readRunnable.commandQueue.isEmpty() && readRunnable.commandQueue.size() > 0) {
                    Iterator iterator = readRunnable.commandQueue.iterator();
                    while (iterator.hasNext()) {
                        // Each non-null GattTask is released before being removed; null entries
                        // are only removed.
                        GattTask task = (GattTask) iterator.next();
                        if (task != null) {
                            task.release();
                        }
                        iterator.remove();
                    }
                    readRunnable.commandQueue.clear();
                    readRunnable.commandQueue = null;
                }
                AbstractCollection pendingTasks = readRunnable.pendingTasks;
                if (pendingTasks != null && !pendingTasks.isEmpty()) {
                    Iterator<GattTask> iterator = readRunnable.pendingTasks.iterator();
                    while (iterator.hasNext()) {
                        iterator.next().release();
                        iterator.remove();
                    }
                    readRunnable.pendingTasks.clear();
                    readRunnable.pendingTasks = null;
                }
                if (!readRunnable.packetQueue.isEmpty()) {
                    readRunnable.packetQueue.clear();
                    readRunnable.packetQueue = null;
                }
                kwBluetoothGattCallback.dataQueue = null;
            }
            this.gattCallback = null;
        }
        WriteRunnable writeRunnable = this.writeRunnable;
        if (writeRunnable != null) {
            writeRunnable.running = false;
            writeRunnable.queueLock.lock();
            Collection dataQueue = writeRunnable.writeQueue;
            if (dataQueue != null && !dataQueue.isEmpty()) {
                Iterator iterator = writeRunnable.writeQueue.iterator();
                while (iterator.hasNext()) {
                    WriteObvabexData data = (WriteObvabexData) iterator.next();
                    // Null entries are skipped here and disappear only in the clear call after the
                    // loop.
                    if (data != null) {
                        data.destroy();
                        iterator.remove();
                    }
                }
                writeRunnable.writeQueue.clear();
            }
            writeRunnable.queueLock.unlock();
            // dataQueue is emptied under queueLock and the big-data queue under its own lock.
            synchronized (writeRunnable.cacheQueue) {
                AbstractCollection bigDataQueue = writeRunnable.cacheQueue;
                if (bigDataQueue != null && !bigDataQueue.isEmpty()) {
                    Iterator<BaseObvabexData> iterator = writeRunnable.cacheQueue.iterator();
                    while (iterator.hasNext()) {
                        WriteObvabexData data = (WriteObvabexData) iterator.next();
                        if (data != null) {
                            data.destroy();
                            iterator.remove();
                        }
                    }
                    writeRunnable.cacheQueue.clear();
                }
            }
            // Dropping the reference lets a later write-characteristic callback create a new
            // WriteRunnable, since that callback only builds one when this is null.
            this.writeRunnable = null;
        }
    }

    /**
     * Passes the current deviceStatus and this device to every non-null listener, including the
     * callback registered in the constructor. Expects statusListeners to be non-null.
     */
    public final void notifyStatusListeners() {
        LinkedList<BaseKwDevice.DeviceStatusListener> linkedList = this.statusListeners;
        Iterator<BaseKwDevice.DeviceStatusListener> it = linkedList.iterator();
        while (it.hasNext()) {
            BaseKwDevice.DeviceStatusListener next = it.next();
            if (next != null) {
                next.onDeviceGattConnectStatus(this.deviceStatus, this);
            }
        }
    }

    public final void resetWriteData() {
        // Gives each command a new 1024-byte buffer, tagged with this device's MAC address and
        // name, which the KwManager builder receives before enqueueing.
        this.writeData = new WriteObvabexData(new byte[1024], this.macAddress, this.remoteDeviceName);
    }

    /**
     * Splits data with BigDataSplitter and asks KwManager to build a request from the frame count,
     * packet count and total length. Only if that returns true are the splitter and index attached
     * and the buffer enqueued. Callers pass an array taken from the previous writeData, which
     * survives the reset here because it is held locally.
     */
    public final void sendBigDataFrames(byte[] data, int index) {
        WriteRunnable writeRunnable = this.writeRunnable;
        if (writeRunnable == null) {
            return;
        }
        resetWriteData();
        BigDataSplitter bigDataSplitter = new BigDataSplitter(data, data.length);
        if (KwManager.requestBigDataSend(this.writeData, bigDataSplitter.maxFrameCount, bigDataSplitter.maxPacketCount, data.length)) {
            LogUtils.i("KwDevice ---------------requestBigDataSend -----------------");
            LogUtils.i("KwDevice macAddress=" + this.macAddress);
            LogUtils.i("KwDevice index=" + index);
            LogUtils.i("KwDevice remoteDeviceName=" + this.remoteDeviceName);
            LogUtils.i("KwDevice getMaxFrameCount=" + bigDataSplitter.maxFrameCount);
            LogUtils.i("KwDevice getMaxPacketCount=" + bigDataSplitter.maxPacketCount);
            LogUtils.i("" + this.writeData);
            LogUtils.i("KwDevice ---------------requestBigDataSend -----------------");

            this.writeData.setBigData(bigDataSplitter);
            this.writeData.setIndex(index);
            writeRunnable.enqueue(this.writeData);
        }
    }

    /**
     * Same pattern as the other single commands: do nothing without a writer, take a fresh buffer,
     * let KwManager build the command, and enqueue only when it returns true.
     */
    public void cleanIrNormalMap() {
        WriteRunnable writeRunnable = this.writeRunnable;
        if (writeRunnable == null) {
            return;
        }
        resetWriteData();
        if (KwManager.cleanIrNormalMap(this.writeData)) {
            writeRunnable.enqueue(this.writeData);
        }
    }

    public void disableBleKey() {
        WriteRunnable writeRunnable = this.writeRunnable;
        if (writeRunnable == null) {
            return;
        }
        resetWriteData();
        if (KwManager.disableBleKey(this.writeData)) {
            writeRunnable.enqueue(this.writeData);
        }
    }

    public void enableBleKey() {
        WriteRunnable writeRunnable = this.writeRunnable;
        if (writeRunnable == null) {
            return;
        }
        resetWriteData();
        if (KwManager.enableBleKey(this.writeData)) {
            writeRunnable.enqueue(this.writeData);
        }
    }

    public void getBatteryInfo() {
        WriteRunnable writeRunnable = this.writeRunnable;
        if (writeRunnable == null) {
            return;
        }
        resetWriteData();
        if (KwManager.getBatteryInfo(this.writeData)) {
            writeRunnable.enqueue(this.writeData);
        }
    }

    public void getDeviceVersion() {
        WriteRunnable writeRunnable = this.writeRunnable;
        if (writeRunnable == null) {
            return;
        }
        resetWriteData();
        if (KwManager.getDeviceVersion(this.writeData)) {
            writeRunnable.enqueue(this.writeData);
        }
    }

    public void getIrInfo() {
        WriteRunnable writeRunnable = this.writeRunnable;
        if (writeRunnable == null) {
            return;
        }
        resetWriteData();
        if (KwManager.getIrInfo(this.writeData)) {
            writeRunnable.enqueue(this.writeData);
        }
    }

    public void getKeyByIndex(byte index) {
        WriteRunnable writeRunnable = this.writeRunnable;
        if (writeRunnable == null) {
            return;
        }
        resetWriteData();
        if (KwManager.getKeyByIndex(this.writeData, index)) {
            writeRunnable.enqueue(this.writeData);
        }
    }

    /**
     * Each stage callback stores its own code before notifying. Connecting sets 1, discovering
     * services 2, discovered services 3, enabling notify 4 and connected 5.
     */
    @Override
    public void onGattConnected(BluetoothGatt bluetoothGatt) {
        LogUtils.i("KwDevice onGattConnected");
        this.deviceStatus = 5;
        cancelTimer();
        notifyStatusListeners();
    }

    @Override
    public void onGattConnecting(BluetoothGatt bluetoothGatt) {
        cancelTimer();
        this.deviceStatus = 1;
        notifyStatusListeners();
    }

    /**
     * Unlike the other stage callbacks, this one leaves the timeout timer running.
     */
    @Override
    public void onGattDisconnected(BluetoothGatt bluetoothGatt) {
        this.deviceStatus = 0;
        notifyStatusListeners();
    }

    @Override
    public void onGattDiscoveredServices(BluetoothGatt bluetoothGatt) {
        cancelTimer();
        this.deviceStatus = 3;
        notifyStatusListeners();
    }

    @Override
    public void onGattDiscoveringServices(BluetoothGatt bluetoothGatt) {
        cancelTimer();
        this.deviceStatus = 2;
        notifyStatusListeners();
    }

    @Override
    public void onGattEnablingNotify(BluetoothGatt bluetoothGatt) {
        cancelTimer();
        this.deviceStatus = 4;
        notifyStatusListeners();
    }

    @Override
    public void onGattFindWriteCharacteristicSuccess(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        // Runs once per WriteRunnable, so later characteristic callbacks are ignored while one
        // exists. The runnable is set as the callback's write callback and the reader's write
        // listener before its thread starts.
        if (this.writeRunnable == null) {
            this.writeRunnable = new WriteRunnable(bluetoothGatt, bluetoothGattCharacteristic);
            this.gattCallback.writeCallback = this.writeRunnable;
            ReadRunnable readRunnable = this.gattCallback.dataQueue;
            if (readRunnable != null) {
                readRunnable.writeListener = this.writeRunnable;
            }

            // writes run on their own thread
            new Thread(this.writeRunnable).start();
        }
    }

    @Override
    public void onGattReConnect(BluetoothGatt bluetoothGatt) {
    }

    @Override
    public void onGattWriteCommandSuccess(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int i) {
    }

    public void prepareStartSearchIr() {
        WriteRunnable writeRunnable = this.writeRunnable;
        if (writeRunnable == null) {
            return;
        }
        resetWriteData();
        if (KwManager.prepareStartSearchIr(this.writeData)) {
            writeRunnable.enqueue(this.writeData);
        }
    }

    public void registerOnDeviceEventListener(DeviceEventListener deviceEventListener) {
        // Takes effect only if the callback already has a ReadRunnable; otherwise the listener is
        // dropped without notice.
        ReadRunnable readRunnable = this.gattCallback.dataQueue;
        if (readRunnable != null) {
            readRunnable.deviceListener = deviceEventListener;
        }
    }

    /**
     * Duplicates are ignored. A null argument never creates the list, but it is added once if the
     * list already exists.
     */
    public void registerRemoteDeviceConnectStatusListener(BaseKwDevice.DeviceStatusListener deviceStatusListener) {
        if (this.statusListeners == null && deviceStatusListener != null) {
            this.statusListeners = new LinkedList<>();
        }
        LinkedList<BaseKwDevice.DeviceStatusListener> linkedList = this.statusListeners;
        if (linkedList != null && !linkedList.contains(deviceStatusListener)) {
            this.statusListeners.add(deviceStatusListener);
        }
    }

    /**
     * Cancels any earlier timer and schedules GattTimeoutTask on a daemon Timer for 5000 ms. It
     * then sets status 1, notifies listeners and calls connectGatt with autoConnect false. Returns
     * whether a handle came back; on false the timer stays scheduled.
     */
    public boolean requestConnectGatt(Context context, BluetoothDevice bluetoothDevice) {
        cancelTimer();

        // the timeout task runs unless a later state change cancels the timer
        this.timer = new Timer(true);
        long timeoutMillis = 5000;
        this.timer.schedule(new GattTimeoutTask(this), timeoutMillis);
        this.deviceStatus = 1;
        notifyStatusListeners();

        BluetoothGatt connectGatt = bluetoothDevice.connectGatt(context, false, this.gattCallback);
        this.gatt = connectGatt;
        if (connectGatt != null) {
            LogUtils.i("KwDevice requestConnectGatt success name=" + bluetoothDevice.getName() + ",macAddress=" + bluetoothDevice.getAddress());
            return true;
        }
        return false;
    }

    public void resumeBigDataSend() {
        WriteRunnable writeRunnable = this.writeRunnable;
        if (writeRunnable == null) {
            return;
        }
        // Re-enqueues whatever findPendingBigData returns, without a fresh buffer or a KwManager
        // call.
        WriteObvabexData findPendingBigData = writeRunnable.findPendingBigData();
        LogUtils.i("WriteRunnable resumeBigDataSend");
        writeRunnable.enqueue(findPendingBigData);
    }

    public void saveIrNormalMap() {
        WriteRunnable writeRunnable = this.writeRunnable;
        if (writeRunnable == null) {
            return;
        }
        resetWriteData();
        if (KwManager.saveIrNormalMap(this.writeData)) {
            writeRunnable.enqueue(this.writeData);
        }
    }

    /**
     * KwManager turns the key list into one payload inside writeData, and a non-empty payload goes
     * to sendBigDataFrames. This runs even without a writer, and sendBigDataFrames then returns
     * early.
     */
    public void sendBigData(int remoteIndex, byte[] irKeyList, boolean demoMode) {
        resetWriteData();
        if (KwManager.irDataBurstification(this.writeData, irKeyList, demoMode)) {
            byte[] data = this.writeData.getData();
            if (data != null && data.length > 0) {
                LogUtils.i("KwDevice ---------------BIG DATA -----------------");
                LogUtils.i("KwDevice macAddress=" + this.macAddress);
                LogUtils.i("KwDevice remoteDeviceName=" + this.remoteDeviceName);
                LogUtils.i("KwDevice ---------------BIG DATA -----------------");
                sendBigDataFrames(data, remoteIndex);
            }
        }
    }

    /**
     * Same flow as sendBigData, but the payload is built from a protocol and vendor object and
     * logged in hex.
     */
    public void sendBigDataByProtocol(int index, Protocol protocol, Vendor obj, boolean demoMode) {
        resetWriteData();
        if (KwManager.irDataBurstificationByObj(this.writeData, protocol, obj, demoMode)) {
            byte[] data = this.writeData.getData();
            if (data != null && data.length > 0) {
                LogUtils.logHex(data);
                LogUtils.i("KwDevice ---------------BIG DATA -----------------");
                LogUtils.i("KwDevice macAddress=" + this.macAddress);
                LogUtils.i("KwDevice remoteDeviceName=" + this.remoteDeviceName);
                LogUtils.i("KwDevice ---------------BIG DATA -----------------");
                sendBigDataFrames(data, index);
            }
        }
    }

    /**
     * Only an existing writer receives the flag, so a call made before the write characteristic is
     * found is lost.
     */
    public void setMuteLongPress(boolean muteLongPress) {
        WriteRunnable writeRunnable = this.writeRunnable;
        if (writeRunnable != null) {
            writeRunnable.muteLongPress = muteLongPress;
        }
    }

    /**
     * Creates an empty list when none exists and the argument is non-null, then removes the
     * listener if present. Removing an absent listener does nothing.
     */
    public void unregisterRemoteDeviceConnectStatusListener(BaseKwDevice.DeviceStatusListener deviceStatusListener) {
        if (this.statusListeners == null && deviceStatusListener != null) {
            this.statusListeners = new LinkedList<>();
        }
        LinkedList<BaseKwDevice.DeviceStatusListener> linkedList = this.statusListeners;
        if (linkedList != null && linkedList.contains(deviceStatusListener)) {
            this.statusListeners.remove(deviceStatusListener);
        }
    }

    public KwDevice(String remoteDeviceName, String macAddress) {
        // Chains to the no-arg constructor so the callback wiring is in place before the name and
        // address are set.
        this();
        this.remoteDeviceName = remoteDeviceName;
        this.macAddress = macAddress;
    }
}
