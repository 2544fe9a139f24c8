package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zennotec.launcher.jarvis.Phone.EMPTY;
import static zennotec.launcher.jarvis.Phone.find;
import static zennotec.launcher.jarvis.Phone.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The rules the jobs rest on: the 14 home slots and the centre icon's source. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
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

    private static Bitmap picture(int id) {
        return BitmapFactory.decodeResource(Phone.context().getResources(), id);
    }

    /** The drawer's long-press menu (as AllAppsFragment opens it), then its "Add to home" row. */
    private static void addToHomeFromMenu(MainActivity a, String pkg, String activity) {
        MyPopUpWindow.showPopApp(a, a.getWindow().getDecorView(), 0, 100, 100, pkg, activity, false, false, false);
        ((View) find(MyPopUpWindow.popupWindowApp.getContentView(), a.getString(R.string.add_to_home)).getParent()).performClick();
        Phone.idle(500);
    }
}
