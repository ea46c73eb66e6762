/*
 * Shows a screen that closes on an outside tap and displays the rating stars fixed at five, with
 * touch and shine disabled. View lookups are cached in a map.
 */
package snap.clean.boost.fast.security.master.star;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import snap.clean.boost.fast.security.master.R;

public final class ScoreGuideOverGpActivity extends AppCompatActivity {
    public HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_score_guide_over_gp);
        // Touch is disabled before the rate is set, so the refresh from setSelectedRate hides the
        // shine. Rate 5 draws four full stars and a current fifth star.
        this.setFinishOnTouchOutside(true);
        ((RateStarsView) this.findCachedViewById(R.id.rate_dialog_rate_score_view)).setNeedTouchStar(false);
        ((RateStarsView) this.findCachedViewById(R.id.rate_dialog_rate_score_view)).setSelectedRate(5);
    }

    /**
     * Looks up each id once and then returns the cached view. A null result is stored but looked
     * up again on the next call, because get returns null.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View) this.viewCache.get(id);
        View view = cached;
        if (cached == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
