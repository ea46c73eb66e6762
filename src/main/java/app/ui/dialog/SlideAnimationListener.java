/*
 * Listener on the slide-out TranslateAnimation of one removed item. It reports the removal start
 * to SlideItemAnimator. At the end it drops the holder from removeAnimations, reports that item
 * finished, and reports all animations finished once isRunning() turns false.
 */
package app.ui.dialog;

import android.view.animation.Animation;

import androidx.recyclerview.widget.RecyclerView;

public class SlideAnimationListener implements Animation.AnimationListener {
    public final SlideItemAnimator animator;
    public final RecyclerView.ViewHolder viewHolder;

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public SlideAnimationListener(SlideItemAnimator slideItemAnimator, RecyclerView.ViewHolder holder) {
        this.animator = slideItemAnimator;
        this.viewHolder = holder;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.animator.dispatchRemoveStarting(this.viewHolder);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // This removal must come before the isRunning() check, or the holder keeps the animator
        // running and the final dispatch never fires.
        this.animator.removeAnimations.remove(this.viewHolder);
        this.animator.dispatchAnimationFinished(this.viewHolder);
        if (!this.animator.isRunning()) {
            this.animator.dispatchAnimationsFinished();
        }
    }
}
