/*
 * Lets a user set a new password using the email and reset token received in the launching Intent.
 * Input is checked locally first: both fields filled, equal, and meeting the strength rules.
 * resetPassword then posts the email, token and new password to "/api/recovery/reset-password". A
 * successful reply clears all stored tokens and restarts at LoginActivity in a fresh task, while
 * failures show the server's mapped message. Each password field has its own visibility flag,
 * flipped by tapping the field's trailing icon.
 */
package com.example.aplicatie;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class ResetPasswordActivity extends AppCompatActivity {

    private EditText newPasswordInput, confirmPasswordInput;
    private Button resetPasswordButton;
    private TextView tvPasswordRequirements;
    /**
     * Read once in onCreate from Intent extras and sent unchanged with the reset request.
     */
    private String email, resetToken;
    private String backendUrl;
    private final OkHttpClient client = ApiClient.getClient(this);
    private static final String PREFS_NAME = "APP_PREFS";
    
    /**
     * One flag per field, flipped by the icon tap in setupPasswordToggle.
     */
    private boolean isNewPassVisible = false;
    private boolean isConfirmPassVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Interzice salvare în recente sau capturare screenshot
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_reset_password);

        newPasswordInput = findViewById(R.id.newPasswordInput);
        confirmPasswordInput = findViewById(R.id.confirmPasswordInput);
        resetPasswordButton = findViewById(R.id.resetPasswordButton);
        tvPasswordRequirements = findViewById(R.id.tvPasswordRequirements);

        email = getIntent().getStringExtra("email");
        resetToken = getIntent().getStringExtra("reset_token");

        String baseUrl = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .getString("backend_base_url", "https://203.0.113.10");
        backendUrl = baseUrl + "/api/recovery";

        if (tvPasswordRequirements != null) {
            tvPasswordRequirements.setText(getString(R.string.password_requirements_full));
        }

        setupPasswordToggle(newPasswordInput, true);
        setupPasswordToggle(confirmPasswordInput, false);

        resetPasswordButton.setOnClickListener(v -> {
            // Trimmed before validation, so leading or trailing spaces never become part of the
            // password.
            String newPassword = newPasswordInput.getText().toString().trim();
            String confirmPassword = confirmPasswordInput.getText().toString().trim();

            if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
                showSnackbar(getString(R.string.complete_fields), Snackbar.LENGTH_LONG, 0xFFFFA000);
                return;
            }

            // Checks run in order (empty, mismatch, strength), and only the first failure's
            // message is shown.
            if (!newPassword.equals(confirmPassword)) {
                showSnackbar(getString(R.string.error_password_mismatch), Snackbar.LENGTH_LONG, 0xFFD32F2F);
                return;
            }

            if (!isPasswordValid(newPassword)) {
                showSnackbar(getString(R.string.error_password_too_weak), Snackbar.LENGTH_LONG, 0xFFFFA000);
                return;
            }

            // Disabled before the request; every outcome of resetPassword re-enables it or leaves
            // the screen.
            resetPasswordButton.setEnabled(false);
            resetPassword(newPassword);
        });
    }

    private boolean isPasswordValid(String password) {
        // Example: "Passw0rd!" passes, with 9 characters, an uppercase P, lowercase letters, the
        // digit 0 and "!". "password1!" fails for lack of an uppercase letter.
        if (password.length() < 8) return false;
        if (!password.matches(".*[A-Z].*")) return false;
        if (!password.matches(".*[a-z].*")) return false;
        if (!password.matches(".*[0-9].*")) return false;
        // Only the symbols listed in this class count toward the rule; a character outside it,
        // such as a space, does not satisfy it.
        if (!password.matches(".*[!@#$%^&*(),.?\":{}|<>\\-_=+\\[\\];'`~/].*")) return false;
        return true;
    }

    private void resetPassword(String newPassword) {
        JSONObject json = new JSONObject();
        try {
            json.put("email", email);
            json.put("reset_token", resetToken);
            json.put("new_password", newPassword);
        } catch (JSONException e) {
            Log.e("ResetPassword", "Eroare creare JSON", e);
            resetPasswordButton.setEnabled(true);
            return;
        }

        // Built on the same base path as onCreate, giving ".../api/recovery/reset-password".
        RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json; charset=utf-8"));
        Request request = new Request.Builder()
                .url(backendUrl + "/reset-password")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // This runs on a background thread; nothing is shown once the activity is closing.
                if (isFinishing() || isDestroyed()) return;
                Log.e("ResetPassword", "Eroare conexiune", e);
                runOnUiThread(() -> {
                    resetPasswordButton.setEnabled(true);
                    showSnackbar(getString(R.string.error_connection_prefix, e.getMessage()), Snackbar.LENGTH_LONG, 0xFFD32F2F);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    // Returning here still closes the response in finally.
                    if (isFinishing() || isDestroyed()) return;

                    boolean isSuccess = response.isSuccessful();
                    String serverKey = "";
                    if (response.body() != null) {
                        try {
                            JSONObject respJson = new JSONObject(response.body().string());
                            serverKey = isSuccess ? respJson.optString("message") : respJson.optString("error");
                        } catch (Exception ignored) {}
                    }

                    // A missing or unparsable body falls back to the generic reset-password error
                    // text.
                    String finalMsg = translateResponse(serverKey, getString(R.string.error_reset_password));

                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed()) return;
                        resetPasswordButton.setEnabled(true);
                        if (isSuccess) {
                            showSnackbar(finalMsg, Snackbar.LENGTH_LONG, 0xFF388E3C);
                            // Tokens are cleared so the user must sign in again with the new
                            // password.
                            SecureTokenManager.clearAllTokens(ResetPasswordActivity.this);
                            
                            Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
                            // CLEAR_TASK together with NEW_TASK starts LoginActivity as the only
                            // activity of a new task, dropping the recovery screens.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finishAffinity();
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

    private void setupPasswordToggle(EditText field, boolean isNewField) {
        field.setTransformationMethod(new PasswordTransformationMethod());
        field.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_visibility_off, 0);

        field.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 is the end (right) drawable. A release within its width of the right
                // edge counts as an icon tap; e.g. a 600px field with a 48px icon accepts x ≥ 552.
                if (event.getX() >= (field.getWidth() - field.getCompoundDrawables()[2].getBounds().width())) {
                    boolean isVisible;
                    if (isNewField) {
                        isNewPassVisible = !isNewPassVisible;
                        isVisible = isNewPassVisible;
                    } else {
                        isConfirmPassVisible = !isConfirmPassVisible;
                        isVisible = isConfirmPassVisible;
                    }
                    
                    // null shows plain text; a new PasswordTransformationMethod masks it again.
                    field.setTransformationMethod(isVisible ? null : new PasswordTransformationMethod());
                    field.setCompoundDrawablesWithIntrinsicBounds(0, 0, isVisible ? R.drawable.ic_visibility : R.drawable.ic_visibility_off, 0);
                    // Puts the cursor back at the end of the text after the change.
                    field.setSelection(field.getText().length());
                    // Consuming icon taps keeps them from acting as ordinary touches; other
                    // touches return false so normal editing still works.
                    return true;
                }
            }
            return false;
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
        // Server keys are lowercased and looked up as string resources; an unknown key yields id 0
        // and the default text.
        int resId = getResources().getIdentifier(serverKey.toLowerCase(), "string", getPackageName());
        return (resId != 0) ? getString(resId) : defaultMessage;
    }
}
