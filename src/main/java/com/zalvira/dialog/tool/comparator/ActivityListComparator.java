/*
 * Sorts list items by descending priority and breaks ties by title in natural String order. For
 * example, items Z, B, A and Sys with priorities 10000, 9000, 9000 and 0 sort as Z, A, B, Sys.
 */
package com.zalvira.dialog.tool.comparator;

import com.zalvira.dialog.tool.listview.activitylist.ActivityItemInfo;

import java.util.Comparator;

/**
 * Higher priority first, then by title.
 */
public final class ActivityListComparator implements Comparator<ActivityItemInfo> {
    private static final ActivityListComparator INSTANCE = new ActivityListComparator();

    public static ActivityListComparator getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(ActivityItemInfo a, ActivityItemInfo b) {
        // The arguments are swapped to sort in descending order, and Integer.compare avoids the
        // overflow that a subtraction could hit.
        int byPriority = Integer.compare(b.priority, a.priority);
        return byPriority != 0 ? byPriority : a.title.compareTo(b.title);
    }
}
