package zennotec.launcher.jarvis.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import zennotec.launcher.MyBroadcast;

/**
 * Registered at run time by MainActivity for packages added, removed and replaced; reloads the
 * drawer, home and categories.
 */
public class AppListener extends BroadcastReceiver {
    /** True after an app was added (PInfo then skips its own home reload). */
    public static boolean isInstalled;

    @Override
    public void onReceive(Context context, Intent intent) {
        isInstalled = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction());
        MyBroadcast.reloadAllApps(context);
        MyBroadcast.loadHomeIcon(context);
        MyBroadcast.reloadCategoryPage(context);
    }
}
