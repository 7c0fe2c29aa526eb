/*
 * Shows a swipeable pager of photos bundled as app assets, listed in string-array resources, and
 * lets the user share the current photo, toggle its captions or set it as the wallpaper. onCreate
 * builds a PhotoPagerAdapter, which creates a PhotoViewerFragment per page and keeps weak
 * references so caption changes can reach pages that are still alive. The wallpaper path runs from
 * a menu item through setWallpaperWithPermission and onRequestPermissionsResult to setAsWallpaper.
 * That method copies the asset into public Pictures storage, resolves a MediaStore URI and offers
 * a "set as" chooser, or writes straight to WallpaperManager. The captionsVisible flag survives
 * recreation under the "CaptionState" key, and wallpaperPending links a direct wallpaper write to
 * the broadcast receiver's success toast.
 */
package landator.corner.design.ideas;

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

public class Gallery84412_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Static, so every instance of the activity shares one checker; it is read only by
	 * isParentReachable.
	 */
	private static AndromoActivity.ParentActivityChecker navHelper       = new AndromoActivity.ParentActivityChecker();

	/**
	 * A {@link PhotoViewPager} which will be used to show the
	 * slide-able photos.
	 */
	PhotoViewPager pager;
	
	/**
	 * The pager adapter, which provides the pages to the view pager.
	 */
	PhotoPagerAdapter pagerAdapter;

	int selectedIndex = -1;
	
	/**
	 * Set to 2 before the rationale dialog opens, so the dialog's listener requests permission
	 * with the same code that case 2 of onRequestPermissionsResult handles.
	 */
	private int permissionRequestCode;
	
	private boolean applyIntentIndex = true;
	/**
	 * Worked out once per instance; it gates the options item, the context item and setAsWallpaper
	 * itself.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
	private boolean shareEnabled     = true;
	private boolean captionsEnabled  = true;
	
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	
    /**
     * True only between a direct WallpaperManager.setStream call and the next wallpaper-changed
     * broadcast, so wallpaper changes made elsewhere raise no toast.
     */
    private boolean wallpaperPending = false;
    /**
     * The initial value is replaced in onCreate from the saved bundle or from captionsEnabled.
     */
    private boolean captionsVisible = captionsEnabled;

    private BitmapCache bitmapCache = null;
    
	/**
	 * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy; it shows
	 * the toast once and then clears the pending flag.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
	    public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Keyed by page position. The weak references keep this map from holding fragments alive
		 * after the state adapter drops them, so get() may return null for any entry.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);			
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// The map entry stays, but its reference is cleared, so later lookups for this
			// position see no fragment until instantiateItem stores a new one.
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		@Override
		public final int getCount() {
			// The page count comes from the files array alone; titles and captions are indexed by
			// the same position in getItem, so they must be at least as long.
			return getResources().getStringArray(R.array.Gallery84412_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {
			Resources r = getResources();
			
			if (r != null) {
				String[] files = r.getStringArray(R.array.Gallery84412_photo_files);
				String[] titles = r.getStringArray(R.array.Gallery84412_photo_titles);
				String[] captions = r.getStringArray(R.array.Gallery84412_photo_captions);
				
				if (files != null && titles != null && captions != null) {					
					// Each new fragment starts with the current captionsVisible value, so a page
					// rebuilt after a caption toggle shows the toggled state.
					return PhotoViewerFragment.newInstance("Gallery84412/gallery_581668_182190_84412/" + files[position], titles[position], captions[position], captionsVisible, bitmapCache);
				}
			}
			return null;
		}
		
		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns the fragment it already holds for this position or builds one
			// through getItem, so each call refreshes the weak reference for that position.
			Object item = super.instantiateItem(container, position);
			if (item != null) {
				PhotoViewerFragment frag = (PhotoViewerFragment) item;
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null) {
					ref.clear();
				}
				
				fragmentRefs.put(position, new WeakReference<Fragment>(frag));
			}
			return item;
		}		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
    /**
     * Copies the asset into a subfolder of the public Pictures directory under a name not yet
     * taken, then asks the media scanner to index it. A failed copy returns null.
     */
    private Uri copyAssetToPictures(int photoIndex, boolean forWallpaper) {
    	File targetFile = null;
    	AssetFileDescriptor afd = null;
    	String assetPath = getPhotoAssetPath(photoIndex);
    	if (assetPath != "") {
    		Uri assetUri = Uri.parse(assetPath);
    		if (assetUri != null) {
    			Uri targetUri = null;
    			String fileName = assetUri.getLastPathSegment();
    			// The extension keeps its dot, e.g. "beach.png" gives ".png"; for a wallpaper copy
    			// the base name becomes "wallpaper", so the file is saved as "wallpaper.png".
    			String extension = fileName.substring(fileName.lastIndexOf("."));
    			
    			if (forWallpaper) {
    				if (fileName != null && !"".equals(fileName)) {
    					extension = fileName.substring(fileName.lastIndexOf("."));
    					fileName = "wallpaper";
    				} else {
    					extension = ".jpg";
    					fileName = "wallpaper";
    				}
    			} else  {
    				if (fileName == null || "".equals(fileName)) {
    					fileName = "image";
    					extension = ".jpg";
    				}
    			}
    			
    			File saveDirectory;
    			// From Froyo on, the public Pictures directory comes from the platform; older
    			// builds join the same path by hand under external storage.
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
    				saveDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Corner Design İdeas");
    			} else {
    				saveDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Corner Design İdeas");
    			}

    			if (!saveDirectory.exists()) {
    				saveDirectory.mkdirs();
    			}
    			String saveDirectoryPath = saveDirectory.getAbsolutePath();
    			if (saveDirectoryPath != null) {
    				saveDirectoryPath = uniqueFileUri(saveDirectoryPath, fileName, extension);
    			}
    			
    			if (saveDirectoryPath != null) {
    				targetUri = Uri.parse(saveDirectoryPath);
    				if (targetUri != null) {
    					targetFile = new File(targetUri.getPath());
    				}
    			}
    			
    			if (targetFile != null) {
    				try {
    					afd = getResources().getAssets().openFd(assetPath);
    					copyAssetToFile(afd, targetFile);
    					// Asks the media scanner to index the new copy so that it can appear in
    					// the device's media store.
    					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
    				} catch (IOException e) {
    					e.printStackTrace();
    					return null;
    				}
    			}
    			// Also reached when no target file could be worked out, in which case targetUri
    			// may be null too.
    			return targetUri;
    		}
    	}
    	return null;
    }
    
    private static String uniqueFileUri(String directory, String fileName, String extension) {
    	String doesExistPath;
    	int i = 0;
    	
    	doesExistPath = fileName + extension;
    	File existingFile = new File(directory, doesExistPath);
    	while (existingFile.exists()) {
    		i++;
    		doesExistPath = fileName + i + extension;
    		existingFile = new File(directory, doesExistPath);
    	}
    	return "file://" + directory + File.separator + doesExistPath;
    }    
    
    private void setWallpaperWithPermission() {
		permissionRequestCode = 2;
		// Writing the copy into public storage needs WRITE_EXTERNAL_STORAGE. If it is already
		// granted, the wallpaper is set at once for the page now showing.
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);  
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public final void onClick(DialogInterface dialog,
							int which) {
						// Only the positive button requests the permission; cancel closes the
						// dialog and does nothing more.
						switch (which) {
				        case DialogInterface.BUTTON_POSITIVE:
				            ActivityCompat.requestPermissions(Gallery84412_Content.this,
				                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
				                    permissionRequestCode);
				            break;
				        }						
					}
				};
				new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
			} else {
				// The literal 2 matches the request code that onRequestPermissionsResult handles.
				ActivityCompat.requestPermissions(this, 
	            		new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
	            		2);
			}			
		} else {
			setAsWallpaper(pager.getCurrentItem());
		}    	
    }
    
	/**
	 * Streams the asset in 8 KB chunks and closes both streams in the finally block. IOExceptions
	 * are logged and rethrown, and copyAssetToPictures turns them into a null result.
	 */
	private static void copyAssetToFile(AssetFileDescriptor fd, File toFile) throws IOException {
    	BufferedInputStream inStream = null;
    	BufferedOutputStream outStream = null;
        try {
        	byte[] buffer = new byte[8192];
        	inStream  = new BufferedInputStream(fd.createInputStream());
        	outStream = new BufferedOutputStream(new FileOutputStream(toFile));
        	
            int bytesRead = 0;
            while ((bytesRead = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
        	e.printStackTrace();
        	throw e;
        } finally {
        	try {
        		if (null != inStream) {
        			inStream.close();
        		}
        		if (null != outStream) {
        			outStream.close();
        		}
        	} catch (IOException e) {
        		e.printStackTrace();
        		throw e;
        	}
        }
	}	
    
    /**
     * The stream extra is a content URI built from the app's asset provider authority plus the
     * asset path, so the receiving app reads the photo through that provider. The result is null
     * when sharing is off or the index has no asset; the type is always image/jpeg.
     */
    private Intent createShareIntent(int photoIndex) {
    	Intent shareIntent = null;
    	if (shareEnabled) {
    		Intent sendIntent = null;
        	if (shareEnabled) {
        		sendIntent = new Intent(Intent.ACTION_SEND);
        		sendIntent.setType("image/jpeg");
        		
        		String assetPath = getPhotoAssetPath(photoIndex);
    			if (assetPath != "") {
    				Uri data = Uri.parse("content://landator.corner.design.ideas.provider.FileAssetProvider/" + assetPath);
    				sendIntent.putExtra(Intent.EXTRA_STREAM, data);
    			} else {
    				sendIntent = null;
    			}
        	}
        	
        	if (sendIntent != null) {
        		shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
        	}
    	}
    	return shareIntent;
    }
    
	private String getPhotoAssetPath(int photoIndex) {
		String[] assets = getResources().getStringArray(R.array.Gallery84412_photo_files);
		// With five files, index 5 or -1 gives "", and so does a blank entry in the array.
		if (photoIndex >= 0 && photoIndex < assets.length && !"".equals(assets[photoIndex])) {
			return "Gallery84412/gallery_581668_182190_84412/" + assets[photoIndex];
		} else {
			return "";
		}
	}	    
	
    /**
     * Two routes: before Gingerbread, and when the chooser is not supported, the asset is streamed
     * straight into WallpaperManager. Otherwise it is copied to Pictures, mapped to a MediaStore
     * URI and offered through an ACTION_ATTACH_DATA chooser.
     */
    private void setAsWallpaper(int photoIndex) {
		if (wallpaperEnabled) {
	    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserSupported()) {
				String assetPath = getPhotoAssetPath(photoIndex);
				if (assetPath != "") {
					try {
						// Set before setStream, so the wallpaper-changed broadcast that follows
						// finds it true; it is reset if opening or writing fails.
						wallpaperPending = true;
						InputStream fis = getResources().getAssets().open(assetPath);
						try {
							WallpaperManager wm = WallpaperManager.getInstance(Gallery84412_Content.this);
							wm.setStream(fis);
						} finally {
							fis.close();
						}
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(Gallery84412_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
	    	} else {
	    		if (wallpaperEnabled) {
					String assetPath = getPhotoAssetPath(photoIndex);
					if (assetPath != "") {
						// wallpaperEnabled is true on this path, so the copy is always named
						// "wallpaper" plus any counter.
						Uri assetUri = copyAssetToPictures(photoIndex, wallpaperEnabled);
						if (assetUri == null) {
							Toast.makeText(Gallery84412_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
		    			File assetFile = new File(assetUri.getPath());
		    			
		    			String imagePath = assetFile.getAbsolutePath();
		    			String[] projection = new String[] { MediaStore.Images.Media._ID };
		    			
		    			// Looks up the copy's MediaStore row by its file path. A hit gives a
		    			// content URI from the row's _ID, e.g. id 42 gives
		    			// EXTERNAL_CONTENT_URI/42; otherwise a row is inserted for the file if it
		    			// exists.
		    			Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		    			        projection, MediaStore.Images.Media.DATA + "=? ",
		    			        new String[] { imagePath }, null);
		    			
		    			// Cleared so that only a MediaStore content URI, never the file URI, is
		    			// handed to the chooser.
		    			assetUri = null;
		    			 
		    			if (cursor != null && cursor.moveToFirst()) {
		    			    int idIndex   = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
		    			    int imageId   = cursor.getInt(idIndex);
		    			    assetUri = Uri.withAppendedPath(
		    			            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		    			            String.valueOf(imageId));
		    			} else if (assetFile.exists()) {
		    			    ContentValues values = new ContentValues();
		    			    values.put(MediaStore.Images.Media.DATA, imagePath);
		    			    assetUri = getContentResolver().insert(
		    			            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		    			}
		    			if (cursor != null) {
		    			    cursor.close();
		    			}
		    			
		    			if (assetUri != null) {
		    				Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
		    				setAsIntent.setDataAndType(assetUri, "image/*");
		    				// The type is also passed as a "mimeType" extra, beside the intent's
		    				// own data type.
		    				setAsIntent.putExtra("mimeType", "image/*");
		    				setAsIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
		    				setAsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    				
		    				try {
		    					startActivity(setAsIntent);
		    				} catch (ActivityNotFoundException ae) {
		    					// When no activity can take the chooser, a fallback from
		    					// WallpaperSupport is shown if there is one; otherwise the asset
		    					// is written to WallpaperManager directly, as on the old-device
		    					// path.
		    					if (WallpaperSupport.hasFallback()) {
		    						WallpaperSupport.showFallback(this);
		    					} else {
		    						/*
		    						 * No activity can handle the chooser; set the wallpaper directly.
		    						 */    			
		    						try {
		    							if (assetPath != "") {
		    								try {
		    									wallpaperPending = true;
		    									InputStream fis = getResources().getAssets().open(assetPath);
		    									try {
		    										WallpaperManager wm = WallpaperManager.getInstance(Gallery84412_Content.this);
		    										wm.setStream(fis);
		    									} finally {
		    										fis.close();
		    									}
		    								} catch (IOException e) {
		    									wallpaperPending = false;
		    									Toast.makeText(Gallery84412_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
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
		}
    }    	
		
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    switch (requestCode) {
	        case 2: 
	        	// The wallpaper is set for the page showing when the result arrives, which is not
	        	// always the page showing when the request was made.
	        	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {	        		
	        		setAsWallpaper(pager.getCurrentItem());
	        	}
	        	break;
	        default:
	        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	            return;
	    }
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// If the key is absent, captions default to visible.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);			
		}		
		super.onRestoreInstanceState(savedInstanceState);
	}	
	
    @Override
	protected void onResume() {
    	super.onResume();
    }  
    
    private void updateFragmentCaptions(int position, boolean captionsVisible, boolean animate) {
    	// The range check keeps calls such as index + 1 on the last page from asking the adapter
    	// for a page past the end. instantiateItem returns the existing fragment or builds one.
    	if (position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment fv = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
			if (fv != null) {
				fv.setCaptionsVisible(captionsVisible, animate);
			}
    	}
    }
	
	@Override
	public final void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
		// While dragging, the page at index and the one after it can both be on screen, so both
		// get the current caption state, without animation.
		updateFragmentCaptions(index, captionsVisible, false);
		updateFragmentCaptions(index + 1, captionsVisible, false);
	}
	
	@Override
	public final void onPageScrollStateChanged(int state) {		
	}	    

	@Override
	public final void onPageSelected(int position) {
		// The pager's currentView is cleared before the newly selected page's captions are synced.
		pager.currentView = null;
		updateFragmentCaptions(position, captionsVisible, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean("CaptionState", captionsVisible);		
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		
		if (menu != null) {
			// Items for disabled features are removed from the inflated menu rather than hidden.
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		
		if (shareEnabled) {
			// The share action is added in code only when sharing is on, always shown in the
			// action bar with its icon.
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
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		
		if (wallpaperEnabled) {
			// All context items use item id 0, so onContextItemSelected tells them apart by group
			// id: 1 for wallpaper and 3 for share.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = pager.getCurrentItem();
		if (position != -1) {
			// Groups 1, 2 and 3 are reported as handled, with group 2 doing nothing; any other
			// group goes to the superclass.
			Boolean success = false;
			switch (item.getGroupId()) {
			case 1:
				success = true;
				if (wallpaperEnabled) {
					setWallpaperWithPermission();
				}				
				break;
			case 2:
				success = true;
				break;				
			case 3:
				if (shareEnabled) {
					Intent shareIntent = createShareIntent(position);
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				success = true;
				break;
			}
			if (success)
	        	return success;
		}
		return super.onContextItemSelected(item);		
	}    	
	
    /* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		
		switch (item.getItemId()) {

		case R.id.share:
			Intent shareIntent;
			shareIntent = createShareIntent(pager.getCurrentItem());
			startActivity(shareIntent);
			break;
			
		case R.id.captions:
			// The current page animates the change; every other page still held through a weak
			// reference changes at once. Pages without a live fragment pick up the new value in
			// getItem when rebuilt.
			captionsVisible = !captionsVisible;
			int position = pager.getCurrentItem();
			updateFragmentCaptions(position, captionsVisible, true);
			for (int i = 0; i < pagerAdapter.getCount(); ++i) {
				WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
				PhotoViewerFragment fv = (PhotoViewerFragment) (ref != null ? ref.get() : null);
				if (i != position && fv != null) {
					fv.setCaptionsVisible(captionsVisible, false);
				}
			}
		break;
		case R.id.set_as_wallpaper:
			setWallpaperWithPermission();
			break;
			
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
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
	public void onDestroy() {
		super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);		
	}	

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery84412_activity_title);
		
		// Caption state is read here and again in onRestoreInstanceState; both use the same key
		// and default.
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);			
		} else {	
			captionsVisible = captionsEnabled;
		}
		
		// The shared cache instance is passed into every fragment that getItem creates.
		bitmapCache =	BitmapCache.getInstance(this);
		
        IntentFilter ui = new IntentFilter();
        ui.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        
        registerReceiver(wallpaperReceiver, ui);
        
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // 20 dp turned into pixels for the current display, e.g. 40 px at a density of 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        
        // An "index_position" extra picks the first page; -1 means it is absent, and the pager
        // then stays on page 0. The jump is not animated.
        if (applyIntentIndex) {
        	int argIndex = -1;
        	Intent startupIntent = getIntent();
        	if (startupIntent != null) {
        		Bundle intentExtras = startupIntent.getExtras();
        		if (intentExtras != null) {
        			argIndex = intentExtras.getInt("index_position", -1);
        		}
        	}
        	if (argIndex != -1) {
        		pager.setCurrentItem(argIndex, false);
        	}
        }
		
		// Loads a content-placement ad into the layout's ad container.
		landator.corner.design.ideas.AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), landator.corner.design.ideas.AdSettings.Placement.CONTENT);
	}		
	
	@Override
	public String[] getParentClassNamesArray() {
		// Parent activity class names come from a string-array resource.
		String[] superClasses = getResources().getStringArray(R.array.activity_000_classes);
		return superClasses;
	}	
	
	@Override
	protected boolean isParentReachable() {
		boolean isReachable = false;
		// Reachability is decided by the shared navHelper for the "material" style.
		isReachable = navHelper.isReachable(this, "material");
		return isReachable;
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
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}		
	
	@Override
	protected boolean isDetailActivity() {
		return true;
	}	    
}
