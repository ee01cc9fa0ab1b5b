/*
 * Runs a two-stage email code flow against a recovery backend. First an address is posted so the
 * server sends a code, then a six-digit code is posted to check it. The "source" extra picks the
 * mode: "splash" uses recovery endpoints without a token and ends at login or password reset,
 * while any other value uses token-authenticated email-change endpoints and saves the new email
 * locally. Each request uses OkHttp async callbacks, builds its message on the callback thread,
 * then moves to the UI thread after rechecking that the activity is alive. A five-minute
 * countdown, started in stage two and again after each resend, gates the resend button.
 */
package com.example.aplicatie;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class EmailVerificationActivity extends AppCompatActivity {

    private CardView cardRequest, cardVerify;
    private TextInputEditText edtEmailRequest, edtCode;
    private MaterialButton btnSendCode, btnVerifyCode, btnResend, btnCancel;
    private TextView tvTimer, tvRequestTitle, tvRequestSubtitle, tvVerifyTitle, tvVerifySubtitle;
    /**
     * Holds at most one live countdown, because startTimer cancels the previous one before
     * creating another and onDestroy cancels the last.
     */
    private CountDownTimer timer;

    private OkHttpClient client;
    /**
     * emailTarget comes either from the intent (code already sent) or from the typed field in
     * handleSendCode, and the verify and resend requests then reuse it unchanged.
     */
    private String backendUrl, jwtToken, emailTarget, oldEmail, newPhone, source;

    private static final String PREFS_NAME = "APP_PREFS";
    private static final String KEY_SELECTED_LANGUAGE = "selected_language";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE blocks screenshots and screen recording of this window and blanks it in the
        // recent-apps preview, so the code on screen is not captured.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.dialog_email_verification);

        cardRequest = findViewById(R.id.cardRequest);
        cardVerify = findViewById(R.id.cardVerify);
        edtEmailRequest = findViewById(R.id.edtEmailRequest);
        btnSendCode = findViewById(R.id.btnSendCode);

        tvRequestTitle = findViewById(R.id.tvRequestTitle);
        tvRequestSubtitle = findViewById(R.id.tvRequestSubtitle);

        edtCode = findViewById(R.id.edtCode);
        btnVerifyCode = findViewById(R.id.btnVerifyCode);
        btnResend = findViewById(R.id.btnResend);
        btnCancel = findViewById(R.id.btnCancel);

        tvVerifyTitle = findViewById(R.id.tvVerifyTitle);
        tvVerifySubtitle = findViewById(R.id.tvVerifySubtitle);
        tvTimer = findViewById(R.id.tvTimer);

        client = ApiClient.getClient(this);

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Every endpoint path is appended to this prefix; with no stored base URL the prefix is
        // just "/api/recovery".
        backendUrl = prefs.getString("backend_base_url", "") + "/api/recovery";
        // Read once at creation and attached only to non-splash requests, and only when it is not
        // null.
        jwtToken = SecureTokenManager.getToken(this);

        Intent i = getIntent();
        source = i.getStringExtra("source");

        // Must run after the views are bound and source is read, since it branches on source and
        // writes to the cards and text views.
        setupInitialState(i);

        btnSendCode.setOnClickListener(v -> handleSendCode());
        btnVerifyCode.setOnClickListener(v -> handleVerifyCode());
        // The isEnabled check is kept because the resend control is disabled while the countdown
        // runs and while a resend is in flight.
        btnResend.setOnClickListener(v -> { if (btnResend.isEnabled()) handleResend(); });
        // The cancel button may be absent from the layout, so the listener is only set when it was
        // found.
        if (btnCancel != null) {
            btnCancel.setOnClickListener(v -> finish());
        }
    }

    /**
     * With "code_already_sent" the request card is skipped: the target address comes from the
     * "new_email" extra and setupStage2 shows the verify card and starts the timer. Otherwise the
     * request card is shown, and outside splash mode the proposed email is prefilled and the old
     * email and new phone extras are kept for later.
     */
    private void setupInitialState(Intent i) {
        if (i.getBooleanExtra("code_already_sent", false)) {
            emailTarget = i.getStringExtra("new_email");
            oldEmail = i.getStringExtra("old_email");
            newPhone = i.getStringExtra("new_phone");
            setupStage2();
        } else {
            cardRequest.setVisibility(View.VISIBLE);
            cardVerify.setVisibility(View.GONE);

            if ("splash".equals(source)) {
                tvRequestTitle.setText(getString(R.string.title_account_recovery));
                tvRequestSubtitle.setText(getString(R.string.subtitle_account_recovery));
            } else {
                tvRequestTitle.setText(getString(R.string.title_email_change));
                tvRequestSubtitle.setText(getString(R.string.subtitle_email_change));

                String proposedEmail = i.getStringExtra("new_email");
                if (proposedEmail != null) {
                    edtEmailRequest.setText(proposedEmail);
                }

                oldEmail = i.getStringExtra("old_email");
                newPhone = i.getStringExtra("new_phone");
            }
        }
    }

    /**
     * Trims the typed address and rejects it only when empty; the address format is left to the
     * server, whose error key is shown if it refuses.
     */
    private void handleSendCode() {
        emailTarget = edtEmailRequest.getText().toString().trim();
        if (emailTarget.isEmpty()) {
            edtEmailRequest.setError(getString(R.string.error_enter_email));
            return;
        }

        // Disabled while the request is in flight so a second tap cannot send twice.
        // resetStage1Button restores it on any failure; on success it stays disabled because its
        // card is hidden.
        btnSendCode.setEnabled(false);
        btnSendCode.setText(getString(R.string.status_sending));

        // The saved UI language goes with the request, falling back to "ro" when none was stored.
        String savedLanguage = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .getString(KEY_SELECTED_LANGUAGE, "ro");

        JSONObject json = new JSONObject();
        String url;

        if ("splash".equals(source)) {
            url = backendUrl + "/request-standard-password";
        } else {
            url = backendUrl + "/send-validation-code";
        }

        try {
            json.put("email", emailTarget);
            json.put("language", savedLanguage);
        } catch (Exception e) {
            resetStage1Button();
            return;
        }

        RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json"));

        Request.Builder reqBuilder = new Request.Builder().url(url).post(body);
        // Splash requests never carry the header, and email-change requests send it only when a
        // token exists.
        if (!"splash".equals(source) && jwtToken != null) {
            reqBuilder.header("Authorization", "Bearer " + jwtToken);
        }

        client.newCall(reqBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Skips all UI work once the activity is finishing or destroyed, so no toast or
                // view update hits a dead screen.
                if (isFinishing() || isDestroyed()) return;

                runOnUiThread(() -> {
                    Toast.makeText(EmailVerificationActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                    resetStage1Button();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The finally block closes the response on every path, including the early return
                // below.
                try {
                    if (isFinishing() || isDestroyed()) return;

                    boolean success = response.isSuccessful();
                    // Stays empty when there is no body or it is not JSON, which makes
                    // translateResponse return the fallback.
                    String serverKey = "";

                    if (response.body() != null) {
                        try {
                            JSONObject jsonResp = new JSONObject(response.body().string());
                            // A success reply is read from "message" and an error reply from
                            // "error"; a missing field gives an empty string.
                            serverKey = jsonResp.optString(success ? "message" : "error");
                        } catch (Exception ignored) {}
                    }

                    String finalMsg = translateResponse(serverKey, getString(R.string.error_email_invalid));

                    runOnUiThread(() -> {
                        // Rechecked on the UI thread, because the activity may finish between the
                        // callback and this runnable.
                        if (isFinishing() || isDestroyed()) return;
                        if (success) {
                            setupStage2();
                        } else {
                            Toast.makeText(EmailVerificationActivity.this, finalMsg, Toast.LENGTH_LONG).show();
                            resetStage1Button();
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    private void resetStage1Button() {
        btnSendCode.setEnabled(true);
        btnSendCode.setText(getString(R.string.btn_send_code_default));
    }

    /**
     * Swaps the cards, puts emailTarget into the subtitle, and starts a fresh countdown that also
     * disables resend.
     */
    private void setupStage2() {
        cardRequest.setVisibility(View.GONE);
        cardVerify.setVisibility(View.VISIBLE);
        tvVerifyTitle.setText(getString(R.string.title_verify_code));
        tvVerifySubtitle.setText(getString(R.string.subtitle_verify_code, emailTarget));
        startTimer();
    }

    /**
     * Only the trimmed length is checked: " 12345 " trims to five characters and is rejected,
     * while any six characters pass and go to the server.
     */
    private void handleVerifyCode() {
        String code = edtCode.getText().toString().trim();
        if (code.length() != 6) {
            edtCode.setError(getString(R.string.error_6_digits));
            return;
        }

        // Re-enabled on network failure or on a rejected code; on success the activity finishes
        // instead.
        btnVerifyCode.setEnabled(false);

        JSONObject json = new JSONObject();
        String url;

        if ("splash".equals(source)) {
            url = backendUrl + "/verify-recovery-code";
        } else {
            url = backendUrl + "/update-email";
        }

        // Splash mode sends the address as "email"; email-change mode sends it as "new_email".
        try {
            json.put("code", code);
            if ("splash".equals(source)) {
                json.put("email", emailTarget);
            } else {
                json.put("new_email", emailTarget);
            }
        } catch (Exception ignored) {}

        RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json"));

        Request.Builder reqBuilder = new Request.Builder().url(url).post(body);
        if (!"splash".equals(source) && jwtToken != null) {
            reqBuilder.header("Authorization", "Bearer " + jwtToken);
        }

        client.newCall(reqBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (isFinishing() || isDestroyed()) return;

                runOnUiThread(() -> {
                    Toast.makeText(EmailVerificationActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                    btnVerifyCode.setEnabled(true);
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (isFinishing() || isDestroyed()) return;

                    boolean success = response.isSuccessful();
                    String serverKey = "";
                    String resetTokenFromResp = "";

                    if (response.body() != null) {
                        try {
                            JSONObject jsonResp = new JSONObject(response.body().string());
                            serverKey = jsonResp.optString(success ? "message" : "error");
                            // A reset token is kept only on a successful splash verification that
                            // includes one; in every other case it stays empty.
                            if (success && "splash".equals(source) && jsonResp.has("reset_token")) {
                                resetTokenFromResp = jsonResp.optString("reset_token");
                            }
                        } catch (Exception ignored) {}
                    }

                    String finalMsg = translateResponse(serverKey, getString(R.string.msg_code_incorrect));
                    // Copied into a final local so the UI-thread lambda can capture it.
                    String finalResetToken = resetTokenFromResp;

                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed()) return;
                        if (success) {
                            handleSuccess(finalResetToken);
                        } else {
                            Toast.makeText(EmailVerificationActivity.this, finalMsg, Toast.LENGTH_LONG).show();
                            btnVerifyCode.setEnabled(true);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Splash mode goes to password reset when a token came back and to login otherwise.
     * Email-change mode saves the new address and returns to the profile screen. Every branch
     * finishes this activity.
     */
    private void handleSuccess(String resetToken) {
        if ("splash".equals(source)) {
            // A null or empty token sends the user to login with the verified email passed as
            // "email".
            if (resetToken == null || resetToken.isEmpty()) {
                Toast.makeText(this, getString(R.string.msg_success_login), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(EmailVerificationActivity.this, LoginActivity.class);
                intent.putExtra("email", emailTarget);
                // NEW_TASK together with CLEAR_TOP starts the target in a task and clears any
                // activities above an existing instance of it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Intent intent = new Intent(EmailVerificationActivity.this, ResetPasswordActivity.class);
                intent.putExtra("email", emailTarget);
                intent.putExtra("reset_token", resetToken);
                intent.putExtra("source", "splash");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        } else {
            // The new email is always written; the phone is written only when non-empty, so a
            // blank value never overwrites the stored one.
            SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
            editor.putString("user_email", emailTarget);
            if (newPhone != null && !newPhone.isEmpty()) {
                editor.putString("user_phone", newPhone);
            }
            // apply saves to disk asynchronously; the in-memory preferences are updated before the
            // profile screen starts.
            editor.apply();

            Toast.makeText(this, getString(R.string.msg_success_email_change), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(EmailVerificationActivity.this, UserProfileActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a profile instance already in the stack, removing
            // screens above it, rather than creating a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

        finish();
    }

    /**
     * Posts the same payload to the same endpoint as the first send, for the current emailTarget,
     * without rereading the email field.
     */
    private void handleResend() {
        String url;
        if ("splash".equals(source)) {
            url = backendUrl + "/request-standard-password";
        } else {
            url = backendUrl + "/send-validation-code";
        }

        btnResend.setEnabled(false);
        // The timer label shows the sending status while the request runs; a successful resend
        // overwrites it through startTimer.
        tvTimer.setText(getString(R.string.status_sending));

        String savedLanguage = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .getString(KEY_SELECTED_LANGUAGE, "ro");

        JSONObject json = new JSONObject();
        try {
            json.put("email", emailTarget);
            json.put("language", savedLanguage);
        } catch (Exception ignored) {}

        RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json"));

        Request.Builder reqBuilder = new Request.Builder().url(url).post(body);
        if (!"splash".equals(source) && jwtToken != null) {
            reqBuilder.header("Authorization", "Bearer " + jwtToken);
        }

        client.newCall(reqBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (isFinishing() || isDestroyed()) return;

                runOnUiThread(() -> {
                    Toast.makeText(EmailVerificationActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                    btnResend.setEnabled(true);
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (isFinishing() || isDestroyed()) return;

                    boolean success = response.isSuccessful();
                    String serverKey = "";

                    if (response.body() != null) {
                        try {
                            JSONObject jsonResp = new JSONObject(response.body().string());
                            serverKey = jsonResp.optString(success ? "message" : "error");
                        } catch (Exception ignored) {}
                    }

                    // A success reply with no known key still shows the error_server string as its
                    // toast.
                    String finalMsg = translateResponse(serverKey, getString(R.string.error_server));

                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed()) return;
                        if (success) {
                            Toast.makeText(EmailVerificationActivity.this, finalMsg, Toast.LENGTH_SHORT).show();
                            // Restarts the five-minute window, which also keeps resend disabled
                            // until it runs out.
                            startTimer();
                        } else {
                            Toast.makeText(EmailVerificationActivity.this, finalMsg, Toast.LENGTH_LONG).show();
                            // On a refused resend the button is re-enabled at once, even though
                            // the timer label still shows the sending status.
                            btnResend.setEnabled(true);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Counts down 5 × 60 × 1000 = 300000 ms in one-second ticks. For 125000 ms left, minutes =
     * 125000 / 60000 = 2 and seconds = (125000 % 60000) / 1000 = 5, so the label shows "02:05".
     */
    private void startTimer() {
        if (timer != null) timer.cancel();
        timer = new CountDownTimer(5 * 60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                long minutes = millisUntilFinished / 60000;
                long seconds = (millisUntilFinished % 60000) / 1000;
                String timeFormatted = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
                tvTimer.setText(getString(R.string.timer_valid_format, timeFormatted));
            }
            public void onFinish() {
                tvTimer.setText(getString(R.string.code_expired));
                btnResend.setEnabled(true);
            }
        }.start();
        // Resend stays disabled from here until onFinish, or until the activity is destroyed.
        btnResend.setEnabled(false);
    }

    // Maps a server message key to a localized string resource of the same name
    private String translateResponse(String serverKey, String fallback) {
        // The key is lowercased before lookup, so "Code_Sent" resolves a string resource named
        // "code_sent". getIdentifier returns 0 when none exists, and then the fallback is used.
        if (serverKey == null || serverKey.isEmpty()) return fallback;
        int resId = getResources().getIdentifier(serverKey.toLowerCase(), "string", getPackageName());
        return resId != 0 ? getString(resId) : fallback;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no later tick or finish callback writes to the views of a
        // destroyed activity.
        if (timer != null) timer.cancel();
    }
}
