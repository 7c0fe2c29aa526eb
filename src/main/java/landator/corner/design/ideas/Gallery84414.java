/*
 * Shows the photos of one gallery as square thumbnails in a grid, and lets the user open, share or
 * set each photo as wallpaper. Thumbnails come from one string array resource and export and share
 * paths from another; both are indexed by the same adapter position. A tap opens a detail activity
 * at that position. A long press builds a context menu whose item id is the position and whose
 * group id picks the action. For wallpaper, the storage permission is checked first and the
 * position is kept in pendingItemId across the asynchronous request. The photo is then exported to
 * public Pictures and handed to a "set as" chooser, or streamed straight to WallpaperManager, with
 * wallpaperPending linking that direct route to the change receiver's success toast.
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

public class Gallery84414 extends AndromoActivity {
   protected RecyclerView recyclerView;
   protected RecyclerView.LayoutManager layoutManager;
   PhotoAdapter adapter;

   /**
    * Set to 2 just before a wallpaper permission check; the rationale dialog's listener reads it
    * later, and onRequestPermissionsResult handles only code 2.
    */
   int permissionRequestCode;

   /**
    * -1 means not yet resolved; onCreate asks ThemeUtils only while it is still -1.
    */
   int themeId = -1;

   /**
    * The context menu item id, which equals the adapter position, saved so setWallpaper can still
    * run after the permission grant comes back asynchronously.
    */
   private int pendingItemId;

   private int lastPosition = -1;

   /**
    * Read once per activity instance; it gates the wallpaper menu entry, the context menu listener
    * and setWallpaper itself.
    */
   private boolean wallpaperSupported = !DeviceCapabilities.isWallpaperDisabled();
   private boolean shareEnabled = true;

   /**
    * True only while the direct WallpaperManager.setStream route is running, so the receiver's
    * toast appears for that route and not for wallpaper changes made through the chooser or
    * elsewhere.
    */
   private boolean wallpaperPending = false;
   private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

   private static AndromoActivity.ParentActivityChecker parentChecker = new AndromoActivity.ParentActivityChecker();

   /**
    * Both stay 0 until onCreate sizes the grid; view holders read thumbnailSize for their square
    * layout params, so they must be created after that.
    */
   private int thumbnailSize = 0;
   private int columnCount = 0;

   // 0 = list, 1 = grid
   private int layoutType = 1;

   /**
    * Copies the asset at photoId into a folder under public Pictures and returns its file Uri. It
    * returns null when the asset path is empty, the target name can't be built or the copy fails.
    * For wallpaper the base name is "wallpaper" with the asset's own extension, so
    * "Gallery84414/.../rose.png" becomes "wallpaper.png", or "wallpaper1.png" if that already
    * exists.
    */
   private Uri exportPhoto(int photoId, boolean forWallpaper) {
      Uri assetUri;
      File exportFile = null;
      String assetName = getPhotoPath(photoId);
      if (assetName != "") {
         assetUri = Uri.parse(assetName);
         if (assetUri != null) {
            String originalFileName = assetUri.getLastPathSegment();
            // The extension keeps its dot, e.g. ".jpg", since uniqueFileUri appends it straight
            // after the base name.
            String extension = originalFileName.substring(originalFileName.lastIndexOf("."));

            String fileName;

            if (forWallpaper) {
               if (originalFileName != null && !"".equals(originalFileName)) {
                  fileName = "wallpaper";
                  extension = originalFileName.substring(originalFileName.lastIndexOf("."));
               } else {
                  fileName = "wallpaper";
                  extension = ".jpg";
               }
            } else {
               if (originalFileName != null && !"".equals(originalFileName)) {
                  fileName = originalFileName;
               } else {
                  fileName = "image";
                  extension = ".jpg";
               }
            }

            File saveDir = null;

            // From FROYO on, the public Pictures directory comes from the platform API; older
            // builds join the same "Pictures" folder onto the external storage root by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
               saveDir = new File(
                       Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                       File.separator + "Corner Design \u0130deas");
            } else {
               saveDir = new File(
                       Environment.getExternalStorageDirectory() + File.separator +
                               "Pictures" + File.separator +
                               "Corner Design \u0130deas");
            }

            // The folder is created on first export so that the FileOutputStream in copyAsset has
            // a parent directory to write into.
            if (!saveDir.exists()) {
               saveDir.mkdirs();
            }

            String extFileName = saveDir.getAbsolutePath();

            if (extFileName != null) {
               extFileName = uniqueFileUri(extFileName, fileName, extension);
            }

            if (extFileName != null) {
               assetUri = Uri.parse(extFileName);
               if (assetUri != null) {
                  exportFile = new File(assetUri.getPath());
               }
            } else {
               assetUri = null;
            }

            if (exportFile != null) {
               AssetFileDescriptor assetFd = null;
               try {
                  // openFd is opened on the same relative asset path getPhotoPath built; on any
                  // IOException the Uri is nulled, so callers see the failure as null.
                  assetFd = getResources().getAssets().openFd(assetName);
                  copyAsset(assetFd, exportFile);

                  // Asking the media scanner to index the new file lets it appear in gallery apps,
                  // and may also give it a MediaStore row before setWallpaper queries for one.
                  final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, assetUri);
                  sendBroadcast(intent);

               } catch (IOException e) {
                  e.printStackTrace();
                  assetUri = null;
               }
            }
            return assetUri;
         }
      }
      return null;
   }

   /**
    * Maps a position to its asset path using R.array.Gallery84414_photo_files, prefixing the
    * gallery folder, e.g. "a.jpg" becomes "Gallery84414/gallery_581668_182190_84414/a.jpg". An
    * empty entry stays "", which callers use to skip the photo; a position past the array end
    * throws.
    */
   private String getPhotoPath(int rowPosition) {
      int photoFilesResId = R.array.Gallery84414_photo_files;
      Resources resources = getResources();
      String[] fileNames = resources.getStringArray(photoFilesResId);
      String photoPath = "";
      photoPath = fileNames[rowPosition];
      if (!"".equals(photoPath)) {
         photoPath = "Gallery84414" + "/gallery_581668_182190_84414" + "/" + photoPath;
      }
      return photoPath;
   }

   private static String uniqueFileUri(String parentDir, String fileName, String ext) {
      File myNewFile = new File(parentDir, fileName + ext);

      // Will increase a counter till we find a free file number.
      int i = 0;
      while (myNewFile.exists()) {
         i++;
         myNewFile = new File(parentDir, fileName + i + ext);
      }
      String filePath = "file://" + parentDir + File.separator + fileName ;
      if (i > 0) {
         filePath = filePath + i;
      }
      filePath = filePath + ext;

      return filePath;
   }

   /**
    * Copies the asset to the destination in 8 KB chunks until read returns -1, overwriting any
    * existing file. IOExceptions are logged and rethrown so exportPhoto can report failure, and
    * the finally block closes whichever streams were opened.
    */
   private static void copyAsset(AssetFileDescriptor assetFd, File destinationFile) throws IOException {

      InputStream inputStream = null;
      OutputStream outputStream = null;

      try {
         byte buffer[] = new byte[8192];
         int readLength = 0;
         inputStream = new BufferedInputStream(assetFd.createInputStream());
         outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));

         while ((readLength = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, readLength);
         }

      } catch (IOException e) {
         e.printStackTrace();
         throw e;
      } finally {
         try {
            if (inputStream != null) {
               inputStream.close();
            }
            if (outputStream != null) {
               outputStream.close();
            }
         } catch (IOException e) {
            e.printStackTrace(); //Printing the exception caused due to closing the streams
            throw e;
         }
      }
   }

   /**
    * Takes one of two routes. Before GINGERBREAD without chooser support, the asset is streamed
    * directly into WallpaperManager. Otherwise the photo is exported, a MediaStore content Uri is
    * found or created for it, and an ATTACH_DATA chooser lets the user pick the app that sets it.
    */
   private void setWallpaper(int position) {

      Uri exportedImageUri = null;

      if (!wallpaperSupported) {
         return;
      }

      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
              && !WallpaperSupport.isChooserSupported()) {

         String assetName = getPhotoPath(position);
         if (assetName != "") {
            try {
               // Set before setStream so that the WALLPAPER_CHANGED broadcast shows the success
               // toast; cleared again if opening or streaming the asset fails.
               wallpaperPending = true;

               InputStream inputStream = getResources().getAssets().open(assetName);
               try {
                  WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                  wallpaperManager.setStream(inputStream);
               } finally {
                  inputStream.close();
               }

            } catch (java.io.IOException ioe) {
               wallpaperPending = false;
               Toast toast = Toast.makeText(
                       this, R.string.failed_to_set_wallpaper,
                       Toast.LENGTH_LONG);
               toast.show();
            }
         }

      } else if (wallpaperSupported) {
         String assetName = getPhotoPath(position);
         if (assetName != "") {
            // wallpaperSupported is always true in this branch, so the export is named "wallpaper"
            // plus the asset's extension.
            exportedImageUri = exportPhoto(position, wallpaperSupported);
            if (exportedImageUri == null) {
               Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
               return;
            }
            File selectedPhoto = new File(exportedImageUri.getPath());

            String absolutePath = selectedPhoto.getAbsolutePath();
            // Looks up the exported file by its absolute path in the DATA column. If the scanner
            // has already indexed it, that row's id is used; if not and the file exists, a new row
            // is inserted. Either way the chooser gets a content Uri instead of a file Uri.
            Cursor cursor = getContentResolver().query(
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=? ",
                    new String[]{absolutePath}, null);

            if (cursor != null && cursor.moveToFirst()) {
               int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
               int imageId = cursor.getInt(idIndex);
               exportedImageUri = Uri.withAppendedPath(
                       MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));

            } else if (selectedPhoto.exists()) {

               ContentValues values = new ContentValues();
               values.put(MediaStore.Images.Media.DATA, absolutePath);
               exportedImageUri = getContentResolver().insert(
                       MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

            if (cursor != null) {
               cursor.close();
            }

            if (exportedImageUri != null) {
               Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
               intent.setDataAndType(exportedImageUri, "image/*");
               intent.putExtra("mimeType", "image/*");
               final Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
               chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

               try {
                  startActivity(chooserIntent);

               } catch (ActivityNotFoundException e) {
                  // No app accepted the chooser: use WallpaperSupport's fallback screen if one
                  // exists, otherwise set the wallpaper directly from the asset exactly as the
                  // old-platform route does.
                  if (WallpaperSupport.hasFallback()) {
                     WallpaperSupport.showFallback(this);
                  } else {
                     try {
                        if (assetName != "") {

                           InputStream inputStream = null;

                           try {
                              wallpaperPending = true;

                              inputStream = getResources().getAssets().open(assetName);
                              try {
                                 WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                 wallpaperManager.setStream(inputStream);
                              } finally {
                                 inputStream.close();
                              }

                           } catch (java.io.IOException ioe) {
                              wallpaperPending = false;
                              Toast toast = Toast.makeText(
                                      this, R.string.failed_to_set_wallpaper,
                                      Toast.LENGTH_LONG);
                              toast.show();
                           }
                        }
                     } catch (NullPointerException npe) {
                     }
                  }
               }
            }
         }
      }
   }

   @Override
   protected String getActivityTypeForAnalytics() {
      return "Photo Index";
   }

   @Override
   protected boolean getHandleCustomWindowColor() {
      return false;
   }

   @Override
   public String[] getParentClassNamesArray() {
      return getResources().getStringArray(R.array.activity_000_classes);
   }
   
   @Override
   protected boolean isDetailActivity() {
      return false;
   }
   
   /**
    * Whether the up/parent navigation is offered is decided by the shared static checker for the
    * "material" style.
    */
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
    * The item id is the adapter position given in onCreateContextMenu, and the group picks the
    * action: 3 shares, 1 sets wallpaper, 2 does nothing. Other groups and items without an id go
    * to the base class.
    */
   @Override
   public boolean onContextItemSelected(MenuItem item) {

      boolean processed = true;
      final int menuItemId = item.getItemId();
      if (menuItemId != -1) {
         final int groupId = item.getGroupId();
         switch (groupId) {
            case 3: {
               if (shareEnabled)
               {
                  Intent sendIntent = null;
                  if (shareEnabled)
                  {
                     sendIntent = new Intent(Intent.ACTION_SEND);
                     sendIntent.setType("image/jpeg");

                     // Sharing doesn't export anything: the asset path is appended to the
                     // FileAssetProvider content authority, so the receiving app reads the photo
                     // through that provider. An empty path sends nothing.
                     String assetName = getPhotoPath(menuItemId);
                     if (assetName != "") {
                        sendIntent.putExtra(
                                Intent.EXTRA_STREAM,
                                Uri.parse("content://landator.corner.design.ideas.provider.FileAssetProvider/" + assetName));
                        final String title = getString(R.string.share_using);
                        sendIntent = Intent.createChooser(sendIntent, title);
                     } else {
                        sendIntent = null;
                     }
                  }
                  if (sendIntent != null)
                  {
                     startActivity(sendIntent);
                  }
               }
               break;
            }
            case 2: {
               break;
            }
            case 1: {
               if (wallpaperSupported) {

                  // Both values are stored before the permission check because a request may
                  // finish later in onRequestPermissionsResult, which needs the code and the
                  // position.
                  this.permissionRequestCode = 2;
                  this.pendingItemId = menuItemId;

                  if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                     // When a rationale is due, a dialog explains it first; only OK requests the
                     // permission, and Cancel leaves the wallpaper unset.
                     if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                             Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        final String message = getString(R.string.file_save_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                              switch (which) {
                                 case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(
                                            Gallery84414.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                    break;
                                 default:
                                    break;
                              }

                           }
                        };

                        new android.support.v7.app.AlertDialog.Builder(Gallery84414.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .create().show();

                     } else {
                        int requestCode = 2;
                        ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                     }

                  } else {
                     // The permission is already held, so the wallpaper is set at once without any
                     // request round trip.
                     setWallpaper(pendingItemId);
                  }
               }
               break;
            }
            default: {
               processed = super.onContextItemSelected(item);
               break;
            }
         }
      } else {
         processed = super.onContextItemSelected(item);
      }
      return processed;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);

      // The receiver registered here is removed in onDestroy; both calls must stay paired over the
      // activity's life.
      IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
      registerReceiver(wallpaperReceiver, filter);

      if (themeId == -1) {
         themeId = ThemeUtils.getThemeId(this);
      }

      setToolbarTitle(R.string.Gallery84414_activity_title);

      // Create the list based on the items
      recyclerView = (RecyclerView) findViewById(R.id.recycler);
      if (recyclerView != null) {

         // Targets a third of the shorter screen side, then rounds the column count up so the row
         // is filled. On 1920x1080: min(640, 360) = 360, 1920/360 = 5 while the exact ratio is
         // 5.33, so 6 columns, and the size is reset to 1920/6 = 320.
         Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

         int displayHeight = display.getHeight();
         int displayWidth = display.getWidth();

         thumbnailSize = Math.min(displayWidth / 3, displayHeight / 3);

         columnCount = displayWidth / thumbnailSize;
         double columnCountLimit = (double)displayWidth / (double)thumbnailSize;

         if (columnCount < columnCountLimit) {
            columnCount++;
         }
         // Recomputed after rounding up so the columns fill the width exactly, shrinking each
         // thumbnail a little.
         thumbnailSize = displayWidth / columnCount;

         recyclerView.setHasFixedSize(true);

         switch (layoutType) {
            case 0:
               layoutManager = new LinearLayoutManager(this);
               break;
            case 1:
               layoutManager = new GridLayoutManager(this, columnCount);
               break;
            default:
               layoutManager = new LinearLayoutManager(this);
               break;
         }

         recyclerView.setLayoutManager(layoutManager);
         adapter = new PhotoAdapter(this);
         // Spacing decoration is added only for the grid layout; the list layouts get none.
         if (layoutType == 1) {
            recyclerView.addItemDecoration(new GridSpacingDecoration(this));
         }
         recyclerView.setAdapter(adapter);
      }

      AdLoader.loadAd(this, ((LinearLayout) findViewById(R.id.contentAdLayout)));
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      unregisterReceiver(wallpaperReceiver);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      return super.onOptionsItemSelected(item);
   }

   @Override
   protected void onPause() {

      super.onPause();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      switch (requestCode) {
         case 2: {

            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

               setWallpaper(pendingItemId);
            }
            return;
         }
         default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
      }
   }

   @Override
   protected void onResume() {

      super.onResume();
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
   protected void setContentView() {
      setContentView(R.layout.photo_index_main);
   }

   /**
    * Shows the success toast for a WALLPAPER_CHANGED broadcast only when the direct route set
    * wallpaperPending, then clears it so a later unrelated change won't toast.
    */
   private final class WallpaperSetReceiver extends BroadcastReceiver {

      private WallpaperSetReceiver() {}

      @Override
      public void onReceive(Context context, Intent intent) {
         if (wallpaperPending) {
            Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
            toast.show();
            wallpaperPending = false;
         }
      }
   }


   /**
    * Supplies the thumbnails, one item per entry of R.array.Gallery84414_photo_index_files. That
    * is a different array from the one getPhotoPath uses, so the two must list photos in the same
    * order for a position to mean the same photo.
    */
   public final class PhotoAdapter extends RecyclerView.Adapter {

      private Context context;

      private BitmapCache imageCache = null;
      private final LayoutInflater inflater;

      /**
       * These initializers call the outer activity's getResources while the adapter is being
       * built, which happens in onCreate.
       */
      int photoFilesResId = R.array.Gallery84414_photo_index_files;
      Resources resources = getResources();

      private String[] photoFiles = resources.getStringArray(photoFilesResId);

      public PhotoAdapter(Context context) {
         super();
         this.context = context;
         inflater = LayoutInflater.from(context);
         imageCache = BitmapCache.getInstance(context);
      }

      @Override
      public int getItemCount() {
         return photoFiles.length;
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         PhotoViewHolder rowHolder = (PhotoViewHolder) holder;

         if (rowHolder != null && rowHolder.thumbnail != null) {
            // Same folder prefix as getPhotoPath, but the file name comes from the index array.
            String realFileName = "Gallery84414" + "/" + "gallery_581668_182190_84414" + "/" + photoFiles[position];

            ImageLoadCallback imageLoadCallback = new ImageLoadCallback(rowHolder.thumbnail, realFileName);
            // When the cache already holds the bitmap it is shown at once and the tag is cleared.
            // Otherwise the image is left to imageLoadCallback, which was given the same view and
            // name.
            rowHolder.thumbnail.setTag(realFileName);

            BitmapDrawable bitmap = imageCache.getBitmap(realFileName, imageLoadCallback);
            if (bitmap != null) {
               rowHolder.thumbnail.setImageDrawable(bitmap);
               rowHolder.thumbnail.setTag(null);
            }
         }
      }

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View itemView = LayoutInflater
                 .from(parent.getContext())
                 .inflate(R.layout.index_grid_entry, parent, false);
         return new PhotoViewHolder(itemView);
      }

      public final class PhotoViewHolder extends RecyclerView.ViewHolder implements
              View.OnClickListener,
              View.OnCreateContextMenuListener {

         ImageView thumbnail = null;

         /**
          * Every row handles clicks, but it gets a context menu only when at least one of
          * wallpaper or share is on, and its thumbnail is forced to a square of thumbnailSize.
          */
         public PhotoViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            if (wallpaperSupported || shareEnabled)
               itemView.setOnCreateContextMenuListener(this);

            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            if (thumbnail != null) {
               thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
            }
         }

         /**
          * Opens the detail activity, found by class name, with the position as "index_position"
          * and CLEAR_TOP. If that class is missing, the tap does nothing.
          */
         @Override
         public void onClick(View view) {
            int position = this.getAdapterPosition();

            try {
               Class<?> cls = Class.forName("landator.corner.design.ideas.Gallery84414_Content");
               Intent intent = new Intent(Gallery84414.this, cls);
               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               intent.putExtra("index_position", position);

               IntentLauncher.launch(Gallery84414.this, intent);

            } catch (ClassNotFoundException cnfex) {

            }
         }

         /**
          * The group ids 1 and 3 and the position used as item id here are what
          * onContextItemSelected switches on, so the two must stay in step.
          */
         @Override
         public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            int position = this.getAdapterPosition();

            contextMenu.setHeaderTitle(R.string.photo_context_menu_title);

            if (wallpaperSupported) {
               contextMenu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
            }

            if (shareEnabled) {
               contextMenu.add(3, position, 0, R.string.photo_context_menu_share);
            }
         }
      }
   }
}
