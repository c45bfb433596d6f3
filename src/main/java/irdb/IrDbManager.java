/*
 * Holds one shared read-only SQLite handle for the infrared database that ships as the asset
 * "ir_db". The constructor hands itself to an ActionRunnable on a new single-thread executor.
 * openDatabase copies the asset into the cache directory once, opens it and then sets database.
 * Models read database and, while it is still null, add themselves to pendingListeners.
 */
package irdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.remote.ActionRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * 红外数据库异步访问管理.
 */
public final class IrDbManager {

    private static final String TAG = "IrDbManager";

    public static volatile IrDbManager instance;

    public final Context appContext;

    public SQLiteDatabase database;

    public final ArrayList<DbInitListener> pendingListeners = new ArrayList<>();

    public IrDbManager(Context context) {
        this.appContext = context.getApplicationContext();
        // The constructor returns without waiting for that runnable, so database can still be null
        // right after construction.
        Executors.newSingleThreadExecutor().execute(new ActionRunnable(2, this));
    }

    public final void openDatabase() throws IOException {
        Context ctx = appContext;
        File dbFile = new File(ctx.getCacheDir(), "ir_db");
        // Only a missing file triggers the copy; an existing cache file is reused as is, so a
        // changed asset is not picked up.
        if (!dbFile.exists()) {
            try (InputStream in = ctx.getAssets().open("ir_db");
                 OutputStream out = new FileOutputStream(dbFile)) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
            } catch (IOException e) {
                // A partial copy is removed, so the next open copies the asset again.
                dbFile.delete();
                throw e;
            }
        }
        database = SQLiteDatabase.openDatabase(
                dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        Log.i(TAG, "Database opened from assets (read-only)");
    }

    /**
     * 数据库初始化完成回调
     */
    public interface DbInitListener {
        void onDatabaseReady(SQLiteDatabase database);
    }
}
