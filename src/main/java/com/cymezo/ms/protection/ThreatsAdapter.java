/*
 * Shows threats as cards with a title, icon, message and two buttons. A Malware threat names an
 * installed app, a File threat names a file path, and any other type is shown as an insecure
 * setting. Rows are appended through add, setThreats or parseJSON. The positive button uninstalls
 * the app through the host's startForResult or deletes the file; the negative button drops the row
 * and, depending on mType, either deletes the threat from ThreatsManager or saves it there.
 */
package com.cymezo.ms.protection;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymezo.ms.R;
import com.cymezo.ms.dbman.ThreatsManager;
import com.cymezo.ms.models.Threat;
import com.cymezo.ms.models.Type;
import com.cymezo.ms.models.TypeConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ThreatsAdapter extends RecyclerView.Adapter<ThreatsAdapter.Holder> {

    private List<Threat> threats;
    private Context context;
    private ICallBack callBack;
    /**
     * 0 means the rows are saved threats: the negative button reads Remove, and dismissing deletes
     * the threat from storage. Any other value makes dismissing save the threat instead.
     */
    private int mType;
    private TypeConverter typeConverter;

    interface ICallBack {
        void startForResult(Intent intent);
    }

    ThreatsAdapter(Context context, ICallBack callBack, int type) {
        // Starts empty; rows come only from add and the methods built on it.
        threats = new ArrayList<>();
        typeConverter = new TypeConverter();
        this.context = context;
        this.callBack = callBack;
        this.mType = type;
    }

    @Override
    public Holder onCreateViewHolder(final ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.layout_threats, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {

        final Threat threat = threats.get(position);
        String message = "";
        String riskMsg;
        Drawable icon;

        // For Malware, content is a package name; for File, it is a file path. A package that is
        // no longer installed is shown by its name. A recycled row gets every text set again.
        holder.btn_positive.setText(R.string.uninstall);
        // Types are compared by their value() codes.
        if (threat.getType().value() == Type.Malware.value()) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(threat.getContent(), 0);
                message = ai.loadLabel(context.getPackageManager()) +
                        " " + context.getResources().getString(R.string.malware_detected_msg);
                icon = context.getPackageManager().getApplicationIcon(threat.getContent());
                riskMsg = context.getResources().getString(R.string.malware_detected);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                message = threat.getContent() + " " + context.getResources().getString(R.string.malware_detected_msg);
                icon = context.getPackageManager().getDefaultActivityIcon();
                riskMsg = context.getResources().getString(R.string.malware_detected);
            }
        } else {
            // Any type other than Malware or File falls to the insecure-setting text. Its positive
            // button keeps the Uninstall label, and the click handler below takes no action for
            // it.
            if (threat.getType().value() == Type.File.value()) {
                File file = new File(threat.getContent());
                message = file.getName() + " " + context.getResources().getString(R.string.file_malware_detected_msg);
                icon = ContextCompat.getDrawable(context, R.drawable.ic_sd_storage_black_24dp1);
                riskMsg = context.getResources().getString(R.string.malware_detected);
                holder.btn_positive.setText(R.string.delete);
            } else {
                message = context.getResources().getString(R.string.unsecure_setting_msg);
                icon = ContextCompat.getDrawable(context, R.drawable.ic_sd_storage_black_24dp1);
                riskMsg = context.getResources().getString(R.string.unsecure_setting);
            }
        }

        // For other values, the negative button keeps the label from the layout.
        if (mType == 0) {
            holder.btn_negative.setText(R.string.remove);
        }

        View.OnClickListener ok = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row already being removed has no position and takes no more clicks.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;

                // The uninstall result returns to the host through startForResult, which removes
                // the row and the saved threat once the app is gone.
                if (threat.getType().value() == Type.Malware.value()) {
                    Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                    intent.setData(Uri.parse("package:" + threat.getContent()));
                    intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                    callBack.startForResult(intent);
                } else {
                    if (threat.getType().value() == Type.File.value()) {
                        File file = new File(threat.getContent());
                        // A file that no longer exists leaves both the row and the saved threat as
                        // they are. When delete fails, the user sees a toast and both also stay.
                        if (file.exists()) {
                            if (file.delete()) {
                                remove(holder.getAdapterPosition());
                                ThreatsManager.getInstance(context).delete(threat);
                            } else {
                                Log.e("file not Deleted :", file.getPath());
                                Toast.makeText(context, "Unable to remove file", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        };

        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // The row is removed first, and then mType decides whether the store loses the
                // threat or gains it.
                remove(holder.getAdapterPosition());
                if (mType == 0) {
                    ThreatsManager.getInstance(context).delete(threat);
                } else {
                    ThreatsManager.getInstance(context).add(threat);
                }
            }
        };

        holder.txt_title.setText(riskMsg);
        holder.img_icon.setImageDrawable(icon);
        holder.txt_message.setText(message);
        holder.btn_positive.setOnClickListener(ok);
        holder.btn_negative.setOnClickListener(dismiss);
    }

    @Override
    public int getItemCount() {
        return threats.size();
    }

    public void add(Threat threat) {
        // Appends at the end and reports that index: with 3 rows, the new one is inserted at
        // position 3.
        threats.add(threats.size(), threat);
        notifyItemInserted(threats.size() - 1);
    }

    /**
     * Removes the row of an uninstalled app, and its saved threat.
     */
    void removeApp(String packageName) {
        // Only the first matching Malware row is removed.
        for (int i = 0; i < threats.size(); i++) {
            Threat threat = threats.get(i);
            if (threat.getType().value() == Type.Malware.value() && threat.getContent().equals(packageName)) {
                remove(i);
                ThreatsManager.getInstance(context).delete(threat);
                return;
            }
        }
    }

    public void remove(int position) {
        threats.remove(position);
        // Tells the RecyclerView which row left, so later rows shift into place; position must be
        // a valid index.
        notifyItemRemoved(position);
    }

    /**
     * Expects an array of objects, each with an int "type" converted by TypeConverter and a string
     * "content". A malformed array throws, while a malformed element is skipped by addFromJSON.
     */
    void parseJSON(String dataJSON) throws JSONException {

        JSONArray jsonArray = new JSONArray(dataJSON);

        for (int i = 0; i < jsonArray.length(); i++) {
            addFromJSON(jsonArray.getJSONObject(i));
        }

    }

    /**
     * Appends to the current rows rather than replacing them.
     */
    void setThreats(List<Threat> threatList) {
        for (Threat threat : threatList) {
            add(threat);
        }
    }

    private void addFromJSON(JSONObject jsonObject) {

        try {
            // The id is left null; only type and content come from the JSON.
            Threat threat = new Threat(null,
                    typeConverter.convertToEntityProperty(jsonObject.getInt("type")),
                    jsonObject.getString("content"));
            add(threat);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Caches the row's views so that onBindViewHolder does not look them up on every bind.
     */
    static class Holder extends RecyclerView.ViewHolder {

        TextView txt_title;
        TextView txt_message;
        AppCompatButton btn_positive;
        AppCompatButton btn_negative;
        ImageView img_icon;

        Holder(View itemView) {
            super(itemView);
            txt_title = itemView.findViewById(R.id.txt_title);
            txt_message = itemView.findViewById(R.id.txt_message);
            btn_positive = itemView.findViewById(R.id.btn_positive);
            btn_negative = itemView.findViewById(R.id.btn_negative);
            img_icon = itemView.findViewById(R.id.img_icon);
        }
    }

}
