/*
 * Runs one of two deferred jobs chosen by kind: kind 1 finishes a BaseRemoteActivity, and any
 * other kind counts a scan attempt on a KwGattManager and starts one of its two connected-device
 * scans.
 */
package app.task;

import app.remote.BaseRemoteActivity;

import com.obvabex.bt045q.gatt.KwGattManager;

public final class RunnableTask implements Runnable {
    public final int kind;
    public final Object target;

    @Override
    public void run() {
        switch (kind) {
            case 1:
                // Activity
                ((BaseRemoteActivity) target).finish();
                break;
            default:
                // KwGattManager
                KwGattManager manager = (KwGattManager) target;
                try {
                    // scanTimes is raised before the scan starts, so a scan that throws still
                    // counts; anything it throws is printed and swallowed.
                    manager.scanTimes++;
                    if (manager.reflectionScan) {
                        manager.scanConnectedDeviceByMethod2();
                    } else {
                        manager.scanConnectedDeviceByMethod();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public RunnableTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
