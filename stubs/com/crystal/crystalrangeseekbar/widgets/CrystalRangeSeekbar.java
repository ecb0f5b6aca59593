// Stand-in for crystalrangeseekbar's range seek bar (the library is not served here): a bar, the range between two thumbs highlighted; dragging moves the nearer thumb.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends View {
    /** Value types for setDataType; other values give Float. */
    public static final class DataType {
        /**
         * Only INTEGER is defined in this stub, so any other type falls back to Float. The
         * library's DataType also offers LONG, DOUBLE, FLOAT, SHORT and BYTE.
         */
        public static final int INTEGER = 2;

        private DataType() {}
    }

    private float minValue = 0, maxValue = 100, selMin = 0, selMax = 100, steps = 0;
    private int dataType = -1;
    private int leftThumbColor = Color.DKGRAY, rightThumbColor = Color.DKGRAY;
    private int barColor = Color.LTGRAY, barHighlightColor = Color.DKGRAY;
    private OnRangeSeekbarChangeListener listener;
    /** Thumb being dragged: 0 none, 1 left, 2 right. */
    private int dragged;
    /** The dragged thumb is drawn this much larger (1 = not). */
    protected float pressedScale = 1f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius, barHeight;

    public CrystalRangeSeekbar(Context context) { this(context, null); }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = context.getResources().getDisplayMetrics().density;
        radius = 10 * dp;
        barHeight = 4 * dp;
    }

    public CrystalRangeSeekbar setLeftThumbColor(int c) { leftThumbColor = c; invalidate(); return this; }

    public CrystalRangeSeekbar setRightThumbColor(int c) { rightThumbColor = c; invalidate(); return this; }

    public CrystalRangeSeekbar setBarHighlightColor(int c) { barHighlightColor = c; invalidate(); return this; }

    public CrystalRangeSeekbar setDataType(int type) { dataType = type; return this; }

    /** Sets the lower bound and selects the whole range. */
    public CrystalRangeSeekbar setMinValue(float v) { minValue = v; return selectAll(); }

    /** Sets the upper bound and selects the whole range. */
    public CrystalRangeSeekbar setMaxValue(float v) { maxValue = v; return selectAll(); }

    /** Thumbs snap to multiples of this from the minimum; 0 or less = no snapping. */
    public CrystalRangeSeekbar setSteps(float s) { steps = s; return this; }

    /** Also reports the current range at once. */
    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener l) {
        listener = l;
        fire();
    }

    public Number getSelectedMinValue() { return typed(selMin); }

    public Number getSelectedMaxValue() { return typed(selMax); }

    private CrystalRangeSeekbar selectAll() {
        selMin = Math.min(minValue, maxValue);
        selMax = Math.max(minValue, maxValue);
        invalidate();
        return this;
    }

    private Number typed(float v) {
        if (dataType == DataType.INTEGER) return Math.round(v);
        return v;
    }

    private void fire() { if (listener != null) listener.valueChanged(getSelectedMinValue(), getSelectedMaxValue()); }

    private float left() { return getPaddingLeft() + radius * 1.3f; }

    private float right() { return getWidth() - getPaddingRight() - radius * 1.3f; }

    private float toX(float v) {
        float span = maxValue - minValue;
        return span == 0 ? left() : left() + (v - minValue) / span * (right() - left());
    }

    private float toValue(float x) {
        float w = right() - left();
        float v = w <= 0 ? minValue : minValue + (x - left()) / w * (maxValue - minValue);
        if (steps > 0) v = minValue + Math.round((v - minValue) / steps) * steps;
        return Math.max(Math.min(minValue, maxValue), Math.min(Math.max(minValue, maxValue), v));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int h = (int) Math.ceil(2 * radius * 1.3f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(h, heightSpec));
    }

    @Override
    protected void onDraw(Canvas c) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float x1 = toX(selMin), x2 = toX(selMax);
        paint.setColor(barColor);
        c.drawRect(left(), cy - barHeight / 2, right(), cy + barHeight / 2, paint);
        paint.setColor(barHighlightColor);
        c.drawRect(x1, cy - barHeight / 2, x2, cy + barHeight / 2, paint);
        paint.setColor(leftThumbColor);
        c.drawCircle(x1, cy, radius * (dragged == 1 ? pressedScale : 1f), paint);
        paint.setColor(rightThumbColor);
        c.drawCircle(x2, cy, radius * (dragged == 2 ? pressedScale : 1f), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isEnabled()) return false;
        float x = e.getX();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float d1 = Math.abs(x - toX(selMin)), d2 = Math.abs(x - toX(selMax));
                // On a tie (thumbs together) the side of the touch decides.
                dragged = d1 < d2 || (d1 == d2 && x < toX(selMin)) ? 1 : 2;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touch itself moves the thumb
            case MotionEvent.ACTION_MOVE:
                if (dragged == 0) return false;
                float v = toValue(x);
                float oldMin = selMin, oldMax = selMax;
                if (dragged == 1) selMin = Math.min(v, selMax); else selMax = Math.max(v, selMin);
                invalidate();
                if (oldMin != selMin || oldMax != selMax) fire();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = 0;
                invalidate();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(e);
    }
}
