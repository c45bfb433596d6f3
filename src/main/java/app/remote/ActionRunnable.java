/*
 * Runs one of three deferred actions on a target object, chosen by kind. Kind 0 finishes a
 * BaseRemoteActivity. Kind 1 shows a no-match toast and moves the user from that activity to
 * BrandSelectActivity. Any other value opens the IR database of an IrDbManager and hands it to the
 * listeners waiting on it. The shown callers post instances on the activity's handler with a
 * delay, so the action runs later on that handler's thread.
 */
package app.remote;

import android.content.Intent;
import android.database.sqlite.SQLiteClosable;
import android.util.Log;

import androidx.appcompat.widget.LogUtils;

import com.obvabex.bt045q.BrandSelectActivity;
import com.obvabex.bt045q.R;

import irdb.IrDbManager;

import java.util.ArrayList;

public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ActionRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int actionKind = kind;
        Object actionTarget = target;
        switch (actionKind) {
            case 0:
                BaseRemoteActivity activity = (BaseRemoteActivity) actionTarget;
                activity.finish();
                return;
            case 1:
                BaseRemoteActivity activity2 = (BaseRemoteActivity) actionTarget;
                LogUtils.toast(activity2, activity2.getString(R.string.no_matching_tv_was_found));
                // Clears the exit flag that onUserLeaveHint checks, so that method's exit path is
                // not taken while this activity hands over to brand selection.
                activity2.kwManager.setExit(false);
                activity2.unregisterListeners();
                activity2.finish();
                Intent intent = new Intent();
                intent.setClass(activity2, BrandSelectActivity.class);
                activity2.startActivity(intent);
                return;
            default:
                IrDbManager irDbManager = (IrDbManager) actionTarget;
                try {
                    irDbManager.openDatabase();
                    ArrayList pending = irDbManager.pendingListeners;
                    // Each listener queued while the database was opening receives the opened
                    // database. The list is then emptied so that no listener is notified twice.
                    for (IrDbManager.DbInitListener listener : (ArrayList<IrDbManager.DbInitListener>) pending) {
                        listener.onDatabaseReady(irDbManager.database);
                    }
                    pending.clear();
                    return;
                } catch (Exception e) {
                    Log.e("IrDbManager", "Init database failed", e);
                    // On failure, under the manager's lock, a partly opened database is closed and
                    // the field cleared, and the static instance is set to null so it no longer
                    // points to this failed manager.
                    synchronized (irDbManager) {
                        SQLiteClosable db = irDbManager.database;
                        if (db != null) {
                            db.close();
                            irDbManager.database = null;
                        }
                        IrDbManager.instance = null;
                        return;
                    }
                }
        }
    }
}
