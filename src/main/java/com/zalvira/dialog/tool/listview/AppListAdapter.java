/*
 * A RecyclerView adapter that keeps two lists: the source given through appendList and the
 * filtered list that getItemCount and binding read. The Filter builds the filtered list from the
 * source off the UI thread and swaps it in when publishing. Rows are tagged with their source
 * index, so a click reported through OnItemClickListener names the same app whether or not a
 * search is active.
 */
package com.zalvira.dialog.tool.listview;

import android.content.pm.ApplicationInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;

import com.zalvira.dialog.R;
import com.zalvira.dialog.tool.listview.activitylist.ActivityListViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Lists apps by label (the name field) and package name; the RecyclerView shows the filtered list.
 */
public final class AppListAdapter<T extends ApplicationInfo> extends RecyclerView.Adapter
        implements View.OnClickListener, Filterable {

    /**
     * Both lists start empty, so the adapter shows no rows before appendList.
     */
    private List<T> mSourceList = new ArrayList<>();
    private List<T> mFilterList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence keyword) {
                FilterResults results = new FilterResults();
                String searchText = keyword != null ? keyword.toString() : "";
                // This runs on a worker thread; publishResults swaps the list in on the UI thread.
                List<T> filterList;
                // An empty or null keyword reuses the source list itself rather than a copy.
                if (searchText.isEmpty()) {
                    filterList = mSourceList;
                } else {
                    // The keyword matches as plain text, in any case.
                    Pattern pattern = Pattern.compile(searchText, Pattern.LITERAL | Pattern.CASE_INSENSITIVE);
                    List<T> list = new ArrayList<>();
                    for (T info : mSourceList) {
                        // A row matches on its label or its package name; for example, "notes"
                        // matches the label Notes.
                        if (pattern.matcher(info.name).find() || pattern.matcher(info.packageName).find()) {
                            list.add(info);
                        }
                    }
                    filterList = list;
                }
                results.values = filterList;
                results.count = filterList.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A null result leaves the shown list as it was.
                if (results != null && results.values != null) {
                    mFilterList = (List<T>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            // The tag is the row's index in the source list.
            mOnItemClickListener.onItemClick(view, (Integer) view.getTag());
        }
    }

    @Override
    public int getItemCount() {
        return mFilterList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.activitylist_list_item,
                parent, false);
        // The adapter itself handles every row's click and reads the tag set during binding.
        layout.setOnClickListener(this);
        return new ActivityListViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ActivityListViewHolder itemHolder = (ActivityListViewHolder) holder;
        T info = mFilterList.get(position);
        itemHolder.title.setText(info.name);
        itemHolder.content.setText(info.packageName);
        // The filtered list holds the same objects as the source, so indexOf finds the row's
        // source position. For example, the second source app shown first under a search is tagged
        // 1.
        itemHolder.itemView.setTag(mSourceList.indexOf(info));
    }

    /**
     * 设置数据源
     *
     * @param sourceList 数据源列表
     */
    public void appendList(List<T> sourceList) {
        // The given list is kept, not copied, and becomes both the source and the shown list. No
        // notifyDataSetChanged is called here, so callers refresh the view themselves.
        mSourceList = sourceList;
        mFilterList = mSourceList;
    }

    /**
     * 设置条目点击监听器
     *
     * @param onItemClickListener OnItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
