/*
 * Reads package info for com.termux through the getPackageInfo overload that takes a
 * PackageInfoFlags object. Callers pair it with either a flags object that includes declared
 * permissions or an empty one; it throws NameNotFoundException when Termux is not installed.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public abstract class TermuxPackages {

    public static PackageInfo getTermuxPackageInfo(PackageManager packageManager, PackageManager.PackageInfoFlags flags) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo("com.termux", flags);
    }

    public static PackageManager.PackageInfoFlags permissionsFlags() {
        // GET_PERMISSIONS fills in the package's requested and declared permissions.
        return PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS);
    }

    public static PackageManager.PackageInfoFlags noFlags() {
        return PackageManager.PackageInfoFlags.of(0L);
    }

}
