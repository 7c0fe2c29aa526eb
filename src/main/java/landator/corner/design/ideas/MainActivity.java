/*
 * Opening screen that fills a list with six gallery titles read from string resources and, on a
 * tap, starts the gallery class at the same position. The base class sets up the window, the
 * content view and the toolbar before this code looks up the list.
 */
package landator.corner.design.ideas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the six galleries; a tap opens that gallery's index screen.
 */
public class MainActivity extends AndromoActivity {
    /**
     * Parallel to GALLERIES: entry i titles the screen at GALLERIES[i], so both arrays must keep
     * the same order and length.
     */
    private static final int[] GALLERY_TITLES = {
            R.string.Gallery84411_activity_title, R.string.Gallery84412_activity_title,
            R.string.Gallery84413_activity_title, R.string.Gallery84414_activity_title,
            R.string.Gallery84415_activity_title, R.string.Gallery84416_activity_title};
    private static final Class<?>[] GALLERIES = {
            Gallery84411.class, Gallery84412.class, Gallery84413.class,
            Gallery84414.class, Gallery84415.class, Gallery84416.class};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come first, because the base onCreate sets the content view; before it,
        // findViewById below would return null.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.app_name);

        String[] titles = new String[GALLERY_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(GALLERY_TITLES[i]);
        }
        ListView list = (ListView) findViewById(R.id.gallery_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes GALLERIES directly, e.g. tapping the third row
                // (position 2) starts Gallery84413.
                IntentLauncher.launch(MainActivity.this, new Intent(MainActivity.this, GALLERIES[position]));
            }
        });
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Main";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Empty, so the parent search finds nothing; the Up arrow is also hidden because
        // isParentReachable returns false.
        return new String[0];
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.main_activity);
    }
}
