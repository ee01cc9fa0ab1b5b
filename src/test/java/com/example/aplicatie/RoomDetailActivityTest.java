/*
 * Robolectric tests that drive the room-detail screen the way a user reaches it: a signed-in
 * dashboard is built, a room card is tapped, the Intent it starts is launched, and the resulting
 * list and control sheets are inspected. The helpers chain in that order. dashboardShowing seeds
 * prefs and waits for cards, openRoom taps and launches, list lays out the RecyclerView, rows and
 * row read its children, and sheetFor and save open and close a control sheet. Each check compares
 * three things: the visible rows, the fake backend's stored point values and the last toast. The
 * static helpers list, rows, row and dragCallback are also reused by other test classes.
 */
package com.example.aplicatie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RoomDetailActivityTest extends AppTestBase {

    /** ana's dashboard for Casa Brașov, once it shows the room's card. */
    private MainActivity dashboardShowing(String room) throws Exception {
        signIn("ana", PASSWORD);
        // The security-sheet flag keeps that sheet from opening over the dashboard, and device 1
        // selects the installation whose rooms these tests expect; commit() writes synchronously,
        // so both values are in place before the activity is built.
        prefs().edit().putBoolean("security_sheet_shown_this_session", true).putInt("SELECTED_DEVICE_ID", 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Rooms arrive from the backend after setup, so the card is polled for rather than looked
        // up at once.
        await("rooms", () -> MainActivityTest.roomCard(main, room) != null);
        return main;
    }

    /** Opens a room the way the dashboard does: a tap on its card. */
    private RoomDetailActivity openRoom(String room) throws Exception {
        MainActivity main = dashboardShowing(room);
        MainActivityTest.roomCard(main, room).performClick();
        // Under Robolectric the tap only records an Intent; launching it builds the room screen
        // with exactly the extras the dashboard put in.
        Intent i = started(main, RoomDetailActivity.class);
        return launch(i);
    }

    static RecyclerView list(android.app.Activity a) {
        // Children exist only once the list has been laid out, so every row lookup below goes
        // through this call first.
        return laidOut(a.findViewById(R.id.recyclerDevices), 5000);
    }

    /** The texts of the list's rows, top to bottom (headers upper-case, points "name=value unit"). */
    static List<String> rows(android.app.Activity a) {
        RecyclerView rv = list(a);
        List<String> out = new ArrayList<>();
        // Rows are told apart by shape: a point row has a name view, a group header is a bare
        // TextView, and anything else is the sort entry. An empty unit still leaves the trailing
        // space, e.g. "Lumină hol=ON ".
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView name = row.findViewById(R.id.txtDeviceName);
            if (name != null) {
                out.add(name.getText() + "=" + ((TextView) row.findViewById(R.id.txtDeviceValue)).getText()
                        + " " + ((TextView) row.findViewById(R.id.txtDeviceUnit)).getText());
            } else if (row instanceof TextView) {
                out.add(((TextView) row).getText().toString());
            } else {
                out.add("[sort]");
            }
        }
        return out;
    }

    static View row(android.app.Activity a, String label) {
        RecyclerView rv = list(a);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.txtDeviceName);
            if (name != null && name.getText().toString().equals(label)) return rv.getChildAt(i);
        }
        // The failure message lists every visible row, so a renamed or missing point shows what
        // was there instead.
        throw new AssertionError("no row " + label + " in " + rows(a));
    }

    private Dialog sheetFor(RoomDetailActivity a, String label) {
        row(a, label).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The assertion fails here, rather than later, if the tap produced a toast (as read-only
        // points do) instead of a sheet.
        assertTrue(sheet.isShowing());
        return sheet;
    }

    private void save(RoomDetailActivity a, Dialog sheet) {
        sheet.findViewById(R.id.btnSaveControl).performClick();
        // The sheet closes only after the write completes, so waiting for it to close orders the
        // row and backend checks after the save.
        await("written", () -> !sheet.isShowing());
    }

    @Test
    public void theRoomListsItsPointsByGroupAndASwitchIsWritten() throws Exception {
        RoomDetailActivity a = openRoom("Living");
        assertEquals("Living", ((TextView) a.findViewById(R.id.txtRoomTitle)).getText().toString());
        // The count of 5 matches the five point rows in the list below; the three headers and the
        // sort entry are not counted.
        assertEquals(str(R.string.device_count_format, 5), ((TextView) a.findViewById(R.id.txtHeaderCount)).getText().toString());
        // The sort entry always comes first, then each group's upper-case header followed by its
        // points.
        assertEquals(java.util.Arrays.asList("[sort]", "CLIMATIZARE", "Temperatură dorită living=21 °C",
                "Mod ventilație=Auto ", "ILUMINAT", "Lumină hol=ON ", "Lumină living=OFF ", "SENZORI",
                "Umiditate living=45 %"), rows(a));

        Dialog sheet = sheetFor(a, "Lumină living");
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.layoutSwitch).getVisibility());
        // Toggling changes only the sheet's status text; nothing reaches the backend until save.
        sheet.findViewById(R.id.cardSwitchToggle).performClick();
        assertEquals(str(R.string.status_on), ((TextView) sheet.findViewById(R.id.txtSwitchStatus)).getText().toString());
        save(a, sheet);
        assertTrue(rows(a).contains("Lumină living=ON "));
        // The backend stores the switch as "active" while the row shows ON, so the displayed label
        // and the stored value differ.
        assertEquals("active", backend.pointValue(1));
        assertEquals(str(R.string.save_success), lastToast());
    }

    @Test
    public void setpointThermostatAndModeSheetsWriteTheirValues() throws Exception {
        RoomDetailActivity a = openRoom("Living");
        Dialog sheet = sheetFor(a, "Temperatură dorită living");
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.layoutSlider).getVisibility());
        SeekBar seek = sheet.findViewById(R.id.seekBarControl);
        // (28 − 16) / 0.5 = 24 steps, so progress p means 16 + 0.5·p. The value 21 sits at
        // progress 10, and one plus tap gives 21.5.
        assertEquals(24, seek.getMax());   // 16..28 in steps of 0.5
        sheet.findViewById(R.id.btnPlus).performClick();
        assertEquals("21.5", ((TextView) sheet.findViewById(R.id.lblSliderValue)).getText().toString());
        save(a, sheet);
        assertEquals("21.5", backend.pointValue(2));
        assertTrue(rows(a).contains("Temperatură dorită living=21.5 °C"));

        sheet = sheetFor(a, "Mod ventilație");
        ViewGroup modes = sheet.findViewById(R.id.containerModes);
        assertEquals(3, modes.getChildCount());
        // Picking the third mode stores its index "2" and shows the label "Manual"; only the
        // picked entry keeps its check mark visible.
        modes.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, modes.getChildAt(2).findViewById(R.id.imgModeCheck).getVisibility());
        assertEquals(View.INVISIBLE, modes.getChildAt(1).findViewById(R.id.imgModeCheck).getVisibility());
        save(a, sheet);
        assertTrue(rows(a).contains("Mod ventilație=Manual "));
        assertEquals("2", backend.pointValue(4));

        // The bedroom is opened with a Room taken from a fresh dashboard, without tapping a card
        // on the earlier one.
        RoomDetailActivity bedroom = launch(new Intent(app, RoomDetailActivity.class)
                .putExtra("ROOM_DATA", roomOf("Dormitor")));
        sheet = sheetFor(bedroom, "Termostat dormitor");
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.layoutThermostat).getVisibility());
        // Two minus taps must land on 19.5, and the same string is then expected both on the label
        // and in the backend.
        sheet.findViewById(R.id.btnThermoMinus).performClick();
        sheet.findViewById(R.id.btnThermoMinus).performClick();
        assertEquals("19.5", ((TextView) sheet.findViewById(R.id.lblThermoValue)).getText().toString());
        save(bedroom, sheet);
        assertEquals("19.5", backend.pointValue(3));

        // the next client/view carries the written values
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("dashboard", () -> MainActivityTest.roomCard(main, "Dormitor") != null);
        MainActivityTest.roomCard(main, "Dormitor").performClick();
        RoomDetailActivity reopened = launch(started(main, RoomDetailActivity.class));
        assertTrue(rows(reopened).contains("Termostat dormitor=19.5 °C"));
    }

    @Test
    public void aCardOpensTheRoomAsTheRefreshedDashboardHoldsIt() throws Exception {
        MainActivity main = dashboardShowing("Living");
        // The value changes on the backend only; the dashboard still shows the old one until it
        // refreshes.
        backend.setFieldValue(10, "63");
        java.util.function.Predicate<Room> newHumidity = r -> r.getDevices().stream()
                .anyMatch(p -> "Umiditate living".equals(p.getDescription()) && "63".equals(p.getValue()));
        pull(main.findViewById(R.id.swipeRefresh));
        RoomAdapter rooms = (RoomAdapter) MainActivityTest.rooms(main).getAdapter();
        // Waiting on the adapter's current list ensures the refresh has been applied before the
        // card is tapped.
        await("refreshed", () -> rooms.getCurrentList().stream().anyMatch(newHumidity));

        MainActivityTest.roomCard(main, "Living").performClick();
        Intent i = started(main, RoomDetailActivity.class);
        // The card serialises its Room into the Intent, so it must hand over the refreshed object
        // and not one captured at first load.
        assertTrue(newHumidity.test((Room) i.getSerializableExtra("ROOM_DATA")));
        assertTrue(rows(launch(i)).contains("Umiditate living=63 %"));
    }

    /** A Room as the dashboard builds it, from a fresh client/view. */
    private Room roomOf(String name) throws Exception {
        // Expects the caller to have signed in already; it builds a new dashboard and returns the
        // Room that a tap on the named card would pass.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("rooms", () -> MainActivityTest.roomCard(main, name) != null);
        MainActivityTest.roomCard(main, name).performClick();
        return (Room) started(main, RoomDetailActivity.class).getSerializableExtra("ROOM_DATA");
    }

    @Test
    public void readOnlyPointsOnlySayWhy() throws Exception {
        RoomDetailActivity a = openRoom("Bucătărie");
        // Read-only points open no sheet; each tap only raises the explanatory toast.
        row(a, "Alarmă inundație").performClick();
        assertEquals(str(R.string.read_only_alert), lastToast());
        row(a, "Temperatură bucătărie").performClick();
        assertEquals(str(R.string.read_only_alert), lastToast());
    }

    @Test
    public void theGroupOrderIsSavedForTheRoom() throws Exception {
        RoomDetailActivity a = openRoom("Living");
        // Child 0 is the sort entry, and tapping it opens the group-order dialog.
        list(a).getChildAt(0).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView groups = dialog.findViewById(R.id.recyclerGroupSort);
        // The dialog's list is laid out by hand so that its view holders exist for the drag below.
        groups.measure(0, 0);
        groups.layout(0, 0, 1000, 1000);
        assertEquals(3, groups.getAdapter().getItemCount());

        // the user's drag: "Senzori" (last) onto the first place
        ItemTouchHelper.Callback drag = dragCallback(groups);
        // The drag is replayed as two adjacent moves, 2→1 then 1→0, giving the order Senzori,
        // Climatizare, Iluminat.
        drag.onMove(groups, groups.findViewHolderForAdapterPosition(2), groups.findViewHolderForAdapterPosition(1));
        drag.onMove(groups, groups.findViewHolderForAdapterPosition(1), groups.findViewHolderForAdapterPosition(0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the positive button before the toast and
        // list are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(str(R.string.group_order_saved), lastToast());
        // Index 1 is the first header, because index 0 is always the sort entry.
        assertEquals("SENZORI", rows(a).get(1));

        RoomDetailActivity again = launch(new Intent(app, RoomDetailActivity.class).putExtra("ROOM_DATA", roomOf("Living")));
        // A fresh Room from a new dashboard still yields the new order, so the order is stored per
        // room and not held by the activity.
        assertEquals(java.util.Arrays.asList("[sort]", "SENZORI", "Umiditate living=45 %", "CLIMATIZARE"),
                rows(again).subList(0, 4));
    }

    /**
     * ItemTouchHelper attaches itself as an item decoration, so the callback is found there and
     * read from its private mCallback field by reflection. The method throws if no helper is
     * attached; ScheduleActivityTest uses it for swipes.
     */
    static ItemTouchHelper.Callback dragCallback(RecyclerView rv) throws Exception {
        for (int i = 0; i < rv.getItemDecorationCount(); i++) {
            if (rv.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
                f.setAccessible(true);
                return (ItemTouchHelper.Callback) f.get(rv.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no ItemTouchHelper");
    }
}
