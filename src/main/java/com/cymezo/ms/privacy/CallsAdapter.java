/*
 * Renders call entries in a RecyclerView in one of two modes chosen by mType: recent calls or
 * blocked numbers. The constructor collapses runs of adjacent entries with the same number into
 * one entry carrying a count. Binding fills in the name, a letter badge on a randomly tinted
 * circle, and either the call type and date or the number. Tapping a row opens a confirmation
 * dialog whose positive button passes the entry to iCallsCallBack, so that field must be set
 * before any row is tapped. add and remove edit the owned list and notify the RecyclerView.
 */
package com.cymezo.ms.privacy;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymezo.ms.R;
import com.cymezo.ms.dbman.BlockedNoManager;
import com.cymezo.ms.extras.Utils;
import com.cymezo.ms.models.CallLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the recent calls and the Blocked nos
 */

class CallsAdapter extends RecyclerView.Adapter<CallsAdapter.MyViewHolder> {
    /**
     * Holds the merged list built by cleanUp. CallsFragment reads its size to decide when to show
     * or hide its empty-state text.
     */
    List<CallLog> callLogs;
    private int mType;
    private Context context;
    /**
     * Starts null and is assigned by CallsFragment after construction. It is dereferenced only
     * inside the dialog's positive-button handler.
     */
    CallsFragment.ICallsCallBack iCallsCallBack;
    private BlockedNoManager blockedNoManager;

    CallsAdapter(Context context, List<CallLog> callLogs, int mType) {
        this.context = context;
        // cleanUp removes duplicates from the caller's list in place and returns a new ArrayList,
        // so later add and remove calls change only the adapter's own list.
        this.callLogs = cleanUp(callLogs);
        this.mType = mType;
        blockedNoManager = BlockedNoManager.getInstance(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_call_log,
                parent, false), mType);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final CallLog callLog = callLogs.get(position);

        if (callLog.getCallersName() != null && callLog.getCallersName().length() > 0) {
            holder.txt_callers_name.setText(callLog.getCallersName());
            // The badge shows the uppercased first character of the name, so "bob" shows "B".
            holder.txt_call_tag.setText(("" + callLog.getCallersName().charAt(0)).toUpperCase());
        } else {
            // Without a name, recent calls show the raw number. Blocked rows show a placeholder
            // here because their number already appears in the date slot.
            if (mType == CallsFragment.RECENT_CALLS)
                holder.txt_callers_name.setText(callLog.getPhoneNumber());
            else
                holder.txt_callers_name.setText(R.string.unknown_no);
            holder.txt_call_tag.setText("#");
        }

        // mutate() gives this row its own drawable state, so the colour filter does not tint every
        // other view that loaded the same drawable. A new colour is picked on every bind, and the
        // result of Utils.randomColor() is passed to getColor as a colour resource id.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_circle_bg).mutate();
        drawable.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor
                (
                        Utils.randomColor()), PorterDuff.Mode.SRC_IN));
        holder.txt_call_tag.setBackgroundDrawable(drawable);

        if (mType == CallsFragment.RECENT_CALLS) {
            // Only incoming, outgoing and missed calls are mapped to an icon.
            switch (callLog.getCallType()) {
                case android.provider.CallLog.Calls.INCOMING_TYPE:
                    holder.img_call_type.setImageResource(R.drawable.ic_call_received);
                    break;
                case android.provider.CallLog.Calls.OUTGOING_TYPE:
                    holder.img_call_type.setImageResource(R.drawable.ic_call_made_black_24dp);
                    break;
                case android.provider.CallLog.Calls.MISSED_TYPE:
                    holder.img_call_type.setImageResource(R.drawable.ic_call_missed);
                    break;
            }

            StringBuilder date = new StringBuilder(Utils.formatDate("" + callLog.getCallDate()));
            // The count from cleanUp is shown only for merged entries, so three consecutive calls
            // from one number read as "<date> (3)".
            if (callLog.getTotal() > 1)
                date.append(" (").append(callLog.getTotal()).append(")");
            holder.txt_call_date.setText(date.toString());
        } else holder.txt_call_date.setText(callLog.getPhoneNumber());

        holder.ll_call_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spaces around the word let it sit inside the message sentence. Uppercased,
                // the same string becomes the button label.
                final String action =
                        (mType == CallsFragment.RECENT_CALLS)
                                ? " block "
                                : " unblock ";
                // A one-element array lets the nested listener change the suffix, because a
                // captured local must be effectively final.
                final String[] toastMessage = {""};
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(context).setTitle("Call blocker")
                        .setMessage("Are you sure you want to" + action + callLog.getPhoneNumber() + "?")
                        .setPositiveButton(action.toUpperCase(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // In blocked mode the row is removed at the holder's adapter
                                // position read at click time, which stays correct after earlier
                                // inserts or removals. In recent mode the number is added only if
                                // BlockedNoManager does not already list it; otherwise no callback
                                // runs and the toast reads "<number> blocked already".
                                if (mType == CallsFragment.BLOCKED_CALLS)
                                    iCallsCallBack.remove(callLog, holder.getAdapterPosition(), mType);
                                else if (!blockedNoManager.isBlocked(callLog.getPhoneNumber()))
                                    iCallsCallBack.add(callLog, mType);
                                else toastMessage[0] = " already";

                                Toast.makeText(context,
                                        (callLog.getPhoneNumber()
                                                + ((mType == CallsFragment.RECENT_CALLS)
                                                ? " blocked"
                                                : " unblocked") + toastMessage[0]), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }).setNegativeButton(R.string.dismis, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builder.create().show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return callLogs.size();
    }

    /**
     * New entries go to the top, matching the newest-first order of the list.
     */
    public void add(CallLog callLog) {
        callLogs.add(0, callLog);
        notifyItemInserted(0);
    }

    /**
     * Merges only adjacent entries with equal numbers; it does not group all entries for a number.
     * For example, A, A, B, A becomes A(2), B(1), A(1). Each removal shrinks the input list, so
     * the inner loop keeps comparing against the new element at i + 1 until a different number or
     * the end of the list. An empty input returns an empty list.
     */
    private ArrayList<CallLog> cleanUp(List<CallLog> callLogs) {
        ArrayList<CallLog> cleanList = new ArrayList<>();
        for (int i = 0; i < callLogs.size(); i++) {
            CallLog callLog = callLogs.get(i);
            int count = 1;
            while (hasNext(i, callLogs))
                if (callLog.getPhoneNumber().contentEquals(callLogs.get(i + 1).getPhoneNumber())) {
                    callLogs.remove(i + 1);
                    count++;
                } else break;

            callLog.setTotal(count);
            cleanList.add(callLog);
        }

        return cleanList;
    }

    private boolean hasNext(int i, List<CallLog> callLogs) {
        // Because the loop index never passes the last element, this returns true exactly while an
        // element follows i.
        return i + 1 != callLogs.size();
    }

    void remove(int position) {
        callLogs.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Caches the row's views once per holder. In blocked mode the call-type icon is hidden,
     * because blocked entries are built with call type 0.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_call_type;
        TextView txt_callers_name, txt_call_tag, txt_call_date;
        LinearLayout ll_call_log;

        MyViewHolder(View itemView, int mType) {
            super(itemView);
            img_call_type = itemView.findViewById(R.id.img_call_type);
            txt_callers_name = itemView.findViewById(R.id.txt_callers_name);
            txt_call_tag = itemView.findViewById(R.id.txt_call_tag);
            txt_call_date = itemView.findViewById(R.id.txt_call_date);
            ll_call_log = itemView.findViewById(R.id.ll_call_log);
            if (mType == CallsFragment.BLOCKED_CALLS)
                img_call_type.setVisibility(View.GONE);
        }
    }
}
