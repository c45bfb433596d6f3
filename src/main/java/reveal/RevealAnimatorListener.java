/*
 * Ties a circular reveal widget's drawing cache to an animation's lifetime: the cache is built
 * when the animation starts and released when it ends.
 */
package reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.CircularRevealWidget;

public final class RevealAnimatorListener extends AnimatorListenerAdapter {

    public final CircularRevealWidget callback;

    public RevealAnimatorListener(CircularRevealWidget callback) {
        this.callback = callback;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Animator also calls onAnimationEnd after a cancel, so a cancelled reveal releases the
        // cache too.
        callback.destroyCircularRevealCache();
    }


    @Override
    public final void onAnimationStart(Animator animator) {
        callback.buildCircularRevealCache();
    }
}
