/*
 * Part of the stand-in for recyclerview-animators (its android.support release is not served by any registry):
 * the shared ground of SlideInLeftAnimator and ScaleInAnimator. Adds are animated from a start state to the
 * view's rest state; moves, changes and removals stay DefaultItemAnimator's.
 */
package jp.wasabeef.recyclerview.animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

abstract class AddItemAnimator extends DefaultItemAnimator {

    private final Interpolator mInterpolator;

    AddItemAnimator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    /** Puts the view in the state the add starts from. */
    abstract void preAnimateAdd(View view);

    /** Animates the view to its rest state. */
    abstract void animateAddToRest(ViewPropertyAnimator animator);

    /** Puts the view in its rest state. */
    abstract void resetView(View view);

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        view.animate().cancel();
        preAnimateAdd(view);
        ViewPropertyAnimator animator = view.animate().setInterpolator(mInterpolator).setDuration(getAddDuration());
        animateAddToRest(animator);
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                dispatchAddStarting(holder);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().setListener(null);
                resetView(view);
                dispatchAddFinished(holder);
            }
        }).start();
        // Starts at once and returns false, so nothing waits for runPendingAnimations, unlike the
        // library, which queues adds and returns true.
        return false;
    }
}
