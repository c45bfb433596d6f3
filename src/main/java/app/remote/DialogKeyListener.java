/*
 * Key handler for the code test dialog. The 0 key does one of two things: when kwManager has
 * devices, it clears the IR map and enables the BLE key; otherwise it only detaches listeners. In
 * both cases it then finishes the activity 300 ms later through ConnectCheckTask mode 2. The back
 * key leaves for the confirm screen with SUCCESS false.
 */
package app.remote;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.appcompat.widget.LogUtils;

import com.obvabex.bt045q.DeviceConfigureActivity;
import com.obvabex.bt045q.DeviceConfigureConfirmActivity;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    
    public final DeviceConfigureActivity publicActivity;

    public DialogKeyListener(DeviceConfigureActivity activity) {
        this.publicActivity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

        DeviceConfigureActivity activityContext = this.publicActivity;
        boolean handled = false;

        LogUtils.i("33333333333 keyCode =" + keyCode);
        // Each acts on the key's down event only.
        if (keyCode == KeyEvent.KEYCODE_0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (activityContext.kwManager != null) {
                if (activityContext.kwManager.getDevices() != null && !activityContext.kwManager.getDevices().isEmpty()) {
                    activityContext.cleanIrNormalMap();
                    activityContext.enableBleKey();
                } else {
                    activityContext.unregisterListeners();
                }
            }

            ConnectCheckTask finishTask = new ConnectCheckTask(activityContext, 2);
            // The finish is posted to the activity's handler with a delay rather than done at
            // once.
            activityContext.handler.postDelayed(finishTask, 300L);
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            LogUtils.i("222222s");
            // Back clears the exit flag, detaches listeners and closes this activity, then opens
            // DeviceConfigureConfirmActivity reporting failure.
            activityContext.kwManager.setExit(false);
            activityContext.unregisterListeners();
            activityContext.finish();

            Intent intent = new Intent();
            intent.putExtra("SUCCESS", false);
            intent.setClass(activityContext, DeviceConfigureConfirmActivity.class);
            activityContext.startActivity(intent);
            handled = true;
        }

        // Only the back key is reported as consumed. The 0 key returns false, so the dialog's
        // default key handling still runs for it.
        return handled;
    }
}
