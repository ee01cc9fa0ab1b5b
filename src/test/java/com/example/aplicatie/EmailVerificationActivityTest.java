/*
 * Checks password delivery by e-mail, started from the splash. The splash opens the screen for a
 * result with "splash" as its source. An address is entered and a code is mailed. The mailed code
 * is verified, and sign-in opens with the address filled in. Empty or malformed input is caught on
 * the screen before any request. An unknown address is refused, and sending stays possible.
 */
package com.example.aplicatie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class EmailVerificationActivityTest extends AppTestBase {

    @Test
    public void noPasswordGetOneFromTheSplashMailsAPasswordAndOpensSignIn() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        splash.findViewById(R.id.requestPasswordButton).performClick();
        // Reading the for-result record gives the intent with its extras.
        Intent i = shadowOf(splash).getNextStartedActivityForResult().intent;
        shadowOf(splash).getNextStartedActivity(); // the same start, in the plain queue
        assertEquals("splash", i.getStringExtra("source"));
        EmailVerificationActivity screen = launch(i);

        EditText email = screen.findViewById(R.id.edtEmailRequest);
        screen.findViewById(R.id.btnSendCode).performClick();
        // With an empty address, the field shows an error and no request is sent.
        assertEquals(str(R.string.error_enter_email), email.getError().toString());

        email.setText("dan@example.com");
        screen.findViewById(R.id.btnSendCode).performClick();
        await("verify card", () -> screen.findViewById(R.id.cardVerify).getVisibility() == View.VISIBLE);

        EditText code = screen.findViewById(R.id.edtCode);
        code.setText("12345");
        screen.findViewById(R.id.btnVerifyCode).performClick();
        // Five digits fail the six-digit check on the screen itself.
        assertEquals(str(R.string.error_6_digits), code.getError().toString());

        code.setText(backend.lastCode("dan@example.com"));
        screen.findViewById(R.id.btnVerifyCode).performClick();
        await("sign-in screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent login = started(screen, LoginActivity.class);
        assertEquals("dan@example.com", login.getStringExtra("email"));

        // the mailed password is the new one
        String mailed = backend.lastCode("dan@example.com");
        assertEquals(200, api("POST", "/api/auth/login", null,
                new JSONObject().put("username", "dan").put("password", mailed)).getInt("_status"));
        LoginActivity loginScreen = launch(login);
        assertEquals("dan@example.com", ((EditText) loginScreen.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void anUnknownAddressIsRefused() {
        EmailVerificationActivity screen = Robolectric.buildActivity(EmailVerificationActivity.class,
                new Intent(app, EmailVerificationActivity.class).putExtra("source", "splash")).setup().get();
        ((EditText) screen.findViewById(R.id.edtEmailRequest)).setText("nobody@example.com");
        screen.findViewById(R.id.btnSendCode).performClick();
        await("refused", () -> str(R.string.err_invalid_user).equals(lastToast()));
        // After the refusal the send button is enabled again, so another address can be tried.
        assertTrue(screen.findViewById(R.id.btnSendCode).isEnabled());
    }
}
