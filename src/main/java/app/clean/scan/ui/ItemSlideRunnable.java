/*
 * A Runnable for one row's slide; several rows can share the same lastIndex so that only the row
 * whose index matches it reports the end through AnimationEndListener.
 */
package app.clean.scan.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import app.channel.AnimationEndListener;
import app.channel.ViewClickListener;

/**
 * Slides one list row out sideways over the given time. The row at the last index calls the
 * listener once its slide has ended.
 */
public class ItemSlideRunnable implements Runnable {
    public final View view;
    public final boolean toLeft;
    public final int duration;
    public final int index;
    public final int lastIndex;
    public final ViewClickListener listener;

    public ItemSlideRunnable(View view, boolean toLeft, int duration, int index, int lastIndex, ViewClickListener listener) {
        this.view = view;
        this.toLeft = toLeft;
        this.duration = duration;
        this.index = index;
        this.lastIndex = lastIndex;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The X offset goes from 0 to -1 or +1 of the view's own width, with no vertical move, so
        // the row leaves fully to the left or to the right.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, toLeft ? -1f : 1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(duration);
        // Fill-after holds the row at its end offset, so it stays out of sight instead of snapping
        // back when the animation ends.
        animation.setFillAfter(true);
        if (index == lastIndex) {
            animation.setAnimationListener(new AnimationEndListener(listener, view));
        }
        view.startAnimation(animation);
    }
}
