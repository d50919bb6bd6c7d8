/*
 * Backs a RecyclerView of apps, each row showing the icon and label from PackageManager and a lock
 * button. Clicking the button reports the app and mType to iAppListener, then removes the row; add
 * inserts new rows at the top. The same class serves both the locked and unlocked lists, and mType
 * picks the button icon and is the value the listener receives.
 */
package com.cymezo.ms.privacy;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.ms.R;
import com.cymezo.ms.models.App;

import java.util.List;

class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.MyViewHolder> {


    private Context context;
    private PackageManager pm;
    List<App> apps;
    /**
     * Above 0 the button shows the open-lock icon, otherwise the closed-lock icon.
     */
    private int mType;
    /**
     * Assigned by AppsFragment after construction; while null, a click only removes the row.
     */
    AppsFragment.IAppListener iAppListener;




    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_app_icon;
        TextView txt_app_name;
        ImageButton btn_lock;

        MyViewHolder(View itemView) {
            super(itemView);

            img_app_icon = itemView.findViewById(R.id.img_app_icon);
            txt_app_name = itemView.findViewById(R.id.txt_app_name);
            btn_lock = itemView.findViewById(R.id.btn_lock);


        }
    }


    AppsAdapter(Context context, List<App> apps, int mType) {
        this.context = context;
        this.apps = apps;
        pm = context.getPackageManager();
        this.mType = mType;



    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_apps, parent, false));

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final App app = apps.get(position);

        try {
            // The label is read from the ApplicationInfo fetched with flags 0.
            holder.img_app_icon.setImageDrawable(pm.getApplicationIcon(app.getPackageName()));
            holder.txt_app_name.setText(pm.getApplicationLabel(pm.getApplicationInfo(app.getPackageName(), 0)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An app that is gone is shown by its package name, and can still be moved.
            holder.img_app_icon.setImageDrawable(pm.getDefaultActivityIcon());
            holder.txt_app_name.setText(app.getPackageName());
        }

        if (mType > 0) {
            holder.btn_lock.setImageResource(R.drawable.ic_lock_open_black_24dp);
        } else {
            holder.btn_lock.setImageResource(R.drawable.ic_lock_black_24dp);
        }

        holder.btn_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row already being removed has no position and takes no more clicks.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                if (iAppListener != null) {
                    iAppListener.add(app, mType);
                }
                // The position is read again at click time because earlier removals shift rows, so
                // the position passed to onBindViewHolder may no longer match.
                remove(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public void add(App object) {
        // Inserts at index 0, so repeated adds reverse their order: adding A then B lists B above
        // A.
        apps.add(0, object);
        notifyItemInserted(0);

    }

    public void remove(int position) {
        // The position must be within the list, or List.remove throws.
        apps.remove(position);
        notifyItemRemoved(position);
    }





}
