/*
 * Shows a grid of thumbnails for images bundled in the app's assets. A tap opens the detail
 * screen, and a long-press menu can share an image or set it as wallpaper. onCreate sizes the
 * thumbnails from the display and attaches ThumbnailAdapter, whose holders build the context menu
 * with the adapter position as item id and the group id choosing the action. onContextItemSelected
 * dispatches on that group; the wallpaper path may first wait for storage permission, parking the
 * position in pendingItemId until onRequestPermissionsResult resumes applyWallpaper.
 * wallpaperPending is shared with WallpaperReceiver so success is toasted only after a direct set.
 */
package landator.corner.design.ideas;

import android.Manifest;
import android.app.WallpaperManager;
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
import android.provider.BaseColumns;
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

public class Gallery84411 extends AndromoActivity {
	
	/**
	 * Shared by all instances; isParentReachable asks it whether the "material" parent can be
	 * reached.
	 */
	private static AndromoActivity.ParentActivityChecker parentChecker = new AndromoActivity.ParentActivityChecker();
	ThumbnailAdapter adapter;
	/**
	 * Evaluated once when the activity object is built; it gates the wallpaper menu item, its
	 * handling in onContextItemSelected and both branches of applyWallpaper.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
	/**
	 * Assigned only here, so the share item is always offered and handled.
	 */
	private boolean canShare = true;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Set just before a direct WallpaperManager set and cleared on failure or by WallpaperReceiver
	 * after its success toast, so wallpaper changes made elsewhere produce no toast.
	 */
	private boolean wallpaperPending = false;
	private int selectedIndex = -1;
	/**
	 * Computed in onCreate before the adapter exists; every ThumbnailHolder uses it as the square
	 * side of its image.
	 */
	private int thumbSize = 0;
	private int columnCount = 0;
	/**
	 * Assigned only here as 1, which selects a GridLayoutManager plus GridSpacingDecoration; 0 or
	 * any other value would give a plain vertical list without the decoration.
	 */
	private int layoutType = 1;
	/**
	 * Set to 2 before each permission request; onRequestPermissionsResult acts only on that code.
	 */
	int permissionRequestCode;
	/**
	 * Holds the tapped position across the asynchronous permission request, since the result
	 * callback carries no item information.
	 */
	private int pendingItemId;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it from ThemeUtils.
	 */
	int themeId = -1;

	@Override protected String getActivityTypeForAnalytics() {

		return "Photo Index";
	}

	@Override protected boolean getHandleCustomWindowColor() {

		return false;
	}

	@Override public String[] getParentClassNamesArray() {

		return getResources().getStringArray(R.array.activity_000_classes);
	}

	private Uri exportAssetToPictures(int index, boolean isWallPaper) {

		String assetUriStr = getAssetPath(index);
		String filenamePrefix = "wallpaper";
		String ext = ".jpg";
		Uri targetUri = null;
		File targetFile = null;
		if (assetUriStr != "") {
			Uri assetUri = Uri.parse(assetUriStr);
			if (assetUri != null) {
				String filename = assetUri.getLastPathSegment();
				// The extension is everything from the last dot, so "gallery/photo.png" gives
				// ".png".
				ext = filename.substring(filename.lastIndexOf("."));
				if (isWallPaper)
					if (filename == null || "".equals(filename)) {
						filenamePrefix = "wallpaper";
						ext = ".jpg";
					}
					else {
						ext = filename.substring(filename.lastIndexOf("."));
						filenamePrefix = "wallpaper";
					}
				else {
					if (filename == null || "".equals(filename)) {
						filenamePrefix = "image";
						ext = ".jpg";
					}
					else
						filenamePrefix = filename;
				}

				File folder;
				// Newer systems ask for the public Pictures directory; older ones build the same
				// path under the root of external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					folder = new File(
							android.os.Environment
									.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES),
							File.separator + "Corner Design İdeas");
				else
					folder = new File(android.os.Environment.getExternalStorageDirectory()
							+ File.separator + "Pictures" + File.separator + "Corner Design İdeas");

				if (!folder.exists())
					folder.mkdirs();

				String path = folder.getAbsolutePath();
				String targetUriStr = null;
				// uniqueFileUri only probes names; the file itself is created by copyAssetToFile
				// below.
				if (path != null)
					targetUriStr = uniqueFileUri(path, filenamePrefix, ext);

				if (targetUriStr != null) {
					targetUri = Uri.parse(targetUriStr);
					if (targetUri != null)
						targetFile = new File(targetUri.getPath());
				}

				if (targetFile != null) {
					try {
						// openFd takes the asset-relative path, not the parsed URI;
						// copyAssetToFile closes both streams it opens.
						copyAssetToFile(getResources().getAssets().openFd(assetUriStr), targetFile);
						// Notify the OS that a new file is available
						sendBroadcast(
								new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
					}
					catch (IOException e) {

						// Returning null makes applyWallpaper show its failure toast and stop.
						e.printStackTrace();
						return null;
					}
				}
			}
		}
		return targetUri;
	}

	/**
	 * Maps a grid position to the asset path of the full-size photo from the photo_files array, or
	 * "" when that entry is empty. The adapter reads a different array, photo_index_files, for
	 * thumbnails, so both arrays must list the same photos in the same order for a position to
	 * mean the same image.
	 */
	private String getAssetPath(int index) {

		Resources res = getResources();
		String[] files = res.getStringArray(R.array.Gallery84411_photo_files);

		return !"".equals(files[index]) ? "Gallery84411/gallery_581668_182190_84411/" + files[index] : "";
	}

	private static String uniqueFileUri(String path, String filenamePrefix, String ext) {

		String filename = filenamePrefix + ext;
		File file = new File(path, filename);
		int i = 0;
		while (file.exists()) {
			filename = filenamePrefix + ++i + ext;
			file = new File(path, filename);
		}

		return "file://" + path + File.separator + filename;
	}

	/**
	 * Streams the asset into target in 8 KB chunks until read returns -1, then closes both streams
	 * in finally. An IOException from the copy or from closing is printed and rethrown so the
	 * caller can report failure.
	 */
	private static void copyAssetToFile(AssetFileDescriptor source, File target) throws IOException {

		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buff = new byte[8192];
			in = new BufferedInputStream(source.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(target));
			int len;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
		}
		catch (IOException e) {

			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			}
			catch (IOException e1) {
				e1.printStackTrace();
				throw e1;
			}
		}
	}

	/**
	 * The item id is the adapter position stored by onCreateContextMenu; -1 means the holder had
	 * no position, so the base class handles it.
	 */
	@Override public boolean onContextItemSelected(MenuItem item) {

		// retrieve selected item
		int index = item.getItemId();
		if (index == -1)
			return super.onContextItemSelected(item);

		boolean superResult = true;
		// apply wallpaper when menu selection is Wallpaper || Share image
		switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					// Must match the case in onRequestPermissionsResult, which resumes the
					// wallpaper flow.
					permissionRequestCode = 2;
					pendingItemId = index;
					if (ContextCompat.checkSelfPermission(this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

						// Should we show an explanation?
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

							// Show an explanation to the user *asynchronously* -- don't block
							// this thread waiting for the user's response! After the user
							// sees the explanation, try again to request the permission.
							
							String message = getString(R.string.file_save_permission_request);

							// The same listener serves both buttons, but only the positive one
							// requests the permission; cancelling drops the wallpaper action.
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {


								@Override public void onClick(DialogInterface dialog, int which) {

									switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											ActivityCompat
													.requestPermissions(
															Gallery84411.this,
															new String[] {
																Manifest.permission.WRITE_EXTERNAL_STORAGE
															},
															permissionRequestCode);

											break;
									}
								}
							};
							
							android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
									.setNegativeButton(android.R.string.cancel, listener);
							

							dialog.create().show();

						}
						else {
							// No explanation needed, we can request the permission.
							ActivityCompat.requestPermissions(this, new String[] {
								Manifest.permission.WRITE_EXTERNAL_STORAGE
							}, permissionRequestCode);
							// The callback method gets the result of the request.
						}
					}
					else
						applyWallpaper(pendingItemId);
				}
				break;
			// Group 2 is never added by onCreateContextMenu, so it is consumed without action.
			case 2:
				break;
			case 3:
				if (canShare) {
					Intent i = null;
					if (canShare) {
						i = new Intent(Intent.ACTION_SEND);
						i.setType("image/jpeg");
						String assetPath = getAssetPath(index);
						if (assetPath != "") {
							// The photo is shared through the app's FileAssetProvider content URI
							// with the asset path appended, so no copy to storage is needed; an
							// empty asset path leaves i null and nothing is started.
							i.putExtra(Intent.EXTRA_STREAM,
									Uri
											.parse("content://landator.corner.design.ideas.provider.FileAssetProvider/"
													+ assetPath));
							String shareText = getString(R.string.share_using);
							i = Intent.createChooser(i, shareText);
						}
						else
							i = null;
					}
					if (i != null)
						startActivity(i);
				}
				break;
			default:
				// the user is never supposed to get here due to the pre-defined group Ids
				// but other items can invoke this menu, so we need to return the
				// default behavior in this case
				superResult = super.onContextItemSelected(item);
		}
		return superResult;
	}

	@Override public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy; the receiver lives for the whole
		// activity.
		Gallery84411.this.registerReceiver(wallpaperReceiver, filter);
		// -1 marks the theme as not yet resolved.
		if (themeId == -1)
			themeId = ThemeUtils.getThemeId(this);

		// Display Activity Title.
		setToolbarTitle(R.string.Gallery84411_activity_title);

		recyclerView = (RecyclerView)findViewById(R.id.recycler);

		if (recyclerView != null) {
			WindowManager wm = (WindowManager)this.getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Starts from a third of the shorter side, then rounds the column count up so that
			// whole thumbnails fill the width exactly. For 1000x1920: min(333,640)=333,
			// 1000/333=3, 3 < 3.003 so 4 columns, and thumbSize becomes 1000/4=250. For 1080x1920
			// it stays 3 columns of 360.
			thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbSize;
			if (columnCount <  (double)display.getWidth() / thumbSize)
				columnCount++;
			thumbSize = display.getWidth() / columnCount;
			// Item sizes do not depend on adapter contents, since every cell is thumbSize square.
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

			this.adapter = new ThumbnailAdapter(this);
			// Spacing decoration applies only to the grid layout.
			if (layoutType == 1) {
				RecyclerView.ItemDecoration itemDecoration = new GridSpacingDecoration(this);
				recyclerView.addItemDecoration(itemDecoration);
			}
			recyclerView.setAdapter(adapter);
			
		}

		// The ad is placed into the contentAdLayout container of the current layout.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override protected boolean isDetailActivity() {

		return false;
	}

	@Override protected boolean isParentReachable() {

		return parentChecker.isReachable(this, "material");
	}

	@Override protected boolean isToolbarEnabled() {

		return true;
	}

	@Override public void onBackPressed() {

		super.onBackPressed();
	}

	@Override public void onDestroy() {

		super.onDestroy();
		Gallery84411.this.unregisterReceiver(wallpaperReceiver);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	@Override protected void onPause() {

		super.onPause();

	}

	/**
	 * An empty grantResults means the request was cancelled; a denial or cancellation leaves the
	 * wallpaper unset with no message.
	 */
	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			case 2:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted, set the wallpaper.

					applyWallpaper(pendingItemId);
				}
				return;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override protected void onResume() {

		super.onResume();
	}

	@Override protected void onStart() {

		super.onStart();
	}

	@Override protected void onStop() {

		super.onStop();

	}

	/**
	 * Sets the asset at index as wallpaper. On GINGERBREAD or later, or when WallpaperSupport
	 * reports chooser support, it copies the image to Pictures, gets a MediaStore URI for it and
	 * offers a "set as" chooser. Otherwise it streams the asset straight into WallpaperManager and
	 * relies on WallpaperReceiver for the success toast.
	 */
	private void applyWallpaper(int index) {

		boolean useChooser = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
				|| WallpaperSupport.isChooserSupported();
		if (wallpaperEnabled && !useChooser) {

			// Set the wallpaper directly; the receiver notifies the user by a Toast.
			String assetPath = getAssetPath(index);
			if (assetPath != "") {

				try {
					// Raised before setStream so that the ACTION_WALLPAPER_CHANGED broadcast
					// triggered by the set is recognised as ours.
					wallpaperPending = true;
					InputStream ims = getResources().getAssets().open(assetPath);
					try {
						WallpaperManager manager = WallpaperManager.getInstance(this);
						manager.setStream(ims);
					}
					finally {
						ims.close();
					}
				}
				catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (wallpaperEnabled) {
			String assetPath = getAssetPath(index);
			if (assetPath != "") {
				Cursor cursor = null;
				Uri imageFileUri = null;
				Intent wallIntent = null;
				// wallpaperEnabled is always true in this branch, so the copy is named with the
				// "wallpaper" prefix.
				Uri targetUri = exportAssetToPictures(index, wallpaperEnabled);
				if (targetUri == null) {
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					return;
				}
				File tempFile = new File(targetUri.getPath());
				String imageFilePath = tempFile.getAbsolutePath();
				// Looks for an existing MediaStore row whose DATA column equals the copied file's
				// absolute path.
				cursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
						BaseColumns._ID
						}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] {
						imageFilePath
						}, null);
				if (cursor != null && cursor.moveToFirst()) {
					int imageId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
					Uri baseUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
							: MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					imageFileUri = Uri.withAppendedPath(baseUri, "" + imageId);
				}
				else if (tempFile.exists()) {
					// With no existing row, a new one is inserted holding just the file path,
					// which yields a content URI for the chooser.
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, imageFilePath);
					imageFileUri = getContentResolver().insert(
							Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
									: MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				}
				if (cursor != null)
					cursor.close();
				if (imageFileUri != null) {
					wallIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					wallIntent.setDataAndType(imageFileUri, "image/*");
					wallIntent.putExtra("mimeType", "image/*");
					String wallPaperText = getString(R.string.set_as_chooser_title);
					wallIntent = Intent.createChooser(wallIntent, wallPaperText);
					// NEW_TASK is added to the chooser intent itself, after createChooser wrapped
					// the ATTACH_DATA intent.
					wallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(wallIntent);
					}
					catch (android.content.ActivityNotFoundException e) {
						// When no app can handle ATTACH_DATA, WallpaperSupport's fallback is shown
						// if it has one; otherwise the asset is set directly as in the first
						// branch.
						if (WallpaperSupport.hasFallback())
							WallpaperSupport.showFallback(this);
						else {
							try {
								if (assetPath != "") {

									try {
										wallpaperPending = true;
										InputStream ims = getResources().getAssets().open(assetPath);
										try {
											WallpaperManager manager = WallpaperManager.getInstance(this);
											manager.setStream(ims);
										}
										finally {
											ims.close();
										}
									}
									catch (IOException ex) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
												.show();
									}
								}
							}
							catch (NullPointerException e1) {}
						}
					}
				}
			}
		}
	}

	@Override protected void setContentView() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			setContentView(R.layout.photo_index_main);

		}
		else {
			setContentView(R.layout.photo_index_main);

		}
	}

	/**
	 * Supplies one cell per entry of photo_index_files, read when the adapter is constructed.
	 * Thumbnails come from the shared BitmapCache keyed by asset path.
	 */
	public final class ThumbnailAdapter extends RecyclerView.Adapter {

		private BitmapCache bitmapCache = null;
		private final LayoutInflater inflater;
		private Context context;
		int arrayId = R.array.Gallery84411_photo_index_files;
		Resources resources = getResources();
		String[] files = resources.getStringArray(arrayId);

		public ThumbnailAdapter(Context context) {

			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.bitmapCache = BitmapCache.getInstance(context);
		}

		@Override public int getItemCount() {

			return files.length;
		}

		@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

			final ThumbnailHolder thumbHolder = (ThumbnailHolder)holder;
			// Return fast if mThumbnail is null
			if (thumbHolder == null || thumbHolder.thumbnail == null)
				return;

			// Thumbnails use the same asset folder as getAssetPath but take names from the index
			// array.
			final String assetPath = "Gallery84411/gallery_581668_182190_84411/" + files[position];
			final ImageLoadCallback imageLoadCallback = new ImageLoadCallback(thumbHolder.thumbnail,
					assetPath);

			// Since each viewHolder has a persistent imageView for different thumbnails,
			// the imageView is tagged with the item it is loading, so that a recycled
			// imageView is not filled for a cancelled item.
			thumbHolder.thumbnail.setTag(assetPath);
			// A cache hit is shown at once and the tag cleared; on a miss the view keeps the tag,
			// and the callback, built with the same view and path, is left to fill it.
			final BitmapDrawable bitmapDrawable = bitmapCache.getBitmap(assetPath, imageLoadCallback);
			if (bitmapDrawable != null) {
				thumbHolder.thumbnail.setImageDrawable(bitmapDrawable);
				thumbHolder.thumbnail.setTag(null);
			}
		}

		/**
		 * The cell is inflated without attaching it; RecyclerView adds it to parent itself.
		 */
		@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {

			// create a new view
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry,
					parent,
					false);

			return new ThumbnailHolder(v);
		}

		/**
		 * Each cell opens the detail screen on click and, when wallpaper or sharing is enabled,
		 * offers a context menu. Its image is forced to a thumbSize square regardless of the
		 * inflated layout.
		 */
		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener, View.OnCreateContextMenuListener {

			ImageView thumbnail = null;

			public ThumbnailHolder(View v) {

				super(v);

				v.setOnClickListener(this);
				if (wallpaperEnabled || canShare)
					v.setOnCreateContextMenuListener(this);
				thumbnail = (ImageView)v.findViewById(R.id.thumbnail);
				if (thumbnail != null)
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
			}

			/**
			 * Opens Gallery84411_Content, looked up by name, with the position in
			 * "index_position"; CLEAR_TOP reuses an existing instance in the task, and a missing
			 * class means the click does nothing.
			 */
			@Override public void onClick(View view) {

				final int position = this.getAdapterPosition();
				Intent intent = null;
				Class cls = null;
				try {
					cls = Class.forName("landator.corner.design.ideas.Gallery84411_Content");
					intent = new Intent(Gallery84411.this, cls);

					// Clear top and start from scratch
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index_position", position);

					IntentLauncher.launch(Gallery84411.this, intent);					
				}
				catch (ClassNotFoundException e) {
				}
			}

			/**
			 * Group ids are 1 for wallpaper and 3 for share, matching the cases in
			 * onContextItemSelected. Each item id carries the adapter position, which may be -1
			 * when the holder is unbound.
			 */
			@Override public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {

				int position = this.getAdapterPosition();

				// menu header
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled)
					menu.add(Menu.NONE + 1, position, 0, R.string.photo_context_menu_wallpaper);
				if (canShare)
					menu.add(Menu.NONE + 3, position, 0, R.string.photo_context_menu_share);
			}

		}
	}

	/**
	 * Listens for ACTION_WALLPAPER_CHANGED and toasts success only when wallpaperPending shows
	 * that this activity set the wallpaper directly, then clears the flag so later changes stay
	 * silent.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {

		@Override public void onReceive(Context context, Intent intent) {

			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
