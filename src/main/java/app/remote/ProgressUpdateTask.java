package app.remote;

import com.obvabex.bt045q.DeviceConfigureActivity;

/**
 * Sets one progress value. DeviceDialogTask operation 1 posts it to the UI thread with values from
 * 0 to 100.
 */
public final class ProgressUpdateTask implements Runnable {

    public final DeviceConfigureActivity activity;
    public final int progress;

    // The constructor tells this task which activity to manage and what progress value to display
    public ProgressUpdateTask(DeviceConfigureActivity activity, int progress) {

        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public final void run() {
        this.activity.progressBar.setProgress(this.progress);
    }
}
