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

public class Gallery84415 extends AndromoActivity {

    PhotoAdapter adapter;
	/** Theme id, resolved in onCreate while it is still -1 */
	int themeId = -1;

	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;

	/** Parent class name checker */
    private static AndromoActivity.ParentActivityChecker parentChecker = new AndromoActivity.ParentActivityChecker();
	/** Request code for any pending permissions request */
	int pendingRequestCode;
	private int lastSelected = -1;
	/** Wallpaper feature. It is enabled unless the device rules it out */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
	/** Share feature. It is enabled by default */
	private boolean shareEnabled = true;
	/** Flag for wallpaper set operation (telling if it is pending) */
	private boolean wallpaperPending = false;
	/** Wallpaper set callback receiver */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/** Thumbnail size for images */
	private int thumbnailSize = 0;
	/** Column count for image thumbnails */
	private int columnCount = 0;

	/** Layout type. 0 for linear layout, 1 for grid layout */
	private int layoutType = 1;

	/**
	 * Position of the photo chosen for the wallpaper, kept across the permission request.
	 */
	private int savedItemId;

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

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		boolean isHandled = true;

		// Item ids are adapter positions set in onCreateContextMenu. getAdapterPosition gives -1
		// when the holder has no position, and such items go to the superclass.
		if (itemId != -1) {
            // Group 1 is the wallpaper item and group 3 the share item, as added in
            // onCreateContextMenu. Group 2 is consumed with no action.
            switch (item.getGroupId()) {
                case 3:
                    // Share context menu item selected
                    if (shareEnabled) {
                        final Intent shareIntent = getShareIntent(itemId);
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    // The share item counts as handled even when sharing is off or no intent could
                    // be built.
                    isHandled = true;
                    break;
                case 2:
                    // Break on purpose
                    break;
                case 1:
                    // Wallpaper context menu item is selected
                    if (wallpaperEnabled) {
                        // Requesting for permission to write on disk
                        pendingRequestCode = 2;
                        // The position is kept in a field because a permission grant arrives later
                        // in onRequestPermissionsResult, which applies the wallpaper to this saved
                        // value.
                        savedItemId = itemId;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Permission is not granted yet
                            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // An explanation is necessary. Show alert dialog asking user
                                final String permissionRequestString = getString(R.string.file_save_permission_request);
                                final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // pendingRequestCode is 2 here, matching the literal
                                                // 2 in the direct request and the case in
                                                // onRequestPermissionsResult. All three must stay
                                                // equal, or a grant is never acted on.
                                                ActivityCompat.requestPermissions(Gallery84415.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                };
                                final android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
                                alertBuilder.setMessage(permissionRequestString).setPositiveButton(android.R.string.ok, dialogListener).setNegativeButton(android.R.string.cancel, dialogListener).create().show();
                            } else {
                                // No explanation is necessary. Request dangerous permission
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            // Permission is already granted
                            applyWallpaper(savedItemId);
                        }
                    }
                    break;
                default:
                    // Default behavior of the activity for context menu
                    isHandled = super.onContextItemSelected(item);
            }
        } else
            // Default behavior of the activity for context menu
            isHandled = super.onContextItemSelected(item);

		return isHandled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Creates a intent filter with broadcast receiver for any wallpaper change
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registers broadcast receiver for wallpaper change
        registerReceiver(wallpaperReceiver, filter);

		if (themeId == -1)
			this.themeId = ThemeUtils.getThemeId(this);
		
		// Initializing some activity attributes
		setToolbarTitle(R.string.Gallery84415_activity_title);
		
		recyclerView = ((RecyclerView) findViewById(R.id.recycler));
	
		if(recyclerView != null)
	    {
	    	// Thumbnails start at a third of the shorter screen side and are widened to fill whole columns
	    	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	        // For a 1000x1800 display the first estimate is min(333, 600) = 333 pixels, and
	        // 1000/333 gives 3 columns.
	        thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
	        columnCount = display.getWidth()/thumbnailSize;
	        // Integer division drops the remainder, so any leftover width adds a column: 3 <
	        // 1000/333.0 (about 3.003) gives 4 columns.
	        if(columnCount < (double) display.getWidth()/thumbnailSize){
	        	columnCount++;
	        }
	        
	        // The width is split evenly over the final column count. For 1000 wide with 4 columns
	        // that is 250 pixels, smaller than the first estimate. At 1080x1920 the split is
	        // exact: 3 columns of 360.
	        thumbnailSize = display.getWidth()/columnCount;
	    	
	        recyclerView.setHasFixedSize(true);
	        
	        // Pick the layout manager by layout type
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
			// Setting the spacing decoration if layout type is grid
			if (layoutType == 1)
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			
			recyclerView.setAdapter(adapter);
	    }
		
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// Loading an SDK standard native content ad to the layout
		AdLoader.loadAd(this, contentAdLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		// This pairs with registerReceiver in onCreate, so the receiver listens for the whole life
		// of the activity.
		super.onDestroy();
		// Unregisters broadcast receiver for wallpaper change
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
			// Only request code 2, the wallpaper request from the context menu, is handled here;
			// it applies the photo saved in savedItemId. A denial does nothing.
			case 2: {
				// If request is cancelled, the result arrays are empty
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Permission is granted. No need to requesting again
					applyWallpaper(savedItemId);
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
	 * PhotoAdapter class
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {

		/** Photo file names */
		int resourceId = R.array.Gallery84415_photo_index_files;
		Resources resources = getResources();
		/**
		 * Read once when the adapter is built; its length is the item count. Positions from this
		 * adapter are also passed to getPhotoAssetPath, which reads
		 * R.array.Gallery84415_photo_files, so both arrays must agree index by index.
		 */
		String[] photoFiles = resources.getStringArray(resourceId);

		/** Context the adapter was created with */
		private Context context;
		/** Bitmap cache for loaded thumbnails */
		private BitmapCache imageCache = null;
		/** Layout inflater for the given context */
		private final LayoutInflater inflater;

		public PhotoAdapter(Context context) {
			super();
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			// Defining bitmap cache instance
			imageCache = BitmapCache.getInstance(context);
		}

		/**
		 * Returns the overall number of the items in the data set
		 * 
		 * @return The total number of items in this adapter.
		 */
		@Override
		public final int getItemCount() {
			return this.photoFiles.length;
		}

		/**
		 * Called when RecyclerView needs a new ViewHolder of the given type to
		 * represent an item.
		 * <p/>
		 * This new ViewHolder should be constructed with a new View that can
		 * represent the items of the given type. You can either create a new
		 * View manually or inflate it from an XML layout file.
		 * <p/>
		 * The new ViewHolder will be used to display items of the adapter using
		 * {@link #onBindViewHolder(ViewHolder, int, List)}. Since it will be
		 * re-used to display different items in the data set, it's a good idea
		 * to cache references to sub views of the View to avoid unnecessary
		 * {@link View#findViewById(int)} calls.
		 * 
		 * @param container
		 *            The ViewGroup into which the new View will be added after
		 *            it is bound to an adapter position.
		 * @param viewType
		 *            The view type of the new View.
		 * 
		 * @return A new ViewHolder that holds a View of the given view type.
		 * @see #getItemViewType(int)
		 * @see #onBindViewHolder(ViewHolder, int)
		 */
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
			// Inflate the CardView for the photo:
			final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.index_grid_entry, container, false);
			// Create a ViewHolder
			final ThumbnailHolder holder = new ThumbnailHolder(view);
			// Return the new ViewHolder
			return holder;
		}

		/**
		 * Called by RecyclerView to display the data at the specified position.
		 * This method should update the contents of the
		 * {@link ViewHolder#itemView} to reflect the item at the given
		 * position.
		 * <p/>
		 * Note that unlike {@link android.widget.ListView}, RecyclerView will
		 * not call this method again if the position of the item changes in the
		 * data set unless the item itself is invalidated or the new position
		 * cannot be determined. For this reason, you should only use the
		 * <code>position</code> parameter while acquiring the related data item
		 * inside this method and should not keep a copy of it. If you need the
		 * position of an item later on (e.g. in a click listener), use
		 * {@link ViewHolder#getAdapterPosition()} which will have the updated
		 * adapter position.
		 * <p/>
		 * Override {@link #onBindViewHolder(ViewHolder, int, List)} instead if
		 * Adapter can handle efficient partial bind.
		 * 
		 * @param holder
		 *            The ViewHolder which should be updated to represent the
		 *            contents of the item at the given position in the data
		 *            set.
		 * @param position
		 *            The position of the item within the adapter's data set.
		 */
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final ThumbnailHolder viewHolder = (ThumbnailHolder) holder;
			// Get element from your data set at this position and replace the
			// contents of the view with that element
			if (viewHolder != null && viewHolder.thumbnail != null) {
				// photo file name with sub directory
				final String photoFile = "Gallery84415/gallery_581668_182190_84415/" + photoFiles[position];

				// Callback for the loaded image
				final ImageLoadCallback imageLoadCallback = new ImageLoadCallback(viewHolder.thumbnail, photoFile);
				// The tag names the file requested for this view; a direct cache hit below clears
				// it again.
				viewHolder.thumbnail.setTag(photoFile);

				// Use the drawable at once if the cache returns one
				BitmapDrawable bitmapDrawable = imageCache.getBitmap(photoFile, imageLoadCallback);
				if (bitmapDrawable != null) {
					viewHolder.thumbnail.setImageDrawable(bitmapDrawable);
					// Once the drawable is set directly nothing is pending for this view, so the
					// tag is cleared.
					viewHolder.thumbnail.setTag(null);
				}
			}
		}

		/**
		 * A ViewHolder describes an item view and metadata about its place
		 * within the RecyclerView. This one holds the thumbnail image and
		 * handles clicks and the context menu of the item.
		 */
		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

			ImageView thumbnail = null;

			public ThumbnailHolder(View view) {
				super(view);
				view.setOnClickListener(this);
				
				// Do only if wallpaper or share features are enabled
				if(wallpaperEnabled || shareEnabled)
					view.setOnCreateContextMenuListener(this);

				thumbnail = ((ImageView) view.findViewById(R.id.thumbnail));
				// Thumbnails are square, using the size computed in onCreate.
				if (thumbnail != null)
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
			}

			/**
			 * Called when a view has been clicked.
			 * 
			 * @param view
			 *            The view that was clicked.
			 */
			@Override
			public final void onClick(View view) {
				// The position may be -1 if the holder no longer has one; it is passed on
				// unchanged.
				final int position = getAdapterPosition();
				// Let's start the content activity
				try {
					@SuppressWarnings("rawtypes")
					Class contentClass;
					// The content activity is looked up by name, so renaming that class must be
					// mirrored here. If the class is absent, the click does nothing.
					contentClass = Class.forName("landator.corner.design.ideas.Gallery84415_Content");
					Intent myIntent = new Intent(Gallery84415.this, contentClass);
					myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The content activity receives the tapped position under index_position.
					myIntent.putExtra("index_position", position);
					IntentLauncher.launch(Gallery84415.this, myIntent);
				} catch (ClassNotFoundException e) {
					// The content activity class is missing, nothing to start
				}
			}

			/**
			 * Called when the context menu for this view is being built. It is not
			 * safe to hold onto the menu after this method returns.
			 * 
			 * @param menu
			 *            The context menu that is being built
			 * @param view
			 *            context view
			 * @param menuInfo
			 *            Extra information about the item for which the context
			 *            menu should be shown. This information will vary depending
			 *            on the class of view.
			 */
			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				// The item id carries the adapter position; onContextItemSelected reads it back
				// with getItemId.
				final int positionIndex = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				// Setting wallpaper menu item
				if (wallpaperEnabled) {
					// Group 1 must match the wallpaper case in onContextItemSelected, and group 3
					// below the share case.
					menu.add(1, positionIndex, 0, R.string.photo_context_menu_wallpaper);
				}
				// Setting share menu item
				if (shareEnabled) {
					menu.add(3, positionIndex, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}
	
	/**
	 * Returns a chooser wrapping an ACTION_SEND intent, or null when sharing is off or the asset
	 * path is empty. The photo goes out as a content uri under the FileAssetProvider authority,
	 * with the asset path appended.
	 */
	private Intent getShareIntent(int position) {
		Intent intent = null;
		// Setting up the share intent
		if (shareEnabled) {
			intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			// Push the photo file into the intent
			String photoAssetPath = getPhotoAssetPath(position);

			if (photoAssetPath != "") {
				Uri imageUri = Uri.parse("content://landator.corner.design.ideas.provider.FileAssetProvider/" + photoAssetPath);
				intent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);				
				intent = Intent.createChooser(intent, getString(R.string.share_using));
			} else {
				intent = null;
			}
		}
		return intent;
	}
	
	/**
	 * Copies the photo asset into the app's folder under the public Pictures directory and returns
	 * its file uri. Wallpaper exports are named wallpaper plus the asset's extension. Returns null
	 * when the asset path is empty, no uri could be built or the copy failed; a failed copy is
	 * also printed.
	 */
	private Uri exportAssetToPictures(int position, boolean forWallpaper) {
		Uri outputUri = null;
		File outputFile = null;
		
		String imageFile = getPhotoAssetPath(position);
		
		if(imageFile != "") {		
			Uri imageUri = Uri.parse(imageFile);
			if (imageUri != null) {
				String fileName = imageUri.getLastPathSegment();
				// The asset name is expected to contain a dot. The extension keeps the dot, so
				// photo.jpg gives .jpg.
				String extension = fileName.substring(fileName.lastIndexOf("."));
				String saveFileName;
				if (forWallpaper) {
					if (fileName != null && !"".equals(fileName)) {
						extension = fileName.substring(fileName.lastIndexOf("."));
						saveFileName = "wallpaper";
					} 
					else{
						extension = ".jpg";
						saveFileName = "wallpaper";
					}
				} else {
					if (fileName == null || "".equals(fileName)) {
						extension = ".jpg";
						saveFileName = "image";
					} 
				    else {
						saveFileName = fileName;
					}
				}
				
				File imagePath;
				// getExternalStoragePublicDirectory exists from API 8; older devices build the
				// same Pictures path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					imagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Corner Design \u0130deas");
				} else {
					imagePath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Corner Design \u0130deas");
				}
				// Create a new folder on storage if does not exist yet
				if (!imagePath.exists())
					imagePath.mkdirs();
				String imageFolder = imagePath.getAbsolutePath();
				String saveImageFile = null;
				if (imageFolder != null)
					saveImageFile = uniqueFileUri(imageFolder, saveFileName, extension);

				if (saveImageFile != null) {
					outputUri = Uri.parse(saveImageFile);
					if (outputUri != null) {
						outputFile = new File(outputUri.getPath());
					}
				}
				
				if (outputFile != null) {
					try {
						AssetFileDescriptor afd = getResources().getAssets().openFd(imageFile);
						copyStream(afd, outputFile);
						// The scanner broadcast lets the copy enter the media store, which
						// applyWallpaper queries next.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
						sendBroadcast(mediaScanIntent);
					} catch (IOException e) {
						e.printStackTrace();
						outputUri = null;
					}
				}
			}
		}
		return outputUri;
	}
	
	/**
	 * Maps a position to the asset path under the gallery folder, or to an empty string when that
	 * array entry is empty. The position must lie inside R.array.Gallery84415_photo_files.
	 */
	private String getPhotoAssetPath(int position) {
		int photoIndexResourceId = R.array.Gallery84415_photo_files;
		Resources photoIndexResources = getResources();
		String[] photoFiles = photoIndexResources.getStringArray(photoIndexResourceId);
		
		// photo file name with sub directory
		if(!"".equals(photoFiles[position])) {
			String photoFile = "Gallery84415/gallery_581668_182190_84415/" + photoFiles[position];
			return photoFile;
		}
		else 
			return "";
	}
	

	/**
	 * On API levels below 9, unless WallpaperSupport prefers the chooser, the asset stream goes
	 * straight to WallpaperManager. Otherwise the photo is exported, given a media store uri and
	 * offered to other apps with ATTACH_DATA. If no app handles that, the device fallback or the
	 * direct stream is used.
	 */
	private void applyWallpaper(int position) {
		// Check whether wallpaper feature is enabled or not
		if (wallpaperEnabled) {
			// Old devices set the wallpaper straight from the asset unless the chooser is preferred
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserSupported()) {
				String imageFile = getPhotoAssetPath(position);
				if (imageFile != "") {
					// The pending flag is raised before setStream so that the
					// ACTION_WALLPAPER_CHANGED broadcast shows the success toast. An IOException
					// lowers the flag again.
					try {
						// Awaiting for wallpaper set callback
						wallpaperPending = true;
						InputStream imageStream = getResources().getAssets().open(imageFile);
						try {
							WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
							wallpaperManager.setStream(imageStream);
						} finally {
							imageStream.close();
						}
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else if (wallpaperEnabled) {
				// One activity's wallpaper set section (when it is set by user press) 
				// Push wallpaper file into intent & launch an attach_data activity to apply wallpaper from there
				String imageFile = getPhotoAssetPath(position);
				if (imageFile != "") {
					// Let's export the wallpaper image from the assets folder
                    Uri imageUri = exportAssetToPictures(position, wallpaperEnabled);
                    if (imageUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }

                    File exportedFile = new File(imageUri.getPath());
                    String filePath = exportedFile.getAbsolutePath();

					Uri wallpaperUri = null;
					// The exported file is looked up in the media store by its absolute path in
					// the _data column. If no row is found and the file exists, a row is inserted
					// so there is a content uri to hand over.
					Cursor mediaCursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media._ID },
							MediaStore.Images.Media.DATA + "=? ",
							new String[] { filePath },
							null);

					if (mediaCursor != null && mediaCursor.moveToFirst()) {
						// Build the uri of the image
						int id = mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Images.Media._ID));
						wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else {
						// Check if the image really exist on the disk
						if (exportedFile.exists()) {
							// File was not found in the media store => insert a new entry
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, filePath);
							wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
					}
					if (mediaCursor != null) {
						mediaCursor.close();
					}
					
					if (wallpaperUri != null) {
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(wallpaperUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						try {
							startActivity(chooserIntent);
						} catch (ActivityNotFoundException e2) {
							// In this step try traditional way to set wallpaper

							// Use the device specific fallback if there is one
							if(WallpaperSupport.hasFallback()) {
								WallpaperSupport.showFallback(this);
								return;
							}

							try {
								if(imageFile != "") {
									// Awaiting for wallpaper set callback
									wallpaperPending = true;
									InputStream imageStream = getResources().getAssets().open(imageFile);
									try {
										WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
										wallpaperManager.setStream(imageStream);
									} finally {
										imageStream.close();
									}
								}
							} catch (IOException e3) {
								wallpaperPending = false;
								Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							} catch (NullPointerException e4) {
							}
						}
					}
				}
			}
		}
	}
	
	private static String uniqueFileUri(final String path, final String fileName, final String ext) {
	    String finalRet = fileName + ext;
	    File f = new File(path, finalRet);
	    int i = 0;
	    while (f.exists()) {
	        i++;
	        finalRet = fileName + i + ext;
	        f = new File(path, finalRet);
	    }
	    return "file://" + path + File.separator + finalRet;
	}

	/**
	 * Copies the asset in 8192-byte chunks. Both streams are closed in finally, and any
	 * IOException is printed and rethrown to the caller.
	 */
	private static void copyStream(AssetFileDescriptor afd, File destPath) throws IOException {
		InputStream inSt = null;
		OutputStream outSt = null;
		try {
			final int BUFFER_SIZE = 8192;
			byte[] buffer = new byte[BUFFER_SIZE];

			inSt = new BufferedInputStream(afd.createInputStream());
			outSt = new BufferedOutputStream(new FileOutputStream(destPath));
			int len;
			while ((len = inSt.read(buffer)) != -1) {
				outSt.write(buffer, 0, len);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if (inSt != null) inSt.close();
				if (outSt != null) outSt.close();
			} catch (IOException ex2) {
				ex2.printStackTrace();
				throw ex2;
			}
		}
	}

	/**
	 * Wallpaper set callback broadcast receiver
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {

		/**
		 * This method is called when the BroadcastReceiver is receiving an
		 * Intent broadcast. During this time you can use the other methods on
		 * BroadcastReceiver to view/modify the current result values. This
		 * method is always called within the main thread of its process, unlike
		 * {@link android.content.ContentProvider ContentProvider} components
		 * which can do their work in a given thread.
		 * 
		 * @param context
		 *            The Context in which the receiver is running.
		 * @param intent
		 *            The Intent being received.
		 */
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Only a wallpaper change this activity started raises the toast. The flag is cleared
			// so that one set shows one toast, and changes made elsewhere show none.
			if (wallpaperPending) {
				Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
				toast.show();
				wallpaperPending = false;
			}
		}
	}
}
