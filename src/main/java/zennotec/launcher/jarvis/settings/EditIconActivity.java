/*
 * Lets the user replace one app's icon with a picture. onCreate reads the package, activity, app
 * name and compareString from the intent and shows the current icon. The button opens a content
 * picker. The result callback decodes the chosen image, saves it through ImageSaver.appIcon under
 * compareString, and sends the reload broadcasts so home, the drawer and the categories redraw
 * with it. The launcher is created in a field initializer, which registers it before the activity
 * starts, as registerForActivityResult requires.
 */
package zennotec.launcher.jarvis.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.R;
import zennotec.launcher.jarvis.diyfragments.ImageSaver;

/**
 * Shows an app's name and icon; a chosen picture becomes that app's icon (saved in "icons" under
 * compareString, where Constants.getAppIcon finds it).
 */
public class EditIconActivity extends AppCompatActivity {
    ImageView icon;
    String compareString;

    ActivityResultLauncher<Intent> pickImage = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // A cancelled pick, or a result without a content URI, ends here and changes nothing.
        if (result.getResultCode() != RESULT_OK || result.getData() == null || result.getData().getData() == null) return;
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(result.getData().getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
        }
        // Null covers both a stream that could not be opened or read and data that is not a
        // decodable image.
        if (bitmap == null) {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        // The file is saved before the broadcasts, so every reload finds the new picture.
        ImageSaver.appIcon(this, compareString).save(bitmap);
        MyBroadcast.loadHomeIcon(this);
        MyBroadcast.reloadAllApps(this);
        MyBroadcast.reloadCategoryPage(this);
        // The preview shows the decoded bitmap directly instead of reloading it from the file.
        icon.setImageBitmap(bitmap);
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        compareString = in.getStringExtra("compareString");
        int w = getResources().getDisplayMetrics().widthPixels;
        LinearLayout lay = new LinearLayout(this);
        lay.setOrientation(LinearLayout.VERTICAL);
        lay.setGravity(Gravity.CENTER);

        icon = new ImageView(this);
        icon.setImageDrawable(Constants.getAppIcon(this, in.getStringExtra("packagename"), in.getStringExtra("launchname"), ""));
        // The icon is 25% of the screen width square, e.g. 270 px on a 1080 px wide screen.
        lay.addView(icon, 25 * w / 100, 25 * w / 100);

        TextView name = new TextView(this);
        name.setText(in.getStringExtra("appname"));
        name.setGravity(Gravity.CENTER);
        name.setPadding(0, 3 * w / 100, 0, 3 * w / 100);
        name.setTypeface(Constants.getTypeface(this));
        name.setTextColor(Constants.getColor2(this));
        lay.addView(name);

        Button choose = new Button(this);
        choose.setText(R.string.choose_picture);
        choose.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
            i.addCategory(Intent.CATEGORY_OPENABLE);
            pickImage.launch(i);
        });
        lay.addView(choose);
        setContentView(lay);
    }
}
