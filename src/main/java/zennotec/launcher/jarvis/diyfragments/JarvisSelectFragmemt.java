/*
 * Lets the user choose the home screen icon from nine built-in drawables or a gallery image, and
 * set its size and tint. Each choice is stored through Constants and then passed to
 * HomeFragment.setJarvisIcon so the icon is redrawn. A gallery pick goes through the result
 * launcher. It stores the picked Uri, resets the tint to near-white and shows a preview. A
 * background task then saves a copy of the bitmap, and only after that does it refresh the icon.
 */
package zennotec.launcher.jarvis.diyfragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.HomeFragment;
import zennotec.launcher.jarvis.R;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.io.File;
import java.util.ArrayList;

public class JarvisSelectFragmemt extends Fragment {
    Context context  ;
    Typeface typeface ;
    TextView pickImage ;
    int h , w ;
    ImageView imagePhoto , colorPick ;
    TextView headText , size_text , colorText ;
    LinearLayout mainContainer , jarvisLinearLayout;
    ArrayList<Drawable> jarvisReactorList = new ArrayList<>();
    SeekBar seek_bar ;
    /**
     * Registered in a field initializer so it exists before the fragment starts; AndroidX does not
     * allow registering a result launcher after the fragment has started.
     */
    ActivityResultLauncher<Intent> pickImageActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if(result.getResultCode()== Activity.RESULT_OK) {
                Intent data = result.getData();
                if(data!=null) {
                    Uri pickedImageUri = data.getData();
                    // Null when the provider has no DATA column; the content Uri is then used for
                    // the preview instead.
                    String imagePath = getPathFromURI(pickedImageUri);

                    // A photo replaces any earlier tint with this near-white value, and the swatch
                    // is repainted to match.
                    Constants.setColorJarvis(context,Color.parseColor("#fbfbfb"));
                    colorPick.setBackgroundColor(Constants.getColorJarvis(context));

                    // The content Uri string is what gets stored, not the file path from the
                    // query.
                    Constants.saveJarvisPath(context,"TAG_JARVIS_GALLERY",pickedImageUri.toString());
                    Uri previewUri = pickedImageUri;

                    if (imagePath != null) {
                        previewUri = Uri.fromFile(new File(imagePath));
                    }

                    imagePhoto.setImageURI(previewUri);

                    // The drawable is null when the image could not be loaded, and then nothing is
                    // saved or refreshed.
                    BitmapDrawable drawable = (BitmapDrawable) imagePhoto.getDrawable();
                    if (drawable != null) {
                        new saveBitmap(drawable.getBitmap()).execute();
                    }

                }
            }
        }
    });
    /**
     * Writes the bitmap under the file name "myImage.png" in the directory "images" through
     * ImageSaver, off the main thread, then refreshes the icon on the main thread.
     */
    private class saveBitmap extends AsyncTask<String, Integer, Bitmap> {
        Bitmap bitmap ;
        public saveBitmap(Bitmap bitmap){
            this.bitmap = bitmap ;
        }
        @Override
        protected Bitmap doInBackground(String... strings) {
            // Images wider than 500 px are halved once in both dimensions, with filtering off. For
            // example, 1200x900 becomes 600x450, and 4000 px wide becomes 2000, which is still
            // over 500.
            if(this.bitmap.getWidth()>500) {
                Bitmap resized = Bitmap.createScaledBitmap(bitmap, (this.bitmap.getWidth() / 2), (this.bitmap.getHeight() / 2), false);
                ImageSaver imageSaver = new ImageSaver(context);
                imageSaver.setFileName("myImage.png");
                imageSaver.setDirectoryName("images");
                imageSaver.save(resized);
            }
            else {
                ImageSaver imageSaver = new ImageSaver(context);
                imageSaver.setFileName("myImage.png");
                imageSaver.setDirectoryName("images");
                imageSaver.save(bitmap);
            }
            // No result is needed, because onPostExecute reads the size from Constants and ignores
            // its argument.
            return null;
        }

        @SuppressLint("WrongThread")
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @SuppressLint("WrongThread")
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs only after the save has finished, so the redraw happens after the new image
            // file has been written.
            HomeFragment.setJarvisIcon(context,false,Constants.getJarvisSize(context));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context=  context;
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jarvis_select_frag, container, false);
        seek_bar = view.findViewById(R.id.seek_bar);
        typeface = Constants.getTypeface(context);

        mainContainer = view.findViewById(R.id.main_container);
        headText = view.findViewById(R.id.head_text);
        jarvisLinearLayout = view.findViewById(R.id.jarvis_linear_layout);
        imagePhoto = view.findViewById(R.id.imagePhoto);
        pickImage = view.findViewById(R.id.pickImage);
        size_text = view.findViewById(R.id.size_text);
        colorText = view.findViewById(R.id.color_text);
        colorPick = view.findViewById(R.id.color_pick);


        headText.setTypeface(typeface);
        size_text.setTypeface(typeface);
        colorText.setTypeface(typeface);


        // Cleared first because onCreateView can run again on the same instance when the view is
        // recreated, and the drawables would otherwise be appended twice.
        jarvisReactorList.clear();
        jarvisReactorList.add(ResourcesCompat.getDrawable(context.getResources(), R.drawable.arc_1, null));
        jarvisReactorList.add(ResourcesCompat.getDrawable(context.getResources(), R.drawable.arc_reactor_2, null));
        jarvisReactorList.add(ResourcesCompat.getDrawable(context.getResources(), R.drawable.arc_reactor_3, null));
        jarvisReactorList.add(ResourcesCompat.getDrawable(context.getResources(), R.drawable.arc_reactor_4, null));
        jarvisReactorList.add(ResourcesCompat.getDrawable(context.getResources(), R.drawable.arc_reactor_5, null));
        jarvisReactorList.add(ResourcesCompat.getDrawable(context.getResources(), R.drawable.arc_reactor_6, null));
        jarvisReactorList.add(ResourcesCompat.getDrawable(context.getResources(), R.drawable.arc_reactor_7, null));
        jarvisReactorList.add(ResourcesCompat.getDrawable(context.getResources(), R.drawable.arc_reactor_jarvis, null));
        jarvisReactorList.add(ResourcesCompat.getDrawable(context.getResources(), R.drawable.jar_flash, null));

        // Each drawable becomes a square 15% of screen width wide with 2% margins. For example,
        // 1080 px gives 162 px squares with 21 px margins.
        for (int i=0; i<jarvisReactorList.size(); i++){
            Drawable drawable = jarvisReactorList.get(i);
            ImageView imageView = new ImageView(context);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15*w/100,15*w/100);
            layoutParams.setMargins(2*w/100,2*w/100,2*w/100,2*w/100);

            imageView.setLayoutParams(layoutParams);
            imageView.setImageDrawable(drawable);

            jarvisLinearLayout.addView(imageView);

            // The 1-based index is stored in the saved key, so the third image is saved as
            // "JARVIS_3".
            int index = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constants.saveJarvisPath(context,"TAG_JARVIS_APP","JARVIS_"+(index+1));
                    HomeFragment.setJarvisIcon(context,false,Constants.getJarvisSize(context));
                }
            });
        }


        pickImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // GET_CONTENT with OPENABLE restricts the picker to images whose content can be
                // opened as a stream.
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                i.addCategory(Intent.CATEGORY_OPENABLE);
                pickImageActivity.launch(i);
            }
        });
        // A black rounded background. On a 1080 px screen the corner radius is 10 px and the
        // stroke is 5 px, drawn in the color from Constants.getColor2.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#000000"));
        shape.setCornerRadius(w/100);
        shape.setStroke(w/200,Constants.getColor2(context));


        pickImage.setBackground(shape);
        pickImage.setTypeface(typeface);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                ,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10*w/100,h/100,10*w/100,0);

        pickImage.setLayoutParams(params);

        // The range is 25 to 50 only on API 26 and up, because setMin does not exist earlier;
        // below that the bar can go down to 0.
        seek_bar.setMax(50);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            seek_bar.setMin(25);

        // Set before the listener is attached. The fromUser check below would ignore this call
        // anyway, so restoring the stored size never writes back.
        seek_bar.setProgress(Constants.getJarvisSize(context));
        Constants.setJarvisShape(context,HomeFragment.jarvis_icon);

        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each drag step stores the new size and redraws with true plus the live progress.
                // Other redraws in this class pass false with the stored size.
                if(fromUser) {
                    Constants.setJarvisIconSize(context, progress);
                    HomeFragment.setJarvisIcon(context, true, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        colorPickLoad();
        return view;
    }

    /**
     * Sizes the swatch to 20% by 8% of screen width, paints it with the stored tint, and opens the
     * picker at that tint when tapped.
     */
    void colorPickLoad(){
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20*w/100,8*w/100);
        layoutParams.setMargins(2*w/100,0,5*w/100,0);
        colorPick.setLayoutParams(layoutParams);
        colorPick.setBackgroundColor(Constants.getColorJarvis(context));

        colorPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showColorPicker(Constants.getColorJarvis(context));
            }
        });
    }
    /**
     * The empty onColorSelected means moving the wheel changes nothing. Only the positive button
     * stores the color and redraws; the negative button just closes the dialog.
     */
    void showColorPicker(int initialColor) {
        ColorPickerDialogBuilder.with(context, com.google.android.material.R.style.Theme_Material3_Dark_Dialog)
                .setTitle(getString(R.string.choose_color))
                .initialColor(initialColor)
                .showColorPreview(true)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {

                    }
                })
                .setPositiveButton(getString(R.string.applying_changes), new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int selectedColor, Integer[] allColors) {
                        // The color is stored first and then read back, so the swatch and the
                        // redraw both use the saved value.
                        Constants.setColorJarvis(context,selectedColor);
                        colorPick.setBackgroundColor(Constants.getColorJarvis(context));
                        applyChangesJarvis();
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel_str), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .build()
                .show();
    }
    /**
     * Redraws with false and the stored size, the same call used after an image is picked or
     * saved.
     */
    void applyChangesJarvis(){
        HomeFragment.setJarvisIcon(context,false,Constants.getJarvisSize(context));
    }
    /**
     * Reads the MediaStore DATA column for the Uri. Returns null when the query gives no cursor, no
     * rows or no DATA column.
     */
    public String getPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        // Only the first row is read, and the cursor is closed on every path that gets a non-null
        // cursor.
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // getColumnIndex returns -1 when the provider lacks the DATA column, which leaves the
            // result null.
            if (column_index >= 0) res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }
}
