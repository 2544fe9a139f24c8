/*
 * Tracks which packages currently have notifications in the static notiCountsList, with one entry
 * per package. The list is rebuilt from the active notifications on connection. It grows when a
 * package posts its first notification and shrinks only when none from that package remain. Each
 * change sends the home, drawer and category reload broadcasts so the badges are redrawn.
 */
package zennotec.launcher.jarvis.recievers;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;

import zennotec.launcher.MyBroadcast;

/**
 * Keeps notiCountsList, the packages that have notifications now, for the badges on home, in the
 * drawer and on the categories page.
 */
public class MyNotificationService extends NotificationListenerService {
    public static ArrayList<String> notiCountsList = new ArrayList<>();

    @Override
    public void onListenerConnected() {
        notiCountsList.clear();
        StatusBarNotification[] active = getActiveNotifications();
        if (active != null) {
            for (StatusBarNotification sbn : active) {
                // The contains check keeps each package once, even when it has several
                // notifications.
                if (!notiCountsList.contains(sbn.getPackageName())) notiCountsList.add(sbn.getPackageName());
            }
        }
        reload();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Only a package's first notification triggers a reload; further ones from the same
        // package change nothing.
        if (!notiCountsList.contains(sbn.getPackageName())) {
            notiCountsList.add(sbn.getPackageName());
            reload();
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        String pkg = sbn.getPackageName();
        // If any notification from the same package is still active, the entry stays. For example,
        // an app with two notifications keeps its badge after one is dismissed.
        StatusBarNotification[] active = getActiveNotifications();
        if (active != null) {
            for (StatusBarNotification other : active) {
                if (pkg.equals(other.getPackageName())) return;
            }
        }
        // remove returns false when the package was not listed, which avoids a needless reload.
        if (notiCountsList.remove(pkg)) reload();
    }

    private void reload() {
        MyBroadcast.loadHomeIcon(this);
        MyBroadcast.reloadAllApps(this);
        MyBroadcast.reloadCategoryPage(this);
    }
}
