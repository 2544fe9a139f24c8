/*
 * Exercises the launcher's home screen under Robolectric through the Phone helper. Each test
 * starts with Phone.start, then touches, clicks, drags or runs activity lifecycles, and checks two
 * things: the saved "home_array_new" list and the slot views. Entry i of that list belongs to
 * slot(i), so tests find a slot by the index of its entry (WHATSAPP, EMPTY) and read the icon at
 * child 0 and the badge at child 1. Time moves only through Phone.idle, so each wait is sized to
 * pass the delay stated in that test's comment. Shadowed system services are set up before a click
 * to choose which branch the launcher takes.
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zennotec.launcher.jarvis.Phone.EMPTY;
import static zennotec.launcher.jarvis.Phone.drag;
import static zennotec.launcher.jarvis.Phone.home;
import static zennotec.launcher.jarvis.Phone.homeView;
import static zennotec.launcher.jarvis.Phone.slot;
import static zennotec.launcher.jarvis.Phone.touch;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.dialer.DialerActivity;
import zennotec.launcher.jarvis.recievers.MyNotificationService;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.voiceassist.JarvisVoiceAssist;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Same format as a saved app entry (tag, package, launcher activity joined by "//"), so
     * indexOf finds WhatsApp's slot whatever order the seeding chose.
     */
    private static final String WHATSAPP = Constants.TAG_APP + "//com.whatsapp//com.whatsapp.Main";

    /** Holds a slot: drag mode starts at 500 ms (the drag reaches every view), the app popup at 1000 ms. */
    private static RelativeLayout longPress(int i) {
        RelativeLayout slot = slot(i);
        touch(slot, MotionEvent.ACTION_DOWN, 10, 10);
        // 600 ms passes the 500 ms mark, so the press is already in drag mode when the drag start
        // arrives.
        Phone.idle(600);
        // Sent to the home page's root so that every slot view receives it, with the pressed slot
        // as local state, as View.startDrag would deliver it.
        drag(Phone.page(HomeFragment.class).getView(), DragEvent.ACTION_DRAG_STARTED, slot);
        // This brings the hold to 1100 ms, past the 1000 ms point where the app popup opens.
        Phone.idle(500);
        return slot;
    }

    /** J2: each of the 14 slots shows its saved app with icon and badge; a removed app's slot is emptied and saved so. */
    @Test
    public void j2SlotsShowSavedAppsBadgesAndEmptyGoneApps() {
        MainActivity activity = Phone.start();
        ArrayList<String> saved = home();
        // Moves WhatsApp into index 13, the last slot (app_container_15), so the badge check below
        // has a fixed place; the entry that was there takes WhatsApp's old index.
        Collections.swap(saved, saved.indexOf(WHATSAPP), 13);
        // Saved before the reload, so that loadHomeIcon lays out this order.
        new ArrayHelper(activity).saveArray("home_array_new", saved);
        int chrome = saved.indexOf(Constants.TAG_APP + "//com.android.chrome//com.google.android.apps.chrome.Main");
        int instagram = saved.indexOf(Constants.TAG_APP + "//com.instagram.android//com.instagram.mainactivity.MainActivity");
        // A count for com.whatsapp is what makes its badge visible.
        MyNotificationService.notiCountsList.add("com.whatsapp");
        // Removing the package leaves Instagram's saved entry pointing at nothing; the reload must
        // empty that slot.
        shadowOf(activity.getPackageManager()).removePackage("com.instagram.android");
        MyBroadcast.loadHomeIcon(activity);
        Phone.idle(100);

        // The expected list differs from the saved one only at Instagram's index, so home() also
        // shows that the emptied slot was written back.
        saved.set(instagram, EMPTY);
        assertEquals(saved, home());
        for (int i = 0; i < 14; i++) {
            boolean app = saved.get(i).startsWith(Constants.TAG_APP + "//");
            // The entry is the failure message; app entries must have a drawable and empty entries
            // must not.
            assertEquals(saved.get(i), app, ((ImageView) slot(i).getChildAt(0)).getDrawable() != null);
            // An app slot holds the icon and the badge; an empty slot holds only the icon view.
            assertEquals(app ? 2 : 1, slot(i).getChildCount());
        }
        assertEquals("home_noti_icon", slot(13).getChildAt(1).getTag());
        assertEquals(View.VISIBLE, slot(13).getChildAt(1).getVisibility());
        // Chrome has no count, so its badge view exists but stays GONE.
        assertEquals(View.GONE, slot(chrome).getChildAt(1).getVisibility());
    }

    /** J3: a tap starts the slot's app; back on home the slots fly back to their places (animation 1). */
    @Test
    public void j3TapStartsAppAndReturnAnimationPlays() {
        MainActivity activity = Phone.start();
        RelativeLayout slot = slot(home().indexOf(WHATSAPP));
        // Down then up with no idle between, a tap well under the 500 ms drag threshold.
        touch(slot, MotionEvent.ACTION_DOWN, 10, 10);
        touch(slot, MotionEvent.ACTION_UP, 10, 10);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", started.getComponent().getPackageName());
        assertEquals("com.whatsapp.Main", started.getComponent().getClassName());

        // Walks home through the lifecycle an app switch causes; the resume starts the return
        // animation.
        Phone.controller.pause().stop().restart().resume();
        // Right after resume, app_container_11 starts at scale 0.1 and app_container_1 is
        // displaced; after 700 ms both are at rest (scale 1, translation 0).
        assertEquals(0.1f, HomeFragment.app_container_11.getScaleX(), 0.001f);
        assertNotEquals(0f, HomeFragment.app_container_1.getTranslationX(), 0.001f);
        Phone.idle(700);
        assertEquals(1f, HomeFragment.app_container_11.getScaleX(), 0.001f);
        assertEquals(0f, HomeFragment.app_container_1.getTranslationX(), 0.001f);
    }

    /** J4: a tap on an empty slot opens the picker; the chosen app fills that slot. */
    @Test
    public void j4EmptySlotPickerFillsSlot() {
        Phone.start();
        // The first empty slot; APPS has fewer apps than the 14 slots, so the seeding leaves at
        // least one.
        int empty = home().indexOf(EMPTY);
        slot(empty).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        RecyclerView list = picker.findViewById(R.id.recyler_view);
        // The RecyclerView needs a layout pass before its rows exist as children.
        Phone.idle(100);
        // Only laid-out rows are searched; the one labelled "Maps" has its checkbox clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.app_name)).getText().toString().equals("Maps")) {
                ((CheckBox) row.findViewById(R.id.checkBox)).performClick();
            }
        }
        // 1100 ms covers the picker closing and the slot reloading.
        Phone.idle(1100);
        assertEquals(Constants.TAG_APP + "//com.google.android.apps.maps//com.google.android.maps.MapsActivity",
                home().get(empty));
        assertNotNull(((ImageView) slot(empty).getChildAt(0)).getDrawable());
        assertFalse(picker.isShowing());
    }

    /** J5: a long press splits the centre icon and opens the app popup; a drop on another slot swaps and saves. */
    @Test
    public void j5LongPressThenDropSwapsSlots() throws PackageManager.NameNotFoundException {
        MainActivity activity = Phone.start();
        // From home the popup shows only an app's shortcuts.
        ShortcutInfo chat = new ShortcutInfo.Builder(activity.createPackageContext("com.whatsapp", 0), "chat")
                .setShortLabel("New chat").setIntent(new Intent(Intent.ACTION_VIEW)).build();
        shadowOf(activity.getSystemService(LauncherApps.class)).addDynamicShortcut(chat);
        ArrayList<String> before = home();
        int from = before.indexOf(WHATSAPP);
        // Dropping on an empty slot makes the swap visible: the app moves and EMPTY is left
        // behind.
        int to = before.indexOf(EMPTY);
        View split = homeView(R.id.jarvis_split_lay);
        RelativeLayout dragged = longPress(from);
        assertEquals(View.VISIBLE, split.getVisibility());
        assertEquals(View.GONE, HomeFragment.jarvis_icon.getVisibility());
        assertTrue(MyPopUpWindow.popupWindowApp.isShowing());

        // The drop goes to the target slot and DRAG_ENDED to the page root, which ends drag mode
        // for every view; 700 ms lets the split close again.
        drag(slot(to), DragEvent.ACTION_DROP, dragged);
        drag(Phone.page(HomeFragment.class).getView(), DragEvent.ACTION_DRAG_ENDED, dragged);
        Phone.idle(700);
        assertEquals(WHATSAPP, home().get(to));
        // A swap, not a copy: the source slot takes the target's former EMPTY entry.
        assertEquals(EMPTY, home().get(from));
        assertNotNull(((ImageView) slot(to).getChildAt(0)).getDrawable());
        assertEquals(View.VISIBLE, HomeFragment.jarvis_icon.getVisibility());
        assertEquals(View.GONE, split.getVisibility());
    }

    /** J6: a slot dropped on the centre target opens its sheet; "Remove" empties the slot. */
    @Test
    public void j6DropOnCentreOpensSlotSheet() {
        MainActivity activity = Phone.start();
        int from = home().indexOf(WHATSAPP);
        RelativeLayout dragged = longPress(from);
        // split_settings_icon is the centre drop target that appears while the icon is split.
        drag(homeView(R.id.split_settings_icon), DragEvent.ACTION_DROP, dragged);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("WhatsApp", ((TextView) sheet.findViewById(R.id.app_name_text)).getText().toString());
        ViewGroup rows = sheet.findViewById(R.id.pop_up_option_lay);
        List<String> labels = new ArrayList<>();
        // Each option row holds its label TextView as child 1.
        for (int i = 0; i < rows.getChildCount(); i++) {
            labels.add(((TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        // Nine options in this order; "Remove" is index 7, the row clicked below.
        int[] expected = {R.string.change_app, R.string.make_folder, R.string.lock_str, R.string.hide_app_str,
                R.string.edit_app_icon, R.string.play_store_str, R.string.app_info, R.string.remove_str,
                R.string.uninstall_str};
        List<String> wanted = new ArrayList<>();
        for (int id : expected) {
            wanted.add(activity.getString(id));
        }
        assertEquals(wanted, labels);

        rows.getChildAt(7).performClick();
        Phone.idle(100);
        assertFalse(sheet.isShowing());
        assertEquals(EMPTY, home().get(from));
        // The emptied slot's icon view has no drawable left.
        assertNull(((ImageView) slot(from).getChildAt(0)).getDrawable());
    }

    /** J6: a drop on the centre before the app popup (500 ms into drag mode) opens the dragged slot's sheet. */
    @Test
    public void j6QuickDropOnCentreOpensDraggedSlotSheet() {
        Phone.start();
        ShadowChoreographer.setPaused(true); // frames follow the clock: the press and split animations take their time
        RelativeLayout dragged = slot(home().indexOf(WHATSAPP));
        touch(dragged, MotionEvent.ACTION_DOWN, 10, 10);
        Phone.idle(600);
        drag(Phone.page(HomeFragment.class).getView(), DragEvent.ACTION_DRAG_STARTED, dragged);
        // 600 + 200 = 800 ms of hold, short of the 1000 ms popup, so popupWindowApp is still the
        // null that Phone.start set.
        Phone.idle(200);
        assertNull(MyPopUpWindow.popupWindowApp);
        // The sheet must still name the dragged app even though no popup has been shown.
        drag(homeView(R.id.split_settings_icon), DragEvent.ACTION_DROP, dragged);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("WhatsApp", ((TextView) sheet.findViewById(R.id.app_name_text)).getText().toString());
    }

    /** J7: the centre icon gathers the ring and opens the voice assistant; back on home the ring returns. */
    @Test
    public void j7CentreIconOpensVoiceAssistAndRingReturns() {
        MainActivity activity = Phone.start();
        HomeFragment.jarvis_icon.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(JarvisVoiceAssist.class.getName(), started.getComponent().getClassName());
        // After 1000 ms the ring has gathered and appIconVisible is false.
        Phone.idle(1000);
        assertFalse(HomeFragment.appIconVisible);

        // Home pauses before the assistant is built and resumes before the assistant is destroyed,
        // the order of a real switch back; JARVIS_ASSIST_SHOWING is set by the assistant's setup
        // and cleared by its teardown.
        Phone.controller.pause();
        ActivityController<JarvisVoiceAssist> voice = Robolectric.buildActivity(JarvisVoiceAssist.class, started).setup();
        assertTrue(JarvisVoiceAssist.JARVIS_ASSIST_SHOWING);
        voice.pause();
        Phone.controller.resume();
        voice.stop().destroy();
        assertFalse(JarvisVoiceAssist.JARVIS_ASSIST_SHOWING);
        // After 1000 ms the ring is back: fully opaque, with slot 1 at translation 0.
        Phone.idle(1000);
        assertTrue(HomeFragment.appIconVisible);
        assertEquals(1f, HomeFragment.apps_circle.getAlpha(), 0.001f);
        assertEquals(0f, HomeFragment.app_container_1.getTranslationX(), 0.001f);
    }

    /** J8: the dialer icon opens DialerActivity; when it closes the centre icon and ring come back. */
    @Test
    public void j8DialerIconOpensDialerAndRingReturns() {
        MainActivity activity = Phone.start();
        homeView(R.id.dialer_icon).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialerActivity.class.getName(), started.getComponent().getClassName());
        Phone.idle(1000);
        assertFalse(HomeFragment.appIconVisible);
        // While the dialer is up, the centre icon is scaled to 0.
        assertEquals(0f, HomeFragment.jarvis_icon.getScaleX(), 0.001f);

        // Home is not paused or resumed here, so the dialer's own teardown alone must bring the
        // icon and ring back.
        Robolectric.buildActivity(DialerActivity.class, started).setup().pause().stop().destroy();
        Phone.idle(1000);
        assertTrue(HomeFragment.appIconVisible);
        assertEquals(1f, HomeFragment.jarvis_icon.getScaleX(), 0.001f);
        assertEquals(1f, HomeFragment.jarvis_icon.getAlpha(), 0.001f);
        assertEquals(View.VISIBLE, HomeFragment.jarvis_icon.getVisibility());
    }

    /** J11: without a flash the torch icon says so; with one it turns the torch on and off. */
    @Test
    public void j11FlashlightTogglesTorch() {
        CameraManager cameras = (CameraManager) Phone.context().getSystemService(Context.CAMERA_SERVICE);
        // Camera "0" exists, but the flash feature is not declared yet, so the first click takes
        // the no-flash branch.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        MainActivity activity = Phone.start();
        View torch = homeView(R.id.flash_light_icon);
        torch.performClick();
        assertEquals(activity.getString(R.string.this_feature_is_incompatible_to_this_device),
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, HomeFragment.jarvis_glow_back.getVisibility());

        // Declaring FEATURE_CAMERA_FLASH sends the next clicks on the same view to the torch
        // branch.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        torch.performClick();
        // Each click flips camera 0's torch mode and the glow together.
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(View.VISIBLE, HomeFragment.jarvis_glow_back.getVisibility());
        assertEquals(activity.getString(R.string.flash_on), HomeFragment.jarvis_settings_text.getText().toString());
        torch.performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(View.GONE, HomeFragment.jarvis_glow_back.getVisibility());
    }

    /** J12: without Do-Not-Disturb access the sound icon asks for it; with it, it cycles the ringer modes. */
    @Test
    public void j12SoundIconCyclesRingerModes() {
        MainActivity activity = Phone.start();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Starting from NORMAL makes the cycle below predictable.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        View sound = homeView(R.id.sound_icon);
        // Without policy access the click opens the access settings screen and leaves the mode
        // unchanged.
        sound.performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        // From NORMAL, each click steps to VIBRATE, then SILENT, then back to NORMAL.
        int[] cycle = {AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL};
        for (int mode : cycle) {
            sound.performClick();
            assertEquals(mode, audio.getRingerMode());
        }
    }

    /** The dialer, opened from the dialer icon, refuses an empty number and dials nothing. */
    @Test
    public void dialerWithEmptyNumberDialsNothing() {
        MainActivity activity = Phone.start();
        homeView(R.id.dialer_icon).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class, started).setup().get();
        // The dialer's inflated root; its child 1 is the view clicked below.
        ViewGroup lay = (ViewGroup) ((ViewGroup) dialer.findViewById(android.R.id.content)).getChildAt(0);
        lay.getChildAt(1).performClick();
        assertEquals(dialer.getString(R.string.enter_number), ShadowToast.getTextOfLatestToast());
        // No intent is started and the dialer stays open.
        assertNull(shadowOf(dialer).getNextStartedActivity());
        assertFalse(dialer.isFinishing());
    }
}
