/*
 * Runs a polling worker loop that takes at most one GattTask from commandQueue and one packet from
 * packetQueue per pass, sleeping 100 ms when both are empty. Only one type-4 task may be
 * outstanding at a time, and tasks that need a timer wait in pendingTasks under a 3-second
 * TaskTimeoutTask until removeCacheTaskByType drops them. Packets of 20 bytes are dispatched by
 * type to writeListener and deviceListener, some also changing writeListener's send state, such as
 * resending lost big-data frames. Packets of 120 bytes are assembled into keyData until a type-21
 * event reports that upload as lost or complete.
 */
package app.obvabex.write;

import androidx.appcompat.widget.LogUtils;

import com.obvabex.bt045q.gatt.runnable.bean.ReadObvabexData;
import com.obvabex.bt045q.gatt.runnable.bean.WriteObvabexData;
import com.obvabex.bt045q.manager.KwManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import app.obvabex.bigdata.BigDataSplitter;
import app.obvabex.data.BaseObvabexData;
import app.obvabex.listener.BleEventListener;
import listener.DeviceEventListener;
import r2.GattTask;
import r2.TaskTimeoutTask;
import s2.PacketSink;

public final class ReadRunnable implements Runnable, GattTask.GattTaskCallback, PacketSink {

    /**
     * run() loops only while this is true; it is volatile, so a false written by another thread
     * ends the loop at its next check, after the current pass finishes.
     */
    public volatile boolean running = true;

    /**
     * Guards every add to commandQueue and every poll from both queues; the isEmpty checks in
     * run() are made without it.
     */
    public ReentrantLock lock = null;

    /**
     * Condition of lock, signalled by enqueueCommand after each add.
     */
    public Condition notEmpty = null;

    /**
     * Raw FIFO of GattTask objects: run() polls from the head, and enqueueCommand, which run()
     * also uses to requeue a held-back type-4 task, appends at the tail.
     */
    public LinkedList commandQueue = null;

    /**
     * Raw FIFO of incoming packets; run() takes one from the head per pass, after handling any
     * command.
     */
    public LinkedList packetQueue = null;

    /**
     * Tasks armed with a timeout, in the order run() took them; removeCacheTaskByType cancels and
     * removes them by type.
     */
    public LinkedList<GattTask> pendingTasks = null;

    /**
     * True while no type-4 task is outstanding. run() clears it when it takes a type-4 task, and
     * it becomes true again through removeCacheTaskByType(4), or at once when that task needs no
     * timer.
     */
    public boolean firstCommand = true;

    /**
     * Event listener notified alongside deviceListener; a null value is only logged. Types 1, 2, 5
     * and 8 also use it as a WriteRunnable to change its cached requests and send state.
     */
    public BleEventListener writeListener;

    /**
     * Second event listener; each case checks it for null and logs a warning instead of calling
     * it.
     */
    public DeviceEventListener deviceListener;

    /**
     * Upload assembly buffer: five full 116-byte slots fill bytes 0..579 and slot 5 the last 100
     * bytes. Listeners receive this array itself, and it is zeroed after a complete upload.
     */
    public final byte[] keyData = new byte[680];

    /**
     * Byte 2 of the latest 120-byte packet, read as a signed byte, or -1 after construction and
     * after each completed upload; it is reported together with lostBitmask on loss.
     */
    public int irIndex = -1;

    /**
     * Bit n is set while upload packet n (0..5) has not arrived, and is cleared when it does. All
     * six bits are set again after a complete upload.
     */
    public long lostBitmask = 0x3FL;

    /**
     * Holds slot numbers 0..4 found empty after the buffer filled, and at the end of an upload the
     * packets still missing. They are removed again when a packet with that index arrives.
     */
    public final HashSet missingIndexes = new HashSet<>();

    /**
     * Number of 116-byte payloads stored into keyData since the last completed upload.
     */
    public int receivedCount = 0;

    /**
     * Field initializers have set lock to null before this body runs, so the block runs on every
     * construction and creates the lock, its condition and the three lists; running is forced true
     * here as well.
     */
    public ReadRunnable() {
        if (lock == null) {
            lock = new ReentrantLock();
            notEmpty = lock.newCondition();
            pendingTasks = new LinkedList<>();
            commandQueue = new LinkedList();
            packetQueue = new LinkedList();
        }
        running = true;
    }

    /**
     * Appends a task at the tail under lock and signals notEmpty. run() also calls it to requeue a
     * held-back type-4 task; this works because run() has already released lock by then.
     */
    public final void enqueueCommand(GattTask gattTask) {
        lock.lock();
        commandQueue.add(gattTask);
        notEmpty.signal();
        lock.unlock();
    }

    /**
     * Cancels the first pending task with the given type and removes it from pendingTasks, then
     * stops, so later tasks of the same type stay pending. Removing a type-4 task sets
     * firstCommand, which lets the next queued type-4 task through run(). If no task matches,
     * nothing changes and nothing is logged.
     */
    public final void removeCacheTaskByType(int type) {
        Iterator<GattTask> it = this.pendingTasks.iterator();
        while (it.hasNext()) {
            GattTask task = it.next();
            if (task.type == type) {
                task.cancel();
                it.remove();
                if (type == 4) {
                    firstCommand = true;
                }
                LogUtils.i("");
                LogUtils.i("ReadRunnable --------removeCacheTaskByType-------");
                LogUtils.i("");
                break;
            }
        }
    }

    @Override
    public final void run() {
        // Each pass handles at most one command and then at most one packet, so commands never
        // starve packets by more than one command per pass.
        while (running) {
            // An interrupt during the sleep is printed and the loop continues, so interrupting the
            // thread does not stop it; only clearing running does.
            if (commandQueue.isEmpty() && packetQueue.isEmpty()) {
                try {
                    Thread.sleep(100L);
                    continue;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    continue;
                }
            }
            if (!commandQueue.isEmpty()) {
                GattTask task;
                // The queue is polled under lock, and the finally block releases lock even if poll
                // throws.
                lock.lock();
                try {
                    task = (GattTask) commandQueue.poll();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    task = null;
                } finally {
                    lock.unlock();
                }

                // While a type-4 task waits for its answer, each later type-4 task is put back at
                // the tail. It keeps cycling through the queue until firstCommand is true again:
                // after the answer, the timeout, or a request that was not issued.
                if (!firstCommand && task.type == 4) {
                    enqueueCommand(task);
                    continue;
                }
                // Taking a type-4 task while none is outstanding marks one as outstanding, whether
                // or not it then needs a timer.
                if (firstCommand && task.type == 4) {
                    firstCommand = false;
                }
                // A task needing a timer is remembered in pendingTasks and gets a new Timer whose
                // TaskTimeoutTask fires after 3000 ms, with this runnable as its callback. Any
                // timer already on the task is cancelled first, so only one timeout is armed per
                // task even if the same task is taken again.
                if (task.needsTimer()) {
                    pendingTasks.add(task);
                    LogUtils.i("KwBaseGattTask cancelTimer");
                    if (task.timer != null) {
                        task.timer.cancel();
                        task.timer = null;
                    }
                    // Always true after the cancel above, so a fresh Timer is created each time.
                    if (task.timer == null) {
                        task.timer = new Timer();
                    }
                    task.timer.schedule(new TaskTimeoutTask(task, this), 3000L);
                } else if (task.type == 4) {
                    firstCommand = true;
                }
            }
            if (!packetQueue.isEmpty()) {
                BaseObvabexData packet;
                // Packets are polled under the same lock as commands.
                lock.lock();
                try {
                    packet = (BaseObvabexData) packetQueue.poll();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    packet = null;
                } finally {
                    lock.unlock();
                }
                // Packets must be ReadObvabexData; any other BaseObvabexData subtype throws
                // ClassCastException here.
                ReadObvabexData readObvabexData = (ReadObvabexData) packet;
                // A null packet or one without data is dropped. The data length chooses the
                // handling: 20 bytes is an event selected by getType, 120 bytes is an upload
                // chunk, and any other length is ignored.
                if (readObvabexData != null && readObvabexData.getData() != null) {
                    switch (readObvabexData.getData().length) {
                        case 20:
                            // Types without a case here, such as 3, 4, 6, 7 and 17, leave this
                            // switch with no effect.
                            switch (readObvabexData.getType()) {
                                // Bytes 4..19, the whole rest of the 20-byte packet, go to
                                // onDeviceVersion; WriteRunnable then drops its cached type-1
                                // request.
                                case 1:
                                    LogUtils.i("ReadRunnable TYPE_EVENT_GET_DEVICE_VERSION");
                                    byte[] bytes = new byte[16];
                                    System.arraycopy(readObvabexData.getData(), 4, bytes, 0, bytes.length);
                                    DeviceEventListener deviceEventListener = this.deviceListener;
                                    if (deviceEventListener != null) {
                                        deviceEventListener.onDeviceVersion(bytes, readObvabexData.getName(), readObvabexData.getMacAddress());
                                    } else {
                                        LogUtils.w("ReadRunnable onDeviceEventListener is null");
                                    }
                                    // writeListener must be a WriteRunnable, because the branches
                                    // that clear its cache cast it to one.
                                    BleEventListener bleEventListener = this.writeListener;
                                    if (bleEventListener != null) {
                                        WriteRunnable wr = (WriteRunnable) bleEventListener;
                                        wr.removeCacheDataByType(1);
                                        break;
                                    } else {
                                        LogUtils.w("ReadRunnable onWriteRunableListener is null");
                                        break;
                                    }
                                // getMsgInt() must return at least two values, which become the
                                // first two arguments of onBattery; WriteRunnable then drops its
                                // cached type-2 request.
                                case 2:
                                    LogUtils.i("ReadRunnable TYPE_EVENT_GET_DEVICE_BATTERY_INFO");
                                    int[] msg = readObvabexData.getMsgInt();
                                    DeviceEventListener deviceEventListener16 = this.deviceListener;
                                    if (deviceEventListener16 != null) {
                                        deviceEventListener16.onBattery(msg[0], msg[1], readObvabexData.getName(), readObvabexData.getMacAddress());
                                    } else {
                                        LogUtils.w("ReadRunnable onDeviceEventListener is null");
                                    }
                                    BleEventListener bleEventListener18 = this.writeListener;
                                    if (bleEventListener18 != null) {
                                        WriteRunnable wr4 = (WriteRunnable) bleEventListener18;
                                        wr4.removeCacheDataByType(2);
                                        break;
                                    } else {
                                        LogUtils.w("ReadRunnable onWriteRunableListener is null");
                                        break;
                                    }
                                // If no pending big-data request is found, this answer is ignored:
                                // no frame is sent and the type-5 cache entry is kept.
                                case 5:
                                    LogUtils.i("ReadRunnable TYPE_EVENT_REQUEST_BIG_DATA_SEND");
                                    BleEventListener bleEventListener2 = this.writeListener;
                                    if (bleEventListener2 != null) {
                                        WriteRunnable wr2 = (WriteRunnable) bleEventListener2;
                                        // The pending request supplies the frames to send, and its
                                        // device address and name are reused for every frame built
                                        // below.
                                        WriteObvabexData pending = wr2.findPendingBigData();
                                        if (pending != null) {
                                            WriteObvabexData writeObvabexData = pending;
                                            LogUtils.i("onRequestBigDataSendSuccess=" + writeObvabexData);
                                            // remoteDevice and bigData are kept so that later
                                            // loss reports (type 8) can find the frames and the
                                            // target address.
                                            wr2.remoteDevice = writeObvabexData;
                                            BigDataSplitter rb = writeObvabexData.getBigData();
                                            wr2.bigData = rb;
                                            // i counts every position of frames, including null or
                                            // empty entries that are skipped, so each frame is
                                            // sent with its own list position as index. Type-8
                                            // loss reports rely on this, since they address frames
                                            // by that same position.
                                            int i = 0;
                                            // With a null or empty frame list no frame is sent,
                                            // but the type-5 cache entry is still dropped and
                                            // checkBigDataLost still runs.
                                            if (rb.frames != null && rb.frames.size() > 0) {
                                                for (byte[] keyCode : rb.frames) {
                                                    if (keyCode != null && keyCode.length > 0) {
                                                        // Each frame gets a fresh 1024-byte buffer addressed
                                                        // to the request's device, and it is queued only
                                                        // when sendFrameData reports success.
                                                        WriteObvabexData data = new WriteObvabexData(new byte[1024], writeObvabexData.getMacAddress(), writeObvabexData.getName());
                                                        if (KwManager.sendFrameData(data, keyCode, i)) {
                                                            wr2.enqueue(data);
                                                        }
                                                    }
                                                    i++;
                                                }
                                            }
                                            // The request leaves the cache only after all its
                                            // frames are queued, and checkBigDataLost is called
                                            // after that.
                                            wr2.removeCacheDataByType(5);
                                            wr2.checkBigDataLost();
                                        }
                                        break;
                                    } else {
                                        LogUtils.w("ReadRunnable onWriteRunableListener is null");
                                        break;
                                    }
                                // Byte 4 is the block number and bytes 5..12 a bitmap over 64
                                // frames; bit j of bitmap byte k stands for frame block * 64 + k *
                                // 8 + j. Example: block 1 with bitmap byte 0 = 0x05 sets bits 0
                                // and 2, so frames 64 and 66 are resent.
                                case 8:
                                    LogUtils.i("ReadRunnable TYPE_EVENT_BIG_DATA_SEND_LOST");
                                    byte[] msg2 = new byte[8];
                                    System.arraycopy(readObvabexData.getData(), 5, msg2, 0, msg2.length);
                                    LogUtils.logHex(msg2);
                                    BleEventListener bleEventListener3 = this.writeListener;
                                    if (bleEventListener3 != null) {
                                        // This relies on bigData and remoteDevice having been set
                                        // when the big-data request was answered (type 5).
                                        WriteRunnable wr3 = (WriteRunnable) bleEventListener3;
                                        // Read as a signed byte, so values 0x80..0xFF give
                                        // negative block numbers. Example: 0xFF gives -1, every
                                        // index from -64 to -1 is below the frame count so the
                                        // scan never ends early, and each set bit only logs a
                                        // message.
                                        int frame_num = readObvabexData.getData()[4];
                                        // Holds the frame built for the last set bit in range,
                                        // even when sendFrameData failed for it; a set bit on an
                                        // empty frame resets it to null, and out-of-range bits
                                        // leave it unchanged.
                                        WriteObvabexData lastFrame = null;
                                        boolean reachedEnd = false;
                                        // each set bit of the 8-byte bitmap marks a lost frame within a block of 64 frames
                                        for (int index = 0; index < 8 && !reachedEnd; index++) {
                                            for (int j = 0; j < 8; j++) {
                                                // Example of the end check below: with 70 frames and
                                                // block 1, keyIdx 6 gives 64 + 6 = 70, which ends
                                                // the scan, so bits for keyIdx 6 and above are never
                                                // read.
                                                int keyIdx = index * 8 + j;
                                                // The scan ends once the bitmap position, counted
                                                // from the first frame of all, reaches the frame
                                                // count. Only this condition sets reachedEnd.
                                                if ((frame_num * 64) + keyIdx >= wr3.bigData.frames.size()) {
                                                    reachedEnd = true;
                                                    break;
                                                }
                                                // Bit j is tested with 1 << j, so bit 0 of each
                                                // bitmap byte is the lowest-numbered frame of its
                                                // group of eight.
                                                if ((msg2[index] & (1 << j)) != 0) {
                                                    int frame_index = (frame_num * 64) + keyIdx;
                                                    LogUtils.i("WriteRunnable frame_index=" + frame_index + " keyIdx=" + keyIdx);
                                                    // Indexes at or past the end of frames, and
                                                    // negative ones, are only logged and are not resent.
                                                    if (wr3.bigData.frames.size() <= frame_index || frame_index < 0) {
                                                        LogUtils.i("WriteRunnable sendFrameData ArrayIndexOutOfBoundsException frame_index =" + frame_index);
                                                    } else {
                                                        // Passing the range check above means this get()
                                                        // cannot go out of bounds.
                                                        byte[] frame = wr3.bigData.frames.get(frame_index);
                                                        if (frame != null && frame.length > 0) {
                                                            // Resent frames use the device saved when the type-5
                                                            // answer was handled, and each again gets a new
                                                            // 1024-byte buffer.
                                                            WriteObvabexData f2 = new WriteObvabexData(new byte[1024], wr3.remoteDevice.getMacAddress(), wr3.remoteDevice.getName());
                                                            if (KwManager.sendFrameData(f2, frame, frame_index)) {
                                                                wr3.enqueue(f2);
                                                            }
                                                            lastFrame = f2;
                                                        } else {
                                                            lastFrame = null;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // pendingData is set and type 7 is removed from the cache
                                        // only when the scan passed the end of frames, i.e. for
                                        // the last block. For an earlier block, neither happens.
                                        if (reachedEnd) {
                                            // pendingData gets a new WriteObvabexData built from
                                            // the last frame's data, address and name; when
                                            // lastFrame is null, pendingData keeps its old value.
                                            if (lastFrame != null) {
                                                wr3.pendingData = new WriteObvabexData(lastFrame.getData(), lastFrame.getMacAddress(), lastFrame.getName());
                                            }
                                            // The type-7 cache entry is dropped on the last block
                                            // even when no frame was resent.
                                            wr3.removeCacheDataByType(7);
                                        }
                                        break;
                                    } else {
                                        LogUtils.w("ReadRunnable onWriteRunableListener is null");
                                        break;
                                    }
                                // Cases 9 through 16 only forward the event, first to
                                // writeListener and then to deviceListener; each null listener is
                                // logged and skipped.
                                case 9:
                                    LogUtils.i("ReadRunnable TYPE_EVENT_BIG_DATA_SEND_COMPLETE");
                                    BleEventListener bleEventListener4 = this.writeListener;
                                    if (bleEventListener4 != null) {
                                        bleEventListener4.onBigDataSendComplete();
                                    } else {
                                        LogUtils.w("ReadRunnable onWriteRunableListener is null");
                                    }
                                    DeviceEventListener deviceEventListener2 = this.deviceListener;
                                    if (deviceEventListener2 != null) {
                                        deviceEventListener2.onBigDataSendComplete();
                                        break;
                                    } else {
                                        LogUtils.w("ReadRunnable onDeviceEventListener is null");
                                        break;
                                    }
                                case 10:
                                    LogUtils.i("ReadRunnable TYPE_EVENT_SAVE_IR_NORMAL_MAP");
                                    BleEventListener bleEventListener5 = this.writeListener;
                                    if (bleEventListener5 != null) {
                                        bleEventListener5.onSaveIrNormalMapSuccess();
                                    } else {
                                        LogUtils.w("ReadRunnable onWriteRunableListener is null");
                                    }
                                    DeviceEventListener deviceEventListener3 = this.deviceListener;
                                    if (deviceEventListener3 != null) {
                                        deviceEventListener3.onSaveIrNormalMapSuccess();
                                        break;
                                    } else {
                                        LogUtils.w("ReadRunnable onDeviceEventListener is null");
                                        break;
                                    }
                                case 11:
                                    LogUtils.i("ReadRunnable TYPE_EVENT_MUTE_KEY_PRESS");
                                    BleEventListener bleEventListener6 = this.writeListener;
                                    if (bleEventListener6 != null) {
                                        // The second argument of onKeyCodeStatus is the event type
                                        // itself: 11 here, and 12 for the release event below.
                                        bleEventListener6.onKeyCodeStatus(0, 11);
                                    } else {
                                        LogUtils.w("ReadRunnable onWriteRunableListener is null");
                                    }
                                    DeviceEventListener deviceEventListener4 = this.deviceListener;
                                    if (deviceEventListener4 != null) {
                                        deviceEventListener4.onKeyCodeStatus(0, 11);
                                        break;
                                    } else {
                                        LogUtils.w("ReadRunnable onDeviceEventListener is null");
                                        break;
                                    }
                                case 12:
                                    LogUtils.i("ReadRunnable TYPE_EVENT_MUTE_KEY_RELEASE");
                                    BleEventListener bleEventListener7 = this.writeListener;
                                    if (bleEventListener7 != null) {
                                        bleEventListener7.onKeyCodeStatus(0, 12);
                                    } else {
                                        LogUtils.w("ReadRunnable onWriteRunableListener is null");
                                    }
                                    DeviceEventListener deviceEventListener5 = this.deviceListener;
                                    if (deviceEventListener5 != null) {
                                        deviceEventListener5.onKeyCodeStatus(0, 12);
                                        break;
                                    } else {
                                        LogUtils.w("ReadRunnable onDeviceEventListener is null");
                                        break;
                                    }
                                case 13:
                                    LogUtils.i("ReadRunnable TYPE_EVENT_START_SEARCH_IR");
                                    BleEventListener bleEventListener8 = this.writeListener;
                                    if (bleEventListener8 != null) {
                                        bleEventListener8.onStartSearchIrSuccess();
                                    } else {
                                        LogUtils.w("ReadRunnable onWriteRunableListener is null");
                                    }
                                    DeviceEventListener deviceEventListener6 = this.deviceListener;
                                    if (deviceEventListener6 != null) {
                                        deviceEventListener6.onStartSearchIrSuccess();
                                        break;
                                    } else {
                                        LogUtils.w("ReadRunnable onDeviceEventListener is null");
                                        break;
                                    }
                                case 14:
                                    LogUtils.i("ReadRunnable TYPE_EVENT_NOT_SAVE_IR_NORMAL_MAP");
                                    BleEventListener bleEventListener9 = this.writeListener;
                                    if (bleEventListener9 != null) {
                                        bleEventListener9.onCleanIrNormalMapSuccess();
                                    } else {
                                        LogUtils.w("ReadRunnable onWriteRunableListener is null");
                                    }
                                    DeviceEventListener deviceEventListener7 = this.deviceListener;
                                    if (deviceEventListener7 != null) {
                                        deviceEventListener7.onCleanIrNormalMapSuccess();
                                        break;
                                    } else {
                                        LogUtils.w("ReadRunnable onDeviceEventListener is null");
                                        break;
                                    }
                                case 15:
                                    LogUtils.i("ReadRunnable TYPE_EVENT_DISABLE_BLE_KEY");
                                    BleEventListener bleEventListener10 = this.writeListener;
                                    if (bleEventListener10 != null) {
                                        bleEventListener10.onDisableBleKeySuccess();
                                    } else {
                                        LogUtils.w("ReadRunnable onWriteRunableListener is null");
                                    }
                                    DeviceEventListener deviceEventListener8 = this.deviceListener;
                                    if (deviceEventListener8 != null) {
                                        deviceEventListener8.onDisableBleKeySuccess();
                                        break;
                                    } else {
                                        LogUtils.w("ReadRunnable onDeviceEventListener is null");
                                        break;
                                    }
                                case 16:
                                    LogUtils.i("ReadRunnable TYPE_EVENT_ENABLE_BLE_KEY");
                                    BleEventListener bleEventListener11 = this.writeListener;
                                    if (bleEventListener11 != null) {
                                        bleEventListener11.onEnableBleKeySuccess();
                                    } else {
                                        LogUtils.w("ReadRunnable onWriteRunableListener is null");
                                    }
                                    DeviceEventListener deviceEventListener9 = this.deviceListener;
                                    if (deviceEventListener9 != null) {
                                        deviceEventListener9.onEnableBleKeySuccess();
                                        break;
                                    } else {
                                        LogUtils.w("ReadRunnable onDeviceEventListener is null");
                                        break;
                                    }
                                // Bytes 2..19, the packet after its first two bytes, are passed
                                // together with getIrCheck(). Cases 18, 19 and 20 call
                                // deviceListener before writeListener.
                                case 18:
                                    LogUtils.i("ReadRunnable TYPE_EVENT_GET_DEVICE_IRINFO");
                                    byte[] ircheck = new byte[18];
                                    System.arraycopy(readObvabexData.getData(), 2, ircheck, 0, ircheck.length);
                                    DeviceEventListener deviceEventListener10 = this.deviceListener;
                                    if (deviceEventListener10 != null) {
                                        deviceEventListener10.onCheckIrData(readObvabexData.getIrCheck(), ircheck);
                                    } else {
                                        LogUtils.w("ReadRunnable onDeviceEventListener is null");
                                    }
                                    BleEventListener bleEventListener12 = this.writeListener;
                                    if (bleEventListener12 != null) {
                                        bleEventListener12.onCheckIrData(readObvabexData.getIrCheck(), ircheck);
                                    } else {
                                        LogUtils.w("ReadRunnable onWriteRunableListener is null");
                                    }
                                    break;
                                // Only logs the packet; the listeners receive no payload from it.
                                case 19:
                                    LogUtils.i("ReadRunnable TYPE_EVENT_GET_DEVICE_KEY_BY_INDEX_1");
                                    LogUtils.logHex(readObvabexData.getData());
                                    DeviceEventListener deviceEventListener11 = this.deviceListener;
                                    if (deviceEventListener11 != null) {
                                        deviceEventListener11.onGetKeySuccess();
                                    } else {
                                        LogUtils.w("ReadRunnable onDeviceEventListener is null");
                                    }
                                    BleEventListener bleEventListener13 = this.writeListener;
                                    if (bleEventListener13 != null) {
                                        bleEventListener13.onGetKeySuccess();
                                        break;
                                    } else {
                                        LogUtils.w("ReadRunnable onWriteRunableListener is null");
                                        break;
                                    }
                                // This start event does not reset keyData, lostBitmask or
                                // missingIndexes; only a complete type-21 result resets them.
                                case 20:
                                    LogUtils.i("ReadRunnable TYPE_EVENT_UPLOAD_START_KEY_DATA");
                                    LogUtils.logHex(readObvabexData.getData());
                                    DeviceEventListener deviceEventListener12 = this.deviceListener;
                                    if (deviceEventListener12 != null) {
                                        deviceEventListener12.onUpLoadKeyDataStart();
                                    } else {
                                        LogUtils.w("ReadRunnable onDeviceEventListener is null");
                                    }
                                    BleEventListener bleEventListener14 = this.writeListener;
                                    if (bleEventListener14 != null) {
                                        bleEventListener14.onUpLoadKeyDataStart();
                                        break;
                                    } else {
                                        LogUtils.w("ReadRunnable onWriteRunableListener is null");
                                        break;
                                    }
                                // Ends an upload: each slot 0..5 whose bit is still set in
                                // lostBitmask joins missingIndexes, next to any slots 0..4 found
                                // empty after an out-of-range index. Example: packets 0, 1, 2, 4
                                // and 5 arrived, so lostBitmask is 0x08, missingIndexes becomes
                                // {3}, and the loss callbacks get irIndex and 0x08.
                                case 21:
                                    LogUtils.i("ReadRunnable TYPE_EVENT_UPLOAD_LOST_KEY_DATA");
                                    for (int slot = 0; slot < 6; slot++) {
                                        if ((this.lostBitmask & (1L << slot)) != 0) {
                                            this.missingIndexes.add(slot);
                                        }
                                    }
                                    // On loss, keyData, irIndex and the bitmask are kept, so
                                    // resent packets fill only the gaps; once packet 3 arrives in
                                    // the example, its bit and set entry are cleared and the next
                                    // type-21 event succeeds.
                                    if (!this.missingIndexes.isEmpty()) {
                                        DeviceEventListener deviceEventListener13 = this.deviceListener;
                                        if (deviceEventListener13 != null) {
                                            deviceEventListener13.onUpLoadKeyDataLost(this.irIndex, this.lostBitmask);
                                        } else {
                                            LogUtils.w("ReadRunnable onDeviceEventListener is null");
                                        }
                                        BleEventListener bleEventListener15 = this.writeListener;
                                        if (bleEventListener15 != null) {
                                            bleEventListener15.onUpLoadKeyDataLost(this.irIndex, this.lostBitmask);
                                            break;
                                        } else {
                                            LogUtils.w("ReadRunnable onWriteRunableListener is null");
                                            break;
                                        }
                                    } else {
                                        // keyData itself is handed to both listeners and is zeroed
                                        // right after, so a listener that keeps the reference sees
                                        // zeros once this case finishes.
                                        DeviceEventListener deviceEventListener14 = this.deviceListener;
                                        if (deviceEventListener14 != null) {
                                            deviceEventListener14.onUpLoadKeyDataSucess(this.keyData);
                                        } else {
                                            LogUtils.w("ReadRunnable onDeviceEventListener is null");
                                        }
                                        BleEventListener bleEventListener16 = this.writeListener;
                                        if (bleEventListener16 != null) {
                                            bleEventListener16.onUpLoadKeyDataSucess(this.keyData);
                                        } else {
                                            LogUtils.w("ReadRunnable onWriteRunableListener is null");
                                        }
                                        // The buffer is zeroed so that the next upload's
                                        // zero-first-byte check starts clean, and all six
                                        // packets of the next upload count as missing again.
                                        Arrays.fill(this.keyData, (byte) 0);
                                        // All upload state returns to its starting values: no
                                        // irIndex, six packets expected, none missing, none
                                        // counted.
                                        this.irIndex = -1;
                                        this.lostBitmask = 0x3FL;
                                        this.missingIndexes.clear();
                                        this.receivedCount = 0;
                                        break;
                                    }
                                // Only writeListener is told, with null for both values;
                                // deviceListener is not called for this type.
                                case 27:
                                    LogUtils.i("ReadRunnable TYPE_EVENT_GET_DEVICE_NO_IR_SUM");
                                    LogUtils.logHex(readObvabexData.getData());
                                    BleEventListener bleEventListener17 = this.writeListener;
                                    if (bleEventListener17 != null) {
                                        bleEventListener17.onCheckIrData(null, null);
                                        break;
                                    } else {
                                        LogUtils.w("ReadRunnable onWriteRunableListener is null");
                                        break;
                                    }
                            }
                            break;
                        // Byte 2 sets irIndex, byte 3 is the packet index and bytes 4..119 are its
                        // 116-byte payload; both header bytes are read as signed values.
                        case 120:
                            LogUtils.i("ReadRunnable TYPE_EVENT_CHECK_UPLOAD_IR_KEY_DATA");
                            // each upload packet carries 116 payload bytes, assembled into the 680-byte key buffer
                            byte[] msg3 = new byte[116];
                            System.arraycopy(readObvabexData.getData(), 4, msg3, 0, msg3.length);
                            this.irIndex = readObvabexData.getData()[2];
                            int index2 = readObvabexData.getData()[3];
                            // The index byte picks the payload's slot and clears it from
                            // missingIndexes and lostBitmask.
                            if (this.missingIndexes.contains(index2)) {
                                // The int index is boxed to Integer, so it matches the slot
                                // numbers that the type-21 and overflow paths added as Integers.
                                this.missingIndexes.remove(index2);
                                System.out.println("Received missing data with index: " + index2);
                            }
                            // Packet n goes to n * 116, so a resent packet lands in its own slot.
                            // Indexes 0..4 fill 0..579, index 5 copies min(116, 100) = 100 bytes
                            // at 580. A packet with a higher index runs the else branch instead.
                            int currentPosition = index2 * 116;
                            // Negative indexes, from signed bytes 0x80..0xFF, give negative
                            // positions and also run the else branch; that branch stores no
                            // payload.
                            if (currentPosition >= 0 && currentPosition < 680) {
                                int bytesToCopy = Math.min(116, 680 - currentPosition);
                                if (bytesToCopy > 0) {
                                    System.arraycopy(msg3, 0, this.keyData, currentPosition, bytesToCopy);
                                    // receivedCount grows on every stored packet, including a
                                    // resent one for a slot that was already filled.
                                    this.receivedCount++;
                                    System.out.println("Data inserted at position: " + currentPosition + ", bytesToCopy: " + bytesToCopy);
                                }
                            } else {
                                // A slot of 0..4 counts as empty when its first byte is 0, so a
                                // stored payload beginning with 0 is listed too; slot 5 is never
                                // checked here.
                                for (int index3 = 0; index3 < 5; index3++) {
                                    if (this.keyData[index3 * 116] == 0) {
                                        this.missingIndexes.add(index3);
                                    }
                                }
                                // With no slot listed, the buffer goes only to deviceListener's
                                // onUpLoadKeyData; writeListener is not called and no state is
                                // reset.
                                if (this.missingIndexes.isEmpty()) {
                                    DeviceEventListener deviceEventListener15 = this.deviceListener;
                                    if (deviceEventListener15 != null) {
                                        deviceEventListener15.onUpLoadKeyData(this.keyData);
                                    }
                                    System.out.println("Missing indexes: " + this.missingIndexes);
                                } else {
                                    System.out.println("Missing indexes: " + this.missingIndexes);
                                }
                                System.out.println("The array is already full. Cannot insert more data.");
                            }
                            // Runs for every 120-byte packet, including out-of-range ones. Java
                            // masks a long shift count to its low six bits, so index 6 clears bit
                            // 6 only, index 64 clears bit 0, and index -1 clears bit 63.
                            this.lostBitmask &= ~(1L << index2);
                            break;
                    }
                }
            }
        }
    }
}
