/*
 * Runs the boost screen with a counter of freed memory. The size comes from newInstance, or from
 * ProcessCleaner when it is 0, and countAnimator counts the value and unit texts up to it over
 * 2500 ms once the loading animation has loaded. The loading animation's frame listener blends the
 * background and, past about two thirds, shows a loaded interstitial, copies the current count
 * into the result views and reveals them once, guarded by resultShown. blockBack makes handleBack
 * swallow the back key and toolbar navigation until that animation reaches its end.
 */
package app.ui.boost.result;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.stats.EventTracker;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieTask;
import com.google.android.gms.ads.AdRequest;

import java.math.BigDecimal;
import java.util.List;

import app.ads.interstitial.InterstitialAdHolder;
import app.clean.ProcessCleaner;
import app.channel.AppContext;
import app.channel.SharedPrefs;

import app.ui.boost.base.BaseFragment;

import snap.clean.boost.fast.security.master.util.AppUtil;
import snap.clean.boost.fast.security.master.R;

public class BoostProgressFragment extends BaseFragment implements android.view.View.OnClickListener {
    public android.widget.TextView valueText;
    public android.widget.TextView unitText;
    public com.airbnb.lottie.LottieAnimationView loadingAnim;
    public android.animation.ValueAnimator countAnimator;
    public android.widget.TextView resultValue;
    public android.widget.TextView resultUnit;
    public android.widget.TextView resultLabel;
    public android.widget.TextView actionButton;

    /**
     * Bytes the counter climbs to; 0 means initViews computes it.
     */
    public long sizeBytes;
    public com.airbnb.lottie.LottieAnimationView doneAnim;

    public android.view.View bottomView;
    public boolean resultShown;
    /**
     * True from construction until the loading animation's final frame.
     */
    public boolean blockBack ;

    public String notificationType;
    public String fromSource;
    public long totalSize;

    public BoostProgressFragment() {
        blockBack = true;
    }

    @Override
    public void onFirstVisible() {
        long totalMemBytes = ProcessCleaner.getInstance().getTotalMem();
        long availBytes = ProcessCleaner.getInstance().getAvailMem();
        // The "start" event gets the size to free plus current available memory, for example
        // 600,000,000 plus 1,500,000,000 gives 2,100,000,000.
        totalSize = sizeBytes + availBytes;
        EventTracker.trackBoost("start", fromSource, notificationType,
            totalMemBytes, totalSize, 0);

        long currentTime = System.currentTimeMillis();
        SharedPrefs.getPrefs().edit().putLong("last_phone_boost_time", currentTime).apply();
    }

    @Override
    public void initViews() {
        bottomView = findViewById2(R.id.boost_loading_area);
        bottomView.setVisibility(android.view.View.GONE);
        unitText = findViewById2(R.id.boost_count_unit);
        valueText = findViewById2(R.id.boost_count_value);
        loadingAnim = findViewById2(R.id.boost_loading_anim);
        resultValue = findViewById2(R.id.boost_result_value);
        resultUnit = findViewById2(R.id.boost_result_unit);
        resultLabel = findViewById2(R.id.boost_result_label);
        actionButton = findViewById2(R.id.boost_action);
        actionButton.setOnClickListener(this);
        doneAnim = findViewById2(R.id.boost_done_anim);

        countAnimator = ValueAnimator.ofFloat(0, 1);

        android.util.Log.d("InterstitialAd", "Is Enable: " + AppContext.isInterAdEnabled());
        if (AppContext.isInterAdEnabled()) {
            if (InterstitialAdHolder.interstitialAd != null) {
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

        if (getArguments() != null) {
            android.os.Bundle arguments = getArguments();
            notificationType = arguments.getString("notification_type");
            fromSource = arguments.getString("clean_from");
        }

        // Uses the larger of the usage drop times total memory and cleanMemory's figure: with
        // previousUsage 0.75, memoryUsage 0.6 and a total of 4,000,000,000 the first gives
        // 600,000,000, so if cleanMemory returns 500,000,000 the result is 600,000,000.
        if (sizeBytes == 0) {
            ProcessCleaner processCleaner = ProcessCleaner.getInstance();
            sizeBytes = Math.max((long)((processCleaner.previousUsage - processCleaner.memoryUsage) * processCleaner.getTotalMem()), processCleaner.cleanMemory());
        }

        countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                // At value 0.5 with sizeBytes 600,000,000 this formats 300,000,000; the first two
                // parts of the formatted size go to the value and unit views.
                long bytes = (long) (sizeBytes * val);
                List<String> parts = AppUtil.parseSizeString(AppUtil.formatSizeBytes(new BigDecimal(bytes)));
                valueText.setText(parts.get(0));
                unitText.setText(parts.get(1));
            }
        });

        loadingAnim.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                // Skips frames once the fragment is detached, since resolving the colors needs a
                // context.
                if (getContext() == null) return;

                float fraction = anim.getAnimatedFraction();
                rootView.setBackgroundColor(AppUtil.blendColors(fraction,
                  ContextCompat.getColor(getContext(), R.color.boost_busy_bg),
                  ContextCompat.getColor(getContext(), R.color.boost_done_bg)));

                // The first frame past two thirds runs this block and resultShown keeps later
                // frames out, for example fraction 0.7 runs it and 0.8 does not.
                if (!resultShown && (fraction > 0.66666668f)) {
                    android.util.Log.d("InterstitialAd", "Is Enable: " + AppContext.isInterAdEnabled());
                    if (AppContext.isInterAdEnabled()) {
                        android.util.Log.d("InterstitialAd", "try to show");

                        if (InterstitialAdHolder.interstitialAd != null) {

                            Boolean isLoaded = InterstitialAdHolder.interstitialAd.isLoaded();
                            // Only an ad that has finished loading is shown; the result is
                            // revealed with or without it.
                            if (isLoaded) {
                                if (InterstitialAdHolder.interstitialAd != null) {
                                    InterstitialAdHolder.interstitialAd.show();
                                }
                                android.util.Log.d("InterstitialAd", "real show");
                            }
                        }
                    }

                    // Set before the reveal so later frames skip it.
                    resultShown = true;

                    AnimatorSet s = new AnimatorSet();
                    s.setDuration(500);

                    s.playTogether(
                      ObjectAnimator.ofFloat(resultValue, "alpha", 0f, 1f),
                      ObjectAnimator.ofFloat(resultValue, "scaleY", 0f, 1f),
                      ObjectAnimator.ofFloat(resultValue, "scaleX", 0f, 1f),
                      ObjectAnimator.ofFloat(resultUnit, "alpha", 0f, 1f),
                      ObjectAnimator.ofFloat(actionButton, "alpha", 0f, 1f),
                      ObjectAnimator.ofFloat(resultLabel, "alpha", 0f, 1f)
                    );

                    // The result shows whatever the counter reads at this frame; countAnimator
                    // runs on its own 2500 ms clock, so the value need not equal sizeBytes.
                    resultValue.setText(valueText.getText());
                    resultUnit.setText(unitText.getText());
                    s.start();

                    // The loading area fades out over the same 500 ms as the result views fade in.
                    ObjectAnimator oa = ObjectAnimator.ofFloat(bottomView, "alpha", 1f, 0f);
                    oa.setDuration(500);
                    oa.start();

                    // Made visible here after the finish composition was loaded into it while
                    // invisible.
                    doneAnim.setVisibility(android.view.View.VISIBLE);
                    doneAnim.playAnimation();

                    // This "ok" event reports available memory after the boost as its last figure.
                    long leftMem = ProcessCleaner.getInstance().getAvailMem();
                    EventTracker.trackBoost("ok", fromSource, notificationType,
                      ProcessCleaner.getInstance().getTotalMem(), totalSize, leftMem);
                } // if end

                // Back is allowed again only once the loading animation hits its end.
                if (fraction == 1) {
                    blockBack = false;
                }
            }
        });

        LottieTask<LottieComposition> loadingTask = LottieCompositionFactory.fromAsset(bottomView.getContext(), "animation_boost_loading.json");
        // Runs after the asynchronous load: starts the counter and the loading animation together,
        // shows the loading area, then loads the finish animation into doneAnim.
        loadingTask.addListener((LottieComposition composition) -> {
            if (loadingAnim != null) {
                loadingAnim.setVisibility(android.view.View.VISIBLE);
                loadingAnim.setComposition(composition);

                countAnimator.setDuration(2500);

                countAnimator.start();
                loadingAnim.playAnimation();

                bottomView.setVisibility(android.view.View.VISIBLE);

                final LottieTask<LottieComposition> finishTask = LottieCompositionFactory.fromAsset(resultLabel.getContext(), "animation_all_finish.json");
                finishTask.addListener((LottieComposition finishComposition) -> {
                    // Kept invisible until the reveal makes it visible and plays it.
                    doneAnim.setVisibility(android.view.View.INVISIBLE);
                    doneAnim.setComposition(finishComposition);
                });
                finishTask.addFailureListener(Throwable::printStackTrace);
            }

        });
        // A failed loading animation is reported, while the other load failures are only printed.
        loadingTask.addFailureListener(ThrowingErrorListener.INSTANCE);

        setActionBarTitle(R.string.phone_boost);

        long t = System.currentTimeMillis();
        // Stores the time under "last_boost_up_time" in AppContext's preferences, apart from
        // "last_phone_boost_time" written in onFirstVisible.
        AppContext.getSharedPreferences().edit().putLong("last_boost_up_time", t).apply();
    }

    /**
     * Passing 0 leaves the size to be computed from ProcessCleaner in initViews.
     */
    public static Fragment newInstance(long memBytesToBoost) {
        BoostProgressFragment fragment = new BoostProgressFragment();
        fragment.setSize(memBytesToBoost);
        return fragment;
    }

    public void setSize(long bytesToKill) {
        sizeBytes = bytesToKill;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_boost_progress;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(android.view.View view) {
        // A click sends the back press straight to the activity, outside handleBack and its
        // blockBack check.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Returning true while blockBack is set consumes the back key and makes toolbar navigation do
     * nothing.
     */
    @Override
    public boolean handleBack() {
        if (blockBack) {
            return true;
        }

        return super.handleBack();
    }
}
