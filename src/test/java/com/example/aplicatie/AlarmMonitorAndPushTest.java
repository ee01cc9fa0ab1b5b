/*
 * Tests of the background alarm monitor and of push message handling. The monitor tests open the
 * dashboard for a signed-in user and take the service start it requested. They then drive that
 * service by hand and check its minimum-importance ongoing notification, an alarm notification
 * after a field turns active, and stopping on suspension or logout. The push tests create a
 * Firebase messaging service and register a push token. They then hand the service the newest
 * message the backend queued for that token, covering forced logout, subscription reminders and
 * alarm messages.
 */
package com.example.aplicatie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.Iterator;

public class AlarmMonitorAndPushTest extends AppTestBase {

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification(int id) {
        return shadowOf(notifications()).getNotification(id);
    }

    private MainActivity dashboard(String user) throws Exception {
        signIn(user, PASSWORD);
        // The security sheet is marked as already shown and location 1 is preselected, so the
        // dashboard opens straight onto that location's data.
        prefs().edit().putBoolean("security_sheet_shown_this_session", true).putInt("SELECTED_DEVICE_ID", 1).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The system's part: starts the service a screen asked for. */
    private ServiceController<AlarmMonitorService> startedMonitor() {
        // Robolectric records service starts but does not run them, so the recorded intent is
        // checked and used to build the service.
        Intent asked = shadowOf(app).getNextStartedService();
        assertNotNull(asked);
        assertEquals(AlarmMonitorService.class.getName(), asked.getComponent().getClassName());
        // create and then startCommand with start id 1 replay what the system does for a first
        // start.
        return Robolectric.buildService(AlarmMonitorService.class, asked).create().startCommand(0, 1);
    }

    @Test
    public void theDashboardStartsTheMonitorWhichAnnouncesAlarms() throws Exception {
        MainActivity main = dashboard("ana");
        ServiceController<AlarmMonitorService> monitor = startedMonitor();
        Notification ongoing = shadowOf(monitor.get()).getLastForegroundNotification();
        assertEquals(str(R.string.notif_monitor_title), shadowOf(ongoing).getContentTitle().toString());
        assertEquals(NotificationManager.IMPORTANCE_MIN, notifications().getNotificationChannel("monitor_channel").getImportance());

        // Field 7 turning active raises an alarm; after the pull-to-refresh, notification 1
        // appears and its text carries the count 1.
        backend.setFieldValue(7, "active");
        pull(main.findViewById(R.id.swipeRefresh));
        await("alarm notification", () -> notification(1) != null);
        assertEquals(str(R.string.notif_alarm_text, 1), shadowOf(notification(1)).getContentText().toString());

        // Suspension arrives as a local broadcast; the monitor must stop itself and remove its
        // alarm notification.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ApiClient.ACTION_SUBSCRIPTION_SUSPENDED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(monitor.get()).isStoppedBySelf());
        assertNull(notification(1));
    }

    @Test
    public void logoutStopsTheMonitor() throws Exception {
        MainActivity main = dashboard("ana");
        ServiceController<AlarmMonitorService> monitor = startedMonitor();
        main.findViewById(R.id.navLogout).performClick();
        // Logout requests the service again with action STOP_SERVICE, and the test delivers that
        // intent as start id 2.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("STOP_SERVICE", stop.getAction());
        monitor.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(monitor.get()).isStoppedBySelf());
    }

    // ── Push messages (Firebase's part: the message is handed to the service) ──

    private MyFirebaseMessagingService pushService() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private static RemoteMessage message(JSONObject data) throws Exception {
        // Every key of the JSON data is copied into the message's data map as a string, the form
        // onMessageReceived reads.
        RemoteMessage.Builder b = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String k = it.next();
            b.addData(k, data.getString(k));
        }
        return b.build();
    }

    /** The newest message the backend queued for this push token. */
    private RemoteMessage queuedFor(String pushToken) throws Exception {
        // The loop keeps overwriting found, so when several entries exist for the token the last
        // one queued wins.
        JSONObject found = null;
        for (JSONObject entry : backend.pushOutbox()) {
            if (entry.getString("push_token").equals(pushToken)) found = entry;
        }
        assertNotNull("nothing queued for " + pushToken, found);
        return message(found.getJSONObject("data"));
    }

    @Test
    public void aNewTokenIsRegisteredAndAForceLogoutForThisDeviceSignsOut() throws Exception {
        signIn("ana", PASSWORD);
        MyFirebaseMessagingService fcm = pushService();
        // onNewToken stores the token in prefs and sends it to the backend, which attaches it to
        // this device's session for user 1.
        fcm.onNewToken("push-token-phone");
        assertEquals("push-token-phone", prefs().getString("fcm_token", null));
        String uuid = DeviceUuidManager.getOrCreate(app);
        await("registered", () -> "push-token-phone".equals(backend.session(1, uuid).optString("push_token")));

        // another device revokes this one: the backend pushes FORCE_LOGOUT to it
        String web = api("POST", "/api/auth/login", null, new JSONObject().put("username", "ana")
                .put("password", PASSWORD).put("device_uuid", "web-1").put("device_type", "web")).getString("token");
        // A web login for the same user revokes this phone's device uuid, and the backend queues a
        // FORCE_LOGOUT for the phone's push token.
        api("POST", "/api/auth/revoke-trusted-device", web, new JSONObject().put("device_uuid", uuid));
        fcm.onMessageReceived(queuedFor("push-token-phone"));
        // Handling that message clears the stored token and starts the login screen.
        assertNull(SecureTokenManager.getToken(app));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void aForceLogoutForAnotherDeviceIsIgnored() throws Exception {
        signIn("ana", PASSWORD);
        // The target_uuid belongs to another device, so the token, the started screens and the
        // notifications must all stay untouched.
        pushService().onMessageReceived(message(new JSONObject().put("action", "FORCE_LOGOUT").put("target_uuid", "web-1")));
        assertNotNull(SecureTokenManager.getToken(app));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void subscriptionMessagesNotifyAndOpenTheSubscriptionPage() throws Exception {
        signIn("bogdan", PASSWORD);   // his period ends in 5 days: the sign-in queued a reminder
        MyFirebaseMessagingService fcm = pushService();
        JSONObject expiring = null;
        for (JSONObject e : backend.pushOutbox()) {
            // The expiring reminder is picked out of everything the sign-in queued.
            if ("SUBSCRIPTION_EXPIRING".equals(e.getJSONObject("data").optString("action"))) expiring = e;
        }
        fcm.onMessageReceived(message(expiring.getJSONObject("data")));
        // The expiring reminder is posted as id 2001 and the suspension as 2002; both open the
        // dashboard with open_subscription set.
        Notification n = notification(2001);
        assertEquals("Abonamentul expiră curând", shadowOf(n).getContentTitle().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("open_subscription", false));

        fcm.onNewToken("push-bogdan");
        await("registered", () -> "push-bogdan".equals(
                backend.session(2, DeviceUuidManager.getOrCreate(app)).optString("push_token")));
        // Marking the subscription suspended queues a new push for the registered token, and
        // handling it stores sub_is_suspended.
        backend.setSubscriptionStatus(2, "suspended");
        fcm.onMessageReceived(queuedFor("push-bogdan"));
        assertTrue(prefs().getBoolean("sub_is_suspended", false));
        assertNotNull(notification(2002));
        assertTrue(shadowOf(notification(2002).contentIntent).getSavedIntent().getBooleanExtra("open_subscription", false));
    }

    @Test
    public void anAlarmMessageNotifiesAndRefreshesAnOpenDashboard() throws Exception {
        MainActivity main = dashboard("ana");
        // Waiting for a room card makes sure the dashboard finished its first load before the push
        // arrives.
        await("rooms", () -> MainActivityTest.roomCard(main, "Living") != null);
        MyFirebaseMessagingService fcm = pushService();
        fcm.onNewToken("push-ana");
        await("registered", () -> "push-ana".equals(
                backend.session(1, DeviceUuidManager.getOrCreate(app)).optString("push_token")));

        backend.setFieldValue(7, "active");   // the backend queues the alarm push
        fcm.onMessageReceived(queuedFor("push-ana"));
        // The alarm notification's title includes the alarm's name, and it opens AlarmsActivity.
        Notification alarm = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Alarmă: Alarmă inundație", shadowOf(alarm).getContentTitle().toString());
        assertEquals(AlarmsActivity.class.getName(),
                shadowOf(alarm.contentIntent).getSavedIntent().getComponent().getClassName());
        // the broadcast reached the dashboard, which refreshed at once
        await("refreshed", () -> main.findViewById(R.id.btnAlert).getVisibility() == android.view.View.VISIBLE);
        // The refresh happens in place: the dashboard is not finished or recreated.
        assertFalse(main.isFinishing());

        // a second alarm later: tapping the first notification leaves the second one working
        backend.setFieldValue(7, "inactive");
        // Resolving and re-raising with one second of app time in between makes the backend queue
        // a second, distinct alarm push.
        advance(1000);
        backend.setFieldValue(7, "active");
        fcm.onMessageReceived(queuedFor("push-ana"));
        // Two notifications mean the second alarm got its own id instead of replacing the first.
        assertEquals(2, shadowOf(notifications()).getAllNotifications().size());
        // Drains the activities started earlier, so the loop below sees only the two started by
        // the notification taps.
        while (shadowOf(app).getNextStartedActivity() != null) { /* earlier screens */ }
        // Sending the first PendingIntent must leave the second one valid; both must start
        // AlarmsActivity.
        alarm.contentIntent.send();
        shadowOf(notifications()).getAllNotifications().get(1).contentIntent.send();
        for (int i = 0; i < 2; i++) {
            assertEquals(AlarmsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
