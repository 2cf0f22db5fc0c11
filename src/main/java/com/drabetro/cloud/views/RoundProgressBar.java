/*
 * Draws a countdown: a translucent dark disc, a red arc for progress over max, and white text
 * centred on it; the setters store values and most ask for a redraw.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round countdown: a ring for progress out of max, and the seconds left or a label in the middle.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int max = 100;
    private int progress;
    private String text = "";

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setVisiable(int visibility) {
        setVisibility(visibility);
    }

    /**
     * Shows the label, followed by the seconds when seconds is above 0.
     */
    public void showText(int seconds, String label) {
        // For example, 5 and "Skip" give "Skip 5", while 0 gives just "Skip".
        text = seconds > 0 ? label + " " + seconds : label;
        invalidate();
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
        invalidate();
    }

    /**
     * Shows the seconds left.
     */
    public void setText(int seconds) {
        text = seconds + "s";
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the width, and the ring is inset by it on every side: a
        // 120-pixel view gets a 10-pixel stroke and an oval from 10 to 110.
        float stroke = getWidth() / 12f;
        ring.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawOval(ring, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFE53935);
        // The arc starts at the top and runs clockwise: progress 25 of 100 sweeps 90 degrees, and
        // a max of 0 draws no arc instead of dividing by zero.
        canvas.drawArc(ring, -90, max == 0 ? 0 : 360f * progress / max, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // Ascent is negative, so a baseline at half of height minus ascent minus descent puts the
        // middle of the text at the middle of the view.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
