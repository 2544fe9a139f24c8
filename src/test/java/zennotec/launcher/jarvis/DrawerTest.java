/*
 * Tests the app drawer and its menus under Robolectric, each test starting MainActivity through
 * the shared Phone helper; the expected labels and counts follow from the apps that helper sets
 * up. Results are read by forcing a tall layout pass on the static drawer RecyclerView, then
 * walking the section rows and the app rows nested inside them. Long presses are simulated as
 * touch down, clock idle and touch up, which opens the quick menu popup; its settings icon opens
 * the options sheet. Actions behind the purchase gate set the static purchase flag, and the hidden
 * and locked lists are written through ArrayHelper.
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zennotec.launcher.jarvis.Phone.find;
import static zennotec.launcher.jarvis.Phone.home;
import static zennotec.launcher.jarvis.Phone.slot;
import static zennotec.launcher.jarvis.Phone.tap;
import static zennotec.launcher.jarvis.Phone.touch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.recievers.MyNotificationService;
import zennotec.launcher.jarvis.settings.EditIconActivity;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.UninstallActivity;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private static final String WA = "com.whatsapp", WA_MAIN = "com.whatsapp.Main";
    /**
     * The activity of the current test. Instance helpers such as menuRow read strings from it, so
     * each test sets it before calling them.
     */
    private MainActivity a;

    /** J21: A-Z sections with the index bar, hidden apps left out, badges on apps with notifications. */
    @Test
    public void j21DrawerListsAppsAToZInSectionsWithoutHiddenAppsWithBadges() {
        // Saved before the start so that the first load already leaves Spotify out, which is why S
        // is missing here but present in j24.
        new ArrayHelper(Phone.context()).saveArray("hidden_apps", new ArrayList<>(Collections.singletonList("com.spotify.music")));
        a = Phone.start();
        // The badge list is filled after the start, so the drawer is reloaded through MyBroadcast
        // before the row can show the badge.
        MyNotificationService.notiCountsList.add(WA);
        MyBroadcast.reloadAllApps(a);
        Phone.idle(1000);
        // Sections are the first letters of the remaining labels: Camera and Chrome share C and
        // Maps and Messages share M, so eight apps give six sections.
        assertEquals(Arrays.asList("C", "I", "J", "M", "P", "W"), sections());
        assertEquals(Arrays.asList("C", "I", "J", "M", "P", "W"),
                Arrays.asList(((SectionIndexer) AllAppsFragment.recyler_view.getAdapter()).getSections()));
        assertEquals(Arrays.asList("Camera", "Chrome", "Instagram", "Jarvis Launcher", "Maps", "Messages", "Phone", "WhatsApp"), labels());
        assertEquals(View.VISIBLE, row("WhatsApp").findViewById(R.id.notiIcon).getVisibility());
        assertEquals(View.GONE, row("Chrome").findViewById(R.id.notiIcon).getVisibility());
    }

    /** J22: a tap on an app in the drawer starts it. */
    @Test
    public void j22TapAppStartsIt() {
        a = Phone.start();
        tap(row("Chrome"), 10, 10);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.chrome", started.getComponent().getPackageName());
        assertEquals("com.google.android.apps.chrome.Main", started.getComponent().getClassName());
    }

    /** J23: the toggle switches grid to list; a new start of the launcher keeps the list. */
    @Test
    public void j23ListGridToggleIsRemembered() {
        a = Phone.start();
        // Grid is the starting layout of each section's nested list.
        assertTrue(childLayout() instanceof GridLayoutManager);
        AllAppsFragment.list_grid_img.performClick();
        Phone.idle(500);
        assertFalse(childLayout() instanceof GridLayoutManager);
        // A newly built activity, rather than a recreate, shows that the list choice outlives the
        // activity and any saved instance state.
        Phone.controller.pause().stop().destroy();
        Phone.controller = Robolectric.buildActivity(MainActivity.class).setup();
        Phone.idle(3000);
        assertFalse(childLayout() instanceof GridLayoutManager);
        assertNotNull(row("Chrome"));
    }

    /** J24: the options popup sorts newest first (one untitled section), then A-Z again. */
    @Test
    public void j24OptionsPopupSortsByLastInstalledOrAlphabetically() {
        a = Phone.start();
        optionsRow(R.string.by_last_installed).performClick();
        Phone.idle(1500);
        // Newest-first order puts every app under a single section whose title is empty.
        assertEquals(Collections.singletonList(""), sections());
        List<String> newest = labels();
        newest.remove("Jarvis Launcher"); // this app's own install time is not set here
        assertEquals(Arrays.asList("Maps", "Spotify", "Instagram", "Chrome", "WhatsApp", "Messages", "Camera", "Phone"), newest);
        // Choosing an option also closes the popup.
        assertFalse(MyPopUpWindow.popupWindowApp.isShowing());
        optionsRow(R.string.alphabetic_arrange).performClick();
        Phone.idle(1500);
        // Back in A-Z order, Spotify, which is not hidden in this test, adds the S section that
        // j21 lacks.
        assertEquals(Arrays.asList("C", "I", "J", "M", "P", "S", "W"), sections());
    }

    /** J25: the title shows the total in a toast, a section title the counts in a snackbar. */
    @Test
    public void j25AppCountsTotalToastAndSectionSnackbar() {
        a = Phone.start();
        AllAppsFragment.all_apps_text.performClick();
        // Nine counts the launcher itself and Spotify; that is one more than j21's eight labels,
        // which had Spotify hidden.
        assertEquals("9 apps", ShadowToast.getTextOfLatestToast());
        // Section titles exist as child views only after a layout pass.
        lay();
        // The first section is C, so its count is 2: Camera and Chrome.
        AllAppsFragment.recyler_view.getChildAt(0).findViewById(R.id.section_title_text).performClick();
        Phone.idle(500);
        assertNotNull(find(a.getWindow().getDecorView(), "all apps - 9  total apps in c - 2"));
    }

    /** J26: the drawer's search box closes the drawer and opens global search. */
    @Test
    public void j26SearchBoxOpensGlobalSearch() {
        a = Phone.start();
        // The panel is opened first so that the search box can be seen closing it.
        HomeFragment.sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        Phone.idle(500);
        View top = HomeFragment.dragTopLayout.getChildAt(0);
        AllAppsFragment.search_lay.performClick();
        Phone.idle(1000);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, HomeFragment.sliding_layout.getPanelState());
        // The first child of the top layout must be back at zero offset, within half a pixel.
        assertEquals(0f, top.getTranslationY(), 0.5f);
        assertTrue(GlobalSearchFrag.search_edit.hasFocus());
    }

    /** J27: long press shows the app's shortcuts, add to home, uninstall, info and the options sheet; the hint shakes. */
    @Test
    public void j27LongPressShowsQuickMenuWithShortcutsAndShakeHint() throws Exception {
        a = Phone.start();
        addShortcut();
        ShadowChoreographer.setPaused(true); // frames follow the clock, so the shake can be watched
        ViewGroup menu = quickMenu("WhatsApp");
        assertNotNull(find(menu, "WhatsApp"));
        assertNotNull(find(menu, "New chat"));
        assertNotNull(find(menu, a.getString(R.string.add_to_home)));
        assertNotNull(find(menu, a.getString(R.string.uninstall_str)));
        // Child 3 of the menu's first row is the settings icon, the same one sheet() clicks.
        View settings = ((ViewGroup) menu.getChildAt(0)).getChildAt(3);
        boolean shook = false;
        // Polls up to 30 times at 50 ms each, 1.5 s of clock in all, and stops at the first
        // sideways offset.
        for (int i = 0; i < 30 && !shook; i++) {
            Phone.idle(50);
            shook = settings.getTranslationX() != 0;
        }
        assertTrue("settings icon shakes on first use", shook);
        settings.performClick();
        ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(R.id.pop_up_option_lay);
        assertNotNull(find(sheet, a.getString(R.string.edit_app_icon)));
        assertNotNull(find(sheet, a.getString(R.string.lock_str)));
        assertNotNull(find(sheet, a.getString(R.string.hide_app_str)));
        // The stored pop_up_intro flag records that the first-use hint has run.
        assertTrue(MainActivity.getSharedPreferences(a).getBoolean("pop_up_intro", false));
    }

    /** J28: add to home puts the app in the first free slot. */
    @Test
    public void j28AddToHomeTakesFirstFreeSlot() {
        a = Phone.start();
        ArrayList<String> home = home();
        // indexOf returns the lowest index holding the empty marker pair, which is the slot the
        // first-free rule should fill.
        int free = home.indexOf(Constants.TAG_EMPTY + "//" + Constants.TAG_EMPTY);
        menuRow(quickMenu("Maps"), R.string.add_to_home).performClick();
        Phone.idle(500);
        // Home slots are stored as tag, package and activity joined by "//".
        assertEquals(Constants.TAG_APP + "//com.google.android.apps.maps//com.google.android.maps.MapsActivity", home().get(free));
    }

    /** J29: uninstall hands the package to the system uninstaller; after removal drawer and home drop it. */
    @Test
    public void j29UninstallHandsOnToSystemAndListsRefresh() {
        a = Phone.start();
        menuRow(quickMenu("WhatsApp"), R.string.uninstall_str).performClick();
        Phone.idle(300);
        // The launcher only starts UninstallActivity, so that activity is built by hand to see the
        // system intent it starts and that it finishes.
        Intent uninstall = shadowOf(a).getNextStartedActivity();
        assertEquals(UninstallActivity.class.getName(), uninstall.getComponent().getClassName());
        ActivityController<UninstallActivity> u = Robolectric.buildActivity(UninstallActivity.class, uninstall).setup();
        Intent delete = shadowOf(u.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + WA, delete.getDataString());
        assertTrue(u.get().isFinishing());

        // The package is removed from the shadow package manager by hand, and the removal
        // broadcast the system would send is sent explicitly.
        Phone.uninstall(WA, WA_MAIN);
        a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + WA)));
        Phone.idle(2000);
        assertNull(row("WhatsApp"));
        assertFalse(home().toString().contains(WA));
    }

    /** J30: app info opens the system page for the app. */
    @Test
    public void j30AppInfoOpensSystemPage() {
        a = Phone.start();
        ((ViewGroup) quickMenu("Chrome").getChildAt(0)).getChildAt(4).performClick();
        Phone.idle(300);
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", info.getAction());
        assertEquals("package:com.android.chrome", info.getDataString());
    }

    /** J31: the picture chosen in EditIconActivity becomes the app's icon in the drawer and on home. */
    @Test
    public void j31EditIconChangesIconEverywhere() {
        a = Phone.start();
        menuRow(sheet("WhatsApp"), R.string.edit_app_icon).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditIconActivity.class.getName(), edit.getComponent().getClassName());
        EditIconActivity editor = Robolectric.buildActivity(EditIconActivity.class, edit).setup().get();
        find(editor.getWindow().getDecorView(), a.getString(R.string.choose_picture)).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picture = Uri.parse("content://pictures/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 7 by 5 PNG gives an unusual size that assertPicture checks for, so the chosen picture
        // can be told apart from the default icon.
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The shadow content resolver serves these bytes for the uri, standing in for a gallery
        // app.
        shadowOf(editor.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        // Delivers the result as if the system picker had returned the picture.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        Phone.idle(2000);
        assertPicture(Constants.getAppIcon(a, WA, WA_MAIN, ""));
        assertPicture(((ImageView) row("WhatsApp").findViewById(R.id.app_icon)).getDrawable());
        // The slot that holds WhatsApp on home, found by its saved entry, so its view can be
        // checked too.
        int slot = home().indexOf(Constants.TAG_APP + "//" + WA + "//" + WA_MAIN);
        assertPicture(((ImageView) slot(slot).getChildAt(0)).getDrawable());
    }

    /** J32: with the purchase, lock hides the shortcuts and the sheet offers unlock; unlock brings them back. */
    @Test
    public void j32LockAndUnlockWithPurchase() throws Exception {
        a = Phone.start();
        // Lock is gated, so the flag is set first; without it the upgrade dialog appears instead,
        // as in purchaseGateRefusesLockAndHideWhenUnpaid.
        buy();
        addShortcut();
        menuRow(sheet("WhatsApp"), R.string.lock_str).performClick();
        Phone.idle(300);
        assertEquals(Collections.singletonList(WA), Constants.getLockedList(a));
        // While WhatsApp is locked, its quick menu leaves out the "New chat" shortcut.
        assertNull(find(quickMenu("WhatsApp"), "New chat"));
        menuRow(sheet("WhatsApp"), R.string.unlock_str).performClick();
        Phone.idle(300);
        assertTrue(Constants.getLockedList(a).isEmpty());
        assertNotNull(find(quickMenu("WhatsApp"), "New chat"));
    }

    /** J33: with the purchase, hide takes the app out of the drawer and its home slot. */
    @Test
    public void j33HideAppLeavesDrawerAndHome() {
        a = Phone.start();
        buy();
        assertTrue(home().contains(Constants.TAG_APP + "//" + WA + "//" + WA_MAIN));
        menuRow(sheet("WhatsApp"), R.string.hide_app_str).performClick();
        Phone.idle(1500);
        assertNull(row("WhatsApp"));
        assertFalse(home().toString().contains(WA));
        assertEquals(Collections.singletonList(WA), Constants.getHiddenAppsList(a));
    }

    /** J33: the options popup's "Hidden apps" lists them by name; the one chosen shows again, unpaid; none left: a toast. */
    @Test
    public void j33HiddenAppsEntryShowsAppAgain() {
        // Hidden before the start, so WhatsApp never appears in the drawer.
        new ArrayHelper(Phone.context()).saveArray("hidden_apps", new ArrayList<>(Collections.singletonList(WA)));
        a = Phone.start();
        assertNull(row("WhatsApp"));
        optionsRow(R.string.hidden_apps).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Collections.singletonList("WhatsApp"), Arrays.asList(shadowOf(list).getItems()));
        // Picking an entry shows the app again without the purchase flag being set.
        shadowOf(list).clickOnItem(0);
        Phone.idle(1500);
        assertTrue(Constants.getHiddenAppsList(a).isEmpty());
        assertNotNull(row("WhatsApp"));
        optionsRow(R.string.hidden_apps).performClick();
        // With no hidden apps left, the entry shows a toast instead of a list.
        assertEquals(a.getString(R.string.no_hidden_apps), ShadowToast.getTextOfLatestToast());
    }

    /** Unpaid, lock and hide both show the upgrade dialog and change nothing. */
    @Test
    public void purchaseGateRefusesLockAndHideWhenUnpaid() {
        a = Phone.start();
        menuRow(sheet("Chrome"), R.string.lock_str).performClick();
        Phone.idle(300);
        AlertDialog lockDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertUpgrade(lockDialog);
        lockDialog.dismiss();
        menuRow(sheet("Chrome"), R.string.hide_app_str).performClick();
        Phone.idle(1500);
        // A new dialog must appear; comparing instances tells it apart from the lock dialog
        // dismissed above.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != lockDialog);
        assertUpgrade(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(Constants.getLockedList(a).isEmpty());
        assertTrue(Constants.getHiddenAppsList(a).isEmpty());
        assertNotNull(row("Chrome"));
    }

    /** A locked app does not start (toast) until it is unlocked. */
    @Test
    public void lockedAppDoesNotStartUntilUnlocked() {
        a = Phone.start();
        // The locked list is changed after the start, so a tap reads the saved list each time
        // rather than a copy taken at load.
        new ArrayHelper(a).saveArray("locked_apps", new ArrayList<>(Collections.singletonList("com.android.chrome")));
        tap(row("Chrome"), 10, 10);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.app_locked), ShadowToast.getTextOfLatestToast());
        new ArrayHelper(a).saveArray("locked_apps", new ArrayList<>());
        tap(row("Chrome"), 10, 10);
        assertEquals("com.android.chrome", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
    }

    // ---- helpers ----

    private void buy() {
        // Sets the static purchase flag that the lock and hide actions check.
        Constants.itemPurchased = true;
    }

    /** One dynamic shortcut "New chat" of WhatsApp (the manifest's HOME filter makes this launcher the default here). */
    private void addShortcut() throws Exception {
        // Built against WhatsApp's package context so that the shortcut belongs to that app.
        ShortcutInfo chat = new ShortcutInfo.Builder(a.createPackageContext(WA, 0), "chat")
                .setShortLabel("New chat").setIntent(new Intent(Intent.ACTION_VIEW)).build();
        shadowOf(a.getSystemService(LauncherApps.class)).addDynamicShortcut(chat);
    }

    /**
     * Checks the drawable is the 7 by 5 bitmap made in j31, not a default icon.
     */
    private static void assertPicture(Drawable icon) {
        assertTrue(icon instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
        assertEquals(7, bitmap.getWidth());
        assertEquals(5, bitmap.getHeight());
    }

    private static void assertUpgrade(AlertDialog dialog) {
        assertTrue(dialog.isShowing());
        assertEquals(Phone.context().getString(R.string.upgrade_needed), shadowOf(dialog).getMessage().toString());
    }

    /** A layout pass tall enough for every section of the drawer. */
    private static RecyclerView lay() {
        RecyclerView r = AllAppsFragment.recyler_view;
        int w = Phone.context().getResources().getDisplayMetrics().widthPixels;
        // An exact height of 20000 px gives room for every section at once, so getChildCount
        // counts all sections and not only the visible ones.
        r.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, w, 20000);
        return r;
    }

    private static List<String> sections() {
        List<String> out = new ArrayList<>();
        RecyclerView r = lay();
        // Each child of the outer list is one section, with its title and a nested list of app
        // rows.
        for (int s = 0; s < r.getChildCount(); s++) {
            out.add(((TextView) r.getChildAt(s).findViewById(R.id.section_title_text)).getText().toString());
        }
        return out;
    }

    private static List<View> rows() {
        List<View> out = new ArrayList<>();
        RecyclerView r = lay();
        for (int s = 0; s < r.getChildCount(); s++) {
            // Each section nests its own RecyclerView, which also needs the layout pass to have
            // children.
            ViewGroup apps = r.getChildAt(s).findViewById(R.id.child_recyclerview);
            for (int k = 0; k < apps.getChildCount(); k++) {
                out.add(apps.getChildAt(k));
            }
        }
        return out;
    }

    private static List<String> labels() {
        List<String> out = new ArrayList<>();
        for (View row : rows()) {
            out.add(((TextView) row.findViewById(R.id.app_name)).getText().toString());
        }
        return out;
    }

    /** The drawer row (single_list) of the app with this label, or null. */
    private static View row(String label) {
        // The first row whose label matches, or null when none does; tests rely on the null to
        // prove an app is gone.
        for (View row : rows()) {
            if (((TextView) row.findViewById(R.id.app_name)).getText().toString().equals(label)) {
                return row;
            }
        }
        return null;
    }

    private static RecyclerView.LayoutManager childLayout() {
        // Only the first section's nested list is read, so this reports the layout manager of that
        // section alone.
        return ((RecyclerView) lay().getChildAt(0).findViewById(R.id.child_recyclerview)).getLayoutManager();
    }

    /** Long press on the app's drawer row; returns the quick menu's content. */
    private static ViewGroup quickMenu(String label) {
        View row = row(label);
        touch(row, MotionEvent.ACTION_DOWN, 10, 10);
        // The 700 ms hold passes the platform long-press timeout, so the release comes after the
        // long press has fired.
        Phone.idle(700);
        touch(row, MotionEvent.ACTION_UP, 10, 10);
        assertTrue(MyPopUpWindow.popupWindowApp.isShowing());
        return (ViewGroup) MyPopUpWindow.popupWindowApp.getContentView();
    }

    /** The options sheet opened by the quick menu's settings icon. */
    private ViewGroup sheet(String label) {
        ((ViewGroup) quickMenu(label).getChildAt(0)).getChildAt(3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.pop_up_option_lay);
    }

    private View optionsRow(int text) {
        // The options popup uses the same static popup window as the quick menu, so both are read
        // through popupWindowApp.
        AllAppsFragment.options_image.performClick();
        Phone.idle(300);
        return menuRow((ViewGroup) MyPopUpWindow.popupWindowApp.getContentView(), text);
    }

    /** The menu row holding this text. */
    private View menuRow(ViewGroup menu, int text) {
        // The label's parent view is the clickable row, so clicks go there and not to the text.
        return (View) find(menu, a.getString(text)).getParent();
    }
}
