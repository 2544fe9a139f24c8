/*
 * Draws the home screen's clock, date, battery gauge and weather tap area, sized from the screen
 * width. onCreateView stores the views in static fields, sizes and tints them, and registers one
 * receiver for battery and time broadcasts. It then fills in the time and battery at once and
 * starts the two optional animations. Other code can call clockLoopAnimationOnOff and
 * waveLoadAnimtionOnOff through the static fields to apply the current settings; both return early
 * before a view exists. The receiver is registered on the attached context and removed in
 * onDestroyView.
 */
package zennotec.launcher.jarvis.jarviswidgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.HomeFragment;
import zennotec.launcher.jarvis.R;

import java.util.Date;

/**
 * The home's top widget: time and date in a ring, the battery level, and the weather tap area.
 */
public class TimeWeatherWidget extends Fragment {
    /**
     * Static, so they refer to the latest created view and stay set after that view is destroyed.
     */
    public static TextView bigTimeText, ampmText, dateText;
    public static View time_circle_in, weather_lay;
    public static ViewGroup mainLay;
    static View battery_level;
    TextView batteryText;
    Context context;

    /** Battery changes, and the minute tick and clock changes that keep the time current. */
    private final BroadcastReceiver widgetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                showBattery(intent);
            } else {
                showTime();
            }
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_weather_widget, container, false);
        int w = getResources().getDisplayMetrics().widthPixels;
        mainLay = (ViewGroup) view;
        bigTimeText = view.findViewById(R.id.bigTimeText);
        ampmText = view.findViewById(R.id.ampmText);
        dateText = view.findViewById(R.id.dateText);
        time_circle_in = view.findViewById(R.id.time_circle_in);
        weather_lay = view.findViewById(R.id.weather_lay);
        battery_level = view.findViewById(R.id.battery_level);
        batteryText = view.findViewById(R.id.battery_text);
        TextView weatherText = view.findViewById(R.id.weather_text);

        // Sizes are percentages of the screen width, like the rest of home.
        time_circle_in.getLayoutParams().width = w * 42 / 100;
        time_circle_in.getLayoutParams().height = w * 42 / 100;
        battery_level.getLayoutParams().width = w * 5 / 100;
        battery_level.getLayoutParams().height = w * 9 / 100;
        // Integer division truncates. On a 1080 px wide screen the ring is 453 px square, the time
        // text is 108 px, and the date and weather text is 37 px.
        bigTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 10 / 100);
        ampmText.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 3 / 100);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 35 / 1000);
        weatherText.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 35 / 1000);
        batteryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 3 / 100);

        Typeface typeface = Constants.getTypeface(context);
        int color = Constants.getColor2(context);
        // Every text first takes colour 1. The line after the loop then gives the big time colour
        // 2, the same colour that tints the ring and the battery.
        for (TextView textView : new TextView[]{bigTimeText, ampmText, dateText, weatherText, batteryText}) {
            textView.setTypeface(typeface);
            textView.setTextColor(Constants.getColor1(context));
        }
        bigTimeText.setTextColor(color);
        ((ImageView) time_circle_in).getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        // MULTIPLY tints the battery box and level drawables with colour 2, so the gauge matches
        // the ring.
        view.findViewById(R.id.battery_box).getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        battery_level.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        weather_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.showWeatherDialog(context);
            }
        });

        // The battery intent is sticky: registering returns the current level at once.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // TIME_TICK arrives once a minute and only reaches receivers registered in code, so the
        // clock depends on this registration.
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        Intent battery;
        // From API 33 registerReceiver takes an export flag; older versions use the two-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            battery = context.registerReceiver(widgetReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            battery = context.registerReceiver(widgetReceiver, filter);
        }
        // Fills the time at once instead of waiting up to a minute for the first tick.
        showTime();
        // Null when no sticky battery broadcast is held yet; the gauge then waits for the first
        // change.
        if (battery != null) {
            showBattery(battery);
        }
        clockLoopAnimationOnOff(context);
        waveLoadAnimtionOnOff(context);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The receiver was registered on the host context, not on the view, so it keeps receiving
        // until removed here.
        context.unregisterReceiver(widgetReceiver);
        super.onDestroyView();
    }

    void showTime() {
        // In 24-hour format the time reads like "14:05" and the am/pm text is empty. In 12-hour
        // format it reads "2:05", with "PM" in the separate am/pm text.
        boolean is24Hour = DateFormat.is24HourFormat(context);
        Date now = new Date();
        bigTimeText.setText(DateFormat.format(is24Hour ? "HH:mm" : "h:mm", now));
        ampmText.setText(is24Hour ? "" : DateFormat.format("a", now));
        dateText.setText(DateFormat.format("EEE, d MMM", now));
    }

    void showBattery(Intent intent) {
        // Converts the raw level to a percentage. For example, level 45 on scale 50 gives 90.
        // Missing extras default to level 0 and scale 100.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        batteryText.setText(level + "%");
        // A clip drawable's level runs from 0 to 10000.
        battery_level.getBackground().setLevel(level * 100);
    }

    /** Turns the time ring's endless rotation on or off, per the setting. */
    public static void clockLoopAnimationOnOff(Context context) {
        if (time_circle_in == null) {
            return;
        }
        if (Constants.isClockAnimOn(context)) {
            Animation rotation = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
            // A 20 s duration with linear interpolation gives a slow turn at an even speed, with
            // no easing at either end.
            rotation.setDuration(20000);
            rotation.setInterpolator(new LinearInterpolator());
            time_circle_in.startAnimation(rotation);
        } else {
            time_circle_in.clearAnimation();
        }
    }

    /** Turns the battery level's endless wave (a rise and fall from the bottom) on or off. */
    public static void waveLoadAnimtionOnOff(Context context) {
        if (battery_level == null) {
            return;
        }
        if (Constants.isBatteryAnimOn(context)) {
            // Scales the height from full to 85% around a pivot at the bottom centre (x 0.5, y 1
            // of its own size), so the top edge moves while the bottom stays put.
            ScaleAnimation wave = new ScaleAnimation(1, 1, 1, 0.85f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1);
            wave.setDuration(1200);
            wave.setRepeatCount(Animation.INFINITE);
            // REVERSE with INFINITE repeats means each 1.2 s pass runs back the other way, so one
            // full fall and rise takes 2.4 s.
            wave.setRepeatMode(Animation.REVERSE);
            battery_level.startAnimation(wave);
        } else {
            battery_level.clearAnimation();
        }
    }
}
