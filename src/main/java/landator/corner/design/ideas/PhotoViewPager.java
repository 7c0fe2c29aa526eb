package landator.corner.design.ideas;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The photo pager of the content screens.
 */
public class PhotoViewPager extends ViewPager {
    /**
     * A page view the pager holds on to; the screens clear it whenever another page is selected.
     */
    public View currentView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
