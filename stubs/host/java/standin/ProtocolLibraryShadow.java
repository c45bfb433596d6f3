package standin;

import com.obvabex.bt045q.bean.Protocol;
import com.obvabex.bt045q.bean.Vendor;
import com.obvabex.bt045q.gatt.runnable.bean.ReadObvabexData;
import com.obvabex.bt045q.gatt.runnable.bean.WriteObvabexData;
import com.obvabex.bt045q.manager.KwManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import app.obvabex.data.BaseObvabexData;

/**
 * Stand-in for the remote's protocol library (the native library "irlearn" behind KwManager's
 * native methods), registered as a Robolectric shadow: it skips KwManager's System.loadLibrary
 * and frames, parses and burstifies in Java. Like the native code, it writes a packet's bytes and
 * type straight into the data object's fields.
 *
 * <p>Frame layout (this stand-in's own): every frame is {@code [0] 0xA5, [1] type, [2..] data}.
 * Commands from the app are 20 bytes, zero-padded, except frame data (type 6), which is 4 + the
 * frame's bytes.
 * <ul>
 * <li>5 big-data request: [2..3] frame count, [4..5] 64-frame block count, [6..7] byte count</li>
 * <li>6 frame: [2..3] frame index, [4..] the frame</li>
 * <li>19 key by index: [2] index; 24 upload lost: [2] check length, [3..10] byte sum</li>
 * <li>1 version, 2 battery, 7 loss check, 10 save map, 13 start IR search, 14 clean map,
 * 15/16 disable/enable keys, 18 IR info, 23/25 upload start/success acknowledgements: no data</li>
 * </ul>
 * Notifications from the remote are 20 bytes: 1 version [4..19]; 2 battery [2] level,
 * [3] status; 8 lost frames [4] block, [5..12] bitmap (bit j of byte i is frame block*64+i*8+j);
 * 18 IR info [2..19], nine (key, code) pairs; other types carry no data. Key-upload packets are
 * 120 bytes and are not parsed: [1] 22, [2] IR index, [3] packet index, [4..119] key bytes.
 *
 * <p>Burst (big data) from a Protocol and Vendor: [0] carrier kHz, [1] key count, then per key
 * (volume up, volume down, power, mute) its slot, its pulse count and the pulses as 16-bit
 * microsecond durations: the boot pair, the customer code's user_code_bit_number bits, the key
 * code's data_code_bit_number bits (then their inverse when data_inverse_code_bit_number is set),
 * each bit a (high, low) pair from high_level_N/low_level_N, then the end pulse.
 */
@Implements(value = KwManager.class, isInAndroidSdk = false)
public class ProtocolLibraryShadow {
    public static final int SYNC = 0xA5;
    private static volatile boolean open;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void init() {
        open = true;
    }

    @Implementation
    protected void exit() {
        open = false;
    }

    @Implementation
    protected static boolean parseData(ReadObvabexData data, byte[] msgBytes) {
        if (!open || msgBytes == null || msgBytes.length != 20 || (msgBytes[0] & 0xFF) != SYNC) {
            return false;
        }
        int type = msgBytes[1];
        set(data, "type", type);
        if (type == 2) {
            set(data, "msgInt", new int[]{msgBytes[2] & 0xFF, msgBytes[3] & 0xFF});
        } else if (type == 18) {
            int[][] pairs = new int[9][2];
            for (int i = 0; i < 9; i++) {
                pairs[i][0] = msgBytes[2 + 2 * i] & 0xFF;
                pairs[i][1] = msgBytes[3 + 2 * i] & 0xFF;
            }
            data.setIrCheck(pairs);
        }
        return true;
    }

    @Implementation
    protected static boolean getDeviceVersion(WriteObvabexData data) {
        return command(data, 1);
    }

    @Implementation
    protected static boolean getBatteryInfo(WriteObvabexData data) {
        return command(data, 2);
    }

    @Implementation
    protected static boolean requestBigDataSend(WriteObvabexData data, int frameCount, int blockCount, int size) {
        return command(data, 5, frameCount >> 8, frameCount, blockCount >> 8, blockCount, size >> 8, size);
    }

    @Implementation
    protected static boolean sendFrameData(WriteObvabexData data, byte[] frame, int frameIndex) {
        if (!open || frame == null || frame.length == 0 || frame.length > 16) {
            return false;
        }
        byte[] bytes = new byte[4 + frame.length];
        bytes[0] = (byte) SYNC;
        bytes[1] = 6;
        bytes[2] = (byte) (frameIndex >> 8);
        bytes[3] = (byte) frameIndex;
        System.arraycopy(frame, 0, bytes, 4, frame.length);
        return fill(data, 6, bytes);
    }

    @Implementation
    protected static boolean checkBigDataWhetherLost(WriteObvabexData data) {
        return command(data, 7);
    }

    @Implementation
    protected static boolean saveIrNormalMap(WriteObvabexData data) {
        return command(data, 10);
    }

    @Implementation
    protected static boolean prepareStartSearchIr(WriteObvabexData data) {
        return command(data, 13);
    }

    @Implementation
    protected static boolean cleanIrNormalMap(WriteObvabexData data) {
        return command(data, 14);
    }

    @Implementation
    protected static boolean disableBleKey(WriteObvabexData data) {
        return command(data, 15);
    }

    @Implementation
    protected static boolean enableBleKey(WriteObvabexData data) {
        return command(data, 16);
    }

    @Implementation
    protected static boolean getIrInfo(WriteObvabexData data) {
        return command(data, 18);
    }

    @Implementation
    protected static boolean getKeyByIndex(WriteObvabexData data, byte index) {
        return command(data, 19, index);
    }

    @Implementation
    protected static boolean checkIRUpLoadStart(WriteObvabexData data) {
        return command(data, 23);
    }

    @Implementation
    protected static boolean checkIRUpLoadLost(WriteObvabexData data, int checkLength, long byteSum) {
        return command(data, 24, checkLength, (int) (byteSum >> 56), (int) (byteSum >> 48), (int) (byteSum >> 40),
                (int) (byteSum >> 32), (int) (byteSum >> 24), (int) (byteSum >> 16), (int) (byteSum >> 8), (int) byteSum);
    }

    @Implementation
    protected static boolean checkIRUpLoadSucess(WriteObvabexData data) {
        return command(data, 25);
    }

    @Implementation
    protected static boolean irDataBurstificationByObj(WriteObvabexData data, Protocol protocol, Vendor vendor, boolean isKeyCode) {
        if (!open || protocol == null || vendor == null) {
            return false;
        }
        String[] keys = {vendor.getVol_inc(), vendor.getVol_dec(), vendor.getTv(), vendor.getMute()};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(protocol.getCarrier_frequency() / 1000);
        out.write(keys.length);
        int[] boot = ints(protocol.getBoot_code());
        int[][] bitPulses = {ints(protocol.getHigh_level_0() + "," + protocol.getLow_level_0()),
                ints(protocol.getHigh_level_1() + "," + protocol.getLow_level_1())};
        long customer = hex(vendor.getCustomer_code());
        for (int slot = 0; slot < keys.length; slot++) {
            ByteArrayOutputStream pulses = new ByteArrayOutputStream();
            for (int duration : boot) {
                pulse(pulses, duration);
            }
            bits(pulses, bitPulses, customer, protocol.getUser_code_bit_number());
            long key = hex(keys[slot]);
            bits(pulses, bitPulses, key, protocol.getData_code_bit_number());
            bits(pulses, bitPulses, ~key, protocol.getData_inverse_code_bit_number());
            for (int duration : ints(protocol.getEnd_code())) {
                pulse(pulses, duration);
            }
            out.write(slot);
            out.write(pulses.size() / 2);
            out.write(pulses.toByteArray(), 0, pulses.size());
        }
        return fill(data, 0, out.toByteArray());
    }

    private static void bits(ByteArrayOutputStream pulses, int[][] bitPulses, long value, int count) {
        for (int i = 0; i < count; i++) {
            for (int duration : bitPulses[(int) ((value >> i) & 1)]) {
                pulse(pulses, duration);
            }
        }
    }

    private static void pulse(ByteArrayOutputStream out, int micros) {
        out.write(micros >> 8);
        out.write(micros);
    }

    private static int[] ints(String list) {
        if (list == null || list.trim().isEmpty()) {
            return new int[0];
        }
        String[] parts = list.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i].trim());
        }
        return values;
    }

    private static long hex(String code) {
        if (code == null || code.trim().isEmpty()) {
            return 0;
        }
        return Long.parseLong(code.trim().replaceFirst("^0[xX]", ""), 16);
    }

    private static boolean command(WriteObvabexData data, int type, int... args) {
        if (!open) {
            return false;
        }
        byte[] bytes = new byte[20];
        bytes[0] = (byte) SYNC;
        bytes[1] = (byte) type;
        for (int i = 0; i < args.length; i++) {
            bytes[2 + i] = (byte) args[i];
        }
        return fill(data, type, bytes);
    }

    private static boolean fill(BaseObvabexData data, int type, byte[] bytes) {
        set(data, "data", bytes);
        set(data, "type", type);
        return true;
    }

    private static void set(Object target, String name, Object value) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                field.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no field " + name);
    }
}
