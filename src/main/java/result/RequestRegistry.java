package result;

import android.os.Looper;

import androidx.activity.result.b_2;

/**
 * Ready on the main (UI) thread, where results are delivered.
 */
public final class RequestRegistry extends b_2 {
    @Override
    public boolean isReady() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
