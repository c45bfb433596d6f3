/*
 * Requests runtime permissions under one fixed request code, so the result can be matched back to
 * the request.
 */
package permission;

import android.app.Activity;

public final class PermissionRequester {
    /**
     * The code BaseRemoteActivity.onRequestPermissionsResult checks.
     */
    public static final int REQUEST_CODE = 100;

    public static void request(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, REQUEST_CODE);
    }
}
