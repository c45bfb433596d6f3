/*
 * Routes a click to one of two actions chosen by operationType: leaving MainActivity for the
 * device configuration screen, or dismissing the update dialog and ending the process. Both
 * actions work directly on fields of the target object the caller supplied.
 */
package app.remote;

import android.content.Intent;
import android.view.View;

import prefs.PrefsHolder;
import com.obvabex.bt045q.DeviceConfigureActivity;
import com.obvabex.bt045q.MainActivity;
import com.obvabex.bt045q.update.UpdateManager;

/**
 * target is cast according to the type: MainActivity for 0 and UpdateManager otherwise. A
 * mismatched pair throws ClassCastException.
 */
public final class ActionClickListener implements View.OnClickListener {
    
    public final Object target;
    public final int operationType;

    public ActionClickListener(int operationType, Object target) {
        this.operationType = operationType;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int type = this.operationType;
        Object activityContext = this.target;

        switch(type) {
            case 0:
                // Clears the manager's exit flag and detaches listeners first, then opens
                // DeviceConfigureActivity before finishing this activity.
                MainActivity mainActivity = (MainActivity) activityContext;
                mainActivity.kwManager.setExit(false);
                mainActivity.unregisterListeners();
                Intent goToDevice = new Intent();
                goToDevice.setClass(mainActivity, DeviceConfigureActivity.class);
                mainActivity.startActivity(goToDevice);
                mainActivity.finish();
                break;
            default:

                UpdateManager updateManager = (UpdateManager) activityContext;
                // commit() writes the server version synchronously, so the value is stored before
                // System.exit ends the process.
                PrefsHolder.editor.putString("apphulueversion", updateManager.serverVersion);
                PrefsHolder.editor.commit();
                updateManager.cancelUpdate = true;
                updateManager.dialog.dismiss();
                System.exit(0);
                break;
        }

    }
}
