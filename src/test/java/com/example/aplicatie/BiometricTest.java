/*
 * Checks fingerprint re-sign-in after a logout that keeps the session. Before each test, the
 * shadowed BiometricManager reports a strong sensor that can authenticate. The helper then enables
 * biometrics both on the server, for this device's uuid, and locally, and drops only the JWT. The
 * splash and the sign-in screen are then driven through ShadowBiometricPrompt. Success yields a
 * fresh server-accepted token. A trusted device revoked from another session instead gets the
 * expired message, and biometrics are turned off.
 */
package com.example.aplicatie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBiometricPrompt;

public class BiometricTest extends AppTestBase {

    @Before
    public void fingerprintEnrolled() {
        // the phone's part: a strong biometric sensor with an enrolled finger
        BiometricManager bm = app.getSystemService(BiometricManager.class);
        // Shadow.extract reaches the Robolectric shadow behind the real system service, so the
        // sensor state can be set.
        org.robolectric.shadows.ShadowBiometricManager sensor = org.robolectric.shadow.api.Shadow.extract(bm);
        sensor.setCanAuthenticate(true);
        sensor.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
    }

    /** Signed in with biometrics on (server and phone), then logged out keeping the session. */
    private void biometricSessionAfterLogout(String user) throws Exception {
        String token = signIn(user, PASSWORD);
        // The server flag is tied to the uuid from DeviceUuidManager, so a later revoke of that
        // uuid hits this same phone.
        api("POST", "/api/auth/biometric-enable", token,
                new JSONObject().put("device_uuid", DeviceUuidManager.getOrCreate(app)).put("enabled", true));
        BiometricHelper.setBiometricEnabled(app, true);
        // Only the JWT is cleared, so no token is left and the splash cannot sign in without the
        // fingerprint.
        SecureTokenManager.clearJwtOnly(app);
    }

    @Test
    public void theSplashReSignsInWithTheFingerprint() throws Exception {
        biometricSessionAfterLogout("ana");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btnBiometric).getVisibility());
        // The prompt is not up right after setup; 600 ms of scheduler time lets the splash raise
        // it.
        advance(600);
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        await("signed in", () -> shadowOf(splash).peekNextStartedActivity() != null);
        started(splash, DeviceSelectionActivity.class);
        assertNotNull(SecureTokenManager.getToken(app));
        // The biometric sign-in leaves no refresh_token preference behind.
        assertFalse(prefs().contains("refresh_token"));
        // The "_status" field carries the HTTP code; 200 shows the server accepts the new token.
        assertEquals(200, api("GET", "/api/auth/profile", SecureTokenManager.getToken(app), null).getInt("_status"));
    }

    @Test
    public void theLoginScreensFingerprintButtonSignsIn() throws Exception {
        biometricSessionAfterLogout("maria");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = login.findViewById(R.id.btnBiometricLogin);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        await("success animation", () -> login.findViewById(R.id.lottieSuccess).getVisibility() == View.VISIBLE);
        // After the success animation appears, 1600 ms more lets the delayed start of the picker
        // happen.
        advance(1600);
        started(login, DeviceSelectionActivity.class);
    }

    @Test
    public void anExpiredSessionHidesTheButtonAndTurnsBiometricsOff() throws Exception {
        biometricSessionAfterLogout("ana");
        // another phone revokes this one
        String other = api("POST", "/api/auth/login", null, new JSONObject().put("username", "ana")
                .put("password", PASSWORD).put("device_uuid", "web-1").put("device_type", "web")).getString("token");
        api("POST", "/api/auth/revoke-trusted-device", other,
                new JSONObject().put("device_uuid", DeviceUuidManager.getOrCreate(app)));

        // With from_logout set, the test opens the prompt itself by clicking the button.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(app, SplashScreenActivity.class).putExtra("from_logout", true)).setup().get();
        splash.findViewById(R.id.btnBiometric).performClick();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        TextView error = splash.findViewById(R.id.tvBiometricError);
        // The local fingerprint passes but the server refuses the revoked device, so only the
        // error text changes and no activity starts.
        await("expired", () -> str(R.string.biometric_session_expired).equals(error.getText().toString()));
        assertEquals(View.GONE, splash.findViewById(R.id.btnBiometric).getVisibility());
        assertFalse(BiometricHelper.isBiometricEnabled(app));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(error.getVisibility() == View.VISIBLE);
    }
}
