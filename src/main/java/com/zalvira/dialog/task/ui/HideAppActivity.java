/*
 * Lets the user pick a set of installed packages and saves it as a string set under
 * "hide_multi_app_select" in a preferences file named after the package passed in the launching
 * intent. onCreate loads the saved set, then refreshApps clears the shared appList and starts a
 * PrepareAppsAdapter load. That load shows a progress dialog, fills and sorts appList from the
 * PackageManager in the background, then builds a new adapter with click and search handling. A
 * click toggles that package in the set, commits it, and on success reloads the whole list so each
 * row's priority matches the new selection.
 */
package com.zalvira.dialog.task.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.zalvira.dialog.App;
import com.zalvira.dialog.R;
import com.zalvira.dialog.tool.comparator.ActivityListComparator;
import com.zalvira.dialog.tool.listview.activitylist.ActivityItemInfo;
import com.zalvira.dialog.tool.listview.activitylist.ActivityListAdapter;
import com.zalvira.dialog.tool.listview.activitylist.OnItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import louis.baseapplication.BaseAct;

public class HideAppActivity extends BaseAct {

    /**
     * Replaced by a new adapter at the end of every load; the search listener filters whichever
     * adapter is current.
     */
    ActivityListAdapter<ActivityItemInfo> mAdapter;
    /**
     * A mutable copy of the stored set, because the set returned by getStringSet must not be
     * modified in place; clicks edit this copy and write it back.
     */
    Set<String> mSelectAppList;
    /**
     * Preferences file named after the target package; opened once in onCreate and written on
     * every row click.
     */
    SharedPreferences prefs;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * 应用列表
     */
    private List<ActivityItemInfo> appList = new ArrayList<>();
    /**
     * 包名
     */
    private String mPackageName;
    /**
     * Shared by all loads: each onPreExecute replaces it, and onDestroy dismisses the last one if
     * it is still showing.
     */
    private ProgressDialog dialog;
    /*
     * 过滤
     */
    String nameFilter;

    /**
     * The package name travels under the extra "PACKAGE_NAME", which onCreate reads back.
     */
    public static void start(Context context, String packageName) {
        Intent starter = new Intent(context, HideAppActivity.class);
        starter.putExtra("PACKAGE_NAME", packageName);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.activity_activitylist);
        Intent intent = getIntent();
        if (intent != null) {
            mPackageName = intent.getStringExtra("PACKAGE_NAME");
        }

        // For a missing or empty name, dig is shown with the message, and onCreate then goes on to
        // open preferences and load the list.
        if (TextUtils.isEmpty(mPackageName)) {
            dig("包名未指定");
        }
        prefs = getSharedPreferences(mPackageName, Context.MODE_WORLD_READABLE);
        mSelectAppList = new HashSet<>(prefs.getStringSet("hide_multi_app_select", new HashSet<String>()));
        recyclerView = findViewById(R.id.lst_activity);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        refreshApps();
    }

    /**
     * The clear is needed because doInBackground rebuilds only an empty list; without it a reload
     * would keep the old priorities and order.
     */
    final void refreshApps() {
        appList.clear();
        new PrepareAppsAdapter().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        // The home button triggers onBackPressed, and the item still goes on to super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a still-open progress dialog from outliving its activity's window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    private final class PrepareAppsAdapter extends AsyncTask<Void, Void, Void> {
        @Override
        protected final void onPreExecute() {
            dialog = new ProgressDialog(HideAppActivity.this);
            dialog.setMessage(getString(R.string.app_loading));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            // If show throws, the error is swallowed and the load goes on without a visible
            // dialog.
            try {
                dialog.show();
            } catch (Throwable e) {
                //ignore
            }
        }

        @Override
        protected final void onPostExecute(Void aVoid) {
            mAdapter = new ActivityListAdapter<>();
            mAdapter.appendList(appList);
            mAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view) {
                    // The text of the row's content view is the key that gets toggled, so the
                    // selection stores whatever that view shows.
                    final String selPackage = ((TextView) view.findViewById(R.id.content)).getText().toString();
                    if (mSelectAppList.contains(selPackage)) {
                        mSelectAppList.remove(selPackage);
                    } else {
                        mSelectAppList.add(selPackage);
                    }
                    // commit is synchronous and returns false on failure; in that case the
                    // in-memory set keeps the change and the list is not reloaded.
                    if (prefs.edit().putStringSet("hide_multi_app_select", mSelectAppList).commit()) {
                        refreshApps();
                    }
                }
            });
            recyclerView.setAdapter(mAdapter);
            // Re-applies the current search text so a reload after a click keeps the user's
            // filter.
            mAdapter.getFilter().filter(nameFilter);
            final SearchView search = findViewById(R.id.search_activity);
            search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    nameFilter = query;
                    mAdapter.getFilter().filter(nameFilter);
                    search.clearFocus();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    nameFilter = newText;
                    mAdapter.getFilter().filter(nameFilter);
                    return false;
                }
            });
            try {
                dialog.dismiss();
            } catch (Exception ignore) {
            }
        }

        @Override
        protected final Void doInBackground(Void... nothing) {
            // Always true after refreshApps, since it clears the list before starting the load.
            if (appList.size() == 0) {
                appList.clear();
                PackageManager pm = getPackageManager();
                List<PackageInfo> apps = getPackageManager().getInstalledPackages(
                        PackageManager.GET_PERMISSIONS);
                // Max is the package count and progress starts at 0, so the last step sets size
                // minus 1.
                dialog.setMax(apps.size());
                int progress = 0;
                for (PackageInfo app : apps) {
                    dialog.setProgress(progress++);
                    ApplicationInfo appInfo = app.applicationInfo;
                    if (appInfo != null) {
                        String name = appInfo.loadLabel(pm).toString();
                        String packageName = appInfo.packageName;
                        boolean checked = false;
                        // Linear scan over the selection; it stops at the first match, so checked
                        // is true only when the package is in the set.
                        for (String s : mSelectAppList){
                            checked = TextUtils.equals(packageName, s);
                            if (checked) {
                                break;
                            }
                        }
                        boolean isUser = !App.isSystemApp(packageName);
                        // A selected package gets 10000 even when it is a system app, an
                        // unselected user app gets 9000, and an unselected system app gets 0.
                        int priority = checked ? 10000 : (isUser ? 9000 : 0);
                        appList.add(new ActivityItemInfo(
                                name, packageName, packageName,
                                priority, isUser));
                    }
                }
                // Sorted in place before onPostExecute hands the list to the new adapter.
                Collections.sort(appList, ActivityListComparator.getInstance());
            }
            return null;
        }
    }
}
