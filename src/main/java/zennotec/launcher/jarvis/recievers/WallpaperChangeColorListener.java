package zennotec.launcher.jarvis.recievers;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import zennotec.launcher.jarvis.Constants;

/**
 * Keeps the system wallpaper's primary colour (API 27+) for the tinted backgrounds.
 */
public class WallpaperChangeColorListener implements WallpaperManager.OnColorsChangedListener {
    /** Null while no wallpaper colour is known. */
    private static Integer primeColor;

    public WallpaperChangeColorListener(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            WallpaperColors colors = WallpaperManager.getInstance(context).getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
            if (colors != null) primeColor = colors.getPrimaryColor().toArgb();
        }
    }

    @Override
    public void onColorsChanged(WallpaperColors colors, int which) {
        if (colors != null && (which & WallpaperManager.FLAG_SYSTEM) != 0) {
            primeColor = colors.getPrimaryColor().toArgb();
        }
    }

    /** The wallpaper colour with its RGB scaled by factor and the given alpha, else fallback. */
    public static int getWallpaperPrimeColor(int alpha, float factor, int fallback) {
        if (primeColor == null) return fallback;
        int color = Constants.manipulateColor(primeColor, factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
