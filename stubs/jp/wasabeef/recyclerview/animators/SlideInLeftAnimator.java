/*
 * Stand-in for recyclerview-animators' SlideInLeftAnimator (its android.support release is not served by any
 * registry): added rows slide in from the left.
 */
package jp.wasabeef.recyclerview.animators;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

/**
 * Removals fade as DefaultItemAnimator does, unlike the library's SlideInLeftAnimator, which
 * slides them out left.
 */
public class SlideInLeftAnimator extends AddItemAnimator {

    public SlideInLeftAnimator(Interpolator interpolator) {
        super(interpolator);
    }

    @Override
    void preAnimateAdd(View view) {
        view.setTranslationX(-view.getRootView().getWidth());
    }

    @Override
    void animateAddToRest(ViewPropertyAnimator animator) {
        animator.translationX(0);
    }

    @Override
    void resetView(View view) {
        view.setTranslationX(0);
    }
}
