/*
 * Browses the folders of one storage and sends the ticked entries to ScanActivity. The path from
 * newInstance is the root, FilesAdapter keeps a stack of folders entered below it, and the
 * horizontal breadcrumb list reads that same stack. The breadcrumb callback and the back callback
 * both pop the stack and reload the listing from its new top, or from the root once it is empty.
 * Back presses reach this fragment only through the callback it registers with the host in
 * onCreateView.
 */
package com.cymezo.ms.protection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cymezo.ms.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.EmptyStackException;
import java.util.Stack;

import org.json.JSONArray;

public class FilesFragment extends Fragment {
    private String path = null;
    Button btn_scan;
    FilesAdapter adapter;
    HFileNamesAdapter filesNameAdapter;
    private IFileScannerListener mListener;

    public FilesFragment() {
    }

    public static FilesFragment newInstance(StorageInfo storage) {
        FilesFragment fragment = new FilesFragment();
        Bundle args = new Bundle();
        args.putString("path", storage.path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments holding "path", which newInstance sets from the storage.
        path = getArguments().getString("path");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filenav, container, false);
        final INavPressedCallBack navPressedCallBack = new INavPressedCallBack() {
            @Override
            public void onPress(int position) {
                // Pops until the tapped crumb is on top: with stack [A, B, C] and position 0, C
                // and B are popped and the listing reloads from A.
                while (filesNameAdapter.files.size() > position + 1) {
                    filesNameAdapter.files.pop();
                    filesNameAdapter.notifyDataSetChanged();
                }
                adapter.fetchFiles(filesNameAdapter.files.peek().file.getAbsolutePath());
                adapter.notifyDataSetChanged();
            }
        };
        RecyclerView recyclerView = view.findViewById(R.id.lv_dir_items);
        // Built before FilesAdapter, whose constructor takes it for refreshes.
        filesNameAdapter = new HFileNamesAdapter(getContext());
        adapter = new FilesAdapter(getContext(), path,filesNameAdapter);
        // The stack is shared, not copied; this must happen before the HListView gets the adapter,
        // because getCount reads files.
        filesNameAdapter.files = adapter.stack;
        filesNameAdapter.callBack = navPressedCallBack;
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(llm);
        HListView hListView = view.findViewById(R.id.rcv_file_headers);
        hListView.setAdapter(filesNameAdapter);
        IBackPressedCallback callback = new IBackPressedCallback() {
            @Override
            public void backPressed() {
                try {
                    // With [A, B], back pops B and shows A; with [A], it pops A and shows the root
                    // path.
                    if(adapter.stack.size() > 0) {
                        adapter.stack.pop();
                        // Leaving the first folder goes back to the storage root
                        String current = adapter.stack.isEmpty() ? path : adapter.stack.peek().file.getAbsolutePath();
                        filesNameAdapter.files = adapter.stack;
                        adapter.mFiles = adapter.fetchFiles(current);
                        adapter.notifyDataSetChanged();
                        filesNameAdapter.notifyDataSetChanged();
                    }else{
                        // Already at the root: without a callback the host's own back runs.
                        mListener.setBackPressedCallBack(null);
                        getActivity().onBackPressed();
                    }
                }catch (EmptyStackException e){
                    e.printStackTrace();
                }
            }
        };
        // Registered each time the view is created, replacing any earlier callback the host held.
        mListener.setBackPressedCallBack(callback);
        CheckBox chk_all = view.findViewById(R.id.chk_all);
        chk_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticks only the current listing; every fetch builds new unselected entries, so
                // ticks are not kept across folder changes.
                for(int i=0; i<adapter.mFiles.size(); i++){
                    adapter.mFiles.get(i).isSelected = isChecked;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        btn_scan = view.findViewById(R.id.btn_scan);
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ScanActivity.class);

                JSONArray array = new JSONArray();
                // Only entries of the current listing are sent, as absolute paths in a JSON array
                // of strings.
                for(File file : adapter.mFiles) {
                    if (file.isSelected)
                        array.put(file.file.getAbsolutePath());
                }

                if (array.length() < 1) {
                    //nothing selected
                    Toast.makeText(getActivity(), "Please select files to scan", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    intent.putExtra("data", array.toString());
                    // A JSON path list under "data" with TYPE 1 is the same form
                    // ProtectionActivity uses for its storage-wide scan.
                    intent.putExtra("TYPE", 1);
                    startActivity(intent);
                }
            }
        });
        return view;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IFileScannerListener) {
            // The host must implement IFileScannerListener, since the back callback is registered
            // through it.
            mListener = (IFileScannerListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IFileScannerListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public static class HFileNamesAdapter extends ArrayAdapter<File>{
        INavPressedCallBack callBack;
        Stack<File> files;
        public HFileNamesAdapter(Context context) {
            // Resource id 0 is never used, because getView inflates its own layout.
            super(context, 0);
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public File getItem(int position) {
            // Stack index 0 is the bottom, so the first crumb is the folder entered first.
            return files.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_hlv_header, null);
            TextView txt_file_name = view.findViewById(R.id.txt_file_name);
            txt_file_name.setText(getItem(position).file.getName());
            txt_file_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // Passes the crumb's position, which navPressedCallBack treats as the new top
                   // of the stack.
                   callBack.onPress(position);
                }
            });
            return view;
        }
    }
}
