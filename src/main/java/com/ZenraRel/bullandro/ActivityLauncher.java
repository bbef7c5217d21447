/*
 * Hands the intent straight to the activity's startActivity, adding no flags or checks.
 */
package com.ZenraRel.bullandro;

import android.app.Activity;
import android.content.Intent;

/** Starts the app's screens. */
public class ActivityLauncher {

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
