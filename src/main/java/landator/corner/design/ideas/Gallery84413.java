/*
 * Shows a grid of image thumbnails stored as app assets and lets the user open one, share it, or
 * set it as wallpaper from a long-press context menu. The adapter reads asset file names from a
 * string array and loads each thumbnail through a bitmap cache. Cell sizes are computed from the
 * display dimensions in onCreate before any holder is created. A wallpaper request first passes a
 * storage-permission check, and the chosen position is kept in pendingItemId so the permission
 * callback can resume it. applyWallpaper either streams the asset straight to WallpaperManager, or
 * copies it into the public Pictures folder, registers it with MediaStore and offers an
 * ATTACH_DATA chooser.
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

public class Gallery84413 extends AndromoActivity {

	/**
	 * Reacts to the system wallpaper-changed broadcast. The flag check means a toast appears only
	 * for changes this activity started with setStream, and clearing the flag keeps later
	 * unrelated changes silent.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(final Context context, final Intent intent)	{
			if (Gallery84413.this.wallpaperPending)	{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				Gallery84413.this.wallpaperPending = false;
			}
		}
	}
	/**
	 * Shared by all instances of the activity and used only by isParentReachable.
	 */
	private static AndromoActivity.ParentActivityChecker navigationHelper = new AndromoActivity.ParentActivityChecker();
	ThumbnailGridAdapter adapter;
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
	/**
	 * Request code used by the rationale dialog's permission request. It is set to 2 before each
	 * wallpaper request so that onRequestPermissionsResult routes the answer to its case 2.
	 */
	int permissionRequestCode;
	
	/**
	 * -1 means no theme has been resolved yet, and onCreate then fills it from ThemeUtils.
	 */
	int themeId = -1;
	private int selectedIndex = -1;

	// Enable/disable option to set wallpaper image
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
	
	// Enable/disable option to share image via SEND intent
	private boolean shareEnabled = true;

	// Receiver for wallpaper change broadcast
	private boolean wallpaperPending = false;
	/**
	 * One instance per activity, because the same object must be passed to registerReceiver and
	 * unregisterReceiver.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	
	/**
	 * Side length in pixels of each square thumbnail. It is computed in onCreate before the
	 * adapter exists, and every holder reads it for its layout params.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a grid with spacing decoration; 0 or any other value gives a single-column list.
	 */
	private int layoutType = 1;
	
	/**
	 * Extracts image from assets to external storage and requests a media scan of it.
	 * 
	 * @param index index of image
	 * @param isWallpaper extracted image will be used for wallpaper
	 * @return Uri of the extracted file
	 */
	private Uri exportAssetToPictures(int index, boolean isWallpaper)	{
		// An empty result means the file-name array has a blank entry at this index.
		String assetPath = getAssetPath(index);
		String imageTitle;
		String fileExtension;
		Uri outputUri;
		File outputFile = null;
		File parentDir;
		String parentPath;
		
		if (assetPath == "")	{
			return null;
		}

		outputUri = Uri.parse(assetPath);
		
		if (outputUri == null)	{
			return null;
		}

		// The last segment of the asset path is the file name, for example "abc.jpg", so the
		// extension taken from the last dot is ".jpg" with the dot kept.
		imageTitle = outputUri.getLastPathSegment();
		fileExtension = imageTitle.substring(imageTitle.lastIndexOf("."));
		// For wallpaper the base name is replaced by "wallpaper" and the asset's extension is
		// kept. So "abc.png" is saved as wallpaper.png, or wallpaper1.png if that name is already
		// taken.
		if (isWallpaper)	{
			if (imageTitle == null || "".equals(imageTitle))	{
				imageTitle = "wallpaper";
				fileExtension = ".jpg";
			} else	{
				fileExtension = imageTitle.substring(imageTitle.lastIndexOf("."));
				imageTitle = "wallpaper";
			}
		} else if (imageTitle == null || "".equals(imageTitle))	{
			imageTitle = "image";
			fileExtension = ".jpg";
		}
		
		// The public Pictures directory lookup exists from API 8. Older devices build the same
		// path by hand under the external storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
			parentDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Corner Design \u0130deas");
		} else	{
			parentDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Corner Design \u0130deas");
		}

		// If the directory cannot be created, opening the output file in copyAssetToFile throws
		// IOException, and this method then returns null.
		if (!parentDir.exists())	{
			parentDir.mkdirs();
		}

		parentPath = parentDir.getAbsolutePath();
		if (parentPath != null)	{
			outputUri = Uri.parse(buildUniqueFileUri(parentPath, imageTitle, fileExtension));
		} else	{
			outputUri = null;
		}
		
		if (outputUri != null)	{
			outputFile = new File(outputUri.getPath());
		}

		if (outputFile != null)	{
			try	{
				// openFd only works for assets stored uncompressed in the APK. A compressed asset
				// throws here, which lands in the catch and makes the method return null.
				AssetFileDescriptor assetFd = getResources().getAssets().openFd(assetPath);
				copyAssetToFile(assetFd, outputFile);

				// Asks the media scanner to index the new file, so gallery apps and the MediaStore
				// query in applyWallpaper can find it.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
			} catch (IOException ex)	{
				ex.printStackTrace();
				return null;
			}
		}
		
		return outputUri;
	}

	/**
	 * Generates internal path of image asset.
	 * 
	 * @param index index of image
	 * @return asset path
	 */
	private String getAssetPath(int index)	{
		// This stays empty when the array entry is blank, and callers treat an empty path as no
		// image.
		String assetPath = "";

		// The index must lie within the array; an out-of-range index throws
		// ArrayIndexOutOfBoundsException. The folder prefix below is the same one the thumbnail
		// adapter uses.
		String[] fileNames = getResources().getStringArray(R.array.Gallery84413_photo_files);

		if (!"".equals(fileNames[index]))	{
			assetPath = "Gallery84413/gallery_581668_182190_84413/" + fileNames[index];
		}
		return assetPath;
	}

	/**
	 * Generate a unique filename for given file.
	 */
	private static String buildUniqueFileUri(String directory, String baseName, String extension) {
		File file = new File(directory, baseName + extension);
		int index = 0;
		// Probes name, name1, name2 and so on until a free name is found, so existing files are
		// never overwritten. For example, with wallpaper.jpg and wallpaper1.jpg present, the
		// result ends in wallpaper2.jpg.
		while (file.exists()) {
			index++;
			file = new File(directory, baseName + index + extension);
		}

		return "file://" + directory + File.separator + file.getName();
	}

	/**
	 * Copy {@link AssetFileDescriptor} to given file location.
	 * 
	 * @param assetFd descriptor of asset to be copied
	 * @param destFile destination file
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFd, File destFile) throws IOException {
		// Copies in 8 KB chunks so a large image is never held in memory whole.
		final int copyBufferSize = 8192;
		final byte[] buffer = new byte[copyBufferSize];
		int length;

		InputStream in = null;
		OutputStream out = null;

		try	{
			in = new BufferedInputStream(assetFd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destFile));
			// read returns -1 at end of stream, and each pass writes only the bytes actually read,
			// so the last partial chunk is not padded.
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} catch (IOException ex)	{
			ex.printStackTrace();
			throw ex;
		} finally	{
			// Closing the output flushes the BufferedOutputStream, so the final buffered bytes
			// reach the file only here. A close failure is rethrown to the caller, the same way a
			// copy failure is.
			try	{
				if (in != null)	{
					in.close();
				}
				if (out != null)	{
					out.close();
				}
			} catch (IOException ex)	{
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	/**
	 * Initiate deployment of image as wallpaper.
	 */
	private void applyWallpaper(int fileIndex) {
		// Two routes exist. Below API 9 without chooser support, the asset bytes go straight to
		// WallpaperManager; otherwise the image is exported to Pictures and handed to an app the
		// user picks.
		if (wallpaperEnabled)	{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
					&& !WallpaperSupport.isChooserSupported())
			{
				String assetPath = getAssetPath(fileIndex);
				if (assetPath != "") {
					try {
						// Set before setStream so the wallpaper-changed broadcast caused by that
						// call finds the flag and shows the success toast. It is reset on failure
						// so no success toast follows the error toast.
						wallpaperPending = true;
						InputStream assetStream = getResources().getAssets().open(assetPath);
						try {
							WallpaperManager.getInstance(this).setStream(assetStream);
						} finally {
							assetStream.close();
						}
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else if (wallpaperEnabled)	{
				String assetPath = getAssetPath(fileIndex);
				if (assetPath != "")	{
					Intent attachIntent = null;
					Uri fileUri =  null;
					Uri extractedImageUri = null;
	
					// wallpaperEnabled is true on this branch, so the exported file is named
					// wallpaper with the asset's extension.
					extractedImageUri = exportAssetToPictures(fileIndex, wallpaperEnabled);
					if (extractedImageUri == null) {
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return;
					}
	
					File mediaFile = new File(extractedImageUri.getPath());
					String filePath = mediaFile.getAbsolutePath();
	
					// Looks up the MediaStore row whose DATA column equals the exported path, to
					// obtain a content Uri that other apps can open.
					Cursor c = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
							new String[] { MediaStore.Images.Media._ID }, 
							MediaStore.Images.Media.DATA + "=? ",
							new String[] { filePath }, null
					);
	
					if (c != null && c.moveToFirst())	{
						int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
						fileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (mediaFile.exists())	{
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, filePath);
						fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (c != null)	{
						c.close();
					}
	
					if (fileUri != null)	{
						attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						attachIntent.setDataAndType(fileUri, "image/*");
						attachIntent.putExtra("mimeType", "image/*");
	
						// Wraps the request in a chooser so the user picks which app sets the
						// image. The NEW_TASK flag is added to the chooser intent.
						Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(chooserIntent);
						} catch (ActivityNotFoundException ex) {
							// Reached when no app handles ATTACH_DATA. WallpaperSupport's fallback
							// is shown when it has one; otherwise the asset is streamed to
							// WallpaperManager as on the old-device route.
							if (WallpaperSupport.hasFallback())	{
								WallpaperSupport.showFallback(this);
							} else	{
								// Fall back to setting the wallpaper directly.
								try	{
									if (assetPath != "") {
										try {
											wallpaperPending = true;
											InputStream assetStream = getResources().getAssets().open(assetPath);
											try {
												WallpaperManager.getInstance(this).setStream(assetStream);
											} finally {
												assetStream.close();
											}
										} catch (IOException e) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException ex1)	{
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected String getActivityTypeForAnalytics()	{
		return "Photo Index";
	}
	
	@Override
	protected boolean getHandleCustomWindowColor()	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isDetailActivity()	{
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return navigationHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()	{
		return true;
	}

	@Override
	public void onBackPressed()	{
		super.onBackPressed();
	}
	
	// Event handler for options selected from image context menu.
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Defaults to true so that handled items consume the event; only id -1 and unknown groups
		// defer to super.
		boolean result = true;
		
		// The item id carries the adapter position assigned in onCreateContextMenu, not a menu
		// resource id.
		int itemIdx = item.getItemId();

		if (itemIdx == -1) {
			result = super.onContextItemSelected(item);
		} else	{
			// Group ids mirror onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is
			// accepted but does nothing.
			switch (item.getGroupId()) {
			case 1: // Wallpaper
				if (wallpaperEnabled)	{
					permissionRequestCode = 2;
					// The position is remembered because a permission answer arrives later in
					// onRequestPermissionsResult, which only receives the request code.
					pendingItemId = itemIdx;
					
					// Without storage write permission the export to Pictures fails, so the
					// wallpaper flow waits for the grant.
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)	{
						// Should we show an explanation?
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))	{
							// Show an explanation to the user *asynchronously* -- don't block
							// this thread waiting for the user's response! After the user
							// sees the explanation, try again to request the permission.
				
							String message = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()	{
								@Override
								public void onClick(DialogInterface dialog, int which)	{
									switch (which)	{ 
										case DialogInterface.BUTTON_POSITIVE:
											// Passes permissionRequestCode, set to 2 above, so the
											// result is routed to the wallpaper case.
											ActivityCompat.requestPermissions(Gallery84413.this,
													new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
													permissionRequestCode);
											break;
		
										case DialogInterface.BUTTON_NEGATIVE:
											// none
											break;
									}
								}
							};
							android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
							builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
						} else {
							// No explanation needed, we can request the permission.
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
						}
					}
					else
					{
						// Permission has already been granted
						applyWallpaper(pendingItemId);
					}
				}
				break;
			case 2: // Save
				break;
			case 3: // Share
				if (shareEnabled)	{
					Intent intent = null;
					
					if (shareEnabled)	{
						intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setType("image/jpeg");
						
						// The menu position is used directly as the index into the photo-files
						// array.
						String assetPath = getAssetPath(itemIdx);
						if (assetPath == "")	{
							intent = null;
						} else	{
							// Shares through a content Uri on the app's FileAssetProvider built
							// from the asset path, so this code copies nothing to storage. The
							// chooser wraps the send so the user picks the target app.
							intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.corner.design.ideas.provider.FileAssetProvider/" + assetPath));
							intent = Intent.createChooser(intent, getString(R.string.share_using));
						}
					}

					if (intent != null)	{
						startActivity(intent);
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		}
		
		return result;
	}
	
	private int pendingItemId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered here and removed in onDestroy, so the receiver is active for the whole life
		// of the activity.
		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		if (themeId == -1)	{
			themeId = ThemeUtils.getThemeId(this);
		}

		setToolbarTitle(R.string.Gallery84413_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null)	{
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    	// Sizes come from a third of the shorter display side. For example, on a 1080x1920
	    	// display, min(360, 640) = 360 and 1080/360 gives 3 columns.
	    	this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
	    	this.columnCount = display.getWidth() / this.thumbnailSize;
	    	// Rounds the column count up when the width is not an exact multiple. For a 1000x1600
	    	// display the size is min(333, 533) = 333; 1000/333 is 3, but 3 < 3.003, so there are
	    	// 4 columns, and the size becomes 1000/4 = 250.
	    	if (this.columnCount < (double)display.getWidth() / (double)this.thumbnailSize)	{
	    		this.columnCount += 1;
	    	}
	    	this.thumbnailSize = display.getWidth() / this.columnCount;

			// use this setting to improve performance if you know that changes
			// in content do not change the layout size of the RecyclerView
			recyclerView.setHasFixedSize(true);

			switch (this.layoutType)	{
				case 0: // Use LinearLayoutManager
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1: // Use GridLayoutManager
					layoutManager = new GridLayoutManager(this, this.columnCount);
					break;
				default: // Use LinearLayoutManager
					layoutManager = new LinearLayoutManager(this);
					break;
			}
			recyclerView.setLayoutManager(layoutManager);

			// specify an adapter
			adapter = new ThumbnailGridAdapter(this);
			
			if (this.layoutType == 1)	{
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}
			
			recyclerView.setAdapter(adapter);
		}

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; dropping this call would leak the receiver
		// after the activity is gone.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause()	{
		super.onPause();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Only code 2 belongs to this activity's wallpaper request, and every other code is passed
		// to super.
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted
					applyWallpaper(pendingItemId);
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume()	{
		super.onResume();
	}

	@Override
	protected void onStart()	{
		super.onStart();
	}

	@Override
	protected void onStop()	{
		super.onStop();
	}

	/* (non-Javadoc)
	* @see landator.corner.design.ideas.AndromoActivity#setContentView()
	*/
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}


	public final class ThumbnailGridAdapter extends RecyclerView.Adapter {
		/**
		 * Thumbnails come from the index-files array, while wallpaper and share look up the same
		 * position in the photo-files array.
		 */
		int photoFilesRes = R.array.Gallery84413_photo_index_files;
		// Stores references to decoded images in memory.
		private BitmapCache imageLoader = null;
		Resources resources = getResources();
		/**
		 * Read once when the adapter is built, and getItemCount returns its length.
		 */
		String fileNames[] = resources.getStringArray(photoFilesRes);

		private final LayoutInflater inflater;

		private Context context;
		
		/**
		 * Creates the adapter for the thumbnail grid.
		 * 
		 * @param context
		 */
		public ThumbnailGridAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			imageLoader = BitmapCache.getInstance(context);
		}

		@Override
		public final int getItemCount() {
			return fileNames.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;
			
			if (thumbHolder != null && thumbHolder.thumbnail != null)	{
				String fileName = "Gallery84413/gallery_581668_182190_84413/" + fileNames[position];
				BitmapDrawable backgroundDrawable;
				
				ImageLoadCallback callback = new ImageLoadCallback(thumbHolder.thumbnail, fileName);
				// The view is tagged with the asset path before the request. When the cache
				// returns a bitmap at once, it is shown directly and the tag is cleared; otherwise
				// the callback, which holds the view and the path, handles the later load.
				thumbHolder.thumbnail.setTag(fileName);
				backgroundDrawable = imageLoader.getBitmap(fileName, callback);
				if (backgroundDrawable != null)	{
					thumbHolder.thumbnail.setImageDrawable(backgroundDrawable);
					thumbHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
			View thumbnailView = layoutInflater.inflate(R.layout.index_grid_entry, viewGroup, false);
			return new ThumbnailHolder(thumbnailView);
		}

		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			
			public ThumbnailHolder(View view) {
				super(view);

				view.setOnClickListener(this);
				// The context menu listener is attached only when at least one menu option is
				// enabled.
				if (wallpaperEnabled || shareEnabled)	{
					view.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
				if (thumbnail != null)	{
					// Each thumbnail becomes a square cell with sides of thumbnailSize, as
					// computed in onCreate.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(layoutParams);
				}

			}

			@Override
			public final void onClick(final View view) {
				final int thumbIdx = this.getAdapterPosition();

				try {
					// The content activity is resolved by name at run time. If the class cannot be
					// found, the click does nothing.
					Class<?> contentActivity = Class.forName("landator.corner.design.ideas.Gallery84413_Content");
					Intent intent = new Intent(Gallery84413.this, contentActivity);
					// CLEAR_TOP means that if the content activity is already in the task, the
					// activities above it are removed instead of a new copy being stacked on top.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index_position", thumbIdx);
					IntentLauncher.launch(Gallery84413.this, intent);
				}
				catch (ClassNotFoundException ex)	{
				}

			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				int position = this.getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperEnabled)	{
					// The item id is set to the adapter position so onContextItemSelected knows
					// which image was chosen. The group id selects the action.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}

				if (shareEnabled)	{
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}
}
