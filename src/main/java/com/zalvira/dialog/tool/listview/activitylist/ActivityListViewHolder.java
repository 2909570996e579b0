/*
 * Caches the title and content TextViews of an activitylist_list_item row, so binding sets text
 * without looking them up again. AppListAdapter fills them with the label and the package name.
 */
package com.zalvira.dialog.tool.listview.activitylist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalvira.dialog.R;

/**
 * Holds the title and content views of one list row.
 */
public final class ActivityListViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView content;

    public ActivityListViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        content = itemView.findViewById(R.id.content);
    }
}
