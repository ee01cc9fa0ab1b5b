/*
 * Shows a history chart and summary statistics for one measurement point of the device chosen
 * earlier, and can save that history as a CSV file. On start it reads the auth token, base address
 * and device id, builds a bar of time-range buttons, then fetches the list of points and fills the
 * spinner from it. Picking a point, a range, applying a custom range or pulling to refresh all
 * call loadData, which asks for the samples in the chosen window. loadData then fills the stats
 * row and the chart on the UI thread. Network callbacks run off the main thread and post every
 * view change back through runOnUiThread. The dataCall field lets only the newest data request
 * change the screen.
 */
package com.example.aplicatie;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The range buttons, the spinner, the chart and the export button all read the same shared state:
 * points, selectedPointIdx, selectedRangeH and the custom window.
 */
public class TrendsActivity extends AppCompatActivity {

    private static final String TAG = "TrendsActivity";
    private static final String PREFS_NAME = "APP_PREFS";
    /**
     * Stored in selectedRangeH to mean "use customFromMs/customToMs" instead of an hour count. It
     * is negative, so it can never clash with a real range.
     */
    private static final int RANGE_CUSTOM = -1;

    /** Un punct de trend cu proprietățile sale. */
    static class TrendPoint {
        /**
         * Sent as point_id to the data and export endpoints.
         */
        final int    id;
        final String name;
        /**
         * Filled from room_name, which falls back to "General" when the server omits it.
         */
        final String roomName;
        /**
         * May be an empty string, and every label builder checks isEmpty before appending it.
         */
        final String unit;
        /**
         * Only affects the spinner label and which item is selected first; points without data can
         * still be requested.
         */
        final boolean hasData;
        TrendPoint(int id, String name, String room, String unit, boolean hasData) {
            this.id=id; this.name=name; this.roomName=room; this.unit=unit; this.hasData=hasData;
        }
    }

    // ── Backend ───────────────────────────────────────────────────────────────
    private OkHttpClient client;
    /**
     * Every endpoint path in this class is appended to this value, which already ends in "/api".
     */
    private String       baseApiUrl;
    /**
     * Read again in onResume, and each request builds its Authorization header from the current
     * value at call time.
     */
    private String       jwtToken;
    /**
     * -1 means no device was chosen, and onCreate closes the screen in that case.
     */
    private int          selectedDeviceId = -1;

    // ── UI ────────────────────────────────────────────────────────────────────
    private SwipeRefreshLayout swipeRefresh;
    private Spinner            spinnerSensor;
    private LinearLayout       rangeBar, statsContainer, customRangeContainer, chartContainer;
    private TextView           txtCustomFrom, txtCustomTo;
    private TextView           txtTimeFrom, txtTimeTo;
    private ProgressBar        progressBar;
    private TrendChartView     chartView;
    private TextView           txtMin, txtMax, txtAvg, txtFirst, txtLast;
    private TextView           txtNoData, txtPointName;
    private Button             btnResetZoom, btnExportCsv;

    // ── State ─────────────────────────────────────────────────────────────────
    private List<TrendPoint> points         = new ArrayList<>();
    /**
     * Must stay a valid index into points; loadData and exportCSV return early when it is not.
     */
    private int              selectedPointIdx = 0;   // index în spinner (= lista points)
    /**
     * Written on the UI thread and compared from OkHttp threads, hence volatile. A callback whose
     * Call differs from it belongs to a superseded request and is dropped.
     */
    private volatile Call    dataCall;               // ultima cerere de date; răspunsurile vechi se ignoră

    /**
     * Parallel to RANGE_LABELS, index for index, and to the order of the buttons in rangeBar.
     * Values are hours, so 168 is 7 days and 720 is 30 days.
     */
    private final int[]    RANGES_H     = {1, 6, 24, 168, 720, RANGE_CUSTOM};
    private final String[] RANGE_LABELS = {"1h", "6h", "24h", "7d", "30d", "Custom"};
    /**
     * Starts at 24 so the "24h" button is drawn as active when the bar is first built.
     */
    private int  selectedRangeH = 24;

    /**
     * Both are epoch milliseconds, used only while RANGE_CUSTOM is selected. onCreate sets them
     * before the first use.
     */
    private long customFromMs = 0;
    private long customToMs   = 0;

    // ─────────────────────────────────────────────────────────────────────────
    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so the chosen language is already in place when the layout and
        // strings are loaded. It falls back to "ro" when nothing is stored.
        String lang = base.getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .getString("selected_language", "ro");
        Locale locale = new Locale(lang);
        // Also changes the process-wide default, which the date formatters using
        // Locale.getDefault() later follow.
        Locale.setDefault(locale);
        Resources res = base.getResources();
        Configuration cfg = new Configuration(res.getConfiguration());
        cfg.setLocale(locale);
        // The wrapped context carries the new locale, so getString in this activity resolves
        // against it.
        super.attachBaseContext(base.createConfigurationContext(cfg));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trends);

        Toolbar toolbar = findViewById(R.id.trendToolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.trends_title));
        }

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        jwtToken         = SecureTokenManager.getToken(this);
        // The stored base address gets "/api" appended once here, so the request builders only add
        // the endpoint path.
        baseApiUrl       = prefs.getString("backend_base_url", "https://203.0.113.10") + "/api";
        selectedDeviceId = prefs.getInt("SELECTED_DEVICE_ID", -1);

        // Returning right after finish keeps the view setup and network calls from running without
        // a token or a device.
        if (jwtToken == null || jwtToken.isEmpty() || selectedDeviceId == -1) {
            Toast.makeText(this, "Eroare: Autentificare invalidă sau locație neselectată!", Toast.LENGTH_LONG).show();
            finish(); return;
        }

        // The client comes from ApiClient; this class only builds requests and enqueues them.
        client = ApiClient.getClient(this);

        // Setează intervalul implicit Custom (ultimele 24h)
        customToMs   = System.currentTimeMillis();
        // The default custom window is the last 24 hours: 24 * 3600000 = 86,400,000 ms before now.
        customFromMs = customToMs - 24 * 3600000L;

        // Order matters: buildRangeBar and loadPoints use views that initViews looks up.
        initViews();
        buildRangeBar();
        loadPoints();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) { finish(); return true; }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the token current when returning to this screen, because requests read jwtToken
        // when they are built.
        jwtToken = SecureTokenManager.getToken(this);
    }

    // ── UI ────────────────────────────────────────────────────────────────────

    private void initViews() {
        swipeRefresh         = findViewById(R.id.swipeRefreshTrends);
        spinnerSensor        = findViewById(R.id.spinnerSensor);
        rangeBar             = findViewById(R.id.rangeBar);
        progressBar          = findViewById(R.id.progressBarTrends);
        chartView            = findViewById(R.id.trendChart);
        txtMin               = findViewById(R.id.txtTrendMin);
        txtMax               = findViewById(R.id.txtTrendMax);
        txtAvg               = findViewById(R.id.txtTrendAvg);
        txtFirst             = findViewById(R.id.txtTrendFirst);
        txtLast              = findViewById(R.id.txtTrendLast);
        txtNoData            = findViewById(R.id.txtTrendsNoData);
        txtPointName         = findViewById(R.id.txtTrendPointName);
        statsContainer       = findViewById(R.id.statsContainer);
        customRangeContainer = findViewById(R.id.customRangeContainer);
        chartContainer       = findViewById(R.id.chartContainer);
        txtTimeFrom          = findViewById(R.id.txtTimeFrom);
        txtTimeTo            = findViewById(R.id.txtTimeTo);
        txtCustomFrom        = findViewById(R.id.txtCustomFrom);
        txtCustomTo          = findViewById(R.id.txtCustomTo);
        btnResetZoom         = findViewById(R.id.btnResetZoom);
        btnExportCsv         = findViewById(R.id.btnExportCsv);

        // The results area starts hidden; loadData or an error message makes the needed parts
        // visible.
        statsContainer.setVisibility(View.GONE);
        txtNoData.setVisibility(View.GONE);
        chartView.setVisibility(View.GONE);
        customRangeContainer.setVisibility(View.GONE);
        btnResetZoom.setVisibility(View.GONE);

        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.teal_700));
        // A pull refresh keeps the same point and range and only fetches the samples again. Every
        // loadData outcome clears the refreshing indicator.
        swipeRefresh.setOnRefreshListener(this::loadData);  // spinerul rămâne, se reîncarcă datele

        // The button is shown only while the chart reports a zoom, so it hides itself after
        // resetting.
        btnResetZoom.setOnClickListener(v -> {
            chartView.resetZoom();
            btnResetZoom.setVisibility(View.GONE);
        });

        btnExportCsv.setOnClickListener(v -> exportCSV());

        // Picking a date only stores the value and updates the label; nothing is fetched until
        // Apply is pressed.
        txtCustomFrom.setOnClickListener(v -> pickDateTime(true));
        txtCustomTo.setOnClickListener(v -> pickDateTime(false));

        Button btnApply = findViewById(R.id.btnApplyCustom);
        // The apply button is looked up with a null check, so a layout without it still works.
        // Custom ranges then load only through pull-to-refresh.
        if (btnApply != null) {
            btnApply.setOnClickListener(v -> {
                // Rejects an empty or reversed window. For example, from equal to to gives zero
                // width and shows the range error without a request.
                if (customFromMs >= customToMs) {
                    Toast.makeText(this, getString(R.string.trends_custom_range_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                loadData();
            });
        }
        updateCustomLabels();
    }

    /**
     * Creates one button per RANGES_H entry, in array order; updateRangeStyles depends on that
     * order.
     */
    private void buildRangeBar() {
        rangeBar.removeAllViews();
        for (int i = 0; i < RANGES_H.length; i++) {
            // Copied into a final local so each click listener keeps its own hour count.
            final int h = RANGES_H[i];
            Button btn = new Button(this);
            btn.setText(RANGE_LABELS[i]);
            btn.setTextSize(12f);
            btn.setAllCaps(false);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The right margin is 8 dp converted to pixels, so spacing scales with screen density.
            // The padding below is in raw pixels.
            lp.setMargins(0, 0, (int)(8 * getResources().getDisplayMetrics().density), 0);
            btn.setLayoutParams(lp);
            btn.setPadding(36, 14, 36, 14);
            applyRangeStyle(btn, h == selectedRangeH);
            btn.setOnClickListener(v -> {
                selectedRangeH = h;
                updateRangeStyles();
                // Choosing Custom only reveals the date pickers. Any other range hides them,
                // clears the zoom and loads at once.
                customRangeContainer.setVisibility(h == RANGE_CUSTOM ? View.VISIBLE : View.GONE);
                if (h != RANGE_CUSTOM) {
                    chartView.resetZoom();
                    btnResetZoom.setVisibility(View.GONE);
                    loadData();
                }
            });
            rangeBar.addView(btn);
        }
    }

    /**
     * Child i is styled against RANGES_H[i], which holds because buildRangeBar added the buttons
     * in array order after clearing the bar.
     */
    private void updateRangeStyles() {
        for (int i = 0; i < rangeBar.getChildCount(); i++) {
            View c = rangeBar.getChildAt(i);
            if (c instanceof Button) applyRangeStyle((Button) c, RANGES_H[i] == selectedRangeH);
        }
    }

    private void applyRangeStyle(Button btn, boolean active) {
        if (active) {
            btn.setBackgroundResource(R.drawable.bg_btn_teal_rounded);
            btn.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        } else {
            btn.setBackgroundResource(R.drawable.bg_rounded_white);
            btn.setTextColor(ContextCompat.getColor(this, R.color.text_gray));
        }
    }

    /**
     * Opens a date dialog and then a time dialog, both set to the current from or to value. The
     * time dialog uses 24-hour mode.
     */
    private void pickDateTime(boolean isFrom) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(isFrom ? customFromMs : customToMs);
        new DatePickerDialog(this, (dv, y, m, d) ->
                new TimePickerDialog(this, (tv, h, min) -> {
                    java.util.Calendar c = java.util.Calendar.getInstance();
                    // Seconds and milliseconds are zeroed, so stored values always fall on a whole
                    // minute.
                    c.set(y, m, d, h, min, 0); c.set(java.util.Calendar.MILLISECOND, 0);
                    if (isFrom) customFromMs = c.getTimeInMillis();
                    else        customToMs   = c.getTimeInMillis();
                    updateCustomLabels();
                }, cal.get(java.util.Calendar.HOUR_OF_DAY), cal.get(java.util.Calendar.MINUTE), true).show(),
                cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH),
                cal.get(java.util.Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * The labels are formatted in the device's current zone, while requests convert the same
     * instants to UTC.
     */
    private void updateCustomLabels() {
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault());
        if (txtCustomFrom != null) txtCustomFrom.setText(sdf.format(new java.util.Date(customFromMs)));
        if (txtCustomTo   != null) txtCustomTo.setText(sdf.format(new java.util.Date(customToMs)));
    }

    // ── Data loading ──────────────────────────────────────────────────────────

    /** Încarcă lista de puncte de trend pentru dispozitivul selectat. */
    private void loadPoints() {
        // The spinner stays disabled until populateSpinner gets a non-empty list.
        progressBar.setVisibility(View.VISIBLE);
        spinnerSensor.setEnabled(false);

        Request req = new Request.Builder()
                .url(baseApiUrl + "/trend/points?device_id=" + selectedDeviceId)
                .addHeader("Authorization", "Bearer " + jwtToken)
                .get().build();

        client.newCall(req).enqueue(new Callback() {
            @Override public void onFailure(Call c, IOException e) {
                // On network failure or a bad response the message goes into txtNoData through
                // showError, and the spinner stays disabled.
                runOnUiThread(() -> { progressBar.setVisibility(View.GONE); showError(getString(R.string.error_network)); });
            }
            @Override public void onResponse(Call c, Response r) throws IOException {
                try {
                    if (!r.isSuccessful() || r.body() == null) {
                        runOnUiThread(() -> { progressBar.setVisibility(View.GONE); showError(getString(R.string.error_server)); }); return;
                    }
                    // Expects a JSON array of point objects. A missing or non-integer "id" throws
                    // and lands in the processing-error branch, so one bad entry discards the
                    // whole list.
                    JSONArray arr = new JSONArray(r.body().string());
                    List<TrendPoint> loaded = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject o = arr.getJSONObject(i);
                        loaded.add(new TrendPoint(
                                o.getInt("id"), o.optString("name"), o.optString("room_name","General"),
                                o.optString("unit"), o.optBoolean("has_data", false)));
                    }
                    // points is replaced only on the UI thread, so the UI-thread readers
                    // (loadData, exportCSV, the spinner) never see a half-built list.
                    runOnUiThread(() -> { progressBar.setVisibility(View.GONE); points = loaded; populateSpinner(); });
                } catch (Exception e) {
                    runOnUiThread(() -> { progressBar.setVisibility(View.GONE); showError(getString(R.string.error_processing_response)); });
                } finally { r.close(); }
            }
        });
    }

    /**
     * Fills the spinner from points, selects a starting item, wires the selection listener and
     * triggers the first data load.
     */
    private void populateSpinner() {
        // With no points at all, the screen shows the no-sensors message and no data request is
        // made.
        if (points.isEmpty()) {
            txtNoData.setText(getString(R.string.trends_no_sensors));
            txtNoData.setVisibility(View.VISIBLE);
            return;
        }

        // Construiește label-uri din puncte
        String[] labels = new String[points.size()];
        for (int i = 0; i < points.size(); i++) {
            TrendPoint p = points.get(i);
            // For example, room "Kitchen", name "Temp" and unit "C" give "Kitchen  /  Temp  (C)".
            // A trailing dash marks a point the server reports as having no data.
            labels[i] = p.roomName + "  /  " + p.name
                    + (p.unit.isEmpty() ? "" : "  (" + p.unit + ")")
                    + (p.hasData ? "" : "  —");
        }

        ArrayAdapter<String> ada = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
        ada.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSensor.setAdapter(ada);
        spinnerSensor.setEnabled(true);

        // Select first item with data
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).hasData) { selectedPointIdx = i; break; }
        }
        spinnerSensor.setSelection(selectedPointIdx);

        // The listener resets the zoom and reloads for every new selection. If it also fires for
        // the initial selection, the dataCall check shows only the newest response.
        spinnerSensor.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(android.widget.AdapterView<?> p, View v, int pos, long id) {
                selectedPointIdx = pos;
                chartView.resetZoom();
                btnResetZoom.setVisibility(View.GONE);
                loadData();
            }
            @Override public void onNothingSelected(android.widget.AdapterView<?> p) {}
        });

        loadData();
    }

    /** Încarcă datele pentru punctul selectat. */
    private void loadData() {
        // The refreshing indicator is cleared even on this early return, so a pull to refresh
        // never stays spinning.
        if (points.isEmpty() || selectedPointIdx >= points.size()) { swipeRefresh.setRefreshing(false); return; }

        TrendPoint pt = points.get(selectedPointIdx);

        progressBar.setVisibility(View.VISIBLE);
        statsContainer.setVisibility(View.GONE);
        // Previous results are hidden while the request runs, so old numbers are never shown next
        // to a new selection.
        chartView.setVisibility(View.GONE);
        txtNoData.setVisibility(View.GONE);

        // Construim URL cu from/to (ISO8601 UTC)
        java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));

        long fromMs, toMs;
        if (selectedRangeH == RANGE_CUSTOM) {
            fromMs = customFromMs; toMs = customToMs;
        } else {
            toMs   = System.currentTimeMillis();
            // The L suffix keeps the multiplication in long arithmetic. 720 * 3600000 =
            // 2,592,000,000 would overflow an int.
            fromMs = toMs - selectedRangeH * 3600000L;
        }

        String url;
        try {
            // Times are sent as UTC ISO-8601, and URLEncoder turns each ':' into %3A.
            url = baseApiUrl + "/trend/data?point_id=" + pt.id
                    + "&from=" + java.net.URLEncoder.encode(iso.format(new java.util.Date(fromMs)), "UTF-8")
                    + "&to="   + java.net.URLEncoder.encode(iso.format(new java.util.Date(toMs)),   "UTF-8");
        } catch (Exception e) {
            // If encoding throws, the request goes out with only point_id and leaves the window to
            // the server.
            url = baseApiUrl + "/trend/data?point_id=" + pt.id;
        }

        // RANGE_CUSTOM is -1 and so also <= 24, which is why it is excluded explicitly. Only 1h,
        // 6h and 24h show times alone; 7d, 30d and Custom also show the day.
        final boolean shortRange = selectedRangeH <= 24 && selectedRangeH != RANGE_CUSTOM;
        final String fromLabel = fmtLabel(fromMs, shortRange), toLabel = fmtLabel(toMs, shortRange);

        Request req = new Request.Builder().url(url).addHeader("Authorization", "Bearer " + jwtToken).get().build();
        // Storing the new Call here marks every earlier in-flight request as outdated before this
        // one is enqueued.
        dataCall = client.newCall(req);
        dataCall.enqueue(new Callback() {
            @Override public void onFailure(Call c, IOException e) {
                runOnUiThread(() -> { if (c != dataCall) return; progressBar.setVisibility(View.GONE); swipeRefresh.setRefreshing(false); showError(getString(R.string.error_network)); });
            }
            @Override public void onResponse(Call c, Response r) throws IOException {
                try {
                    // A response that is already outdated is dropped before its body is read.
                    if (c != dataCall) return;
                    if (!r.isSuccessful() || r.body() == null) {
                        runOnUiThread(() -> { if (c != dataCall) return; progressBar.setVisibility(View.GONE); swipeRefresh.setRefreshing(false); showError(getString(R.string.error_server)); });
                        return;
                    }
                    JSONObject j = new JSONObject(r.body().string());
                    // A count of 0 or a missing count shows the no-data message and skips parsing
                    // "data" entirely.
                    int count = j.optInt("count", 0);
                    if (count == 0) {
                        runOnUiThread(() -> { if (c != dataCall) return; progressBar.setVisibility(View.GONE); swipeRefresh.setRefreshing(false);
                            txtNoData.setText(getString(R.string.trends_no_data)); txtNoData.setVisibility(View.VISIBLE); });
                        return;
                    }

                    JSONArray da = j.getJSONArray("data");
                    int n = da.length();
                    float[] ys = new float[n], mins = null, maxs = null;
                    String[] tss = new String[n];
                    // Whether min/max bands exist is decided from the first sample only. Later
                    // samples without min or max fall back to their own v, which gives a band of
                    // zero width.
                    boolean hasBands = n > 0 && !da.getJSONObject(0).isNull("min");
                    if (hasBands) { mins = new float[n]; maxs = new float[n]; }

                    for (int i = 0; i < n; i++) {
                        JSONObject d = da.getJSONObject(i);
                        // Each sample needs a numeric "v"; a missing one throws and leads to the
                        // processing-error message.
                        ys[i]  = (float) d.getDouble("v");
                        tss[i] = d.optString("t", "");
                        if (hasBands) {
                            mins[i] = (float) d.optDouble("min", ys[i]);
                            maxs[i] = (float) d.optDouble("max", ys[i]);
                        }
                    }

                    boolean isBin = j.optBoolean("is_binary", false);
                    String  res   = j.optString("resolution", "");
                    // If "stats" is absent, all five statistics stay 0 and are shown as "0".
                    JSONObject stats = j.optJSONObject("stats");
                    double sMin=0,sMax=0,sAvg=0,sFirst=0,sLast=0;
                    if (stats != null) {
                        sMin=stats.optDouble("min",0); sMax=stats.optDouble("max",0);
                        sAvg=stats.optDouble("avg",0); sFirst=stats.optDouble("first",0); sLast=stats.optDouble("last",0);
                    }

                    // These final copies are needed because the UI lambda can only capture
                    // effectively final variables.
                    final float[] fMins = mins, fMaxs = maxs;
                    final double fMin=sMin,fMax=sMax,fAvg=sAvg,fFirst=sFirst,fLast=sLast;

                    runOnUiThread(() -> {
                        // Checked again on the UI thread, because a newer request may have started
                        // between parsing and this runnable.
                        if (c != dataCall) return;
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        // The resolution suffix is left out when it is empty or "raw", so it
                        // appears only when the server reports a resolution other than those.
                        txtPointName.setText(pt.name + (pt.unit.isEmpty()?"":"  ["+pt.unit+"]") + (res.isEmpty()||res.equals("raw")?"":"  •  "+res));
                        txtTimeFrom.setText(fromLabel);
                        txtTimeTo.setText(toLabel);
                        String u = pt.unit.isEmpty() ? "" : " " + pt.unit;
                        txtMin.setText(fmtVal(fMin)+u); txtMax.setText(fmtVal(fMax)+u);
                        txtAvg.setText(fmtVal(fAvg)+u); txtFirst.setText(fmtVal(fFirst)+u);
                        txtLast.setText(fmtVal(fLast)+u);
                        statsContainer.setVisibility(View.VISIBLE);
                        chartView.setData(ys, fMins, fMaxs, tss, isBin, pt.unit);
                        chartView.setVisibility(View.VISIBLE);

                        // Afișează butonul Reset Zoom când graficul e mărit
                        chartView.setOnTouchListener((v, ev) -> {
                            // Deleghează la chart
                            v.performClick();
                            boolean zoomed = chartView.isZoomed();
                            btnResetZoom.setVisibility(zoomed ? View.VISIBLE : View.GONE);
                            return false;
                        });
                        txtNoData.setVisibility(View.GONE);
                    });

                } catch (Exception e) {
                    // The parse error is logged with the exception message, and the user sees the
                    // generic processing error.
                    android.util.Log.e(TAG, "loadData parse: " + e.getMessage());
                    runOnUiThread(() -> { if (c != dataCall) return; progressBar.setVisibility(View.GONE); swipeRefresh.setRefreshing(false); showError(getString(R.string.error_processing_response)); });
                } finally { r.close(); }
            }
        });
    }

    // ── Export CSV ────────────────────────────────────────────────────────────

    private void exportCSV() {
        if (points.isEmpty() || selectedPointIdx >= points.size()) return;
        TrendPoint pt = points.get(selectedPointIdx);

        java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));

        long fromMs, toMs;
        if (selectedRangeH == RANGE_CUSTOM) { fromMs = customFromMs; toMs = customToMs; }
        else { toMs = System.currentTimeMillis(); fromMs = toMs - selectedRangeH * 3600000L; }

        String url;
        try {
            url = baseApiUrl + "/trend/export/csv?point_id=" + pt.id
                    + "&from=" + java.net.URLEncoder.encode(iso.format(new java.util.Date(fromMs)), "UTF-8")
                    + "&to="   + java.net.URLEncoder.encode(iso.format(new java.util.Date(toMs)),   "UTF-8");
        } catch (Exception e) { return; }

        // The button stays disabled until resetExportBtn runs on the UI thread after either
        // callback.
        btnExportCsv.setEnabled(false);
        btnExportCsv.setText(getString(R.string.trends_exporting));

        Request req = new Request.Builder().url(url).addHeader("Authorization", "Bearer " + jwtToken).get().build();
        client.newCall(req).enqueue(new Callback() {
            @Override public void onFailure(Call c, IOException e) {
                runOnUiThread(() -> { resetExportBtn();
                    Toast.makeText(TrendsActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show(); });
            }
            @Override public void onResponse(Call c, Response r) throws IOException {
                // The button is reset as soon as any response arrives, before the file is written.
                runOnUiThread(TrendsActivity.this::resetExportBtn);
                // A non-success status ends the export without a message, apart from the button
                // reset.
                if (!r.isSuccessful() || r.body() == null) { r.close(); return; }
                byte[] bytes = r.body().bytes(); r.close();
                // Every character outside letters, digits, '-' and '_' becomes '_'. For example,
                // "Temp ext." becomes "Temp_ext_", giving "trend_Temp_ext__export.csv".
                String safe  = pt.name.replaceAll("[^a-zA-Z0-9\\-_]", "_");
                String fname = "trend_" + safe + "_export.csv";
                try {
                    // From Android 10 (API 29) the file is inserted through MediaStore Downloads;
                    // older versions write straight into the public Downloads directory.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ContentValues cv = new ContentValues();
                        cv.put(MediaStore.Downloads.DISPLAY_NAME, fname);
                        cv.put(MediaStore.Downloads.MIME_TYPE, "text/csv");
                        cv.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                        Uri uri = getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv);
                        // If insert returns null or no stream opens, nothing is written, yet the
                        // saved message still appears.
                        if (uri != null) try (OutputStream os = getContentResolver().openOutputStream(uri)) {
                            if (os != null) os.write(bytes);
                        }
                    } else {
                        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        File file = new File(dir, fname);
                        try (FileOutputStream fos = new FileOutputStream(file)) { fos.write(bytes); }
                    }
                    runOnUiThread(() -> Toast.makeText(TrendsActivity.this,
                            getString(R.string.trends_export_saved, fname), Toast.LENGTH_LONG).show());
                } catch (Exception e) {
                    runOnUiThread(() -> Toast.makeText(TrendsActivity.this,
                            getString(R.string.error_server), Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    /**
     * Restores the export button to its idle state after an export finishes or fails.
     */
    private void resetExportBtn() {
        btnExportCsv.setEnabled(true);
        btnExportCsv.setText(getString(R.string.trends_export_csv));
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private void showError(String msg) { txtNoData.setText(msg); txtNoData.setVisibility(View.VISIBLE); }

    private String fmtVal(double v) {
        // Whole numbers below 10000 in magnitude print without decimals: 21.0 gives "21". Others
        // get one decimal: 21.37 gives "21.4", and 12000.0 gives "12000.0".
        if (v == Math.floor(v) && Math.abs(v) < 10000) return String.valueOf((int) v);
        return String.format(Locale.US, "%.1f", v);
    }

    /**
     * Uses the device locale and zone. For example, times only on short ranges, day/month plus
     * time on longer ones.
     */
    private String fmtLabel(long ms, boolean timeOnly) {
        return new java.text.SimpleDateFormat(timeOnly ? "HH:mm" : "dd/MM HH:mm", Locale.getDefault()).format(new java.util.Date(ms));
    }
}
