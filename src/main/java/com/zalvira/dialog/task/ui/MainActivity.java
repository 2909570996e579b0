/*
 * Main screen: three switches stored through SPUtils (module, icon, enhanced mode), a global
 * alert-close switch stored in App.pref(), an activation tip, and a searchable list of installed
 * apps. The switch state decides which view is shown: the settings area appears only when both the
 * module and enhanced-mode switches are on, and otherwise the about text is shown. refreshApps
 * gives a new list to a PrepareAppsAdapter, which loads packages in the background, marks
 * priorities in each ApplicationInfo's metaData, sorts them, and then installs a new adapter and
 * search listener. Tapping a row opens ExpandActivity for that package. EventBus messages update
 * the tip, reload the list or open CrashActivity.
 */
package com.zalvira.dialog.task.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import com.zalvira.dialog.App;
import com.zalvira.dialog.R;
import com.zalvira.dialog.task.event.EMessage;
import com.zalvira.dialog.tool.Go;
import com.zalvira.dialog.tool.common.AppUtils;
import com.zalvira.dialog.tool.common.SPUtils;
import com.zalvira.dialog.tool.common.T;
import com.zalvira.dialog.tool.comparator.AppListComparator;
import com.zalvira.dialog.tool.listview.AppListAdapter;
import com.zalvira.dialog.tool.listview.OnItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import louis.baseapplication.BaseAct;
import louis.baseapplication.tool.eventbus.EBusMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("WorldReadableFiles")
public class MainActivity extends BaseAct implements CompoundButton.OnCheckedChangeListener {
    AppListAdapter<ApplicationInfo> mAdapter;
    /**
     * Default used when "global_alert_close" has never been saved.
     */
    public static final Boolean DEF_GLOBAL_ALERT_CLOSE = false;
    public View mAppInfoLayout;//设置区域
    public TextView mAbout;//关于
    public Switch mGlobalAlertClose;
    private TextView activeTip;
    private SharedPreferences prefs;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * 应用列表
     */
    private ArrayList<ApplicationInfo> appList = new ArrayList<>();
    /**
     * 过滤后的应用列表
     */
    private ArrayList<ApplicationInfo> filteredAppList = new ArrayList<>();
    /**
     * 当前界面
     */
    private Activity mActivity;
    /*
     * 过滤
     */
    String nameFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mActivity = this;
        prefs = App.pref();

        // The title is the app name followed by this package's version name.
        setTitle(String.format("%s %s", getString(R.string.app_name), AppUtils.getVersionName(this, getPackageName())));
        super.onCreate(savedInstanceState);
        new SPUtils(getApplicationContext());
        // The icon state is re-applied from the stored switch on every creation, not only when the
        // switch is toggled.
        if (SPUtils.GetBoolean("switchIcon")) {
            AppUtils.HideApkIcon(mActivity);
        }
        else{
            AppUtils.ShowApkIcon(mActivity);
        }
        setContentView(R.layout.main);
        activeTip();
        recyclerView = findViewById(R.id.lst_activity);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        final Switch switchModule = findViewById(R.id.switch_module);
        final Switch switchIcon = findViewById(R.id.switch_icon);
        final Switch switchModEx = findViewById(R.id.switch_mode_ex);
        mAppInfoLayout = findViewById(R.id.layout_setting);
        mAbout = findViewById(R.id.textv_main_about);
        switchModule.setChecked(SPUtils.GetBoolean("switchModule"));
        switchIcon.setChecked(SPUtils.GetBoolean("switchIcon"));
        switchModEx.setChecked(SPUtils.GetBoolean("switchModEx"));
        mGlobalAlertClose = findViewById(R.id.switch_alert_close_global);
        // Unlike the other three switches, this one is stored in App.pref() and handled by the
        // activity's own onCheckedChanged.
        mGlobalAlertClose.setChecked(prefs.getBoolean("global_alert_close", DEF_GLOBAL_ALERT_CLOSE));
        mGlobalAlertClose.setOnCheckedChangeListener(this);
        // Both dependent switches can be used only while the module switch is on.
        switchModEx.setEnabled(switchModule.isChecked());
        mGlobalAlertClose.setEnabled(switchModule.isChecked());
        // The settings area is visible only when the module and enhanced-mode switches are both
        // on; every other combination shows the about text instead. The listener below repeats
        // this rule.
        if (switchModule.isChecked()) {
            if (switchModEx.isChecked()) {
                mAppInfoLayout.setVisibility(View.VISIBLE);
                mAbout.setVisibility(View.GONE);
            } else {
                mAppInfoLayout.setVisibility(View.GONE);
                mAbout.setVisibility(View.VISIBLE);
            }
        } else {
            mAppInfoLayout.setVisibility(View.GONE);
            mAbout.setVisibility(View.VISIBLE);
        }
        // One listener serves the three switches and tells them apart by object identity.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView == switchModule) {
                    // The toast says the change takes effect once the target app is restarted.
                    String string = "模块已" + (isChecked ? "启用" : "关闭") + ",重启目标应用后生效";
                    T.ShowToast(mActivity, string);
                    SPUtils spUtils = new SPUtils(mActivity);
                    spUtils.PutBoolean("switchModule", isChecked);
                    //noinspection ConstantConditions
                    switchModEx.setEnabled(isChecked);
                    //noinspection ConstantConditions
                    mGlobalAlertClose.setEnabled(isChecked);
                    // Turning the module back on restores the view that enhanced mode had, and
                    // turning it off always shows the about text.
                    if (isChecked) {
                        //noinspection ConstantConditions
                        if (switchModEx.isChecked()) {
                            mAppInfoLayout.setVisibility(View.VISIBLE);
                            mAbout.setVisibility(View.GONE);
                        } else {
                            mAppInfoLayout.setVisibility(View.GONE);
                            mAbout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mAppInfoLayout.setVisibility(View.GONE);
                        mAbout.setVisibility(View.VISIBLE);
                    }
                } else if (buttonView == switchIcon) {
                    String string = "应用图标已" + (isChecked ? "隐藏" : "显示");
                    T.ShowToast(mActivity,string);
                    // The icon is hidden or shown immediately, and the choice is then saved so
                    // onCreate can re-apply it.
                    if(isChecked) {
                        AppUtils.HideApkIcon(mActivity);
                    }
                    else{
                        AppUtils.ShowApkIcon(mActivity);
                    }
                    SPUtils spUtils = new SPUtils(mActivity);
                    spUtils.PutBoolean("switchIcon", isChecked);
                } else if (buttonView == switchModEx) {
                    String string = "增强模式已" + (isChecked ? "开启" : "关闭");
                    T.ShowToast(mActivity, string);
                    SPUtils spUtils = new SPUtils(getApplicationContext());
                    spUtils.PutBoolean("switchModEx", isChecked);
                    // This branch skips the module check; enhanced mode can be toggled by hand
                    // only while the module switch is on, because it is disabled otherwise.
                    mAppInfoLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    mAbout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                }
            }
        };
        switchIcon.setOnCheckedChangeListener(onCheckedChangeListener);
        switchModule.setOnCheckedChangeListener(onCheckedChangeListener);
        switchModEx.setOnCheckedChangeListener(onCheckedChangeListener);

        // The app list loads on every creation; the load's progress dialog is shown only in
        // enhanced mode.
        refreshApps();
        updateApp();
        /*
         * 自动备份
         */
        if (prefs.getBoolean("auto_backup", false)) {
            Go.go(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        // A stored crash flag opens the crash screen at startup.
        if (prefs.getBoolean("has_crash", false)) {
            CrashActivity.startMe(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshed on every start, so a change in activation state made while away shows on
        // return.
        activeTip();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEBusMessageEvent(EBusMessage msg) {
        // For code 10001, obj must be a Boolean that sets the tip's visibility, and it is applied
        // only while the active version differs from the literal one; code 10002 reloads the list.
        switch (msg.what) {
            case 10001:
                if (!TextUtils.equals(App.activeVersionName(), "0.1.1")) {
                    // The cast unboxes obj, so a non-Boolean or null value throws here.
                    activeTip.setVisibility(((boolean) msg.obj) ? View.VISIBLE : View.GONE);
                }
                break;
            case 10002:
                refreshApps();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEMessage(EMessage msg) {
        // Message id 200001 opens the crash screen, just as the stored crash flag does at startup.
        if (msg.msgId == 200001) {
            CrashActivity.startMe(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; anything else goes to super.
        switch (item.getItemId()) {
            case R.id.menu_about:
                startActivity(new Intent(this.getApplicationContext(),
                        AboutActivity.class));
                break;
            case R.id.menu_exit:
                finish();
                break;
            case R.id.menu_refresh:
                refreshApps();
                break;
            case R.id.menu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Update check: the app names no update source, so there is nothing to fetch or compare.
     */
    private void updateApp() {
    }

    private void refreshApps() {
        // Each load gets a new list, so a refresh never touches a list that is shown or still
        // being filled.
        appList = new ArrayList<>();
        new PrepareAppsAdapter().execute();
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A search key press that was not cancelled opens the search field when it is shown;
        // otherwise the key goes to default handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH
            && (event.getFlags() & KeyEvent.FLAG_CANCELED) == 0) {
            SearchView search = findViewById(R.id.search_activity);
            if(search.isShown()){
                search.setIconified(false);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // Only the global alert-close switch is registered with this listener, so other ids fall
        // through.
        if (id == R.id.switch_alert_close_global) {
            if (isChecked) {
                // Turning the switch on shows a warning under the key
                // "alert_close_global_warn_tip"; the new value is saved either way.
                nextNotTipDig("警告", "开启全局对话框可取消，可能会对某些机型造成影响,推荐在增强模式里单独对某一应用开启", "alert_close_global_warn_tip");
            }
            // apply writes asynchronously, so the value is in memory at once even if the disk
            // write is still pending.
            prefs.edit().putBoolean("global_alert_close", isChecked).apply();
        }
    }

    @SuppressLint("SetTextI18n")
    private void activeTip() {
        activeTip = findViewById(R.id.active_tip);
        // The tip is changed only when the active version differs from the literal one. An empty
        // active version gives a red error, and any other value gives a yellow warning showing
        // both versions. When they match, the tip stays as the layout left it.
        if (!TextUtils.equals("0.1.1", App.activeVersionName())) {
            activeTip.setVisibility(prefs.getBoolean("active_tip", true) ? View.VISIBLE : View.GONE);
            if (TextUtils.isEmpty(App.activeVersionName())) {
                activeTip.setBackgroundColor(Color.RED);
                activeTip.setText("错误：未激活任何版本，请先在Xposed里激活");
            } else {
                activeTip.setBackgroundColor(Color.YELLOW);
                activeTip.setText(String.format("警告：当前已激活版本(%s)非已安装版本(%s)", App.activeVersionName(), "0.1.1"));
            }
        }
    }

    private final class PrepareAppsAdapter extends AsyncTask<Void, Void, Void> {
        /**
         * Each load has its own dialog, so an overlapping load cannot dismiss another load's
         * dialog.
         */
        ProgressDialog dialog;
        /**
         * The list this load fills and then shows, taken from refreshApps when the load is created.
         */
        final ArrayList<ApplicationInfo> appList = MainActivity.this.appList;

        @Override
        protected final void onPreExecute() {
            dialog = new ProgressDialog(MainActivity.this);
            dialog.setMessage(getString(R.string.app_loading));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            // The dialog is created on every load but shown only when the module and enhanced-mode
            // switches are both on.
            if (((Switch) findViewById(R.id.switch_mode_ex)).isChecked() &&
                    ((Switch) findViewById(R.id.switch_module)).isChecked()) {
                try {
                    dialog.show();
                } catch (Exception ignore) {
                    //ignore
                }
            }
        }

        @Override
        protected final void onPostExecute(Void aVoid) {
            // A new adapter is built on every load, so the query listener's mAdapter always points
            // to the latest list.
            mAdapter = new AppListAdapter<ApplicationInfo>();
            mAdapter.appendList(appList);
            mAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    String pkg = ((TextView) view.findViewById(R.id.content)).getText().toString();
                    // The row's content text is passed to ExpandActivity as the package name.
                    ExpandActivity.intentA(MainActivity.this, pkg);
                }
            });
            recyclerView.setAdapter(mAdapter);
            // Re-applies the last search text so a reload keeps the current filter.
            mAdapter.getFilter().filter(nameFilter);
            final SearchView search = findViewById(R.id.search_activity);
            @SuppressWarnings("NullableProblems") SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    nameFilter = query;
                    mAdapter.getFilter().filter(nameFilter);
                    findViewById(R.id.search_activity).clearFocus();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    nameFilter = newText;
                    mAdapter.getFilter().filter(nameFilter);
                    return false;
                }
            };
            search.setOnQueryTextListener(queryTextListener);
            try {
                dialog.dismiss();
            } catch (Exception ignore) {
                //ignore
            }
        }

        @Override
        protected final Void doInBackground(Void... nothing) {
            // Rebuilds only when the list is empty, which it is, as refreshApps gives each load a
            // new list.
            if (appList.size() == 0) {
                appList.clear();
                PackageManager pm = getPackageManager();
                List<PackageInfo> apps = getPackageManager().getInstalledPackages(
                        PackageManager.GET_PERMISSIONS);
                // With 50 packages, max is 49 while progress runs from 1 to 50; ProgressBar clamps
                // the last value to max.
                dialog.setMax(apps.size() - 1);
                int progress = 1;
                for (PackageInfo app : apps) {
                    dialog.setProgress(progress++);
                    ApplicationInfo appInfo = app.applicationInfo;
                    // Skips entries with no application info and two fixed package names.
                    if (appInfo != null && !"com.zalvira.dialog.beta".equals(appInfo.packageName) && !"android".equals(appInfo.packageName)) {
                        // The loaded label overwrites the name field, so each list item carries
                        // its display label.
                        appInfo.name = appInfo.loadLabel(pm).toString();
                        // An empty Bundle is created when metaData is null, so the putInt calls
                        // below always have a Bundle to write to.
                        if (appInfo.metaData == null) {
                            appInfo.metaData = new Bundle();
                        }
                        // Each package's own preferences file decides the priority: mod_ex true
                        // gives 10000, otherwise a user app gets 9000, and a system app without
                        // mod_ex gets no priority key at all.
                        if (getSharedPreferences(appInfo.packageName, Context.MODE_WORLD_READABLE).getBoolean("mod_ex", false)) {
                            appInfo.metaData.putInt("AppListComparator.app.priority", 10000);
                        } else if (!App.isSystemApp(appInfo.packageName)) {
                            appInfo.metaData.putInt("AppListComparator.app.priority", 9000);
                        }
                        appList.add(appInfo);
                    }

                }
                // Sorted in place before onPostExecute passes this same list to the adapter.
                Collections.sort(appList, AppListComparator.getInstance());
            }
            return null;
        }
    }
}
