package constants;

import android.content.Context;

public final class AppConstants {
    /**
     * A shared lock object.
     */
    public static final Object value = new Object();

    /**
     * PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
     */
    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
