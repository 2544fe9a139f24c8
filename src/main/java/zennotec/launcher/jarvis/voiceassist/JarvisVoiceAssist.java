/*
 * Runs one speech recognition round and tries to open an installed app by its spoken name.
 * onCreate builds a full-screen text view, raises the static showing flag, checks that some
 * recogniser exists and launches it. The result callback tries each candidate phrase against the
 * drawer's shared app list through openApp. It finishes on a match, a cancel or an empty result;
 * otherwise it shows the top phrase.
 */
package zennotec.launcher.jarvis.voiceassist;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import zennotec.launcher.jarvis.AllAppsFragment;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.R;
import zennotec.launcher.jarvis.utils.LaunchApp;
import zennotec.launcher.jarvis.utils.PInfo;

/**
 * Asks the system speech recogniser for words; "open maps" (or "maps") starts the app of that
 * name, anything else is shown.
 */
public class JarvisVoiceAssist extends AppCompatActivity {
    /** Set while shown; HomeFragment.onResume clears it and brings the ring back. */
    public static boolean JARVIS_ASSIST_SHOWING = false;
    TextView text;

    /**
     * Registered as a field initialiser, before the activity starts, because the result API has to
     * be registered before that point.
     */
    ActivityResultLauncher<Intent> recognise = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        ArrayList<String> words = result.getData() == null ? null
                : result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (result.getResultCode() != RESULT_OK || words == null || words.isEmpty()) {
            finish();
            return;
        }
        // Candidates arrive ranked by the recogniser, and the first one that names an app wins, so
        // a lower guess can still open an app.
        for (String heard : words) {
            if (openApp(heard)) {
                finish();
                return;
            }
        }
        text.setText(words.get(0));
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JARVIS_ASSIST_SHOWING = true;
        int w = getResources().getDisplayMetrics().widthPixels;
        text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        // The text size is five percent of the screen width in pixels, for example 54 px on a
        // screen 1080 px wide.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5 * w / 100);
        text.setTypeface(Constants.getTypeface(this));
        text.setTextColor(Constants.getColor2(this));
        setContentView(text);

        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        if (getPackageManager().queryIntentActivities(i, 0).isEmpty()) {
            text.setText(R.string.no_speech_recogniser);
        } else {
            text.setText(R.string.listening_str);
            // Launched only on a fresh create; after a recreation the registered launcher gets the
            // pending result instead of a second round starting.
            if (savedInstanceState == null) recognise.launch(i);
        }
    }

    /** Starts the launcher app whose label matches the words after a leading "open ", if any. */
    private boolean openApp(String heard) {
        String name = heard.trim();
        // regionMatches ignores case over the first five characters, so "Open Maps" becomes
        // "Maps", while a bare "maps" is left as it is.
        if (name.regionMatches(true, 0, "open ", 0, 5)) name = name.substring(5).trim();
        // The list is filled by the drawer, so until it exists no spoken name can match.
        if (AllAppsFragment.allAppsList == null) return false;
        for (PInfo app : AllAppsFragment.allAppsList) {
            if (name.equalsIgnoreCase(app.getAppname())) {
                LaunchApp.launcheActivity(this, app.getPname(), app.getLaunchName(), null, text);
                return true;
            }
        }
        return false;
    }
}
