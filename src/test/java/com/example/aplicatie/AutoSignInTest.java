/*
 * Checks what the splash screen does with a stored session at start-up. A valid session leads
 * either to location picking or straight to a dashboard, depending on how many locations the
 * account has. A timestamp past the age limit clears the token and keeps the splash on screen. A
 * token the server refuses leads to sign-in. Each test stores the session first, then builds a
 * fresh splash and waits for its asynchronous routing.
 */
package com.example.aplicatie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AutoSignInTest extends AppTestBase {

    @Test
    public void aStoredSessionRoutesTheSplashByTheLocationCount() throws Exception {
        signIn("ana", PASSWORD);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        await("routing", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = started(splash, DeviceSelectionActivity.class);
        // A two-location account gets its locations handed over as a serializable extra.
        assertEquals(2, ((java.util.List<?>) next.getSerializableExtra("DEVICES_LIST")).size());

        signIn("dan", PASSWORD);
        SplashScreenActivity again = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        await("routing", () -> shadowOf(again).peekNextStartedActivity() != null);
        // The second sign-in replaces the first session; with a single location the picker is
        // skipped and the dashboard gets that location's id, 4.
        assertEquals(4, started(again, MainActivity.class).getIntExtra("SELECTED_DEVICE_ID", -1));
    }

    @Test
    public void aSessionOlderThanThirtyDaysIsClearedAndTheSplashStays() throws Exception {
        signIn("ana", PASSWORD);
        // 31 days back is 31*24*3600*1000 = 2,678,400,000 ms, past the limit; the 31L literal
        // keeps the product from overflowing int.
        prefs().edit().putLong("login_timestamp", System.currentTimeMillis() - 31L * 24 * 3600 * 1000).commit();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // No await is needed: the age check clears the token during setup, before any request.
        assertNull(SecureTokenManager.getToken(app));
        assertFalse(splash.isFinishing());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btnLogin).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aRejectedSessionSendsTheSplashToSignIn() throws Exception {
        SecureTokenManager.saveToken(app, "not-a-token");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        await("sign-in", () -> shadowOf(splash).peekNextStartedActivity() != null);
        started(splash, LoginActivity.class);
    }
}
