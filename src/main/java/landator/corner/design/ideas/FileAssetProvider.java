/*
 * Serves files bundled in the app's assets through a content provider, mapping each URI path to an
 * asset path by dropping its leading slash. Opening goes through the AssetManager captured in
 * onCreate, and failures become FileNotFoundException with a localized message. query reports
 * name, type and, when known, size. Insert, update and delete change nothing.
 */
package landator.corner.design.ideas;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate; the open and query methods read from it, so they rely on onCreate having
     * run first.
     */
    private AssetManager assets;

    /**
     * Fills the URI into the localized unable-to-open string used by each FileNotFoundException
     * below.
     */
    private static String buildErrorMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        // Do Nothing
        return 0;
    }

    @Override
    public String getType(final Uri uri) {
        // Every URI reports image/jpeg whatever the asset's extension; query reports the same
        // type.
        return "image/jpeg";
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        // Do Nothing
        return null;
    }

    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();

        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(final Uri uri, final String mode) throws FileNotFoundException {
        // Drops the leading slash to get an asset-relative path, e.g. /images/a.jpg becomes
        // images/a.jpg.
        final String filePath = uri.getPath().substring(1);
        if (filePath == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            return assets.openFd(filePath);
        } catch (final IOException e) {
            // The IOException for a missing or unopenable asset is rethrown as
            // FileNotFoundException, the only checked exception this method declares.
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) {
        return null;

    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(final Uri uri, final String mimeTypeFilter, final Bundle opts) throws FileNotFoundException {
        final String filePath = uri.getPath().substring(1);
        if (filePath == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            // Same lookup as openAssetFile; mimeTypeFilter and opts are not consulted.
            return assets.openFd(filePath);
        } catch (final IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
                        final String sortOrder) {
        final String filePath = uri.getPath().substring(1);
        // Zero means size unknown: it stays zero when opening fails, and a zero-length asset is
        // treated the same way.
        long fileSize = 0;
        AssetFileDescriptor fileDescriptor;
        if (filePath != null) {
            try {
                fileDescriptor = assets.openFd(filePath);
                if (fileDescriptor != null) {
                    fileSize = fileDescriptor.getLength();
                    // Opened only to read the length, then closed at once.
                    fileDescriptor.close();
                }
            } catch (final IOException e) {
                // size stays unknown; the size column is left out below
            }
        }
        String[] response_projection;
        // Without a known size the SIZE column is left out, giving three columns instead of four.
        if (fileSize == 0) {
            response_projection = new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.DATA};
        } else {
            response_projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.DATA};
        }
        final MatrixCursor response = new MatrixCursor(response_projection);
        if (fileSize == 0) {
            // Display name and data both hold the last path segment, e.g. a.jpg for /images/a.jpg.
            response.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            response.addRow(new Object[]{uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment()});
        }

        return response;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        // Do nothing
        return 0;
    }
}
