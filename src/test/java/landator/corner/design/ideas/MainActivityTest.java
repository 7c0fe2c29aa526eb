/*
 * Checks the start screen and Up navigation. The first test walks every entry of the gallery list,
 * matching each label to its gallery's title string and each click to the class from
 * Galleries.index. The other two tests open Gallery84413 and its content screen directly and press
 * the home item. They check whether Up starts the start screen or only finishes the current one.
 */
package landator.corner.design.ideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void listsTheSixGalleriesAndOpensEach() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.gallery_list);

        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        // Position i is checked against the i-th entry of Galleries.NUMBERS, so the list must keep
        // that order.
        assertEquals(Galleries.NUMBERS.length, list.getCount());
        for (int i = 0; i < Galleries.NUMBERS.length; i++) {
            String number = Galleries.NUMBERS[i];
            int title = activity.getResources().getIdentifier("Gallery" + number + "_activity_title", "string", activity.getPackageName());
            assertEquals(activity.getString(title), list.getItemAtPosition(i));

            // Clicks with a null view, position i and id i. getNextStartedActivity pops the
            // intent, so each iteration reads the intent its own click started.
            list.performItemClick(null, i, i);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Galleries.index(number).getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void upFromAnIndexScreenReturnsToTheStart() throws Exception {
        AndromoActivity index = Robolectric.buildActivity(Gallery84413.class).setup().get();
        assertTrue((index.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // android.R.id.home is the item the action bar sends for its Up button.
        shadowOf(index).clickMenuItem(android.R.id.home);

        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // With CLEAR_TOP, the started start screen replaces everything above an existing one in
        // the task instead of stacking a second copy, and the index screen finishes itself.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(index.isFinishing());
    }

    @Test
    public void upFromAContentScreenOnlyFinishesIt() throws Exception {
        AndromoActivity content = Robolectric.buildActivity(Gallery84413_Content.class).setup().get();
        assertTrue((content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        shadowOf(content).clickMenuItem(android.R.id.home);

        // A content screen starts nothing and only finishes, which returns to whatever lies
        // beneath it.
        assertNull(shadowOf(content).getNextStartedActivity());
        assertTrue(content.isFinishing());
    }
}
