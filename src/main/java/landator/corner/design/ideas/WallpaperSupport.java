package landator.corner.design.ideas;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Which system screens can set a wallpaper on this device.
 */
public final class WallpaperSupport {
    private WallpaperSupport() {
    }

    /**
     * True when some app takes an image through the "set as" chooser (ACTION_ATTACH_DATA).
     */
    public static boolean isChooserSupported() {
        Intent attach = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
        return !packageManager().queryIntentActivities(attach, 0).isEmpty();
    }

    /**
     * True when the system wallpaper picker can be opened.
     */
    public static boolean hasFallback() {
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(packageManager()) != null;
    }

    public static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static PackageManager packageManager() {
        return AndromoApplication.getInstance().getPackageManager();
    }
}
