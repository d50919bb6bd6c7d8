/*
 * Hub screen with two cards: one opens AppLockActivity directly, the other opens
 * CallBlockerActivity only once READ_CALL_LOG is granted. Without the permission, a click on that
 * card requests it under BLOCK_CONTACT. onRequestPermissionsResult then opens the call blocker on
 * a grant or shows a toast on a denial.
 */
package com.cymezo.ms.privacy;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.cymezo.ms.R;

public class PrivacyActivity extends AppCompatActivity {

    /**
     * Used here as the permission request code. CallsFragment also uses it as the request code for
     * its contact-pick intent; the two results arrive through different callbacks.
     */
    final static int BLOCK_CONTACT = 1010;
    /**
     * Only the first entry is checked and requested.
     */
    String[] permissions = {android.Manifest.permission.READ_CALL_LOG};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // These asserts run only when assertions are enabled. Otherwise a missing view fails at
        // the next call on it.
        assert toolbar != null;
        toolbar.setTitle("Privacy");

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);

        CardView app_locker = findViewById(R.id.card_app_lock);
        assert app_locker != null;
        app_locker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrivacyActivity.this, AppLockActivity.class);
                startActivity(intent);
            }
        });

        CardView call_blocker = findViewById(R.id.card_call_block);
        assert call_blocker != null;
        call_blocker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(PrivacyActivity.this,
                        permissions[0]) != PackageManager.PERMISSION_GRANTED) {

                    // Both branches issue the same request; the rationale check only changes the
                    // log line.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(PrivacyActivity.this,
                            permissions[0])) {
                        ActivityCompat.requestPermissions(PrivacyActivity.this, permissions, BLOCK_CONTACT);
                        Log.e(getClass().getName(), "Already called. recalling");

                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(PrivacyActivity.this, permissions, BLOCK_CONTACT);
                        Log.e(getClass().getName(), "Calling for the first time");

                        // BLOCK_CONTACT is an
                        // app-defined int constant. The callback method gets the
                        // result of the request.
                    }
                } else {
                    Intent intent = new Intent(PrivacyActivity.this, CallBlockerActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without any action. Every other item, including the Up
        // button, goes to the superclass.
        return item.getItemId() == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case BLOCK_CONTACT:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(PrivacyActivity.this, CallBlockerActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Permission denied: please enable", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
