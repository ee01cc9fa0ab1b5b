/*
 * Shows Room cards in a RecyclerView and diffs list updates by room name, then by device count and
 * custom image URL. Each bound card gets its name, a device count text and a background image
 * loaded with Glide. That image is either the backend base URL from SharedPreferences joined with
 * the room's custom image path, or a bundled drawable picked by keywords in the room's name and
 * type. A click passes the adapter's current Room and the card's image view to the listener. The
 * context is captured when holders are created and reused for every bind.
 */
package com.example.aplicatie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class RoomAdapter extends ListAdapter<Room, RoomAdapter.ViewHolder> {

    public interface OnRoomClickListener {
        void onRoomClick(Room room, ImageView imageView);
    }

    private final OnRoomClickListener listener;
    /**
     * Taken from the parent in onCreateViewHolder; bind uses it for strings, preferences and
     * Glide.
     */
    private Context context;

    public RoomAdapter(OnRoomClickListener listener) {
        super(DIFF_CALLBACK);
        this.listener = listener;
    }

    private static final DiffUtil.ItemCallback<Room> DIFF_CALLBACK = new DiffUtil.ItemCallback<Room>() {
        @Override
        public boolean areItemsTheSame(@NonNull Room oldItem, @NonNull Room newItem) {
            // Identity is the name alone, so two rooms with the same name count as the same item.
            return oldItem.getName().equals(newItem.getName());
        }

        @Override
        public boolean areContentsTheSame(@NonNull Room oldItem, @NonNull Room newItem) {
            // Only device count and custom image URL are compared, so a changed device with the
            // same count, or a changed local image path, does not by itself cause a rebind.
            boolean devicesSame = oldItem.getDeviceCount() == newItem.getDeviceCount();
            String oldImg = oldItem.getCustomImageUrl();
            String newImg = newItem.getCustomImageUrl();
            // Null-aware equality: two nulls match, and null against a non-null URL differs.
            boolean imgSame = (oldImg == null && newImg == null) || (oldImg != null && oldImg.equals(newImg));
            return devicesSame && imgSame;
        }
    };

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_room_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Room room = getItem(position);
        holder.bind(room, listener, context);

        // Animatie: slide-up stagger la fiecare binding
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.stagger_slide_up);
        // Each position starts 50 ms after the previous one; position 10 and later wait 500 ms.
        anim.setStartOffset(Math.min(position, 10) * 50L);
        holder.itemView.startAnimation(anim);
    }

    /**
     * Inner rather than static, so the click handler can call the adapter's getItem.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtName, txtCount;
        ImageView imgBackground;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtRoomName);
            txtCount = itemView.findViewById(R.id.txtDeviceCount);
            imgBackground = itemView.findViewById(R.id.imgRoomBackground);
        }

        public void bind(Room room, OnRoomClickListener listener, Context context) {
            txtName.setText(room.getName());

            // Used when the formatted string lookup throws; for 3 devices it reads "3 Device-uri".
            String deviceText = room.getDeviceCount() + " Device-uri";
            try {
                deviceText = context.getString(R.string.device_count_format, room.getDeviceCount());
            } catch (Exception ignored) {}
            txtCount.setText(deviceText);

            // Base URL din SharedPreferences
            String baseUrl = context.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE)
                    .getString("backend_base_url", "");

            // Seteaza background in ImageView
            if (room.getCustomImageUrl() != null && !room.getCustomImageUrl().isEmpty()) {
                // The stored image value is treated as a path appended to the saved base URL.
                String fullUrl = baseUrl + room.getCustomImageUrl();
                // Memory and disk caching are both off, so each bind fetches the image again; the
                // image is sized to 800x600 and centre-cropped, with bg_general shown while
                // loading.
                Glide.with(context)
                        .load(fullUrl)
                        .override(800, 600)
                        .centerCrop()
                        .placeholder(R.drawable.bg_general)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imgBackground);
            } else {
                // Without a custom image, a bundled drawable is chosen from the name and type
                // keywords.
                int localRes = getRoomImageResource(room.getName(), room.getRoomType());
                Glide.with(context)
                        .load(localRes)
                        .centerCrop()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imgBackground);
            }

            // The click reports the adapter's current item at this holder's position, so a refresh
            // that does not rebind the card still opens the room as the list holds it now.
            itemView.setOnClickListener(v -> {
                // NO_POSITION means the holder has no current adapter position, and the click is
                // then ignored.
                int pos = getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) listener.onRoomClick(getItem(pos), imgBackground);
            });
        }
    }

    /**
     * Joins the name and the type with a space and lowercases the result. Checks run in order and
     * the first match wins; for example, "Living Parter" contains both "living" and "parter", but
     * gives bg_living because living is tested first. With no match the result is bg_general.
     */
    static int getRoomImageResource(String roomName, String roomType) {
        String text = (roomName + " " + (roomType != null ? roomType : "")).toLowerCase().trim();
        if (text.contains("alarm")) return R.drawable.bg_alarme;
        if (text.contains("orar") || text.contains("schedule")) return R.drawable.img_schedule;
        if (text.contains("living") || text.contains("sufragerie")) return R.drawable.bg_living;
        if (text.contains("parter")) return R.drawable.bg_parter;
        if (text.contains("dormitor") || text.contains("bedroom")) return R.drawable.bg_dormitor;
        if (text.contains("bucătărie") || text.contains("kitchen")) return R.drawable.bg_bucatarie;
        if (text.contains("baie") || text.contains("bath")) return R.drawable.bg_baie;
        if (text.contains("hol") || text.contains("corridor")) return R.drawable.bg_hol;
        if (text.contains("garaj")) return R.drawable.bg_garaj;
        if (text.contains("exterior") || text.contains("gradină") || text.contains("curte")) return R.drawable.bg_exterior;
        if (text.contains("tehnic") || text.contains("centrala") || text.contains("server")) return R.drawable.bg_tehnic;
        if (text.contains("etaj")) return R.drawable.bg_etaj;
        if (text.contains("mansardă")) return R.drawable.bg_mansarda;
        return R.drawable.bg_general;
    }
}
