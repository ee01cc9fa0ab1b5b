/*
 * Draws a 270° arc gauge with a track, a progress arc and a shadowed thumb, and turns drags along
 * the arc back into a value. setRange and setValue drive drawing through invalidate. Touches map
 * the finger angle to a fraction of the range, round it to 0.5 and notify the listener only when
 * the value changes. setValue clamps to the range that is current at the time of the call, so
 * setRange should come first.
 */
package com.example.aplicatie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.Nullable;

public class CircularThermostatView extends View {
    /**
     * Reused on every draw to avoid allocating inside onDraw.
     */
    private final RectF rectF = new RectF();
    private Paint trackPaint, progressPaint, thumbPaint;

    /**
     * Fixed at 24dp at construction; at density 2 this is 48px. It is shared by both arcs, the
     * padding and the thumb size.
     */
    private final float strokeWidth;

    private float minVal = 0f, maxVal = 100f, currentVal = 0f;
    private int activeColor = Color.parseColor("#00796B"); // Culoare implicită (Teal)

    private OnValueChangedListener listener;

    public interface OnValueChangedListener {
        void onValueChanged(float value);
    }

    /**
     * The only constructor takes attributes, so the view is built the way layout inflation builds
     * it.
     */
    public CircularThermostatView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Convertire 24dp în pixeli
        float density = getResources().getDisplayMetrics().density;
        strokeWidth = 24 * density;

        init();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    private void init() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.parseColor("#1A000000"));
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(activeColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.WHITE);
        // Efectul de umbră (Elevation) pe buton
        float density = getResources().getDisplayMetrics().density;
        // Shadow radius is 8dp/3 with a 4px downward offset.
        thumbPaint.setShadowLayer(8 * density / 3, 0, 4, Color.parseColor("#33000000"));

        setLayerType(LAYER_TYPE_SOFTWARE, null); // Necesar pentru umbre (Shadow layer)
    }

    /**
     * currentVal is not re-clamped here, so a value outside the new range stays until the next
     * setValue or touch.
     */
    public void setRange(float min, float max) {
        this.minVal = min;
        this.maxVal = max;
        invalidate();
    }

    public void setValue(float value) {
        // Example with range 10..30: setValue(35) stores 30 and setValue(5) stores 10.
        this.currentVal = Math.max(minVal, Math.min(maxVal, value));
        invalidate();
    }

    public void setActiveColor(int color) {
        this.activeColor = color;
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();

        // The padding of stroke plus 30px leaves room for the thumb (radius 0.7 × stroke) and its
        // shadow. Example: 48px stroke in a 400×300 view gives padding 78, size 144, left 128 and
        // top 78.
        float padding = strokeWidth + 30;
        float size = Math.min(width, height) - (padding * 2);
        float left = (width - size) / 2;
        float top = (height - size) / 2;
        rectF.set(left, top, left + size, top + size);

        // Desenează fundalul căii (Track)
        canvas.drawArc(rectF, 135f, 270f, false, trackPaint);

        // Desenează bara de progres
        float sweep = ((currentVal - minVal) / (maxVal - minVal)) * 270f;
        // Angles run clockwise from the right because screen y points down, so 135° is lower-left.
        // Example with range 10..30 and value 20: sweep is 135° and the arc ends straight up.
        canvas.drawArc(rectF, 135f, sweep, false, progressPaint);

        // Desenează Thumb-ul
        double angleInRadians = Math.toRadians(135 + sweep);
        // The thumb sits on the arc's centerline at angle 135°+sweep from the rect's center.
        float radius = size / 2;
        float centerX = left + radius;
        float centerY = top + radius;
        float thumbX = (float) (centerX + radius * Math.cos(angleInRadians));
        float thumbY = (float) (centerY + radius * Math.sin(angleInRadians));

        canvas.drawCircle(thumbX, thumbY, strokeWidth * 0.7f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops a scrolling parent from taking over the drag once the gesture starts on this view.
        ViewParent parent = getParent();
        if (parent != null)
            parent.requestDisallowInterceptTouchEvent(true);

        // DOWN and MOVE update the value; UP and CANCEL fall through to the default handling.
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
            updateValueFromTouch(event.getX(), event.getY());
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateValueFromTouch(float x, float y) {
        float width = getWidth();
        float height = getHeight();
        float cx = width / 2;
        float cy = height / 2;

        // The center is the view's center, which matches the drawn arc because the rect is
        // centered; atan2 gives clockwise degrees with y pointing down, shifted into 0..360.
        double angleDegrees = Math.toDegrees(Math.atan2(y - cy, x - cx));
        if (angleDegrees < 0) angleDegrees += 360;

        // Arcul începe la 135° și acoperă 270°; zona moartă de jos e ignorată
        float adjustedAngle;
        // Example: a touch straight up is 270°, which gives adjusted 135 and 50% of the range; a
        // touch at 30° gives 255, about 94%.
        if (angleDegrees >= 135 && angleDegrees <= 360) {
            adjustedAngle = (float) angleDegrees - 135;
        } else if (angleDegrees <= 45) {
            adjustedAngle = (float) angleDegrees + 225;
        } else {
            // Angles strictly between 45° and 135° are the gap at the bottom, and touches there
            // are ignored.
            return;
        }

        float percentage = adjustedAngle / 270f;
        // Example with range 0..100: 37.26 doubles to 74.52, rounds to 75 and halves to 37.5.
        float newValue = minVal + (percentage * (maxVal - minVal));
        // Rotunjire la pas de 0.5
        newValue = Math.round(newValue * 2) / 2.0f;

        // The listener fires only on an actual change, so MOVE events within the same 0.5 step
        // stay silent.
        if (newValue != currentVal) {
            currentVal = newValue;
            invalidate();
            if (listener != null) listener.onValueChanged(currentVal);
        }
    }
}
