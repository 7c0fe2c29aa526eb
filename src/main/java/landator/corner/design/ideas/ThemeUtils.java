package landator.corner.design.ideas;

import android.content.Context;

public final class ThemeUtils {
    private ThemeUtils() {
    }

    /**
     * The theme resource the app runs with.
     */
    public static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }
}
