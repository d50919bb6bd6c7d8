/*
 * Binds to ScanService, and once connected hands over the optional path list and starts the scan
 * with this activity's callback stub. The service reports through the stub from another thread:
 * the total, progress for each item, each hit and completion. The stub updates the views on the UI
 * thread and collects each hit as a {type, content} JSON object. The stop button asks a connected
 * service to stop and closes the screen.
 */
package com.cymezo.ms.protection;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymezo.antivirus.protection.IScanCallBack;
import com.cymezo.antivirus.protection.IScanInterface;
import com.cymezo.ms.R;
import com.cymezo.ms.models.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a scan through ScanService and shows its progress. Without extras it scans the apps; with
 * "data" (a JSON array of paths) and "TYPE" 1 it scans those files. When the scan completes it
 * opens ScanResultsActivity with the threats found.
 */
public class ScanActivity extends AppCompatActivity {

    IScanInterface iScanInterface;
    ProgressBar progressBar;
    TextView txt_scan_item;
    TextView txt_threats_found;
    String data;
    /**
     * 0 for app scans and 1 for file scans, defaulting to 0 when "TYPE" is absent. It chooses the
     * scan the service runs and the Type recorded for each hit.
     */
    int type;
    // The threats found, in the form ThreatsAdapter.parseJSON reads.
    JSONArray threats = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Scanning");
        setSupportActionBar(toolbar);
        progressBar = findViewById(R.id.progress_bar);
        txt_scan_item = findViewById(R.id.txt_scan_item);
        txt_threats_found = findViewById(R.id.txt_threats_found);
        data = getIntent().getStringExtra("data");
        type = getIntent().getIntExtra("TYPE", 0);
        Button btn_stop = findViewById(R.id.btn_stop);
        btn_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A press before the connection arrives finds no interface, skips stopScan and
                    // only closes the screen.
                    if (iScanInterface != null) {
                        iScanInterface.stopScan();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
        Intent intent = new Intent(this, ScanService.class);
        intent.setAction(IScanInterface.class.getName());
        // The scan doesn't start here; it waits for onServiceConnected, which comes after onCreate
        // returns.
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // The stop button and a finished scan both call finish, so both paths end here and unbind.
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            iScanInterface = IScanInterface.Stub.asInterface(iBinder);
            try {
                // The paths are sent before scanNow, so the service has them when the scan begins.
                // App scans send nothing.
                if (data != null) {
                    iScanInterface.sendData(data);
                }
                // The stub lets the service call back into this activity, and type tells it which
                // scan to run.
                iScanInterface.scanNow(callBack, type);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            iScanInterface = null;
        }
    };

    // Called on the scan thread, so every view change is posted to the UI thread.
    private IScanCallBack.Stub callBack = new IScanCallBack.Stub() {
        @Override
        public void initializeScan(final int total) {
            // Hands on to updateTotal, which already posts to the UI thread.
            updateTotal(total);
        }

        @Override
        public void sendProgress(final int percent, final String pkg) {
            // percent and pkg are final copies captured by the Runnable, so later callbacks don't
            // change what this post shows.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(percent);
                    txt_scan_item.setText(pkg);
                }
            });
        }

        @Override
        public void sendAppIsMalware(String pkg) {
            try {
                JSONObject threat = new JSONObject();
                // type decides the kind: with TYPE 1 every hit is stored as File (value 1),
                // otherwise as Malware (value 0). pkg holds a path or a package name to match.
                threat.put("type", (type == 1 ? Type.File : Type.Malware).value());
                threat.put("content", pkg);
                threats.put(threat);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The count is read before posting, so the text shows the count at this hit; the third
            // hit shows "3 threats found".
            final int found = threats.length();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txt_threats_found.setText(found + " threats found");
                }
            });
        }

        @Override
        public void sendScanComplete() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ScanActivity.this, ScanResultsActivity.class);
                    // The whole array goes as one JSON string, such as
                    // [{"type":0,"content":"com.example.app"}]. A scan with no hits sends "[]".
                    intent.putExtra("data", threats.toString());
                    startActivity(intent);
                    finish();
                }
            });
        }

        @Override
        public void updateTotal(final int size) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posted like the others, so on the UI queue it runs in order with the
                    // progress posts that follow it.
                    progressBar.setMax(size);
                }
            });
        }
    };
}
