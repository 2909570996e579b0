/*
 * Package-manager helpers. One reads an installed package's version name, giving an empty string
 * when the package is missing. The others show or hide the launcher icon by enabling or disabling
 * the MainAlias component.
 */
package com.zalvira.dialog.tool.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public final class AppUtils {
    public static String getVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void HideApkIcon(Activity activity) {
        setLauncherState(activity, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    public static void ShowApkIcon(Activity activity) {
        setLauncherState(activity, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    /**
     * Switches the launcher alias declared in the manifest, which leaves MainActivity itself alone.
     */
    private static void setLauncherState(Activity activity, int state) {
        // DONT_KILL_APP lets the component change take effect without the platform stopping this
        // app's process.
        activity.getPackageManager().setComponentEnabledSetting(
                new ComponentName(activity, activity.getPackageName() + ".MainAlias"),
                state, PackageManager.DONT_KILL_APP);
    }
}
