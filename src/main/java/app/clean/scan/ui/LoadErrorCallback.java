/*
 * Lottie failure listener for ScanFragment that only prints the error's stack trace; it does not
 * keep the fragment it is given.
 */
package app.clean.scan.ui;

import com.airbnb.lottie.LottieListener;

public class LoadErrorCallback implements LottieListener<Throwable> {
    public LoadErrorCallback(ScanFragment fragment) {
    }

    @Override
    public void onResult(Throwable result) {
        result.printStackTrace();
    }
}
