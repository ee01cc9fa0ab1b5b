/*
 * Checks the location picker. If locations are handed over as an extra, it shows them. If not, it
 * loads them from the server with the stored token, and an admin token yields every location. A
 * row click persists the chosen id and name to preferences, opens the dashboard with a cleared
 * task and finishes the picker. An empty list gives a toast.
 */
package com.example.aplicatie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class DeviceSelectionActivityTest extends AppTestBase {

    private static RecyclerView list(DeviceSelectionActivity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerDevices);
        // Measuring and laying out by hand creates the rows as children without a window.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    @Test
    public void pickingAHandedOverLocationOpensItsDashboard() {
        ArrayList<UserDeviceItem> devices = new ArrayList<>();
        devices.add(new UserDeviceItem(1, "Casa Brașov", "192.168.1.10"));
        devices.add(new UserDeviceItem(2, "Birou Cluj", "192.168.2.20"));
        Intent intent = new Intent(app, DeviceSelectionActivity.class).putExtra("DEVICES_LIST", devices);
        DeviceSelectionActivity a = Robolectric.buildActivity(DeviceSelectionActivity.class, intent).setup().get();

        RecyclerView rv = list(a);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Birou Cluj", ((TextView) rv.getChildAt(1).findViewById(R.id.txtDeviceName)).getText().toString());
        // The second row is picked, so id 2 must reach both the intent and the preferences.
        rv.getChildAt(1).performClick();

        Intent main = started(a, MainActivity.class);
        assertEquals(2, main.getIntExtra("SELECTED_DEVICE_ID", -1));
        // The clear-task flag leaves the dashboard as the only screen in the task.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(2, prefs().getInt("SELECTED_DEVICE_ID", -1));
        assertEquals("Birou Cluj", prefs().getString("SELECTED_DEVICE_NAME", null));
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutAListItLoadsTheLocationsItself() throws Exception {
        // With no DEVICES_LIST extra, the screen loads the locations over the network, hence the
        // await.
        signIn("ana", PASSWORD);
        DeviceSelectionActivity a = Robolectric.buildActivity(DeviceSelectionActivity.class).setup().get();
        await("locations", () -> list(a).getAdapter().getItemCount() == 2);
        assertEquals("192.168.1.10", ((TextView) list(a).getChildAt(0).findViewById(R.id.txtDeviceIp)).getText().toString());

        // Storing an admin token makes the next picker list all 4 locations instead of the
        // account's 2.
        SecureTokenManager.saveToken(app, signIn("admin", "Admin123!"));
        DeviceSelectionActivity all = Robolectric.buildActivity(DeviceSelectionActivity.class).setup().get();
        await("all locations", () -> list(all).getAdapter().getItemCount() == 4);
    }

    @Test
    public void anEmptyListSaysSo() {
        Intent intent = new Intent(app, DeviceSelectionActivity.class).putExtra("DEVICES_LIST", new ArrayList<UserDeviceItem>());
        Robolectric.buildActivity(DeviceSelectionActivity.class, intent).setup();
        // An empty list is reported with a toast during setup.
        assertEquals(str(R.string.no_devices_found), lastToast());
    }
}
