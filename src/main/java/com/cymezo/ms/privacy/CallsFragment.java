/*
 * Shows one of two call lists, chosen by the "TYPE" argument set in newInstance: the device call
 * log newest first, or the numbers stored by BlockedNoManager. onAttach takes the host activity as
 * ICallsCallBack, onCreate reads the type, and onCreateView builds a CallsAdapter and hands it
 * that callback, so the adapter's dialogs report to the activity. add and remove update the
 * adapter and toggle the empty-state text. In blocked mode a floating menu lets the user type a
 * number or pick a contact; the pick result is delivered to the activity under
 * PrivacyActivity.BLOCK_CONTACT.
 */
package com.cymezo.ms.privacy;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cymezo.ms.R;
import com.cymezo.ms.dbman.BlockedNoManager;
import com.cymezo.ms.extras.HorizontalDividerItemDecoration;
import com.cymezo.ms.extras.Utils;
import com.cymezo.ms.extras.WrapLinearLayoutManager;
import com.cymezo.ms.models.BlockedNo;
import com.cymezo.ms.models.CallLog;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;
import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

/**
 * A collection of Recent calls and Blocked calls
 */
public class CallsFragment extends Fragment {

    /**
     * These two constants serve as the fragment type, the adapter mode and the action value passed
     * through ICallsCallBack.
     */
    public static final int RECENT_CALLS = 0;
    /**
     * Newest-first order keeps consecutive calls from one number next to each other, which the
     * adapter's merging relies on.
     */
    final String SORT_ORDER = android.provider.CallLog.Calls.DATE + " DESC";
    public static final int BLOCKED_CALLS = 1;

    TextView txt_no_apps;
    ICallsCallBack iCallsCallBack;
    CallsAdapter adapter;
    int fragmentType = RECENT_CALLS;

    public CallsFragment() {
        // Required empty public constructor
    }

    /**
     * The type is stored in the arguments Bundle, which the framework keeps when it re-creates the
     * fragment, instead of in a field.
     */
    public static CallsFragment newInstance(int fragmentType) {
        CallsFragment fragment = new CallsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", fragmentType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance rather than the empty constructor.
        fragmentType = getArguments().getInt("TYPE", RECENT_CALLS);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // txt_no_apps doubles as the empty-state label for both list types.
        View view = inflater.inflate(R.layout.fragment_app_lock, container, false);
        txt_no_apps = view.findViewById(R.id.txt_no_apps);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new SlideInLeftAnimator(
                new OvershootInterpolator(1f)));
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration(
                ContextCompat.getDrawable(getContext(), R.drawable.rv_divider)));

        final FloatingActionsMenu fab_menu = view.findViewById(R.id.fab_menu);
        // Collapses the expanded menu once it loses focus.
        fab_menu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && fab_menu.isExpanded())
                    fab_menu.collapse();
            }
        });

        // adapter is assigned only for these two types. Any other value leaves it null, and the
        // callback hand-off after the switch would then fail.
        switch (fragmentType) {
            case RECENT_CALLS:
                adapter = new CallsAdapter(getContext(), fetchCallLogs(), fragmentType);
                if (adapter.getItemCount() == 0) {
                    txt_no_apps.setText(R.string.no_recent_calls);
                    txt_no_apps.setVisibility(View.VISIBLE);
                }
                break;
            case BLOCKED_CALLS:
                fab_menu.setVisibility(View.VISIBLE);
                // Blocked numbers are wrapped as CallLog entries with call type 0 and date 0. The
                // adapter ignores both fields in blocked mode, and the name comes from a contacts
                // lookup.
                ArrayList<CallLog> callLogs = new ArrayList<>();
                List<BlockedNo> blockedNos = BlockedNoManager.getInstance(getContext()).loadAll();
                for (BlockedNo blockedNo : blockedNos)
                    callLogs.add(new CallLog(blockedNo.getPhoneNumber(),
                            Utils.fetchContactName(getContext(), blockedNo.getPhoneNumber()), 0, 0));

                adapter = new CallsAdapter(getContext(), callLogs, fragmentType);

                if (adapter.getItemCount() == 0) {
                    txt_no_apps.setText(R.string.no_blocked_nos);
                    txt_no_apps.setVisibility(View.VISIBLE);
                }

                FloatingActionButton fab_enter_no = view.findViewById(R.id.fab_enter_no);
                FloatingActionButton fab_pick_contact = view.findViewById(R.id.fab_pick_contact);

                fab_enter_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fab_menu.collapse();
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_enter_phone_no, null);
                        final EditText edt_phone_no = view.findViewById(R.id.edt_phone_no);
                        // setPadding takes raw pixels, so this spacing does not scale with screen
                        // density.
                        view.setPadding(16, 16, 16, 16);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                                .setTitle("Enter the phone number").setView(view)
                                .setPositiveButton("BLOCK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String toastMessage = "Invalid phone number";
                                        // A valid number is reported with the RECENT_CALLS action,
                                        // which is the same value the adapter sends when blocking
                                        // from the recent list.
                                        if (Utils.phoneNumberValidator(edt_phone_no.getText().toString())) {
                                            toastMessage = edt_phone_no.getText().toString() + " blocked";
                                            iCallsCallBack.add(new CallLog(edt_phone_no.getText().toString(),
                                                    Utils.fetchContactName(getContext(),
                                                            edt_phone_no.getText().toString()), 0, 0),
                                                    RECENT_CALLS);
                                        }

                                        Toast.makeText(getContext(), toastMessage
                                                , Toast.LENGTH_SHORT).show();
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

                fab_pick_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The phone content type limits the picker to contacts that have a phone
                        // number. Starting it on the activity sends the result to the activity,
                        // not to this fragment.
                        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
                        pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        getActivity().startActivityForResult(pickContactIntent, PrivacyActivity.BLOCK_CONTACT);
                    }
                });
                break;
        }

        // The callback must reach the adapter before any row is tapped. The adapter is wrapped for
        // its fade-in animation, while the field keeps the inner adapter for add and remove.
        adapter.iCallsCallBack = iCallsCallBack;
        recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
        return view;
    }

    /**
     * The label is hidden only when the list was empty before this insert. Both this and remove
     * require onCreateView to have run, because adapter is set there.
     */
    public void add(CallLog callLog) {
        if (adapter.callLogs.size() == 0)
            txt_no_apps.setVisibility(View.GONE);
        adapter.add(callLog);
    }

    public void remove(int position) {
        adapter.remove(position);
        // Once the last row is gone, the empty-state text is shown again with the message for this
        // list type.
        if (adapter.callLogs.size() == 0) {
            txt_no_apps.setVisibility(View.VISIBLE);
            if (fragmentType == CallsFragment.BLOCKED_CALLS)
                txt_no_apps.setText(R.string.no_blocked_nos);
            else txt_no_apps.setText(R.string.no_recent_calls);
        }
    }

    /**
     * action carries RECENT_CALLS or BLOCKED_CALLS, telling the host which list the entry came
     * from. listPosition is the row's current adapter position.
     */
    public interface ICallsCallBack {
        void add(CallLog callLog, int action);

        void remove(CallLog callLog, int listPosition, int action);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement ICallsCallBack; otherwise attachment fails immediately
        // instead of at the first tap.
        if (!(context instanceof ICallsCallBack))
            throw new RuntimeException(context.toString()
                    + " must implement IAppListener");
        iCallsCallBack = (ICallsCallBack) context;
    }

    /**
     * Reads every call-log row newest first into CallLog(number, name, type, date). When the
     * cached name is empty, the name is looked up in contacts by number.
     */
    ArrayList<CallLog> fetchCallLogs() {
        ArrayList<CallLog> callLogs = new ArrayList<>();
        ContentResolver resolver = getContext().getContentResolver();
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CALL_LOG)
                != PackageManager.PERMISSION_GRANTED) {
            // Without the permission the query would throw; the list stays empty.
            return callLogs;
        }
        Cursor cursor = resolver.query(android.provider.CallLog.Calls.CONTENT_URI,
                null, null, null, SORT_ORDER);
        // moveToFirst() returns false for an empty log, which leaves the list empty.
        if (cursor.moveToFirst()) {
            do {
                String callerName = cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME));
                if (callerName == null || callerName.length() <= 0) {
                    callerName = Utils.fetchContactName(getContext(),
                            cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER)));
                }
                callLogs.add(new CallLog(cursor.getString(
                        cursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER)),
                        callerName, cursor.getInt(
                        cursor.getColumnIndex(android.provider.CallLog.Calls.TYPE)),
                        cursor.getLong(
                                cursor.getColumnIndex(android.provider.CallLog.Calls.DATE))));
            } while (cursor.moveToNext());
        }
        // The cursor is closed before returning, after all rows have been copied into the list.
        cursor.close();
        return callLogs;
    }
}
