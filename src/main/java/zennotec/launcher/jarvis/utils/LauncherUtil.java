/*
 * Decides whether this app is the current home screen by resolving a home intent and comparing the
 * package that would handle it with this app's own package.
 */
package zennotec.launcher.jarvis.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public class LauncherUtil {

    /** True when this app is the default home app. */
    public static boolean isLauncherDefault(Activity activity) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // With no default home set, this resolves to the system chooser, whose package differs, so
        // the result is false.
        ResolveInfo info = activity.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null
                && activity.getPackageName().equals(info.activityInfo.packageName);
    }
}
