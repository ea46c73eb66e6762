/*
 * Listener on the translationY ObjectAnimator of one moved item. It reports the move start. At the
 * end it reports that item finished, removes it from moveAnimations, and reports all animations
 * finished when none of the animator's lists holds a holder.
 */
package app.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.recyclerview.widget.RecyclerView;

public class SlideAnimatorListener extends AnimatorListenerAdapter {
    public final SlideItemAnimator animator;
    public final RecyclerView.ViewHolder viewHolder;

    public SlideAnimatorListener(SlideItemAnimator slideItemAnimator, RecyclerView.ViewHolder holder) {
        this.animator = slideItemAnimator;
        this.viewHolder = holder;
    }

    @Override
    public void onAnimationStart(Animator anim) {
        this.animator.dispatchMoveStarting(this.viewHolder);
    }

    @Override
    public void onAnimationEnd(Animator anim) {
        this.animator.dispatchAnimationFinished(this.viewHolder);
        // This removal has to come before the isRunning() check below, since a holder still in
        // moveAnimations keeps isRunning() true.
        this.animator.moveAnimations.remove(this.viewHolder);
        if (!this.animator.isRunning()) {
            this.animator.dispatchAnimationsFinished();
        }
    }
}
