/*
 * Shows the gallery's photos as a grid of square thumbnails built from asset files, opens a detail
 * screen on a tap, and offers a long-press menu to set a photo as wallpaper or share it. onCreate
 * sizes the columns from the display, builds a ThumbnailAdapter over a resource list of file
 * names, and registers a wallpaper-change receiver that onDestroy unregisters. Menu items carry
 * the adapter position as their item ID and the action as their group ID. The wallpaper action
 * asks for storage permission first and keeps the position in pendingIndex until the result
 * arrives. It then copies the asset into the public Pictures folder, registers the copy with
 * MediaStore and offers an "attach data" chooser, or sets the wallpaper straight from the asset
 * stream. The wallpaperPending flag links a direct set to the receiver's success toast.
 */
package com.ZenraRel.bullandro;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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

/**
 * Shows the gallery's photos as a grid of thumbnails, with context menu actions to set a photo
 * as wallpaper or to share it.
 */
public class Gallery185411 extends AndromoActivity implements ItemClickListener {

    /** Optionally disable the access to the system wallpaper. */
    private static boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    /** Optionally disable sharing. */
    private static boolean canShare = true;

    /**
     * Static, so all instances share one checker; used only by isParentReachable.
     */
    private static final AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    protected RecyclerView recyclerView;

    protected RecyclerView.LayoutManager layoutManager;

    ThumbnailAdapter adapter;

    /**
     * Filled in by onCreate and passed to the adapter as the thumbnail size in pixels.
     */
    private int columnWidth = 0;
    private int columnCount = 0;

    /**
     * 1 selects a grid with spacing; 0 or any other value selects a plain vertical list.
     */
    private int layoutType = 1;

    /**
     * Set to 2 before a permission request; onRequestPermissionsResult handles only that code
     * itself.
     */
    int permissionRequestCode;

    /**
     * Holds the photo index across the asynchronous permission prompt; kept in the saved state, so
     * a screen recreated during the prompt still sets the chosen photo.
     */
    private int pendingIndex;

    /**
     * -1 means not yet set; onCreate then reads the stored position from LayoutSettings.
     */
    int selectedIndex = -1;
    private int lastIndex = -1;
    /**
     * Set to true only just before a direct setStream call, and cleared on failure or once the
     * receiver shows its toast. A wallpaper set through the chooser leaves it false, so no toast
     * appears for that path.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery185411_activity_title);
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
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (icicle != null) {
            // The key must match the one written in onSaveInstanceState.
            pendingIndex = icicle.getInt("pendingIndex");
        }

        // Listen for wallpaper changes to confirm a wallpaper set from here.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the activity's whole life; the matching unregister is in onDestroy.
        registerReceiver(wallpaperReceiver, filter);

        if (selectedIndex == -1) {
            selectedIndex = LayoutSettings.getIndexPosition(this);
        }

        setToolbarTitle(R.string.Gallery185411_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {

            // Calculate the display width/height.
            final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            final Display defaultDisplay = windowManager.getDefaultDisplay();

            // A third of the shorter display side, e.g. a 1080x1920 display gives min(360, 640) =
            // 360.
            columnWidth = Math.min(defaultDisplay.getWidth() / 3, defaultDisplay.getHeight() / 3);

            // Calculate the number of columns, rounding up.
            columnCount = defaultDisplay.getWidth() / columnWidth;
            // Rounds the integer quotient up when it drops a remainder: 1080/360 = 3 exactly and
            // stays 3, while 1000/300 = 3 against 3.33 becomes 4, and the recalculation below then
            // gives 1000/4 = 250.
            if ( columnCount < (double)defaultDisplay.getWidth() / (double)columnWidth) {
                columnCount++;
            }

            // Recalculate the column width based on rounded column count.
            columnWidth = defaultDisplay.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    // The grid has columnCount columns, each about columnWidth wide.
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            // The activity is the click listener, so a tap reaches onItemClick with the tapped
            // position.
            adapter = new ThumbnailAdapter(this, columnWidth, this);

            if (layoutType == 1) {
                // Spacing is added only to the grid layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        final LinearLayout ad1 = findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad repeats this load into the same layout.
        AdBanner.load(this, ad1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the photo chosen for the wallpaper so a screen recreated during the permission
        // prompt can still use it.
        outState.putInt("pendingIndex", pendingIndex);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Same banner load as in onCreate.
        final LinearLayout ad1 = findViewById(R.id.contentAdLayout);
        AdBanner.load(this, ad1);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The item ID is the adapter position set in onCreateContextMenu; -1 is
        // RecyclerView.NO_POSITION, given when the holder had no position, and such items go to
        // super.
        int id = item.getItemId();
        if (id == -1) {
            return super.onContextItemSelected(item);
        }
        // Group 1 is the wallpaper item and group 3 the share item, matching the groups in
        // onCreateContextMenu; group 2 is consumed with no action.
        switch (item.getGroupId()) {
            case 1:
                // Set the photo as wallpaper, asking for the storage permission first.
                if (canSetWallpaper) {
                    permissionRequestCode = 2;
                    // Stored before any prompt, because the permission result arrives in a
                    // separate callback that has only this field to know which photo to use.
                    pendingIndex = id;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // True after an earlier denial: a dialog explains the need, and the
                        // request is made only if the user confirms.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // Both buttons share this listener; only the positive one
                                    // leads to a request, so cancel simply drops the action.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery185411.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create()
                                    .show();
                        } else {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    } else {
                        // Permission already granted, so the wallpaper is applied at once.
                        applyWallpaper(pendingIndex);
                    }
                }
                return true;
            case 2: // No action.
                return true;
            case 3:
                // Share the photo.
                if (canShare) {
                    Intent nextIntent = null;
                    if (canShare) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        // An empty path means the photo's resource entry is blank, and nothing is
                        // shared.
                        String assetPath = getAssetPath(id);
                        if (assetPath != "") {
                            // The URI path equals the asset path, which FileAssetProvider turns
                            // back into the asset name after dropping the leading slash; entry
                            // "a.jpg" gives path "/Gallery185411/gallery_0/a.jpg".
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.ZenraRel.bullandro.provider.FileAssetProvider/" + assetPath));

                            nextIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            nextIntent = null;
                        }
                    } else {
                        nextIntent = null;
                    }
                    if (nextIntent != null) {
                        startActivity(nextIntent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An empty result array means the request was interrupted, so nothing is applied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // pendingIndex may have come from the saved state if the screen was recreated
                    // during the prompt.
                    applyWallpaper(pendingIndex);
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private String getAssetPath(int id) {
        String assetPath = "";
        // Positions come from the adapter, which lists the photo_index_files array; this lookup
        // indexes photo_files with the same position, so both arrays must list the same photos in
        // the same order.
        String[] srcFiles = getResources().getStringArray(R.array.Gallery185411_photo_files);
        // A blank entry yields an empty path, which every caller checks before use.
        if (!"".equals(srcFiles[id])) {
            assetPath = "Gallery185411/gallery_0/" + srcFiles[id];
        }
        return assetPath;
    }

    private void applyWallpaper(int id) {
        if (canSetWallpaper) {
            // On Gingerbread and later, or when WallpaperSupport asks for the chooser, the
            // copy-and-chooser path is used; only older versions without that request set the
            // stream directly.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperSupport.useChooser() ) {
                setAsWallpaperViaIntent(id);
            } else {
                // Older Android versions: set the wallpaper directly from the asset.
                String assetPath = getAssetPath(id);
                if (assetPath != "") {
                    try {
                        // Set before setStream so the wallpaper-changed broadcast that follows
                        // produces the success toast.
                        wallpaperPending = true;
                        InputStream srcStream = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(srcStream);
                        } finally {
                            // Closed in finally whether or not setStream succeeds.
                            srcStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Cleared so a later wallpaper change made elsewhere does not show the
                        // success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private void setAsWallpaperViaIntent(int id) {
        if (canSetWallpaper) {
            final String assetPath = getAssetPath(id);
            if (assetPath != "") {
                // Copies the asset into public storage and returns the copy's file URI.
                Uri dst_uri = buildWallpaperUri(id, canSetWallpaper);
                // Another app gets a MediaStore content URI for the copy rather than the file
                // path.
                Uri mediaStoreUri = findMediaStoreUri(Gallery185411.this, new File(dst_uri.getPath()));
                if (mediaStoreUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaStoreUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Lets the chosen app read and write the image behind the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent =
                            Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException ignored) {
                        // No app handles the chooser: hand over to the external handler, or set the
                        // wallpaper directly from the asset.
                        if (WallpaperSupport.hasExternalHandler()) {
                            WallpaperSupport.openExternalHandler(this);
                        } else {
                            try {
                                if (assetPath != "") {
                                    try {
                                        // Same direct set as in applyWallpaper, with the same flag
                                        // handling for the success toast.
                                        wallpaperPending = true;
                                        InputStream srcStream = getResources().getAssets().open(assetPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(srcStream);
                                        } finally {
                                            srcStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e) {
                                // Ignored.
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the MediaStore images row whose DATA column equals the file's absolute path and
     * returns its content URI. If there is no row but the file exists, it inserts one and returns
     * the new URI; otherwise it returns null. The cursor is closed in every case.
     */
    private static Uri findMediaStoreUri(Context context, File targetImageFile) {
        // Check to see if the file already exists in MediaStore.
        final String targetFileName = targetImageFile.getAbsolutePath();
        ContentResolver cr = context.getContentResolver();
        final String[] MediaStoreSelect = {MediaStore.Images.ImageColumns._ID};
        final String MediaStoreWhere = MediaStore.Images.ImageColumns.DATA + "=? ";
        final String[] MediaStorePath = {targetFileName};
        final Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStoreSelect,
                MediaStoreWhere, MediaStorePath, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                final int idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                final int id = cursor.getInt(idColumn);
                // A row with ID 42 gives the external images URI with "/42" appended.
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,String.valueOf(id));
            } else if (targetImageFile.exists()) {
                // Not in MediaStore yet, but the file exists. Let's add it.
                final ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, targetFileName);
                // Only the path is supplied; the returned URI names the new row.
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                // File does not exist.
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * With isWallpaper the copy is named "wallpaper" plus the source extension, e.g. "a.jpg"
     * becomes "wallpaper.jpg". A failed copy is deleted and reported, and the URI is still returned.
     */
    private Uri buildWallpaperUri(int id, boolean isWallpaper) {
        String assetPath = getAssetPath(id);
        if (assetPath != "") {
            // The asset path is parsed only to take its last segment as the source file name.
            Uri srcUri = Uri.parse(assetPath);
            if (srcUri != null) {
                String baseFilename = "";
                String ext = "";
                String dirName = "";
                File targetDir = null;
                String srcFilename = srcUri.getLastPathSegment();
                // The extension keeps its dot, e.g. "a.jpg" gives ".jpg".
                ext = srcFilename.substring(srcFilename.lastIndexOf("."));
                if (isWallpaper) {
                    if (srcFilename == null || "".equals(srcFilename)) {
                        baseFilename = "wallpaper";
                        ext = ".jpg";
                    } else {
                        baseFilename = "wallpaper";
                        ext = srcFilename.substring(srcFilename.lastIndexOf("."));
                    }
                } else {
                    if (srcFilename == null || "".equals(srcFilename)) {
                        baseFilename = "image";
                        ext = ".jpg";
                    } else {
                        baseFilename = srcFilename;
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // A fixed subfolder of the public Pictures directory on Froyo and later, and a
                    // folder built by hand under external storage on older versions.
                    targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Sports Wallpaper");
                } else {
                    targetDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Sports Wallpaper");
                }

                if (!targetDir.exists()) {
                    // mkdirs also creates any missing parent folders.
                    targetDir.mkdirs();
                }
                dirName = targetDir.getAbsolutePath();
                if (dirName != null) {
                    dirName = buildUniqueFileUri(dirName, baseFilename, ext);
                }
                final Uri dst_uri = dirName != null ? Uri.parse(dirName) : null;
                File targetImageFile = dst_uri != null ? new File(dst_uri.getPath()) : null;
                if (targetImageFile != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), targetImageFile);
                        // Asks the media scanner to index the new file so galleries and MediaStore
                        // can list it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dst_uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes a partial copy, so it is neither indexed nor offered to the chooser.
                        targetImageFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return dst_uri;
            }
        }
        return null;
    }

    private static String buildUniqueFileUri(String dirName, String baseFilename, String ext) {
        String fileTitle = baseFilename + ext;
        File newFile = new File(dirName, fileTitle);
        int count = 0;
        while (newFile.exists()) {
            count++;
            fileTitle = baseFilename + String.valueOf(count) + ext;
            newFile = new File(dirName, fileTitle);
        }
        return "file://" + dirName + File.separator + fileTitle;
    }

    /**
     * Copies the asset's bytes into the target file in 8 KB chunks, logs any IOException and
     * rethrows it so the caller can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFile, File targetImageFile) throws IOException {

        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];

            in = new BufferedInputStream(assetFile.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetImageFile));

            int read;
            // read returns -1 at the end of the stream, and only the bytes actually read are
            // written.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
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
                    // Closing the buffered output flushes its last bytes to the file; without it
                    // the copy could be cut short.
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        Class detailClass = null;
        try {
            // Loaded by name; if the class is absent the tap does nothing.
            String className = "com.ZenraRel.bullandro.Gallery185411_Content";
            detailClass = Class.forName(className);
            Intent i = new Intent(this, detailClass);
            // Brings an existing detail screen to the top instead of stacking another.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen reads the starting photo from "index_position".
            i.putExtra("index_position", position);
            ActivityLauncher.start(this, i);
        } catch (ClassNotFoundException e) {
            // The detail activity is missing; nothing to open.
        }
    }

    /** Confirms a wallpaper that this activity has set. */
    final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a wallpaper change started by a direct set from this activity is confirmed;
            // other changes are ignored.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Lists one grid cell per name in the photo_index_files array and fills each cell from the
     * thumbnail cache, or through an ImageLoadTask when the image is not cached yet.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailAdapter.ThumbnailHolder(view, thumbnailWidth, clickListener);
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ThumbnailAdapter.ThumbnailHolder itemHolder = (ThumbnailAdapter.ThumbnailHolder) holder;
            if (itemHolder != null) {
                if (itemHolder.thumbnail != null) {

                    // The same asset folder that getAssetPath uses for the full photos.
                    String assetPath = "Gallery185411/gallery_0/" + fileNames[position];
                    ImageLoadTask task = new ImageLoadTask(itemHolder.thumbnail, assetPath);
                    // The tag holds the path this view is waiting for; it is cleared below once a
                    // cached image fills the view at once.
                    itemHolder.thumbnail.setTag(assetPath);
                    // A non-null result is already cached and is shown right away.
                    BitmapDrawable cachedImage = thumbnailCache.getDrawable(assetPath, task);
                    if (cachedImage != null) {
                        itemHolder.thumbnail.setImageDrawable(cachedImage);
                        itemHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final int getItemCount() {
            // One item per thumbnail name; positions index this array.
            return fileNames.length;
        }

        private int thumbnailWidth;

        int photoResId = R.array.Gallery185411_photo_index_files;
        private ThumbnailCache thumbnailCache = null;
        Resources resources;
        String[] fileNames;

        private ItemClickListener clickListener;

        public ThumbnailAdapter(Context context, int columnWidth, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            thumbnailCache = ThumbnailCache.getInstance(context);
            resources = context.getResources();
            fileNames = resources.getStringArray(photoResId);
            thumbnailWidth = columnWidth;
            clickListener = listener;
        }

        /**
         * Sizes the thumbnail as a square of the column width, sends taps to the click listener
         * and builds the long-press menu for its position.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            private ItemClickListener clickListener;

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition can be -1 (NO_POSITION) while the list is changing, and
                    // that value is passed on as is.
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    int group = 1;
                    int order = 0;
                    int titleId = R.string.photo_context_menu_wallpaper;
                    // The item ID is the position, read back in onContextItemSelected; group 1
                    // marks the wallpaper action.
                    menu.add(group, position, order, titleId);
                }
                if (canShare) {
                    int group = 3;
                    int order = 0;
                    int titleId = R.string.photo_context_menu_share;
                    // Group 3 marks the share action.
                    menu.add(group, position, order, titleId);
                }
            }

            public ThumbnailHolder(View itemView, int columnWidth, ItemClickListener listener) {
                super(itemView);
                clickListener = listener;
                itemView.setOnClickListener(this);
                // With both actions off, no menu is registered and a long press shows nothing.
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Width and height are both columnWidth, so every cell is square.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, columnWidth));
                }
            }
        }
    }
}
