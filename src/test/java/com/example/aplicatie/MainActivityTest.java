package com.example.aplicatie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestBase {

    private MainActivity dashboard(String user, int deviceId) throws Exception {
        signIn(user, user.equals("admin") ? "Admin123!" : PASSWORD);
        prefs().edit().putBoolean("security_sheet_shown_this_session", true).commit();
        Intent i = new Intent(app, MainActivity.class).putExtra("SELECTED_DEVICE_ID", deviceId);
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    private static RecyclerView rooms(MainActivity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerRooms);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        return rv;
    }

    @Test
    public void theDashboardShowsTheLocationsRooms() throws Exception {
        MainActivity a = dashboard("ana", 1);
        await("rooms", () -> rooms(a).getAdapter().getItemCount() > 0);
        TextView count = a.findViewById(R.id.txtRoomCount);
        assertEquals("6", count.getText().toString());
    }
}
