/*
 * Hands the package name carried by each received broadcast to ScanUtils.scanNewPackages.
 */
package com.cymezo.ms.protection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AppsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Drops the first 8 characters of the data string, so "package:com.example.app"
            // becomes "com.example.app".
            ScanUtils.getInstance(context).scanNewPackages(intent.getDataString().substring(8).trim());
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException from the scan is only printed; the broadcast is otherwise
            // ignored.
            e.printStackTrace();
        }
    }
}
