package com.cymezo.proxc.util;

import android.content.Context;

/**
 * Holds the application context for classes that are given none.
 */
public class ContextUtil {

    /**
     * Set by the application class when the app starts.
     */
    public static Context sApplicationContext;
}
