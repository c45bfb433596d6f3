/*
 * Collects what a manager delivers to a listener slot: each callback becomes a short text event,
 * each connection status is kept as an int, and the last uploaded key buffer is stored. Callbacks
 * can arrive on other threads while a test polls, so both lists are synchronized and keyData is
 * volatile.
 */
package com.obvabex.bt045q;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.bluetooth.GattDeviceWrapper;
import listener.DeviceEventListener;
import listener.GattConnectListener;

/** Records what KwManager hands to a listener slot. */
public final class Recorder implements DeviceEventListener, GattConnectListener {
    /**
     * Each entry is the callback name plus sizes or values where the callback has them. For
     * example, onCheckIrData with a 9-row array and 18 bytes records "checkIrData 9 18". Payload
     * contents are not kept here.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    public final List<Integer> statuses = Collections.synchronizedList(new ArrayList<>());
    public volatile byte[] keyData;

    public boolean has(String event) {
        return events.contains(event);
    }

    /**
     * A synchronized list guards single calls only, and frequency iterates the whole list, so the
     * list's own lock is held to stop a callback from adding mid-count.
     */
    public int count(String event) {
        synchronized (events) {
            return Collections.frequency(events, event);
        }
    }

    @Override
    public void onDeviceGattConnectStatus(int deviceStatus, GattDeviceWrapper device) {
        statuses.add(deviceStatus);
    }

    @Override
    public void onBattery(int battery, int status, String remoteDeviceName, String macAddress) {
        events.add("battery " + battery);
    }

    @Override
    public void onBigDataSendComplete() {
        events.add("bigDataSendComplete");
    }

    @Override
    public void onCheckIrData(int[][] irCheck, byte[] msgBytes) {
        events.add("checkIrData " + irCheck.length + " " + msgBytes.length);
    }

    @Override
    public void onCleanIrNormalMapSuccess() {
        events.add("cleanIrNormalMap");
    }

    @Override
    public void onDeviceVersion(byte[] msgBytes, String remoteDeviceName, String macAddress) {
        events.add("deviceVersion " + msgBytes.length);
    }

    @Override
    public void onDisableBleKeySuccess() {
        events.add("disableBleKey");
    }

    @Override
    public void onEnableBleKeySuccess() {
        events.add("enableBleKey");
    }

    @Override
    public void onGetKeySuccess() {
        events.add("getKey");
    }

    @Override
    public void onKeyCodeStatus(int keyCode, int status) {
        events.add("keyCodeStatus " + keyCode + " " + status);
    }

    @Override
    public void onSaveIrNormalMapSuccess() {
        events.add("saveIrNormalMap");
    }

    @Override
    public void onStartSearchIrSuccess() {
        events.add("startSearchIr");
    }

    @Override
    public void onUpLoadKeyData(byte[] msgBytes) {
        events.add("upLoadKeyData");
    }

    @Override
    public void onUpLoadKeyDataLost(int checkLength, long byteSum) {
        events.add("upLoadKeyDataLost");
    }

    @Override
    public void onUpLoadKeyDataStart() {
        events.add("upLoadKeyDataStart");
    }

    @Override
    public void onUpLoadKeyDataSucess(byte[] msgBytes) {
        // Copies the bytes so the recorded buffer stays as delivered even if the caller reuses its
        // array.
        keyData = msgBytes.clone();
        events.add("upLoadKeyDataSucess");
    }
}
