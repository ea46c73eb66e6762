/*
 * Ties a star animation to RateStarsView's rateTicker. On start the selection resets to 0 and the
 * ticker is posted to run after 333 ms; on end any pending ticker is removed and the rate is set
 * back to 0. A null animator throws in both handlers.
 */
package app.rate.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import kotlin.jvm.internal.Intrinsics;

import snap.clean.boost.fast.security.master.star.RateStarsView;

public final class StarsAnimatorListener extends AnimatorListenerAdapter {
    public final RateStarsView stars;

    public StarsAnimatorListener(RateStarsView rateStarsView) {
        this.stars = rateStarsView;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (animator == null) {
            Intrinsics.checkNotNullParameter(animator, "animation");
            throw null;
        }
        super.onAnimationEnd(animator);
        RateStarsView rateStarsView = this.stars;
        // Removing the pending runnable keeps a late tick from changing the stars after the
        // animation has ended.
        rateStarsView.removeCallbacks(rateStarsView.rateTicker);
        this.stars.setRate(0, false);
    }

    @Override
    public void onAnimationStart(Animator animator) {
        if (animator != null) {
            super.onAnimationStart(animator);
            this.stars.setSelectedRate(0);
            RateStarsView rateStarsView = this.stars;
            rateStarsView.postDelayed(rateStarsView.rateTicker, 333);
            return;
        }
        Intrinsics.checkNotNullParameter(animator, "animation");
        throw null;
    }
}
