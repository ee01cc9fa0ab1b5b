/*
 * Runs the dashboard, MainActivity, for a signed-in user and checks what it shows and how it
 * reacts to the server and the field. The dashboard helper signs in, marks the security sheet as
 * already shown so no dialog covers the screen, and starts the activity for one location id. The
 * rooms and roomCard helpers find cards in the laid-out room list. Status tests read the two LED
 * labels and the banner, and they push StatusManager's freeze clock back by reflection instead of
 * waiting. Other tests cover alarm sound and muting, the weather card and the location permission
 * request.
 */
package com.example.aplicatie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivityTest extends AppTestBase {

    private MainActivity dashboard(String user, int deviceId) throws Exception {
        signIn(user, PASSWORD);
        // Without this flag the security sheet would open over the dashboard and hide the views
        // the tests click.
        prefs().edit().putBoolean("security_sheet_shown_this_session", true).commit();
        Intent i = new Intent(app, MainActivity.class).putExtra("SELECTED_DEVICE_ID", deviceId);
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    static RecyclerView rooms(MainActivity a) {
        // The list is laid out 4000 tall so that every card is bound as a child view for roomCard
        // to scan.
        return laidOut(a.findViewById(R.id.recyclerRooms), 4000);
    }

    /**
     * Only cards currently attached as children are searched; null means no visible card has that
     * name.
     */
    static View roomCard(MainActivity a, String name) {
        RecyclerView rv = rooms(a);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View card = rv.getChildAt(i);
            if (((TextView) card.findViewById(R.id.txtRoomName)).getText().toString().equals(name)) return card;
        }
        return null;
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theDashboardShowsDateRoomsAndHealthyStatus() throws Exception {
        MainActivity a = dashboard("ana", 1);
        // ana's location 1 has five rooms; the count label must match the adapter.
        await("rooms", () -> rooms(a).getAdapter().getItemCount() == 5);
        assertEquals("5", text(a, R.id.txtRoomCount));
        // The date is built the same way the screen is expected to build it, a Romanian weekday,
        // day and month in upper case, so the test holds on any day.
        assertEquals(new SimpleDateFormat("EEEE, d MMMM", new Locale("ro")).format(new Date()).toUpperCase(),
                text(a, R.id.txtDate));

        View living = roomCard(a, "Living");
        assertNotNull(living);
        // its own points plus the hall light shown there too (extra_rooms)
        assertEquals(str(R.string.device_count_format, 5),
                ((TextView) living.findViewById(R.id.txtDeviceCount)).getText().toString());
        assertNotNull(roomCard(a, "Hol"));
        ImageView picture = living.findViewById(R.id.imgRoomBackground);
        await("picture", () -> picture.getDrawable() != null);

        // a card bound far down a long list starts its entry at most half a second late
        RoomAdapter many = new RoomAdapter((room, image) -> { });
        java.util.List<Room> list = new java.util.ArrayList<>();
        for (int i = 0; i <= 100; i++) list.add(new Room("Camera " + i));
        many.submitList(list);
        RoomAdapter.ViewHolder far = many.onCreateViewHolder(rooms(a), 0);
        many.onBindViewHolder(far, 100);
        assertEquals(500, far.itemView.getAnimation().getStartOffset());

        await("status", () -> str(R.string.status_server_ok).equals(text(a, R.id.led1Text)));
        assertEquals(str(R.string.status_field_ok), text(a, R.id.led2Text));
        // With server and field both healthy, the banner stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.statusBannerContainer).getVisibility());
        a.findViewById(R.id.led1Container).performClick();
        assertEquals(str(R.string.status_led1_tooltip_green), lastToast());

        // a room made visible in the panel shows on the next 15 s refresh
        String admin = api("POST", "/api/auth/login", null, new org.json.JSONObject().put("username", "admin")
                .put("password", "Admin123!").put("device_uuid", "admin-phone")).getString("token");
        api("PUT", "/api/device/admin/configure_point", admin, new org.json.JSONObject(backend.point(8).toString())
                .put("point_id", 8).put("name", "Contor").put("is_visible", true));
        // The dashboard refreshes every 15 s on its own; after that, the new room takes the count
        // from 5 to 6.
        advance(15_000);
        await("refreshed", () -> rooms(a).getAdapter().getItemCount() == 6);
        assertEquals("6", text(a, R.id.txtRoomCount));
    }

    @Test
    public void ledsAndBannerFollowTheServerAndTheField() throws Exception {
        signIn("ana", PASSWORD);
        prefs().edit().putBoolean("security_sheet_shown_this_session", true).commit();
        org.robolectric.android.controller.ActivityController<MainActivity> first = Robolectric.buildActivity(
                MainActivity.class, new Intent(app, MainActivity.class).putExtra("SELECTED_DEVICE_ID", 2)).setup();
        // The ActivityController is kept so this dashboard can be torn down before the second
        // location is opened.
        MainActivity a = first.get();   // Birou Cluj reports data 12 minutes old
        await("stale", () -> str(R.string.status_field_stale_warn).equals(text(a, R.id.led2Text)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.statusBannerContainer).getVisibility());
        // The banner includes the data's age in minutes, here 12.
        assertEquals(str(R.string.status_banner_stale_warn, 12), text(a, R.id.statusBannerText));
        a.findViewById(R.id.led2Container).performClick();
        assertEquals(str(R.string.status_led2_tooltip_amber), lastToast());

        // Destroying the first dashboard leaves only the second one to show status.
        first.pause().stop().destroy();
        // a location that is not hers: the server answers 404
        MainActivity b = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("SELECTED_DEVICE_ID", 3)).setup().get();
        // Location 3 is not ana's, so the 404 code appears in the server LED text.
        await("server error", () -> str(R.string.status_server_error, 404).equals(text(b, R.id.led1Text)));
        assertEquals(str(R.string.status_banner_server_error), text(b, R.id.statusBannerText));

        // With the backend stopped, a pull-to-refresh finds no server, and the field LED falls
        // back to unknown because no field data arrived.
        backend.stop();
        pull(b.findViewById(R.id.swipeRefresh));
        await("unreachable", () -> str(R.string.status_server_unreachable).equals(text(b, R.id.led1Text)));
        assertEquals(str(R.string.status_banner_no_server), text(b, R.id.statusBannerText));
        assertEquals(str(R.string.status_field_unknown), text(b, R.id.led2Text));
        b.findViewById(R.id.led1Container).performClick();
        assertEquals(str(R.string.status_led1_tooltip_red), lastToast());
    }

    @Test
    public void equalSensorsInTwoHousesAreEachComparedWithThemselves() throws Exception {
        // two houses with analog-input 1..3 each, at other values; nothing changes between reads
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        org.json.JSONArray houses = new org.json.JSONArray();
        // Both houses use the same type and instance keys, 1 to 3, with different values, so a
        // comparison that mixed houses would see changes.
        for (String house : new String[]{"Casa", "Birou"}) {
            org.json.JSONArray devices = new org.json.JSONArray();
            for (int i = 1; i <= 3; i++) {
                devices.put(new org.json.JSONObject().put("type", "analog-input").put("instance", i)
                        .put("value", house + i).put("last_updated", utc.format(new Date())));
            }
            houses.put(new org.json.JSONObject().put("room_name", house).put("devices", devices));
        }
        // The array lets the anonymous receiver hand the last LED2 value back to the test.
        String[] led2 = new String[1];
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).registerReceiver(
                new android.content.BroadcastReceiver() {
                    @Override public void onReceive(android.content.Context c, Intent i) {
                        led2[0] = i.getStringExtra(StatusManager.EXTRA_LED2_STATUS);
                    }
                }, new android.content.IntentFilter(StatusManager.ACTION_STATUS_CHANGED));
        StatusManager status = StatusManager.getInstance();
        // The first read sets the baseline; frozenSinceMs is then set 16 minutes back, so the
        // identical second read crosses the 15-minute threshold.
        status.onServerOk(app, houses);
        Field since = StatusManager.class.getDeclaredField("frozenSinceMs");
        since.setAccessible(true);
        since.setLong(status, System.currentTimeMillis() - 16 * 60_000L);
        status.onServerOk(app, houses);
        // Local broadcasts are delivered on the main looper, so it is idled before the captured
        // value is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("amber", led2[0]);
    }

    @Test
    public void unchangingSensorsTurnTheFieldLedAmberAfterFifteenMinutes() throws Exception {
        MainActivity a = dashboard("ana", 1);
        await("green", () -> str(R.string.status_field_ok).equals(text(a, R.id.led2Text)));
        // A second identical read is needed before the freeze start can be moved back, so the test
        // waits for the refresh to end.
        pull(a.findViewById(R.id.swipeRefresh));
        await("second read", () -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) a.findViewById(R.id.swipeRefresh)).isRefreshing());
        // nothing changed between the two reads; the freeze started 16 minutes ago
        Field since = StatusManager.class.getDeclaredField("frozenSinceMs");
        since.setAccessible(true);
        // The freeze start is moved back 16 minutes, and the next pull sees the sensors unchanged
        // past 15 minutes.
        since.setLong(StatusManager.getInstance(), System.currentTimeMillis() - 16 * 60_000L);
        pull(a.findViewById(R.id.swipeRefresh));
        await("frozen", () -> str(R.string.status_field_frozen_warn).equals(text(a, R.id.led2Text)));
        assertEquals(str(R.string.status_banner_frozen_warn), text(a, R.id.statusBannerText));
    }

    @Test
    public void anActiveAlarmBlinksSoundsUntilMutedAndOpensTheHistory() throws Exception {
        // the phone's audio part: the raw alarm sound can be played
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Point 7 set to active makes the next read report an alarm.
        backend.setFieldValue(7, "active");
        MainActivity a = dashboard("ana", 1);
        ImageView bell = a.findViewById(R.id.btnAlert);
        await("alarm", () -> bell.getVisibility() == View.VISIBLE);
        assertNotNull(bell.getAnimation());
        // The player is private to the activity and is read by reflection.
        MediaPlayer player = (MediaPlayer) getField(a, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        View stop = a.findViewById(R.id.btnStopSound);
        stop.performClick();
        assertEquals(str(R.string.msg_sound_stopped), lastToast());
        assertFalse(player.isPlaying());
        pull(a.findViewById(R.id.swipeRefresh));
        await("refreshed", () -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) a.findViewById(R.id.swipeRefresh)).isRefreshing());
        // A refresh while the alarm is still active must not restart the sound, and the stop
        // button stays hidden.
        assertFalse("muted until the alarm clears", player.isPlaying());
        assertEquals(View.GONE, stop.getVisibility());

        bell.performClick();
        started(a, AlarmsActivity.class);

        // Clearing the alarm ends the mute; when the alarm comes back, the sound plays again.
        backend.setFieldValue(7, "inactive");
        pull(a.findViewById(R.id.swipeRefresh));
        await("cleared", () -> bell.getVisibility() == View.GONE);
        backend.setFieldValue(7, "active");
        pull(a.findViewById(R.id.swipeRefresh));
        await("sounds again", player::isPlaying);
    }

    @Test
    public void theWeatherCardShowsTheNearestStation() throws Exception {
        MainActivity a = dashboard("ana", 1);
        // the phone's location service's part: a fix near Brașov
        call(a, "fetchWeather", new Class<?>[]{double.class, double.class}, 45.64, 25.59);
        await("weather", () -> "Brașov".equals(text(a, R.id.lblExterior)));
        assertEquals("3°", text(a, R.id.txtOutdoorTemp));
        assertEquals("Cer noros", text(a, R.id.txtWeatherState));
        Drawable icon = ((ImageView) a.findViewById(R.id.imgWeatherIcon)).getDrawable();
        // The icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.ic_weather_sunny_cloudy, shadowOf(icon).getCreatedFromResId());
    }

    @Test
    public void withoutLocationPermissionTheAppAsksForIt() throws Exception {
        // With fine location denied, starting the dashboard starts the system permission request
        // for a result.
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity a = dashboard("ana", 1);
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(java.util.Arrays.asList(request.getStringArrayExtra(
                "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")).contains(android.Manifest.permission.ACCESS_FINE_LOCATION));
    }

    /**
     * getDeclaredField searches only the target's own class, so the field must be declared in
     * MainActivity itself.
     */
    private static Object getField(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
