/*
 * Draws a time-series line chart with a gradient fill, optional dashed min/max band lines and an
 * average line, or, in binary mode, a stepped ON/OFF trace. The visible part is a window
 * vpStart..vpEnd, a fraction 0..1 of the index range. Pinch gestures resize that window and
 * one-finger drags slide it, and each change triggers a redraw. onDraw and updateCrosshair turn
 * the window into the same start and end indices, so the crosshair index matches the points on
 * screen. A touch sets a crosshair and a tooltip, and a main-thread handler clears them 700 ms
 * after the finger lifts.
 */
package com.example.aplicatie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TrendChartView extends View {

    /**
     * Series values. At least two are needed before anything is drawn or a crosshair is placed.
     */
    private float[] ys = null;
    /**
     * Per-index band arrays read in parallel with ys. Each read checks for null and for array
     * length, so shorter or missing arrays only drop the bands at those indices.
     */
    private float[] mins = null;
    private float[] maxs = null;
    private String[] timestamps = null;
    /**
     * In binary mode any value above 0.5 counts as ON. It is drawn near the top edge, and anything
     * else near the bottom edge.
     */
    private boolean isBinary = false;
    private String  unit     = "";

    // Zoom
    private float vpStart = 0f;
    /**
     * Viewport as fractions of the index range. onScale keeps the span between 0.02 and 1, and
     * panning keeps the window inside 0..1.
     */
    private float vpEnd   = 1f;

    private ScaleGestureDetector scaleDetector;

    // Crosshair
    private float crosshairX   = -1f;
    /**
     * A crosshairX of -1 means no crosshair. crosshairIdx is an absolute index into ys, not an
     * offset within the visible window.
     */
    private int   crosshairIdx = -1;
    /**
     * Last x position of the single panning finger, used to work out the horizontal delta for each
     * move event.
     */
    private float lastTouchX   = 0f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted after the finger lifts and cancelled on the next touch-down, so a quick re-tap keeps
     * the crosshair visible.
     */
    private final Runnable hideCrosshair = () -> {
        crosshairX   = -1f;
        crosshairIdx = -1;
        invalidate();
    };

    // --- Margini ---
    private final float PAD_T = dp(16f);
    private final float PAD_B = dp(16f);
    private final float PAD_L = dp(10f);
    private final float PAD_R = dp(10f);

    // --- Paints ---
    private final Paint pLine     = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pFill     = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pGrid     = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pAvg      = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pMinBand  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pMaxBand  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pDotOut   = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pDotIn    = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pCross    = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pTooltipBg= new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pTooltipBdr=new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pTime     = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pValue    = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pMinTxt   = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pMaxTxt   = new Paint(Paint.ANTI_ALIAS_FLAG);

    // --- Palete culori ---
    private static final int C_LINE      = 0xFF00796B; // Primar
    /**
     * Fill colours share one RGB and differ only in alpha, so the vertical gradient fades to fully
     * transparent at the baseline.
     */
    private static final int C_FILL_TOP  = 0x2200796B;
    private static final int C_FILL_BOT  = 0x0000796B;
    private static final int C_GRID      = 0x15000000;
    private static final int C_AVG       = 0x4400796B;
    private static final int C_MIN_BAND  = 0x663B82F6;
    private static final int C_MAX_BAND  = 0x66EF4444;
    private static final int C_DOT_OUT   = 0xFFFFFFFF;
    private static final int C_DOT_IN    = 0xFF00796B;
    private static final int C_CROSSHAIR = 0x8000796B;
    private static final int C_TOOLTIP_BG= 0xFFFFFFFF;
    private static final int C_TOOLTIP_BDR=0x3300796B;
    private static final int C_TIME      = 0xFF9E9E9E;
    private static final int C_VALUE     = 0xFF00796B;
    private static final int C_MIN_TXT   = 0xFF1565C0;
    private static final int C_MAX_TXT   = 0xFFC62828;
    private static final int C_ON        = 0xFF10B981;
    private static final int C_OFF       = 0xFFEF4444;

    public TrendChartView(Context c) { super(c); initPaints(c); }
    public TrendChartView(Context c, AttributeSet a) { super(c, a); initPaints(c); }
    public TrendChartView(Context c, AttributeSet a, int d) { super(c, a, d); initPaints(c); }

    /**
     * Converts density-independent units to pixels using the current display metrics.
     */
    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                getResources().getDisplayMetrics());
    }

    private void initPaints(Context ctx) {
        // The tooltip paint uses setShadowLayer, which hardware-accelerated drawing of shapes
        // ignores on many Android versions, so the view renders in a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // Linie seria
        pLine.setColor(C_LINE);
        pLine.setStyle(Paint.Style.STROKE);
        pLine.setStrokeWidth(dp(2.5f));
        pLine.setStrokeCap(Paint.Cap.ROUND);
        pLine.setStrokeJoin(Paint.Join.ROUND);

        pFill.setStyle(Paint.Style.FILL);

        // Grid
        pGrid.setColor(C_GRID);
        pGrid.setStyle(Paint.Style.STROKE);
        pGrid.setStrokeWidth(dp(1f));

        // Linie medie
        pAvg.setColor(C_AVG);
        pAvg.setStyle(Paint.Style.STROKE);
        pAvg.setStrokeWidth(dp(1.5f));
        pAvg.setPathEffect(new DashPathEffect(new float[]{dp(8f), dp(6f)}, 0));

        // Banda min
        pMinBand.setColor(C_MIN_BAND);
        pMinBand.setStyle(Paint.Style.STROKE);
        pMinBand.setStrokeWidth(dp(1f));
        pMinBand.setPathEffect(new DashPathEffect(new float[]{dp(5f), dp(4f)}, 0));

        // Banda max
        pMaxBand.setColor(C_MAX_BAND);
        pMaxBand.setStyle(Paint.Style.STROKE);
        pMaxBand.setStrokeWidth(dp(1f));
        pMaxBand.setPathEffect(new DashPathEffect(new float[]{dp(5f), dp(4f)}, 0));

        // Puncte
        pDotOut.setColor(C_DOT_OUT); pDotOut.setStyle(Paint.Style.FILL);
        pDotIn.setColor(C_DOT_IN);   pDotIn.setStyle(Paint.Style.FILL);

        // Crosshair
        pCross.setColor(C_CROSSHAIR);
        pCross.setStyle(Paint.Style.STROKE);
        pCross.setStrokeWidth(dp(1.5f));

        // Tooltip fundal
        pTooltipBg.setColor(C_TOOLTIP_BG);
        pTooltipBg.setStyle(Paint.Style.FILL);
        pTooltipBg.setShadowLayer(dp(4f), 0, dp(2f), 0x33000000);
        pTooltipBdr.setColor(C_TOOLTIP_BDR);
        pTooltipBdr.setStyle(Paint.Style.STROKE);
        pTooltipBdr.setStrokeWidth(dp(1f));

        pTime.setColor(C_TIME); pTime.setTextSize(dp(10f));
        pValue.setColor(C_VALUE); pValue.setTextSize(dp(14f));
        pValue.setFakeBoldText(true); pValue.setTypeface(Typeface.MONOSPACE);
        pMinTxt.setColor(C_MIN_TXT); pMinTxt.setTextSize(dp(10f));
        pMinTxt.setFakeBoldText(true); pMinTxt.setTypeface(Typeface.MONOSPACE);
        pMaxTxt.setColor(C_MAX_TXT); pMaxTxt.setTextSize(dp(10f));
        pMaxTxt.setFakeBoldText(true); pMaxTxt.setTypeface(Typeface.MONOSPACE);

        // ScaleGestureDetector pentru pinch-to-zoom
        ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener =
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector d) {
                        // Worked example for a full view (span 1) with a scale factor of 2 and the
                        // focus at mid-width: newSpan = 0.5 and foc = 0.5. After clamping foc
                        // stays in [0.25, 0.75], giving vpStart 0.25 and vpEnd 0.75.
                        float sf      = d.getScaleFactor();
                        float span    = vpEnd - vpStart;
                        // sf>1 = zoom in = interval mai mic
                        float newSpan = span / sf;
                        newSpan = Math.max(0.02f, Math.min(1f, newSpan)); // min 2% din interval
                        // Zoom centrat pe focusX
                        float fW      = getWidth() - PAD_L - PAD_R;
                        // Converts the pinch focus from pixels to a viewport fraction, so the zoom
                        // stays centred under the fingers.
                        float foc     = vpStart + ((d.getFocusX() - PAD_L) / fW) * (vpEnd - vpStart);
                        // Clamps the centre so a window of newSpan fits inside 0..1 before the
                        // edges are computed.
                        foc           = Math.max(newSpan/2f, Math.min(1f - newSpan/2f, foc));
                        vpStart       = Math.max(0f, foc - newSpan/2f);
                        vpEnd         = Math.min(1f, vpStart + newSpan);
                        // When the window is pinned at the right edge, the start is recomputed so
                        // the span is not shortened by float rounding.
                        if (vpEnd == 1f) vpStart = Math.max(0f, 1f - newSpan);
                        // The old crosshair index belonged to the previous window, so it is
                        // dropped rather than drawn at a stale point.
                        crosshairX    = -1f;
                        crosshairIdx  = -1;
                        invalidate();
                        return true;
                    }
                };
        scaleDetector = new ScaleGestureDetector(ctx, scaleListener);
        setClickable(true);
    }

    // --- Date ---
    public void setData(float[] ys, float[] mins, float[] maxs,
                        String[] timestamps, boolean isBinary, String unit) {
        this.ys         = ys;
        this.mins       = mins;
        this.maxs       = maxs;
        this.timestamps = timestamps;
        this.isBinary   = isBinary;
        this.unit       = unit != null ? unit : "";
        resetZoom();
    }

    public void resetZoom() {
        vpStart      = 0f;
        vpEnd        = 1f;
        crosshairX   = -1f;
        crosshairIdx = -1;
        invalidate();
    }

    /**
     * Panning is enabled only below a 95% span. A nearly full view counts as unzoomed.
     */
    public boolean isZoomed() { return (vpEnd - vpStart) < 0.95f; }

    // --- Touch ---
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is passed to the scale detector first, so it sees all pointers. isInProgress
        // below then keeps pinches from also panning.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(hideCrosshair);
                lastTouchX = event.getX();
                updateCrosshair(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                // Pan example: chart width 1000 px, span 0.2, finger moves 100 px right. That
                // gives dataDx = -0.02, so the window moves toward earlier data, clamped so
                // vpStart stays within 0..1-span.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    float dx = event.getX() - lastTouchX;
                    lastTouchX = event.getX();
                    if (isZoomed()) {
                        float cW      = getWidth() - PAD_L - PAD_R;
                        float span    = vpEnd - vpStart;
                        float dataDx  = -dx / cW * span;
                        vpStart = Math.max(0f, Math.min(1f - span, vpStart + dataDx));
                        vpEnd   = vpStart + span;
                    }
                    updateCrosshair(event.getX());
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on panning from where it is now.
                lastTouchX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Hides the crosshair after 700 ms on lift or cancel, instead of at once.
                handler.postDelayed(hideCrosshair, 700);
                break;
        }
        // Returning true for every action keeps the whole gesture stream, including pointer-up
        // events, coming to this view.
        return true;
    }

    /**
     * Snaps a touch x to the nearest visible index. Example: 11 points with a full viewport give
     * indices 0..10 and visibleN 11. A touch at 30% of the chart width gives round(10 × 0.3) = 3,
     * so crosshairIdx is 3.
     */
    private void updateCrosshair(float touchX) {
        if (ys == null || ys.length < 2) return;
        int totalN   = ys.length;
        int startIdx = Math.max(0, (int)(vpStart * (totalN - 1)));
        int endIdx   = Math.min(totalN - 1, (int)(vpEnd * (totalN - 1)));
        // Widens a window that has collapsed to one index into two, so the index-to-x mapping has
        // a non-zero step.
        if (endIdx <= startIdx) endIdx = Math.min(totalN - 1, startIdx + 1);
        int visibleN = endIdx - startIdx + 1;
        float cW     = getWidth() - PAD_L - PAD_R;
        // The crosshair line is kept inside the plot even when the finger is in the padding.
        float clampedX = Math.max(PAD_L, Math.min(PAD_L + cW, touchX));
        crosshairX   = clampedX;
        float frac   = (clampedX - PAD_L) / cW;
        int local    = Math.max(0, Math.min(visibleN - 1,
                Math.round((visibleN - 1) * frac)));
        crosshairIdx = startIdx + local;
        invalidate();
    }

    // --- Desen ---
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data or a single value, only the superclass background is drawn.
        if (ys == null || ys.length < 2) return;

        float w  = getWidth();
        float h  = getHeight();
        float cW = w - PAD_L - PAD_R;
        float cH = h - PAD_T - PAD_B;

        // --- Fereastra vizibila ---
        int   totalN   = ys.length;
        int   startIdx = Math.max(0, (int)(vpStart * (totalN - 1)));
        int   endIdx   = Math.min(totalN - 1, (int)(vpEnd * (totalN - 1)));
        if (endIdx <= startIdx) endIdx = Math.min(totalN - 1, startIdx + 1);
        int   visibleN = endIdx - startIdx + 1;

        // Range Y calculat pe datele vizibile
        float minY = ys[startIdx], maxY = ys[startIdx];
        for (int i = startIdx; i <= endIdx; i++) {
            if (ys[i]   < minY) minY = ys[i];
            if (ys[i]   > maxY) maxY = ys[i];
            if (mins != null && i < mins.length && mins[i] < minY) minY = mins[i];
            if (maxs != null && i < maxs.length && maxs[i] > maxY) maxY = maxs[i];
        }
        float rangeY = (maxY - minY == 0) ? 1f : (maxY - minY);

        // --- Grid orizontal ---
        for (int i = 0; i <= 3; i++) {
            float gy = PAD_T + cH * i / 3f;
            canvas.drawLine(PAD_L, gy, PAD_L + cW, gy, pGrid);
        }

        // --- Coordonate puncte vizibile ---
        float[] px = new float[visibleN];
        float[] py = new float[visibleN];
        for (int i = 0; i < visibleN; i++) {
            int di = startIdx + i;
            // Points are spaced evenly by index, not by timestamp, so gaps in time are not shown
            // as gaps on the x axis.
            px[i] = PAD_L + cW * i / (visibleN - 1);
            if (isBinary) {
                // Binary points are inset 5 dp from the top or bottom, so the stroke and dot are
                // not clipped.
                py[i] = ys[di] > 0.5f ? PAD_T + dp(5f) : PAD_T + cH - dp(5f);
            } else {
                float norm = (ys[di] - minY) / rangeY;
                py[i] = PAD_T + (1f - norm) * cH;
            }
        }

        // --- Fill gradient ---
        LinearGradient grad = new LinearGradient(0, PAD_T, 0, PAD_T + cH,
                C_FILL_TOP, C_FILL_BOT, Shader.TileMode.CLAMP);
        pFill.setShader(grad);
        Path fp = new Path();
        // The fill outline starts and ends on the baseline, so closing it encloses the area under
        // the curve. In binary mode an extra horizontal segment gives the step shape.
        fp.moveTo(px[0], PAD_T + cH);
        for (int i = 0; i < visibleN; i++) {
            if (isBinary && i > 0) fp.lineTo(px[i], py[i-1]);
            fp.lineTo(px[i], py[i]);
        }
        fp.lineTo(px[visibleN-1], PAD_T + cH);
        fp.close();
        canvas.drawPath(fp, pFill);

        // --- Benzi Min/Max ---
        if (!isBinary && mins != null && maxs != null) {
            Path minPath = new Path(), maxPath = new Path();
            boolean firstMin = true, firstMax = true;
            for (int i = 0; i < visibleN; i++) {
                int di = startIdx + i;
                // Bands stop at the end of the shorter band array, and points after that are not
                // banded.
                if (di >= mins.length || di >= maxs.length) break;
                float minPy = PAD_T + (1f - (mins[di] - minY) / rangeY) * cH;
                float maxPy = PAD_T + (1f - (maxs[di] - minY) / rangeY) * cH;
                if (firstMin) { minPath.moveTo(px[i], minPy); firstMin = false; }
                else            minPath.lineTo(px[i], minPy);
                if (firstMax) { maxPath.moveTo(px[i], maxPy); firstMax = false; }
                else            maxPath.lineTo(px[i], maxPy);
            }
            canvas.drawPath(minPath, pMinBand);
            canvas.drawPath(maxPath, pMaxBand);
        }

        // --- Linie media ---
        if (!isBinary) {
            // Averages only the visible ys values. Band values affect the Y scale but not the
            // average.
            float sum = 0;
            for (int i = startIdx; i <= endIdx; i++) sum += ys[i];
            float avg  = sum / visibleN;
            float avgY = PAD_T + (1f - (avg - minY) / rangeY) * cH;
            canvas.drawLine(PAD_L, avgY, PAD_L + cW, avgY, pAvg);
        }

        // --- Linie seria ---
        Path lp = new Path();
        lp.moveTo(px[0], py[0]);
        for (int i = 1; i < visibleN; i++) {
            // Binary mode draws each change as a horizontal move followed by a vertical jump.
            if (isBinary) { lp.lineTo(px[i], py[i-1]); lp.lineTo(px[i], py[i]); }
            else           lp.lineTo(px[i], py[i]);
        }
        canvas.drawPath(lp, pLine);

        // --- Crosshair + Tooltip ---
        if (crosshairX >= 0 && crosshairIdx >= 0 && crosshairIdx < totalN) {
            // Linie verticala
            canvas.drawLine(crosshairX, PAD_T, crosshairX, PAD_T + cH, pCross);

            // Punctul de intersectie
            float dotY;
            if (isBinary) {
                // The dot uses the crosshair's clamped finger x, not the snapped point's x. Its
                // height comes from the snapped index.
                dotY = ys[crosshairIdx] > 0.5f ? PAD_T + dp(5f) : PAD_T + cH - dp(5f);
            } else {
                dotY = PAD_T + (1f - (ys[crosshairIdx] - minY) / rangeY) * cH;
            }
            // Halo + punct
            canvas.drawCircle(crosshairX, dotY, dp(7f), pDotOut);
            canvas.drawCircle(crosshairX, dotY, dp(4.5f), pDotIn);

            // Tooltip
            drawTooltip(canvas, crosshairX, dotY, cW, cH);
        } else {
            // Punct la capatul dreapta
            canvas.drawCircle(px[visibleN-1], py[visibleN-1], dp(6f), pDotOut);
            canvas.drawCircle(px[visibleN-1], py[visibleN-1], dp(3.5f), pDotIn);
        }
    }

    /**
     * Builds up to three rows: a local time (only if it parses), the value with its unit or
     * ON/OFF, and the min/max pair. Height example with all rows: 14 dp of padding + 17 + 17 + 17
     * = 65 dp.
     */
    private void drawTooltip(Canvas canvas, float cx, float dotY, float cW, float cH) {
        if (crosshairIdx < 0 || ys == null || crosshairIdx >= ys.length) return;

        float val = ys[crosshairIdx];
        String timeStr = (timestamps != null && crosshairIdx < timestamps.length)
                ? fmtTs(timestamps[crosshairIdx]) : "";
        String valStr  = isBinary
                ? (val > 0.5f ? "ON" : "OFF")
                : (fmtVal(val) + (unit.isEmpty() ? "" : " " + unit));

        boolean hasBands = !isBinary && mins != null && maxs != null
                           && crosshairIdx < mins.length && crosshairIdx < maxs.length;
        String minStr = hasBands ? "\u2193 " + fmtVal(mins[crosshairIdx]) : null;
        String maxStr = hasBands ? "\u2191 " + fmtVal(maxs[crosshairIdx]) : null;

        // Dimensiuni tooltip
        float pH = dp(9f), pV = dp(7f), ls = dp(4f);
        float tW  = timeStr.isEmpty() ? 0 : pTime.measureText(timeStr);
        float vW  = pValue.measureText(valStr);
        float mmW = hasBands
                ? pMinTxt.measureText(minStr) + dp(8f) + pMaxTxt.measureText(maxStr) : 0;
        float contentW = Math.max(vW, Math.max(tW, mmW));
        float ttW = contentW + pH * 2;
        float ttH = pV * 2
                + (timeStr.isEmpty() ? 0 : dp(13f) + ls)
                + dp(17f)
                + (hasBands ? dp(13f) + ls : 0);

        // Pozitionare — evita sa iasa din view
        float tx = cx + dp(14f);
        if (tx + ttW > PAD_L + cW - dp(4f)) tx = cx - ttW - dp(10f);
        tx = Math.max(PAD_L, tx);

        // Centred on the dot vertically, then shifted to stay inside the plot.
        float ty = dotY - ttH / 2f;
        if (ty < PAD_T) ty = PAD_T;
        if (ty + ttH > PAD_T + cH) ty = PAD_T + cH - ttH;

        // Deseneaza fundal
        RectF bg = new RectF(tx, ty, tx + ttW, ty + ttH);
        // Drawn twice: first the shadowed fill, then the thin border stroke on top.
        canvas.drawRoundRect(bg, dp(10f), dp(10f), pTooltipBg);
        canvas.drawRoundRect(bg, dp(10f), dp(10f), pTooltipBdr);

        // Continut
        float curY = ty + pV;
        if (!timeStr.isEmpty()) {
            Paint.FontMetrics fm = pTime.getFontMetrics();
            // FontMetrics.top is negative, so subtracting it places the top of the glyphs at curY.
            // The row then advances by the full line height plus spacing.
            canvas.drawText(timeStr, tx + pH, curY - fm.top, pTime);
            curY += (-fm.top + fm.bottom) + ls;
        }

        Paint.FontMetrics fmV = pValue.getFontMetrics();
        if (isBinary) {
            // A copy of the paint is coloured green or red, so pValue keeps its colour for
            // non-binary tooltips.
            Paint colored = new Paint(pValue);
            colored.setColor(val > 0.5f ? C_ON : C_OFF);
            canvas.drawText(valStr, tx + pH, curY - fmV.top, colored);
        } else {
            canvas.drawText(valStr, tx + pH, curY - fmV.top, pValue);
        }
        curY += -fmV.top + fmV.bottom;

        if (hasBands) {
            curY += ls;
            Paint.FontMetrics fmM = pMinTxt.getFontMetrics();
            canvas.drawText(minStr, tx + pH, curY - fmM.top, pMinTxt);
            // The max text starts after the measured min text plus an 8 dp gap, the same width
            // used when sizing the tooltip.
            canvas.drawText(maxStr, tx + pH + pMinTxt.measureText(minStr) + dp(8f),
                            curY - fmM.top, pMaxTxt);
        }
    }

    // --- Utilitare ---
    private String fmtVal(float v) {
        // Whole numbers below 10000 in magnitude lose the decimal, so 42.0 shows as "42".
        // Otherwise one decimal with a US dot: 12.34 gives "12.3" and 20000.0 gives "20000.0".
        if (v == (int)v && Math.abs(v) < 10000) return String.valueOf((int)v);
        return String.format(Locale.US, "%.1f", v);
    }

    /**
     * Parses a UTC timestamp in the fixed pattern ending with a literal Z. It then formats hours
     * and minutes in the device's default time zone and locale. Any parse failure, including null,
     * returns an empty string, and the tooltip then leaves out the time row.
     */
    private String fmtTs(String iso) {
        try {
            SimpleDateFormat in = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = in.parse(iso);
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(d);
        } catch (Exception e) { return ""; }
    }
}
