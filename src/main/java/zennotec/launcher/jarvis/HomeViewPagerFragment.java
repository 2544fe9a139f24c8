package zennotec.launcher.jarvis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import zennotec.launcher.jarvis.jarviswidgets.TimeWeatherWidget;

/**
 * Pages the home widgets in HomeFragment's top_container. TimeWeatherWidget is the only one.
 */
public class HomeViewPagerFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_view_pager_frag, container, false);
        ViewPager pager = view.findViewById(R.id.home_widget_pager);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return new TimeWeatherWidget();
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
        return view;
    }
}
