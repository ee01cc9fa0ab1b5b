/*
 * Shows the user's trusted devices as reported by the backend and lets the user revoke one. Every
 * ten seconds it also checks the session and logs out on a 401. onCreate wires the views, reads
 * stored settings, fetches once and starts polling. onResume and onPause start and stop a
 * self-reposting runnable on a main-thread Handler. OkHttp callbacks run off the UI thread and
 * pass their results back through runOnUiThread, where deviceList is replaced for the inner
 * adapter to read. A revoke goes through a confirmation dialog, a POST and a refetch, and can end
 * in forceLogout when the current device is revoked.
 */
package com.example.aplicatie;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectedDevicesActivity extends AppCompatActivity {

    /**
     * The delay between polls. The first poll fires one full interval after startPolling, which is
     * why onCreate also fetches immediately.
     */
    private static final long POLL_MS = 10_000L;
    /**
     * SimpleDateFormat holds mutable state, and these static instances are shared. They are used
     * only inside formatLocalTime, which is called from onBindViewHolder.
     */
    private static final SimpleDateFormat ISO_PARSER_MS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    private static final SimpleDateFormat ISO_PARSER;

    static {
        // The quoted 'Z' is matched as plain text, not as a zone, so the parser itself must be set
        // to UTC for the stored instant to be correct.
        ISO_PARSER_MS.setTimeZone(TimeZone.getTimeZone("UTC"));
        ISO_PARSER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        ISO_PARSER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * The display locale and the zone set below are read once, at class load, so a device locale
     * or zone change afterwards is not picked up while the process lives.
     */
    private static final SimpleDateFormat LOCAL_DISPLAY = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());

    static {
        LOCAL_DISPLAY.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Converts a UTC timestamp to local display text. It tries the pattern with milliseconds
     * first, then the one without. Input with fractional seconds matches the first; input without
     * them fails the first and matches the second; anything else, such as an offset like +02:00,
     * comes back unchanged. Null, empty or the text null gives a dash, since a JSON null read with
     * optString arrives as the string null.
     */
    private String formatLocalTime(String isoUtc) {
        if (isoUtc == null || isoUtc.isEmpty() || isoUtc.equals("null")) return "—";
        Date date = null;
        try {
            date = ISO_PARSER_MS.parse(isoUtc);
        } catch (ParseException ignored) {
        }
        if (date == null) {
            try {
                date = ISO_PARSER.parse(isoUtc);
            } catch (ParseException ignored) {
            }
        }
        // Falling back to the raw string keeps unexpected formats visible instead of blank.
        return date != null ? LOCAL_DISPLAY.format(date) : isoUtc;
    }

    private RecyclerView recyclerView;
    private TextView txtDeviceCount;
    private View layoutEmptyState;
    private SwipeRefreshLayout swipeRefresh;

    private OkHttpClient client;
    private String baseApiUrl;
    private String jwtToken;
    /**
     * An empty string means no push token is known yet; the session check then leaves out the
     * X-FCM-Token header.
     */
    private String currentFcmToken = "";

    /**
     * Written only inside runOnUiThread blocks, where it is cleared and refilled in one step. The
     * adapter reads it by index.
     */
    private final List<JSONObject> deviceList = new ArrayList<>();
    private DevicesAdapter adapter;

    private final Handler pollingHandler = new Handler(Looper.getMainLooper());
    /**
     * Keeps startPolling from queuing a second chain of runnables. It is read and written on the
     * main thread.
     */
    private boolean pollingActive = false;

    /**
     * Each run does a session check and a device fetch, then posts itself again. Once the flag is
     * false, a run does nothing and breaks the chain.
     */
    private final Runnable sessionCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (!pollingActive) return;
            checkSessionValid();
            fetchDevices();
            pollingHandler.postDelayed(this, POLL_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connected_devices);

        View btnBack = findViewById(R.id.btnBack);
        if (btnBack != null) btnBack.setOnClickListener(v -> finish());

        recyclerView = findViewById(R.id.recyclerDevices);
        txtDeviceCount = findViewById(R.id.txtDeviceCount);
        layoutEmptyState = findViewById(R.id.layoutEmptyState);
        swipeRefresh = findViewById(R.id.swipeRefreshDevices);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DevicesAdapter();
        recyclerView.setAdapter(adapter);

        client = ApiClient.getClient(this);

        // The via_linked check runs after the views and the HTTP client are set up, but before any
        // request is made, so a denied user never triggers a network call.
        SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        boolean isViaLinked = prefs.getBoolean("via_linked", false);

        if (isViaLinked) {
            Toast.makeText(this, getString(R.string.access_denied), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // With no stored base URL this becomes just /api.
        baseApiUrl = prefs.getString("backend_base_url", "") + "/api";
        jwtToken = SecureTokenManager.getToken(this);

        currentFcmToken = prefs.getString("fcm_token", "");
        if (currentFcmToken.isEmpty()) {
            // The token arrives asynchronously. Until it does, session checks go out without the
            // FCM header. Once stored, later session checks include it.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
                if (token != null && !token.isEmpty()) {
                    currentFcmToken = token;
                    prefs.edit().putString("fcm_token", token).apply();
                    adapter.notifyDataSetChanged();
                }
            });
        }

        if (swipeRefresh != null) {
            // A pull-to-refresh runs the same two calls as a poll tick. The spinner is cleared by
            // the fetch callbacks.
            swipeRefresh.setOnRefreshListener(() -> {
                fetchDevices();
                checkSessionValid();
            });
        }

        fetchDevices();
        startPolling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The token is read again in case it changed while the screen was paused. startPolling
        // after onCreate's own call is a no-op thanks to the flag.
        jwtToken = SecureTokenManager.getToken(this);
        startPolling();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPolling();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A second stop after onPause is harmless: it clears the flag and removes nothing.
        stopPolling();
    }

    private void startPolling() {
        if (pollingActive) return;
        pollingActive = true;
        // The runnable is posted with a delay rather than run at once, so resuming does not double
        // the fetch that onCreate has just done.
        pollingHandler.postDelayed(sessionCheckRunnable, POLL_MS);
    }

    private void stopPolling() {
        pollingActive = false;
        pollingHandler.removeCallbacks(sessionCheckRunnable);
    }

    /**
     * Asks the backend whether the session is still valid. It does nothing without a token. Only a
     * 401 forces a logout; network failures and every other status code are ignored.
     */
    private void checkSessionValid() {
        if (jwtToken == null) return;
        Request.Builder builder = new Request.Builder()
                .url(baseApiUrl + "/auth/check-session")
                .addHeader("Authorization", "Bearer " + jwtToken)
                .addHeader("X-Device-UUID", DeviceUuidManager.getOrCreate(this))
                .get();
        if (!currentFcmToken.isEmpty()) {
            builder.addHeader("X-FCM-Token", currentFcmToken);
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) { /* eșec evantual la rețea nu declanșează logout forțat */ }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                // Only the status code is needed, so the response is closed before any UI work is
                // scheduled.
                response.close();
                if (code == 401) {
                    runOnUiThread(() -> forceLogout());
                }
            }
        });
    }

    /**
     * Loads the device list, which must be a JSON array. On success it replaces deviceList and
     * refreshes the views. A 403 shows access denied and closes the screen. Any other status, a
     * network error or a parse error only stops the refresh spinner.
     */
    private void fetchDevices() {
        Request req = new Request.Builder()
                .url(baseApiUrl + "/auth/trusted-devices")
                .addHeader("Authorization", "Bearer " + jwtToken)
                .get().build();

        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Callbacks can arrive after the activity is closing, so UI work is skipped then.
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(() -> {
                    if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (isFinishing() || isDestroyed()) return;
                    if (response.isSuccessful() && response.body() != null) {
                        String body = response.body().string();
                        // The body is parsed on the callback thread into a temporary list. Only
                        // the swap into deviceList happens on the UI thread.
                        JSONArray arr = new JSONArray(body);
                        List<JSONObject> tempList = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {
                            tempList.add(arr.getJSONObject(i));
                        }
                        runOnUiThread(() -> {
                            deviceList.clear();
                            deviceList.addAll(tempList);
                            adapter.notifyDataSetChanged();
                            updateUI();
                            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                        });
                    } else if (response.code() == 403) {
                        runOnUiThread(() -> {
                            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                            Toast.makeText(ConnectedDevicesActivity.this, getString(R.string.access_denied), Toast.LENGTH_SHORT).show();
                            finish();
                        });
                    } else {
                        runOnUiThread(() -> {
                            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                        });
                    }
                } catch (Exception e) {
                    runOnUiThread(() -> {
                        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                    });
                } finally {
                    // Also runs on the early return above, so the response is closed on every
                    // path.
                    response.close();
                }
            }
        });
    }

    /**
     * Shows the count with the lowercased screen title. For example, three devices give 3 followed
     * by that word. It also swaps the list and the empty state, so a count of zero hides the
     * RecyclerView.
     */
    private void updateUI() {
        int count = deviceList.size();
        if (txtDeviceCount != null) {
            txtDeviceCount.setText(count + " " + getString(R.string.menu_connected_devices).toLowerCase());
        }
        if (layoutEmptyState != null) {
            layoutEmptyState.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Asks for confirmation, with different text when revoking this device. The request starts
     * only from the positive button; cancel does nothing.
     */
    private void revokeDevice(String deviceUuid, int position, boolean isCurrentDevice) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.title_revoke_device))
                .setMessage(isCurrentDevice
                        ? getString(R.string.confirm_revoke_self)
                        : getString(R.string.confirm_revoke_device))
                .setPositiveButton(getString(R.string.btn_disconnect), (dialog, which) -> {
                    // The spinner is turned on here and turned off by the performRevoke callbacks.
                    if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
                    performRevoke(deviceUuid, position, isCurrentDevice);
                })
                .setNegativeButton(getString(R.string.btn_cancel), null)
                .show();
    }

    /**
     * Posts {"device_uuid": ...} to the revoke endpoint. On success it refetches the list and
     * shows a message, and it logs out if the server asks and the revoked device is this one.
     */
    private void performRevoke(String deviceUuid, int position, boolean isCurrentDevice) {
        JSONObject json = new JSONObject();
        try {
            json.put("device_uuid", deviceUuid);
        } catch (Exception e) {
            return;
        }

        RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json; charset=utf-8"));
        Request req = new Request.Builder()
                .url(baseApiUrl + "/auth/revoke-trusted-device")
                .addHeader("Authorization", "Bearer " + jwtToken)
                .post(body).build();

        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(() -> {
                    if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                    Toast.makeText(ConnectedDevicesActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Read before the body is consumed, because the UI step below needs it after the
                // response is closed.
                boolean success = response.isSuccessful();
                boolean shouldLogout = false;
                try {
                    ResponseBody respBody = response.body();
                    if (success && respBody != null) {
                        String bodyStr = respBody.string();
                        try {
                            JSONObject jObj = new JSONObject(bodyStr);
                            // A missing field, or a body that is not JSON, leaves this false.
                            shouldLogout = jObj.optBoolean("force_logout", false);
                        } catch (Exception ignored) {
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
                // Both conditions must hold. Revoking another device with force_logout true, or
                // this device with it false, keeps the user logged in.
                final boolean logoutAfter = shouldLogout && isCurrentDevice;
                runOnUiThread(() -> {
                    // Checked on the UI thread because the activity may have closed while the
                    // request was in flight.
                    if (isFinishing() || isDestroyed()) return;
                    if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                    if (success) {
                        // The refetch is started even when forceLogout follows; it is then dropped
                        // by the finishing checks in fetchDevices.
                        fetchDevices();
                        String msg = isCurrentDevice
                                ? getString(R.string.msg_session_revoked_self)
                                : getString(R.string.msg_session_revoked);
                        Toast.makeText(ConnectedDevicesActivity.this, msg, Toast.LENGTH_SHORT).show();
                        if (logoutAfter) {
                            forceLogout();
                        }
                    } else {
                        Toast.makeText(ConnectedDevicesActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Stops polling first so no further session checks fire, then clears the stored tokens. The
     * flags start LoginActivity in a fresh task, so Back cannot return to this screen.
     */
    private void forceLogout() {
        stopPolling();
        SecureTokenManager.clearAllTokens(this);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Reads deviceList directly, so notifyDataSetChanged must follow every change to that list.
     */
    private class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_connected_device, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            JSONObject dev = deviceList.get(position);

            // Each field falls back to a default when missing. A missing device_type counts as
            // web.
            String name = dev.optString("device_name", ConnectedDevicesActivity.this.getString(R.string.device_unknown));
            String rawDate = dev.optString("last_used_at", "");
            String uuid = dev.optString("device_uuid", "");
            String type = dev.optString("device_type", "web");
            String platform = dev.optString("platform", "");
            String location = dev.optString("location", "Locație Necunoscută");
            String ipStr = dev.optString("ip_address", "");

            // The server's own local-network label is swapped for the localized string.
            if ("Rețea Locală".equals(location)) {
                location = ConnectedDevicesActivity.this.getString(R.string.local_network);
            }

            // Marks the row for this install by comparing its UUID with the one DeviceUuidManager
            // returns; that row gets the badge and the self-revoke wording.
            String myHardwareUuid = DeviceUuidManager.getOrCreate(ConnectedDevicesActivity.this);
            boolean isMe = uuid.equals(myHardwareUuid);

            holder.imgIcon.setImageResource(type.equals("mobile") ? R.drawable.ic_phone : R.drawable.ic_globe);
            holder.txtName.setText(name);
            holder.txtDate.setText(ConnectedDevicesActivity.this.formatLocalTime(rawDate));

            if (holder.txtDeviceLocation != null) {
                holder.txtDeviceLocation.setText(location);
            }
            if (holder.txtDeviceIp != null) {
                holder.txtDeviceIp.setText(ipStr);
            }
            // Mobile rows are shown as iOS if platform is ios in any case, or if the name contains
            // iphone, ipad or ios. For example, mobile with an empty platform and the name iPad
            // Pro shows as iOS. Other mobile rows show as Android, and every non-mobile row as
            // web.
            if (holder.txtDeviceType != null) {
                if (type.equals("mobile")) {
                    if ("ios".equalsIgnoreCase(platform)) {
                        holder.txtDeviceType.setText(ConnectedDevicesActivity.this.getString(R.string.device_type_ios));
                    } else {
                        String lowerName = name.toLowerCase();
                        if (lowerName.contains("iphone") || lowerName.contains("ipad") || lowerName.contains("ios")) {
                            holder.txtDeviceType.setText(ConnectedDevicesActivity.this.getString(R.string.device_type_ios));
                        } else {
                            holder.txtDeviceType.setText(ConnectedDevicesActivity.this.getString(R.string.device_type_android));
                        }
                    }
                } else {
                    holder.txtDeviceType.setText(ConnectedDevicesActivity.this.getString(R.string.device_type_web));
                }
            }

            if (holder.badgeCurrentDevice != null) {
                holder.badgeCurrentDevice.setVisibility(isMe ? View.VISIBLE : View.GONE);
            }

            holder.btnRevoke.setText(ConnectedDevicesActivity.this.getString(isMe ? R.string.btn_revoke_self : R.string.btn_revoke_device));

            // The position is read at click time rather than captured at bind, so it reflects
            // where the row is when tapped.
            holder.btnRevoke.setOnClickListener(v -> revokeDevice(uuid, holder.getAdapterPosition(), isMe));
        }

        @Override
        public int getItemCount() {
            return deviceList.size();
        }

        /**
         * Location, IP, type and badge views may be null when the layout lacks them, and
         * onBindViewHolder checks for that. Name, date, icon and button are used without a check.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView txtName, txtDate, txtDeviceType, txtDeviceLocation, txtDeviceIp;
            ImageView imgIcon;
            MaterialButton btnRevoke;
            View badgeCurrentDevice;

            ViewHolder(View v) {
                super(v);
                txtName = v.findViewById(R.id.txtDeviceName);
                txtDate = v.findViewById(R.id.txtDeviceDate);
                txtDeviceType = v.findViewById(R.id.txtDeviceType);
                txtDeviceLocation = v.findViewById(R.id.txtDeviceLocation);
                txtDeviceIp = v.findViewById(R.id.txtDeviceIp);
                imgIcon = v.findViewById(R.id.imgDeviceIcon);
                btnRevoke = v.findViewById(R.id.btnRevoke);
                badgeCurrentDevice = v.findViewById(R.id.badgeCurrentDevice);
            }
        }
    }
}
