/*
 * Drives the app's screens end to end under Robolectric: each test installs apps through Device,
 * opens a screen, clicks its views, then checks the preference files, list rows, dialogs and
 * toasts left behind. Screens reach one another only by intents, so next() takes the intent an
 * activity just started and builds the target screen from it. An app's settings live in the
 * preference file named after its package, which prefsOf() opens, while App.pref() holds the app's
 * own flags. closeScreens() runs Device.closeAll() after every test.
 */
package com.zalvira.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import com.zalvira.dialog.task.ui.AboutActivity;
import com.zalvira.dialog.task.ui.CrashActivity;
import com.zalvira.dialog.task.ui.ExpandActivity;
import com.zalvira.dialog.task.ui.HideAppActivity;
import com.zalvira.dialog.task.ui.MainActivity;
import com.zalvira.dialog.task.ui.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @After
    public void closeScreens() {
        // JUnit runs @After methods even when the test fails or throws, so this cleanup happens
        // after every test.
        Device.closeAll();
    }

    /**
     * Builds the screen that the activity started last, as the system would.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Consumes one recorded start, so a second call will not return the same intent again; if
        // nothing was started it returns null and getComponent() below throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Comparing class names catches a click that opened some other screen before that screen
        // is built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Passing the intent keeps its extras, such as PACKAGE_NAME, readable through getIntent()
        // in the new screen; setup() runs it through its creation and resume callbacks.
        T started = Robolectric.buildActivity(screen, intent).setup().get();
        Device.idle();
        return started;
    }

    private static SharedPreferences prefsOf(String packageName) {
        // Mode 0 is Context.MODE_PRIVATE; each package name gets its own file, which keeps one
        // app's settings apart from another's.
        return RuntimeEnvironment.getApplication().getSharedPreferences(packageName, 0);
    }

    private static RecyclerView dialogList() {
        // The import dialog holds its own list under the same lst_activity id that the main screen
        // uses.
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lst_activity);
    }

    @Test
    public void perAppScreenEnablesHidesAndImports() {
        Device.install("com.example.alpha", "Alpha", false);
        Device.install("com.example.notes", "Notes", false);
        // Alpha is given settings and Notes none, so Alpha becomes the only entry the import
        // dialog offers later; commit() writes at once, before any screen reads it.
        prefsOf("com.example.alpha").edit().putInt("level", 3)
                .putStringSet("hide_multi_app_select", Collections.singleton("org.demo.chat")).commit();
        MainActivity main = Device.launch().get();
        RecyclerView list = main.findViewById(R.id.lst_activity);
        // Row 1 opens Notes, as the info check below confirms.
        Device.row(list, 1).performClick();
        ExpandActivity expand = next(main, ExpandActivity.class);
        TextView info = expand.findViewById(R.id.expand_info);
        assertTrue(info.getText().toString().startsWith("Notes\ncom.example.notes"));

        // The switch writes mod_ex=true into Notes' own preference file, not into the app's.
        expand.<Switch>findViewById(R.id.switch_mod_ex).performClick();
        assertTrue(prefsOf("com.example.notes").getBoolean("mod_ex", false));
        // The main screen stays open behind the detail screen, and once Notes is enabled it is
        // expected at row 0.
        Device.idle();
        assertEquals("Notes | com.example.notes", Device.rows(list).get(0));

        expand.findViewById(R.id.btn_hide_apps).performClick();
        // The hide screen learns which app it edits only from the PACKAGE_NAME extra.
        assertEquals("com.example.notes", next(expand, HideAppActivity.class).getIntent().getStringExtra("PACKAGE_NAME"));

        expand.findViewById(R.id.btn_import).performClick();
        Device.idle();
        // Picking Alpha copies both its int and its string-set values into Notes, and the info
        // text is rebuilt to show them.
        Device.row(dialogList(), 0).performClick();
        assertEquals(3, prefsOf("com.example.notes").getInt("level", 0));
        assertEquals(Collections.singleton("org.demo.chat"), prefsOf("com.example.notes").getStringSet("hide_multi_app_select", null));
        assertTrue(info.getText().toString().contains("level=3"));
    }

    @Test
    public void hideAppsTogglesTheSelectionAndSearches() {
        Device.install("com.example.alpha", "Alpha", false);
        Device.install("com.example.notes", "Notes", false);
        HideAppActivity hide = Robolectric.buildActivity(HideAppActivity.class, new Intent()
                .putExtra("PACKAGE_NAME", "com.example.alpha")).setup().get();
        Device.idle();
        RecyclerView list = hide.findViewById(R.id.lst_activity);
        assertEquals("Alpha | com.example.alpha", Device.rows(list).get(0));

        // Clicking Notes adds its package to Alpha's hide_multi_app_select set; a selected app
        // then moves to row 0 and its text turns red.
        Device.row(list, 1).performClick();
        Device.idle();
        assertEquals(new HashSet<>(Arrays.asList("com.example.notes")),
                prefsOf("com.example.alpha").getStringSet("hide_multi_app_select", null));
        assertEquals("Notes | com.example.notes", Device.rows(list).get(0));
        assertEquals(Color.RED, Device.row(list, 0).<TextView>findViewById(R.id.content).getCurrentTextColor());

        // "ALPHA" matches "Alpha" only if case is ignored; with submit false the list filters as
        // the text changes, dropping Notes.
        hide.<SearchView>findViewById(R.id.search_activity).setQuery("ALPHA", false);
        assertEquals(Arrays.asList("Alpha | com.example.alpha"), Device.rows(list));
        // The home (up) item finishes the screen rather than starting another.
        shadowOf(hide).clickMenuItem(android.R.id.home);
        assertTrue(hide.isFinishing());

        // With no PACKAGE_NAME extra the screen shows an alert instead; every shown dialog is
        // searched because others may have been shown earlier.
        Robolectric.buildActivity(HideAppActivity.class).setup();
        boolean notice = false;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            notice |= "包名未指定".equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
        }
        assertTrue(notice);
    }

    @Test
    public void importListsOnlySetAppsAndReportsThePickedOne() {
        Device.install("com.example.alpha", "Alpha", false);
        Device.install("com.example.beta", "Beta", false);
        Device.install("com.example.notes", "Notes", false);
        ExpandActivity expand = Robolectric.buildActivity(ExpandActivity.class, new Intent()
                .putExtra("PACKAGE_NAME", "com.example.notes")).setup().get();
        // No other package has stored settings yet, so import answers with a toast and leaves no
        // dialog open.
        expand.findViewById(R.id.btn_import).performClick();
        Device.idle();
        assertEquals("没有找到已设置的应用", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Alpha and Beta now have settings and Notes still has none, so only those two are listed,
        // in that order.
        prefsOf("com.example.alpha").edit().putString("from", "alpha").commit();
        prefsOf("com.example.beta").edit().putString("from", "beta").commit();
        expand.findViewById(R.id.btn_import).performClick();
        Device.idle();
        RecyclerView list = dialogList();
        assertEquals(Arrays.asList("Alpha | com.example.alpha", "Beta | com.example.beta"), Device.rows(list));
        // After filtering, Beta is row 0, so the click below picks Beta and its from value reaches
        // Notes.
        ShadowAlertDialog.getLatestAlertDialog().<SearchView>findViewById(R.id.search_activity).setQuery("beta", false);
        Device.row(list, 0).performClick();
        assertEquals("beta", prefsOf("com.example.notes").getString("from", null));
    }

    @Test
    public void settingsTurnTheActivationTipOffAtOnce() {
        MainActivity main = Device.launch().get();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        SettingsActivity settings = next(main, SettingsActivity.class);
        Switch tip = settings.findViewById(R.id.switch_active_tip);
        // The tip is on when nothing has been stored yet.
        assertTrue(tip.isChecked());
        tip.performClick();
        assertFalse(App.pref().getBoolean("active_tip", true));
        // Main is still open behind settings, and its tip must hide without main being resumed or
        // rebuilt.
        assertEquals(View.GONE, main.findViewById(R.id.active_tip).getVisibility());
    }

    @Test
    public void crashIsRecordedShownOnceAndHandedOn() {
        final Throwable[] handedOn = new Throwable[1];
        // The handler that was there before App, which App must hand the throwable on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn[0] = throwable);
        // Running onCreate again after setting the handler is what lets App pick up this handler
        // as the one before it.
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity main = Device.launch().get();
        RuntimeException boom = new RuntimeException("boom");
        // Calling the default handler directly stands for an uncaught crash without stopping the
        // test thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        assertEquals(boom, handedOn[0]);
        assertTrue(App.pref().getBoolean("has_crash", false));
        // The crash is expected to open CrashActivity from the open screen, and showing it clears
        // has_crash.
        CrashActivity crash = next(main, CrashActivity.class);
        assertTrue(crash.<TextView>findViewById(R.id.text).getText().toString().contains("boom"));
        assertFalse(App.pref().getBoolean("has_crash", true));
        // With has_crash cleared, a fresh main screen starts nothing, so the crash is shown only
        // once.
        assertNull(shadowOf(Device.launch().get()).getNextStartedActivity());
    }

    @Test
    public void aboutShowsNameVersionAndText() {
        MainActivity main = Device.launch().get();
        shadowOf(main).clickMenuItem(R.id.menu_about);
        String text = next(main, AboutActivity.class).<TextView>findViewById(R.id.text).getText().toString();
        // The text begins with the app label and version and then includes the about string
        // resource.
        assertTrue(text.startsWith("对话框可取消 0.1.1"));
        assertTrue(text.contains(main.getString(R.string.about)));
    }
}
