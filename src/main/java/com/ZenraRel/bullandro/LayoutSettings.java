package com.ZenraRel.bullandro;

import android.content.Context;
import android.preference.PreferenceManager;

/** Layout settings kept in the app's preferences. */
public class LayoutSettings {

    /** The stored position in the photo index; 0 when none is stored. */
    public static int getIndexPosition(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("index_position", 0);
    }
}
