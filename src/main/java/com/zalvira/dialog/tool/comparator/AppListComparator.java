/*
 * Orders ApplicationInfo by the priority stored in its metaData, highest first, and then by name.
 * A missing priority key reads as 0 from the Bundle, so unranked apps fall behind any positive
 * priority.
 */
package com.zalvira.dialog.tool.comparator;

import android.content.pm.ApplicationInfo;

import java.util.Comparator;

/**
 * Higher "AppListComparator.app.priority" in metaData first, then by label (the name field).
 */
public final class AppListComparator implements Comparator<ApplicationInfo> {
    private static final AppListComparator INSTANCE = new AppListComparator();

    public static AppListComparator getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(ApplicationInfo a, ApplicationInfo b) {
        int byPriority = Integer.compare(b.metaData.getInt("AppListComparator.app.priority"),
                a.metaData.getInt("AppListComparator.app.priority"));
        // String.compareTo is case-sensitive, so uppercase labels sort before lowercase ones.
        return byPriority != 0 ? byPriority : a.name.compareTo(b.name);
    }
}
