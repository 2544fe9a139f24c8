package zennotec.launcher.jarvis;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.PInfo;

/**
 * The launcher's start on this machine, where Robolectric is its Android host: installs a few apps, starts
 * MainActivity, prints what home, the drawer and the categories page show, and writes target/launcher-start.png.
 * Run it with: mvn -q test -Dtest=LauncherStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {
    @Test
    public void start() throws IOException {
        MainActivity activity = Phone.start();

        System.out.println("Home slots:");
        ArrayList<String> home = new ArrayHelper(activity).getArray("home_array_new");
        for (int i = 0; i < home.size(); i++) {
            String[] slot = home.get(i).split("//");
            System.out.println("  " + (i + 1) + ": " + (slot.length > 2 ? label(slot[1]) : "(empty)"));
        }
        System.out.println("Drawer:");
        for (PInfo app : AllAppsFragment.allAppsList) {
            System.out.println("  " + app.getAppname());
        }
        System.out.println("Categories page:");
        List<String> texts = new ArrayList<>();
        texts(CategoryFragment.flow_lay, texts);
        for (String text : texts) {
            System.out.println("  " + text);
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launcher-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launcher-start.png");
    }

    private static String label(String pkg) {
        for (PInfo app : AllAppsFragment.allAppsList) {
            if (app.getPname().equals(pkg)) {
                return app.getAppname();
            }
        }
        return pkg;
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
