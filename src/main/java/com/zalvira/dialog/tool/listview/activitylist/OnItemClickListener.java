/*
 * Callback that the activity list adapter calls with the clicked row view.
 */
package com.zalvira.dialog.tool.listview.activitylist;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view);
}
