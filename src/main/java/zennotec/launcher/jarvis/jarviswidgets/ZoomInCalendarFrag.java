package zennotec.launcher.jarvis.jarviswidgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import zennotec.launcher.jarvis.R;

/**
 * This month's calendar, shown in HomeFragment's fragments_container when the time widget zooms.
 */
public class ZoomInCalendarFrag extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zoom_in_calendar, container, false);
    }
}
