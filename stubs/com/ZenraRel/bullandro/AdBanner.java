package com.ZenraRel.bullandro;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which this project does not rebuild: it is handed the screen's ad
 * area and shows no ad in it.
 */
public class AdBanner {

    public static void load(Activity activity, LinearLayout adLayout) {
    }
}
