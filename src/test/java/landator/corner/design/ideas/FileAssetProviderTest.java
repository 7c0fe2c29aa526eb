/*
 * Exercises the content provider that serves photo assets through the app's ContentResolver. A
 * query on a photo URI must describe the photo by name, size, MIME type and data column, and
 * opening it must yield the asset's exact bytes. A URI naming no asset must fail to open but still
 * answer a query with its name. Insert, update and delete must leave the photo unchanged. Every
 * expected byte count and content is read from the asset itself.
 */
package landator.corner.design.ideas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.IOException;

/** The provider as another app reaches it: through the content resolver, by a shared URI. */
@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * Position 1 of gallery 84412, so the URI ends in
     * Gallery84412/gallery_581668_182190_84412/corner_2.jpg.
     */
    private final Uri photo = Uri.parse(Galleries.providerUri("84412", 1));
    /**
     * Same authority as providerUri, but a path that names no asset.
     */
    private final Uri missing = Uri.parse("content://landator.corner.design.ideas.provider.FileAssetProvider/Gallery84412/none.jpg");

    @Test
    public void describesASharedPhoto() throws IOException {
        Cursor cursor = resolver.query(photo, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // The display name is only the last path segment: corner_2.jpg for position 1, since
        // assetPath numbers files from 1.
        assertEquals("corner_2.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
        assertEquals(readAsset().length, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
        // The data column also holds just the file name, not a path.
        assertEquals("corner_2.jpg", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
        cursor.close();
        assertEquals("image/jpeg", resolver.getType(photo));
    }

    @Test
    public void opensASharedPhotoToItsBytes() throws IOException {
        AssetFileDescriptor descriptor = resolver.openAssetFileDescriptor(photo, "r");
        assertArrayEquals(readAsset(), Galleries.read(descriptor.createInputStream()));
    }

    @Test
    public void refusesAUriThatNamesNoAsset() {
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail("opened a missing asset");
        } catch (FileNotFoundException e) {
            // The message must be the unable_to_open_file string formatted with the full URI.
            assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }

        Cursor cursor = resolver.query(missing, null, null, null, null);
        // A missing asset has no SIZE column at all, while DISPLAY_NAME still comes from the URI's
        // last segment.
        assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        cursor.moveToFirst();
        assertEquals("none.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
        cursor.close();
    }

    @Test
    public void changesNothing() throws IOException {
        ContentValues values = new ContentValues();
        values.put(OpenableColumns.DISPLAY_NAME, "other.jpg");

        // Write calls must report that nothing was done: null for insert and zero rows for update
        // and delete.
        assertNull(resolver.insert(photo, values));
        assertEquals(0, resolver.update(photo, values, null, null));
        assertEquals(0, resolver.delete(photo, null, null));

        Cursor cursor = resolver.query(photo, null, null, null, null);
        cursor.moveToFirst();
        assertEquals("corner_2.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
        cursor.close();
        AssetFileDescriptor descriptor = resolver.openAssetFileDescriptor(photo, "r");
        // The opened descriptor's length must still match the asset after the write attempts.
        assertEquals(readAsset().length, descriptor.getLength());
        descriptor.close();
    }

    private byte[] readAsset() throws IOException {
        return Galleries.read(app.getAssets().open(Galleries.assetPath("84412", 1)));
    }
}
