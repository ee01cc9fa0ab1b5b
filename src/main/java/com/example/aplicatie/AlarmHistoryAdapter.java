/*
 * Shows alarm log entries in a RecyclerView, turning server timestamps into the phone's time zone
 * and styling each row as active (red) or resolved (green). Each timestamp goes through
 * formatLocalTime, which strips a 'Z' and fractional seconds, parses the rest as Bucharest wall
 * time and reformats it as day/month hour:minute. The list can be replaced as a whole with
 * updateList or extended with addItems, which appends to the current list object in place and
 * notifies only the new range. Both date formatters are static, so all adapter instances share
 * them.
 */
package com.example.aplicatie;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** @noinspection ALL*/
public class AlarmHistoryAdapter extends RecyclerView.Adapter<AlarmHistoryAdapter.ViewHolder> {

    /**
     * addItems calls addAll on this object, so the list passed in must be modifiable and non-null
     * before items are appended.
     */
    private List<AlarmLog> list;

    // 1. Parserul pentru datele de la server (fara milisecunde si fara fus orar)
    private static final SimpleDateFormat ISO_PARSER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    // 2. Formatorul pentru afisare in fusul orar al telefonului
    private static final SimpleDateFormat LOCAL_DISPLAY = new SimpleDateFormat("dd/MM HH:mm", Locale.getDefault());

    static {
        // Datele serverului sunt interpretate in ora Europe/Bucharest
        ISO_PARSER.setTimeZone(TimeZone.getTimeZone("Europe/Bucharest"));
        // Afisarea foloseste ora telefonului (System Time)
        LOCAL_DISPLAY.setTimeZone(TimeZone.getDefault());
    }

    public AlarmHistoryAdapter(List<AlarmLog> list) {
        this.list = list;
    }

    /**
     * Swaps the reference and rebinds everything; use addItems instead when only appending, to
     * keep the existing rows in place.
     */
    public void updateList(List<AlarmLog> newList) {
        this.list = newList;
        notifyDataSetChanged();
    }

    public void addItems(List<AlarmLog> newItems) {
        // The start position is read before addAll so the notified range begins at the first new
        // item, e.g. 20 existing and 10 new items give notifyItemRangeInserted(20, 10).
        int startPos = this.list.size();
        this.list.addAll(newItems);
        notifyItemRangeInserted(startPos, newItems.size());
    }

    // --- FUNCTIA DE CONVERSIE ---
    private String formatLocalTime(String isoTime) {
        // null, empty, "-" and "null" all collapse to "-", which onBindViewHolder then checks to
        // tell that an end time is missing.
        if (isoTime == null || isoTime.isEmpty() || isoTime.equals("-") || isoTime.equals("null")) {
            return "-";
        }

        // Curatam formatul ISO de 'Z' (UTC) si milisecunde (.012345)
        String cleanString = isoTime.replace("Z", "");
        // Every 'Z' is removed first, then everything from the first dot is cut, leaving the
        // seconds-precision text that the parser's pattern expects.
        int dotIndex = cleanString.indexOf('.');
        if (dotIndex != -1) {
            cleanString = cleanString.substring(0, dotIndex);
        }

        // Since any offset marker is dropped, the time is always read in ISO_PARSER's Bucharest
        // zone.
        try {
            // Parsam data in fusul orar Europe/Bucharest
            Date date = ISO_PARSER.parse(cleanString);
            if (date != null) {
                return LOCAL_DISPLAY.format(date);
            }
        } catch (ParseException e) {
            // Daca parsarea esueaza, returnam stringul original
        }
        // Parse failures and a null parse result both fall through to the untouched input, so the
        // raw server text is shown instead of a blank.
        return isoTime;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Context is needed only to load the translated badge and time strings.
        AlarmLog item = list.get(position);
        Context context = holder.itemView.getContext(); // Pentru traduceri

        holder.txtName.setText(item.getName());
        holder.txtRoom.setText(item.getRoom());

        // TRANSFORMAREA DATELOR
        String startLocal = formatLocalTime(item.getStartTime());
        // Both times are converted before branching, although the end time is shown only for
        // resolved alarms.
        String endLocal = formatLocalTime(item.getEndTime());

        // Active alarms show only the start, through the triggered_at format string, because they
        // have no end yet.
        if (item.isActive()) {
            // ALARMA ACTIVA (ROSU)
            holder.strip.setBackgroundColor(Color.parseColor("#D32F2F"));

            holder.badge.setText(context.getString(R.string.alarm_active));
            holder.badge.setBackgroundResource(R.drawable.bg_badge_red);

            holder.imgStatus.setImageResource(R.drawable.ic_notification_bell);
            holder.imgStatus.setColorFilter(Color.parseColor("#D32F2F"));

            holder.txtTime.setText(context.getString(R.string.triggered_at, startLocal));

        } else {
            // ALARMA REZOLVATA (VERDE)
            holder.strip.setBackgroundColor(Color.parseColor("#4CAF50"));

            holder.badge.setText(context.getString(R.string.alarm_resolved));
            holder.badge.setBackgroundResource(R.drawable.bg_badge_gray);

            holder.imgStatus.setImageResource(R.drawable.ic_check_circle);
            holder.imgStatus.setColorFilter(Color.parseColor("#4CAF50"));

            // Daca endLocal e "-" (lipseste), nu afisam sfarsitul
            String endText = endLocal.equals("-") ? "" : endLocal;
            // With a missing end the text keeps the dash and ends after it, so a resolved alarm
            // always shows its start.
            holder.txtTime.setText(startLocal + " — " + endText);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, though addItems would still fail on it.
        return list != null ? list.size() : 0;
    }

    /**
     * Maps the row layout's views to fields once per inflated row so binding does no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtName, txtRoom, txtTime, badge;
        View strip;
        ImageView imgStatus;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtDeviceName);
            txtRoom = itemView.findViewById(R.id.txtRoomName);
            txtTime = itemView.findViewById(R.id.txtTimeInfo);
            badge = itemView.findViewById(R.id.lblStatusBadge);
            strip = itemView.findViewById(R.id.viewStatusStrip);
            imgStatus = itemView.findViewById(R.id.imgStatusIcon);
        }
    }
}
