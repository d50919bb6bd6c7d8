/*
 * Guards, builds and runs the app lock screen. onCreate first checks for a stored pin config and
 * an "auth" extra; only when both are present does it build the tabs, start AppLockService and
 * bind to it. Clicks from the two AppsFragment lists come back through add. add updates the apps
 * table, tells the service through its binder, and puts the row into the other list's fragment.
 * The binding is kept until onDestroy.
 */
package com.cymezo.ms.privacy;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.cymezo.antivirus.privacy.IAppLockInterface;
import com.cymezo.ms.R;
import com.cymezo.ms.dbman.AppManager;
import com.cymezo.ms.dbman.ConfigManager;
import com.cymezo.ms.models.App;

/**
 * The app lock screen: the apps to lock (type 0) and the locked apps (type 1) in two tabs.
 * Without a pin it sends the user to the pin setup, without an entered pin to the pin check.
 */
public class AppLockActivity extends AppCompatActivity implements AppsFragment.IAppListener {

    //the two lists as the view pager made them, indexed by their type
    AppsFragment[] fragments = new AppsFragment[2];

    //An interface used to communicate between this activity and the lock worker service
    IAppLockInterface iAppLockInterface;

    boolean bound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only checks that a row tagged "app_lock_pin" exists, not its value.
        if (!ConfigManager.getInstance(getApplicationContext(), "app_lock_pin").isEnabled()) {
            startActivity(new Intent(this, SetupAppLockActivity.class));
            finish();
            // Returning keeps the rest of onCreate from running on a finishing activity. bound
            // then stays false, so onDestroy doesn't unbind.
            return;
        }
        // Any non-null value passes; the text of the extra isn't read.
        if (getIntent().getStringExtra("auth") == null) {
            startActivity(new Intent(this, AppLockAuth.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_app_lock);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("App Lock");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = findViewById(R.id.viewPager);
        // getItem builds a fresh fragment for a position, and TabsAdapter records whichever
        // fragment the pager actually uses. So fragments[0] is the apps list and fragments[1] the
        // locked list, in the order of the titles.
        viewPager.setAdapter(new TabsAdapter<AppsFragment>(getSupportFragmentManager(), fragments,
                "Apps", "Locked apps") {
            @Override
            public Fragment getItem(int position) {
                return AppsFragment.newInstance(position);
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        //start the lock worker service and bind to it
        Intent mIntent = new Intent(this, AppLockService.class);
        // The service is started as well as bound, so it keeps running after onDestroy unbinds.
        startService(mIntent);
        // The action is set after startService, so only the bind intent carries it.
        mIntent.setAction(IAppLockInterface.class.getName());
        // bound records whether the bind request was accepted, and onDestroy unbinds only in that
        // case.
        bound = bindService(mIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder arrives some time after onCreate, and the field is null until then.
            iAppLockInterface = IAppLockInterface.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            iAppLockInterface = null;
        }
    };

    /**
     * A lock button was pressed in one of the lists
     *
     * @param app the app of the row
     * @param type the type of the list: 0 locks the app, 1 unlocks it
     */
    @Override
    public void add(App app, int type) {
        // Each branch runs three steps in order: the database, the service, then the other list.
        // The list the click came from is not changed here.
        try {
            if (type == 0) {
                AppManager.getInstance(this).add(app);
                iAppLockInterface.add(app.getPackageName());
                fragments[1].add(app);
            } else {
                AppManager.getInstance(this).delete(app);
                iAppLockInterface.remove();
                fragments[0].add(app);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds only when bindService accepted, and not when onCreate left early for setup or
        // the pin check.
        if (bound)
            unbindService(mServiceConnection);
        super.onDestroy();
    }
}
