package zennotec.launcher.jarvis;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import github.chenupt.dragtoplayout.DragTopLayout;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.jarviswidgets.TimeWeatherWidget;
import zennotec.launcher.jarvis.recievers.AppListener;
import zennotec.launcher.jarvis.recievers.WallpaperChangeColorListener;

/**
 * The launcher's start: a pager with the categories on page 0 and home on page 1.
 */
public class MainActivity extends AppCompatActivity {
    public static ViewPager viewPager;
    /** Set by FeedWrapper while the news panel is open. */
    public static boolean newsShowing = false;
    AppListener appListener;
    WallpaperChangeColorListener wallpaperListener;
    /** PInfo's "load_main_home" after an app load: the home icons reload. */
    private final BroadcastReceiver mainHomeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyBroadcast.loadHomeIcon(context);
        }
    };

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("Mypref", Context.MODE_PRIVATE);
    }

    /** Gives the pager the saved "homesliding" transformer. */
    public static void checkViewPagerTransform(Context context) {
        if (viewPager == null) {
            return;
        }
        String name = getSharedPreferences(context).getString("homesliding", "ZoomOutTransformer");
        try {
            ViewPager.PageTransformer transformer = (ViewPager.PageTransformer) Class
                    .forName("com.ToxicBakery.viewpager.transforms." + name).getDeclaredConstructor().newInstance();
            viewPager.setPageTransformer(true, transformer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Closes the zoomed calendar and brings the time widget back. */
    public static void hideZoomInCal(Context context) {
        Constants.ZOOM_IN_CALENDAR = true;
        MyBroadcast.load_zoom_in_calendar(context);
        if (HomeFragment.swipeCatcher != null) {
            HomeFragment.swipeCatcher.animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(300);
        }
        View[] faded = {TimeWeatherWidget.bigTimeText, TimeWeatherWidget.ampmText,
                TimeWeatherWidget.time_circle_in, TimeWeatherWidget.dateText};
        for (View view : faded) {
            if (view != null) {
                view.animate().alpha(1).setDuration(300);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.main_view_pager);
        // HomeFragment reads the 14 home entries as soon as its view exists.
        if (Constants.isFirstimeLaunch(this)) {
            Constants.fillHomeArrayWithEmpty(this);
        }
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new CategoryFragment() : new HomeFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        viewPager.setCurrentItem(1, false);
        checkViewPagerTransform(this);

        appListener = new AppListener();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(appListener, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(appListener, filter);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            wallpaperListener = new WallpaperChangeColorListener(this);
            WallpaperManager.getInstance(this).addOnColorsChangedListener(wallpaperListener, new Handler(Looper.getMainLooper()));
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mainHomeReceiver, new IntentFilter("load_main_home"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(appListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mainHomeReceiver);
        if (wallpaperListener != null) {
            WallpaperManager.getInstance(this).removeOnColorsChangedListener(wallpaperListener);
        }
        super.onDestroy();
    }

    /** Back closes the search panel, the app drawer, the news panel or the zoomed calendar; otherwise it stays on home. */
    @Override
    public void onBackPressed() {
        if (HomeFragment.dragTopLayout.getState() == DragTopLayout.PanelState.EXPANDED) {
            HomeFragment.dragTopLayout.closeTopView(true);
        } else if (HomeFragment.sliding_layout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            HomeFragment.sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (newsShowing) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof HomeFragment && fragment.isAdded()) {
                    Fragment feed = fragment.getChildFragmentManager().findFragmentByTag("feed_wrapper");
                    if (feed != null) {
                        fragment.getChildFragmentManager().beginTransaction().remove(feed).commitAllowingStateLoss();
                    }
                }
            }
            if (HomeFragment.fragmentsContainer != null) {
                HomeFragment.fragmentsContainer.setVisibility(View.GONE);
            }
            if (HomeFragment.swipeCatcher != null) {
                HomeFragment.swipeCatcher.setVisibility(View.VISIBLE);
                HomeFragment.swipeCatcher.animate().scaleX(1).scaleY(1).translationY(0).setDuration(300);
            }
            newsShowing = false;
        } else if (!Constants.ZOOM_IN_CALENDAR) {
            hideZoomInCal(this);
        } else {
            viewPager.setCurrentItem(1);
        }
    }
}
