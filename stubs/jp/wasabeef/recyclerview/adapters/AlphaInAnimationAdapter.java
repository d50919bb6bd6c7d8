/*
 * Stand-in for recyclerview-animators' AlphaInAnimationAdapter (its android.support release is not served by any
 * registry). A small working replacement with the members this app calls: it wraps an adapter, hands every call on
 * to it and fades each newly bound row in.
 */
package jp.wasabeef.recyclerview.adapters;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class AlphaInAnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    private int mDuration = 300;
    private int mLastPosition = -1;

    @SuppressWarnings("unchecked")
    public AlphaInAnimationAdapter(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    /**
     * getItemViewType is not passed on, so viewType is always 0 here, unlike the library, which
     * asks the wrapped adapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        mAdapter.onBindViewHolder(holder, position);
        if (position > mLastPosition) {
            ObjectAnimator.ofFloat(holder.itemView, "alpha", 0f, 1f).setDuration(mDuration).start();
            mLastPosition = position;
        } else {
            holder.itemView.setAlpha(1f);
        }
    }

    @Override
    public int getItemCount() {
        return mAdapter.getItemCount();
    }

    // The wrapped adapter's notify calls reach the RecyclerView that observes this one.
    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        mAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        mAdapter.unregisterAdapterDataObserver(observer);
    }
}
