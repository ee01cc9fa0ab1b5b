/*
 * Shows a device's weekly on/off schedule, lets the user edit one day at a time and sends the
 * whole week back to a backend. onCreate reads the device identity from the launching intent,
 * builds the backend URL and token, and starts loadSchedule. loadSchedule parses the server's JSON
 * into DaySchedule objects and swaps them into weekSchedule, which DayAdapter renders. Tapping a
 * day opens showEditDaySheet, which edits that day's events list in place. Done then calls
 * saveScheduleToServer, which posts every day in weekSchedule.
 */
package com.example.aplicatie;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleActivity extends AppCompatActivity {

    /**
     * Device identity taken from the launching intent; every read and write request sends these
     * values as device_id, port and inst.
     */
    private int deviceId, devicePort;
    private String scheduleInstance, deviceName;

    /**
     * Shared HTTP client; both the read and the write request are enqueued on it, so their
     * callbacks run off the UI thread.
     */
    private OkHttpClient client = ApiClient.getClient(this);
    private String baseUrl, token;
    private RecyclerView recyclerDays;
    private DayAdapter adapter;

    // Structura datelor
    private List<DaySchedule> weekSchedule = new ArrayList<>();

    /**
     * Time and action for the next event to add in the edit sheet, kept as fields so the picker
     * and toggle listeners can change them; "1" means on and "0" means off, matching the
     * normalized server values.
     */
    private String tempNewTime = "12:00";
    private String tempNewAction = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        // -1 is used when the intent carries no DEVICE_ID, and 47808 when it carries no PORT.
        deviceId = getIntent().getIntExtra("DEVICE_ID", -1);
        devicePort = getIntent().getIntExtra("PORT", 47808);
        scheduleInstance = getIntent().getStringExtra("INSTANCE");
        deviceName = getIntent().getStringExtra("NAME");

        SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        // If no backend URL is stored, baseUrl becomes just "/api", and the requests are built
        // from that.
        baseUrl = prefs.getString("backend_base_url", "") + "/api";
        token = SecureTokenManager.getToken(this);

        TextView txtTitle = findViewById(R.id.txtDeviceTitle);
        if (deviceName != null) txtTitle.setText(deviceName);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        recyclerDays = findViewById(R.id.recyclerDays);
        recyclerDays.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads weekSchedule directly, so it must be set before loadSchedule replaces
        // the list contents.
        adapter = new DayAdapter();
        recyclerDays.setAdapter(adapter);

        loadSchedule();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The token is read again on every resume, so requests made after returning to the screen
        // send the current stored value.
        token = SecureTokenManager.getToken(this);
    }

    private void loadSchedule() {
        // The three query parameters identify which schedule to read; the instance string is
        // appended as is.
        String url = baseUrl + "/device/schedule/read?device_id=" + deviceId + "&port=" + devicePort + "&inst=" + scheduleInstance;

        Request req = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + token)
                .get()
                .build();

        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Callbacks can arrive after the screen has closed; showing a Toast then is
                // skipped.
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(() -> Toast.makeText(ScheduleActivity.this, getString(R.string.error_connection), Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (isFinishing() || isDestroyed()) return;

                    // A failed status or empty body falls through to the finally block with no
                    // message and no change to the list.
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            String respBody = response.body().string();

                            // The server is expected to return an array of day objects, each with
                            // day_id, day_name and an events array of {time, val}.
                            JSONArray arr = new JSONArray(respBody);
                            List<DaySchedule> fetchedSchedule = new ArrayList<>();

                            // Folosire metoda helper sigura pentru traduceri
                            SharedPreferences sp = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
                            String savedLang = sp.getString("selected_language", "ro");
                            String[] localizedDays = getDaysByLanguage(savedLang);

                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject dayObj = arr.getJSONObject(i);
                                DaySchedule day = new DaySchedule();

                                int serverDayId = dayObj.getInt("day_id");
                                day.dayId = serverDayId;

                                // day_id is used as an index into the localized day names. With a
                                // seven-name array, day_id 0 takes the first name; day_id 7 or -1
                                // is out of range and uses the server's day_name instead.
                                if (serverDayId >= 0 && serverDayId < localizedDays.length) {
                                    day.dayName = localizedDays[serverDayId];
                                } else {
                                    day.dayName = dayObj.getString("day_name");
                                }

                                JSONArray eventsArr = dayObj.getJSONArray("events");
                                for (int j = 0; j < eventsArr.length(); j++) {
                                    JSONObject evtObj = eventsArr.getJSONObject(j);
                                    String valStr = evtObj.getString("val");
                                    // Any server value is reduced to "1" or "0": "true", "ON" and
                                    // "1" become "1"; "false", "2" and "" become "0".
                                    String normalized = (valStr.equalsIgnoreCase("true") || valStr.equals("1") || valStr.equalsIgnoreCase("on")) ? "1" : "0";
                                    day.events.add(new ScheduleEvent(evtObj.getString("time"), normalized));
                                }

                                // Each day's events are sorted before display so the rows and the
                                // first-three preview are in time order.
                                sortEvents(day.events);
                                fetchedSchedule.add(day);
                            }

                            // The list is replaced on the UI thread because the adapter reads
                            // weekSchedule while drawing; filling a separate list first means a
                            // parse error leaves the shown schedule untouched.
                            runOnUiThread(() -> {
                                if (isFinishing() || isDestroyed()) return;
                                weekSchedule.clear();
                                weekSchedule.addAll(fetchedSchedule);
                                adapter.notifyDataSetChanged();
                            });

                        } catch (Exception e) {
                            // A parse error is logged and told to the user. weekSchedule and the
                            // list on screen keep their previous contents.
                            e.printStackTrace();
                            runOnUiThread(() -> Toast.makeText(ScheduleActivity.this, getString(R.string.error_processing_response), Toast.LENGTH_SHORT).show());
                        }
                    }
                } finally {
                    // The response is closed in finally so it is released on every path, including
                    // the early return for a closing activity.
                    response.close();
                }
            }
        });
    }

    // METODA HELPER PENTRU LOCALIZARE FORTATA
    private String[] getDaysByLanguage(String langCode) {
        // A configuration context for the saved language code reads the day names in that language
        // without changing the activity's own locale. If anything throws, the names come from the
        // activity's current resources instead.
        try {
            Locale locale = new Locale(langCode);
            Configuration config = new Configuration();
            config.setLocale(locale);
            Context context = createConfigurationContext(config);
            return context.getResources().getStringArray(R.array.days_of_week);
        } catch (Exception e) {
            return getResources().getStringArray(R.array.days_of_week);
        }
    }

    /**
     * Builds the full week, not only the edited day, from weekSchedule, so the server receives
     * every day with its current events. The payload is {device_id, port, inst, schedule:[{day_id,
     * events:[{time, val}]}]}, with val as "1" or "0".
     */
    private void saveScheduleToServer() {
        try {
            JSONArray jsonArray = new JSONArray();
            for (DaySchedule day : weekSchedule) {
                JSONObject dayObj = new JSONObject();
                dayObj.put("day_id", day.dayId);
                JSONArray eventsArr = new JSONArray();
                for (ScheduleEvent evt : day.events) {
                    JSONObject evtObj = new JSONObject();
                    evtObj.put("time", evt.time);
                    evtObj.put("val", evt.value);
                    eventsArr.put(evtObj);
                }
                dayObj.put("events", eventsArr);
                jsonArray.put(dayObj);
            }

            JSONObject payload = new JSONObject();
            payload.put("device_id", deviceId);
            payload.put("port", devicePort);
            payload.put("inst", scheduleInstance);
            payload.put("schedule", jsonArray);

            // The body is sent with the application/json media type and the same bearer token as
            // the read request.
            RequestBody body = RequestBody.create(payload.toString(), MediaType.parse("application/json"));
            Request req = new Request.Builder()
                    .url(baseUrl + "/device/schedule/write")
                    .addHeader("Authorization", "Bearer " + token)
                    .post(body)
                    .build();

            // The saving Toast is shown on the calling (UI) thread before the request is queued;
            // the result is reported later by a second Toast.
            Toast.makeText(this, getString(R.string.status_saving), Toast.LENGTH_SHORT).show();

            client.newCall(req).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (isFinishing() || isDestroyed()) return;
                    runOnUiThread(() -> Toast.makeText(ScheduleActivity.this, getString(R.string.error_saving), Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (isFinishing() || isDestroyed()) return;
                        // Only the HTTP status decides success; the response body is not read.
                        boolean success = response.isSuccessful();

                        runOnUiThread(() -> {
                            if (isFinishing() || isDestroyed()) return;
                            if (success) {
                                Toast.makeText(ScheduleActivity.this, getString(R.string.msg_schedule_saved), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ScheduleActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } finally {
                        response.close();
                    }
                }
            });

        } catch (Exception e) {
            // A JSON building error is only logged, and no request is sent.
            e.printStackTrace();
        }
    }

    // --- POPUP EDITARE ---
    private void showEditDaySheet(DaySchedule day) {
        // The sheet is opened fully expanded so the add controls and the event list are visible
        // without dragging.
        BottomSheetDialog sheet = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_edit_day_sheet, null);
        sheet.setContentView(view);
        sheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        TextView txtTitle = view.findViewById(R.id.txtSheetTitle);
        TextView btnCancel = view.findViewById(R.id.btnCancelEdit);
        TextView btnDone = view.findViewById(R.id.btnDoneEdit);

        TextView txtTime = view.findViewById(R.id.txtNewTime);
        TextView btnOn = view.findViewById(R.id.btnToggleOn);
        TextView btnOff = view.findViewById(R.id.btnToggleOff);
        ImageView btnAdd = view.findViewById(R.id.btnAddEvent);
        View layoutDeleteTip = view.findViewById(R.id.layoutDeleteTip);

        RecyclerView recyclerEdit = view.findViewById(R.id.recyclerEditEvents);
        recyclerEdit.setLayoutManager(new LinearLayoutManager(this));

        txtTitle.setText(day.dayName);
        // The add controls reset to 12:00 and on each time a sheet opens, whatever was chosen in a
        // previous sheet.
        tempNewTime = "12:00"; tempNewAction = "1";
        txtTime.setText(tempNewTime);
        updateToggleUI(btnOn, btnOff, "1");

        // The swipe-to-delete hint is shown only while the day has at least one event.
        layoutDeleteTip.setVisibility(day.events.isEmpty() ? View.GONE : View.VISIBLE);

        // The adapter gets the same list object as day.events, so adds, swipe deletes and sorts
        // change the DaySchedule held in weekSchedule directly.
        EditEventsAdapter editAdapter = new EditEventsAdapter(day.events);
        recyclerEdit.setAdapter(editAdapter);

        // Swipe to Delete
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            // Returning false disables drag reordering; only left swipes are enabled.
            @Override public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) { return false; }
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                int pos = viewHolder.getAdapterPosition();
                // The event is removed from the shared list first, then the adapter is told about
                // that position so the row animates out.
                day.events.remove(pos);
                editAdapter.notifyItemRemoved(pos);
                if (day.events.isEmpty()) layoutDeleteTip.setVisibility(View.GONE);
            }
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    ColorDrawable background = new ColorDrawable(Color.RED);
                    // dX is negative during a left swipe, so right + dX is the left edge of a red
                    // area that widens as the row slides. For a 300 px wide row swiped by -100 the
                    // red area covers the last 100 px.
                    background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                    background.draw(c);
                    Drawable icon = ContextCompat.getDrawable(ScheduleActivity.this, R.drawable.ic_trash);
                    if (icon != null) {
                        icon.setTint(Color.WHITE);
                        // The icon is centred vertically and inset from the right edge by the same
                        // margin. For a 120 px row and a 48 px icon, margin is 36, so the icon
                        // spans top+36 to top+84 and ends 36 px before the right edge.
                        int margin = (itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
                        int iconTop = itemView.getTop() + margin;
                        int iconBottom = iconTop + icon.getIntrinsicHeight();
                        int iconLeft = itemView.getRight() - margin - icon.getIntrinsicWidth();
                        int iconRight = itemView.getRight() - margin;
                        icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
                        icon.draw(c);
                    }
                }
                // The default drawing runs after the background so the moving row is painted on
                // top of the red area.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        new ItemTouchHelper(simpleCallback).attachToRecyclerView(recyclerEdit);

        // Time Picker
        txtTime.setOnClickListener(v -> {
            // The picker opens on the current pending time; "12:00" splits into hour 12 and minute
            // 0.
            int h = Integer.parseInt(tempNewTime.split(":")[0]);
            int m = Integer.parseInt(tempNewTime.split(":")[1]);
            new TimePickerDialog(this, (picker, hourOfDay, minute) -> {
                // Zero padding with a fixed locale keeps the "HH:mm" form. For example, 7:05
                // becomes "07:05", so the equality check when adding and the string sort both work
                // on these times.
                tempNewTime = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
                txtTime.setText(tempNewTime);
            }, h, m, true).show();
        });

        View.OnClickListener toggleListener = v -> {
            // One listener serves both buttons; the clicked view's id decides between "1" and "0".
            tempNewAction = (v.getId() == R.id.btnToggleOn) ? "1" : "0";
            updateToggleUI(btnOn, btnOff, tempNewAction);
        };
        btnOn.setOnClickListener(toggleListener);
        btnOff.setOnClickListener(toggleListener);

        // Adaugare
        btnAdd.setOnClickListener(v -> {
            boolean exists = false;
            for (ScheduleEvent e : day.events) {
                // Adding at a time that already exists overwrites that event's action, so a day
                // never gets a second event at a picker-made time.
                if (e.time.equals(tempNewTime)) { e.value = tempNewAction; exists = true; break; }
            }
            if (!exists) day.events.add(new ScheduleEvent(tempNewTime, tempNewAction));

            sortEvents(day.events);
            // A full refresh is used because sorting can move the new or updated event to any
            // position.
            editAdapter.notifyDataSetChanged();
            layoutDeleteTip.setVisibility(View.VISIBLE);
            Toast.makeText(this, getString(R.string.msg_added), Toast.LENGTH_SHORT).show();
        });

        // Iesire si Salvare
        btnDone.setOnClickListener(v -> {
            // The main list is refreshed because the sheet edited the same DaySchedule objects the
            // day cards display.
            adapter.notifyDataSetChanged();
            saveScheduleToServer();
            sheet.dismiss();
        });

        // Refuz / Cancel
        btnCancel.setOnClickListener(v -> {
            sheet.dismiss();
        });

        sheet.show();
    }

    /**
     * Highlights the button for the given action ("1" means on) and clears the other one, using
     * the same colours as the event badges.
     */
    private void updateToggleUI(TextView btnOn, TextView btnOff, String action) {
        if (action.equals("1")) {
            btnOn.setTextColor(ContextCompat.getColor(this, R.color.status_on_text));
            btnOn.setBackgroundResource(R.drawable.bg_badge_on);
            btnOff.setTextColor(ContextCompat.getColor(this, R.color.text_secondary));
            btnOff.setBackgroundColor(Color.TRANSPARENT);
        } else {
            btnOff.setTextColor(ContextCompat.getColor(this, R.color.status_off_text));
            btnOff.setBackgroundResource(R.drawable.bg_badge_off);
            btnOn.setTextColor(ContextCompat.getColor(this, R.color.text_secondary));
            btnOn.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Lists all events of the day being edited; it holds the caller's list rather than a copy, so
     * it shows in-place changes after a notify call.
     */
    class EditEventsAdapter extends RecyclerView.Adapter<EditEventsAdapter.Holder> {
        List<ScheduleEvent> list;
        public EditEventsAdapter(List<ScheduleEvent> list) { this.list = list; }
        @NonNull @Override public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_row, parent, false);
            return new Holder(v);
        }
        @Override public void onBindViewHolder(@NonNull Holder holder, int position) {
            ScheduleEvent e = list.get(position);
            holder.txtTime.setText(e.time);

            // Any value other than "1" is shown with the off badge.
            boolean isOn = e.value.equals("1");
            holder.txtBadge.setText(getString(isOn ? R.string.status_on : R.string.status_off));

            if (isOn) {
                holder.txtBadge.setBackgroundResource(R.drawable.bg_badge_on);
                holder.txtBadge.setTextColor(ContextCompat.getColor(ScheduleActivity.this, R.color.status_on_text));
            } else {
                holder.txtBadge.setBackgroundResource(R.drawable.bg_badge_off);
                holder.txtBadge.setTextColor(ContextCompat.getColor(ScheduleActivity.this, R.color.status_off_text));
            }
        }

        @Override public int getItemCount() { return list.size(); }
        class Holder extends RecyclerView.ViewHolder {
            TextView txtTime, txtBadge;
            public Holder(View itemView) { super(itemView); txtTime = itemView.findViewById(R.id.txtTime); txtBadge = itemView.findViewById(R.id.txtActionBadge); }
        }
    }

    /**
     * Renders one card per entry in weekSchedule, with a coloured indicator, up to three event
     * rows and a count of the rest.
     */
    class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayHolder> {
        @NonNull @Override public DayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day_schedule, parent, false);
            return new DayHolder(v);
        }
        @Override public void onBindViewHolder(@NonNull DayHolder holder, int position) {
            DaySchedule day = weekSchedule.get(position);
            holder.txtName.setText(day.dayName);
            // Holders are recycled, so event rows added for an earlier day must be removed before
            // new ones are added.
            holder.eventsContainer.removeAllViews();

            if (day.events.isEmpty()) {
                holder.viewIndicator.setBackgroundColor(Color.parseColor("#E0E0E0")); // Gri
                holder.txtEmpty.setVisibility(View.VISIBLE);
                holder.txtMore.setVisibility(View.GONE);
            } else {
                holder.viewIndicator.setBackgroundColor(ContextCompat.getColor(ScheduleActivity.this, R.color.ios_teal)); // Teal
                holder.txtEmpty.setVisibility(View.GONE);

                // Only the first three events are inflated into the card. For a day with 5 events,
                // 3 rows are shown and the more text reports 2.
                int count = Math.min(day.events.size(), 3);
                for (int i = 0; i < count; i++) {
                    ScheduleEvent evt = day.events.get(i);
                    View row = LayoutInflater.from(ScheduleActivity.this).inflate(R.layout.item_event_row, holder.eventsContainer, false);
                    TextView tTime = row.findViewById(R.id.txtTime);
                    TextView tBadge = row.findViewById(R.id.txtActionBadge);

                    tTime.setText(evt.time);

                    boolean isOn = evt.value.equals("1");
                    tBadge.setText(getString(isOn ? R.string.status_on : R.string.status_off));

                    if (isOn) {
                        tBadge.setBackgroundResource(R.drawable.bg_badge_on);
                        tBadge.setTextColor(ContextCompat.getColor(ScheduleActivity.this, R.color.status_on_text));
                    } else {
                        tBadge.setBackgroundResource(R.drawable.bg_badge_off);
                        tBadge.setTextColor(ContextCompat.getColor(ScheduleActivity.this, R.color.status_off_text));
                    }
                    holder.eventsContainer.addView(row);
                }
                if (day.events.size() > 3) {
                    holder.txtMore.setVisibility(View.VISIBLE);
                    holder.txtMore.setText(getString(R.string.format_more_events, (day.events.size() - 3)));
                } else { holder.txtMore.setVisibility(View.GONE); }
            }
            // The click listener captures this day object, so the sheet edits that exact instance
            // inside weekSchedule.
            holder.itemView.setOnClickListener(v -> showEditDaySheet(day));
        }
        @Override public int getItemCount() { return weekSchedule.size(); }
        class DayHolder extends RecyclerView.ViewHolder {
            TextView txtName, txtMore, txtEmpty; LinearLayout eventsContainer; View viewIndicator;
            public DayHolder(View itemView) {
                super(itemView);
                txtName = itemView.findViewById(R.id.txtDayName);
                eventsContainer = itemView.findViewById(R.id.layoutEventsContainer);
                txtMore = itemView.findViewById(R.id.txtMoreEvents);
                txtEmpty = itemView.findViewById(R.id.txtEmptyState);
                viewIndicator = itemView.findViewById(R.id.viewIndicator);
            }
        }
    }

    /**
     * dayId is the server's day index and is sent back unchanged on save; dayName is only for
     * display.
     */
    class DaySchedule { int dayId; String dayName; List<ScheduleEvent> events = new ArrayList<>(); }
    /**
     * time is a "HH:mm" string and value is "1" for on or "0" for off. Both fields are changed in
     * place by the edit sheet.
     */
    class ScheduleEvent { String time; String value; public ScheduleEvent(String t, String v) { time=t; value=v; } }
    /**
     * Sorts by plain string comparison, which matches clock order for zero-padded "HH:mm" values.
     * For example, "09:30" sorts before "12:00".
     */
    private void sortEvents(List<ScheduleEvent> events) { Collections.sort(events, (e1, e2) -> e1.time.compareTo(e2.time)); }
}
