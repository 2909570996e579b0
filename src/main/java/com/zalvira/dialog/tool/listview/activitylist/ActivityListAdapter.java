/*
 * Shows ActivityItemInfo rows in a RecyclerView and narrows them by a search query. appendList
 * must run first, because it sets both the full list and the shown list. The Filter later replaces
 * only the shown list, so getItemCount and onBindViewHolder read whatever the last filter
 * published. Every row view uses this adapter as its click handler, which passes the view on to
 * the registered OnItemClickListener. Binding stores the row's position in the view's tag.
 */
package com.zalvira.dialog.tool.listview.activitylist;

import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;

import com.zalvira.dialog.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class ActivityListAdapter<T extends ActivityItemInfo> extends RecyclerView.Adapter
        implements View.OnClickListener, Filterable {

    /**
     * Full list given to appendList; filtering reads it but never changes it.
     */
    private List<T> mSourceList = new ArrayList<>();
    /**
     * Rows currently displayed: the same object as mSourceList after appendList or an empty query,
     * and a new list after a non-empty search.
     */
    private List<T> mFilterList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence keyword) {
                FilterResults results = new FilterResults();
                // A null query is treated as empty, so it restores the full source list.
                String searchText = keyword != null ? keyword.toString() : "";
                // This runs on a worker thread, so the shown list is left alone until
                // publishResults swaps it in on the UI thread.
                List<T> filterList;

                if (searchText.isEmpty()) {
                    filterList = mSourceList;
                } else {
                    // LITERAL makes regex characters match as plain text, so a query of "a.b"
                    // finds only those three characters, in any letter case, anywhere in the text.
                    Pattern pattern = Pattern.compile(searchText, Pattern.LITERAL | Pattern.CASE_INSENSITIVE);
                    List<T> list = new ArrayList<>();
                    for (T info : mSourceList) {
                        // A null title counts as empty text, so such a row can match only through
                        // its content.
                        String infoTitle = info.title != null ? info.title : "";
                        if (pattern.matcher(infoTitle).find() || pattern.matcher(info.content).find()) {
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
                // Results without a list are ignored, and the shown rows stay as they were.
                if (results != null && results.values != null) {
                    mFilterList = (ArrayList<T>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }



    @Override
    public void onClick(View view) {
        // Clicks that arrive before a listener is set are dropped.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(view);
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
        ActivityListViewHolder holder = new ActivityListViewHolder(layout);
        layout.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ActivityListViewHolder itemHolder = (ActivityListViewHolder) holder;
        ActivityItemInfo info = mFilterList.get(position);

        itemHolder.title.setText(info.title != null ? info.title : "");
        itemHolder.content.setText(info.content);
        // Entry rows (priority 10000) are drawn red; every other row uses blue #0099CC.
        itemHolder.content.setTextColor(info.isSelectEntry ? Color.RED : Color.parseColor("#0099CC"));

        // The strike-through flag is cleared as well as set, because a recycled view keeps the
        // paint flags of the row it showed before.
        if (info.exported) {
            itemHolder.content.setPaintFlags(itemHolder.content.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        } else {
            itemHolder.content.setPaintFlags(itemHolder.content.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // The tag is the position in the currently shown (filtered) rows, not in the list passed
        // to appendList.
        itemHolder.itemView.setTag(position);
    }

    /**
     * 设置数据源
     *
     * @param sourceList 数据源列表
     */
    public void appendList(List<T> sourceList) {
        // Both fields point at the caller's list object, so the whole list shows until a filter
        // runs.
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
