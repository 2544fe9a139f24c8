/*
 * Opens a settings screen with three entries. Two of them swap a settings fragment into
 * settings_container; the third sets a flag and closes the page. The fragment swaps replace what
 * was shown without adding to the back stack, so Back leaves the page instead of returning to the
 * previous fragment.
 */
package zennotec.launcher.jarvis.settings;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.R;
import zennotec.launcher.jarvis.diyfragments.HomePageAnimations;
import zennotec.launcher.jarvis.diyfragments.JarvisSelectFragmemt;

/**
 * Hosts the home page transition and centre icon settings below three entries; the third asks
 * home to show its clock and battery animation sheet.
 */
public class SettingsPage extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_page);
        // All three entries share the app font and colour 2.
        int[] ids = {R.id.settings_transition, R.id.settings_centre_icon, R.id.settings_clock_battery};
        for (int id : ids) {
            TextView entry = findViewById(id);
            entry.setTypeface(Constants.getTypeface(this));
            entry.setTextColor(Constants.getColor2(this));
        }
        findViewById(R.id.settings_transition).setOnClickListener(v -> show(new HomePageAnimations()));
        findViewById(R.id.settings_centre_icon).setOnClickListener(v -> show(new JarvisSelectFragmemt()));
        findViewById(R.id.settings_clock_battery).setOnClickListener(v -> {
            // HomeFragment.onResume shows the sheet.
            Constants.showClockBatteryAnimDialog = true;
            // Closing the page returns to home, where the flag set above is read.
            finish();
        });
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, fragment).commit();
    }
}
