package com.obvabex.bt045q.gatt.runnable.bean;

import androidx.appcompat.widget.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

import app.obvabex.bigdata.BigDataSplitter;
import app.obvabex.data.BaseObvabexData;
import app.obvabex.write.WriteRunnable;

public class WriteObvabexData extends BaseObvabexData {
    /**
     * The timeout in milliseconds: 1000 * 3 = 3000 ms, or three seconds.
     */
    public static final int WRITE_TIMER_TIMEOUT = 1000 * 3;

    /**
     * Notified when the write timer expires.
     */
    public interface RemoveDeviceResponseListener {
    }

    private RemoveDeviceResponseListener onReceiveRemoveDeviceResponseListener;
    private BigDataSplitter bigData = null;
    /**
     * Stays -1 until setIndex is called.
     */
    private int index = -1;
    private Timer writeTimer = null;

    public WriteObvabexData(byte[] msgBytes, String address, String name) {
        super(msgBytes, address, name);
    }

    private synchronized void cancelWriteTimer() {
        if (writeTimer != null) {
            writeTimer.cancel();
            writeTimer = null;
        }
    }

    public void destroy() {
        onReceiveRemoveDeviceResponseListener = null;
        cancelWriteTimer();
    }

    public static void stopWriteTimer(WriteObvabexData base) {
        base.cancelWriteTimer();
    }

    /**
     * start timer to detector data write finish status.
     *
     * @param listener callback to report remove device response status.
     * @param times    delay time
     */
    public synchronized void startWriteTimer(final RemoveDeviceResponseListener listener, long times) {
        // Only one timer runs per write, because any earlier timer is cancelled first. times is a
        // delay in milliseconds and must not be negative.
        onReceiveRemoveDeviceResponseListener = listener;
        cancelWriteTimer();
        if (writeTimer == null) {
            writeTimer = new Timer();
        }
        writeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task cancels its own timer first, so the timer thread ends and the timeout
                // is reported only once.
                WriteObvabexData.stopWriteTimer(WriteObvabexData.this);
                if (listener != null) {
                    WriteObvabexData data = WriteObvabexData.this;
                    // The listener must be a WriteRunnable. Any other implementation throws
                    // ClassCastException on the timer thread.
                    WriteRunnable writeRunnable = (WriteRunnable) listener;
                    LogUtils.i("------onReceiveRemoveDeviceResponseFailed------" + data);
                    if (data != null) {
                        // drop the timed-out write from the pending queue
                        // Removal holds the queue's lock, so it cannot interleave with other
                        // code that locks the same queue. It also finishes before onWriteTimeout
                        // runs.
                        writeRunnable.queueLock.lock();
                        writeRunnable.writeQueue.remove(data);
                        writeRunnable.queueLock.unlock();
                        writeRunnable.onWriteTimeout(data);
                    }
                }
            }
        }, times);
    }

    public BigDataSplitter getBigData() {
        return bigData;
    }

    public int getIndex() {
        return index;
    }

    public void setBigData(BigDataSplitter bigData) {
        this.bigData = bigData;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
