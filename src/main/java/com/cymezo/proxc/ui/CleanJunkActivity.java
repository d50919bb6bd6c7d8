/*
 * Lists the running apps that ProcessScanTask finds and keeps a running total of their memory
 * size. When the clean button is tapped, it kills each listed app's processes and shows an
 * animated total. Scan callbacks arrive on the worker thread and post their view changes with
 * runOnUiThread, while the size total is added on the worker thread itself. The clean button is
 * disabled at onBegin and re-enabled at onFinish. Tapping it swaps the whole content view to the
 * finish layout, so the list views found in onCreate leave the screen.
 */
package com.cymezo.proxc.ui;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.cymezo.ms.Home.HomeActivity;
import com.cymezo.ms.R;
import com.cymezo.ms.extras.WrapLinearLayoutManager;
import com.cymezo.proxc.callback.IScanCallback;
import com.cymezo.proxc.model.JunkInfo;
import com.cymezo.proxc.task.ProcessScanTask;
import com.cymezo.proxc.util.CleanUtil;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

public class CleanJunkActivity extends AppCompatActivity {


    /**
     * Shared CleanUtil instance, used here to kill each listed app's processes.
     */
    CleanUtil cleanUtil;
    JunkAdapter adapter;
    Button btn_clean;
    /**
     * Sum of mSize over every reported item. It is written on the worker thread in onProgress and
     * read on the UI thread when it is formatted.
     */
    long size;
    public CleanJunkActivity() {
        size = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optimise);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btn_clean = findViewById(R.id.btn_clean);
        cleanUtil = CleanUtil.getInstance(CleanJunkActivity.this);
        final RecyclerView recyclerView = findViewById(R.id.recyclerView);
        final TextView txt_total_size = findViewById(R.id.total_size);
        final TextView txt_progress_msg = findViewById(R.id.progress_msg);


        // Passing false means rows never show the per-app settings button.
        adapter = new JunkAdapter(CleanJunkActivity.this, false);
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(CleanJunkActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new SlideInLeftAnimator(new OvershootInterpolator(1f)));
        recyclerView.setAdapter(adapter);

        ProcessScanTask processScanTask = new ProcessScanTask(this, new IScanCallback() {
            @Override
            public void onBegin() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_clean.setEnabled(false);
                        btn_clean.setBackgroundColor(ContextCompat.getColor(CleanJunkActivity.this, R.color.colorPrimary));
                    }
                });
            }

            @Override
            public void onProgress( final JunkInfo info) {
                // The total is added before posting, so the text posted with this item already
                // includes its size.
                size = size + info.mSize;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        adapter.add(info);
                        // Keeps the newest row in view as items stream in.
                        recyclerView.scrollToPosition(adapter.getItemCount() -1 );
                        txt_progress_msg.setText("app: " + info.mPackageName);
                        txt_total_size.setText(CleanUtil.getInstance(CleanJunkActivity.this).formatShortFileSize(size));
                    }
                });


            }

            @Override
            public void onFinish(ArrayList<JunkInfo> children) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_clean.setEnabled(true);
                        btn_clean.setBackgroundColor(ContextCompat.getColor(CleanJunkActivity.this, R.color.red_a700));
                    }
                });
            }
        });

        btn_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the whole layout. The finish button stays disabled while the kill loop
                // below runs on the UI thread.
                setContentView(R.layout.optimise_content_finish);
                final Button finish = findViewById(R.id.btn_finish);
                finish.setEnabled(false);
                finish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CleanJunkActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });


                // Iterates the rows the adapter holds rather than the list passed to onFinish, and
                // kills by package name.
                for (JunkInfo junkInfo:adapter.junkInfos) {
                    cleanUtil.killAppProcesses(junkInfo.mPackageName);
                }

                finish.setEnabled(true);
                TextView tv = findViewById(R.id.txt_totalsize);
                TextView textView = findViewById(R.id.txt_optim);

                // Splits the formatted size into a number and a unit. For "12.34 MB", removing
                // letters leaves "12.34 ", which parses to 12.34, floors to 12 and animates from 0
                // to 12. Removing digits leaves " MB", giving "MB Cleared". The comma is swapped
                // for a dot so that "12,34" also parses. If parsing fails, neither view is
                // updated.
                String total = CleanUtil.getInstance(CleanJunkActivity.this).formatShortFileSize(size);
                try {
                    String txt_total = total.replaceAll("[A-z]+", "");
                    String txt_final = total.replaceAll("[0-9.,]+", "");
                    double txt_display = Double.parseDouble(txt_total.trim().replace(',', '.'));
                    animateTextView(0,(int) Math.floor(txt_display), tv);
                    textView.setText(txt_final.trim() + " Cleared");
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }

            }
        });
        // Started last, after the adapter and click listener are ready, so no callback arrives
        // before its views exist.
        processScanTask.execute();


    }

    /**
     * Counts whole numbers from initialValue to finalValue over 1500 ms, writing each animated
     * value into textview.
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

}
