/*
 * Robolectric tests that drive the gallery as a user would: starting from the launcher intent,
 * tapping and long-pressing grid entries, picking context-menu items, and checking the grid, the
 * photo screen, sharing and setting the wallpaper. The helpers chain together: startFromLauncher
 * builds the index screen, entry finds a grid child, openMenu long-presses it, and choose taps a
 * menu row. loadedImage waits for a background decode so the result can be compared with the
 * asset. Before each test a SQLite-backed media table is registered under MediaStore's authority,
 * so the wallpaper flow can look up and insert rows by file path.
 */
package com.ZenraRel.bullandro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class Gallery185411Test {

    /**
     * Asset folder of the gallery's photos; ProvidersTest imports it too.
     */
    static final String PHOTOS = "Gallery185411/gallery_0/";
    /**
     * WALLPAPER and SHARE are row positions in the long-press menu's list, as
     * longPressOpensPhotoMenu checks: row 0 is the wallpaper item and row 1 is share.
     */
    static final int WALLPAPER = 0;
    static final int SHARE = 1;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void useLegacyMediaStore() {
        // Registering before each test gives every test a fresh provider. Its rows accept a _data
        // path, which the wallpaper tests need to seed rows and to read them back.
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Starts the activity that the manifest names as launcher, as Android does. */
    private static Gallery185411 startFromLauncher() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the activity that the manifest marks as launcher. The
        // cast below fails with ClassCastException if that is not Gallery185411.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume to visible, so the grid has
        // laid out its children before a test touches them.
        return (Gallery185411) Robolectric.buildActivity(launcher, launch).setup().get();
    }

    private static View entry(Gallery185411 index, int position) {
        // getChildAt counts laid-out children only, so a position matches an adapter position only
        // while every entry is on screen. startOpensIndexWithLoadedThumbnails checks that by
        // comparing the child count with the array length.
        return ((RecyclerView) index.findViewById(R.id.recycler)).getChildAt(position);
    }

    /** Long-presses a grid entry: the context menu opens as a dialog listing its items. */
    private static ListView openMenu(Gallery185411 index, int position) {
        entry(index, position).performLongClick();
        // The cast expects the context menu to be shown as an AlertDialog, whose list view holds
        // the menu items in order.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static void choose(Gallery185411 index, int position, int menuItem) {
        // For example, SHARE taps list row 1 of the menu opened on that entry.
        shadowOf(openMenu(index, position)).performItemClick(menuItem);
    }

    /** Runs the main looper until the background load has set the view's image. */
    private static Bitmap loadedImage(ImageView view) throws InterruptedException {
        // Tries at most 500 times with 10 ms sleeps, about five seconds in all. The sleep gives
        // the background decode time to finish, and idling runs the onPostExecute that sets the
        // drawable. If the image never arrives, getBitmap below throws NullPointerException.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private Bitmap asset(String name) throws IOException {
        // Decoded fresh from the assets so that sameAs can compare pixels with what a view shows.
        return BitmapFactory.decodeStream(app.getAssets().open(PHOTOS + name));
    }

    private File wallpaperCopy(String name) {
        // The folder and file names the wallpaper action is expected to write, under the public
        // Pictures folder.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Sports Wallpaper/" + name);
    }

    @Test
    public void startOpensIndexWithLoadedThumbnails() throws Exception {
        Gallery185411 index = startFromLauncher();
        CharSequence title = index.getSupportActionBar().getTitle();
        assertEquals(app.getString(R.string.Gallery185411_activity_title), title);

        // The grid shows the photo_index_files thumbnails; the photo screen uses a separate array.
        String[] thumbnails = app.getResources().getStringArray(R.array.Gallery185411_photo_index_files);
        RecyclerView recycler = index.findViewById(R.id.recycler);
        assertEquals(thumbnails.length, recycler.getChildCount());
        for (int i = 0; i < thumbnails.length; i++) {
            // The assertion message names the thumbnail whose pixels differ.
            assertTrue(thumbnails[i], loadedImage(entry(index, i).findViewById(R.id.thumbnail)).sameAs(asset(thumbnails[i])));
        }
        System.out.println("Started " + index.getClass().getSimpleName() + ": toolbar \"" + title + "\", "
                + thumbnails.length + " thumbnails loaded");
    }

    @Test
    public void loadedImageGoesOnlyToViewStillWaitingForIt() throws Exception {
        String photo = PHOTOS + "photo_3.jpg";
        // This view's tag names a different asset, as a recycled view's would, so the task loading
        // photo_3 must leave it empty.
        ImageView recycled = new ImageView(app);
        recycled.setTag(PHOTOS + "photo_1.jpg");
        new ImageLoadTask(recycled, photo).execute();
        ImageView waiting = new ImageView(app);
        waiting.setTag(photo);
        new ImageLoadTask(waiting, photo).execute();

        // The view still tagged with photo_3 gets the image. Only after that is the other view
        // checked.
        assertTrue(loadedImage(waiting).sameAs(asset("photo_3.jpg")));
        assertNull(recycled.getDrawable());
    }

    @Test
    public void longPressOpensPhotoMenu() throws Exception {
        ListView menu = openMenu(startFromLauncher(), 2);

        assertEquals(app.getString(R.string.photo_context_menu_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        MenuItem wallpaper = (MenuItem) menu.getAdapter().getItem(WALLPAPER);
        MenuItem share = (MenuItem) menu.getAdapter().getItem(SHARE);
        assertEquals(app.getString(R.string.photo_context_menu_wallpaper), wallpaper.getTitle());
        // Group and item ids are checked as the menu declares them; share's item id is 2.
        assertEquals(1, wallpaper.getGroupId());
        assertEquals(app.getString(R.string.photo_context_menu_share), share.getTitle());
        assertEquals(3, share.getGroupId());
        assertEquals(2, share.getItemId());
    }

    @Test
    public void tapOpensThatPhoto() throws Exception {
        Gallery185411 index = startFromLauncher();
        // Tapping entry 1 must start the photo screen with index_position 1.
        entry(index, 1).performClick();

        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery185411_Content.class.getName(), started.getComponent().getClassName());
        // The -1 default makes a missing extra fail here rather than quietly read as 0.
        assertEquals(1, started.getIntExtra("index_position", -1));
        // The started intent is replayed into a real photo screen so its image load can be checked
        // end to end.
        Activity photoScreen = Robolectric.buildActivity(Gallery185411_Content.class, started).setup().get();
        Bitmap shown = loadedImage(photoScreen.findViewById(R.id.photo));
        assertTrue(shown.sameAs(asset("photo_2.jpg")));
    }

    @Test
    public void shareSendsPhotoContentUri() throws Exception {
        Gallery185411 index = startFromLauncher();
        // Entry 0 shows photo_1.jpg, so the shared stream must be the asset provider's URI with
        // that asset path appended.
        choose(index, 0, SHARE);

        Intent chooser = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.parse("content://com.ZenraRel.bullandro.provider.FileAssetProvider/" + PHOTOS + "photo_1.jpg"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void wallpaperCopiesPhotoAndStartsChooser() throws Exception {
        // Granting the permission up front keeps the prompt out of this flow;
        // wallpaperAsksForStoragePermissionFirst covers the prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File copy = wallpaperCopy("wallpaper.jpg");
        // Indexed already, as by an earlier media scan: the row is found, not inserted again.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, copy.getAbsolutePath());
        // Pre-seeds a row for the path the first copy will take, so the chooser must carry this
        // exact URI instead of a newly inserted one.
        Uri indexed = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        Gallery185411 index = startFromLauncher();
        choose(index, 1, WALLPAPER);

        // Entry 1 is photo_2.jpg; the copy must match its bytes exactly.
        assertArrayEquals(app.getAssets().open(PHOTOS + "photo_2.jpg").readAllBytes(), Files.readAllBytes(copy.toPath()));
        // The first broadcast must be a media scan of the copy's path.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(copy.getPath(), scan.getData().getPath());
        Intent chooser = shadowOf(index).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(indexed, attach.getData());

        // Choosing again while wallpaper.jpg exists writes wallpaper1.jpg. That path has no row
        // yet, so the URI comes from an insert, and looking up its _id must give back the new
        // file's path.
        choose(index, 1, WALLPAPER);
        Uri inserted = shadowOf(index).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData();
        Cursor found = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                "_id=?", new String[] {inserted.getLastPathSegment()}, null);
        assertTrue(found.moveToFirst());
        assertEquals(wallpaperCopy("wallpaper1.jpg").getAbsolutePath(),
                found.getString(found.getColumnIndex(MediaStore.Images.Media.DATA)));
    }

    @Test
    public void wallpaperAsksForStoragePermissionFirst() throws Exception {
        Gallery185411 index = startFromLauncher();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Asked at once; a denial does nothing, a grant goes on to the copy and the chooser.
        choose(index, 0, WALLPAPER);
        // The test expects request code 2 for this permission request.
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
        // Removes the prompt activity that Robolectric starts, so the next check sees only what
        // the app itself starts.
        shadowOf(index).getNextStartedActivity(); // Robolectric's permission prompt
        index.onRequestPermissionsResult(2, storage, new int[] {PackageManager.PERMISSION_DENIED});
        // After a denial there is no chooser and no copy.
        assertNull(shadowOf(index).getNextStartedActivity());
        assertFalse(wallpaperCopy("wallpaper.jpg").exists());
        // The permission is granted in the shadow before the grant is reported, so the write that
        // follows the granted result is allowed.
        shadowOf(app).grantPermissions(storage);
        index.onRequestPermissionsResult(2, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(wallpaperCopy("wallpaper.jpg").exists());
        assertNotNull(shadowOf(index).getNextStartedActivity());
    }

    @Test
    public void wallpaperRationaleRequestsOnlyOnPositiveButton() throws Exception {
        // With the rationale flag set, choosing the wallpaper item must first show an explanation
        // dialog instead of requesting at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Gallery185411 index = startFromLauncher();

        choose(index, 0, WALLPAPER);
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText());
        ((android.support.v7.app.AlertDialog) rationale).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // Idling runs the click handling the dialog posted, so a request it made would already be
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(index).getLastRequestedPermission());

        choose(index, 0, WALLPAPER);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the positive button leads to the permission request, with request code 2.
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutChooserAppWallpaperIsSetHereAndConfirmedOnce() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when no
        // activity resolves the intent, so no app can take the chooser.
        shadowOf(app).checkActivities(true);
        Gallery185411 index = startFromLauncher();
        Intent changed = new Intent(Intent.ACTION_WALLPAPER_CHANGED);

        app.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        // A wallpaper change that the app did not start shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        // Entry 2 is photo_3.jpg, which must end up as the system wallpaper in WallpaperManager's
        // shadow.
        choose(index, 2, WALLPAPER);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertTrue(wallpaper.sameAs(asset("photo_3.jpg")));
        app.sendBroadcast(changed);
        app.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        // Two change broadcasts after one set show a single toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutChooserAppExternalHandlerTakesOver() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).checkActivities(true);
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "wallpaper.handler";
        handler.activityInfo.name = "wallpaper.handler.SetWallpaper";
        // Registers an activity for ACTION_SET_WALLPAPER, so WallpaperSupport.hasExternalHandler
        // reports true.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), handler);
        Gallery185411 index = startFromLauncher();

        choose(index, 0, WALLPAPER);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(index).getNextStartedActivity().getAction());
        // The app hands over to that handler and sets no wallpaper itself.
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }
}
