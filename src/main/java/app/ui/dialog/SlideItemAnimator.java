/*
 * RecyclerView item animator that animates only removals and moves. animateRemove and animateMove
 * queue holders and return true so that RecyclerView calls runPendingAnimations, which starts
 * every queued animation at once. Removals slide left by the item's width, and moves slide from
 * the old position back to zero translationY. Each running holder stays in removeAnimations or
 * moveAnimations until its listener clears it, and isRunning() is true while any of the four lists
 * is non-empty. Adds and changes return false and get no animation.
 */
package app.ui.dialog;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

public class SlideItemAnimator extends SimpleItemAnimator {
    public List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    public List<RecyclerView.ViewHolder> removeAnimations = new ArrayList<>();
    public List<RecyclerView.ViewHolder> pendingMoves = new ArrayList<>();
    public List<RecyclerView.ViewHolder> moveAnimations = new ArrayList<>();
    /**
     * Duration in milliseconds of each slide-out; moveDuration plays the same role for moves.
     */
    public long removeDuration = 500L;
    public long moveDuration = 500L;

    @Override
    public void endAnimations() {
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
    }

    @Override
    public boolean isRunning() {
        return !this.pendingRemovals.isEmpty() || !this.removeAnimations.isEmpty() || !this.pendingMoves.isEmpty() || !this.moveAnimations.isEmpty();
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        return false;
    }

    @Override
    public void runPendingAnimations() {
        if (!this.pendingRemovals.isEmpty()) {
            for (RecyclerView.ViewHolder holder : this.pendingRemovals) {
                // Added before the animation starts, so isRunning() stays true until
                // SlideAnimationListener removes it at the end.
                this.removeAnimations.add(holder);
                // Slides the item on X from 0 to minus its width. An item of width 0 shows no
                // motion but still waits the full duration.
                TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, (float) (-holder.itemView.getWidth()), 0.0f, 0.0f);
                translateAnimation.setDuration(this.removeDuration);
                translateAnimation.setAnimationListener(new SlideAnimationListener(this, holder));
                holder.itemView.startAnimation(translateAnimation);
            }
            // Cleared after the loop rather than during it, so the list is not modified while it
            // is being iterated.
            this.pendingRemovals.clear();
        }
        if (!this.pendingMoves.isEmpty()) {
            for (RecyclerView.ViewHolder holder : this.pendingMoves) {
                this.moveAnimations.add(holder);
                View view = holder.itemView;
                // Animates from the offset set in animateMove back to 0, so the view ends at its
                // new layout position.
                ObjectAnimator ofFloat = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), 0.0f);
                ofFloat.setDuration(this.moveDuration);
                ofFloat.addListener(new SlideAnimatorListener(this, holder));
                ofFloat.start();
            }
            this.pendingMoves.clear();
        }
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // Offsets the view by fromY - toY so it still appears at its old place after layout. For
        // fromY 300 and toY 100 the offset is 200, which is later animated down to 0. X
        // coordinates are ignored.
        holder.itemView.setTranslationY((float) (fromY - toY));
        this.pendingMoves.add(holder);
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        this.pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
        return false;
    }
}
