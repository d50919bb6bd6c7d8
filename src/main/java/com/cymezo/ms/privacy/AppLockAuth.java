/*
 * Shows a four-digit PIN pad and checks the entered PIN against a stored digest. Digit taps go
 * through onClick to add, which lights one indicator per digit through setImg and calls auth once
 * four digits are held; the delete button drops the last digit and its indicator. When started
 * with a "packageName" extra, the screen binds to AppLockService, and a correct PIN marks that
 * package authenticated through the binder before relaunching it. Without the extra, a correct PIN
 * opens AppLockActivity instead, and a wrong PIN only shows a toast while keeping the four digits.
 */
package com.cymezo.ms.privacy;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymezo.antivirus.privacy.IAppLockInterface;
import com.cymezo.ms.R;
import com.cymezo.ms.dbman.ConfigManager;
import com.cymezo.ms.extras.Utils;

public class AppLockAuth extends AppCompatActivity implements View.OnClickListener {

    /**
     * Digit labels; each is matched by view id in onClick to the digit it adds.
     */
    TextView txt_one, txt_two, txt_three, txt_four, txt_five, txt_six, txt_seven, txt_eight, txt_nine, txt_zero;

    ImageButton btn_delete;

    //the pin digits entered so far
    StringBuilder txtPin = new StringBuilder();

    //these are the images that represent the entered pin digits
    // they are initially hidden. They become visible depending on the length of the user input
    ImageView img_one, img_two, img_three, img_four;

    //An interface used to communicate between this activity and the lock worker service
    IAppLockInterface iAppLockInterface;

    /**
     * Package to relaunch after a correct PIN, read from the launching intent; null means the pad
     * was opened from inside this app, and the same null test decides whether the service is bound
     * and unbound.
     */
    String packageName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_auth);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getViews();

        // turn on the home button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        // here we check if the lock was launched by the worker service
        // or if the user manually entered to the app. If the customised pin of the user matches we either open
        // the app lock screen or launch the app we stopped
        packageName = getIntent().getStringExtra("packageName");
        if (packageName != null) {
            //creating an explicit intent to bind to the lock worker service
            Intent mIntent = new Intent(this, AppLockService.class);
            // The action is set to the interface class name on an explicit intent; the service's
            // onBind returns the same binder whatever the intent holds.
            mIntent.setAction(IAppLockInterface.class.getName());
            // this registers us to the worker service
            bindService(mIntent, mServiceConnection, BIND_AUTO_CREATE);
        }


    }

    // the service bound in onCreate is let go however the screen is left
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the test in onCreate, so unbindService runs only when bindService was called.
        if (packageName != null)
            unbindService(mServiceConnection);
    }

    //this is the interface that we will use to communicate between this activity
    //and the background worker service
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Keeps the first proxy; after onServiceDisconnected clears the field, a later
            // reconnect fills it again.
            if (iAppLockInterface == null)
                iAppLockInterface = IAppLockInterface.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            iAppLockInterface = null;
        }
    };

    // here we identify the native pin view labels
    // then we register to them a click listener
    // for the deletion button we use an inline OnClickListener
    void getViews() {

        txt_one = findViewById(R.id.txt_one);
        txt_one.setOnClickListener(this);
        txt_two = findViewById(R.id.txt_two);
        txt_two.setOnClickListener(this);
        txt_three = findViewById(R.id.txt_three);
        txt_three.setOnClickListener(this);
        txt_four = findViewById(R.id.txt_four);
        txt_four.setOnClickListener(this);
        txt_five = findViewById(R.id.txt_five);
        txt_five.setOnClickListener(this);
        txt_six = findViewById(R.id.txt_six);
        txt_six.setOnClickListener(this);
        txt_seven = findViewById(R.id.txt_seven);
        txt_seven.setOnClickListener(this);
        txt_eight = findViewById(R.id.txt_eight);
        txt_eight.setOnClickListener(this);
        txt_nine = findViewById(R.id.txt_nine);
        txt_nine.setOnClickListener(this);
        txt_zero = findViewById(R.id.txt_zero);
        txt_zero.setOnClickListener(this);

        img_one = findViewById(R.id.img_one);
        img_two = findViewById(R.id.img_two);
        img_three = findViewById(R.id.img_three);
        img_four = findViewById(R.id.img_four);

        btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch reads the length before the delete, shows one indicator fewer than
                // that length and removes the last digit. Example: with "735" (length 3) the first
                // two images stay visible and deleteCharAt(2) leaves "73". Length 0 matches no
                // case, so delete on an empty PIN does nothing, and length 1 replaces the builder
                // with an empty one.
                switch (txtPin.length()) {
                    case 1:
                        img_one.setVisibility(View.GONE);
                        img_two.setVisibility(View.GONE);
                        img_three.setVisibility(View.GONE);
                        img_four.setVisibility(View.GONE);
                        txtPin = new StringBuilder();
                        break;
                    case 2:
                        img_one.setVisibility(View.VISIBLE);
                        img_two.setVisibility(View.GONE);
                        img_three.setVisibility(View.GONE);
                        img_four.setVisibility(View.GONE);

                        txtPin = txtPin.deleteCharAt(1);
                        break;
                    case 3:
                        img_one.setVisibility(View.VISIBLE);
                        img_two.setVisibility(View.VISIBLE);
                        img_three.setVisibility(View.GONE);
                        img_four.setVisibility(View.GONE);

                        txtPin = txtPin.deleteCharAt(2);
                        break;
                    case 4:
                        img_one.setVisibility(View.VISIBLE);
                        img_two.setVisibility(View.VISIBLE);
                        img_three.setVisibility(View.VISIBLE);
                        img_four.setVisibility(View.GONE);

                        txtPin = txtPin.deleteCharAt(3);
                        break;
                }
            }
        });


    }


    //This method is called every time a pin digit is pressed
    public void add(int digit) {
        // A digit is accepted only while fewer than four are held, and setImg runs before the
        // append so it sees the old length. Example: holding "12", setImg shows the third image,
        // then the builder becomes "123".
        if (txtPin.length() <= 3) {
            setImg();
            txtPin.append(digit);
        }
        // Tested after every tap whether or not a digit was appended, so once four digits are held
        // each further tap reruns auth on the same four digits until the user deletes one.
        if (txtPin.length() >= 4) {
            auth();
        }
    }


    // We use this method to alter pin indicators every time we click a pin digit
    public void setImg() {
        // Shows old length plus one indicators, counting the digit about to be appended; a length
        // of 4 or more matches no case and leaves the images as they are.
        switch (txtPin.length()) {
            case 0:
                img_one.setVisibility(View.VISIBLE);
                img_two.setVisibility(View.GONE);
                img_three.setVisibility(View.GONE);
                img_four.setVisibility(View.GONE);
                break;
            case 1:
                img_one.setVisibility(View.VISIBLE);
                img_two.setVisibility(View.VISIBLE);
                img_three.setVisibility(View.GONE);
                img_four.setVisibility(View.GONE);
                break;
            case 2:
                img_one.setVisibility(View.VISIBLE);
                img_two.setVisibility(View.VISIBLE);
                img_three.setVisibility(View.VISIBLE);
                img_four.setVisibility(View.GONE);
                break;
            case 3:
                img_one.setVisibility(View.VISIBLE);
                img_two.setVisibility(View.VISIBLE);
                img_three.setVisibility(View.VISIBLE);
                img_four.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Compares the four entered digits with the stored PIN and, on a match, leaves this screen for
     * either the locked app or the lock settings screen.
     */
    public void auth() {
        //This gets the config manager that holds the stored pin hash
        ConfigManager configManager = ConfigManager.getInstance(getApplicationContext(), "app_lock_pin");

        try {
            //we get the user pin hash then compare it with this MD5 hash of the captured pin
            if (Utils.MD5Digest(txtPin.toString()).contentEquals(configManager.getByTag("app_lock_pin"))) {

                /* if everything is okay we either open the app lock screen or restore the application
                *  we had locked previously
                * */

                if (packageName != null) {
                    try {
                        // Must come before the relaunch: the service's 100 ms check would
                        // otherwise still find the package locked and open this screen again. If
                        // the binder has not connected yet, the field is null, the call throws
                        // NullPointerException, and the outer catch skips the relaunch.
                        iAppLockInterface.authenticate(packageName);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    // The package's launcher intent is started in a new task, and finish removes
                    // the PIN pad so back does not return to it.
                    Intent i = getPackageManager().getLaunchIntentForPackage(packageName);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();

                } else {
                    Intent i = new Intent(AppLockAuth.this, AppLockActivity.class);
                    // Passes an "auth" extra so the opened screen can tell it was reached through
                    // this pad.
                    i.putExtra("auth", "auth");
                    startActivity(i);
                    finish();
                }
            } else
                Toast.makeText(AppLockAuth.this, "The pin you have entered is incorrect", Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        // Maps each digit label's id to its number; ids not listed fall through without effect.
        switch (view.getId()) {
            case R.id.txt_one:
                add(1);
                break;
            case R.id.txt_two:
                add(2);
                break;
            case R.id.txt_three:
                add(3);
                break;
            case R.id.txt_four:
                add(4);
                break;
            case R.id.txt_five:
                add(5);
                break;
            case R.id.txt_six:
                add(6);
                break;
            case R.id.txt_seven:
                add(7);
                break;
            case R.id.txt_eight:
                add(8);
                break;
            case R.id.txt_nine:
                add(9);
                break;
            case R.id.txt_zero:
                add(0);
                break;
        }

    }

}
