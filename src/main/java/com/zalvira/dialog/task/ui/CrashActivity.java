/*
 * Opened through startMe, it shows the trace that App's crash handler saved under crash_trace, or
 * empty text if none was saved. It then resets has_crash with apply, so the next start no longer
 * treats the crash as pending.
 */
package com.zalvira.dialog.task.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zalvira.dialog.App;
import com.zalvira.dialog.R;

import louis.baseapplication.BaseAct;

/**
 * Shows the stack trace that App recorded for the last crash.
 */
public class CrashActivity extends BaseAct {

    public static void startMe(Context context) {
        context.startActivity(new Intent(context, CrashActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_page);
        ((TextView) findViewById(R.id.text)).setText(App.pref().getString("crash_trace", ""));
        // Shown once: the next start opens the main screen alone.
        App.pref().edit().putBoolean("has_crash", false).apply();
    }
}
