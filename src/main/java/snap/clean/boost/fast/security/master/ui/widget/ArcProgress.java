/*
 * Draws a circular progress arc, either over a filled background disc or surrounded by expanding,
 * fading ripple rings. onMeasure makes the view square from the height and derives the arc
 * rectangle and the ripple start radius. onDraw paints the track and the finished part; without
 * the disc it also advances the ripples and calls invalidate to request the next frame. The
 * overridden invalidate rebuilds every paint from the current fields, which is how the setters'
 * colours and widths reach the next draw.
 */
package snap.clean.boost.fast.security.master.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;


import java.util.ArrayList;
import java.util.List;

import app.channel.AppContext;

import snap.clean.boost.fast.security.master.R;
import snap.clean.boost.fast.security.master.util.AppUtil;

public class ArcProgress extends View {

    public Paint arcPaint;
    public Paint ripplePaint;
    public Paint backgroundPaint;

    /**
     * Divisor for the sweep; setMax ignores values of zero or less and keeps the previous max.
     */
    public int max;
    public int progress = 0;
    /**
     * Diameter of the ripple area: the view size capped at 264 dp. Ripples fade to alpha 0 and are
     * removed at half this value.
     */
    public int baseSize;
    public int viewSize;
    public int rippleSpawnGapMin;
    public int rippleSpawnGapMax;
    /**
     * Distance the newest ripple must travel past rippleBaseRadius before the next one spawns. It
     * shrinks by rippleSpawnStep per spawn and resets to the maximum once below the minimum, so at
     * density 1 it cycles through 16, 14 and 12 px.
     */
    public int rippleSpawnGap;
    public int rippleSpawnStep;
    public float rippleBaseRadius;
    public float rippleSpeed;
    /**
     * Rings growing outward from rippleBaseRadius, oldest first; the last element is the newest
     * ring.
     */
    public List<ArcProgress.Ripple> ripples;
    public int rippleStrokeWidth;
    public int finishedStrokeColor;
    public int unfinishedStrokeColor;
    public float arcAngle;
    public int arcSize;

    public final int defaultBackgroundColor = Color.rgb(255, 91, 91);
    public final int defaultUnfinishedColor = Color.rgb(72, 106, 176);
    public float strokeWidth;
    public final float defaultStrokeWidth = AppUtil.dpToPx(getContext(), 4);

    public RectF arcRect = new RectF();
    /**
     * True draws a filled disc and lets the arc fill the whole view; false draws ripples instead
     * and keeps the frame loop running.
     */
    public boolean showCircle;
    public int backgroundColor;
    /**
     * Returned for both the suggested minimum width and height: 100 dp without the disc, otherwise
     * left at 0.
     */
    public int suggestedMinSize;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius;
        if (showCircle) {
            radius = viewSize / 2f;
            canvas.drawCircle(radius, radius, radius, backgroundPaint);
        }
        // Centres the arc on 90 degrees, the bottom in Canvas angles, so any gap sits at the top.
        // For example, arcAngle 270 starts at -45, and progress 50 of 100 sweeps 135 degrees.
        float startAngle = 90 - arcAngle / 2;
        float sweepAngle = progress / (float) getMax() * arcAngle;
        arcPaint.setColor(unfinishedStrokeColor);
        // The full track is drawn first in the unfinished colour, then the finished sweep over it
        // from the same start angle.
        canvas.drawArc(arcRect, startAngle, arcAngle, false, arcPaint);
        arcPaint.setColor(finishedStrokeColor);
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, arcPaint);

        if (!showCircle) {
            canvas.save();
            for (int i = 0; i < ripples.size(); i++) {
                ArcProgress.Ripple r = ripples.get(i);
                ripplePaint.setAlpha(r.alpha);
                radius = viewSize / 2f;
                canvas.drawCircle(radius, radius, r.radius, ripplePaint);

                // A ring past half of baseSize is dropped; otherwise its alpha falls linearly
                // toward 0 at that edge. With baseSize 264, a ring at radius 103 gets 255 -
                // 255/132*103, about 56.
                if (r.radius > (float) baseSize / (float) 2) {
                    ripples.remove(i);
                } else {
                    r.alpha = (int) (255 - 255 / ((double) baseSize / 2) * r.radius);
                    r.radius += rippleSpeed;
                }
            }
            if (ripples.size() > 0) {
                if (rippleSpawnGap < rippleSpawnGapMin) {
                    rippleSpawnGap = rippleSpawnGapMax;
                }
                // A new ring spawns at the base radius once the newest ring has moved the current
                // gap beyond it.
                if (ripples.get(ripples.size() - 1).radius > rippleBaseRadius + rippleSpawnGap) {
                    rippleSpawnGap -= rippleSpawnStep;
                    ripples.add(new ArcProgress.Ripple(rippleBaseRadius,
                            (int) (255 - 255 / ((double) baseSize / 2) * rippleBaseRadius)));
                }
            }
            // Calling invalidate inside onDraw schedules the next frame, so the ripples animate
            // for as long as the view is drawn without the disc.
            invalidate();
            canvas.restore();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes from the height spec only and is used for both sides.
        viewSize = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewSize, viewSize);
        if (!showCircle) {
            baseSize = Math.min(viewSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 264, AppContext.appContext.getResources().getDisplayMetrics()));
            // The arc diameter keeps a 190:264 ratio to baseSize. For example, baseSize 264 px
            // gives arcSize 190, and in a 300 px view that leaves an offset of 55 px on each side.
            arcSize = (int) ((float) baseSize * 190 * 1.0f / 264);
            // Ripples restart on every measure because their start radius depends on the new
            // arcSize.
            initRipples();
            float offset = (viewSize - arcSize) / 2f;
            arcRect.set(offset, offset, offset + arcSize, offset + arcSize);
        } else {
            arcRect.set(0, 0, viewSize, viewSize);
        }
    }

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ArcProgress, defStyleAttr, 0);
        this.readAttributes(attributes);
        if (!showCircle) {
            this.suggestedMinSize = AppUtil.dpToPx(getContext(), 100);
        }
        attributes.recycle();
        this.rippleStrokeWidth = AppUtil.dpToPx(this.getContext(), 2f);

        // Paints are built again here, after all attributes and the ripple stroke width are set.
        // setMax inside readAttributes has already triggered invalidate, and so initPaints, while
        // strokeWidth was still unset.
        this.initPaints();
        this.ripples = new ArrayList();
        // Ripples grow 0.5 px per drawn frame.
        this.rippleSpeed = 0.5f;
        this.rippleSpawnGapMax = AppUtil.dpToPx(this.getContext(), 16f);
        this.rippleSpawnGapMin = AppUtil.dpToPx(this.getContext(), 12f);
        this.rippleSpawnGap = this.rippleSpawnGapMax;
        this.rippleSpawnStep = AppUtil.dpToPx(this.getContext(), 2f);
    }

    public void initPaints() {
        arcPaint = new Paint();
        ripplePaint = new Paint();
        ripplePaint.setStrokeWidth(this.rippleStrokeWidth);
        ripplePaint.setColor(this.finishedStrokeColor);
        ripplePaint.setStyle(Paint.Style.STROKE);
        ripplePaint.setStrokeCap(Paint.Cap.ROUND);
        ripplePaint.setAntiAlias(true);
        arcPaint.setColor(defaultUnfinishedColor);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(this.strokeWidth);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);
    }

    public void readAttributes(TypedArray attributes) {
        this.finishedStrokeColor = attributes.getColor(R.styleable.ArcProgress_arc_finished_color, Color
                .WHITE);
        this.unfinishedStrokeColor = attributes.getColor(R.styleable.ArcProgress_arc_unfinished_color, this.defaultUnfinishedColor);
        this.arcAngle = attributes.getDimension(R.styleable.ArcProgress_arc_angle, 360);
        this.showCircle = attributes.getBoolean(R.styleable.ArcProgress_show_circle, false);
        this.backgroundColor = attributes.getColor(R.styleable.ArcProgress_background_color, defaultBackgroundColor);
        setMax(attributes.getInt(R.styleable.ArcProgress_arc_max, 100));
        setProgress(attributes.getInt(R.styleable.ArcProgress_arc_progress, 0));
        this.strokeWidth = attributes.getDimension(R.styleable.ArcProgress_arc_stroke_width, this
                .defaultStrokeWidth);
    }

    public void initRipples() {
        float rippleSpacing = AppUtil.dpToPx(this.getContext(), 8f);
        // Ripples start 8 dp outside the arc radius, and the list resets to one ring with the
        // alpha for that radius.
        this.rippleBaseRadius = arcSize / 2f + rippleSpacing;
        this.ripples.clear();
        this.ripples.add(new ArcProgress.Ripple(this.rippleBaseRadius,
                (int) (255 - 255 / ((double) baseSize / 2) * this.rippleBaseRadius)));
    }

    public float getArcAngle() {
        return this.arcAngle;
    }

    public int getFinishedStrokeColor() {
        return this.finishedStrokeColor;
    }

    public int getMax() {
        return this.max;
    }

    public int getProgress() {
        return this.progress;
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    @Override
    public int getSuggestedMinimumHeight() {
        return this.suggestedMinSize;
    }

    @Override
    public int getSuggestedMinimumWidth() {
        return this.suggestedMinSize;
    }

    public int getUnfinishedStrokeColor() {
        return this.unfinishedStrokeColor;
    }

    @Override
    public void invalidate() {
        // Every invalidate, including the per-frame one from onDraw, creates fresh paints from the
        // current fields.
        this.initPaints();
        super.invalidate();
    }

    public void setFillColor(int color) {

    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle is unpacked; the View state nested under "saved_instance" is passed up,
        // and any other state type goes straight to View.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            this.strokeWidth = bundle.getFloat("stroke_width");
            this.setMax(bundle.getInt("max"));
            this.setProgress(bundle.getInt("progress"));
            this.finishedStrokeColor = bundle.getInt("finished_stroke_color");
            this.unfinishedStrokeColor = bundle.getInt("unfinished_stroke_color");
            this.initPaints();
            super.onRestoreInstanceState(bundle.getParcelable("saved_instance"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested so that onRestoreInstanceState can hand it back
        // unchanged.
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        bundle.putFloat("stroke_width", this.getStrokeWidth());
        bundle.putInt("progress", this.getProgress());
        bundle.putInt("max", this.getMax());
        bundle.putInt("finished_stroke_color", this.getFinishedStrokeColor());
        bundle.putInt("unfinished_stroke_color", this.getUnfinishedStrokeColor());
        bundle.putFloat("arc_angle", this.getArcAngle());
        return bundle;
    }

    public void setArcAngle(float arcAngle) {
        this.arcAngle = arcAngle;
        this.invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        this.finishedStrokeColor = color;
        this.invalidate();
    }

    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            this.invalidate();
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (this.progress > getMax()) {
            // Progress above max wraps by remainder, so with max 100 a value of 250 becomes 50; a
            // value equal to max is kept.
            this.progress %= getMax();
        }
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        this.unfinishedStrokeColor = color;
        this.invalidate();
    }

    /**
     * One ring: its current radius in pixels and its paint alpha from 0 to 255.
     */
    public class Ripple {
        public float radius;
        public int alpha;

        public Ripple(float radius, int alpha) {
            this.radius = radius;
            this.alpha = alpha;
        }
    }
}
