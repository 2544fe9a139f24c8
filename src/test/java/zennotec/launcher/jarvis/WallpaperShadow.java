package zennotec.launcher.jarvis;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18's own WallpaperManager shadow needs a class that SDK 35 lacks; this empty shadow
 * replaces it, so the real WallpaperManager code runs.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
}
