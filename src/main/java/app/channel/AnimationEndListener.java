/*
 * Forwards the end of an animation to listener.onClick(view), so the click action runs once the
 * animation has finished; the start and repeat callbacks do nothing.
 */
package app.channel;

import android.view.View;
import android.view.animation.Animation;

public final class AnimationEndListener implements Animation.AnimationListener {
    public final ViewClickListener listener;
    public final View view;

    public AnimationEndListener(ViewClickListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A null listener makes the end callback do nothing.
        if (listener != null) {
            listener.onClick(view);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
