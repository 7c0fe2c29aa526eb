/*
 * Shows the photos bundled as app assets in a swipeable pager, with a caption toggle, a share
 * action and a set-as-wallpaper action. onCreate builds a PhotoPagerAdapter over the file-name
 * array, attaches it to the PhotoViewPager, jumps to the page given by the "index_position" intent
 * extra and registers a wallpaper-changed receiver. Page callbacks and the captions menu item push
 * the shared captionsVisible flag into fragments through refreshFragment and the adapter's weak
 * fragment map. The wallpaper action runs ensureStoragePermission, then applyAsWallpaper (directly
 * or from onRequestPermissionsResult with request code 2). applyAsWallpaper copies the asset into
 * public Pictures storage, looks up or inserts its media store row and opens a "set as" chooser.
 * wallpaperPending links the direct setStream path to WallpaperSetReceiver, which shows the
 * success toast.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Detail activity for one gallery; it listens to its own pager so caption state can be reapplied
 * while the user drags between pages.
 */
public class Gallery84415_Content extends AndromoActivity
                                      implements ViewPager.OnPageChangeListener {

    /**
     * Shared by all instances; isParentReachable asks it about this activity with the fixed
     * "material" key.
     */
    private static AndromoActivity.ParentActivityChecker parentChecker = new AndromoActivity.ParentActivityChecker();

    /**
     * The pager adapter used by the pager view
     */
    PhotoPagerAdapter pagerAdapter;

    /**
     * The pager view
     */
    PhotoViewPager pager;

    int selectedPosition = -1;

    /**
     * Feature: The activity will go to the index photo upon start when this is true
     */
    private boolean applyIntentIndex = true;

    /**
     * Evaluated once per instance. Wallpaper actions are offered only when
     * DeviceCapabilities.isWallpaperDisabled() returns false.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();

    /**
     * Feature: Enables or disables the share feature
     */
    private boolean shareEnabled = true;

    /**
     * Feature: Tells whether the caption option should be available or not
     */
    private boolean captionsAvailable = true;

    /**
     * The same receiver instance is registered in onCreate and unregistered in onDestroy, which is
     * why it is created once and kept final.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * Ad Slot
     */
    private AdSlot adSlot = null;

    /**
     * Set to true only just before a direct WallpaperManager.setStream call. It is cleared on
     * IOException or when the wallpaper-changed broadcast arrives. The chooser path never sets it,
     * so it shows no success toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Starts from captionsAvailable, is overwritten in onCreate from saved state, and getItem
     * reads it so newly created fragments match the current toggle.
     */
    private boolean captionsVisible = captionsAvailable;

    /**
     * Null until onCreate; from then on every fragment made in getItem gets this same cache.
     */
    private BitmapCache bitmapCache = null;

    public Gallery84415_Content() {

        super();

    }

    /**
     * Saves photo asset to the device's shared media folder
     *
     * @return Uri to the exported photo. Returns null if failed to export.
     */
    private Uri exportPhotoToStorage(int position, boolean forWallpaper) {

        // Get photo asset's file name and path
        String assetName = getPhotoAssetPath(position);

        // An empty path means the index was out of range or the array entry was blank, so nothing
        // is exported and null is returned.
        if (assetName != "") {

            Uri fileUri = Uri.parse(assetName);

            if (fileUri != null) {

                // Get file name and dectect its path segment
                String fileName = fileUri.getLastPathSegment();
                // The extension keeps its dot, for example "rose.png" gives ".png".
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));

                // Wallpaper exports keep the extension but take the base name "wallpaper", so
                // repeated exports become wallpaper.png, wallpaper1.png and so on through
                // uniqueFilePath.
                if (forWallpaper) {

                    if (fileName != null && !"".equals(fileName)) {

                        int ls = fileName.lastIndexOf(".");
                        fileExtension = fileName.substring(ls);

                        fileName = "wallpaper";

                    } else {

                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    }

                } else {

                    // Shared (non-wallpaper) exports keep the asset's own file name.
                    if (fileName == null || "".equals(fileName)) {

                        fileName = "image";
                        fileExtension = ".jpg";
                    }

                }

                // Get path to the Pictures public directory
                String targetDirName = "Corner Design \u0130deas";
                File artifactStorageDir = null;

                // From API 8 the public Pictures directory comes from the platform; older builds
                // build the same path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

                    artifactStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + targetDirName);

                } else {

                    artifactStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + targetDirName);
                }

                // Does the directory exist, try to mkdirs() if it doesnt'
                if (!artifactStorageDir.exists()) {

                    // The mkdirs result is not checked; if the folder cannot be created, the later
                    // copy throws IOException and the method returns null.
                    artifactStorageDir.mkdirs();
                }

                File file = null;
                Uri targetUri = null;
                String targetPath = artifactStorageDir.getAbsolutePath();

                if (targetPath != null) {

                    String newFilePath = Gallery84415_Content.uniqueFilePath(targetPath, fileName, fileExtension);
                    targetUri = Uri.parse(newFilePath);
                    if (targetUri != null) {

                        file = new File(targetUri.getPath());
                    }
                }

                if (file != null) {

                    try {

                        AssetManager am = getResources().getAssets();
                        // openFd works only for assets stored uncompressed in the APK; a
                        // compressed asset makes it throw an IOException, so the method returns
                        // null.
                        AssetFileDescriptor afd = am.openFd(assetName);
                        Gallery84415_Content.copyAsset(afd, file);

                        // Fire a media scanner intent
                        Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
                        // Asks the media scanner to index the new file. The scan runs
                        // asynchronously, so applyAsWallpaper cannot rely on a media store row
                        // existing yet.
                        this.sendBroadcast(mediaIntent);

                        // Success returns targetUri and an IOException returns null, so a non-null
                        // result means the file was written.
                        return targetUri;

                    } catch (IOException e) {

                        e.printStackTrace();

                        return null;
                    }
                }

                // Reached only when no File could be built from the target path.
                return targetUri;
            }
        }

        return null;
    }

    /**
     * Checks for file name conflicts and assigns a unique file name at the
     * specified path
     */
    private static String uniqueFilePath(String targetPath, String fileName, String fileExtension) {

        String filePath = null;

        // The plain name is tried first, then a counter is added before the extension. With
        // photo.jpg and photo1.jpg already present, the loop ends on photo2.jpg.
        String uniqueName = fileName + fileExtension;

        File file = new File(targetPath, uniqueName);
        int ct = 0;

        while (file.exists()) {

            ++ct;

            uniqueName = fileName + ct + fileExtension;

            file = new File(targetPath, uniqueName);
        }

        filePath = "file://" + targetPath + File.separator + uniqueName;

        return filePath;
    }

    /**
     * Holds the request code for the storage permission prompt. onRequestPermissionsResult
     * recognises the same value 2 in its case label.
     */
    private int permissionRequestCode;

    /**
     * Ensures the app has permission to write into the storage
     */
    private void ensureStoragePermission() {

        // Must stay equal to the literal 2 used in the direct request below and in
        // onRequestPermissionsResult; otherwise a granted permission would never resume the
        // wallpaper action.
        this.permissionRequestCode = 2;

        // Check if we have permission to write to storage
        int hasStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // If the permission is already granted, the wallpaper is applied at once; otherwise the
        // action resumes only from onRequestPermissionsResult.
        if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {

            // Should we ask the user for permission?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // A rationale dialog is shown first when the user has already declined once; only
                // the OK button goes on to the system prompt.
                String requestPermissionMessage = this.getString(R.string.file_save_permission_request);

                // The user denied permission before, ask again
                DialogInterface.OnClickListener requestPermissionClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Cancel reaches no case, so declining in the dialog drops the wallpaper
                        // action without further feedback.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:

                                // Request the WRITE_EXTERNAL_STORAGE permission
                                ActivityCompat.requestPermissions(Gallery84415_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        Gallery84415_Content.this.permissionRequestCode);

                                break;
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(requestPermissionMessage)
                        .setPositiveButton(android.R.string.ok, requestPermissionClickListener)
                        .setNegativeButton(android.R.string.cancel, requestPermissionClickListener)
                        .create()
                        .show();

            } else {

                // Directly ask the permision request api
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }

        } else {

            // Permission already granted
            Gallery84415_Content.this.applyAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Refresh the layout of the fragment currently being displayed
     */
    private void refreshFragment(int fragmentIndex, boolean isCaptionVisible, boolean useTransition) {

        // Indices outside the adapter are ignored; onPageScrolled passes position + 1, which
        // equals the count on the last page.
        if (fragmentIndex >= 0 &&
                fragmentIndex < pagerAdapter.getCount()) {

            // FragmentStatePagerAdapter hands back the fragment it already holds for this index,
            // or creates one through getItem; the override below also records it in fragmentRefs.
            PhotoViewerFragment f = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, fragmentIndex);

            if (f != null) {

                f.setCaptionsVisible(isCaptionVisible, useTransition);
            }
        }
    }

    /////////////////////////////
    // Helper methods
    /////////////////////////////

    private static void copyAsset(AssetFileDescriptor afd, File dest) throws IOException {

        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;

        try {

            // Copies in 8 KB chunks until read reports end of stream with -1.
            byte[] buffer = new byte[8192];
            int read;

            bufferedInputStream = new BufferedInputStream(afd.createInputStream());
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(dest));

            while ((read = bufferedInputStream.read(buffer)) != -1) {

                bufferedOutputStream.write(buffer, 0, read);
            }

        } catch (IOException e) {

            // The exception is rethrown so exportPhotoToStorage can catch it and return null.
            e.printStackTrace();

            throw e;

        } finally {

            // Both streams are closed even after a failed copy; an error while closing is also
            // rethrown to the caller.
            try {

                if (bufferedInputStream != null) {

                    bufferedInputStream.close();
                }

                if (bufferedOutputStream != null) {

                    bufferedOutputStream.close();
                }

            } catch (IOException e) {

                e.printStackTrace();

                throw e;
            }
        }
    }

    /////////////////////////////
    // Action
    /////////////////////////////

    private Intent createShareIntent(int photoIndex) {

        // Gives null when sharing is off or the index has no asset, otherwise a chooser that wraps
        // an ACTION_SEND intent.
        Intent shareIntent = null;

        if (shareEnabled) {

            // Create share intent
            shareIntent = Gallery84415_Content.this.shareEnabled ?
                    new Intent(Intent.ACTION_SEND) : null;

            if (Gallery84415_Content.this.shareEnabled) {

                shareIntent.setType("image/jpeg");

                String assetName = this.getPhotoAssetPath(photoIndex);

                if (assetName != "") {

                    // The stream extra is a content URI on the app's asset provider authority with
                    // the asset path appended, so the receiving app reads the image through that
                    // provider. The MIME type stays image/jpeg whatever the extension.
                    String contentUri = "content://landator.corner.design.ideas.provider.FileAssetProvider/" + assetName;

                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(contentUri));

                } else {

                    shareIntent = null;
                }

            } else {

                shareIntent = null;
            }

            if (shareIntent != null) {

                // Wrapping in a chooser shows the share_using title instead of letting the system
                // pick a default handler.
                shareIntent = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
            }

        } else {

            shareIntent = null;
        }

        return shareIntent;
    }

    private String getPhotoAssetPath(int pos) {

        // getItem uses the same folder prefix and array, so a pager index and an asset path always
        // point to the same photo. The array is read from resources on every call.
        String assetBase = "Gallery84415/gallery_581668_182190_84415/";
        String[] PHOTO_FILES = this.getResources().getStringArray(R.array.Gallery84415_photo_files);
        // For example index 0 with entry "a.jpg" gives the prefix plus "a.jpg"; a negative index,
        // an index past the end or a blank entry gives "".
        String assetName = pos >= 0 && pos < PHOTO_FILES.length && !"".equals(PHOTO_FILES[pos]) ? (assetBase + PHOTO_FILES[pos]) : "";

        return assetName;
    }

    private void applyAsWallpaper(int photoIndex) {

        // Does nothing when the device reports wallpapers as disabled.
        if (!wallpaperEnabled) {

            return;
        }

        // The direct setStream path is taken only below Gingerbread when
        // WallpaperSupport.isChooserSupported() is false. Every other case exports the photo to public
        // storage and offers it through an ACTION_ATTACH_DATA chooser.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserSupported()) {

            // Set as wallpaper and give visual feedback
            String assetName = getPhotoAssetPath(photoIndex);

            if (assetName != "") {

                try {

                    // Raised before setStream so that the wallpaper-changed broadcast it triggers
                    // shows the success toast in WallpaperSetReceiver.
                    wallpaperPending = true;

                    InputStream is = getResources().getAssets().open(assetName);
                    try {
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

                        wallpaperManager.setStream(is);
                    } finally {
                        // The asset stream is closed even when setStream throws.
                        is.close();
                    }

                } catch (IOException ioe) {

                    wallpaperPending = false;

                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }

        } else {

            // Set as wallpaper and give visual feedback
            if (wallpaperEnabled) {

                String assetName = getPhotoAssetPath(photoIndex);

                if (assetName != "") {

                    // wallpaperEnabled is true in this branch, so the copy is saved under the
                    // "wallpaper" base name.
                    Uri fileUri = exportPhotoToStorage(photoIndex, wallpaperEnabled);
                    if (fileUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Uri wallpaperImageUri = null;

                    File wallpaperImageFile = new File(fileUri.getPath());
                    String wallpaperImagePath = wallpaperImageFile.getAbsolutePath();

                    // Looks up the media store _ID of the exported file by matching its absolute
                    // path in the DATA column.
                    Cursor wallpaperUriQuery = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                            new String[]{wallpaperImagePath}, null);

                    // Look up the file's media store entry; it may not be indexed yet
                    if (wallpaperUriQuery != null && wallpaperUriQuery.moveToFirst()) {

                        // Phew, we have an index entry for the file.
                        // Let's return the uri w/ index id appended
                        int id = wallpaperUriQuery.getInt(wallpaperUriQuery.getColumnIndex(MediaStore.MediaColumns._ID));

                        wallpaperImageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

                    } else if (wallpaperImageFile.exists()) {

                        ContentValues values = new ContentValues();

                        values.put(MediaStore.Images.Media.DATA, wallpaperImagePath);

                        wallpaperImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }

                    // The cursor is closed on both lookup outcomes.
                    if (wallpaperUriQuery != null) {
                        wallpaperUriQuery.close();
                    }

                    if (wallpaperImageUri != null) {

                        Intent imageIntent = new Intent(Intent.ACTION_ATTACH_DATA);

                        // ACTION_ATTACH_DATA with an image content URI lists the apps that can use
                        // the picture, including the system wallpaper setter; the mimeType extra
                        // repeats the type for handlers that read it from extras.
                        imageIntent.setDataAndType(wallpaperImageUri, "image/*");
                        imageIntent.putExtra("mimeType", "image/*");

                        Intent chooser = Intent.createChooser(imageIntent, getString(R.string.set_as_chooser_title));

                        // Needed because the chooser is started as a separate task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {

                            startActivity(chooser);

                        } catch (ActivityNotFoundException e) {

                            // Open Wallpaper Manager
                            if (WallpaperSupport.hasFallback()) {

                                WallpaperSupport.showFallback(this);

                            } else {

                                // No Wallpaper Manager available, fallback to old fashion
                                try {

                                    if (assetName != "") {

                                        try {

                                            wallpaperPending = true;

                                            InputStream is = getResources().getAssets().open(assetName);
                                            try {
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

                                                wallpaperManager.setStream(is);
                                            } finally {
                                                is.close();
                                            }

                                        } catch (IOException ioe) {

                                            wallpaperPending = false;

                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }

                                } catch (NullPointerException e1) {

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    ////////////////////////////
    // Internal classes
    ////////////////////////////

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps each pager index to a weak reference to the fragment last created for it. Keeping
         * the reference weak means the map does not keep destroyed fragments alive. The captions
         * toggle walks this map to update off-screen fragments.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {

            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // The reference is cleared but the map key stays; the next instantiateItem for this
            // index replaces the entry.
            super.destroyItem(container, position, object);

            WeakReference<Fragment> fRef = this.fragmentRefs.get(position);

            if (fRef != null) {

                fRef.clear();
            }
        }

        @Override
        public int getCount() {

            // The page count is the length of the photo file array, read again from resources on
            // each call.
            return Gallery84415_Content.this.getResources().
                    getStringArray(R.array.Gallery84415_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {

            // Returns null if resources or any array is missing. The titles and captions arrays
            // must be at least as long as the files array, or indexing by position throws.
            Fragment fragment = null;
            Resources res = Gallery84415_Content.this.getResources();

            if (res != null) {

                String assetBase = "Gallery84415/gallery_581668_182190_84415/";
                String[] PHOTO_FILES = res.getStringArray(R.array.Gallery84415_photo_files);
                String[] PHOTO_TITLES = res.getStringArray(R.array.Gallery84415_photo_titles);
                String[] PHOTO_CAPTIONS = res.getStringArray(R.array.Gallery84415_photo_captions);

                if (PHOTO_FILES != null && PHOTO_TITLES != null && PHOTO_CAPTIONS != null) {

                    // Passing captionsVisible at creation time makes new fragments match the
                    // current toggle; later changes are pushed through setCaptionsVisible.
                    fragment = PhotoViewerFragment.newInstance(
                            assetBase
                                    +
                                    PHOTO_FILES[position],
                            PHOTO_TITLES[position],
                            PHOTO_CAPTIONS[position],
                            Gallery84415_Content.this.captionsVisible,
                            Gallery84415_Content.this.bitmapCache);
                }
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The cast below relies on getItem creating only PhotoViewerFragment instances.
            Object result = super.instantiateItem(container, position);

            if (result != null) {

                PhotoViewerFragment fragment = (PhotoViewerFragment)result;
                WeakReference<Fragment> fRef = this.fragmentRefs.get(position);

                if (fRef != null) {

                    fRef.clear();
                }

                // Replaces any older reference for this index so the map points at the live
                // fragment.
                this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return result;
        }
    }

    ////////////////////////////
    // Lifecycle callbacks
    ////////////////////////////

    @Override
    protected boolean isDetailActivity() {

        // The overrides in this group give fixed configuration answers to the base activity.
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {

        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {

        return false;
    }

    @Override
    protected boolean isParentReachable() {

        // Parent reachability is delegated to the shared static checker.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {

        // The candidate parent activities come from the activity_000_classes array.
        return this.getResources()
                   .getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {

        // The photo_main layout has to contain the pager and contentAdLayout views that onCreate
        // looks up.
        super.setContentView(R.layout.photo_main);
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
    protected String getActivityTypeForAnalytics() {

        // Label reported to analytics for this screen type.
        return "Photo";
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    ////////////////////////////
    // Implementation callbacks
    ////////////////////////////

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // During a drag the current page and the next page can both be on screen, so both get the
        // current caption state without animation.
        refreshFragment(position, captionsVisible, false);
        refreshFragment(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {

        pager.currentView = null;
        // The newly selected page is refreshed without a transition so its captions match the
        // flag.
        refreshFragment(position, captionsVisible, false);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean retVal;

        // The action applies to the page currently showing in the pager, not to the view that was
        // long-pressed.
        int photoIndex = this.pager.getCurrentItem();

        if (photoIndex != -1) {

            // Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is
            // consumed without any action.
            switch (item.getGroupId()) {

                case 1: {

                    // Wallpaper
                    if (this.wallpaperEnabled) {

                        // The permission check applies the wallpaper itself once storage access is
                        // granted.
                        this.ensureStoragePermission();
                    }

                    retVal = true;

                    break;
                }

                case 2: {

                    retVal = true;

                    break;
                }

                case 3: {

                    // Share
                    if (Gallery84415_Content.this.shareEnabled) {

                        Intent shareIntent = this.createShareIntent(photoIndex);

                        if (shareIntent != null) {

                            this.startActivity(shareIntent);
                        }
                    }

                    retVal = true;

                    break;
                }

                default: {

                    retVal = super.onContextItemSelected(item);

                    break;
                }
            }

        } else {

            retVal = super.onContextItemSelected(item);
        }

        return retVal;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setToolbarTitle(R.string.Gallery84415_activity_title);

        // Restore instance state
        if (savedInstanceState != null) {

            // Captions state
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);

        } else {

            // On a fresh start captions follow captionsAvailable; a restored state defaults to
            // true when the key is missing.
            this.captionsVisible = this.captionsAvailable;
        }

        // Get Settings Helper
        bitmapCache = BitmapCache.getInstance(this);

        // Register wallpaper listener
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

        // Registered for ACTION_WALLPAPER_CHANGED so WallpaperSetReceiver can confirm a direct
        // setStream call.
        this.registerReceiver(wallpaperReceiver, wallpaperFilter);

        // The adapter uses the support fragment manager, so fragments survive configuration
        // changes through its saved state.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);

        // Spacing between pages
        int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

        // 20 dp are converted to pixels first; at a density of 2.0 this gives a 40 px gap between
        // pages.
        pager.setPageMargin(pageMargin);
        pager.setAdapter(pagerAdapter);
        // The listener is attached after the adapter, so it receives events only for the real
        // pages.
        pager.setOnPageChangeListener(this);

        if (this.applyIntentIndex) {

            final Intent instanceIntent = this.getIntent();
            final Bundle extras = instanceIntent != null ? instanceIntent.getExtras() : null;
            // An index_position extra of -1, or no extras at all, leaves the pager on its first
            // page; otherwise it jumps there without animation.
            final int intentActiveItem = extras != null ? extras.getInt("index_position", -1) : -1;

            if (intentActiveItem != -1) {

                pager.setCurrentItem(intentActiveItem, false);
            }
        }

        LinearLayout bannerContainer = (LinearLayout)this.findViewById(R.id.contentAdLayout);

        // The banner ad is loaded into contentAdLayout for the content placement.
        AdLoader.loadAd(this, bannerContainer, AdSettings.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // The group ids used here are the ones onContextItemSelected switches on.
        if (this.wallpaperEnabled) {

            // Wallpaper
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (this.shareEnabled) {

            // Share
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The full menu is inflated first, then the items for disabled features are removed.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {

            if (!this.captionsAvailable) {

                menu.removeItem(R.id.captions);
            }

            if (!this.wallpaperEnabled) {

                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Add the share menu item
        if (shareEnabled) {

            // The share item is added in code with the R.id.share id, so onOptionsItemSelected
            // routes it like the inflated items.
            MenuItem shareMenuItem = menu.add(
                    Menu.NONE, // Group
                    R.id.share, // Item Id
                    Menu.NONE, // Order
                    R.string.options_menu_share); // Item name

            if (shareMenuItem != null) {

                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareMenuItem != null) {

                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        // Behave normally
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Unregisters the receiver registered in onCreate.
        this.unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retVal = true;

        int itemId = item.getItemId();

        switch (itemId) {

            case R.id.captions: {

                // Captions toggle
                captionsVisible = !captionsVisible;

                // The visible page gets an animated change; the other live fragments below are
                // switched without a transition.
                int currentIndex = this.pager.getCurrentItem();

                refreshFragment(currentIndex, captionsVisible, true);

                // Only fragments whose weak reference still holds are updated; fragments created
                // later pick up the flag in getItem.
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {

                    WeakReference<Fragment> fRef = this.pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment frag = (PhotoViewerFragment)(fRef != null ? fRef.get() : null);

                    if (i != currentIndex && frag != null) {

                        frag.setCaptionsVisible(captionsVisible, false);
                    }
                }

                break;
            }

            case R.id.share: {

                int photoIndex = this.pager.getCurrentItem();
                // Builds the share chooser for the visible photo.
                Intent shareIntent = createShareIntent(photoIndex);

                this.startActivity(shareIntent);

                break;
            }

            case R.id.set_as_wallpaper: {

                // Wallpaper action
                this.ensureStoragePermission();

                break;
            }

            default: {

                retVal = super.onOptionsItemSelected(item);

                break;
            }
        }

        return retVal;
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Restore instance state
        if (savedInstanceState != null) {

            // The caption flag is restored here as well as in onCreate, from the same key and with
            // the same default of true.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        // Stored under "CaptionState", the key read in onCreate and onRestoreInstanceState.
        if (savedInstanceState != null) {

            // Captions state
            savedInstanceState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case 2: {

                // Only one permission is requested, so the first result decides; a denial leaves
                // the wallpaper action undone with no message.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Gallery84415_Content.this.applyAsWallpaper(pager.getCurrentItem());
                }

                // Request code 2 is handled entirely here and is not passed to the base class.
                return;
            }

            default: {

                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

                break;
            }
        }
    }

    ////////////////////////
    // Private classes
    ////////////////////////

    /**
     * Listeners for wallpaper events
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The toast appears only when this activity set the wallpaper directly; other
            // wallpaper changes are ignored, and resetting the flag limits it to one toast per
            // attempt.
            if (wallpaperPending) {

                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

                wallpaperPending = false;
            }
        }
    }

}
