/*
 * Builds the launcher's long-press menus and pickers for apps: a small drawer popup for sorting
 * and for hidden apps, a per-app popup with shortcuts and actions, a bottom sheet of options for a
 * home slot, and a full-screen dialog for choosing the app that fills a home slot. Menu rows come
 * from addItemSettings, and each popup's height is its row count times box_height percent of the
 * screen height. Each popup opens at the touch point and moves left or up when it would run past
 * the screen edge. Only one PopupWindow is tracked, in popupWindowApp, and each new popup
 * dismisses the one still showing. Edits go to the "home_array_new" list through ArrayHelper, or
 * to Constants, and are followed by a MyBroadcast call so the home, drawer or category pages
 * reload.
 */
package zennotec.launcher.jarvis;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.settings.EditIconActivity;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.LauncherUtil;
import zennotec.launcher.jarvis.utils.PInfo;
import zennotec.launcher.jarvis.utils.UninstallActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.imageview.ShapeableImageView;
import com.makeramen.roundedimageview.RoundedImageView;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyPopUpWindow {

    /**
     * Dialog opened by selectHomeApp. It is kept static so the adapter's checkbox handler can
     * dismiss it once the chosen app has been saved. Each selectHomeApp call replaces the
     * reference with a new dialog.
     */
    private static Dialog addAppsDialog;

    /**
     * Whether the package most recently checked is in the locked list. lockApp, showDragDropDialog
     * and showPopApp each set it before choosing between a lock row and an unlock row. Click
     * handlers that run later read it again, so they see whatever the last of those calls stored.
     */
    private static boolean isApplocked ;

    /**
     * Percentage of screen width used for a menu row when addItemSettings gets isSingle false. On
     * a 1080 px wide screen a row is 55*1080/100 = 594 px wide.
     */
    public static int widht =55;

    /**
     * Percentage of screen height given to each menu row. Popups multiply it by their child count
     * to get their own height. At 2340 px tall a row is 6*2340/100 = 140 px, so three rows make
     * 420 px.
     */
    public static int box_height = 6;

    /**
     * The one popup currently tracked. Each show method dismisses a popup that is still showing
     * before storing a new one here. Row click handlers dismiss the popup through this field.
     */
    public static PopupWindow popupWindowApp;
    private static boolean spaceAvailable;

    /**
     * Builds one horizontal menu row: a square icon 7 percent of the screen width wide, then the
     * label in the app typeface at 14 sp. With isSingle the row fills its parent's width, as the
     * bottom-sheet rows do; otherwise it is widht percent of the screen width. Its height is
     * always box_height percent of the screen height, which is what the popups rely on when they
     * size themselves by child count. isRed colours the label red and tints the given drawable
     * with a red multiply filter.
     */
    private static LinearLayout addItemSettings(Activity activitiy,
                                                Drawable drawable,
                                                int text,boolean isRed,boolean isSingle)
    {
        int width = activitiy.getResources().getDisplayMetrics().widthPixels;
        int height = activitiy.getResources().getDisplayMetrics().heightPixels;
        Typeface typeface = Constants.getTypeface(activitiy);
        LinearLayout linearLayout = new LinearLayout(activitiy);
               if(isSingle)
               linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                       , box_height *height /100));
               else
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(widht *width/100, box_height *height /100));
        // The side padding is 3 percent of the screen width, about 32 px on each side of a 1080 px
        // screen. The text margin at 104 adds the same gap between the icon and the label.
        linearLayout.setPadding(3*width/100,0,3*width/100,0);


        ImageView imageView = new ImageView(activitiy);
        LinearLayout.LayoutParams imageparams = new LinearLayout.LayoutParams(width*7/100, width*7/100);
        imageView.setLayoutParams(imageparams);
         imageView.setImageDrawable(drawable);
        TextView textView = new TextView(activitiy);
        LinearLayout.LayoutParams textViewparams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewparams.setMargins(3*width/100,0,0,0);
        textView.setLayoutParams(textViewparams);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        textView.setTypeface(typeface);
        textView.setTextColor(Color.parseColor("#FBFBFB"));
        linearLayout.addView(imageView);
        linearLayout.addView(textView);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        if(isRed)
        {
            textView.setTextColor(Color.RED);
            imageView.getDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);

        }
        return linearLayout;
    }

    /**
     * Builds a thin, translucent separator placed between bottom-sheet rows. It spans the full
     * width and is width/300 px tall, which is 3 px on a 1080 px screen. It has a left margin and
     * a bottom margin of 5 percent of the screen width.
     */
    private static View lineView(Context context)
    {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        View view = new View(context);
        view.setBackgroundColor(Color.parseColor("#90fbfbfb"));
        LinearLayout.LayoutParams buttonparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width /300);
        buttonparams.setMargins(width *5 /100, 0,0, width *5/100);
        view.setLayoutParams(buttonparams);
        return view;
    }

    /**
     * Toggles the lock on package pname. The current state is read from the locked list into
     * isApplocked. A locked app is unlocked with no further check. Locking needs
     * Constants.isItemPurchased; without it only the purchase dialog is shown and nothing changes.
     */
    private static void lockApp(Context context,String pname)
    {
        if( Constants.getLockedList(context).contains(pname))
            isApplocked = true;
        else
            isApplocked = false;

        if(isApplocked)
        {
            Constants.unlockApp(context,pname);
        }
        else {
            if (Constants.isItemPurchased(context)) {
                Constants.addApptoLock(context, pname);
            } else {
                Constants.showPrimeDialog(context);

            }
        }
    }

    /**
     * Stores the drawer order: true for alphabetical, false for install date. It then sends the
     * local "rearrange_list" broadcast. The setting is written before the broadcast, so a receiver
     * that re-sorts on it reads the new value.
     */
    private static void rearrageList(Context context,boolean isAlphabatic)
    {
        if(isAlphabatic)
        {
            Constants.setAlphaOrDate(context,true);
        }
        else
        {
            Constants.setAlphaOrDate(context,false);

        }

        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("rearrange_list");
        // LocalBroadcastManager delivers only to receivers registered in this app's process, with
        // no system-wide broadcast.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * location is the home slot that the chosen app will fill and is passed to the adapter.
     * If the app list is not loaded yet, the dialog opens with no adapter.
     */
    public static void selectHomeApp(Context context,int location,boolean isQuickSettings)
    {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        String iconPackStr = Constants.getIconPackStr(context);
        // A new Dialog is created on every call and stored in the static field, replacing any
        // earlier reference. The adapter's handler later dismisses the dialog through that field.
        addAppsDialog = new Dialog(context);
        addAppsDialog.setContentView(R.layout.home_app_select_dialog);
        if (addAppsDialog.getWindow() != null) {
            // The window is set to the full display size in pixels, so the list covers the screen.
            addAppsDialog.getWindow().setLayout(width, height);
        }
        IndexFastScrollRecyclerView recyclerView = addAppsDialog.findViewById(R.id.recyler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the drawer's own list object, not a copy, so the picker shows the same
        // apps in the same order as the drawer.
        if (AllAppsFragment.allAppsList != null) {
            RecyclerView.Adapter adapter;

               // Both branches build the same adapter. They differ only in the quick-settings flag
               // passed as the last argument.
               if(isQuickSettings)
               {
                   adapter = new AllAppsAdapter(context, AllAppsFragment.allAppsList, iconPackStr, location,true);

               }
               else
                   adapter = new AllAppsAdapter(context, AllAppsFragment.allAppsList, iconPackStr, location,false);

            recyclerView.setAdapter(adapter);
        }
        addAppsDialog.show();
    }

    /**
     * Shows the drawer's options popup at touch point (x, y) with three rows: alphabetical order,
     * order by last install, and the hidden-app list. The popup is 45 percent of the screen width
     * wide and three rows tall. Example on a 1080 by 2340 screen with a touch at (800, 2100): 800
     * + 432 = 1232 is past 1080, so the popup starts at x 368. 2100 + 420 = 2520 is past 2340, so
     * it starts at y 1680.
     */
    public static void showAllAppsPopUp(Activity activitiy, View view, float x, float y) {
        int width = activitiy.getResources().getDisplayMetrics().widthPixels;
        int height = activitiy.getResources().getDisplayMetrics().heightPixels;

        Constants.hideKeyboard(activitiy);
        LinearLayout linearLayout = new LinearLayout(activitiy);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#242B35"));
        shape.setCornerRadius(3*width/100);
        linearLayout.setBackground(shape);

        LinearLayout alphabetic_lay = addItemSettings(activitiy,
                ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.atoz,null),
                R.string.alphabetic_arrange,false,false);
        linearLayout.addView(alphabetic_lay);

        LinearLayout last_installed_lay = addItemSettings(activitiy,
                ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.info_icon,null),
                R.string.by_last_installed,false,false);
        linearLayout.addView(last_installed_lay);

        LinearLayout hidden_apps_lay = addItemSettings(activitiy,
                ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.hide_icon_white,null),
                R.string.hidden_apps,false,false);
        linearLayout.addView(hidden_apps_lay);

        ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.recent_apps_icon,null);

        int m_width = width *45/100;
        // The height is computed from the rows already added, here 3 * box_height percent of the
        // screen height. Rows added after this line would not be counted.
        int m_height = linearLayout.getChildCount() * (height * box_height /100);

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(m_width, m_height));

        // The popup is dismissed first, so the hidden-app dialog shows on its own.
        hidden_apps_lay.setOnClickListener(v -> {
            if (popupWindowApp != null) {
                popupWindowApp.dismiss();
            }
            showHiddenApps(activitiy);
        });

        // Both sort rows post their work 100 ms later on a Handler of the current (main) thread.
        // The work dismisses the popup, then saves the order and broadcasts it.
        alphabetic_lay.setOnClickListener(v -> new Handler().postDelayed(() -> {
            if (popupWindowApp != null) {
                popupWindowApp.dismiss();
            }
            rearrageList(activitiy,true);
        },100));

        last_installed_lay.setOnClickListener(v -> new Handler().postDelayed(() -> {
            if (popupWindowApp != null) {
                popupWindowApp.dismiss();
            }
            rearrageList(activitiy,false);
        },100));

        // The scale pivots start at the top-left corner, so the grow animation spreads out from
        // the touch point. The checks below move a pivot when the popup is flipped.
        linearLayout.setPivotX(0);
        linearLayout.setPivotY(0);

        int pop_x = (int) x;
        int pop_y = (int) y;
        // The right-edge test adds 40 percent of the screen width to x. When that passes the
        // screen edge, the popup is drawn that far to the left of the touch instead.
        float x_pop = x  + width *40/100;
        if (x_pop > width) {
            pop_x = (int) (x - width *40/100);
            linearLayout.setPivotX(width);
        }
        // The bottom-edge test uses the popup's real height. On overflow the popup is placed so
        // that its bottom sits at the touch point.
        float y_pop = y  + m_height;
        if (y_pop > height) {
            pop_y = (int) (y - m_height);
            linearLayout.setPivotY(height);
        }
        if (popupWindowApp != null && popupWindowApp.isShowing()) {
            popupWindowApp.dismiss();
        }
        // The last argument makes this popup focusable while it is shown.
        popupWindowApp = new PopupWindow(linearLayout, m_width, m_height, true);
        popupWindowApp.showAtLocation(view, Gravity.TOP | Gravity.START, pop_x, pop_y);

        // The layout starts at zero scale and grows on both axes to full size over 300 ms after it
        // is shown.
        linearLayout.setScaleY(0);
        linearLayout.setScaleX(0);
        linearLayout.animate().scaleX(1).setDuration(300);
        linearLayout.animate().scaleY(1).setDuration(300);
    }

    /**
     * Lists the hidden apps by name; the one chosen leaves the hidden list and the drawer, search
     * and categories reload with it.
     */
    private static void showHiddenApps(Activity activity) {
        ArrayList<String> hidden = Constants.getHiddenAppsList(activity);
        // An empty hidden list ends with a toast and shows no dialog.
        if (hidden.isEmpty()) {
            Toast.makeText(activity, activity.getString(R.string.no_hidden_apps), Toast.LENGTH_SHORT).show();
            return;
        }
        PackageManager pm = activity.getPackageManager();
        // Labels are built in the same order as the hidden list, so the index the dialog reports
        // maps straight back to the package at that index.
        String[] names = new String[hidden.size()];
        for (int i = 0; i < names.length; i++) {
            try {
                names[i] = pm.getApplicationLabel(pm.getApplicationInfo(hidden.get(i), 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // A package that can no longer be found is listed by its package name.
                names[i] = hidden.get(i);
            }
        }
        new AlertDialog.Builder(activity).setTitle(R.string.hidden_apps).setItems(names, (dialog, which) -> {
            // The chosen package is removed from the hidden list first, then the drawer is
            // reloaded, so the reload already includes it.
            Constants.unhideApp(activity, hidden.get(which));
            MyBroadcast.reloadAllApps(activity);
        }).show();
    }

    /**
     * Adapter for the home-slot picker. Each row shows an app's icon, loaded by a background task,
     * its name and a checkbox. Checking the box writes that app into home slot location. The
     * adapter also implements SectionIndexer, so the fast-scroll index can jump by first letter.
     */
    private static class AllAppsAdapter extends RecyclerView.Adapter<AllAppsAdapter.MyViewHolder> implements SectionIndexer {
        private List<PInfo> appsInfos;
        private Context context;
        private String iconPackStr;
        private int location;
        ArrayHelper arrayHelper ;
         Typeface typeface;
        private ArrayList<Integer> mSectionPositions;

        boolean isQuickSettings;

        /**
         * Keeps the list it is given rather than a copy. The ArrayHelper and the typeface are
         * created once per adapter and shared by every row.
         */
        public AllAppsAdapter(Context context, ArrayList<PInfo> appsInfos, String iconPackStr, int location,boolean isQuickSettings) {

            this.appsInfos = appsInfos;
            this.context = context;
            this.iconPackStr = iconPackStr;
            this.location = location;
            arrayHelper = new ArrayHelper(context);
            typeface = Constants.getTypeface(context);
            this.isQuickSettings = isQuickSettings;
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_apps_select_single, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            // The package name and the launch name together identify the activity. Both go into
            // the icon lookup and into the stored slot entry.
            PInfo appInfo = appsInfos.get(position);
            String pname = appInfo.getPname();
            String lname = appInfo.getLaunchName();

            // Each bind starts a new AsyncTask for the icon, while the name is set right away.
            new setImage(context,pname,lname,iconPackStr,holder.app_icon).execute();
            holder.app_name.setText(appInfo.getAppname());

            // The listener is replaced on every bind, so the pname and lname it captures always
            // belong to the row now shown.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if(isChecked) //If an app is selected
                    {
                        // home array entries are stored as "package//launch name"
                        String newAppString_forHome = pname + "//" + lname;
                        // Loads the saved home list, overwrites index location and saves the list
                        // back before anything reloads. location must already exist in the list,
                        // or set throws IndexOutOfBoundsException.
                        ArrayList<String> homeIconList = arrayHelper.getArray("home_array_new");
                        homeIconList.set(location,newAppString_forHome);
                        arrayHelper.saveArray("home_array_new", homeIconList);

                        // After one second, Constants.addAppToHome is called for the same slot,
                        // the home icons are reloaded, and the picker is dismissed if it is still
                        // showing.
                        new Handler().postDelayed(() -> {
                            Constants.addAppToHome(context, pname, lname, true, location,true);
                            MyBroadcast.loadHomeIcon(context);
                            if(addAppsDialog != null && addAppsDialog.isShowing())
                            addAppsDialog.dismiss();
                        },1000);


                    }

                }
            });

        }

        @Override
        public int getItemCount() {
            return appsInfos.size();
        }

        /**
         * Builds the index labels from the upper-cased first letter of each name and records each
         * section's list position in mSectionPositions. A letter is recorded only at its first
         * appearance, and every empty name adds its own "##" section. For Alarm, Atlas, Books and
         * an empty name the sections are A, B and ## at positions 0, 2 and 3. An empty or null
         * list returns no sections and leaves the positions list empty.
         */
        @Override
        public Object[] getSections() {
            List<String> sections = new ArrayList<String>(26);
            mSectionPositions = new ArrayList<Integer>(26);
            if (appsInfos != null && appsInfos.size() > 0) {
                int size = appsInfos.size();
                for (int i = 0; i < size; i++) {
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
            } else
                return new String[0];
        }

        /**
         * Reads the positions stored by the last getSections call, so getSections must have run
         * first. sectionIndex indexes that list directly.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            return mSectionPositions.get(sectionIndex);
        }

        /**
         * Every position reports section 0, whatever its letter.
         */
        @Override
        public int getSectionForPosition(int i) {
            return 0;
        }

        /**
         * The holder looks up its views once and applies the typeface and the adaptive icon shape
         * when it is created. Binding then only has to set the content.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            public ShapeableImageView app_icon;
            public TextView app_name;
            public ConstraintLayout single_list;

            public CheckBox checkBox;

            public MyViewHolder(View view) {
                super(view);


                app_icon =  view.findViewById(R.id.app_icon);
                app_name =  view.findViewById(R.id.app_name);
                single_list =  view.findViewById(R.id.single_list);
                checkBox =  view.findViewById(R.id.checkBox);

                app_name.setTypeface(typeface);
                Constants.setAdaptiveShape(context,app_icon);
            }
        }
    }

    /**
     * Loads one app icon off the main thread. doInBackground fetches it through
     * Constants.getAppIcon with the icon-pack string. onPostExecute runs on the main thread and
     * puts it into the given ImageView. The String result is always null; the icon is passed
     * through the icon field.
     */
    private static class setImage extends AsyncTask<String, Void, String> {

        Context context;
        Drawable icon ;
        String pname;
        String lname;
        String iconPackStr;
        ImageView imageView;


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

            icon = Constants.getAppIcon(context, pname, lname,iconPackStr);

            return null;
        }
        @Override
        protected void onProgressUpdate(Void... progress) {
        }
        @Override
        protected void onPostExecute(String result) {
            imageView.setImageDrawable(icon);
        }
    }


    /**
     * Starts UninstallActivity with the package under the "package_name" extra. The given context
     * must be able to start activities.
     */
    public static void uninstallApp(Context cntx, String pn)
    {
        Intent intent = new Intent(cntx, UninstallActivity.class);
        intent.putExtra("package_name",pn);
        cntx.startActivity(intent);

    }

    /**
     * Bottom sheet of options for home slot slotIndex. The header shows the app's label and icon,
     * or a generic icon and the select-app text when pack_name is the empty marker. An empty slot
     * gets only the change-app and make-folder rows. A filled slot also gets lock or unlock, hide,
     * edit icon, Play Store, app info, remove and uninstall. Every row is built and wired either
     * way, but only the listed rows are added to the sheet.
     */
    public static void showDragDropDialog(Activity context,int slotIndex,String pack_name,String l_name)
    {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int hight = context.getResources().getDisplayMetrics().heightPixels;
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(R.layout.pop_up_option);
        // The sheet is shown before it is filled in; the views below are looked up in its content
        // and changed in place.
        bottomSheetDialog.show();
        RoundedImageView app_icon = bottomSheetDialog.findViewById(R.id.imageView20);
        TextView textView = bottomSheetDialog.findViewById(R.id.app_name_text);
        app_icon.setPadding(width /200,width /200,width /200,width /200);
        app_icon.setCornerRadius(width *4/100);


        PackageManager packageManager = context.getPackageManager();
           textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTypeface(Constants.getTypeface(context));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.WHITE);


        // An empty slot is recognized by comparing the package, ignoring case, with
        // Constants.TAG_EMPTY.
        if(pack_name.equalsIgnoreCase(Constants.TAG_EMPTY))
        {

            app_icon.setImageResource(R.drawable.baseline_apps_24);

            textView.setText(R.string.select_app);

        }
        else
        {
            String applicationName;
            // When the package cannot be found, the lookup error is rethrown as a
            // RuntimeException, which ends this call with the sheet already showing.
            try {
                ApplicationInfo ai = packageManager.getApplicationInfo(pack_name, PackageManager.GET_META_DATA);
                applicationName = (String) packageManager.getApplicationLabel(ai);
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
            textView.setText(applicationName);
            Drawable icon = Constants.getAppIcon(context, pack_name, l_name,Constants.getIconPackStr(context));
            app_icon.setImageDrawable(icon);

        }


        LinearLayout linearLayout_lay_all = bottomSheetDialog.findViewById(R.id.pop_up_option_lay);


        Drawable add_app_icon = ResourcesCompat.getDrawable(context.getResources(),R.drawable.change_app,null);
        LinearLayout add_app_lay = addItemSettings(context,add_app_icon,R.string.change_app,false,true);


        Drawable change_app_icon = ResourcesCompat.getDrawable(context.getResources(),R.drawable.folder_icon_white,null);
        LinearLayout make_folder = addItemSettings(context,change_app_icon,R.string.make_folder,false,true);

        // The lock state is stored here before the lock or unlock row is chosen.
        if( Constants.getLockedList(context).contains(pack_name))
            isApplocked = true;
        else
            isApplocked = false;

        Drawable unlock_icon = ResourcesCompat.getDrawable(context.getResources(),R.drawable.lock_icon_white,null);
        // This row is only a placeholder. For a filled slot it is replaced below, and the click
        // handler goes to whichever row the variable holds when the listener is set.
        LinearLayout unlock_app_lay = addItemSettings(context,unlock_icon,R.string.unlock_str,false,true);

        Drawable hide_app_icon = ResourcesCompat.getDrawable(context.getResources(),R.drawable.hide_icon,null);
        LinearLayout hide_app_lay = addItemSettings(context,hide_app_icon,R.string.hide_app_str,false,true);

        Drawable edit_app_icon = ResourcesCompat.getDrawable(context.getResources(),R.drawable.edit_app_icon,null);
        LinearLayout edit_app_lay = addItemSettings(context,edit_app_icon,R.string.edit_app_icon,false,true);

        Drawable info_app_icon = ResourcesCompat.getDrawable(context.getResources(),R.drawable.info_icon,null);
        LinearLayout info_app_lay = addItemSettings(context,info_app_icon,R.string.app_info,false,true);

        Drawable play_store_icon = ResourcesCompat.getDrawable(context.getResources(),R.drawable.baseline_play_arrow_24,null);
        LinearLayout play_store_lay = addItemSettings(context,play_store_icon,R.string.play_store_str,false,true);

        Drawable remove_icon = ResourcesCompat.getDrawable(context.getResources(),R.drawable.cross_icon,null);
        LinearLayout remove_icon_lay = addItemSettings(context,remove_icon,R.string.remove_str,false,true);

        Drawable uninstall_icon = ResourcesCompat.getDrawable(context.getResources(),R.drawable.uninstall_icon_white,null);
        LinearLayout uninstall_icon_lay = addItemSettings(context,uninstall_icon,R.string.uninstall_str,true,true);


        if(!pack_name.equalsIgnoreCase(Constants.TAG_EMPTY))
        {
            linearLayout_lay_all.addView(add_app_lay);
            linearLayout_lay_all.addView(make_folder);
            // A locked app gets the unlock icon with the unlock label. Otherwise it gets the lock
            // icon with the lock label.
            if(isApplocked)
            {

                unlock_icon = ResourcesCompat.getDrawable(context.getResources(),R.drawable.unlock_icon_white,null);
                unlock_app_lay = addItemSettings(context,unlock_icon,R.string.unlock_str,false,true);
                linearLayout_lay_all.addView(unlock_app_lay);
            }
            else
            {
                unlock_icon = ResourcesCompat.getDrawable(context.getResources(),R.drawable.lock_icon_white,null);
                unlock_app_lay = addItemSettings(context,unlock_icon,R.string.lock_str,false,true);

                linearLayout_lay_all.addView(unlock_app_lay);
            }

            linearLayout_lay_all.addView(hide_app_lay);
            linearLayout_lay_all.addView(edit_app_lay);
            linearLayout_lay_all.addView(play_store_lay);
            linearLayout_lay_all.addView(info_app_lay);
            linearLayout_lay_all.addView(remove_icon_lay);
            linearLayout_lay_all.addView(uninstall_icon_lay);

        }
        else
        {
            linearLayout_lay_all.addView(add_app_lay);
            linearLayout_lay_all.addView(make_folder);

        }


        // Change app opens the full-screen picker for the same slot, then closes this sheet.
        add_app_lay.setOnClickListener(view -> {
            // slotIndex is the home slot that the selected app will replace.
            selectHomeApp(context,slotIndex,false);
            bottomSheetDialog.dismiss();
        });

        // Make folder only shows a toast; nothing is stored.
        make_folder.setOnClickListener(view -> {

            Toast.makeText(context, R.string.adding_feature_update, Toast.LENGTH_SHORT).show();

        });

        // The sheet is closed, then lockApp toggles the lock. lockApp reads the locked list again
        // itself.
        unlock_app_lay.setOnClickListener(view -> {
            bottomSheetDialog.dismiss();
            lockApp(context,pack_name);
        });

        // Hiding needs a purchase. Without one, only the purchase dialog appears and the sheet
        // stays open.
        hide_app_lay.setOnClickListener(view -> {
            if (Constants.isItemPurchased(context)) {
                bottomSheetDialog.dismiss();
                Constants.addAppTohiddenList(context,pack_name);
                MyBroadcast.reloadAllApps(context);
                ArrayHelper arrayHelper = new ArrayHelper(context);
                ArrayList homeSlots = arrayHelper.getArray("home_array_new");

                for(int i = 0; i<homeSlots.size(); i++ )
                {
                    String current = (String) homeSlots.get(i);
                    String[] home_app_data = current.split("//");

                    if(home_app_data[1].equalsIgnoreCase(pack_name))
                    {
                        homeSlots.set(i,Constants.TAG_EMPTY + "//" + Constants.TAG_EMPTY);
                    }

                }

                // The edited list is saved once, after the loop, and then the home icons are
                // reloaded.
                arrayHelper.saveArray("home_array_new",homeSlots );
                MyBroadcast.loadHomeIcon(context);

            } else {
                Constants.showPrimeDialog(context);
            }

        });

        edit_app_lay.setOnClickListener(view -> {
            bottomSheetDialog.dismiss();


            PackageManager manager = context.getApplicationContext().getPackageManager();
            ApplicationInfo info = null;
            try {
                info = manager.getApplicationInfo(pack_name, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            // Falls back to "(unknown)" as the label when the package is not found, so the editor
            // still opens.
            String applicationName = (String) (info != null ? manager.getApplicationLabel(info) : "(unknown)");
            Intent intent = new Intent(context, EditIconActivity.class);
            intent.putExtra("appname", applicationName);
            intent.putExtra("launchname", l_name);
            intent.putExtra("packagename", pack_name);
            // This string has the ComponentName.toString form "ComponentInfo{package/class}". It
            // is sent along with the separate package and launch names.
            intent.putExtra("compareString", "ComponentInfo{" + pack_name + "/" + l_name + "}");
            context.startActivity(intent);
        });


        // Tries the market: URI first. If no activity handles it, the web details page is tried,
        // and if that fails as well a toast is shown.
        play_store_lay.setOnClickListener(view -> {
            bottomSheetDialog.dismiss();

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack_name));
                context.startActivity(intent);

            } catch (ActivityNotFoundException e) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + pack_name));
                    context.startActivity(intent);

                } catch (ActivityNotFoundException z) {
                    Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Opens the system details page for this package. If no activity handles that, the general
        // app-list settings screen opens.
        info_app_lay.setOnClickListener(view -> {

            bottomSheetDialog.dismiss();
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + pack_name);
                intent.setData(uri);
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                context.startActivity(intent);
            }

        });


        remove_icon_lay.setOnClickListener(view -> {


            bottomSheetDialog.dismiss();
                ArrayHelper arrayHelper = new ArrayHelper(context);
                ArrayList homeSlots = arrayHelper.getArray("home_array_new");
            // The slot is overwritten with the empty marker rather than removed, so the list keeps
            // its length and other apps keep their positions.
            homeSlots.set(slotIndex,Constants.TAG_EMPTY + "//" + Constants.TAG_EMPTY);
                // Saved and reloaded the same way as the other home-list edits in this sheet.
                arrayHelper.saveArray("home_array_new",homeSlots );
               MyBroadcast.loadHomeIcon(context);

        });

        uninstall_icon_lay.setOnClickListener(view -> {
            bottomSheetDialog.dismiss();
            // The sheet is closed before uninstall starts, so it is not left open behind the
            // uninstall screen.
            uninstallApp(context,pack_name);

        });




    }

    /**
     * Shakes the settings icon, three repeats of one second each, until the "pop_up_intro"
     * preference is true. showPopApp sets that preference when the settings icon is tapped, so the
     * hint stops after the first use. The call returns early if any argument is null; info is only
     * checked for null.
     */
    static void showGuideFirstTime(Context context, View info, View setting) {
        if (context == null)
            return;
        if (info == null)
            return;
        if (setting == null)
            return;

        SharedPreferences prefs = MainActivity.getSharedPreferences(context);
        boolean isAppLoadedFirstTime = prefs.getBoolean("pop_up_intro", false);

        if (!isAppLoadedFirstTime) {

            YoYo
                    .with(Techniques.Shake)
                    .repeat(3)
                    .duration(1000)
                    .playOn(setting);
        }

    }

    /**
     * Long-press popup for one app at touch point (x, y). With isQuickSettings it has a single
     * remove row. Otherwise it has a header row, then app shortcuts, then, when not opened from
     * home, add-to-home, an optional category remove row and uninstall. isFromHomeFragment hides
     * the header's settings and info icons. The window is focusable only when neither
     * isQsSingleList nor isFromHomeFragment is set. The method ends by posting checks that make
     * view visible again after 300 ms, unless the early return below is taken.
     */
    public static void showPopApp(Activity activitiy, View view, int adapterPosition, float x, float y, String pn, String lname, boolean isFromHomeFragment, boolean isQsSingleList,boolean isQuickSettings) {

        int width = activitiy.getResources().getDisplayMetrics().widthPixels;
        int height = activitiy.getResources().getDisplayMetrics().heightPixels;

        Constants.hideKeyboard(activitiy);
        LinearLayout linearLayout = new LinearLayout(activitiy);

        if(isQuickSettings)
        {
            LinearLayout remove_icon_lay = addItemSettings(activitiy,
                    ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.cross_icon,null),
                    R.string.remove_str,false,false);
            linearLayout.addView(remove_icon_lay);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.parseColor("#242B35"));
            shape.setCornerRadius(3*width/100);
            linearLayout.setBackground(shape);
            remove_icon_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ArrayHelper arrayHelper = new ArrayHelper(activitiy);
                    ArrayList homeSlots = arrayHelper.getArray("home_array_new");
                    // Removes the entry, so later entries move down one index. This differs from
                    // the remove action in showDragDropDialog, which writes the empty marker
                    // instead. adapterPosition must be a valid index into the saved list.
                    homeSlots.remove(adapterPosition);
                    arrayHelper.saveArray("home_array_new",homeSlots );
                    MyBroadcast.loadHomeIcon(activitiy);
                    popupWindowApp.dismiss();
                }
            });
            // Same placement rules as showAllAppsPopUp, but 60 percent of the screen width wide. A
            // single row at 2340 px tall gives a 140 px popup.
            int m_width = width *60/100;
            int m_height = linearLayout.getChildCount() * (height * box_height /100);

            linearLayout.setOrientation(LinearLayout.VERTICAL);

            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(m_width, m_height));
            linearLayout.setPivotX(0);
            linearLayout.setPivotY(0);

            int pop_x = (int) x;
            int pop_y = (int) y;
            float x_pop = x  + width *40/100;
            if (x_pop > width) {
                pop_x = (int) (x - width *40/100);
                linearLayout.setPivotX(width);
            }
            float y_pop = y  + m_height;
            if (y_pop > height) {
                pop_y = (int) (y - m_height);
                linearLayout.setPivotY(height);
            }
            if (popupWindowApp != null && popupWindowApp.isShowing()) {
                popupWindowApp.dismiss();
            }
            popupWindowApp = new PopupWindow(linearLayout, m_width, m_height, isQsSingleList ? false : !isFromHomeFragment);
            popupWindowApp.showAtLocation(view, Gravity.TOP | Gravity.START, pop_x, pop_y);
            linearLayout.setScaleY(0);
            linearLayout.setScaleX(0);
            linearLayout.animate().scaleX(1).setDuration(300);
            linearLayout.animate().scaleY(1).setDuration(300);
        }
        else {
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(Color.parseColor("#242B35"));
                shape.setCornerRadius(3*width/100);
                linearLayout.setBackground(shape);

                RelativeLayout relativeLayout = new RelativeLayout(activitiy);
                // The header row is 5 percent of the screen height tall, 117 px at 2340 px.
                relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height * 5 / 100));

                View divider = new View(activitiy);

                // The divider runs along the bottom of the header, inset by 3 percent of the
                // screen width on each side.
                RelativeLayout.LayoutParams paramsview = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width / 300);
                paramsview.setMargins(width * 3 / 100, 0, width * 3 / 100, 0);
                paramsview.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                divider.setLayoutParams(paramsview);
                divider.setLayoutParams(paramsview);
                divider.setBackgroundColor(Color.parseColor("#90fbfbfb"));

                TextView textView = new TextView(activitiy);

                RelativeLayout.LayoutParams textViewparams = new RelativeLayout.LayoutParams(width * 30 / 100, height * 5 / 100);
                textViewparams.setMargins(width * 10 / 100, 0, 0, 0);
                textView.setMaxLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setLayoutParams(textViewparams);
                textView.setTypeface(Constants.getTypeface(activitiy));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTextColor(Color.WHITE);

                PackageManager packageManager = activitiy.getPackageManager();
                ApplicationInfo ai = null;
                try {
                    ai = packageManager.getApplicationInfo(pn, 0);
                } catch (PackageManager.NameNotFoundException e) {

                }
                // Falls back to "(unknown)" when the package lookup fails.
                String applicationName = (String) (ai != null ? packageManager.getApplicationLabel(ai) : "(unknown)");
                textView.setText(applicationName);

                RoundedImageView roundedImageView = new RoundedImageView(activitiy);

                RelativeLayout.LayoutParams roundparams = new RelativeLayout.LayoutParams(height * 3 / 100, height * 3 / 100);
                roundparams.addRule(RelativeLayout.CENTER_VERTICAL);
                roundparams.setMargins(3 * width / 100, 0, 0, 0);
                roundedImageView.setLayoutParams(roundparams);
                roundedImageView.setPadding(width / 200, width / 200, width / 200, width / 200);
                roundedImageView.setCornerRadius(width * 8 / 100);

                roundedImageView.setImageDrawable(Constants.getAppIcon(activitiy, pn, lname, Constants.getIconPackStr(activitiy)));

                relativeLayout.addView(roundedImageView);


                ImageView settinggIcon = new ImageView(activitiy);

                // The settings icon sits at the right end, with a right margin of 2 percent of the
                // width. The info icon's right margin of 5 percent of the height puts it just left
                // of it. At 1080 by 2340 both icons are 93 px: settings covers 21 to 114 px from
                // the right, info covers 117 to 210 px.
                RelativeLayout.LayoutParams roundparams2 = new RelativeLayout.LayoutParams(height * 4 / 100, height * 4 / 100);
                roundparams2.addRule(RelativeLayout.ALIGN_PARENT_END);
                roundparams2.addRule(RelativeLayout.CENTER_VERTICAL);
                roundparams2.setMargins(0, 0, 2 * width / 100, 0);
                settinggIcon.setLayoutParams(roundparams2);
                settinggIcon.setImageResource(R.drawable.baseline_settings_24);
                settinggIcon.setPadding(width / 100, width / 100, width / 100, width / 100);

                ImageView infoIcon = new ImageView(activitiy);

                RelativeLayout.LayoutParams roundparams3 = new RelativeLayout.LayoutParams(height * 4 / 100, height * 4 / 100);
                roundparams3.addRule(RelativeLayout.ALIGN_PARENT_END);
                roundparams3.setMargins(0, 0, height * 5 / 100, 0);
                roundparams3.addRule(RelativeLayout.CENTER_VERTICAL);
                infoIcon.setLayoutParams(roundparams3);
                infoIcon.setImageResource(R.drawable.baseline_info_24);
                infoIcon.setPadding(width / 100, width / 100, width / 100, width / 100);

                relativeLayout.addView(textView);
                relativeLayout.addView(divider);
                // Only popups not opened from home get the settings and info icons.
                if (!isFromHomeFragment) {
                    relativeLayout.addView(settinggIcon);
                    relativeLayout.addView(infoIcon);
                }
                linearLayout.addView(relativeLayout);


                // The lock state is read once here. It gates the shortcut query below. The
                // settings sheet reads the static field again when it is opened.
                if (Constants.getLockedList(activitiy).contains(pn))
                    isApplocked = true;
                else
                    isApplocked = false;


                // Opening the settings sheet sets "pop_up_intro", so showGuideFirstTime stops
                // shaking the icon from then on.
                settinggIcon.setOnClickListener(v -> {

                    SharedPreferences prefs = MainActivity.getSharedPreferences(activitiy);
                    prefs.edit().putBoolean("pop_up_intro", true).apply();
                    Activity activity = activitiy;
                    BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activitiy);
                    bottomSheetDialog.setContentView(R.layout.pop_up_option);
                    bottomSheetDialog.show();
                    RoundedImageView app_icon = bottomSheetDialog.findViewById(R.id.imageView20);
                    TextView appNameText = bottomSheetDialog.findViewById(R.id.app_name_text);
                    app_icon.setPadding(width / 200, width / 200, width / 200, width / 200);
                    app_icon.setCornerRadius(width * 4 / 100);

                    app_icon.setImageDrawable(Constants.getAppIcon(activity, pn, lname, Constants.getIconPackStr(activitiy)));

                    PackageManager pm = activity.getPackageManager();

                    String appLabel;
                    try {
                        ApplicationInfo appInfo = pm.getApplicationInfo(pn, PackageManager.GET_META_DATA);
                        appLabel = (String) pm.getApplicationLabel(appInfo);
                        appNameText.setText(appLabel);
                        appNameText.setMaxLines(1);
                        appNameText.setEllipsize(TextUtils.TruncateAt.END);
                        appNameText.setTypeface(Constants.getTypeface(activity));
                        appNameText.setGravity(Gravity.CENTER_VERTICAL);
                        appNameText.setTextColor(Color.WHITE);


                    } catch (PackageManager.NameNotFoundException e) {
                        // A package that cannot be found rethrows the lookup error after the sheet
                        // has already been shown.
                        throw new RuntimeException(e);
                    }


                    Drawable edit_app_icon = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.edit_app_icon, null);
                    LinearLayout linearLayout_lay_all = bottomSheetDialog.findViewById(R.id.pop_up_option_lay);
                    LinearLayout edit_app_lay = addItemSettings(activity, edit_app_icon, R.string.edit_app_icon, false, true);
                    linearLayout_lay_all.addView(edit_app_lay);
                    // Each option row in this sheet is followed by a separator from lineView.
                    linearLayout_lay_all.addView(lineView(activity));

                    LinearLayout unlock_app_lay;
                    if (isApplocked) {
                        Drawable unlock_icon = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.unlock_icon_white, null);
                        unlock_app_lay = addItemSettings(activity, unlock_icon, R.string.unlock_str, false, true);
                        linearLayout_lay_all.addView(unlock_app_lay);
                    } else {
                        Drawable unlock_icon = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.lock_icon_white, null);
                        unlock_app_lay = addItemSettings(activity, unlock_icon, R.string.lock_str, false, true);

                        linearLayout_lay_all.addView(unlock_app_lay);
                    }
                    linearLayout_lay_all.addView(lineView(activity));

                    Drawable hide_app_icon = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.hide_icon, null);
                    LinearLayout hide_app_lay = addItemSettings(activity, hide_app_icon, R.string.hide_app_str, false, true);
                    linearLayout_lay_all.addView(hide_app_lay);
                    linearLayout_lay_all.addView(lineView(activity));


                    edit_app_lay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bottomSheetDialog.dismiss();


                            PackageManager manager = activitiy.getApplicationContext().getPackageManager();
                            ApplicationInfo info = null;
                            try {
                                info = manager.getApplicationInfo(pn, 0);
                            } catch (PackageManager.NameNotFoundException e) {
                            }
                            String applicationName = (String) (info != null ? manager.getApplicationLabel(info) : "(unknown)");
                            Intent intent = new Intent(activitiy, EditIconActivity.class);
                            intent.putExtra("appname", applicationName);
                            intent.putExtra("launchname", lname);
                            intent.putExtra("packagename", pn);
                            intent.putExtra("compareString", "ComponentInfo{" + pn + "/" + lname + "}");
                            activitiy.startActivity(intent);
                        }
                    });


                    hide_app_lay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            if (Constants.isItemPurchased(activitiy)) {
                                bottomSheetDialog.dismiss();
                                Constants.addAppTohiddenList(activitiy, pn);
                                MyBroadcast.reloadAllApps(activitiy);
                                ArrayHelper arrayHelper = new ArrayHelper(activitiy);
                                ArrayList homeSlots = arrayHelper.getArray("home_array_new");

                                for (int i = 0; i < homeSlots.size(); i++) {
                                    String current = (String) homeSlots.get(i);
                                    String[] home_app_data = current.split("//");

                                    if (home_app_data[1].equalsIgnoreCase(pn)) {
                                        homeSlots.set(i, Constants.TAG_EMPTY + "//" + Constants.TAG_EMPTY);
                                    }

                                }

                                arrayHelper.saveArray("home_array_new", homeSlots);
                                MyBroadcast.loadHomeIcon(activitiy);

                            } else {
                                Constants.showPrimeDialog(activitiy);
                            }

                        }
                    });

                    // The lock row waits 200 ms, then closes the sheet and lets lockApp toggle the
                    // state.
                    unlock_app_lay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bottomSheetDialog.dismiss();
                                    lockApp(activitiy, pn);
                                }
                            }, 200);

                        }
                    });

                    // The small popup is closed as soon as the sheet opens. None of the sheet's
                    // handlers use the popup.
                    hidePopUpView();

                });


                infoIcon.setOnClickListener(v -> {

                    // Waits 200 ms, dismisses the popup, then opens the app's system details page,
                    // with the app-list settings screen as the fallback.
                    new Handler().postDelayed(() -> {
                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }

                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:" + pn);
                            intent.setData(uri);
                            activitiy.startActivity(intent);
                        } catch (android.content.ActivityNotFoundException e) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            activitiy.startActivity(intent);
                        }
                    }, 200);


                });


                // false when the app is locked, the launcher is not default, or the app has no shortcuts
                boolean hasShortcuts = false;
                // Shortcuts are queried only when the app is not locked and this launcher is the
                // default. LauncherApps shortcut queries are allowed for the default launcher.
                boolean isDefaultLauncher = !isApplocked && LauncherUtil.isLauncherDefault(activitiy);
                if (isDefaultLauncher) {
                    LauncherApps mLauncherApps = (LauncherApps) activitiy.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                    List<ShortcutInfo> shortcutInfos = new ArrayList<>();
                    // hasShortcuts is set true as soon as the gate passes and is lowered only when
                    // a query returns an empty list. Below API 25, or when the package uid lookup
                    // fails, it stays true.
                    hasShortcuts = true;

                    try {
                        // ShortcutQuery exists from API 25 (N_MR1). The flags ask for manifest,
                        // dynamic and pinned shortcuts together.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                            LauncherApps.ShortcutQuery shortcutQuery = new LauncherApps.ShortcutQuery();
                            shortcutQuery.setPackage(pn);
                            shortcutQuery.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST |
                                    LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC |
                                    LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);

                            // The user handle comes from the package's uid, so the query covers
                            // the profile the package is installed in.
                            List<ShortcutInfo> shortcuts = mLauncherApps.getShortcuts(shortcutQuery, UserHandle.getUserHandleForUid(activitiy.getPackageManager().getPackageUid(pn, PackageManager.GET_META_DATA)));
                            if (shortcuts != null) {
                                hasShortcuts = shortcuts.size() != 0;
                                // show at most four shortcuts
                                if (shortcuts.size() >= 4) {
                                    // With six shortcuts, indexes 4 and 5 are cleared and rows 0
                                    // to 3 remain.
                                    shortcuts.subList(4, shortcuts.size()).clear();
                                }
                                for (int i = 0; i < shortcuts.size(); i++) {
                                    ShortcutInfo shortcutInfo = shortcuts.get(i);
                                    // Each row is built by Constants.addItemSettings2 with the
                                    // shortcut icon at the screen density and the shortcut's short
                                    // label. Tapping it starts the shortcut for its own user and
                                    // dismisses the popup.
                                    LinearLayout shortcutLay = Constants.addItemSettings2(activitiy,
                                            mLauncherApps.getShortcutIconDrawable(shortcutInfo, activitiy.getResources().getDisplayMetrics().densityDpi), shortcutInfo.getShortLabel() + "");
                                    linearLayout.addView(shortcutLay);
                                    shortcutLay.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            mLauncherApps.startShortcut(shortcutInfo.getPackage(), shortcutInfo.getId(), null, null, shortcutInfo.getUserHandle());
                                            if (popupWindowApp != null) {
                                                popupWindowApp.dismiss();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // A long press from home with no shortcuts returns here. No popup is shown and the
                // visibility checks at the end are not posted.
                if (!hasShortcuts && isFromHomeFragment)
                    return;


                if (!isFromHomeFragment) {

                    Drawable add_app_icon = ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.change_app, null);
                    LinearLayout add_app_lay = addItemSettings(activitiy, add_app_icon, R.string.change_app, false, false);
                    if (isFromHomeFragment) {
                        linearLayout.addView(add_app_lay);
                        add_app_lay.setOnClickListener(v -> {
                            selectHomeApp(activitiy, adapterPosition, false);
                            popupWindowApp.dismiss();

                        });
                    }


                    Drawable add_to_home_icon = ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.home_all_apps_filled, null);
                    LinearLayout add_to_home = addItemSettings(activitiy, add_to_home_icon, R.string.add_to_home, false, false);
                    if (!isFromHomeFragment) {
                        linearLayout.addView(add_to_home);
                        add_to_home.setOnClickListener(v -> {

                            // Passes false and slot 0 to Constants.addAppToHome. Unlike the
                            // picker, it does not reload the home icons or dismiss the popup here.
                            Constants.addAppToHome(activitiy, pn, lname, false, 0, true);

                        });
                    }

                    Drawable remove_icon = ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.cross_icon, null);
                    LinearLayout remove_icon_lay = addItemSettings(activitiy, remove_icon, R.string.remove_str, false, false);
                    if (isFromHomeFragment) {
                        linearLayout.addView(remove_icon_lay);
                        remove_icon_lay.setOnClickListener(v -> {

                            ArrayHelper arrayHelper = new ArrayHelper(activitiy);
                            ArrayList homeSlots = arrayHelper.getArray("home_array_new");
                            homeSlots.remove(adapterPosition);
                            arrayHelper.saveArray("home_array_new", homeSlots);
                            MyBroadcast.loadHomeIcon(activitiy);
                            popupWindowApp.dismiss();
                        });
                    }
                    // In a single category list, unless the press came from recent apps, the
                    // remove row deletes adapterPosition from CategoryFragment.categoryApps. It
                    // then saves that list under MAIN_CAT_LIST and reloads the category page.
                    if (isQsSingleList && !CategoryFragment.RECENT_APP_LONG_PRESS) {
                        linearLayout.addView(remove_icon_lay);
                        remove_icon_lay.setOnClickListener(v -> {

                            ArrayHelper arrayHelper = new ArrayHelper(activitiy);
                            CategoryFragment.categoryApps.remove(adapterPosition);
                            arrayHelper.saveArray(CategoryFragment.MAIN_CAT_LIST, CategoryFragment.categoryApps);
                            MyBroadcast.reloadCategoryPage(activitiy);
                            popupWindowApp.dismiss();
                        });
                    }

                    LinearLayout uninstall_icon_lay;
                    Drawable uninstall_icon = ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.uninstall_icon_white, null);
                    uninstall_icon_lay = addItemSettings(activitiy, uninstall_icon, R.string.uninstall_str, true, false);
                    linearLayout.addView(uninstall_icon_lay);

                    // After 200 ms the row's background is cleared, the popup is dismissed and the
                    // uninstall activity is started.
                    uninstall_icon_lay.setOnClickListener(v -> {
                        new Handler().postDelayed(() ->
                        {
                            uninstall_icon_lay.setBackgroundColor(Color.TRANSPARENT);
                            if (popupWindowApp != null) {
                                popupWindowApp.dismiss();
                            }
                            uninstallApp(activitiy, pn);
                        }, 200);

                    });

                }


                int m_width = width * 60 / 100;


                // Every child is counted as one full row, including the header and the shortcut
                // rows. The header plus two shortcuts, add-to-home and uninstall gives 5 * 140 =
                // 700 px at 2340 px tall.
                int m_height = linearLayout.getChildCount() * (height * box_height / 100);

                linearLayout.setOrientation(LinearLayout.VERTICAL);

                linearLayout.setLayoutParams(new ViewGroup.LayoutParams(m_width, m_height));
                linearLayout.setPivotX(0);
                linearLayout.setPivotY(0);

                int pop_x = (int) x;
                int pop_y;
                float x_pop = x + width * 40 / 100;
                if (x_pop > width) {
                    pop_x = (int) (x - width * 40 / 100);
                    linearLayout.setPivotX(width);
                }

                // keep the popup clear of the pressed icon
                int homeIconOffset = (Constants.getHomeAppSize(activitiy) * 40 / 100) * width / 100;
                // The offset is computed with integer steps: a home app size of 15 gives 15*40/100
                // = 6, then 6*1080/100 = 64 px. A touch at y 2100 with a 420 px popup passes 2340,
                // so the popup goes to y 2100 - 420 - 64 = 1616. A touch at y 500 puts it at 564.
                float y_pop = y + m_height;
                if (y_pop > height) {
                    pop_y = (int) (y - m_height - homeIconOffset);
                    linearLayout.setPivotY(height);
                } else
                    pop_y = (int) (y + homeIconOffset);


                if (popupWindowApp != null && popupWindowApp.isShowing()) {
                    popupWindowApp.dismiss();
                }
                // Not focusable when opened from home or from a quick-settings single list;
                // focusable otherwise.
                popupWindowApp = new PopupWindow(linearLayout, m_width, m_height, isQsSingleList ? false : !isFromHomeFragment);
                popupWindowApp.showAtLocation(view, Gravity.TOP | Gravity.START, pop_x, pop_y);
                linearLayout.setScaleY(0);
                linearLayout.setScaleX(0);
                linearLayout.animate().scaleX(1).setDuration(300);
                linearLayout.animate().scaleY(1).setDuration(300);

                // The first-use hint is posted one second later, after the popup has had time to
                // appear.
                new Handler().postDelayed(() -> showGuideFirstTime(activitiy, infoIcon, settinggIcon), 1000);

        }

        // After 300 ms the pressed view is made visible again unless a home drag has started. The
        // second check does the same for a category drag. The two run on their own, so the view
        // stays hidden only when both flags are set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!HomeFragment.drag_started)
                view.setVisibility(View.VISIBLE);
            }
        },300);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!CategoryFragment.drag_started)
                    view.setVisibility(View.VISIBLE);
            }
        },300);

    }


    /**
     * Dismisses the tracked popup only if it is showing; otherwise it does nothing. The reference
     * is kept in the field either way.
     */
    public static void hidePopUpView()
    {
        if (popupWindowApp != null && popupWindowApp.isShowing()) {
            popupWindowApp.dismiss();
        }
    }


}
