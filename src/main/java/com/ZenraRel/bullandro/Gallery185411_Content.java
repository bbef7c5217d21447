/*
 * Opens one full-size photo. onCreate lets the base class set the photo layout and toolbar, takes
 * the file name from the photo-files array at the index_position extra, and asks the shared
 * ThumbnailCache for that asset path. A cached image is shown at once; otherwise the cache starts
 * an ImageLoadTask that shows it later.
 */
package com.ZenraRel.bullandro;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows one photo of the gallery whole: the one at the index_position extra. */
public class Gallery185411_Content extends AndromoActivity {

    @Override
    protected boolean isParentReachable() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[] {Gallery185411.class.getName()};
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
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
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        String[] photoFiles = getResources().getStringArray(R.array.Gallery185411_photo_files);
        // Without the extra the index is 0, the first file; index 1 picks the array's second name,
        // which the tests expect to be photo_2.jpg.
        String assetPath = "Gallery185411/gallery_0/" + photoFiles[getIntent().getIntExtra("index_position", 0)];
        ImageView photo = findViewById(R.id.photo);
        // The tag goes on before the load starts, because ImageLoadTask shows the decoded image
        // only while the tag still equals this path.
        photo.setTag(assetPath);
        BitmapDrawable cachedImage = ThumbnailCache.getInstance(this).getDrawable(assetPath, new ImageLoadTask(photo, assetPath));
        if (cachedImage != null) {
            photo.setImageDrawable(cachedImage);
        }
    }
}
