package zennotec.launcher;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Local broadcasts that make the home, drawer, category, calendar and search views reload.
 */
public class MyBroadcast {

    public static void send(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    public static void loadHomeIcon(Context context) {
        send(context, "load_home_icons");
    }

    public static void reloadAllApps(Context context) {
        send(context, "all_apps_load");
    }

    public static void reloadCategoryPage(Context context) {
        send(context, "reload_cat");
    }

    public static void load_zoom_in_calendar(Context context) {
        send(context, "load_zoom_in_calendar");
    }
}
