/*
 * Binds a list of BacnetPoint objects to RecyclerView rows, each showing a title and subtitle, a
 * value with an optional unit, a room and visibility line and a tinted icon. The list is held by
 * reference and swapped as a whole through updateList, which redraws every row, and getItemCount
 * treats a null list as empty. A tap on a row hands the exact bound point to the
 * OnPointClickListener given at construction.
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

import java.util.List;

/** @noinspection ALL*/
public class AdminPointAdapter extends RecyclerView.Adapter<AdminPointAdapter.ViewHolder> {

    /**
     * Kept as the caller's reference, not copied; it may be null, and then the adapter shows no
     * rows.
     */
    private List<BacnetPoint> points;
    private OnPointClickListener listener;

    /**
     * Receives the same BacnetPoint instance that was bound to the tapped row.
     */
    public interface OnPointClickListener {
        void onPointClick(BacnetPoint point);
    }

    public AdminPointAdapter(List<BacnetPoint> points, OnPointClickListener listener) {
        this.points = points;
        this.listener = listener;
    }

    /**
     * notifyDataSetChanged makes RecyclerView rebind every visible row, because nothing here
     * tracks which items changed.
     */
    public void updateList(List<BacnetPoint> newPoints) {
        this.points = newPoints;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_admin_point, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position comes from RecyclerView and indexes the current list, so the list must not
        // shrink between updateList calls without notification.
        BacnetPoint p = points.get(position);

        // Obținem contextul pentru a putea folosi R.string
        Context context = holder.itemView.getContext();

        // --- LOGICA FALLBACK TITLU ---
        if (p.getDescription() != null && !p.getDescription().isEmpty() && !p.getDescription().equals("null")) {
            // A description counts only when it is non-null, non-empty and not the literal text
            // "null"; it then becomes the title and the name moves to the subtitle.
            holder.txtTitle.setText(p.getDescription());
            holder.txtSubtitle.setText(p.getName());
        } else {
            // Without a description the name is the title and the subtitle joins type and instance
            // with a space, e.g. type "AI" and instance 3 give "AI 3".
            holder.txtTitle.setText(p.getName());
            holder.txtSubtitle.setText(p.getType() + " " + p.getInstance());
        }

        // --- LOGICA AFISARE VALOARE + UNITATE ---
        String displayValue = p.getValue();
        // Daca avem unitate valida, o afisam
        if (p.getUnit() != null && !p.getUnit().trim().isEmpty() && !p.getUnit().equals("null")) {
            // A unit is appended after a space, e.g. value "21.5" with unit "°C" shows "21.5 °C";
            // a blank or "null" unit leaves the bare value.
            displayValue += " " + p.getUnit();
        }
        holder.txtValue.setText(displayValue);

        // --- STATUS VIZIBILITATE (TRADUS) ---
        boolean isVisible = p.isVisible();
        String statusText = isVisible ? context.getString(R.string.status_visible) : context.getString(R.string.status_hidden);

        // Formatare camera + status -> foloseste resource
        String displayRoom = (p.getRoomName() != null && !p.getRoomName().isEmpty())
                ? p.getRoomName() : context.getString(R.string.default_general);

        // room_status_format takes two arguments in order: the room name, or default_general when
        // it is null or empty, then the translated status.
        holder.txtRoom.setText(context.getString(R.string.room_status_format, displayRoom, statusText));

        // --- ICONITA VIZUALA (CULOARE) ---
        if (isVisible) {
            // Visible points get the green tint and a fully opaque title, while hidden ones get
            // grey and a 0.6 alpha title so they read as dimmed.
            holder.imgIcon.setColorFilter(Color.parseColor("#4CAF50")); // Verde Material
            holder.txtTitle.setAlpha(1.0f);
        } else {
            holder.imgIcon.setColorFilter(Color.parseColor("#BDBDBD")); // Gri Material
            holder.txtTitle.setAlpha(0.6f);
        }

        // Click pe item
        holder.itemView.setOnClickListener(v -> listener.onPointClick(p));
    }

    @Override
    public int getItemCount() {
        return points != null ? points.size() : 0;
    }

    /**
     * Looks up the row's child views once per inflated row, so rebinding never repeats
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle, txtSubtitle, txtValue, txtRoom;
        ImageView imgIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtSubtitle = itemView.findViewById(R.id.txtSubtitle);
            txtValue = itemView.findViewById(R.id.txtValue);
            txtRoom = itemView.findViewById(R.id.txtRoom);
            imgIcon = itemView.findViewById(R.id.imgIcon);
        }
    }
}
