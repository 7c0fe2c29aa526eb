/*
 * Shows the bundled asset photos as a grid of square thumbnails and lets the user open, share or
 * set one as wallpaper. onCreate sizes the thumbnails from the display and attaches
 * GalleryAdapter. Its holders open a content activity on tap and build a context menu whose item
 * ids are adapter positions. onContextItemSelected stores the position in pendingItemId and checks
 * storage write permission, which it may request. applyWallpaper then runs directly or from
 * onRequestPermissionsResult. wallpaperSetPending is shared with WallpaperChangeReceiver, which is
 * registered in onCreate and unregistered in onDestroy.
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

public class Gallery84412 extends AndromoActivity {
	private static AndromoActivity.ParentActivityChecker parentHelper = new AndromoActivity.ParentActivityChecker();

	protected RecyclerView recyclerView;
	int themeId = -1;

	GalleryAdapter adapter;

	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Adapter position of the photo waiting for wallpaper handling; it is kept across the
	 * asynchronous permission request so onRequestPermissionsResult can pass it to applyWallpaper.
	 */
	private int pendingItemId;
	private int defaultIndex = -1;
	/**
	 * Computed once per instance; it gates the wallpaper menu entry, the context-menu listener and
	 * every branch of applyWallpaper.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
	private boolean shareEnabled = true;
	/**
	 * Set to true just before WallpaperManager.setStream and cleared on failure or by the
	 * receiver, so only wallpaper changes started here produce the success toast.
	 */
	private boolean wallpaperSetPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

	/**
	 * Read by the rationale dialog's listener when it requests the permission;
	 * onContextItemSelected sets it to 2.
	 */
	int permissionRequestCode;
	/**
	 * Both are computed in onCreate and read by ThumbnailHolder to size each thumbnail; layoutType
	 * 1 selects the grid layout and spacing decoration.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	private int layoutType = 1;

	private Uri prepareWallpaperUri(int position, boolean forWallpaper) {
		String assetPath = getPhotoAssetPath(position);

		if (assetPath == "") {
			return null;
		}

		Uri assetUri = Uri.parse(assetPath);
		if (assetUri == null) {
			return null;
		}

		String baseName = null;
		String extension = null;

		String lastSegment = assetUri.getLastPathSegment();
		// The extension keeps its leading dot and starts at the last dot, so "a.b.png" yields
		// ".png".
		extension = lastSegment.substring(lastSegment.lastIndexOf("."));

		if (forWallpaper) {
			if (lastSegment == null || "".equals(lastSegment)) {
				baseName = "wallpaper";
				extension = ".jpg";
			} else {
				extension = lastSegment.substring(lastSegment.lastIndexOf("."));
				baseName = "wallpaper";
			}
		} else {
			if (lastSegment == null || "".equals(lastSegment)) {
				baseName = "image";
				extension = ".jpg";
			} else {
				baseName = lastSegment;
			}
		}

		File downloadDir;

		// From API 8 the public Pictures directory is asked for by constant; older releases build
		// the same path from the external storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			downloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Corner Design İdeas");
		} else {
			downloadDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Corner Design İdeas");
		}

		// The mkdirs result is not checked; if the folder cannot be made, the copy below throws
		// and the method returns null.
		if (!downloadDir.exists()) {
			downloadDir.mkdirs();
		}

		String physicalPath = downloadDir.getAbsolutePath();
		String assetUriStr = null;

		if (physicalPath != null) {
			// Picks a name not yet taken in the folder, so earlier copies are never overwritten.
			assetUriStr = uniqueFileUri(physicalPath, baseName, extension);
		}

		Uri wallpaperUri = null;

		if (assetUriStr != null) {
			wallpaperUri = Uri.parse(assetUriStr);
		}

		File wallpaperFile = null;

		if (wallpaperUri != null) {
			wallpaperFile = new File(wallpaperUri.getPath());
		}

		// On an IOException the stack trace is logged and no URI is returned.
		if (wallpaperFile != null) {
			try {
				AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
				copyAsset(afd, wallpaperFile);

				// Asking the media scanner to scan the new file makes it visible in the media
				// store and gallery apps.
				Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperUri);
				sendBroadcast(scanIntent);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		return wallpaperUri;
	}

	/**
	 * Looks the position up in the photo_files array and prefixes the asset folder. An empty entry
	 * yields "", which callers treat as "no asset"; a position outside the array throws.
	 */
	private String getPhotoAssetPath(int position) {
		String assetPath;
		String[] photoFiles = getResources().getStringArray(R.array.Gallery84412_photo_files);
		String assetName = photoFiles[position];

		if (!"".equals(assetName)) 
			assetPath = "Gallery84412/gallery_581668_182190_84412/" + assetName;
		else
			assetPath = "";

		return assetPath;
	}

	private static String uniqueFileUri(String directory, String baseName, String extension) {
		int suffix = 0;
		String fileUri = baseName + extension;

		File file = new File(directory, fileUri);
		while (file.exists()) {
			suffix++;
			fileUri = baseName + suffix + extension;
			file = new File(directory, fileUri);
		}

		return "file://" + directory + File.separator + fileUri;
	}

	/**
	 * Streams the asset into targetFile in 8 KB chunks; any IOException from reading, writing or
	 * closing is logged and rethrown to the caller.
	 */
	private static void copyAsset(AssetFileDescriptor afd, File targetFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[8192];
			int bytesRead = 0;
			in = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(targetFile));
			// read returns -1 only at end of stream; each chunk writes exactly bytesRead bytes, so
			// a short last read is not padded.
			while ((bytesRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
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

	@SuppressWarnings("deprecation")
	private void applyWallpaper(int itemId) {
		if (wallpaperEnabled) {
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperSupport.isChooserSupported()) {
				if (wallpaperEnabled) {
					String assetPath = this.getPhotoAssetPath(itemId);

					if (assetPath != "") {
						try {
							// Marked pending before setStream so the WALLPAPER_CHANGED broadcast
							// that follows is reported as a success.
							wallpaperSetPending = true;
							InputStream in = getResources().getAssets().open(assetPath);
							try {
								WallpaperManager.getInstance(this).setStream(in);
							} finally {
								in.close();
							}
						} catch (IOException e) {
							wallpaperSetPending = false;
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						}
					}
				}
			} else {
				if (wallpaperEnabled) {
					String assetPath = getPhotoAssetPath(itemId);

					if (assetPath != "") {
						// wallpaperEnabled is true on this path, so the copy is named "wallpaper"
						// plus a numeric suffix when needed.
						Uri imageUri = prepareWallpaperUri(itemId, wallpaperEnabled);
						if (imageUri == null) {
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						Uri pictureUri = null;

						File imageFile = new File(imageUri.getPath());
						String imagePath = imageFile.getAbsolutePath();
						// Looks up an existing media store row whose DATA column equals the copied
						// file's absolute path, so a known file reuses its content URI instead of
						// being inserted again.
						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { imagePath }, null);

						if ((cursor != null) && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							pictureUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if (imageFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, imagePath);

							pictureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}

						if (cursor != null) {
							cursor.close();
						}

						if (pictureUri != null) {
							// ACTION_ATTACH_DATA with an image type lets installed apps offer to
							// use the picture; the "mimeType" extra repeats the type as an extra.
							Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							setAsIntent.setDataAndType(pictureUri, "image/*");
							setAsIntent.putExtra("mimeType", "image/*");

							Intent chooser = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
							// The chooser starts in a new task; if no activity can handle it,
							// startActivity throws ActivityNotFoundException and the fallback
							// below runs.
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException e) {
								if (WallpaperSupport.hasFallback()) {
									WallpaperSupport.showFallback(this);
								} else {
									try {

										if (assetPath != "") {
											try {
												wallpaperSetPending = true;
												InputStream in = getResources().getAssets().open(assetPath);
												try {
													WallpaperManager.getInstance(this).setStream(in);
												} finally {
													in.close();
												}
											} catch (IOException ex) {
												wallpaperSetPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException ex) {
									}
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

	@Override
	protected boolean isParentReachable() {
		// Parent reachability is decided by the shared static checker with the "material" key.
		return parentHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ids are adapter positions set in onCreateContextMenu and group ids select the
		// action: 1 wallpaper, 3 share. An id of -1, the adapter's no-position value, goes to the
		// superclass.
		int itemId = item.getItemId();
		boolean result = true;

		if (itemId == -1) {
			result = super.onContextItemSelected(item);
		} else {
			switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					// The request code and position are stored before any permission dialog,
					// because the grant arrives later in onRequestPermissionsResult.
					this.permissionRequestCode = 2;
					this.pendingItemId = itemId;

					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						// When the system says a rationale should be shown, an explanation dialog
						// comes first, and only its OK button requests the permission.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String message = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener requestClickListener = new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Gallery84412.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
										break;
									default:
										break;
									}
								}
							};
							new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, requestClickListener).setNegativeButton(android.R.string.cancel, requestClickListener).create().show();
						} else {
							ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
						}
					} else {
						applyWallpaper(pendingItemId);
					}
				}
				break;
			// Group 2 is accepted and ignored; the context menu never adds items to it.
			case 2:
				break;
			case 3:

				Intent intent = null;

				if (shareEnabled) {
					intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/jpeg");

					String assetPath = getPhotoAssetPath(itemId);

					if (assetPath != "") {
						// The photo is shared as a content URI on the app's asset provider
						// authority with the asset path appended, so no file copy or storage
						// permission is needed.
						intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.corner.design.ideas.provider.FileAssetProvider/" + assetPath));
						intent = Intent.createChooser(intent, getString(R.string.share_using));
					} else {
						intent = null;
					}
				}

				if (intent != null) {
					startActivity(intent);
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here and unregistered in onDestroy so that the two calls stay paired over the
		// activity's life.
		registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
		if (themeId == -1)
			themeId = ThemeUtils.getThemeId(this);

		setToolbarTitle(R.string.Gallery84412_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			// The tile starts at a third of the shorter side and is then shrunk so whole columns
			// fill the width. For 1080x1920: min(360,640)=360, 1080/360=3 exactly, so 3 columns of
			// 360. For 1000x1800: min(333,600)=333 and 1000/333=3, but 3 < 3.003, so 4 columns and
			// a size of 1000/4=250.
			thumbnailSize = Math.min((display.getWidth() / 3), (display.getHeight() / 3));
			columnCount = display.getWidth() / thumbnailSize;

			if (columnCount < (double) display.getWidth() / thumbnailSize) {
				columnCount++;
			}

			thumbnailSize = display.getWidth() / columnCount;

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

			adapter = new GalleryAdapter(this);

			// The spacing decoration is added only for the grid layout.
			if (layoutType == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}

			recyclerView.setAdapter(adapter);
		}
		
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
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
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				applyWallpaper(pendingItemId);
			}
			break;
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
	 * Binds the thumbnail grid. The item count comes from photo_index_files, while actions look up
	 * full assets in photo_files by the same position.
	 */
	public final class GalleryAdapter extends RecyclerView.Adapter {
		private final LayoutInflater inflater;
		private BitmapCache imageCache = null;
		int photoIndexArrayId = R.array.Gallery84412_photo_index_files;
		Resources resources = getResources();
		String[] photoFiles = resources.getStringArray(photoIndexArrayId);
		
		private Context context;

		public GalleryAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			imageCache = BitmapCache.getInstance(context);
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailHolder imageHolder = (ThumbnailHolder) holder;

			if ((imageHolder != null) && (imageHolder.thumbnail != null)) {

				// The view is tagged with its asset path before the cache lookup. When the cache
				// returns a bitmap at once, it is shown and the tag is cleared; otherwise the
				// callback, given the view and path, handles the later result.
				String assetPath = "Gallery84412/gallery_581668_182190_84412/" + photoFiles[position];
				ImageLoadCallback imageLoadedCallback = new ImageLoadCallback(imageHolder.thumbnail, assetPath);

				imageHolder.thumbnail.setTag(assetPath);

				BitmapDrawable photoDrawable = imageCache.getBitmap(assetPath, imageLoadedCallback);

				if (photoDrawable != null) {
					imageHolder.thumbnail.setImageDrawable(photoDrawable);
					imageHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// create a new view
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(view);
		}

		/**
		 * Owns one grid cell; taps open the content activity and a long press builds the action
		 * menu.
		 */
		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;

			public ThumbnailHolder(View layout) {
				super(layout);

				layout.setOnClickListener(this);

				// A context menu listener is attached only when at least one of the wallpaper or
				// share actions is enabled.
				if (wallpaperEnabled || shareEnabled) {
					layout.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView) layout.findViewById(R.id.thumbnail);

				if (thumbnail != null) {
					// Every thumbnail is forced to the square size computed in onCreate, so cells
					// match the grid's column width.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public final void onClick(View view) {
				int position = getAdapterPosition();

				try {
					// The content activity is found by name at run time; if the class is absent,
					// the tap does nothing.
					Class contentActivityClass = Class.forName("landator.corner.design.ideas.Gallery84412_Content");
					Intent contentIntent = new Intent(Gallery84412.this, contentActivityClass);

					// CLEAR_TOP reuses an instance of the content activity already on the back
					// stack instead of stacking another, and index_position tells it which photo
					// to show.
					contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					contentIntent.putExtra("index_position", position);

					IntentLauncher.launch(Gallery84412.this, contentIntent);
				} catch (ClassNotFoundException ex) {
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The adapter position becomes the menu item id, and the group ids 1 and 3 match
				// the switch in onContextItemSelected.
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperEnabled) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	/**
	 * Listens for system wallpaper changes for as long as the activity is registered.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Only a change that follows a setStream call from this activity shows the toast, and
			// the flag is reset so that one change gives one toast.
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}
}
