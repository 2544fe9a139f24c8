package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zennotec.launcher.jarvis.Phone.all;
import static zennotec.launcher.jarvis.Phone.doubleTap;
import static zennotec.launcher.jarvis.Phone.drag;
import static zennotec.launcher.jarvis.Phone.find;
import static zennotec.launcher.jarvis.Phone.texts;
import static zennotec.launcher.jarvis.Phone.touch;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jmedeisis.draglinearlayout.DragLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zennotec.launcher.jarvis.recievers.MyAccService;
import zennotec.launcher.jarvis.settings.SettingsPage;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.PInfo;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    private static final String SPOTIFY = "com.spotify.music";
    private static final String INSTAGRAM = "com.instagram.android";

    /** J34: first run adds Music and Social from the bundled lists; the page shows them with tiles and the recent row. */
    @Test
    public void j34PageShowsFirstRunCategoriesTilesAndRecentRow() {
        openPage();
        assertEquals(Arrays.asList("CAT_NAME//music", "APP_PACK//" + SPOTIFY + "//music",
                "CAT_NAME//social", "APP_PACK//" + INSTAGRAM + "//social"), saved());
        assertEquals(Arrays.asList("Music", "Spotify", "Social", "Instagram"), texts(CategoryFragment.flow_lay));
        View tile = tile(SPOTIFY);
        assertEquals("CAT_STILL_VIEW", tile.getTag());
        assertEquals(1, tile.getId());
        List<String> recent = texts(CategoryFragment.recent_apps);
        assertEquals("Recently installed", recent.get(0));
        assertEquals(6, recent.size());
    }

    /** J35: a tap starts the app; a long press opens the popup whose "Remove" takes the app out of its category. */
    @Test
    public void j35TapStartsAppLongPressPopupRemovesFromCategory() {
        MainActivity activity = openPage();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        View spotify = tile(SPOTIFY);
        touch(spotify, MotionEvent.ACTION_DOWN, 10, 10);
        Phone.idle(100);
        touch(spotify, MotionEvent.ACTION_UP, 10, 10);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(SPOTIFY, "com.spotify.music.MainActivity"), started.getComponent());

        // Held: the drag that starts with the popup takes the touch, so the tile gets a cancel (the tile times
        // a tap with System.currentTimeMillis, wall time here).
        touch(tile(INSTAGRAM), MotionEvent.ACTION_DOWN, 10, 10);
        Phone.idle(600);
        touch(tile(INSTAGRAM), MotionEvent.ACTION_CANCEL, 10, 10);
        assertTrue(MyPopUpWindow.popupWindowApp.isShowing());
        click(find(MyPopUpWindow.popupWindowApp.getContentView(), "Remove"));
        Phone.idle(200);
        assertEquals(Arrays.asList("CAT_NAME//music", "APP_PACK//" + SPOTIFY + "//music", "CAT_NAME//social"), saved());
        assertEquals(Arrays.asList("Music", "Spotify", "Social"), texts(CategoryFragment.flow_lay));
    }

    /** J36 and the swap rule: each app keeps its name and takes the other's category and place; the list is saved. */
    @Test
    public void j36DropTileOnAnotherSwapsThemAndSaves() {
        openPage();
        View spotify = tile(SPOTIFY);
        touch(spotify, MotionEvent.ACTION_DOWN, 10, 10);
        Phone.idle(600);
        assertEquals("CAT_DRAG_VIEW", spotify.getTag());
        View instagram = tile(INSTAGRAM);
        drag(instagram, DragEvent.ACTION_DRAG_STARTED, spotify);
        drag(instagram, DragEvent.ACTION_DROP, spotify);
        Phone.idle(300);
        assertEquals(Arrays.asList("CAT_NAME//music", "APP_PACK//" + INSTAGRAM + "//music",
                "CAT_NAME//social", "APP_PACK//" + SPOTIFY + "//social"), saved());
        assertEquals(Arrays.asList("Music", "Instagram", "Social", "Spotify"), texts(CategoryFragment.flow_lay));
    }

    /** J37: a built-in collection adds its header and the installed apps of its bundled list. */
    @Test
    public void j37AddBuiltInCollectionFromBundledList() {
        openPage();
        click(find(collectionDialog(), "Communication"));
        Phone.idle(200);
        assertEquals(Arrays.asList("CAT_NAME//communication", "APP_PACK//com.whatsapp//communication"),
                saved().subList(4, saved().size()));
        assertEquals("Category added", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Communication", "WhatsApp"), tail(texts(CategoryFragment.flow_lay), 2));
    }

    /** J38: "New category" takes a name, then the picker's checked apps go under it. */
    @Test
    public void j38CreateNamedCollectionAndPickItsApps() {
        openPage();
        click(find(collectionDialog(), "New category"));
        Phone.idle(200);
        View nameDialog = decor(ShadowDialog.getLatestDialog());
        all(nameDialog, EditText.class).get(0).setText("Work");
        find(nameDialog, "Add collection").performClick();
        Phone.idle(200);
        pickInPicker("Chrome");
        assertEquals(Arrays.asList("CAT_NAME//Work", "APP_PACK//com.android.chrome//Work"), tail(saved(), 2));
        assertEquals(Arrays.asList("Work", "Chrome"), tail(texts(CategoryFragment.flow_lay), 2));
    }

    /** J39: the editor's remove hides the recent row; the collection dialog's "Recently installed" shows it again, once. */
    @Test
    public void j39HideAndShowRecentRow() {
        openPage();
        View sheet = editor();
        ViewGroup recentRow = (ViewGroup) find(sheet, "Recently installed").getParent();
        recentRow.getChildAt(recentRow.getChildCount() - 1).performClick();
        Phone.idle(200);
        assertEquals(0, CategoryFragment.recent_apps.getChildCount());
        assertFalse(Constants.isShowRecentApps(Phone.context()));

        View dialog = collectionDialog();
        click(find(dialog, "Recently installed"));
        Phone.idle(200);
        assertEquals(6, CategoryFragment.recent_apps.getChildCount());
        click(find(collectionDialog(), "Recently installed"));
        assertEquals("Category already added", ShadowToast.getTextOfLatestToast());
    }

    /** J40: after a header is dragged past another in the editor, its "add apps" icon puts the picked apps under it; entries keep one launch name. */
    @Test
    public void j40DragHeaderThenAddAppsLandUnderIt() {
        openPage();
        View sheet = editor();
        DragLinearLayout list = all(sheet, DragLinearLayout.class).get(0);
        ViewGroup music = (ViewGroup) list.getChildAt(0);
        View social = list.getChildAt(1);
        assertEquals("Music", ((TextView) music.getChildAt(1)).getText().toString());
        Rect handle = new Rect(0, 0, music.getChildAt(0).getWidth(), music.getChildAt(0).getHeight());
        list.offsetDescendantRectToMyCoords(music.getChildAt(0), handle);
        assertTrue(handle.height() > 0);
        float x = handle.centerX(), y = handle.centerY();
        float past = y + (social.getTop() + social.getBottom() - music.getTop() - music.getBottom()) / 2f + 5;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_MOVE, x, past);
        touch(list, MotionEvent.ACTION_UP, x, past);
        Phone.idle(200);
        assertEquals(Arrays.asList("CAT_NAME//social", "APP_PACK//" + INSTAGRAM + "//social",
                "CAT_NAME//music", "APP_PACK//" + SPOTIFY + "//music"), saved());

        music.getChildAt(2).performClick();
        Phone.idle(200);
        pickInPicker("Chrome");
        assertEquals(Arrays.asList("CAT_NAME//social", "APP_PACK//" + INSTAGRAM + "//social", "CAT_NAME//music",
                "APP_PACK//com.android.chrome//music", "APP_PACK//" + SPOTIFY + "//music"), saved());
        // Each load of the page appends a launch name only to an entry that has none yet.
        assertEquals("APP_PACK//" + SPOTIFY + "//music//com.spotify.music.MainActivity",
                new ArrayHelper(Phone.context()).getArray(CategoryFragment.MAIN_CAT_LIST).get(4));
        assertEquals(Arrays.asList("Social", "Instagram", "Music", "Chrome", "Spotify"), texts(CategoryFragment.flow_lay));
    }

    /** J40 remove: the editor's remove icon drops the header and all of its apps. */
    @Test
    public void j40RemoveDropsHeaderAndItsApps() {
        openPage();
        ViewGroup music = (ViewGroup) find(editor(), "Music").getParent();
        music.getChildAt(3).performClick();
        Phone.idle(200);
        assertEquals(Arrays.asList("CAT_NAME//social", "APP_PACK//" + INSTAGRAM + "//social"), saved());
        assertEquals(Arrays.asList("Social", "Instagram"), texts(CategoryFragment.flow_lay));
    }

    /** J41: below the tiles, double tap locks through the service (or asks to enable it); long press opens settings. */
    @Test
    public void j41DoubleTapLocksLongPressOpensSettings() {
        MainActivity activity = openPage();
        List<String> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getStringExtra("key"));
            }
        }, new IntentFilter("do_stuff"));
        View mainLay = Phone.page(CategoryFragment.class).getView().findViewById(R.id.linearLayout);
        float x = mainLay.getWidth() / 2f, y = mainLay.getHeight() - 20;

        doubleTap(mainLay, x, y);
        Phone.idle(400);
        assertTrue(sent.isEmpty());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertNotNull(find(decor(ask), activity.getString(R.string.accessibility_needed)));
        ask.dismiss();

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(activity, MyAccService.class).flattenToString());
        doubleTap(mainLay, x, y);
        Phone.idle(400);
        assertEquals(Arrays.asList("lock"), sent);

        while (shadowOf(activity).getNextStartedActivity() != null) ;
        touch(mainLay, MotionEvent.ACTION_DOWN, x, y);
        Phone.idle(1000);
        touch(mainLay, MotionEvent.ACTION_UP, x, y);
        assertEquals(SettingsPage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** First run adds Music and Social only once: the "cat_first_launch" flag stops a second adding. */
    @Test
    public void firstRunCategoriesAreAddedOnlyOnce() {
        openPage();
        assertFalse(Phone.context().getSharedPreferences("mypref", Context.MODE_PRIVATE).getBoolean("cat_first_launch", true));
        Phone.controller.recreate();
        Phone.idle(1000);
        assertEquals(Arrays.asList("CAT_NAME//music", "APP_PACK//" + SPOTIFY + "//music",
                "CAT_NAME//social", "APP_PACK//" + INSTAGRAM + "//social"), saved());
    }

    /** A collection already added is refused with a toast; one with none of its bundled apps installed adds nothing. */
    @Test
    public void collectionAlreadyAddedOrWithoutInstalledAppsAddsNothing() {
        openPage();
        List<String> before = saved();
        click(find(collectionDialog(), "Social"));
        assertEquals("Category already added", ShadowToast.getTextOfLatestToast());
        click(find(collectionDialog(), "Games"));
        assertEquals("No apps of this category found", ShadowToast.getTextOfLatestToast());
        Phone.idle(200);
        assertEquals(before, saved());
    }

    /** Recent row: newest first, at most five, hidden apps and the launcher itself left out. */
    @Test
    public void recentRowNewestFirstFiveWithoutHiddenAppsOrLauncher() {
        Context context = Phone.context();
        Phone.install("com.example.fresh", "com.example.fresh.Main", "Fresh", 9000);
        Phone.install("com.example.secret", "com.example.secret.Main", "Secret", 10000);
        new ArrayHelper(context).saveArray("hidden_apps", new ArrayList<>(Arrays.asList("com.example.secret")));
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).firstInstallTime = 20000;
        openPage();
        boolean launcherListed = false;
        for (PInfo app : AllAppsFragment.allAppsList) launcherListed |= app.getPname().equals(context.getPackageName());
        assertTrue(launcherListed);
        assertEquals(Arrays.asList("Recently installed", "Fresh", "Maps", "Spotify", "Instagram", "Chrome"),
                texts(CategoryFragment.recent_apps));
    }

    // --- helpers ---

    private static MainActivity openPage() {
        MainActivity activity = Phone.start();
        // Not animated: the pager's smooth scroll advances only while drawing, which Robolectric does not do.
        MainActivity.viewPager.setCurrentItem(0, false);
        Phone.idle(500);
        Phone.page(CategoryFragment.class);
        return activity;
    }

    /** The saved list with the launch names the page appends left out. */
    private static List<String> saved() {
        List<String> out = new ArrayList<>();
        for (String entry : new ArrayHelper(Phone.context()).getArray(CategoryFragment.MAIN_CAT_LIST)) {
            String[] f = entry.split("//");
            out.add(f[0].equals("CAT_NAME") ? f[0] + "//" + f[1] : f[0] + "//" + f[1] + "//" + f[2]);
        }
        return out;
    }

    private static View tile(String pkg) {
        for (int i = 0; i < CategoryFragment.flow_lay.getChildCount(); i++) {
            View child = CategoryFragment.flow_lay.getChildAt(i);
            if (child.getTag() != null && CategoryFragment.categoryApps.get(child.getId()).split("//")[1].equals(pkg)) {
                return child;
            }
        }
        throw new AssertionError("no tile " + pkg);
    }

    /** The add button's collection dialog. */
    private static View collectionDialog() {
        Phone.page(CategoryFragment.class).getView().findViewById(R.id.add_image).performClick();
        Phone.idle(300);
        return decor(ShadowDialog.getLatestDialog());
    }

    /** The edit button's editor sheet. */
    private static View editor() {
        Phone.page(CategoryFragment.class).getView().findViewById(R.id.edit_cat_button).performClick();
        Phone.idle(300);
        return decor(ShadowDialog.getLatestDialog());
    }

    /** Checks the named app in the picker and saves. */
    private static void pickInPicker(String label) {
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView rows = picker.findViewById(R.id.recyler_view);
        assertTrue(rows.getChildCount() > 0);
        ((CheckBox) ((View) find(rows, label).getParent()).findViewById(R.id.checkBox)).performClick();
        picker.findViewById(R.id.save_button).performClick();
        Phone.idle(200);
    }

    private static View decor(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    private static void click(View text) {
        ((View) text.getParent()).performClick();
        Phone.idle(300);
    }

    private static List<String> tail(List<String> list, int n) {
        return list.subList(list.size() - n, list.size());
    }
}
