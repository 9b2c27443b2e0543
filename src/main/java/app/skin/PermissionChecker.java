/*
 * Checks a set of runtime permissions against a context and reports whether a request is still
 * due.
 */
package app.skin;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Tells whether runtime permissions must still be asked for.
 */
public class PermissionChecker {
    private static PermissionChecker instance;

    private PermissionChecker() {
    }

    public static synchronized PermissionChecker getInstance() {
        if (instance == null) {
            instance = new PermissionChecker();
        }
        return instance;
    }

    /** True when any of the permissions is not granted yet. */
    public boolean needsRequest(Context context, String[] permissions) {
        // The loop stops at the first permission not granted. An empty array gives false, and a
        // null array throws.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
