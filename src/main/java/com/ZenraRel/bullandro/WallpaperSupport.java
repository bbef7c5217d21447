package com.ZenraRel.bullandro;

import android.app.Activity;
import android.content.Intent;

/** Ways to set the wallpaper besides the ACTION_ATTACH_DATA chooser. */
public class WallpaperSupport {

    /** Consulted below API level 9 only, where the wallpaper is set directly from the asset. */
    public static boolean useChooser() {
        return false;
    }

    /** Whether an installed app takes the system's set-wallpaper intent. */
    public static boolean hasExternalHandler() {
        return !AndromoApplication.getAppContext().getPackageManager()
                .queryIntentActivities(new Intent(Intent.ACTION_SET_WALLPAPER), 0).isEmpty();
    }

    /** Hands the user over to the app that takes the set-wallpaper intent. */
    public static void openExternalHandler(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
