// Stand-in for the ad service, which this build does not have: it serves no ad.
package landator.corner.design.ideas;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service's banner loader. No ad is served, so the banner container is hidden.
 */
public final class AdLoader {
    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout container) {
        container.setVisibility(View.GONE);
    }

    public static void loadAd(Activity activity, LinearLayout container, String placement) {
        loadAd(activity, container);
    }
}
