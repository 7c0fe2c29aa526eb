/*
 * Checks the photo cache and its callback under Robolectric. A photo loaded once comes back as the
 * same drawable, and a callback whose view now waits for another path leaves the view alone.
 */
package landator.corner.design.ideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aLoadedPhotoComesStraightFromTheCache() throws Exception {
        BitmapCache cache = BitmapCache.getInstance(app);
        // Position 2 is the third photo: Gallery84414/gallery_581668_182190_84414/corner_3.jpg.
        String path = Galleries.assetPath("84414", 2);
        final ImageView view = new ImageView(app);
        view.setTag(path);

        BitmapDrawable first = cache.getBitmap(path, new ImageLoadCallback(view, path));
        if (first == null) {
            // not loaded by an earlier test in this process: the callback fills the view
            Galleries.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return view.getDrawable() != null;
                }
            });
            first = (BitmapDrawable) view.getDrawable();
            // The callback clears the tag once it has filled the view.
            assertNull(view.getTag());
        }

        // A second request, even with a different view and callback, returns the same cached
        // object and starts no load.
        assertSame(first, cache.getBitmap(path, new ImageLoadCallback(new ImageView(app), path)));
        assertSame(cache, BitmapCache.getInstance(app));
    }

    @Test
    public void aViewThatMovedOnToAnotherPhotoKeepsIt() {
        String loaded = Galleries.assetPath("84411", 0);
        String awaited = Galleries.assetPath("84411", 1);
        ImageView view = new ImageView(app);
        view.setTag(awaited);

        // The null bitmap is harmless here because the mismatched tag keeps the callback from
        // touching the view.
        new ImageLoadCallback(view, loaded).onImageLoaded(new BitmapDrawable(app.getResources(), (Bitmap) null));

        assertNull(view.getDrawable());
        assertEquals(awaited, view.getTag());
    }
}
