package com.cymezo.proxc.util;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Formats sizes for display.
 */
public class CleanUtil {

    private Context mContext;

    private CleanUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static CleanUtil getInstance(Context context) {
        return new CleanUtil(context);
    }

    /**
     * A short readable size such as "12 MB".
     */
    public String formatShortFileSize(long size) {
        return Formatter.formatShortFileSize(mContext, size);
    }
}
