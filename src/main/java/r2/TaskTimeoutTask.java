/*
 * TimerTask that hands a timed-out GattTask back to its callback to be retried.
 */
package r2;

import java.util.TimerTask;

/**
 * Fires when no callback answered the task within its timeout: the task leaves the pending list
 * and goes back on the queue, so its GATT request is issued again.
 */
public final class TaskTimeoutTask extends TimerTask {
    public final GattTask task;
    public final GattTask.GattTaskCallback callback;

    public TaskTimeoutTask(GattTask task, GattTask.GattTaskCallback callback) {
        this.task = task;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The task is removed first, so it is not both pending and queued when it is enqueued
        // again.
        callback.removeCacheTaskByType(task.type);
        callback.enqueueCommand(task);
    }
}
