package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the BLE remote control. It is bonded and connected to the default adapter under a
 * name DeviceNameFilter accepts, and on connectGatt offers service 0x1920 (notify 0x2b00 with its
 * 0x2902 descriptor, write 0x2b01) and the battery service, through Robolectric's
 * ShadowBluetoothGatt. It answers the frames of ProtocolLibraryShadow's layout the way the remote
 * does: a command with the same type, a big-data request with 5, a loss check with 9 or with 8
 * and the bitmap of missing frames, the version request with its version bytes, and the
 * key-upload start acknowledgement (23) with its key packets and 21, and an upload loss report
 * (24) with the packets its bitmap names and 21 again.
 *
 * <p>Robolectric runs GATT callbacks inside the call that causes them; a remote answers later.
 * So the app's callback is reached only through this remote's own "air" thread, in order, a few
 * milliseconds after each request.
 */
public final class FakeRemote {
    public static final String NAME = "BT045Q Remote";
    public static final String ADDRESS = "A4:C1:38:04:5F:01";
    public static final UUID SERVICE = UUID.fromString("00001920-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("00002b00-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("00002b01-0000-1000-8000-00805f9b34fb");
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
    static final int DELAY_MS = 25;

    public final BluetoothDevice device;
    /** Type of every frame the app wrote, in order. */
    public final List<Integer> received = Collections.synchronizedList(new ArrayList<>());
    /** Frame indexes of every frame-data packet that arrived, in order. */
    public final List<Integer> framesReceived = Collections.synchronizedList(new ArrayList<>());
    /** Version bytes answered to a version request. */
    public final byte[] version = {0x1A, 0x2B, 0x3C, 0x4D, 0x5E, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A, 0x0B};
    public int battery = 90;
    /** When false the remote takes the GATT connection but never brings the link up. */
    public boolean answersConnect = true;

    private final ScheduledExecutorService air = Executors.newSingleThreadScheduledExecutor();
    private final Set<Integer> dropOnce = Collections.synchronizedSet(new HashSet<>());
    private final Set<Integer> transferFrames = new TreeSet<>();
    private int transferFrameCount;
    private byte[][] keyPackets = new byte[0][];
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    private FakeRemote(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * Pairs a new remote with the default adapter, as the box's Bluetooth settings would.
     */
    public static FakeRemote pair(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        FakeRemote remote = new FakeRemote(adapter.getRemoteDevice(ADDRESS));
        ShadowBluetoothDevice shadow = shadowOf(remote.device);
        shadow.setName(NAME);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        shadow.setConnected(true);
        shadow.setGattConnectionInterceptor(remote::onGattConnection);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(remote.device)));
        return remote;
    }

    private void onGattConnection(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattService batteryService = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        level.setValue(new byte[]{(byte) battery});
        batteryService.addCharacteristic(level);
        shadow.addDiscoverableService(service);
        shadow.addDiscoverableService(batteryService);
        shadow.allowCharacteristicNotification(notifyCharacteristic);
        gatt = newGatt;
        notify = notifyCharacteristic;
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Air());
        if (answersConnect) {
            later(() -> app.onConnectionStateChange(newGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        }
    }

    /** The next frame-data or key-upload packet with this index is lost on the way. */
    public void dropFrame(int index) {
        dropOnce.add(index);
    }

    /** Sends a bare event frame of this type, e.g. 11/12 mute key press/release. */
    public void send(int type) {
        byte[] frame = frame(type);
        later(() -> deliver(frame));
    }

    /**
     * Starts a key upload (20); the packets (116 key bytes each) follow the app's 23, then 21.
     */
    public void uploadKey(byte[]... keyBytes) {
        keyPackets = keyBytes;
        send(20);
    }

    /** The link drops: GATT reports the disconnect. */
    public void disconnect() {
        shadowOf(device).setConnected(false);
        later(() -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
    }

    public int count(int type) {
        synchronized (received) {
            return Collections.frequency(received, type);
        }
    }

    public void shutdown() {
        air.shutdownNow();
    }

    private void handle(byte[] bytes) {
        if (bytes.length < 2 || (bytes[0] & 0xFF) != ProtocolLibraryShadow.SYNC) {
            return;
        }
        int type = bytes[1];
        received.add(type);
        switch (type) {
            case 5:
                transferFrameCount = ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
                transferFrames.clear();
                reply(frame(5));
                break;
            case 6:
                int index = ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
                if (!dropOnce.remove(index)) {
                    framesReceived.add(index);
                    transferFrames.add(index);
                }
                break;
            case 7:
                reply(lossReport());
                break;
            case 1:
                byte[] versionFrame = frame(1);
                System.arraycopy(version, 0, versionFrame, 4, version.length);
                reply(versionFrame);
                break;
            case 2:
                byte[] batteryFrame = frame(2);
                batteryFrame[2] = (byte) battery;
                reply(batteryFrame);
                break;
            case 18:
                byte[] irFrame = frame(18);
                for (int i = 2; i < 20; i++) {
                    irFrame[i] = (byte) i;
                }
                reply(irFrame);
                break;
            case 23:
                for (int i = 0; i < keyPackets.length; i++) {
                    if (!dropOnce.remove(i)) {
                        reply(keyPacket(i));
                    }
                }
                reply(frame(21));
                break;
            case 24:
                long lost = 0;
                for (int i = 3; i < 11; i++) {
                    lost = (lost << 8) | (bytes[i] & 0xFF);
                }
                for (int i = 0; i < keyPackets.length; i++) {
                    if ((lost & (1L << i)) != 0) {
                        reply(keyPacket(i));
                    }
                }
                if (lost != 0) {
                    reply(frame(21));
                }
                break;
            case 10: case 13: case 14: case 15: case 16: case 19:
                reply(frame(type));
                break;
            default:
                // 25 is an acknowledgement; nothing follows it.
                break;
        }
    }

    private byte[] keyPacket(int index) {
        byte[] packet = new byte[120];
        packet[0] = (byte) ProtocolLibraryShadow.SYNC;
        packet[1] = 22;
        packet[2] = 1;
        packet[3] = (byte) index;
        System.arraycopy(keyPackets[index], 0, packet, 4, Math.min(116, keyPackets[index].length));
        return packet;
    }

    private byte[] lossReport() {
        for (int frameIndex = 0; frameIndex < transferFrameCount; frameIndex++) {
            if (!transferFrames.contains(frameIndex)) {
                int block = frameIndex / 64;
                byte[] report = frame(8);
                report[4] = (byte) block;
                for (int i = block * 64; i < Math.min(transferFrameCount, block * 64 + 64); i++) {
                    if (!transferFrames.contains(i)) {
                        int bit = i - block * 64;
                        report[5 + bit / 8] |= (byte) (1 << (bit % 8));
                    }
                }
                return report;
            }
        }
        return frame(9);
    }

    private static byte[] frame(int type) {
        byte[] frame = new byte[20];
        frame[0] = (byte) ProtocolLibraryShadow.SYNC;
        frame[1] = (byte) type;
        return frame;
    }

    private void reply(byte[] frame) {
        later(() -> deliver(frame));
    }

    private void deliver(byte[] value) {
        if (!shadowOf(gatt).isClosed()) {
            notify.setValue(value);
            app.onCharacteristicChanged(gatt, notify);
        }
    }

    private void later(Runnable step) {
        air.schedule(() -> {
            try {
                step.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Sits between ShadowBluetoothGatt and the app's callback: each answer reaches the app later,
     * on the air thread, and each written frame is handled by the remote after its acknowledgement.
     */
    private final class Air extends BluetoothGattCallback {
        private boolean closed() {
            return shadowOf(gatt).isClosed();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            later(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            later(() -> { if (!closed()) app.onServicesDiscovered(g, status); });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            later(() -> { if (!closed()) app.onDescriptorWrite(g, descriptor, status); });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            later(() -> { if (!closed()) app.onMtuChanged(g, mtu, status); });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            later(() -> { if (!closed()) app.onCharacteristicRead(g, characteristic, status); });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] written = Arrays.copyOf(characteristic.getValue(), characteristic.getValue().length);
            BluetoothGattCharacteristic echo = new BluetoothGattCharacteristic(characteristic.getUuid(),
                    characteristic.getProperties(), characteristic.getPermissions());
            echo.setValue(written);
            later(() -> {
                if (!closed()) {
                    app.onCharacteristicWrite(g, echo, status);
                    handle(written);
                }
            });
        }
    }
}
