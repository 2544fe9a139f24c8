package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import zennotec.launcher.jarvis.utils.ArrayHelper;

/** The rules the jobs rest on: the 14 home slots, settings keys and the centre icon's source. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
    private static final String EMPTY = Constants.TAG_EMPTY + "//" + Constants.TAG_EMPTY;
    private static final String MAPS = "com.google.android.apps.maps";
    private static final String MAPS_ACT = "com.google.android.maps.MapsActivity";

    /** addAppToHome: a given slot, then never twice; the first free slot; full home refused with a toast. */
    @Test
    public void addToHomeGivenOrFirstFreeSlotNoDuplicateFullHomeToasts() {
        MainActivity a = Phone.start();
        int[] reloads = {0};
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloads[0]++;
            }
        }, new IntentFilter("load_home_icons"));
        ArrayList<String> expected = home();
        int free = expected.indexOf(EMPTY);

        Constants.addAppToHome(a, MAPS, MAPS_ACT, true, 13, false);
        expected.set(13, app(MAPS, MAPS_ACT));
        assertEquals(expected, home());
        // already on home: neither a given slot nor a user's "Add to home" adds it again, but home reloads
        Constants.addAppToHome(a, MAPS, MAPS_ACT, true, free, false);
        addToHomeFromMenu(a, MAPS, MAPS_ACT);
        assertEquals(expected, home());
        assertEquals(1, reloads[0]);

        for (int i = 0; free >= 0; i++) {
            Phone.install("com.example.app" + i, "com.example.Main", "App " + i, 20000L + i);
            Constants.addAppToHome(a, "com.example.app" + i, "com.example.Main", false, 0, false);
            expected.set(free, app("com.example.app" + i, "com.example.Main"));
            assertEquals(expected, home());
            free = expected.indexOf(EMPTY);
        }
        addToHomeFromMenu(a, "com.spotify.music", "com.spotify.music.MainActivity");
        assertEquals(a.getString(R.string.no_space_home), ShadowToast.getTextOfLatestToast());
        assertEquals(expected, home());
        assertEquals(1, reloads[0]);
    }

    /** An app gone while the launcher was away: on the next start its slot is empty, the others stay put, 14 slots. */
    @Test
    public void goneAppEmptiesItsSlotOthersKeepPlacesAcrossRestart() {
        Phone.start();
        ArrayList<String> expected = home();
        int instagram = expected.indexOf(app("com.instagram.android", "com.instagram.mainactivity.MainActivity"));
        assertTrue(instagram > 0 && instagram < expected.lastIndexOf(app("com.whatsapp", "com.whatsapp.Main")));
        expected.set(instagram, EMPTY);
        Phone.controller.pause().stop().destroy();
        Phone.uninstall("com.instagram.android", "com.instagram.mainactivity.MainActivity");

        Phone.controller = Robolectric.buildActivity(MainActivity.class).setup();
        Phone.idle(3000);
        assertEquals(expected, home());
        assertEquals(1, HomeFragment.app_container_3.getChildCount());
        assertEquals(2, HomeFragment.app_container_4.getChildCount());
    }

    /** Differently named setters and getters share their keys (saveJarvisPath/getJarvisIcon: SettingsTest J43). */
    @Test
    public void settersAndGettersShareTheirKeys() {
        Context c = Phone.context();
        Constants.setJarvisIconSize(c, 42);
        Constants.setAllAppsMode(c, false);
        Constants.setAlphaOrDate(c, false);
        Constants.setColorJarvis(c, Color.GREEN);
        Constants.setNewsSource(c, "Daily", "https://daily.example/rss");
        Constants.setShowRecentApps(c, false);
        Constants.setClockAnimOnOff(c, false);
        Constants.setBatteryAnimOnOff(c, false);
        Constants.setFirstimeLaunch(c, false);
        assertEquals(42, Constants.getJarvisSize(c));
        assertFalse(Constants.isGridMode(c));
        assertFalse(Constants.isAlphaOrDate(c));
        assertEquals(Color.GREEN, Constants.getColorJarvis(c));
        assertEquals("Daily---https://daily.example/rss", Constants.getNewsSource(c));
        assertFalse(Constants.isShowRecentApps(c));
        assertFalse(Constants.isClockAnimOn(c));
        assertFalse(Constants.isBatteryAnimOn(c));
        assertFalse(Constants.isFirstimeLaunch(c));
    }

    /** The centre icon is JARVIS_1 with nothing chosen, and also when the chosen gallery picture is missing. */
    @Test
    public void centreIconFallsBackToFirstPicture() {
        Context c = Phone.context();
        assertTrue(Constants.getJarvisIcon(c).sameAs(picture(R.drawable.arc_1)));
        Constants.saveJarvisPath(c, "TAG_JARVIS_GALLERY", "content://media/external/images/media/7");
        assertTrue(Constants.getJarvisIcon(c).sameAs(picture(R.drawable.arc_1)));
    }

    private static String app(String pkg, String activity) {
        return Constants.TAG_APP + "//" + pkg + "//" + activity;
    }

    private static ArrayList<String> home() {
        return new ArrayHelper(Phone.context()).getArray("home_array_new");
    }

    private static Bitmap picture(int id) {
        return BitmapFactory.decodeResource(Phone.context().getResources(), id);
    }

    /** The drawer's long-press menu (as AllAppsFragment opens it), then its "Add to home" row. */
    private static void addToHomeFromMenu(MainActivity a, String pkg, String activity) {
        MyPopUpWindow.showPopApp(a, a.getWindow().getDecorView(), 0, 100, 100, pkg, activity, false, false, false);
        ((View) text(MyPopUpWindow.popupWindowApp.getContentView(), a.getString(R.string.add_to_home)).getParent()).performClick();
        Phone.idle(500);
    }

    private static TextView text(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
