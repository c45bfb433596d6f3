/*
 * Timer task that, when it fires, calls cancelSendCommandTimer on the given WriteRunnable, then
 * sets its canWrite flag to true and logs the new value.
 */
package app.obvabex.write;

import androidx.appcompat.widget.LogUtils;

import java.util.TimerTask;

public final class SendCommandTimerTask extends TimerTask {

    public final WriteRunnable writeRunnable;

    public SendCommandTimerTask(WriteRunnable writeRunnable) {
        this.writeRunnable = writeRunnable;
    }

    @Override
    public final void run() {
        WriteRunnable wr = this.writeRunnable;
        wr.cancelSendCommandTimer();
        wr.canWrite = true;
        LogUtils.i("WriteRunnable --------------- startSendCommandTimer cancelSendCommandTimer-----------------isCanableWrite=" + wr.canWrite);
    }
}
