/*
 * Draws a progress ring: a faint full circle as the track, then an arc over it whose sweep follows
 * the percentage. Each setter stores its value and redraws, and onDraw reads all of them on every
 * frame.
 */
package com.pelmebex.voaenglish.audio.ui.service;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ring that fills clockwise from the top with a percentage (0 to 100): playback, download and
 * recording progress.
 */
public class CirclePercentView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percentage;
    private int strokeWidth = 6;
    private int progressColor = 0xFF00B31E;
    private boolean gradient = true;

    public CirclePercentView(Context context) {
        this(context, null);
    }

    public CirclePercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        // Values outside 0 to 100 are clamped, so 130 draws a full ring and -5 draws none.
        this.percentage = Math.max(0f, Math.min(100f, percentage));
        invalidate();
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setGradient(boolean gradient) {
        this.gradient = gradient;
        invalidate();
    }

    /** Sets the view's width and height in pixels. */
    public void setHW(int height, int width) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Before the view has layout params there is nothing to change, and the requested size is
        // dropped.
        if (lp == null) return;
        lp.height = height;
        lp.width = width;
        setLayoutParams(lp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's edge, so insetting by half its width keeps the ring
        // inside the view; a width-6 stroke on 100 px spans 3 to 97.
        float half = strokeWidth / 2f;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setStrokeWidth(strokeWidth);
        // Clears the gradient left over from the last frame's arc so the track draws in its plain
        // pale colour.
        paint.setShader(null);
        paint.setColor(Color.argb(60, Color.red(progressColor), Color.green(progressColor), Color.blue(progressColor)));
        canvas.drawArc(oval, 0, 360, false, paint);
        if (gradient) {
            paint.setShader(new SweepGradient(oval.centerX(), oval.centerY(), Color.WHITE, progressColor));
        }
        paint.setColor(progressColor);
        // Starts at -90 degrees, the top; 25 percent sweeps 90 degrees and ends at the right.
        canvas.drawArc(oval, -90, 360 * percentage / 100f, false, paint);
    }
}
