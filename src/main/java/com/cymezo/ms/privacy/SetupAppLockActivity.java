/*
 * Runs PIN setup as three fragment steps in one container: enter the PIN, confirm it, then enter
 * an email. Each SetupPinFragment reports through sendResponse(mode, data). The activity keeps the
 * first PIN, swaps in the next step and, at the email step, stores an MD5 digest of the PIN and
 * the email through ConfigManager before opening AppLockActivity. getPin exposes the kept PIN to
 * the fragments, and the PIN survives re-creation through saved state under "pin".
 */
package com.cymezo.ms.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.cymezo.ms.R;
import com.cymezo.ms.dbman.ConfigManager;
import com.cymezo.ms.extras.Utils;
import com.cymezo.ms.models.Config;

public class SetupAppLockActivity extends AppCompatActivity implements
        SetupPinFragment.OnFragmentInteractionListener {

    /**
     * pin holds the plain PIN from the first step until the email step stores its digest. email is
     * set only at the last step.
     */
    String pin, email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_pin);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("App Lock");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A re-created activity gets its step back from the fragment manager, and its PIN from the
        // saved state.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, SetupPinFragment.newInstance(SetupPinFragment.MODE_PIN)).commit();
        else pin = savedInstanceState.getString("pin");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pin", pin);
    }


    @Override
    public void sendResponse(int mode, String data) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (mode) {
            case SetupPinFragment.MODE_PIN:
                // The PIN is kept here, and the confirm step is shown next.
                pin = data;
                fragmentTransaction.replace(R.id.fragment_container,
                        SetupPinFragment.newInstance(SetupPinFragment.MODE_CONFIRM));
                break;
            // The data passed with the confirm step is not used here; this step only advances to
            // email entry.
            case SetupPinFragment.MODE_CONFIRM:
                fragmentTransaction.replace(R.id.fragment_container,
                        SetupPinFragment.newInstance(SetupPinFragment.MODE_EMAIL));

                break;
            case SetupPinFragment.MODE_EMAIL:
                email = data;
                ConfigManager configManager = ConfigManager.getInstance(this, "app_lock_pin");
                // Two rows are stored, "app_lock_pin" holding the digest and "app_lock_email"
                // holding the email, both with a null first argument.
                Config config = new Config(null, "app_lock_pin",
                        Utils.MD5Digest(pin));
                configManager.add(config);

                config = new Config(null, "app_lock_email", email);
                configManager.add(config);

                startActivity(new Intent(this, AppLockActivity.class));
                break;
        }

        // The commit runs for every mode. At the email step the transaction contains no changes.
        fragmentTransaction.commit();
    }

    @Override
    public String getPin() {
        return pin;
    }
}
