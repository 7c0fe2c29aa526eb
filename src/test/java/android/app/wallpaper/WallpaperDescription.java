package android.app.wallpaper;

/**
 * Host fix, not a test: Robolectric 4.18.1's WallpaperManager shadow names this class, which
 * android-all 15 lacks, so WallpaperManager.getInstance fails until it is on the class path.
 */
public final class WallpaperDescription {
}
