/*
 * The static getter and the instance setter share one static preference handle that only the
 * constructor assigns, so a SPUtils must be built before GetBoolean is called; unset keys read as
 * false.
 */
package com.zalvira.dialog.tool.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvira.dialog.App;

/**
 * Reads and writes switches in the app-wide preferences.
 */
public final class SPUtils {
    private static SharedPreferences sp;

    public SPUtils(Context context) {
        sp = App.pref();
    }

    public static boolean GetBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void PutBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
