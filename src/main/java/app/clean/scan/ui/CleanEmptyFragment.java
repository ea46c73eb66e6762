/*
 * Shows the result screen for a clean that found nothing. initViews looks up the title, back
 * button and animation views, paints the root in the primary colour and loads the Lottie asset
 * asynchronously. On success the animation plays and a FadeInRunnable is posted to fade the title
 * and back button in; on failure the stack trace is only printed. The back button hands control to
 * the activity's back handling.
 */
package app.clean.scan.ui;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieTask;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ui.boost.base.BaseFragment;

import snap.clean.boost.fast.security.master.R;

public class CleanEmptyFragment extends BaseFragment
        implements View.OnClickListener {

    public TextView titleText;
    public TextView backButton;
    public LottieAnimationView cleanAnimation;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_clean_empty;
    }

    @Override
    public void initViews() {
        // titleText and backButton are read later by FadeInRunnable, so they must be assigned here
        // before the animation load completes.
        titleText = (TextView) findView(R.id.item_title_text);
        backButton = (TextView) findView(R.id.item_back_button);
        backButton.setOnClickListener(this);

        cleanAnimation = (LottieAnimationView) findView(R.id.animation_clean_result);

        root.setBackgroundColor(ContextCompat.getColor(cleanAnimation.getContext(), R.color.colorPrimary));

        LottieTask<LottieComposition> composition = LottieCompositionFactory
                .fromAsset(cleanAnimation.getContext(), "animation_clean_noting.json");
        composition.addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition composition) {
                cleanAnimation.setComposition(composition);
                cleanAnimation.playAnimation();
                // Posting queues the fade behind the current UI-thread work, so it starts after
                // playback has begun.
                cleanAnimation.post(new FadeInRunnable(CleanEmptyFragment.this));
            }
        });
        composition.addFailureListener(new LottieListener<Throwable>() {
            @Override
            public void onResult(Throwable result) {
                result.printStackTrace();
            }
        });
        setActionBarTitle(R.string.junk_clean);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // getActivity returns null once the fragment is detached; in that case only the click
        // tracking runs.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
