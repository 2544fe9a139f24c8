/*
 * Runs the launcher's home screen: a ring of fourteen app slots around a central assistant icon,
 * four utility buttons, a bottom drawer holding AllAppsFragment and a pull-down search panel. Slot
 * contents come from the string list stored as "home_array_new", one "tag//package//activity"
 * entry per slot. loadHome turns that list into views, and dropping one dragged slot on another
 * swaps two entries, saves the list and calls loadHome again. Most views sit in static fields so
 * static helpers can animate them, which works only after onAttach has set w and h and
 * onCreateView has bound the views. Local broadcasts "load_home_icons" and "load_zoom_in_calendar"
 * rebuild parts of the screen, and their receivers live from onCreate to onDestroy.
 */
package zennotec.launcher.jarvis;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.dialer.DialerActivity;
import zennotec.launcher.jarvis.jarviswidgets.TimeWeatherWidget;
import zennotec.launcher.jarvis.jarviswidgets.ZoomInCalendarFrag;
import zennotec.launcher.jarvis.news.FeedWrapper;
import zennotec.launcher.jarvis.recievers.MyAccService;
import zennotec.launcher.jarvis.recievers.MyNotificationService;
import zennotec.launcher.jarvis.settings.SettingsPage;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.LaunchApp;
import zennotec.launcher.jarvis.utils.SwipeCatcher;
import zennotec.launcher.jarvis.voiceassist.JarvisVoiceAssist;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import github.chenupt.dragtoplayout.DragTopLayout;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;
import java.util.concurrent.ThreadLocalRandom;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class HomeFragment extends Fragment implements View.OnDragListener {
    /**
     * Slot containers recreated by every appIconsLayReload call, static so the static animation
     * helpers can move them. app_container_no_more is kept invisible and is only the bottom-centre
     * anchor for slots 12 and 14. It is left out of homeIconsLays, so no list entry maps to it.
     */
    public static RelativeLayout app_container_2,app_container_3,app_container_1,app_container_4
            ,app_container_5,app_container_6,app_container_7,app_container_8,app_container_9,app_container_10;
    public static RelativeLayout app_container_11,app_container_12,app_container_no_more,app_container_14,app_container_15;
    /**
     * Drawer host for AllAppsFragment. Its Y translation runs from 10% of h when the drawer is
     * closed down to 0 when it is fully open.
     */
    RelativeLayout all_apps_fragment_container;
    public static RelativeLayout app_icons_lay;
    public static RelativeLayout app_center_hori;
    FragmentTransaction allAppsTransaction,zoomInCalendarTransaction,feedWrapperTransaction,topContainerTransaction;
    ArrayHelper arrayHelper;
    /**
     * Entries in slot order: index i is shown in homeIconsLays.get(i). Each entry splits on "//"
     * into a tag, a package name and, for app entries, an activity name.
     */
    ArrayList<String> homeAppsList;
    AudioManager audio_mngr;
    public static RelativeLayout maha_main_lay;
    /**
     * Screen size in pixels. onAttach swaps the two metrics in landscape so the layout keeps its
     * portrait proportions. Nearly every size and offset in this class is a percentage of one of
     * them.
     */
    public static int w, h;
    public static TextView jarvis_settings_text;
    public static ShapeableImageView jarvis_icon;
    public static ImageView settings_icon_jarvis;
    /**
     * True while the slots sit on their ring. appIconGoAwayComeBack reads it to pick a direction
     * and flips it only in the end action of its last animation, so a second call before that end
     * takes the same branch again.
     */
    public static boolean appIconVisible = true;
    public static ImageView soundIcon;
    public static ImageView sounds_big_view;
    public static FrameLayout top_container;
    public static RelativeLayout util_icon_1,util_icon_2,util_icon_3,util_icon_4;
    public static RelativeLayout apps_circle;
    public static RelativeLayout line_center_left,line_center_vertical,line_bottom;
    public static SlidingUpPanelLayout sliding_layout;
    public static SwipeCatcher swipeCatcher;
    public static DragTopLayout dragTopLayout;
    public static FrameLayout fragmentsContainer;
    RelativeLayout drag_layout;
    RelativeLayout drag_bottom_lay;
    ImageView bottom_arrow_1,bottom_arrow_2,bottom_arrow_3;
    public static RelativeLayout jarvis_glow_back;
    /**
     * Set just before leaving for an app or the settings page. onResume clears it and plays the
     * return animation chosen in settings.
     */
    public static boolean onResumeAnimationAfterClick = false;
    ImageView dialer_icon,news_icon,flashLightIcon;
    Context context;
    /**
     * The faint ring behind the split icon. It turns only while a slot is being dragged.
     */
    ImageView rotate_circle;
    /**
     * Holder of the pull-down panel's GlobalSearchFrag.
     */
    RelativeLayout top_drag_view;
    /**
     * First id from the camera list, or null when listing fails or finds none. The flashlight
     * button switches this camera's torch.
     */
    private String cameraId;
    private CameraManager cameraManager;
    /**
     * Package and activity of the slot being dragged, or TAG_EMPTY for an empty slot. They are
     * passed to the drop dialog when the drag lands on the split settings icon.
     */
    String globalLName = "";
    String globalPName = "";
    /**
     * Slot index of the current drag, read by the same drop dialog.
     */
    int location = 0;
    /**
     * Set true when a drag starts and back to false by a slot's long-press runnable just before it
     * starts its own drag.
     */
    public static boolean drag_started;
    public static TextView search_text;
    /**
     * In milliseconds: a release sooner than this after the press counts as a tap and launches the
     * app. The long-press runnable fires at 500 ms, inside this limit.
     */
    int TIME_PRESSED = 600;
    /**
     * Raised on each ACTION_DOWN and lowered again in the same handler, and also on ACTION_UP.
     */
    boolean touchedNow = false;
    public static RelativeLayout top_line;
    public static RelativeLayout jarvis_text_lay;
    public static RelativeLayout bottom_container;
    private static RelativeLayout pulse_lay;
    /**
     * The pulse view currently in pulse_lay. startEndPulseEffect stops it before building a
     * replacement.
     */
    private static PulsatorLayout pulseEffect;
    RelativeLayout jarvis_split_lay;
    TextView split_center;
    ShapeableImageView split_1,split_2,split_3,split_4;
    ImageView split_back_glow,split_settings_icon;
    Animation rotation;
    ImageView point_center;
    /**
     * Durations in ms of the first and second phases of the ring and bottom-icon animations.
     */
    public static int CIRCLE_ANIM_TIME_1 = 300;
    public static int CIRCLE_ANIM_TIME_2 = 300;
    /**
     * Position of the first ACTION_DRAG_LOCATION after a drop or a drag end. 0 means not yet
     * recorded, and onDrag measures popup-hiding distance from it.
     */
    float orignalPointX = 0;
    float orignalPointY = 0;
    /**
     * Set when a touch moves more than 25 px. A short release then still launches, but without
     * setting onResumeAnimationAfterClick.
     */
    boolean cancelLaunch = false;
    /**
     * Shared by the two drag-feedback translate animations. Each call replaces it.
     */
    Animation translateAnimation;
    String iconPackStr = "";
    /**
     * One handler for every slot's pending long-press runnable, so each cancel must name the exact
     * runnable that slot stored.
     */
    Handler oneSecondHandler;
    /**
     * Press and release times of the current slot touch, from System.currentTimeMillis.
     */
    long startTime, endtime;
    /**
     * Raw screen position of the last ACTION_DOWN on a slot. It is used for the 25 px move test
     * and to place the app popup.
     */
    float initialX, initialY;
    ScaleAnimation scaleAnimation;
    /**
     * Whether this fragment last switched the torch on. The flashlight button toggles on it.
     */
    boolean flashOn = false;
    /**
     * The fourteen list-backed slots in list order: containers 1 to 12, then 14 and 15.
     */
    ArrayList<RelativeLayout> homeIconsLays;

    /**
     * Replaces every slot container with a new, empty one and places it by RelativeLayout rules.
     * Each side is appIconSize percent of w, so a size of 15 at w = 1080 gives 162 px. Containers
     * 3 and 8 are centred vertically 5% of w from the edges; 2, 4, 7 and 9 sit 12% in; 1, 5, 6 and
     * 10 sit 25% in. Each side therefore forms an arc that bulges toward the screen edge at its
     * middle. 11 and 15 go to the bottom corners, and 12 and 14 flank the hidden centre container.
     */
    void appIconsLayReload() {
        // Old containers and their children go first, so repeated calls never stack slots. The
        // static fields then point at the new views.
        app_icons_lay.removeAllViews();
        app_container_1 = new RelativeLayout(context);
        app_container_2 = new RelativeLayout(context);
        app_container_3 = new RelativeLayout(context);
        app_container_4 = new RelativeLayout(context);
        app_container_5 = new RelativeLayout(context);
        app_container_6 = new RelativeLayout(context);
        app_container_7 = new RelativeLayout(context);
        app_container_8 = new RelativeLayout(context);
        app_container_9 = new RelativeLayout(context);
        app_container_10 = new RelativeLayout(context);
        app_container_11 = new RelativeLayout(context);
        app_container_12 = new RelativeLayout(context);
        app_container_no_more = new RelativeLayout(context);
        app_container_14 = new RelativeLayout(context);
        app_container_15 = new RelativeLayout(context);
        app_icons_lay.addView(app_container_1);
        app_icons_lay.addView(app_container_2);
        app_icons_lay.addView(app_container_3);
        app_icons_lay.addView(app_container_4);
        app_icons_lay.addView(app_container_5);
        app_icons_lay.addView(app_container_6);
        app_icons_lay.addView(app_container_7);
        app_icons_lay.addView(app_container_8);
        app_icons_lay.addView(app_container_9);
        app_icons_lay.addView(app_container_10);
        app_icons_lay.addView(app_container_11);
        app_icons_lay.addView(app_container_12);
        app_icons_lay.addView(app_container_no_more);
        app_icons_lay.addView(app_container_14);
        app_icons_lay.addView(app_container_15);
        // INVISIBLE rather than GONE, so the container keeps its size in the layout and slots 12
        // and 14 still have something to anchor against.
        app_container_no_more.setVisibility(View.INVISIBLE);
        app_container_1.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_2.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_3.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_4.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_5.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_6.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_7.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_8.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_9.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_10.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_no_more.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_12.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_14.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_11.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        app_container_15.setBackground(Constants.getShape1Drawable(context,Constants.getShape1String(context)));
        // Ids follow child order: 0 for app_container_1 up to 14 for app_container_15, with
        // app_container_no_more at 12. The ABOVE, BELOW, START_OF and END_OF rules below read
        // these ids, so they must be set before the rules are built.
        for (int i = 0; i < app_icons_lay.getChildCount() ; i++) {
            app_icons_lay.getChildAt(i).setId(i);
        }
        // Slot 1 stacks above slot 2 with a start margin of 25% of w and a gap of w/100 beneath
        // it: 270 px and 10 px at w = 1080.
        RelativeLayout.LayoutParams iconLay1 = new RelativeLayout.LayoutParams((w * Constants.appIconSize(context)) / 100, (w * Constants.appIconSize(context)) / 100);
        iconLay1.addRule(RelativeLayout.ALIGN_PARENT_START);
        iconLay1.addRule(RelativeLayout.ABOVE, app_container_2.getId());
        iconLay1.setMargins((w * 25) / 100, 0, 0, w / 100);
        app_container_1.setLayoutParams(iconLay1);
        RelativeLayout.LayoutParams iconLay6 = new RelativeLayout.LayoutParams((w * Constants.appIconSize(context)) / 100, (w * Constants.appIconSize(context)) / 100);
        iconLay6.addRule(RelativeLayout.ALIGN_PARENT_END);
        iconLay6.addRule(RelativeLayout.ABOVE, app_container_7.getId());
        iconLay6.setMargins(0, 0, (w * 25) / 100, w / 100);
        app_container_6.setLayoutParams(iconLay6);
        RelativeLayout.LayoutParams iconLay2 = new RelativeLayout.LayoutParams((w * Constants.appIconSize(context)) / 100, (w * Constants.appIconSize(context)) / 100);
        iconLay2.addRule(RelativeLayout.ALIGN_PARENT_START);
        iconLay2.addRule(RelativeLayout.ABOVE, app_container_3.getId());
        // Slot 2 stacks above the centred slot 3, 12% of w from the edge with a 3% gap beneath:
        // 129 px and 32 px at w = 1080, after integer division.
        iconLay2.setMargins((w * 12) / 100, 0, 0, (w * 3) / 100);
        app_container_2.setLayoutParams(iconLay2);
        RelativeLayout.LayoutParams iconLay7 = new RelativeLayout.LayoutParams((w * Constants.appIconSize(context)) / 100, (w * Constants.appIconSize(context)) / 100);
        iconLay7.addRule(RelativeLayout.ALIGN_PARENT_END);
        iconLay7.addRule(RelativeLayout.ABOVE, app_container_8.getId());
        iconLay7.setMargins(0, 0, (w * 12) / 100, (w * 3) / 100);
        app_container_7.setLayoutParams(iconLay7);
        RelativeLayout.LayoutParams iconLay3 = new RelativeLayout.LayoutParams((w * Constants.appIconSize(context)) / 100, (w * Constants.appIconSize(context)) / 100);
        iconLay3.addRule(RelativeLayout.ALIGN_PARENT_START);
        // Slot 3 anchors the left column: 2 is above it, 1 is above 2, 4 is below it and 5 is
        // below 4.
        iconLay3.addRule(RelativeLayout.CENTER_VERTICAL);
        iconLay3.setMargins((w * 5) / 100, 0, 0, 0);
        app_container_3.setLayoutParams(iconLay3);
        RelativeLayout.LayoutParams iconLay8 = new RelativeLayout.LayoutParams((w * Constants.appIconSize(context)) / 100, (w * Constants.appIconSize(context)) / 100);
        iconLay8.addRule(RelativeLayout.ALIGN_PARENT_END);
        // Slot 8 anchors the right column the same way, mirrored with end margins.
        iconLay8.addRule(RelativeLayout.CENTER_VERTICAL);
        iconLay8.setMargins(0, 0, (w * 5) / 100, 0);
        app_container_8.setLayoutParams(iconLay8);
        RelativeLayout.LayoutParams iconLay4 = new RelativeLayout.LayoutParams((w * Constants.appIconSize(context)) / 100, (w * Constants.appIconSize(context)) / 100);
        iconLay4.addRule(RelativeLayout.ALIGN_PARENT_START);
        iconLay4.addRule(RelativeLayout.BELOW, app_container_3.getId());
        iconLay4.setMargins((w * 12) / 100, (w * 3) / 100, 0, 0);
        app_container_4.setLayoutParams(iconLay4);
        RelativeLayout.LayoutParams iconLay9 = new RelativeLayout.LayoutParams((w * Constants.appIconSize(context)) / 100, (w * Constants.appIconSize(context)) / 100);
        iconLay9.addRule(RelativeLayout.ALIGN_PARENT_END);
        iconLay9.addRule(RelativeLayout.BELOW, app_container_8.getId());
        iconLay9.setMargins(0, (w * 3) / 100, (w * 12) / 100, 0);
        app_container_9.setLayoutParams(iconLay9);
        RelativeLayout.LayoutParams iconLay5 = new RelativeLayout.LayoutParams((w * Constants.appIconSize(context)) / 100, (w * Constants.appIconSize(context)) / 100);
        iconLay5.addRule(RelativeLayout.ALIGN_PARENT_START);
        iconLay5.addRule(RelativeLayout.BELOW, app_container_4.getId());
        iconLay5.setMargins((w * 25) / 100, w / 100, 0, 0);
        app_container_5.setLayoutParams(iconLay5);
        RelativeLayout.LayoutParams iconLay10 = new RelativeLayout.LayoutParams((w * Constants.appIconSize(context)) / 100, (w * Constants.appIconSize(context)) / 100);
        iconLay10.addRule(RelativeLayout.ALIGN_PARENT_END);
        iconLay10.addRule(RelativeLayout.BELOW, app_container_9.getId());
        iconLay10.setMargins(0, w / 100, 25 * w / 100, 0);
        app_container_10.setLayoutParams(iconLay10);
        RelativeLayout.LayoutParams layno_more = new RelativeLayout.LayoutParams((w * Constants.appIconSize(context)) / 100, (w * Constants.appIconSize(context)) / 100);
        // The hidden centre slot sits at the bottom centre, h/200 above the edge, which is 11 px
        // at h = 2340.
        layno_more.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layno_more.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layno_more.setMargins(0, 0, 0, h / 200);
        app_container_no_more.setLayoutParams(layno_more);
        RelativeLayout.LayoutParams icon_lay_12 = new RelativeLayout.LayoutParams((w * Constants.appIconSize(context)) / 100, (w * Constants.appIconSize(context)) / 100);
        icon_lay_12.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        icon_lay_12.addRule(RelativeLayout.START_OF, app_container_no_more.getId());
        // Slot 12 sits left of the centre slot with a 14% end margin (151 px at w = 1080) and
        // h/100 above the bottom.
        icon_lay_12.setMargins(0, 0, 14 * w / 100, h / 100);
        app_container_12.setLayoutParams(icon_lay_12);
        RelativeLayout.LayoutParams icon_lay_14 = new RelativeLayout.LayoutParams((w * Constants.appIconSize(context)) / 100, (w * Constants.appIconSize(context)) / 100);
        icon_lay_14.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        icon_lay_14.addRule(RelativeLayout.END_OF, app_container_no_more.getId());
        // Slot 14 mirrors slot 12 on the right.
        icon_lay_14.setMargins(14 * w / 100, 0, 0, h / 100);
        app_container_14.setLayoutParams(icon_lay_14);
        RelativeLayout.LayoutParams icon_lay_11 = new RelativeLayout.LayoutParams((w * Constants.appIconSize(context)) / 100, (w * Constants.appIconSize(context)) / 100);
        icon_lay_11.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        icon_lay_11.addRule(RelativeLayout.ALIGN_PARENT_START);
        // Slot 11 sits in the bottom-left corner, 2% of w in and 8% of h up: 21 px and 187 px at
        // 1080 by 2340.
        icon_lay_11.setMargins(2 * w / 100, 0, 0, 8 * h / 100);
        app_container_11.setLayoutParams(icon_lay_11);
        RelativeLayout.LayoutParams icon_lay_15 = new RelativeLayout.LayoutParams((w * Constants.appIconSize(context)) / 100, (w * Constants.appIconSize(context)) / 100);
        icon_lay_15.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        icon_lay_15.addRule(RelativeLayout.ALIGN_PARENT_END);
        icon_lay_15.setMargins(w / 100, 0, 2 * w / 100, 8 * h / 100);
        app_container_15.setLayoutParams(icon_lay_15);
    }

    /**
     * Reapplies the typeface, the three shape backgrounds and the Color2 multiply tint to the
     * fixed chrome, then reloads the centre icon through setJarvisIcon. It reads views bound by
     * findViewByIds, so it must run after them. onCreateView and the load_home_icons receiver both
     * call it.
     */
    void applyTheme() {
        Typeface typeface = Constants.getTypeface(context);
        jarvis_settings_text.setTypeface(typeface);
        search_text.setTypeface(typeface);
        util_icon_1.setBackground(Constants.getShape2Drawable(context,Constants.getShape2String(context)));
        util_icon_2.setBackground(Constants.getShape2Drawable(context,Constants.getShape2String(context)));
        util_icon_3.setBackground(Constants.getShape2Drawable(context,Constants.getShape2String(context)));
        util_icon_4.setBackground(Constants.getShape2Drawable(context,Constants.getShape2String(context)));
        // The circle gets its plain resource back before the tint goes on. MULTIPLY darkens each
        // pixel by the chosen colour rather than replacing it.
        apps_circle.setBackgroundResource(R.drawable.apps_circle);
        search_text.setBackground(Constants.getShape3Drawable(context,Constants.getShape3String(context)));
        apps_circle.getBackground().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        line_bottom.getBackground().setColorFilter(Constants.getColor2(context),PorterDuff.Mode.MULTIPLY);
        top_line.getBackground().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        settings_icon_jarvis.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        // settings_icon_jarvis is tinted but then hidden on every theme pass.
        settings_icon_jarvis.setVisibility(View.GONE);
        jarvis_text_lay.setBackground(Constants.getShape3Drawable(context,Constants.getShape3String(context)));
        jarvis_settings_text.setTextColor(Constants.getColor2(context));
        search_text.setTextColor(Constants.getColor2(context));
        // All three arrows use the same image. onPanelSlide later moves and turns the two outer
        // ones.
        bottom_arrow_1.setImageResource(R.drawable.bottom_arrow_1);
        bottom_arrow_2.setImageResource(R.drawable.bottom_arrow_1);
        bottom_arrow_3.setImageResource(R.drawable.bottom_arrow_1);
        bottom_arrow_1.getDrawable().setColorFilter(Constants.getColor2(context),PorterDuff.Mode.MULTIPLY);
        bottom_arrow_2.getDrawable().setColorFilter(Constants.getColor2(context),PorterDuff.Mode.MULTIPLY);
        bottom_arrow_3.getDrawable().setColorFilter(Constants.getColor2(context),PorterDuff.Mode.MULTIPLY);
        dialer_icon.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        news_icon.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        soundIcon.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        flashLightIcon.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        // false asks for a full reload: size, bitmap, shape and tint.
        setJarvisIcon(context,false,Constants.getJarvisSize(context));
    }

    /**
     * Sends the four bottom slots and the four utility icons back to their laid-out places
     * (translation 0), and restores the lines that bottomIconGoAnim flattened. Property calls made
     * on one view's animate() in the same pass merge into one animation, so X and Y move together.
     * After CIRCLE_ANIM_TIME_1, a second pass sets Y to 0 again and regrows the vertical centre
     * line.
     */
    public static void bottomIconComeAnim() {
    app_container_11.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
    app_container_11.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);

    app_container_15.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
    app_container_15.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);

    app_container_12.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
    app_container_12.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);

    app_container_14.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
    app_container_14.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);

    util_icon_1.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
    util_icon_1.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);

    util_icon_4.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
    util_icon_4.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);

    util_icon_2.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
    util_icon_2.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);

    util_icon_3.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
    util_icon_3.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);

    line_bottom.animate().scaleX(1).setDuration(CIRCLE_ANIM_TIME_1);
    line_bottom.animate().alpha(1).setDuration(CIRCLE_ANIM_TIME_1);

    search_text.animate().scaleX(1).setDuration(CIRCLE_ANIM_TIME_1);

    top_line.animate().scaleX(1).setDuration(CIRCLE_ANIM_TIME_1);
    top_line.animate().alpha(1).setDuration(CIRCLE_ANIM_TIME_1);

    jarvis_text_lay.animate().scaleX(1).setDuration(CIRCLE_ANIM_TIME_1);

    // new Handler() binds to the calling thread's looper, so this needs a thread with a Looper. In
    // practice that is the main thread, which also lets the delayed step touch views.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // app_container_1 is null only until appIconsLayReload first runs, and the delayed step
        // does nothing in that case.
        if (app_container_1!=null){
          app_container_11 .animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
          app_container_15 .animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
          app_container_12 .animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
          app_container_14 .animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
          util_icon_1 .animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
          util_icon_4 .animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
          util_icon_2 .animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
          util_icon_3 .animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
          line_center_vertical.animate().scaleY(1).setDuration(CIRCLE_ANIM_TIME_1);
        }
      }
    },CIRCLE_ANIM_TIME_1);
  }

  /**
   * Pulls the top utility icons and the bottom slots toward the middle column in two steps. The
   * first moves each on both axes over CIRCLE_ANIM_TIME_1: util_icon_1 goes 40% of w right and 9%
   * of h up, which is 432 px and -210 px at 1080 by 2340. The second step, 300 ms later, replaces
   * only the Y targets. It sends the top icons down and the bottom slots up, so util_icon_1 ends
   * 432 px below its place. Nothing here is null-checked, so the views must be bound.
   */
  public static void bottomIconGoAnim() {
    util_icon_1.animate().translationX(w*40/100).setDuration(CIRCLE_ANIM_TIME_1);
    util_icon_1.animate().translationY(h*-9/100).setDuration(CIRCLE_ANIM_TIME_1);

    util_icon_4.animate().translationX(w*-40/100).setDuration(CIRCLE_ANIM_TIME_1);
    util_icon_4.animate().translationY(h*-9/100).setDuration(CIRCLE_ANIM_TIME_1);

    util_icon_2.animate().translationX(w*28/100).setDuration(CIRCLE_ANIM_TIME_1);
    util_icon_2.animate().translationY(h*-2/100).setDuration(CIRCLE_ANIM_TIME_1);

    util_icon_3.animate().translationX(w*-28/100).setDuration(CIRCLE_ANIM_TIME_1);
    util_icon_3.animate().translationY(h*-2/100).setDuration(CIRCLE_ANIM_TIME_1);

    app_container_11.animate().translationX(w*40/100).setDuration(CIRCLE_ANIM_TIME_1);
    app_container_11.animate().translationY(h*9/100).setDuration(CIRCLE_ANIM_TIME_1);

    app_container_15.animate().translationX(w*-40/100).setDuration(CIRCLE_ANIM_TIME_1);
    app_container_15.animate().translationY(h*9/100).setDuration(CIRCLE_ANIM_TIME_1);

    app_container_12.animate().translationX(w*28/100).setDuration(CIRCLE_ANIM_TIME_1);
    app_container_12.animate().translationY(h*2/100).setDuration(CIRCLE_ANIM_TIME_1);

    app_container_14.animate().translationX(w*-28/100).setDuration(CIRCLE_ANIM_TIME_1);
    app_container_14.animate().translationY(h*2/100).setDuration(CIRCLE_ANIM_TIME_1);


    // Both lines and both text boxes shrink to zero width about their centres, and the lines also
    // fade out.
    line_bottom.animate().scaleX(0).setDuration(CIRCLE_ANIM_TIME_1);
    line_bottom.animate().alpha(0).setDuration(CIRCLE_ANIM_TIME_1);

    search_text.animate().scaleX(0).setDuration(CIRCLE_ANIM_TIME_1);

    top_line.animate().scaleX(0).setDuration(CIRCLE_ANIM_TIME_1);
    top_line.animate().alpha(0).setDuration(CIRCLE_ANIM_TIME_1);

    jarvis_text_lay.animate().scaleX(0).setDuration(CIRCLE_ANIM_TIME_1);

    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // The Y targets in this step are fractions of w, not h, unlike the first step.
        app_container_11 .animate().translationY(-40*w/100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_15 .animate().translationY(-40*w/100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_12 .animate().translationY(-55*w/100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_14 .animate().translationY(-55*w/100).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_1 .animate().translationY(40*w/100).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_4 .animate().translationY(40*w/100).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_2 .animate().translationY(55*w/100).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_3 .animate().translationY(55*w/100).setDuration(CIRCLE_ANIM_TIME_1);
        line_center_vertical.animate().scaleY(0).setDuration(CIRCLE_ANIM_TIME_1);
      }
    },CIRCLE_ANIM_TIME_1);
  }

  /**
   * Toggles the ring of slots out of sight and back, choosing the direction by appIconVisible.
   * Going away, the top container slides up by h, the apps circle flattens and fades, and the ten
   * ring slots first move vertically toward the middle row while the bottom group leaves through
   * bottomIconGoAnim. When slot 10's move ends, all ten slide sideways toward the centre and the
   * centre line collapses. Coming back runs the reverse, starting with slots 3 and 8. onlyStars
   * only resets the centre icon's scale.
   */
  public static void appIconGoAwayComeBack(boolean onlyStars){
    if (appIconVisible){
      // With no top container bound, nothing moves and appIconVisible keeps its value.
      if (top_container!=null){
        top_container.animate().translationY(-h).setDuration(500);
        apps_circle.animate().scaleY(0).setDuration(CIRCLE_ANIM_TIME_1);
        apps_circle.animate().scaleX(1.2f).setDuration(CIRCLE_ANIM_TIME_1);
        apps_circle.animate().alpha(0).setDuration(CIRCLE_ANIM_TIME_1);
        // Offsets are fractions of w. Slots 1 and 6 drop 34% (367 px at 1080), 2 and 7 drop 18%, 4
        // and 9 rise 18%, and 5 and 10 rise 34%. Each also shifts a little outward on X.
        app_container_1 .animate().translationY((34*w)/100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_1 .animate().translationX((-20*w)/100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_6 .animate().translationY((34*w)/100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_6 .animate().translationX((20*w)/100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_2 .animate().translationY((18*w)/100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_2 .animate().translationX((-7*w)/100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_7 .animate().translationY((18*w)/100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_7 .animate().translationX((7*w)/100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_4 .animate().translationY((-18*w)/100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_4 .animate().translationX((-7*w)/100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_9 .animate().translationY((-18*w)/100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_9 .animate().translationX((7*w)/100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_5 .animate().translationY((-34*w)/100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_5 .animate().translationX((-20*w)/100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_10 .animate().translationY((-34*w)/100).setDuration(CIRCLE_ANIM_TIME_1);
        bottomIconGoAnim();
        // The second phase hangs on slot 10's animation, which also carries the Y move set just
        // above. A ViewPropertyAnimator end action runs only if that animation ends normally, so
        // if it is cancelled, both the second phase and the flag change are skipped.
        app_container_10 .animate().translationX((20*w)/100).withEndAction(new Runnable() {
          @Override
          public void run() {
            line_center_left.animate().scaleX(0).setDuration(CIRCLE_ANIM_TIME_2);
            line_center_left.animate().translationX(10*w/100).setDuration(CIRCLE_ANIM_TIME_2);
            // These X values replace the first phase's. Slot 1 ends 194 px right of its place and
            // slot 3 ends 399 px right, at w = 1080.
            app_container_1 .animate().translationX(18*w/100).setDuration(CIRCLE_ANIM_TIME_2);
            app_container_6 .animate().translationX(-18*w/100).setDuration(CIRCLE_ANIM_TIME_2);
            app_container_2 .animate().translationX(32*w/100).setDuration(CIRCLE_ANIM_TIME_2);
            app_container_7 .animate().translationX(-32*w/100).setDuration(CIRCLE_ANIM_TIME_2);
            app_container_3 .animate().translationX(37*w/100).setDuration(CIRCLE_ANIM_TIME_2);
            app_container_8 .animate().translationX(-37*w/100).setDuration(CIRCLE_ANIM_TIME_2);
            app_container_4 .animate().translationX(32*w/100).setDuration(CIRCLE_ANIM_TIME_2);
            app_container_9 .animate().translationX(-32*w/100).setDuration(CIRCLE_ANIM_TIME_2);
            app_container_5 .animate().translationX(18*w/100).setDuration(CIRCLE_ANIM_TIME_2);
            app_container_10 .animate().translationX(-18*w/100).setDuration(CIRCLE_ANIM_TIME_2);
            // Set only here, once the slots have finished leaving.
            appIconVisible = false;
          }
        }).setDuration(CIRCLE_ANIM_TIME_1);

      }
    } else {
      if (top_container!=null){
        // The top container takes 1000 ms to come back, twice as long as it took to leave.
        top_container.animate().translationY(0).setDuration(1000);
        app_container_3 .animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_2);
        line_center_left.animate().scaleX(1).setDuration(CIRCLE_ANIM_TIME_2);
        line_center_left.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_2);
        bottomIconComeAnim();
        // The rest of the ring starts back only when slot 8's X move ends, so slots 3 and 8 reach
        // their places first.
        app_container_8 .animate().translationX(0).withEndAction(new Runnable() {
          @Override
          public void run() {
            apps_circle.animate().scaleY(1).setDuration(CIRCLE_ANIM_TIME_1);
            apps_circle.animate().scaleX(1).setDuration(CIRCLE_ANIM_TIME_1);
            apps_circle.animate().alpha(1).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_1 .animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_1 .animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_6 .animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_6 .animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_2 .animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_2 .animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_7 .animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_7 .animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_4 .animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_4 .animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_9 .animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_9 .animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_5 .animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_5 .animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_10 .animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_2);
            app_container_10 .animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_2);
            // Set only once the return's first phase has ended.
            appIconVisible = true;
          }
        }).setDuration(CIRCLE_ANIM_TIME_2);
      }
    }
    // Runs in either direction and restores the centre icon's scale over 200 ms.
    if (onlyStars){
      jarvis_icon .animate().scaleX(1).setDuration(200);
      jarvis_icon .animate().scaleY(1).setDuration(200);
    }
  }

  /**
   * Spins the given view once about its vertical axis while shrinking it to nothing over 500 ms.
   * For each frame the evaluator turns the fraction into an angle and mirrors the view between 90°
   * and 270°. It builds a Camera rotation matrix centred on the view and sets alpha to 1 - |180 -
   * angle| / 180, so alpha is 0 at 0° and 360°, 0.5 at 90° and 1 at 180°. The returned angle is
   * the rotationY value the animator applies. The attached listener does nothing.
   */
  private void flipArcToCallBUtton(ImageView imageView) {
    ObjectAnimator flipAnimator = ObjectAnimator.ofFloat(imageView, "rotationY", 0f, 360f);
    flipAnimator.setDuration(1000);
    flipAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    flipAnimator.start();
    Camera camera = new Camera();
    flipAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    flipAnimator.setDuration(500);
    flipAnimator.setFloatValues(0f, 360f);
    flipAnimator.setEvaluator(new FloatEvaluator() {
      public Float evaluate(float fraction, float startValue, float endValue) {
        float angle = (endValue - startValue) * fraction + startValue;
        // While the back of the view faces the user, the view is mirrored on X.
        if (angle > 90 && angle < 270) {
          imageView.setScaleX(-1);
        } else {
          imageView.setScaleX(1);
        }
        camera.save();
        camera.rotateY(angle);
        Matrix matrix = new Matrix();
        camera.getMatrix(matrix);
        camera.restore();
        // Translating by half the size before and after moves the Camera rotation's origin from
        // the top-left corner to the view's centre.
        matrix.preTranslate(-imageView.getWidth() / 2f, -imageView.getHeight() / 2f);
        matrix.postTranslate(imageView.getWidth() / 2f, imageView.getHeight() / 2f);
        imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        imageView.setPivotX(imageView.getWidth() / 2f);
        imageView.setPivotY(imageView.getHeight() / 2f);
        imageView.setAlpha(1 - Math.abs(180 - angle) / 180);
        imageView.setImageMatrix(matrix);
        return angle;
      }
    });
    imageView.animate().scaleX(0).setDuration(500);
    imageView.animate().scaleY(0).setDuration(500);
    flipAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation, boolean isReverse) {
      }
    });
  }

  /**
   * Runs the same per-frame flip as flipArcToCallBUtton, without the shrink. The angle runs from
   * 0° to 180° over 500 ms, so alpha climbs from 0 to 1 and is 0.5 at 90°. fromDegree and toDegree
   * seed the animator, but setFloatValues then replaces them. When the flip ends, the image
   * becomes soundRes and the Color2 tint is set again on the new drawable.
   */
  private void flipArcToSoundButtons(ImageView imageView, int soundRes, float fromDegree, float toDegree) {
    ObjectAnimator flipAnimator = ObjectAnimator.ofFloat(imageView, "rotationY", fromDegree, toDegree);
    flipAnimator.setDuration(1000);
    flipAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    flipAnimator.start();
    Camera camera = new Camera();
    flipAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    flipAnimator.setDuration(500);
    flipAnimator.setFloatValues(0f, 180f);
    flipAnimator.setEvaluator(new FloatEvaluator() {
      public Float evaluate(float fraction, float startValue, float endValue) {
        float angle = (endValue - startValue) * fraction + startValue;
        if (angle > 90 && angle < 270) {
          imageView.setScaleX(-1);
        } else {
          imageView.setScaleX(1);
        }
        camera.save();
        camera.rotateY(angle);
        Matrix matrix = new Matrix();
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-imageView.getWidth() / 2f, -imageView.getHeight() / 2f);
        matrix.postTranslate(imageView.getWidth() / 2f, imageView.getHeight() / 2f);
        imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        imageView.setPivotX(imageView.getWidth() / 2f);
        imageView.setPivotY(imageView.getHeight() / 2f);
        imageView.setAlpha(1 - Math.abs(180 - angle) / 180);
        imageView.setImageMatrix(matrix);
        return angle;
      }
    });
    flipAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation, boolean isReverse) {
        imageView.setImageResource(soundRes);
        imageView.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
      }
    });
  }

  /**
   * Binds every view from the inflated layout into the fields, static ones included, so it must
   * run before anything that reads them. The flashlight glow and the split icon start hidden, and
   * each split quadrant gets one rounded outer corner. Widths here use w, so onAttach must already
   * have run.
   */
  void findViewByIds(View v){
      // Static and private: only startEndPulseEffect fills or clears it.
      pulse_lay = v.findViewById(R.id.pulse_lay);
      search_text = v.findViewById(R.id.search_text);
      jarvis_settings_text = v.findViewById(R.id.jarvis_settings_text);
      jarvis_text_lay = v.findViewById(R.id.jarvis_text_lay);
      settings_icon_jarvis = v.findViewById(R.id.settings_icon_jarvis);
      jarvis_icon = v.findViewById(R.id.jarvis_icon);
      sounds_big_view = v.findViewById(R.id.sounds_big_view);
      bottom_container = v.findViewById(R.id.bottom_container);
      app_icons_lay = v.findViewById(R.id.app_icons);
      app_center_hori = v.findViewById(R.id.app_center_hori);
      maha_main_lay = v.findViewById(R.id.maha_main_lay);
      rotate_circle = v.findViewById(R.id.rotate_circle);
      soundIcon = v.findViewById(R.id.sound_icon);
      top_container = v.findViewById(R.id.top_container);
      util_icon_1 = v.findViewById(R.id.util_icon_1);
      util_icon_2 = v.findViewById(R.id.util_icon_2);
      util_icon_3 = v.findViewById(R.id.util_icon_3);
      util_icon_4 = v.findViewById(R.id.util_icon_4);
      point_center = v.findViewById(R.id.point_center);
      line_center_left = v.findViewById(R.id.line_center_left);
      line_center_vertical = v.findViewById(R.id.line_center_vertical);
      line_bottom = v.findViewById(R.id.line_bottom);
      top_line = v.findViewById(R.id.line_top);
      apps_circle = v.findViewById(R.id.apps_circle);
      sliding_layout = v.findViewById(R.id.sliding_layout);
      drag_bottom_lay = v.findViewById(R.id.drag_bottom_lay);
      drag_layout = v.findViewById(R.id.drag_layout);
      bottom_arrow_1 = v.findViewById(R.id.bottom_arrow_1);
      bottom_arrow_2 = v.findViewById(R.id.bottom_arrow_2);
      bottom_arrow_3 = v.findViewById(R.id.bottom_arrow_3);
      all_apps_fragment_container = v.findViewById(R.id.all_apps_fragment_container);
      dialer_icon = v.findViewById(R.id.dialer_icon);
      news_icon = v.findViewById(R.id.news_icon);
      flashLightIcon = v.findViewById(R.id.flash_light_icon);
      jarvis_glow_back = v.findViewById(R.id.jarvis_glow_back);
      // Shown only while the flashlight is on.
      jarvis_glow_back.setVisibility(View.GONE);
      dragTopLayout = v.findViewById(R.id.dragtoplay);
      swipeCatcher = v.findViewById(R.id.swipe_catcher);
      // As wide as the time circle (TimeWeatherWidget), so the weather area beside it takes its own tap.
      swipeCatcher.getLayoutParams().width = w * 42 / 100;
      top_drag_view = v.findViewById(R.id.top_drag_view);
      fragmentsContainer = v.findViewById(R.id.fragments_container);
      jarvis_split_lay = v.findViewById(R.id.jarvis_split_lay);
      // Shown only during a slot drag, by spltAnimateJarvisIcon. jarvisIconBackNormal hides it
      // again.
      jarvis_split_lay.setVisibility(View.GONE);
      split_center = v.findViewById(R.id.split_center);
      split_1 = v.findViewById(R.id.split_1);
      split_2 = v.findViewById(R.id.split_2);
      split_3 = v.findViewById(R.id.split_3);
      split_4 = v.findViewById(R.id.split_4);
      split_back_glow = v.findViewById(R.id.split_option_icon);
      split_settings_icon = v.findViewById(R.id.split_settings_icon);

      // Each quadrant of the split icon rounds only its outer corner, so together the four pieces
      // outline one rounded square. The radius is getJarvisSize * w / 250: 129 px for a size of 30
      // and w = 1080.
      ShapeAppearanceModel oneCornerRadius = split_1.getShapeAppearanceModel()
              .toBuilder()
              .setTopLeftCorner(CornerFamily.ROUNDED, Constants.getJarvisSize(context)*w/250)
              .setTopRightCorner(CornerFamily.ROUNDED, 0)
              .setBottomLeftCorner(CornerFamily.ROUNDED, 0)
              .setBottomRightCorner(CornerFamily.ROUNDED, 0)
              .build();
      split_1.setShapeAppearanceModel(oneCornerRadius);

      ShapeAppearanceModel oneCornerRadius2 = split_2.getShapeAppearanceModel()
              .toBuilder()
              .setTopLeftCorner(CornerFamily.ROUNDED, 0)
              .setTopRightCorner(CornerFamily.ROUNDED, Constants.getJarvisSize(context)*w/250)
              .setBottomLeftCorner(CornerFamily.ROUNDED, 0)
              .setBottomRightCorner(CornerFamily.ROUNDED, 0)
              .build();
      // split_2 is the top-right quadrant, so only its top-right corner is rounded.
      split_2.setShapeAppearanceModel(oneCornerRadius2);

      ShapeAppearanceModel oneCornerRadius3 = split_3.getShapeAppearanceModel()
              .toBuilder()
              .setTopLeftCorner(CornerFamily.ROUNDED, 0)
              .setTopRightCorner(CornerFamily.ROUNDED, 0)
              .setBottomLeftCorner(CornerFamily.ROUNDED, Constants.getJarvisSize(context)*w/250)
              .setBottomRightCorner(CornerFamily.ROUNDED, 0)
              .build();
      // split_3 rounds only its bottom-left corner and split_4 only its bottom-right.
      split_3.setShapeAppearanceModel(oneCornerRadius3);

      ShapeAppearanceModel oneCornerRadius4 = split_4.getShapeAppearanceModel()
              .toBuilder()
              .setTopLeftCorner(CornerFamily.ROUNDED, 0)
              .setTopRightCorner(CornerFamily.ROUNDED, 0)
              .setBottomLeftCorner(CornerFamily.ROUNDED, 0)
              .setBottomRightCorner(CornerFamily.ROUNDED, Constants.getJarvisSize(context)*w/250)
              .build();
      split_4.setShapeAppearanceModel(oneCornerRadius4);
  }

  /**
   * A new solid black oval on each call.
   */
  Drawable getDummyIcon2(){
      GradientDrawable gradientDrawable = new GradientDrawable();
      gradientDrawable.setShape(GradientDrawable.OVAL);
      gradientDrawable.setColor(Color.BLACK);
      return gradientDrawable;
  }

  /**
   * A new solid white oval on each call.
   */
  Drawable getDummyJarvisIcon(){
      GradientDrawable gradientDrawable = new GradientDrawable();
      gradientDrawable.setShape(GradientDrawable.OVAL);
      gradientDrawable.setColor(Color.WHITE);
      return gradientDrawable;
  }

  /**
   * Sizes the centre icon to jarvisSize percent of w and centres it: 324 px square for a size of
   * 30 at w = 1080. With startCharging false it also reloads the bitmap from
   * Constants.getJarvisIcon, centre-crops it and applies the saved shape; with true it keeps the
   * current image. Both paths finish with the assistant tint. It returns early when there is no
   * context or the icon is not yet bound, so static callers may call it before the view exists.
   */
  public static void setJarvisIcon(Context context,boolean startCharging,int jarvisSize){
      if (context == null){
          return;
      }
      if (jarvis_icon == null){
          return;
      }
      if (startCharging){
          RelativeLayout.LayoutParams iconLayParams = new RelativeLayout.LayoutParams((w * jarvisSize) / 100, (w * jarvisSize) / 100);
          iconLayParams.addRule(RelativeLayout.CENTER_IN_PARENT);
          jarvis_icon.setLayoutParams(iconLayParams);
      } else {
          RelativeLayout.LayoutParams iconLayParams = new RelativeLayout.LayoutParams((w * jarvisSize) / 100, (w * jarvisSize) / 100);
          iconLayParams.addRule(RelativeLayout.CENTER_IN_PARENT);
          jarvis_icon.setLayoutParams(iconLayParams);
          // setImageBitmap wraps the bitmap in a BitmapDrawable, which splitJarvisIcon later casts
          // the drawable to.
          Bitmap bitmap = Constants.getJarvisIcon(context);
          jarvis_icon.setImageBitmap(bitmap);
          jarvis_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
          Constants.setJarvisShape(context,jarvis_icon);
      }
      // The tint goes on last so it covers whichever drawable the icon now holds.
      jarvis_icon.getDrawable().setColorFilter(Constants.getColorJarvis(context), PorterDuff.Mode.MULTIPLY);
  }

  /**
   * Rebuilds every slot from the stored list. It refreshes the icon pack name, reloads the list,
   * recreates the containers, turns entries for uninstalled packages into empty ones, saves the
   * list back and then fills each slot. An empty slot gets a blank image that calls
   * MyPopUpWindow.selectHomeApp on tap and drags on long press. An app slot gets the app's icon, a
   * touch handler for tap, long press and drag, and a hidden notification dot. The list must hold
   * at most fourteen entries, one per slot in homeIconsLays.
   */
  void loadHome(){
      iconPackStr = Constants.getIconPackStr(context);
      // Clearing first means a reload replaces the entries instead of appending to them.
      homeAppsList.clear();
      ArrayHelper helper = new ArrayHelper(context);
      homeAppsList.addAll(helper.getArray("home_array_new"));
      // Recreating the containers drops every old listener, tag and child, so nothing from the
      // previous load survives.
      appIconsLayReload();
      homeIconsLays = new ArrayList<>();
      homeIconsLays.clear();
      // Order matters: list index 0 is slot 1, index 10 is slot 11, and app_container_no_more has
      // no index.
      homeIconsLays.add(app_container_1);
      homeIconsLays.add(app_container_2);
      homeIconsLays.add(app_container_3);
      homeIconsLays.add(app_container_4);
      homeIconsLays.add(app_container_5);
      homeIconsLays.add(app_container_6);
      homeIconsLays.add(app_container_7);
      homeIconsLays.add(app_container_8);
      homeIconsLays.add(app_container_9);
      homeIconsLays.add(app_container_10);
      homeIconsLays.add(app_container_11);
      homeIconsLays.add(app_container_12);
      homeIconsLays.add(app_container_14);
      homeIconsLays.add(app_container_15);

      // When Constants.isTab is true, every slot is drawn at 85% about its centre with w/200
      // padding on each side (5 px at w = 1080). The layout sizes stay the same.
      if (Constants.isTab(context)){
          float size = 0.85f;
          int padding = w/200;
          app_container_1.setScaleX(size);
          app_container_1.setScaleY(size);
          app_container_2.setScaleX(size);
          app_container_2.setScaleY(size);
          app_container_3.setScaleX(size);
          app_container_3.setScaleY(size);
          app_container_4.setScaleX(size);
          app_container_4.setScaleY(size);
          app_container_5.setScaleX(size);
          app_container_5.setScaleY(size);
          app_container_6.setScaleX(size);
          app_container_6.setScaleY(size);
          app_container_7.setScaleX(size);
          app_container_7.setScaleY(size);
          app_container_8.setScaleX(size);
          app_container_8.setScaleY(size);
          app_container_9.setScaleX(size);
          app_container_9.setScaleY(size);
          app_container_10.setScaleX(size);
          app_container_10.setScaleY(size);
          app_container_11.setScaleX(size);
          app_container_11.setScaleY(size);
          app_container_12.setScaleX(size);
          app_container_12.setScaleY(size);
          app_container_14.setScaleX(size);
          app_container_14.setScaleY(size);
          app_container_15.setScaleX(size);
          app_container_15.setScaleY(size);
          app_container_1.setPadding(padding,padding,padding,padding);
          app_container_2.setPadding(padding,padding,padding,padding);
          app_container_3.setPadding(padding,padding,padding,padding);
          app_container_4.setPadding(padding,padding,padding,padding);
          app_container_5.setPadding(padding,padding,padding,padding);
          app_container_6.setPadding(padding,padding,padding,padding);
          app_container_7.setPadding(padding,padding,padding,padding);
          app_container_8.setPadding(padding,padding,padding,padding);
          app_container_9.setPadding(padding,padding,padding,padding);
          app_container_10.setPadding(padding,padding,padding,padding);
          app_container_11.setPadding(padding,padding,padding,padding);
          app_container_12.setPadding(padding,padding,padding,padding);
          app_container_14.setPadding(padding,padding,padding,padding);
          app_container_15.setPadding(padding,padding,padding,padding);
      }
      for (int i = 0; i < homeIconsLays.size(); i++) {
          RelativeLayout iconLay = homeIconsLays.get(i);
          iconLay.clearAnimation();
          iconLay.removeAllViews();
      }
      // entries whose app is no longer installed become empty slots
      for (ListIterator<String> iter = homeAppsList.listIterator(); iter.hasNext();) {
          String data = iter.next();
          String[] parts = data.split("//");
          // parts[1] is the package for app entries and TAG_EMPTY for empty ones, so every entry
          // needs at least two parts.
          String packName = parts[1];
          if (!Constants.isPackageExisted(context, packName)) {
              // set is not a structural change, so replacing an entry while the iterator walks the
              // list is allowed. previousIndex is the index of the entry next() just returned, so
              // if index 4 names a removed package, index 4 becomes TAG_EMPTY//TAG_EMPTY.
              homeAppsList.set(iter.previousIndex(),Constants.TAG_EMPTY + "//" + Constants.TAG_EMPTY);
          }
      }
      // Saving here keeps the cleanup even when nothing else changes the list.
      helper.saveArray("home_array_new", homeAppsList);
      for (int i = 0; i < homeAppsList.size(); i++) {
          String dataString = homeAppsList.get(i);
          String[] parts = dataString.split("//");
          String tag_value = parts[0];
          Log.e("tag_value",dataString);
          // Tags match without regard to case. An entry whose tag is neither the empty tag nor the
          // app tag leaves its slot blank, with no listeners.
          if (tag_value.equalsIgnoreCase(Constants.TAG_EMPTY)) {
              RelativeLayout slotLay = homeIconsLays.get(i);
              ImageView appIconView = new ImageView(context);
              // 13% of w, which is 140 px at w = 1080.
              appIconView.setLayoutParams(new RelativeLayout.LayoutParams(w * 13 / 100, w * 13 / 100));
              slotLay.addView(appIconView);
              // The id is the list index. onDrag reads it from the container's first child to know
              // which entries to swap.
              appIconView.setId(i);
              slotLay.setTag("HOME_APPS_STILL_TAG");
              slotLay.setOnDragListener(this);
              // A per-iteration copy, because the listeners need a fixed value and i keeps
              // changing.
              int index = i;
              slotLay.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                      MyPopUpWindow.selectHomeApp(context,index,false);
                  }
              });
              // An empty slot starts dragging on a plain long press, with no delay and no popup.
              // The globals get TAG_EMPTY so a drop on the centre target still has values to pass.
              slotLay.setOnLongClickListener(new View.OnLongClickListener() {
                  @Override
                  public boolean onLongClick(View view) {
                    MyDragShadowBuilder shadowBuilder = new MyDragShadowBuilder(slotLay);
                    slotLay.startDrag(null, shadowBuilder, slotLay, 0);
                    // Hidden so only the shadow shows. ACTION_DRAG_ENDED makes it visible and
                    // resting again.
                    slotLay.setVisibility(View.INVISIBLE);
                    // The DRAG tag marks this container as the source. onDrag treats a container
                    // tagged HOME_APPS_STILL_TAG as a swap target.
                    slotLay.setTag("HOME_APPS_DRAG_TAG");
                    globalPName = Constants.TAG_EMPTY;
                    globalLName = Constants.TAG_EMPTY;
                      location = index;
                      splitJarvisIcon(context,index);
                      return true;
                  }
              });
          } else if (tag_value.equalsIgnoreCase(Constants.TAG_APP)) {
              String pName = parts[1];
              String lName = parts[2];
              // A ShapeableImageView, so Constants.setAdaptiveShape can clip the icon. It is
              // centred at 13% of w, and its id is again the list index.
              ShapeableImageView appIconView = new ShapeableImageView(context);
              RelativeLayout.LayoutParams icon_params = new RelativeLayout.LayoutParams(w * 13 / 100, w * 13 / 100);
              icon_params.addRule(RelativeLayout.CENTER_IN_PARENT);
              appIconView.setLayoutParams(icon_params);
              RelativeLayout slotLay = homeIconsLays.get(i);
              slotLay.addView(appIconView);
              appIconView.setId(i);
              appIconView.setImageDrawable(Constants.getAppIcon(context, pName, lName,iconPackStr));
              Constants.setAdaptiveShape(context, appIconView);
              int index = i;
              slotLay.setOnDragListener(this);
              slotLay.setTag("HOME_APPS_STILL_TAG");
              // A one-element array lets the touch handler keep the runnable it schedules on
              // ACTION_DOWN and cancel that same runnable later. Each app slot has its own array.
              final Runnable[] oneSecondRunnable = new Runnable[1];
              slotLay.setOnTouchListener(new View.OnTouchListener() {
                  @Override
                  public boolean onTouch(View view, MotionEvent motionEvent) {
                      // On press: clear cancelLaunch, note the time, shrink the slot to 95%,
                      // schedule the long press for 500 ms and record where the finger went down.
                      if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                          cancelLaunch = false;
                          startTime = System.currentTimeMillis();
                          touchedNow = true;
                          scaleAnimate(slotLay,1.0f,0.95f,1.0f,0.95f);
                          // touchedNow was set true just above, so this block runs on every press.
                          if (touchedNow) {
                              touchedNow = false;
                              // a long press opens the app popup and starts dragging the icon
                              oneSecondRunnable[0] = new Runnable() {
                                  @Override
                                  public void run() {
                                      // Cleared here. onDrag sets it true again once the drag this
                                      // runnable starts has begun.
                                      drag_started = false;
                                      // Set with the drag, so a drop on the centre before the
                                      // popup acts on this slot.
                                      globalPName = pName;
                                      globalLName = lName;
                                      location = index;
                                      // The popup is posted 500 ms after the drag begins and is
                                      // placed at the press position.
                                      if (getActivity() != null) {
                                          new Handler().postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  MyPopUpWindow.showPopApp(getActivity(),slotLay,index,initialX,initialY,pName,lName,true,false,false);
                                              }
                                          },500);
                                      }
                                      // Splits the centre icon now, turning it toward the side
                                      // this slot sits on.
                                      splitJarvisIcon(context,index);
                                      MyDragShadowBuilder shadowBuilder = new MyDragShadowBuilder(slotLay);
                                      slotLay.startDrag(null, shadowBuilder, slotLay, 0);
                                      slotLay.setVisibility(View.INVISIBLE);
                                      slotLay.setTag("HOME_APPS_DRAG_TAG");
                                  }
                              };
                              oneSecondHandler.postDelayed(oneSecondRunnable[0], 500);
                          }
                          initialY = motionEvent.getRawY();
                          initialX = motionEvent.getRawX();
                      }
                      // On release, a press shorter than TIME_PRESSED cancels the long press and
                      // launches. Released at 300 ms, it launches; released at 700 ms, the
                      // runnable has already run at 500 ms and nothing launches.
                      if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                          touchedNow = false;
                          scaleAnimate(slotLay,0.95f,1.0f,0.95f,1.0f);
                          endtime = System.currentTimeMillis();
                          if (endtime - startTime < TIME_PRESSED) {
                              oneSecondHandler.removeCallbacks(oneSecondRunnable[0]);
                              if (!cancelLaunch) {
                                  onResumeAnimationAfterClick = true;
                              }
                              LaunchApp.launcheActivity(context, pName, lName, null, view);
                          }
                      }
                      if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                          float x = motionEvent.getRawX();
                          float y = motionEvent.getRawY();
                          int sense = 25;
                          // A move of more than 25 px on either axis from the press cancels the
                          // long press. Pressed at x = 500, a move to x = 526 passes 525 and
                          // cancels.
                          if (x > (initialX + sense) || x < (initialX - sense)) {
                              oneSecondHandler.removeCallbacks(oneSecondRunnable[0]);
                              cancelLaunch = true;
                          } else if (y > (initialY + sense) || y < (initialY - sense)) {
                              oneSecondHandler.removeCallbacks(oneSecondRunnable[0]);
                              cancelLaunch = true;
                          }
                      }
                      if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                          oneSecondHandler.removeCallbacks(oneSecondRunnable[0]);
                      }
                      // Returning true consumes the whole gesture, so the container's own click
                      // and long-click handling never runs for app slots.
                      return true;
                  }
              });

              // The dot shows only when the notification setting is "on" and the package is in
              // MyNotificationService.notiCountsList. With any other setting value, it stays
              // hidden.
              ImageView noti_icon = notiIcon();
              noti_icon.setVisibility(View.GONE);
              noti_icon.setTag("home_noti_icon");
              slotLay.addView(noti_icon);
              if (Constants.isNotification(context).equalsIgnoreCase("on")) {
                  if (MyNotificationService.notiCountsList.contains(pName)) {
                      noti_icon.setVisibility(View.VISIBLE);
                  } else {
                      noti_icon.setVisibility(View.GONE);
                  }
              }
          }
      }
  }

  /**
   * A notification dot sized getNotificationSize percent of w, pinned to the slot's top end with a
   * w/100 end margin. A size of 4 gives 43 px at w = 1080.
   */
  private ImageView notiIcon(){
      ImageView noti_anim_view = new ImageView(context);
      RelativeLayout.LayoutParams noti_view_params = new RelativeLayout.LayoutParams(Constants.getNotificationSize(context) * w / 100,Constants.getNotificationSize(context) * w / 100);
      noti_view_params.addRule(RelativeLayout.ALIGN_PARENT_END);
      noti_view_params.setMargins(0, 0, w/100, 0);
      noti_anim_view.setLayoutParams(noti_view_params);
      noti_anim_view.setBackground(Constants.getNotificationIcon(context));
      return noti_anim_view;
  }

  /**
   * Plays a target slot's move from the dragged slot's position back to its own. Every caller here
   * passes the same view as rootView and dragView, so startX and startY are 0 and the offset is
   * the target's distance from the dragged slot. With the dragged slot at x = 270 and the target
   * at x = 54, endX = -216: the animation starts 216 px right, over the dragged slot, and ends at
   * 0. A view animation moves only the drawing, not the layout or the touch area.
   */
  void comeBackToStillView(View rootView, View dragView, View view) {
    int[] dragViewLoc = new int[2];
    dragView.getLocationInWindow(dragViewLoc);
    int[] rootLoc = new int[2];
    rootView.getLocationInWindow(rootLoc);
    int startX = dragViewLoc[0] - rootLoc[0];
    int startY = dragViewLoc[1] - rootLoc[1];
    int[] viewLoc = new int[2];
    view.getLocationInWindow(viewLoc);
    int[] rootLoc2 = new int[2];
    rootView.getLocationInWindow(rootLoc2);
    int endX = viewLoc[0] - rootLoc[0];
    int endY = viewLoc[1] - rootLoc2[1];
    translateAnimation = new TranslateAnimation(startX - endX, 0, startY - endY, 0);
    translateAnimation.setDuration(200);
    translateAnimation.setFillAfter(true);
    view.startAnimation(translateAnimation);
  }

  /**
   * The reverse of comeBackToStillView. The target slides from its own place onto the dragged
   * slot's position (+216 px in that example) and stays drawn there through fillAfter until
   * another animation or a reload replaces it.
   */
  void gotoDraggedViewLocation(View rootView, View dragView, View view) {
    int[] dragViewLoc = new int[2];
    dragView.getLocationInWindow(dragViewLoc);
    int[] rootLoc = new int[2];
    rootView.getLocationInWindow(rootLoc);
    int startX = dragViewLoc[0] - rootLoc[0];
    int startY = dragViewLoc[1] - rootLoc[1];
    int[] viewLoc = new int[2];
    view.getLocationInWindow(viewLoc);
    int[] rootLoc2 = new int[2];
    rootView.getLocationInWindow(rootLoc2);
    int endX = viewLoc[0] - rootLoc[0];
    int endY = viewLoc[1] - rootLoc2[1];
    translateAnimation = new TranslateAnimation(0, startX - endX, 0, startY - endY);
    translateAnimation.setDuration(200);
    translateAnimation.setFillEnabled(true);
    translateAnimation.setFillAfter(true);
    translateAnimation.setFillEnabled(true);
    view.startAnimation(translateAnimation);
  }

  /**
   * Puts a fresh AllAppsFragment into the drawer container.
   */
  void loadingFragments(){
      redoAllApps(new AllAppsFragment(),"all_apps_frag");
  }

  /**
   * Keeps the context for the whole class and sets the static w and h before onCreate and
   * onCreateView use them. In landscape the metrics are swapped, so a 2340 by 1080 landscape
   * screen yields w = 1080 and h = 2340, the same as in portrait.
   */
  @Override
  public void onAttach(Context mcontext) {
      super.onAttach(mcontext);
      this.context = mcontext;
      w = getResources().getDisplayMetrics().widthPixels;
      h = getResources().getDisplayMetrics().heightPixels;
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
          w = getResources().getDisplayMetrics().heightPixels;
          h = getResources().getDisplayMetrics().widthPixels;
      } else {
          w = getResources().getDisplayMetrics().widthPixels;
          h = getResources().getDisplayMetrics().heightPixels;
      }
  }

    /**
     * On "load_home_icons", refills the slots, reapplies the theme and replaces the top
     * container's fragment, but only while the fragment is added.
     */
    private BroadcastReceiver loadHomeIcons = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null){
                if (isAdded()){
                    loadHome();
                    applyTheme();
                    redoTopContainer(new HomeViewPagerFragment(),"home_top_container");
                }
            }
        }
    };

    /**
     * On "load_zoom_in_calendar", Constants.ZOOM_IN_CALENDAR picks the direction. When it is set,
     * an empty Fragment replaces the calendar; when it is clear, ZoomInCalendarFrag is shown.
     * zoomInCalendar clears the flag before it broadcasts.
     */
    private BroadcastReceiver load_zoom_in_calendar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null){
                if (isAdded()){
                    if (Constants.ZOOM_IN_CALENDAR){
                        fragmentsContainer.removeAllViews();
                        redoZoomInCalendar(new Fragment(),"zoom_in_calendar");
                    } else {
                        redoZoomInCalendar(new ZoomInCalendarFrag(),"zoom_in_calendar");
                    }
                }
            }
        }
    };

  /**
   * Runs after onAttach, so context is already set. homeAppsList and oneSecondHandler are created
   * here, before onCreateView's loadHome and the slot touch handlers need them.
   */
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      LocalBroadcastManager.getInstance(context).registerReceiver(loadHomeIcons,
              new IntentFilter("load_home_icons"));
      LocalBroadcastManager.getInstance(context).registerReceiver(load_zoom_in_calendar,
              new IntentFilter("load_zoom_in_calendar"));
      audio_mngr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      homeAppsList = new ArrayList<>();
      oneSecondHandler = new Handler();
  }

  /**
   * Unregisters the same two receiver objects that onCreate registered.
   */
  @Override
  public void onDestroy() {
      LocalBroadcastManager.getInstance(context).unregisterReceiver(loadHomeIcons);
      LocalBroadcastManager.getInstance(context).unregisterReceiver(load_zoom_in_calendar);
      super.onDestroy();
  }

    /**
     * Sends a local "do_stuff" broadcast whose "key" extra carries a command. lock sends "lock".
     */
    private static void sendMessageService(Context context,String mainData) {
      Log.d("sender", "Broadcasting message");
      Intent intent = new Intent("do_stuff");
      intent.putExtra("key", mainData);
      LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  /**
   * Inflates the layout and wires the screen in an order the code depends on. Views are bound
   * first because every later step reads them. Then come the slot containers, layout params and
   * theme, the drawer fragment, the button, panel and gesture listeners, and finally the slots,
   * the search and top fragments, the pulse ring and the first-run tour 2 s later.
   */
  @Override
  public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.home_frag, container, false);
    findViewByIds(view);
    appIconsLayReload();
    settingsLayoutParams();
    // applyTheme ends in setJarvisIcon, so the centre icon's size becomes getJarvisSize percent of
    // w, replacing the 30% that settingsLayoutParams set.
    applyTheme();
    arrayHelper = new ArrayHelper(context);
    loadingFragments();
    jarvis_icon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The centre and utility buttons each first close an open app popup and stop there, so the
        // tap that dismisses a popup triggers nothing else.
        if (MyPopUpWindow.popupWindowApp!=null){
          if (MyPopUpWindow.popupWindowApp.isShowing()) {
            MyPopUpWindow.popupWindowApp.dismiss();
            return;
          }
        }
        // The ring leaves before the assistant opens. onResume calls appIconGoAwayComeBack again
        // when JarvisVoiceAssist.JARVIS_ASSIST_SHOWING is set.
        appIconGoAwayComeBack(false);
        startActivity(new Intent(context, JarvisVoiceAssist.class));
      }
    });
     news_icon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (MyPopUpWindow.popupWindowApp!=null){
          if (MyPopUpWindow.popupWindowApp.isShowing()) {
            MyPopUpWindow.popupWindowApp.dismiss();
            return;
          }
        }
        // The swipe catcher grows 2.8 times and rises 90% of w (972 px at 1080) over 400 ms, then
        // is hidden at 600 ms, after the growth ends. The feed loads into fragmentsContainer
        // immediately.
        swipeCatcher.animate().scaleX(2.8f).setDuration(400);
        swipeCatcher.animate().scaleY(2.8f).setDuration(400);
        swipeCatcher.animate().translationY(w*-90/100).setDuration(400);
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            swipeCatcher.setVisibility(View.GONE);
          }
        },600);
        redoFeedWrapper(new FeedWrapper(),"feed_wrapper");
        Constants.utilSoundEffect(context);
      }
    });

        flashLightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click sound plays before the popup check here, so it sounds even when the
                // tap only closes a popup.
                Constants.clickSoundEffect(context);
                if (MyPopUpWindow.popupWindowApp != null) {
                    if (MyPopUpWindow.popupWindowApp.isShowing()) {
                        MyPopUpWindow.popupWindowApp.dismiss();
                        return;
                    }
                }
                // On a device without a camera flash, a toast appears and nothing changes.
                if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    Toast.makeText(context, context.getString(R.string.this_feature_is_incompatible_to_this_device), Toast.LENGTH_LONG).show();
                    return;
                }
                // The glow is re-tinted on each tap so it follows the current Color2.
                jarvis_glow_back.getBackground().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);

                if (!flashOn) {
                    flashOn = true;
                    jarvis_glow_back.setVisibility(View.VISIBLE);
                    // If the torch cannot be switched on, flashOn and the glow are reset so they
                    // still match the torch.
                    try {
                        cameraManager.setTorchMode(cameraId, true);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                        flashOn = false;
                        jarvis_glow_back.setVisibility(View.GONE);
                        return;
                    }
                    jarvisText(context, R.string.flash_on);
                } else {
                    flashOn = false;
                    // Only the off path resets the icon image, and it tints the newly set drawable
                    // again.
                    flashLightIcon.setImageResource(R.drawable.utility_flashlight_icon);
                    flashLightIcon.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
                    jarvis_glow_back.setVisibility(View.GONE);
                    try {
                        cameraManager.setTorchMode(cameraId, false);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                    jarvisText(context, R.string.flash_off);
                }
            }
        });
    // The torch uses the first camera id. If listing the ids throws or finds none, cameraId stays null.
    cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    try {
      String[] cameraIds = cameraManager.getCameraIdList();
      cameraId = cameraIds.length > 0 ? cameraIds[0] : null;
    } catch (CameraAccessException e) {
      e.printStackTrace();
    }

    dialer_icon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (MyPopUpWindow.popupWindowApp!=null){
          if (MyPopUpWindow.popupWindowApp.isShowing()){
            MyPopUpWindow.popupWindowApp.dismiss();
            return;
          }
        }
        Constants.utilSoundEffect(context);
        appIconGoAwayComeBack(false);
        flipArcToCallBUtton(jarvis_icon);
        startActivity(new Intent(context, DialerActivity.class));
      }
    });
    // The search panel starts closed.
    dragTopLayout.closeTopView(true);
    dragTopLayout.listener(new DragTopLayout.PanelListener() {
      @Override
      public void onRefresh() {

      }

      @Override
      public void onPanelStateChanged(final DragTopLayout.PanelState panelState) {
        // When the search panel opens fully, the code focuses the search field, reloads recent
        // searches and calls Constants.sendMessageGlobalSearch. It also fades the recents list in
        // and, 200 ms later, dispatches a press and a release at (0, 0) to the field as a tap.
        if (panelState == DragTopLayout.PanelState.EXPANDED){
          if (GlobalSearchFrag.search_edit!=null){
            GlobalSearchFrag.search_edit.requestFocus();
            Constants.reloadRecentFrag(context);
            Constants.sendMessageGlobalSearch(context);
            if (RecentSearchFragment.mainlay!=null){
              RecentSearchFragment.mainlay.animate().alpha(1).setDuration(300);
            }
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                GlobalSearchFrag.search_edit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                GlobalSearchFrag.search_edit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
              }
            },200);
          }
        } else if (panelState == DragTopLayout.PanelState.COLLAPSED){
          // When the panel closes, the query is cleared and the recents list is hidden at once.
          if (GlobalSearchFrag.search_edit!=null){
            GlobalSearchFrag.search_edit.setText("");
          }
          if (RecentSearchFragment.mainlay!=null){
            RecentSearchFragment.mainlay.setAlpha(0);
          }
        }
      }

      @Override
      public void onSliding(float v) {
        // Logs (1 - v) truncated to an int: 1 only at v = 0, and 0 otherwise (v = 0.3 gives 0.7,
        // logged as 0).
        Log.d("sliding", "" + Double.valueOf((1 - v) * 1).intValue());
      }
    });

    // Besides the slots, bottom_container and split_settings_icon receive drag events. The
    // HOME_GLOW_DROP tag is what onDrag checks before opening the drop dialog.
    bottom_container.setOnDragListener(this);
        split_settings_icon.setOnDragListener(this);
        split_settings_icon.setTag("HOME_GLOW_DROP");
        // 3% of w on each side, which is 32 px at w = 1080.
        soundIcon.setPadding(3 * w / 100, 3 * w / 100, 3 * w / 100, 3 * w / 100);
        soundIcon.setImageResource(R.drawable.def_volume);
        soundIcon.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        // Called for its side effect: it sets Constants.isPhoneSilent from the current ringer
        // mode.
        getRingerModeString();
        soundIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyPopUpWindow.popupWindowApp != null) {
                    if (MyPopUpWindow.popupWindowApp.isShowing()) {
                        MyPopUpWindow.popupWindowApp.dismiss();
                        return;
                    }
                }
                Constants.clickSoundEffect(context);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Without notification policy access, no ringer change is attempted. The tap opens
                // that access screen instead, and does nothing if no activity handles it.
                if (!notificationManager.isNotificationPolicyAccessGranted()) {
                    try {
                        Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                    return;
                } else {
                    if (notificationManager.isNotificationPolicyAccessGranted()) {
                        String mode = getRingerModeString();
                        // A new dark round backdrop for the big indicator on every tap.
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setColor(Color.parseColor("#111111"));
                        gradientDrawable.setShape(GradientDrawable.OVAL);
                        sounds_big_view.setBackground(gradientDrawable);

                        // cycles Silent -> Normal -> Vibrate -> Silent
                        if (mode.equalsIgnoreCase("Silent")) {
                            audio_mngr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                            sounds_big_view.animate().alpha(1).setDuration(400);
                            sounds_big_view.setImageResource(R.drawable.def_volume);
                            sounds_big_view.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
                            // Each indicator fades in over 400 ms and starts fading out 2 s after
                            // the tap.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sounds_big_view.animate().alpha(0).setDuration(400);
                                }
                            },2000);
                        }
                        // mode was read before any change, so at most one of the three blocks runs
                        // per tap. From Vibrate, this one sets Silent.
                        if (mode.equalsIgnoreCase("Vibrate")) {
                            audio_mngr.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                            sounds_big_view.setImageResource(R.drawable.def_volume_silent);
                            sounds_big_view.animate().alpha(1).setDuration(400);
                            sounds_big_view.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sounds_big_view.animate().alpha(0).setDuration(400);
                                }
                            },2000);
                        }
                        if (mode.equalsIgnoreCase("Normal")) {
                            audio_mngr.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                            sounds_big_view.setImageResource(R.drawable.def_volume_vibrate);
                            sounds_big_view.animate().alpha(1).setDuration(400);
                            sounds_big_view.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sounds_big_view.animate().alpha(0).setDuration(400);
                                }
                            },2000);
                        }
                        // Reads the mode again to update Constants.isPhoneSilent after the change.
                        getRingerModeString();
                    }
                }
            }
        });
        // Matches onPanelSlide at v = 0: 10% of h, which is 234 px at h = 2340.
        all_apps_fragment_container.setTranslationY(h * 10 / 100);
        sliding_layout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {
                // v runs from 0 with the drawer closed to 1 when it is fully open. At v = 0.5 the
                // content sits 117 px low and each outer arrow moves 270 px outward at w = 1080.
                // The outer arrows also turn 45° in opposite directions, and the middle arrow is
                // at half alpha.
                float onMinusV = 1 - v;
                all_apps_fragment_container.setTranslationY(h * 10 / 100 * onMinusV);
                float turnArrow = w * 50 / 100 * v;
                bottom_arrow_1.setTranslationX(-turnArrow);
                bottom_arrow_3.setTranslationX(turnArrow);
                bottom_arrow_1.setRotation(v * 90);
                bottom_arrow_3.setRotation(-v * 90);
                bottom_arrow_2.setAlpha(onMinusV);
            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState panelState, SlidingUpPanelLayout.PanelState panelState1) {
                // Unless the drawer is down, its downward drags are its own, not the search panel's.
                dragTopLayout.setTouchMode(panelState1 == SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // The search label opens the top panel with animation.
        search_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dragTopLayout.openTopView(true);
                Constants.clickSoundEffect(context);
            }
        });

        // The title opens the settings page and asks for the return animation on coming back.
        jarvis_text_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onResumeAnimationAfterClick = true;
                Constants.clickSoundEffect(context);
                startActivity(new Intent(context, SettingsPage.class));
            }
        });

        // Touches on the empty background and on the bottom area all go through one detector. Both
        // listeners return true so the detector receives the whole gesture.
        GestureSwipeListenerApps gestureSwipeListener = new GestureSwipeListenerApps(context);
        final GestureDetector gestureDetector = new GestureDetector(context, gestureSwipeListener);
        maha_main_lay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        bottom_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });
        // loadHome recreates the containers built earlier in this method and fills them.
        loadHome();
        loadGlobalSearchFragment();
        redoTopContainer(new HomeViewPagerFragment(),"home_top_container");
        startEndPulseEffect(context);
        // The first-run tour waits 2 s after the view is created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showCaseView(context);
            }
        }, 2000);
        setJarvisTextString(context);
        return view;
    }

    /**
     * A first-run tour that runs until "home_frag_intro_done" is saved. It moves MainActivity's
     * pager to page 1 and, 1 s later, chains GuideView overlays, each opened from the previous
     * one's dismiss. The sequence is the centre icon, the time circle, a 2 s showing of the zoomed
     * calendar, the weather area 1 s after that, and finally the title text, whose dismissal opens
     * settings and saves the flag. If the chain stops early, or there is no time circle, the flag
     * stays unsaved and the tour runs again next time.
     */
    void showCaseView(Context context) {
        if (context == null){
            return;
        }
        if (jarvis_icon == null){
            return;
        }
        if (!MainActivity.getSharedPreferences(context).getBoolean("home_frag_intro_done", false)) {
            // With no pager bound, the tour is skipped for now.
            if (MainActivity.viewPager!=null){
                MainActivity.viewPager.setCurrentItem(1,true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new GuideView.Builder(context).setTitle(context.getString(R.string.voice_assistant)).setTargetView(jarvis_icon).setContentTextSize(12).setTitleTextSize(14).setGuideListener(new GuideListener() {
                            @Override
                            public void onDismiss(View view) {
                                if (TimeWeatherWidget.time_circle_in != null) {
                                    new GuideView.Builder(context).setTitle(context.getString(R.string.time_cal_widget)).setTargetView(TimeWeatherWidget.time_circle_in).setContentTextSize(12).setTitleTextSize(14).setGuideListener(new GuideListener() {
                                        @Override
                                        public void onDismiss(View view) {
                                            MyPopUpWindow.hidePopUpView();
                                            zoomInCalendar(context);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MainActivity.hideZoomInCal(context);
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            new GuideView.Builder(context).setTitle(context.getString(R.string.click_to_open_weather_report)).setTargetView(TimeWeatherWidget.weather_lay).setContentTextSize(12).setTitleTextSize(14).setGuideListener(new GuideListener() {
                                                                @Override
                                                                public void onDismiss(View view) {
                                                                    new GuideView.Builder(context).setTitle(context.getString(R.string.setting_str)).setTargetView(jarvis_settings_text).setContentTextSize(12).setTitleTextSize(14).setGuideListener(new GuideListener() {
                                                                        @Override
                                                                        public void onDismiss(View view) {
                                                                            startActivity(new Intent(context, SettingsPage.class));
                                                                            MainActivity.getSharedPreferences(context).edit().putBoolean("home_frag_intro_done", true).apply();
                                                                        }
                                                                    }).setDismissType(DismissType.anywhere).build().show();
                                                                }
                                                            }).setDismissType(DismissType.anywhere).build().show();
                                                        }
                                                    }, 1000);
                                                }
                                            }, 2000);
                                        }
                                    }).setDismissType(DismissType.anywhere).build().show();
                                }
                            }
                        }).setDismissType(DismissType.anywhere).build().show();
                    }
                },1000);
            }
        }

    }

    /**
     * Zooms the time widget away and opens the zoomed calendar. The walkthrough and a tap on the
     * SwipeCatcher both use it.
     */
    public static void zoomInCalendar(Context context) {
        if (swipeCatcher != null) {
            // Cleared before the broadcast so the load_zoom_in_calendar receiver takes its opening
            // branch.
            Constants.ZOOM_IN_CALENDAR = false;
            // The catcher grows 6.5 times while moving 155% of w right and 190% of h down (1674 px
            // and 4446 px at 1080 by 2340), over 300 ms.
            swipeCatcher.animate().scaleX(6.5f).setDuration(300);
            swipeCatcher.animate().scaleY(6.5f).setDuration(300);
            swipeCatcher.animate().translationX(w * 155 / 100).setDuration(300);
            swipeCatcher.animate().translationY(h * 190 / 100).setDuration(300);
            // Only swipeCatcher is checked for null, so these TimeWeatherWidget views must already
            // exist.
            TimeWeatherWidget.bigTimeText.animate().alpha(0).setDuration(250);
            TimeWeatherWidget.ampmText.animate().alpha(0).setDuration(250);
            TimeWeatherWidget.time_circle_in.animate().alpha(0).setDuration(300);
            // The broadcast goes out when the date text's 250 ms fade ends, shortly before the
            // catcher's own 300 ms move finishes.
            TimeWeatherWidget.dateText.animate().withEndAction(new Runnable() {
                @Override
                public void run() {
                    MyBroadcast.load_zoom_in_calendar(context);
                }
            }).alpha(0).setDuration(250);
        }
    }

  /**
   * Puts a fresh GlobalSearchFrag into the pull-down panel under the tag "top_view".
   * commitAllowingStateLoss lets the commit go through even after state is saved, at the cost of
   * losing the change if that state is later restored.
   */
  void loadGlobalSearchFragment(){
      top_drag_view.removeAllViews();
      FragmentManager fragmentManager = getChildFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.replace(R.id.top_drag_view, new GlobalSearchFrag(), "top_view");
      transaction.commitAllowingStateLoss();
  }

    /**
     * The feed and the zoomed calendar share fragmentsContainer, so each replaces whatever the
     * other left there. The container's views are cleared and it is made visible first. Nothing
     * happens once the fragment is not added or has no context.
     */
    void redoFeedWrapper(Fragment newFragment, String tag) {
        if (isAdded() && context != null) {
            fragmentsContainer.removeAllViews();
            fragmentsContainer.setVisibility(View.VISIBLE);
            FragmentManager fragmentManager = getChildFragmentManager();
            feedWrapperTransaction = fragmentManager.beginTransaction();
            feedWrapperTransaction.replace(R.id.fragments_container, newFragment, tag);
            feedWrapperTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Swaps the drawer's fragment. Unlike the other redo methods, it leaves the container's views
     * alone.
     */
    void redoAllApps(Fragment newFragment, String tag) {
        if (isAdded() && context != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            allAppsTransaction = fragmentManager.beginTransaction();
            allAppsTransaction.replace(R.id.all_apps_fragment_container, newFragment, tag);
            allAppsTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Swaps the fragment above the ring after clearing the container's views.
     */
    void redoTopContainer(Fragment newFragment, String tag) {
        if (isAdded() && context != null) {
            top_container.removeAllViews();
            FragmentManager fragmentManager = getChildFragmentManager();
            topContainerTransaction = fragmentManager.beginTransaction();
            topContainerTransaction.replace(R.id.top_container, newFragment, tag);
            topContainerTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Same steps as redoFeedWrapper, into the same container. The receiver passes an empty
     * Fragment here to close the calendar.
     */
    void redoZoomInCalendar(Fragment newFragment, String tag) {
        if (isAdded() && context != null) {
            fragmentsContainer.removeAllViews();
            fragmentsContainer.setVisibility(View.VISIBLE);
            FragmentManager fragmentManager = getChildFragmentManager();
            zoomInCalendarTransaction = fragmentManager.beginTransaction();
            zoomInCalendarTransaction.replace(R.id.fragments_container, newFragment, tag);
            zoomInCalendarTransaction.commitAllowingStateLoss();
        }
    }

  /**
   * Every size here other than MATCH_PARENT is a percentage of w or h.
   */
  void settingsLayoutParams(){
      // Same size as a slot and horizontally centred. In this class it is only the anchor for util
      // icons 2 and 3.
      RelativeLayout.LayoutParams app_center_params = new RelativeLayout.LayoutParams((w * Constants.appIconSize(context)) / 100, (w * Constants.appIconSize(context)) / 100);
      app_center_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      app_center_hori.setLayoutParams(app_center_params);

      RelativeLayout.LayoutParams frag_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      frag_params.setMargins(0, 0, 0, 0);
      fragmentsContainer.setLayoutParams(frag_params);

      // 30% of w by 4% of h: 324 by 93 px at 1080 by 2340.
      RelativeLayout.LayoutParams search_text_params = new RelativeLayout.LayoutParams((w * 30) / 100, (h * 4) / 100);
      search_text_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      search_text_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      search_text_params.setMargins(0, 0, 0, h / 100);
      search_text.setLayoutParams(search_text_params);
      RelativeLayout.LayoutParams jarvis_params = new RelativeLayout.LayoutParams((w * 30) / 100, (h * 4) / 100);
      jarvis_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      jarvis_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      jarvis_params.setMargins(0, h / 100, 0, 0);
      jarvis_text_lay.setLayoutParams(jarvis_params);
      // A starting size of 30% of w. applyTheme later resizes it to getJarvisSize.
      RelativeLayout.LayoutParams jarvis_icon_params = new RelativeLayout.LayoutParams((w * 30) / 100, (w * 30) / 100);
      jarvis_icon_params.addRule(RelativeLayout.CENTER_IN_PARENT);
      jarvis_icon.setLayoutParams(jarvis_icon_params);
      RelativeLayout.LayoutParams rotate_circle_params = new RelativeLayout.LayoutParams((w * 40) / 100, (w * 40) / 100);
      rotate_circle_params.addRule(RelativeLayout.CENTER_IN_PARENT);
      rotate_circle.setLayoutParams(rotate_circle_params);
      // The ringer indicator takes 26% of w, 280 px at 1080.
      RelativeLayout.LayoutParams sounds_big_view_params = new RelativeLayout.LayoutParams((w * 26) / 100, (w * 26) / 100);
      sounds_big_view_params.addRule(RelativeLayout.CENTER_IN_PARENT);
      sounds_big_view.setLayoutParams(sounds_big_view_params);
      // A line w/200 thick (5 px at 1080) across the middle, 15% of w in from each side.
      RelativeLayout.LayoutParams line_center_left_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, w / 200);
      line_center_left_params.addRule(RelativeLayout.CENTER_VERTICAL);
      line_center_left_params.setMargins(w * 15 / 100, 0, w * 15 / 100, 0);
      line_center_left.setLayoutParams(line_center_left_params);
      // A vertical line w/200 wide, its top and bottom aligned to the title box and the search
      // label.
      RelativeLayout.LayoutParams line_center_vertical_params = new RelativeLayout.LayoutParams(w / 200, ViewGroup.LayoutParams.MATCH_PARENT);
      line_center_vertical_params.addRule(RelativeLayout.CENTER_IN_PARENT);
      line_center_vertical_params.addRule(RelativeLayout.ALIGN_BOTTOM, search_text.getId());
      line_center_vertical_params.addRule(RelativeLayout.ALIGN_TOP, jarvis_text_lay.getId());
      line_center_vertical.setLayoutParams(line_center_vertical_params);
      // The bottom and top line backgrounds are 18% of h tall, 421 px at 2340.
      RelativeLayout.LayoutParams line_bottom_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (h * 18) / 100);
      line_bottom_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      line_bottom.setLayoutParams(line_bottom_params);
      RelativeLayout.LayoutParams line_top_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (h * 18) / 100);
      line_top_params.addRule(RelativeLayout.ALIGN_TOP);
      top_line.setLayoutParams(line_top_params);
      // The apps circle spans 75% of w, 810 px at 1080.
      RelativeLayout.LayoutParams apps_circle_params = new RelativeLayout.LayoutParams((w * 75) / 100, (w * 75) / 100);
      apps_circle_params.addRule(RelativeLayout.CENTER_IN_PARENT);
      apps_circle.setLayoutParams(apps_circle_params);
      // Utility icons are 2 points smaller than slots: appIconSize 15 gives 13% of w, 140 px at
      // 1080.
      RelativeLayout.LayoutParams util_icon_1_params = new RelativeLayout.LayoutParams(((w * (Constants.appIconSize(context)-2)) / 100), ((w * (Constants.appIconSize(context)-2)) / 100));
      util_icon_1_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      util_icon_1_params.addRule(RelativeLayout.ALIGN_PARENT_START);
      // Icons 1 and 4 sit in the top corners, 8% of h down. Icons 2 and 3 sit on either side of
      // app_center_hori.
      util_icon_1_params.setMargins(w * 2 / 100, h * 8 / 100, 0, 0);
      util_icon_1.setLayoutParams(util_icon_1_params);
      RelativeLayout.LayoutParams util_icon_2_params = new RelativeLayout.LayoutParams(((w * (Constants.appIconSize(context)-2)) / 100), ((w * (Constants.appIconSize(context)-2)) / 100));
      util_icon_2_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      util_icon_2_params.addRule(RelativeLayout.START_OF, app_center_hori.getId());
      util_icon_2_params.setMargins(0, h / 100, 14 * w / 100, h / 100);
      util_icon_2.setLayoutParams(util_icon_2_params);
      RelativeLayout.LayoutParams util_icon_3_params = new RelativeLayout.LayoutParams(((w * (Constants.appIconSize(context)-2)) / 100), ((w * (Constants.appIconSize(context)-2)) / 100));
      util_icon_3_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      util_icon_3_params.addRule(RelativeLayout.END_OF, app_center_hori.getId());
      util_icon_3_params.setMargins(14 * w / 100, h / 100, 0, h / 100);
      util_icon_3.setLayoutParams(util_icon_3_params);
      RelativeLayout.LayoutParams util_icon_4_params = new RelativeLayout.LayoutParams(((w * (Constants.appIconSize(context)-2)) / 100), ((w * (Constants.appIconSize(context)-2)) / 100));
      util_icon_4_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      util_icon_4_params.addRule(RelativeLayout.ALIGN_PARENT_END);
      util_icon_4_params.setMargins(w / 100, h * 8 / 100, 2 * w / 100, 0);
      util_icon_4.setLayoutParams(util_icon_4_params);
      // The collapsed drawer shows 7% of h (163 px at 2340) and can be dragged only by
      // drag_layout.
      sliding_layout.setPanelHeight((h * 7) / 100);
      sliding_layout.setDragView(drag_layout);

      RelativeLayout.LayoutParams drag_bottom_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (h * 7) / 100);
      drag_bottom_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      drag_bottom_lay.setLayoutParams(drag_bottom_params);
      // Each arrow is 5% of w square, 54 px at 1080.
      LinearLayout.LayoutParams bot_param = new LinearLayout.LayoutParams((w * 5) / 100, (w * 5) / 100);
      bottom_arrow_1.setLayoutParams(bot_param);
      LinearLayout.LayoutParams bot_param_2 = new LinearLayout.LayoutParams((w * 5) / 100, (w * 5) / 100);
      bottom_arrow_2.setLayoutParams(bot_param_2);
      LinearLayout.LayoutParams bot_param_3 = new LinearLayout.LayoutParams((w * 5) / 100, (w * 5) / 100);
      bottom_arrow_3.setLayoutParams(bot_param_3);
      // The glow shares the apps circle's 75% size.
      RelativeLayout.LayoutParams glow_param = new RelativeLayout.LayoutParams((w*75)/100, (w*75)/100);
      glow_param.addRule(RelativeLayout.CENTER_IN_PARENT);
      jarvis_glow_back.setLayoutParams(glow_param);
      jarvis_glow_back.getBackground().setColorFilter(Constants.manipulateColor(Constants.getColor2(context),1),PorterDuff.Mode.MULTIPLY);
      RelativeLayout.LayoutParams round_param = new RelativeLayout.LayoutParams((w*45)/100, (w*45)/100);
      round_param.addRule(RelativeLayout.CENTER_IN_PARENT);
      // The split icon is 45% of w across, with 15% quadrants (162 px at 1080) placed around
      // split_center.
      jarvis_split_lay.setLayoutParams(round_param);
      RelativeLayout.LayoutParams topLeft = new RelativeLayout.LayoutParams((w*15)/100, (w*15)/100);
      topLeft.addRule(RelativeLayout.START_OF,split_center.getId());
      topLeft.addRule(RelativeLayout.ABOVE,split_center.getId());
      split_1.setLayoutParams(topLeft);
      RelativeLayout.LayoutParams topRight = new RelativeLayout.LayoutParams((w*15)/100, (w*15)/100);
      topRight.addRule(RelativeLayout.END_OF,split_center.getId());
      topRight.addRule(RelativeLayout.ABOVE,split_center.getId());
      split_2.setLayoutParams(topRight);
      RelativeLayout.LayoutParams bottomLeft = new RelativeLayout.LayoutParams((w*15)/100, (w*15)/100);
      bottomLeft.addRule(RelativeLayout.START_OF,split_center.getId());
      bottomLeft.addRule(RelativeLayout.BELOW,split_center.getId());
      split_3.setLayoutParams(bottomLeft);
      RelativeLayout.LayoutParams bottomRight = new RelativeLayout.LayoutParams((w*15)/100,(w*15)/100);
      bottomRight.addRule(RelativeLayout.END_OF,split_center.getId());
      bottomRight.addRule(RelativeLayout.BELOW,split_center.getId());
      split_4.setLayoutParams(bottomRight);
      RelativeLayout.LayoutParams split_back_glow_params = new RelativeLayout.LayoutParams((w*40)/100,(w*40)/100);
      split_back_glow_params.addRule(RelativeLayout.CENTER_IN_PARENT);
      split_back_glow.setLayoutParams(split_back_glow_params);

      RelativeLayout.LayoutParams settings_params = new RelativeLayout.LayoutParams((w*25)/100,(w*25)/100);
      settings_params.addRule(RelativeLayout.CENTER_IN_PARENT);
      // The drop target is 25% of w with 5% padding on each side, so its image gets 15% of w.
      split_settings_icon.setLayoutParams(settings_params);
      split_settings_icon.setPadding(5*w/100,5*w/100,5*w/100,5*w/100);
  }

    public static void startChargingAnimation() {
    }

    /**
     * Shows the saved title, or a built-in default when none is saved. The text view must already
     * be bound.
     */
    public static void setJarvisTextString(Context context){
        String jarvis = MainActivity.getSharedPreferences(context).getString("jarvis_home_text", "J.A.R.V.I.S");
        jarvis_settings_text.setText(jarvis);
    }

   /**
    * When the pulse setting is on, this stops any running pulse and builds a new PulsatorLayout
    * from the saved size, colour, duration and count; a size of 60 gives 648 px at w = 1080. When
    * the setting is off, it stops the pulse and empties the holder. Nothing happens before the
    * views are bound.
    */
   public static void startEndPulseEffect(Context context){
        if (pulse_lay != null){
            if (Constants.getPulseOnOff(context)) {
                pulse_lay.removeAllViews();
                if (pulseEffect != null) {
                    pulseEffect.stop();
                    pulseEffect = null;
                }
                pulseEffect = new PulsatorLayout(context);
                int size = Constants.getPulseSize(context);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((w * size) / 100, (w * size) / 100);
                pulseEffect.setLayoutParams(layoutParams);
                pulseEffect.setColor(Constants.getPulseColor(context));
                pulseEffect.setDuration(Constants.getPulseDuration(context));
                pulseEffect.setCount(Constants.getPulseCount(context));
                pulseEffect.start();
                pulse_lay.addView(pulseEffect);
            } else {
                if (pulseEffect != null){
                    pulseEffect.stop();
                }
                pulse_lay.removeAllViews();
            }
        }
    }

    public static void stopCharging() {
    }

    /**
     * Delegates to AllAppsFragment's shared press animation.
     */
    void scaleAnimate(View view,float fromX,float toX,float fromY,float toY) {
        AllAppsFragment.scaleAnimate(view, fromX, toX, fromY, toY);
    }

    /**
     * Grows the view from full size to the given factors about its centre over 300 ms and holds it
     * there. onDrag uses 1.3 for a folder under a dragged slot.
     */
    void scaleZoomAnimate(View view,float fromX,float fromY) {
        scaleAnimation = new ScaleAnimation(1f, fromX, 1f, fromY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);
        view.startAnimation(scaleAnimation);
    }

    /**
     * The reverse: from the given factors back to full size.
     */
    void scaleNormalAnimate(View view,float fromX,float fromY) {
        scaleAnimation = new ScaleAnimation(fromX, 1f, fromY, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);
        view.startAnimation(scaleAnimation);
    }

    /**
     * One listener for every slot container, for bottom_container and for split_settings_icon. The
     * local state is the container passed to startDrag, the drag's source. Tags mark roles:
     * "HOME_APPS_STILL_TAG" for a resting slot, "HOME_APPS_DRAG_TAG" for the source and
     * "HOME_GLOW_DROP" for the centre target. They are compared with ==, which matches because
     * each tag is set from a string literal and equal literals are the same object; a tag built at
     * runtime would not match. Returning true keeps this view receiving the whole drag.
     */
    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        final View rootView = (View) dragEvent.getLocalState();
        ViewGroup owner = (ViewGroup) rootView;
        switch (dragEvent.getAction()) {
            // Each listening view gets its own STARTED event, so this is set once per view per
            // drag.
            case DragEvent.ACTION_DRAG_STARTED:
                drag_started = true;
                Log.e("drag_started","------");
                break;
            case DragEvent.ACTION_DRAG_LOCATION: {
                // The first location seen after a reset becomes the origin. 0 marks the origin as
                // unset, so a real coordinate of 0 is recorded again on the next event.
                if (orignalPointX == 0) {
                    orignalPointX = dragEvent.getX();
                }
                if (orignalPointY == 0) {
                    orignalPointY = dragEvent.getY();
                }
                // hide the app popup once the drag moves away from its start point
                float sense = w * 4 / 100;
                // Beyond 4% of w in any direction, the popup is hidden. That is 43 px at w = 1080,
                // so from an origin at x = 300, a location at 344 hides it.
                if (dragEvent.getX() > orignalPointX + sense || dragEvent.getX() < orignalPointX - sense
                        || dragEvent.getY() > orignalPointY + sense || dragEvent.getY() < orignalPointY - sense) {
                    MyPopUpWindow.hidePopUpView();
                }
                break;
            }
            case DragEvent.ACTION_DROP:
                orignalPointX = 0;
                orignalPointY = 0;
                // Dropping the source on a resting slot swaps their list entries. The source
                // carries the DRAG tag, so a drop back on itself changes nothing. Each container's
                // first child is the icon view whose id is its list index. Dropping slot 3 (index
                // 2) on slot 8 (index 7) swaps entries 2 and 7, saves the list and reloads.
                if (view.getTag() == "HOME_APPS_STILL_TAG" && rootView.getTag() == "HOME_APPS_DRAG_TAG") {
                    int pos1 = ((RelativeLayout) rootView).getChildAt(0).getId();
                    int pos2 = ((RelativeLayout) view).getChildAt(0).getId();
                    if (view.getTag() == "HOME_APPS_STILL_TAG" && rootView.getTag() == "HOME_APPS_DRAG_TAG") {
                        Collections.swap(homeAppsList, pos2, pos1);
                        arrayHelper.saveArray("home_array_new", homeAppsList);
                        loadHome();
                    }
                }
                // A drop on the centre target opens the drop dialog for the slot recorded when the
                // drag began.
                if (view.getTag() == "HOME_GLOW_DROP") {
                    MyPopUpWindow.showDragDropDialog(getActivity(),location,globalPName,globalLName);
                }
                break;
            // Every view that took part receives ENDED, so this reset runs once per view per drag
            // and must stay harmless when repeated. The centre icon is restored, and the source is
            // made visible and resting again on a later pass of the main loop.
            case DragEvent.ACTION_DRAG_ENDED:
                orignalPointX = 0;
                orignalPointY = 0;
                jarvisIconBackNormal();
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        rootView.setVisibility(View.VISIBLE);
                        rootView.setTag("HOME_APPS_STILL_TAG");
                    }
                });
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                // Entering a resting slot slides that slot onto the source's position as a preview
                // of the swap. ACTION_DRAG_EXITED slides it back.
                if (view.getTag() == "HOME_APPS_STILL_TAG" && rootView.getTag() == "HOME_APPS_DRAG_TAG") {
                    gotoDraggedViewLocation(rootView, rootView, view);
                }
                // A folder target zooms to 130% under a dragged slot, and slides like a slot under
                // a dragged folder.
                if (view.getTag() == Constants.FOLDER_TAG_STILL) {
                    if (rootView.getTag() == "HOME_APPS_DRAG_TAG") {
                        scaleZoomAnimate(view,1.3f,1.3f);
                    }
                    if (rootView.getTag() == Constants.FOLDER_TAG_DRAG) {
                        gotoDraggedViewLocation(rootView, rootView, view);
                    }
                }
                if (view.getTag() == "HOME_APPS_STILL_TAG" && rootView.getTag() == Constants.FOLDER_TAG_DRAG) {
                    gotoDraggedViewLocation(rootView, rootView, view);
                }
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                if (view.getTag() == "HOME_APPS_STILL_TAG" && rootView.getTag() == "HOME_APPS_DRAG_TAG") {
                    comeBackToStillView(rootView, rootView, view);
                }
                if (view.getTag() == Constants.FOLDER_TAG_STILL) {
                    if (rootView.getTag() == "HOME_APPS_DRAG_TAG") {
                        scaleNormalAnimate(view,1.3f,1.3f);
                    }
                    if (rootView.getTag() == Constants.FOLDER_TAG_DRAG) {
                        comeBackToStillView(rootView, rootView, view);
                    }
                }
                if (view.getTag() == "HOME_APPS_STILL_TAG" && rootView.getTag() == Constants.FOLDER_TAG_DRAG) {
                    comeBackToStillView(rootView, rootView, view);
                }
                break;
            default:
                break;
        }
        return true;
    }

  /**
   * Gestures on the empty background: a long press opens the settings page, a double tap calls
   * lock, a confirmed single tap hides the app popup, and flings are ignored.
   */
  public class GestureSwipeListenerApps extends GestureDetector.SimpleOnGestureListener {
        final Context myContext;

        public GestureSwipeListenerApps(Context context) {
            this.myContext = context;
        }

        /**
         * The default returns false. The detector still sees the rest of the gesture because the
         * touch listeners feed it every event and return true themselves.
         */
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        public void onLongPress(MotionEvent e) {
            startActivity(new Intent(context, SettingsPage.class));
            super.onLongPress(e);
        }

        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            return false;
        }

        /**
         * The detector separates a double tap from a single one, so onSingleTapConfirmed fires
         * only when no second tap follows.
         */
        public boolean onDoubleTap(MotionEvent e) {
            lock();
            return super.onDoubleTap(e);
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            MyPopUpWindow.hidePopUpView();
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Sends the "lock" command when MyAccService is enabled as an accessibility service. Otherwise
     * it shows Constants.showAccessibilityDialog, but only while an activity is attached.
     */
    private void lock() {
        if (Constants.isAccessibilityServiceEnabled(context, MyAccService.class)) {
            sendMessageService(context,"lock");
        } else {
            if (getActivity() != null){
                Constants.showAccessibilityDialog(getActivity());
            }
        }
    }

    /**
     * Handles three one-shot flags, each cleared as it is read. A return from the assistant calls
     * appIconGoAwayComeBack. A return from an app or from settings plays the animation numbered 1
     * to 5 by Constants.whichReturnAnimation; any other number plays none. A pending request shows
     * the clock and battery animation dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (JarvisVoiceAssist.JARVIS_ASSIST_SHOWING) {
            JarvisVoiceAssist.JARVIS_ASSIST_SHOWING = false;
            appIconGoAwayComeBack(false);
        }
        if (onResumeAnimationAfterClick){
            onResumeAnimationAfterClick = false;
            int which = Constants.whichReturnAnimation(context);
            if (which == 1){
                homePageAnimation1();
            } else if (which == 2){
                homePageAnimation2();
            } else if (which == 3){
                homePageAnimation3(context);
            } else if (which == 4){
                homePageAnimation4(context);
            } else if (which == 5){
                homePageAnimation5(context);
            }
        }
        if (Constants.showClockBatteryAnimDialog){
            Constants.showClockBatteryAnimDialog = false;
            showClockBatteryAnimDialog(context);
        }
    }

    /**
     * Gathers every slot and utility icon at one point and lets them fly back. setX sets
     * translationX to the given x minus the view's left edge, so animating translationX to 0
     * returns each view to its layout place. A slot whose left edge is 54 px, set to x = 432 (40%
     * of w at 1080), starts 378 px right. Ring slots start 25% of h down, the bottom ones 50% down
     * at 10% scale, and the utility icons h/300 from the top at 10% scale. The circle and the
     * lines fade back in over 1.5 s.
     */
    public static void homePageAnimation1(){
      if (app_container_1==null){
        return;
      }
      app_container_1.setX(w*40/100);
      app_container_1.setY(25*h/100);

      app_container_2.setX(w*40/100);
      app_container_2.setY(25*h/100);

      app_container_3.setX(w*40/100);
      app_container_3.setY(25*h/100);

      app_container_4.setX(w*40/100);
      app_container_4.setY(25*h/100);

      app_container_5.setX(w*40/100);
      app_container_5.setY(25*h/100);

      app_container_6.setX(w*40/100);
      app_container_6.setY(25*h/100);

      app_container_7.setX(w*40/100);
      app_container_7.setY(25*h/100);

      app_container_8.setX(w*40/100);
      app_container_8.setY(25*h/100);

      app_container_9.setX(w*40/100);
      app_container_9.setY(25*h/100);

      app_container_10.setX(w*40/100);
      app_container_10.setY(25*h/100);

      app_container_11.setX(w*40/100);
      app_container_11.setY(50*h/100);

      app_container_12.setX(w*40/100);
      app_container_12.setY(50*h/100);

      app_container_14.setX(w*40/100);
      app_container_14.setY(50*h/100);

      app_container_15.setX(w*40/100);
      app_container_15.setY(50*h/100);

      app_container_11.setScaleX(0.1f);
      app_container_11.setScaleY(0.1f);

      app_container_12.setScaleX(0.1f);
      app_container_12.setScaleY(0.1f);

      app_container_14.setScaleX(0.1f);
      app_container_14.setScaleY(0.1f);

      app_container_15.setScaleX(0.1f);
      app_container_15.setScaleY(0.1f);

      util_icon_1.setX(w*40/100);
      util_icon_1.setY(h/300);
      util_icon_1.setScaleX(0.1f);
      util_icon_1.setScaleY(0.1f);

      util_icon_2.setX(w*40/100);
      util_icon_2.setY(h/300);
      util_icon_2.setScaleX(0.1f);
      util_icon_2.setScaleY(0.1f);

      util_icon_3.setX(w*40/100);
      util_icon_3.setY(h/300);
      util_icon_3.setScaleX(0.1f);
      util_icon_3.setScaleY(0.1f);

      util_icon_4.setX(w*40/100);
      util_icon_4.setY(h/300);
      util_icon_4.setScaleX(0.1f);
      util_icon_4.setScaleY(0.1f);

      apps_circle.setAlpha(0);
      top_line.setAlpha(0);
      line_bottom.setAlpha(0);

      app_container_1.animate().translationX(0).setDuration(500);
      app_container_1.animate().translationY(0).setDuration(500);
      app_container_2.animate().translationX(0).setDuration(500);
      app_container_2.animate().translationY(0).setDuration(500);
      app_container_3.animate().translationX(0).setDuration(500);
      app_container_3.animate().translationY(0).setDuration(500);
      app_container_4.animate().translationX(0).setDuration(500);
      app_container_4.animate().translationY(0).setDuration(500);
      app_container_5.animate().translationX(0).setDuration(500);
      app_container_5.animate().translationY(0).setDuration(500);
      app_container_6.animate().translationX(0).setDuration(500);
      app_container_6.animate().translationY(0).setDuration(500);
      app_container_7.animate().translationX(0).setDuration(500);
      app_container_7.animate().translationY(0).setDuration(500);
      app_container_8.animate().translationX(0).setDuration(500);
      app_container_8.animate().translationY(0).setDuration(500);
      app_container_9.animate().translationX(0).setDuration(500);
      app_container_9.animate().translationY(0).setDuration(500);
      app_container_10.animate().translationX(0).setDuration(500);
      app_container_10.animate().translationY(0).setDuration(500);

      util_icon_1.animate().translationX(0).setDuration(500);
      util_icon_1.animate().translationY(0).setDuration(500);

      util_icon_2.animate().translationX(0).setDuration(500);
      util_icon_2.animate().translationY(0).setDuration(500);

      util_icon_3.animate().translationX(0).setDuration(500);
      util_icon_3.animate().translationY(0).setDuration(500);

      util_icon_4.animate().translationX(0).setDuration(500);
      util_icon_4.animate().translationY(0).setDuration(500);

      util_icon_1.animate().scaleX(1).setDuration(500);
      util_icon_1.animate().scaleY(1).setDuration(500);
      util_icon_2.animate().scaleX(1).setDuration(500);
      util_icon_2.animate().scaleY(1).setDuration(500);
      util_icon_3.animate().scaleX(1).setDuration(500);
      util_icon_3.animate().scaleY(1).setDuration(500);
      util_icon_4.animate().scaleX(1).setDuration(500);
      util_icon_4.animate().scaleY(1).setDuration(500);

      app_container_11 .animate().scaleX(1).setDuration(500);
      app_container_11 .animate().scaleY(1).setDuration(500);
      app_container_12 .animate().scaleX(1).setDuration(500);
      app_container_12 .animate().scaleY(1).setDuration(500);
      app_container_14 .animate().scaleX(1).setDuration(500);
      app_container_14 .animate().scaleY(1).setDuration(500);
      app_container_15 .animate().scaleX(1).setDuration(500);
      app_container_15 .animate().scaleY(1).setDuration(500);

      app_container_11 .animate().translationX(0).setDuration(500);
      app_container_11 .animate().translationY(0).setDuration(500);
      app_container_12 .animate().translationX(0).setDuration(500);
      app_container_12 .animate().translationY(0).setDuration(500);
      app_container_14 .animate().translationX(0).setDuration(500);
      app_container_14 .animate().translationY(0).setDuration(500);
      app_container_15 .animate().translationX(0).setDuration(500);
      app_container_15 .animate().translationY(0).setDuration(500);

      apps_circle.animate().alpha(1).setDuration(1500);
      top_line.animate().alpha(1).setDuration(1500);
      line_bottom.animate().alpha(1).setDuration(1500);
  }

  /**
   * Each child of bottom_container gets its own random duration from 100 to 999 ms, and
   * RelativeLayout children shrink from 150% to full size. The top container is reset to 70% and
   * restarted inside the loop, so its final run takes the last child's duration.
   */
  public static void homePageAnimation2(){
      if (bottom_container==null){
          return;
      }
      for (int i = 0; i < bottom_container.getChildCount() ; i++) {
          int random = ThreadLocalRandom.current().nextInt(100, 1000);
          View v = bottom_container.getChildAt(i);
          if (v instanceof RelativeLayout){
              v.setScaleX(1.5f);
              v.setScaleY(1.5f);
              v.animate().scaleX(1).setDuration(random);
              v.animate().scaleY(1).setDuration(random);
          }
          top_container.setScaleX(0.7f);
          top_container.setScaleY(0.7f);
          top_container.animate().scaleX(1).setDuration(random);
          top_container.animate().scaleY(1).setDuration(random);
      }
  }

  /**
   * Runs the layout animation from R.anim.layout_anim on the bottom container and, when it exists,
   * on TimeWeatherWidget.mainLay. scheduleLayoutAnimation plays it on the next layout pass.
   */
  public static void homePageAnimation3(Context context){
      if (bottom_container==null){
          return;
      }
      LayoutAnimationController bottomController = AnimationUtils.loadLayoutAnimation(context,
              R.anim.layout_anim);
      bottom_container.setLayoutAnimation(bottomController);
      bottom_container.scheduleLayoutAnimation();

      if (TimeWeatherWidget.mainLay != null){
          LayoutAnimationController widgetController = AnimationUtils.loadLayoutAnimation(context,
                  R.anim.layout_anim);
          TimeWeatherWidget.mainLay.setLayoutAnimation(widgetController);
          TimeWeatherWidget.mainLay.scheduleLayoutAnimation();
      }

  }

  /**
   * The same as homePageAnimation3, with R.anim.layout_anim_2.
   */
  public static void homePageAnimation4(Context context){
      if (bottom_container==null){
          return;
      }
      LayoutAnimationController bottomController = AnimationUtils.loadLayoutAnimation(context,
              R.anim.layout_anim_2);
      bottom_container.setLayoutAnimation(bottomController);
      bottom_container.scheduleLayoutAnimation();

      if (TimeWeatherWidget.mainLay != null){
          LayoutAnimationController widgetController = AnimationUtils.loadLayoutAnimation(context,
                  R.anim.layout_anim_2);
          TimeWeatherWidget.mainLay.setLayoutAnimation(widgetController);
          TimeWeatherWidget.mainLay.scheduleLayoutAnimation();
      }
  }

  /**
   * The same with R.anim.layout_anim_3, also applied to the slot layout. Unlike the other four
   * animations, this one is not static.
   */
  void homePageAnimation5(Context context){
      if (bottom_container==null){
          return;
      }
      LayoutAnimationController appController = AnimationUtils.loadLayoutAnimation(context,
              R.anim.layout_anim_3);
      app_icons_lay.setLayoutAnimation(appController);
      app_icons_lay.scheduleLayoutAnimation();

      LayoutAnimationController bottomController = AnimationUtils.loadLayoutAnimation(context,
              R.anim.layout_anim_3);
      bottom_container.setLayoutAnimation(bottomController);
      bottom_container.scheduleLayoutAnimation();

      if (TimeWeatherWidget.mainLay != null){
          LayoutAnimationController widgetController = AnimationUtils.loadLayoutAnimation(context,
                  R.anim.layout_anim_3);
          TimeWeatherWidget.mainLay.setLayoutAnimation(widgetController);
          TimeWeatherWidget.mainLay.scheduleLayoutAnimation();
      }
  }

  /**
   * A drag shadow enlarged by half, held by the finger at its centre. onProvideShadowMetrics runs
   * before onDrawShadow, and mScaleFactor keeps the size it set. Both dimensions grow by half the
   * view's width, so a 162 px square slot gives a 243 px shadow drawn at a canvas scale of 1.5.
   */
  private static class MyDragShadowBuilder extends View.DragShadowBuilder {

    private Point mScaleFactor;

    public MyDragShadowBuilder(View v) {
      super(v);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
      canvas.scale(mScaleFactor.x / (float) getView().getWidth(), mScaleFactor.y / (float) getView().getHeight());
      getView().draw(canvas);
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
      int width = getView().getWidth() + getView().getWidth() / 2;
      int height = getView().getHeight() + getView().getWidth() / 2;
      outShadowSize.set(width, height);
      mScaleFactor = outShadowSize;

      outShadowTouchPoint.set(width / 2, height / 2);
    }

  }

    /**
     * Shows a message in place of the title. It fades in over 400 ms and scrolls as a single-line
     * marquee, which needs the view selected. After 2 s the saved title fades back in. Each call
     * schedules its own restore, so with two calls 1 s apart, the first call's restore replaces
     * the second message after only 1 s.
     */
    public static void jarvisText(Context context,int str){
        if (context == null){
            return;
        }
        if (jarvis_text_lay == null){
            return;
        }
        jarvis_settings_text.setAlpha(0);
        jarvis_settings_text.animate().alpha(1).setDuration(400);
        jarvis_settings_text.setText(str);

        jarvis_settings_text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        jarvis_settings_text.setMaxLines(1);
        jarvis_settings_text.setSelected(true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                jarvis_settings_text.setAlpha(0);
                jarvis_settings_text.animate().alpha(1).setDuration(400);
                setJarvisTextString(context);
            }
        },2000);
    }

  /**
   * Cuts the centre icon's bitmap into four quadrants using integer halves, tints them and starts
   * the split animation. A 300 px square gives four 150 px pieces; at 301 px the halves are still
   * 150, so the last row and column are left out. The icon's drawable must be a BitmapDrawable, as
   * setJarvisIcon's full reload leaves it.
   */
  void splitJarvisIcon(Context context,int pos){
    Bitmap main = ((BitmapDrawable) jarvis_icon.getDrawable()).getBitmap();
    if (main==null){
      return;
    }
    if (main.getWidth()<=0){
      return;
    }
    Bitmap top_left = Bitmap.createBitmap(main, 0, 0, main.getWidth() / 2, main.getHeight() / 2);
    Bitmap top_right = Bitmap.createBitmap(main, main.getWidth() / 2, 0, main.getWidth() / 2, main.getHeight() / 2);
    Bitmap bottom_left = Bitmap.createBitmap(main, 0, main.getHeight() / 2, main.getWidth() / 2, main.getHeight() / 2);
    Bitmap bottom_right = Bitmap.createBitmap(main, main.getWidth() / 2, main.getHeight() / 2, main.getWidth() / 2, main.getHeight() / 2);
    split_1.setImageBitmap(top_left);
    split_2.setImageBitmap(top_right);
    split_3.setImageBitmap(bottom_left);
    split_4.setImageBitmap(bottom_right);
    split_1.getDrawable().setColorFilter(Constants.getColorJarvis(context),PorterDuff.Mode.MULTIPLY);
    split_2.getDrawable().setColorFilter(Constants.getColorJarvis(context),PorterDuff.Mode.MULTIPLY);
    split_3.getDrawable().setColorFilter(Constants.getColorJarvis(context),PorterDuff.Mode.MULTIPLY);
    split_4.getDrawable().setColorFilter(Constants.getColorJarvis(context),PorterDuff.Mode.MULTIPLY);
    split_back_glow.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
    // Indexes 0 to 4 are slots 1 to 5 on the left, and 10 and 11 are slots 11 and 12 at the bottom
    // left. These turn the split icon -90°; all other slots turn it +90°.
    if (pos == 0 || pos == 1 || pos == 2 || pos == 3 || pos == 4 || pos == 10 || pos == 11) {
      spltAnimateJarvisIcon(context,-90);
    } else {
      spltAnimateJarvisIcon(context,90);
    }
  }

  /**
   * Undoes spltAnimateJarvisIcon over 300 ms. The pieces and the layout's rotation return to 0,
   * and the end action on split_4's move shows the whole icon again and hides the split layout.
   * The lines and the circle come back, the glow and the settings target fade out, and the ring
   * stops.
   */
  void jarvisIconBackNormal(){
    jarvis_split_lay.animate().rotation(0).setDuration(300);
    split_1.animate().translationX(0).setDuration(300);
    split_1.animate().translationY(0).setDuration(300);
    split_2.animate().translationX(0).setDuration(300);
    split_2.animate().translationY(0).setDuration(300);
    split_3.animate().translationX(0).setDuration(300);
    split_3.animate().translationY(0).setDuration(300);
    split_4.animate().translationX(0).setDuration(300);
    split_4.animate().translationY(0).withEndAction(new Runnable() {
      @Override
      public void run() {
        jarvis_icon.setVisibility(View.VISIBLE);
        jarvis_split_lay.setVisibility(View.GONE);
      }
    }).setDuration(300);

    line_center_vertical.animate().scaleY(1).setDuration(300);
    line_center_left.animate().scaleX(1).setDuration(300);
    line_bottom.animate().alpha(1).setDuration(300);
    top_line.animate().alpha(1).setDuration(300);
    apps_circle.animate().alpha(1).setDuration(300);
    split_back_glow.animate().alpha(0).setDuration(300);
    split_settings_icon.animate().alpha(0).setDuration(300);
    // The fade lasts 100 ms, but clearAnimation stops the ring's view rotation at once.
    rotate_circle.animate().alpha(0).setDuration(100);
    rotate_circle.clearAnimation();
  }

  /**
   * Replaces the centre icon with its four pieces and spreads them 7% of w outward on both axes
   * (75 px at 1080) over 300 ms. When split_4 finishes, the whole split layout turns by
   * rotate_round degrees, the settings target fades in and the title shows the drag hint.
   * Meanwhile the glow fades up to 0.8 over 1.5 s, the lines and circle fade away, and the ring
   * fades to 0.3 while running R.anim.rotate_anim linearly over 10 s.
   */
  void spltAnimateJarvisIcon(Context context,float rotate_round){
    jarvis_icon.setVisibility(View.GONE);
    jarvis_split_lay.setVisibility(View.VISIBLE);
    split_settings_icon.setAlpha(0);
    rotate_circle.setAlpha(0);
    // The drop target uses Color1, while the pieces use the assistant colour and the glow uses
    // Color2.
    split_settings_icon.getDrawable().setColorFilter(Constants.getColor1(context), PorterDuff.Mode.MULTIPLY);
    split_back_glow.setAlpha(0);
    split_1.animate().translationX(-7 * w / 100).setDuration(300);
    split_1.animate().translationY(-7 * w / 100).setDuration(300);
    split_2.animate().translationX(7 * w / 100).setDuration(300);
    split_2.animate().translationY(-7 * w / 100).setDuration(300);
    split_3.animate().translationX(-7 * w / 100).setDuration(300);
    split_3.animate().translationY(7 * w / 100).setDuration(300);
    split_4.animate().translationX(7 * w / 100).setDuration(300);
    split_4.animate().translationY(7 * w / 100).withEndAction(new Runnable() {
      @Override
      public void run() {
        jarvis_split_lay.animate().rotation(rotate_round).setDuration(300);
        split_settings_icon.animate().alpha(1).setDuration(400);
        jarvisText(context,R.string.drag_drop);
      }
    }).setDuration(300);
    split_back_glow.animate().alpha(0.8f).setDuration(1500);
    line_center_vertical.animate().scaleY(0).setDuration(300);
    line_center_left.animate().scaleX(0).setDuration(300);
    line_bottom.animate().alpha(0).setDuration(300);
    top_line.animate().alpha(0).setDuration(300);
    apps_circle.animate().alpha(0).setDuration(300);
    rotate_circle.animate().alpha(0.3f).setDuration(2000);
    rotation = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
    rotation.setFillAfter(false);
    rotation.setDuration(10000);
    rotation.setInterpolator(new LinearInterpolator());
    rotate_circle.startAnimation(rotation);
    rotate_circle.getDrawable().setColorFilter(Constants.getColor2(context),PorterDuff.Mode.MULTIPLY);
  }

  /**
   * Maps the ringer to "Silent", "Vibrate" or "Normal" and sets Constants.isPhoneSilent to match.
   * Any other mode returns an empty string, which the sound button's three checks all skip, and
   * leaves the flag as it was.
   */
  protected String getRingerModeString() {
    String mode_target = "";
    int mode = audio_mngr.getRingerMode();
    if (mode == AudioManager.RINGER_MODE_SILENT) {
      Constants.isPhoneSilent = true;
      mode_target = "Silent";
    } else if (mode == AudioManager.RINGER_MODE_VIBRATE) {
      Constants.isPhoneSilent = false;
      mode_target = "Vibrate";
    } else if (mode == AudioManager.RINGER_MODE_NORMAL) {
      Constants.isPhoneSilent = false;
      mode_target = "Normal";
    }
    return mode_target;
  }

  /**
   * A bottom sheet with switches for the clock and battery animations. Both switches are set from
   * the saved settings before their listeners are attached, so setChecked saves nothing. Each
   * later toggle saves the setting and calls the matching TimeWeatherWidget method.
   */
  private void showClockBatteryAnimDialog(Context context) {
    Typeface typeface = Constants.getTypeface(context);
    final Dialog bottomSheetDialog = new BottomSheetDialog(context);
    bottomSheetDialog.setContentView(R.layout.clock_bat_anim_dialog);
    bottomSheetDialog.show();
    TextView titleText = bottomSheetDialog.findViewById(R.id.textView5);
    titleText.setTypeface(typeface);
    Switch clockAnimSwitch = bottomSheetDialog.findViewById(R.id.switch1);
    Switch batteryAnimSwitch = bottomSheetDialog.findViewById(R.id.switch2);
    clockAnimSwitch.setTypeface(typeface);
    batteryAnimSwitch.setTypeface(typeface);
    // A ColorStateList uses the first state set that matches, so order matters: disabled, then
    // checked, then the empty set that matches everything else.
    final int[][] states = new int[][]{
            new int[]{-android.R.attr.state_enabled}, // disabled
            new int[]{android.R.attr.state_checked}, // checked
            new int[]{}  // any other state
    };

    final int[] thumbColors = new int[]{
            Color.parseColor("#fbfbfb"),
            Color.parseColor("#fbfbfb"),
            Color.parseColor("#fbfbfb")
    };

    // One list for both thumbs and tracks. All three colours are the same, so the switches look
    // alike in every state.
    final ColorStateList thumbList = new ColorStateList(states, thumbColors);
    clockAnimSwitch.getTrackDrawable().setTintList(thumbList);
    clockAnimSwitch.getThumbDrawable().setTintList(thumbList);
    batteryAnimSwitch.getTrackDrawable().setTintList(thumbList);
    batteryAnimSwitch.getThumbDrawable().setTintList(thumbList);

    if (Constants.isClockAnimOn(context)) {
      clockAnimSwitch.setChecked(true);
    } else {
      clockAnimSwitch.setChecked(false);
    }
    if (Constants.isBatteryAnimOn(context)) {
      batteryAnimSwitch.setChecked(true);
    } else {
      batteryAnimSwitch.setChecked(false);
    }

    clockAnimSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        Constants.setClockAnimOnOff(context, b);
        TimeWeatherWidget.clockLoopAnimationOnOff(context);
      }
    });

    batteryAnimSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        Constants.setBatteryAnimOnOff(context, b);
        TimeWeatherWidget.waveLoadAnimtionOnOff(context);
      }
    });
  }

  /**
   * Current temperature and wind at the last known location, from the Open-Meteo forecast at the
   * URL in the system property weather.url. Asks for coarse location first when it is missing.
   */
  public static void showWeatherDialog(Context context) {
      // Without coarse location, this asks for it, which needs an Activity context, and returns.
      // The weather is fetched only on a later call, once permission is granted.
      if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
          ((Activity) context).requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
          return;
      }
      LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      // Uses the network provider's cached fix and never requests a new one. With no fix, a toast
      // is shown and nothing is fetched.
      Location lastKnown = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      if (lastKnown == null) {
          Toast.makeText(context, context.getString(R.string.weather_no_location), Toast.LENGTH_LONG).show();
          return;
      }
      // For a fix at latitude 10.5 and longitude 20.25, the query appended is
      // "?current_weather=true&latitude=10.5&longitude=20.25".
      new WeatherTask(context).execute(System.getProperty("weather.url", "https://api.open-meteo.com/v1/forecast")
              + "?current_weather=true&latitude=" + lastKnown.getLatitude() + "&longitude=" + lastKnown.getLongitude());
  }

  /** Fetches the weather off the main thread; the dialog, or the toast of a failed fetch, shows on it. */
  private static class WeatherTask extends AsyncTask<String, Void, String> {
      /**
       * Used for the string resources and to show the result.
       */
      Context context;

      WeatherTask(Context context) {
          this.context = context;
      }

      @Override
      protected String doInBackground(String... params) {
          // Runs the request synchronously on the background thread, and try-with-resources closes
          // the response. The body's "current_weather" object supplies "temperature" and
          // "windspeed" for the report text. Any failure, whether network or JSON, returns null.
          try (Response response = new OkHttpClient().newCall(new Request.Builder().url(params[0]).build()).execute()) {
              JSONObject current = new JSONObject(response.body().string()).getJSONObject("current_weather");
              return context.getString(R.string.weather_report, current.getDouble("temperature"), current.getDouble("windspeed"));
          } catch (Exception e) {
              return null;
          }
      }

      @Override
      protected void onPostExecute(String result) {
          // onPostExecute runs on the main thread, and null here means the fetch failed.
          if (result == null) {
              Toast.makeText(context, context.getString(R.string.weather_failed), Toast.LENGTH_LONG).show();
          } else {
              new AlertDialog.Builder(context).setTitle(R.string.weather_str).setMessage(result).show();
          }
      }
  }

  private void showHomePopSettings() {
      LinearLayout pop_lay = new LinearLayout(context);
      pop_lay.setLayoutParams(new LinearLayout.LayoutParams(40 * w / 100, 20 * w / 100));
      pop_lay.setOrientation(LinearLayout.VERTICAL);
      GradientDrawable gradientDrawable = new GradientDrawable();
      gradientDrawable.setColor(Color.parseColor("#111111"));
      gradientDrawable.setCornerRadius(3 * w / 100);
      gradientDrawable.setStroke(w / 300, Constants.getColor2(context));
      pop_lay.setBackground(gradientDrawable);
      TextView add_apps_text = new TextView(context);
      add_apps_text.setText(getString(R.string.add_apps));
      add_apps_text.setLayoutParams(new LinearLayout.LayoutParams(40 * w / 100, 10 * w / 100));
      add_apps_text.setGravity(Gravity.CENTER);
      add_apps_text.setTypeface(Constants.getTypeface(context));
      add_apps_text.setTextColor(Color.WHITE);
      pop_lay.addView(add_apps_text);
      TextView customiseHomeText = new TextView(context);
      customiseHomeText.setText(getString(R.string.customise_home));
      customiseHomeText.setLayoutParams(new LinearLayout.LayoutParams(40 * w / 100, 10 * w / 100));
      customiseHomeText.setGravity(Gravity.CENTER);
      customiseHomeText.setTypeface(Constants.getTypeface(context));
      customiseHomeText.setTextColor(Color.WHITE);
      pop_lay.addView(customiseHomeText);
      TextView homeText = new TextView(context);
      homeText.setText(getString(R.string.home_page_widget));
      homeText.setLayoutParams(new LinearLayout.LayoutParams(40 * w / 100, 10 * w / 100));
      homeText.setGravity(Gravity.CENTER);
      homeText.setTypeface(Constants.getTypeface(context));
      homeText.setTextColor(Color.WHITE);
      pop_lay.addView(homeText);
      PopupWindow popupWindowSettings = new PopupWindow(pop_lay, 40 * w / 100, 30 * w / 100, true);
        if (popupWindowSettings.isShowing()) {
            popupWindowSettings.dismiss();
        }
        homeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHomePageWidgets();
            }
        });
    }

    /**
     * Shows the home_page_widgets layout in a plain dialog.
     */
    private void showHomePageWidgets() {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.home_page_widgets);
        dialog.show();
    }
}
