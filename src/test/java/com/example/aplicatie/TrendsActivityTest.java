package com.example.aplicatie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class TrendsActivityTest extends AppTestBase {

    private TrendsActivity openFromMenu(String user, int deviceId) throws Exception {
        signIn(user, PASSWORD);
        prefs().edit().putBoolean("security_sheet_shown_this_session", true).putInt("SELECTED_DEVICE_ID", deviceId).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navTrends).performClick();
        return launch(started(main, TrendsActivity.class));
    }

    private static String text(TrendsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aSensorsSeriesIsChartedWithItsStatsAndRanges() throws Exception {
        TrendsActivity a = openFromMenu("ana", 1);
        await("chart", () -> a.findViewById(R.id.trendChart).getVisibility() == View.VISIBLE);
        Spinner sensors = a.findViewById(R.id.spinnerSensor);
        assertEquals(2, sensors.getAdapter().getCount());
        assertEquals("Bucătărie  /  Temperatură bucătărie  (°C)", sensors.getAdapter().getItem(0));
        assertEquals("Temperatură bucătărie  [°C]", text(a, R.id.txtTrendPointName));
        assertEquals(View.VISIBLE, a.findViewById(R.id.statsContainer).getVisibility());
        assertTrue(text(a, R.id.txtTrendLast).endsWith(" °C"));

        // the screen's first layout delivers the spinner's initial selection, which loads again
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 2000);
        // both loads answered (the progress bar hides at the first answer, so it cannot tell)
        await("first loads done", () -> ApiClient.getClient(a).dispatcher().runningCallsCount() == 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        LinearLayout ranges = a.findViewById(R.id.rangeBar);
        assertEquals("7d", ((TextView) ranges.getChildAt(3)).getText().toString());
        ranges.getChildAt(3).performClick();
        await("bucketed", () -> text(a, R.id.txtTrendPointName).contains("•"));
        assertEquals("Temperatură bucătărie  [°C]  •  24m", text(a, R.id.txtTrendPointName));

        // pinch to zoom, then reset
        View chart = a.findViewById(R.id.trendChart);
        chart.layout(0, 0, 1000, 600);
        pinch(chart);
        View reset = a.findViewById(R.id.btnResetZoom);
        assertEquals(View.VISIBLE, reset.getVisibility());
        reset.performClick();
        assertEquals(View.GONE, reset.getVisibility());
        assertFalse(((TrendChartView) chart).isZoomed());

        sensors.setSelection(1);
        await("humidity", () -> text(a, R.id.txtTrendPointName).startsWith("Umiditate living"));
    }

    @Test
    public void anAnswerToARangeThatWasLeftChangesNothingAndTheRangeTappedLastIsShown() throws Exception {
        TrendsActivity a = openFromMenu("ana", 1);
        await("chart", () -> a.findViewById(R.id.trendChart).getVisibility() == View.VISIBLE);
        LinearLayout ranges = a.findViewById(R.id.rangeBar);
        ranges.getChildAt(3).performClick();   // 7d
        okhttp3.Dispatcher calls = ApiClient.getClient(a).dispatcher();
        for (int i = 0; calls.runningCallsCount() > 0 && i < 500; i++) Thread.sleep(10);
        // the 7d update now waits on the main looper; the 6h answer waits at the backend
        synchronized (backend) {
            ranges.getChildAt(1).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(View.GONE, a.findViewById(R.id.statsContainer).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.trendChart).getVisibility());
        }
        await("6h", () -> a.findViewById(R.id.trendChart).getVisibility() == View.VISIBLE);
        assertTrue(text(a, R.id.txtTimeFrom).matches("\\d\\d:\\d\\d"));
        assertEquals("Temperatură bucătărie  [°C]", text(a, R.id.txtTrendPointName));
    }

    @Test
    public void aCustomRangeMustStartBeforeItEnds() throws Exception {
        TrendsActivity a = openFromMenu("ana", 1);
        await("chart", () -> a.findViewById(R.id.trendChart).getVisibility() == View.VISIBLE);
        ((LinearLayout) a.findViewById(R.id.rangeBar)).getChildAt(5).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.customRangeContainer).getVisibility());

        a.findViewById(R.id.txtCustomFrom).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        a.findViewById(R.id.btnApplyCustom).performClick();
        assertEquals(str(R.string.trends_custom_range_error), lastToast());
    }

    @Test
    public void theCsvExportIsSavedToDownloads() throws Exception {
        Robolectric.setupContentProvider(PhoneDownloads.class, MediaStore.AUTHORITY);
        TrendsActivity a = openFromMenu("ana", 1);
        await("chart", () -> a.findViewById(R.id.trendChart).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.btnExportCsv).performClick();
        await("saved", () -> lastToast() != null && lastToast().startsWith("Salvat"));
        assertEquals(str(R.string.trends_export_saved, "trend_Temperatur__buc_t_rie_export.csv"), lastToast());
        assertEquals(str(R.string.trends_export_csv), ((TextView) a.findViewById(R.id.btnExportCsv)).getText().toString());
        java.io.File csv = PhoneDownloads.SAVED.get(0);
        assertEquals("trend_Temperatur__buc_t_rie_export.csv", csv.getName());
        java.util.List<String> lines = java.nio.file.Files.readAllLines(csv.toPath());
        assertEquals("timestamp,value", lines.get(0));
        assertTrue(lines.size() >= 145 && lines.size() <= 146);   // 24 h of 10-minute samples
        assertTrue(lines.get(1).matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ,-?[0-9.]+"));
    }

    @Test
    public void aLocationWithoutSensorsSaysSoAndPullToRefreshEnds() throws Exception {
        TrendsActivity a = openFromMenu("bogdan", 3);
        await("no sensors", () -> str(R.string.trends_no_sensors).equals(text(a, R.id.txtTrendsNoData)));
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefreshTrends);
        pull(swipe);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aTouchOnTheRightOfANarrowZoomPicksTheRightPoint() throws Exception {
        TrendChartView chart = new TrendChartView(app);
        chart.setData(new float[]{20f, 21f}, null, null, null, false, "°C");
        chart.layout(0, 0, 1000, 600);
        pinch(chart);   // the window now lies between the two samples, and both are drawn
        assertTrue(chart.isZoomed());
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 990, 300, 0));
        java.lang.reflect.Field picked = TrendChartView.class.getDeclaredField("crosshairIdx");
        picked.setAccessible(true);
        assertEquals(1, picked.getInt(chart));
    }

    /** The user's two-finger spread on the chart. */
    private static void pinch(View v) {
        long t = SystemClock.uptimeMillis();
        float y = 300;
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0; props[1].id = 1;
        props[0].toolType = props[1].toolType = MotionEvent.TOOL_TYPE_FINGER;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 480, y, 0));
        float[] spread = {20, 20, 60, 120, 200, 280, 300};
        for (int i = 0; i < spread.length; i++) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
            a.x = 500 - spread[i]; a.y = y; b.x = 500 + spread[i]; b.y = y;
            a.pressure = b.pressure = a.size = b.size = 1;
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * (i + 1), action, 2, props,
                    new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 800, y, 0));
    }
}
