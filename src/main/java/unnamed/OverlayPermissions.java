/*
 * Checks the system-alert-window app-op for a uid, attributed to the com.termux package, and
 * returns its mode.
 */
package unnamed;

import android.app.AppOpsManager;

public abstract class OverlayPermissions {
    public static int getOverlayMode(AppOpsManager appOps, int uid) {
        return appOps.unsafeCheckOpNoThrow("android:system_alert_window", uid, "com.termux");
    }
}
