/*
 * Animator update listener that pushes each animated value into the ring as its progress.
 */
package progress;

import android.animation.ValueAnimator;

import com.obvabex.bt045q.utils.view.CustomCircleProgressBarView;

/**
 * Moves the ring's progress with its animator.
 */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final CustomCircleProgressBarView view;

    public ProgressUpdateListener(CustomCircleProgressBarView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast assumes a float animator such as ValueAnimator.ofFloat, and an int animator
        // would throw ClassCastException.
        view.setProgress((Float) animation.getAnimatedValue());
    }
}
