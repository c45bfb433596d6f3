/*
 * Timer task that, when it fires, sets canSendBigData on the given WriteRunnable, enqueues its
 * held frame there, and only then cancels and clears that runnable's nextSendTimer if one is set.
 */
package app.obvabex.write;

import com.obvabex.bt045q.gatt.runnable.bean.WriteObvabexData;

import java.util.TimerTask;

public final class FrameRetryTask extends TimerTask {

    public final WriteRunnable writeRunnable;

    public final WriteObvabexData frame;

    public FrameRetryTask(WriteRunnable writeRunnable, WriteObvabexData frame) {
        this.writeRunnable = writeRunnable;
        this.frame = frame;
    }

    @Override
    public final void run() {
        WriteRunnable wr = this.writeRunnable;
        wr.canSendBigData = true;
        wr.enqueue(this.frame);
        if (wr.nextSendTimer != null) {
            wr.nextSendTimer.cancel();
            wr.nextSendTimer = null;
        }
    }
}
