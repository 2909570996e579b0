/*
 * Holds one row of an activity list. It carries a title, detail text, a package name and a
 * priority, plus two flags that the list adapter uses to style the detail text.
 */
package com.zalvira.dialog.tool.listview.activitylist;

public final class ActivityItemInfo {
    /*
     * 列表标题
     */
    public String title;

    /*
     * 列表等级
     */
    public int priority;

    /**
     * 列表详情
     */
    public String content;

    /**
     * 包名
     */
    public String packageName;

    /**
     * 是否是入口界面
     */
    public boolean isSelectEntry;

    /**
     * 是否是暴露导出界面
     */
    public boolean exported;

    public ActivityItemInfo(String title, String content, String packageName, int priority, boolean exported) {
        this.title = title;
        this.content = content;
        this.packageName = packageName;
        // Only a priority of exactly 10000 marks the entry row; 9999 or 10001 leave isSelectEntry
        // false.
        this.isSelectEntry = priority == 10000;
        this.exported = exported;
        this.priority = priority;
    }
}
