/*
 * Runs once per gallery and checks three ways of sharing a photo: the index screen's long-press
 * menu, the content screen's options menu, and the long-press menu on the content screen's current
 * page. Every path ends in assertSharesPhoto. That method pops the started intent and expects a
 * chooser wrapping an ACTION_SEND of a JPEG whose stream URI matches Galleries.providerUri for
 * that gallery and position.
 */
package landator.corner.design.ideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;

import java.util.Collection;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class ShareTest {
    private final String number;

    public ShareTest(String number) {
        this.number = number;
    }

    @Parameters(name = "Gallery{0}")
    public static Collection<Object[]> galleries() {
        return Galleries.parameters();
    }

    @Test
    public void theIndexLongPressMenuSharesThatPhoto() throws Exception {
        AndromoActivity activity = Robolectric.buildActivity(Galleries.index(number)).setup().get();
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        // Builds the menu a long press on the second cell would show, so the shared photo must be
        // position 1.
        ContextMenuBuilder menu = Galleries.contextMenu(recycler.getChildAt(1));

        // Group 3 is the share item. Calling onContextItemSelected directly tests only the
        // activity's handling of it, not the menu's display.
        activity.onContextItemSelected(Galleries.itemInGroup(menu, 3));

        assertSharesPhoto(activity, 1);
    }

    @Test
    public void theContentOptionsMenuSharesTheCurrentPhoto() throws Exception {
        // The index_position extra tells the content screen which photo to show; here 2, the
        // position the shared URI must carry.
        AndromoActivity activity = Robolectric.buildActivity(Galleries.content(number),
                new Intent().putExtra("index_position", 2)).setup().get();

        shadowOf(activity).clickMenuItem(R.id.share);

        assertSharesPhoto(activity, 2);
    }

    @Test
    public void theLongPressMenuOfAPhotoPageSharesIt() throws Exception {
        AndromoActivity activity = Robolectric.buildActivity(Galleries.content(number),
                new Intent().putExtra("index_position", 1)).setup().get();
        // With index_position 1, the pager's current page holds the second photo, whose view is
        // long-pressed.
        View photo = Galleries.currentPage((PhotoViewPager) activity.findViewById(R.id.pager)).getView().findViewById(R.id.photo);
        ContextMenuBuilder menu = Galleries.contextMenu(photo);
        // Group 1 must also be present; WallpaperTest uses that group for the wallpaper item.
        assertNotNull(Galleries.itemInGroup(menu, 1));

        activity.onContextItemSelected(Galleries.itemInGroup(menu, 3));

        assertSharesPhoto(activity, 1);
    }

    private void assertSharesPhoto(AndromoActivity activity, int position) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The actual request sits inside the chooser as EXTRA_INTENT. Checking only the chooser
        // would miss a wrong type or URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // Compared as a parsed Uri, so the app's stream URI must equal the providerUri string
        // exactly, position included.
        assertEquals(Uri.parse(Galleries.providerUri(number, position)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
