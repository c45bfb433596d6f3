/*
 * Drives the remote link under Robolectric: a paired remote is connected through KwManager,
 * commands and big IR transfers go out through KwDevice's queues, and the test checks the types
 * the remote receives and the callbacks a Recorder captures. Most tests start from connect(), then
 * compare only their own traffic by slicing remote.received from a saved size. Other tests drive
 * ReadRunnable, WriteRunnable, the GATT callback and the input-device service connection directly.
 * The last test checks that destroy clears the singletons so a new instance can connect again.
 */
package com.obvabex.bt045q;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.IBluetoothInputDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.obvabex.bt045q.bean.Protocol;
import com.obvabex.bt045q.bean.Vendor;
import com.obvabex.bt045q.gatt.KwBluetoothGattCallback;
import com.obvabex.bt045q.gatt.KwDevice;
import com.obvabex.bt045q.gatt.KwGattManager;
import com.obvabex.bt045q.gatt.runnable.bean.WriteObvabexData;
import com.obvabex.bt045q.manager.KwManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.bluetooth.GattDeviceManager;
import app.obvabex.write.ReadRunnable;
import app.obvabex.write.WriteRunnable;
import hdmi.HdmiManager;
import irdb.IrDbManager;
import r2.GattTask;

public class RemoteLinkTest extends HostTest {

    /**
     * Returns only when the device exists at status 5, type 1 (the version request, as the
     * command-order test shows) was received exactly once, and the write cache is empty. This
     * keeps replies to setup traffic out of a test's recorder.
     */
    private KwManager connect() {
        pairRemote();
        KwManager kwManager = KwManager.getInstance(app);
        until("remote ready", () -> kwManager.getBleDeivce() != null && kwManager.getBleDeivce().getConnectStatus() == 5
                && remote.count(1) == 1 && kwManager.getBleDeivce().device.writeRunnable.cacheQueue.isEmpty());
        return kwManager;
    }

    /**
     * Boot pair, 560 marks, a 560 or 1690 space for 0 or 1, 16 + 8 + 8 bits and one end mark. At
     * two pulses per bit that makes 2 + 32 × 2 + 1 = 67 pulses per key, the figure the big-data
     * size check uses.
     */
    private static Protocol nec() {
        Protocol protocol = new Protocol();
        protocol.setCarrier_frequency(38000);
        protocol.setBoot_code("9000,4500");
        protocol.setHigh_level_0("560");
        protocol.setLow_level_0("560");
        protocol.setHigh_level_1("560");
        protocol.setLow_level_1("1690");
        protocol.setUser_code_bit_number(16);
        protocol.setData_code_bit_number(8);
        protocol.setData_inverse_code_bit_number(8);
        protocol.setEnd_code("560");
        return protocol;
    }

    /**
     * The four key codes set here are the 4 keys counted in the big-data size check.
     */
    private static Vendor lg() {
        Vendor vendor = new Vendor();
        vendor.setBrand("LG");
        vendor.setCustomer_code("0xFB04");
        vendor.setVol_inc("0x02");
        vendor.setVol_dec("0x03");
        vendor.setTv("0x08");
        vendor.setMute("0x09");
        return vendor;
    }

    @Test
    public void scanFindsThePairedRemoteAndConnectsThroughEveryStep() {
        KwManager kwManager = KwManager.getInstance(app);
        Recorder recorder = new Recorder();
        kwManager.registerServiceGattConnectStatusListener(recorder);
        pairRemote();
        until("status 5", () -> recorder.statuses.contains(5));
        List<Integer> steps = new ArrayList<>(recorder.statuses);
        // Status 1 can repeat while connecting, so it is dropped before the first four remaining
        // statuses are checked for strict order.
        steps.removeIf(status -> status == 1);
        assertEquals(Arrays.asList(2, 3, 4, 5), steps.subList(0, 4));
        KwDevice device = kwManager.getBleDeivce().device;
        // onMtuChanged and onCharacteristicRead clear the last two tasks; the version is asked.
        until("tasks answered", () -> device.gattCallback.dataQueue.pendingTasks.isEmpty() && remote.count(1) == 1);
        assertFalse(shadowOf(device.gatt).isClosed());
    }

    @Test
    public void connectedScreenDisablesTheRemoteKeysAndTakesItsVersion() {
        pairRemote();
        MainActivity activity = start(MainActivity.class);
        // Type 15 is the disable-keys command, by the order the command test asserts.
        until("keys disabled and version read", () -> remote.count(15) > 0 && !activity.kwManager.getRcuVersion().isEmpty());
        // The expected user code 1A2B3 is the first five characters of the expected version text.
        assertEquals("1A2B3", activity.kwManager.getUserCode());
        assertEquals("1A2B3C4D5E0102030405060708090A0B", activity.kwManager.getRcuVersion());

        // The screen records 11 as a mute press and 12 as a release, in that order.
        remote.send(11);
        until("mute pressed", () -> activity.muteKeyStatus == 11);
        remote.send(12);
        until("mute released", () -> activity.muteKeyStatus == 12);
    }

    @Test
    public void aGattRequestLeftUnansweredForThreeSecondsIsIssuedAgain() throws Exception {
        AtomicInteger issued = new AtomicInteger();
        ReadRunnable queue = new ReadRunnable();
        new Thread(queue).start();
        try {
            // needsTimer counts each time the queue issues the task. Returning true leaves the
            // task waiting for an answer that never comes.
            queue.enqueueCommand(new GattTask(3, null) {
                @Override
                public boolean needsTimer() {
                    issued.incrementAndGet();
                    return true;
                }
            });
            // At 1.5 s only the first issue has happened. By 4 s the 3-second wait has run out
            // once and the task was issued again, yet it still stays pending.
            Thread.sleep(1500);
            assertEquals(1, issued.get());
            Thread.sleep(2500);
            assertEquals(2, issued.get());
            assertEquals(1, queue.pendingTasks.size());
        } finally {
            // Stops the loop and cancels what is pending, so no reissue runs after the test ends.
            queue.running = false;
            queue.pendingTasks.forEach(GattTask::cancel);
        }
    }

    @Test
    public void aReadThatCouldNotBeIssuedLetsTheNextReadGo() {
        AtomicInteger issued = new AtomicInteger();
        ReadRunnable queue = new ReadRunnable();
        new Thread(queue).start();
        try {
            for (int i = 0; i < 2; i++) {
                // Returning false says the read could not be issued. If the queue still waited on
                // it, issued would stay at 1 and the wait below would fail.
                queue.enqueueCommand(new GattTask(4, null) {
                    @Override
                    public boolean needsTimer() {
                        issued.incrementAndGet();
                        return false;
                    }
                });
            }
            until("both reads issued", () -> issued.get() == 2);
        } finally {
            queue.running = false;
        }
    }

    @Test
    public void everyCommandIsWrittenInTurnAndItsReplyClearsTheCache() {
        KwManager kwManager = connect();
        Recorder recorder = new Recorder();
        kwManager.registerToAcitivityOnDeviceEventListener(recorder);
        KwDevice device = kwManager.getBleDeivce().device;
        // Saved so that only writes made from here on are compared.
        int before = remote.received.size();

        device.disableBleKey();
        device.enableBleKey();
        device.prepareStartSearchIr();
        device.saveIrNormalMap();
        device.cleanIrNormalMap();
        device.getBatteryInfo();
        device.getIrInfo();
        device.getKeyByIndex((byte) 3);
        device.getDeviceVersion();

        until("all replies", () -> recorder.events.size() >= 9);
        // Types go out in call order: disable 15, enable 16, search 13, save 10, clean 14, battery
        // 2, IR info 18, key 19, version 1. The events confirm each reply was handled in that same
        // order.
        assertEquals(Arrays.asList(15, 16, 13, 10, 14, 2, 18, 19, 1), remote.received.subList(before, before + 9));
        assertEquals(Arrays.asList("disableBleKey", "enableBleKey", "startSearchIr", "saveIrNormalMap", "cleanIrNormalMap",
                "battery 90", "checkIrData 9 18", "getKey", "deviceVersion 16"), recorder.events);
        // Each command stays cached until its reply removes it, so the cache empties only after
        // all nine replies.
        until("cache empty", () -> device.writeRunnable.cacheQueue.isEmpty());
    }

    @Test
    public void bigDataGoesAsRequestFramesAndLossCheck() {
        KwManager kwManager = connect();
        Recorder recorder = new Recorder();
        kwManager.registerToAcitivityOnDeviceEventListener(recorder);
        int before = remote.received.size();

        kwManager.getBleDeivce().device.sendBigDataByProtocol(0, nec(), lg(), false);

        until("complete", () -> recorder.has("bigDataSendComplete"));
        List<Integer> sent = remote.received.subList(before, remote.received.size());
        int frames = remote.framesReceived.size();
        // 4 keys of 67 NEC pulses, 2 bytes each, plus a 2-byte header each and 2 in front: 546 bytes.
        assertEquals((546 + 15) / 16, frames);
        // The transfer opens with type 5 and closes with the type 7 loss check, so no frame
        // follows the check.
        assertEquals(5, (int) sent.get(0));
        assertEquals(7, (int) sent.get(sent.size() - 1));
        // Frames carry their index, 0 to frames - 1, and arrive in that order.
        for (int i = 0; i < frames; i++) {
            assertEquals(i, (int) remote.framesReceived.get(i));
        }
    }

    @Test
    public void lostFramesAreResentFromTheBitmapThenCheckedAgain() {
        KwManager kwManager = connect();
        Recorder recorder = new Recorder();
        kwManager.registerToAcitivityOnDeviceEventListener(recorder);
        remote.dropFrame(0);
        remote.dropFrame(3);
        remote.dropFrame(20);

        kwManager.getBleDeivce().device.sendBigDataByProtocol(0, nec(), lg(), false);

        until("complete", () -> recorder.has("bigDataSendComplete"));
        List<Integer> frames = remote.framesReceived;
        // After the first check reports 0, 3 and 20 missing, only those three are resent, in
        // ascending order, at the end.
        assertEquals(Arrays.asList(0, 3, 20), frames.subList(frames.size() - 3, frames.size()));
        // A second check follows the resend. Once the transfer finishes, no pending data is left
        // behind.
        assertEquals(2, remote.count(7));
        assertNull(kwManager.getBleDeivce().device.writeRunnable.pendingData);
    }

    @Test
    public void aLossInTheSecondBlockOfSixtyFourFramesIsResentThenCheckedAgain() {
        KwManager kwManager = connect();
        Recorder recorder = new Recorder();
        kwManager.registerToAcitivityOnDeviceEventListener(recorder);
        // With 32-bit codes each key has 2 + 96 × 2 + 1 = 195 pulses. That gives 4 × (195 × 2 + 2)
        // + 2 = 1570 bytes, or 99 frames, so frame 70 falls in the second block of 64.
        Protocol longCodes = nec();
        longCodes.setUser_code_bit_number(32);
        longCodes.setData_code_bit_number(32);
        longCodes.setData_inverse_code_bit_number(32);
        remote.dropFrame(70);

        kwManager.getBleDeivce().device.sendBigDataByProtocol(0, longCodes, lg(), false);

        until("complete", () -> recorder.has("bigDataSendComplete"));
        List<Integer> frames = remote.framesReceived;
        // More than 70 frames received means frame 70 was skipped in the first pass, and the last
        // frame is its resend.
        assertTrue(frames.size() > 64 + 6);
        assertEquals(70, (int) frames.get(frames.size() - 1));
        assertEquals(2, remote.count(7));
    }

    @Test
    public void aSecondRequestWaitsForTheFirstAndIsSentThreeSecondsLater() {
        KwManager kwManager = connect();
        Recorder recorder = new Recorder();
        kwManager.registerToAcitivityOnDeviceEventListener(recorder);
        KwDevice device = kwManager.getBleDeivce().device;

        device.sendBigDataByProtocol(0, nec(), lg(), false);
        // Requested while the first transfer is still running.
        device.sendBigDataByProtocol(1, nec(), lg(), false);

        until("first complete", () -> recorder.count("bigDataSendComplete") == 1);
        // Only one type 5 request had gone out when the first transfer finished, so the second was
        // held back.
        assertEquals(1, remote.count(5));
        long firstDone = System.currentTimeMillis();
        until("second complete", () -> recorder.count("bigDataSendComplete") == 2);
        // Allows 100 ms of slack under the 3-second gap.
        assertTrue(System.currentTimeMillis() - firstDone >= 2900);
        List<Integer> received = remote.received;
        // The second request's type 5 comes after the first transfer's type 7 check.
        assertTrue(received.lastIndexOf(5) > received.indexOf(7));
    }

    @Test
    public void cacheRemovalTakesOnlyTheFirstEntryOfTheType() {
        KwManager.getInstance(app);
        WriteRunnable writeRunnable = new WriteRunnable(null, null);
        WriteObvabexData first = new WriteObvabexData(new byte[1024], "", "");
        WriteObvabexData other = new WriteObvabexData(new byte[1024], "", "");
        WriteObvabexData second = new WriteObvabexData(new byte[1024], "", "");
        // The builders give first and second type 15 and other type 16, which is what the removal
        // below matches on.
        KwManager.disableBleKey(first);
        KwManager.enableBleKey(other);
        KwManager.disableBleKey(second);
        writeRunnable.cacheQueue.addAll(Arrays.asList(first, other, second));

        writeRunnable.removeCacheDataByType(15);

        // Only the earliest type-15 entry goes; the later one and the order of the rest stay.
        assertEquals(Arrays.asList(other, second), writeRunnable.cacheQueue);
    }

    /**
     * Each packet is filled with one value, so every byte of the assembled buffer shows which
     * packet it came from.
     */
    private static byte[] keyPacket(int fill) {
        byte[] bytes = new byte[116];
        Arrays.fill(bytes, (byte) fill);
        return bytes;
    }

    @Test
    public void keyUploadAssemblesThe680ByteBufferAndAcknowledges() {
        KwManager kwManager = connect();
        Recorder recorder = new Recorder();
        kwManager.registerToAcitivityOnDeviceEventListener(recorder);

        remote.uploadKey(keyPacket(1), keyPacket(2), keyPacket(3), keyPacket(4), keyPacket(5), keyPacket(6));
        // Type 25 is the acknowledgement the remote counts.
        until("upload success", () -> recorder.keyData != null && remote.count(25) == 1, 50);
        byte[] expected = new byte[680];
        for (int i = 0; i < 680; i++) {
            // Six packets of 116 bytes make 696, but the buffer holds 680, so packet 6 supplies
            // only bytes 580 to 679. For example, i = 600 gives 600 / 116 + 1 = 6.
            expected[i] = (byte) (i / 116 + 1);
        }
        assertArrayEquals(expected, recorder.keyData);
        // A clean upload brings no lost report (type 24).
        assertEquals(0, remote.count(24));
    }

    @Test
    public void keyUploadWithAnEmptySlotReportsLost() {
        KwManager kwManager = connect();
        Recorder recorder = new Recorder();
        kwManager.registerToAcitivityOnDeviceEventListener(recorder);

        // The second packet is all zero, and seven packets are offered.
        remote.uploadKey(keyPacket(1), keyPacket(0), keyPacket(3), keyPacket(4), keyPacket(5), keyPacket(6), keyPacket(7));
        until("lost reported", () -> remote.count(24) == 1, 50);
        // The upload must end in one lost report, with no data callback, no key buffer and no
        // acknowledgement.
        assertFalse(recorder.has("upLoadKeyData"));
        assertNull(recorder.keyData);
        assertEquals(0, remote.count(25));
    }

    @Test
    public void keyUploadReportsALostPacketAndPutsItsResendInItsOwnSlot() {
        KwManager kwManager = connect();
        Recorder recorder = new Recorder();
        kwManager.registerToAcitivityOnDeviceEventListener(recorder);
        // The third packet is dropped on first send.
        remote.dropFrame(2);

        remote.uploadKey(keyPacket(1), keyPacket(2), keyPacket(3), keyPacket(4), keyPacket(5), keyPacket(6));
        until("upload success", () -> recorder.keyData != null && remote.count(25) == 1, 50);
        assertEquals(1, remote.count(24));
        // The resent packet lands in slot 2, so every byte still equals i / 116 + 1.
        for (int i = 0; i < 680; i++) {
            assertEquals("byte " + i, i / 116 + 1, recorder.keyData[i]);
        }
    }

    @Test
    public void disconnectOnAnotherScreenShowsNoticeAndReturnsToMain() {
        pairRemote();
        DeviceLearningFailedActivity activity = start(DeviceLearningFailedActivity.class);
        until("connected", activity::isDeviceConnected);

        remote.disconnect();

        until("back to main", () -> activity.isFinishing());
        // A disconnect outside the main screen shows the disconnect toast, finishes this screen,
        // starts MainActivity and empties the device list.
        assertEquals(app.getString(R.string.remote_control_disconnected), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.kwManager.getDevices().isEmpty());
    }

    @Test
    public void inputProfileDisconnectBroadcastRemovesTheDevice() {
        KwManager kwManager = connect();
        Recorder recorder = new Recorder();
        kwManager.registerServiceGattConnectStatusListener(recorder);
        KwDevice device = kwManager.getBleDeivce().device;

        Intent intent = new Intent("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED");
        intent.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, remote.device);
        // The input-profile broadcast carries the disconnected state for this remote.
        app.sendBroadcast(intent);

        until("removed", () -> kwManager.getDevices().isEmpty());
        assertTrue(recorder.statuses.contains(0));
        assertEquals(0, device.getDeviceStatus());
        // Removal reports status 0, sets the device to 0 and drops its write queue.
        assertNull(device.writeRunnable);
    }

    @Test
    public void aConnectionThatNeverComesUpTimesOutAfterFiveSeconds() {
        KwManager kwManager = KwManager.getInstance(app);
        Recorder recorder = new Recorder();
        kwManager.registerServiceGattConnectStatusListener(recorder);
        // The remote never answers the connect, so status 1 is never followed by 2.
        pairRemote().answersConnect = false;

        until("connecting", () -> recorder.statuses.contains(1));
        long started = System.currentTimeMillis();
        until("timeout", () -> recorder.statuses.contains(-1));
        // Allows 500 ms of slack under the five-second timeout, which reports -1 and leaves no
        // device.
        assertTrue(System.currentTimeMillis() - started >= 4500);
        assertNull(kwManager.getBleDeivce());
    }

    @Test
    public void aGattFailureBeforeAnyListenerIsSetIsPassedOver() {
        KwBluetoothGattCallback callback = new KwBluetoothGattCallback();
        callback.deviceStatus = 1;
        // Status 257 with a null gatt and no listener must return without throwing. The test
        // passes by finishing.
        callback.onConnectionStateChange(null, 257, BluetoothProfile.STATE_DISCONNECTED);
    }

    @Test
    public void theInputServiceConnectsOnlyBondedDevicesTheFilterAccepts() {
        KwManager kwManager = KwManager.getInstance(app);
        GattDeviceManager deviceManager = ReflectionHelpers.getField(kwManager, "kwBluetoothGattManager");
        KwGattManager gattManager = deviceManager.gattManager;
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice keyboard = adapter.getRemoteDevice("11:22:33:44:55:66");
        // A bonded device named "Keyboard", which the binder below reports as connected.
        shadowOf(keyboard).setName("Keyboard");
        shadowOf(adapter).setBondedDevices(Collections.singleton(keyboard));
        Binder binder = new Binder();
        // Attaching the interface makes the binder hand back this local stub instead of a remote
        // proxy.
        binder.attachInterface(new IBluetoothInputDevice() {
            @Override
            public int getConnectionState(BluetoothDevice device) {
                return BluetoothProfile.STATE_CONNECTED;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        }, IBluetoothInputDevice.DESCRIPTOR);
        // Lets the manager read the shadow adapter's bonded set.
        gattManager.bluetoothAdapter = adapter;

        gattManager.serviceConnection.onServiceConnected(null, binder);

        // The filter turns the keyboard away, so it is neither connecting nor connected.
        assertTrue(gattManager.connectingDevices.isEmpty());
        assertTrue(gattManager.connectedDevices.isEmpty());
    }

    @Test
    public void destroyTearsDownAndTheNextInstanceConnectsAfresh() {
        KwManager first = connect();
        KwDevice device = first.getBleDeivce().device;

        first.destroy();

        assertNull(GattDeviceManager.instance);
        assertNull(HdmiManager.instance);
        assertNull(IrDbManager.instance);
        // Destroy clears the three singletons, sets the device to 0 and nulls the device list.
        assertEquals(0, device.getDeviceStatus());
        assertNull(first.getDevices());

        KwManager second = KwManager.getInstance(app);
        assertNotSame(first, second);
        // A new instance is built and connects the still-paired remote from scratch.
        until("reconnected", () -> second.getBleDeivce() != null && second.getBleDeivce().getConnectStatus() == 5);
    }
}
