// Stand-in for the discrete seek bar widget library: a small working horizontal seek bar with a
// min..max range, a listener and plain solid-colour drawing.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A small working horizontal seek bar over min..max, with a listener and a solid-colour track,
 * progress line and thumb; it is much simpler than the discrete seek bar library and shows no
 * floating value indicator while dragging.
 */
public class DiscreteSeekBar extends View {

    public interface OnProgressChangeListener {

        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        /** The user started touching the bar. */
        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        /** The user stopped touching the bar. */
        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private static final int TRACK_COLOR = 0xFFBDBDBD;
    private static final int PROGRESS_COLOR = 0xFFFF4081;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float pressedThumbRadius;
    private final int defaultHeight;

    private int min = 0;
    private int max = 100;
    private int progress = 0;
    private boolean dragging;
    private OnProgressChangeListener listener;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        // The attributes go only to View, so the library's dsb_min, dsb_max and dsb_value XML
        // settings are ignored here; the bar always starts at 0..100 with progress 0 and fixed
        // colours.
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 6 * density;
        pressedThumbRadius = 9 * density;
        defaultHeight = Math.round(32 * density);
        trackPaint.setColor(TRACK_COLOR);
        trackPaint.setStrokeWidth(2 * density);
        progressPaint.setColor(PROGRESS_COLOR);
        progressPaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(PROGRESS_COLOR);
        setFocusable(true);
        setClickable(true);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setMin(int min) {
        this.min = min;
        if (max < min) {
            max = min;
        }
        changeProgress(progress, false);
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        if (min > max) {
            min = max;
        }
        changeProgress(progress, false);
        invalidate();
    }

    public void setProgress(int progress) {
        changeProgress(progress, false);
    }

    public int getProgress() {
        return progress;
    }

    /** Clamps value to min..max and, if that changes the progress, redraws and notifies. */
    private void changeProgress(int value, boolean fromUser) {
        int clamped = Math.max(min, Math.min(max, value));
        if (clamped == progress) {
            return;
        }
        progress = clamped;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    private float trackStart() {
        return getPaddingLeft() + pressedThumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - pressedThumbRadius;
    }

    private float thumbX() {
        float start = trackStart();
        float length = Math.max(0f, trackEnd() - start);
        float fraction = max > min ? (progress - min) / (float) (max - min) : 0f;
        return start + fraction * length;
    }

    private void trackTouch(float x) {
        float start = trackStart();
        float length = trackEnd() - start;
        if (length <= 0) {
            return;
        }
        float fraction = Math.max(0f, Math.min(1f, (x - start) / length));
        changeProgress(min + Math.round(fraction * (max - min)), true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize(defaultHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float start = trackStart();
        float end = Math.max(start, trackEnd());
        float thumb = thumbX();
        canvas.drawLine(start, centerY, end, centerY, trackPaint);
        canvas.drawLine(start, centerY, thumb, centerY, progressPaint);
        // Only the thumb grows while pressed; the library instead pops up a numeric indicator
        // above the thumb.
        canvas.drawCircle(thumb, centerY, dragging ? pressedThumbRadius : thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                dragging = true;
                setPressed(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTouch(event.getX());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    trackTouch(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    trackTouch(event.getX());
                    stopDragging();
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    stopDragging();
                }
                return true;
            default:
                return true;
        }
    }

    private void stopDragging() {
        dragging = false;
        setPressed(false);
        invalidate();
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }
}
