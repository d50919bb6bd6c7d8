/*
 * Runs SysCacheScanTask and lists the apps that have cache worth clearing, with a running size
 * total. Below Android M, the clean button frees every listed app's cache through CleanUtil and
 * then shows an animated total. On M and later the button is hidden, and each row offers a
 * settings shortcut instead, because the adapter is built with cache cleaning on. Scan callbacks
 * post UI work with runOnUiThread, but the total is summed on whatever thread delivers the
 * callback.
 */
package com.cymezo.proxc.ui;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.cymezo.ms.Home.HomeActivity;
import com.cymezo.ms.R;
import com.cymezo.ms.extras.WrapLinearLayoutManager;
import com.cymezo.proxc.callback.IScanCallback;
import com.cymezo.proxc.model.JunkInfo;
import com.cymezo.proxc.task.SysCacheScanTask;
import com.cymezo.proxc.util.CleanUtil;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.ScaleInAnimator;

public class StorageActivity extends AppCompatActivity {

    CleanUtil cleanUtil;
    JunkAdapter adapter;
    Button btn_clean;
    /**
     * Sum of mSize over accepted items only, so filtered-out items never count toward it.
     */
    long size;
    public StorageActivity() {
        size = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optimise);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final RecyclerView recyclerView = findViewById(R.id.recyclerView);
        final TextView txt_total_size = findViewById(R.id.total_size);
        final TextView txt_progress_msg = findViewById(R.id.progress_msg);

        btn_clean = findViewById(R.id.btn_clean);
        // Passing true makes rows show the settings button on M and later.
        adapter = new JunkAdapter(StorageActivity.this, true);
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(StorageActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new ScaleInAnimator(new OvershootInterpolator(1f)));
        recyclerView.setAdapter(adapter);

        cleanUtil = CleanUtil.getInstance(StorageActivity.this);

        IScanCallback callback = new IScanCallback() {
            @Override
            public void onBegin() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_clean.setEnabled(false);
                        btn_clean.setBackgroundColor(ContextCompat.getColor(StorageActivity.this, R.color.colorPrimary));
                    }
                });
            }

            @Override
            public void onProgress(final JunkInfo info) {
                // Items of size zero are always dropped. On M and later, items under 14000 are
                // dropped too: 13999 is skipped and 14000 is kept. Below M, any nonzero size is
                // kept.
                if( info.mSize!= 0){
                    if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M || info.mSize >= 14000) {
                        size = size + info.mSize;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Only accepted items enter the adapter, so cache freeing later
                                // covers just these.
                                adapter.add(info);
                                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                                txt_progress_msg.setText("app: " + info.mPackageName);
                                txt_total_size.setText(CleanUtil.getInstance(StorageActivity.this).formatShortFileSize(size));
                            }
                        });

                    }
                }

            }

            @Override
            public void onFinish(ArrayList<JunkInfo> children) {
                // The children list is ignored, because the adapter already holds every accepted
                // item.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_clean.setEnabled(true);
                        btn_clean.setBackgroundColor(ContextCompat.getColor(StorageActivity.this, R.color.red_a700));

                    }
                });
            }
        };

        // The click handler is wired only below M. The else branch hides the button entirely.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            btn_clean.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setContentView(R.layout.optimise_content_finish);
                    final Button finish = findViewById(R.id.btn_finish);
                    finish.setEnabled(false);
                    finish.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(StorageActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });

                    // Frees cache for the shown items only. The finish button stays disabled until
                    // CleanUtil calls onComplete.
                    cleanUtil.freeAllAppsCache(adapter.junkInfos, new ICleanCallBack() {
                        @Override
                        public void onComplete() {
                            Log.e(getClass().getName(), "cache has finished clearing");
                            finish.setEnabled(true);
                        }
                    });

                    TextView tv = findViewById(R.id.txt_totalsize);

                    TextView textView = findViewById(R.id.txt_optim);

                    // Shows the scanned total rather than a measured freed amount. For example,
                    // "1,5 GB" becomes "1,5 ", which parses to 1.5 and animates from 0 to 1. The
                    // unit part becomes "GB Cleared". A NumberFormatException leaves both views
                    // unchanged.
                    String total = CleanUtil.getInstance(StorageActivity.this).formatShortFileSize(size);
                    try {
                        String txt_total = total.replaceAll("[A-z]+", "");
                        String txt_final = total.replaceAll("[0-9.,]+", "");
                        double txt_display = Double.parseDouble(txt_total.trim().replace(',', '.'));
                        animateTextView(0, (int) Math.floor(txt_display), tv);
                        textView.setText(txt_final.trim() + " Cleared");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
            });
        }else{
            btn_clean.setVisibility(View.GONE);
        }

        // Created and started only after the callback and button are set up, so early callbacks
        // find ready views.
        SysCacheScanTask sysCacheScanTask = new SysCacheScanTask(callback);
        sysCacheScanTask.execute();
    }

    /**
     * Animates textview through the whole numbers from initialValue to finalValue over 1500 ms.
     */
    public void animateTextView(int initialValue, int finalValue, final TextView textview) {

        ValueAnimator valueAnimator = ValueAnimator.ofInt(initialValue, finalValue);
        valueAnimator.setDuration(1500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                textview.setText(valueAnimator.getAnimatedValue().toString());
            }
        });
        valueAnimator.start();
    }

    /**
     * Single completion signal passed to CleanUtil.freeAllAppsCache; here it enables the finish
     * button.
     */
    public interface ICleanCallBack{
        void onComplete();
    }

}
