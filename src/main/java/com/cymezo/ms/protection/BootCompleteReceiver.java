/*
 * On each received broadcast, starts AppLockService when AppManager.loadAll returns at least one
 * entry, then logs and shows a "Boot complete" toast.
 */
package com.cymezo.ms.protection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.cymezo.ms.dbman.AppManager;
import com.cymezo.ms.privacy.AppLockService;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppManager appManager = AppManager.getInstance(context);
        if (appManager.loadAll().size() > 0) {
            context.startService(new Intent(context, AppLockService.class));
        }
        // Logged and toasted whether or not the service was started.
        Log.e(getClass().getName(), "Boot complete");
        Toast.makeText(context, "Boot complete", Toast.LENGTH_LONG).show();
    }
}
