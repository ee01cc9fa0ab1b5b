/*
 * Checks the two-factor code screen reached from sign-in. A helper signs in with an account that
 * needs a second factor, confirms the code screen opens in "2fa" mode, and launches it. Codes are
 * then typed and submitted. The backend's last mailed code and a movable backend clock decide
 * whether a code is right, wrong, expired or locked out. A correct code opens the dashboard, and
 * the subscription numbers are written to preferences afterwards.
 */
package com.example.aplicatie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CodeInputActivityTest extends AppTestBase {

    private CodeInputActivity twoFactorScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("bogdan");
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.loginButton).performClick();
        await("code screen", () -> org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null);
        Intent i = started(login, CodeInputActivity.class);
        assertEquals("2fa", i.getStringExtra("mode"));
        // The intent is launched as a real activity so the rest of the test can drive the code
        // screen.
        return launch(i);
    }

    private void enter(CodeInputActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.codeInput)).setText(code);
        screen.findViewById(R.id.verifyButton).performClick();
    }

    @Test
    public void theEmailedCodeSignsInAndOpensTheDashboard() throws Exception {
        CodeInputActivity screen = twoFactorScreen();
        // The remember-device checkbox is offered on this screen in 2FA mode.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.chkRememberDevice).getVisibility());
        enter(screen, backend.lastCode("bogdan@example.com"));
        await("dashboard", () -> org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        started(screen, MainActivity.class);
        assertNotNull(SecureTokenManager.getToken(app));
        assertEquals("bogdan", prefs().getString("username", null));
        // the subscription card's keys, written after the 2FA sign-in
        await("profile", () -> prefs().getInt("sub_max_plc", 0) == 1);
        assertEquals(1, prefs().getInt("sub_used_plc", 0));
        assertEquals(1, prefs().getInt("sub_max_seats", 0));
        assertEquals(1, prefs().getInt("sub_used_seats", 0));
    }

    @Test
    public void wrongExpiredAndLockedCodesShowTheirMessages() throws Exception {
        CodeInputActivity screen = twoFactorScreen();
        TextView error = screen.findViewById(R.id.errorText);
        enter(screen, "12345");
        // Five digits fail the local format check before any request, so no await is needed.
        assertEquals(str(R.string.invalid_code_format), error.getText().toString());

        String code = backend.lastCode("bogdan@example.com");
        // Picks a six-digit value that can never equal the real code.
        String wrong = code.equals("000000") ? "111111" : "000000";
        enter(screen, wrong);
        // The first miss leaves 2 attempts, shown as the resource message plus "(2 " and the
        // suffix.
        await("attempts left", () -> error.getText().toString().contains("(2 "));
        assertEquals(str(R.string.code_invalid_or_expired) + " (2 " + str(R.string.remaining_attempts_suffix) + ")",
                error.getText().toString());

        long now = System.currentTimeMillis();
        // The backend clock moves 6 minutes ahead, past the code's lifetime, so the right code now
        // reports expiry.
        backend.setClock(() -> now + 6 * 60_000L);
        enter(screen, code);
        await("expired", () -> str(R.string.code_expired).equals(error.getText().toString()));

        backend.setClock(System::currentTimeMillis);
        enter(screen, wrong);
        // After the reset clock, one more miss shows 1 left. Counting 2 then 1 shows the expired
        // entry used no attempt.
        await("second miss", () -> error.getText().toString().contains("(1 "));
        enter(screen, wrong);
        // The third miss locks the account for 15 minutes and disables the verify button.
        await("locked", () -> str(R.string.error_account_locked_minutes, 15).equals(error.getText().toString()));
        assertFalse(screen.findViewById(R.id.verifyButton).isEnabled());
    }
}
