/*
 * Drives the sign-in screen against the test backend and checks where each outcome leads. Each
 * test opens LoginActivity, fills both fields and clicks the button through the submit helper,
 * then waits for the asynchronous answer to reach the UI. A successful sign-in is followed through
 * the success animation to the next screen, and the test checks what the session stores hold. A
 * refused sign-in is checked by the snackbar text. The tests depend on the backend's seeded users
 * ana and dan and on the shared PASSWORD.
 */
package com.example.aplicatie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

public class LoginActivityTest extends AppTestBase {

    /**
     * setup() runs create, start and resume, so the views and click listeners exist before submit
     * touches them.
     */
    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Both fields are set before the click so the handler reads the new values; an empty password
     * is passed on purpose to reach the empty-fields refusal.
     */
    private void submit(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void signInWithTwoLocationsStoresTheSessionAndOpensTheLocationChoice() throws Exception {
        LoginActivity login = open();
        submit(login, "ana", PASSWORD);
        await("success animation", () -> login.findViewById(R.id.lottieSuccess).getVisibility() == View.VISIBLE);
        // The next screen opens only after the success animation, so the clock is moved 1600 ms
        // past it before started looks for the intent.
        advance(1600);

        // ana has two locations, so she is sent to the chooser with the list as a serializable
        // extra rather than straight to the dashboard.
        Intent next = started(login, DeviceSelectionActivity.class);
        @SuppressWarnings("unchecked")
        ArrayList<UserDeviceItem> list = (ArrayList<UserDeviceItem>) next.getSerializableExtra("DEVICES_LIST");
        assertEquals(2, list.size());
        assertEquals("Casa Brașov", list.get(0).getName());

        String token = SecureTokenManager.getToken(app);
        assertNotNull(token);
        // the refresh token is kept in the encrypted store only
        assertFalse(SecureTokenManager.getRefreshToken(app).isEmpty());
        assertFalse(prefs().contains("refresh_token"));
        assertEquals("ana", prefs().getString("username", null));
        assertEquals("ana@example.com", prefs().getString("user_email", null));
        // the token is kept encrypted: the secure store's file does not hold it in clear
        File secure = new File(app.getApplicationInfo().dataDir, "shared_prefs/secure_token_prefs.xml");
        assertFalse(new String(Files.readAllBytes(secure.toPath()), "UTF-8").contains(token));
        // Plan details come from a later profile call, so they are awaited; sub_max_plc is only
        // read once the plan name has arrived.
        await("profile prefs", () -> "Pro".equals(prefs().getString("sub_plan_name", "")));
        assertEquals(3, prefs().getInt("sub_max_plc", 0));
    }

    @Test
    public void signInWithOneLocationOpensTheDashboardWithIt() {
        LoginActivity login = open();
        submit(login, "dan", PASSWORD);
        await("success animation", () -> login.findViewById(R.id.lottieSuccess).getVisibility() == View.VISIBLE);
        advance(1600);
        started(login, MainActivity.class);
        // dan's single location, id 4, is saved as the selected one before MainActivity starts, so
        // no chooser appears.
        assertEquals(4, prefs().getInt("SELECTED_DEVICE_ID", -1));
        assertEquals("Depozit Ploiești", prefs().getString("SELECTED_DEVICE_NAME", null));
    }

    @Test
    public void refusedSignInsShowWhy() throws Exception {
        LoginActivity login = open();
        submit(login, "ana", "");
        await("empty fields", () -> str(R.string.error_empty_fields).equals(snackbarText(login)));

        submit(login, "ana", "wrong-password");
        await("invalid credentials", () -> str(R.string.error_invalid_credentials).equals(snackbarText(login)));

        // three more devices of ana's fill her max_devices (3)
        for (int i = 0; i < 3; i++) {
            // Each login with a new device_uuid registers one more device for ana, so after three
            // calls the app's own attempt exceeds her limit; that attempt uses her e-mail as the
            // identifier.
            api("POST", "/api/auth/login", null, new JSONObject().put("username", "ana").put("password", PASSWORD)
                    .put("device_uuid", "other-" + i).put("device_name", "Tabletă " + i));
        }
        submit(login, "ana@example.com", PASSWORD);
        await("max devices", () -> str(R.string.err_max_devices_reached).equals(snackbarText(login)));

        // Five logins with a wrong password lock dan's account, after which even the right
        // password gets the locked message.
        for (int i = 0; i < 5; i++) {
            api("POST", "/api/auth/login", null, new JSONObject().put("username", "dan").put("password", "x"));
        }
        submit(login, "dan", PASSWORD);
        await("account locked", () -> str(R.string.err_account_locked).equals(snackbarText(login)));
        // After a refusal the button is enabled again, so the user can retry.
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
    }

    @Test
    public void backReturnsToTheSplashAndForgotPasswordOpensRecovery() {
        LoginActivity login = open();
        login.findViewById(R.id.forgotPasswordText).performClick();
        // The recovery screen is told it was opened from sign-in through the source extra.
        assertEquals("login", started(login, PasswordRecoveryActivity.class).getStringExtra("source"));
        login.findViewById(R.id.backButton).performClick();
        started(login, SplashScreenActivity.class);
        // Back starts the splash and finishes the sign-in screen, so it is not left on the stack
        // under it.
        assertTrue(login.isFinishing());
    }
}
