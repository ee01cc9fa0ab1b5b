/*
 * Shows one room passed as a Serializable extra: a header image, the point list, a bottom sheet
 * for writing a point's value and a dialog for reordering the point groups. Group order is stored
 * per room name as a JSON array and turned into each point's groupSortOrder; this is reapplied
 * after every save. In the control sheet each binder keeps the shared pendingValue field current.
 * The save button sends whatever it holds and, on success, replaces the point's value with the
 * server's answer.
 */
package com.example.aplicatie;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detaliul unei camere: punctele grupate (DeviceAdapter), foaia de control pentru punctele
 * scriibile (POST /api/device/write) și ordinea grupurilor, păstrată în APP_PREFS per cameră.
 */
public class RoomDetailActivity extends AppCompatActivity {

    private static final String PREFS_NAME = "APP_PREFS";
    /**
     * Suffixed with the room name, so two rooms with the same name share one saved group order.
     */
    private static final String KEY_GROUP_ORDER = "group_order_";

    private Room room;
    private DeviceAdapter adapter;
    private String baseUrl;

    /** The value the control sheet will send; set by the sheet's controls. */
    private String pendingValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_detail);

        // Without the room nothing can be shown, so the screen closes before any view is bound.
        room = (Room) getIntent().getSerializableExtra("ROOM_DATA");
        if (room == null) { finish(); return; }
        // Used both as prefix of a custom header image path and for the write endpoint; it
        // defaults to an empty string.
        baseUrl = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("backend_base_url", "");

        Toolbar toolbar = findViewById(R.id.toolbar);
        // supportFinishAfterTransition plays a pending shared-element return transition, if any,
        // before finishing.
        toolbar.setNavigationOnClickListener(v -> supportFinishAfterTransition());

        ((TextView) findViewById(R.id.txtRoomTitle)).setText(room.getName());
        ((TextView) findViewById(R.id.txtHeaderCount))
                .setText(getString(R.string.device_count_format, room.getDeviceCount()));

        // Aceeași imagine ca pe cardul camerei din dashboard
        ImageView header = findViewById(R.id.imgHeaderBackground);
        String custom = room.getCustomImageUrl();
        // Either a String URL or a drawable resource id, both of which Glide's load accepts; e.g.
        // a custom path "/img/a.jpg" loads baseUrl + "/img/a.jpg".
        Object image = (custom != null && !custom.isEmpty())
                ? baseUrl + custom
                : RoomAdapter.getRoomImageResource(room.getName(), room.getRoomType());
        Glide.with(this).load(image).centerCrop().placeholder(R.drawable.bg_general).into(header);

        // Applied before the adapter is built, so the points already carry their groupSortOrder
        // when the list first binds them.
        applySavedGroupOrder();
        RecyclerView recycler = findViewById(R.id.recyclerDevices);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // A tap on a point opens the control sheet for it; the adapter's sort action opens the
        // group order dialog.
        adapter = new DeviceAdapter(room.getDevices(), this::showControlSheet);
        adapter.setOnSortGroupsClick(this::showGroupSortDialog);
        recycler.setAdapter(adapter);
    }

    // ── Ordinea grupurilor ───────────────────────────────────────────────────

    private List<String> loadGroupOrder() {
        List<String> order = new ArrayList<>();
        String saved = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .getString(KEY_GROUP_ORDER + room.getName(), null);
        // No saved order yields an empty list, which gives every group index 0 in
        // applySavedGroupOrder.
        if (saved == null) return order;
        // A corrupt saved value is ignored; the list keeps whatever entries were read before the
        // failure, possibly none.
        try {
            JSONArray arr = new JSONArray(saved);
            for (int i = 0; i < arr.length(); i++) order.add(arr.getString(i));
        } catch (Exception ignored) {}
        return order;
    }

    /** Groups missing from the saved order come after the saved ones. */
    private void applySavedGroupOrder() {
        List<String> order = loadGroupOrder();
        for (BacnetPoint p : room.getDevices()) {
            // E.g. saved order ["Lights","HVAC"]: a Lights point gets 0, an HVAC point 1, and a
            // point of an unsaved group such as "Sensors" gets 2.
            int idx = order.indexOf(DeviceAdapter.groupNameOf(p));
            p.setGroupSortOrder(idx >= 0 ? idx : order.size());
        }
    }

    /** The room's groups in the order the list shows them. */
    private List<String> currentGroups() {
        // Sorted on a copy so the room's own point list keeps its order.
        List<BacnetPoint> sorted = new ArrayList<>(room.getDevices());
        // Ties on groupSortOrder, which all unsaved groups share, are broken by group name
        // ignoring case, so "alarms" comes before "Pumps".
        Collections.sort(sorted, (a, b) -> a.getGroupSortOrder() != b.getGroupSortOrder()
                ? Integer.compare(a.getGroupSortOrder(), b.getGroupSortOrder())
                : DeviceAdapter.groupNameOf(a).compareToIgnoreCase(DeviceAdapter.groupNameOf(b)));
        List<String> groups = new ArrayList<>();
        for (BacnetPoint p : sorted) {
            String g = DeviceAdapter.groupNameOf(p);
            // Keeps each group's first appearance only; the sort has already put the points of one
            // group next to each other.
            if (!groups.contains(g)) groups.add(g);
        }
        return groups;
    }

    private void showGroupSortDialog() {
        // This one list is shared by the sort adapter, the drag callback and the save button, so
        // drags edit in place exactly what gets saved; cancelling simply drops it.
        List<String> groups = currentGroups();
        View view = getLayoutInflater().inflate(R.layout.dialog_group_sort, null);
        RecyclerView list = view.findViewById(R.id.recyclerGroupSort);
        list.setLayoutManager(new LinearLayoutManager(this));
        GroupSortAdapter sortAdapter = new GroupSortAdapter(groups);
        list.setAdapter(sortAdapter);

        // Drag directions only; 0 for swipe directions disables swiping, so onSwiped is never
        // reached.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder from,
                                  @NonNull RecyclerView.ViewHolder to) {
                // Each onMove swaps the two positions it is given; dragging row 0 down past rows 1
                // and 2 gives the swaps 0,1 then 1,2, which moves that group to the end.
                int a = from.getAdapterPosition(), b = to.getAdapterPosition();
                Collections.swap(groups, a, b);
                sortAdapter.notifyItemMoved(a, b);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {}
        }).attachToRecyclerView(list);

        new AlertDialog.Builder(this)
                .setTitle(R.string.group_sort_title)
                .setView(view)
                .setPositiveButton(R.string.btn_save, (d, w) -> {
                    // The whole list is saved, including groups that had no saved position before,
                    // so the next load knows all of them.
                    getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                            .putString(KEY_GROUP_ORDER + room.getName(), new JSONArray(groups).toString())
                            .apply();
                    // Reapplies the saved order to the points and hands the list to the adapter
                    // again so it redraws in the new order.
                    applySavedGroupOrder();
                    adapter.updateList(room.getDevices());
                    Toast.makeText(this, getString(R.string.group_order_saved), Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    /**
     * Only displays the list it was given; the drag callback changes that same list and notifies
     * this adapter.
     */
    private static class GroupSortAdapter extends RecyclerView.Adapter<GroupSortAdapter.Holder> {
        private final List<String> groups;

        GroupSortAdapter(List<String> groups) { this.groups = groups; }

        @NonNull @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_group_sort, parent, false));
        }

        @Override public void onBindViewHolder(@NonNull Holder holder, int position) {
            holder.txtGroupName.setText(groups.get(position));
        }

        @Override public int getItemCount() { return groups.size(); }

        static class Holder extends RecyclerView.ViewHolder {
            final TextView txtGroupName;
            Holder(View v) { super(v); txtGroupName = v.findViewById(R.id.txtGroupName); }
        }
    }

    // ── Foaia de control ─────────────────────────────────────────────────────

    private void showControlSheet(BacnetPoint point) {
        BottomSheetDialog sheet = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_control, null);
        sheet.setContentView(view);

        // The title prefers a non-empty description and falls back to the point name.
        String label = point.getDescription() != null && !point.getDescription().isEmpty()
                ? point.getDescription() : point.getName();
        ((TextView) view.findViewById(R.id.sheetTitle)).setText(label);
        ((TextView) view.findViewById(R.id.sheetSubtitle)).setText(point.getDeviceGroup());

        // A null control type becomes the empty string, which the switch sends to the default
        // case, the simple slider.
        String type = point.getControlType() != null ? point.getControlType() : "";
        // Starts from the point's current value; each binder below may normalise it, e.g. a switch
        // turns "on" into "1".
        pendingValue = point.getValue();
        switch (type) {
            case "switch":     bindSwitch(view, point); break;
            case "setpoint":   bindSlider(view, point); break;
            case "thermostat": bindThermostat(view, point); break;
            case "mode_custom": bindModes(view, point); break;
            default:           bindSimpleSlider(view, point); break;
        }

        // pendingValue is read when Save is tapped, not when the sheet is built, so the last
        // control change is what gets sent.
        view.findViewById(R.id.btnSaveControl).setOnClickListener(v -> writeValue(point, pendingValue, sheet));
        sheet.show();
    }

    private static boolean isOn(String value) {
        // Accepts "1" exactly and "on", "true" and "active" in any case; null and anything else,
        // such as "0" or "off", count as off.
        return value != null && (value.equals("1") || value.equalsIgnoreCase("on")
                || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("active"));
    }

    private void bindSwitch(View view, BacnetPoint point) {
        view.findViewById(R.id.layoutSwitch).setVisibility(View.VISIBLE);
        View toggle = view.findViewById(R.id.cardSwitchToggle);
        TextView status = view.findViewById(R.id.txtSwitchStatus);
        // Normalised so the switch only ever sends "1" or "0", even when the point reported
        // "true".
        pendingValue = isOn(point.getValue()) ? "1" : "0";
        Runnable render = () -> {
            boolean on = "1".equals(pendingValue);
            status.setText(on ? R.string.status_on : R.string.status_off);
            toggle.setBackgroundResource(on ? R.drawable.bg_badge_on : R.drawable.bg_badge_off);
        };
        render.run();
        toggle.setOnClickListener(v -> {
            pendingValue = "1".equals(pendingValue) ? "0" : "1";
            render.run();
        });
    }

    private static double parse(String value, double fallback) {
        // Any failure, including a null value, returns the fallback, e.g. parse("abc", 16) gives
        // 16.
        try { return Double.parseDouble(value); } catch (Exception e) { return fallback; }
    }

    private static String format(double v) {
        // Whole numbers drop the decimal part and others keep one decimal, with a dot whatever the
        // device locale: 22.0 gives "22", 22.5 gives "22.5".
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.US, "%.1f", v);
    }

    /** A seek bar over min..max in whole steps; its position sets pendingValue and the label. */
    private void bindSeek(SeekBar seek, TextView valueLabel, BacnetPoint point) {
        // A step of zero or less would break the divisions below, so it is taken as 1.
        double min = point.getMinVal(), step = point.getStepVal() > 0 ? point.getStepVal() : 1;
        // Number of whole steps in the range, e.g. min 16, max 30, step 0.5 gives 28; a max below
        // min gives a negative count, which the next line clamps to 0.
        int steps = (int) Math.round((point.getMaxVal() - min) / step);
        seek.setMax(Math.max(steps, 0));
        // The value is clamped into min..max and an unparsable one becomes min; e.g. 22 in the
        // range above gives progress 12, and an off-grid 22.2 also rounds to 12.
        double current = Math.max(min, Math.min(point.getMaxVal(), parse(point.getValue(), min)));
        seek.setProgress((int) Math.round((current - min) / step));
        SeekBar.OnSeekBarChangeListener l = new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                // Maps a position back to a value: progress 12 gives 16 + 12 * 0.5 = 22, formatted
                // as "22".
                pendingValue = format(min + progress * step);
                valueLabel.setText(pendingValue);
            }
            @Override public void onStartTrackingTouch(SeekBar s) {}
            @Override public void onStopTrackingTouch(SeekBar s) {}
        };
        seek.setOnSeekBarChangeListener(l);
        // setProgress ran before the listener was attached, so it is invoked once by hand to fill
        // the label and pendingValue from the starting position.
        l.onProgressChanged(seek, seek.getProgress(), false);
    }

    private void bindSlider(View view, BacnetPoint point) {
        view.findViewById(R.id.layoutSlider).setVisibility(View.VISIBLE);
        SeekBar seek = view.findViewById(R.id.seekBarControl);
        bindSeek(seek, view.findViewById(R.id.lblSliderValue), point);
        ((TextView) view.findViewById(R.id.lblSliderUnit)).setText(point.getUnit());
        ((TextView) view.findViewById(R.id.txtMinVal)).setText(format(point.getMinVal()));
        ((TextView) view.findViewById(R.id.txtMaxVal)).setText(format(point.getMaxVal()));
        // SeekBar keeps progress within 0..max, and each change reaches the listener above, which
        // updates pendingValue and the label.
        view.findViewById(R.id.btnMinus).setOnClickListener(v -> seek.setProgress(seek.getProgress() - 1));
        view.findViewById(R.id.btnPlus).setOnClickListener(v -> seek.setProgress(seek.getProgress() + 1));
    }

    private void bindSimpleSlider(View view, BacnetPoint point) {
        view.findViewById(R.id.layoutSliderSimple).setVisibility(View.VISIBLE);
        bindSeek(view.findViewById(R.id.seekBarSimple), view.findViewById(R.id.lblSimpleValue), point);
    }

    private void bindThermostat(View view, BacnetPoint point) {
        view.findViewById(R.id.layoutThermostat).setVisibility(View.VISIBLE);
        CircularThermostatView dial = view.findViewById(R.id.circularThermostat);
        TextView value = view.findViewById(R.id.lblThermoValue);
        ((TextView) view.findViewById(R.id.lblThermoUnit)).setText(point.getUnit());
        double min = point.getMinVal(), max = point.getMaxVal();
        double step = point.getStepVal() > 0 ? point.getStepVal() : 1;
        dial.setRange((float) min, (float) max);
        // A one-element array so the lambdas below can change the current value.
        double[] current = {Math.max(min, Math.min(max, parse(point.getValue(), min)))};
        Runnable render = () -> {
            pendingValue = format(current[0]);
            value.setText(pendingValue);
            dial.setValue((float) current[0]);
        };
        render.run();
        // Dial values are taken as given, while the buttons move by one step and stop at min or
        // max; e.g. 21 with step 0.5 and plus gives 21.5.
        dial.setOnValueChangedListener(v -> { current[0] = v; render.run(); });
        view.findViewById(R.id.btnThermoMinus).setOnClickListener(v -> {
            current[0] = Math.max(min, current[0] - step); render.run();
        });
        view.findViewById(R.id.btnThermoPlus).setOnClickListener(v -> {
            current[0] = Math.min(max, current[0] + step); render.run();
        });
    }

    /** One row per "key:label" of options_json; the row of the current value is checked. */
    private void bindModes(View view, BacnetPoint point) {
        view.findViewById(R.id.layoutModeCustom).setVisibility(View.VISIBLE);
        LinearLayout container = view.findViewById(R.id.containerModes);
        List<View> checks = new ArrayList<>();
        String options = point.getOptionsJson() != null ? point.getOptionsJson() : "";
        // E.g. "0:Auto,1:Manual" gives rows Auto and Manual with keys 0 and 1; an entry without
        // exactly one colon, such as "2" or "a:b:c", is skipped, and an empty string yields no
        // rows.
        for (String option : options.split(",")) {
            String[] parts = option.split(":");
            if (parts.length != 2) continue;
            String key = parts[0].trim();
            View row = getLayoutInflater().inflate(R.layout.item_mode_row, container, false);
            ((TextView) row.findViewById(R.id.txtModeLabel)).setText(parts[1].trim());
            View check = row.findViewById(R.id.imgModeCheck);
            // The key is kept in the check mark's tag so a tap can find which mark to show among
            // all rows.
            check.setTag(key);
            checks.add(check);
            row.setOnClickListener(v -> {
                pendingValue = key;
                // Tapping a row selects its key and shows only its own check mark.
                for (View c : checks) c.setVisibility(key.equals(c.getTag()) ? View.VISIBLE : View.INVISIBLE);
            });
            container.addView(row);
        }
        // At first only a row whose key equals the current value is checked; if none matches, no
        // row is, and saving without a choice sends the current value back.
        for (View c : checks) {
            c.setVisibility(c.getTag().equals(pendingValue) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void writeValue(BacnetPoint point, String value, BottomSheetDialog sheet) {
        JSONObject json = new JSONObject();
        try {
            // A point id that is not an integer makes this return before any request, leaving the
            // sheet open with no message.
            json.put("point_id", Integer.parseInt(point.getId()));
            json.put("value", value);
        } catch (Exception e) { return; }

        Request request = new Request.Builder()
                .url(baseUrl + "/api/device/write")
                .addHeader("Authorization", "Bearer " + SecureTokenManager.getToken(this))
                .post(RequestBody.create(json.toString(), MediaType.parse("application/json; charset=utf-8")))
                .build();

        ApiClient.getClient(this).newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(() -> Toast.makeText(RoomDetailActivity.this,
                        getString(R.string.error_network), Toast.LENGTH_SHORT).show());
            }

            @Override public void onResponse(Call call, Response response) {
                try {
                    // Drops the result if the activity is going away; the finally block still
                    // closes the response.
                    if (isFinishing() || isDestroyed()) return;
                    boolean ok = response.isSuccessful();
                    int code = response.code();
                    // The value the server reports back takes precedence over the one sent; a
                    // success without a "value" field keeps the sent value, and a body that is not
                    // JSON ends in the catch below.
                    String stored = value;
                    if (ok && response.body() != null) {
                        stored = new JSONObject(response.body().string()).optString("value", value);
                    }
                    final String shown = stored;
                    runOnUiThread(() -> {
                        if (ok) {
                            point.setValue(shown);
                            adapter.notifyDataSetChanged();
                            // Only a successful write updates the point, refreshes the list and
                            // closes the sheet.
                            sheet.dismiss();
                            Toast.makeText(RoomDetailActivity.this, getString(R.string.save_success),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // On failure the sheet stays open with the HTTP code shown, so the
                            // user can retry.
                            Toast.makeText(RoomDetailActivity.this,
                                    getString(R.string.error_save_code, String.valueOf(code)),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(() -> Toast.makeText(RoomDetailActivity.this,
                            getString(R.string.error_processing_response), Toast.LENGTH_SHORT).show());
                } finally {
                    response.close();
                }
            }
        });
    }
}
