/*
 * Shows the home screen's app collections and a row of recently installed apps, both drawn from a
 * flat, saved string list of category headers and app entries. onCreateView loads that list into
 * the static categoryApps. The change paths (drag swaps in onDrag, the app picker, the reorder
 * sheet, categories seeded from asset files or a server reply, and new collections) edit the list,
 * save it under MAIN_CAT_LIST and redraw through loadFragment. Holding a tile for 500 ms runs a
 * delayed runnable that reads the *Global fields written by the touch listener, shows a popup and
 * starts a drag; the tile is mapped back to its entry by view id. A "reload_cat" local broadcast
 * reapplies theme settings and redraws, and gestures on the empty area lock the screen or open
 * settings.
 */
package zennotec.launcher.jarvis;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.jarvis.recievers.MyAccService;
import zennotec.launcher.jarvis.recievers.MyNotificationService;
import zennotec.launcher.jarvis.recievers.WallpaperChangeColorListener;
import zennotec.launcher.jarvis.settings.SettingsPage;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.LaunchApp;
import zennotec.launcher.jarvis.utils.PInfo;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.imageview.ShapeableImageView;
import com.jmedeisis.draglinearlayout.DragLinearLayout;
import com.nex3z.flowlayout.FlowLayout;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the drag listener for both flow layouts and for every category tile, so onDrag sees
 * events for containers and tiles alike. Tiles carry their categoryApps index as view id, which
 * lets a drag event be mapped back to list entries.
 */
public class CategoryFragment extends Fragment implements View.OnDragListener{

    /**
     * Static, so other classes can reach the category grid, recent row and add button of the most
     * recently created view; each onCreateView overwrites them.
     */
    public static FlowLayout flow_lay;
    public static FlowLayout recent_apps;
    ImageView edit_cat_button;
    public static ImageView create_collection;
    ImageView top_line_cat;
    TextView category_text;
    Typeface typeface;
    ArrayHelper arrayHelper;
    /**
     * w and h are the screen width and height in pixels, read in onCreateView. Nearly every size
     * and margin here is a percentage of one of them; for example w*2/100 on a 1080 px wide screen
     * is 21 px after integer division.
     */
    int w,h;
    /**
     * Incremented once per HttpGetRequest completion, before the null check, so failed requests
     * are counted too.
     */
    int cal = 0;
    String url = "http://server.example/apps/index.php/app/social_pk";
    /**
     * The fifteen predefined collection names, filled in onCreateView from string resources.
     * showCollectionDialog draws one tile per name in this order and derives an asset file name
     * from each, and the new-collection dialog rejects a name that exactly equals one of them.
     */
    public ArrayList<String> collectionNamesArray;
    String iconPackStr,themeName;

    // Entries are "CAT_NAME//name" or "APP_PACK//package//category" (optionally followed by "//launchName")
    public static ArrayList<String> categoryApps;

    String TAG_CAT = "CAT_NAME";
    String TAG_PACK = "APP_PACK";
    /**
     * A view tagged with this field acts as a drop target in onDrag that deletes the dragged entry
     * from the list.
     */
    String TAG_REMOVER="TAG_REMOVER";
    /**
     * STILL_VIEW marks a tile at rest and DRAG_VIEW the tile being dragged. onDrag compares tags
     * with ==, by reference, so tags must be set from these same fields and not from equal string
     * literals.
     */
    String STILL_VIEW = "CAT_STILL_VIEW";

    String DRAG_VIEW = "CAT_DRAG_VIEW";
    /**
     * Set by each tile's touch listener just before the long-press runnable is armed: false for
     * category tiles and true for recent-app tiles. oneSecondRunnable starts a drag only while it
     * is false.
     */
    public static boolean RECENT_APP_LONG_PRESS=false;
    /**
     * Key under which ArrayHelper saves and loads categoryApps; each saving mutation in this class
     * writes under it.
     */
    public static String MAIN_CAT_LIST = "MAIN_CAT_LIST";

    LinearLayout mainLay;
    boolean touchedNow = false;

    /**
     * Written on every touch event of a tile: the last touched tile's package, launch name, list
     * index and view. oneSecondRunnable runs later with no arguments and reads these instead.
     */
    String pNameGlobal ="";
    String lNameGlobal ="";
    int locationGLobal = 0;
    View viewGlobal = null;

    /**
     * Delays the long-press action by 500 ms after ACTION_DOWN. Release, enough movement or cancel
     * remove the pending runnable before it fires.
     */
    Handler oneSecondHandler;
    Runnable oneSecondRunnable;

    Handler twoSecondHandler;
    Runnable twoSecondRunnable;
    /**
     * startTime and endtime bracket one press; their difference decides on ACTION_UP whether the
     * app is launched.
     */
    long startTime;
    long endtime;
    /**
     * Static flag set true on ACTION_DRAG_STARTED and cleared again when the next long press
     * fires.
     */
    public static boolean drag_started = false;
    /**
     * Raw screen coordinates of the last ACTION_DOWN. They are the origin for the 25 px movement
     * check that cancels a pending long press, and they are passed to the popup as its anchor.
     */
    float initialX;
    float initialY;
    ScrollView scrollView;
    /**
     * Sends "lock" to the accessibility service only when that service is enabled; otherwise it
     * shows the dialog asking the user to enable it, provided the fragment still has an activity.
     * Triggered by a double tap on the empty area.
     */
    private void lock() {
        if (Constants.isAccessibilityServiceEnabled(context, MyAccService.class)) {
            sendMessageService(context, "lock");
        } else {
             if(getActivity()!=null)Constants.showAccessibilityDialog(getActivity());
        }
    }
    /**
     * Broadcasts inside the app process through LocalBroadcastManager, with action "do_stuff" and
     * the message under the extra "key"; a receiver must register for that action to get it.
     */
    private static void sendMessageService(Context context, String msg) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("do_stuff");
        intent.putExtra("key", msg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * onAttach runs before onCreate, so context is already set when onCreate registers the
     * broadcast receiver with it.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    Context context;
    /**
     * Any local broadcast with action "reload_cat" reruns applyChanges, which rereads theme
     * settings and redraws both sections.
     */
    private BroadcastReceiver updateUiBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyChanges();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment instance, across recreations of its view.
        LocalBroadcastManager.getInstance(context).registerReceiver(updateUiBroadcast, new IntentFilter("reload_cat"));

        oneSecondHandler = new Handler();
        // Fires 500 ms after a press. It shows the app popup at the press point, then for category
        // tiles starts a platform drag with the tile itself as local state. The tile is hidden so
        // its slot looks empty and tagged DRAG_VIEW so onDrag treats it as the moving item.
        // Recent-app tiles get only the popup.
        oneSecondRunnable = new Runnable() {
            @Override
            public void run() {
                drag_started= false;
                if(getActivity()!=null) { MyPopUpWindow.showPopApp(getActivity(),viewGlobal, viewGlobal.getId(), initialX, initialY, pNameGlobal, lNameGlobal, false, true, false);}
                if(!RECENT_APP_LONG_PRESS) {
                    MyDragShadowBuilder dragShadowBuilder = new MyDragShadowBuilder(viewGlobal);
                    // The tile passed as local state comes back through getLocalState in onDrag,
                    // where its id is used as the list index.
                    viewGlobal.startDrag(null, dragShadowBuilder, viewGlobal, 0);
                    viewGlobal.setVisibility(View.INVISIBLE);
                    viewGlobal.setTag(DRAG_VIEW);
                }
            }
        };
        twoSecondHandler = new Handler();
        twoSecondRunnable = new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updateUiBroadcast);
        super.onDestroy();
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.category_fragment, container, false);

        scrollView = view.findViewById(R.id.scrollView2);

        iconPackStr = Constants.getIconPackStr(context);
        category_text = view.findViewById(R.id.category_text);
        edit_cat_button = view.findViewById(R.id.edit_cat_button);
        top_line_cat= view.findViewById(R.id.top_line_cat);
        typeface = Constants.getTypeface(context);
        arrayHelper = new ArrayHelper(context);
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        categoryApps = new ArrayList<>();

        collectionNamesArray = new ArrayList<>();
        collectionNamesArray.add(getString(R.string.category_social));
        collectionNamesArray.add(getString(R.string.category_media));
        collectionNamesArray.add(getString(R.string.category_video));
        collectionNamesArray.add(getString(R.string.category_games));
        collectionNamesArray.add(getString(R.string.category_shopping));
        collectionNamesArray.add(getString(R.string.category_lifestyle));
        collectionNamesArray.add(getString(R.string.category_music));
        collectionNamesArray.add(getString(R.string.category_photos));
        collectionNamesArray.add(getString(R.string.category_productivity));
        collectionNamesArray.add(getString(R.string.category_tools));
        collectionNamesArray.add(getString(R.string.category_buisness));
        collectionNamesArray.add(getString(R.string.category_communication));
        collectionNamesArray.add(getString(R.string.category_entertainment));
        collectionNamesArray.add(getString(R.string.category_transport));
        collectionNamesArray.add(getString(R.string.category_personalization));

        create_collection = view.findViewById(R.id.add_image);
        mainLay = view.findViewById(R.id.linearLayout);

        ArrayHelper helper = new ArrayHelper(context);
        // categoryApps is rebuilt from the saved list each time the view is created, replacing
        // whatever the static list held before.
        categoryApps.clear();
        categoryApps.addAll(helper.getArray(MAIN_CAT_LIST));

        flow_lay=  view.findViewById(R.id.flow_lay);
        recent_apps = view.findViewById(R.id.recent_apps);


        // A tap on empty space inside either section closes any open app popup.
        flow_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyPopUpWindow.hidePopUpView();
            }
        });
        recent_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyPopUpWindow.hidePopUpView();
            }
        });

        // The containers also listen, so drag start, location and end events reach onDrag even
        // while the pointer is not over a tile.
        flow_lay.setOnDragListener(this);
        recent_apps.setOnDragListener(this);


        create_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shrinks the button to 70% over 100 ms, then settles it at 80% and opens the
                // dialog only after the shrink ends.
                create_collection.animate().scaleX(0.7f).scaleY(0.7f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        create_collection.animate().scaleX(0.8f).scaleY(0.8f);
                        showCollectionDialog();
                    }
                }).setDuration(100);
            }
        });
        edit_cat_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit_cat_button.animate().scaleX(0.7f).scaleY(0.7f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        edit_cat_button.animate().scaleX(0.8f).scaleY(0.8f);
                        editCategory(false);
                    }
                }).setDuration(100);
            }
        });

        // applyChanges draws the saved list first. On the very first launch firsTimeAddCat then
        // appends the seeded categories and redraws through getAppsFromAllPackages.
        applyChanges();



        firsTimeAddCat();



        GestureSwipeListenerApps gestureSwipeListenerApps = new GestureSwipeListenerApps(context);
        final GestureDetector detector = new GestureDetector(context, gestureSwipeListenerApps);
        // Returning true consumes every touch on the background, so the gesture detector receives
        // whole sequences for double tap and long press.
        mainLay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return true;
            }
        });
        return view;
    }

    /**
     * Zero means "not yet recorded for this drag". Both are reset on drop and on drag end, and the
     * first ACTION_DRAG_LOCATION fills them.
     */
    float orignalPointX = 0;
    float orignalPointY = 0;
    @Override
    public boolean onDrag(View view, DragEvent event) {

        View draggedView = (View) event.getLocalState();
        ViewGroup container = (ViewGroup) view.getParent();

        // Returning true for every action, ACTION_DRAG_STARTED included, keeps this listener
        // receiving the rest of the drag's events.
        switch (event.getAction()){
            case DragEvent.ACTION_DRAG_STARTED:
               drag_started = true;
                break;
            case DragEvent.ACTION_DROP:
                orignalPointX = 0;
                orignalPointY = 0;
                // Dropping tile B onto tile A swaps both their slots and their categories. With A
                // = "APP_PACK//a//Music//A" at index 2 and B = "APP_PACK//b//Social//B" at 5,
                // index 2 first becomes "APP_PACK//a//Social" and index 5 "APP_PACK//b//Music".
                // The swap then leaves b in Music at 2 and a in Social at 5. Launch names are
                // dropped here and reattached by loadFragment. Both entries need at least three
                // fields.
                if (view.getTag() == STILL_VIEW && draggedView.getTag() == DRAG_VIEW) {
                String removedAppExtra="",replacePakExtra="";
                    String removedApp = categoryApps.get(view.getId());
                    String replacePack = categoryApps.get(draggedView.getId());

                    String[] remov_app = removedApp.split("//");
                    String[] replaceApp = replacePack.split("//");

                    removedAppExtra=(remov_app[0]+"//"+remov_app[1]+"//"+replaceApp[2]);
                    replacePakExtra = (replaceApp[0]+"//"+replaceApp[1]+"//"+remov_app[2]);
                    Log.e("stillViewStr",removedAppExtra);
                    categoryApps.set(view.getId(), removedAppExtra);
                    categoryApps.set(draggedView.getId(),replacePakExtra);
                    Collections.swap(categoryApps, view.getId(),draggedView.getId());

                    // Reset before saving so the later ACTION_DRAG_ENDED handler finds no
                    // DRAG_VIEW; loadFragment rebuilds all tiles anyway.
                    draggedView.setTag(STILL_VIEW);
                    arrayHelper.saveArray(MAIN_CAT_LIST, categoryApps);
                    loadFragment();
                }
                // Removing by the dragged tile's id works because tile ids equal categoryApps
                // indexes.
                if (draggedView.getTag() == DRAG_VIEW && view.getTag() == TAG_REMOVER) {
                    categoryApps.remove(draggedView.getId());
                    arrayHelper.saveArray(MAIN_CAT_LIST, categoryApps);
                    loadFragment();
                }
                break;
            // ACTION_DRAG_ENDED reaches every view that accepted the drag, so this block runs once
            // per listening view. Only the first posted run still sees DRAG_VIEW and makes the
            // tile visible again; later runs find STILL_VIEW and do nothing.
            case DragEvent.ACTION_DRAG_ENDED:
                orignalPointX = 0;
                orignalPointY = 0;
                draggedView.post(new Runnable() {  // This will run on the UI thread ASAP
                    @Override
                    public void run() {
                        if(draggedView.getTag() == DRAG_VIEW) {
                            draggedView.setVisibility(View.VISIBLE);
                            draggedView.setTag(STILL_VIEW);
                        }
                    }
                });
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                // The first location event of a drag fixes the origin. Because 0 means unset, an
                // origin exactly at x = 0 or y = 0 is taken again from the next event.
                if(orignalPointX==0) {
                    orignalPointX = event.getX();
                }
                if(orignalPointY==0){
                    orignalPointY = event.getY();
                }

                // Moving more than 2% of screen width from the origin on either axis closes the
                // long-press popup. On a 1080 px screen (1080*2)/100 is 21 in integer arithmetic,
                // so a point 22 px away hides it.
                float delta1 = (w * 2) / 100;
                float ogPointX = orignalPointX;
                float ogPointY = orignalPointY;
                Log.e("locc", event.getX() + "  " + event.getY());
                if (event.getX() > ogPointX + delta1 || event.getX() < ogPointX - delta1 ||
                        event.getY() > ogPointY + delta1 || event.getY() < ogPointY - delta1) {
                    MyPopUpWindow.hidePopUpView();
                }
                break;

            // While the dragged tile hovers over another tile, that tile slides into the dragged
            // tile's empty slot; leaving reverses the slide. Over a remover view the icon is
            // tinted red on entry and white again on exit.
            case DragEvent.ACTION_DRAG_ENTERED:
                if (view.getTag() == STILL_VIEW && draggedView.getTag() == DRAG_VIEW) {
                    gotoDraggedViewLocation(draggedView, draggedView, view);
                }
                if (draggedView.getTag() == DRAG_VIEW && view.getTag() == TAG_REMOVER) {
                    ImageView remover = (ImageView) view;
                    remover.getDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                }
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                if (view.getTag() == STILL_VIEW && draggedView.getTag() == DRAG_VIEW) {
                    comeBackToStillView(draggedView, draggedView, view);
                }
                if (draggedView.getTag() == DRAG_VIEW && view.getTag() == TAG_REMOVER) {
                    ImageView remover = (ImageView) view;
                    remover.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                }
                break;
            default:
                break;
        }

        return true;
    }

    Animation translateAnimation;

    /**
     * Called with view and view_pan both set to the dragged tile, so cord equals cordSc and box_x,
     * box_y are 0; the translation reduces to dragged position minus box position. A dragged tile
     * at (100, 400) and a box at (300, 400) give img_x 200 and img_y 0. The box slides 200 px left
     * into the empty slot, and fill-after keeps it there until comeBackToStillView or a redraw.
     */
    void gotoDraggedViewLocation(View view,View view_pan, View box) {
        int[] cord = new int[2];
        view_pan.getLocationInWindow(cord);

        int[] cordSc = new int[2];
        view.getLocationInWindow(cordSc);

        int box_x = cord[0] - cordSc[0];

        int box_y = cord[1] - cordSc[1];

        int[] panCord = new int[2];
        box.getLocationInWindow(panCord);

        int[] imgCord = new int[2];
        view.getLocationInWindow(imgCord);

        // img_x is measured from cordSc and img_y from imgCord; both hold the window position of
        // view, so both are offsets from the same point.
        int img_x = panCord[0] - cordSc[0];
        int img_y = panCord[1] - imgCord[1];

        translateAnimation = new TranslateAnimation(0,box_x- img_x, 0,box_y- img_y);
        translateAnimation.setDuration(200);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillEnabled(true);
        box.startAnimation(translateAnimation);
    }

    /**
     * Computes the same offset as gotoDraggedViewLocation but animates from that offset back to 0,
     * returning the box from the dragged slot to its own place over 200 ms.
     */
    void comeBackToStillView(View view,View view_pan, View box){
        int[] cord = new int[2];
        view_pan.getLocationInWindow(cord);

        int[] cordSc = new int[2];
        view.getLocationInWindow(cordSc);

        int box_x =  cord[0]-cordSc[0];

        int box_y= cord[1]-cordSc[1];

        int[] panCord = new int[2];
        box.getLocationInWindow(panCord);

        int[] imgCord= new int[2];
        view.getLocationInWindow(imgCord);

        int img_x = panCord[0]-cordSc[0];
        int img_y= panCord[1]-imgCord[1];

        translateAnimation = new TranslateAnimation(box_x - img_x, 0,box_y - img_y, 0);
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);
        box.startAnimation(translateAnimation);
    }

    /**
     * Seeds categories once per install: the "cat_first_launch" flag in "mypref" is written false
     * before loading, so a failed or empty load is not retried later. Music is appended before
     * social, so it appears first below any saved entries.
     */
    void firsTimeAddCat(){
        SharedPreferences preferences = context.getSharedPreferences("mypref",Context.MODE_PRIVATE);
        boolean isFirstLaunch = preferences.getBoolean("cat_first_launch",true);
        if(isFirstLaunch){
            preferences.edit().putBoolean("cat_first_launch",false).apply();

            firstTimeLoad("music",null);
            firstTimeLoad("social",null);


        }
    }



    /**
     * Reads the asset "<fileName>.txt" as comma-separated package names and hands them to
     * getAppsFromAllPackages, which keeps installed ones and appends them under a header named
     * fileName. For "music" it reads "music.txt" and adds "CAT_NAME//music". The dialog, null on
     * first launch, is dismissed on success.
     */
    void firstTimeLoad(String fileName,Dialog dialog){

        ArrayList<String> pack_list=new ArrayList<>();
        pack_list.clear();
        String file = fileName+".txt";
        String filecontent = LoadData(file);
        String[] apps = filecontent.split(",");
        for(int i=0;i<apps.length;i++){
            pack_list.add(apps[i]);
        }
        getAppsFromAllPackages(context,fileName,pack_list,dialog);

    }
    /**
     * Draws the drag shadow at 1.5 times the tile size, with the touch point at its center. A 100
     * x 80 tile gives width 100 + 50 = 150, height 80 + 40 = 120 and touch point (75, 60).
     * onDrawShadow then scales the canvas by 150/100 and 120/80, 1.5 both ways.
     */
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {
        /**
         * Set in onProvideShadowMetrics to the framework's outShadowSize point itself, which the
         * framework calls before onDrawShadow reads it.
         */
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
        public void onProvideShadowMetrics (Point outShadowSize, Point outShadowTouchPoint){
            int width;
            int height;

            width = getView().getWidth()+getView().getWidth()/2;
            height = getView().getHeight()+getView().getHeight()/2;
            final int touch_x = width/2;
            final int touch_y = height/2;
            outShadowSize.set(width, height);
            mScaleFactor = outShadowSize;

            outShadowTouchPoint.set(touch_x, touch_y);
        }
    }


    /**
     * Returns the whole asset file as text, or an empty string if opening or reading throws
     * IOException. The buffer is sized from available() and filled by one read, and the bytes are
     * decoded with the platform default charset. Callers split the result on commas, and an empty
     * string still yields one empty element.
     */
    public  String LoadData(String inFile) {
        String tContents = "";
        try {
            InputStream stream = context.getAssets().open(inFile);

            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            tContents = new String(buffer);
        }
        catch (IOException e) {
            return tContents;
        }
        return tContents;
    }

    /**
     * Opens a checklist of installed apps and, on save, inserts the checked entries at index
     * afterClick. AllAppsAdapter creates a fresh appsToAddList and fills it with
     * "APP_PACK//package//cat_name" entries as boxes are checked. When AllAppsFragment.allAppsList
     * is null no adapter is set and the list stays blank.
     */
    void addAppsToCCategory(String cat_name, int afterClick){

        Dialog allAppsDialog= new Dialog(context);
        allAppsDialog.setContentView(R.layout.all_apps_selection);

        if(appsToAddList!=null)
            appsToAddList.clear();

        IndexFastScrollRecyclerView recyler_view = allAppsDialog.findViewById(R.id.recyler_view);
        recyler_view.setLayoutManager(new LinearLayoutManager(context));
        AllAppsAdapter allAppsAdapter;
        if (AllAppsFragment.allAppsList != null) {
            allAppsAdapter = new
                    AllAppsAdapter(context,
                    AllAppsFragment.allAppsList,cat_name,afterClick);
            recyler_view.setAdapter(allAppsAdapter);
        }

        Button save_buttton = allAppsDialog.findViewById(R.id.save_button);

        save_buttton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(appsToAddList!=null){
                    if(appsToAddList.size()>0) {

                        // Insertion works by rebuilding the list. With categoryApps [H1, a, H2,
                        // b], afterClick 1 and chosen [x, y], the tail [a, H2, b] is appended to
                        // the chosen list. categoryApps is then cut to [H1] and becomes [H1, x, y,
                        // a, H2, b]. afterClick must lie between 0 and the list size or subList
                        // throws.
                        for (int i = afterClick; i < categoryApps.size(); i++) {
                            appsToAddList.add(categoryApps.get(i));
                        }
                        categoryApps.subList(afterClick, categoryApps.size()).clear();
                        categoryApps.addAll(appsToAddList);
                        arrayHelper.saveArray(MAIN_CAT_LIST, categoryApps);

                        loadFragment();
                        // Cleared after saving so these entries are not inserted again by a later
                        // save.
                        appsToAddList.clear();
                        Toast.makeText(context, "Apps Added", Toast.LENGTH_SHORT).show();
                        if (allAppsDialog != null)
                            allAppsDialog.dismiss();

                    }else {
                        Toast.makeText(context, "Please Select Apps to Add", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        allAppsDialog.show();
    }


    /**
     * Rebuilds both sections from scratch and is the common redraw step after a change. It first
     * appends launch names to app entries, then draws categoryApps in list order into flow_lay,
     * then draws the recent-apps row. Category content is drawn only when
     * AllAppsFragment.allAppsList is non-null.
     */
    void loadFragment(){
        // The home icon size setting is a percentage of screen width; the icon side is w*size/100,
        // so 15 on a 1080 px screen gives 162 px.
        int size = Constants.getHomeAppSize(context);

        ArrayList<String> hiddenApps = Constants.getHiddenAppsList(context);
        flow_lay.removeAllViews();
        if (AllAppsFragment.allAppsList != null) {
            for (int i = 0; i < AllAppsFragment.allAppsList.size(); i++) {
                PInfo psInfo = AllAppsFragment.allAppsList.get(i);

                String launch_name = psInfo.getLaunchName();
                String package_name = psInfo.getPname();

                for (int c = 0; c < categoryApps.size(); c++) {

                    // For each installed app, every three-field entry whose second field equals its
                    // package gets "//launchName" appended, so index 3 of an app entry holds a
                    // launch name. Entries that hold one already, saved by an earlier run, stay as
                    // they are. Entries with no installed match keep three fields and are not
                    // drawn below. Header entries have two fields and are never changed.
                    String[] x = categoryApps.get(c).split("//");
                    if (x.length == 3 && x[1].equalsIgnoreCase(package_name)) {
                        categoryApps.set(c, categoryApps.get(c) + "//" + launch_name);
                    }
                }
            }

            // The loop index becomes the tile's view id, and skipped entries still consume an
            // index, so a drawn tile's id equals its entry's position in categoryApps, which
            // onDrag relies on.
            for (int x = 0; x < categoryApps.size(); x++) {

                String data = categoryApps.get(x);
                Log.e("cat_apps",data);
                String[] splits = data.split("//");

                // Header rows are full width, so each sits on its own line in the flow layout. A
                // thin divider, w/200 px high (5 px at 1080), sits above the name, and a tap opens
                // the edit sheet after a short press animation.
                if (splits[0].equalsIgnoreCase(TAG_CAT)) {

                    LinearLayout headerLay = new LinearLayout(context);
                    headerLay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    headerLay.setOrientation(LinearLayout.VERTICAL);
                    headerLay.setGravity(Gravity.START);

                    headerLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            headerLay.animate().scaleX(0.95f).setDuration(100);
                            headerLay.animate().scaleY(0.95f).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    headerLay.animate().scaleX(1f).setDuration(100);
                                    headerLay.animate().scaleY(1f).setDuration(100);
                                    editCategory(false);
                                }
                            }).setDuration(100);
                        }
                    });

                    View divider = new View(context);
                    divider.setBackgroundColor(Color.parseColor("#30efefef"));
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, w / 200);
                    layoutParams2.setMargins(w * 2 / 100, 0, w * 2 / 100, 0);
                    divider.setLayoutParams(layoutParams2);

                    headerLay.addView(divider);

                    String name = splits[1];

                    TextView category_text1 = new TextView(context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(w * 2 / 100, 0, w * 5 / 100, 0);
                    category_text1.setLayoutParams(layoutParams);
                    category_text1.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
                    category_text1.setText(name);
                    category_text1.setGravity(Gravity.START);
                    category_text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_size_text));
                    category_text1.setTextColor(Color.parseColor("#fbfbfb"));

                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setCornerRadius(w / 200);
                    gradientDrawable.setColor(WallpaperChangeColorListener.getWallpaperPrimeColor(255, 0.5f, Color.TRANSPARENT));


                    // A stored name that matches a predefined English name, ignoring case, is
                    // shown as the localized string; any other name keeps the stored text set
                    // above.
                    if(name.equalsIgnoreCase("Social")){
                        category_text1.setText(context.getString(R.string.category_social));
                    }

                    else if(name.equalsIgnoreCase("Media")){
                        category_text1.setText(context.getString(R.string.category_media));
                    }
                    else if(name.equalsIgnoreCase("Video")){
                        category_text1.setText(context.getString(R.string.category_video));
                    }
                    else if(name.equalsIgnoreCase("Games")){
                        category_text1.setText(context.getString(R.string.category_games));
                    }
                    else if(name.equalsIgnoreCase("Shopping")){
                        category_text1.setText(context.getString(R.string.category_shopping));
                    }
                    else if(name.equalsIgnoreCase("Kids")){
                        category_text1.setText(context.getString(R.string.category_kids));
                    }
                    else if(name.equalsIgnoreCase("LifeStyle") || name.equalsIgnoreCase("life style")){
                        category_text1.setText(context.getString(R.string.category_lifestyle));
                    }
                    else if(name.equalsIgnoreCase("Music")){
                        category_text1.setText(context.getString(R.string.category_music));
                    }
                    else if(name.equalsIgnoreCase("Photos")){
                        category_text1.setText(context.getString(R.string.category_photos));
                    }
                    else if(name.equalsIgnoreCase("Productivity")){
                        category_text1.setText(context.getString(R.string.category_productivity));
                    }
                    else if(name.equalsIgnoreCase("Tools")){
                        category_text1.setText(context.getString(R.string.category_tools));
                    }
                    else if(name.equalsIgnoreCase("Business")){
                        category_text1.setText(context.getString(R.string.category_buisness));
                    }
                    else if(name.equalsIgnoreCase("Communication")){
                        category_text1.setText(context.getString(R.string.category_communication));
                    }
                    else if(name.equalsIgnoreCase("Entertainment")){
                        category_text1.setText(context.getString(R.string.category_entertainment));
                    }
                    else if(name.equalsIgnoreCase("Transport")){
                        category_text1.setText(context.getString(R.string.category_transport));
                    }
                    else if(name.equalsIgnoreCase("Personalisation")){
                        category_text1.setText(context.getString(R.string.category_personalization));
                    }


                    category_text1.setTypeface(typeface);



                    Button addApp = new Button(context);
                    addApp.setText(getString(R.string.add_app));
                    RelativeLayout.LayoutParams laypara2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    laypara2.addRule(RelativeLayout.ALIGN_PARENT_END);
                    laypara2.addRule(RelativeLayout.CENTER_VERTICAL);
                    addApp.setLayoutParams(laypara2);

                    headerLay.addView(category_text1);
                    headerLay.setPadding(0, h / 100, 0, h / 100);

                    final int finalI = x;
                    addApp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int n = finalI + 1;
                            String p_name = TAG_PACK + "//" + "com.sbi.lotusintouch";
                            ArrayList<String> array = new ArrayList<>();
                            array.add(p_name);
                            array.add(p_name);
                            array.add(p_name);
                            array.add(p_name);
                            array.add(p_name);

                            for (int i = n; i < categoryApps.size(); i++) {
                                array.add(categoryApps.get(i));
                            }
                            categoryApps.subList(n, categoryApps.size()).clear();
                            categoryApps.addAll(array);
                            loadFragment();
                        }
                    });
                    flow_lay.addView(headerLay);

                } else {
                    Log.e("categoryApps_a", categoryApps.get(x));

                    String package_name = splits[1];
                    // Uninstalled or hidden packages are skipped without changing the list, so
                    // their entries survive and are drawn again if the app comes back.
                    if (!Constants.isPackageExisted(context, package_name)) continue;
                    if (hiddenApps.contains(package_name)) continue;
                    LinearLayout app_lay = new LinearLayout(context);
                    app_lay.setOrientation(LinearLayout.VERTICAL);
                    app_lay.setGravity(Gravity.CENTER);
                    // Each tile is 17% of screen width wide, 183 px on a 1080 px screen, with the
                    // icon inside sized by the home size setting.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w * 17 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(w / 100, h / 100, w / 100, 0);
                    app_lay.setLayoutParams(layoutParams);

                    RelativeLayout mrelativelayout = new RelativeLayout(context);
                    LinearLayout.LayoutParams relParam11 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mrelativelayout.setLayoutParams(relParam11);

                    ShapeableImageView app_icon = new ShapeableImageView(context);
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(w * size / 100, w * size / 100);
                    layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    app_icon.setLayoutParams(layoutParams2);

                    app_icon.setScaleX(0.9f);
                    app_icon.setScaleY(0.9f);

                    Constants.setAdaptiveShape(context, app_icon);

                    String l_name = null;
                    // Only entries that gained a fourth field, a launch name, are drawn. An
                    // installed package whose entry has three fields because it was missing from
                    // allAppsList gets no tile.
                    if (splits.length > 3) {
                        l_name = splits[3];

                        if (l_name != null) app_icon.setImageDrawable(Constants.getAppIcon(context, package_name, l_name, iconPackStr));
                        else app_icon.setImageDrawable( Constants.getAppIcon(context, package_name, "", iconPackStr));

                        final PackageManager pm = context.getApplicationContext().getPackageManager();
                        ApplicationInfo ai;
                        try {
                            ai = pm.getApplicationInfo(package_name, 0);
                        } catch (final PackageManager.NameNotFoundException e) {
                            ai = null;
                        }
                        // Falls back to "(unknown)" when the package manager has no record of the
                        // package.
                        final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");

                        TextView textView = new TextView(context);
                        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(w * size / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                        textView.setLayoutParams(labelParams);
                        textView.setGravity(Gravity.CENTER);
                        textView.setPadding(w / 100, w / 100, w / 100, w / 100);
                        textView.setText(applicationName);
                        textView.setMaxLines(1);
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        textView.setTypeface(typeface);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                        textView.setTextColor(Color.parseColor("#fbfbfb"));


                        mrelativelayout.addView(app_icon);
                        app_lay.addView(mrelativelayout);
                        app_lay.addView(textView);
                        flow_lay.addView(app_lay);
                        // Tagged STILL_VIEW and given this drag listener, the tile can serve both
                        // as a drag source and as a drop target.
                        app_lay.setId(x);
                        app_lay.setTag(STILL_VIEW);
                        app_lay.setOnDragListener(this);

                        String finalLName = l_name;
                        int finalX = x;

                        TextView notification_text = new TextView(context);
                        RelativeLayout.LayoutParams notification_layParams = new RelativeLayout.LayoutParams(Constants.getNotificationSize(context)*w/100, Constants.getNotificationSize(context)*w/100);
                        notification_layParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                        notification_text.setLayoutParams(notification_layParams);
                        notification_text.setTextSize(11);
                        notification_text.setLayoutParams(notification_layParams);
                        notification_text.setBackground(Constants.getNotificationIcon(context));
                        notification_text.setTextColor(Color.parseColor("#222222"));
                        notification_text.setTypeface(Constants.getTypeface(context));
                        notification_text.setGravity(Gravity.CENTER);

                        // The badge is added only when the notification setting equals "on",
                        // ignoring case. It is visible only while
                        // MyNotificationService.notiCountsList is non-null and contains this
                        // package; otherwise it stays invisible.
                        if(Constants.isNotification(context).equalsIgnoreCase("on")){
                            mrelativelayout.addView(notification_text);
                            if(MyNotificationService.notiCountsList!=null){
                                if(MyNotificationService.notiCountsList.contains(package_name))
                                    notification_text.setVisibility(View.VISIBLE);
                                else
                                    notification_text.setVisibility(View.INVISIBLE);
                            }else{
                                notification_text.setVisibility(View.INVISIBLE);
                            }
                        }else{
                            mrelativelayout.removeView(notification_text);
                        }

                        // Every event first records this tile in the *Global fields, so the
                        // delayed runnable and the popup act on the tile touched last.
                        app_lay.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                pNameGlobal = package_name;
                                lNameGlobal = finalLName;
                                locationGLobal = finalX;
                                viewGlobal = app_lay;

                                    // ACTION_DOWN stamps the time, shrinks the icon to 95% and
                                    // arms the long press for 500 ms with RECENT_APP_LONG_PRESS
                                    // false, so the press may start a drag.
                                    if(motionEvent.getAction()==MotionEvent.ACTION_DOWN) {
                                        startTime = System.currentTimeMillis();
                                        touchedNow = true;
                                        scaleAnimate(app_icon, 1f, 0.95f, 1f, 0.95f);
                                        if (touchedNow) {
                                            touchedNow = false;
                                            RECENT_APP_LONG_PRESS = false;
                                            oneSecondHandler.postDelayed(oneSecondRunnable, 500);
                                        }
                                        initialY = motionEvent.getRawY();
                                        initialX = motionEvent.getRawX();
                                    }

                                // Release restores the icon to full size. A press of 500 ms or
                                // longer launches nothing on release.
                                if(motionEvent.getAction()==MotionEvent.ACTION_UP){
                                    touchedNow=false;
                                    scaleAnimate(app_icon, 0.95f, 1f, 0.95f, 1f);
                                    endtime = System.currentTimeMillis();
                                    long diff = endtime-startTime;
                                    // A release within 500 ms of the press counts as a tap: the
                                    // pending long press is cancelled and the app is launched.
                                    if (diff<500){
                                        oneSecondHandler.removeCallbacks(oneSecondRunnable);
                                        LaunchApp.launcheActivity(context,package_name,finalLName,null,view);
                                    }
                                    if (diff<1200) {
                                        twoSecondHandler.removeCallbacks(twoSecondRunnable);
                                    }
                                }
                                // Moving more than 25 px from the press point on either axis
                                // cancels the pending long press, so a scroll does not open the
                                // popup. Pressing at x = 300, a move to x = 326 cancels it.
                                if (motionEvent.getAction()==MotionEvent.ACTION_MOVE){
                                    float dy = motionEvent.getRawY();
                                    float dx = motionEvent.getRawX();
                                    float delta = (25);
                                    if (dx> initialX+delta || dx< initialX-delta){
                                        oneSecondHandler.removeCallbacks(oneSecondRunnable);
                                    }
                                    else if (dy> initialY+delta || dy< initialY-delta){
                                        oneSecondHandler.removeCallbacks(oneSecondRunnable);
                                    }
                                }
                                // ACTION_CANCEL arrives when a parent such as the scroll view
                                // takes over the gesture, and it drops any pending callbacks.
                                if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                                        oneSecondHandler.removeCallbacks(oneSecondRunnable);
                                        twoSecondHandler.removeCallbacks(twoSecondRunnable);
                                }
                                return true;
                            }
                        });
                    }
                }
            }
        }


        // The recent row is rebuilt each time. It stays empty when its setting is off, or when
        // PInfo.isAppReady is false, in which case the method returns here.
        recent_apps.removeAllViews();

        if(Constants.isShowRecentApps(context)){
            if(!PInfo.isAppReady) return;
            LinearLayout headerLay = new LinearLayout(context);
            headerLay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            headerLay.setOrientation(LinearLayout.VERTICAL);
            headerLay.setGravity(Gravity.START);

            headerLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    headerLay.animate().scaleX(0.95f).setDuration(100);
                    headerLay.animate().scaleY(0.95f).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            headerLay.animate().scaleX(1f).setDuration(100);
                            headerLay.animate().scaleY(1f).setDuration(100);
                            editCategory(false);
                        }
                    }).setDuration(100);
                }
            });

            View divider = new View(context);
            divider.setBackgroundColor(Color.parseColor("#30efefef"));
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, w / 200);
            dividerParams.setMargins(w * 2 / 100, 0, w * 2 / 100, 0);
            divider.setLayoutParams(dividerParams);

            headerLay.addView(divider);

            String name = context.getString(R.string.recent_install_apps);

            TextView category_text1 = new TextView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(w*2/100, 0, w * 5 / 100, 0);
            category_text1.setLayoutParams(layoutParams);
            category_text1.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
            category_text1.setText(name);
            category_text1.setGravity(Gravity.START);
            category_text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_size_text));

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(w / 200);
            gradientDrawable.setColor(WallpaperChangeColorListener.getWallpaperPrimeColor(255, 0.5f, Color.TRANSPARENT));

            category_text1.setTypeface(typeface);

            Button addApp = new Button(context);
            addApp.setText(getString(R.string.add_app));
            RelativeLayout.LayoutParams laypara2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            laypara2.addRule(RelativeLayout.ALIGN_PARENT_END);
            laypara2.addRule(RelativeLayout.CENTER_VERTICAL);
            addApp.setLayoutParams(laypara2);

            headerLay.addView(category_text1);
            headerLay.setPadding(0, h / 100, 0, h / 100);

            recent_apps.addView(headerLay);


        // Sorted newest install first, because o2 is compared to o1.
        ArrayList<PInfo> sortedPInfo = new ArrayList<>();
        if (AllAppsFragment.allAppsList != null) {
            sortedPInfo.addAll(AllAppsFragment.allAppsList);
            Collections.sort(sortedPInfo, new Comparator<PInfo>() {
                @Override
                public int compare(PInfo o1, PInfo o2) {
                    return (o2.getInstallDate()).compareTo(o1.getInstallDate());
                }
            });


            // Keeps at most five apps: the size check runs after each add, so the loop stops once
            // the list holds five. Hidden apps and this app's own package are left out.
            ArrayList<PInfo> limitedPInfo = new ArrayList<>();
            for (int i = 0; i < sortedPInfo.size(); i++) {
                PInfo psInfo = sortedPInfo.get(i);
                String pname = psInfo.getPname();
                if (!Constants.getHiddenAppsList(context).contains(pname) && !pname.equalsIgnoreCase(context.getPackageName())) {
                    limitedPInfo.add(psInfo);
                    if (limitedPInfo.size()>4)
                        break;
                }
            }

            sortedPInfo.clear();



            for (int x = 0; x < limitedPInfo.size(); x++) {

                PInfo psInfo = limitedPInfo.get(x);


                String package_name = psInfo.getPname();
                if (!Constants.isPackageExisted(context, package_name)) continue;
                if (Constants.getHiddenAppsList(context).contains(package_name)) continue;
                LinearLayout app_lay = new LinearLayout(context);
                app_lay.setOrientation(LinearLayout.VERTICAL);
                app_lay.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams3.setMargins(w / 100, h / 100, w / 100, 0);
                app_lay.setLayoutParams(layoutParams3);

                RelativeLayout mrelativelayout = new RelativeLayout(context);
                LinearLayout.LayoutParams relParam11 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mrelativelayout.setLayoutParams(relParam11);

                ShapeableImageView app_icon = new ShapeableImageView(context);
                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(w * size / 100, w * size / 100);
                layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                app_icon.setLayoutParams(layoutParams2);
                app_icon.setScaleX(0.9f);
                app_icon.setScaleY(0.9f);

                Constants.setAdaptiveShape(context, app_icon);

                app_icon.setImageDrawable(Constants.getAppIcon(context,package_name,psInfo.getLaunchName(), iconPackStr));

                final PackageManager pm = context.getApplicationContext().getPackageManager();
                ApplicationInfo ai;
                try {
                    ai = pm.getApplicationInfo(package_name, 0);
                } catch (final PackageManager.NameNotFoundException e) {
                    ai = null;
                }
                final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");

                TextView textView = new TextView(context);
                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(w * size / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(labelParams);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(w / 100, w / 100, w / 100, w / 100);
                textView.setText(applicationName);
                textView.setMaxLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTypeface(typeface);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setTextColor(Color.parseColor("#efefef"));


                mrelativelayout.addView(app_icon);
                app_lay.addView(mrelativelayout);
                app_lay.addView(textView);
                recent_apps.addView(app_lay);
                // Ids here are positions 0 to 4 in the recent row, not categoryApps indexes, and
                // these tiles get no drag listener.
                app_lay.setId(x);


                String launch_name = psInfo.getLaunchName();

                TextView notification_text = new TextView(context);
                RelativeLayout.LayoutParams notification_layParams = new RelativeLayout.LayoutParams(Constants.getNotificationSize(context)*w/100, Constants.getNotificationSize(context)*w/100);
                notification_layParams.setMargins((w*size)/100-w/200,0,0,size/2);
                notification_text.setLayoutParams(notification_layParams);
                notification_text.setTextSize(11);
                notification_text.setLayoutParams(notification_layParams);
                notification_text.setBackground(Constants.getNotificationIcon(context));
                notification_text.setTextColor(Color.parseColor("#222222"));
                notification_text.setTypeface(Constants.getTypeface(context));
                notification_text.setGravity(Gravity.CENTER);

                int finalX1 = x;
                app_lay.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        pNameGlobal = package_name;
                        lNameGlobal = launch_name;
                        locationGLobal = finalX1;
                        viewGlobal = app_lay;

                            if(motionEvent.getAction()==MotionEvent.ACTION_DOWN) {
                                startTime = System.currentTimeMillis();
                                touchedNow = true;
                                scaleAnimate(app_icon, 1f, 0.95f, 1f, 0.95f);
                                if (touchedNow) {
                                    touchedNow = false;
                                    // Recent tiles arm the same runnable but with
                                    // RECENT_APP_LONG_PRESS true, so a long press shows the popup
                                    // and never starts a drag.
                                    RECENT_APP_LONG_PRESS = true;
                                    oneSecondHandler.postDelayed(oneSecondRunnable, 500);
                                }
                                initialY = motionEvent.getRawY();
                                initialX = motionEvent.getRawX();
                            }

                        if(motionEvent.getAction()==MotionEvent.ACTION_UP){
                            touchedNow=false;
                            scaleAnimate(app_icon, 0.95f, 1f, 0.95f, 1f);
                            endtime = System.currentTimeMillis();
                            long diff = endtime-startTime;
                            if (diff<500){
                                oneSecondHandler.removeCallbacks(oneSecondRunnable);
                                LaunchApp.launcheActivity(context,package_name,launch_name,null,view);
                            }
                            if (diff<1200) {
                                twoSecondHandler.removeCallbacks(twoSecondRunnable);
                            }
                        }
                        if (motionEvent.getAction()==MotionEvent.ACTION_MOVE){
                            float dy = motionEvent.getRawY();
                            float dx = motionEvent.getRawX();
                            float delta = (25);
                            if (dx> initialX+delta || dx< initialX-delta){
                                oneSecondHandler.removeCallbacks(oneSecondRunnable);
                            }
                            else if (dy> initialY+delta || dy< initialY-delta){
                                oneSecondHandler.removeCallbacks(oneSecondRunnable);
                            }
                        }
                        if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                            oneSecondHandler.removeCallbacks(oneSecondRunnable);
                            twoSecondHandler.removeCallbacks(twoSecondRunnable);
                        }
                        return true;
                    }
                });
            }
        }

        }
    }

    ArrayList<String> appsToAddList;
    /**
     * Rereads icon pack, typeface and theme, restyles the title bar and its two buttons, then
     * redraws through loadFragment. The guard matters because the "reload_cat" broadcast can
     * arrive while the fragment is not attached, when getResources and the views cannot be used.
     */
    void applyChanges(){
        if(context!=null && isAdded()){

            iconPackStr = Constants.getIconPackStr(context);
            typeface = Constants.getTypeface(context);
            themeName = Constants.getTheme(context);

            create_collection.setImageResource(R.drawable.add_icon);
            edit_cat_button.setImageResource(R.drawable.edit_icon);
            category_text.setBackground(Constants.getShape3Drawable(context,Constants.getShape3String(context)));
            category_text.setTextColor(Constants.getColor2(context));

            // The title box is 30% of width by 4% of height, 324 x 93 px on a 1080 x 2340 screen.
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(w*30/100,h*4/100);
            titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            titleParams.setMargins(0, h/100,0,0);
            category_text.setLayoutParams(titleParams);

            RelativeLayout.LayoutParams topLineParams = new RelativeLayout.LayoutParams(w*88/100,h/300);
            topLineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            top_line_cat.setLayoutParams(topLineParams);
            topLineParams.setMargins(0,h*3/100,0,0);
            top_line_cat.setBackgroundColor(Constants.getColor2(context));
            top_line_cat.getBackground().setColorFilter(Constants.getColor2(context),PorterDuff.Mode.MULTIPLY);

            // Both side buttons are squares 13% of width wide, 140 px on a 1080 px screen, with 3%
            // padding around the icon.
            RelativeLayout.LayoutParams editButtonParams= new RelativeLayout.LayoutParams(w * 13/100, w * 13/100);
            editButtonParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            editButtonParams.setMargins(w * 2/100, 0, 0, 0);
            edit_cat_button.setLayoutParams(editButtonParams);
            edit_cat_button.setBackground(Constants.getShape4Drawable(context,Constants.getShape4String(context)));
            edit_cat_button.setImageResource(R.drawable.baseline_edit_24);
            edit_cat_button.setPadding(w*3/100,w*3/100,w*3/100,w*3/100);
            edit_cat_button.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);


            RelativeLayout.LayoutParams createButtonParams= new RelativeLayout.LayoutParams(w * 13/100, w * 13/100);
            createButtonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            createButtonParams.setMargins(0, 0, w * 2/100, 0);
            create_collection.setLayoutParams(createButtonParams);
            create_collection.setBackground(Constants.getShape4Drawable(context,Constants.getShape4String(context)));
            create_collection.setImageResource(R.drawable.add_icon);
            create_collection.setPadding(w*3/100,w*3/100,w*3/100,w*3/100);
            create_collection.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);

            loadFragment();
        }
    }


    /**
     * Lists every installed app with a checkbox for addAppsToCCategory. Checking adds
     * "APP_PACK//package//cat_name" to the fragment's appsToAddList and unchecking removes one
     * equal entry. The insert position is applied by the dialog's save button, not here.
     */
    public class AllAppsAdapter extends RecyclerView.Adapter<AllAppsAdapter.MyViewHolder> implements SectionIndexer {

        private List<PInfo> appsInfos;
        private Context context;
        private ArrayList<Integer> mSectionPositions;
        private String cat_name;
        private int posAfterClick;

        public AllAppsAdapter(Context context, ArrayList<PInfo> appsInfo,String cat_name, int posAfterClick) {

            this.appsInfos = appsInfo;
            this.context = context;
            this.cat_name = cat_name;
            this.posAfterClick = posAfterClick;
            // Each new adapter replaces the shared appsToAddList, so every picker dialog starts
            // with no selection.
            appsToAddList = new ArrayList<>();
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.app_single_linear_selection, parent, false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder myViewHolder, int i) {

            final PInfo ai = appsInfos.get(i);
            final String pname = ai.getPname();
            final String lname = ai.getLaunchName();

            // Icons load off the main thread, one setImage task per bind, while the name is set at
            // once.
            setImage setImage = new setImage(context, pname, lname, iconPackStr,myViewHolder.app_icon);
            setImage.execute();
            myViewHolder.app_name.setText(ai.getAppname());

            // The listener is replaced on every bind, so it carries the package of the row now
            // shown.
            myViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b) {
                        String p = TAG_PACK + "//" + pname+"//"+cat_name;
                        appsToAddList.add(p);
                    }else {
                        String p = TAG_PACK + "//" + pname+"//"+cat_name;
                        appsToAddList.remove(p);
                    }
                }
            });


        }

        @Override
        public int getItemCount() {
            return appsInfos.size();
        }


        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Returning the position makes each row its own view type, so a holder is only reused for
         * the same position.
         */
        @Override
        public int getItemViewType(int i) {
            return i;
        }

        /**
         * One section per distinct uppercase first letter, in list order, with the position of its
         * first app. Names Alarm, Atlas and Books give sections A and B at positions 0 and 2. Each
         * app with an empty name adds its own "##" section. getPositionForSection reads
         * mSectionPositions, so getSections must have run first.
         */
        @Override
        public Object[] getSections() {
            List<String> sections = new ArrayList<>(26);
            mSectionPositions = new ArrayList<>(26);
            if (appsInfos != null) {
                if (appsInfos.size() > 0) {
                    for (int i = 0, size = appsInfos.size(); i < size; i++) {
                        if (appsInfos.get(i).getAppname().length() > 0) {
                            String section = String.valueOf(appsInfos.get(i).getAppname().charAt(0)).toUpperCase();
                            if (!sections.contains(section)) {
                                sections.add(section);
                                mSectionPositions.add(i);
                            }
                        } else {
                            sections.add("##");
                            mSectionPositions.add(i);
                        }

                    }
                    return sections.toArray(new String[0]);
                } else {
                    return new String[0];
                }
            }else {
                return new String[0];
            }
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            return mSectionPositions.get(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            // Every position reports section 0.
            return 0;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView app_name;
            public ShapeableImageView app_icon;
            public LinearLayout single_list;
            public CheckBox checkBox;

            public MyViewHolder(View view) {
                super(view);
                app_icon = view.findViewById(R.id.app_icon);
                app_name = view.findViewById(R.id.app_name);
                single_list = view.findViewById(R.id.single_list);
                checkBox = view.findViewById(R.id.checkBox);

                app_name.setTypeface(typeface);

                // Picker icons use the same size setting as home tiles, w*size/100 square.
                int size = Constants.getHomeAppSize(context);
                int appSize = size*w/100;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(appSize,appSize);
                app_icon.setLayoutParams(layoutParams);
                Constants.setAdaptiveShape(context,app_icon);


            }
        }
    }

    /**
     * Opens a bottom sheet with one draggable row per header, preceded by a fixed recent-apps row
     * when that section is on. While building, headers go to cat_names_drag and all other entries
     * to pack_names. Each swap reorders cat_names_drag and at once regroups and saves through
     * applyCHangeEditCat. An empty list only shows a toast.
     */
    void editCategory(boolean apply_changes){

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        Typeface ty = Constants.getTypeface(context);
        if(categoryApps.size() == 0) {
            Toast.makeText(context, getString(R.string.no_cat_added), Toast.LENGTH_SHORT).show();
            return;
        }

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        bottomSheetDialog.setContentView(linearLayout);

        if (Constants.isShowRecentApps(context)) {
            LinearLayout box2 = new LinearLayout(context);
            box2.setOrientation(LinearLayout.HORIZONTAL);
            box2.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams1.setMargins(0, w / 100, 0, w / 100);
            box2.setLayoutParams(layoutParams1);
            box2.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);

            linearLayout.addView(box2);

            ImageView drag_res_io2 = new ImageView(context);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((w * 6) / 100, (w * 7) / 100);
            layoutParams2.setMargins((w * 2) / 100, 0, (w * 5) / 100, 0);
            drag_res_io2.setLayoutParams(layoutParams2);

            box2.addView(drag_res_io2);


            box2.setElevation(1f);
            String recentTitle = context.getString(R.string.recent_install_apps);
            TextView recentTitleView = new TextView(context);
            recentTitleView.setLayoutParams(new LinearLayout.LayoutParams((w * 48) / 100, ViewGroup.LayoutParams.WRAP_CONTENT));
            recentTitleView.setTextColor(Color.parseColor("#fbfbfb"));
            recentTitleView.setTypeface(ty);
            box2.addView(recentTitleView);
            recentTitleView.setText(recentTitle);

            ImageView edit_icon = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((w * 10) / 100, (w * 5) / 100);
            layoutParams.setMargins(0, 0, w * 2 / 100, 0);
            edit_icon.setLayoutParams(layoutParams);

            box2.addView(edit_icon);

            ImageView remove_icon = new ImageView(context);
            remove_icon.setImageResource(R.drawable.remove_icon);
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams((w * 10) / 100, (w * 5) / 100);
            layout.setMargins(0, 0, w * 2 / 100, 0);
            remove_icon.setLayoutParams(layout);
            remove_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing the recent row turns its setting off; the recent tile in
                    // showCollectionDialog turns it back on.
                    Constants.setShowRecentApps(context, false);
                    loadFragment();
                    bottomSheetDialog.dismiss();
                }
            });

            box2.addView(remove_icon);


            View divider2 = new View(context);
            divider2.setBackgroundColor(Color.parseColor("#20efefef"));
            LinearLayout.LayoutParams layoutParams2_2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            divider2.setLayoutParams(layoutParams2_2);

            linearLayout.addView(divider2);
        }

        DragLinearLayout dragLinearLayout = new DragLinearLayout(context);
        dragLinearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(dragLinearLayout);


        linearLayout.setPadding(w*2/100,w*2/100,w*2/100,w*2/100);
        linearLayout.setBackgroundColor(context.getColor(R.color.settings_back));

        ArrayList<String> pack_names = new ArrayList<>();
        ArrayList<String> cat_names_drag = new ArrayList<>();


        for(int i=0;i<categoryApps.size();i++){

            String data = categoryApps.get(i);
            String[] splits = (data).split("//");
            if(splits[0].equalsIgnoreCase(TAG_CAT)){

                LinearLayout box = new LinearLayout(context);
                box.setOrientation(LinearLayout.HORIZONTAL);
                box.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams1.setMargins(0,w/100,0,w/100);
                box.setLayoutParams(layoutParams1);
                box.setPadding(w*3/100,w*3/100,w*3/100,w*3/100);

                dragLinearLayout.addView(box);

                ImageView drag_res_io = new ImageView(context);
                drag_res_io.setImageResource(R.drawable.drag_reorder_white);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((w * 6) / 100, (w * 7) / 100);
                layoutParams2.setMargins((w * 2) / 100, 0, (w * 5) / 100, 0);
                drag_res_io.setLayoutParams(layoutParams2);

                box.addView(drag_res_io);


                box.setElevation(1f);
                String categoryName = splits[1];
                TextView categoryTitle = new TextView(context);
                categoryTitle.setLayoutParams(new LinearLayout.LayoutParams((w * 48) / 100, ViewGroup.LayoutParams.WRAP_CONTENT));
                categoryTitle.setTextColor(Color.parseColor("#fbfbfb"));
                categoryTitle.setTypeface(ty);
                box.addView(categoryTitle);

                if(categoryName.equalsIgnoreCase("Social")){
                    categoryTitle.setText(context.getString(R.string.category_social));
                }

                else if(categoryName.equalsIgnoreCase("Media")){
                    categoryTitle.setText(context.getString(R.string.category_media));
                }
                else if(categoryName.equalsIgnoreCase("Video")){
                    categoryTitle.setText(context.getString(R.string.category_video));
                }
                else if(categoryName.equalsIgnoreCase("Games")){
                    categoryTitle.setText(context.getString(R.string.category_games));
                }
                else if(categoryName.equalsIgnoreCase("Shopping")){
                    categoryTitle.setText(context.getString(R.string.category_shopping));
                }
                else if(categoryName.equalsIgnoreCase("LifeStyle") || categoryName.equalsIgnoreCase("life style")){
                    categoryTitle.setText(context.getString(R.string.category_lifestyle));
                }
                else if(categoryName.equalsIgnoreCase("Music")){
                    categoryTitle.setText(context.getString(R.string.category_music));
                }
                else if(categoryName.equalsIgnoreCase("Photos")){
                    categoryTitle.setText(context.getString(R.string.category_photos));
                }
                else if(categoryName.equalsIgnoreCase("Productivity")){
                    categoryTitle.setText(context.getString(R.string.category_productivity));
                }
                else if(categoryName.equalsIgnoreCase("Tools")){
                    categoryTitle.setText(context.getString(R.string.category_tools));
                }
                else if(categoryName.equalsIgnoreCase("Business")){
                    categoryTitle.setText(context.getString(R.string.category_buisness));
                }
                else if(categoryName.equalsIgnoreCase("Communication")){
                    categoryTitle.setText(context.getString(R.string.category_communication));
                }
                else if(categoryName.equalsIgnoreCase("Entertainment")){
                    categoryTitle.setText(context.getString(R.string.category_entertainment));
                }
                else if(categoryName.equalsIgnoreCase("Transport")){
                    categoryTitle.setText(context.getString(R.string.category_transport));
                }

                else if(categoryName.equalsIgnoreCase("Personalisation")){
                    categoryTitle.setText(context.getString(R.string.category_personalization));
                }
                else
                    categoryTitle.setText(categoryName);


                ImageView edit_icon = new ImageView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((w * 10) / 100, (w * 5) / 100);
                layoutParams.setMargins(0, 0, w * 2 / 100, 0);
                edit_icon.setLayoutParams(layoutParams);
                edit_icon.setImageResource(R.drawable.edit_icon);
                box.addView(edit_icon);


                ImageView remove_icon = new ImageView(context);
                remove_icon.setImageResource(R.drawable.remove_icon);
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams((w * 10) / 100, (w * 5) / 100);
                layout.setMargins(0, 0, w * 2 / 100, 0);
                remove_icon.setLayoutParams(layout);
                remove_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes entries whose second field equals this name, ignoring case,
                        // which includes the header itself, and three-field entries whose category
                        // equals it. It then saves, closes the sheet and reruns editCategory with
                        // true, so applyCHangeEditCat regroups and saves once more before the
                        // redraw.
                        Iterator<String> iterator = categoryApps.iterator();

                        while (iterator.hasNext()){
                            String[] y = iterator.next().split("//");
                            if (y[1].equalsIgnoreCase(splits[1])) {
                                iterator.remove();
                            }
                            if (y.length==3) {
                                if (y[2].equalsIgnoreCase(splits[1])) {
                                    iterator.remove();
                                }
                            }
                        }
                        arrayHelper.saveArray(MAIN_CAT_LIST, categoryApps);
                        bottomSheetDialog.dismiss();
                        editCategory(true);
                        loadFragment();
                        Toast.makeText(context, "Category Removed", Toast.LENGTH_SHORT).show();
                    }
                });

                edit_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The insert point is found at click time. If the exact header string is
                        // not in the list, indexOf gives -1 and the apps are inserted at index 0.
                        String categoryName = splits[1];
                        // The chosen apps are inserted directly after this header, wherever a drag has
                        // moved it since the sheet was built.
                        addAppsToCCategory(categoryName,categoryApps.indexOf(TAG_CAT+"//"+categoryName)+1);
                        bottomSheetDialog.dismiss();
                    }
                });

                box.addView(remove_icon);

                // Only the handle image starts a drag of its row.
                dragLinearLayout.setViewDraggable(box, drag_res_io);

                cat_names_drag.add(TAG_CAT+"//"+splits[1]);


            }else {
                pack_names.add(categoryApps.get(i));
            }


        }

        // DragLinearLayout reports positions among its children. Every child before the save
        // button is a header row added in cat_names_drag order, so those positions index
        // cat_names_drag directly.
        dragLinearLayout.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
            @Override
            public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
                Collections.swap(cat_names_drag, firstPosition, secondPosition);
                applyCHangeEditCat(cat_names_drag,pack_names);
            }
        });

        TextView save_button = new TextView(context);
        save_button.setText(getString(R.string.save_changes));
        save_button.setTypeface(ty);
        dragLinearLayout.addView(save_button);


        save_button.setTextColor(Color.parseColor("#fbfbfb"));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#111111"));
        gradientDrawable.setStroke(w/200, Color.parseColor("#fbfbfb"));
        save_button.setBackground(gradientDrawable);
        save_button.setPadding(w*3/100,w*3/100,w*3/100,w*3/100);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins(0,h*3/100,0,0);
        save_button.setLayoutParams(layoutParams1);
        save_button.setGravity(Gravity.CENTER);
        save_button.setVisibility(View.VISIBLE);

        // With apply_changes true the lists are regrouped and saved while the sheet is built.
        // Otherwise changes are applied on each swap, and the save button is hidden.
        if(apply_changes){
            applyCHangeEditCat(cat_names_drag,pack_names);
            bottomSheetDialog.dismiss();
        }

        save_button.setVisibility(View.GONE);

        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyCHangeEditCat(cat_names_drag,pack_names);
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();

    }
    /**
     * Rebuilds categoryApps as each header followed by every app entry whose third field matches
     * the header's name, ignoring case. Header order and the apps' relative order are kept.
     * Headers [Music, Social] with apps [a//Social, b//Music, c//Social] give [Music, b, Social,
     * a, c]. Apps matching no header are dropped, and an app matching two headers appears under
     * both. Every pack_names entry needs at least three fields.
     */
    void applyCHangeEditCat(ArrayList<String> cat_name,ArrayList<String> pack_names){

        ArrayList<String> pack_names2 = new ArrayList<>();

        for(int i=0;i<cat_name.size();i++){
            String cat = cat_name.get(i);
            String[] splits_cat = (cat).split("//");

            pack_names2.add(cat);
            for (int d=0;d<pack_names.size();d++){

                String pack = pack_names.get(d);
                String[] splits_pack = (pack).split("//");

                Log.e("splits",splits_pack[2]+"   "+splits_cat[1]);

                if(splits_pack[2].equalsIgnoreCase(splits_cat[1])){
                    pack_names2.add(pack);
                }
            }
        }

        categoryApps.clear();
        categoryApps.addAll(pack_names2);
        arrayHelper.saveArray(MAIN_CAT_LIST, categoryApps);
        loadFragment();

    }

    /**
     * Scales around the view's center over 300 ms and holds the end scale; used for press and
     * release feedback on icons.
     */
    void scaleAnimate(View view, float fromX, float toX, float fromY, float toY) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);
        view.startAnimation(scaleAnimation);
    }

    /**
     * Loads one icon in doInBackground and sets it on the ImageView in onPostExecute, which runs
     * on the main thread.
     */
    private class setImage extends AsyncTask<String, Void, String> {
        Context context;
        String pname;
        String lname;
        String iconPackStr;
        ImageView imageView;
        Drawable icon;

        private setImage(Context context, String pname, String lname, String iconPackStr, ImageView imageView) {
            this.context = context;
            this.pname = pname;
            this.lname = lname;
            this.iconPackStr = iconPackStr;
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            icon = Constants.getAppIcon(context,pname,lname, iconPackStr);
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            imageView.setImageDrawable(icon);
        }

    }


    /**
     * Gestures on the empty background: a double tap locks the screen through lock, a long press
     * opens SettingsPage, and a confirmed single tap closes the app popup. Flings return false.
     */
    public class GestureSwipeListenerApps extends GestureDetector.SimpleOnGestureListener{
        final Context myContext;

        public GestureSwipeListenerApps(Context context) {
            myContext = context;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            lock();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }



        @Override
        public void onLongPress(MotionEvent e) {

            Intent i = new Intent(context, SettingsPage.class);
                startActivity(i);
                super.onLongPress(e);

        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
        MyPopUpWindow.hidePopUpView();
            return super.onSingleTapConfirmed(e);
        }


    }
    /**
     * Shows a tile grid: a new-collection tile, a recent-apps tile, then one tile per predefined
     * name. A predefined tile seeds that category from its asset file, and the recent tile turns
     * the recent section on. The new-collection tile asks for a name and then opens the app
     * picker.
     */
    void showCollectionDialog(){

        Dialog collectionDialog = new Dialog(context);

        LinearLayout mainCat = new LinearLayout(context);
        mainCat.setOrientation(LinearLayout.VERTICAL);
        collectionDialog.setContentView(mainCat);

        TextView addCollectionTextView = new TextView(context);
        addCollectionTextView.setPadding(w*3/100,w*3/100,w*3/100,w*3/100);
        addCollectionTextView.setText(context.getString(R.string.add_collection));
        addCollectionTextView.setTextColor(Color.parseColor("#efefef"));
        addCollectionTextView.setTypeface(Constants.getTypeface(context));
        addCollectionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        mainCat.addView(addCollectionTextView);


        mainCat.setBackgroundColor(context.getColor(R.color.settings_back));

        ScrollView scrollView = new ScrollView(context);
        mainCat.addView(scrollView);

        FlowLayout ly = new FlowLayout(context);
        ly.setPadding(w*2/100, 0, w*2/100, w*2/100);
        scrollView.addView(ly);

        LinearLayout newCategoryBlock = getNamesBlock(context.getString(R.string.new_cat));
        ly.addView(newCategoryBlock);

        LinearLayout recentAppsBlock = getNamesBlock(context.getString(R.string.recent_install_apps));
        ly.addView(recentAppsBlock);


        for(int i=0;i<collectionNamesArray.size();i++){

            String collName = collectionNamesArray.get(i);

            LinearLayout collLay = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams((w*41)/100,(w*15)/100);
            layoutParams1.setMargins(w/100,w/100,w/100,w/100);
            collLay.setLayoutParams(layoutParams1);
            collLay.setOrientation(LinearLayout.HORIZONTAL);
            collLay.setGravity(Gravity.CENTER_VERTICAL);

            TextView app_name1 = new TextView(context);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((w*30)/100, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.setMargins(0,w/100,0,w/100);
            app_name1.setLayoutParams(layoutParams2);
            app_name1.setEllipsize(TextUtils.TruncateAt.END);
            app_name1.setMaxLines(1);
            app_name1.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            app_name1.setTypeface(typeface);

            app_name1.setPadding(w*3/100,w*3/100,w*3/100,w*3/100);
            app_name1.setText(collName);
            app_name1.setTextColor(Color.parseColor("#fbfbfb"));


            ImageView add_icon= new ImageView(context);
            add_icon.setImageResource(R.drawable.add_icon);

            add_icon.setPadding(w/100,w/100,w/100,w/100);

            LinearLayout.LayoutParams layoutParams3= new LinearLayout.LayoutParams((w*10)/100,(w*6)/100);
            add_icon.setLayoutParams(layoutParams3);

            collLay.addView(app_name1);
            collLay.addView(add_icon);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(getResources().getColor(R.color.settings_back_light));
            collLay.setBackground(gradientDrawable);

            collLay.setElevation(1f);

            final int pos = i;
            collLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Reloads the saved list first, then refuses a category whose header already
                    // exists by comparing the first two fields of each entry, ignoring case.
                    String headerEntry = TAG_CAT+"//"+collectionNamesArray.get(pos);

                    categoryApps.clear();
                    categoryApps.addAll(arrayHelper.getArray(MAIN_CAT_LIST));

                    for (int z=0;z<categoryApps.size();z++){
                        String data = categoryApps.get(z);
                        String[] split = data.split("//");
                        if((split[0]+"//"+split[1]).equalsIgnoreCase(headerEntry)){
                            Toast.makeText(context, context.getString(R.string.category_already_added), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    ArrayList<String> pack_list=new ArrayList<>();
                    pack_list.clear();
                    // The asset name is the lowercased name with spaces removed plus ".txt", while
                    // the header keeps the spaces. A name "Two Words" reads "twowords.txt" and
                    // creates header "CAT_NAME//two words".
                    String file = collectionNamesArray.get(pos).toLowerCase().replace(" ","");
                    String file1 = file.toLowerCase()+".txt";
                    String filecontent = LoadData(file1);
                    String[] apps = filecontent.split(",");
                    for(int k=0;k<apps.length;k++){
                        pack_list.add(apps[k]);
                    }
                    getAppsFromAllPackages(context,collectionNamesArray.get(pos).toLowerCase(),pack_list,collectionDialog);

                }
            });


            ly.addView(collLay);
        }



        // Turns the recent section on only if it is off; otherwise it just reports that the
        // section is already added.
        recentAppsBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Constants.isShowRecentApps(context)) {
                    Constants.setShowRecentApps(context, true);
                    Toast.makeText(context, context.getString(R.string.category_added), Toast.LENGTH_SHORT).show();
                    loadFragment();
                    collectionDialog.dismiss();
                }else {
                    Toast.makeText(context, context.getString(R.string.category_already_added), Toast.LENGTH_SHORT).show();
                }
            }
        });
        newCategoryBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectionDialog.dismiss();
                Dialog dialog = new Dialog(context);
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                dialog.setContentView(linearLayout);


                linearLayout.setPadding(w*5/100,w*5/100,w*5/100,w*5/100);

                EditText editText = new EditText(context);
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams((w*60)/100, ViewGroup.LayoutParams.WRAP_CONTENT);
                editText.setLayoutParams(layout);

                linearLayout.setBackgroundColor(WallpaperChangeColorListener.getWallpaperPrimeColor(255,0.5f,context.getColor(R.color.settings_back_dark)));

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(WallpaperChangeColorListener.getWallpaperPrimeColor(255,0.4f,context.getColor(R.color.settings_back_light)));
                gradientDrawable.setCornerRadius(w*4/100);
                editText.setBackground(gradientDrawable);
                editText.setPadding(w*3/100,w*3/100,w*3/100,w*3/100);
                editText.setHint(context.getString(R.string.collection_name));

                TextView addButton = new TextView(context);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((w*60)/100, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams2.setMargins(0,w*5/100,w*3/100,w*3/100);
                addButton.setLayoutParams(layoutParams2);


                addButton.setText(getString(R.string.add_collection));
                addButton.setGravity(Gravity.CENTER);
                addButton.setPadding(w*3/100,w*3/100,w*3/100,w*3/100);
                addButton.setBackgroundColor(WallpaperChangeColorListener.getWallpaperPrimeColor(255,0.7f,context.getColor(R.color.settings_back_light)));

                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A non-empty name that is not exactly one of the predefined names
                        // (case-sensitive) is appended as a new header and saved. pos is the list
                        // size right after, the index just past the new header, so the picker
                        // inserts the chosen apps after it. A list of 6 becomes 7, with the header
                        // at 6 and pos 7.
                        if(editText.length()>0){

                            if(!collectionNamesArray.contains(editText.getText().toString())) {
                                categoryApps.add(TAG_CAT+"//"+editText.getText().toString());
                                new ArrayHelper(context).saveArray(MAIN_CAT_LIST, categoryApps);
                                int pos = categoryApps.size();
                                loadFragment();
                                addAppsToCCategory(editText.getText().toString(),pos);

                                dialog.dismiss();
                            }else {
                                Toast.makeText(context, "Please choose a different name", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });

                linearLayout.addView(editText);
                linearLayout.addView(addButton);

                dialog.show();
            }
        });


        collectionDialog.show();
    }



    /**
     * Builds one tile, 41% by 15% of screen width, with a label and a dark add icon; callers
     * attach the click handler.
     */
    LinearLayout getNamesBlock(String name){

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams((w*41)/100,(w*15)/100);

        layoutParams1.setMargins(w/100,w/100,w/100,w/100);
        linearLayout.setLayoutParams(layoutParams1);

        TextView app_name1 = new TextView(context);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((w*30)/100, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.setMargins(0,w/100,0,w/100);
        app_name1.setLayoutParams(layoutParams2);
        app_name1.setTypeface(Constants.getTypeface(context));
        app_name1.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
        app_name1.setMaxLines(1);
        app_name1.setEllipsize(TextUtils.TruncateAt.END);
        app_name1.setPadding(w*3/100,w*3/100,w*3/100,w*3/100);
        app_name1.setText(name);
        app_name1.setTextColor(Color.parseColor("#111111"));
        linearLayout.addView(app_name1);

        ImageView add_icon= new ImageView(context);
        add_icon.setImageResource(R.drawable.add_icon_black);
        linearLayout.setBackgroundResource(R.drawable.custom_input_2);
        linearLayout.setElevation(1f);
        add_icon.setPadding(w/100,w/100,w/100,w/100);

        LinearLayout.LayoutParams layoutParams3= new LinearLayout.LayoutParams((w*10)/100,(w*6)/100);
        add_icon.setLayoutParams(layoutParams3);
        linearLayout.addView(add_icon);


        return linearLayout;
    }

    /**
     * POSTs a multipart form field "category" to the URL given as the first execute argument, then
     * turns the JSON reply into a new category on the main thread. The reply must hold "error",
     * "message" and "social_pakageid", or parsing stops with a logged JSONException. A network
     * failure yields null and nothing more happens. onPreExecute clears the shared hashSet and
     * tempList.
     */
    public class HttpGetRequest extends AsyncTask<String, Void, String> {

        OkHttpClient client = new OkHttpClient();
        String category ;
        public HttpGetRequest(String category) {

            this.category = category;
        }



        @Override
        protected String doInBackground(String... params) {

                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("category", category);
                MultipartBody requestBody = builder.build();

                Request.Builder builder1 = new Request.Builder();
                builder1.url(params[0]);
                builder1.post(requestBody);
                Request request = builder1.build();


                try {
                    Response response = client.newCall(request).execute();
                    return response.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            cal++;

            if (result == null) {
                return;
            }

            Log.e("server_result",result);

            JSONObject jsonObject;
            try {

                jsonObject = new JSONObject(result);
                jsonObject.getString("error");
                jsonObject.getString("message");

                JSONArray jsonArray = jsonObject.getJSONArray("social_pakageid");
                if (jsonArray != null) {
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        String pName =object.getString("packageid");
                        Log.e("category_from_server",pName);

                        // Only installed packages are kept, and hashSet collapses duplicates.
                        if(!Constants.isPackageExisted(context,pName))
                            continue;
                        hashSet.add(pName);
                    }

                    // Shows a dialog whose text field receives every returned package id, each
                    // prefixed by a comma, installed or not.
                    Dialog dialog= new Dialog(context);
                    dialog.show();
                    dialog.setContentView(R.layout.dummy_box);

                    EditText editText = dialog.findViewById(R.id.dummy_edit);
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        String pName =object.getString("packageid");
                        editText.setText(editText.getText()+","+pName);
                    }

                    // Same append rule as getAppsFromAllPackages: a header and then one entry per
                    // installed package, added at the end of categoryApps, saved and redrawn.
                    if(hashSet.size() == 0){
                        Toast.makeText(context, R.string.no_apps_found_cat, Toast.LENGTH_SHORT).show();
                    }else {
                        ArrayList<String> apps_list = new ArrayList<>();
                        apps_list.addAll(hashSet);
                        tempList.add(TAG_CAT+"//"+category);
                        for(int i=0;i<apps_list.size();i++){
                            String ps = apps_list.get(i);
                            tempList.add(TAG_PACK+"//"+ps+"//"+category);
                        }
                        categoryApps.addAll(tempList);
                        new ArrayHelper(context).saveArray(MAIN_CAT_LIST, categoryApps);

                        loadFragment();
                    }

                }

            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            hashSet.clear();
            tempList.clear();

        }
    }

    /**
     * Filters candidate package names to installed ones, then appends a header and one entry per
     * package to the end of categoryApps. It then saves, dismisses the dialog if showing and
     * redraws. Duplicates collapse in hashSet, whose iteration order is unspecified, so app order
     * need not match the input. For "music" with input ["p1", "p2", "p1"] and only p1 installed,
     * it adds "CAT_NAME//music" and "APP_PACK//p1//music". With no installed match only a toast
     * appears and no header is added.
     */
    public void getAppsFromAllPackages(Context context,String cat_name, ArrayList<String> apps_list, Dialog dialog){
        hashSet.clear();
        tempList.clear();
        for (int i=0;i<apps_list.size();i++){
            String pName = apps_list.get(i);

            if(!Constants.isPackageExisted(context,pName))
                continue;
            hashSet.add(pName);
        }

        if(hashSet.size() == 0){
            Toast.makeText(context, R.string.no_apps_found_cat, Toast.LENGTH_SHORT).show();
        }else {
            ArrayList<String> apps_lists = new ArrayList<>();
            apps_lists.addAll(hashSet);


            tempList.add(TAG_CAT+"//"+cat_name);

            for(int i=0;i<apps_lists.size();i++){
                String ps = apps_lists.get(i);
                tempList.add(TAG_PACK+"//"+ps+"//"+cat_name);
            }
            categoryApps.addAll(tempList);

            ArrayHelper arrayHelper = new ArrayHelper(context);
            arrayHelper.saveArray(MAIN_CAT_LIST, categoryApps);

            Toast.makeText(context, context.getString(R.string.category_added), Toast.LENGTH_SHORT).show();

            if(dialog!=null)
                if(dialog.isShowing())
                    dialog.dismiss();

            loadFragment();
        }

    }
    /**
     * Scratch collections shared by getAppsFromAllPackages and HttpGetRequest; each clears them
     * before use.
     */
    HashSet<String> hashSet = new HashSet<>();
    ArrayList<String> tempList = new ArrayList<>();


}
