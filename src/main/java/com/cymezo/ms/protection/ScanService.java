/*
 * Lets bound clients run scans through an AIDL binder whose methods all work on the one ScanUtils
 * instance. scanNow hands the client's callback to that instance and sets its scanning flag;
 * stopScan clears the flag. A client must call sendData before scanNow with type 1, because that
 * is where the file list comes from.
 */
package com.cymezo.ms.protection;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.cymezo.antivirus.protection.IScanCallBack;
import com.cymezo.antivirus.protection.IScanInterface;

/**
 * Runs app and file scans for ScanActivity through ScanUtils.
 */
public class ScanService extends Service {

    private final IScanInterface.Stub mBinder = new IScanInterface.Stub() {
        @Override
        public void scanNow(IScanCallBack callback, int type) {
            ScanUtils scanUtils = ScanUtils.getInstance(callback, false, getApplicationContext());
            scanUtils.scanning = true;
            // type 1 scans the paths given by sendData; anything else scans the apps.
            if (type == 1) {
                scanUtils.scanFiles();
            } else {
                scanUtils.scanApps();
            }
        }

        @Override
        public void stopScan() {
            ScanUtils.getInstance(getApplicationContext()).scanning = false;
        }

        @Override
        public void getTotal() throws RemoteException {
            ScanUtils scanUtils = ScanUtils.getInstance(getApplicationContext());
            // The total goes back through the callback stored by the last scanNow, because this
            // AIDL method returns nothing.
            scanUtils.iScanCallback.updateTotal(scanUtils.getSize());
        }

        @Override
        public void sendData(String data) {
            // A JSON array of the paths to scan.
            ScanUtils.getInstance(getApplicationContext()).mData = new StringBuilder(data);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
