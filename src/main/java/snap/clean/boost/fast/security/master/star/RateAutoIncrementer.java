/*
 * A Runnable bound to one RateStarsView: while the view's shine is visible, each run raises the
 * selected rate by one and reposts itself 333 ms later. Once shineVisible becomes false, the next
 * run stops the loop.
 */
package snap.clean.boost.fast.security.master.star;

public final class RateAutoIncrementer implements Runnable {
    public final RateStarsView starsView;

    public RateAutoIncrementer(RateStarsView starsView) {
        this.starsView = starsView;
    }

    @Override
    public void run() {
        if (this.starsView.shineVisible) {
            int nextRate = this.starsView.getSelectedRate() + 1;
            int rate;
            // The rate is capped at five, so starting from rate 4 the runs set 5, 5, 5 … until the
            // shine is hidden.
            if (nextRate > 5) {
                rate = 5;
            } else {
                rate = nextRate;
            }

            this.starsView.setSelectedRate(rate);
            this.starsView.postDelayed(this, 333L);
        }

    }
}
