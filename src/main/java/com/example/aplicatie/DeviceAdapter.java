/*
 * Turns a list of BacnetPoint objects into a grouped RecyclerView list. updateList sorts the
 * points, splits them into groups, each under a header string, and puts a sort-button row first
 * when there is more than one group. displayList holds these mixed entries, and getItemViewType
 * tells them apart: the sort token, any other String as a header, or a point. Device rows turn raw
 * values into labels through the point's option pairs or an ON/OFF rule, choose an icon and colour
 * from alarm state, writability and control type, and on tap either open ScheduleActivity or pass
 * writable points to the listener. The context that the row bindings use is captured in
 * onCreateViewHolder.
 */
package com.example.aplicatie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_SORT_BUTTON = 2;

    /**
     * Entry that marks the sort row; getItemViewType tests for it before the header check because
     * it is itself a String.
     */
    private static final String SORT_BUTTON_TOKEN = "__SORT_BUTTON__";

    /**
     * Rows in display order: the optional sort token, then each group's name followed by that
     * group's points.
     */
    private final List<Object> displayList = new ArrayList<>();
    private final OnDeviceClickListener listener;
    /**
     * Set from the parent in onCreateViewHolder; row binding and click handling read it, so it is
     * only valid once a holder has been created.
     */
    private Context context;
    /**
     * May be null, in which case the sort row does nothing on tap.
     */
    private Runnable onSortGroupsClick;

    public interface OnDeviceClickListener {
        void onDeviceClick(BacnetPoint point);
    }

    public DeviceAdapter(List<BacnetPoint> rawList, OnDeviceClickListener listener) {
        this.listener = listener;
        updateList(rawList);
    }

    public void setOnSortGroupsClick(Runnable callback) {
        this.onSortGroupsClick = callback;
    }

    public void updateList(List<BacnetPoint> rawList) {
        displayList.clear();

        // Null or empty input leaves the list empty, with no sort row and no headers.
        if (rawList == null || rawList.isEmpty()) {
            notifyDataSetChanged();
            return;
        }

        // The number of distinct group names decides whether the sort row appears; with a single
        // group there is just one header and its points.
        Set<String> distinctGroups = new HashSet<>();
        for (BacnetPoint p : rawList) {
            distinctGroups.add(groupNameOf(p));
        }

        List<BacnetPoint> sorted = new ArrayList<>(rawList);
        // Keys in order are group sort order, group name ignoring case, point sort order, then
        // point name ignoring case. Example: groups "Lights" and "hvac" with equal group sort
        // order put hvac first, since h comes before l when case is ignored.
        Collections.sort(sorted, (a, b) -> {
            int ga = a.getGroupSortOrder();
            int gb = b.getGroupSortOrder();

            if (ga != gb) return Integer.compare(ga, gb);

            int gc = groupNameOf(a).compareToIgnoreCase(groupNameOf(b));
            if (gc != 0) return gc;

            int sa = a.getSortOrder();
            int sb = b.getSortOrder();
            if (sa != sb) return Integer.compare(sa, sb);

            return a.getName().compareToIgnoreCase(b.getName());
        });

        if (distinctGroups.size() > 1) {
            displayList.add(SORT_BUTTON_TOKEN);
        }

        // Keys are names in first-seen order, so points sharing a group name stay under one header
        // even if their group sort orders differ; the group takes the position of its first sorted
        // point.
        LinkedHashMap<String, List<BacnetPoint>> groups = new LinkedHashMap<>();

        for (BacnetPoint p : sorted) {
            String group = groupNameOf(p);

            if (!groups.containsKey(group)) {
                groups.put(group, new ArrayList<>());
            }

            groups.get(group).add(p);
        }

        for (Map.Entry<String, List<BacnetPoint>> entry : groups.entrySet()) {
            // The header string goes in right before its points, and that is what getItemViewType
            // relies on to label each position.
            displayList.add(entry.getKey());
            displayList.addAll(entry.getValue());
        }

        notifyDataSetChanged();
    }

    /**
     * Null or blank groups become "General" and names are trimmed, so " Lights" and "Lights" share
     * a header, but names that differ only in case stay separate.
     */
    static String groupNameOf(BacnetPoint p) {
        return (p.getDeviceGroup() == null || p.getDeviceGroup().trim().isEmpty())
                ? "General"
                : p.getDeviceGroup().trim();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = displayList.get(position);

        if (SORT_BUTTON_TOKEN.equals(item)) {
            return TYPE_SORT_BUTTON;
        }

        return (item instanceof String) ? TYPE_HEADER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stored for the row bindings; every holder is created with the same parent.
        context = parent.getContext();

        if (viewType == TYPE_SORT_BUTTON) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_sort_button, parent, false);
            return new SortButtonViewHolder(view);
        }

        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_group_header, parent, false);
            return new HeaderViewHolder(view);
        }

        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_device_row, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatching on the holder class matches the type that getItemViewType gave the same
        // position.
        if (holder instanceof SortButtonViewHolder) {
            ((SortButtonViewHolder) holder).bind(onSortGroupsClick);
        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind((String) displayList.get(position));
        } else {
            ((DeviceViewHolder) holder).bind((BacnetPoint) displayList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return displayList.size();
    }

    static class SortButtonViewHolder extends RecyclerView.ViewHolder {

        SortButtonViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Captures the callback given at bind time; a callback set later reaches this row only
         * when it is bound again.
         */
        void bind(Runnable onClick) {
            itemView.setOnClickListener(v -> {
                if (onClick != null) {
                    onClick.run();
                }
            });
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView txtHeader;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            txtHeader = itemView.findViewById(R.id.txtGroupHeader);
        }

        void bind(String title) {
            // Headers are shown in upper case, so groups whose names differ only in case look the
            // same on screen.
            txtHeader.setText(title.toUpperCase());
        }
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {

        TextView txtName;
        TextView txtValue;
        TextView txtUnit;
        ImageView imgIcon;

        DeviceViewHolder(@NonNull View itemView) {
            super(itemView);

            txtName = itemView.findViewById(R.id.txtDeviceName);
            txtValue = itemView.findViewById(R.id.txtDeviceValue);
            txtUnit = itemView.findViewById(R.id.txtDeviceUnit);
            imgIcon = itemView.findViewById(R.id.imgDeviceIcon);
        }

        void bind(BacnetPoint point) {
            // Uses the point's name when the description is null or empty.
            String desc = (point.getDescription() != null && !point.getDescription().isEmpty())
                    ? point.getDescription()
                    : point.getName();

            txtName.setText(desc);

            // A null value shows as "--".
            String rawValue = point.getValue() != null ? point.getValue().trim() : "--";
            String displayValue = rawValue;
            String lookup1 = rawValue;
            String lookup2 = rawValue;

            // lookup1 and lookup2 are other keys for the option pairs: words meaning on map to
            // "1", words meaning off to "0" or "2", and any other value is looked up as itself.
            if (rawValue.equalsIgnoreCase("ON")
                    || rawValue.equalsIgnoreCase("active")
                    || rawValue.equalsIgnoreCase("true")) {
                lookup1 = "1";
            } else if (rawValue.equalsIgnoreCase("OFF")
                    || rawValue.equalsIgnoreCase("inactive")
                    || rawValue.equalsIgnoreCase("false")) {
                lookup1 = "0";
                lookup2 = "2";
            }

            if (point.getOptionsJson() != null && !point.getOptionsJson().isEmpty()) {
                // The options text is read as comma-separated key:value pairs, not parsed as JSON;
                // a pair whose split gives other than two parts is skipped. Example: value
                // "inactive" with "1:Open,2:Closed" matches key "2" through lookup2 and shows
                // "Closed".
                String[] options = point.getOptionsJson().split(",");

                for (String s : options) {
                    String[] parts = s.split(":");

                    if (parts.length == 2) {
                        String key = parts[0].trim();

                        // The first matching pair wins; the ".0" form lets key "1" match a raw
                        // value "1.0".
                        if (key.equalsIgnoreCase(lookup1)
                                || key.equalsIgnoreCase(lookup2)
                                || (key + ".0").equalsIgnoreCase(lookup1)
                                || key.equalsIgnoreCase(rawValue)) {

                            displayValue = parts[1].trim();
                            break;
                        }
                    }
                }

            } else if (point.getType().toLowerCase().contains("binary")
                    || "switch".equals(point.getControlType())) {

                // When there are no options, binary types and switch controls show ON for ON, 1,
                // true or active, and OFF for anything else, including "--".
                boolean isOn =
                        rawValue.equalsIgnoreCase("ON")
                                || rawValue.equals("1")
                                || rawValue.equalsIgnoreCase("true")
                                || rawValue.equalsIgnoreCase("active");

                displayValue = isOn ? "ON" : "OFF";
            }

            txtValue.setText(displayValue);
            txtUnit.setText(point.getUnit() != null ? point.getUnit() : "");

            // One colour tints both the value text and the icon, so the two always match.
            int smartColor = getSmartColor(point);
            int smartIcon = getSmartIcon(point);

            txtValue.setTextColor(smartColor);
            imgIcon.setColorFilter(smartColor);
            imgIcon.setImageResource(smartIcon);

            itemView.setOnClickListener(v -> {
                // Schedule points open ScheduleActivity whether or not they are writable; the
                // device id comes from preferences and is -1 when none was saved.
                if (isSchedulePoint(point)) {
                    int deviceId = context
                            .getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE)
                            .getInt("SELECTED_DEVICE_ID", -1);

                    Intent intent = new Intent(context, ScheduleActivity.class);
                    intent.putExtra("DEVICE_ID", deviceId);
                    intent.putExtra("PORT", point.getPort());
                    intent.putExtra("INSTANCE", point.getInstance());
                    intent.putExtra("NAME", desc);

                    context.startActivity(intent);

                } else {
                    // A notify type of 0 counts as an alarm; alarm, sensor and non-writable points
                    // only show the read-only toast.
                    boolean isAlarm = point.getNotifyType() == 0;
                    boolean isSensor = "sensor".equalsIgnoreCase(point.getControlType());

                    if (point.isWritable() && !isAlarm && !isSensor) {
                        listener.onDeviceClick(point);
                    } else {
                        Toast.makeText(
                                context,
                                context.getString(R.string.read_only_alert),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                }
            });
        }

        private boolean isSchedulePoint(BacnetPoint p) {
            // The type is matched ignoring case, but the control type must be exactly "schedule".
            if (p.getType().toLowerCase().contains("schedule")) return true;
            if ("schedule".equals(p.getControlType())) return true;
            return "Orare".equalsIgnoreCase(p.getRoomType());
        }

        private int getSmartIcon(BacnetPoint p) {
            String name = p.getName().toLowerCase();
            String room = p.getRoomName() != null ? p.getRoomName().toLowerCase() : "";
            String cType = p.getControlType() != null ? p.getControlType().toLowerCase() : "";

            // The alarm test comes first, so an alarm point gets this icon even when it is
            // writable or a switch.
            if (p.isAlarmActive()
                    || room.contains("alarm")
                    || name.contains("alarm")
                    || name.contains("siren")) {
                return R.drawable.ic_alarm_light;
            }

            if (!p.isWritable() || cType.equals("sensor")) {
                return R.drawable.ic_eye;
            }

            if (cType.equals("switch")) return R.drawable.ic_toggle_on;
            if (cType.equals("mode_custom")) return R.drawable.ic_mode_list;

            // Because the read-only test runs earlier, a non-writable point named with "temp" gets
            // the eye icon, not the thermostat.
            if (cType.equals("thermostat") || name.contains("temp"))
                return R.drawable.ic_thermostat;

            if (cType.equals("schedule")) return R.drawable.ic_calendar_clock;

            return R.drawable.ic_sliders;
        }

        /**
         * Same order as getSmartIcon except that thermostat or "temp" is tested before
         * mode_custom, so a mode_custom point whose name contains "temp" gets the thermostat
         * colour but the mode-list icon.
         */
        private int getSmartColor(BacnetPoint p) {
            String name = p.getName().toLowerCase();
            String room = p.getRoomName() != null ? p.getRoomName().toLowerCase() : "";
            String cType = p.getControlType() != null ? p.getControlType().toLowerCase() : "";

            if (p.isAlarmActive()
                    || room.contains("alarm")
                    || name.contains("alarm")
                    || name.contains("siren")) {
                return ContextCompat.getColor(context, R.color.ios_red);
            }

            if (!p.isWritable() || cType.equals("sensor")) {
                return ContextCompat.getColor(context, R.color.ios_blue);
            }

            if (cType.equals("switch")) {
                return Color.parseColor("#4CAF50");
            }

            if (cType.equals("thermostat") || name.contains("temp")) {
                return Color.parseColor("#FF7043");
            }

            if (cType.equals("mode_custom")) {
                return ContextCompat.getColor(context, R.color.ios_indigo);
            }

            if (cType.equals("schedule")) {
                return ContextCompat.getColor(context, R.color.ios_purple);
            }

            return ContextCompat.getColor(context, R.color.ios_teal);
        }
    }
}
