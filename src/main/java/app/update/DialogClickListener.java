/*
 * One click listener serves three buttons, chosen by kind, with target cast to the type that kind
 * expects.
 */
package app.update;

import android.view.View;

import app.remote.BaseRemoteActivity;

import com.obvabex.bt045q.update.UpdateManager;

/**
 * Kind 0 is the update dialog's Update button, kind 1 its Back button (target: UpdateManager).
 * Kind 2 is MainActivity's Skip (target: the activity).
 */
public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // Any kind other than 0 or 1 takes the default branch, and a target of the wrong type
        // throws ClassCastException.
        switch (kind) {
            case 0:
                // Message 2 starts the download thread.
                ((UpdateManager) target).handler.sendEmptyMessage(2);
                break;
            case 1:
                ((UpdateManager) target).dialog.dismiss();
                break;
            default:
                // Leaves the wizard the way "Set up later" does: the remote's own keys work again.
                BaseRemoteActivity activity = (BaseRemoteActivity) target;
                activity.kwManager.setExit(true);
                activity.enableBleKey();
                activity.unregisterListeners();
                activity.finish();
                break;
        }
    }
}
