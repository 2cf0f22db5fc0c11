/*
 * Draws a tab title whose selected state adds a red underline and a red text colour. A grey
 * vertical line at its right edge, on by default, parts it from the next tab. Both lines are drawn
 * over the text with one shared paint, and the colour is switched between the two calls.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A tab title: the selected tab is underlined in the accent colour; a vertical line can part it
 * from the next tab.
 */
public class LiveUnderLineTextView extends TextView {
    private final Paint paint = new Paint();
    private boolean verticalLine = true;

    public LiveUnderLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 3 dp wide, scaled to pixels by the screen density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void select() {
        setSelected(true);
        // select and unselect change both the selected state and the text colour, so neither has
        // to be set separately.
        setTextColor(0xFFE53935);
    }

    public void unselect() {
        setSelected(false);
        setTextColor(0xFF333333);
    }

    public void setVerticalLineVisiable(int visibility) {
        // Any value other than VISIBLE, whether INVISIBLE or GONE, hides the line.
        verticalLine = visibility == View.VISIBLE;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            paint.setColor(0xFFE53935);
            // The underline spans the middle half of the width and is raised by half the stroke so
            // it lies fully inside the view. For a width of 200 it runs from 50 to 150.
            canvas.drawLine(getWidth() / 4f, getHeight() - paint.getStrokeWidth() / 2, getWidth() * 3 / 4f,
                    getHeight() - paint.getStrokeWidth() / 2, paint);
        }
        if (verticalLine) {
            paint.setColor(0xFFDDDDDD);
            // The vertical line sits one pixel inside the right edge and spans the middle half of
            // the height.
            canvas.drawLine(getWidth() - 1, getHeight() / 4f, getWidth() - 1, getHeight() * 3 / 4f, paint);
        }
    }
}
