/*
 * Before every test, registers TestMediaStore under the MediaStore authority, so the app's media
 * lookups and inserts land in its list of paths. Row ids there are the list index plus one. Each
 * test starts a screen with start() and triggers the action with setWallpaper(). It then inspects
 * the exported file under Pictures, the last broadcast, the started intent, toasts, dialogs, or
 * the shadow WallpaperManager. The write permission is granted per test on the application's
 * shadow. Request code 2 ties the app's permission request to the onRequestPermissionsResult calls
 * that answer it.
 */
package landator.corner.design.ideas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * "Set as wallpaper" on all twelve screens: an index screen acts on the long-pressed photo (the
 * third), a content screen on its current page (the second).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WallpaperTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final String number;
    private final boolean content;
    private final int position;
    private final Application app = RuntimeEnvironment.getApplication();
    private TestMediaStore mediaStore;

    public WallpaperTest(String screen, String number, boolean content) {
        this.number = number;
        this.content = content;
        // The position picks the asset the exported copy must equal. For an index screen, it also
        // picks the cell whose menu is built.
        this.position = content ? 1 : 2;
    }

    /**
     * The first element only names the run; the constructor ignores it.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        List<Object[]> screens = new ArrayList<Object[]>();
        for (String number : Galleries.NUMBERS) {
            // Two runs per gallery number, index screen first, then its content screen.
            screens.add(new Object[]{"Gallery" + number, number, false});
            screens.add(new Object[]{"Gallery" + number + "_Content", number, true});
        }
        return screens;
    }

    @Before
    public void setUp() {
        // A fresh provider per test, so every test starts with an empty path list unless it seeds
        // one.
        mediaStore = Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    private AndromoActivity start() throws Exception {
        if (content) {
            return Robolectric.buildActivity(Galleries.content(number), new Intent().putExtra("index_position", 1)).setup().get();
        }
        return Robolectric.buildActivity(Galleries.index(number)).setup().get();
    }

    /** The long-press menu of the photo the screen acts on. */
    private ContextMenuBuilder photoMenu(AndromoActivity activity) {
        // On a content screen, the photo view inside the pager's current page is long-pressed. On
        // an index screen, the whole cell at adapter position 2 is.
        View photo = content
                ? Galleries.currentPage((PhotoViewPager) activity.findViewById(R.id.pager)).getView().findViewById(R.id.photo)
                : ((RecyclerView) activity.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView;
        return Galleries.contextMenu(photo);
    }

    /** A content screen's options menu item, an index screen's long-press item. */
    private void setWallpaper(AndromoActivity activity) {
        if (content) {
            shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        } else {
            // Group 1 of the long-press menu holds the wallpaper item. Content screens use their
            // options menu instead.
            activity.onContextItemSelected(Galleries.itemInGroup(photoMenu(activity), 1));
        }
    }

    private File exported(String name) {
        // Builds the expected export location independently of the app, so a change to the app's
        // folder must be matched here.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Corner Design \u0130deas/" + name);
    }

    private void assertOffersSetAs(AndromoActivity activity, String fileName, long mediaId) throws IOException {
        File file = exported(fileName);
        // The exported bytes must equal the asset's bytes exactly, which rules out any re-encoding
        // of the photo.
        assertArrayEquals(Galleries.read(app.getAssets().open(Galleries.assetPath(number, position))), Galleries.read(new FileInputStream(file)));

        // Only the most recent broadcast is checked. An empty broadcast list would throw here.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(file.getAbsolutePath(), scan.getData().getPath());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // NEW_TASK is checked on the chooser, not on the wrapped intent.
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The data ends in the media row id; the first path in TestMediaStore gets 1, since ids
        // are index plus one.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId)), attach.getData());
        assertEquals("image/*", attach.getType());
        // The type must appear both as the intent type and as the mimeType string extra.
        assertEquals("image/*", attach.getStringExtra("mimeType"));
    }

    @Test
    public void withPermissionTheExportedCopyGoesToTheSetAsChooser() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // the scanner has already indexed wallpaper.jpg: its row is reused
        mediaStore.paths.add(exported("wallpaper.jpg").getAbsolutePath());
        AndromoActivity activity = start();

        setWallpaper(activity);
        // Id 1 is expected with the pre-seeded row, so the app must look up the path before
        // inserting. An insert would have produced id 2.
        assertOffersSetAs(activity, "wallpaper.jpg", 1);

        // wallpaper.jpg now exists, so the second export is named wallpaper1.jpg. No row has that
        // path, so it is inserted as row 2.
        activity.onContextItemSelected(Galleries.itemInGroup(photoMenu(activity), 1));
        assertOffersSetAs(activity, "wallpaper1.jpg", 2);
        assertEquals(exported("wallpaper1.jpg").getAbsolutePath(), mediaStore.paths.get(1));
    }

    @Test
    public void aCopyThatCannotBeWrittenIsNotOfferedAndTheFailureIsShown() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // a file stands where the app's folder in Pictures would be, so no copy can be written
        File folder = exported("wallpaper.jpg").getParentFile();
        folder.getParentFile().mkdirs();
        // createNewFile returns true only if it made the file, so this assertion proves the
        // blocking file is in place.
        assertTrue(folder.createNewFile());
        AndromoActivity activity = start();

        setWallpaper(activity);
        // Nothing is started and the path list stays empty, so a failed write stops the flow
        // before the scan and chooser steps.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(mediaStore.paths.isEmpty());
        assertEquals(activity.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPermissionItAsksAndSetsOnlyOnAGrant() throws Exception {
        // No grant is made here, so the action must first request the permission.
        AndromoActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);

        setWallpaper(activity);
        // The later onRequestPermissionsResult calls answer this request with the same code 2.
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{WRITE}, shadow.getLastRequestedPermission().requestedPermissions);
        // Robolectric records the permission request as a started ACTION_REQUEST_PERMISSIONS
        // intent. Popping it lets the next assertion prove nothing else was started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());

        // A denial must leave no exported file and start nothing.
        activity.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadow.getNextStartedActivity());
        assertFalse(exported("wallpaper.jpg").exists());

        // With the grant and a GRANTED result, the export runs as in the first test and takes row
        // 1 in the empty store.
        shadowOf(app).grantPermissions(WRITE);
        activity.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertOffersSetAs(activity, "wallpaper.jpg", 1);
    }

    @Test
    public void aDueRationaleIsShownFirstAndOnlyItsOkAsks() throws Exception {
        // With a rationale due, the action must show a dialog before any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        AndromoActivity activity = start();

        setWallpaper(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs anything the Cancel click posted, so a request it triggered would be
        // recorded before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // The rationale appears again on the next attempt, and its message is the
        // file_save_permission_request string.
        setWallpaper(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the positive button leads to a request, and it uses the same code 2 as the direct
        // path.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoChooserAndNoPickerTheWallpaperIsSetDirectly() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so
        // neither a Set-as handler nor a picker is found.
        shadowOf(app).checkActivities(true);
        AndromoActivity activity = start();
        ShadowWallpaperManager wallpapers = shadowOf(WallpaperManager.getInstance(app));

        // a change this screen did not make is not reported
        wallpaperChanged();
        assertEquals(0, ShadowToast.shownToastCount());

        setWallpaper(activity);
        // The bitmap in the shadow's system slot shows the app set the wallpaper through
        // WallpaperManager itself.
        assertNotNull(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM));
        wallpaperChanged();
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        wallpaperChanged();
        // A second change broadcast after success adds no toast; only the change following the
        // screen's own request is reported.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void withNoChooserTheSystemPickerIsOpened() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        shadowOf(app).checkActivities(true);
        // Registers an activity for ACTION_SET_WALLPAPER with the default category, so that action
        // resolves while checkActivities stays on.
        ComponentName picker = new ComponentName("com.example.picker", "com.example.picker.PickerActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
        AndromoActivity activity = start();

        setWallpaper(activity);

        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
        // The app opens the picker instead of setting the bitmap itself.
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void aDeviceThatForbidsWallpapersIsOfferedNone() throws Exception {
        ShadowWallpaperManager wallpapers = shadowOf(WallpaperManager.getInstance(app));
        // Two passes cover each restriction alone. Pass 0 has wallpapers unsupported but setting
        // allowed; pass 1 has them supported but setting disallowed.
        for (int restriction = 0; restriction < 2; restriction++) {
            wallpapers.setIsWallpaperSupported(restriction != 0);
            wallpapers.setIsSetWallpaperAllowed(restriction == 0);
            // A fresh activity is built in each pass, so its menus reflect that pass's
            // WallpaperManager settings.
            AndromoActivity activity = start();

            ContextMenuBuilder menu = photoMenu(activity);
            assertNull(Galleries.itemInGroup(menu, 1));
            assertNotNull(Galleries.itemInGroup(menu, 3));
            // Without the wallpaper item, the share item in group 3 is the only one left.
            assertEquals(1, menu.size());
            if (content) {
                // Only content screens carry the item in the toolbar's options menu. The captions
                // item proves that menu was inflated.
                Menu options = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
                assertNull(options.findItem(R.id.set_as_wallpaper));
                assertNotNull(options.findItem(R.id.captions));
            }
        }
    }

    /**
     * Sends the wallpaper-changed broadcast and runs the main looper, so any receiver the activity
     * registered handles it before the caller checks toasts.
     */
    private void wallpaperChanged() {
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
