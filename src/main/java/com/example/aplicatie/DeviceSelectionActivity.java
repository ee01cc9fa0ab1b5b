/*
 * Lists the user's devices as cards. On a tap it saves the chosen device's id and name in
 * APP_PREFS and restarts MainActivity with that id. The list arrives either from the caller or
 * from a background request. Both paths end in showDevices, which fills the shared devices list
 * that the inner adapter reads by position.
 */
package com.example.aplicatie;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Alegerea locației. The list comes as the "DEVICES_LIST" extra, or, without it (menu item
 * "Locație"), from GET /api/device/list with the stored JWT.
 */
public class DeviceSelectionActivity extends AppCompatActivity {

    private static final String PREFS_NAME = "APP_PREFS";

    private final List<UserDeviceItem> devices = new ArrayList<>();
    private DeviceCardAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_selection);

        RecyclerView recycler = findViewById(R.id.recyclerDevices);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DeviceCardAdapter();
        recycler.setAdapter(adapter);

        // Unchecked cast: the extra is taken to be an ArrayList of UserDeviceItem; a missing extra
        // gives null and falls back to the network fetch.
        ArrayList<UserDeviceItem> given =
                (ArrayList<UserDeviceItem>) getIntent().getSerializableExtra("DEVICES_LIST");
        if (given != null) showDevices(given);
        else fetchDevices();
    }

    private void fetchDevices() {
        // Unlike AppLockActivity there is no fallback URL here; the stored value is used as it is.
        String base = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("backend_base_url", "");
        Request request = new Request.Builder()
                .url(base + "/api/device/list")
                .addHeader("Authorization", "Bearer " + SecureTokenManager.getToken(this))
                .get().build();

        // OkHttp runs these callbacks off the main thread, so every view or Toast change is posted
        // with runOnUiThread.
        ApiClient.getClient(this).newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                // Results arriving after the activity is finishing or destroyed are dropped.
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(() -> Toast.makeText(DeviceSelectionActivity.this,
                        getString(R.string.error_network), Toast.LENGTH_SHORT).show());
            }

            @Override public void onResponse(Call call, Response response) {
                try {
                    if (isFinishing() || isDestroyed()) return;
                    List<UserDeviceItem> loaded = new ArrayList<>();
                    // A non-success status or a missing body leaves loaded empty, which
                    // showDevices turns into the no-devices toast instead of an error.
                    if (response.isSuccessful() && response.body() != null) {
                        JSONArray arr = new JSONArray(response.body().string());
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.getJSONObject(i);
                            // id is required: an entry without it throws, the catch shows the
                            // processing error and none of the entries are shown; name and ip
                            // default to empty strings.
                            loaded.add(new UserDeviceItem(o.getInt("id"), o.optString("name", ""),
                                    o.optString("ip", "")));
                        }
                    }
                    runOnUiThread(() -> showDevices(loaded));
                } catch (Exception e) {
                    runOnUiThread(() -> Toast.makeText(DeviceSelectionActivity.this,
                            getString(R.string.error_processing_response), Toast.LENGTH_SHORT).show());
                } finally {
                    // Runs on every path, including the early return, so the response is always
                    // closed.
                    response.close();
                }
            }
        });
    }

    private void showDevices(List<UserDeviceItem> list) {
        // Replaces the contents instead of appending, so a repeated load cannot duplicate cards.
        devices.clear();
        devices.addAll(list);
        adapter.notifyDataSetChanged();
        if (devices.isEmpty()) {
            Toast.makeText(this, getString(R.string.no_devices_found), Toast.LENGTH_LONG).show();
        }
    }

    private void selectDevice(UserDeviceItem device) {
        SharedPreferences.Editor edit = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
        // apply writes in the background; the id also travels in the Intent below.
        edit.putInt("SELECTED_DEVICE_ID", device.getId())
            .putString("SELECTED_DEVICE_NAME", device.getName())
            .apply();

        Intent main = new Intent(this, MainActivity.class);
        main.putExtra("SELECTED_DEVICE_ID", device.getId());
        // New-task plus clear-task removes this screen and everything beneath it, so the new
        // MainActivity is the only activity left in the task.
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(main);
        finish();
    }

    /**
     * Non-static so it can read the activity's devices list and call selectDevice directly.
     */
    private class DeviceCardAdapter extends RecyclerView.Adapter<DeviceCardAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_device_card, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            UserDeviceItem device = devices.get(position);
            holder.txtName.setText(device.getName());
            holder.txtIp.setText(device.getIp());
            holder.itemView.setOnClickListener(v -> selectDevice(device));
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView txtName, txtIp;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                txtName = itemView.findViewById(R.id.txtDeviceName);
                txtIp = itemView.findViewById(R.id.txtDeviceIp);
            }
        }
    }
}
