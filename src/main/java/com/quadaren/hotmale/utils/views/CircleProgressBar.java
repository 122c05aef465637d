/*
 * Draws a circular progress ring. The ring is a faint full circle used as a track, with a solid
 * arc on top whose sweep is progress out of max, starting at the top. The constructor reads
 * thickness, progress, color, min and max from XML attributes before it builds the two paints.
 * onMeasure makes the view square and recomputes the oval bounds that onDraw uses. Setters update
 * the state and paints, then invalidate to redraw. setProgressWithAnimation drives setProgress
 * through an ObjectAnimator.
 */
package com.quadaren.hotmale.utils.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.quadaren.hotmale.R;

public class CircleProgressBar extends View {
    /**
     * Paint for the full background circle; its color is the main color with its alpha scaled to
     * 30%.
     */
    private Paint trackPaint;
    private Paint progressPaint;
    private RectF bounds;

    /**
     * Ring thickness in pixels; it also insets the oval so the stroke stays inside the view.
     */
    private float strokeWidth = 4;
    private float progress = 0;
    private int min = 0;
    private int max = 100;
    /**
     * -90 degrees puts the start of the arc at 12 o'clock, and a positive sweep runs clockwise
     * from there.
     */
    private int startAngle = -90;
    private int color = Color.DKGRAY;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.trackPaint.setStrokeWidth(strokeWidth);
        this.progressPaint.setStrokeWidth(strokeWidth);
        this.invalidate();
        // The bounds are recomputed only in onMeasure, so a layout pass is needed for the inset to
        // follow the new thickness.
        this.requestLayout();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        this.invalidate();
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
        this.invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        this.invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        // The track keeps its faded look by deriving its color again from the new color.
        this.trackPaint.setColor(withAlpha(color, 0.3f));
        this.progressPaint.setColor(color);
        this.invalidate();
        this.requestLayout();
    }

    private void init(Context context, AttributeSet attrs) {
        bounds = new RectF();

        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, 0, 0);
        try {
            // Each attribute falls back to its field's initial value when absent, and getDimension
            // returns pixels.
            strokeWidth = ta.getDimension(R.styleable.CircleProgressBar_start_cpb_thickness, strokeWidth);
            progress = ta.getFloat(R.styleable.CircleProgressBar_start_cpb_progress, progress);
            color = ta.getInt(R.styleable.CircleProgressBar_start_cpb_color, color);
            min = ta.getInt(R.styleable.CircleProgressBar_start_cpb_min, min);
            max = ta.getInt(R.styleable.CircleProgressBar_start_cpb_max, max);
        } finally {
            ta.recycle();
        }

        // Both paints are built after the attributes are read so they take the final thickness and
        // color.
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(withAlpha(color, 0.3f));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(color);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(bounds, trackPaint);

        // The sweep is progress as a share of max; for example, progress 25 with max 100 gives 360
        // * 25 / 100 = 90 degrees, a quarter ring.
        float angle = 360 * progress / max;
        canvas.drawArc(bounds, startAngle, angle, false, progressPaint);
    }

    @Override
    protected void onMeasure(int width, int height) {
        int minw = getSuggestedMinimumWidth();
        int minh = getSuggestedMinimumHeight();
        int h = getDefaultSize(minh, height);
        int w = getDefaultSize(minw, width);

        // Both sides take the smaller size, so 200 by 300 becomes 200 by 200; with a stroke of 4
        // the bounds then run from 2 to 198 on each axis.
        h = Math.min(w, h);
        w = Math.min(w, h);
        setMeasuredDimension(w, h);

        // Inset the oval by half the stroke so the ring is not clipped
        float left = 0 + strokeWidth / 2;
        float top = 0 + strokeWidth / 2;
        float right = w - strokeWidth / 2;
        float bottom = h - strokeWidth / 2;
        bounds.set(left, top, right, bottom);
    }

    public int withAlpha(int color, float alpha) {
        // Only the alpha channel is scaled; an opaque color at 0.3 gives round(255 * 0.3) = 77.
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    public void setProgressWithAnimation(float value) {
        // The animator reaches setProgress(float) through the "progress" name and starts from the
        // current getProgress value, so each frame redraws through setProgress.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", value);
        animator.setDuration(50);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }
}
