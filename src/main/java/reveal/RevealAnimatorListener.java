package reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.c_2;

public final class RevealAnimatorListener extends AnimatorListenerAdapter {

    public final c_2 callback;

    public RevealAnimatorListener(c_2 callback) {
        this.callback = callback;
    }

    /**
     * Also reached after a cancel, since Animator calls onAnimationEnd after onAnimationCancel.
     */
    @Override
    public final void onAnimationEnd(Animator animator) {
        callback.a();
    }


    @Override
    public final void onAnimationStart(Animator animator) {
        callback.c();
    }
}
