/*
 * Starts the launcher once and checks what it opens on and seeds: page 1 of a two-page pager, a
 * stored home list of 14 entries that includes the dialer and WhatsApp, and a stored category list
 * with music and social entries.
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import zennotec.launcher.jarvis.utils.ArrayHelper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** J1: the launcher opens on home (page 1), categories on page 0, with home slots and categories seeded. */
    @Test
    public void j1StartOpensHomeAndSeedsSlotsAndCategories() {
        MainActivity activity = Phone.start();
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        assertTrue(MainActivity.viewPager.getAdapter().getCount() == 2);
        // Home entries are stored under home_array_new as TAG_APP//package//activity strings.
        ArrayList<String> home = new ArrayHelper(activity).getArray("home_array_new");
        assertEquals(14, home.size());
        assertTrue(home.contains(Constants.TAG_APP + "//com.android.dialer//com.android.dialer.DialtactsActivity"));
        assertTrue(home.contains(Constants.TAG_APP + "//com.whatsapp//com.whatsapp.Main"));
        ArrayList<String> categories = new ArrayHelper(activity).getArray(CategoryFragment.MAIN_CAT_LIST);
        // The whole list is the failure message, so a missing category shows what was stored
        // instead.
        assertTrue(categories.toString(), categories.contains("CAT_NAME//music"));
        assertTrue(categories.toString(), categories.contains("CAT_NAME//social"));
    }
}
