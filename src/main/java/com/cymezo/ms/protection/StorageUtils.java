/*
 * Finds mounted external storage roots from the app's external cache directories, which Android
 * returns one per volume with the primary first, and climbs from each secondary one up to its
 * volume's root. The result is null when no directory is returned, or when the only one is
 * missing, not mounted, or emulated while the primary is excluded. Otherwise it is a list, which
 * may be empty.
 */
package com.cymezo.ms.protection;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class StorageUtils {

    private Context context;

    StorageUtils(Context context) {
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    List<StorageInfo> getSdCardPaths(final boolean includePrimaryExternalStorage) {

        final File[] externalCacheDirs = ContextCompat.getExternalCacheDirs(context);
        if (externalCacheDirs == null || externalCacheDirs.length == 0)
            return null;

        // With a single entry only the primary exists, so anything but a mounted volume that the
        // caller wants leaves nothing to list.
        if (externalCacheDirs.length == 1) {
            if (externalCacheDirs[0] == null)
                return null;
            final String storageState = EnvironmentCompat.getStorageState(externalCacheDirs[0]);
            if (!Environment.MEDIA_MOUNTED.equals(storageState))
                return null;
            if (!includePrimaryExternalStorage && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    && Environment.isExternalStorageEmulated()) {
                return null;
            }
        }

        List<StorageInfo> result = new ArrayList<>();

        // The primary is added when asked for, or when it is the only volume and has passed the
        // checks above.
        if (includePrimaryExternalStorage || externalCacheDirs.length == 1)
            result.add(new StorageInfo(Environment.getExternalStorageDirectory().getAbsolutePath(), false));

        // Index 0 is the primary, handled above; later entries may be null or unmounted and are
        // skipped.
        for (int i = 1; i < externalCacheDirs.length; ++i) {
            final File file = externalCacheDirs[i];
            if (file == null)
                continue;
            final String storageState = EnvironmentCompat.getStorageState(file);
            if (Environment.MEDIA_MOUNTED.equals(storageState))
                result.add(new StorageInfo(getRootOfInnerSdCardFolder(externalCacheDirs[i]), true));
        }
        return result;
    }

    /**
     * Starting from a path such as a card's Android/data/<package>/cache folder, it climbs while
     * each parent reports the same total space. It stops below the first parent with a different
     * total, and that directory is taken as the card's root. Returns null for a null file.
     */
    private String getRootOfInnerSdCardFolder(File file) {

        if (file == null)
            return null;
        final long totalSpace = file.getTotalSpace();
        // Walk up while the parent is still on the same volume
        while (true) {
            final File parentFile = file.getParentFile();
            if (parentFile == null || parentFile.getTotalSpace() != totalSpace)
                return file.getAbsolutePath();
            file = parentFile;
        }
    }

}
