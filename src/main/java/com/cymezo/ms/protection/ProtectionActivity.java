/*
 * Home screen for protection: shows how many threats ThreatsManager has stored and opens the scan,
 * storage-wide scan, settings and threat-list screens from its button and cards. Both scan entry
 * points start ScanActivity, one without extras and one with the path of every storage that
 * StorageUtils returns.
 */
package com.cymezo.ms.protection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cymezo.ms.R;
import com.cymezo.ms.dbman.ThreatsManager;

import java.util.List;

import org.json.JSONArray;

public class ProtectionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protection);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Protect");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView txt_threats = findViewById(R.id.txt_threats);
        // Read once in onCreate, so the count shown is the one from when the activity was created.
        int size = ThreatsManager.getInstance(this).loadAll().size();
        // A size of 0 puts "No " before the message text; a size of 3 puts "3 ".
        StringBuilder sb = new StringBuilder((size == 0) ? "No " : (size + " ")).append(getString(R.string.threat_list_msg2));
        txt_threats.setText(sb.toString());
        Button btn_scan_now  = findViewById(R.id.btn_scan_now);
        btn_scan_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without extras, unlike the storage-wide card below.
                Intent intent = new Intent(ProtectionActivity.this, ScanActivity.class);
                startActivity(intent);
            }
        });
        CardView file_scanner = findViewById(R.id.card_file_scanner);
        file_scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProtectionActivity.this, ScanActivity.class);
                JSONArray array = new JSONArray();
                // getSdCardPaths(true) decides which storages are included; each one's path goes
                // into the JSON array under "data" with TYPE 1, the same form FilesFragment uses
                // for ticked files.
                StorageUtils storageUtils = new StorageUtils(ProtectionActivity.this);
                List<StorageInfo> storageInfos = storageUtils.getSdCardPaths(true);
                for(StorageInfo storageInfo : storageInfos) {
                    array.put(storageInfo.path);
                }
                intent.putExtra("data", array.toString());
                intent.putExtra("TYPE", 1);
                startActivity(intent);
            }
        });
        CardView protection_settings  = findViewById(R.id.card_protection_settings);
        protection_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProtectionActivity.this, ProtectionSettingsActivity.class);
                startActivity(intent);
            }
        });
        CardView threats_list  = findViewById(R.id.card_threat_list);
        threats_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ScanResultsActivity without extras.
                Intent intent = new Intent(ProtectionActivity.this, ScanResultsActivity.class);

                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action; every other item goes to
            // the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
