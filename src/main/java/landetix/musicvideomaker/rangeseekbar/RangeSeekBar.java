package landetix.musicvideomaker.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A horizontal bar with two thumbs that select a sub-range of [min, max]. Positions are kept
 * normalized (0..1) and turned back into values of the same Number class as the range values.
 */
public class RangeSeekBar<T extends Number> extends View {

    /** Called when the selected range changes through a drag. */
    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue);
    }

    private static final int THUMB_NONE = 0;
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;

    private static final int COLOR_BAR = 0xFFBDBDBD;
    private static final int COLOR_RANGE = 0xFF2196F3;
    private static final int COLOR_THUMB = 0xFF1565C0;
    private static final int COLOR_THUMB_PRESSED = 0xFF0D47A1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int barHeight;
    private final float thumbRadius;
    private final float lineHeight;

    private T absoluteMin;
    private double absMin, absMax;
    private double normMin = 0d, normMax = 1d;

    private int pressedThumb = THUMB_NONE;
    private float touchOffset;
    private boolean notifyWhileDragging;
    private OnRangeSeekBarChangeListener<T> listener;
    private T lastNotifiedMin, lastNotifiedMax;

    /**
     * @param height the view height in pixels; the thumbs and the bar are sized from it
     */
    public RangeSeekBar(Context context, int height) {
        super(context);
        barHeight = Math.max(height, 1);
        thumbRadius = Math.max(barHeight * 0.3f, 1f);
        lineHeight = Math.max(thumbRadius * 0.4f, 1f);
        paint.setStyle(Paint.Style.FILL);
        setFocusable(true);
    }

    /**
     * Sets the range and selects all of it. A max below min is raised to min, so the selection
     * never runs backwards.
     */
    public void setRangeValues(T min, T max) {
        absoluteMin = min;
        absMin = min.doubleValue();
        absMax = Math.max(absMin, max.doubleValue());
        normMin = 0d;
        normMax = 1d;
        invalidate();
    }

    public T getSelectedMinValue() {
        return absoluteMin == null ? null : toValue(normMin);
    }

    public T getSelectedMaxValue() {
        return absoluteMin == null ? null : toValue(normMax);
    }

    /** Moves the start thumb; the value is clamped to the range and to the end thumb. */
    public void setSelectedMinValue(T value) {
        normMin = Math.min(toNormalized(value), normMax);
        invalidate();
    }

    /** Moves the end thumb; the value is clamped to the range and to the start thumb. */
    public void setSelectedMaxValue(T value) {
        normMax = Math.max(toNormalized(value), normMin);
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (200 * getResources().getDisplayMetrics().density);
        }
        setMeasuredDimension(width, barHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float top = centerY - lineHeight / 2f;
        float bottom = centerY + lineHeight / 2f;

        paint.setColor(COLOR_BAR);
        canvas.drawRect(toX(0d), top, toX(1d), bottom, paint);

        float minX = toX(normMin);
        float maxX = toX(normMax);
        paint.setColor(COLOR_RANGE);
        canvas.drawRect(minX, top, maxX, bottom, paint);

        paint.setColor(pressedThumb == THUMB_MIN ? COLOR_THUMB_PRESSED : COLOR_THUMB);
        canvas.drawCircle(minX, centerY, thumbRadius, paint);
        paint.setColor(pressedThumb == THUMB_MAX ? COLOR_THUMB_PRESSED : COLOR_THUMB);
        canvas.drawCircle(maxX, centerY, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || absoluteMin == null) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = pickThumb(x);
                if (pressedThumb == THUMB_NONE) {
                    return super.onTouchEvent(event);
                }
                // Remember where the finger sits on the thumb so the thumb does not jump to it.
                touchOffset = x - toX(pressedThumb == THUMB_MIN ? normMin : normMax);
                lastNotifiedMin = getSelectedMinValue();
                lastNotifiedMax = getSelectedMaxValue();
                setPressed(true);
                setParentIntercept(false);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != THUMB_NONE) {
                    moveThumb(x);
                    if (notifyWhileDragging) {
                        notifyIfChanged();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != THUMB_NONE) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        moveThumb(x);
                    }
                    pressedThumb = THUMB_NONE;
                    setPressed(false);
                    setParentIntercept(true);
                    notifyIfChanged();
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Returns the thumb within reach of x, the nearer one when both are. */
    private int pickThumb(float x) {
        float reach = thumbRadius * 2f;
        float dMin = Math.abs(x - toX(normMin));
        float dMax = Math.abs(x - toX(normMax));
        boolean minInReach = dMin <= reach;
        boolean maxInReach = dMax <= reach;
        if (minInReach && maxInReach) {
            if (dMin == dMax) {
                // Thumbs on top of each other: take the side of the touch, or the one with room.
                if (x != toX(normMin)) {
                    return x < toX(normMin) ? THUMB_MIN : THUMB_MAX;
                }
                return normMin > 0.5d ? THUMB_MIN : THUMB_MAX;
            }
            return dMin < dMax ? THUMB_MIN : THUMB_MAX;
        }
        if (minInReach) {
            return THUMB_MIN;
        }
        return maxInReach ? THUMB_MAX : THUMB_NONE;
    }

    private void moveThumb(float x) {
        double value = toNormalized(x - touchOffset);
        if (pressedThumb == THUMB_MIN) {
            normMin = Math.min(value, normMax);
        } else if (pressedThumb == THUMB_MAX) {
            normMax = Math.max(value, normMin);
        }
        invalidate();
    }

    private void notifyIfChanged() {
        T min = getSelectedMinValue();
        T max = getSelectedMaxValue();
        if (min.equals(lastNotifiedMin) && max.equals(lastNotifiedMax)) {
            return;
        }
        lastNotifiedMin = min;
        lastNotifiedMax = max;
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, min, max);
        }
    }

    private void setParentIntercept(boolean allow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(!allow);
        }
    }

    /** Maps a normalized position to x, leaving room for a thumb radius at each end. */
    private float toX(double normalized) {
        float left = getPaddingLeft() + thumbRadius;
        float usable = getWidth() - getPaddingRight() - thumbRadius - left;
        return (float) (left + normalized * Math.max(usable, 0f));
    }

    private double toNormalized(float x) {
        float left = getPaddingLeft() + thumbRadius;
        float usable = getWidth() - getPaddingRight() - thumbRadius - left;
        if (usable <= 0f) {
            return 0d;
        }
        return clamp((x - left) / usable);
    }

    private double toNormalized(T value) {
        if (absMax == absMin) {
            return 0d;
        }
        return clamp((value.doubleValue() - absMin) / (absMax - absMin));
    }

    private static double clamp(double value) {
        return Math.max(0d, Math.min(1d, value));
    }

    /** Turns a normalized position into a value of the same Number class as the range values. */
    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double v = absMin + normalized * (absMax - absMin);
        Number result;
        if (absoluteMin instanceof Integer) {
            result = (int) Math.round(v);
        } else if (absoluteMin instanceof Long) {
            result = Math.round(v);
        } else {
            result = v;
        }
        return (T) result;
    }
}
