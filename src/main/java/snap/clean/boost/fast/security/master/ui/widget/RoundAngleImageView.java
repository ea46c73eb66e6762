/*
 * Shows an image view whose four corners are cut away, leaving content with elliptical rounded
 * corners. The constructors read two corner radii from styled attributes and build two paints.
 * When both radii are zero, onLayout replaces them with half the measured width and height. Each
 * draw renders the normal view offscreen, erases the four corner regions, then copies the result
 * onto the real canvas.
 */
package snap.clean.boost.fast.security.master.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import snap.clean.boost.fast.security.master.R;

public final class RoundAngleImageView extends AppCompatImageView {
    
    public Paint maskPaint, bitmapPaint;
    public int cornerRadiusX;
    public int cornerRadiusY = 5;
    /**
     * Set only when both attribute radii are zero, telling onLayout to derive the radii from the
     * measured size.
     */
    public boolean radiusFromMeasure;

    public RoundAngleImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        // Index 1 gives the horizontal radius and index 0 the vertical one, both in pixels and
        // defaulting to 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
        cornerRadiusX = a.getDimensionPixelSize(1, 0);
        cornerRadiusY = a.getDimensionPixelSize(0, 0);
        if (cornerRadiusX == 0 && cornerRadiusY == 0) radiusFromMeasure = true;
        a.recycle();

        // the mask Paint
        maskPaint = new Paint();
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAntiAlias(true);
        // DST_OUT clears destination pixels wherever this paint is opaque, so filling a corner
        // path erases that corner; the colour matters only for its full alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        maskPaint.setStrokeCap(Cap.ROUND);
        // the painting of the picture
        bitmapPaint = new Paint();
        // Default source-over blending lets the cleared corners show whatever lies behind the
        // view.
        bitmapPaint.setXfermode(null);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStrokeCap(Cap.ROUND);
       }

      /*
       * Without configured radii, the corners take half of the measured size.
       */
     @Override
      public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (radiusFromMeasure) {
                 // For a 200 by 100 view the radii become 100 and 50, so the arcs meet and the
                 // visible content is a full ellipse.
                 cornerRadiusX = getMeasuredWidth() / 2;
                 cornerRadiusY = getMeasuredHeight() / 2;
              }
    }

      @Override
     public void draw(Canvas canvas) {
            // draws the view into a bitmap and cuts the corners out of it
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            super.draw(bitmapCanvas);

          int w = bitmapCanvas.getWidth();
            int h = bitmapCanvas.getHeight();
            // draw rounded corners
            Path p = new Path();
            // Each corner path goes from one edge point, through the corner, to the other edge
            // point, then back along a quarter of the ellipse inside a 2rx by 2ry box, enclosing
            // only the area outside the arc.
            p.moveTo(0, cornerRadiusY);
            p.lineTo(0, 0);
            p.lineTo(cornerRadiusX, 0);
         // The arc starts at -90 degrees, at (cornerRadiusX, 0), and sweeps counterclockwise to
         // (0, cornerRadiusY), where the path began.
         p.arcTo(new RectF(0, 0, cornerRadiusX * 2, cornerRadiusY * 2), -90, -90);
            p.close();
            // Draw the top left corner
            bitmapCanvas.drawPath(p, maskPaint);

         // Draw the RightTop corner
            p = new Path();
            p.moveTo(w, cornerRadiusY);
            p.lineTo(w, 0);
            p.lineTo(w - cornerRadiusX, 0);
            p.arcTo(new RectF(w - cornerRadiusX * 2, 0, w, cornerRadiusY * 2 + 0), -90, 90);
            p.close();
           bitmapCanvas.drawPath(p, maskPaint);

            // Draw the LeftBottom corner
          p = new Path();
         p.moveTo(0, h - cornerRadiusY);
            p.lineTo(0, h);
         p.lineTo(cornerRadiusX, h);
           p.arcTo(new RectF(0, h - cornerRadiusY * 2, cornerRadiusX * 2 + 0, h), 90, 90);
            p.close();
            bitmapCanvas.drawPath(p, maskPaint);

            // Draw the RightBottom Corner
            p = new Path();
           p.moveTo(w - cornerRadiusX, h);
            p.lineTo(w, h);
          p.lineTo(w, h - cornerRadiusY);
            // The sweep from 0 to 90 degrees runs from (w, h - cornerRadiusY) back to (w -
            // cornerRadiusX, h).
            p.arcTo(new RectF(w - cornerRadiusX * 2, h - cornerRadiusY * 2, w, h), 0, 90);
           p.close();
            bitmapCanvas.drawPath(p, maskPaint);
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            // The local bitmap is already drawn, so its pixel memory is released at once.
            bitmap.recycle();
     }
 }
