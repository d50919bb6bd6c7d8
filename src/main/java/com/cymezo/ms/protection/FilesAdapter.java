/*
 * Lists the entries of one folder as rows with an icon, name and checkbox, and lets the user step
 * into subfolders. Tapping a folder pushes it onto stack, reloads mFiles from it, and refreshes
 * both this list and the breadcrumb adapter, which reads the same stack. The stack holds only
 * folders entered below the starting path, so an empty stack means the starting path is shown.
 */
package com.cymezo.ms.protection;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymezo.ms.R;

import java.util.ArrayList;
import java.util.Stack;

public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.MyViewHolder> {

    LayoutInflater inflater;
    /**
     * Folders entered so far, oldest at the bottom; FilesFragment gives this same instance to the
     * breadcrumb adapter, so pushes and pops appear there too.
     */
    Stack<File> stack = new Stack<>();
    ArrayList<File> mFiles;
    FilesFragment.HFileNamesAdapter adapter;
    FilesAdapter(Context context, String path, FilesFragment.HFileNamesAdapter adapter){
        inflater = LayoutInflater.from(context);
        mFiles = fetchFiles(path);
        this.adapter = adapter;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_file,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        File file = mFiles.get(position);
        holder.checkBox.setChecked(file.isSelected);
        if(file.file.isDirectory()){
            holder.img_file_icon.setImageResource(R.drawable.ic_folder_black_24dp1);
        }else{
            holder.img_file_icon.setImageResource(R.drawable.ic_insert_drive_file_black_24dp);
        }
        holder.txt_file_name.setText(file.file.getName());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the row may have moved since binding;
                // storing the tick on the model keeps it when views are recycled.
                mFiles.get(holder.getAdapterPosition()).isSelected = holder.checkBox.isChecked();
            }
        });
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = mFiles.get(holder.getAdapterPosition());
                // Taps on plain files do nothing.
                if(file.file.isDirectory()){
                    stack.push(file);
                    mFiles = fetchFiles(file.file.getAbsolutePath());
                    FilesAdapter.this.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Also assigns mFiles, so callers that ignore the return value still switch the list; every
     * entry starts unselected.
     */
    ArrayList<File> fetchFiles(String path){
        ArrayList<File> allFiles = new ArrayList<>();
        java.io.File mPath = new java.io.File(path);
        java.io.File[] files = new java.io.File(mPath.getAbsolutePath()).listFiles();

        try {
            // listFiles returns null when the path cannot be listed; looping over null throws, the
            // exception is caught and logged, and the list comes back empty.
            for (java.io.File file : files)
                allFiles.add(new File(file, false));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("listFiles() crashed", path);
        }
        mFiles = allFiles;
        return mFiles;
    }

    @Override
    public int getItemCount() {
        return mFiles.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView img_file_icon;
        CheckBox checkBox;
        TextView txt_file_name;
        LinearLayout ll;
        MyViewHolder(View view){
            super(view);
            checkBox = view.findViewById(R.id.checkBox);
            img_file_icon = view.findViewById(R.id.img_icon);
            txt_file_name = view.findViewById(R.id.txt_file_name);
            ll = view.findViewById(R.id.ll_file_name);
        }
    }
}
