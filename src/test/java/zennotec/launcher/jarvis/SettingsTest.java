/*
 * Drives the launcher's settings pages, notification listener and package broadcasts under
 * Robolectric, and checks that each change shows up on home, in the drawer and on the category
 * page. Each test starts the app with Phone.start, then either opens SettingsPage the way a user
 * does through openSettings, or calls the service and broadcasts directly. Home and category views
 * are read from static fields of HomeFragment, AllAppsFragment, CategoryFragment and MainActivity,
 * so each check must come after a Phone.idle that lets posted work finish. The private helpers
 * find badges by tag, id or child position, and two checks read private library fields by
 * reflection.
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zennotec.launcher.jarvis.Phone.EMPTY;
import static zennotec.launcher.jarvis.Phone.all;
import static zennotec.launcher.jarvis.Phone.home;
import static zennotec.launcher.jarvis.Phone.texts;
import static zennotec.launcher.jarvis.Phone.touch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.provider.OpenableColumns;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.flask.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import zennotec.launcher.jarvis.diyfragments.HomePageAnimations;
import zennotec.launcher.jarvis.diyfragments.JarvisSelectFragmemt;
import zennotec.launcher.jarvis.recievers.MyNotificationService;
import zennotec.launcher.jarvis.settings.SettingsPage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /** J42: the chosen transition is the pager's at once and after a restart, whose fragments alone hear home's broadcasts. */
    @Test
    public void j42TransitionAppliesNowAndAfterRestart() throws Exception {
        Phone.start();
        SettingsPage settings = openSettings(R.id.settings_transition, HomePageAnimations.class);
        List<RadioButton> buttons = all(settings.getWindow().getDecorView(), RadioButton.class);
        // The transitions page must offer exactly 11 choices, so adding or removing one breaks
        // this count.
        assertEquals(11, buttons.size());
        for (RadioButton button : buttons) {
            // Buttons are matched by label, so if none reads CubeOutTransformer nothing is clicked
            // and the check below fails.
            if (button.getText().toString().equals("CubeOutTransformer")) button.performClick();
        }
        Phone.idle(100);
        assertEquals("CubeOutTransformer", transformer());

        // The old activity is torn down and Phone.controller is replaced, so later helpers use the
        // new one, which can only know the transition from what was saved.
        Phone.controller.pause().stop().destroy();
        Phone.controller = Robolectric.buildActivity(MainActivity.class).setup();
        Phone.idle(100);
        assertEquals("CubeOutTransformer", transformer());
        // LocalBroadcastManager keeps its receivers per action in the private mActions map; this
        // is read by reflection.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        // Exactly one receiver per action shows that the destroyed activity's fragments
        // unregistered; a leaked fragment would make it two.
        for (List<?> receivers : ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(Phone.context()))).values()) {
            assertEquals(1, receivers.size());
        }
    }

    /** J43: a bundled picture, the size slider, the colour picker and a gallery picture reach the centre icon. */
    @Test
    public void j43CentreIconFollowsPictureSizeAndColour() throws Exception {
        Phone.start();
        SettingsPage settings = openSettings(R.id.settings_centre_icon, JarvisSelectFragmemt.class);
        View root = settings.getWindow().getDecorView();
        LinearLayout thumbs = root.findViewById(R.id.jarvis_linear_layout);
        // Nine bundled pictures are expected, and each is clicked in turn and compared with the
        // centre icon's bitmap.
        assertEquals(9, thumbs.getChildCount());
        for (int i = 0; i < 9; i++) {
            ImageView thumb = (ImageView) thumbs.getChildAt(i);
            thumb.performClick();
            assertTrue("picture " + (i + 1), centreBitmap().sameAs(((BitmapDrawable) thumb.getDrawable()).getBitmap()));
        }

        SeekBar seek = root.findViewById(R.id.seek_bar);
        // The slider starts at 30 before any drag.
        assertEquals(30, seek.getProgress());
        int left = seek.getPaddingLeft();
        // The point three fifths along the track between the paddings; for example, left 10, width
        // 210 and right padding 10 give 10 + 190 * 3 / 5 = 124.
        int target = left + (seek.getWidth() - left - seek.getPaddingRight()) * 3 / 5;
        // A down, move and up sequence is sent rather than setProgress, so the SeekBar's own touch
        // handling sets the value and reports it as a user change.
        touch(seek, MotionEvent.ACTION_DOWN, left, seek.getHeight() / 2f);
        touch(seek, MotionEvent.ACTION_MOVE, target, seek.getHeight() / 2f);
        touch(seek, MotionEvent.ACTION_UP, target, seek.getHeight() / 2f);
        assertEquals(40, seek.getProgress());
        assertEquals(40, Constants.getJarvisSize(settings));
        // The icon's width is the saved percentage of HomeFragment.w; for example, w 1080 and size
        // 40 give 432.
        assertEquals(HomeFragment.w * 40 / 100, HomeFragment.jarvis_icon.getLayoutParams().width);

        root.findViewById(R.id.color_pick).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ColorPickerView picker = all(dialog.getWindow().getDecorView(), ColorPickerView.class).get(0);
        ((ViewGroup) picker.getChildAt(1)).getChildAt(1).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle(100);
        assertEquals(Color.RED, Constants.getColorJarvis(settings));
        // PorterDuffColorFilter equality compares colour and mode, so this proves a red MULTIPLY
        // tint.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY),
                HomeFragment.jarvis_icon.getDrawable().getColorFilter());

        // A plain 60x40 blue picture is written as PNG to the cache, so a file URI can stand for
        // the gallery's answer.
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = new File(settings.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        root.findViewById(R.id.pickImage).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // receiveResult hands the activity the picked URI as if the chooser had returned
        // RESULT_OK.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Phone.idle(100);
        assertTrue(centreBitmap().sameAs(photo));
        // Picking a gallery picture also resets the saved colour to #fbfbfb, replacing the red
        // chosen above.
        assertEquals(Color.parseColor("#fbfbfb"), Constants.getColorJarvis(settings));

        // A documents provider gives no file path column: the picture comes through its stream.
        photo.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(Pictures.class, "pictures");
        root.findViewById(R.id.pickImage).performClick();
        request = shadowOf(settings).getNextStartedActivityForResult();
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pictures/photo.png")));
        Phone.idle(100);
        assertTrue(centreBitmap().sameAs(photo));
    }

    /** Serves cache/photo.png as documents providers do: a name column and a stream, no file path. */
    public static class Pictures extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the display name column exists, so any lookup of a file path column finds
            // nothing.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The last path segment names a file in the cache directory; a missing file throws
            // FileNotFoundException.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert gives null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** J44: a posted notification badges its app on home, in the drawer and on its category tile; removal clears them. */
    @Test
    public void j44BadgesFollowNotifications() {
        Phone.start();
        MyNotificationService service = Robolectric.setupService(MyNotificationService.class);
        StatusBarNotification first = notification("com.instagram.android", 1);
        StatusBarNotification second = notification("com.instagram.android", 2);
        // Each notification joins the shadow's active list before its callback, so whatever the
        // service reads back matches what was posted.
        shadowOf(service).addActiveNotification(first);
        service.onNotificationPosted(first);
        shadowOf(service).addActiveNotification(second);
        service.onNotificationPosted(second);
        // Two seconds of idling lets delayed badge updates run before the views are read.
        Phone.idle(2000);
        // Instagram seeds into the third slot, Camera the first
        assertEquals(View.VISIBLE, homeBadge(HomeFragment.app_container_3).getVisibility());
        // Camera's slot has no notification, so its badge stays GONE.
        assertEquals(View.GONE, homeBadge(HomeFragment.app_container_1).getVisibility());
        assertEquals(View.VISIBLE, drawerBadge("Instagram").getVisibility());
        assertEquals(View.VISIBLE, categoryBadge("Instagram").getVisibility());

        // one of two removed: the app still has a notification
        service.cancelNotification(first.getKey());
        service.onNotificationRemoved(first);
        Phone.idle(2000);
        assertEquals(View.VISIBLE, homeBadge(HomeFragment.app_container_3).getVisibility());

        service.cancelNotification(second.getKey());
        service.onNotificationRemoved(second);
        Phone.idle(2000);
        assertEquals(View.GONE, homeBadge(HomeFragment.app_container_3).getVisibility());
        assertEquals(View.GONE, drawerBadge("Instagram").getVisibility());
        // The category badge is hidden as INVISIBLE and keeps its space, while the home and drawer
        // badges become GONE.
        assertEquals(View.INVISIBLE, categoryBadge("Instagram").getVisibility());
    }

    /** J45: an installed app joins the drawer and the recent row; a removed one leaves drawer, home and category. */
    @Test
    public void j45InstallAndRemoveRefreshLists() {
        MainActivity activity = Phone.start();
        Phone.install("com.example.notes", "com.example.notes.Main", "Notes", 9000L);
        // The broadcast carries a package: URI, as the system sends it.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        Phone.idle(2000);
        assertNotNull(drawerBadge("Notes"));
        assertTrue(texts(CategoryFragment.recent_apps).contains("Notes"));

        Phone.uninstall("com.instagram.android", "com.instagram.mainactivity.MainActivity");
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.instagram.android")));
        Phone.idle(2000);
        // drawerBadge gives null when no row has this label, so this proves the row is gone.
        assertEquals(null, drawerBadge("Instagram"));
        assertFalse(texts(CategoryFragment.flow_lay).contains("Instagram"));
        // Index 2 is the third home slot, where Instagram was seeded.
        assertEquals(EMPTY, home().get(2));
        assertEquals(1, HomeFragment.app_container_3.getChildCount());
    }

    /** Opens settings from the home header as the user does, then the entry that hosts the given page. */
    private static SettingsPage openSettings(int entry, Class<?> page) {
        HomeFragment.jarvis_text_lay.performClick();
        // Robolectric records the started intent instead of launching it, so SettingsPage is built
        // from that intent here.
        Intent intent = shadowOf(Phone.controller.get()).getNextStartedActivity();
        assertEquals(SettingsPage.class.getName(), intent.getComponent().getClassName());
        SettingsPage settings = Robolectric.buildActivity(SettingsPage.class, intent).setup().get();
        settings.findViewById(entry).performClick();
        Phone.idle(500);
        // The entry's click must put the expected page into settings_container.
        assertTrue(page.isInstance(settings.getSupportFragmentManager().findFragmentById(R.id.settings_container)));
        return settings;
    }

    private static String transformer() throws Exception {
        // Reads ViewPager's private mPageTransformer; if no transformer is set, field.get gives
        // null and getClass throws.
        Field field = ViewPager.class.getDeclaredField("mPageTransformer");
        field.setAccessible(true);
        return field.get(MainActivity.viewPager).getClass().getSimpleName();
    }

    private static Bitmap centreBitmap() {
        return ((BitmapDrawable) HomeFragment.jarvis_icon.getDrawable()).getBitmap();
    }

    private static StatusBarNotification notification(String pkg, int id) {
        Notification notification = new Notification.Builder(Phone.context(), "chat").setContentTitle("hi").build();
        // Arguments are package, op package, id, null tag, uid 0, pid 0, the notification, this
        // process's user, no group override, and the id reused as post time; distinct ids give
        // distinct keys.
        return new StatusBarNotification(pkg, pkg, id, null, 0, 0, notification, Process.myUserHandle(), null, id);
    }

    private static View homeBadge(ViewGroup slot) {
        return slot.findViewWithTag("home_noti_icon");
    }

    /** The badge of the drawer row with this label, or null when no row has it. */
    private static View drawerBadge(String label) {
        for (TextView name : all(AllAppsFragment.recyler_view, TextView.class)) {
            // A row is matched by its app_name id and label, and its badge is looked up in that
            // row's parent.
            if (name.getId() == R.id.app_name && name.getText().toString().equals(label)) {
                return ((View) name.getParent()).findViewById(R.id.notiIcon);
            }
        }
        return null;
    }

    /** The badge of the category tile with this label: the second child of the tile's icon box. */
    private static View categoryBadge(String label) {
        for (TextView name : all(CategoryFragment.flow_lay, TextView.class)) {
            if (name.getText().toString().equals(label)) {
                ViewGroup tile = (ViewGroup) name.getParent();
                // A tile's first child is the icon box, and the box's second child is the badge.
                return ((ViewGroup) tile.getChildAt(0)).getChildAt(1);
            }
        }
        // Unlike drawerBadge, a missing tile fails at once and names the label.
        throw new AssertionError("no tile " + label);
    }
}
