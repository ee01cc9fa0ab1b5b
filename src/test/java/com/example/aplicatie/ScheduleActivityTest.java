/*
 * Robolectric test of the weekly schedule editor, which is reached from a schedule point inside a
 * room. scheduleIntent walks from the dashboard to the room to the row tap, and checks the extras
 * passed on. The test then edits one day in its bottom sheet, saves, checks the fake backend's
 * stored JSON and relaunches the same Intent to read the week back. rowsOf flattens a day card's
 * events into "time badge;" strings, so that a whole day is compared in one assertion.
 */
package com.example.aplicatie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ScheduleActivityTest extends AppTestBase {

    private Intent scheduleIntent() throws Exception {
        signIn("ana", PASSWORD);
        // These prefs keep the security sheet away and select device 1 before the dashboard is
        // built.
        prefs().edit().putBoolean("security_sheet_shown_this_session", true).putInt("SELECTED_DEVICE_ID", 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("rooms", () -> MainActivityTest.roomCard(main, "Orare") != null);
        MainActivityTest.roomCard(main, "Orare").performClick();
        RoomDetailActivity room = launch(started(main, RoomDetailActivity.class));
        RoomDetailActivityTest.row(room, "Program încălzire").performClick();
        Intent i = started(room, ScheduleActivity.class);
        // The device id and instance are what the screen loads and saves by; the backend lookup
        // below uses the same device 1 and instance "5".
        assertEquals(1, i.getIntExtra("DEVICE_ID", -1));
        assertEquals("5", i.getStringExtra("INSTANCE"));
        return i;
    }

    private static RecyclerView days(ScheduleActivity a) {
        return laidOut(a.findViewById(R.id.recyclerDays), 6000);
    }

    @Test
    public void aDayIsEditedAndTheWholeWeekSavedAndReadBack() throws Exception {
        Intent intent = scheduleIntent();
        ScheduleActivity a = launch(intent);
        // The week loads asynchronously, so the test waits until all seven day items are present.
        await("week", () -> days(a).getAdapter().getItemCount() == 7);
        assertEquals("Program încălzire", ((TextView) a.findViewById(R.id.txtDeviceTitle)).getText().toString());
        assertEquals("Luni", ((TextView) days(a).getChildAt(0).findViewById(R.id.txtDayName)).getText().toString());
        assertEquals("06:30 Pornit;22:00 Oprit;", rowsOf(a, 0));

        // Tuesday: add 07:15 on, then 07:15 off overwrites it, add 12:00 on, swipe the first away
        days(a).getChildAt(1).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.txtNewTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Setting the picker and pressing its positive button is what writes the chosen time into
        // the sheet's time field.
        picker.updateTime(7, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:15", ((TextView) sheet.findViewById(R.id.txtNewTime)).getText().toString());
        sheet.findViewById(R.id.btnAddEvent).performClick();
        sheet.findViewById(R.id.btnToggleOff).performClick();
        // Adding Off at the same 07:15 replaces the existing event instead of adding a second one,
        // so the count stays 1.
        sheet.findViewById(R.id.btnAddEvent).performClick();
        RecyclerView edit = sheet.findViewById(R.id.recyclerEditEvents);
        assertEquals(1, edit.getAdapter().getItemCount());

        picker = openPicker(sheet);
        picker.updateTime(12, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        sheet.findViewById(R.id.btnToggleOn).performClick();
        sheet.findViewById(R.id.btnAddEvent).performClick();
        assertEquals(2, edit.getAdapter().getItemCount());
        // Exact measure specs give the edit list a real size, so its view holders are bound before
        // the swipe.
        edit.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        edit.layout(0, 0, 1000, 1000);
        ItemTouchHelper.Callback swipe = RoomDetailActivityTest.dragCallback(edit);
        // Swiping position 0 removes the 07:15 Off event and leaves only 12:00 On.
        swipe.onSwiped(edit.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals(1, edit.getAdapter().getItemCount());

        // Done saves the whole week, which is why all seven days are stored and not just Tuesday.
        sheet.findViewById(R.id.btnDoneEdit).performClick();
        await("saved", () -> str(R.string.msg_schedule_saved).equals(lastToast()));
        JSONArray stored = backend.schedule(1, 47808, "5").getJSONArray("days");
        assertEquals(7, stored.length());
        // On is stored as val "1"; day index 1 is Tuesday, which now holds only the remaining
        // event.
        assertEquals("[{\"time\":\"12:00\",\"val\":\"1\"}]", stored.getJSONObject(1).getJSONArray("events").toString());

        ScheduleActivity reopened = launch(intent);
        await("week", () -> days(reopened).getAdapter().getItemCount() == 7);
        assertEquals("12:00 Pornit;", rowsOf(reopened, 1));
        // Monday is checked too, so that saving one edited day leaves the others unchanged.
        assertEquals("06:30 Pornit;22:00 Oprit;", rowsOf(reopened, 0));
    }

    private static TimePickerDialog openPicker(Dialog sheet) {
        sheet.findViewById(R.id.txtNewTime).performClick();
        return (TimePickerDialog) ShadowDialog.getLatestDialog();
    }

    private static String rowsOf(ScheduleActivity a, int day) {
        // getChildAt(day) assumes the card at that adapter position is currently laid out as a
        // child.
        android.view.ViewGroup container = days(a).getChildAt(day).findViewById(R.id.layoutEventsContainer);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            sb.append(((TextView) row.findViewById(R.id.txtTime)).getText()).append(' ')
              .append(((TextView) row.findViewById(R.id.txtActionBadge)).getText()).append(';');
        }
        return sb.toString();
    }
}
