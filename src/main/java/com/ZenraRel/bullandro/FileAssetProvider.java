/*
 * Serves files from the app's asset folder through content URIs and labels every one as a JPEG
 * image. The URI path, minus its leading slash, names the asset. query opens that asset only to
 * learn its length and returns a single-row cursor describing it. openAssetFile and
 * openTypedAssetFile return a descriptor on the same asset so another app can read it. insert,
 * update and delete change nothing, and the AssetManager fetched in onCreate serves every lookup.
 */
package com.ZenraRel.bullandro;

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

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * ContentProvider that serves bundled asset files through content URIs, reported as JPEG images.
 */
public class FileAssetProvider extends ContentProvider {

    private AssetManager assetManager;

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Drops the leading slash from the path, so "/Gallery185411/gallery_0/a.jpg" becomes the
        // asset name "Gallery185411/gallery_0/a.jpg".
        String fileName = uri.getPath().substring(1);

        AssetFileDescriptor fd = null;
        long fileSize = 0;
        try {
            if (fileName != null) {
                // openFd needs an asset stored uncompressed; a compressed or missing asset throws
                // IOException, which leaves the size at 0.
                fd = assetManager.openFd(fileName);
                if (fd != null) {
                    fileSize = fd.getLength();
                }
            }
        } catch (IOException e) {
            fileSize = 0;
        } finally {
            // The descriptor is opened only to read its length, so it is closed here on both the
            // success and failure paths.
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException ignored) { }
            }
        }

        String[] columns;
        // With a size of 0 the SIZE column is left out rather than reported as 0; an empty asset
        // takes this branch too.
        if (fileSize == 0) {
            columns = new String[] { MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
        } else {
            columns = new String[] { MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        if (fileSize == 0) {
            // Row values follow the column order chosen above; the DATA column holds only the last
            // path segment, not a file path.
            cursor.addRow(new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() });
        } else {
            cursor.addRow(new Object[] { uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment() });
        }
        return cursor;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Same URI-to-asset mapping as query.
        String fileName = uri.getPath().substring(1);
        if (fileName == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            // The caller owns the returned descriptor and must close it.
            return assetManager.openFd(fileName);
        } catch (IOException e) {
            // Any IOException is turned into FileNotFoundException, the only checked exception
            // this method may throw.
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String fileName = uri.getPath().substring(1);
        if (fileName == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            // mimeTypeFilter and opts are ignored; the result is the same as openAssetFile.
            return assetManager.openFd(fileName);
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private static String buildErrorMessage(Uri uri) {
        // Formats the URI into a string resource to build the message.
        return AndromoApplication.getAppContext().getString(R.string.unable_to_open_file, uri);
    }

}
