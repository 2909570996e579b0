/*
 * Edits the settings of the package passed in the PACKAGE_NAME extra, which live in a
 * world-readable preference file named after that package. The enhanced-mode switch writes that
 * file's mod_ex key, and the two buttons lead to HideAppActivity and to an app picker whose choice
 * is imported. Every change ends in showSettings, which rereads the file into the info text and
 * the switch. Toggling the switch also posts message 10002 so the main list reorders.
 */
package com.zalvira.dialog.task.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.zalvira.dialog.R;
import com.zalvira.dialog.tool.widget.dialog.AppsSelectDialog;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import louis.baseapplication.BaseAct;
import louis.baseapplication.tool.eventbus.EBusMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * The settings of one target app, kept in a preference file named after its package.
 */
@SuppressLint("WorldReadableFiles")
public class ExpandActivity extends BaseAct {
    private String mPackageName;
    private SharedPreferences prefs;
    private Switch switchModEx;

    /**
     * Puts the package name under the same PACKAGE_NAME key that onCreate reads back.
     */
    public static void intentA(Activity activity, String packageName) {
        Intent starter = new Intent(activity, ExpandActivity.class);
        starter.putExtra("PACKAGE_NAME", packageName);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expand);
        mPackageName = getIntent().getStringExtra("PACKAGE_NAME");
        prefs = getSharedPreferences(mPackageName, Context.MODE_WORLD_READABLE);
        switchModEx = findViewById(R.id.switch_mod_ex);
        // The switch is filled before its listener is set, so this first setChecked neither writes
        // mod_ex nor posts an event.
        showSettings();
        switchModEx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit puts the value on disk before the event is posted, so anything reading
                // the file itself sees it.
                prefs.edit().putBoolean("mod_ex", isChecked).commit();
                showSettings();
                // The main list puts enabled apps first, so it is rebuilt.
                EventBus.getDefault().post(new EBusMessage(10002, null));
            }
        });
        findViewById(R.id.btn_hide_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideAppActivity.start(ExpandActivity.this, mPackageName);
            }
        });
        findViewById(R.id.btn_import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog hands back the chosen app; its package is the source whose settings
                // are copied into this one.
                new AppsSelectDialog(ExpandActivity.this, new AppsSelectDialog.OnAppSelectListener() {
                    @Override
                    public void onSelected(ApplicationInfo appInfo) {
                        importSettings(appInfo.packageName);
                    }
                });
            }
        });
    }

    /**
     * Copies every stored key of the source package into this package's file, each with its type.
     */
    @SuppressWarnings("unchecked")
    private void importSettings(String sourcePackage) {
        // Keys that exist only in the target are kept, and keys in both take the source's value.
        // For example, target {a=1, mod_ex=false} and source {mod_ex=true} give {a=1,
        // mod_ex=true}.
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : getSharedPreferences(sourcePackage, Context.MODE_WORLD_READABLE).getAll().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof Set) {
                editor.putStringSet(entry.getKey(), (Set<String>) value);
            } else {
                // Anything else is taken as a String, the remaining type a preference file can
                // hold.
                editor.putString(entry.getKey(), (String) value);
            }
        }
        editor.commit();
        // If the import changed mod_ex, setChecked here fires the switch listener, which stores
        // the value again and posts 10002.
        showSettings();
    }

    /**
     * Builds the info text as the label, the package and the file's entries sorted by key through
     * a TreeMap, for example {a=1, mod_ex=true}, then syncs the switch with mod_ex, which is false
     * when unset.
     */
    private void showSettings() {
        // The label falls back to the package name when the package is not installed.
        CharSequence label = mPackageName;
        try {
            label = getPackageManager().getApplicationInfo(mPackageName, 0).loadLabel(getPackageManager());
        } catch (PackageManager.NameNotFoundException ignore) {
            //ignore
        }
        ((TextView) findViewById(R.id.expand_info)).setText(String.format("%s\n%s\n%s", label, mPackageName,
                new TreeMap<>(prefs.getAll())));
        switchModEx.setChecked(prefs.getBoolean("mod_ex", false));
    }
}
