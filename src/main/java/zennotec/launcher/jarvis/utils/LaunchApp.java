/*
 * Starts an app from its package and an optional activity name, and refuses packages on the locked
 * list. When an activity is given, it builds an explicit launcher intent for that component;
 * otherwise it asks the package manager for the package's launch intent. A missing launch intent
 * and an activity that cannot be started both end in the same error toast.
 */
package zennotec.launcher.jarvis.utils;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.R;

public class LaunchApp {

    /**
     * Starts pkg/activity (the package's launch intent when activity is empty), scaling up from
     * view when given. A locked app is not started; a toast says so. unused is always null.
     */
    public static void launcheActivity(Context context, String pkg, String activity, Object unused, View view) {
        // The lock check comes first, so a locked app is never started, with or without an
        // animation.
        if (Constants.getLockedList(context).contains(pkg)) {
            Toast.makeText(context, R.string.app_locked, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent;
        if (activity == null || activity.isEmpty()) {
            // Returns null when the package has no launcher entry; the try block below treats that
            // like a missing activity.
            intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(new ComponentName(pkg, activity));
        }
        try {
            if (intent == null) throw new ActivityNotFoundException(pkg);
            // NEW_TASK lets a non-activity context start the app. RESET_TASK_IF_NEEDED brings the
            // app's task in the way a home screen launch does.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Bundle options = view == null ? null
                    : ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
            context.startActivity(intent, options);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }
}
