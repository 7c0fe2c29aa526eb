/*
 * Shows the packaged photo assets as a grid of square thumbnails, opens a detail screen when one
 * is tapped, and offers a long-press menu to set a photo as wallpaper or to share it. The adapter
 * builds thumbnail paths from one string array. Sharing and wallpaper go through getPhotoPath,
 * which reads a second array with the same position. To set a wallpaper, the code checks the
 * storage permission, copies the asset into the public Pictures folder and registers it with
 * MediaStore. It then hands the image to a "set as" chooser, or writes it straight through
 * WallpaperManager. A receiver that lives from onCreate to onDestroy shows a success toast when
 * the system reports a wallpaper change while wallpaperPending is set.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery84416 extends AndromoActivity {

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    protected RecyclerView recyclerView;

    /* package */ int themeId = -1;

    private int selectedIndex = -1;
    /**
     * Read once when the activity object is built. It decides whether the wallpaper menu entry is
     * added and whether applyWallpaper does anything.
     */
    private boolean wallpaperEnabled = ! DeviceCapabilities.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on IOException or by
     * the receiver after its toast. This limits the success toast to changes made through that
     * direct path.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so its lifetime matches the
     * activity's.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    protected RecyclerView.LayoutManager layoutManager;
    /* package */ IndexAdapter adapter;

    /**
     * Both this and columnCount stay 0 until onCreate finds the recycler view; holders read this
     * value to size each thumbnail.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects the grid layout and its spacing decoration; 0, or any other value, gives a
     * single-column list.
     */
    private int layoutType = 1;

    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static AndromoActivity.ParentActivityChecker parentResolver = new AndromoActivity.ParentActivityChecker();
    /* package */ int permissionRequestCode;
    /**
     * Holds the photo position across the asynchronous permission request, so
     * onRequestPermissionsResult can finish the wallpaper action.
     */
    private int pendingPosition;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must stay paired with unregisterReceiver in onDestroy; without that, the receiver would
        // leak past the activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        // Only look up the theme when nothing has set it before creation.
        if (themeId == -1) {
            themeId = ThemeUtils.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery84416_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {

            android.view.Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();

            // Square thumbnails sized so that whole columns fill the screen width
            thumbnailSize = (Math.min(display.getWidth()/ 3, display.getHeight() / 3));
            // Worked example on a 1920 x 1080 landscape display: the first size is min(640, 360) =
            // 360, and 1920 / 360 gives 5 columns. Because 5 is less than 5.33, it becomes 6, and
            // the size is then recomputed as 1920 / 6 = 320.
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up whenever the width is not an exact multiple of the size.
            // Columns then get slightly narrower rather than leaving an unused strip.
            if (columnCount < (double) display.getWidth() / (double) thumbnailSize)
                columnCount++;

            // Recomputed from the final count, so that columnCount times thumbnailSize never
            // exceeds the display width.
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                default: // fall through
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            adapter = new IndexAdapter(this);

            // Spacing is added only in grid mode; the list layout gets no decoration.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }

            recyclerView.setAdapter(adapter);
        }

        AdLoader.loadAd(
                this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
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
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected boolean isParentReachable() {
        return parentResolver.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }



    /**
     * Reads the full-size photo array and returns the asset path inside the gallery folder, or an
     * empty string when the entry at that index is empty. Callers test for the empty result before
     * using it. An index outside the array throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int index) {
        String[] photos = getResources().getStringArray(R.array.Gallery84416_photo_files);

        String path = "";

        if (!"".equals(photos[index])) {
            path = "Gallery84416/gallery_581668_182190_84416/" + photos[index];
        }

        return path;
    }


    /**
     * The thumbnail name array is loaded when the adapter is built; its length is the item count,
     * and each position also indexes the full-size array used by getPhotoPath.
     */
    public final class IndexAdapter extends RecyclerView.Adapter {

        int arrayResId = R.array.Gallery84416_photo_index_files;
        Resources resources = getResources();
        String[] photoFiles = resources.getStringArray(arrayResId);

        private final LayoutInflater inflater;
        private Context context;
        private BitmapCache bitmapCache = null;

        public IndexAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.bitmapCache = BitmapCache.getInstance(context);
        }

        public final class ThumbnailHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            /**
             * Every holder takes clicks. The long-press menu listener is attached only when at
             * least one menu action is enabled, so otherwise no menu is offered. The thumbnail is
             * forced to a square of thumbnailSize on each side.
             */
            public ThumbnailHolder(View v) {
                super(v);

                v.setOnClickListener(this);
                if (wallpaperEnabled ||
                        shareEnabled)
                    v.setOnCreateContextMenuListener(this);

                thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(
                            thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View v) {
                // The adapter position is passed on as the "index_position" extra. The detail
                // activity is looked up by class name at runtime, and CLEAR_TOP reuses an instance
                // already on the stack. If the class cannot be found, the click does nothing.
                int position = this.getAdapterPosition();

                String contentClassName = "landator.corner.design.ideas.Gallery84416_Content";

                try {
                    Class<?> targetClass = Class.forName(contentClassName);
                    Intent intent = new Intent(Gallery84416.this, targetClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);

                    IntentLauncher.launch(Gallery84416.this, intent);
                } catch (ClassNotFoundException ex) {
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                // The menu item id carries the adapter position and the group id picks the action,
                // 1 for wallpaper and 3 for share; onContextItemSelected decodes both.
                int position = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            ThumbnailHolder holder = new ThumbnailHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;

            if (thumbnailHolder == null)
                return;

            if (thumbnailHolder.thumbnail == null)
                return;

            // Uses the thumbnail array, not the full-size array that getPhotoPath reads.
            String resourceFile = "Gallery84416/gallery_581668_182190_84416/" + photoFiles[position];

            ImageLoadCallback callback =
                    new ImageLoadCallback(thumbnailHolder.thumbnail, resourceFile);
            // The tag holds the requested path while the image may still be loading; an immediate
            // cache hit below clears it again.
            thumbnailHolder.thumbnail.setTag(resourceFile);

            // A non-null drawable is shown at once; on null, the view is left for the callback
            // created above.
            BitmapDrawable bmd = bitmapCache.getBitmap(resourceFile, callback);
            if (bmd != null) {
                thumbnailHolder.thumbnail.setImageDrawable(bmd);
                thumbnailHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position stored when the menu was built; -1 means no position
        // was available, so the event goes to the superclass.
        int selectedIndex = item.getItemId();
        if (selectedIndex == -1)
            return super.onContextItemSelected(item);

        switch(item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // The request code and position are stored first, because the permission
                    // result comes back later in onRequestPermissionsResult.
                    permissionRequestCode = 2;
                    pendingPosition = selectedIndex;

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // When a rationale should be shown, the request is made only if the user
                        // presses OK in the dialog. The listener handles only the positive button,
                        // so Cancel ends the action.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            String rationaleText = getString(R.string.file_save_permission_request);

                            DialogInterface.OnClickListener dialogClickListener =
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery84416.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                            break;
                                    }
                                }};


                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                            builder.setMessage(rationaleText)
                                    .setPositiveButton(android.R.string.ok, dialogClickListener)
                                    .setNegativeButton(android.R.string.cancel, dialogClickListener)
                                    .create()
                                    .show();

                        } else {
                            // The literal 2 matches the case handled in
                            // onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }
                    } else {
                        // The permission is already granted, so the wallpaper is applied right
                        // away.
                        applyWallpaper(pendingPosition);
                    }
                }
                return true;
            // Group 2 is consumed with no action; the menu built in this document never adds an
            // item to it.
            case 2:
                return true;
            case 3:
                if (shareEnabled) {
                    Intent intent = null;

                    if (shareEnabled) {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");

                        String path = getPhotoPath(selectedIndex);
                        if (path != "") {
                            intent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://landator.corner.design.ideas.provider.FileAssetProvider/" + path));

                            intent = Intent.createChooser(
                                    intent,
                                    getString(R.string.share_using));
                        } else {
                            intent = null;
                        }
                    }

                    if (intent != null)
                        startActivity(intent);
                }
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Copies a photo asset into the public Pictures folder and returns its file URI, or null when
     * the copy fails; that IOException is logged.
     */
    private Uri copyAssetToGallery(int index, boolean hasWallpaperPermission) {

        String path = getPhotoPath(index);
        if (path == "")
            return null;

        Uri sourceUri = Uri.parse(path);
        if (sourceUri == null)
            return null;

        String assetName = sourceUri.getLastPathSegment();
        String fileName = null;
        String extension = assetName.substring(assetName.lastIndexOf("."));
        String prefix = "";

        // applyWallpaper passes wallpaperEnabled, which is true at that point, so that caller
        // always takes this branch. For an asset named x.png, the first free name is
        // wallpaper.png, then wallpaper1.png, and so on.
        if (hasWallpaperPermission) {
            prefix = "wallpaper";

            if (assetName == null || "".equals(assetName)) {
                extension = ".jpg";
            } else {
                extension = assetName.substring(assetName.lastIndexOf("."));
            }
        } else {
            prefix = assetName;

            if (assetName == null || "".equals(assetName)) {
                prefix = "image";
                extension = ".jpg";
            }
        }

        File launcherFolder = null;

        // From Froyo on, the public Pictures directory is taken from the platform; before that,
        // the same location is built by hand under external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            launcherFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "Corner Design İdeas");
        } else {
            launcherFolder = new File(Environment.getExternalStorageDirectory() +
                    File.separator + "Pictures" + File.separator +
                    "Corner Design İdeas");
        }

        // Creates the app's folder on first use, so that the unique-name probe and the copy have a
        // directory to work in.
        if (!launcherFolder.exists()) {
            launcherFolder.mkdirs();
        }

        String folderPath = launcherFolder.getAbsolutePath();

        if (folderPath != null) {
            fileName = uniqueFilePath(folderPath, prefix, extension);
        }

        Uri destFileUri = null;

        if (fileName != null) {
            destFileUri = Uri.parse(fileName);
            if (destFileUri != null) {
                destFileUri = Uri.parse(fileName);
            }
        }

        File destFile = null;

        if (destFileUri != null) {
            destFile = new File(destFileUri.getPath());
        }

        if (destFile != null) {
            try {
                // openFd works only for assets stored uncompressed in the package. Otherwise it
                // throws, and no URI is returned.
                copyAsset(getResources().getAssets().openFd(path), destFile);
                // Asks the media scanner to index the new file, so other apps can see it in the
                // device gallery.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destFileUri));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        return destFileUri;
    }

    private static String uniqueFilePath(final String path, final String fileName, final String extension) {
        String returnValue = "";

        int index = 0;
        String suffix = "";

        File file = new File(path, fileName + suffix + extension);
        while (file.exists()) {
            index++;
            suffix = "" + index;

            file = new File(path, fileName + suffix + extension);
        }

        returnValue = "file://" + path + File.separator + fileName + suffix + extension;

        return returnValue;
    }

    /**
     * Copies the asset in 8 KiB chunks until read returns -1. Both streams are closed in the
     * finally block. Errors from copying or closing are printed and then rethrown to the caller.
     */
    private static void copyAsset(AssetFileDescriptor src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));

            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        }
        finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Reacts to every wallpaper-changed broadcast, but shows the toast only while a direct set
     * started here is pending. It clears the flag, so the toast appears once.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();

                wallpaperPending = false;
            }
        }
    }

    /**
     * Copies the photo to shared storage and gets a MediaStore URI for it, either by looking up an
     * existing row by file path or by inserting a new one. It then offers that URI to "set as"
     * handlers. When no handler exists, it uses the support helper's fallback, or writes the asset
     * to WallpaperManager.
     */
    private void applyWallpaper(int index) {
        if (!wallpaperEnabled) return;

        // Gingerbread and later, or devices where the helper reports chooser support, take the
        // chooser route; the rest write the asset straight to WallpaperManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
                WallpaperSupport.isChooserSupported()) {

            if (wallpaperEnabled) {
                String path = getPhotoPath(index);
                if (path != "") {
                    Uri destUri = copyAssetToGallery(index, wallpaperEnabled);
                    // A null URI means the copy failed, for example because the asset could not be
                    // opened as a file descriptor, so the user sees the failure toast.
                    if (destUri == null) {
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    File destFile = new File(destUri.getPath());
                    String destFilePath = destFile.getAbsolutePath();

                    String[] projection = new String[] {MediaStore.Images.Media._ID};

                    Cursor c = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            MediaStore.Audio.Media.DATA + "=? ",
                            new String[]{destFilePath}, null);

                    Uri mediaUri = null;

                    // An existing MediaStore row for this file path supplies the content URI.
                    // Otherwise, if the copied file exists, a new row holding only its path is
                    // inserted to get one.
                    if (c != null && c.moveToFirst()) {
                        int imageId = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
                        mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(imageId));
                    } else if (destFile.exists()){
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, destFilePath);

                        mediaUri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }

                    if (c != null) {
                        c.close();
                    }

                    if (mediaUri != null) {
                        // ATTACH_DATA with an image type lets the user pick an app that can use
                        // the picture, such as a wallpaper setter. NEW_TASK is added to the
                        // chooser before it starts.
                        Intent intent =
                                new Intent(Intent.ACTION_ATTACH_DATA);

                        String mimeType = "image/*";

                        intent.setDataAndType(mediaUri, mimeType);
                        intent.putExtra("mimeType", mimeType);

                        Intent chooser = Intent.createChooser(intent,
                                getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            if (WallpaperSupport.hasFallback()) {
                                WallpaperSupport.showFallback(this);
                            } else {
                                try {
                                    if (path != "") {
                                        try {
                                            // Set before setStream, so the receiver can see it if
                                            // the change broadcast arrives; it is reset when the
                                            // stream cannot be opened or written.
                                            wallpaperPending = true;

                                            InputStream ins = getResources().getAssets().open(path);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(ins);
                                            } finally {
                                                ins.close();
                                            }

                                        } catch (IOException e1) {
                                            wallpaperPending = false;

                                            Toast.makeText(this,
                                                    R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    }

                                } catch (NullPointerException ex) {

                                }
                            }
                        }
                    }
                }
            }

        } else {
            // On this route nothing is copied or registered; the asset stream goes straight to the
            // system wallpaper.
            String path = getPhotoPath(index);
            if (path != "") {
                try {
                    wallpaperPending = true;

                    InputStream ins = getResources().getAssets().open(path);
                    try {
                        WallpaperManager.getInstance(this).setStream(ins);
                    } finally {
                        ins.close();
                    }

                } catch (IOException e) {
                    wallpaperPending = false;

                    Toast.makeText(this,
                            R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Called when the Back button is pressed

        super.onBackPressed();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Matches the request code 2 used in onContextItemSelected.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Applies the wallpaper for the position stored before the permission request;
                    // a denied request does nothing here.
                    applyWallpaper(pendingPosition);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
