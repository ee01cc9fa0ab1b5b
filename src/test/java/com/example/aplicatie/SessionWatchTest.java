/*
 * Robolectric tests of how the dashboard reacts when its session goes bad: a revoked device caught
 * by the periodic check, a local force-logout broadcast, an expired access token that is refreshed
 * and the call retried, a rejected refresh, and a suspended subscription. Revocation goes through
 * the fake backend's API from a second, web-type sign-in, the same route an outside client would
 * take. Time is moved with advance for the app's timers and with backend.setClock for the server's
 * view of token age.
 */
package com.example.aplicatie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SessionWatchTest extends AppTestBase {

    private MainActivity dashboard(String user, int deviceId) throws Exception {
        signIn(user, PASSWORD);
        prefs().edit().putBoolean("security_sheet_shown_this_session", true).commit();
        // The device id is passed as an Intent extra here instead of through prefs.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("SELECTED_DEVICE_ID", deviceId)).setup().get();
    }

    private static int roomCount(MainActivity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerRooms);
        return rv.getAdapter().getItemCount();
    }

    private void revokeThisDevice() throws Exception {
        // A second sign-in for the same user under another device uuid yields a token that may
        // revoke this app's device uuid.
        String other = api("POST", "/api/auth/login", null, new JSONObject().put("username", "ana")
                .put("password", PASSWORD).put("device_uuid", "web-1").put("device_type", "web")).getString("token");
        api("POST", "/api/auth/revoke-trusted-device", other,
                new JSONObject().put("device_uuid", DeviceUuidManager.getOrCreate(app)));
    }

    @Test
    public void theThirtySecondCheckLogsOutARevokedSession() throws Exception {
        MainActivity main = dashboard("ana", 1);
        await("rooms", () -> roomCount(main) > 0);
        revokeThisDevice();
        // Just over 30 seconds, so the periodic session check has run once.
        advance(30_500);
        await("sign-in", () -> main.isFinishing());
        started(main, LoginActivity.class);
        // Logging out because of the revocation also clears the stored access token.
        assertNull(SecureTokenManager.getToken(app));
    }

    @Test
    public void aForceLogoutBroadcastOpensSignIn() throws Exception {
        MainActivity main = dashboard("ana", 1);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ApiClient.ACTION_FORCE_LOGOUT));
        // Idling delivers the local broadcast, whose receiver starts sign-in and finishes the
        // dashboard.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        started(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallRetried() throws Exception {
        MainActivity main = dashboard("ana", 1);
        await("rooms", () -> roomCount(main) > 0);
        String first = SecureTokenManager.getToken(app);
        long later = System.currentTimeMillis() + 61 * 60_000L;
        // Only the backend clock jumps 61 minutes ahead, so the server rejects the current access
        // token while the app's own time is unchanged.
        backend.setClock(() -> later);

        pull(main.findViewById(R.id.swipeRefresh));
        // Success means the token changed and the refresh spinner stopped, which shows the
        // original call was retried after renewal.
        await("refreshed and retried", () -> !first.equals(SecureTokenManager.getToken(app))
                && !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) main.findViewById(R.id.swipeRefresh)).isRefreshing());
        String renewed = SecureTokenManager.getToken(app);
        // The status banner stays hidden, so the expiry was handled without showing the user an
        // error.
        assertTrue(main.findViewById(R.id.statusBannerContainer).getVisibility() != android.view.View.VISIBLE);
        assertEquals(200, api("GET", "/api/auth/profile", renewed, null).getInt("_status"));
        // The server's session and the app agree on the new refresh token, so the rotated token
        // was stored locally.
        assertEquals(SecureTokenManager.getRefreshToken(app),
                backend.session(1, DeviceUuidManager.getOrCreate(app)).getString("refresh_token"));
    }

    @Test
    public void aRejectedRefreshLogsOut() throws Exception {
        MainActivity main = dashboard("ana", 1);
        await("rooms", () -> roomCount(main) > 0);
        // With the device revoked, the token refresh that the pull triggers fails as well.
        revokeThisDevice();
        pull(main.findViewById(R.id.swipeRefresh));
        java.util.List<String> opened = new java.util.ArrayList<>();
        await("sign-in opened", () -> {
            // Several activities may have been started, so the queue is drained and their class
            // names collected until sign-in appears.
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                if (i.getComponent() != null) opened.add(i.getComponent().getClassName());
            }
            return opened.contains(LoginActivity.class.getName());
        });
        assertNull(SecureTokenManager.getToken(app));
    }

    @Test
    public void aSuspendedSubscriptionBlocksTheDashboardUntilRenewed() throws Exception {
        // The controller is built before sign-in but set up after it, so the activity reads the
        // signed-in state. Device 4 is the one whose subscription is suspended.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("SELECTED_DEVICE_ID", 4));
        signIn("dan", PASSWORD);
        prefs().edit().putBoolean("security_sheet_shown_this_session", true).commit();
        MainActivity main = controller.setup().get();
        await("suspended dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.subscription_suspended_title),
                ((android.widget.TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The suspension is also stored in prefs, and that flag is what brings the dialog back
        // later.
        assertTrue(prefs().getBoolean("sub_is_suspended", false));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The page opens only after an asynchronous step, so the browser Intent is waited for; it
        // carries a non-trivial ott query parameter.
        await("browser", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri page = browser.getData();
        assertEquals("/contul-meu/abonament", page.getPath());
        assertTrue(page.getQueryParameter("ott").length() > 10);

        // it shows again on the next resume while the flag stands
        controller.pause().resume();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotEquals(dialog, again);
        assertTrue(again.isShowing());
    }
}
