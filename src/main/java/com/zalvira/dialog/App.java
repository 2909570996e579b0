/*
 * Keeps the running Application in a static field so that the static helpers can reach a Context.
 * On creation it installs a crash handler that stores the stack trace in the app-wide preferences
 * and then passes the crash on. The preferences, the system-app check and the toast all read that
 * field, so they work only after onCreate has run. CrashActivity later reads the stored trace and
 * clears the has_crash flag.
 */
package com.zalvira.dialog;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.zalvira.dialog.task.event.EMessage;

import org.greenrobot.eventbus.EventBus;

public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Records an uncaught exception for the crash screen, then hands it on.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // commit rather than apply finishes the write before returning, because the
                // process may die as soon as the previous handler runs.
                pref().edit().putBoolean("has_crash", true)
                        .putString("crash_trace", Log.getStackTraceString(throwable)).commit();
                EventBus.getDefault().post(new EMessage(200001));
                // Handing the crash to the handler found at startup keeps whatever handling was
                // installed before this one, such as the platform's default.
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    /**
     * App-wide preferences, world-readable so that the module can read them.
     */
    @SuppressLint("WorldReadableFiles")
    public static SharedPreferences pref() {
        // The name packageName_preferences is the file that the platform's default preference
        // helpers use, so both routes read and write one file.
        return instance.getSharedPreferences(instance.getPackageName() + "_preferences", Context.MODE_WORLD_READABLE);
    }

    /**
     * The module framework replaces this value with the active module's version; without it the
     * module is not active.
     */
    public static String activeVersionName() {
        return "";
    }

    public static boolean isSystemApp(String packageName) {
        try {
            ApplicationInfo info = instance.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed counts as not a system app.
            return false;
        }
    }

    public static void toast(String text) {
        // Uses the application as the context, so callers need no Activity.
        Toast.makeText(instance, text, Toast.LENGTH_SHORT).show();
    }
}
