/*
 * Runs as a Robolectric test that installs the apps given in the apps system property through
 * Device and launches MainActivity. It prints the title, the activation tip, the four switches
 * with their checked and enabled states, and the app list's rows. It asserts nothing; the output
 * shows what a fresh start looks like for a chosen set of installed apps.
 */
package com.zalvira.dialog;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.zalvira.dialog.task.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: installs the user apps named in -Dapps=package=Label,..., opens the app from the
 * launcher and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // An unset property gives one empty entry, which the '=' check skips.
        for (String app : System.getProperty("apps", "").split(",")) {
            if (app.contains("=")) {
                // The limit of 2 keeps any further '=' inside the label, and every app is
                // installed as a user app.
                Device.install(app.split("=", 2)[0].trim(), app.split("=", 2)[1].trim(), false);
            }
        }
        MainActivity main = Device.launch().get();
        TextView tip = main.findViewById(R.id.active_tip);
        System.out.println("title: " + main.getTitle());
        System.out.println("tip: " + (tip.getVisibility() == View.VISIBLE ? tip.getText() : "(hidden)"));
        for (int id : new int[]{R.id.switch_module, R.id.switch_icon, R.id.switch_mode_ex, R.id.switch_alert_close_global}) {
            Switch s = main.findViewById(id);
            System.out.println(s.getText() + ": " + (s.isChecked() ? "on" : "off") + (s.isEnabled() ? "" : " (disabled)"));
        }
        System.out.println("app list" + (main.mAppInfoLayout.getVisibility() == View.VISIBLE ? ":" : " (hidden until the module and enhanced mode are on):"));
        for (String row : Device.rows(main.findViewById(R.id.lst_activity))) {
            System.out.println("  " + row);
        }
    }
}
