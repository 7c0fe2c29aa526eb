/*
 * Pages through photos bundled as app assets, with captions that can be toggled, and offers share
 * and set-as-wallpaper actions from both the options menu and a context menu. PhotoPagerAdapter
 * builds one PhotoViewerFragment per position from three parallel string arrays and keeps weak
 * references to the fragments it creates, so caption toggles and page callbacks can reach pages
 * already built. Setting a wallpaper goes through requestStoragePermission, then applyWallpaper.
 * That either streams the asset to WallpaperManager, or exports it with exportPhoto, registers it
 * in MediaStore and opens an attach-data chooser. The wallpaperPending flag is shared with
 * WallpaperChangeReceiver, which is registered in onCreate and unregistered in onDestroy.
 */
package landator.corner.design.ideas;

import android.Manifest;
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
import android.view.MenuInflater;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Photo gallery activity that pages through the Gallery84413 images and lets the user
 * share them or set them as wallpaper.
 */

public class Gallery84413_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable asks
     * it about the "material" parent.
     */
    private static ParentActivityChecker parentChecker = new ParentActivityChecker();
    PhotoPagerAdapter pageAdapter;
    PhotoViewPager viewPager;


    int selectedIndex = -1;

    /**
     * When true, onCreate opens the pager at the page passed in the launching intent's
     * "index_position" extra.
     */
    private boolean restorePosition = true;
    /**
     * Evaluated once per instance from DeviceCapabilities; it gates the wallpaper menu entries,
     * the context-menu handler and applyWallpaper itself.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Starting caption visibility when there is no saved state; when false, onCreateOptionsMenu
     * also removes the captions toggle.
     */
    private boolean defaultCaptionState = true;

    //wallpaper broadcast receiver
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    private AdSlot adSlot = null;
    /**
     * Set just before a direct WallpaperManager call and cleared on failure or once the receiver
     * has shown its toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Set to 2 in requestStoragePermission, matching the case that onRequestPermissionsResult
     * handles.
     */
    private int permissionRequestCode;
    /**
     * Current caption visibility for every page; saved and restored under the "CaptionState" key
     * and handed to each new fragment in getItem.
     */
    private boolean captionsShown = defaultCaptionState;
    /**
     * Obtained in onCreate and passed to every PhotoViewerFragment, so all pages use the same
     * cache.
     */
    private BitmapCache bitmapCache = null;

    private Uri exportPhoto(int position, boolean wallpaper) {
        String dirFileUrl = null;
        File targetFile = null;
        Uri targetUri = null;

        String photoPath = getPhotoPath(position);
        if (photoPath != "" ) {
            Uri photoUri = Uri.parse(photoPath);
            if (photoUri != null) {
                String baseName = "image";
                String ext = ".jpg";

                String name = photoUri.getLastPathSegment();
                // The extension keeps its dot, for example "beach.png" gives ".png", so it can be
                // appended directly to the base name.
                String extension = name.substring(name.lastIndexOf("."));
                if (wallpaper) {
                    if (name != null && !"".equals(name)) {
                        baseName = "wallpaper";
                        extension = name.substring(name.lastIndexOf("."));
                    } else {
                        baseName = "wallpaper";
                        extension = ext;
                    }
                } else {
                    if (name != null && !"".equals(name)) {
                        baseName = name;
                    } else {
                        baseName = "image";
                        extension = ext;
                    }
                }

                File dir;
                // From API 8 the public Pictures directory comes from
                // getExternalStoragePublicDirectory; older releases build the same Pictures path
                // under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(
                                Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Corner Design İdeas");
                } else {
                    dir = new File(
                                Environment
                                    .getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Corner Design İdeas");
                }
                // Creates the folder on first use so uniqueFileUrl can probe it and the copy has
                // somewhere to write.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String dirPath = dir.getAbsolutePath();

                if (dirPath != null) {
                    dirFileUrl = uniqueFileUrl(dirPath, baseName, extension);
                }

                // The URL string is parsed back into a Uri, so the same value can be returned to
                // the caller and its path used to open the target File.
                if (dirFileUrl != null) {
                    targetUri = Uri.parse(dirFileUrl);
                    if (targetUri != null) {
                        targetFile = new File(targetUri.getPath());
                    }
                }
                if (targetFile != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the APK. Any
                        // IOException is logged here, and null is returned in place of targetUri.
                        copyAsset(getResources().getAssets().openFd(photoPath), targetFile);

                        // The scan runs asynchronously, so the file may not be in MediaStore yet
                        // when applyWallpaper queries it; that method inserts the row itself in
                        // that case.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(targetUri);
                        sendBroadcast(mediaScanIntent);

                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }

        }

        return targetUri;
    }
    private static String uniqueFileUrl(String dirName, String baseName, String extension) {
        String name = baseName + extension;
        File file = new File(dirName, name);
        int number = 0;
        while (file.exists()) {
            number++;
            name = baseName + number + extension;
            file = new File(dirName, name);
        }

        return "file://" + dirName + File.separator + name;
    }
    /**
     * If WRITE_EXTERNAL_STORAGE is already granted, it applies the wallpaper to the current page
     * at once. Otherwise it asks for the permission, showing a rationale dialog first when the
     * system says one is due. The answer arrives in onRequestPermissionsResult under request code
     * 2.
     */
    private void requestStoragePermission() {
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message =  getString(R.string.file_save_permission_request);
                // One listener serves both buttons: OK asks for the permission again, while Cancel
                // just closes the dialog, so no wallpaper is set.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The user has seen the explanation; request the permission again.
                                ActivityCompat.requestPermissions(Gallery84413_Content.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:

                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // Permission has already been granted
            applyWallpaper(viewPager.getCurrentItem());
        }

    }
    /**
     * Ignores positions outside the adapter, which matters because onPageScrolled also passes
     * position+1 on the last page. instantiateItem returns the fragment the pager already holds or
     * creates one, and it also refreshes that position's weak reference.
     */
    private void applyCaptionState(int position, boolean show, boolean useAnimation) {
        if (position >= 0 && position < pageAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)pageAdapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(show, useAnimation);
            }
        }
    }
    /**
     * Streams the asset into the file in 8 KB chunks until read returns -1. Any IOException is
     * printed and rethrown, so exportPhoto sees the failure and returns null. Both streams are
     * closed in the finally block.
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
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
    /**
     * Returns null when sharing is turned off or the position has no photo. Otherwise it wraps an
     * ACTION_SEND image/jpeg intent in a chooser. The stream extra is a content URI naming
     * FileAssetProvider with the asset path appended, so the receiving app reads the image through
     * that provider rather than from a file.
     */
    private Intent createShareIntent(int position) {
        Intent result = null;
        if (!shareEnabled) {
            return result;
        }
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");

            String asset = getPhotoPath(position);
            if (asset != "") {
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("content://landator.corner.design.ideas.provider.FileAssetProvider/" + asset));
            } else {
                shareIntent = null;
            }
        }
        if (shareIntent != null) {
            result = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return result;
    }
    /**
     * Maps a pager position to a path relative to the app's assets. An out-of-range position or a
     * blank array entry gives "". An entry "a.jpg" gives
     * "Gallery84413/gallery_581668_182190_84413/a.jpg", the same prefix getItem uses.
     */
    private String getPhotoPath(int position) {
        String result = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery84413_photo_files);
        if (position >= 0 && position < photoFiles.length) {
            if (!"".equals(photoFiles[position])) {
                result = "Gallery84413/gallery_581668_182190_84413/" + photoFiles[position];
            }
        }

        return result;
    }
    /**
     * Takes one of two routes. The direct route streams the asset into WallpaperManager. The
     * chooser route exports a copy to shared storage, finds or creates its MediaStore row, and
     * lets the user pick a "set as" handler. If no handler exists, it falls back to
     * WallpaperSupport or to the direct stream.
     */
    private void applyWallpaper(int position) {
        Uri dirFileUri = null;
        if (!wallpaperEnabled) {
            return;
        }

        // For devices running older version of Android
        // Just call generic system wallpaper
        boolean useWallpaperApi = false;
        // The direct route is chosen only when the device is older than Gingerbread and
        // WallpaperSupport reports no chooser support; every other device takes the chooser route.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserSupported()) {
            useWallpaperApi = true;
        }
        if (useWallpaperApi) {
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                try {
                    // Raised before setStream, so the ACTION_WALLPAPER_CHANGED broadcast that
                    // follows is recognised by WallpaperChangeReceiver; it is lowered again if
                    // opening or streaming the asset fails.
                    wallpaperPending = true;
                    InputStream stream = getResources().getAssets().open(photoPath);

                    try {
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(stream);
                    } finally {
                        stream.close();
                    }
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        } else {
            if (wallpaperEnabled ) {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    // Passing true selects the "wallpaper" file name, since wallpaperEnabled is
                    // true whenever this line runs.
                    Uri uri = exportPhoto(position, wallpaperEnabled);
                    if (uri == null) {
                        Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }
                    // Matches the exported file by absolute path in the DATA column, so an image
                    // exported earlier reuses its existing row instead of getting a new one.
                    File file = new File(uri.getPath());

                    String fileName = file.getAbsolutePath();

                    // If the file is on the list, use it from there.
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                                    MediaStore.Images.ImageColumns._ID
                            }, MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[]{
                                    fileName
                            }, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // Row id 42, for example, becomes the EXTERNAL_CONTENT_URI with "/42"
                        // appended, which is a content URI that other apps can open.
                        int id = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.MediaColumns._ID));
                        dirFileUri = Uri.withAppendedPath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(id));
                    } else {
                        // If the file does not exist on the list, create it
                        if (file.exists()) {
                            // The row is inserted here because the scan requested in exportPhoto
                            // may not have finished yet.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, fileName);
                            dirFileUri = getContentResolver()
                                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (dirFileUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(dirFileUri, "image/*");
                        intent.putExtra("mimeType", "image/*");

                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // Reached only when no activity accepts the chooser; the inner branch
                            // repeats the direct WallpaperManager route used on old devices.
                            if (WallpaperSupport.hasFallback()) {
                                WallpaperSupport.showFallback(this);
                            } else {
                                try {
                                    if (photoPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream stream = getResources().getAssets().open(photoPath);

                                            try {
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                wallpaperManager.setStream(stream);
                                            } finally {
                                                stream.close();
                                            }
                                        } catch (IOException ioe) {
                                            wallpaperPending = false;
                                            Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                            toast.show();
                                        }
                                    }
                                } catch (NullPointerException nullPointerException) {

                                }

                            }
                        }
                    }
                }
            }

        }
    }
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Class names this activity may return to, read from a resource array rather than fixed in
     * code.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group ids assigned in onCreateContextMenu: 1 is wallpaper and 3 is share,
     * and nothing is ever added to group 2. Handled groups return true even when their action is
     * disabled, while unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result;

        int position = viewPager.getCurrentItem();
        if (position == -1) {
            result = super.onContextItemSelected(item);
        } else {
            switch (item.getGroupId()) {
                case 1:
                    // wallpaper
                        if (wallpaperEnabled) {
                            // The wallpaper is applied only after the permission check, either
                            // immediately or once the permission result comes back.
                            requestStoragePermission();
                        }

                    break;
                case 2:
                    // unused
                    break;
                case 3:
                    // share
                        if (shareEnabled) {
                            Intent shareIntent = createShareIntent(position);
                            if (shareIntent != null) {
                                startActivity(shareIntent);
                            }
                        }

                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            result = true;
        }

        return result;
    }

    /**
     * captionsShown is restored before the adapter exists, because getItem reads it when building
     * each fragment. The wallpaper receiver registered here is paired with the unregister in
     * onDestroy. The 20 dp page margin is converted to pixels for the screen density, so 2.0 gives
     * 40 px. An "index_position" extra of -1, or none at all, leaves the pager on page 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery84413_activity_title);
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", defaultCaptionState);
        } else {
            captionsShown = defaultCaptionState;
        }

        int position = -1;
        final int padding = 20;

        bitmapCache = BitmapCache.getInstance(this);

        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperIntentFilter);


        pageAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager)findViewById(R.id.pager);
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pageAdapter);

        viewPager.setOnPageChangeListener(this);

        if (restorePosition) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                position = bundle.getInt("index_position", -1);
            }
            if (position != -1) {
                viewPager.setCurrentItem(position, false);
            }
        }

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdSettings.Placement.CONTENT);
    }

    /**
     * The group ids set here are the keys onContextItemSelected switches on; an action that is
     * disabled is never offered.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
        ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Inflates the shared photo menu and removes the captions and wallpaper entries this screen
     * does not allow. A share item is then added in code, always shown as a toolbar action with
     * the share icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!defaultCaptionState) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem share = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Toggling captions animates only the visible page and updates the other live pages without
     * animation. Those pages are reached through the adapter's weak references, and any that are
     * cleared or collected give null and are skipped.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.share:
                Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
                startActivity(shareIntent);
                result = true;
                break;
            case R.id.captions:
                captionsShown = !captionsShown;
                int currentIndex = viewPager.getCurrentItem();
                applyCaptionState(currentIndex, captionsShown, true);
                for (int i = 0; i < pageAdapter.getCount(); i++) {
                    WeakReference<Fragment> fragment = pageAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment pvf = (PhotoViewerFragment)((fragment != null) ? fragment.get() : null);
                    if ((i != currentIndex) &&(pvf != null)) {
                        pvf.setCaptionsVisible(captionsShown, false);
                    }
                }
                result = true;
                break;
            case R.id.set_as_wallpaper:
                requestStoragePermission();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 2, the storage request, is handled here; any other code goes to the
        // superclass.
        switch (requestCode) {
                case 2: {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        applyWallpaper(viewPager.getCurrentItem());
                    }
                    return;
                }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
    }

    /**
     * Uses the same "CaptionState" key as onSaveInstanceState and falls back to
     * defaultCaptionState when the key is missing.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", defaultCaptionState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the caption toggle is stored; the current page is not saved here.
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Page change callbacks: keep the captions of the visible pages in step with captionsShown.
    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    /**
     * While dragging, the page at position and the one to its right are both on screen, so both
     * get the current caption state without animation.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        applyCaptionState(position, captionsShown, false);
        applyCaptionState(position+1, captionsShown, false);
    }

    /**
     * viewPager.currentView is reset before the newly selected page gets the caption state.
     */
    @Override
    public final void onPageSelected(int position) {
        viewPager.currentView = null;
        applyCaptionState(position, captionsShown, false);
    }

    /**
     * Supplies the layout holding the pager and the ad container that onCreate looks up by id.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }


    /**
     * fragmentRefs maps positions to weak references, so fragments the FragmentManager drops can
     * still be collected; destroyItem clears a reference but leaves its key in the map.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragment = fragmentRefs.get(position);
            if (fragment != null) {
                fragment.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {

            Object result = super.instantiateItem(container, position);
            if (result != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)result;

                // Any older reference for this position is cleared before it is replaced, so a
                // stale fragment is no longer reachable through the map.
                WeakReference<Fragment> prevFragmentReference = fragmentRefs.get(position);
                if (prevFragmentReference != null) {
                    prevFragmentReference.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return result;
        }
        /**
         * Reads the array length on each call; it must agree with getPhotoPath and getItem, which
         * index the same array.
         */
        @Override
        public final int getCount() {
            return getResources().getStringArray(R.array.Gallery84413_photo_files).length;
        }
        /**
         * Indexes the files, titles and captions arrays by the same position, so they must all
         * have at least getCount() entries. Each new fragment receives captionsShown as it stands
         * at creation time, plus the shared bitmap cache.
         */
        @Override
        public final Fragment getItem(int position) {
            Fragment f = null;
            String path = "";
            String title = "";
            String description = "";

            Resources res = getResources();
            if (res != null) {
                String[] files = res.getStringArray(R.array.Gallery84413_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery84413_photo_titles);
                String[] subtitles = res.getStringArray(R.array.Gallery84413_photo_captions);
                if (files != null && titles != null && subtitles != null) {
                    String file = files[position];
                    path = "Gallery84413/gallery_581668_182190_84413/" + file;
                    title = titles[position];
                    description = subtitles[position];
                    f = PhotoViewerFragment.newInstance(path, title, description, captionsShown, bitmapCache);
                }
            }
            return f;
        }
    }

    /**
     * Shows a confirmation once a wallpaper set by this activity has been applied.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Other wallpaper changes leave the flag false and show nothing; clearing it after the
            // toast keeps a later, unrelated change from showing it again.
            if (wallpaperPending) {
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                toast.show();
                wallpaperPending = false;
            }
        }
    }


}
