/*
 * Reads EDID info and stores it under the "edidinfo" preference key with a synchronous commit. Any
 * failure is printed and not rethrown.
 */
package app.remote;

import edid.EdidReader;
import prefs.PrefsHolder;

import com.obvabex.bt045q.App;

public final class EdidInfoSaver implements Runnable {

    @Override
    public final void run() {
        try {
            String edidInfo = EdidReader.read();
            PrefsHolder.editor.putString("edidinfo", edidInfo);
            PrefsHolder.editor.commit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
