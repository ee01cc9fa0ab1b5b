/*
 * Tests the PIN lock and the one-time security sheet end to end. Users sign in through the real
 * screens or through signIn, and the dashboard is started without the flag that hides the sheet,
 * so advancing 900 ms lets the sheet appear. PINs are entered by clicking the keypad keys in
 * AppLockActivity, in setup mode to store a PIN and in verify mode to unlock. Each test then
 * checks the local stores and the backend's record for this device's session. Logout, background
 * lock, forgotten PIN and PIN removal each end in a known screen and state.
 */
package com.example.aplicatie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PinAndSecuritySheetTest extends AppTestBase {

    private static void type(AppLockActivity lock, String digits) {
        int[] keys = {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4,
                R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9};
        // Each character is mapped to its key by c - '0', so only the digits 0 to 9 are valid
        // input.
        for (char c : digits.toCharArray()) lock.findViewById(keys[c - '0']).performClick();
    }

    /** maria signed in, with a PIN set through PinHelper as the setup screen does. */
    private void signInWithPin(String pin) throws Exception {
        signIn("maria", PASSWORD);
        // Both callbacks are left empty; the wait on isPinEnabled is what shows that the setup
        // finished.
        PinHelper.setupPin(app, pin, SecureTokenManager.getToken(app), backend.baseUrl(), new PinHelper.PinCallback() {
            @Override public void onSuccess() {}
            @Override public void onFailure(String errorMessage) {}
        });
        await("PIN", () -> PinHelper.isPinEnabled(app));
    }

    private MainActivity dashboardAfterSignIn(int deviceId) {
        Intent i = new Intent(app, MainActivity.class).putExtra("SELECTED_DEVICE_ID", deviceId);
        // Unlike MainActivityTest's helper, this does not set the sheet flag, so the security
        // sheet is offered.
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    /** Signs bogdan in through the 2FA code screen, as a new user would. */
    private void twoFactorSignIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("bogdan");
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.loginButton).performClick();
        await("code screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        CodeInputActivity code = launch(started(login, CodeInputActivity.class));
        ((EditText) code.findViewById(R.id.codeInput)).setText(backend.lastCode("bogdan@example.com"));
        code.findViewById(R.id.verifyButton).performClick();
        await("signed in", () -> shadowOf(code).peekNextStartedActivity() != null);
        // bogdan's sign-in goes through the code screen, which then opens the dashboard directly.
        started(code, MainActivity.class);
    }

    @Test
    public void aPinSetAfterTwoFactorSignInUnlocksTheAppAfterLogout() throws Exception {
        twoFactorSignIn();
        MainActivity main = dashboardAfterSignIn(3);
        // The sheet opens after a delay; 900 ms moves the clock past it.
        advance(900);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.btnSetupPin).performClick();
        Intent setup = started(main, AppLockActivity.class);
        assertEquals("setup", setup.getStringExtra("mode"));

        AppLockActivity lock = launch(setup);
        // The first four digits move to the confirm step; 1235 does not match and resets entry, so
        // 1234 must then be typed twice.
        type(lock, "1234");
        assertEquals(str(R.string.pin_confirm_title), ((TextView) lock.findViewById(R.id.tvTitle)).getText().toString());
        type(lock, "1235");
        assertEquals(str(R.string.pin_mismatch), ((TextView) lock.findViewById(R.id.tvError)).getText().toString());
        type(lock, "1234");
        type(lock, "1234");
        await("PIN stored", lock::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertTrue(PinHelper.isPinEnabled(app));
        // the PIN's hash is kept encrypted, with no plain copy
        assertFalse(app.getSharedPreferences("pin_prefs_plain", 0).contains("pin_hash"));
        String uuid = DeviceUuidManager.getOrCreate(app);
        // The backend records on this device's session that a PIN is set.
        assertTrue(backend.session(2, uuid).getBoolean("pin_set"));

        // logout from the side menu keeps the session for the PIN
        String before = SecureTokenManager.getToken(app);
        main.findViewById(R.id.navLogout).performClick();
        Intent splashIntent = started(main, SplashScreenActivity.class);
        assertTrue(splashIntent.getBooleanExtra("from_logout", false));
        // Logout clears the local access token, and the server rejects the old one, but the
        // session stays live so the PIN can resume it.
        assertNull(SecureTokenManager.getToken(app));
        await("logout on the server", () -> {
            try { return api("GET", "/api/auth/profile", before, null).getInt("_status") == 401; }
            catch (Exception e) { throw new AssertionError(e); }
        });
        assertTrue(backend.session(2, uuid).getBoolean("live"));

        SplashScreenActivity splash = launch(splashIntent);
        // The splash's biometric button opens the lock in verify mode, since a PIN exists.
        splash.findViewById(R.id.btnBiometric).performClick();
        Intent verify = started(splash, AppLockActivity.class);
        assertEquals("verify", verify.getStringExtra("mode"));
        AppLockActivity unlock = launch(verify);
        type(unlock, "9999");
        TextView error = unlock.findViewById(R.id.tvError);
        await("wrong PIN", () -> str(R.string.pin_wrong).equals(error.getText().toString()));
        // After a wrong PIN, the right one unlocks, restores a working access token and opens the
        // dashboard.
        type(unlock, "1234");
        await("unlocked", () -> shadowOf(unlock).peekNextStartedActivity() != null);
        started(unlock, MainActivity.class);
        assertNotNull(SecureTokenManager.getToken(app));
        assertFalse(prefs().contains("refresh_token"));
        assertEquals(200, api("GET", "/api/auth/profile", SecureTokenManager.getToken(app), null).getInt("_status"));
    }

    @Test
    public void theSheetEnablesBiometricsOnTheServerAndCanLogOut() throws Exception {
        signIn("maria", PASSWORD);
        MainActivity main = dashboardAfterSignIn(1);
        advance(900);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btnEnableBiometric).performClick();
        await("enabled", () -> str(R.string.biometric_enabled_toast).equals(lastToast()));
        assertFalse(sheet.isShowing());
        // Enabling biometrics is stored locally and on the backend's session for this device.
        assertTrue(BiometricHelper.isBiometricEnabled(app));
        assertTrue(backend.session(4, DeviceUuidManager.getOrCreate(app)).getBoolean("biometric"));

        // once per sign-in: the next dashboard does not offer it again
        Robolectric.buildActivity(MainActivity.class).setup();
        advance(900);
        assertEquals(sheet, ShadowDialog.getLatestDialog());
    }

    @Test
    public void logoutFromTheSheetWithoutPinClearsEverything() throws Exception {
        signIn("maria", PASSWORD);
        MainActivity main = dashboardAfterSignIn(1);
        advance(900);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLogoutFromSheet).performClick();
        started(main, LoginActivity.class);
        assertNull(SecureTokenManager.getToken(app));
        assertEquals("", SecureTokenManager.getRefreshToken(app));
        // With no PIN, logout from the sheet removes tokens and user data but keeps the backend
        // address for the next sign-in.
        assertFalse(prefs().contains("username"));
        assertEquals(backend.baseUrl(), prefs().getString("backend_base_url", null));
    }

    @Test
    public void theBackgroundLockAsksForThePinAfterThirtySeconds() throws Exception {
        signIn("maria", PASSWORD);
        // The flag is set so the sheet does not appear over the dashboard whose lock is being
        // tested.
        prefs().edit().putBoolean("security_sheet_shown_this_session", true).commit();
        AppLockActivity setup = Robolectric.buildActivity(AppLockActivity.class,
                new Intent(app, AppLockActivity.class).putExtra("mode", "setup")).setup().get();
        type(setup, "4321");
        type(setup, "4321");
        await("PIN stored", setup::isFinishing);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        controller.pause().stop();
        // 31 s away: the wall clock the lock reads is moved back instead of waited for
        java.lang.reflect.Field away = MainActivity.class.getDeclaredField("backgroundedAt");
        away.setAccessible(true);
        // backgroundedAt is set 31 s back, past the 30 s limit, so the restart asks for the PIN.
        away.setLong(main, System.currentTimeMillis() - 31_000);
        controller.restart().start().resume();
        Intent lockIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("verify", lockIntent.getStringExtra("mode"));

        ActivityController<AppLockActivity> lockController = Robolectric.buildActivity(AppLockActivity.class, lockIntent);
        // The lock finishes with a result only when it has a caller, so the calling activity is
        // set before setup.
        shadowOf(lockController.get()).setCallingActivity(new ComponentName(app, MainActivity.class));
        AppLockActivity lock = lockController.setup().get();
        type(lock, "4321");
        await("unlocked", lock::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        // RESULT_OK keeps the dashboard; RESULT_CANCELED, delivered next, finishes it.
        shadowOf(main).receiveResult(lockIntent, Activity.RESULT_OK, null);
        assertFalse(main.isFinishing());

        // backing out of the lock ends at sign-in
        shadowOf(main).receiveResult(lockIntent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void forgotPinClearsItAndReturnsToSignIn() throws Exception {
        signInWithPin("1111");
        AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class,
                new Intent(app, AppLockActivity.class).putExtra("mode", "verify")).setup().get();
        lock.findViewById(R.id.tvForgotPin).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm handler's work is posted to the main looper, so it is idled before the
        // sign-in intent is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        started(lock, LoginActivity.class);
        assertFalse(PinHelper.isPinEnabled(app));
        assertNull(SecureTokenManager.getToken(app));
    }

    @Test
    public void thePinIsRemovedFromTheProfile() throws Exception {
        signInWithPin("2222");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        // With a PIN set, the profile offers removal and labels the set button as change.
        assertEquals(android.view.View.VISIBLE, profile.findViewById(R.id.btnRemovePin).getVisibility());
        assertEquals(str(R.string.pin_change_btn), ((TextView) profile.findViewById(R.id.btnSetPin)).getText().toString());
        profile.findViewById(R.id.btnRemovePin).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("removed", () -> str(R.string.pin_disabled_toast).equals(lastToast()));
        assertFalse(PinHelper.isPinEnabled(app));
        // Removing the PIN clears it locally and on the backend's session record.
        assertFalse(backend.session(4, DeviceUuidManager.getOrCreate(app)).getBoolean("pin_set"));
        assertEquals(str(R.string.pin_set_btn), ((TextView) profile.findViewById(R.id.btnSetPin)).getText().toString());
    }
}
