/*
 * Lottie load callback for ScanFragment: it sets the loaded composition on cleanFinishAnim and
 * keeps that view invisible; playback is not started here.
 */
package app.clean.scan.ui;

import android.view.View;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieListener;

public class ScanAnimationLoader implements LottieListener<LottieComposition> {
    public final ScanFragment owner;

    public ScanAnimationLoader(ScanFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onResult(LottieComposition result) {
        owner.cleanFinishAnim.setVisibility(View.INVISIBLE);
        owner.cleanFinishAnim.setComposition(result);
    }
}
