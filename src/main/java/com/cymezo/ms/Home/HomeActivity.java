/*
 * Shows the home layout with a toolbar and five cards, and registers itself as the click listener
 * of every card. A click then starts the screen for that card. onCreate must set the content view
 * before the findViewById calls, because the cards are looked up in that layout. No state is kept
 * between clicks, and each click builds a fresh explicit Intent.
 */
package com.cymezo.ms.Home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cymezo.ms.R;
import com.cymezo.ms.privacy.PrivacyActivity;
import com.cymezo.ms.protection.FileScannerActivity;
import com.cymezo.ms.protection.ProtectionActivity;
import com.cymezo.proxc.ui.CleanJunkActivity;
import com.cymezo.proxc.ui.StorageActivity;

/**
 * The launcher screen: one entry to each part of the app.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // One listener serves all five cards and onClick tells them apart by view id, so a new
        // card needs a line here and a case below.
        findViewById(R.id.card_protection).setOnClickListener(this);
        findViewById(R.id.card_privacy).setOnClickListener(this);
        findViewById(R.id.card_file_scanner).setOnClickListener(this);
        findViewById(R.id.card_memory_boost).setOnClickListener(this);
        findViewById(R.id.card_cache_cleaner).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A view id with no case starts nothing.
        switch (v.getId()) {
            case R.id.card_protection:
                startActivity(new Intent(this, ProtectionActivity.class));
                break;
            case R.id.card_privacy:
                startActivity(new Intent(this, PrivacyActivity.class));
                break;
            case R.id.card_file_scanner:
                startActivity(new Intent(this, FileScannerActivity.class));
                break;
            case R.id.card_memory_boost:
                startActivity(new Intent(this, CleanJunkActivity.class));
                break;
            case R.id.card_cache_cleaner:
                startActivity(new Intent(this, StorageActivity.class));
                break;
        }
    }
}
