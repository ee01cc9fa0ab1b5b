/*
 * Tests of the alarm history screen. They check active and resolved entries listed newest first
 * with the count in the title, and paging in batches of twenty on scroll with a retry after a
 * failed page. They also check clearing the history after a confirmation. The list helper lays the
 * RecyclerView out at 1000 by 1200 px before every read so its rows exist as children.
 */
package com.example.aplicatie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AlarmsActivityTest extends AppTestBase {

    private static RecyclerView list(AlarmsActivity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerAlarms);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 1200);
        return rv;
    }

    private static String title(AlarmsActivity a) {
        return ((TextView) a.findViewById(R.id.txtPageTitle)).getText().toString();
    }

    @Test
    public void activeAndResolvedAlarmsAreListedNewestFirst() throws Exception {
        signIn("ana", PASSWORD);
        backend.setFieldValue(7, "active");   // the field raises the flood alarm
        AlarmsActivity a = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        // Three entries: the newly raised one plus the two resolved ones the backend already holds
        // for this user.
        await("history", () -> list(a).getAdapter().getItemCount() == 3);
        assertEquals(str(R.string.title_alarms_count, 3), title(a));
        View first = list(a).getChildAt(0);
        assertEquals("Alarmă inundație", ((TextView) first.findViewById(R.id.txtDeviceName)).getText().toString());
        assertEquals("Bucătărie", ((TextView) first.findViewById(R.id.txtRoomName)).getText().toString());
        assertEquals(str(R.string.alarm_active), ((TextView) first.findViewById(R.id.lblStatusBadge)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.txtTimeInfo)).getText().toString().startsWith("Declanșată la "));
        View resolved = list(a).getChildAt(1);
        assertEquals(str(R.string.alarm_resolved), ((TextView) resolved.findViewById(R.id.lblStatusBadge)).getText().toString());
        // A resolved entry shows its start and end joined by a dash, while an active one starts
        // with its trigger time.
        assertTrue(((TextView) resolved.findViewById(R.id.txtTimeInfo)).getText().toString().contains(" — "));

        backend.setFieldValue(7, "inactive");
        // After the field clears and the user pulls to refresh, the newest entry turns resolved.
        pull(a.findViewById(R.id.swipeRefreshAlarms));
        await("resolved", () -> str(R.string.alarm_resolved).equals(((TextView) list(a).getChildAt(0)
                .findViewById(R.id.lblStatusBadge)).getText().toString()));
    }

    @Test
    public void theNextPageLoadsOnScroll() throws Exception {
        signIn("ana", PASSWORD);
        // Twenty-four raise-and-resolve cycles plus the two existing entries give 26, more than
        // the first page of 20.
        for (int i = 0; i < 24; i++) {
            backend.setFieldValue(7, "active");
            backend.setFieldValue(7, "inactive");
        }
        AlarmsActivity a = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        await("first page", () -> list(a).getAdapter().getItemCount() == 20);
        assertEquals(str(R.string.title_alarms_count, 26), title(a));
        RecyclerView rv = list(a);
        // the network drops while the second page loads: the next scroll asks for it again
        java.lang.reflect.Field api = AlarmsActivity.class.getDeclaredField("baseApiUrl");
        api.setAccessible(true);
        Object reachable = api.get(a);
        api.set(a, "http://127.0.0.1:1/api");
        rv.scrollBy(0, 5000);
        await("failed page", () -> str(R.string.error_network).equals(lastToast()));
        api.set(a, reachable);
        // Scrolling up and then down again fires the scroll listener anew, which must retry the
        // failed page.
        rv.scrollBy(0, -100);
        rv.scrollBy(0, 5000);
        await("second page", () -> list(a).getAdapter().getItemCount() == 26);
    }

    @Test
    public void clearingAsksFirstThenEmptiesTheHistory() throws Exception {
        signIn("ana", PASSWORD);
        AlarmsActivity a = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        await("history", () -> list(a).getAdapter().getItemCount() == 2);
        a.findViewById(R.id.btnClearHistory).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        await("cleared", () -> str(R.string.msg_delete_success).equals(lastToast()));
        assertEquals(str(R.string.istoric_gol), title(a));
        assertEquals(0, list(a).getAdapter().getItemCount());
        assertEquals(0, backend.alarmRowCount());

        // With nothing left, a second clear shows the already-empty toast at once, with no dialog
        // to confirm.
        a.findViewById(R.id.btnClearHistory).performClick();
        assertEquals(str(R.string.msg_history_already_empty), lastToast());

        // A new screen that loads from the backend also shows the empty title, so the deletion was
        // stored on the backend.
        AlarmsActivity again = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        await("empty", () -> str(R.string.istoric_gol).equals(title(again)));
    }
}
