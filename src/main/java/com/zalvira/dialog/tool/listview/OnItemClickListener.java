/*
 * Callback the list adapter uses to report a clicked row and its source index.
 */
package com.zalvira.dialog.tool.listview;

import android.view.View;

/**
 * Receives the clicked row view and the row's index in the list given to the adapter.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
