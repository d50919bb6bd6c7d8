/*
 * Shows scan threats in a list and removes the row of an app once it has been uninstalled.
 * onCreate picks the adapter's source and type from the intent's data extra, then shows the
 * empty-state text only when the item count is zero. When the adapter asks for an uninstall, the
 * package name is kept in a field, so that a successful result under request code 1 can remove
 * that app's row.
 */
package com.cymezo.ms.protection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.cymezo.ms.R;
import com.cymezo.ms.dbman.ThreatsManager;

import org.json.JSONException;

/**
 * With "data" (a finished scan's threats) lists the new results; without, the saved threats.
 */
public class ScanResultsActivity extends AppCompatActivity implements ThreatsAdapter.ICallBack {

    ThreatsAdapter adapter;
    // the package whose uninstall was asked for last
    String uninstalling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_results);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Threats");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        TextView txt_no_threats = findViewById(R.id.txt_no_threats);
        String data = getIntent().getStringExtra("data");
        if (data != null) {
            // Type 1: dismissing a new result saves it to the threat list.
            adapter = new ThreatsAdapter(this, this, 1);
            // A malformed data string is only logged, so the screen still opens, and the
            // empty-state text follows whatever count the adapter ends up with.
            try {
                adapter.parseJSON(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Type 0: the saved threats; dismissing one removes it.
            adapter = new ThreatsAdapter(this, this, 0);
            adapter.setThreats(ThreatsManager.getInstance(this).loadAll());
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        txt_no_threats.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void startForResult(Intent intent) {
        // For a URI such as package:com.example.app the scheme-specific part is com.example.app.
        // It is stored before launching because the result is matched only by its request code.
        uninstalling = intent.getData().getSchemeSpecificPart();
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            adapter.removeApp(uninstalling);
        }
    }
}
