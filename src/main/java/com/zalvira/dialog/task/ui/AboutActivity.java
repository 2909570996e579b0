/*
 * Shows one text page made of the app name, this package's installed version from AppUtils and the
 * about text, with the about text after a blank line.
 */
package com.zalvira.dialog.task.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.zalvira.dialog.R;
import com.zalvira.dialog.tool.common.AppUtils;

import louis.baseapplication.BaseAct;

public class AboutActivity extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_page);
        ((TextView) findViewById(R.id.text)).setText(String.format("%s %s\n\n%s", getString(R.string.app_name),
                AppUtils.getVersionName(this, getPackageName()), getString(R.string.about)));
    }
}
