/*
 * Shows an app drawer: a vertical list of lettered sections, each holding its own nested list or
 * four-column grid of apps, under a header with an edit button, a list/grid toggle, a search bar
 * and an app-count title. Views, lists, adapters and touch state sit in static fields, so the
 * adapters, the receivers and HomeFragment can all reach them. onCreate registers three local
 * broadcast receivers that reload packages, restyle and rebuild the adapter, or refresh the list.
 * onCreateView binds the views and runs the same steps once, and onDestroy unregisters the
 * receivers. Holding an app row for 500 ms opens a pop-up, while a quicker release launches the
 * app.
 */
package zennotec.launcher.jarvis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.jarvis.recievers.MyNotificationService;
import zennotec.launcher.jarvis.recievers.WallpaperChangeColorListener;
import zennotec.launcher.jarvis.utils.LaunchApp;
import zennotec.launcher.jarvis.utils.PInfo;
import zennotec.launcher.jarvis.utils.Section;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.snackbar.Snackbar;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Must be attached before onCreate runs, because onCreate registers receivers through the context
 * captured in onAttach.
 */
public class AllAppsFragment extends Fragment {
    /**
     * Held statically so the adapters, the receivers and other screens reach the current views.
     * Each onCreateView replaces them with the newly inflated ones.
     */
    public static ConstraintLayout mainLay;
    public static IndexFastScrollRecyclerView recyler_view;
    public static RoundedImageView list_grid_img;
    public static ImageView options_image, search_icon, top_line_all_apps;
    public static RelativeLayout search_lay, pr_lay;
    /**
     * Set in onAttach. applyChanges checks that it is non-null before touching any view.
     */
    Context context;
    /**
     * Screen width and height in pixels, read in onCreateView. Most sizes below are percentages of
     * these: on a 1080-pixel-wide screen, w * 13 / 100 gives 140 pixels after integer division.
     */
    int w, h;
    Typeface typeface;
    public static TextView all_apps_text, search_text;
    String iconPackStr, themeName;
    /**
     * Each SectionRecyclerAdapter built here keeps this same list reference, so assigning a new
     * list object leaves existing adapters on the old one.
     */
    public static ArrayList<Section> sectionArrayList;
    public static SectionRecyclerAdapter sectionRecyclerAdapter;
    /**
     * appIconSize is a percentage of screen width read from settings, and stays 14 until
     * onCreateView loads it. locationGLobal holds the adapter position of the row touched last.
     */
    public static int appIconSize = 14, locationGLobal;
    /**
     * Raw screen coordinates of the last press. They anchor the pop-up and are the centre of the
     * 25-pixel move tolerance.
     */
    public static float initialX, initialY;
    public static boolean touchedNow;
    /**
     * Package and launch names of the row touched last. oneSecondRunnable reads them when it opens
     * the pop-up, so they must be set before it is posted.
     */
    public static String pNameGlobal = "", lNameGlobal = "";
    /**
     * Reset to an empty list in onCreateView. The count toast, the section snackbar and the search
     * filter all read it.
     */
    public static ArrayList<PInfo> allAppsList;
    /**
     * Created in onCreate. Rows post and remove these runnables on touch, so onCreate must run
     * before any row can be touched.
     */
    public static Handler oneSecondHandler, twoSecondHandler;
    public static Runnable oneSecondRunnable, twoSecondRunnable;
    public static View viewGlobal;
    /**
     * System.currentTimeMillis at press and at release. Their difference decides between a tap and
     * a long press.
     */
    public static long startTime, endtime;
    private Timer timer;
    /**
     * Handles "all_apps_load": refreshes the theme name, reloads packages, then restyles and
     * rebuilds the adapter, in that order.
     */
    private BroadcastReceiver updateUiBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            themeName = Constants.getTheme(context);

            loadPackages();
            applyChanges();

        }
    };

    /**
     * Handles "rearrange_list". The actual work is deferred 500 ms inside reArrangeList.
     */
    private BroadcastReceiver reArrangeList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reArrangeList();

        }
    };

    /**
     * Handles "apply_changes_all_apps" by restyling and rebuilding the adapter, without reloading
     * packages.
     */
    private BroadcastReceiver applychanges = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyChanges();

        }
    };

    public static void loadMostRecentApps(final Context context, final boolean elseStatements) {
    }

    /**
     * The search rule of the drawer filter and of global search.
     */
    public static boolean matchesSearch(PInfo app, CharSequence keyword) {
        // Keywords of three or more characters match anywhere in the name, and shorter ones only
        // at the start, both ignoring case. For example, "ma" matches "Maps" but not "Gmail",
        // while "mai" matches "Gmail". An empty keyword matches every app, since every name starts
        // with "".
        if (keyword.length() > 2) {
            return app.getAppname().toLowerCase().contains(keyword.toString().toLowerCase());
        } else {
            return app.getAppname().toLowerCase().startsWith(keyword.toString().toLowerCase());
        }
    }

    public static void scaleAnimate(View view, float fromX, float toX, float fromY, float toY) {

        // The pivot is the centre of the view (0.5 of its own width and height) and the animation
        // lasts 300 ms. Fill-after keeps the end scale, so a shrink to 0.95 stays until a reverse
        // call from 0.95 back to 1.
        ScaleAnimation scale = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(300);
        scale.setFillAfter(true);
        scale.setFillEnabled(true);
        view.startAnimation(scale);


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because onCreate needs it to register the receivers.
        this.context = context;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Each receiver registered here is unregistered in onDestroy through the same instance, so
        // these fields must not be reassigned in between.
        LocalBroadcastManager.getInstance(context).
                registerReceiver(updateUiBroadcast, new IntentFilter("all_apps_load"));
        LocalBroadcastManager.getInstance(context).
                registerReceiver(reArrangeList, new IntentFilter("rearrange_list"));
        LocalBroadcastManager.getInstance(context).
                registerReceiver(applychanges, new IntentFilter("apply_changes_all_apps"));

        // The no-argument Handler binds to the looper of the calling thread, which here is the
        // main thread, so the posted runnables run on the UI thread.
        oneSecondHandler = new Handler();

        oneSecondRunnable = new Runnable() {
            @Override
            public void run() {


                // The runnable can fire after the fragment detaches; getActivity is then null and
                // the pop-up is skipped. It reads the row globals as they are when it runs, not as
                // they were when it was posted.
                if (getActivity() != null) {
                    MyPopUpWindow.showPopApp(getActivity(), viewGlobal, locationGLobal, initialX, initialY
                            , pNameGlobal, lNameGlobal, false, false, false);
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.all_apps_frag, container, false);
        // Read before any layout work, since nearly every dimension in this class is a fraction of
        // w or h.
        w = this.getResources().getDisplayMetrics().widthPixels;
        h = this.getResources().getDisplayMetrics().heightPixels;
        iconPackStr = Constants.getIconPackStr(context);
        typeface = Constants.getTypeface(context);
        themeName = Constants.getTheme(context);
        appIconSize = Constants.getHomeAppSize(context);
        search_text = view.findViewById(R.id.search_text);
        mainLay = view.findViewById(R.id.mainLay);
        pr_lay = view.findViewById(R.id.pr_lay);
        recyler_view = view.findViewById(R.id.recyler_view);
        all_apps_text = view.findViewById(R.id.all_apps_text);
        list_grid_img = view.findViewById(R.id.list_grid_img);
        // Corner radius is 5% of width, for example 54 pixels on a 1080-pixel-wide screen.
        list_grid_img.setCornerRadius(w * 5 / 100);
        options_image = view.findViewById(R.id.options_image);
        search_icon = view.findViewById(R.id.search_icon);
        search_lay = view.findViewById(R.id.search_lay);
        top_line_all_apps = view.findViewById(R.id.top_line_all_apps);
        // Fresh lists for each view creation. Adapters made after this point share
        // sectionArrayList.
        allAppsList = new ArrayList<PInfo>();
        sectionArrayList = new ArrayList<Section>();
        options_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shrinks to 0.7 over 100 ms, then grows back to 0.8 and opens the pop-up for this
                // button, passing 3% of width and 6% of height.
                options_image.animate().scaleX(0.7f).scaleY(0.7f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        options_image.animate().scaleX(0.8f).scaleY(0.8f);

                        if (getActivity() != null) {
                            MyPopUpWindow.showAllAppsPopUp(getActivity(), v, w *3/ 100, h * 6 / 100);
                        }


                    }
                }).setDuration(100);


            }
        });


        search_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dims to half alpha for 50 ms and restores it. Then, if HomeFragment has a
                // sliding layout, it collapses the panel and opens the top view; otherwise only
                // the flash happens.
                search_lay.animate().alpha(0.5f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        search_lay.animate().alpha(1).setDuration(50);

                        // dragTopLayout is used without its own null check, so it must exist
                        // whenever sliding_layout does.
                        if (HomeFragment.sliding_layout != null) {
                            HomeFragment.sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            HomeFragment.dragTopLayout.openTopView(true);
                        }

                    }
                }).setDuration(50);


            }
        });
        list_grid_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the stored grid setting and swaps in an adapter built for the new mode.
                // removeAllViews first drops the rows of the old adapter.
                list_grid_img.animate().scaleX(0.7f).scaleY(0.7f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        list_grid_img.animate().scaleX(0.8f).scaleY(0.8f);
                        // If the drawer is in grid mode now, it switches to list: it saves false,
                        // shows the list icon and builds a non-grid adapter; the else branch does
                        // the reverse. A colour filter belongs to a drawable, so each newly set
                        // image is tinted again.
                        if (Constants.isGridMode(context)) {
                            Constants.setAllAppsMode(context, false);
                            list_grid_img.setImageResource(R.drawable.list_icon);
                            list_grid_img.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
                            recyler_view.removeAllViews();
                            sectionRecyclerAdapter = new SectionRecyclerAdapter(context, sectionArrayList, false);

                            recyler_view.setAdapter(sectionRecyclerAdapter);

                        } else {
                            list_grid_img.setImageResource(R.drawable.grid_icon);
                            list_grid_img.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
                            Constants.setAllAppsMode(context, true);
                            recyler_view.removeAllViews();
                            sectionRecyclerAdapter = new SectionRecyclerAdapter(context, sectionArrayList, true);

                            recyler_view.setAdapter(sectionRecyclerAdapter);

                        }


                    }
                }).setDuration(100);


            }
        });
        all_apps_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the size of allAppsList, not the number of rows currently visible.
                Toast.makeText(context, allAppsList.size() + " apps", Toast.LENGTH_SHORT).show();
            }
        });
        // Order matters: packages load first, then applyChanges builds the adapter that
        // reArrangeList notifies 500 ms later.
        loadPackages();
        applyChanges();
        reArrangeList();
        loadMostRecentApps(context, false);


        // Lets the sliding panel pass scroll gestures to this list. It is skipped when
        // HomeFragment has no panel yet.
        if (HomeFragment.sliding_layout != null) {
            HomeFragment.sliding_layout.setScrollableView(recyler_view);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregisters the same three instances that onCreate registered.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updateUiBroadcast);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(reArrangeList);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(applychanges);

        super.onDestroy();
    }

    void loadPackages() {
        // Any value getPackages returns is dropped; the call is made only for its effects.
        new PInfo().getPackages(context);

    }

    void applyChanges() {
        // Guards against a receiver firing while the fragment is detached. Everything below
        // assumes the view fields were bound by onCreateView.
        if (context != null && isAdded()) {
            appIconSize = Constants.getHomeAppSize(context);
            themeName = Constants.getTheme(context);
            typeface = Constants.getTypeface(context);
            search_text.setTextColor(Color.parseColor("#fbfbfb"));


            // Thin header rule, 88% of width wide and h / 300 tall, for example 6 pixels on a
            // 1920-pixel-high screen.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w * 88 / 100, h / 300);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            top_line_all_apps.setLayoutParams(params);
            params.setMargins(0, h * 3 / 100, 0, 0);

            top_line_all_apps.setBackgroundColor(Constants.getColor2(context));
            top_line_all_apps.getBackground().setColorFilter(Constants.getColor2(context),PorterDuff.Mode.MULTIPLY);

            all_apps_text.setBackground(Constants.getShape3Drawable(context, Constants.getShape3String(context)));
            all_apps_text.setTextColor(Constants.getColor2(context));
            // Title box is 30% of width by 4% of height, centred, with a top margin of 1% of
            // height.
            RelativeLayout.LayoutParams layLayoutParam = new RelativeLayout.LayoutParams(w * 30 / 100, h * 4 / 100);

            layLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layLayoutParam.setMargins(0, h / 100, 0, 0);
            all_apps_text.setLayoutParams(layLayoutParam);
            all_apps_text.setTextColor(Constants.getColor2(context));


            options_image.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
            list_grid_img.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
            // Edit button: a square 13% of width, pinned to the start edge with a 2% margin.
            // Padding of 3% on every side leaves about 7% of width for the icon.
            RelativeLayout.LayoutParams options_imageParam = new RelativeLayout.LayoutParams(w * 13 / 100, w * 13 / 100);
            options_imageParam.addRule(RelativeLayout.ALIGN_PARENT_START);
            options_imageParam.setMargins(w *2/ 100, 0, 0, 0);
            options_image.setLayoutParams(options_imageParam);
            options_image.setBackground(Constants.getShape4Drawable(context, Constants.getShape4String(context)));
            // The image is set before tinting, because a filter on the old drawable does not carry
            // over to the new one.
            options_image.setImageResource(R.drawable.baseline_edit_24);
            options_image.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
            options_image.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
            // The list/grid toggle mirrors the edit button, pinned to the end edge instead.
            RelativeLayout.LayoutParams moreLayoutParam = new RelativeLayout.LayoutParams(w * 13 / 100, w * 13 / 100);

            moreLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_END);
            moreLayoutParam.setMargins(0, 0, w * 2/ 100, 0);
            list_grid_img.setLayoutParams(moreLayoutParam);


            list_grid_img.setBackground(Constants.getShape4Drawable(context, Constants.getShape4String(context)));
            // The add icon set here is replaced by the grid or list icon as soon as a section row
            // binds in SectionRecyclerAdapter.
            list_grid_img.setImageResource(R.drawable.add_icon);
            list_grid_img.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
            list_grid_img.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);


            all_apps_text.setTypeface(Constants.getTypeface(context));
            search_text.setTypeface(typeface);


            // Search bar: a near-black fill, a corner radius of 5% of width, and a stroke w / 200
            // wide in the accent colour passed through manipulateColor with 0.6.
            GradientDrawable back2 = new GradientDrawable();
            back2.setStroke(w / 200, Constants.manipulateColor(Constants.getColor2(context), 0.6f));
            back2.setColor(Color.parseColor("#111111"));
            back2.setCornerRadius(w * 5 / 100);
            search_lay.setBackground(back2);


            // The right padding equals the index bar width (5% of w), so rows do not run under the
            // letter bar.
            recyler_view.setIndexbarWidth(w * 5 / 100);
            recyler_view.setPadding(0, h * 2 / 100, w * 5 / 100, w * 3 / 100);


            recyler_view.setIndexbarMargin(0f);
            recyler_view.setIndexBarCornerRadius(0);
            recyler_view.setIndexBarTransparentValue(0);
            recyler_view.setIndexBarStrokeVisibility(false);
            recyler_view.setIndexTextSize(14);
            recyler_view.setPreviewTextSize(100);
            if(Constants.getTheme(context).equalsIgnoreCase("")){
                recyler_view.setPreviewColor("#99000000");
            }
            else {
                recyler_view.setPreviewColor("#99000000");
            }

            // The letter index bar is shown only when isAlphaOrDate is true.
            if (Constants.isAlphaOrDate(context)) {
                recyler_view.setIndexBarVisibility(true);
            } else {
                recyler_view.setIndexBarVisibility(false);
            }
            // The old adapter is detached and its child views are cleared. A new adapter in the
            // saved mode is then built over the shared section list.
            recyler_view.setAdapter(null);
            boolean gridMode = Constants.isGridMode(context);
            recyler_view.removeAllViews();
            search_text.setBackground(null);

            sectionRecyclerAdapter = new SectionRecyclerAdapter(context, sectionArrayList, gridMode);
            recyler_view.setAdapter(sectionRecyclerAdapter);
            // Sections always stack vertically. The grid or list choice only applies inside each
            // section's nested list.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyler_view.setLayoutManager(layoutManager);


            recyler_view.setIndexBarColor("#00000000");
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyler_view.getContext(),
                    layoutManager.getOrientation());


            // Once per list view: applyChanges runs again on every install, notification and icon edit.
            if (recyler_view.getItemDecorationCount() == 0) {
                recyler_view.addItemDecoration(dividerItemDecoration);
            }


        }
    }


    void reArrangeList() {

        // After 500 ms it reloads packages, sets the index-bar visibility and notifies the adapter
        // of a data change. sectionRecyclerAdapter must already exist, which applyChanges ensures
        // when it runs first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPackages();

                if (Constants.isAlphaOrDate(context)) {
                    recyler_view.setIndexBarVisibility(true);
                } else {
                    recyler_view.setIndexBarVisibility(false);
                }

                sectionRecyclerAdapter.notifyDataSetChanged();

            }
        }, 500);


    }

    /**
     * Outer adapter with one row per Section: a title plus a nested RecyclerView of that section's
     * apps. As a SectionIndexer it feeds labels and positions to the fast-scroll letter bar.
     */
    public class SectionRecyclerAdapter extends RecyclerView.Adapter<SectionRecyclerAdapter.ViewHolder> implements SectionIndexer {
        private Context context;
        private boolean isGridMode;
        private ArrayList<Section> sectionArrayList;
        /**
         * Position of the first section for each label, in the same order as the labels returned
         * by getSections.
         */
        private ArrayList<Integer> mSectionPositions;

        public SectionRecyclerAdapter(Context context, ArrayList<Section> sectionArrayList, boolean isGridMode) {

            this.context = context;
            this.sectionArrayList = sectionArrayList;
            this.isGridMode = isGridMode;


        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_row, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // section and sectionPInfo are captured by the title's click listener, so each bound
            // row reports its own counts.
            Section section = sectionArrayList.get(position);
            final ArrayList<PInfo> sectionPInfo = section.getSectionPInfo();
            String sectionName = section.getSectionName();

            holder.sectionName.setText(sectionName);

            holder.sectionName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int totalApps = allAppsList.size();
                    String sectionName = section.getSectionName();
                    int totalAppsInSectionInt = sectionPInfo.size();

                    // Builds text of the form "<all apps> - 120  <total apps in> M - 7" from the
                    // two string resources and lowercases it. The snackbar is anchored on mainLay.
                    String sectionStr = getString(R.string.total_apps_in) + " " + sectionName;

                    String TotalText = context.getString(R.string.all_apps_str) + " - " + totalApps + "  " + sectionStr + " - " + totalAppsInSectionInt;
                    Snackbar snackbar = Snackbar.make(mainLay, TotalText.toLowerCase(), Snackbar.LENGTH_SHORT);
                    snackbar.show();


                    snackbar.setBackgroundTint(WallpaperChangeColorListener.getWallpaperPrimeColor(220, 0.6f, Color.parseColor("#222222")));
                    snackbar.setTextColor(Color.parseColor("#fbfbfb"));

                }
            });

            // A new child adapter is made on each bind, using the mode this outer adapter was
            // built with.
            final ChildRecyclerAdapter childRecyclerAdapter = new ChildRecyclerAdapter(context, sectionPInfo, isGridMode);
            holder.childRecylerview.removeAllViews();

            // The layout manager follows the setting as read now, while the child adapter's row
            // layout follows isGridMode. The two agree as long as the adapter is rebuilt whenever
            // the setting changes, as the toggle and applyChanges do.
            if (Constants.isGridMode(context)) {

                list_grid_img.setImageResource(R.drawable.grid_icon);
                list_grid_img.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
                // Four apps per row in grid mode.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);

                holder.childRecylerview.setLayoutManager(gridLayoutManager);
            } else {
                list_grid_img.setImageResource(R.drawable.list_icon);
                list_grid_img.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

                holder.childRecylerview.setLayoutManager(linearLayoutManager);

            }

            holder.childRecylerview.setAdapter(childRecyclerAdapter);


        }

        @Override
        public int getItemCount() {
            return sectionArrayList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView sectionName;
            public RecyclerView childRecylerview;

            public ViewHolder(View view) {
                super(view);

                sectionName = view.findViewById(R.id.section_title_text);
                childRecylerview = view.findViewById(R.id.child_recyclerview);

                sectionName.setTypeface(Constants.getTypeface(context));
            }
        }

        @Override
        public Object[] getSections() {
            // Adds one label per distinct uppercased section name and records the position of the
            // section where it first appears. An empty name adds "##" each time it occurs. For
            // example, names "a", "B", "a" give labels A and B with positions 0 and 1, and the
            // third section is skipped. With no sections, the label array and mSectionPositions
            // are both empty.
            List<String> sections = new ArrayList<>(26);
            mSectionPositions = new ArrayList<>(26);


            if (sectionArrayList != null && sectionArrayList.size() > 0) {
                for (int i = 0, size = sectionArrayList.size(); i < size; i++) {
                    String section = sectionArrayList.get(i).getSectionName();
                    if (section.length() > 0) {
                        String sectionFirstLetter = section.toUpperCase();
                        if (!sections.contains(sectionFirstLetter)) {
                            sections.add(sectionFirstLetter);
                            mSectionPositions.add(i);
                        }
                    } else {

                        sections.add("##");
                        mSectionPositions.add(i);
                    }
                }
                return sections.toArray(new String[0]);
            } else
                return new String[0];

        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Reads the positions filled by getSections, so getSections must have run first, and
            // sectionIndex must be below the number of labels it returned.
            return mSectionPositions.get(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int i) {
            return 0;
        }
    }

    /**
     * Inner adapter for one section's apps. It inflates a grid cell or a list row according to
     * isGridMode, and it also supplies a name filter.
     */
    public class ChildRecyclerAdapter extends RecyclerView.Adapter<ChildRecyclerAdapter.MyViewHolder> implements Filterable {
        boolean isGridMode = true;
        private Context context;
        private ArrayList<PInfo> appsList;

        public ChildRecyclerAdapter(Context context, ArrayList<PInfo> appsList, boolean isGridMode) {
            this.context = context;
            this.appsList = appsList;
            this.isGridMode = isGridMode;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            View itemView = null;
            if (isGridMode) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_apps_single, parent, false);
            } else {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_single_linear, parent, false);
            }


            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Binding uses only the icon and the app name. The touch listener reads the package
            // and launch names again when a touch happens.
            final PInfo app = appsList.get(position);
            final String pname = app.getPname();
            app.getLaunchName();


            holder.app_icon.setImageDrawable(app.getIcon());
            holder.app_name.setText(app.getAppname());
            holder.notiIcon.setVisibility(View.GONE);
            // The badge shows only when the package name is in
            // MyNotificationService.notiCountsList. It is set both ways on every bind because
            // holders are recycled between apps.
            if (MyNotificationService.notiCountsList.contains(pname)) {
                holder.notiIcon.setVisibility(View.VISIBLE);
            } else {
                holder.notiIcon.setVisibility(View.GONE);
            }


            // Returning true consumes every event, so this listener alone handles both tap and
            // long press on the row.
            holder.single_list.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    // Written on every event, moves included, so a pending pop-up targets the row
                    // under the latest touch.
                    pNameGlobal = app.getPname();
                    lNameGlobal = app.getLaunchName();
                    locationGLobal = position;
                    viewGlobal = holder.single_list;

                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) { //ACTION DOWN == TOUCH
                         startTime = System.currentTimeMillis();
                         touchedNow = true;

                        scaleAnimate(holder.single_list, 1, 0.95f, 1, 0.95f);
                        // touchedNow was set to true just above, so this branch always runs on
                        // ACTION_DOWN and schedules the pop-up. A release within 500 ms, a move
                        // beyond 25 px or a cancel removes it again.
                        if (touchedNow) {
                            touchedNow = false;


                            // show the app pop-up if the touch is held for 500 ms
                            oneSecondHandler.postDelayed(oneSecondRunnable, 500);

                        }
                        // Recorded right after the pop-up is posted and well before it can run, so
                        // the pop-up opens at the press point.
                        initialY = motionEvent.getRawY();
                        initialX = motionEvent.getRawX();


                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) { //ACTION UP == LIFT FINGER

                         touchedNow = false;
                         endtime = System.currentTimeMillis();

                        long elapsedTime = endtime - startTime;

                        // A release within 500 ms counts as a tap: the pending pop-up is removed
                        // and the app is launched. Example: down at 1000 ms and up at 1400 ms
                        // gives 400 ms, which launches the app.
                        if (elapsedTime < 500) {

                            oneSecondHandler.removeCallbacks(oneSecondRunnable);


                            scaleAnimate(holder.single_list, 0.95f, 1, 0.95f, 1);

                            LaunchApp.launcheActivity(context, app.getPname(), app.getLaunchName(), null, view);
                        }
                        if (elapsedTime < 1200) {
                            twoSecondHandler.removeCallbacks(twoSecondRunnable);
                        }


                        // Restores full size on every release whether or not the app launched;
                        // after a tap, the grow animation has already started once above.
                        scaleAnimate(holder.single_list, 0.95f, 1, 0.95f, 1);

                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        float lastX = motionEvent.getRawX(), lastY = motionEvent.getRawY();
                        // A drift of more than 25 raw pixels from the press point on either axis
                        // removes the pending pop-up and restores the row size. Only the pop-up is
                        // affected here; the launch on release still follows the 500 ms rule.
                        if (lastX > initialX + 25) {


                            oneSecondHandler.removeCallbacks(oneSecondRunnable);


                            scaleAnimate(holder.single_list, 0.95f, 1, 0.95f, 1);
                        } else if (lastX < initialX - 25) {


                            oneSecondHandler.removeCallbacks(oneSecondRunnable);


                            scaleAnimate(holder.single_list, 0.95f, 1, 0.95f, 1);

                        } else if (lastY > initialY + 25) {


                            oneSecondHandler.removeCallbacks(oneSecondRunnable);


                            scaleAnimate(holder.single_list, 0.95f, 1, 0.95f, 1);

                        } else if (lastY < initialY - 25) {


                            oneSecondHandler.removeCallbacks(oneSecondRunnable);


                            scaleAnimate(holder.single_list, 0.95f, 1, 0.95f, 1);
                        }


                    }
                    // A cancel, for example when a parent such as the sliding panel takes over the
                    // gesture, removes both pending runnables and restores the row.
                    if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {

                        oneSecondHandler.removeCallbacks(oneSecondRunnable);
                        twoSecondHandler.removeCallbacks(twoSecondRunnable);


                        scaleAnimate(holder.single_list, 0.95f, 1, 0.95f, 1);


                    }


                    return true;
                }
            });


        }

        @Override
        public long getItemId(int i) {

            return super.getItemId(i);
        }


        @Override
        public int getItemCount() {
            return appsList.size();
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        /**
         * Matches against allAppsList, not against this adapter's own list, so results can include
         * apps from any section.
         */
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence keyword) {
                FilterResults filterResults = new FilterResults();
                ArrayList<PInfo> tempList = new ArrayList<PInfo>();

                // Filter runs performFiltering on a worker thread, so this loop reads the shared
                // static list off the UI thread.
                for (PInfo app : allAppsList) {
                    if (matchesSearch(app, keyword)) {
                        tempList.add(app);
                    }

                }

                filterResults.values = tempList;
                filterResults.count = tempList.size();

                return filterResults;


            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // appsList is replaced on every result. notifyDataSetChanged runs only when at
                // least one app matched.
                appsList = (ArrayList<PInfo>) filterResults.values;
                if (filterResults.count > 0) {
                    notifyDataSetChanged();
                }
            }
        };

        /**
         * Sizes and styles are fixed when the holder is created, from the values of w, h,
         * appIconSize and typeface at that moment. A later change shows only on holders created
         * after it.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ShapeableImageView app_icon;
            public TextView app_name, notiIcon;
            public LinearLayout single_list;

            public MyViewHolder(View view) {
                super(view);

                app_icon = view.findViewById(R.id.app_icon);
                app_name = view.findViewById(R.id.app_name);

                single_list = view.findViewById(R.id.single_list);
                notiIcon = view.findViewById(R.id.notiIcon);
                notiIcon.setTextColor(Color.parseColor("#222222"));
                notiIcon.setTypeface(typeface);
                notiIcon.setGravity(Gravity.CENTER);
                app_name.setTypeface(typeface);
                // The icon is a square appIconSize percent of width, for example 14 * 1080 / 100 =
                // 151 pixels, with margins of 1% of width.
                RelativeLayout.LayoutParams shapeableIconParam = new RelativeLayout.LayoutParams(appIconSize * w / 100, appIconSize * w / 100);
                shapeableIconParam.setMargins(w / 100, w / 100, w / 100, w / 100);
                shapeableIconParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                app_icon.setLayoutParams(shapeableIconParam);
                Constants.setAdaptiveShape(context, app_icon);
                app_name.setTextColor(Color.parseColor("#fbfbfb"));

                // The badge sits just right of the icon: its left margin is the icon size plus 1%
                // of width, for example 151 + 10 = 161 pixels. Its bottom margin is appIconSize /
                // 2 in raw pixels, for example 7.
                RelativeLayout.LayoutParams notiIconParam = new RelativeLayout.LayoutParams(Constants.getNotificationSize(context) * w / 100,
                        Constants.getNotificationSize(context) * w / 100);
                notiIconParam.setMargins(appIconSize * w / 100 + w / 100, w / 100,
                        0, appIconSize / 2);
                notiIcon.setLayoutParams(notiIconParam);
                notiIcon.setTextSize(11);
                notiIcon.setBackground(Constants.getNotificationIcon(context));
                // Grid cells get padding of 3% of height below. List rows get padding of 3% of
                // width on the left.
                if (isGridMode) {
                    single_list.setPadding(0, 0, 0, h * 3 / 100);

                } else {
                    single_list.setPadding(w * 3 / 100, 0, 0, 0);
                }


            }
        }
    }







}
