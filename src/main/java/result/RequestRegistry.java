/*
 * Ready check that passes only when it is called on the main looper's thread.
 */
package result;

import android.os.Looper;

import androidx.activity.result.ReadyCheck;

/**
 * Ready on the main (UI) thread, where results are delivered.
 */
public final class RequestRegistry extends ReadyCheck {
    @Override
    public boolean isReady() {
        // Compares thread identity directly, so any worker thread gets false.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
