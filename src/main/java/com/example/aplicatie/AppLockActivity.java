/*
 * A four-digit keypad that either records a new PIN from two matching entries or checks an entered
 * PIN, with biometrics as a second way in when verifying. Key taps append to the shared entered
 * buffer and redraw the dots, and the fourth digit hands the PIN to the setup or verify path
 * chosen by mode. While a backend call is pending, busy blocks further digits and deletions. It is
 * cleared only on failure, because success always finishes the activity.
 */
package com.example.aplicatie;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Ecranul PIN. Mode "setup" creates a 4-digit PIN (entered twice) through PinHelper.setupPin;
 * mode "verify" unlocks with PinHelper.verifyPin or, when enabled, the biometric prompt.
 * Success gives RESULT_OK; a verify started without a result request opens MainActivity instead.
 */
public class AppLockActivity extends AppCompatActivity {

    /**
     * Also sizes the dots array and caps the buffer; onCreate binds exactly four dot views, so a
     * different length needs matching changes there and in the layout.
     */
    private static final int PIN_LENGTH = 4;
    private static final String PREFS_NAME = "APP_PREFS";

    private final View[] dots = new View[PIN_LENGTH];
    private TextView tvTitle, tvSubtitle, tvError;

    private String mode;
    /**
     * Read once in onCreate and passed unchanged to every PinHelper and BiometricHelper call; it
     * falls back to a built-in default when no URL is stored.
     */
    private String backendBase;
    private final StringBuilder entered = new StringBuilder();
    /** In setup, the first entry waiting for its confirmation; null while on the first entry. */
    private String firstPin;
    /**
     * Set when a PIN request starts and cleared only in the failure callbacks, since a success
     * leaves this screen.
     */
    private boolean busy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock);

        // Any value other than "setup", including a missing extra, selects the verify behaviour
        // everywhere mode is tested.
        mode = getIntent().getStringExtra("mode");
        backendBase = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .getString("backend_base_url", "https://203.0.113.10");

        tvTitle = findViewById(R.id.tvTitle);
        tvSubtitle = findViewById(R.id.tvSubtitle);
        tvError = findViewById(R.id.tvError);
        dots[0] = findViewById(R.id.dot1);
        dots[1] = findViewById(R.id.dot2);
        dots[2] = findViewById(R.id.dot3);
        dots[3] = findViewById(R.id.dot4);

        int[] keyIds = {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4,
                R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9};
        for (int digit = 0; digit < keyIds.length; digit++) {
            TextView key = findViewById(keyIds[digit]);
            key.setText(String.valueOf(digit));
            // Each listener captures its own digit character, e.g. index 7 gives '7', so key
            // labels and entered characters always agree.
            final char c = (char) ('0' + digit);
            key.setOnClickListener(v -> onDigit(c));
        }
        findViewById(R.id.btnDelete).setOnClickListener(v -> {
            // Deleting is ignored while a request is pending, so the shown dots stay as submitted
            // until the result arrives.
            if (entered.length() > 0 && !busy) entered.deleteCharAt(entered.length() - 1);
            updateDots();
        });

        ImageButton btnBiometric = findViewById(R.id.btnBiometric);
        TextView tvForgotPin = findViewById(R.id.tvForgotPin);
        if ("setup".equals(mode)) {
            tvTitle.setText(R.string.pin_setup_title);
            tvSubtitle.setText(R.string.pin_setup_subtitle);
            btnBiometric.setVisibility(View.GONE);
            tvForgotPin.setVisibility(View.GONE);
        } else {
            tvTitle.setText(R.string.pin_enter_title);
            tvSubtitle.setText(R.string.introdu_pin_ul_pentru_a_continua);
            // The biometric button appears only when the user has turned it on and the device
            // supports it.
            boolean bio = BiometricHelper.isBiometricEnabled(this)
                    && BiometricHelper.isBiometricAvailable(this);
            btnBiometric.setVisibility(bio ? View.VISIBLE : View.GONE);
            btnBiometric.setOnClickListener(v -> verifyWithBiometric());
            tvForgotPin.setOnClickListener(v -> confirmForgotPin());
        }
        tvError.setText("");
        updateDots();
    }

    private void onDigit(char digit) {
        // The length check stops a fifth digit, so the submission below fires exactly once per
        // full entry.
        if (busy || entered.length() >= PIN_LENGTH) return;
        entered.append(digit);
        tvError.setText("");
        updateDots();
        if (entered.length() == PIN_LENGTH) {
            String pin = entered.toString();
            if ("setup".equals(mode)) onSetupPinEntered(pin);
            else verifyPin(pin);
        }
    }

    private void updateDots() {
        for (int i = 0; i < PIN_LENGTH; i++) {
            dots[i].setBackgroundResource(i < entered.length()
                    ? R.drawable.bg_pin_dot_filled : R.drawable.bg_pin_dot_empty);
        }
    }

    private void onSetupPinEntered(String pin) {
        // Cleared before either branch so the dots start empty for the confirmation, for a retry
        // after a mismatch, and while the setup request runs.
        entered.setLength(0);
        if (firstPin == null) {
            firstPin = pin;
            tvTitle.setText(R.string.pin_confirm_title);
            tvSubtitle.setText(R.string.pin_confirm_subtitle);
            updateDots();
            return;
        }
        // A mismatch restarts from the first entry instead of asking only for the confirmation
        // again; e.g. 1234 then 1243 returns to the setup title with the mismatch error and
        // firstPin back to null.
        if (!firstPin.equals(pin)) {
            firstPin = null;
            tvTitle.setText(R.string.pin_setup_title);
            tvSubtitle.setText(R.string.pin_setup_subtitle);
            tvError.setText(R.string.pin_mismatch);
            updateDots();
            return;
        }
        busy = true;
        // Setup sends the stored JWT along with the PIN; verification below sends no token.
        String jwt = SecureTokenManager.getToken(this);
        PinHelper.setupPin(this, pin, jwt, backendBase, new PinHelper.PinCallback() {
            @Override public void onSuccess() {
                setResult(RESULT_OK);
                finish();
            }

            @Override public void onFailure(String errorMessage) {
                busy = false;
                // Failure restarts the whole two-entry setup, shows the helper's message and
                // unlocks the keypad.
                firstPin = null;
                tvTitle.setText(R.string.pin_setup_title);
                tvSubtitle.setText(R.string.pin_setup_subtitle);
                tvError.setText(errorMessage);
                updateDots();
            }
        });
    }

    private void verifyPin(String pin) {
        busy = true;
        PinHelper.verifyPin(this, pin, backendBase, new PinHelper.PinCallback() {
            @Override public void onSuccess() {
                unlocked();
            }

            @Override public void onFailure(String errorMessage) {
                busy = false;
                // Empties the buffer so the user types all four digits again after a rejected PIN.
                entered.setLength(0);
                tvError.setText(errorMessage);
                updateDots();
            }
        });
    }

    private void verifyWithBiometric() {
        BiometricHelper.promptBiometric(this, this, backendBase, new BiometricHelper.BiometricCallback() {
            @Override public void onSuccess() {
                unlocked();
            }

            @Override public void onFailure(String error) {
                tvError.setText(error);
            }

            @Override public void onCancel() {
            }
        });
    }

    /** Started for a result (MainActivity's lock): hand RESULT_OK back; else open the app. */
    private void unlocked() {
        // getCallingActivity is non-null only when this screen was started for a result, so a
        // plain start opens MainActivity itself.
        if (getCallingActivity() != null) {
            setResult(RESULT_OK);
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    private void confirmForgotPin() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.pin_forgot)
                .setMessage(R.string.pin_forgot_dialog_msg)
                .setPositiveButton(R.string.btn_yes, (d, w) -> {
                    // Clears the PIN and every stored token before going to login; the new-task
                    // plus clear-task flags drop all earlier activities, so back cannot return to
                    // a locked screen.
                    PinHelper.forceClearPin(this);
                    SecureTokenManager.clearAllTokens(this);
                    Intent login = new Intent(this, LoginActivity.class);
                    login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(login);
                    finish();
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request and result codes reach BiometricHelper; the returned Intent is not
        // passed on.
        BiometricHelper.handleActivityResult(requestCode, resultCode);
    }
}
