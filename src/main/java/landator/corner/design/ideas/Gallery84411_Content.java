/*
 * Shows a swipeable photo gallery. Its pages come from three parallel string arrays: asset file
 * names, titles and captions. The user can toggle captions, share the current photo or set it as
 * wallpaper. The pager adapter builds one viewer fragment per index and keeps weak references to
 * them, so caption changes reach pages that already exist; the activity's captionsVisible flag is
 * the state every fragment is created with. Setting a wallpaper goes through a storage permission
 * check, then either streams the asset to the wallpaper manager or exports it to public storage,
 * registers it with the media store and opens an attach-data chooser.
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
import android.provider.BaseColumns;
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

public class Gallery84411_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Set to 2 in checkStoragePermission before the rationale dialog's request uses it, matching
     * the code onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;

    /**
     * Static, so every instance shares it; only isParentReachable uses it.
     */
    private static ParentActivityChecker navigationHelper = new ParentActivityChecker();

    /**
     * Both are created in onCreate and must exist before any menu, page or permission callback,
     * since those read the pager's current item.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int lastPosition = -1;

    /**
     * When true, onCreate opens the pager at the "index_position" extra instead of page 0.
     */
    private boolean useIntentIndex = true;
    /**
     * Computed once per instance from the device capability; it gates the wallpaper menu entries
     * and setAsWallpaper itself.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    /**
     * Final so the same instance registered in onCreate is the one unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    private AdSlot adSlot = null;

    /**
     * True only between a direct WallpaperManager.setStream call and the next wallpaper-changed
     * broadcast or a failed attempt; the chooser route never sets it, so no success toast follows
     * that route.
     */
    private boolean wallpaperPending = false;
    /**
     * Initial value only; onCreate and onRestoreInstanceState overwrite it from saved state or
     * captionsEnabled.
     */
    private boolean captionsVisible = captionsEnabled;

    /**
     * FragmentStatePagerAdapter destroys off-screen fragments and keeps only their saved state, so
     * this adapter tracks live fragments through weak references rather than holding them.
     */
    @SuppressWarnings("WeakerAccess")
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by page position; keys stay after destroyItem, so a lookup may return a cleared
         * reference whose get() is null, and readers must check for that.
         */
        @SuppressWarnings("CanBeFinal")
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager _fManager) {
            super(_fManager);
            fragmentRefs = new HashMap<>();
        }

        @Override
        public int getCount() {
            // getItem indexes the title and caption arrays with the same position, so both must
            // have at least as many entries as this file array.
            return getResources().getStringArray(R.array.Gallery84411_photo_files).length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clearing the reference after super removes the fragment makes the caption loop in
            // onOptionsItemSelected skip this position.
            WeakReference<Fragment> fragRef = fragmentRefs.get(position);
            if(fragRef != null)
                fragRef.clear();
        }

        @Override
        public Fragment getItem(int position) {
            // Each new page receives the current captionsVisible value and the shared bitmapCache,
            // so pages created after a toggle already match it.
            final Resources resources = getResources();
            if (resources != null) {
                final String[] photo_files = resources.getStringArray(R.array.Gallery84411_photo_files);
                final String[] photo_titles = resources.getStringArray(R.array.Gallery84411_photo_titles);
                final String[] photo_descs = resources.getStringArray(R.array.Gallery84411_photo_captions);
                if (photo_files != null && photo_titles != null && photo_descs != null) {
                    return PhotoViewerFragment.newInstance("Gallery84411/gallery_581668_182190_84411/" + photo_files[position],
                            photo_titles[position], photo_descs[position], captionsVisible, bitmapCache);
                }
            }
            // Reached only if resources or an array is unavailable.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment already attached at this position, or builds one through
            // getItem; applyCaptionState relies on this to look up a page.
            Object obj = super.instantiateItem(container, position);

            if (obj != null) {
                final PhotoViewerFragment fragment = (PhotoViewerFragment) obj;

                // keep a weak reference to the fragment at this position
                final WeakReference<Fragment> fragRef = fragmentRefs.get(position);
                // Clears the previous reference for this slot before the new fragment replaces it.
                if (fragRef != null) {
                    fragRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));

            }
            return obj;
        }
    }

    private Uri exportPhoto(final int index, final boolean _isWallpaper) {
        final String photoFile = getPhotoAssetPath(index);
        if (photoFile != "") {
            final Uri exportSrc = Uri.parse(photoFile);
            if (exportSrc != null) {
                final String exportName = exportSrc.getLastPathSegment();
                final String exportBaseName;
                // ext is the text from the last dot onward, ".jpg" for "beach.jpg"; the
                // non-wallpaper branch keeps the whole name, extension included, as the base name.
                String ext = exportName.substring(exportName.lastIndexOf("."));
                if (_isWallpaper) {
                    if (exportName != null && !"".equals(exportName)) {
                        ext = exportName.substring(exportName.lastIndexOf("."));
                        exportBaseName = "wallpaper";
                    } else {
                        exportBaseName = "wallpaper";
                        ext = ".jpg";
                    }
                } else {
                    if (exportName != null && !"".equals(exportName)) {
                        exportBaseName = exportName;
                    } else {
                        exportBaseName = "image";
                        ext = ".jpg";
                    }
                }
                File exportFolder;
                // getExternalStoragePublicDirectory exists from API 8; older builds assemble the
                // same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    exportFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Corner Design \u0130deas");
                else
                    exportFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Corner Design \u0130deas");

                // Creates the folder and any missing parents on the first export.
                if(!exportFolder.exists())
                    exportFolder.mkdirs();

                String dest = exportFolder.getAbsolutePath();
                if (dest != null) {
                    dest = uniqueFilePath(dest, exportBaseName, ext);
                }
                Uri exportDest = dest != null ? Uri.parse(dest) : null;
                final File exportDestFileNew = exportDest != null ? new File(exportDest.getPath()) : null;

                if (exportDestFileNew != null) {
                    try {
                        // AssetManager.openFd only works for assets stored uncompressed in the
                        // package; otherwise it throws an IOException, which lands in the catch
                        // below and makes the method return null.
                        copyAssetToFile(getResources().getAssets().openFd(photoFile), exportDestFileNew);
                        // Asks the media scanner to index the new file so gallery apps can see it;
                        // the scan runs asynchronously.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportDest));
                        return exportDest;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                return exportDest;
            }
        }
        return null;
    }

    private static String uniqueFilePath(String destDir, String name, String ext) {
        String newName = name + ext;
        File destFile = new File(destDir, newName);
        int postfixCount = 0;
        while (destFile.exists()) {
            postfixCount++;
            newName = name + (Integer.toString(postfixCount)) + ext;
            destFile = new File(destDir, newName);
        }
        return "file://" + destDir + File.separator + newName;
    }

    /**
     * Streams the asset into dest in 8 KB chunks. I/O errors are logged and rethrown so
     * exportPhoto can report failure, and the finally block closes both streams on success and on
     * error.
     */
    private static void copyAssetToFile(AssetFileDescriptor source, File dest) throws IOException {
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));
            int read;
            // read returns -1 at the end of the asset; only the bytes actually read are written,
            // because the last chunk is usually partial.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Wallpaper export writes to shared storage, so WRITE_EXTERNAL_STORAGE is checked first. If it
     * is granted, the current page is set at once; otherwise the request result arrives in
     * onRequestPermissionsResult under code 2, which continues the flow. A rationale dialog comes
     * first when the system says one is due.
     */
    private void checkStoragePermission() {
        permissionRequestCode = 2;

        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                final String msg = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only the OK button requests the permission; Cancel just dismisses the
                        // dialog and nothing further happens.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery84411_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},permissionRequestCode);
                                break;
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else
            setAsWallpaper(pager.getCurrentItem());
    }

    /**
     * The bounds check matters for onPageScrolled's position + 1: with 10 photos and position 9,
     * index 10 fails the test and is skipped. Out-of-range indexes are ignored silently.
     */
    private void applyCaptionState(int currentItem, boolean visible, boolean smooth) {
        if (currentItem >= 0 && currentItem < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, currentItem);
            if (fragment != null) {
                fragment.setCaptionsVisible(visible, smooth);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Both the page being left and the one coming into view get the current state without
     * animation, so captions stay consistent mid-swipe.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        applyCaptionState(position, captionsVisible, false);
        applyCaptionState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // reset cached state in the pager before refreshing the captions
        pager.currentView = null;
        // Non-animated, so the newly selected page just shows the current toggle state.
        applyCaptionState(position, captionsVisible, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Code 2 is the one both request calls in checkStoragePermission use. Only the first grant
     * result is checked because exactly one permission is requested; other codes go to the base
     * class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Chooses between two routes. Before Gingerbread, when the chooser is unsupported, the asset
     * is streamed straight into the wallpaper manager. Otherwise the photo is exported, given a
     * media-store content Uri and offered through an attach-data chooser. Nothing happens when
     * wallpapers are disabled.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperSupport.isChooserSupported())
            {
                // set the wallpaper directly from the asset
                String photoFile = getPhotoAssetPath(index);
                // An empty path means the index is out of range or its file entry is blank, and
                // nothing is attempted.
                if (photoFile != "") {
                    try {
                        // Set before setStream so the wallpaper-changed broadcast that follows
                        // shows the success toast; reset on failure so a later unrelated change
                        // shows none.
                        wallpaperPending = true;
                        InputStream assetIS = getResources().getAssets().open(photoFile);
                        try {
                            WallpaperManager wpm = WallpaperManager.getInstance(this);
                            wpm.setStream(assetIS);
                        } finally {
                            assetIS.close();
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if(wallpaperEnabled){
                String photoFile = getPhotoAssetPath(index);
                if (photoFile != "") {
                    // wallpaperEnabled is true in this branch, so the export is named "wallpaper"
                    // plus the asset's extension.
                    Uri exportUri = exportPhoto(index, wallpaperEnabled);
                    if (exportUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File exportFile = new File(exportUri.getPath());
                    String exportPath = exportFile.getAbsolutePath();
                    // Looks up the exported file by its path in the DATA column. If a row exists,
                    // its id gives a content Uri such as ".../images/media/42". Because the scan
                    // is asynchronous the row may not exist yet, so the next branch inserts one;
                    // if the file itself is missing, the flow stops.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{BaseColumns._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{exportPath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                        exportUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (exportFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, exportPath);
                        exportUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        exportUri = null;
                    }
                    // The cursor is closed on every branch, after its id has been read.
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (exportUri != null) {
                        // ACTION_ATTACH_DATA with an image type lets any installed app that
                        // handles the image, such as a wallpaper picker, take it; NEW_TASK starts
                        // the chooser in its own task.
                        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        attachIntent.setDataAndType(exportUri, "image/*");
                        attachIntent.putExtra("mimeType", "image/*");
                        attachIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                        attachIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(attachIntent);
                        } catch (ActivityNotFoundException e) {
                            // With no app able to take the image, the helper's fallback screen is
                            // preferred; failing that, the same direct setStream route as the
                            // old-device branch is used.
                            if (WallpaperSupport.hasFallback())
                                WallpaperSupport.showFallback(this);
                            else {
                                try {
                                    if (photoFile != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream assetIS = getResources().getAssets().open(photoFile);
                                            try {
                                                WallpaperManager wpm = WallpaperManager.getInstance(this);
                                                wpm.setStream(assetIS);
                                            } finally {
                                                assetIS.close();
                                            }
                                        } catch (IOException e2) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch(NullPointerException e2) {//should not happen because photoFile is set before we reach this block
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Supplies the base activity with the parent class names from the activity_000_classes array
     * resource.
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
        // Delegates to the shared checker with the "material" key.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Saves the caption toggle under "CaptionState"; onCreate and onRestoreInstanceState read it
     * back, defaulting to true when the key is absent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate and re-reads the same key, so the flag matches saved state whichever
        // path applied it first.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds a chooser around an ACTION_SEND whose stream is the file-asset provider's content Uri
     * followed by the asset path. It returns null when sharing is disabled or the index has no
     * photo. The MIME type is always image/jpeg, whatever the file's extension.
     */
    private Intent createShareIntent(int index) {
        Intent shareIntent = null;

        if (shareEnabled) {
            Intent intent = null;
            if (shareEnabled) {
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                final String photoFile = getPhotoAssetPath(index);
                if (photoFile != "") {
                    final Uri uriToShare = Uri.parse("content://landator.corner.design.ideas.provider.FileAssetProvider/" + photoFile);
                    intent.putExtra(android.content.Intent.EXTRA_STREAM, uriToShare);
                } else
                    intent = null;
            }

            if (intent != null) {
                shareIntent = Intent.createChooser(intent,
                        getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    /**
     * Returns the asset path under the gallery folder, or "" when the index is outside the file
     * array or its entry is blank; callers treat "" as "no photo".
     */
    private String getPhotoAssetPath(int index) {
        final String[] photoFiles = getResources().getStringArray(R.array.Gallery84411_photo_files);
        return index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index]) ? "Gallery84411/gallery_581668_182190_84411/" + photoFiles[index] : "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * The order matters: the caption flag and bitmapCache must be set before the adapter exists,
     * because getItem passes both to every fragment it builds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery84411_activity_title);

        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else
            captionsVisible = captionsEnabled;

        bitmapCache = BitmapCache.getInstance(this);

        final IntentFilter wallpaperBroadcastFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperBroadcastFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager) findViewById(R.id.pager);

        // 20 dp converted to pixels for the device, so 40 px at density 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            final Bundle extras = getIntent().getExtras();
            // -1 stands for "no index passed", which leaves the pager on page 0.
            final int passedIndex = extras != null ? extras.getInt("index_position", -1) : -1;
            if (passedIndex != -1) {
                pager.setCurrentItem(passedIndex, false);
            }
        }

        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Loads the content-placement ad into the layout below the pager.
        AdLoader.loadAd(this, adLayout, AdSettings.Placement.CONTENT);
    }

    /**
     * Items are told apart by group id: 1 for wallpaper and 3 for share, both with item id 0,
     * which onContextItemSelected switches on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);

        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the fixed items, then removes the ones for disabled features; the share button
        // is added in code and always shown in the action bar.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabled)
                menu.removeItem(R.id.captions);

            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }

        if (shareEnabled) {
            MenuItem shareBtn = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareBtn != null) {
                shareBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareBtn != null) {
                    shareBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareBtn.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    private BitmapCache bitmapCache = null;

    /**
     * The caption toggle flips the shared flag, animates the current page, and updates every other
     * live page through fragmentRefs without animation. Pages not yet created pick the flag up
     * when getItem builds them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        int id = item.getItemId();
        switch (id) {
            case R.id.set_as_wallpaper:
                checkStoragePermission();
                break;

            case R.id.captions:
                captionsVisible = !captionsVisible;
                final int currentItem = pager.getCurrentItem();
                applyCaptionState(currentItem, captionsVisible, true);

                for (int index = 0; index < pagerAdapter.getCount(); index++) {
                    final WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(index);
                    final PhotoViewerFragment fragment = fragmentRef != null ? (PhotoViewerFragment) fragmentRef.get() : null;
                    if (index != currentItem) {
                        if (fragment != null) {
                            fragment.setCaptionsVisible(captionsVisible, false);
                        }
                    }
                }
                break;
            case R.id.share:
                final Intent shareIntent = createShareIntent(pager.getCurrentItem());
                startActivity(shareIntent);
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;

        // The current page index doubles as the selected photo for every context action.
        int id = pager.getCurrentItem();

        if (id != -1) {
            result = true;

            // Group 2 has no entry added in onCreateContextMenu and is consumed without action.
            switch (item.getGroupId()) {
                case 1: {
                    if(wallpaperEnabled)
                        checkStoragePermission();
                    break;
                }
                case 2: {
                    break;
                }
                case 3: {
                    if (shareEnabled) {
                        final Intent shareIntent = createShareIntent(pager.getCurrentItem());
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else
            result = super.onContextItemSelected(item);

        return result;
    }

    /**
     * ACTION_WALLPAPER_CHANGED fires for any wallpaper change, so wallpaperPending limits the
     * toast to changes that follow this activity's own direct set.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
