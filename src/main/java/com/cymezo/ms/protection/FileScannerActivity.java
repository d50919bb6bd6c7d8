/*
 * Hosts the storage picker and then the folder browser in one container. A fragment can register
 * an IBackPressedCallback, and back presses then go to it instead of the default handling until it
 * unregisters.
 */
package com.cymezo.ms.protection;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.cymezo.ms.R;

public class FileScannerActivity extends AppCompatActivity implements IFileScannerListener {
    IBackPressedCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_scanner);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Starts on the storage list; picking a storage replaces it with FilesFragment. A
        // re-created activity keeps the fragment it had.
        if (savedInstanceState == null)
            transaction.add(R.id.fragment_container, StorageFragment.newInstance()).commit();
    }

    /**
     * Swaps the storage list for a browser rooted at the chosen storage's path; the transaction is
     * not added to the back stack, so the fragment manager keeps no way back to the list.
     */
    @Override
    public void storageItemClicked(StorageInfo storage) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, FilesFragment.newInstance(storage)).commit();
    }

    @Override
    public void setBackPressedCallBack(IBackPressedCallback callback) {
        // Passing null unregisters, so later back presses fall through to the default handling.
        this.callback = callback;
    }

    @Override
    public void onBackPressed() {
        try{
            // With no callback registered this throws NullPointerException, which is caught so the
            // default back handling runs instead.
            callback.backPressed();
        }catch (NullPointerException e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }
}
