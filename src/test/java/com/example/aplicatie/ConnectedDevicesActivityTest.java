/*
 * Checks the list of trusted devices for the signed-in account. Extra devices are made by signing
 * the same account in with other uuids through the API. The activity is then read through its
 * laid-out RecyclerView, and rows are looked up by their name text. Revoking goes through a
 * confirmation dialog. Revoking another device removes it and invalidates its token, while
 * revoking this phone signs out. Polling and pull-to-refresh both pick up new devices, and a
 * linked account is turned away.
 */
package com.example.aplicatie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ConnectedDevicesActivityTest extends AppTestBase {

    private static RecyclerView list(ConnectedDevicesActivity a) {
        // 3000 px of height lays out every card as a child, so the search over children covers the
        // whole list.
        return laidOut(a.findViewById(R.id.recyclerDevices), 3000);
    }

    private static View card(ConnectedDevicesActivity a, String name) {
        RecyclerView rv = list(a);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View c = rv.getChildAt(i);
            if (((TextView) c.findViewById(R.id.txtDeviceName)).getText().toString().equals(name)) return c;
        }
        // Null when no visible card carries that name.
        return null;
    }

    private String otherDevice(String uuid, String name, String type) throws Exception {
        // Returns the new session's token so a test can later check whether the server still
        // accepts it.
        return api("POST", "/api/auth/login", null, new JSONObject().put("username", "ana").put("password", PASSWORD)
                .put("device_uuid", uuid).put("device_name", name).put("device_type", type)).getString("token");
    }

    private void confirm() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog's click before the test goes
        // on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theTrustedDevicesAreListedAndAnotherOneIsRevoked() throws Exception {
        signIn("ana", PASSWORD);
        String laptop = otherDevice("laptop-1", "Chrome pe Windows", "web");
        ConnectedDevicesActivity a = Robolectric.buildActivity(ConnectedDevicesActivity.class).setup().get();
        // Two devices: this phone and the one just added.
        await("devices", () -> list(a).getAdapter().getItemCount() == 2);
        // The count label is the number followed by the lowercased menu title, for example "2 "
        // plus that title.
        assertEquals("2 " + str(R.string.menu_connected_devices).toLowerCase(),
                ((TextView) a.findViewById(R.id.txtDeviceCount)).getText().toString());

        // The card for this phone is the one carrying the Robolectric device name. It has the
        // current-device badge, the revoke-self label and the local-network location.
        View me = card(a, "Robolectric");
        assertEquals(View.VISIBLE, me.findViewById(R.id.badgeCurrentDevice).getVisibility());
        assertEquals(str(R.string.btn_revoke_self), ((TextView) me.findViewById(R.id.btnRevoke)).getText().toString());
        assertEquals(str(R.string.local_network), ((TextView) me.findViewById(R.id.txtDeviceLocation)).getText().toString());
        View web = card(a, "Chrome pe Windows");
        assertEquals(View.GONE, web.findViewById(R.id.badgeCurrentDevice).getVisibility());
        assertEquals(str(R.string.device_type_web), ((TextView) web.findViewById(R.id.txtDeviceType)).getText().toString());

        web.findViewById(R.id.btnRevoke).performClick();
        confirm();
        await("revoked", () -> str(R.string.msg_session_revoked).equals(lastToast()));
        await("one left", () -> list(a).getAdapter().getItemCount() == 1);
        // the revoked device's session is refused by the server afterwards
        assertEquals(401, api("GET", "/api/auth/profile", laptop, null).getInt("_status"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void pollingAndPullToRefreshShowNewDevices() throws Exception {
        signIn("ana", PASSWORD);
        ConnectedDevicesActivity a = Robolectric.buildActivity(ConnectedDevicesActivity.class).setup().get();
        await("device", () -> list(a).getAdapter().getItemCount() == 1);
        otherDevice("tablet-1", "Samsung Tab", "mobile");
        // 10 s of scheduler time triggers a polling reload that finds the tablet.
        advance(10_000);
        await("polled", () -> list(a).getAdapter().getItemCount() == 2);
        otherDevice("iphone-1", "iPhone 15", "mobile");
        // A pull reloads at once, without waiting for the next poll.
        pull(a.findViewById(R.id.swipeRefreshDevices));
        await("pulled", () -> list(a).getAdapter().getItemCount() == 3);
        // The device registered as "mobile" still gets the iOS type label.
        assertEquals(str(R.string.device_type_ios),
                ((TextView) card(a, "iPhone 15").findViewById(R.id.txtDeviceType)).getText().toString());
    }

    @Test
    public void revokingThisDeviceLogsOut() throws Exception {
        signIn("ana", PASSWORD);
        ConnectedDevicesActivity a = Robolectric.buildActivity(ConnectedDevicesActivity.class).setup().get();
        await("device", () -> list(a).getAdapter().getItemCount() == 1);
        card(a, "Robolectric").findViewById(R.id.btnRevoke).performClick();
        confirm();
        // Revoking this device finishes the screen, opens sign-in and clears the stored token.
        await("logged out", a::isFinishing);
        started(a, LoginActivity.class);
        assertNull(SecureTokenManager.getToken(app));
    }

    @Test
    public void aLinkedAccountIsRefused() throws Exception {
        signIn("maria", PASSWORD);
        ConnectedDevicesActivity a = Robolectric.buildActivity(ConnectedDevicesActivity.class).setup().get();
        // The refusal happens during setup: the screen is already finishing, with the
        // access-denied toast.
        assertTrue(a.isFinishing());
        assertEquals(str(R.string.access_denied), lastToast());
    }
}
