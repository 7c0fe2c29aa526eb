/*
 * Starts a screen from the given activity by handing its intent straight to startActivity.
 */
package landator.corner.design.ideas;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class IntentLauncher {
    private IntentLauncher() {
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
