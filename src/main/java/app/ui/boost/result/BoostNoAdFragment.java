/*
 * Runs the boost screen without a freed-size counter. onFirstVisible records memory in use and a
 * "start" event, and initViews may preload the shared interstitial ad, then loads the loading
 * animation. That animation's frame listener blends the background and, once past about two
 * thirds, shows a loaded ad, reveals the result area and reports "ok"; resultShown keeps this to
 * one time. The action button sends a back press to the activity.
 */
package app.ui.boost.result;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.stats.EventTracker;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieTask;
import com.google.android.gms.ads.AdRequest;

import app.ads.interstitial.InterstitialAdHolder;
import app.clean.ProcessCleaner;
import app.channel.AppContext;
import app.channel.SharedPrefs;

import app.ui.boost.base.BaseFragment;

import snap.clean.boost.fast.security.master.util.AppUtil;
import snap.clean.boost.fast.security.master.R;

public class BoostNoAdFragment extends BaseFragment implements View.OnClickListener {
    public com.airbnb.lottie.LottieAnimationView loadingAnim;
    public android.animation.ValueAnimator countAnimator;
    public TextView actionButton;

    public com.airbnb.lottie.LottieAnimationView doneAnim;
    public android.view.View bottomView;
    public boolean resultShown;
    public android.view.View resultView;

    public String notificationType;
    public String fromSource ;
    public long totalSize;

    public BoostNoAdFragment() { }

    @Override
    public void onFirstVisible() {
        long totalMemBytes = ProcessCleaner.getInstance().getTotalMem();
        long availBytes = ProcessCleaner.getInstance().getAvailMem();

        // Memory in use is total minus available, for example 4,000,000,000 minus 1,500,000,000
        // gives 2,500,000,000; it is reused in the later "ok" event.
        totalSize = totalMemBytes - availBytes;
        EventTracker.trackBoost("start", fromSource, notificationType,
            totalMemBytes, totalSize, 0);

        long currentTime = System.currentTimeMillis();
        // Saves the boost time under "last_phone_boost_time" in SharedPrefs.
        SharedPrefs.getPrefs().edit().putLong("last_phone_boost_time", currentTime).apply();
    }

    @Override
    public void initViews() {
        resultView = findViewById2(R.id.boost_result_area);
        // Both areas start hidden: the loading area appears when its animation loads, the result
        // area at the result threshold.
        resultView.setVisibility(View.GONE);

        bottomView = findViewById2(R.id.boost_loading_area);
        bottomView.setVisibility(View.GONE);

        loadingAnim = findViewById2(R.id.boost_loading_anim);
        actionButton = findViewById2(R.id.boost_action);
        actionButton.setOnClickListener(this);
        doneAnim = findViewById2(R.id.boost_done_anim);

        countAnimator = ValueAnimator.ofFloat(0, 1);

        android.util.Log.d("InterstitialAd", "Is Enable: " + AppContext.isInterAdEnabled());
        if (AppContext.isInterAdEnabled()) {
            if (InterstitialAdHolder.interstitialAd != null) {
                // A request is made only when the ad is neither loading nor loaded, so an ad in
                // flight or ready to show is not requested again.
                if (!(InterstitialAdHolder.interstitialAd.isLoading()) && !(InterstitialAdHolder.interstitialAd.isLoaded())) {
                    AdRequest.Builder builder = new AdRequest.Builder();
                    builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

                    AdRequest request = builder.build();

                    android.util.Log.d("InterstitialAd", "startLoad");
                    if (InterstitialAdHolder.interstitialAd != null) {
                        InterstitialAdHolder.interstitialAd.loadAd(request);
                    }
                }
            }
        }

        // Without arguments both fields stay null and are passed as null to the tracking calls.
        if (getArguments() != null) {
            android.os.Bundle arguments = getArguments();
            notificationType = arguments.getString("notification_type");
            fromSource = arguments.getString("clean_from");
        }

        loadingAnim.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                // A detached fragment has no context for ContextCompat.getColor, so the frame is
                // skipped.
                if (getContext() == null) return;

                float fraction = anim.getAnimatedFraction();
                // The background is blended between the busy and done colors by the animation's
                // progress fraction.
                rootView.setBackgroundColor(AppUtil.blendColors(fraction,
                    ContextCompat.getColor(getContext(), R.color.boost_busy_bg),
                    ContextCompat.getColor(getContext(), R.color.boost_done_bg)));

                // A frame at fraction 0.5 does nothing here; the first frame past two thirds, such
                // as 0.7, runs the block, and resultShown then stops every later frame.
                if (!resultShown && (fraction > 0.66666668f)) {
                    android.util.Log.d("InterstitialAd", "Is Enable: " + AppContext.isInterAdEnabled());
                    if (AppContext.isInterAdEnabled()) {
                        android.util.Log.d("InterstitialAd", "try to show");

                        if (InterstitialAdHolder.interstitialAd != null) {

                            Boolean isLoaded = InterstitialAdHolder.interstitialAd.isLoaded();
                            // The ad is shown only if it has already finished loading; otherwise
                            // the result still appears without it.
                            if (isLoaded) {
                                if (InterstitialAdHolder.interstitialAd != null) {
                                    InterstitialAdHolder.interstitialAd.show();
                                }
                                android.util.Log.d("InterstitialAd", "real show");
                            }
                        }
                    }

                    // Set before the animations start, so frames that arrive meanwhile do not
                    // repeat the reveal.
                    resultShown = true;

                    AnimatorSet s = new AnimatorSet();
                    s.setDuration(500);

                    s.playTogether(
                        ObjectAnimator.ofFloat(actionButton, "alpha", 0f, 1f)
                    );

                    s.start();

                    // The loading area fades out over 400 ms while the button fades in over 500
                    // ms.
                    ObjectAnimator oa = ObjectAnimator.ofFloat(bottomView, "alpha", 1f, 0f);
                    oa.setDuration(400);
                    oa.start();

                    resultView.setVisibility(android.view.View.VISIBLE);

                    doneAnim.setVisibility(android.view.View.VISIBLE);
                    doneAnim.playAnimation();

                    // Fresh readings give the amount in use after the boost, reported next to the
                    // earlier figure from onFirstVisible.
                    long totalMem = ProcessCleaner.getInstance().getTotalMem();
                    long availMem = ProcessCleaner.getInstance().getAvailMem();
                    EventTracker.trackBoost("ok", fromSource, notificationType,
                        totalMem, totalSize, totalMem - availMem);
                } // if end
            }
        });

        LottieTask<LottieComposition> loadingTask = LottieCompositionFactory.fromAsset(bottomView.getContext(), "animation_boost_loading.json");
        // Runs after the asynchronous load; it starts the 2500 ms counter and the loading
        // animation, shows the loading area, and only then begins loading the done animation.
        loadingTask.addListener((LottieComposition composition) -> {
            if (loadingAnim != null) {
                loadingAnim.setVisibility(android.view.View.VISIBLE);
                loadingAnim.setComposition(composition);

                countAnimator.setDuration(2500);

                countAnimator.start();
                loadingAnim.playAnimation();

                bottomView.setVisibility(android.view.View.VISIBLE);

                final LottieTask<LottieComposition> doneTask = LottieCompositionFactory.fromAsset(doneAnim.getContext(), "animation_boost_noting.json");
                doneTask.addListener((LottieComposition doneComposition) -> {
                    doneAnim.setComposition(doneComposition);

                    // Playback is posted so it starts after setComposition, on a later UI-thread
                    // pass; the reveal also calls playAnimation on this view.
                    doneAnim.post(() -> doneAnim.playAnimation());

                });
                doneTask.addFailureListener((Throwable error) -> {
                    error.printStackTrace();
                });
            }

        });
        // Loading-animation failures are reported, while the done animation's failures are only
        // printed.
        loadingTask.addFailureListener(ThrowingErrorListener.INSTANCE);
    }

    /**
     * Takes no arguments; a caller that wants notification_type or clean_from must set them on the
     * returned fragment.
     */
    public static Fragment newInstance() {
        BoostNoAdFragment fragment = new BoostNoAdFragment();
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_boost_no_ad;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(android.view.View view) {
        // Only a back press is sent; the activity decides what that does.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
