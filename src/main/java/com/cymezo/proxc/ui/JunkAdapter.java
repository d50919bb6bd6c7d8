/*
 * RecyclerView adapter that shows one row per JunkInfo with its app label, formatted size and
 * icon. Rows are appended through add, which notifies an insert at the end. The activities read
 * junkInfos directly when they clean. When built with cacheCleaning true on Android M or later,
 * each row also shows a button that opens that app's system details page.
 */
package com.cymezo.proxc.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.ms.R;
import com.cymezo.proxc.model.JunkInfo;
import com.cymezo.proxc.util.CleanUtil;

import java.util.ArrayList;

class JunkAdapter extends RecyclerView.Adapter<JunkAdapter.MyHolder> {

    private Context context;
    /**
     * Package-private so the activities can iterate the shown items; it keeps insertion order.
     */
    ArrayList<JunkInfo> junkInfos;
    private PackageManager packageManager;
    /**
     * Fixed for the adapter's lifetime, so every row takes the same branch in onBindViewHolder.
     */
    boolean isCacheCleaning;

    JunkAdapter(Context context, boolean cacheCleaning) {
        this.context = context;
        junkInfos = new ArrayList<>();
        // Fetched once and reused for icon lookups on every bind.
        packageManager = context.getPackageManager();
        isCacheCleaning = cacheCleaning;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(context).inflate(R.layout.layout_optimise, parent, false));
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        final JunkInfo junkInfo = junkInfos.get(position);
        holder.txt_app_name.setText(junkInfo.name);
        holder.txt_size.setText(CleanUtil.getInstance(context).formatShortFileSize(junkInfo.mSize));
        try {
            // Throws NameNotFoundException for a package that is no longer installed, which then
            // gets the default icon.
            holder.img_app_icon.setImageDrawable(packageManager.getApplicationIcon(junkInfo.mPackageName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            holder.img_app_icon.setImageDrawable(packageManager.getDefaultActivityIcon());
        }

        // The button is only ever made visible here. Without both conditions it keeps whatever
        // visibility the row layout gives it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isCacheCleaning){
            holder.img_clean.setVisibility(View.VISIBLE);
            holder.img_clean.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A "package:" URI selects which app's details page Settings opens.
                    intent.setData(Uri.parse("package:" +junkInfo.mPackageName));
                    context.startActivity(intent);
                }
            });
        }
    }

    public void add(JunkInfo junkInfo) {
        junkInfos.add(junkInfo);
        // After the add, the new item is last. For example, a list that now holds three items
        // notifies position 2.
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        return junkInfos.size();
    }

    /**
     * Caches the row's child views so each bind skips findViewById.
     */
    static class MyHolder extends RecyclerView.ViewHolder {

        TextView  txt_app_name, txt_size;
        ImageButton img_clean;
        ImageView img_app_icon;

        MyHolder(View itemView) {
            super(itemView);
            txt_app_name = itemView.findViewById(R.id.txt_app_name);
            txt_size = itemView.findViewById(R.id.txt_size);
            img_clean = itemView.findViewById(R.id.img_clean);
            img_app_icon = itemView.findViewById(R.id.img_app_icon);
        }
    }
}
