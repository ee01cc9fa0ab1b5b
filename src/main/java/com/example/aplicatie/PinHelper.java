/*
 * Handles PIN setup, PIN login and PIN removal against the backend, and keeps a local cache of the
 * PIN's SHA-256 hex hash plus an enabled flag. Local storage prefers EncryptedSharedPreferences
 * ("pin_prefs") and falls back to the plain "pin_prefs_plain" file when the encrypted store
 * throws. setupPin and removePin send a JWT and change the cache only after an HTTP 200. verifyPin
 * first accepts a match against the cached hash while a JWT is stored; otherwise it sends the PIN
 * with the refresh token and saves the returned session. Network outcomes reach PinCallback on the
 * main thread through a Handler.
 */
package com.example.aplicatie;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * PinHelper — logica PIN.
 *
 * PIN-ul se setează, se verifică și se șterge pe backend; local se păstrează
 * doar hash-ul SHA-256 al PIN-ului și starea pin_enabled (cache offline).
 */
public class PinHelper {

    private static final String TAG            = "PinHelper";
    private static final String SECURE_PREFS   = "pin_prefs";
    /**
     * Written only when the secure write fails, and read only after a secure read throws.
     */
    private static final String PLAIN_PREFS    = "pin_prefs_plain"; // fallback necriptat
    private static final String KEY_ENABLED    = "pin_enabled";
    private static final String KEY_PIN_HASH   = "pin_hash";

    // ── Stare PIN local (offline check) ──────────────────────────────────────

    /**
     * Verifică dacă PIN-ul este activat local (offline cache).
     */
    public static boolean isPinEnabled(Context ctx) {
        // If the encrypted store opens, its answer is final, even when it is false. The plain file
        // is read only when opening or reading throws, and a further failure reports false.
        try {
            SharedPreferences sp = getSecurePrefs(ctx);
            return sp.getBoolean(KEY_ENABLED, false);
        } catch (Exception e) {
            try {
                return ctx.getSharedPreferences(PLAIN_PREFS, Context.MODE_PRIVATE)
                          .getBoolean(KEY_ENABLED, false);
            } catch (Exception ignored) { return false; }
        }
    }

    /** Cache local hash-ul PIN-ului pentru verificare offline (necriptat doar dacă stocarea securizată lipsește). */
    private static void savePinLocally(Context ctx, String pin) {
        // The hash is computed before either store is tried, so both paths write the same value.
        String hash = sha256(pin);
        try {
            getSecurePrefs(ctx).edit()
                               .putString(KEY_PIN_HASH, hash)
                               .putBoolean(KEY_ENABLED, true)
                               .apply();
            // The early return leaves the plain file untouched after a successful secure write.
            return;
        } catch (Exception e) {
            Log.w(TAG, "secure savePin failed: " + e.getMessage());
        }
        try {
            ctx.getSharedPreferences(PLAIN_PREFS, Context.MODE_PRIVATE)
               .edit().putString(KEY_PIN_HASH, hash).putBoolean(KEY_ENABLED, true).apply();
        } catch (Exception ignored) {}
    }

    public static boolean verifyPinLocally(Context ctx, String pin) {
        String stored = null;
        try {
            // Same order as isPinEnabled: the plain file is consulted only if the secure read
            // throws.
            stored = getSecurePrefs(ctx).getString(KEY_PIN_HASH, null);
        } catch (Exception e) {
            try {
                stored = ctx.getSharedPreferences(PLAIN_PREFS, Context.MODE_PRIVATE)
                             .getString(KEY_PIN_HASH, null);
            } catch (Exception ignored) {}
        }
        // With no stored hash every PIN fails. This also covers a cache written while sha256
        // failed, since that stored "".
        if (stored == null || stored.isEmpty()) return false;
        return sha256(pin).equals(stored);
    }

    /** Șterge PIN-ul local (offline cache). NU afectează backend-ul. */
    private static void clearPinLocally(Context ctx) {
        try {
            // Unlike saving, both stores are cleared every time, so a hash left in the plain file
            // by an earlier fallback does not survive.
            getSecurePrefs(ctx).edit().remove(KEY_PIN_HASH).putBoolean(KEY_ENABLED, false).apply();
        } catch (Exception e) {
            Log.w(TAG, "secure clearPin failed: " + e.getMessage());
        }
        try {
            ctx.getSharedPreferences(PLAIN_PREFS, Context.MODE_PRIVATE)
               .edit().remove(KEY_PIN_HASH).putBoolean(KEY_ENABLED, false).apply();
        } catch (Exception ignored) {}
    }

    // ── API calls ─────────────────────────────────────────────────────────────

    public interface PinCallback {
        /**
         * Network outcomes arrive on the main thread; verifyPin's immediate outcomes (offline
         * match, missing refresh token) run on the caller's thread.
         */
        void onSuccess();
        void onFailure(String errorMessage);
    }

    /**
     * Setează PIN-ul pe backend şi salvează local hash-ul pentru verificare offline.
     *
     * Backend: POST /api/auth/pin-set
     * Header: Authorization: Bearer {jwt}
     * Body:   { "pin": "...", "device_uuid": "..." }
     */
    public static void setupPin(Context ctx, String pin, String jwt, String backendBase,
                                PinCallback cb) {
        String deviceUuid = DeviceUuidManager.getOrCreate(ctx);
        try {
            JSONObject body = new JSONObject();
            body.put("pin", pin);
            body.put("device_uuid", deviceUuid);

            Request req = new Request.Builder()
                    .url(backendBase + "/api/auth/pin-set")
                    .addHeader("Authorization", "Bearer " + jwt)
                    .post(RequestBody.create(body.toString(),
                            MediaType.parse("application/json")))
                    .build();

            // OkHttp callbacks run on a background thread; each result is reposted to the main
            // looper before prefs or cb are touched.
            ApiClient.getClient(ctx).newCall(req).enqueue(new Callback() {
                @Override public void onFailure(@NonNull Call c, @NonNull IOException e) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        cb.onFailure(ctx.getString(R.string.error_network));
                    });
                }
                @Override public void onResponse(@NonNull Call c, @NonNull Response resp) {
                    // Only the status code is needed, so the response is closed right away.
                    int code = resp.code();
                    resp.close();
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // Only exactly 200 counts as success; any other status, including other
                        // 2xx codes, reports a network error and leaves the cache untouched.
                        if (code == 200) {
                            // Cache hash pentru offline check + dezactivează biometria
                            savePinLocally(ctx, pin);
                            // Setting a PIN through this path also turns biometric login off.
                            BiometricHelper.setBiometricEnabled(ctx, false);
                            cb.onSuccess();
                        } else {
                            cb.onFailure(ctx.getString(R.string.error_network));
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Reached if building the JSON or the request throws, e.g. when OkHttp rejects
            // backendBase as an invalid URL.
            new Handler(Looper.getMainLooper()).post(() ->
                    cb.onFailure(ctx.getString(R.string.error_internal)));
        }
    }

    /**
     * Autentifică userul cu PIN.
     * Dacă există JWT și PIN-ul se potrivește cu hash-ul local, reușește fără backend;
     * altfel backend-ul verifică PIN-ul şi returnează un JWT nou.
     *
     * Backend: POST /api/auth/pin-login
     * Body:   { "pin": "...", "refresh_token": "...", "device_uuid": "..." }
     */
    public static void verifyPin(Context ctx, String pin, String backendBase,
                                 PinCallback cb) {
        // APP_PREFS is fetched up front because the network callback writes the new session into
        // it.
        SharedPreferences prefs = ctx.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);

        // Dacă există JWT și PIN-ul se potrivește local, nu e nevoie de backend
        String jwt = SecureTokenManager.getToken(ctx);
        // Offline path: succeeds without a request only when a non-empty JWT is stored and the PIN
        // hash matches; the callback runs synchronously.
        if (jwt != null && !jwt.isEmpty() && verifyPinLocally(ctx, pin)) {
            cb.onSuccess();
            return;
        }

        // Altfel trimitem PIN + refresh token pentru re-autentificare
        String refreshToken = SecureTokenManager.getRefreshToken(ctx);
        // Without a refresh token nothing is sent, and the session-expired message is returned at
        // once.
        if (refreshToken.isEmpty()) {
            cb.onFailure(ctx.getString(R.string.biometric_session_expired));
            return;
        }
        String deviceUuid = DeviceUuidManager.getOrCreate(ctx);
        try {
            JSONObject body = new JSONObject();
            body.put("pin", pin);
            body.put("refresh_token", refreshToken);
            body.put("device_uuid", deviceUuid);

            Request req = new Request.Builder()
                    .url(backendBase + "/api/auth/pin-login")
                    .post(RequestBody.create(body.toString(),
                            MediaType.parse("application/json")))
                    .build();

            ApiClient.getClient(ctx).newCall(req).enqueue(new Callback() {
                @Override public void onFailure(@NonNull Call c, @NonNull IOException e) {
                    new Handler(Looper.getMainLooper()).post(() ->
                            cb.onFailure(ctx.getString(R.string.error_network)));
                }
                @Override public void onResponse(@NonNull Call c, @NonNull Response resp)
                        throws IOException {
                    int code = resp.code();
                    String bodyStr;
                    try {
                        // The body is read on the background thread before closing; a missing body
                        // becomes "{}" so the JSON parse below still succeeds.
                        bodyStr = resp.body() != null ? resp.body().string() : "{}";
                    } catch (IOException e) {
                        resp.close();
                        // A body read error is routed through the same network-failure path as a
                        // failed call.
                        onFailure(c, e);
                        return;
                    }
                    resp.close();
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            JSONObject json = new JSONObject(bodyStr);
                            if (code == 200) {
                                // Caching the hash on 200 lets the next login with a stored JWT
                                // skip the backend.
                                savePinLocally(ctx, pin);
                                saveLoginData(ctx, prefs, json);
                                cb.onSuccess();
                            } else if (code == 401 || code == 403) {
                                // 401 and 403 are both treated as an expired session. The cached
                                // hash is dropped, so later attempts cannot pass offline.
                                clearPinLocally(ctx); // invalid → șterge cache local
                                cb.onFailure(ctx.getString(R.string.biometric_session_expired));
                            } else {
                                // Any other status is reported as a wrong PIN.
                                cb.onFailure(ctx.getString(R.string.pin_wrong));
                            }
                        } catch (Exception e) {
                            // Also catches a non-JSON body on any status. On 200 nothing is saved
                            // in that case, and on 401/403 the cache is not cleared.
                            cb.onFailure(ctx.getString(R.string.biometric_response_error));
                        }
                    });
                }
            });
        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(() ->
                    cb.onFailure(ctx.getString(R.string.error_internal)));
        }
    }

    /**
     * Șterge PIN-ul de pe backend şi local.
     *
     * Backend: DELETE /api/auth/pin-remove
     * Header: Authorization: Bearer {jwt}
     */
    public static void removePin(Context ctx, String jwt, String backendBase,
                                 PinCallback cb) {
        String deviceUuid = DeviceUuidManager.getOrCreate(ctx);
        try {
            JSONObject body = new JSONObject();
            body.put("device_uuid", deviceUuid);

            // The DELETE request carries a JSON body holding the device UUID.
            Request req = new Request.Builder()
                    .url(backendBase + "/api/auth/pin-remove")
                    .addHeader("Authorization", "Bearer " + jwt)
                    .delete(RequestBody.create(body.toString(),
                            MediaType.parse("application/json")))
                    .build();

            ApiClient.getClient(ctx).newCall(req).enqueue(new Callback() {
                @Override public void onFailure(@NonNull Call c, @NonNull IOException e) {
                    new Handler(Looper.getMainLooper()).post(() ->
                            cb.onFailure(ctx.getString(R.string.error_network)));
                }
                @Override public void onResponse(@NonNull Call c, @NonNull Response resp) {
                    int code = resp.code();
                    resp.close();
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (code == 200) {
                            // The local cache is cleared only after the backend answers 200; on
                            // failure the local PIN stays active.
                            clearPinLocally(ctx);
                            cb.onSuccess();
                        } else {
                            cb.onFailure(ctx.getString(R.string.error_network));
                        }
                    });
                }
            });
        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(() ->
                    cb.onFailure(ctx.getString(R.string.error_internal)));
        }
    }

    /**
     * Șterge PIN-ul local (cache offline) și dezactivează biometria, fără apel la backend.
     */
    public static void forceClearPin(Context ctx) {
        // Clears both local stores and disables biometrics without contacting the backend.
        clearPinLocally(ctx);
        BiometricHelper.setBiometricEnabled(ctx, false);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static void saveLoginData(Context ctx, SharedPreferences prefs, JSONObject json) {
        // optString yields "" for missing keys, and that empty value is what gets passed to
        // SecureTokenManager.
        String jwt  = json.optString("token");
        String ref  = json.optString("refresh_token");
        SecureTokenManager.saveToken(ctx, jwt);
        SecureTokenManager.saveRefreshToken(ctx, ref);
        prefs.edit()
             .putString("username",     json.optString("username"))
             .putInt("user_id", json.optInt("user_id", -1))
             .putString("user_email", json.optString("email"))
             .putString("user_phone", json.optString("phone"))
             .putBoolean("is_admin", json.optBoolean("is_admin", false))
             .putBoolean("is_superadmin", json.optBoolean("is_superadmin", false))
             .putString("language", json.optString("language", "ro"))
             .putLong("login_timestamp", System.currentTimeMillis())
             .apply();
    }

    private static String sha256(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two lowercase hex digits, so the 32-byte digest gives a
            // 64-character string.
            for (byte b : hash) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { return ""; }
    }

    private static SharedPreferences getSecurePrefs(Context ctx) throws Exception {
        // The master key is fetched or created on every call; any failure propagates so callers
        // fall back to the plain file.
        String key = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
        return EncryptedSharedPreferences.create(
                SECURE_PREFS, key, ctx.getApplicationContext(),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }
}
