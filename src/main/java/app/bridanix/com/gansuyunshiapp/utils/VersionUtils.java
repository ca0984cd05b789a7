/*
 * Returns this app's installed versionCode, or 0 when the package manager cannot find it.
 */
package app.bridanix.com.gansuyunshiapp.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtils {

    //本机安装的 versionCode
    public static int getLocalVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
