/*
 * Robolectric tests of the dashboard's side menu: the header text, each item's target screen or
 * external Intent, QR approval of a web sign-in, the connected-devices list gated by an emailed
 * code, logout, and the admin PIN dialog. dashboard signs in, seeds prefs and builds MainActivity.
 * Each test then clicks menu views and checks the started Intents, toasts and fake backend state.
 */
package com.example.aplicatie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class SideMenuTest extends AppTestBase {

    private MainActivity dashboard(String user, String password) throws Exception {
        signIn(user, password);
        // These prefs keep the security sheet away and select device 1 before the dashboard is
        // built.
        prefs().edit().putBoolean("security_sheet_shown_this_session", true).putInt("SELECTED_DEVICE_ID", 1).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theHeaderAndEachItemReachTheirScreen() throws Exception {
        String token = signIn("ana", PASSWORD);
        // The profile is renamed on the server first, so the dashboard signs in under the new
        // username; the initials come from its two words.
        api("PUT", "/api/auth/update-profile", token, new JSONObject().put("username", "Ana Pop").put("phone", "0722000001"));
        MainActivity main = dashboard("Ana Pop", PASSWORD);
        assertEquals("Ana Pop", text(main, R.id.menuUsername));
        assertEquals("ana@example.com", text(main, R.id.menuEmail));
        assertEquals("AP", text(main, R.id.menuUserInitials));
        assertEquals(str(R.string.menu_scan_qr), ((TextView) main.findViewById(R.id.navScanQR).findViewById(R.id.rowTitle)).getText().toString());

        // Pairs of menu item id and the screen class that item must start, checked one after
        // another.
        Object[][] items = {
                {R.id.navProfile, UserProfileActivity.class}, {R.id.navHistory, AlarmsActivity.class},
                {R.id.navTrends, TrendsActivity.class}, {R.id.navContact, ContactActivity.class},
                {R.id.navLicenses, OpenSourceLicensesActivity.class}};
        for (Object[] item : items) {
            main.findViewById((int) item[0]).performClick();
            started(main, (Class<?>) item[1]);
        }
        main.findViewById(R.id.navPassword).performClick();
        assertEquals("profile", started(main, PasswordRecoveryActivity.class).getStringExtra("source"));

        main.findViewById(R.id.navManual).performClick();
        // The manual opens as an ACTION_VIEW Intent on a PDF, not as an activity of the app.
        Intent manual = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manual.getAction());
        assertTrue(manual.getDataString().endsWith("manual-utilizare.pdf"));

        main.findViewById(R.id.navSubscription).performClick();
        await("subscription page", () -> shadowOf(main).peekNextStartedActivity() != null);
        Uri page = shadowOf(main).getNextStartedActivity().getData();
        // The query is cleared before comparing, because the ott parameter changes on every call.
        assertEquals(backend.baseUrl() + "/contul-meu/abonament", page.buildUpon().clearQuery().build().toString());
        assertTrue(page.getQueryParameter("ott").length() > 10);

        main.findViewById(R.id.navLocation).performClick();
        Intent choose = started(main, DeviceSelectionActivity.class);
        // Changing location clears the task, removes the stored device choice and finishes the
        // dashboard, so device selection starts from scratch.
        assertTrue((choose.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(prefs().contains("SELECTED_DEVICE_ID"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aScannedQrCodeApprovesTheWebSignIn() throws Exception {
        MainActivity main = dashboard("ana", PASSWORD);
        String webSession = backend.openQrLogin();
        main.findViewById(R.id.navScanQR).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // The scanner is started for a result; the test then plays its part by returning the
        // scanned text.
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.intent.getComponent().getClassName());

        // the camera's part: the scanner hands back what it read
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", webSession));
        await("approved", () -> str(R.string.msg_qr_approved).equals(lastToast()));
        assertTrue(backend.qrApproved(webSession));

        main.findViewById(R.id.navScanQR).performClick();
        scan = shadowOf(main).getNextStartedActivityForResult();
        // A session string the backend does not know leads to the error toast.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "expired-session"));
        await("refused", () -> str(R.string.msg_qr_error).equals(lastToast()));
    }

    @Test
    public void connectedDevicesOpenAfterTheEmailedActionCode() throws Exception {
        MainActivity main = dashboard("ana", PASSWORD);
        main.findViewById(R.id.navDevices).performClick();
        // The sending toast appears at once, and the code screen opens only after the email step
        // completes, hence the await.
        assertEquals(str(R.string.msg_sending_code_email), lastToast());
        await("code screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent codeIntent = started(main, CodeInputActivity.class);
        assertEquals("action_verify", codeIntent.getStringExtra("mode"));
        CodeInputActivity code = launch(codeIntent);
        ((EditText) code.findViewById(R.id.codeInput)).setText(backend.lastCode("ana@example.com"));
        code.findViewById(R.id.verifyButton).performClick();
        await("devices", () -> shadowOf(code).peekNextStartedActivity() != null);
        started(code, ConnectedDevicesActivity.class);
        // Successful verification sets is_admin_verified, and that flag lets the next tap skip the
        // code screen.
        assertTrue(prefs().getBoolean("is_admin_verified", false));

        // once verified, the item opens the list directly
        main.findViewById(R.id.navDevices).performClick();
        started(main, ConnectedDevicesActivity.class);
    }

    @Test
    public void logoutWithoutPinEndsTheSessionOnTheServer() throws Exception {
        MainActivity main = dashboard("ana", PASSWORD);
        String uuid = DeviceUuidManager.getOrCreate(app);
        assertTrue(backend.session(1, uuid).getBoolean("live"));
        main.findViewById(R.id.navLogout).performClick();
        started(main, LoginActivity.class);
        await("ended on the server", () -> !backend.session(1, uuid).optBoolean("live"));
        // After logout the stored refresh token reads back as an empty string, and the server
        // session is no longer live.
        assertEquals("", SecureTokenManager.getRefreshToken(app));
    }

    @Test
    public void theAdminPinOpensThePanel() throws Exception {
        MainActivity main = dashboard("admin", "Admin123!");
        // Only a long click on the admin button opens the PIN dialog.
        main.findViewById(R.id.btnAdmin).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pin = dialog.findViewById(R.id.inputPin);
        TextView hint = dialog.findViewById(R.id.txtPinHint);
        pin.setText("1234");
        dialog.findViewById(R.id.btnConfirmPin).performClick();
        // A 4-character PIN is rejected by the minimum length of 8, and the hint is set without
        // any wait.
        assertEquals(str(R.string.error_pin_too_short, 8), hint.getText().toString());

        pin.setText("wrongpin99");
        dialog.findViewById(R.id.btnConfirmPin).performClick();
        await("wrong", () -> str(R.string.error_pin_incorrect).equals(hint.getText().toString()));
        // A wrong PIN clears the input as well as showing the error.
        assertEquals("", pin.getText().toString());

        pin.setText("admin1234");
        dialog.findViewById(R.id.btnConfirmPin).performClick();
        await("panel", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The panel receives the selected device id 1 that was seeded in prefs, and the dialog
        // closes once it opens.
        assertEquals(1, started(main, AdminPanelActivity.class).getIntExtra("SELECTED_DEVICE_ID", -1));
        assertFalse(dialog.isShowing());
    }
}
