/*
 * Lottie load callback for ScanFragment: it hands the loaded composition to the fragment's
 * cleanNothingAnim view and leaves that view invisible, without starting playback.
 */
package app.clean.scan.ui;

import android.view.View;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieListener;

public class AnimationLoadedListener implements LottieListener<LottieComposition> {

    public final ScanFragment owner;

    public AnimationLoadedListener(ScanFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onResult(LottieComposition result) {
        owner.cleanNothingAnim.setVisibility(View.INVISIBLE);
        owner.cleanNothingAnim.setComposition(result);
    }
}
