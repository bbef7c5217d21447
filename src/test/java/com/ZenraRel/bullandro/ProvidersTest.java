/*
 * Checks, through the app's ContentResolver as another app would use it, the content the share and
 * wallpaper flows hand out. The asset provider serves a photo straight from the assets, with its
 * name, size and type in a query row. For an unknown asset it reports no size and refuses to open.
 * FileProvider serves the wallpaper copy written to the Pictures folder.
 */
package com.ZenraRel.bullandro;

import static com.ZenraRel.bullandro.Gallery185411Test.PHOTOS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    /**
     * The asset path follows this prefix, the same URI shape that shareSendsPhotoContentUri
     * expects in a share.
     */
    private static final String ASSETS = "content://com.ZenraRel.bullandro.provider.FileAssetProvider/";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void sharedPhotoIsServedFromAssets() throws Exception {
        Uri photo = Uri.parse(ASSETS + PHOTOS + "photo_3.jpg");
        byte[] bytes = app.getAssets().open(PHOTOS + "photo_3.jpg").readAllBytes();

        assertEquals("image/jpeg", resolver.getType(photo));
        Cursor row = resolver.query(photo, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("photo_3.jpg", row.getString(row.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
        assertEquals(bytes.length, row.getLong(row.getColumnIndex(MediaStore.MediaColumns.SIZE)));
        assertEquals("image/jpeg", row.getString(row.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        // The _data column holds only the file name, not a path.
        assertEquals("photo_3.jpg", row.getString(row.getColumnIndex(MediaStore.MediaColumns.DATA)));
        assertArrayEquals(bytes, resolver.openInputStream(photo).readAllBytes());
        assertArrayEquals(bytes, resolver.openTypedAssetFileDescriptor(photo, "image/*", null).createInputStream().readAllBytes());
    }

    @Test
    public void unknownAssetHasNoSizeAndFailsToOpen() throws Exception {
        Uri missing = Uri.parse(ASSETS + PHOTOS + "missing.jpg");

        Cursor row = resolver.query(missing, null, null, null, null);
        assertTrue(row.moveToFirst());
        // For a missing asset the size column is left out entirely, so getColumnIndex returns -1,
        // while the display name is still reported.
        assertEquals(-1, row.getColumnIndex(MediaStore.MediaColumns.SIZE));
        assertEquals("missing.jpg", row.getString(row.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
        try {
            resolver.openInputStream(missing);
            fail("opened " + missing);
        } catch (FileNotFoundException e) {
            // The exception message is the unable_to_open_file string formatted with the requested
            // URI.
            assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
    }

    @Test
    public void fileInWallpaperFolderIsServedByFileProvider() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Robolectric keeps public folders apart from external storage; on a device they lie in it.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        File copy = new File(pictures, "Sports Wallpaper/wallpaper.jpg");
        copy.getParentFile().mkdirs();
        byte[] bytes = app.getAssets().open(PHOTOS + "photo_1.jpg").readAllBytes();
        Files.write(copy.toPath(), bytes);

        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths, so getting a URI here shows that the wallpaper folder is covered.
        Uri uri = FileProvider.getUriForFile(app, "com.ZenraRel.bullandro.fileprovider", copy);
        assertEquals("com.ZenraRel.bullandro.fileprovider", uri.getAuthority());
        // Reading through the URI must return the bytes that were written.
        assertArrayEquals(bytes, resolver.openInputStream(uri).readAllBytes());
    }
}
