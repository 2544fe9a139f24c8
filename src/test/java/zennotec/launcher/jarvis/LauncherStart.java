/*
 * Prints what the started launcher shows and saves a picture of its window. Phone.start installs
 * the apps and starts MainActivity; home entries are split on "//", and each package is mapped to
 * its drawer label through label(). NATIVE graphics mode makes drawing the decor view produce real
 * pixels.
 */
package zennotec.launcher.jarvis;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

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
        ArrayList<String> home = Phone.home();
        for (int i = 0; i < home.size(); i++) {
            // An app entry splits into three parts with the package at index 1; entries with fewer
            // parts print as "(empty)".
            String[] slot = home.get(i).split("//");
            System.out.println("  " + (i + 1) + ": " + (slot.length > 2 ? label(slot[1]) : "(empty)"));
        }
        System.out.println("Drawer:");
        for (PInfo app : AllAppsFragment.allAppsList) {
            System.out.println("  " + app.getAppname());
        }
        System.out.println("Categories page:");
        for (String text : Phone.texts(CategoryFragment.flow_lay)) {
            System.out.println("  " + text);
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/launcher-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launcher-start.png");
    }

    /**
     * Falls back to the package name when no drawer entry has that package.
     */
    private static String label(String pkg) {
        for (PInfo app : AllAppsFragment.allAppsList) {
            if (app.getPname().equals(pkg)) {
                return app.getAppname();
            }
        }
        return pkg;
    }
}
