package com.ZenraRel.bullandro;

/** Switches for the app's optional features. */
public class FeatureFlags {

    /** This app may set the system wallpaper. */
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
