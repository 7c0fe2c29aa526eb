/*
 * Helpers the tests share: the six gallery numbers and the class, asset and provider-URI names
 * built from a number and a zero-based position. It also gives ways to wait on the main looper,
 * build a view's long-press menu, find the current pager page and read a stream fully. Class names
 * are built as strings and resolved with Class.forName, so a renamed screen class fails when the
 * tests run, not when they compile.
 */
package landator.corner.design.ideas;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the tests share: the six galleries, their assets, and ways to drive menus and wait.
 */
final class Galleries {
    static final String[] NUMBERS = {"84411", "84412", "84413", "84414", "84415", "84416"};

    private Galleries() {
    }

    static List<Object[]> parameters() {
        List<Object[]> list = new ArrayList<Object[]>();
        for (String number : NUMBERS) {
            list.add(new Object[]{number});
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends AndromoActivity> index(String number) throws ClassNotFoundException {
        // For example "84411" resolves Gallery84411. The cast is not checked at run time, so a
        // class that does not extend AndromoActivity fails only where it is used.
        return (Class<? extends AndromoActivity>) Class.forName("landator.corner.design.ideas.Gallery" + number);
    }

    @SuppressWarnings("unchecked")
    static Class<? extends AndromoActivity> content(String number) throws ClassNotFoundException {
        return (Class<? extends AndromoActivity>) Class.forName("landator.corner.design.ideas.Gallery" + number + "_Content");
    }

    static String assetPath(String number, int position) {
        // Position is zero-based but files are numbered from one: ("84412", 1) gives
        // Gallery84412/gallery_581668_182190_84412/corner_2.jpg.
        return "Gallery" + number + "/gallery_581668_182190_" + number + "/corner_" + (position + 1) + ".jpg";
    }

    static String providerUri(String number, int position) {
        return "content://landator.corner.design.ideas.provider.FileAssetProvider/" + assetPath(number, position);
    }

    /** Runs the main looper until the condition holds, while Glide decodes on its own threads. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of idling plus a 10 ms sleep, about five seconds of sleeping, before
        // the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The sleep gives Glide's background threads time to post their results to the main
            // looper.
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    /** The long-press menu of a view, as the system builds it. */
    static ContextMenuBuilder contextMenu(View view) {
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        // Lets the view and its listeners fill the menu, including a context menu the activity
        // registered for the view.
        view.createContextMenu(menu);
        return menu;
    }

    static MenuItem itemInGroup(ContextMenuBuilder menu, int groupId) {
        for (int i = 0; i < menu.size(); i++) {
            // Returns the first item of the group, or null below when no item has that group id.
            if (menu.getItem(i).getGroupId() == groupId) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** The page a content screen shows now. */
    static Fragment currentPage(PhotoViewPager pager) {
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    /** All the bytes of a stream, which is then closed. */
    static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
