package snap.clean.boost.fast.security.master.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import snap.clean.boost.fast.security.master.R;
import snap.clean.boost.fast.security.master.util.AppUtil;

/**
 * Two phase-shifted sine waves filled from the bottom, scrolled each frame and raised with
 * progress.
 */
public class DynamicWave extends View {
    public int width; // View Width
    public int height; // View Height
    public float[] waveHeights; // Base wave heights
    public float[] frontWave=null; // Front
    public float[] backWave=null; // Back
    /**
     * Per view, so updateWaveHeights changing it affects this view's later size calculations.
     */
    public float waveAmplitude = 35f;// Amplitude
    public float angleStep; // angle

    public int frontOffset; // Front wave X offset
    public int backOffset; // Back wave X offset
    public int frontSpeed; // Front wave speed
    public int backSpeed; // Back wave speed

    public Paint wavePaint; // Paint
    public int verticalOffset; // Vertical offset, height from bottom.
    public int progressHeight; // height
    public float waveRange; // waveHeights range
    public float pixelsPerPercent; // pixel/%

    public boolean paused; // Stop Wave

    public DynamicWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        frontSpeed = AppUtil.dpToPx(context, 10);
        backSpeed = AppUtil.dpToPx(context, 7);

        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(ContextCompat.getColor(getContext(), R.color.clean_main_color));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // reset the waves if not paused, otherwise just redraw using old waves
        if (!paused) {
            // Rotates the base wave by the offset into the front buffer; requires onSizeChanged to
            // have allocated the arrays.
            System.arraycopy(waveHeights, frontOffset, frontWave, 0, waveHeights.length - frontOffset);
            System.arraycopy(waveHeights, 0, frontWave, waveHeights.length - frontOffset, frontOffset);
            // Back offset can equal width, hence the check; that case copies the whole wave
            // unshifted.
            if (waveHeights.length - backOffset >= 0) {
                System.arraycopy(waveHeights, backOffset, backWave, 0, waveHeights.length - backOffset);
                System.arraycopy(waveHeights, 0, backWave, waveHeights.length - backOffset, backOffset);
            }
        }

        for (int i = 0; i < width; i++) {
            canvas.drawLine(i, height - frontWave[i] - progressHeight, i, height, wavePaint);
            canvas.drawLine(i, height - backWave[i] - progressHeight, i, height, wavePaint);
        }

        // Alter the wave position
        frontOffset += frontSpeed;
        backOffset += backSpeed;

        // Wrap the offsets around once they pass the view width
        if (frontOffset >= width) {
            frontOffset = 0;
        }
        if (backOffset > width) {
            backOffset = 0;
        }
        // Requests the next frame unconditionally, so the animation never stops by itself.
        postInvalidate();
    }

    /**
     * Lowers amplitude to 20 and halves scroll speeds; progress scaling keeps the height computed
     * with the old amplitude.
     */
    public void updateWaveHeights() {
        waveAmplitude = 20f;
        for (int i = 0; i < width; i++) {
            waveHeights[i] = (float) (waveAmplitude * Math.sin(angleStep * i) + verticalOffset);
        }
        frontSpeed = AppUtil.dpToPx(getContext(), 5);
        backSpeed = AppUtil.dpToPx(getContext(), 3);
    }

    /**
     * Resume
     */
    public void startWave() {
        paused = false;
    }

    /**
     * Stop: later frames redraw the last waves without shifting them.
     */
    public void stopWave() {
        paused = true;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // The offsets start again, as the old ones may lie past the new width.
        frontOffset = 0;
        backOffset = 0;
        // Space left above the wave's crest; progress maps 0 to 100 across it.
        waveRange = this.height - verticalOffset - waveAmplitude;
        pixelsPerPercent = waveRange / 100;
        waveHeights = new float[width];
        frontWave = new float[width];
        backWave = new float[width];
        // One full sine period spans the width.
        angleStep = (float) ((2 * Math.PI) / width); // angle step
        for (int i = 0; i < width; i++) {
            waveHeights[i] = (float) (waveAmplitude * Math.sin(angleStep * i) + verticalOffset);
        }
    }

    /**
     * Clamped to 0 to 100; e.g. 50 with 400 px of range lifts the wave 200 px.
     */
    public void setProgress(float progress) {
        if (progress > 100)
            progress = 100;
        else if (progress < 0)
            progress = 0;
        progressHeight = (int) (progress * pixelsPerPercent);
    }
}
