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
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import zennotec.launcher.jarvis.recievers.AppListener;
import zennotec.launcher.jarvis.recievers.MyNotificationService;
import zennotec.launcher.jarvis.utils.ArrayHelper;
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

    public static final String EMPTY = Constants.TAG_EMPTY + "//" + Constants.TAG_EMPTY;

    public static ActivityController<MainActivity> controller;
    private static long downTime;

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
        Constants.itemPurchased = false;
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

    /** The saved home entries, one a slot. */
    public static ArrayList<String> home() {
        return new ArrayHelper(context()).getArray("home_array_new");
    }

    /** The 14 home slots in list order (app_container_13 and app_container_no_more are never filled). */
    public static RelativeLayout slot(int i) {
        return new RelativeLayout[]{HomeFragment.app_container_1, HomeFragment.app_container_2,
                HomeFragment.app_container_3, HomeFragment.app_container_4, HomeFragment.app_container_5,
                HomeFragment.app_container_6, HomeFragment.app_container_7, HomeFragment.app_container_8,
                HomeFragment.app_container_9, HomeFragment.app_container_10, HomeFragment.app_container_11,
                HomeFragment.app_container_12, HomeFragment.app_container_14, HomeFragment.app_container_15}[i];
    }

    public static View homeView(int id) {
        return page(HomeFragment.class).requireView().findViewById(id);
    }

    /** One touch event at (x, y); the events after a down belong to its gesture. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A short press at (x, y), then 100 ms for what it starts. */
    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        idle(50);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle(100);
    }

    public static void doubleTap(View view, float x, float y) {
        tap(view, x, y);
        tap(view, x, y);
    }

    /** A drag event for target whose local state is the dragged view, as View.startDrag hands it on. */
    public static void drag(View target, int action, Object dragged) {
        target.dispatchDragEvent(DragEvent.obtain(action, 0, 0, 0, 0, 0, dragged, null, null, null, null, false));
    }

    /** The views of this type in the tree, in order. */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** The text view showing exactly this text, or null. */
    public static TextView find(View root, String text) {
        for (TextView view : all(root, TextView.class)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /** The texts shown in the tree, in order: empty texts and hidden views left out. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() == View.GONE) {
            return out;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }
}
