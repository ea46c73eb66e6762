/*
 * Runnable posted by CleanEmptyFragment once its animation starts playing. It fades the fragment's
 * back button and title together from transparent to opaque over 500 ms.
 */
package app.clean.scan.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

public class FadeInRunnable implements Runnable {
    public final CleanEmptyFragment parent;

    public FadeInRunnable(CleanEmptyFragment fragment) {
        this.parent = fragment;
    }

    @Override
    public void run() {
        AnimatorSet animatorSet = new AnimatorSet();
        // A duration set on the AnimatorSet applies to both child animators, so the two fades
        // finish together.
        animatorSet.setDuration(500L);
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(parent.backButton, "alpha", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(parent.titleText, "alpha", 0.0f, 1.0f)
        );
        animatorSet.start();
    }
}
