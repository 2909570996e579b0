/*
 * Test helpers over Robolectric. install adds a fake package to the shadow package manager, and
 * launch starts MainActivity with the AsyncTask executor run inline and the main looper drained.
 * rows and row bind list positions through the adapter. Every launched controller is kept, so that
 * closeAll can take those screens to destroyed after each test; tests that need to hold back
 * loading replace the executor again after launch.
 */
package com.zalvira.dialog;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalvira.dialog.task.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The device side of the tests and of the start: installed apps, the launcher, the list's rows.
 */
public final class Device {
    /**
     * The list is static, so it spans tests until closeAll empties it.
     */
    private static final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    public static void install(String packageName, String label, boolean system) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        // nonLocalizedLabel is what loadLabel returns, so this label shows as the app's name.
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageInfo.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
    }

    /**
     * Starts MainActivity as the launcher does, with list loading run in line.
     */
    public static ActivityController<MainActivity> launch() {
        // The executor is set before setup, so the loading started during creation finishes within
        // this call.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Runs anything the screen posted to the main looper, such as work that follows the inline
        // loading.
        idle();
        launched.add(controller);
        return controller;
    }

    /**
     * Ends the main screens a test opened, so that they leave EventBus's default bus.
     */
    public static void closeAll() {
        for (ActivityController<MainActivity> controller : launched) {
            // Going through pause and stop before destroy follows the real lifecycle order.
            controller.pause().stop().destroy();
        }
        launched.clear();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The list's rows as "title | content", bound through its adapter.
     */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // getItemCount reads the adapter's current, possibly filtered, count, so the rows reflect
        // any active search.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            rows.add(((TextView) row.findViewById(R.id.title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.content)).getText());
        }
        return rows;
    }

    /**
     * The list's row at the position, bound through its adapter as the list binds it.
     */
    public static View row(RecyclerView list, int position) {
        // A fresh holder is made for each call, so the row does not depend on the RecyclerView
        // having laid itself out.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }
}
