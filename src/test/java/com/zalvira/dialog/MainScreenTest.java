/*
 * Drives MainActivity through Device launches and checks what the user sees: the title and
 * activation tip, the four switches and what they store, the app list's order, search and clicks,
 * and the options menu. Switch state lives in App's preferences, so later launches in a test see
 * what earlier ones wrote. The After hook closes every launched screen so that none stays
 * subscribed to EventBus into the next test.
 */
package com.zalvira.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import com.zalvira.dialog.task.ui.AboutActivity;
import com.zalvira.dialog.task.ui.ExpandActivity;
import com.zalvira.dialog.task.ui.MainActivity;
import com.zalvira.dialog.task.ui.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void closeScreens() {
        Device.closeAll();
    }

    private static Switch sw(MainActivity main, int id) {
        return main.findViewById(id);
    }

    @Test
    public void opensWithTitleAndActivationTip() {
        ActivityController<MainActivity> controller = Device.launch();
        MainActivity main = controller.get();
        TextView tip = main.findViewById(R.id.active_tip);
        // The title carries the app name and this package's version.
        assertEquals("对话框可取消 0.1.1", main.getTitle().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("错误：未激活任何版本，请先在Xposed里激活", tip.getText().toString());
        // With no module active, the tip is shown with a colored background.
        assertEquals(0xFFFF0000, ((ColorDrawable) tip.getBackground()).getColor());

        App.pref().edit().putBoolean("active_tip", false).commit();
        // Restarting rather than recreating shows that the screen rereads active_tip when it
        // starts again, not only when it is created.
        controller.stop().start();
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void moduleSwitchEnablesTheOthersAndIsKept() {
        MainActivity main = Device.launch().get();
        // The other switches start disabled; turning the module on enables them and shows a toast.
        sw(main, R.id.switch_module).performClick();
        assertEquals("模块已启用,重启目标应用后生效", ShadowToast.getTextOfLatestToast());
        assertTrue(sw(main, R.id.switch_mode_ex).isEnabled());
        assertTrue(sw(main, R.id.switch_alert_close_global).isEnabled());
        // The about view stays visible while enhanced mode is off.
        assertEquals(View.VISIBLE, main.mAbout.getVisibility());

        // A second launch reads the stored module state, so its switch comes up checked.
        MainActivity again = Device.launch().get();
        assertTrue(sw(again, R.id.switch_module).isChecked());
        sw(again, R.id.switch_module).performClick();
        assertEquals("模块已关闭,重启目标应用后生效", ShadowToast.getTextOfLatestToast());
        assertFalse(sw(again, R.id.switch_mode_ex).isEnabled());
        // A third launch confirms that turning the module off was stored too.
        assertFalse(Device.launch().get().<Switch>findViewById(R.id.switch_module).isChecked());
    }

    @Test
    public void iconSwitchHidesTheLauncherEntryAtEveryStart() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName alias = new ComponentName("com.zalvira.dialog", "com.zalvira.dialog.MainAlias");
        MainActivity main = Device.launch().get();
        // The alias starts enabled, so the app begins with a launcher icon.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));
        sw(main, R.id.switch_icon).performClick();
        assertEquals("应用图标已隐藏", ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias));

        // Enabling the alias from outside and then launching shows that the stored icon choice is
        // applied again on every start.
        pm.setComponentEnabledSetting(alias, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        assertTrue(sw(Device.launch().get(), R.id.switch_icon).isChecked());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias));
    }

    @Test
    public void enhancedModeShowsTheAppList() {
        MainActivity main = Device.launch().get();
        // Enhanced mode needs the module on first, because its switch stays disabled until then.
        sw(main, R.id.switch_module).performClick();
        sw(main, R.id.switch_mode_ex).performClick();
        assertEquals("增强模式已开启", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.mAppInfoLayout.getVisibility());
        assertEquals(View.GONE, main.mAbout.getVisibility());
        // The enhanced-mode state is stored in App's preferences under switchModEx.
        assertTrue(App.pref().getBoolean("switchModEx", false));

        // Turning enhanced mode off swaps the two views back.
        sw(main, R.id.switch_mode_ex).performClick();
        assertEquals(View.GONE, main.mAppInfoLayout.getVisibility());
        assertEquals(View.VISIBLE, main.mAbout.getVisibility());
    }

    @Test
    public void globalCloseWarnsUntilToldNotTo() {
        MainActivity main = Device.launch().get();
        sw(main, R.id.switch_module).performClick();
        // Turning global close on stores the flag at once and raises a titled warning.
        main.mGlobalAlertClose.performClick();
        assertTrue(App.pref().getBoolean("global_alert_close", false));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals("警告", shadowOf(warning).getTitle().toString());
        // The negative button dismisses the warning and, as the last steps show, stops it from
        // appearing again.
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the dismissal posted to the main looper run.
        Device.idle();

        main.mGlobalAlertClose.performClick();
        assertFalse(App.pref().getBoolean("global_alert_close", true));
        main.mGlobalAlertClose.performClick();
        // Turning global close on again shows no new dialog, so the latest dialog is still the
        // first warning.
        assertEquals(warning, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void appListOrdersSearchesAndOpensAnApp() {
        Device.install("org.demo.chat", "Chat", false);
        Device.install("com.example.notes", "Notes", false);
        Device.install("com.vendor.clock", "Clock", true);
        Device.install("com.zalvira.dialog.beta", "Beta", false);
        Device.install("android", "Android System", true);
        // Enabling mod_ex in the notes app's own file makes it an enabled app, which sorts first.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.example.notes", 0).edit().putBoolean("mod_ex", true).commit();
        MainActivity main = Device.launch().get();
        RecyclerView list = main.findViewById(R.id.lst_activity);
        // Enabled apps lead, the system app Clock comes after the user apps and this app, and the
        // android package and com.zalvira.dialog.beta are left out.
        assertEquals(Arrays.asList("Notes | com.example.notes", "Chat | org.demo.chat",
                "对话框可取消 | com.zalvira.dialog", "Clock | com.vendor.clock"), Device.rows(list));

        SearchView search = main.findViewById(R.id.search_activity);
        // The query matches without regard to case and with a literal dot, leaving only the chat
        // app.
        search.setQuery("DEMO.", false);
        assertEquals(Arrays.asList("Chat | org.demo.chat"), Device.rows(list));
        // A refresh reloads the list but keeps the active search applied.
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        Device.idle();
        assertEquals(Arrays.asList("Chat | org.demo.chat"), Device.rows(list));

        sw(main, R.id.switch_module).performClick();
        sw(main, R.id.switch_mode_ex).performClick();
        // With the app list shown, the search key opens the search field and is consumed.
        assertTrue(main.onKeyUp(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH)));
        assertFalse(search.isIconified());

        // Row 0 of the filtered list is bound and clicked, and the started screen gets the chat
        // app's package, so a click maps to the right app while a search narrows the list.
        Device.row(list, 0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ExpandActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("org.demo.chat", next.getStringExtra("PACKAGE_NAME"));
    }

    @Test
    public void menuOpensScreensRefreshesAndExits() {
        MainActivity main = Device.launch().get();
        shadowOf(main).clickMenuItem(R.id.menu_about);
        // Each menu entry starts its screen, read back from the shadow's queue of started intents.
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // This app is installed after launch, so only a refresh can show it.
        Device.install("com.example.late", "Late", false);
        RecyclerView list = main.findViewById(R.id.lst_activity);
        List<String> shown = Device.rows(list);
        List<Runnable> loads = new ArrayList<>();
        // Queuing the loads lets the test run them later, one after the other.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        // While the loads wait, the shown list stays whole; each load then fills a list of its own.
        assertEquals(shown, Device.rows(list));
        loads.get(0).run();
        loads.get(1).run();
        Device.idle();
        // The late app appears once, so two finished loads do not double the rows.
        assertTrue(Device.rows(list).contains("Late | com.example.late"));
        assertEquals(shown.size() + 1, Device.rows(list).size());

        shadowOf(main).clickMenuItem(R.id.menu_exit);
        // The exit entry finishes the main screen.
        assertTrue(main.isFinishing());
    }
}
