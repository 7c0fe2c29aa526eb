/*
 * Runs each test once per gallery, starting that gallery's content screen in Robolectric. It
 * checks the pager's starting position, the page's title, caption and photo, and the three toolbar
 * items. It also checks how the captions item hides and shows captions across live pages,
 * recreation and swipes. Pages are reached through the pager adapter's instantiateItem, and photo
 * loads are awaited by idling the main looper.
 */
package landator.corner.design.ideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * Each test runs six times, with number taken from Galleries.NUMBERS and the run named after its
 * gallery, e.g. Gallery84413_Content.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentScreenTest {
    private final String number;

    public ContentScreenTest(String number) {
        this.number = number;
    }

    @Parameters(name = "Gallery{0}_Content")
    public static Collection<Object[]> galleries() {
        return Galleries.parameters();
    }

    private ActivityController<? extends AndromoActivity> start(Intent intent) throws Exception {
        // setup drives the activity through create, start, resume and visible, so the pager and
        // its first pages exist when it returns.
        return Robolectric.buildActivity(Galleries.content(number), intent).setup();
    }

    private PhotoViewPager pager(AndromoActivity activity) {
        return (PhotoViewPager) activity.findViewById(R.id.pager);
    }

    private String[] array(AndromoActivity activity, String name) {
        // Looks up an array resource by a built name, e.g. Gallery84411_photo_titles for number
        // 84411 and name photo_titles. A name with no resource yields id 0, and getStringArray
        // then throws.
        return activity.getResources().getStringArray(activity.getResources()
                .getIdentifier("Gallery" + number + "_" + name, "array", activity.getPackageName()));
    }

    private static int captionVisibility(Fragment page) {
        return page.getView().findViewById(R.id.caption_panel).getVisibility();
    }

    @Test
    public void showsThePassedPhotoWithItsTitleAndCaption() throws Exception {
        // An index_position of 2 must open the third photo directly.
        AndromoActivity activity = start(new Intent().putExtra("index_position", 2)).get();
        PhotoViewPager pager = pager(activity);
        assertEquals(2, pager.getCurrentItem());

        View page = Galleries.currentPage(pager).getView();
        assertEquals(array(activity, "photo_titles")[2], ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(array(activity, "photo_captions")[2], ((TextView) page.findViewById(R.id.caption)).getText().toString());
        // Captions start visible before any menu click.
        assertEquals(View.VISIBLE, page.findViewById(R.id.caption_panel).getVisibility());

        final ImageView photo = (ImageView) page.findViewById(R.id.photo);
        Galleries.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photo.getDrawable() != null;
            }
        });
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        InputStream asset = activity.getAssets().open(Galleries.assetPath(number, 2));
        Bitmap expected = BitmapFactory.decodeStream(asset);
        asset.close();
        // Compares one pixel of the shown bitmap with the asset decoded directly, which assumes
        // each photo is more than 60 pixels wide and high.
        assertEquals(expected.getPixel(60, 60), shown.getPixel(60, 60));
    }

    @Test
    public void startsAtTheFirstPhotoWithoutAPosition() throws Exception {
        // With no index_position extra, the screen must fall back to position 0.
        AndromoActivity activity = start(new Intent()).get();
        PhotoViewPager pager = pager(activity);
        assertEquals(0, pager.getCurrentItem());
        View page = Galleries.currentPage(pager).getView();
        assertEquals(array(activity, "photo_titles")[0], ((TextView) page.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void theCaptionsItemHidesAndShowsCaptionsOnEveryLivePage() throws Exception {
        AndromoActivity activity = start(new Intent().putExtra("index_position", 1)).get();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.captions));
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.share));
        assertEquals(3, menu.size());

        PhotoViewPager pager = pager(activity);
        shadowOf(activity).clickMenuItem(R.id.captions);
        // Positions 0 to 2 are the current page and its neighbours on either side.
        for (int i = 0; i < 3; i++) {
            assertEquals("page " + i, View.GONE, captionVisibility(page(pager, i)));
            // only the page in view fades
            Animation fade = page(pager, i).getView().findViewById(R.id.caption_panel).getAnimation();
            assertEquals("page " + i, i == 1, fade instanceof AlphaAnimation);
        }

        // A second click must restore captions on all three pages.
        shadowOf(activity).clickMenuItem(R.id.captions);
        for (int i = 0; i < 3; i++) {
            assertEquals("page " + i, View.VISIBLE, captionVisibility(page(pager, i)));
        }
    }

    @Test
    public void hiddenCaptionsStayHiddenWhenTheScreenIsRecreated() throws Exception {
        ActivityController<? extends AndromoActivity> controller = start(new Intent());
        // Captions are hidden before the activity is recreated, so the new page must read the flag
        // back from its saved arguments.
        shadowOf(controller.get()).clickMenuItem(R.id.captions);

        controller.recreate();

        AndromoActivity activity = controller.get();
        assertEquals(View.GONE, captionVisibility(Galleries.currentPage(pager(activity))));
        // After recreation the item must also flip the state back, not only show the kept state.
        shadowOf(activity).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, captionVisibility(Galleries.currentPage(pager(activity))));
    }

    @Test
    public void aPageReachedBySwipingTakesTheCaptionState() throws Exception {
        AndromoActivity activity = start(new Intent()).get();
        shadowOf(activity).clickMenuItem(R.id.captions);
        PhotoViewPager pager = pager(activity);

        pager.setCurrentItem(1, true);
        pager.setCurrentItem(2, true);
        // The condition holds at once, so this idles the main looper for one pass to run the work
        // queued by the two smooth scrolls.
        Galleries.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });

        assertEquals(2, pager.getCurrentItem());
        // Page 2 was not a neighbour of page 0 when captions were hidden, yet it must come up
        // hidden too.
        assertEquals(View.GONE, captionVisibility(Galleries.currentPage(pager)));
    }

    private static Fragment page(PhotoViewPager pager, int position) {
        // Asks the pager's adapter for the fragment at a position, the same call currentPage uses
        // for the current one.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }
}
