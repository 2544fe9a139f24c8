package zennotec.launcher.jarvis.diyfragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves and loads one PNG in the app's private storage, under ctx.getDir(directoryName)/fileName.
 */
public class ImageSaver {
    private final Context context;
    private String directoryName = "images";
    private String fileName = "image.png";

    public ImageSaver(Context context) {
        this.context = context;
    }

    /** Where Edit icon keeps an app's own picture; compareString is "ComponentInfo{package/activity}". */
    public static ImageSaver appIcon(Context context, String compareString) {
        ImageSaver saver = new ImageSaver(context);
        saver.setDirectoryName("icons");
        saver.setFileName(compareString.replace("/", "_") + ".png");
        return saver;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
    }

    private File file() {
        return new File(context.getDir(directoryName, Context.MODE_PRIVATE), fileName);
    }

    public void save(Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(file())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The saved picture, or null when there is none. */
    public Bitmap load() {
        File file = file();
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }
}
