/*
 * Holds the app-wide switch for the activation tip, read from App's preferences. Each toggle is
 * stored with apply and then posted on EventBus as message 10001, with the new state as its
 * payload, so an open main screen can follow without reopening.
 */
package com.zalvira.dialog.task.ui;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.zalvira.dialog.App;
import com.zalvira.dialog.R;

import louis.baseapplication.BaseAct;
import louis.baseapplication.tool.eventbus.EBusMessage;

import org.greenrobot.eventbus.EventBus;

public class SettingsActivity extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        Switch activeTip = findViewById(R.id.switch_active_tip);
        // An unset key counts as on, so a fresh install shows the tip.
        activeTip.setChecked(App.pref().getBoolean("active_tip", true));
        activeTip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                App.pref().edit().putBoolean("active_tip", isChecked).apply();
                // The main screen shows or hides its activation tip at once.
                EventBus.getDefault().post(new EBusMessage(10001, isChecked));
            }
        });
    }
}
