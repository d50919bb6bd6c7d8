/*
 * Lays out rows exactly as LinearLayoutManager does, but wraps the layout pass in a catch and logs
 * the exception under the class name.
 */
package com.cymezo.ms.extras;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * A LinearLayoutManager for lists that change while they are laid out: RecyclerView then throws
 * IndexOutOfBoundsException ("Inconsistency detected"), which is caught here.
 */
public class WrapLinearLayoutManager extends LinearLayoutManager {

    public WrapLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // The exception is logged and not rethrown, so the app keeps running; a later layout
            // pass calls this method again.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(getClass().getName(), "IndexOutOfBoundsException in RecyclerView", e);
        }
    }
}
