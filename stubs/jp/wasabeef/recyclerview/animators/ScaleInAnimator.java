/*
 * Stand-in for recyclerview-animators' ScaleInAnimator (its android.support release is not served by any
 * registry): added rows grow from nothing to full size.
 */
package jp.wasabeef.recyclerview.animators;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

/**
 * Removals fade as DefaultItemAnimator does, unlike the library's ScaleInAnimator, which shrinks
 * them away.
 */
public class ScaleInAnimator extends AddItemAnimator {

    public ScaleInAnimator(Interpolator interpolator) {
        super(interpolator);
    }

    @Override
    void preAnimateAdd(View view) {
        view.setScaleX(0);
        view.setScaleY(0);
    }

    @Override
    void animateAddToRest(ViewPropertyAnimator animator) {
        animator.scaleX(1).scaleY(1);
    }

    @Override
    void resetView(View view) {
        view.setScaleX(1);
        view.setScaleY(1);
    }
}
