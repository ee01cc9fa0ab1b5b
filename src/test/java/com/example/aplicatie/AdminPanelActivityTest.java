/*
 * Robolectric tests of the admin panel, opened after an admin sign-in for location 1. They cover
 * editing a point through its dialog and reading it back from the backend, and narrowing the list
 * by search text and by room, group and type spinners. They also cover a scan that adds one new
 * point, and impersonating a client, both accepted and refused. Helpers lay out the list so its
 * rows exist, collect row titles in screen order, and pick a spinner entry by its label. Each list
 * test waits for the initial ten points before acting.
 */
package com.example.aplicatie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class AdminPanelActivityTest extends AppTestBase {

    private AdminPanelActivity openPanel() throws Exception {
        // Signing in first stores the tokens the activity needs for its first load; the extra
        // selects location 1, whose points the tests expect to number ten.
        signIn("admin", "Admin123!");
        return Robolectric.buildActivity(AdminPanelActivity.class,
                new Intent(app, AdminPanelActivity.class).putExtra("SELECTED_DEVICE_ID", 1)).setup().get();
    }

    private static RecyclerView list(AdminPanelActivity a) {
        // The tall 8000 px height lets every row, eleven after a scan, be laid out as a child, so
        // child indexes match adapter positions.
        return laidOut(a.findViewById(R.id.recyclerAdmin), 8000);
    }

    /**
     * Titles are read from laid-out child views, not from the adapter, so the list's order matches
     * child indexes and indexOf below can be used with getChildAt.
     */
    private static List<String> titles(AdminPanelActivity a) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = list(a);
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
        }
        return out;
    }

    private static void select(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(value)) {
                spinner.setSelection(i);
                // Idling the main looper after setSelection lets the spinner's selection listener
                // run and apply the filter before the caller counts rows.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // An unknown label fails the test instead of silently leaving the filter as it was.
        throw new AssertionError("no " + value);
    }

    @Test
    public void aPointIsConfiguredAndReadBackAfterReload() throws Exception {
        AdminPanelActivity a = openPanel();
        await("points", () -> list(a).getAdapter().getItemCount() == 10);
        assertTrue(titles(a).contains("Lumină living"));

        RecyclerView rv = list(a);
        int index = titles(a).indexOf("Lumină living");
        // Clicking the row opens the edit dialog, which is then fetched as the newest dialog; its
        // fields start filled with the stored values.
        rv.getChildAt(index).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edtName);
        assertEquals("Lumină living", name.getText().toString());
        assertEquals("Living", ((AutoCompleteTextView) dialog.findViewById(R.id.edtRoomName)).getText().toString());
        Spinner control = dialog.findViewById(R.id.spinControl);
        assertEquals(1, control.getSelectedItemPosition());   // switch

        name.setText("Lumină salon");
        ((AutoCompleteTextView) dialog.findViewById(R.id.inputGroup)).setText("Ambient");
        AutoCompleteTextView extra = dialog.findViewById(R.id.edtExtraRoomInput);
        ViewGroup chips = dialog.findViewById(R.id.containerExtraRoomChips);
        extra.setText("Dormitor");
        dialog.findViewById(R.id.btnAddExtraRoom).performClick();
        extra.setText("Dormitor");   // a repeat is refused
        dialog.findViewById(R.id.btnAddExtraRoom).performClick();
        extra.setText("Living");     // so is the primary room
        dialog.findViewById(R.id.btnAddExtraRoom).performClick();
        // Three attempts leave a single chip, because only the first Dormitor was accepted; the
        // input is emptied after each click, refused or not.
        assertEquals(1, chips.getChildCount());
        assertEquals("", extra.getText().toString());
        // Hol is added as a second chip and then removed through child 1 of its own chip group,
        // bringing the count back to one.
        extra.setText("Hol");
        dialog.findViewById(R.id.btnAddExtraRoom).performClick();
        ((ViewGroup) chips.getChildAt(1)).getChildAt(1).performClick();   // ✕ on "Hol"
        assertEquals(1, chips.getChildCount());

        control.setSelection(2);   // setpoint shows min/max/step/unit
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.containerNumericConfig).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.containerLegend).getVisibility());
        // Switching back to the switch type before saving makes the stored control_type switch,
        // after the setpoint type showed its numeric fields.
        control.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.edtSortOrder)).setText("5");

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the positive click lets the save request start; the awaits then poll until
        // the success toast and the reloaded title appear.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        await("saved", () -> str(R.string.save_success).equals(lastToast()));
        await("reloaded", () -> titles(a).contains("Lumină salon"));

        JSONObject stored = backend.point(1);
        assertEquals("Lumină salon", stored.getString("description"));
        // The technical name stays unchanged, because only description, the label shown in the
        // list, was edited.
        assertEquals("BV_LIGHT_LIVING", stored.getString("name"));
        assertEquals("Ambient", stored.getString("device_group"));
        // Only the accepted extra room reaches the backend; the removed chip and the refused
        // entries are absent.
        assertEquals("[\"Dormitor\"]", stored.getJSONArray("extra_rooms").toString());
        assertEquals(5, stored.getInt("sort_order"));
        assertEquals("switch", stored.getString("control_type"));
    }

    @Test
    public void searchAndFiltersNarrowTheList() throws Exception {
        AdminPanelActivity a = openPanel();
        await("points", () -> list(a).getAdapter().getItemCount() == 10);
        ((EditText) a.findViewById(R.id.edtSearch)).setText("lumin");
        // The count is read straight after setText with no await, so the search must filter the
        // loaded list synchronously; "lumin" matches two of the ten points.
        assertEquals(2, list(a).getAdapter().getItemCount());
        ((EditText) a.findViewById(R.id.edtSearch)).setText("");

        Spinner rooms = a.findViewById(R.id.spinFilterRoom);
        // Entry 0 of a filter spinner is the all-items label.
        assertEquals(str(R.string.filter_all), rooms.getAdapter().getItem(0));
        select(rooms, "Living");
        assertEquals(4, list(a).getAdapter().getItemCount());
        // The filters combine: room Living together with group Senzori leaves exactly one point.
        select(a.findViewById(R.id.spinFilterGroup), "Senzori");
        assertEquals(java.util.Arrays.asList("Umiditate living"), titles(a));
        // Resetting the room to all first shows that the type filter alone takes ten points down
        // to two.
        select(rooms, str(R.string.filter_all));
        select(a.findViewById(R.id.spinFilterType), "analog-input");
        assertEquals(2, list(a).getAdapter().getItemCount());
    }

    @Test
    public void aScanAddsTheUndiscoveredPoints() throws Exception {
        AdminPanelActivity a = openPanel();
        await("points", () -> list(a).getAdapter().getItemCount() == 10);
        a.findViewById(R.id.btnScan).performClick();
        // Both checks run right after the click, before any idle, so hiding the button and showing
        // the progress bar must happen synchronously.
        assertEquals(View.GONE, a.findViewById(R.id.btnScan).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressBarScan).getVisibility());
        await("complete", () -> str(R.string.scan_complete).equals(snackbarText(a)));
        // After the completion snackbar the list reloads with one more point, the one the scan
        // found, and the button returns.
        await("reloaded", () -> list(a).getAdapter().getItemCount() == 11);
        assertTrue(titles(a).contains("CO2 living"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnScan).getVisibility());
    }

    @Test
    public void impersonatingAClientOpensTheirLocations() throws Exception {
        AdminPanelActivity a = openPanel();
        // The admin's token is kept so the test can later check that it was backed up and
        // replaced.
        String adminToken = SecureTokenManager.getToken(app);
        a.findViewById(R.id.btnClients).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView rv = firstRecycler(dialog.getWindow().getDecorView());
        await("clients", () -> rv.getAdapter().getItemCount() == 5);
        // Rows of the dialog's list are only created once it is measured and laid out, here by
        // hand at 800 px wide.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), 0);
        rv.layout(0, 0, 800, 2000);
        View ana = rv.getChildAt(0);
        assertEquals("ana", ((TextView) ana.findViewById(R.id.txtUsername)).getText().toString());
        assertEquals("ana@example.com", ((TextView) ana.findViewById(R.id.txtEmail)).getText().toString());
        ana.performClick();

        // Impersonation loads the client's locations in the background, then starts the selection
        // screen with them in DEVICES_LIST.
        await("as ana", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent choose = started(a, DeviceSelectionActivity.class);
        assertEquals(2, ((List<?>) choose.getSerializableExtra("DEVICES_LIST")).size());
        assertEquals("ana", prefs().getString("username", null));
        assertTrue(prefs().getBoolean("is_impersonating", false));
        // the admin's tokens are backed up in the encrypted store only
        assertEquals(adminToken, SecureTokenManager.getSecurePrefs(app).getString("admin_token_backup", null));
        // Neither backup key may appear in plain APP_PREFS; the admin token must be in the secure
        // store only.
        assertFalse(prefs().contains("admin_token_backup") || prefs().contains("admin_refresh_backup"));
        String clientToken = SecureTokenManager.getToken(app);
        assertNotEquals(adminToken, clientToken);
        // The backend's profile answer proves the new token belongs to the client.
        assertEquals("ana", api("GET", "/api/auth/profile", clientToken, null).getString("username"));
    }

    @Test
    public void aRefusedImpersonationSaysAccessDenied() throws Exception {
        AdminPanelActivity a = openPanel();
        // The private method is called directly with a user id the backend does not know, so the
        // backend refuses it.
        call(a, "impersonateUser", new Class<?>[]{UserDTO.class}, new UserDTO(99, "ghost", "", false));
        await("denied", () -> str(R.string.access_denied).equals(lastToast()));
        // The default of true means this passes only if the flag was written as false, not merely
        // left unset.
        assertTrue(!prefs().getBoolean("is_impersonating", true));
    }

    /**
     * Depth-first search that returns the first RecyclerView in a view tree, or null when there is
     * none.
     */
    private static RecyclerView firstRecycler(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = firstRecycler(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }
}
