/*
 * Lists each mounted external storage volume found by StorageUtils, shows how full it is, and
 * hands a tapped volume to the host through IFileScannerListener. onAttach requires the host to
 * implement that interface and throws a RuntimeException otherwise; onDetach clears the reference
 * again.
 */
package com.cymezo.ms.protection;

import android.content.Context;
import android.os.Bundle;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymezo.ms.R;

import java.util.List;

public class StorageFragment extends Fragment {

    private IFileScannerListener mListener;
    StorageAdapter adapter = null;

    public static StorageFragment newInstance() {
        return new StorageFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_storage, container, false);

        ListView listView = view.findViewById(R.id.lv_dir_items);

        // Passing true includes the primary external storage alongside any removable volumes.
        adapter = new StorageAdapter(getContext(),
                new StorageUtils(getContext()).getSdCardPaths(true));

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mListener is set in onAttach, which the framework runs before onCreateView.
                mListener.storageItemClicked(adapter.getItem(position));
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IFileScannerListener) {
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

    /**
     * Holds its own list and overrides getCount and getItem to read it, since super is given no
     * items. The resource id 0 is never used, because getView inflates its own layout.
     */
    public static class StorageAdapter extends ArrayAdapter<StorageInfo> {

        List<StorageInfo> storageList;

        StorageAdapter(Context context, List<StorageInfo> storageList) {
            super(context, 0);
            this.storageList = storageList;
        }

        @Override
        public int getCount() {
            return storageList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a new row on every call; convertView is not reused.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_storage, null);

            ProgressBar progressBar = view.findViewById(R.id.progress_bar);
            TextView txt_title = view.findViewById(R.id.txt_storage_title);
            ImageView img_storage_icon = view.findViewById(R.id.img_storage_icon);
            TextView txt_storage_level = view.findViewById(R.id.txt_storage_level);

            StorageInfo storage = getItem(position);

            // Used share as a whole percentage computed from megabyte figures: 32000 MB total with
            // 8000 MB free gives (24000 * 100) / 32000 = 75.
            progressBar.setProgress(
                    (int) (((getTotalStorage(storage.path) - getAvailableStorage(storage.path))
                            * 100) / (getTotalStorage(storage.path))));
            txt_title.setText(storage.getDisplayName());
            // Shown as free over total, for example "8000/32000MB".
            txt_storage_level.setText(String.valueOf(getAvailableStorage(storage.path)) + "/" +
                    String.valueOf(getTotalStorage(storage.path)) + "MB");
            img_storage_icon.setImageResource(R.drawable.ic_sd_storage_black_24dp);

            return view;
        }

        @Override
        public StorageInfo getItem(int position) {
            return storageList.get(position);
        }

        long getAvailableStorage(String path) {

            StatFs stat_fs = new StatFs(path);
            // Both factors are widened to long before multiplying, because blocks times block size
            // can exceed the int range: 8388608 blocks of 4096 bytes make 32 GiB. Dividing by
            // 1048576 then gives whole megabytes, rounded down.
            long bytes_avail = (long) stat_fs.getFreeBlocks() * (long) stat_fs.getBlockSize();
            return bytes_avail / 1048576;
        }

        long getTotalStorage(String path) {

            StatFs stat_fs = new StatFs(path);
            // Same arithmetic as above, using the total block count.
            long total_size = (long) stat_fs.getBlockSize() * (long) stat_fs.getBlockCount();
            return total_size / 1048576;
        }
    }

}
