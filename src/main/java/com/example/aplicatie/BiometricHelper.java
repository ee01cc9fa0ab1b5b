/*
 * Puts a biometric or device-credential check in front of a token-based re-login. promptBiometric
 * chooses between a strong-biometric prompt and the system PIN/password/pattern screen. Every
 * success ends in callBiometricLoginEndpoint, which posts the stored refresh token and device UUID
 * and then saves the returned tokens and profile. The enabled flag is written to an encrypted and
 * a plain preference file and is read from the encrypted one first. Below API 30 the credential
 * screen is a separate activity, so the host must forward onActivityResult to
 * handleActivityResult, which resumes the callback parked in static fields.
 */
package com.example.aplicatie;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class BiometricHelper {

    private static final String TAG         = "BiometricHelper";
    // Tinem ambele preferinte: cea criptata si cea plain (fallback)
    private static final String SECURE_PREFS = "biometric_prefs";
    /**
     * Plain copy of the flag, read only when the encrypted store cannot be opened or read.
     */
    private static final String PLAIN_PREFS  = "biometric_prefs_plain";
    private static final String KEY_ENABLED  = "biometric_enabled";

    // ── Gestionare preferinta biometrie ──────────────────────────────────────

    public static void setBiometricEnabled(Context ctx, boolean enabled) {
        // Salvam in ambele locuri
        try {
            // getSecurePrefs can throw on keystore or file errors; the failure is only logged so
            // that the plain write below still runs and the flag survives in at least one store.
            getSecurePrefs(ctx).edit().putBoolean(KEY_ENABLED, enabled).apply();
        } catch (Exception e) {
            Log.w(TAG, "secure setBiometricEnabled failed: " + e.getMessage());
        }
        try {
            ctx.getSharedPreferences(PLAIN_PREFS, Context.MODE_PRIVATE)
               .edit().putBoolean(KEY_ENABLED, enabled).apply();
        } catch (Exception ignored) {}
    }

    /**
     * If the encrypted store opens but has no entry, the result is false and the plain copy is not
     * consulted. The plain copy is used only when the secure path throws, and a second failure
     * also yields false.
     */
    public static boolean isBiometricEnabled(Context ctx) {
        // Incearca intai secure, apoi plain fallback
        try {
            return getSecurePrefs(ctx).getBoolean(KEY_ENABLED, false);
        } catch (Exception e) {
            try {
                return ctx.getSharedPreferences(PLAIN_PREFS, Context.MODE_PRIVATE)
                          .getBoolean(KEY_ENABLED, false);
            } catch (Exception e2) { return false; }
        }
    }

    /**
     * Fetches or creates the keystore master key (AES256-GCM) on every call and reopens the
     * encrypted file with SIV-encrypted keys and GCM-encrypted values; the application context
     * avoids holding an activity.
     */
    private static SharedPreferences getSecurePrefs(Context ctx) throws Exception {
        String masterKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
        return EncryptedSharedPreferences.create(
            SECURE_PREFS, masterKey, ctx.getApplicationContext(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }

    // ── Verificare disponibilitate biometrie ─────────────────────────────────

    public static boolean isBiometricAvailable(Context ctx) {
        BiometricManager bm = BiometricManager.from(ctx);
        int result = bm.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG |
                BiometricManager.Authenticators.BIOMETRIC_WEAK);
        // NONE_ENROLLED also counts as available, so hardware without an enrolled biometric still
        // reports true; other statuses, such as no hardware or hardware unavailable, give false.
        return result == BiometricManager.BIOMETRIC_SUCCESS ||
               result == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
    }

    // ── Prompt biometric + apel endpoint ─────────────────────────────────────

    public interface BiometricCallback {
        /**
         * Called only after the backend answered 200 and the new tokens were saved.
         */
        void onSuccess();
        /**
         * Receives either a localized app message or the platform's error string.
         */
        void onFailure(String error);
        /**
         * Used for user dismissal and also when no keyguard service or credential intent can be
         * obtained.
         */
        void onCancel();
    }

    /**
     * Afiseaza prompt-ul biometric si, daca e reusit, apeleaza endpoint-ul
     * POST /api/auth/biometric-login.
     *
     * @param activity  activitatea parinte (necesara pentru FragmentActivity)
     * @param ctx       Context pentru accesul la SharedPreferences si ApiClient
     * @param backendBase URL-ul de baza al backend-ului
     * @param callback  rezultatul final
     */
    public static void promptBiometric(
            FragmentActivity activity,
            Context ctx,
            String backendBase,
            BiometricCallback callback) {

        BiometricManager bm = BiometricManager.from(ctx);

        boolean hasStrong = bm.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) ==
                BiometricManager.BIOMETRIC_SUCCESS;
        // hasWeak is used only in the "no method at all" check below; a device with weak
        // biometrics but no strong ones is sent to the credential screen, and if it has no
        // credential set it still takes that path.
        boolean hasWeak   = bm.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) ==
                BiometricManager.BIOMETRIC_SUCCESS;

        // DEVICE_CREDENTIAL = PIN / parola / desen sistem
        // Pe Android 11+ BiometricPrompt suporta DEVICE_CREDENTIAL nativ.
        // Pe Android 10 (API 29) si mai vechi trebuie KeyguardManager.
        boolean hasDeviceCredential;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            hasDeviceCredential = bm.canAuthenticate(
                    BiometricManager.Authenticators.DEVICE_CREDENTIAL) ==
                    BiometricManager.BIOMETRIC_SUCCESS;
        } else {
            KeyguardManager km = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
            // Before API 30 the library check is not used; a secure keyguard, meaning a
            // lock-screen credential is set, is taken as proof that PIN/password/pattern is
            // available.
            hasDeviceCredential = km != null && km.isDeviceSecure();
        }

        if (!hasStrong && !hasWeak && !hasDeviceCredential) {
            // This failure is delivered synchronously on the caller's thread, unlike the network
            // outcomes, which are posted to the main looper.
            callback.onFailure(ctx.getString(R.string.biometric_no_method));
            return;
        }

        // Daca are biometrie puternica folosim BiometricPrompt, cu fallback pe PIN daca exista
        // Altfel → autentificare cu PIN/parola/desen de sistem
        if (hasStrong) {
            showBiometricStrong(activity, ctx, backendBase, callback, hasDeviceCredential);
        } else {
            showDeviceCredential(activity, ctx, backendBase, callback);
        }
    }

    private static void showBiometricStrong(
            FragmentActivity activity, Context ctx, String backendBase,
            BiometricCallback callback, boolean hasDeviceCredential) {

        // The main executor makes every prompt callback, and therefore the user callback, run on
        // the UI thread.
        Executor executor = ContextCompat.getMainExecutor(ctx);

        BiometricPrompt.PromptInfo.Builder infoBuilder = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(ctx.getString(R.string.biometric_title))
                .setSubtitle(ctx.getString(R.string.biometric_subtitle))
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG);

        // BiometricPrompt requires negative-button text when DEVICE_CREDENTIAL is not among the
        // allowed authenticators, so both branches set one; only its label changes depending on
        // whether it leads to the PIN screen.
        if (!hasDeviceCredential) {
            infoBuilder.setNegativeButtonText(ctx.getString(R.string.btn_cancel));
        } else {
            // Butonul negativ duce la autentificarea cu PIN/parola
            infoBuilder.setNegativeButtonText(ctx.getString(R.string.biometric_negative_btn));
        }

        BiometricPrompt.PromptInfo promptInfo = infoBuilder.build();

        BiometricPrompt prompt = new BiometricPrompt(activity, executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        callBiometricLoginEndpoint(ctx, backendBase, callback);
                    }
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        // The negative button means "use PIN" when a credential exists and plain
                        // cancel otherwise; other errors such as lockout also fall back to the
                        // credential screen when one is available.
                        if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON && hasDeviceCredential) {
                            showDeviceCredential(activity, ctx, backendBase, callback);
                        } else if (errorCode == BiometricPrompt.ERROR_USER_CANCELED ||
                                errorCode == BiometricPrompt.ERROR_CANCELED ||
                                errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                            callback.onCancel();
                        } else {
                            // Esec alta eroare — incearca PIN daca e disponibil
                            if (hasDeviceCredential) {
                                showDeviceCredential(activity, ctx, backendBase, callback);
                            } else {
                                callback.onFailure(errString.toString());
                            }
                        }
                    }
                    // Fired for each unrecognized attempt while the prompt stays open, so nothing
                    // is reported; a terminal outcome arrives later through onAuthenticationError.
                    @Override
                    public void onAuthenticationFailed() {
                        // Amprenta nerecunoscuta — prompt-ul ramane deschis, normal
                    }
                });

        prompt.authenticate(promptInfo);
    }

    /**
     * Afiseaza ecran de autentificare cu PIN/parola/desen.
     * Pe Android 11+ (API 30+): BiometricPrompt cu DEVICE_CREDENTIAL.
     * Pe Android 10 (API 29) si mai vechi: KeyguardManager.
     */
    private static void showDeviceCredential(
            FragmentActivity activity, Context ctx, String backendBase,
            BiometricCallback callback) {

        // With DEVICE_CREDENTIAL allowed, the builder must not be given negative-button text, so
        // none is set; this prompt has no further fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+: folosim BiometricPrompt cu DEVICE_CREDENTIAL
            Executor executor = ContextCompat.getMainExecutor(ctx);
            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(ctx.getString(R.string.biometric_title))
                    .setSubtitle(ctx.getString(R.string.biometric_subtitle))
                    .setAllowedAuthenticators(BiometricManager.Authenticators.DEVICE_CREDENTIAL)
                    .build();
            BiometricPrompt prompt = new BiometricPrompt(activity, executor,
                    new BiometricPrompt.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationSucceeded(
                                @NonNull BiometricPrompt.AuthenticationResult result) {
                            callBiometricLoginEndpoint(ctx, backendBase, callback);
                        }
                        @Override
                        public void onAuthenticationError(int errorCode,
                                @NonNull CharSequence errString) {
                            if (errorCode == BiometricPrompt.ERROR_USER_CANCELED ||
                                    errorCode == BiometricPrompt.ERROR_CANCELED ||
                                    errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                                callback.onCancel();
                            } else {
                                callback.onFailure(errString.toString());
                            }
                        }
                        @Override
                        public void onAuthenticationFailed() { /* PIN gresit — normal */ }
                    });
            prompt.authenticate(promptInfo);
        } else {
            // Android 10 (API 29) si mai vechi: KeyguardManager
            KeyguardManager km = (KeyguardManager)
                    ctx.getSystemService(Context.KEYGUARD_SERVICE);
            // A missing keyguard service or a null intent, which occurs when no secure lock is
            // set, is reported as a cancel rather than a failure.
            if (km == null) { callback.onCancel(); return; }

            Intent intent = km.createConfirmDeviceCredentialIntent(
                    ctx.getString(R.string.biometric_title),
                    ctx.getString(R.string.biometric_subtitle));

            if (intent == null) { callback.onCancel(); return; }

            // The result comes back through the activity's onActivityResult, so the pending
            // request is parked in statics; a second request before the result overwrites the
            // first, so only one can be outstanding.
            pendingCallback    = callback;
            pendingBackendBase = backendBase;
            pendingContext     = ctx;
            try {
                activity.startActivityForResult(intent, REQUEST_CODE_DEVICE_CREDENTIAL);
            } catch (Exception e) {
                // The exception message passed here can be null.
                callback.onFailure(e.getMessage());
            }
        }
    }

    /**
     * The host activity's onActivityResult must pass results carrying this code to
     * handleActivityResult.
     */
    public static final int REQUEST_CODE_DEVICE_CREDENTIAL = 9876;

    /**
     * Set only by the pre-API-30 credential path and cleared by handleActivityResult.
     */
    private static BiometricCallback pendingCallback;
    private static String            pendingBackendBase;
    private static Context           pendingContext;

    /** Trebuie apelat din onActivityResult() al activitatii care a pornit ecranul de PIN */
    public static void handleActivityResult(int requestCode, int resultCode) {
        // Results with other codes are ignored, so a host can forward every result here.
        if (requestCode != REQUEST_CODE_DEVICE_CREDENTIAL) return;
        BiometricCallback cb  = pendingCallback;
        String            url = pendingBackendBase;
        Context           ctx = pendingContext;
        // The statics are cleared before dispatch, so a duplicate or stale result finds nothing
        // and returns, and no context is kept afterwards.
        pendingCallback    = null;
        pendingBackendBase = null;
        pendingContext     = null;
        if (cb == null || ctx == null) return;
        // Only RESULT_OK, meaning the credential was confirmed, continues to the backend; any
        // other code is treated as a cancel.
        if (resultCode == android.app.Activity.RESULT_OK) {
            callBiometricLoginEndpoint(ctx, url, cb);
        } else {
            cb.onCancel();
        }
    }

    // ── Apel endpoint backend ─────────────────────────────────────────────────

    /**
     * Trimite refresh_token + device_uuid catre /api/auth/biometric-login.
     * Nu trimite username/parola — doar token-ul + device-ul.
     */
    private static void callBiometricLoginEndpoint(
            Context ctx, String backendBase, BiometricCallback callback) {

        // Passed on to saveLoginData, which writes the profile fields here after a successful
        // login.
        SharedPreferences prefs = ctx.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
        String refreshToken = SecureTokenManager.getRefreshToken(ctx);
        String deviceUuid   = DeviceUuidManager.getOrCreate(ctx);

        // An empty refresh token leaves no session to resume, so no request is sent; the failure
        // is still posted so that it arrives on the main thread like the other outcomes.
        if (refreshToken.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(() ->
                    callback.onFailure(ctx.getString(R.string.biometric_session_expired)));
            return;
        }

        try {
            JSONObject body = new JSONObject();
            body.put("refresh_token", refreshToken);
            body.put("device_uuid",   deviceUuid);

            Request req = new Request.Builder()
                    .url(backendBase + "/api/auth/biometric-login")
                    .post(RequestBody.create(body.toString(), MediaType.parse("application/json")))
                    .build();

            // enqueue runs the call and its callbacks on OkHttp's background threads, which is why
            // every outcome is re-posted to the main looper.
            ApiClient.getClient(ctx).newCall(req).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    new Handler(Looper.getMainLooper()).post(() ->
                            callback.onFailure(ctx.getString(R.string.biometric_network_error)));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    int code = response.code();
                    // The body is read on the background thread and closed before posting; a
                    // missing body becomes "{}" so that the JSON parse below succeeds.
                    String bodyStr = response.body() != null ? response.body().string() : "{}";
                    response.close();

                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            // The body is parsed for every status code. A 401 whose body is not
                            // JSON therefore lands in the catch and reports a response error, and
                            // the biometric flag is left enabled.
                            JSONObject json = new JSONObject(bodyStr);
                            if (code == 200) {
                                // Salveaza noile token-uri
                                saveLoginData(ctx, prefs, json);
                                callback.onSuccess();
                            } else if (code == 401 || code == 403) {
                                // Token expirat sau device neautorizat → dezactiveaza biometria local
                                setBiometricEnabled(ctx, false);
                                // The flag was cleared just above for 401 or 403, so biometric
                                // login stays off until it is re-enabled through
                                // enableBiometricOnBackend.
                                callback.onFailure(ctx.getString(R.string.biometric_session_expired));
                            } else {
                                callback.onFailure(ctx.getString(R.string.biometric_failed));
                            }
                        } catch (Exception e) {
                            callback.onFailure(ctx.getString(R.string.biometric_response_error));
                        }
                    });
                }
            });

        } catch (Exception e) {
            // Reached when building the JSON or the request throws, for example when backendBase
            // does not form a valid URL.
            new Handler(Looper.getMainLooper()).post(() ->
                    callback.onFailure(ctx.getString(R.string.biometric_internal_error)));
        }
    }

    /**
     * Salveaza datele returnate de /auth/biometric-login
     * prin SecureTokenManager si in SharedPreferences.
     */
    private static void saveLoginData(Context ctx, SharedPreferences prefs, JSONObject json) {
        // optString returns "" for absent keys, so a 200 response without token fields passes
        // empty strings to SecureTokenManager.
        String token       = json.optString("token");
        String newRefresh  = json.optString("refresh_token");
        SecureTokenManager.saveToken(ctx, token);
        SecureTokenManager.saveRefreshToken(ctx, newRefresh);
        // Missing fields fall back to -1 for user_id, false for the admin flags and "ro" for
        // language; login_timestamp records the device clock at this login.
        prefs.edit()
                .putString("username",        json.optString("username"))
                .putInt("user_id",            json.optInt("user_id", -1))
                .putString("user_email",      json.optString("email"))
                .putString("user_phone",      json.optString("phone"))
                .putBoolean("is_admin",       json.optBoolean("is_admin", false))
                .putBoolean("is_superadmin",  json.optBoolean("is_superadmin", false))
                .putString("language",        json.optString("language", "ro"))
                .putLong("login_timestamp",   System.currentTimeMillis())
                .apply();
    }

    // ── Activare biometrie pe backend (conectat) ──────────────────────────────

    /**
     * Informeaza backend-ul despre activarea/dezactivarea biometriei,
     * apoi salveaza local daca raspunsul e 200.
     */
    public static void enableBiometricOnBackend(
            Context ctx, String backendBase, String jwtToken,
            boolean enabled, SimpleCallback callback) {

        String deviceUuid = DeviceUuidManager.getOrCreate(ctx);

        try {
            JSONObject body = new JSONObject();
            body.put("device_uuid", deviceUuid);
            body.put("enabled",     enabled);

            // The JWT authorizes the call, and the device UUID is sent both as a header and in the
            // body.
            Request req = new Request.Builder()
                    .url(backendBase + "/api/auth/biometric-enable")
                    .addHeader("Authorization", "Bearer " + jwtToken)
                    .addHeader("X-Device-UUID", deviceUuid)
                    .post(RequestBody.create(body.toString(), MediaType.parse("application/json")))
                    .build();

            ApiClient.getClient(ctx).newCall(req).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    new Handler(Looper.getMainLooper()).post(() -> callback.onResult(false));
                }
                @Override
                public void onResponse(Call call, Response response) {
                    // Only a 200 response counts as success; the response is closed without
                    // reading its body.
                    boolean ok = response.code() == 200;
                    response.close();
                    // The local flag is written on the background thread before the result is
                    // posted, so it is already saved when onResult(true) runs; any non-200
                    // response leaves it unchanged.
                    if (ok) setBiometricEnabled(ctx, enabled);
                    new Handler(Looper.getMainLooper()).post(() -> callback.onResult(ok));
                }
            });

        } catch (Exception e) {
            // Covers errors from JSON or request construction; the callback still receives false
            // on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(false));
        }
    }

    public interface SimpleCallback {
        /**
         * True only for a 200 response; false for network errors, other status codes or
         * construction errors.
         */
        void onResult(boolean success);
    }

    // ── Helper pentru logout ─────────────────────────────────────────────────

    /**
     * Returneaza true daca refresh_token trebuie pastrat dupa logout.
     * True cand oricare metoda de autentificare rapida e activa (PIN sau biometrie).
     */
    public static boolean shouldKeepRefreshTokenAtLogout(Context ctx) {
        // Either quick-login method being on is enough; the biometric side reads the encrypted
        // store with its plain fallback.
        return BiometricHelper.isBiometricEnabled(ctx) || PinHelper.isPinEnabled(ctx);
    }
}
