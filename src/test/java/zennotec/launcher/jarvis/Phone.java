package zennotec.launcher.jarvis;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;

import zennotec.launcher.jarvis.recievers.AppListener;
import zennotec.launcher.jarvis.recievers.MyNotificationService;
import zennotec.launcher.jarvis.utils.PInfo;
import zennotec.launcher.jarvis.voiceassist.JarvisVoiceAssist;

/** The emulated phone: launchable apps installed as a phone has them, and the launcher started as its users start it. */
public final class Phone {
    /** package, launcher activity, label; the first three are the dialer, camera and messaging apps the seeding looks for. */
    public static final String[][] APPS = {
            {"com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone"},
            {"com.android.camera2", "com.android.camera.CameraActivity", "Camera"},
            {"com.android.messaging", "com.android.messaging.ui.conversationlist.ConversationListActivity", "Messages"},
            {"com.whatsapp", "com.whatsapp.Main", "WhatsApp"},
            {"com.android.chrome", "com.google.android.apps.chrome.Main", "Chrome"},
            {"com.instagram.android", "com.instagram.mainactivity.MainActivity", "Instagram"},
            {"com.spotify.music", "com.spotify.music.MainActivity", "Spotify"},
            {"com.google.android.apps.maps", "com.google.android.maps.MapsActivity", "Maps"},
    };

    public static ActivityController<MainActivity> controller;

    private Phone() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs one app with a launcher activity; installTime orders the "newest first" lists. */
    public static void install(String pkg, String activity, String label, long installTime) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        info.firstInstallTime = installTime;
        shadowOf(context().getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(pkg, activity);
        ActivityInfo activityInfo = shadowOf(context().getPackageManager()).addActivityIfNotPresent(component);
        activityInfo.nonLocalizedLabel = label;
        activityInfo.applicationInfo = app;
        activityInfo.exported = true;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(component, launcher);
    }

    /** Removes an app from the emulated package manager, its launcher activity first. */
    public static void uninstall(String pkg, String activity) {
        ComponentName component = new ComponentName(pkg, activity);
        shadowOf(context().getPackageManager()).clearIntentFilterForActivity(component);
        shadowOf(context().getPackageManager()).removeActivity(component);
        shadowOf(context().getPackageManager()).removePackage(pkg);
    }

    /** Installs APPS, then starts MainActivity and lets the first app load and its reloads finish. */
    public static MainActivity start() {
        // LocalBroadcastManager's instance outlives a test too; dropped, earlier tests' fragments hear nothing.
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        for (int i = 0; i < APPS.length; i++) {
            install(APPS[i][0], APPS[i][1], APPS[i][2], 1000L * (i + 1));
        }
        // The launcher keeps its state in static fields, which live as long as the test JVM: start as a phone does.
        PInfo.isAppReady = false;
        MainActivity.newsShowing = false;
        Constants.ZOOM_IN_CALENDAR = true;
        Constants.showClockBatteryAnimDialog = false;
        HomeFragment.appIconVisible = true;
        HomeFragment.onResumeAnimationAfterClick = false;
        MyPopUpWindow.popupWindowApp = null;
        MyNotificationService.notiCountsList.clear();
        JarvisVoiceAssist.JARVIS_ASSIST_SHOWING = false;
        AppListener.isInstalled = false;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(3000);
        if (!PInfo.isAppReady) {
            throw new AssertionError("the first app load did not finish");
        }
        return controller.get();
    }

    /** Lets the given time pass on the main thread, running what falls due, work of other threads included. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The fragment of the given class among the pager's pages. */
    public static <T extends Fragment> T page(Class<T> type) {
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }
}
