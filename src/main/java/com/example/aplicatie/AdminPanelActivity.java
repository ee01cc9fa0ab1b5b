/*
 * An admin screen that loads the configured points, optionally for one device chosen by the
 * launching intent, and lets the admin filter, edit and rescan them. It can also sign in as a
 * client. fetchAllPoints fills the shared allPoints list on the UI thread, rebuilds the three
 * filter spinners, and hands the list to the adapter. applyFilters then narrows that list by
 * search text and spinner values. Saving a point (PUT) and a successful scan both call
 * fetchAllPoints again. Impersonation backs up the admin tokens, swaps in the client's tokens,
 * fetches the client's devices, and clears the task into the client's screens. Network work runs
 * in OkHttp callbacks off the main thread, so results reach views through runOnUiThread.
 */
package com.example.aplicatie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State read by many async callbacks lives here: jwtToken, allPoints and the three filter strings.
 * They are written on the UI thread, except jwtToken, which is read in onCreate and onResume.
 */
public class AdminPanelActivity extends AppCompatActivity {

    private static final String TAG = "AdminPanelActivity";

    /**
     * Names for the admin session backup. The two token keys go to the encrypted store from
     * SecureTokenManager and the username key goes to APP_PREFS. clearImpersonationBackup removes
     * all three names from APP_PREFS and the token names from the encrypted store.
     */
    private static final String KEY_ADMIN_TOKEN = "admin_token_backup";
    private static final String KEY_ADMIN_USERNAME = "admin_username_backup";
    private static final String KEY_ADMIN_REFRESH = "admin_refresh_backup";

    /**
     * Media type for every JSON body this screen sends: the scan, point save and impersonate
     * requests.
     */
    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");

    /**
     * These three arrays are filled from resources in onCreate and stay null until then.
     * ROOM_TYPES and CONTROL_OPTIONS_UI feed spinners in the edit dialog, and GROUP_SUGGESTIONS
     * feeds the group autocomplete.
     */
    private String[] ROOM_TYPES;
    private String[] GROUP_SUGGESTIONS;
    private String[] CONTROL_OPTIONS_UI;

    /**
     * This array is index-parallel to CONTROL_OPTIONS_UI: spinner position i is saved as entry i.
     * For example, position 2 is sent as "setpoint". The UI array must keep the same order and may
     * have no more than six entries, because the spinner position indexes straight into this
     * array.
     */
    private final String[] CONTROL_OPTIONS_DB = {
            "sensor", "switch", "setpoint", "thermostat", "mode_custom", "schedule"
    };

    private RecyclerView recycler;
    private AdminPointAdapter adapter;
    private OkHttpClient client;
    private String baseApiUrl;
    private String jwtToken;

    private ImageView btnScan;
    private ProgressBar progressBarScan;
    private BroadcastReceiver forceLogoutReceiver;

    private EditText edtSearch;
    private Spinner spinFilterRoom, spinFilterGroup, spinFilterType;

    /**
     * This same list instance is handed to the adapter in onCreate and refilled in place after
     * each fetch. It is the source for filtering and for the extra-room suggestions.
     */
    private List<BacnetPoint> allPoints;

    /**
     * Each filter holds the selected spinner text. A filter equal to the filter_all string means
     * no filtering on that field.
     */
    private String currentRoomFilter, currentGroupFilter, currentTypeFilter;

    /**
     * A value of -1 means no device: the points request drops the device_id query and the scan
     * body stays an empty JSON object.
     */
    private int selectedDeviceId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_panel);

        selectedDeviceId = getIntent().getIntExtra("SELECTED_DEVICE_ID", -1);

        ROOM_TYPES = getResources().getStringArray(R.array.room_types_array);
        GROUP_SUGGESTIONS = getResources().getStringArray(R.array.group_suggestions_array);
        CONTROL_OPTIONS_UI = getResources().getStringArray(R.array.control_options_ui_array);

        // All three filters start at "all", so applyFilters matches every point before any spinner
        // reports a selection.
        String filterAll = getString(R.string.filter_all);
        currentRoomFilter = filterAll;
        currentGroupFilter = filterAll;
        currentTypeFilter = filterAll;

        // This is a client derived from the shared ApiClient with 10-minute connect, read and
        // write timeouts. It serves every request on this screen, including the scan and the
        // impersonation calls.
        client = ApiClient.getClient(this).newBuilder()
                .connectTimeout(10, TimeUnit.MINUTES)
                .readTimeout(10, TimeUnit.MINUTES)
                .writeTimeout(10, TimeUnit.MINUTES)
                .build();

        SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        // Every endpoint is built on this prefix. A stored base "X" becomes "X/api", and a missing
        // base leaves just "/api".
        baseApiUrl = prefs.getString("backend_base_url", "") + "/api";

        jwtToken = SecureTokenManager.getToken(this);

        // Without a token the screen hands over to login and returns before any view is wired or
        // any fetch starts.
        if (jwtToken == null || jwtToken.isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        ImageView btnBack = findViewById(R.id.btnBack);
        btnBack.setColorFilter(Color.parseColor("#424242"));
        btnBack.setOnClickListener(v -> finish());

        findViewById(R.id.btnClients).setOnClickListener(v -> showClientsDialog());

        btnScan = findViewById(R.id.btnScan);
        progressBarScan = findViewById(R.id.progressBarScan);
        btnScan.setOnClickListener(v -> initiateScanProcess());

        edtSearch = findViewById(R.id.edtSearch);
        spinFilterRoom = findViewById(R.id.spinFilterRoom);
        spinFilterGroup = findViewById(R.id.spinFilterGroup);
        spinFilterType = findViewById(R.id.spinFilterType);

        // Filtering reruns on every text change, so each keystroke rebuilds the visible list from
        // allPoints.
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { applyFilters(); }
            @Override public void afterTextChanged(Editable s) {}
        });

        // The string passed here picks which filter field the listener writes. It must be exactly
        // "room", "group" or "type"; any other value updates nothing but still re-filters.
        setupFilterSpinnerListener(spinFilterRoom, "room");
        setupFilterSpinnerListener(spinFilterGroup, "group");
        setupFilterSpinnerListener(spinFilterType, "type");

        recycler = findViewById(R.id.recyclerAdmin);
        recycler.setLayoutManager(new LinearLayoutManager(this));

        // allPoints is created before the adapter so both share one list. Tapping a row opens
        // showEditDialog for that point.
        allPoints = new ArrayList<>();
        adapter = new AdminPointAdapter(allPoints, this::showEditDialog);
        recycler.setAdapter(adapter);

        // The receiver is only built here. It is registered in onResume and unregistered in
        // onPause, so a force-logout broadcast is handled only while this screen is in the
        // foreground. On receipt it starts login in a cleared task.
        forceLogoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent loginIntent = new Intent(AdminPanelActivity.this, LoginActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(loginIntent);
                finish();
            }
        };

        fetchAllPoints();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The token is re-read on each resume, so later requests carry whatever the store holds
        // now rather than the value read in onCreate.
        jwtToken = SecureTokenManager.getToken(this);
        try {
            // Registration and unregistration errors are printed and ignored, so a failed
            // registration leaves the screen running without force-logout handling.
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    forceLogoutReceiver,
                    new IntentFilter("com.example.aplicatie.FORCE_LOGOUT")
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // This pairs with the registration in onResume and keeps the receiver from firing
            // while the screen is in the background.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(forceLogoutReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupFilterSpinnerListener(Spinner spinner, String type) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item's display text becomes the filter value and is compared by exact
                // equality in applyFilters.
                String selected = parent.getItemAtPosition(position).toString();
                if (type.equals("room")) currentRoomFilter = selected;
                else if (type.equals("group")) currentGroupFilter = selected;
                else if (type.equals("type")) currentTypeFilter = selected;
                applyFilters();
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * A point is kept only when all four tests pass. Text search is case-insensitive and matches
     * either the name or a non-null description. Room, group and type must equal the selected
     * value exactly, unless that filter is "all". For example, search "temp" with room "all" keeps
     * a point named "Room Temp" in any room. allPoints itself is never changed here; a new list
     * goes to the adapter.
     */
    private void applyFilters() {
        if (allPoints == null) return;
        List<BacnetPoint> filteredList = new ArrayList<>();
        String searchStr = edtSearch.getText().toString().toLowerCase();
        String filterAll = getString(R.string.filter_all);

        for (BacnetPoint p : allPoints) {
            boolean matchText = searchStr.isEmpty() ||
                    p.getName().toLowerCase().contains(searchStr) ||
                    (p.getDescription() != null && p.getDescription().toLowerCase().contains(searchStr));
            boolean matchRoom = currentRoomFilter.equals(filterAll) ||
                    (p.getRoomName() != null && p.getRoomName().equals(currentRoomFilter));
            boolean matchGroup = currentGroupFilter.equals(filterAll) ||
                    (p.getDeviceGroup() != null && p.getDeviceGroup().equals(currentGroupFilter));
            boolean matchType = currentTypeFilter.equals(filterAll) ||
                    (p.getType() != null && p.getType().equals(currentTypeFilter));
            if (matchText && matchRoom && matchGroup && matchType) filteredList.add(p);
        }
        if (adapter != null) adapter.updateList(filteredList);
    }

    /**
     * Distinct non-empty room, group and type values from the given points become the spinner
     * entries.
     */
    private void updateFiltersUI(List<BacnetPoint> points) {
        if (points == null) return;
        Set<String> rooms = new HashSet<>();
        Set<String> groups = new HashSet<>();
        Set<String> types = new HashSet<>();
        String filterAll = getString(R.string.filter_all);
        rooms.add(filterAll); groups.add(filterAll); types.add(filterAll);
        for (BacnetPoint p : points) {
            if (p.getRoomName() != null && !p.getRoomName().isEmpty()) rooms.add(p.getRoomName());
            if (p.getDeviceGroup() != null && !p.getDeviceGroup().isEmpty()) groups.add(p.getDeviceGroup());
            if (p.getType() != null && !p.getType().isEmpty()) types.add(p.getType());
        }
        List<String> roomList = new ArrayList<>(rooms);
        List<String> groupList = new ArrayList<>(groups);
        List<String> typeList = new ArrayList<>(types);
        // Sorting can place the "all" label anywhere among real values, so it is removed after
        // sorting and reinserted at index 0. For example, sorted rooms with "all" in the middle
        // end up as "all" followed by the remaining rooms in sorted order.
        Collections.sort(roomList); Collections.sort(groupList); Collections.sort(typeList);
        roomList.remove(filterAll); roomList.add(0, filterAll);
        groupList.remove(filterAll); groupList.add(0, filterAll);
        typeList.remove(filterAll); typeList.add(0, filterAll);

        // Each spinner gets a new adapter, which discards its earlier entries. The filter fields
        // only change through the spinner listener.
        ArrayAdapter<String> roomAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, roomList);
        roomAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinFilterRoom.setAdapter(roomAdapter);
        ArrayAdapter<String> groupAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, groupList);
        groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinFilterGroup.setAdapter(groupAdapter);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, typeList);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinFilterType.setAdapter(typeAdapter);
    }

    /**
     * The request is scoped to one device when selectedDeviceId is set; otherwise it asks for all
     * points.
     */
    private void fetchAllPoints() {
        String url = baseApiUrl + "/device/admin/all_points";
        if (selectedDeviceId != -1) url += "?device_id=" + selectedDeviceId;

        Request req = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + jwtToken)
                .get().build();

        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure after the screen is finishing or destroyed is dropped rather than
                // shown.
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(() -> Toast.makeText(AdminPanelActivity.this, getString(R.string.error_fetch_prefix, e.getMessage()), Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (isFinishing() || isDestroyed()) return;

                    // Non-success responses and empty bodies are ignored silently, and the list
                    // keeps its previous content.
                    if (response.isSuccessful() && response.body() != null) {
                        String json = response.body().string();
                        JSONArray arr = new JSONArray(json);
                        List<BacnetPoint> newList = new ArrayList<>();
                        String defNoName = getString(R.string.default_no_name);
                        String defGeneral = getString(R.string.default_general);
                        String defUnknown = getString(R.string.default_unknown);

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.getJSONObject(i);
                            // Missing fields fall back to defaults. A missing id or instance
                            // becomes "0", port becomes 47808, device_instance and notify_type
                            // become -1, and value becomes "--".
                            BacnetPoint p = new BacnetPoint(
                                    String.valueOf(o.optInt("id")), o.optString("type", defUnknown), String.valueOf(o.optInt("instance", 0)),
                                    o.optString("name", defNoName), o.optBoolean("is_writable", false), o.optBoolean("is_visible", false),
                                    o.optString("room_name", defGeneral), o.optString("room_type", defGeneral), o.optString("device_group", defGeneral),
                                    o.optString("description", ""), o.optString("control_type", "sensor"), o.optString("value", "--"),
                                    o.optInt("port", 47808), o.optInt("device_instance", -1), o.optInt("notify_type", -1),
                                    o.optString("alarm_value", ""), o.optBoolean("is_alarm_active", false)
                            );
                            // The numeric defaults here (min 0, max 100, step 1) match the
                            // fallbacks the edit dialog uses when a field fails to parse.
                            p.setMinVal(o.optDouble("min_val", 0.0)); p.setMaxVal(o.optDouble("max_val", 100.0));
                            p.setStepVal(o.optDouble("step_val", 1.0)); p.setUnit(o.optString("unit", ""));
                            p.setOptionsJson(o.optString("options_json", "")); p.setSortOrder(o.optInt("sort_order", 0));

                            // extra_rooms is optional. A missing array gives an empty list and
                            // empty strings are dropped, so every point built here has a non-null
                            // list of non-empty names.
                            JSONArray extraRoomsArr = o.optJSONArray("extra_rooms");
                            List<String> extraRoomsList = new ArrayList<>();
                            if (extraRoomsArr != null) {
                                for (int j = 0; j < extraRoomsArr.length(); j++) {
                                    String rn = extraRoomsArr.optString(j, "");
                                    if (!rn.isEmpty()) extraRoomsList.add(rn);
                                }
                            }
                            p.setExtraRooms(extraRoomsList);

                            newList.add(p);
                        }
                        // The shared list is changed only on the UI thread and is refilled in
                        // place, so the adapter's reference stays valid. The adapter gets the full
                        // new list, so search text and spinner filters take effect again only on
                        // the next filter change.
                        runOnUiThread(() -> {
                            allPoints.clear();
                            allPoints.addAll(newList);
                            adapter.updateList(newList);
                            updateFiltersUI(newList);
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The response is closed in every path, including the early return when the
                    // screen is gone.
                    response.close();
                }
            }
        });
    }

    /**
     * The button is hidden and the progress bar shown until a callback restores them. If the
     * screen is finishing when the callback runs, neither is restored.
     */
    private void initiateScanProcess() {
        btnScan.setVisibility(View.GONE);
        progressBarScan.setVisibility(View.VISIBLE);
        Snackbar.make(findViewById(android.R.id.content), getString(R.string.scan_started), Snackbar.LENGTH_LONG).show();

        JSONObject json = new JSONObject();
        // The body is {"device_id":n} for a chosen device, or {} when none is set.
        try { if (selectedDeviceId != -1) json.put("device_id", selectedDeviceId); } catch (Exception e) { e.printStackTrace(); }
        RequestBody requestBody = RequestBody.create(json.toString(), JSON_TYPE);

        Request req = new Request.Builder()
                .url(baseApiUrl + "/device/scan-my-device")
                .addHeader("Authorization", "Bearer " + jwtToken)
                .post(requestBody)
                .build();

        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(() -> {
                    btnScan.setVisibility(View.VISIBLE);
                    progressBarScan.setVisibility(View.GONE);
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.error_connection_prefix, e.getMessage()), Snackbar.LENGTH_LONG).setBackgroundTint(Color.parseColor("#D32F2F")).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (isFinishing() || isDestroyed()) return;
                    // The body and status are read here on the callback thread because the finally
                    // block closes the response before the posted runnable runs.
                    final String body = response.body() != null ? response.body().string() : "";
                    final boolean success = response.isSuccessful();
                    final int code = response.code();

                    runOnUiThread(() -> {
                        btnScan.setVisibility(View.VISIBLE);
                        progressBarScan.setVisibility(View.GONE);
                        if (success) {
                            Snackbar.make(findViewById(android.R.id.content), getString(R.string.scan_complete), Snackbar.LENGTH_LONG).setBackgroundTint(Color.parseColor("#34C759")).show();
                            // After a successful scan the points are reloaded so newly found
                            // points appear.
                            fetchAllPoints();
                        } else {
                            Snackbar.make(findViewById(android.R.id.content), getString(R.string.error_scan_code, String.valueOf(code)), Snackbar.LENGTH_LONG).setBackgroundTint(Color.parseColor("#D32F2F")).show();
                            // A failed scan shows only the status code to the user; the response
                            // body goes to the log.
                            Log.e(TAG, "Scan fail: " + body);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
            }
        });
    }

    // --- HELPER: converts dp to px ---
    private int dpToPx(int dp) {
        // The dp value is scaled by screen density and rounded. For example, 4 dp at density 2.75
        // gives 11 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    // --- HELPER: re-builds the chips container from the given list ---
    private void refreshExtraRoomChips(LinearLayout container, List<String> rooms) {
        // All rows are rebuilt from the list on each call, so the list is the single source of
        // truth for what is shown.
        container.removeAllViews();
        for (String room : rooms) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            rowParams.topMargin = dpToPx(4);
            row.setLayoutParams(rowParams);

            // Each row gets a rounded background and inner padding, plus the 4 dp top margin set
            // above, to separate stacked entries.
            row.setBackgroundResource(R.drawable.bg_rounded_12);
            row.setPadding(dpToPx(10), dpToPx(6), dpToPx(10), dpToPx(6));

            // --- Textul camerei ---
            TextView tv = new TextView(this);
            tv.setText(room);
            tv.setTextColor(ContextCompat.getColor(this, R.color.teal_primary));
            tv.setTextSize(14f);

            // Zero width with weight 1 makes the room text take all remaining width, which pushes
            // the remove mark to the row's right edge.
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f // weight = 1
            );
            tv.setLayoutParams(tvParams);
            row.addView(tv);

            // --- Butonul de Ștergere ---
            TextView btnRemove = new TextView(this);
            btnRemove.setText("✕");
            btnRemove.setTextColor(ContextCompat.getColor(this, R.color.teal_primary));
            btnRemove.setPadding(dpToPx(8), 0, 0, 0);
            // Removal changes the very list passed in, which in the edit dialog is the list later
            // sent on save. Then it rebuilds the rows. Only the first equal entry is removed.
            btnRemove.setOnClickListener(v -> {
                rooms.remove(room);
                refreshExtraRoomChips(container, rooms);
            });
            row.addView(btnRemove);
            container.addView(row);
        }
    }

    private void showEditDialog(BacnetPoint p) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_admin_edit, null);
        builder.setView(dialogView);

        EditText edtName = dialogView.findViewById(R.id.edtName);
        Spinner spinRoomType = dialogView.findViewById(R.id.spinRoomType);
        AutoCompleteTextView edtRoomName = dialogView.findViewById(R.id.edtRoomName);
        AutoCompleteTextView inputGroup = dialogView.findViewById(R.id.inputGroup);

        Spinner spinControl = dialogView.findViewById(R.id.spinControl);

        LinearLayout containerExtraRoomChips = dialogView.findViewById(R.id.containerExtraRoomChips);
        AutoCompleteTextView edtExtraRoomInput = dialogView.findViewById(R.id.edtExtraRoomInput);
        ImageButton btnAddExtraRoom = dialogView.findViewById(R.id.btnAddExtraRoom);

        LinearLayout containerNumeric = dialogView.findViewById(R.id.containerNumericConfig);
        LinearLayout containerLegend = dialogView.findViewById(R.id.containerLegend);

        EditText edtMin = dialogView.findViewById(R.id.edtMin);
        EditText edtMax = dialogView.findViewById(R.id.edtMax);
        EditText edtStep = dialogView.findViewById(R.id.edtStep);
        EditText edtUnit = dialogView.findViewById(R.id.edtUnit);
        EditText edtLegend = dialogView.findViewById(R.id.edtLegend);
        EditText edtNotifyType = dialogView.findViewById(R.id.edtNotifyType);
        EditText edtAlarmVal = dialogView.findViewById(R.id.edtAlarmVal);
        EditText edtSortOrder = dialogView.findViewById(R.id.edtSortOrder);
        SwitchCompat chkVisible = dialogView.findViewById(R.id.chkVisible);

        // A non-empty description is shown as the editable name, with the raw name as fallback.
        // Whatever ends up in this field is saved as "name".
        edtName.setText(p.getDescription() != null && !p.getDescription().isEmpty() ? p.getDescription() : p.getName());
        edtRoomName.setText(p.getRoomName());
        inputGroup.setText(p.getDeviceGroup());

        // --- Extra rooms chips ---
        List<String> currentExtraRooms = new ArrayList<>(p.getExtraRooms());
        // The list shown here is a copy of the point's extra rooms. Adding or removing chips
        // changes only the copy, and cancelling leaves the point untouched.
        refreshExtraRoomChips(containerExtraRoomChips, currentExtraRooms);

        // --- Populate extra-room autocomplete from allPoints ---
        Set<String> allRoomNamesSet = new HashSet<>();
        // Suggestions come only from the primary room names of the loaded points. The set removes
        // duplicates and its order is unspecified, so suggestion order can vary.
        for (BacnetPoint pt : allPoints) {
            if (pt.getRoomName() != null && !pt.getRoomName().isEmpty()) {
                allRoomNamesSet.add(pt.getRoomName());
            }
        }
        ArrayAdapter<String> roomSuggestAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_dropdown_item_1line,
                new ArrayList<>(allRoomNamesSet)
        );
        edtExtraRoomInput.setAdapter(roomSuggestAdapter);

        // --- Button to add extra room chip ---
        btnAddExtraRoom.setOnClickListener(v -> {
            String newRoom = edtExtraRoomInput.getText().toString().trim();
            String primaryRoom = edtRoomName.getText().toString().trim();
            // A new extra room must be non-empty after trimming, differ from the primary room text
            // at click time, and not already be listed. The check is case-sensitive. For example,
            // with primary "Kitchen", typing " Kitchen " trims to "Kitchen" and is rejected. The
            // input is cleared either way.
            if (!newRoom.isEmpty() && !newRoom.equals(primaryRoom) && !currentExtraRooms.contains(newRoom)) {
                currentExtraRooms.add(newRoom);
                edtExtraRoomInput.setText("");
                refreshExtraRoomChips(containerExtraRoomChips, currentExtraRooms);
            } else {
                edtExtraRoomInput.setText("");
            }
        });

        // Setup legend EditText
        edtLegend.setHint(getString(R.string.label_legend));

        // The group field is free text; these suggestions only help entry.
        ArrayAdapter<String> groupAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, GROUP_SUGGESTIONS);
        inputGroup.setAdapter(groupAdapter);

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, ROOM_TYPES);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinRoomType.setAdapter(typeAdapter);
        // The room type is preselected by exact match. With no match the spinner stays on its
        // first entry, and saving sends that entry.
        if (p.getRoomType() != null) {
            for (int i = 0; i < ROOM_TYPES.length; i++) {
                if (ROOM_TYPES[i].equals(p.getRoomType())) {
                    spinRoomType.setSelection(i);
                    break;
                }
            }
        }

        ArrayAdapter<String> controlAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, CONTROL_OPTIONS_UI);
        controlAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinControl.setAdapter(controlAdapter);

        // A null or unknown control type falls back to index 0, so the spinner shows the first
        // option and saving sends "sensor".
        String currentType = p.getControlType();
        int selectionIndex = 0;
        if (currentType != null) {
            for (int i = 0; i < CONTROL_OPTIONS_DB.length; i++) {
                if (CONTROL_OPTIONS_DB[i].equals(currentType)) {
                    selectionIndex = i;
                    break;
                }
            }
        }
        spinControl.setSelection(selectionIndex);

        spinControl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // setpoint and thermostat show the min/max/step/unit block and hide the legend;
                // every other type does the reverse. Only visibility changes, so hidden fields are
                // still read and sent on save.
                String type = CONTROL_OPTIONS_DB[position];
                if (type.equals("setpoint") || type.equals("thermostat")) {
                    containerNumeric.setVisibility(View.VISIBLE);
                    containerLegend.setVisibility(View.GONE);
                } else {
                    containerNumeric.setVisibility(View.GONE);
                    containerLegend.setVisibility(View.VISIBLE);
                }
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

        // These fields are filled from the point whatever the control type, so values in hidden
        // sections are preserved through a save.
        edtMin.setText(String.valueOf(p.getMinVal()));
        edtMax.setText(String.valueOf(p.getMaxVal()));
        edtStep.setText(String.valueOf(p.getStepVal()));
        edtUnit.setText(p.getUnit());
        edtLegend.setText(p.getOptionsJson());
        edtNotifyType.setText(String.valueOf(p.getNotifyType()));
        edtAlarmVal.setText(p.getAlarmValue());
        edtSortOrder.setText(String.valueOf(p.getSortOrder()));
        chkVisible.setChecked(p.isVisible());

        builder.setView(dialogView)
                .setPositiveButton(getString(R.string.btn_save), (dialog, which) -> {
                    String newName = edtName.getText().toString();
                    String newRoom = edtRoomName.getText().toString();
                    String newGroup = inputGroup.getText().toString();
                    String newRoomType = spinRoomType.getSelectedItem().toString();
                    boolean visible = chkVisible.isChecked();

                    int selIdx = spinControl.getSelectedItemPosition();
                    // The position maps to the stored control type through the parallel array
                    // declared at the top of the class.
                    String newControlType = CONTROL_OPTIONS_DB[selIdx];

                    // Empty or non-numeric input falls back to 0, 100 and 1. For example, a max
                    // field holding "abc" is sent as 100. Values are sent as parsed, with no
                    // ordering between min and max enforced here.
                    double min = 0, max = 100, step = 1;
                    try { min = Double.parseDouble(edtMin.getText().toString()); } catch (Exception ex) {}
                    try { max = Double.parseDouble(edtMax.getText().toString()); } catch (Exception ex) {}
                    try { step = Double.parseDouble(edtStep.getText().toString()); } catch (Exception ex) {}

                    String unitText = edtUnit.getText().toString();
                    String legend = edtLegend.getText().toString();

                    // An unparsable notify type becomes -1 and an unparsable sort order becomes 0.
                    // Only the sort order is trimmed first, so " 3" in the notify field parses to
                    // -1 while " 3" in the sort field parses to 3.
                    int nType = -1;
                    try { nType = Integer.parseInt(edtNotifyType.getText().toString()); } catch (Exception ex) {}
                    String aVal = edtAlarmVal.getText().toString();

                    int sOrder = 0;
                    try { sOrder = Integer.parseInt(edtSortOrder.getText().toString().trim()); } catch (Exception ex) {}

                    // Pass extra rooms to save
                    savePointConfig(p.getId(), newName, newRoom, newRoomType, newGroup, visible, newControlType,
                            min, max, step, unitText, legend, nType, aVal, sOrder, currentExtraRooms);
                })
                .setNegativeButton(getString(R.string.btn_cancel), null)
                .show();
    }

    /**
     * All fields are sent in one PUT body keyed by point_id. Success reloads the points so the
     * list shows what the server now stores; failure reports the status code.
     */
    private void savePointConfig(String pointId, String name, String roomName, String roomType, String deviceGroup,
                                 boolean visible, String controlType, double min, double max, double step,
                                 String unit, String legend, int notifyType, String alarmValue,
                                 int sortOrder, List<String> extraRooms) {

        JSONObject json = new JSONObject();
        try {
            // point_id is sent as a number, so pointId must be a decimal integer string, as
            // fetchAllPoints produces. Any exception while filling the object stops the remaining
            // puts, and the request goes out with the keys added so far.
            json.put("point_id", Integer.parseInt(pointId));
            json.put("name", name); json.put("room_name", roomName); json.put("room_type", roomType);
            json.put("device_group", deviceGroup); json.put("is_visible", visible);
            json.put("control_type", controlType); json.put("min_val", min); json.put("max_val", max);
            json.put("step_val", step); json.put("unit", unit); json.put("options_json", legend);
            json.put("notify_type", notifyType); json.put("alarm_value", alarmValue);
            json.put("sort_order", sortOrder);

            // --- ARRAY SUPLIMENTAR ---
            JSONArray extraRoomsArr = new JSONArray();
            // A null list is sent as an empty array, which still includes the extra_rooms key.
            if (extraRooms != null) {
                for (String rn : extraRooms) {
                    extraRoomsArr.put(rn);
                }
            }
            json.put("extra_rooms", extraRoomsArr);

        } catch (Exception e) {}

        RequestBody body = RequestBody.create(json.toString(), JSON_TYPE);
        Request req = new Request.Builder()
                .url(baseApiUrl + "/device/admin/configure_point")
                .addHeader("Authorization", "Bearer " + jwtToken)
                .put(body).build();

        client.newCall(req).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(() -> Toast.makeText(AdminPanelActivity.this, getString(R.string.save_error), Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (isFinishing() || isDestroyed()) return;
                    final boolean success = response.isSuccessful();
                    final int code = response.code();
                    // The status is captured before posting because the finally block closes the
                    // response before the runnable runs.
                    runOnUiThread(() -> {
                        if (success) {
                            Toast.makeText(AdminPanelActivity.this, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                            fetchAllPoints();
                        } else {
                            Toast.makeText(AdminPanelActivity.this, getString(R.string.error_save_code, String.valueOf(code)), Toast.LENGTH_LONG).show();
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * The dialog opens at once with an empty list, and fetchUsers fills it in when the response
     * arrives. Tapping a client starts impersonateUser.
     */
    private void showClientsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        RecyclerView recyclerClients = new RecyclerView(this);
        recyclerClients.setLayoutManager(new LinearLayoutManager(this));
        layout.addView(recyclerClients);

        TextView lblTitle = new TextView(this);
        lblTitle.setText(getString(R.string.selecteaz_un_client_pentru_a_te_loga_n_contul_lui));
        lblTitle.setPadding(40, 40, 40, 20); lblTitle.setTextSize(16);
        // The title is inserted at index 0 so it sits above the list; its padding is in raw
        // pixels.
        layout.addView(lblTitle, 0);

        List<UserDTO> clientList = new ArrayList<>();
        ClientAdapter clientAdapter = new ClientAdapter(clientList, this::impersonateUser);
        recyclerClients.setAdapter(clientAdapter);
        builder.setView(layout).setNegativeButton(getString(R.string.btn_cancel), null).show();
        fetchUsers(clientList, clientAdapter);
    }

    /**
     * The list and adapter passed in belong to the open clients dialog; this method fills them
     * from the users endpoint.
     */
    private void fetchUsers(List<UserDTO> list, ClientAdapter adapter) {
        Request req = new Request.Builder().url(baseApiUrl + "/admin/users").addHeader("Authorization", "Bearer " + jwtToken).get().build();
        client.newCall(req).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> Toast.makeText(AdminPanelActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show());
            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (isFinishing() || isDestroyed()) return;
                    if (response.isSuccessful() && response.body() != null) {
                        JSONArray arr = new JSONArray(response.body().string());
                        List<UserDTO> loaded = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.getJSONObject(i);
                            // id and username are required. A record missing either throws, the
                            // catch prints it, and no users are shown at all, because the list is
                            // replaced only after the whole loop finishes.
                            loaded.add(new UserDTO(o.getInt("id"), o.getString("username"), o.optString("email", ""), o.optBoolean("is_admin", false)));
                        }
                        // The adapter's list changes only on the UI thread, right before notifying.
                        runOnUiThread(() -> { list.clear(); list.addAll(loaded); adapter.notifyDataSetChanged(); });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * The body carries only user_id. The request is sent with the admin's jwtToken, and the reply
     * holds the client's credentials.
     */
    private void impersonateUser(UserDTO user) {
        JSONObject json = new JSONObject();
        try { json.put("user_id", user.id); } catch (Exception e) {}
        RequestBody body = RequestBody.create(json.toString(), JSON_TYPE);

        SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        // The admin name falls back to "admin" when APP_PREFS holds no username.
        String adminUsername = prefs.getString("username", "admin");

        String currentAdminToken = SecureTokenManager.getToken(this);
        String currentAdminRefresh = SecureTokenManager.getRefreshToken(this);

        // The admin session is backed up before the impersonate request so it can be restored
        // later. The backup is written only when an admin token exists, and a missing refresh
        // token is stored as "". The tokens go to the encrypted store, the name and the
        // is_impersonating flag (set true at the same time) to APP_PREFS.
        if (currentAdminToken != null) {
            SecureTokenManager.getSecurePrefs(this).edit()
                    .putString(KEY_ADMIN_TOKEN, currentAdminToken)
                    .putString(KEY_ADMIN_REFRESH, currentAdminRefresh != null ? currentAdminRefresh : "")
                    .apply();
            prefs.edit()
                    .putString(KEY_ADMIN_USERNAME, adminUsername)
                    .putBoolean("is_impersonating", true)
                    .apply();
        }

        // The Authorization header uses the jwtToken field, not the token just backed up, though
        // both come from the same store.
        Request req = new Request.Builder().url(baseApiUrl + "/admin/impersonate").addHeader("Authorization", "Bearer " + jwtToken).post(body).build();
        client.newCall(req).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                // A network failure undoes the backup and resets the flag without any message to
                // the user.
                clearImpersonationBackup();
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                try {
                    // If the screen is gone, the backup is undone so the admin session is not left
                    // marked as impersonating.
                    if (isFinishing() || isDestroyed()) {
                        clearImpersonationBackup();
                        return;
                    }
                    if (response.isSuccessful() && response.body() != null) {
                        JSONObject respJson = new JSONObject(response.body().string());
                        // token and username are required and throw if missing, which reaches the
                        // catch below and clears the backup; refresh_token is optional.
                        String newToken = respJson.getString("token");
                        String newRefresh = respJson.optString("refresh_token", "");
                        String clientName = respJson.getString("username");

                        try {
                            // The client token replaces the admin token in the store, and from
                            // here the backup is the only copy of the admin token. An empty
                            // refresh_token leaves the stored refresh token as it was.
                            SecureTokenManager.saveToken(AdminPanelActivity.this, newToken);
                            if (!newRefresh.isEmpty()) {
                                SecureTokenManager.saveRefreshToken(AdminPanelActivity.this, newRefresh);
                            }
                        } catch (Exception secEx) {
                            Log.e(TAG, "Nu pot salva token client: " + secEx.getMessage());
                            clearImpersonationBackup();
                            return;
                        }

                        // Routing continues with the client's token, so the device lookup runs as
                        // the client.
                        checkClientDevicesAndRedirect(user.id, newToken, clientName);

                    } else {
                        // Any non-success status, such as a rejected impersonation, undoes the
                        // backup and shows the access-denied message.
                        clearImpersonationBackup();
                        runOnUiThread(() -> Toast.makeText(AdminPanelActivity.this, getString(R.string.access_denied), Toast.LENGTH_SHORT).show());
                    }
                } catch (Exception e) {
                    // JSON errors or other exceptions undo the backup. No message is shown to the
                    // user.
                    e.printStackTrace();
                    clearImpersonationBackup();
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * The token backups are removed from the encrypted store, then the name backup is removed
     * and the flag is reset in a single APP_PREFS edit.
     */
    private void clearImpersonationBackup() {
        // Only a SecurityException from the encrypted store is caught here; the APP_PREFS cleanup
        // below still runs after it.
        try {
            SecureTokenManager.getSecurePrefs(this).edit().remove(KEY_ADMIN_TOKEN).remove(KEY_ADMIN_REFRESH).apply();
        } catch (SecurityException e) {
            Log.w(TAG, "Nu pot șterge backup-ul admin: " + e.getMessage());
        }
        // Removing the token names here clears them from APP_PREFS as well, and the flag is
        // written as false rather than removed.
        getSharedPreferences("APP_PREFS", MODE_PRIVATE).edit()
                .remove(KEY_ADMIN_TOKEN)
                .remove(KEY_ADMIN_USERNAME)
                .remove(KEY_ADMIN_REFRESH)
                .putBoolean("is_impersonating", false)
                .apply();
    }

    /**
     * This picks the client's landing screen from the device count. More than one device opens
     * DeviceSelectionActivity with the list, exactly one opens MainActivity on that device, and
     * zero devices, an error status, a parse error or a network failure open MainActivity without
     * a device.
     */
    private void checkClientDevicesAndRedirect(int userId, String token, String clientName) {
        Request request = new Request.Builder()
                .url(baseApiUrl + "/device/list")
                .addHeader("Authorization", "Bearer " + token)
                .get().build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(() -> navigateToMainActivityAsClient(-1, null, token, clientName));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (isFinishing() || isDestroyed()) return;
                    if (response.isSuccessful() && response.body() != null) {
                        JSONArray arr = new JSONArray(response.body().string());
                        ArrayList<UserDeviceItem> devices = new ArrayList<>();
                        String defUnknown = getString(R.string.default_unknown);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.getJSONObject(i);
                            // A device without an id gets -1. If it is the only device,
                            // navigateToMainActivityAsClient then adds no device extras.
                            devices.add(new UserDeviceItem(o.optInt("id", -1), o.optString("name", defUnknown), o.optString("ip", "")));
                        }

                        runOnUiThread(() -> {
                            // The screen is checked again because it may have finished between
                            // posting and running this block.
                            if (isFinishing() || isDestroyed()) return;

                            SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
                            // The client name is stored before branching, so the selection screen
                            // also sees it.
                            prefs.edit().putString("username", clientName).apply();

                            if (devices.size() > 1) {
                                Intent intent = new Intent(AdminPanelActivity.this, DeviceSelectionActivity.class);
                                intent.putExtra("DEVICES_LIST", devices);
                                // Clearing the task means Back from the client's screens cannot
                                // return to this admin panel.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } else if (devices.size() == 1) {
                                navigateToMainActivityAsClient(devices.get(0).getId(), devices.get(0).getName(), token, clientName);
                            } else {
                                navigateToMainActivityAsClient(-1, null, token, clientName);
                            }
                        });
                    } else {
                        runOnUiThread(() -> navigateToMainActivityAsClient(-1, null, token, clientName));
                    }
                } catch (Exception e) {
                    runOnUiThread(() -> navigateToMainActivityAsClient(-1, null, token, clientName));
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * The stored username becomes the client's name. Device extras are added only for a real id,
     * and the task is cleared, which ends the admin panel.
     */
    private void navigateToMainActivityAsClient(int deviceId, String deviceName, String token, String clientName) {
        getSharedPreferences("APP_PREFS", MODE_PRIVATE).edit().putString("username", clientName).apply();
        Intent intent = new Intent(this, MainActivity.class);
        // deviceId -1 means no device was chosen, so MainActivity gets neither the id nor the name
        // extra.
        if (deviceId != -1) {
            intent.putExtra("SELECTED_DEVICE_ID", deviceId);
            intent.putExtra("SELECTED_DEVICE_NAME", deviceName);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
