/*
 * Abstract request that pairs a type code with a GATT handle and an optional timer. Subclasses
 * supply the request itself, while cancel and release let the owner disarm the timeout or retire
 * the task.
 */
package r2;

import android.bluetooth.BluetoothGatt;

import java.util.Timer;

/**
 * One GATT request of the connection sequence. ReadRunnable takes it off its queue and calls
 * needsTimer(), which issues the request; when that was accepted the answer comes back through
 * a KwBluetoothGattCallback callback, which clears the task by its type. The timer is the
 * task's 3 s answer timeout (TaskTimeoutTask).
 */
public abstract class GattTask {
    /**
     * 1 discover services, 2 enable notify, 3 MTU request, 4 read an info characteristic.
     */
    public final int type;
    /**
     * cancel stops and clears it, and calling cancel with no timer set does nothing.
     */
    public Timer timer;
    public BluetoothGatt gatt;

    protected GattTask(int type, BluetoothGatt gatt) {
        this.type = type;
        this.gatt = gatt;
    }

    /**
     * Issues the request and returns whether it was accepted, so that an answer is due.
     */
    public abstract boolean needsTimer();

    public final void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * After release every shown subclass returns false from needsTimer, because each one checks
     * gatt for null first.
     */
    public void release() {
        cancel();
        gatt = null;
    }

    /**
     * The queue that runs the tasks: a timed-out task leaves its pending list and is queued again.
     */
    public interface GattTaskCallback {
        void enqueueCommand(GattTask gattTask);

        void removeCacheTaskByType(int type);
    }
}
