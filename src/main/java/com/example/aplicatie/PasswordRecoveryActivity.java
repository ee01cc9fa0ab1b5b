/*
 * Collects an email address, posts it with the saved language code to the recovery backend, and on
 * success opens CodeInputActivity with that email. onCreate resolves the base URL from APP_PREFS
 * and wires the send button. sendRecoveryCode disables the button, enqueues the request and then,
 * from the OkHttp callback, re-enables it on the main thread or moves on. Server replies carry a
 * "message" or "error" key, which translateResponse maps to a string resource with the same
 * lowercase name; it falls back to a generic error text when no such resource exists.
 */
package com.example.aplicatie;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordRecoveryActivity extends AppCompatActivity {

    private EditText emailInput;
    private Button sendCodeButton;
    private String backendUrl;
    /**
     * Fetched once per activity instance and reused for every send.
     */
    private final OkHttpClient client = ApiClient.getClient(this);
    private static final String PREFS_NAME = "APP_PREFS";
    private static final String KEY_SELECTED_LANGUAGE = "selected_language";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recovery);

        emailInput = findViewById(R.id.emailInput);
        sendCodeButton = findViewById(R.id.sendCodeButton);
        
        // Buton Înapoi
        View btnBack = findViewById(R.id.btnBack);
        if (btnBack != null) {
            btnBack.setOnClickListener(v -> finish());
        }

        // The stored base URL, or the built-in default, gets "/api/recovery" appended; each
        // request adds its own endpoint suffix, giving ".../api/recovery/recover-password".
        String baseUrl = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .getString("backend_base_url", "https://203.0.113.10");
        backendUrl = baseUrl + "/api/recovery";

        sendCodeButton.setOnClickListener(v -> {
            String email = emailInput.getText().toString().trim();
            // Only emptiness after trimming is checked here; the email format is left to the
            // backend.
            if (email.isEmpty()) {
                showSnackbar(getString(R.string.email_empty), Snackbar.LENGTH_SHORT, 0xFFFFA000);
                return;
            }
            sendRecoveryCode(email);
        });
    }

    private void sendRecoveryCode(String email) {
        // Disabled before anything else so repeated taps can't queue duplicate requests; every
        // exit path below either re-enables it or finishes the activity.
        sendCodeButton.setEnabled(false);
        
        // Obtinem codul de limba din preferinte
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // "ro" is sent when no language has been chosen, so the request always carries a language
        // code.
        String langCode = prefs.getString(KEY_SELECTED_LANGUAGE, "ro");
        
        JSONObject json = new JSONObject();
        try {
            json.put("identifier", email);
            json.put("method", "email");
            json.put("language", langCode);
        } catch (JSONException e) {
            e.printStackTrace();
            sendCodeButton.setEnabled(true);
            return;
        }

        RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json; charset=utf-8"));
        Request request = new Request.Builder()
                .url(backendUrl + "/recover-password")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // This runs on an OkHttp background thread; skipping it when the activity is
                // closing avoids touching views that are being torn down.
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(() -> {
                    sendCodeButton.setEnabled(true);
                    showSnackbar(getString(R.string.error_connection_prefix, e.getMessage()), Snackbar.LENGTH_LONG, 0xFFD32F2F);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    // Returning here still passes through finally, so the response is closed on
                    // every path.
                    if (isFinishing() || isDestroyed()) return;

                    final boolean isSuccess = response.isSuccessful();
                    String serverKey = "";
                    if (response.body() != null) {
                        try {
                            // Any read or parse failure leaves serverKey empty, which makes
                            // translateResponse return the generic server error.
                            JSONObject json = new JSONObject(response.body().string());
                            serverKey = isSuccess ? json.optString("message") : json.optString("error");
                        } catch (Exception ignored) {}
                    }

                    final String finalMsg = translateResponse(serverKey, getString(R.string.error_server));

                    runOnUiThread(() -> {
                        // Checked again because the activity may close between posting this block
                        // and running it.
                        if (isFinishing() || isDestroyed()) return;
                        sendCodeButton.setEnabled(true);
                        
                        if (isSuccess) {
                            Intent intent = new Intent(PasswordRecoveryActivity.this, CodeInputActivity.class);
                            intent.putExtra("email", email);
                            // The "source" extra is passed on unchanged, so the next screen
                            // receives the same value this one was started with.
                            intent.putExtra("source", getIntent().getStringExtra("source"));
                            startActivity(intent);
                            finish();
                        } else {
                            showSnackbar(finalMsg, Snackbar.LENGTH_LONG, 0xFFD32F2F);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    private void showSnackbar(String message, int length, int backgroundColor) {
        View rootView = findViewById(android.R.id.content);
        if (rootView != null) {
            Snackbar snackbar = Snackbar.make(rootView, message, length);
            snackbar.getView().setBackgroundColor(backgroundColor);
            snackbar.setTextColor(0xFFFFFFFF);
            snackbar.show();
        }
    }

    private String translateResponse(String serverKey, String defaultMessage) {
        if (serverKey == null || serverKey.isEmpty()) return defaultMessage;
        // Example: the server key "CODE_SENT" is looked up as R.string.code_sent; an unknown key
        // yields id 0 and the default text.
        int resId = getResources().getIdentifier(serverKey.toLowerCase(), "string", getPackageName());
        return (resId != 0) ? getString(resId) : defaultMessage;
    }
}
