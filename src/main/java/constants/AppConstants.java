/*
 * Wraps the context's own permission check and returns its raw grant code for one permission.
 */
package constants;

import android.content.Context;

public final class AppConstants {
    /**
     * PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
     */
    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
