/*
 * Runs once per gallery number from Galleries.parameters() and checks the gallery's index screen.
 * Each test builds the activity through Robolectric's full lifecycle and then reads its
 * RecyclerView. The first test waits until every laid-out cell has a drawable, then compares each
 * thumbnail's centre pixel with the centre pixel of the matching asset photo. The second test
 * clicks a cell and inspects the intent the activity started. The number field, which the runner
 * passes through the constructor, picks both the activity class and the asset paths.
 */
package landator.corner.design.ideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.util.Collection;
import java.util.concurrent.Callable;

@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndexScreenTest {
    private final String number;

    public IndexScreenTest(String number) {
        this.number = number;
    }

    /**
     * The name template gives each run a label such as Gallery84413. Each array from
     * Galleries.parameters() feeds the one-String constructor.
     */
    @Parameters(name = "Gallery{0}")
    public static Collection<Object[]> galleries() {
        return Galleries.parameters();
    }

    @Test
    public void showsItsTitleAndEachPhotoAsAThumbnail() throws Exception {
        AndromoActivity activity = Robolectric.buildActivity(Galleries.index(number)).setup().get();
        // Builds the resource name at run time: number 84413 gives Gallery84413_activity_title.
        // getIdentifier returns 0 when no such string exists, and getString(0) then throws, which
        // fails the test.
        int title = activity.getResources().getIdentifier("Gallery" + number + "_activity_title", "string", activity.getPackageName());
        assertEquals(activity.getString(title), activity.getSupportActionBar().getTitle());

        final RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        assertTrue(recycler.getLayoutManager() instanceof GridLayoutManager);
        // Expects exactly three laid-out cells. The loop below and the click on cell 1 in the next
        // test rely on this count.
        assertEquals(3, recycler.getChildCount());
        // Waits through Galleries.idleUntil until every cell has a drawable. Before that point,
        // getDrawable could be null and the BitmapDrawable cast below would fail.
        Galleries.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < recycler.getChildCount(); i++) {
                    if (thumbnail(recycler, i).getDrawable() == null) {
                        return false;
                    }
                }
                return true;
            }
        });

        int[] colours = new int[3];
        for (int i = 0; i < 3; i++) {
            Bitmap shown = ((BitmapDrawable) thumbnail(recycler, i).getDrawable()).getBitmap();
            assertEquals(Bitmap.Config.ARGB_8888, shown.getConfig());
            InputStream asset = activity.getAssets().open(Galleries.assetPath(number, i));
            Bitmap photo = BitmapFactory.decodeStream(asset);
            asset.close();
            // Only the centre pixel is compared, so scaling the thumbnail does not break the check
            // as long as the middles match. A 300 by 200 thumbnail, for example, is sampled at
            // (150, 100).
            colours[i] = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
            assertEquals(photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2), colours[i]);
        }
        // Neighbouring centre colours must differ; otherwise assets with identical centres would
        // let a wrong photo in a cell pass unnoticed. Cells 0 and 2 are never compared with each
        // other.
        assertNotEquals(colours[0], colours[1]);
        assertNotEquals(colours[1], colours[2]);
    }

    @Test
    public void aTapOpensThatPhotoInTheContentScreen() throws Exception {
        AndromoActivity activity = Robolectric.buildActivity(Galleries.index(number)).setup().get();
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);

        // Clicks the second laid-out child, which is adapter position 1 only while the list is
        // unscrolled.
        recycler.getChildAt(1).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Galleries.content(number).getName(), started.getComponent().getClassName());
        // The default of -1 makes a missing extra fail instead of reading as position 0.
        assertEquals(1, started.getIntExtra("index_position", -1));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * Looks up the cell by adapter position, not child index. findViewHolderForAdapterPosition
     * returns null for a position that is not laid out, and the dereference then throws.
     */
    private static ImageView thumbnail(RecyclerView recycler, int position) {
        return (ImageView) recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }
}
