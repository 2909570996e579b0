/*
 * Shows a short toast on the given context, like App.toast but without needing the App instance.
 */
package com.zalvira.dialog.tool.common;

import android.content.Context;
import android.widget.Toast;

public final class T {
    public static void ShowToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
