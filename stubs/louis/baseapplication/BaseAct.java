/*
 * Stand-in for the author's base library (louis.baseapplication), which no registry serves: a
 * small working replacement holding only the members that this app calls.
 */
package louis.baseapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import louis.baseapplication.tool.eventbus.EBusMessage;

public class BaseAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected void setupActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void dig(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Shows the message unless "don't remind" was chosen before; that choice is stored under key.
     */
    protected void nextNotTipDig(String title, String message, final String key) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean(key, false)) {
            return;
        }
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton("不再提醒", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(key, true).apply();
                    }
                }).show();
    }

    @Subscribe
    public void onEBusMessageEvent(EBusMessage msg) {
    }
}
