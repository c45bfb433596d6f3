/*
 * Static helpers that log to the Android log under one shared tag, dump byte arrays as hex pairs
 * and show short toasts, so callers never handle the tag themselves.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * The app's log and toast helper.
 */
public final class LogUtils {
    public static final String TAG = "irlearn";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    /**
     * Logs the bytes as space-separated hex pairs, e.g. {0x1A, 0x02} as "1A 02".
     */
    public static void logHex(byte[] bytes) {
        if (bytes == null) {
            Log.i(TAG, "null");
            return;
        }
        // A capacity of 3n holds two hex digits and one separator per byte, with one char to
        // spare.
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // A negative byte prints as its unsigned value, so (byte) -1 gives FF.
            sb.append(String.format("%02X", b));
        }
        Log.i(TAG, sb.toString());
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
