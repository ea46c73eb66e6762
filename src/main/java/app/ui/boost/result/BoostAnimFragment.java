/*
 * Shows the boost-done page: it tints the background with the done color, sets the phone-boost
 * title, and plays a Lottie asset once it has loaded. A click on the action button closes the
 * activity.
 */
package app.ui.boost.result;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieTask;

import app.ui.boost.base.BaseFragment;
import snap.clean.boost.fast.security.master.R;

public class BoostAnimFragment extends BaseFragment implements View.OnClickListener {
    public com.airbnb.lottie.LottieAnimationView animationView;
    public TextView actionButton;

    public BoostAnimFragment()  { }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_boost_anim;
    }

    @Override
    public void initViews() {
        actionButton = findViewById2(R.id.boost_action);
        actionButton.setOnClickListener(this);
        animationView = findViewById2(R.id.boost_done_anim);

        // The color is resolved from the animation view's context, available once the layout is
        // inflated.
        rootView.setBackgroundColor(ContextCompat.getColor(animationView.getContext(), R.color.boost_done_bg));
        if (getArguments() != null) {
            getArguments().getString("clean_from");
        }
        findViewById2(R.id.boost_action).setOnClickListener(this);

        LottieTask<LottieComposition> compositionTask = LottieCompositionFactory.fromAsset(animationView.getContext(), "animation_boost_noting.json");
        // Runs when the asynchronous load succeeds; playback is posted so it starts after the
        // composition is set, on a later UI-thread pass.
        compositionTask.addListener(new LottieListener() {
            @Override
            public void onResult(Object object) {
                LottieComposition composition = (LottieComposition)object; {
                        animationView.setComposition(composition);
                        animationView.post(() -> animationView.playAnimation());
                }
            }
        });
        // A failed load only prints the stack trace, leaving the animation view empty.
        compositionTask.addFailureListener(new LottieListener() {
            @Override
            public void onResult(Object object) {
                ((Throwable)object).printStackTrace();
            }
        });

        setActionBarTitle(R.string.phone_boost);
    }

    /**
     * Empty, so the base loadData and onLoadData never run for this page.
     */
    @Override
    public void onFirstVisible() { }

    /**
     * Finishes the activity when one is attached, then records the click for analytics.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (getActivity() != null) {
            getActivity().finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
