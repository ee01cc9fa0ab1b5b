/*
 * Walks password recovery screen by screen against the test backend. The first test goes from the
 * e-mail screen to the code screen, where it types the code the backend issued, then to the reset
 * screen. There it first hits the mismatch rule, then the strength rule, and ends back at sign-in.
 * Each next screen is launched from the intent the previous one started. The backend is asked
 * directly at the end to confirm that only the new password works. The second test checks that a
 * wrong code is refused and that a new one can still be requested.
 */
package com.example.aplicatie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PasswordRecoveryTest extends AppTestBase {

    @Test
    public void recoveryCodeThenANewPasswordThatSignsIn() throws Exception {
        PasswordRecoveryActivity recovery = Robolectric.buildActivity(PasswordRecoveryActivity.class,
                new Intent(app, PasswordRecoveryActivity.class).putExtra("source", "login")).setup().get();
        recovery.findViewById(R.id.sendCodeButton).performClick();
        // With the e-mail field empty, no request is sent and a snackbar explains why.
        await("empty e-mail", () -> str(R.string.email_empty).equals(snackbarText(recovery)));

        ((EditText) recovery.findViewById(R.id.emailInput)).setText("ana@example.com");
        recovery.findViewById(R.id.sendCodeButton).performClick();
        // Waits for the code screen, since it starts only after the server accepts the request.
        await("code screen", () -> shadowOf(recovery).peekNextStartedActivity() != null);
        CodeInputActivity code = launch(started(recovery, CodeInputActivity.class));

        ((EditText) code.findViewById(R.id.codeInput)).setText(backend.lastCode("ana@example.com"));
        code.findViewById(R.id.verifyButton).performClick();
        await("reset screen", () -> shadowOf(code).peekNextStartedActivity() != null);
        Intent resetIntent = started(code, ResetPasswordActivity.class);
        // The code is exchanged for a reset token, which the reset screen gets as an extra.
        assertTrue(resetIntent.getStringExtra("reset_token").length() > 10);
        ResetPasswordActivity reset = launch(resetIntent);

        EditText pass = reset.findViewById(R.id.newPasswordInput), confirm = reset.findViewById(R.id.confirmPasswordInput);
        pass.setText("NouaParola1!");
        confirm.setText("AltaParola1!");
        reset.findViewById(R.id.resetPasswordButton).performClick();
        await("mismatch", () -> str(R.string.error_password_mismatch).equals(snackbarText(reset)));
        // Matching but weak passwords pass the mismatch check and are refused by the strength
        // rule.
        pass.setText("slaba1");
        confirm.setText("slaba1");
        reset.findViewById(R.id.resetPasswordButton).performClick();
        await("weak", () -> str(R.string.error_password_too_weak).equals(snackbarText(reset)));

        pass.setText("NouaParola1!");
        confirm.setText("NouaParola1!");
        reset.findViewById(R.id.resetPasswordButton).performClick();
        await("sign-in screen", () -> shadowOf(reset).peekNextStartedActivity() != null);
        started(reset, LoginActivity.class);

        // After the reset the old password is refused with 401 and the new one is accepted with
        // 200.
        assertEquals(401, api("POST", "/api/auth/login", null,
                new JSONObject().put("username", "ana").put("password", PASSWORD)).getInt("_status"));
        assertEquals(200, api("POST", "/api/auth/login", null,
                new JSONObject().put("username", "ana").put("password", "NouaParola1!")).getInt("_status"));
    }

    @Test
    public void aWrongRecoveryCodeIsRefused() throws Exception {
        // The code is requested by username through the API, and the code screen gets the same
        // identifier in its email extra.
        api("POST", "/api/recovery/recover-password", null,
                new JSONObject().put("identifier", "ana").put("method", "email"));
        CodeInputActivity code = Robolectric.buildActivity(CodeInputActivity.class,
                new Intent(app, CodeInputActivity.class).putExtra("email", "ana")).setup().get();
        String right = backend.lastCode("ana@example.com");
        ((EditText) code.findViewById(R.id.codeInput)).setText(right.equals("000000") ? "999999" : "000000");
        code.findViewById(R.id.verifyButton).performClick();
        android.widget.TextView error = code.findViewById(R.id.errorText);
        await("refused", () -> str(R.string.err_invalid_code).equals(error.getText().toString()));
        // After a refusal the resend button stays enabled.
        assertTrue(code.findViewById(R.id.resendButton).isEnabled());
    }
}
