/*
 * Shows a junk-clean result page: the title comes from the "title" argument, a Lottie asset plays,
 * and when it completes the container fades in and out before the activity closes. A click on the
 * container instead hands control to the activity through BoostFinishListener.onFinish, if the
 * activity implements it.
 */
package app.ui.boost;

import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ui.boost.base.BaseFragment;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieTask;
import snap.clean.boost.fast.security.master.R;

//脏数据清理页
public class CleanJunkFragment extends BaseFragment implements android.view.View.OnClickListener {

    public android.widget.LinearLayout container;
    public com.airbnb.lottie.LottieAnimationView animationView;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_clean_junk;
    }

    /**
     * Sets the title from the arguments: null text when there are none, empty text when the
     * "title" key is missing.
     */
    @Override
    public void initViews() {
        ((TextView) findViewById2(R.id.clean_junk_title)).setText(getArguments() == null ? null : getArguments().getString("title", ""));

        container = findViewById2(R.id.clean_junk_container);
        container.setOnClickListener(this);

        animationView = findViewById2(R.id.clean_junk_anim);

        // The composition loads asynchronously; playback is posted to the view so it starts on a
        // later UI-thread pass after setComposition, and load failures are only printed.
        LottieTask<LottieComposition> compositionTask = LottieCompositionFactory.fromAsset(animationView.getContext(), "clean_app_junk.json");
        compositionTask.addListener((LottieComposition composition) -> {
            animationView.setComposition(composition);

            animationView.post(() -> animationView.playAnimation());
        });
        compositionTask.addFailureListener((Throwable error) -> {
            error.printStackTrace();
        });

        animationView
            .addAnimatorUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(android.animation.ValueAnimator animator) {
                    // Runs on the frame where the Lottie animation reaches its end.
                    if (animator.getAnimatedFraction() == 1) {
                        container.setVisibility(android.view.View.VISIBLE);

                        // The 13 keyframes are spread evenly over 2400 ms, 200 ms apart: alpha
                        // rises from 0 to 1 in the first 200 ms, holds, and falls back to 0 in the
                        // last 200 ms.
                        android.animation.ObjectAnimator fadeAnimator = android.animation.ObjectAnimator.ofFloat(
                            container,
                            "alpha",
                            0f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0f
                        );
                        fadeAnimator.setDuration(2400);
                        fadeAnimator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(android.animation.ValueAnimator fade) {
                                // The activity is closed once the fade ends; the null check covers
                                // a fragment already detached by then.
                                if (fade.getAnimatedFraction() == 1 && getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        });

                        fadeAnimator.start();
                    }
                }
            });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(android.view.View view) {
        // Only a container click on an activity that implements BoostFinishListener reaches
        // onFinish; the click is tracked for analytics either way.
        if (view.getId() == R.id.clean_junk_container && getActivity() instanceof BoostFinishListener) {
            ((BoostFinishListener)getActivity()).onFinish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
