/*
 * Checks the contact screen and the open-source licences screen. On the contact screen, each
 * button must queue one outgoing intent: dial, mail or browse. The map must start zoomed on a
 * titled marker, and the recenter button must restore the starting zoom. With no handler apps, the
 * screen falls back to toasts and stays open. On the licences screen, the type counters must add
 * up to the total, and search text and type chips must together narrow the list. A row click opens
 * the library's page.
 */
package com.example.aplicatie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;

public class ContactAndLicensesTest extends AppTestBase {

    @Test
    public void contactDialsMailsOpensTheSiteAndShowsTheMap() {
        ContactActivity c = Robolectric.buildActivity(ContactActivity.class).setup().get();
        c.findViewById(R.id.btnCallMobile).performClick();
        // getNextStartedActivity consumes the queued intent, so each following check sees only the
        // next button's start.
        Intent dial = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0700000000", dial.getDataString());
        c.findViewById(R.id.btnCallFix).performClick();
        assertEquals("tel:0200000000", shadowOf(c).getNextStartedActivity().getDataString());
        c.findViewById(R.id.btnEmail).performClick();
        Intent mail = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:office@company.example", mail.getDataString());
        c.findViewById(R.id.btnWebsite).performClick();
        assertEquals("https://www.company.example", shadowOf(c).getNextStartedActivity().getDataString());

        MapView map = c.findViewById(R.id.osmMap);
        assertEquals(17.0, map.getZoomLevelDouble(), 0.01);
        Marker marker = null;
        // All overlays are scanned and the last Marker found is kept.
        for (Object o : map.getOverlays()) if (o instanceof Marker) marker = (Marker) o;
        assertEquals(str(R.string.company_name), marker.getTitle());
        assertEquals(45.66381, marker.getPosition().getLatitude(), 1e-6);
        // Zooming out to 5 first shows that recenter really restores the starting zoom of 17.
        map.getController().setZoom(5.0);
        c.findViewById(R.id.btnRecenter).performClick();
        assertEquals(17.0, map.getZoomLevelDouble(), 0.01);

        // a tablet with no dialer and no mail app: the screen stays and says so
        shadowOf(app).checkActivities(true);
        c.findViewById(R.id.btnCallFix).performClick();
        assertEquals("0200000000", lastToast());
        c.findViewById(R.id.btnEmail).performClick();
        assertEquals(str(R.string.email_app_not_found), lastToast());
        assertFalse(c.isFinishing());
    }

    private static RecyclerView list(OpenSourceLicensesActivity a) {
        // 6000 px of height lays out all 20 rows, so getChildAt can reach any of them.
        return laidOut(a.findViewById(R.id.rvLicenses), 6000);
    }

    @Test
    public void licencesAreCountedSearchedFilteredAndOpened() {
        OpenSourceLicensesActivity a = Robolectric.buildActivity(OpenSourceLicensesActivity.class).setup().get();
        // The counters add up: 18 + 0 + 1 + 1 = 20.
        assertEquals("20", ((TextView) a.findViewById(R.id.tvCountTotal)).getText().toString());
        assertEquals("18", ((TextView) a.findViewById(R.id.tvCountApache)).getText().toString());
        assertEquals("0", ((TextView) a.findViewById(R.id.tvCountMit)).getText().toString());
        assertEquals("1", ((TextView) a.findViewById(R.id.tvCountBsd)).getText().toString());
        assertEquals("1", ((TextView) a.findViewById(R.id.tvCountApple)).getText().toString());
        assertEquals(20, list(a).getAdapter().getItemCount());

        ((EditText) a.findViewById(R.id.etSearch)).setText("glide");
        assertEquals(1, list(a).getAdapter().getItemCount());
        View row = list(a).getChildAt(0);
        assertEquals("Glide", ((TextView) row.findViewById(R.id.tvLibName)).getText().toString());
        assertEquals(str(R.string.license_type_bsd2), ((TextView) row.findViewById(R.id.tvLicenseBadge)).getText().toString());
        assertEquals(str(R.string.license_version_prefix, "4.16.0"), ((TextView) row.findViewById(R.id.tvVersion)).getText().toString());
        row.performClick();
        assertEquals("https://github.com/bumptech/glide", shadowOf(a).getNextStartedActivity().getDataString());

        ((EditText) a.findViewById(R.id.etSearch)).setText("");
        a.findViewById(R.id.chipApple).performClick();
        assertEquals(1, list(a).getAdapter().getItemCount());
        a.findViewById(R.id.chipApache).performClick();
        assertEquals(18, list(a).getAdapter().getItemCount());
        ((EditText) a.findViewById(R.id.etSearch)).setText("firebase");
        assertEquals(2, list(a).getAdapter().getItemCount());
    }
}
