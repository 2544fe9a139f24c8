/*
 * Shows a phone number field and a call button built in code, and hands a non-empty number to the
 * system dialer, then closes. ACTION_DIAL only opens the dialer with the number filled in; it does
 * not place the call. However the activity ends, onDestroy restores HomeFragment's centre icon and
 * app icons.
 */
package zennotec.launcher.jarvis.dialer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.HomeFragment;
import zennotec.launcher.jarvis.R;

/**
 * A number field and a call button that hands the number to the system dialer.
 */
public class DialerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int w = getResources().getDisplayMetrics().widthPixels;
        LinearLayout lay = new LinearLayout(this);
        lay.setOrientation(LinearLayout.VERTICAL);
        lay.setGravity(Gravity.CENTER);
        // Side padding is 10% of the screen width on each side, e.g. 108 px on a 1080 px wide
        // screen.
        lay.setPadding(10 * w / 100, 0, 10 * w / 100, 0);

        EditText number = new EditText(this);
        number.setInputType(InputType.TYPE_CLASS_PHONE);
        number.setHint(R.string.enter_number);
        number.setGravity(Gravity.CENTER);
        number.setTypeface(Constants.getTypeface(this));
        number.setTextColor(Constants.getColor2(this));
        lay.addView(number, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button call = new Button(this);
        call.setText(R.string.call_str);
        call.setOnClickListener(v -> {
            // Trimming makes a field holding only spaces count as empty.
            String n = number.getText().toString().trim();
            if (n.isEmpty()) {
                Toast.makeText(this, R.string.enter_number, Toast.LENGTH_SHORT).show();
                return;
            }
            // Uri.fromParts encodes the number, so a character such as '#' reaches the dialer as
            // part of the number rather than as a URI fragment.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", n, null)));
            // Finishing leads to onDestroy, which brings the home icons back.
            finish();
        });
        lay.addView(call);
        setContentView(lay);
    }

    /** The dialer icon gathered the ring and flipped the centre icon away: bring both back. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (HomeFragment.jarvis_icon != null) {
            HomeFragment.appIconGoAwayComeBack(true);
            HomeFragment.jarvis_icon.setVisibility(View.VISIBLE);
            HomeFragment.jarvis_icon.setAlpha(1f);
        }
    }
}
