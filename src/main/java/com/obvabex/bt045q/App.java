/*
 * Sets up process-wide state when the app starts. The shared preferences file "irlearn" and its
 * editor are stored in the static PrefsHolder fields, and a two-thread scheduler starts running an
 * EdidInfoSaver task every second.
 */
package com.obvabex.bt045q;

import android.app.Application;
import android.content.SharedPreferences;

import prefs.PrefsHolder;
import app.remote.EdidInfoSaver;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class App extends Application {

    public static final int defaultCode = 0x0;

    public ScheduledThreadPoolExecutor executor  = null;

    @Override
    public void onCreate() {
        super.onCreate();

        //SharedPreferences begin
        if (PrefsHolder.prefs == null && PrefsHolder.editor == null) {
            SharedPreferences preferences =
                    getSharedPreferences("irlearn", MODE_PRIVATE);
            PrefsHolder.prefs = preferences;
            PrefsHolder.editor = preferences.edit();
        }
        //SharedPreferences end
        //Initializing Resource begin
        if(executor==null) {
            executor = new ScheduledThreadPoolExecutor(2);
        }
        // defaultCode doubles as the initial delay, so the first run starts at 0 ms and then
        // repeats every 1000 ms.
        executor.scheduleAtFixedRate(new EdidInfoSaver(),
                defaultCode, 1000, TimeUnit.MILLISECONDS);
        //Initializing Resource end

    }
}
