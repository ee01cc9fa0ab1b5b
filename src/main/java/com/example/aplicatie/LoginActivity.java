/*
 * Runs the login screen: it checks the typed credentials, posts them with device details to the
 * backend's auth/login endpoint, and on success keeps the tokens in SecureTokenManager and the
 * session data in the APP_PREFS SharedPreferences. A successful response branches in one of two
 * ways. A 2FA answer hands off to CodeInputActivity. Otherwise a profile fetch and a device-list
 * request run in parallel, and only the device request decides whether DeviceSelectionActivity or
 * MainActivity opens. A biometric button offers a second way in that reuses the stored token and
 * the same profile and device steps. Network callbacks that touch views first check that the
 * activity is still alive, then switch to the UI thread, and every error goes through one Snackbar
 * helper.
 */
package com.example.aplicatie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG          = "LoginActivity";
    /**
     * Name of the single preferences file that every read and write in this class uses, including
     * the base URL, the session flags and the selected device.
     */
    private static final String PREFS_NAME   = "APP_PREFS";
    /**
     * Content type for the two JSON request bodies sent here: the login request and the push-token
     * registration.
     */
    private static final MediaType JSON      = MediaType.get("application/json; charset=utf-8");

    private TextInputEditText usernameInput, passwordInput;
    private MaterialButton loginButton, backButton, btnBiometricLogin;
    private ProgressBar progressBar;
    private TextView forgotPasswordButton;

    /**
     * Tracks whether the password is shown in clear text. It flips only when the visibility icon
     * is tapped and picks both the transformation and the icon.
     */
    private boolean isPasswordVisible = false;
    /**
     * Shared OkHttp client from ApiClient. The login, profile, device-list and push-token calls
     * all go through it.
     */
    private OkHttpClient client;
    private String baseApi;
    /**
     * Registered only between onResume and onPause, so a force-logout broadcast is shown only
     * while this screen is in the foreground.
     */
    private BroadcastReceiver forceLogoutReceiver;
    private LottieAnimationView lottieSuccess;

    // Stocare temporară pentru callback-ul onDone (rulat la rezultatul din onActivityResult)
    private Runnable pendingOnDone  = null;
    /**
     * Cleared together with pendingOnDone whenever onActivityResult consumes the request-555
     * result.
     */
    private String   pendingOnDoneToken = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and screen recordings and blanks it in
        // the recent-apps view. It is set before the layout is inflated.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );

        setContentView(R.layout.activity_login);
        usernameInput         = findViewById(R.id.username);
        passwordInput         = findViewById(R.id.password);
        loginButton           = findViewById(R.id.loginButton);
        backButton            = findViewById(R.id.backButton);
        progressBar           = findViewById(R.id.progressBar);
        forgotPasswordButton  = findViewById(R.id.forgotPasswordText);
        lottieSuccess         = findViewById(R.id.lottieSuccess);
        btnBiometricLogin     = findViewById(R.id.btnBiometricLogin);
        // The spinner starts hidden. Each request path shows it and hides it again on every way
        // out.
        progressBar.setVisibility(View.GONE);

        client = ApiClient.getClient(this);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String base = prefs.getString("backend_base_url", "https://203.0.113.10");
        baseApi = base + "/api";

        // Pre-completare email dacă vine în intent
        String emailFromIntent = getIntent().getStringExtra("email");
        // Only a non-empty email extra pre-fills the username field; otherwise the field keeps
        // what the layout gives it.
        if (emailFromIntent != null && !emailFromIntent.isEmpty()) {
            usernameInput.setText(emailFromIntent);
        }

        setupPasswordVisibilityToggle();

        loginButton.setOnClickListener(v -> onLoginClicked());

        // FLAG_ACTIVITY_CLEAR_TOP folosit
        backButton.setOnClickListener(v -> {
            Intent intent = new Intent(LoginActivity.this, SplashScreenActivity.class);
            // With CLEAR_TOP, an existing SplashScreenActivity in the task is brought forward and
            // the activities above it are removed. finish() then drops this screen as well.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });

        forgotPasswordButton.setOnClickListener(v -> {
            Intent intent = new Intent(LoginActivity.this, PasswordRecoveryActivity.class);
            // The "login" source extra tells PasswordRecoveryActivity where it was opened from.
            // This screen stays in the back stack underneath it.
            intent.putExtra("source", "login");
            startActivity(intent);
        });

        // A force logout only shows the reconnect message; the user stays here to log in again,
        // and no state is cleared in this handler.
        forceLogoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.w(TAG, "FORCE_LOGOUT primit — sesiune expirată");
                showSafeError(getString(R.string.te_rug_m_s_te_conectezi_pentru_a_continua));
            }
        };

        // Configurare buton biometric
        setupBiometricButton(prefs);
    }

    // --- CICLUL DE VIAȚĂ ---

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Registration errors are caught and printed so that a receiver problem cannot crash
            // onResume.
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    forceLogoutReceiver,
                    new IntentFilter("com.example.aplicatie.FORCE_LOGOUT")
            );
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Paired with the registration in onResume. Catching the exception keeps onPause from
            // failing if unregistering throws.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(forceLogoutReceiver);
        } catch (Exception e) { e.printStackTrace(); }
    }

    // ================================================================
    // BIOMETRIC BUTTON
    // Afișează butonul doar dacă login-ul a fost făcut acum <30 zile
    // ================================================================

    private void setupBiometricButton(SharedPreferences prefs) {
        // The layout may not contain this button, so biometric setup is skipped entirely when it
        // is missing.
        if (btnBiometricLogin == null) return;

        boolean hwAvailable      = BiometricHelper.isBiometricAvailable(this);
        boolean flagEnabled      = BiometricHelper.isBiometricEnabled(this);
        String  savedRefreshToken = SecureTokenManager.getRefreshToken(this);
        // The button needs a stored refresh token; an access token alone is not enough to show it.
        boolean tokenPresent     = savedRefreshToken != null && !savedRefreshToken.isEmpty();

        // Verificăm limita de 30 de zile pe client
        long saveTime = prefs.getLong("login_timestamp", 0L);
        // A missing timestamp (default 0) counts as valid. Otherwise the age must be under 30
        // days, which is 30*24*60*60*1000 = 2,592,000,000 ms. The 30L makes the product a long; as
        // an int it would overflow past 2,147,483,647. For example, a login saved 10 days ago is
        // 864,000,000 ms old, which is below the limit, so the button is shown.
        boolean tokenValid = (saveTime == 0L)
                || (System.currentTimeMillis() - saveTime < 30L * 24 * 60 * 60 * 1000);

        // All four conditions must hold. If any fails, the button is hidden, so a stale session or
        // a device without biometric hardware never offers the shortcut.
        if (hwAvailable && flagEnabled && tokenPresent && tokenValid) {
            btnBiometricLogin.setVisibility(View.VISIBLE);
            btnBiometricLogin.setOnClickListener(v -> attemptBiometricLogin());
        } else {
            btnBiometricLogin.setVisibility(View.GONE);
        }
    }

    private void attemptBiometricLogin() {
        // Disabling the button blocks repeated taps while the prompt is open. It is re-enabled
        // through resetBiometricButton, or stays hidden after an expired or revoked token.
        btnBiometricLogin.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // BiometricHelper receives the raw base URL without the "/api" suffix that baseApi
        // carries.
        String base = prefs.getString("backend_base_url", "https://203.0.113.10");

        BiometricHelper.promptBiometric(this, this, base, new BiometricHelper.BiometricCallback() {
            @Override
            public void onSuccess() {
                // After a successful prompt, the access token currently held by SecureTokenManager
                // is used. The profile fetch and the device check then start in parallel, and only
                // the device check navigates away.
                String token = SecureTokenManager.getToken(LoginActivity.this);
                if (token != null && !token.isEmpty()) {
                    fetchUserProfile(token);
                    checkDevicesAndRedirect(token);
                } else {
                    resetBiometricButton();
                    showSafeError(getString(R.string.error_processing_response));
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                progressBar.setVisibility(View.GONE);
                // The helper's message is shown as is; it is also the only signal used below to
                // tell expiry from other failures.
                showSafeError(errorMessage);
                // Dacă token-ul a expirat sau a fost revocat, ascundem butonul și dezactivăm biometria
                if (errorMessage != null && (errorMessage.contains("expirat") || errorMessage.contains("expired") ||
                        errorMessage.contains("revocat") || errorMessage.contains("revoked"))) {
                    btnBiometricLogin.setVisibility(View.GONE);
                    BiometricHelper.setBiometricEnabled(LoginActivity.this, false);
                } else {
                    resetBiometricButton();
                }
            }

            @Override
            public void onCancel() {
                resetBiometricButton();
            }
        });
    }

    /**
     * Shared reset for cancel and recoverable failures: it hides the spinner and re-enables the
     * button, with a null guard for layouts without it.
     */
    private void resetBiometricButton() {
        progressBar.setVisibility(View.GONE);
        if (btnBiometricLogin != null) btnBiometricLogin.setEnabled(true);
    }

    // --- UI HELPERS ---

    private void setupPasswordVisibilityToggle() {
        // The field starts masked with the "visibility off" icon as its end drawable; the touch
        // listener relies on that drawable being present.
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());
        passwordInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_visibility_off, 0);

        passwordInput.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of getCompoundDrawables is the right-hand drawable. A tap counts as
                // hitting the icon when its X lies within the icon's width from the right edge.
                // With a 600 px field and a 48 px icon, any x ≥ 552 toggles.
                if (event.getX() >= (passwordInput.getWidth()
                        - passwordInput.getCompoundDrawables()[2].getBounds().width())) {
                    isPasswordVisible = !isPasswordVisible;
                    passwordInput.setTransformationMethod(
                            isPasswordVisible ? null : new PasswordTransformationMethod()
                    );
                    int icon = isPasswordVisible
                            ? R.drawable.ic_visibility
                            : R.drawable.ic_visibility_off;
                    passwordInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
                    // Changing the transformation method moves the cursor, so it is put back at
                    // the end of the text.
                    passwordInput.setSelection(passwordInput.getText().length());
                    // Returning true consumes the icon tap. Any other touch returns false so the
                    // field handles focus and editing as usual.
                    return true;
                }
            }
            return false;
        });
    }

    // --- LOGIN PRINCIPAL ---

    private void onLoginClicked() {
        String username = usernameInput.getText().toString().trim();
        // Both fields are trimmed, so leading or trailing spaces in the password are never sent.
        String password = passwordInput.getText().toString().trim();

        // Empty input is rejected here, before any spinner or network activity.
        if (username.isEmpty() || password.isEmpty()) {
            showSafeError(getString(R.string.error_empty_fields));
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        loginButton.setEnabled(false);
        // The success animation may still be visible from an earlier attempt, so it is hidden
        // before a new one.
        if (lottieSuccess != null) lottieSuccess.setVisibility(View.GONE);

        // UUID stabil din DeviceUuidManager
        String deviceUuid = DeviceUuidManager.getOrCreate(this);
        // The same device UUID is reused across logins and later identifies this device in
        // registerPushToken.
        performLogin(username, password, deviceUuid);
    }

    private void performLogin(String username, String password, String deviceUuid) {
        try {
            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            // The language the user chose in the app is sent, defaulting to "ro", rather than the
            // system locale.
            String currentLang = prefs.getString("selected_language", "ro");

            JSONObject json = new JSONObject();
            json.put("username",    username);
            json.put("password",    password);
            json.put("device_uuid", deviceUuid);
            json.put("device_type", "mobile");
            json.put("device_name", getRealDeviceName());
            json.put("platform",    "android");
            json.put("language",    currentLang);

            // This is the OkHttp 4 form of RequestBody.create, with the content first and the
            // media type second.
            RequestBody body = RequestBody.create(json.toString(), JSON);
            Request req = new Request.Builder()
                    .url(baseApi + "/auth/login")
                    .post(body)
                    .build();

            // The call is asynchronous and its callbacks run off the main thread. That is why
            // every view change below goes through runOnUiThread.
            client.newCall(req).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure that arrives after the activity is finishing or destroyed
                    // is dropped instead of touching dead views.
                    if (isFinishing() || isDestroyed()) return;
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        loginButton.setEnabled(true);
                        showSafeError(getString(R.string.error_connection));
                    });
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (isFinishing() || isDestroyed()) return;
                        // The body can be read only once. A null body becomes an empty string,
                        // which buildLoginErrorMessage turns into the invalid-credentials message.
                        String respStr = response.body() != null ? response.body().string() : "";
                        if (!response.isSuccessful()) {
                            // The error text is built on the background thread, and only the
                            // finished string is handed to the UI thread.
                            String errorMessage = buildLoginErrorMessage(respStr);
                            runOnUiThread(() -> {
                                progressBar.setVisibility(View.GONE);
                                loginButton.setEnabled(true);
                                showSafeError(errorMessage);
                            });
                            return;
                        }

                        // A body that is not a JSON object throws here and lands in the catch
                        // below as a processing error.
                        JSONObject jsonResp = new JSONObject(respStr);

                        // 2FA: dacă backend-ul cere cod suplimentar
                        if (jsonResp.optBoolean("requires_2fa", false)) {
                            // The login screen stays open under CodeInputActivity with its button
                            // re-enabled, so going back returns to a usable form.
                            String emailFor2fa = jsonResp.optString("email", "");
                            runOnUiThread(() -> {
                                progressBar.setVisibility(View.GONE);
                                loginButton.setEnabled(true);
                                Intent intent = new Intent(LoginActivity.this, CodeInputActivity.class);
                                intent.putExtra("mode",     "2fa");
                                intent.putExtra("email",    emailFor2fa);
                                intent.putExtra("username", username);
                                startActivity(intent);
                            });
                            return;
                        }

                        // getString and getInt throw when a key is missing, so a success response
                        // without token, username or user_id ends in the processing-error branch.
                        String token        = jsonResp.getString("token");
                        String usernameFromLogin = jsonResp.getString("username");
                        int userId          = jsonResp.getInt("user_id");
                        // An absent refresh_token gives null. In that case nothing is saved and
                        // any refresh token already stored is left alone.
                        String refreshToken = jsonResp.optString("refresh_token", null);

                        // Salvare în SecureStorage
                        try {
                            // If secure storage fails, the flow stops before any preference is
                            // written, so isAuthenticated is never set for this attempt.
                            SecureTokenManager.saveToken(LoginActivity.this, token);
                            if (refreshToken != null) {
                                SecureTokenManager.saveRefreshToken(LoginActivity.this, refreshToken);
                            }
                        } catch (Exception e) {
                            runOnUiThread(() -> {
                                progressBar.setVisibility(View.GONE);
                                loginButton.setEnabled(true);
                                showSafeError(getString(R.string.biometric_security_error));
                            });
                            return;
                        }

                        String phoneFromLogin = jsonResp.optString("phone", "");
                        String emailFromLogin = jsonResp.optString("email", "");

                        // When the server sends no email, user_email falls back to what was typed
                        // in the username field. login_timestamp is the value that
                        // setupBiometricButton checks against its 30-day limit.
                        SharedPreferences.Editor edit = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                                .putString("username",     usernameFromLogin)
                                .putString("user_email",   !emailFromLogin.isEmpty() ? emailFromLogin : username)
                                .putInt("user_id",         userId)
                                .putBoolean("isAuthenticated", true)
                                .putBoolean("isEmailVerified", true)
                                .putBoolean("via_linked",    jsonResp.optBoolean("via_linked", false))
                                .putLong("login_timestamp", System.currentTimeMillis());

                        // The phone is written only when it is present, so an earlier stored
                        // number is not blanked.
                        if (!phoneFromLogin.isEmpty()) edit.putString("user_phone", phoneFromLogin);
                        edit.apply();

                        // The profile request runs alongside the device check started below. When
                        // it completes, it may overwrite user_email, user_phone and via_linked
                        // written just above.
                        fetchUserProfile(token);

                        // maybeOfferSecurity runs on the UI thread and then continues into the
                        // device check, which is what finally leaves this screen.
                        runOnUiThread(() -> maybeOfferSecurity(token,
                                () -> checkDevicesAndRedirect(token)));

                    } catch (Exception e) {
                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            loginButton.setEnabled(true);
                            showSafeError(getString(R.string.error_processing_response));
                        });
                    } finally {
                        // The finally block closes the response on every path, including the early
                        // returns for errors and 2FA.
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            // This catches synchronous failures while building the JSON body or the request,
            // before anything has been queued.
            progressBar.setVisibility(View.GONE);
            loginButton.setEnabled(true);
            showSafeError(getString(R.string.error_internal));
        }
    }

    /**
     * After successful login, re-enables biometric on the backend if it is
     * enabled locally, then continues with onDone.
     */
    private void maybeOfferSecurity(String token, Runnable onDone) {
        // The backend is told again only when biometric login is enabled locally. The result
        // callback ignores the outcome, and onDone runs at once without waiting for it.
        boolean bioEnabled = BiometricHelper.isBiometricEnabled(this);
        if (bioEnabled) {
            String base = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                    .getString("backend_base_url", "https://203.0.113.10");
            BiometricHelper.enableBiometricOnBackend(this, base, token, true, ok -> {});
        }
        onDone.run();
    }

    private void maybeOfferBiometric(String token) {
        // Uses the same continuation as the password path: an optional backend re-enable, then the
        // device check and navigation.
        maybeOfferSecurity(token, () -> checkDevicesAndRedirect(token));
    }

    /**
     * Maps the server error code to the text shown to the user. For example,
     * {"error":"ERR_MAX_DEVICES_REACHED","message":""} gives the localized max-devices string,
     * while a non-empty message is shown as is. Unknown codes, non-JSON bodies and empty bodies
     * all fall back to invalid credentials.
     */
    private String buildLoginErrorMessage(String respBody) {
        try {
            JSONObject err = new JSONObject(respBody);
            String errCode = err.optString("error", "");
            switch (errCode) {
                case "ERR_MAX_DEVICES_REACHED":
                    // Mesajul de la server are prioritate, dacă există
                    String serverMsg = err.optString("message", "");
                    if (!serverMsg.isEmpty()) return serverMsg;
                    return getString(R.string.err_max_devices_reached);
                case "ERR_ACCOUNT_LOCKED":
                    return getString(R.string.err_account_locked);
                default:
                    return getString(R.string.error_invalid_credentials);
            }
        } catch (Exception e) {
            return getString(R.string.error_invalid_credentials);
        }
    }

    /**
     * Every failure in this method (network, HTTP status, parsing) still opens MainActivity with
     * no device selected, so a logged-in user is never stuck on this screen.
     */
    private void checkDevicesAndRedirect(String token) {
        Request request = new Request.Builder()
                .url(baseApi + "/device/list")
                .addHeader("Authorization", "Bearer " + token)
                .get()
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A result for an activity that is already finishing is ignored, so it cannot
                // start navigation twice.
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    navigateToMainActivity(-1, null);
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (isFinishing() || isDestroyed()) return;
                    if (response.isSuccessful() && response.body() != null) {
                        String json = response.body().string();
                        JSONArray arr = new JSONArray(json);
                        ArrayList<UserDeviceItem> devices = new ArrayList<>();
                        // Each element must carry "id" and "name". One malformed entry throws, and
                        // the whole list is discarded in favour of the no-device path.
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.getJSONObject(i);
                            devices.add(new UserDeviceItem(o.getInt("id"), o.getString("name")));
                        }
                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            // The login button is hidden and the success animation plays. Routing
                            // waits 1500 ms so the animation can be seen.
                            if (loginButton != null) loginButton.setVisibility(View.INVISIBLE);
                            if (lottieSuccess != null) {
                                lottieSuccess.setVisibility(View.VISIBLE);
                                lottieSuccess.playAnimation();
                            }
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                // More than one device opens the selection screen with the list.
                                // Exactly one is selected automatically. Zero stores -1 and null.
                                if (devices.size() > 1) {
                                    Intent intent = new Intent(LoginActivity.this, DeviceSelectionActivity.class);
                                    intent.putExtra("DEVICES_LIST", devices);
                                    startActivity(intent);
                                    // Finishing here removes the login screen, so back from device
                                    // selection does not return to it.
                                    finish();
                                } else if (devices.size() == 1) {
                                    navigateToMainActivity(devices.get(0).getId(), devices.get(0).getName());
                                } else {
                                    navigateToMainActivity(-1, null);
                                }
                            }, 1500);
                        });
                    } else {
                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            navigateToMainActivity(-1, null);
                        });
                    }
                } catch (Exception e) {
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        navigateToMainActivity(-1, null);
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * The selection is written before MainActivity starts. The failure and empty-list paths store
     * -1 and a null name.
     */
    private void navigateToMainActivity(int deviceId, String deviceName) {
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                .putInt("SELECTED_DEVICE_ID",   deviceId)
                .putString("SELECTED_DEVICE_NAME", deviceName)
                .apply();

        Intent main = new Intent(LoginActivity.this, MainActivity.class);
        // CLEAR_TASK makes MainActivity the only activity in a new task, removing the splash and
        // login screens from the back stack.
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(main);
        finish();
    }

    /**
     * Fetch user profile to save email, phone, subscription,
     * feature flags, limits and usage locally in SharedPreferences.
     */
    private void fetchUserProfile(String token) {
        // Runs as a background refresh of cached account data. It never touches views or
        // navigation, so its outcome does not block login.
        Request request = new Request.Builder()
                .url(baseApi + "/auth/profile")
                .addHeader("Authorization", "Bearer " + token)
                .get()
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged, and the previously saved profile values stay
                // as they were.
                Log.w(TAG, "fetchUserProfile — eroare rețea: " + e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // An early return here still reaches the finally block, so the response is
                    // always closed.
                    if (!response.isSuccessful() || response.body() == null) return;
                    JSONObject json = new JSONObject(response.body().string());

                    SharedPreferences.Editor edit =
                            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();

                    String email = json.optString("email",  "");
                    String phone = json.optString("phone",  "");
                    // Empty values are skipped so they do not erase what the login response
                    // stored.
                    if (!email.isEmpty()) edit.putString("user_email", email);
                    if (!phone.isEmpty()) edit.putString("user_phone", phone);
                    edit.putBoolean("via_linked", json.optBoolean("via_linked", false));

                    // Salvare date abonament
                    JSONObject sub = json.optJSONObject("subscription");
                    if (sub != null) {
                        // Missing fields become empty strings. monthly_price is read as a double
                        // and stored as a float, because SharedPreferences has no double type.
                        edit.putString("sub_status",     sub.optString("status",            ""))
                            .putString("sub_plan",        sub.optString("plan",              ""))
                            .putString("sub_plan_name",   sub.optString("plan_name",         ""))
                            .putString("sub_expiry",      sub.optString("current_period_end",""))
                            .putFloat("sub_price",   (float) sub.optDouble("monthly_price", 0));

                        // Cheie derivată: abonament suspendat
                        edit.putBoolean("sub_is_suspended",
                            "suspended".equals(sub.optString("status", "")));
                        Log.d(TAG, "Abonament: " + sub.optString("plan_name")
                                + " | " + sub.optString("status")
                                + " | exp: " + sub.optString("current_period_end"));
                    }

                    // Funcționalități
                    JSONObject features = json.optJSONObject("features");
                    if (features != null) {
                        // A missing feature key stores false. If the whole features object is
                        // absent, nothing is written and the earlier flags stay.
                        edit.putBoolean("feat_realtime", features.optBoolean("feat_realtime", false))
                            .putBoolean("feat_push_alarms", features.optBoolean("feat_push_alarms", false))
                            .putBoolean("feat_excel_csv", features.optBoolean("feat_excel_csv", false))
                            .putBoolean("feat_data_export", features.optBoolean("feat_data_export", false))
                            .putBoolean("feat_trends", features.optBoolean("feat_trends", false))
                            .putBoolean("feat_alarm_reports", features.optBoolean("feat_alarm_reports", false))
                            .putBoolean("feat_copilot", features.optBoolean("feat_copilot", false));
                    }

                    // Limite
                    JSONObject limits = json.optJSONObject("limits");
                    if (limits != null) {
                        // Each limit is written under two key names with the same value. For
                        // example, max_plc = 5 sets both limit_max_plc and sub_max_plc to 5.
                        edit.putInt("limit_max_plc", limits.optInt("max_plc", 0))
                            .putInt("limit_max_users", limits.optInt("max_users", 0))
                            .putInt("sub_max_plc", limits.optInt("max_plc", 0))
                            .putInt("sub_max_seats", limits.optInt("max_users", 0));
                    }

                    // Utilizare
                    JSONObject usage = json.optJSONObject("usage");
                    if (usage != null) {
                        // Usage counters are mirrored under two key names the same way as the
                        // limits.
                        edit.putInt("usage_plc_count", usage.optInt("plc_count", 0))
                            .putInt("usage_seats_used", usage.optInt("seats_used", 0))
                            .putInt("sub_used_plc", usage.optInt("plc_count", 0))
                            .putInt("sub_used_seats", usage.optInt("seats_used", 0));
                    }

                    // One apply commits every field together and writes it to disk in the
                    // background.
                    edit.apply();
                    Log.d(TAG, "Profil salvat complet în SharedPreferences.");
                } catch (Exception e) {
                    Log.e(TAG, "fetchUserProfile — eroare parsare: " + e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Registers a push token for this device, sending the same UUID used at login. The language
     * here comes from the system locale, not from the selected_language preference.
     */
    public void registerPushToken(String pushToken, String jwtToken) {
        String deviceName = getRealDeviceName();
        String deviceUuid = DeviceUuidManager.getOrCreate(this);
        JSONObject json = new JSONObject();
        try {
            json.put("token",       pushToken);
            json.put("platform",    "android");
            json.put("device_name", deviceName);
            json.put("device_uuid", deviceUuid);
            // getLanguage returns only the language part of the locale, for example "en" for
            // English (US).
            json.put("language",    java.util.Locale.getDefault().getLanguage());
        } catch (JSONException e) { e.printStackTrace(); return; }

        RequestBody body = RequestBody.create(json.toString(), JSON);
        Request request = new Request.Builder()
                .url(baseApi + "/auth/register-push-token")
                .addHeader("Authorization", "Bearer " + jwtToken)
                .post(body)
                .build();

        // The outcome is only logged, and the response is closed without reading its body.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Eroare înregistrare push token: " + e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) {
                response.close();
                Log.d(TAG, "Push token înregistrat: " + response.code());
            }
        });
    }

    /**
     * Handle the PIN setup activity result (request code 555).
     * Result:  onDone is called in all cases (success or cancel).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 555 with a waiting callback is handled. The toast appears only on
        // RESULT_OK, but the callback runs on cancel too.
        if (requestCode == 555 && pendingOnDone != null) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, getString(R.string.pin_enabled_toast), Toast.LENGTH_SHORT).show();
            }
            // The fields are cleared before the callback runs, so the callback can store a new
            // pending action without it being wiped.
            Runnable done    = pendingOnDone;
            pendingOnDone    = null;
            pendingOnDoneToken = null;
            done.run();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back goes to the splash screen with the same flags as the back button, instead of simply
        // leaving the previous activity on top.
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void showSafeError(String msg) {
        try {
            // The Snackbar is attached to the window's root view, so it does not depend on a
            // particular layout container.
            Snackbar sb = Snackbar.make(getWindow().getDecorView().getRootView(), msg, Snackbar.LENGTH_LONG);
            sb.getView().setBackgroundColor(0xFFD32F2F);
            // The Material snackbar_text id is used to set white text; the null check keeps a
            // different Snackbar layout from crashing.
            TextView tv = sb.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            if (tv != null) tv.setTextColor(Color.WHITE);
            sb.show();
        } catch (Exception e) {
            // If building the Snackbar throws, the same message is shown as a long Toast instead.
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Avoids repeating the maker's name. With manufacturer "maker" and model "maker x1", the
     * result is "Maker x1"; with model "Z5", it is "Maker Z5". The case-insensitive check handles
     * models that already start with the maker name.
     */
    private String getRealDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) return capitalize(model);
        return capitalize(manufacturer) + " " + model;
    }

    /**
     * Only the first character is upper-cased and the rest is kept as is. Null and empty strings
     * are returned unchanged.
     */
    private String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
