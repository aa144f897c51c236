// Stand-in for the SwipeButton library: not served by any registry here. A small View: dragging
// its knob across (left to right turns it on, right to left off) changes its state.
package com.ebanx.swipebtn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A View that draws a grey track with a darker knob; letting the knob go at least 0.8 of the way
 * across switches it on or off and tells the listener, while any shorter drag snaps the knob back.
 */
public class SwipeButton extends View {

    /** How far across (0..1) the knob must be let go for the state to change. */
    private static final float THRESHOLD = 0.8f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnStateChangeListener onStateChangeListener;
    private boolean active;
    private boolean dragging;
    /** Knob position, 0 at the left end, 1 at the right end. */
    private float position;

    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setMinimumHeight((int) (56 * getResources().getDisplayMetrics().density));
        trackPaint.setColor(Color.LTGRAY);
        knobPaint.setColor(Color.DKGRAY);
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    private float knobSize() {
        return Math.min(getHeight(), getWidth() / 3f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !isClickable()) {
            return false;
        }
        float knob = knobSize();
        float travel = getWidth() - knob;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The drag has to start on the knob.
                float knobLeft = position * travel;
                dragging = event.getX() >= knobLeft && event.getX() <= knobLeft + knob;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging && travel > 0) {
                    position = Math.max(0f, Math.min(1f, (event.getX() - knob / 2) / travel));
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (travel > 0) {
                    position = Math.max(0f, Math.min(1f, (event.getX() - knob / 2) / travel));
                }
                if (!active && position >= THRESHOLD) {
                    setActive(true);
                } else if (active && position <= 1f - THRESHOLD) {
                    setActive(false);
                } else {
                    position = active ? 1f : 0f;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                position = active ? 1f : 0f;
                invalidate();
                return true;
            default:
                return dragging;
        }
    }

    private void setActive(boolean active) {
        this.active = active;
        position = active ? 1f : 0f;
        invalidate();
        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChange(active);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float knob = knobSize();
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, trackPaint);
        float left = position * (getWidth() - knob);
        canvas.drawRoundRect(left, 0, left + knob, getHeight(), radius, radius, knobPaint);
    }
}
