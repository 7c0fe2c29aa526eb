/*
 * Shows a swipeable pager of photos bundled as assets, taking each page's file name, title and
 * caption from three parallel string arrays indexed by page position. The adapter builds one
 * viewer fragment per position and keeps weak references to live fragments, so the caption toggle
 * can reach pages other than the visible one. The options menu and the context menu both resolve
 * the current page to an asset path to share it or set it as wallpaper. Setting a wallpaper first
 * checks the storage-write permission, then copies the asset into the public Pictures folder,
 * registers it with the media store and offers a "set as" chooser. Caption visibility survives
 * recreation under the "CaptionState" key.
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
import android.support.v4.content.ContextCompat;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery84416_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance of this activity shares one checker; isParentReachable is its only
     * user here.
     */
    private static ParentActivityChecker parentChecker = new ParentActivityChecker();
    /**
     * Read once when the activity is constructed; it gates the wallpaper menu entries and the
     * whole body of setAsWallpaper.
     */
    private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperDisabled();
    private boolean canShare = true;
    private boolean captionsEnabledByDefault = true;
    /**
     * Only a starting value; onCreate and onRestoreInstanceState overwrite it from the saved state
     * or the default.
     */
    private boolean captionsVisible = this.captionsEnabledByDefault;
    /**
     * Assigned in onCreate before the adapter exists, so every fragment built by getItem receives
     * the same cache instance.
     */
    private BitmapCache bitmapCache = null;
    int lastPosition = -1;
    PhotoPagerAdapter pagerAdapter;
    /**
     * checkPermissionThenSetWallpaper sets this to 2 before showing the rationale dialog, whose OK
     * button reads it as the request code.
     */
    private int permissionRequestCode;
    /**
     * When true, onCreate opens the pager at the page given by the "index_position" extra.
     */
    private boolean restoreIntentIndex = true;
    /**
     * Raised just before a direct WallpaperManager.setStream call and lowered on failure, so the
     * receiver toasts only for this activity's own wallpaper change.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    PhotoViewPager viewPager;

    /**
     * Supplies PhotoViewerFragment pages and records which fragment is live at each position for
     * the caption toggle in onOptionsItemSelected.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position; weak references let the fragment manager discard fragments
         * without this map keeping them alive.
         */
        Map<Integer, WeakReference<Fragment>> fragmentReferences = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            // Returns null if resources or any of the three arrays is missing. getCount uses only
            // the file array, so titles and captions need at least as many entries as files.
            Fragment fragment = null;
            Resources resources = Gallery84416_Content.this.getResources();
            if (resources != null) {
                String[] fileNames = resources.getStringArray(R.array.Gallery84416_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery84416_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery84416_photo_captions);
                if (!(fileNames == null || titles == null || captions == null)) {
                    // The folder prefix must match getPhotoAssetPath; for example a file entry
                    // "a.jpg" becomes "Gallery84416/gallery_581668_182190_84416/a.jpg".
                    fragment = PhotoViewerFragment.newInstance("Gallery84416/gallery_581668_182190_84416/" + fileNames[position], titles[position], captions[position], Gallery84416_Content.this.captionsVisible, Gallery84416_Content.this.bitmapCache);
                }
            }
            return fragment;
        }

        @Override
        public final int getCount() {
            // The count is read from resources again on every call.
            return Gallery84416_Content.this.getResources().getStringArray(R.array.Gallery84416_photo_files).length;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Returns the fragment already attached for this position if there is one, and
            // otherwise builds it through getItem; applyCaptionState depends on this to reach
            // existing pages.
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                // Any older reference for the same position is cleared before being replaced, so
                // each position maps to one live fragment.
                WeakReference<Fragment> weakRef = this.fragmentReferences.get(position);
                if (weakRef != null) {
                    weakRef.clear();
                }
                this.fragmentReferences.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }
            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The entry stays in the map with a cleared referent; the caption loop sees get()
            // return null and skips it.
            WeakReference<Fragment> weakRef = this.fragmentReferences.get(position);
            if (weakRef != null) {
                weakRef.clear();
            }
        }
    }

    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // WALLPAPER_CHANGED can come from any app; the flag limits the success toast to a
            // change this activity started, and clearing it stops a repeat toast.
            if (Gallery84416_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery84416_Content.this.wallpaperPending = false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the one checkPermissionThenSetWallpaper requests with. A denial returns
            // without any message.
            case 2:
                // An empty result array means the request was interrupted. On a grant, the
                // wallpaper is taken from the page shown now, not necessarily the page shown when
                // the request began.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(this.viewPager.getCurrentItem());
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    /**
     * Gives "" for a position outside the array (for example position 3 when there are 3 files) or
     * for an empty entry, and otherwise the prefixed asset path that getItem also builds.
     */
    private String getPhotoAssetPath(int position) {
        String fileName = "";
        String[] fileNames = getResources().getStringArray(R.array.Gallery84416_photo_files);
        if (position < 0 || position >= fileNames.length) {
            return fileName;
        }
        if (fileName.equals(fileNames[position])) {
            return fileName;
        }
        return "Gallery84416/gallery_581668_182190_84416/" + fileNames[position];
    }

    /**
     * On API 9 and above, or when the chooser is supported, the asset is copied out and offered
     * through a chooser, with direct streaming as a fallback. Older devices stream the asset
     * straight into WallpaperManager.
     */
    private void setAsWallpaper(int position) {
        if (this.canSetWallpaper) {
            Uri uri = null;
            String filePath;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isChooserSupported()) {
                if (this.canSetWallpaper) {
                    filePath = getPhotoAssetPath(position);
                    if (filePath != "") {
                        // The copy gives the media store a real file path to look up or insert, so
                        // the chooser can receive a content URI.
                        Uri uriResult = copyToPictures(position, this.canSetWallpaper);
                        if (uriResult == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File file = new File(uriResult.getPath());
                        String absoluteFilePath = file.getAbsolutePath();
                        // Looks for an existing media store row whose DATA column equals the
                        // copy's absolute path, so its id is reused instead of a second row being
                        // inserted.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absoluteFilePath}, null);
                        // No matching row: insert one only if the copied file exists; otherwise
                        // uri stays null and no chooser is shown.
                        if (cursor == null || !cursor.moveToFirst()) {
                            if (!file.exists()) {
                                uri = null;
                            } else {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, absoluteFilePath);
                                uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        } else {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            // For example, id 57 gives the external images URI with "/57"
                            // appended.
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (uri != null) {
                            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            attachIntent.setDataAndType(uri, "image/*");
                            attachIntent.putExtra("mimeType", "image/*");
                            Intent intent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chosen target start in its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e2) {
                                // No app handles "set as": fall back to a direct wallpaper change
                                if (WallpaperSupport.hasFallback()) {
                                    WallpaperSupport.showFallback(this);
                                } else {
                                    try {
                                        if (filePath != "") {
                                            try {
                                                // Raised before setStream so the WALLPAPER_CHANGED
                                                // broadcast that setStream triggers finds the flag
                                                // already set.
                                                this.wallpaperPending = true;
                                                InputStream wallpaperStream = getResources().getAssets().open(filePath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(wallpaperStream);
                                                } finally {
                                                    // The asset stream is closed whether or not
                                                    // setStream succeeds.
                                                    wallpaperStream.close();
                                                }
                                            } catch (IOException e3) {
                                                // Lowered again so a later wallpaper change from
                                                // another app does not show this activity's success
                                                // toast.
                                                this.wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e4) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // The same direct stream as the fallback above, with no copy and no media store
                // entry.
                filePath = getPhotoAssetPath(position);
                if (filePath != "") {
                    try {
                        this.wallpaperPending = true;
                        InputStream wallpaperStream = getResources().getAssets().open(filePath);
                        try {
                            WallpaperManager.getInstance(this).setStream(wallpaperStream);
                        } finally {
                            wallpaperStream.close();
                        }
                    } catch (IOException e5) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Three outcomes: permission held, so the wallpaper is set at once; a rationale is due, so a
     * dialog asks first; or the system prompt is requested directly. The second and third finish
     * in onRequestPermissionsResult with code 2.
     */
    private void checkPermissionThenSetWallpaper() {
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // True after the user has denied the permission before; OK in the dialog starts the
            // request, and Cancel does nothing.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery84416_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        }
        // The permission is already granted, so the current page is handled synchronously.
        setAsWallpaper(this.viewPager.getCurrentItem());
    }

    /**
     * Copies in 8 KB chunks until read returns -1, then closes both streams in finally. Errors are
     * printed and rethrown, so copyToPictures returns null.
     */
    private static void copyAsset(AssetFileDescriptor src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            while (true) {
                int len = in.read(buf);
                if (len == -1) {
                    break;
                }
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

    private static String uniqueFileUri(String dirPath, String baseName, String fileExtension) {
        int i = 0;
        String curName = baseName + fileExtension;
        File curFile = new File(dirPath, curName);
        while (curFile.exists()) {
            i++;
            curName = baseName + i + fileExtension;
            curFile = new File(dirPath, curName);
        }
        return "file://" + dirPath + File.separator + curName;
    }

    /**
     * Returns null when the position has no asset or the copy failed.
     */
    private Uri copyToPictures(int position, boolean forWallpaper) {
        File f = null;
        // The same "" returned by getPhotoAssetPath for a bad position ends the copy here with
        // null.
        String filePath = getPhotoAssetPath(position);
        if (filePath == "") {
            return null;
        }
        Uri assetUri = Uri.parse(filePath);
        if (assetUri == null) {
            return null;
        }
        // For "…/a.png" the last segment is "a.png" and the extension, taken from the last dot, is
        // ".png".
        String fileName = assetUri.getLastPathSegment();
        String fileExtension = fileName.substring(fileName.lastIndexOf("."));
        // Wallpaper copies are renamed "wallpaper" but keep the asset's extension, so "a.png"
        // becomes wallpaper.png or a numbered variant. Other copies keep the asset's own name.
        if (forWallpaper) {
            if (fileName == null || "".equals(fileName)) {
                fileName = "wallpaper";
                fileExtension = ".jpg";
            } else {
                fileExtension = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            }
        } else if (fileName == null || "".equals(fileName)) {
            fileName = "image";
            fileExtension = ".jpg";
        }
        // API 8 and above use the public Pictures directory; older devices build the same Pictures
        // path under the external storage root by hand.
        File saveFolder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Corner Design İdeas") : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Corner Design İdeas");
        if (!saveFolder.exists()) {
            // If the folder cannot be created, the later FileOutputStream throws and the method
            // returns null.
            saveFolder.mkdirs();
        }
        String uriString = null;
        String saveFolderPath = saveFolder.getAbsolutePath();
        if (saveFolderPath != null) {
            uriString = uniqueFileUri(saveFolderPath, fileName, fileExtension);
        }
        Uri uri;
        if (uriString != null) {
            uri = Uri.parse(uriString);
            if (uri != null) {
                f = new File(uri.getPath());
            }
        } else {
            uri = null;
        }
        if (f != null) {
            try {
                // openFd works on an asset only if it is stored uncompressed in the package;
                // otherwise it throws IOException and the result is null.
                copyAsset(getResources().getAssets().openFd(filePath), f);
                // The media scanner broadcast lets gallery apps see the new file; setAsWallpaper
                // still queries the media store itself, because scanning finishes later.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                return uri;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return uri;
    }

    /**
     * Builds a chooser around ACTION_SEND whose stream is a content URI made from the provider
     * authority plus the asset path. It returns null when sharing is off or the position has no
     * asset. The type is always image/jpeg, whatever the file's extension.
     */
    private Intent createShareIntent(int position) {
        Intent intent = null;
        if (this.canShare) {
            Intent sendIntent = this.canShare ? new Intent(Intent.ACTION_SEND) : null;
            if (sendIntent != null) {
                sendIntent.setType("image/jpeg");
                String assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.corner.design.ideas.provider.FileAssetProvider/" + assetPath));
                } else {
                    sendIntent = null;
                }
            }
            if (sendIntent != null) {
                intent = Intent.createChooser(sendIntent, getString(R.string.share_using));
            }
        }
        return intent;
    }

    private void applyCaptionState(int position, boolean visible, boolean animate) {
        // The range check covers calls with position + 1 from onPageScrolled, which reaches the
        // count on the last page.
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            // Gets the existing fragment for the position or creates one; either way the adapter's
            // weak reference for that position is refreshed.
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.viewPager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handledSelection = true;
        int currentImagePosition = this.viewPager.getCurrentItem();
        if (currentImagePosition != -1) {
            // Group ids match the menu.add calls in onCreateContextMenu: 1 is wallpaper and 3 is
            // share; group 2 is consumed without action.
            switch (item.getGroupId()) {
                case 1:
                    if (this.canSetWallpaper) {
                        checkPermissionThenSetWallpaper();
                        break;
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (this.canShare) {
                        Intent intent = createShareIntent(currentImagePosition);
                        if (intent != null) {
                            startActivity(intent);
                            break;
                        }
                    }
                    break;
                default:
                    handledSelection = super.onContextItemSelected(item);
                    break;
            }
            return handledSelection;
        }
        handledSelection = super.onContextItemSelected(item);
        return handledSelection;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Defaults to true when the key is absent; this overrides whatever onCreate already
            // read.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery84416_activity_title);
        if (savedInstanceState != null) {
            // Saved state wins over the default, so a caption toggle survives rotation.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = this.captionsEnabledByDefault;
        }
        // Fetched before the adapter is created, because getItem passes the cache to each
        // fragment.
        this.bitmapCache = BitmapCache.getInstance(this);
        registerReceiver(this.wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // The margin is 20 dp. At density 2.0 that is 40 px.
        this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.pagerAdapter);
        // Page-change callbacks keep the pages entering view in line with the current caption
        // state.
        this.viewPager.setOnPageChangeListener(this);
        if (this.restoreIntentIndex) {
            int photoPosition = -1;
            Bundle arguments = getIntent().getExtras();
            if (arguments != null) {
                // A missing or -1 "index_position" leaves the pager on its first page.
                photoPosition = arguments.getInt("index_position", -1);
            }
            if (photoPosition != -1) {
                // false jumps straight to the page without a scroll animation.
                this.viewPager.setCurrentItem(photoPosition, false);
            }
        }
        // The ad is placed in the contentAdLayout container from the photo_main layout.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Entries of activity_000_classes are taken as the names of possible parent activities.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.canSetWallpaper) {
            // Group id 1 routes to the wallpaper case of onContextItemSelected, and group id 3
            // below routes to share.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem shareItem;
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // When captions are off by default, the user gets no toggle at all.
            if (!this.captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.canShare) {
            // SHOW_AS_ACTION_ALWAYS keeps share in the toolbar.
            shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handledSelection = true;
        switch (item.getItemId()) {
            case R.id.captions:
                // The current page animates its change; the loop below updates the others
                // directly.
                this.captionsVisible = !this.captionsVisible;
                int currentPosition = this.viewPager.getCurrentItem();
                applyCaptionState(currentPosition, this.captionsVisible, true);
                // Update the other cached pages without animation
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    // Positions whose fragments were destroyed still have entries whose get()
                    // returns null; those, and the current page, are skipped.
                    WeakReference<Fragment> weakRef = this.pagerAdapter.fragmentReferences.get(i);
                    PhotoViewerFragment fragment = null;
                    if (weakRef != null) {
                        fragment = (PhotoViewerFragment) weakRef.get();
                    }
                    if (i != currentPosition && fragment != null) {
                        fragment.setCaptionsVisible(this.captionsVisible, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                // The options menu reaches the same permission flow as the context menu.
                checkPermissionThenSetWallpaper();
                break;
            case R.id.share:
                startActivity(createShareIntent(this.viewPager.getCurrentItem()));
                break;
            default:
                handledSelection = super.onOptionsItemSelected(item);
                break;
        }
        return handledSelection;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Read back by onCreate and onRestoreInstanceState, both defaulting to true.
            outState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(this.wallpaperReceiver);
    }

    /**
     * Clears the pager's currentView, then reapplies the caption state to newPosition without
     * animation.
     */
    @Override
    public void onPageSelected(int newPosition) {
        this.viewPager.currentView = null;
        applyCaptionState(newPosition, this.captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float offset, int positionOffsetPixels) {
        // Both pages that can be on screen during a swipe get the current state; scrolling from
        // page 2 toward page 3 updates pages 2 and 3.
        applyCaptionState(position, this.captionsVisible, false);
        applyCaptionState(position + 1, this.captionsVisible, false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
