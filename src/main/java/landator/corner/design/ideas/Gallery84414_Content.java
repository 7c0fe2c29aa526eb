/*
 * Shows a fixed set of bundled asset photos in a swipeable pager and lets the user toggle
 * captions, share the current photo, or set it as wallpaper. The photo file names, titles and
 * captions come from parallel string-array resources, and the inner adapter builds one viewer
 * fragment per position, keeping weak references so caption changes can reach pages that are still
 * alive. Caption visibility is saved in the instance-state bundle and restored on recreation.
 * Wallpaper setting first checks the storage-write permission, then either streams the asset
 * straight to the wallpaper manager or copies it into public Pictures storage, resolves a
 * media-store URI and opens a "set as" chooser. A broadcast receiver registered in onCreate and
 * removed in onDestroy shows a success toast after a direct wallpaper write.
 */
package landator.corner.design.ideas;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * An activity to display the gallery photos in a swipeable pager.
 */
public class Gallery84414_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Configuration flag to start at the photo index passed in the intent.
     */
    private boolean useIntentIndex = true;
    /**
     * Created in onCreate before the pager gets it; onOptionsItemSelected reads its fragmentRefs
     * map to reach live pages.
     */
    PhotoPagerAdapter pagerAdapter;
    /**
     * The pager's current item is the photo that every share and wallpaper action works on.
     */
    PhotoViewPager pager;
    /**
     * Set to 2 by setWallpaperWithPermission and passed as the request code on the
     * rationale-dialog path; onRequestPermissionsResult matches the literal 2.
     */
    private int permissionRequestCode;
    /**
     * Read once when the activity object is constructed; when false, the wallpaper entries are
     * left out of both menus and setAsWallpaper does nothing.
     */
    private boolean wallpaperAllowed = !DeviceCapabilities.isWallpaperDisabled();
    private boolean shareAllowed = true;
    /**
     * Gives captionsVisible its starting value and also decides whether the captions toggle stays
     * in the options menu.
     */
    private boolean captionsDefault = true;
    private boolean captionsVisible = captionsDefault;
    /**
     * Filled in onCreate and handed to every fragment built in getItem, so all pages use the same
     * cache instance.
     */
    private BitmapCache bitmapCache = null;

    @Override
    protected void setContentView() {
        // The layout must hold a PhotoViewPager with id pager and a LinearLayout with id
        // contentAdLayout, because onCreate casts both views to those types.
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }



    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        // The parent class names come straight from the string-array resource and are returned as
        // stored.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Delegates to the static parentChecker, which is shared by every instance of this activity.
     */
    protected boolean isParentReachable() {
        /* Check whether the parent activity can be reached. */
        return parentChecker.isReachable(this, "material");
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean isDetailActivity() {
        // Returning true tells the base activity that this screen shows a single item's details.
        return true;
    }

    // Runtime state
    int selectedIndex = -1;
    /**
     * The receiver ignores wallpaper-changed broadcasts unless this is true. Only the direct
     * setStream paths set it, so the chooser path never shows the success toast.
     */
    private boolean wallpaperPending = false;

    /**
     * {@link BroadcastReceiver} implementation to handle the
     * {@link Intent#ACTION_WALLPAPER_CHANGED} intent action.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    // Static members ----------------------------------------------------------------------------

    private static AndromoActivity.ParentActivityChecker parentChecker = new AndromoActivity.ParentActivityChecker();

    // Broadcast receiver classes ----------------------------------------------------------------

    /**
     * A receiver that reports a successfully set wallpaper.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Clearing the flag after the toast means the message appears at most once for each
            // direct wallpaper write.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();
                wallpaperPending = false;
            }
        }
    }

    // Activity lifecycle ------------------------------------------------------------------------

    @SuppressLint({ "InlinedApi", "NewApi" })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set custom activity title
        setToolbarTitle(R.string.Gallery84414_activity_title);

        if (savedInstanceState != null) {
            // If the key is absent the value defaults to true; onRestoreInstanceState reads the
            // same key again afterwards.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsDefault;
        }

        // Get the shared bitmap cache for the photo viewer
        bitmapCache = BitmapCache.getInstance(this);

        // Set up and register the intent receiver
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(wallpaperReceiver, filter);

        // The adapter must exist before pager.setAdapter is called below.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the adapter, then restore the active page
        pager = (PhotoViewPager) findViewById(R.id.pager);

        int pageMarginDp = 20;
        // Converts the 20 dp margin to pixels using the screen density; for example 20 dp at
        // density 2.0 gives 40 px, and at 1.5 gives 30 px.
        int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                pageMarginDp, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMarginPx);

        pager.setAdapter(pagerAdapter);
        // The listener callbacks keep caption visibility in step on the pages shown during and
        // after a swipe.
        pager.setOnPageChangeListener(this);
        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            int start = -1;
            if (extras != null) {
                // Both a missing extras bundle and a missing key leave start at -1, so the pager
                // stays on its default first item.
                start = extras.getInt("index_position", -1);
            }
            // Set the current item based on an intent setting, Otherwise, use the default
            // index
            if (start != -1) {
                // Passing false jumps straight to the requested page with no smooth-scroll
                // animation.
                pager.setCurrentItem(start, false);
            }
        }

        // Fill in the ad layout
        AdLoader.loadAd(
                this,
                (LinearLayout) findViewById(R.id.contentAdLayout),
                AdSettings.Placement.CONTENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the same "CaptionState" key that onCreate reads, with the same default of true.
        if (savedInstanceState != null) {
            // Restore the caption visibility
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        // Now call the same method on the superclass
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // The key must match the reads in onCreate and onRestoreInstanceState, or the caption
            // state is lost on recreation.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 2 is the one used by setWallpaperWithPermission. A grant retries the
            // wallpaper action, while a denial or cancellation simply returns.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the page shown when the result arrives, which may differ from the page
                    // shown when permission was requested.
                    setAsWallpaper(pager.getCurrentItem());
                }
                return;
            }
            default:
                // Any other request codes are left to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clean up
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperAllowed) {
            // Group ids mark the action: 1 is wallpaper and 3 is share, with item id 0 for both.
            // onContextItemSelected switches on the group id.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareAllowed) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // Items are removed from the inflated menu, so the captions toggle shows only when
            // captionsDefault is true.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperAllowed) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        /* Set a Menu Item's Contextual Icon and Show as Action */
        if (shareAllowed) {
            // The share item is added in code with id R.id.share, so onOptionsItemSelected routes
            // it like an inflated item; it is always shown as an action with an icon.
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        // The base class result decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Copies the specified asset to the file specified in the {@code destination}
     * {@link File} object.
     *
     * @param src {@link AssetFileDescriptor} specifying the file to be copied
     * @param destination {@link File} object specifying the target destination
     * @throws IOException if an error occurred accessing the provided streams
     */
    private static void copyAssetToFile(AssetFileDescriptor src, File destination)
            throws IOException {
        // Both start as null so the finally block closes only the streams that were actually
        // opened.
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {
            // Copies in 8 KB chunks; a 20000-byte asset is read as 8192, 8192 and 3616 bytes, and
            // then read returns -1.
            byte[] inByteArr = new byte[8192];
            in = new BufferedInputStream(
                    src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(
                    destination));

            while (true) {
                int read = in.read(inByteArr);
                if (read == -1) {
                    break;
                }
                // Writing only read bytes keeps the stale tail of the buffer out of the last,
                // partial chunk.
                out.write(inByteArr, 0, read);
            }
        } catch (IOException e) {
            // The exception is logged and then rethrown, so copyImageToGallery sees the failure
            // and returns null.
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output stream flushes its remaining bytes to the file.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private static String uniqueFilePath(String directoryPath, String name, String extension) {
        String fileName = name + extension;
        File f = new File(directoryPath, fileName);

        int counter = 0;
        while(f.exists()) {
            counter++;
            fileName = name + counter + extension;
            f = new File(directoryPath, fileName);
        }
        return "file://" + directoryPath + File.separator + fileName;
    }

    /**
     * Copies the photo at index into the app's Pictures folder and returns the file Uri of the
     * copy, or null if the asset path is empty or the copy throws.
     */
    private Uri copyImageToGallery(int index, boolean forWallpaper) {
        AssetFileDescriptor assetDescriptor = null;
        Uri src = null;
        Uri fileUri = null;
        File dest = null;
        // Empty when the index is out of range or the resource file name is empty.
        String uriPath = getAssetPath(index);
        if (uriPath != "") {
            src = Uri.parse(uriPath);
            if (src != null) {
                // The last segment is the asset file name, and the extension keeps its dot;
                // "beach.png" gives ".png".
                String name = src.getLastPathSegment();
                String ext = name.substring(name.lastIndexOf("."));
                // Wallpaper copies are named "wallpaper" plus the original extension, such as
                // wallpaper.png. Because uniqueFilePath avoids overwriting, repeated use produces
                // wallpaper1.png, wallpaper2.png and so on.
                if (forWallpaper) {
                    if (name != null && !"".equals(name)) {
                        ext = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    } else {
                        name = "wallpaper";
                        ext = ".jpg";
                    }
                } else {
                    if (name == null || "".equals(name)) {
                        name = "image";
                        ext = ".jpg";
                    }
                }

                File directory = null;
                // getExternalStoragePublicDirectory exists from API 8 (FROYO) on, so older builds
                // assemble the same Pictures subfolder by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Corner Design \u0130deas");
                } else {
                    File path = Environment.getExternalStorageDirectory();
                    directory = new File(path + File.separator +
                            "Pictures" + File.separator +
                            "Corner Design \u0130deas");
                }

                if (!directory.exists()) {
                    // mkdirs also creates any missing parent directories.
                    directory.mkdirs();
                }

                String absolutePath = directory.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = uniqueFilePath(absolutePath, name, ext);
                }

                if (absolutePath != null) {
                    fileUri = Uri.parse(absolutePath);
                    if (fileUri != null) {
                        dest = new File(fileUri.getPath());
                    }
                }

                if (dest != null) {
                    try {
                        AssetManager assetManager = getResources().getAssets();
                        // openFd works only on assets stored uncompressed; otherwise it throws an
                        // IOException, which is caught below.
                        assetDescriptor = assetManager.openFd(uriPath);
                        copyAssetToFile(assetDescriptor, dest);
                        // The media-scanner broadcast asks for the new file to be indexed.
                        // setAsWallpaper still inserts a media-store row itself if its lookup
                        // finds none.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(intent);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        // Null tells the caller the copy failed; setAsWallpaper then shows the
                        // failure toast.
                        fileUri = null;
                    }
                }
            }
        }

        return fileUri;
    }

    /**
     * A helper method to retrieve the asset path of a particular photo in the collection.
     * The path points to the original image and not the image thumbnail.
     *
     * @param index The position of the image in the collection
     * @return The asset path of the photo, an empty string if not found
     */
    private String getAssetPath(int index) {
        String uriPath = "";

        // Retrieve the photo file names from resources
        String[] imageFileNames = getResources().getStringArray(R.array.Gallery84414_photo_files);

        // Validate array bounds
        if (index < 0 || index >= imageFileNames.length) {
            // Out-of-range indices return the empty string instead of throwing.
            return uriPath;
        }

        // Build the asset path of the photo
        if (!"".equals(imageFileNames[index])) {
            // Prefixes the gallery asset folder, so "a.jpg" becomes
            // "Gallery84414/gallery_581668_182190_84414/a.jpg".
            uriPath = "Gallery84414/gallery_581668_182190_84414/" + imageFileNames[index];
        } else {
            uriPath = "";
        }

        return uriPath;
    }

    /**
     * Builds an ACTION_SEND intent whose stream is a content URI made from the FileAssetProvider
     * authority plus the asset path, so no copy to storage is made. Returns null when sharing is
     * off or the photo has no path; otherwise the intent is wrapped in a chooser.
     */
    private Intent createShareIntent(int index) {
        Intent intent = null;
        if (shareAllowed) {
            if (shareAllowed) {
                intent = new Intent(Intent.ACTION_SEND);
                // The MIME type is fixed to image/jpeg whatever the file's extension is.
                intent.setType("image/jpeg"); /* This example is sharing jpeg images. */

                String uriPath = getAssetPath(index);
                Uri contentUri = null;
                if (uriPath != "") {
                    contentUri = Uri.parse("content://landator.corner.design.ideas.provider.FileAssetProvider/" + uriPath);
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                } else {
                    intent = null;
                }
            }

            // Check for null intent
            if (intent != null) {
                // The chooser title is taken from the share_using string.
                intent = Intent.createChooser(intent,
                        Gallery84414_Content.this.getString(R.string.share_using));
            }
        }
        return intent;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean itemHandled = true;
        int position = pager.getCurrentItem();

        if (position != -1) {
            // Dispatches on the group ids set in onCreateContextMenu. Group 3 shares and group 1
            // sets the wallpaper; group 2 is consumed without action, and any other group goes to
            // the base class.
            switch (item.getGroupId()) {
            case 3: {
                if (shareAllowed) {
                    Intent intent = createShareIntent(position);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            }
            case 1: {
                if (wallpaperAllowed) {
                    // Goes through the permission check instead of calling setAsWallpaper
                    // directly, because the wallpaper path writes to external storage.
                    setWallpaperWithPermission();
                }
                break;
            }
            case 2:
                break;
            default:
                return super.onContextItemSelected(item);
            }
        } else {
            itemHandled = super.onContextItemSelected(item);
        }

        return itemHandled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemHandled = true;
        switch (item.getItemId()) {
            // These ids come from photo_viewer_options_menu, except share, which
            // onCreateOptionsMenu adds in code.
            case R.id.set_as_wallpaper: {
                setWallpaperWithPermission();
                break;
            }
            case R.id.share: {
                startActivity(createShareIntent(pager.getCurrentItem()));
                break;
            }
            case R.id.captions: {
                // The current page animates the change. Other live pages switch without
                // animation.
                captionsVisible = !captionsVisible;

                // Refresh current page first
                int currentIndex = pager.getCurrentItem();
                // Only the visible page animates the caption change.
                refreshPage(currentIndex, captionsVisible, true);

                // Then refresh the other cached pages
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    // Positions never instantiated have no map entry, and cleared or collected
                    // references return null; both are skipped. Pages created later get the
                    // current state, because getItem passes captionsVisible.
                    WeakReference<Fragment> weakRef = pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment frag = (PhotoViewerFragment) ((weakRef != null)?
                                    weakRef.get() : null);
                    if (i != currentIndex && frag != null) {
                        frag.setCaptionsVisible(captionsVisible, false);
                    }
                }
                break;
            }
            default:
                itemHandled = super.onOptionsItemSelected(item);
                break;
        }
        return itemHandled;
    }

    /**
     * A helper method to change the visibility of photo caption textboxes.
     *
     * @param pagePosition position of the caption that will be changed
     */
    private void refreshPage(int pagePosition, boolean isCaptionVisible, boolean animate) {
        // The bounds check lets onPageScrolled pass position + 1 on the last page without error.
        // instantiateItem returns the adapter's existing fragment for that position, or creates
        // one through getItem.
        if (pagePosition >= 0 && pagePosition < pagerAdapter.getCount()) {
            PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager,
                    pagePosition);
            if (frag != null) {
                frag.setCaptionsVisible(isCaptionVisible, animate);
            }
        }
    }

    private void setWallpaperWithPermission() {
        // Stores the code used by the dialog path. The direct request below passes the literal 2,
        // which has the same value.
        permissionRequestCode = 2;

        // WRITE_EXTERNAL_STORAGE is checked because the chooser path copies the image into public
        // Pictures storage.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Check if the user has denied use of the storage write permissions
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // Capture user acknowledgement using the positive button to request permission
                                ActivityCompat.requestPermissions(Gallery84414_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;

                            // Cancelling the rationale dialog drops the wallpaper action with no
                            // request.
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                // We should give the user the option to allow or not allow the set wallpaper option
                String rationale = getString(R.string.file_save_permission_request);
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, dialogClickListener)
                        .setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // Permission has already been granted
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * A helper method to set the desktop wallpaper to a particular photo.
     *
     * @param index the photo that will be set as wallpaper
     */
    private void setAsWallpaper(int index) {
        // Has two routes. A direct route streams the asset into WallpaperManager; the other copies
        // the file, resolves a media-store URI and opens a "set as" chooser.
        if (wallpaperAllowed) {
            // The direct route is used only below API 9 (GINGERBREAD) and when WallpaperSupport
            // reports no chooser support.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserSupported()) {
                String uriPath = getAssetPath(index);
                if (uriPath != "") {
                    InputStream imageStream = null;
                    try {
                        // Set before setStream so that the wallpaper-changed broadcast this write
                        // causes shows the success toast.
                        wallpaperPending = true;
                        AssetManager as = getResources().getAssets();
                        imageStream = as.open(uriPath);

                        // Set the bundled image as wallpaper
                        try {
                            WallpaperManager
                                    .getInstance(this)
                                    .setStream(imageStream);
                        } finally {
                            // The inner finally closes the stream even if setStream throws; an
                            // IOException from either call reaches the catch below.
                            imageStream.close();
                        }
                    } catch (IOException e) {
                        // Reset so that a later wallpaper change does not show a false success
                        // toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (wallpaperAllowed) {
                Uri contentUri = null;
                String uriPath = getAssetPath(index);
                if (uriPath != "") {
                    // Copy the picture file into the app's folder in the public
                    // external Pictures directory.
                    // wallpaperAllowed is true on this branch, so the copy is saved under the name
                    // "wallpaper".
                    Uri imageUri = copyImageToGallery(index, wallpaperAllowed);
                    // Null from the copy means the file could not be written, so the action stops
                    // after the failure toast.
                    if (imageUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    File newFile = new File(imageUri.getPath());

                    // Get absolute path of the image
                    String path = newFile.getAbsolutePath();

                    // Get content uri from image path MediaStore
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.Media._ID },
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[] { path }, null);
                    // Looks for a media-store row whose DATA column equals the copy's path; a row
                    // with _ID 57 gives EXTERNAL_CONTENT_URI/57. If no row exists yet but the file
                    // does, a row is inserted instead.
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(id));
                    } else if (newFile.exists()) {
                        // The new row carries only the file path; insert returns the content URI
                        // of that row.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, path);
                        contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        contentUri = null;
                    }
                    // The cursor is closed whichever branch ran.
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (contentUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // FLAG_ACTIVITY_NEW_TASK launches the chooser in its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {

                            // No activity can handle the chooser, so fall back
                            if (WallpaperSupport.hasFallback()) {
                                // When WallpaperSupport has a fallback it is shown; otherwise the
                                // code repeats the direct asset-stream route, with the same
                                // pending-flag handling.
                                WallpaperSupport.showFallback(this);
                            } else {
                                try {
                                    if (uriPath != "") {
                                        InputStream imageStream = null;
                                        try {
                                            // Set before setStream for the same reason as on the
                                            // direct route: the resulting broadcast then shows the
                                            // success toast.
                                            wallpaperPending = true;
                                            AssetManager as = getResources().getAssets();
                                            imageStream = as.open(uriPath);

                                            // Set the wallpaper directly
                                            try {
                                                WallpaperManager
                                                        .getInstance(this)
                                                        .setStream(imageStream);
                                            } finally {
                                                imageStream.close();
                                            }
                                        } catch (IOException ex) {
                                            // Cleared on failure, as on the direct route, so later
                                            // wallpaper changes don't show success.
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    }
                                } catch (NullPointerException npe) { }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe both visible pages are refreshed without animation: position is the left
        // page and position + 1 the right. Swiping from page 3 to page 4 refreshes 3 and 4.
        refreshPage(position, captionsVisible, false);
        refreshPage(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {

        // Reset the pager's stored page state
        pager.currentView = null;

        // After the pager's currentView field is cleared, the newly selected page gets the current
        // caption state without animation.
        refreshPage(position, captionsVisible, false);
    }

    // Custom class implementations --------------------------------------------------------------

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps each position to a weak reference to its fragment, so fragments the state adapter
         * drops can still be collected. Entries are cleared but never removed.
         */
        Map<Integer, WeakReference<android.support.v4.app.Fragment>> fragmentRefs
                = new HashMap<Integer, WeakReference<android.support.v4.app.Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count is the number of file names. getItem indexes the title and caption arrays
            // by the same position, so they must be at least this long.
            return getResources().getStringArray(R.array.Gallery84414_photo_files).length;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            PhotoViewerFragment frag = null;
            Resources res = getResources();
            if (res != null) {
                String[] imageFileNames =
                    res.getStringArray(R.array.Gallery84414_photo_files);
                String[] imageTitles =
                    res.getStringArray(R.array.Gallery84414_photo_titles);
                String[] imageCaptions =
                    res.getStringArray(R.array.Gallery84414_photo_captions);

                if (imageFileNames != null && imageTitles != null &&
                        imageCaptions != null) {

                    // Each page gets the prefixed asset path, its title and caption, the current
                    // caption flag and the shared bitmap cache. If resources are unavailable, the
                    // method returns null.
                    frag = PhotoViewerFragment.newInstance("Gallery84414/gallery_581668_182190_84414/" +
                            imageFileNames[position], imageTitles[position], imageCaptions[position],
                            captionsVisible, bitmapCache);
                }
            }
            return frag;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After the base class removes the fragment, its weak reference is cleared, so caption
            // updates skip that position.
            super.destroyItem(container, position, object);

            WeakReference<android.support.v4.app.Fragment> weakRef = fragmentRefs.get(position);
            if (weakRef != null) {
                weakRef.clear();
            }
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base call returns the existing fragment for the position or one new from
            // getItem. The old reference is cleared and replaced, so the map always holds the
            // latest instance.
            Object obj = super.instantiateItem(container, position);

            if (obj != null) {
                PhotoViewerFragment frag = (PhotoViewerFragment) obj;
                WeakReference<android.support.v4.app.Fragment> weakRef =
                        fragmentRefs.get(position);
                if (weakRef != null) {
                    weakRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<android.support.v4.app.Fragment>(
                        frag));
            }

            return obj;
        }
    }

}
