/*
 * Key listener for the update dialog that handles only the Back key.
 */
package app.update;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.obvabex.bt045q.update.UpdateManager;

/**
 * Back closes the update dialog without updating.
 */
public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final UpdateManager updateManager;

    public DialogKeyListener(UpdateManager updateManager) {
        this.updateManager = updateManager;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Returning true stops Back from also reaching the activity, while every other key returns
        // false and is passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialogInterface.dismiss();
            return true;
        }
        return false;
    }
}
