/*
 * Shows the page transition names as a radio list and saves the user's pick. The list is built in
 * onCreateView, and onAttach must run first because it supplies the context and the screen width.
 * The button whose name matches the string stored under "homesliding" in "Mypref" starts checked,
 * and ZoomOutTransformer is used when nothing is stored. A change writes the chosen name back
 * under the same key, then calls MainActivity.checkViewPagerTransform so the home pager can pick
 * it up.
 */
package zennotec.launcher.jarvis.diyfragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import zennotec.launcher.jarvis.MainActivity;
import zennotec.launcher.jarvis.R;

public class HomePageAnimations extends Fragment {
    Context context;
    int w,h;
    Typeface typeface;
    LinearLayout lin_lay ;
    TextView textView12 ;
    SharedPreferences pref ;
    SharedPreferences.Editor editor;
    String[]  transformerNames = {"DefaultTransformer","AccordionTransformer","BackgroundToForegroundTransformer","CubeOutTransformer",
                            "ForegroundToBackgroundTransformer","RotateDownTransformer","RotateUpTransformer","ScaleInOutTransformer",
                            "TabletTransformer","ZoomOutSlideTransformer","ZoomOutTransformer"};

    String currentTransform = "";
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Screen width in pixels, which scales the button padding below.
        w = context.getResources().getDisplayMetrics().widthPixels;
        h = context.getResources().getDisplayMetrics().heightPixels;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_page_animations_frag, container, false);
        pref = context.getSharedPreferences("Mypref",Context.MODE_PRIVATE) ;
        editor = pref.edit();

        currentTransform = pref.getString("homesliding","ZoomOutTransformer");
         // Resources.getFont only exists from API 26, so older devices get the default typeface.
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
             typeface = this.getResources().getFont(R.font.robot_light);
         }else {
             typeface = Typeface.DEFAULT;
         }
        lin_lay = view.findViewById(R.id.lin_lay);

        textView12 = view.findViewById(R.id.textView12);
        textView12.setTypeface(typeface);



        RadioGroup radioGroup = new RadioGroup(context);
        lin_lay.addView(radioGroup);

        // The group's listener is set inside this loop, so by the time button i (for i above 0) is
        // checked, the listener from the previous pass is already active. Restoring a stored
        // choice past the first entry therefore rewrites the same value and calls MainActivity
        // once during view creation.
        for(int i=0; i<transformerNames.length; i++) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setText(transformerNames[i]);
            radioGroup.addView(radioButton);
            // The id equals the index into transformerNames. The listener turns checkedId back into
            // a name by that index, so the array order and the ids must stay in step.
            radioButton.setId(i);
            // Padding is 3% of screen width on every side, in integer math. For example, 1080 px
            // gives 3*1080/100 = 32 px.
            radioButton.setPadding(3*w/100,3*w/100,3*w/100,3*w/100);

            radioButton.setTypeface(typeface);
            radioButton.setTextColor(Color.WHITE);
            radioButton.setTextSize(15);

            // The match ignores case, so a stored "zoomouttransformer" still checks the right
            // button.
            if(transformerNames[i].equalsIgnoreCase(currentTransform))
                radioButton.setChecked(true);

            // This applies only when the stored value is an empty string. A missing key already
            // falls back to ZoomOutTransformer at the read above.
            if(currentTransform.equalsIgnoreCase("") && transformerNames[i].equalsIgnoreCase("DefaultTransformer"))
                radioButton.setChecked(true);


            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Every case does the same two steps: it stores the name at index checkedId,
                    // then notifies MainActivity.
                    switch (checkedId) {
                        case 0:
                            // apply() updates the in-memory preferences at once and writes to disk
                            // later, so a read right after this line already sees the new name.
                            editor.putString("homesliding",transformerNames[0]).apply();
                            MainActivity.checkViewPagerTransform(context);
                            break;
                        case 1:
                            editor.putString("homesliding",transformerNames[1]).apply();
                            MainActivity.checkViewPagerTransform(context);
                            break;
                        case 2:
                            editor.putString("homesliding",transformerNames[2]).apply();
                            MainActivity.checkViewPagerTransform(context);
                            break;
                        case 3:
                            editor.putString("homesliding",transformerNames[3]).apply();
                            MainActivity.checkViewPagerTransform(context);
                            break;
                        case 4:
                            editor.putString("homesliding",transformerNames[4]).apply();
                            MainActivity.checkViewPagerTransform(context);
                            break;
                        case 5:
                            editor.putString("homesliding",transformerNames[5]).apply();
                            MainActivity.checkViewPagerTransform(context);
                            break;
                        case 6:
                            editor.putString("homesliding",transformerNames[6]).apply();
                            MainActivity.checkViewPagerTransform(context);
                            break;
                        case 7:
                            editor.putString("homesliding",transformerNames[7]).apply();
                            MainActivity.checkViewPagerTransform(context);
                            break;
                        case 8:
                            editor.putString("homesliding",transformerNames[8]).apply();
                            MainActivity.checkViewPagerTransform(context);
                            break;
                        case 9:
                            editor.putString("homesliding",transformerNames[9]).apply();
                            MainActivity.checkViewPagerTransform(context);
                            break;
                        case 10:
                            editor.putString("homesliding",transformerNames[10]).apply();
                            MainActivity.checkViewPagerTransform(context);
                            break;
                        case 11:
                            editor.putString("homesliding",transformerNames[11]).apply();
                            MainActivity.checkViewPagerTransform(context);
                            break;
                    }
                }
            });
        }


        return view;
    }
}
