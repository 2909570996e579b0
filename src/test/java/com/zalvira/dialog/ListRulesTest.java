/*
 * Checks the list rules without a main screen. Both comparators must order the same four entries
 * the same way. Both adapters' filters must treat an empty or null keyword as all, match label or
 * package literally in any case, and change the shown list only when publishing.
 */
package com.zalvira.dialog;

import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.Filterable;

import com.zalvira.dialog.tool.comparator.ActivityListComparator;
import com.zalvira.dialog.tool.comparator.AppListComparator;
import com.zalvira.dialog.tool.listview.AppListAdapter;
import com.zalvira.dialog.tool.listview.activitylist.ActivityItemInfo;
import com.zalvira.dialog.tool.listview.activitylist.ActivityListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

    /**
     * A null priority leaves the key out, which the comparator reads as 0.
     */
    private static ApplicationInfo app(String label, String packageName, Integer priority) {
        ApplicationInfo info = new ApplicationInfo();
        info.name = label;
        info.packageName = packageName;
        info.metaData = new Bundle();
        if (priority != null) {
            info.metaData.putInt("AppListComparator.app.priority", priority);
        }
        return info;
    }

    @Test
    public void comparatorsPutHigherPriorityFirstThenSortByLabel() {
        List<ApplicationInfo> apps = new ArrayList<>(Arrays.asList(app("Sys", "s", null), app("B", "b", 9000),
                app("Z", "z", 10000), app("A", "a", 9000)));
        Collections.sort(apps, AppListComparator.getInstance());
        List<String> order = new ArrayList<>();
        for (ApplicationInfo info : apps) {
            order.add(info.name);
        }
        // Z at 10000 leads, A and B share 9000 and fall back to label order, and Sys, with no key,
        // comes last.
        assertEquals(Arrays.asList("Z", "A", "B", "Sys"), order);

        List<ActivityItemInfo> items = new ArrayList<>(Arrays.asList(new ActivityItemInfo("Sys", "s", "s", 0, false),
                new ActivityItemInfo("B", "b", "b", 9000, true), new ActivityItemInfo("Z", "z", "z", 10000, true),
                new ActivityItemInfo("A", "a", "a", 9000, true)));
        Collections.sort(items, ActivityListComparator.getInstance());
        order.clear();
        for (ActivityItemInfo info : items) {
            order.add(info.title);
        }
        assertEquals(Arrays.asList("Z", "A", "B", "Sys"), order);
    }

    @Test
    public void filtersShowAllWhenEmptyAndMatchLiterallyInAnyCase() {
        AppListAdapter<ApplicationInfo> apps = new AppListAdapter<>();
        apps.appendList(new ArrayList<>(Arrays.asList(app("Chat", "org.demo.chat", null), app("Notes", "orgxdemo.notes", null))));
        ActivityListAdapter<ActivityItemInfo> items = new ActivityListAdapter<>();
        // The first item has a null title, and filtering still has to match it by its package.
        items.appendList(new ArrayList<>(Arrays.asList(new ActivityItemInfo(null, "org.demo.chat", "p", 0, true),
                new ActivityItemInfo("Notes", "orgxdemo.notes", "p", 0, true))));
        for (Filterable adapter : Arrays.<Filterable>asList(apps, items)) {
            RecyclerView.Adapter list = (RecyclerView.Adapter) adapter;
            // The dot must match literally, so orgxdemo.notes is left out and only the chat entry
            // stays.
            adapter.getFilter().filter("ORG.DEMO");
            assertEquals(1, list.getItemCount());
            // An unbalanced parenthesis would be a regex syntax error if the pattern were not
            // literal; here it simply matches nothing.
            adapter.getFilter().filter("(");
            assertEquals(0, list.getItemCount());
            // null behaves like the empty keyword and brings back both rows.
            adapter.getFilter().filter(null);
            assertEquals(2, list.getItemCount());
            adapter.getFilter().filter("notes");
            assertEquals(1, list.getItemCount());
            adapter.getFilter().filter("");
            assertEquals(2, list.getItemCount());
            // The worker thread's step leaves the shown list alone; only publishing swaps it.
            ReflectionHelpers.callInstanceMethod(adapter.getFilter(), "performFiltering",
                    ReflectionHelpers.ClassParameter.from(CharSequence.class, "notes"));
            assertEquals(2, list.getItemCount());
        }
    }
}
