/*
 * Draws a gauge as the top half of a circle: a full half-arc in the placeholder paint, then a
 * second arc over it from the left end, sweeping the percent's share of 180 degrees. setPercent
 * stores a new value and asks for a redraw, and onDraw works out the geometry again from the
 * current size on each pass.
 */
package com.bratevia.atayayincilik.afacanokumayazmaseti.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bratevia.atayayincilik.afacanokumayazmaseti.R;

/**
 * A half circle, open at the bottom: the placeholder arc across it and the progress arc over it
 * from the left, as far as the percent goes.
 */
public class SemiCircleArcProgressBar extends View {

    private final Paint placeHolderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * The share of the half circle to cover; onDraw draws no progress arc while this is zero or
     * below.
     */
    private int percent;

    public SemiCircleArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SemiCircleArcProgressBar);
        percent = a.getInt(R.styleable.SemiCircleArcProgressBar_percent, 0);
        progressPaint.setColor(a.getColor(R.styleable.SemiCircleArcProgressBar_progressBarColor, Color.BLUE));
        progressPaint.setStrokeWidth(a.getDimension(R.styleable.SemiCircleArcProgressBar_progressBarWidth, 20));
        placeHolderPaint.setColor(a.getColor(R.styleable.SemiCircleArcProgressBar_progressPlaceHolderColor, Color.LTGRAY));
        placeHolderPaint.setStrokeWidth(a.getDimension(R.styleable.SemiCircleArcProgressBar_progressPlaceHolderWidth, 20));
        a.recycle();
        for (Paint paint : new Paint[]{placeHolderPaint, progressPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    public void setPercent(int percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the thicker stroke: pulling the circle in by this keeps either stroke inside the
        // view's bounds.
        float inset = Math.max(placeHolderPaint.getStrokeWidth(), progressPaint.getStrokeWidth()) / 2;
        // A half circle needs width 2r and height r, so the radius is bounded by half the width
        // and by the full height. At 200×110 with strokes 10 and 14, the inset is 7, the radius is
        // min(100, 110) − 7 = 93 and the centre is (100, 100).
        float radius = Math.min(getWidth() / 2f, getHeight()) - inset;
        float centerX = getWidth() / 2f;
        float centerY = inset + radius;
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // Angles start at 3 o'clock and grow clockwise, so a start of 180 is the left end and a
        // sweep of 180 runs over the top to the right end.
        canvas.drawArc(oval, 180, 180, false, placeHolderPaint);
        if (percent > 0) {
            // 180 * percent is computed in int, then divided as a float: 50 gives a 90-degree
            // sweep.
            canvas.drawArc(oval, 180, 180 * percent / 100f, false, progressPaint);
        }
    }
}
