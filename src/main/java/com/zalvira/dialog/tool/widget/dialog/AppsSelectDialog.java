/*
 * Builds a dialog for picking an installed app whose preference file, opened through this app's
 * context, already holds settings, and passes the pick to an OnAppSelectListener. The constructor
 * inflates the list and search views, creates the AlertDialog without showing it, and starts
 * PrepareAppsAdapter. That task shows a progress dialog and scans installed packages in the
 * background, keeping and sorting the qualifying ones in appList. Back on the UI thread it
 * attaches a filterable adapter, wires the search box to it and shows the dialog. If no app
 * qualified, it shows a toast instead.
 */
package com.zalvira.dialog.tool.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;

import com.zalvira.dialog.App;
import com.zalvira.dialog.R;
import com.zalvira.dialog.tool.comparator.AppListComparator;
import com.zalvira.dialog.tool.listview.AppListAdapter;
import com.zalvira.dialog.tool.listview.OnItemClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppsSelectDialog {
    /**
     * Current search text; it stays null until the user types into the search view.
     */
    String nameFilter;
    /**
     * The host activity, read through get() to inflate views, query packages and open preferences.
     */
    private WeakReference<Activity> contextRefer;
    SearchView searchView;
    private View mView;
    private AlertDialog.Builder builder;
    AlertDialog alertDialog;
    private LinearLayoutManager layoutManager;
    /**
     * Apps whose same-named preference file holds at least one key; the background task fills and
     * sorts this list once.
     */
    ArrayList<ApplicationInfo> appList = new ArrayList<>();
    private ArrayList<ApplicationInfo> filteredAppList = new ArrayList<>();
    private RecyclerView appListView;
    OnAppSelectListener onAppSelectListener;
    AppListAdapter<ApplicationInfo> mAdapter;


    public interface OnAppSelectListener {
        void onSelected(ApplicationInfo appInfo);
    }

    public AppsSelectDialog(Activity context, OnAppSelectListener _onAppSelectListener) {
        onAppSelectListener = _onAppSelectListener;
        contextRefer = new WeakReference<>(context);
        builder = new AlertDialog.Builder(context);
        mView = contextRefer.get().getLayoutInflater().inflate(R.layout.main_setting, null);
        appListView = mView.findViewById(R.id.lst_activity);
        searchView = mView.findViewById(R.id.search_activity);
        appListView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(contextRefer.get());
        appListView.setLayoutManager(layoutManager);
        builder.setView(mView);
        builder.setTitle(R.string.select_app_import_setting);
        alertDialog = builder.create();
        // The dialog is shown only from onPostExecute, and only if at least one app was found.
        new PrepareAppsAdapter().execute();
    }

    private final class PrepareAppsAdapter extends AsyncTask
    {
        ProgressDialog dialog;

        @Override
        protected final void onPreExecute() {
            dialog = new ProgressDialog(contextRefer.get());
            dialog.setMessage(contextRefer.get().getString(R.string.app_loading));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Scanning is skipped when the list already has entries.
            if (appList.size() == 0) {
                appList.clear();
                PackageManager pm = contextRefer.get().getPackageManager();
                // Starts at 1, so the last package sets progress equal to the max.
                int cnt = 1;
                List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
                // Progress counts every installed package, so the bar's max is that count.
                dialog.setMax(packages.size());
                for (PackageInfo packageInfo : packages) {
                    dialog.setProgress(cnt++);
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    if (appInfo != null) {
                        // Overwrites the name field with the visible label, so any later code that
                        // reads name sees the label.
                        appInfo.name = appInfo.loadLabel(pm).toString();
                        if (appInfo.metaData == null) {
                            // Ensures that every app kept in the list has a non-null metaData
                            // bundle.
                            appInfo.metaData = new Bundle();
                        }
                        // Opens a preference file named after the scanned package. The app is kept
                        // only if that file already holds at least one key.
                        SharedPreferences sharedPreferences = contextRefer.get().getSharedPreferences(appInfo.packageName, Context.MODE_WORLD_READABLE);
                        if (sharedPreferences.getAll().keySet().size() > 0) {
                            appList.add(appInfo);
                        }
                    }
                }
                if (appList.size() > 0) {
                    // After the scan, the max is reset to the number of apps kept.
                    dialog.setMax(appList.size());
                    Collections.sort(appList, AppListComparator.getInstance());
                }
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Any exception from dismissing the progress dialog is ignored, so the rest of this
            // method still runs.
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
            if (appList.size() > 0) {
                mAdapter = new AppListAdapter<>();
                mAdapter.appendList(appList);
                mAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (onAppSelectListener != null) {
                            // The position the adapter reports is used directly as an index into
                            // appList.
                            onAppSelectListener.onSelected(appList.get(position));
                        }
                        // The selection dialog closes after every pick, whether or not a listener
                        // is set.
                        alertDialog.dismiss();
                    }
                });
                appListView.setAdapter(mAdapter);
                // nameFilter is still null here, because the query listener is attached only
                // below.
                mAdapter.getFilter().filter(nameFilter);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    public boolean onQueryTextSubmit(String query) {
                        nameFilter = query;
                        mAdapter.getFilter().filter(nameFilter);
                        // A submit also clears focus from the search field; returning false keeps
                        // the SearchView's default handling.
                        searchView.clearFocus();
                        return false;
                    }

                    public boolean onQueryTextChange(String newText) {
                        nameFilter = newText;
                        // Filters on every keystroke, so the list narrows as the query is typed.
                        mAdapter.getFilter().filter(nameFilter);
                        return false;
                    }
                });
                alertDialog.show();
            } else {
                // Reached when no installed app had a non-empty preference file, and the selection
                // dialog is never shown.
                App.toast("没有找到已设置的应用");
            }
        }
    }

}
