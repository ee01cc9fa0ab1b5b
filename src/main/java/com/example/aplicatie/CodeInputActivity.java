/*
 * Shows a six-digit code screen that serves three flows, chosen by the "mode" extra: "2fa"
 * finishes a login, "action_verify" confirms an action using the stored JWT, and any other mode
 * checks a password-recovery code. onCreate reads the extras, picks the /api/auth or /api/recovery
 * base path, sets up the buttons for the mode and starts a five-minute countdown. The verify
 * button then calls the matching network method. Every request is queued on OkHttp and switches
 * back with runOnUiThread, where the shared timer, buttons and errorText change. On success the
 * flow writes session or verification flags to APP_PREFS and opens the next screen.
 */
package com.example.aplicatie;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The verify methods read mode, email, username, jwtToken and backendUrl from these fields. They
 * only hold valid values after onCreate has filled them.
 */
public class CodeInputActivity extends AppCompatActivity {

    // === SHARED PREFERENCES ===
    private static final String PREFS_NAME = "APP_PREFS";

    // === DATE TRANSMISE DIN ACTIVITATE ANTERIOARĂ ===
    private String email;
    /**
     * Sent only in the verify-2fa body. It is also the stored username when the 2FA response has
     * none.
     */
    private String username;
    /**
     * A null or unknown value falls into the recovery branch everywhere the mode is tested.
     */
    private String mode;
    /**
     * Read once in onCreate and used only as the bearer token of verify-action-code.
     */
    private String jwtToken;
    /**
     * Started only after a successful action verification, and only if it resolves to an activity
     * of this package.
     */
    private Intent targetIntent;

    // === UI ===
    private TextView timerText;
    private EditText codeInput;
    private TextView errorText;
    /**
     * Disabled while a verification request is in flight and after the countdown expires.
     */
    private Button verifyButton;
    /**
     * Acts as a cancel button in action_verify. In the other modes it stays disabled until the
     * timer ends or a failed response enables it.
     */
    private Button resendButton;
    private Button changeEmailButton;

    // === CHECKBOX "SALVEAZĂ DISPOZITIVUL" ===
    private CheckBox chkRememberDevice;

    // === ENDPOINT-URI (se completează în onCreate) ===
    private String backendUrl;

    // === CLIENT HTTP ===
    private final OkHttpClient client = ApiClient.getClient(this);

    // === TIMER ===
    private CountDownTimer timer;
    private static final String TAG = "CodeInputActivity";

    /**
     * Runs before onCreate, so the language saved in APP_PREFS (default "ro") must be applied here
     * for every later getString call to use it.
     */
    protected void attachBaseContext(Context newBase) {
        SharedPreferences sharedPreferences = newBase.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String selectedLanguage = sharedPreferences.getString("selected_language", "ro");
        Context context = updateBaseContextLocale(newBase, selectedLanguage);
        super.attachBaseContext(context);
    }

    /**
     * Works on a copy of the current configuration with only the locale replaced.
     * Locale.setDefault also changes the JVM default that the timer formatting and
     * translateResponse's toLowerCase rely on.
     */
    private Context updateBaseContextLocale(Context context, String languageCode) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE blocks screenshots and screen recording of the window while the code is
        // shown.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );

        setContentView(R.layout.dialog_code_input);

        // === EXTRAGEM DATELE DIN INTENT ===
        email        = getIntent().getStringExtra("email");
        username     = getIntent().getStringExtra("username");
        mode         = getIntent().getStringExtra("mode");
        // Null when the caller passed no target. The success path checks for null before using it.
        targetIntent = getIntent().getParcelableExtra("target_intent");

        // === JWT DIN SESIUNE ===
        jwtToken = SecureTokenManager.getToken(this);

        // === BACKEND URL ===
        String backendBase = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .getString("backend_base_url", "https://203.0.113.10");

        // Rutele backend-ului pentru recuperare parolă sunt sub /api/recovery
        // pe când 2FA și action_verify sunt sub /api/auth
        if ("2fa".equals(mode) || "action_verify".equals(mode)) {
            backendUrl = backendBase + "/api/auth";
        } else {
            backendUrl = backendBase + "/api/recovery";
        }

        // === REFERINȚE UI ===
        timerText        = findViewById(R.id.timerText);
        codeInput        = findViewById(R.id.codeInput);
        errorText        = findViewById(R.id.errorText);
        verifyButton     = findViewById(R.id.verifyButton);
        resendButton     = findViewById(R.id.resendButton);
        changeEmailButton= findViewById(R.id.changeEmailButton);
        chkRememberDevice= findViewById(R.id.chkRememberDevice);

        // === CONFIGURARE PER MOD ===
        if ("action_verify".equals(mode)) {
            // Only the checkbox is null-checked, so the layout may leave it out. The other views
            // must exist or the calls below throw.
            if (chkRememberDevice != null) chkRememberDevice.setVisibility(View.GONE);
            changeEmailButton.setVisibility(View.GONE);
            resendButton.setText(getString(R.string.btn_cancel));
        } else {
            // Offered only in 2fa mode, because only verify2faCode sends the remember_device
            // field.
            if (chkRememberDevice != null)
                chkRememberDevice.setVisibility("2fa".equals(mode) ? View.VISIBLE : View.GONE);
        }

        // === STARE INIȚIALĂ === (butonul de anulare din action_verify rămâne activ)
        resendButton.setEnabled("action_verify".equals(mode));
        errorText.setText("");
        // On a fresh instance the timer is still null. The cancel only matters if a countdown
        // already exists, and it stops two countdowns from writing the same views.
        if (timer != null) timer.cancel();
        startTimer();

        // === LISTENER VERIFICARE ===
        verifyButton.setOnClickListener(v -> {
            // Trimmed so surrounding spaces do not count toward the six characters.
            String codeValue = codeInput.getText().toString().trim();
            if (codeValue.isEmpty()) {
                errorText.setText(getString(R.string.enter_code));
                return;
            }
            // Only the length is checked here. Whether the code is right is decided by the server.
            if (codeValue.length() != 6) {
                errorText.setText(getString(R.string.invalid_code_format));
                return;
            }
            // The mode picks the endpoint. Any mode other than the two named ones goes to the
            // recovery verification.
            if ("2fa".equals(mode))
                verify2faCode(codeValue);
            else if ("action_verify".equals(mode))
                verifyActionCode(codeValue);
            else
                verifyCode(codeValue);
        });

        // === LISTENER RETRIMITERE / ANULARE ===
        resendButton.setOnClickListener(v -> {
            // In action_verify this button reads as cancel and closes the screen without calling
            // the server.
            if ("action_verify".equals(mode)) {
                finish();
                return;
            }
            // Guards clicks that arrive while the button is disabled.
            if (!resendButton.isEnabled()) return;

            // A 2FA code cannot be requested again from here. The user is told to log in again and
            // the screen closes.
            if ("2fa".equals(mode)) {
                Toast.makeText(this, getString(R.string.relog_to_resend_otp), Toast.LENGTH_LONG).show();
                finish();
            } else {
                // The screen resets before the resend request finishes: resend is disabled, verify
                // is re-enabled (onFinish had disabled it), and a full new five-minute countdown
                // starts.
                sendRecoveryCode(email, true);
                resendButton.setEnabled(false);
                verifyButton.setEnabled(true);
                errorText.setText("");
                if (timer != null) timer.cancel();
                startTimer();
            }
        });

        // === LISTENER SCHIMBĂ EMAIL ===
        changeEmailButton.setOnClickListener(v -> finish());
    }

    /**
     * Cancelling stops onTick and onFinish from touching the views of a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
    }

    /**
     * The new timer is stored in the shared field so the success paths and onDestroy can cancel
     * it.
     */
    private void startTimer() {
        // 300000 ms is five minutes, with a tick every 1000 ms.
        timer = new CountDownTimer(300000L, 1000) {
            public void onTick(long millisUntilFinished) {
                // Example: 125000 ms left gives 125000 / 60000 = 2 minutes and (125000 % 60000) /
                // 1000 = 5 seconds, shown as "02" and "05".
                long minuteVal = millisUntilFinished / (60 * 1000);
                long secondVal = (millisUntilFinished % (60 * 1000)) / 1000;
                timerText.setText(getString(R.string.timer_remaining,
                        String.format(Locale.getDefault(), "%02d", minuteVal),
                        String.format(Locale.getDefault(), "%02d", secondVal)));
            }
            // On expiry the buttons swap: resend becomes available and verify is blocked until a
            // resend restarts the countdown.
            public void onFinish() {
                timerText.setText(getString(R.string.code_expired));
                resendButton.setEnabled(true);
                verifyButton.setEnabled(false);
            }
        }.start();
    }

    // =========================================================================
    // VERIFY-ACTION-CODE (cu JWT)
    // =========================================================================
    private void verifyActionCode(String code) {
        // Blocks repeat submits until a callback re-enables the button.
        verifyButton.setEnabled(false);

        JSONObject jsonBody = new JSONObject();
        try { jsonBody.put("code", code); }
        catch (JSONException e) { return; }

        RequestBody body = RequestBody.create(jsonBody.toString(),
                MediaType.parse("application/json; charset=utf-8"));

        // This is the only request in the screen that carries the session JWT as a bearer token.
        Request request = new Request.Builder()
                .url(backendUrl + "/verify-action-code")
                .addHeader("Authorization", "Bearer " + jwtToken)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Checked on the OkHttp thread so a finished screen posts no UI work.
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(() -> {
                    errorText.setText(getString(R.string.network_error_verification));
                    errorText.setVisibility(View.VISIBLE);
                    verifyButton.setEnabled(true);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Only the status is needed, so the response is closed at once, before switching
                // threads.
                boolean isSuccess = response.isSuccessful();
                response.close();
                runOnUiThread(() -> {
                    // Checked again on the UI thread, because the activity may finish between
                    // posting and running.
                    if (isFinishing() || isDestroyed()) return;
                    verifyButton.setEnabled(true);
                    if (isSuccess) {
                        if (timer != null) timer.cancel();
                        // The is_admin_verified flag is written before any navigation, so it is
                        // set even when no target is launched.
                        getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                                .edit().putBoolean("is_admin_verified", true).apply();

                        // The target must resolve inside this app. The URI grant flags are removed
                        // so relaunching it cannot pass on URI read or write permissions.
                        if (targetIntent != null && isOwnActivityIntent(targetIntent)) {
                            targetIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                            startActivity(targetIntent);
                        }
                        // Finishes on every success, whether or not a target was started.
                        finish();
                    } else {
                        errorText.setText(getString(R.string.error_code_incorrect));
                        errorText.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    // =========================================================================
    // VERIFY-2FA
    // =========================================================================
    private void verify2faCode(String code) {
        verifyButton.setEnabled(false);

        // The device UUID comes from DeviceUuidManager. The name joins the upper-cased maker and
        // the model, e.g. maker "acme" and model "X1" give "ACME X1".
        String deviceUuid  = DeviceUuidManager.getOrCreate(this);
        String deviceName  = Build.MANUFACTURER.toUpperCase() + " " + Build.MODEL;
        // False when the checkbox is missing or unchecked.
        boolean rememberDevice = chkRememberDevice != null && chkRememberDevice.isChecked();

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("username", username);
            jsonBody.put("code", code);
            jsonBody.put("device_uuid", deviceUuid);
            jsonBody.put("device_name", deviceName);
            jsonBody.put("device_type", "mobile");
            jsonBody.put("remember_device", rememberDevice);
        } catch (JSONException e) {
            // Keeps the screen usable: the error is shown and the button is re-enabled.
            errorText.setText(getString(R.string.internal_error_json));
            verifyButton.setEnabled(true);
            return;
        }

        RequestBody body = RequestBody.create(jsonBody.toString(),
                MediaType.parse("application/json; charset=utf-8"));

        // cererea verify-2fa se trimite fără header Authorization
        Request request = new Request.Builder()
                .url(backendUrl + "/verify-2fa")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(() -> {
                    errorText.setText(getString(R.string.network_error_verification));
                    verifyButton.setEnabled(true);
                });
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    // An early return still reaches the finally block, so the response is always
                    // closed.
                    if (isFinishing() || isDestroyed()) return;
                    boolean isSuccess = response.isSuccessful();
                    int httpCode      = response.code();
                    // The body is read on the OkHttp thread because string() does I/O. A missing
                    // body becomes "", which makes JSON parsing fail in handle2faResponse and
                    // shows its generic error.
                    String respBody   = response.body() != null ? response.body().string() : "";
                    runOnUiThread(() -> handle2faResponse(isSuccess, httpCode, respBody));
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Runs on the UI thread. On success it stores the session and opens MainActivity. On failure
     * it maps the server's "error" code to a message and button states.
     */
    private void handle2faResponse(boolean isSuccess, int httpCode, String respBody) {
        // Re-enabled first. The locked-account branch below turns it off again.
        verifyButton.setEnabled(true);

        if (isSuccess) {
            try {
                JSONObject json = new JSONObject(respBody);

                // ── Token-uri de sesiune ──────────────────────────────────────
                String jwt      = json.optString("token", "");
                String refreshTok = json.optString("refresh_token", "");
                // Falls back to the username from the intent when the response has none.
                String uname    = json.optString("username", username);
                int userId      = json.optInt("user_id", -1);
                String emailResp= json.optString("email", "");
                String phone    = json.optString("phone", "");

                // Saved before the profile fetch, but that fetch gets the jwt passed in directly
                // rather than reading it back.
                SecureTokenManager.saveToken(this, jwt);
                SecureTokenManager.saveRefreshToken(this, refreshTok);

                SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                // apply() writes in the background. isAuthenticated and login_timestamp are
                // recorded together with the user data.
                prefs.edit()
                        .putString("username", uname)
                        .putString("user_email", !emailResp.isEmpty() ? emailResp : email)
                        .putInt("user_id", userId)
                        .putString("user_phone", phone)
                        .putBoolean("isAuthenticated", true)
                        .putBoolean("isEmailVerified", true)
                        .putBoolean("via_linked", json.optBoolean("via_linked", false))
                        .putLong("login_timestamp", System.currentTimeMillis())
                        .apply();

                // ── Actualizare date abonament după autentificare ────────────────
                fetchProfileAfter2FA(jwt);

                if (timer != null) timer.cancel();

                // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot return
                // to the code screen.
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            } catch (Exception e) {
                // Any exception here leaves the user on this screen, with the verify button
                // already re-enabled.
                Log.e(TAG, "Eroare parsare răspuns 2FA: " + e.getMessage());
                errorText.setText(getString(R.string.error_processing_response));
            }
        } else {
            // Parsare mesaj eroare din backend
            try {
                // A non-JSON error body throws and falls to the generic invalid-code message
                // below.
                JSONObject json = new JSONObject(respBody);
                String errCode  = json.optString("error", "");

                // When minutes_remaining is missing, 15 is shown.
                if ("ERR_OTP_LOCKED".equals(errCode)) {
                    // Cont blocat temporar — afișăm minutele rămase și dezactivăm butoanele
                    int minutesLeft = json.optInt("minutes_remaining", 15);
                    errorText.setText(getString(R.string.error_account_locked_minutes, minutesLeft));
                    errorText.setVisibility(View.VISIBLE);
                    // Both buttons are disabled. If the countdown later finishes, onFinish enables
                    // resend again and keeps verify disabled.
                    verifyButton.setEnabled(false);
                    resendButton.setEnabled(false);
                } else if ("ERR_OTP_EXPIRED".equals(errCode)) {
                    // Cod expirat — permitem retrimitere
                    errorText.setText(getString(R.string.code_expired));
                    errorText.setVisibility(View.VISIBLE);
                    // Resend is enabled, but in 2fa mode it only shows a toast and closes the
                    // screen.
                    resendButton.setEnabled(true);
                } else if ("ERR_OTP_INVALID".equals(errCode)) {
                    // Cod greșit — afișăm câte încercări rămân
                    int attemptsLeft = json.optInt("attempts_left", 2);
                    // When attempts_left is missing, 2 is shown. For example, attempts_left 1
                    // shows the invalid-code text followed by "(1 " and the suffix string.
                    errorText.setText(getString(R.string.code_invalid_or_expired) + " (" + attemptsLeft + " " + getString(R.string.remaining_attempts_suffix) + ")");
                    errorText.setVisibility(View.VISIBLE);
                } else if ("ERR_MAX_DEVICES_REACHED".equals(errCode)) {
                    // Limita de dispozitive atinsă
                    errorText.setText(getString(R.string.err_max_devices_reached));
                    errorText.setVisibility(View.VISIBLE);
                } else {
                    // Any other code is looked up as a string resource by name, with the generic
                    // invalid-code text as fallback.
                    errorText.setText(translateResponse(errCode, getString(R.string.invalid_code_error)));
                    errorText.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                errorText.setText(getString(R.string.invalid_code_error));
                errorText.setVisibility(View.VISIBLE);
            }
        }
    }

    // =========================================================================
    // VERIFY-RECOVERY-CODE (reset parolă)
    // =========================================================================
    private void verifyCode(String code) {
        verifyButton.setEnabled(false);

        JSONObject jsonBody = new JSONObject();
        try {
            // Verification is keyed by the email from the intent, not by a username.
            jsonBody.put("email", email);
            jsonBody.put("code", code);
        } catch (JSONException e) {
            errorText.setText(getString(R.string.internal_error_json));
            verifyButton.setEnabled(true);
            return;
        }

        RequestBody body = RequestBody.create(jsonBody.toString(),
                MediaType.parse("application/json; charset=utf-8"));

        // Sent without an Authorization header, since no session exists during recovery.
        Request request = new Request.Builder()
                .url(backendUrl + "/verify-recovery-code")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(() -> {
                    // The exception's message is added to the network error text.
                    errorText.setText(getString(R.string.network_error_verification) + ": " + e.getMessage());
                    verifyButton.setEnabled(true);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    if (isFinishing() || isDestroyed()) return;
                    boolean isSuccess    = response.isSuccessful();
                    String finalServerKey= "";
                    String rawResetToken = "";

                    // The body is read once. Any parse error is ignored and leaves the keys empty,
                    // so translateResponse falls back to the generic message.
                    if (response.body() != null) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response.body().string());
                            // A success reads the "message" key and a failure reads the "error"
                            // key as the resource name.
                            finalServerKey = isSuccess
                                    ? jsonResponse.optString("message")
                                    : jsonResponse.optString("error");
                            // reset_token is taken only on success. Otherwise "" is forwarded.
                            if (isSuccess && jsonResponse.has("reset_token"))
                                rawResetToken = jsonResponse.optString("reset_token");
                        } catch (Exception ignored) {}
                    }

                    // Translated on the background thread before posting. finalResetToken gives
                    // the lambda an effectively final copy.
                    String finalMsg      = translateResponse(finalServerKey, getString(R.string.invalid_code_error));
                    String finalResetToken = rawResetToken;

                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed()) return;
                        verifyButton.setEnabled(true);

                        if (isSuccess) {
                            if (timer != null) timer.cancel();
                            // The Snackbar is attached to this activity's content view right
                            // before finish().
                            Snackbar.make(findViewById(android.R.id.content), finalMsg, Snackbar.LENGTH_LONG).show();
                            Intent intent = new Intent(CodeInputActivity.this, ResetPasswordActivity.class);
                            intent.putExtra("email", email);
                            intent.putExtra("reset_token", finalResetToken);
                            // The "source" extra from this screen's intent is passed on unchanged.
                            intent.putExtra("source", getIntent().getStringExtra("source"));
                            startActivity(intent);
                            finish();
                        } else {
                            errorText.setText(finalMsg);
                            // A failure enables resend at once, without waiting for the countdown.
                            resendButton.setEnabled(true);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    // =========================================================================
    // SEND-RECOVERY-CODE (retrimitere cod reset)
    // =========================================================================
    private void sendRecoveryCode(String identifier, boolean isResend) {
        // Only a resend shows the sending message. The caller has already disabled the resend
        // button.
        if (isResend) errorText.setText(getString(R.string.msg_sending_code));

        // Uses the same preference as attachBaseContext, so the language sent matches the screen's
        // locale.
        String langCode = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .getString("selected_language", "ro");

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("identifier", identifier);
            // The method is always "email" from this screen.
            jsonBody.put("method", "email");
            jsonBody.put("language", langCode);
        } catch (JSONException e) {
            errorText.setText(getString(R.string.internal_error_json));
            return;
        }

        RequestBody body = RequestBody.create(jsonBody.toString(),
                MediaType.parse("application/json; charset=utf-8"));

        Request request = new Request.Builder()
                .url(backendUrl + "/recover-password")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(() -> {
                    // A network failure re-enables resend so the user can retry.
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.error_network), Snackbar.LENGTH_LONG).show();
                    resendButton.setEnabled(true);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    if (isFinishing() || isDestroyed()) return;
                    boolean isSuccess    = response.isSuccessful();
                    String finalServerKey= "";

                    if (response.body() != null) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response.body().string());
                            // Same key choice as verifyCode: "message" on success and "error" on
                            // failure, each used as a resource name.
                            finalServerKey = isSuccess
                                    ? jsonResponse.optString("message")
                                    : jsonResponse.optString("error");
                        } catch (Exception ignored) {}
                    }

                    // Falls back to the send_code_error text when the key is empty or has no
                    // matching string.
                    String finalMsg = translateResponse(finalServerKey, getString(R.string.send_code_error));
                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed()) return;
                        if (isSuccess) {
                            Snackbar.make(findViewById(android.R.id.content), finalMsg, Snackbar.LENGTH_LONG).show();
                            // Clears the sending message shown by a resend.
                            errorText.setText("");
                        } else {
                            errorText.setText(finalMsg);
                            // Resend becomes available again right after a rejected request.
                            resendButton.setEnabled(true);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    // =========================================================================
    // fetchProfileAfter2FA — actualizează datele de abonament după autentificare.
    // Apelat imediat după ce salvăm token-urile, suprascriind datele vechi.
    // Eroarea de fetch nu blochează login-ul — datele cached rămân disponibile.
    // =========================================================================
    private void fetchProfileAfter2FA(String token) {
        // Builds the URL from the base preference rather than backendUrl, and adds the full
        // /api/auth/profile path.
        String backendRoot = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .getString("backend_base_url", "https://203.0.113.10");

        Request request = new Request.Builder()
                .url(backendRoot + "/api/auth/profile")
                .addHeader("Authorization", "Bearer " + token)
                .get()
                .build();

        ApiClient.getClient(this).newCall(request).enqueue(new Callback() {
            // Only logged. No UI is touched, because by this point the login screen may already be
            // gone.
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Eroarea nu blochează fluxul de login — sesiunea e deja salvată
                Log.w(TAG, "fetchProfileAfter2FA: eroare rețea — " + e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // A non-2xx status or a missing body leaves any earlier stored subscription values
                // as they were.
                if (!response.isSuccessful() || response.body() == null) {
                    response.close();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response.body().string());

                    // Each section is optional. An absent section leaves its keys in APP_PREFS as
                    // they were.
                    JSONObject sub      = json.optJSONObject("subscription");
                    JSONObject features = json.optJSONObject("features");
                    JSONObject limits   = json.optJSONObject("limits");
                    JSONObject usage    = json.optJSONObject("usage");

                    // A single editor gathers every section, so all the values are written
                    // together by one apply().
                    SharedPreferences.Editor ed = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();

                    if (sub != null) {
                        String statusVal = sub.optString("status", "");
                        // Only the exact status "suspended" sets the suspended flag.
                        boolean isSusp   = "suspended".equals(statusVal);

                        // monthly_price is cast from double to float, and current_period_end is
                        // stored as sub_expiry.
                        ed.putString("sub_status",        sub.optString("status", ""))
                                .putString("sub_plan",          sub.optString("plan", ""))
                                .putString("sub_plan_name",     sub.optString("plan_name", ""))
                                .putString("sub_expiry",        sub.optString("current_period_end", ""))
                                .putFloat( "sub_price",         (float) sub.optDouble("monthly_price", 0))
                                .putBoolean("sub_is_suspended", isSusp);
                    }

                    if (features != null) {
                        // A feature missing from the response is stored as false, which overwrites
                        // any earlier true value.
                        ed.putBoolean("feat_realtime",      features.optBoolean("feat_realtime",      false))
                                .putBoolean("feat_push_alarms",  features.optBoolean("feat_push_alarms",   false))
                                .putBoolean("feat_excel_csv",    features.optBoolean("feat_excel_csv",     false))
                                .putBoolean("feat_data_export",  features.optBoolean("feat_data_export",   false))
                                .putBoolean("feat_trends",       features.optBoolean("feat_trends",         false))
                                .putBoolean("feat_alarm_reports",features.optBoolean("feat_alarm_reports",  false))
                                .putBoolean("feat_copilot",      features.optBoolean("feat_copilot",        false));
                    }

                    if (limits != null) {
                        // The server's max_users is stored under sub_max_seats.
                        ed.putInt("sub_max_plc",  limits.optInt("max_plc",   0))
                                .putInt("sub_max_seats", limits.optInt("max_users", 0));
                    }

                    if (usage != null) {
                        // Usage counts default to 0 when missing.
                        ed.putInt("sub_used_plc", usage.optInt("plc_count",  0))
                                .putInt("sub_used_seats",usage.optInt("seats_used",0));
                    }

                    // If anything above throws, this line is skipped and nothing from this
                    // response is written.
                    ed.apply();
                    Log.d(TAG, "fetchProfileAfter2FA: date abonament salvate cu succes.");

                } catch (Exception e) {
                    // A parse error is only logged. The finally block still closes the response.
                    Log.e(TAG, "fetchProfileAfter2FA: eroare parsare — " + e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
    }

    // =========================================================================
    // HELPERS
    // =========================================================================
    private boolean isOwnActivityIntent(Intent intent) {
        // resolveActivity returns null when no activity handles the intent. A non-null result must
        // belong to this app's package.
        ComponentName component = intent.resolveActivity(getPackageManager());
        return component != null && getPackageName().equals(component.getPackageName());
    }

    /**
     * Maps a server key to a local string resource, using the fallback for null, empty or unknown
     * keys.
     */
    private String translateResponse(String serverKey, String fallbackMessage) {
        if (serverKey == null || serverKey.isEmpty()) return fallbackMessage;
        // For example, "ERR_OTP_LOCKED" is lowercased to "err_otp_locked" and looked up as a
        // string of this package. getIdentifier returns 0 when no such string exists.
        int resId = getResources().getIdentifier(
                serverKey.toLowerCase(), "string", getPackageName());
        return (resId != 0) ? getString(resId) : fallbackMessage;
    }
}
