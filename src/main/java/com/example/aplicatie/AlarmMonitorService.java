/*
 * Foreground service that listens on LocalBroadcastManager for room data, server-down and
 * subscription-suspended broadcasts, and posts a high-priority notification when any device in the
 * room data has an active alarm. onCreate builds the notification channels and registers the three
 * receivers; onStartCommand either stops on a "STOP_SERVICE" action or puts the service in the
 * foreground with a silent status notification. Room data arrives as a JSON array string under
 * EXTRA_ROOMS_JSON and processRoomsJson counts devices whose is_alarm_active is true. onDestroy
 * unregisters the receivers.
 */
package com.example.aplicatie;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;

/** @noinspection ALL*/
public class AlarmMonitorService extends Service {

    private static final String TAG = "AlarmMonitorService";

    /**
     * Android keeps a channel's importance and sound once created under an id, so changing those
     * settings here needs a new channel id.
     */
    private static final String CHANNEL_ID_ALARM = "alarm_channel_silent_v2";
    private static final String CHANNEL_ID_FOREGROUND = "monitor_channel";

    /**
     * Separate ids let the alarm notification be replaced or cancelled without touching the
     * persistent foreground one.
     */
    private static final int NOTIFICATION_ID_ALARM = 1;
    private static final int NOTIFICATION_ID_MONITOR = 999;

    /**
     * Public so the sending side can build matching intents and extras.
     */
    public static final String ACTION_ROOMS_DATA = "com.example.aplicatie.ROOMS_DATA";
    public static final String EXTRA_ROOMS_JSON = "rooms_json";
    public static final String ACTION_SERVER_DOWN = "com.example.aplicatie.SERVER_DOWN";

    /**
     * Kept as fields so onDestroy can unregister the very instances that were registered.
     */
    private BroadcastReceiver dataReceiver;
    private BroadcastReceiver downReceiver;
    private BroadcastReceiver suspendedReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannels();
        registerReceivers();
        Log.d(TAG, "AlarmMonitorService pornit — ascultă broadcast-uri de la MainActivity");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY keeps the system from recreating the service after this explicit stop;
        // a null intent from a sticky restart falls through to the foreground path.
        if (intent != null && "STOP_SERVICE".equals(intent.getAction())) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Every start command re-posts the same monitor notification id, and START_STICKY asks the
        // system to recreate the service after it is killed.
        startForeground(NOTIFICATION_ID_MONITOR, getForegroundNotification());
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterAllReceivers();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    private void registerReceivers() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);

        dataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing or empty extra is ignored, so no parsing is attempted.
                String json = intent.getStringExtra(EXTRA_ROOMS_JSON);
                if (json != null && !json.isEmpty()) processRoomsJson(json);
            }
        };
        lbm.registerReceiver(dataReceiver, new IntentFilter(ACTION_ROOMS_DATA));

        // Only logs; this service changes nothing when the server is down.
        downReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.w(TAG, "Server down — LED-urile sunt actualizate de MainActivity");
            }
        };
        lbm.registerReceiver(downReceiver, new IntentFilter(ACTION_SERVER_DOWN));

        suspendedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.w(TAG, "Abonament suspendat — oprim AlarmMonitorService");
                // Cancels any alarm notification, removes the foreground notification and stops,
                // so nothing stays visible once suspended.
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) nm.cancel(NOTIFICATION_ID_ALARM);
                stopForeground(true);
                stopSelf();
            }
        };
        lbm.registerReceiver(suspendedReceiver, new IntentFilter("com.example.aplicatie.SUBSCRIPTION_SUSPENDED"));
    }

    private void unregisterAllReceivers() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        // Each unregister has its own try so a failure on one receiver does not skip the others.
        try { lbm.unregisterReceiver(dataReceiver); } catch (Exception ignored) {}
        try { lbm.unregisterReceiver(downReceiver); } catch (Exception ignored) {}
        try { lbm.unregisterReceiver(suspendedReceiver); } catch (Exception ignored) {}
    }

    private void processRoomsJson(String jsonString) {
        try {
            JSONArray roomsArray = new JSONArray(jsonString);
            // Counts across all rooms: rooms without a "devices" array are skipped and a missing
            // flag counts as false, e.g. rooms with 1 and 2 active devices give 3.
            int alarmCount = 0;

            for (int i = 0; i < roomsArray.length(); i++) {
                JSONArray devices = roomsArray.getJSONObject(i).optJSONArray("devices");
                if (devices == null) continue;

                for (int j = 0; j < devices.length(); j++) {
                    JSONObject dev = devices.getJSONObject(j);
                    if (dev.optBoolean("is_alarm_active", false)) alarmCount++;
                }
            }

            // A count of zero posts nothing and also leaves any earlier alarm notification in
            // place.
            if (alarmCount > 0) {
                Log.d(TAG, "Alarme active detectate: " + alarmCount);
                triggerAlarmNotification(alarmCount);
            }
        } catch (Exception e) {
            // Malformed JSON is logged and no notification is posted for that broadcast.
            Log.e(TAG, "Eroare procesare JSON alarme: " + e.getMessage());
        }
    }

    private void triggerAlarmNotification(int count) {
        Intent intent = new Intent(this, AlarmsActivity.class);
        // NEW_TASK is required to start an activity from a service context, and CLEAR_TASK makes
        // AlarmsActivity the only activity in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_IMMUTABLE is required for apps targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // setOnlyAlertOnce lets repeated posts under the same id update the count without sounding
        // again, and auto-cancel dismisses it when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID_ALARM)
                .setSmallIcon(R.drawable.ic_notification_bell)
                .setContentTitle(getString(R.string.notif_alarm_title))
                .setContentText(getString(R.string.notif_alarm_text, count))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)

                .setOnlyAlertOnce(true);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the fixed alarm id replaces the previous alarm notification instead of
        // stacking a new one.
        if (nm != null) nm.notify(NOTIFICATION_ID_ALARM, builder.build());
    }

    /**
     * Builds the persistent notification that startForeground requires; tapping it opens
     * MainActivity.
     */
    private Notification getForegroundNotification() {
        Intent notifIntent = new Intent(this, MainActivity.class);
        PendingIntent pi = PendingIntent.getActivity(
                this, 0, notifIntent, PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Builder(this, CHANNEL_ID_FOREGROUND)
                .setContentTitle(getString(R.string.notif_monitor_title))
                .setContentText(getString(R.string.notif_monitor_text))
                .setSmallIcon(R.drawable.ic_notification_bell)
                .setContentIntent(pi)
                .setSilent(true)
                .build();
    }

    private void createNotificationChannels() {
        // Channels exist only from API 26; older devices rely on the builder's priority setting
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = getSystemService(NotificationManager.class);
            if (nm == null) return;

            // IMPORTANCE_MIN with no sound keeps the always-present monitor notification
            // unobtrusive.
            NotificationChannel silent = new NotificationChannel(
                    CHANNEL_ID_FOREGROUND,
                    getString(R.string.notif_channel_monitor_name),
                    NotificationManager.IMPORTANCE_MIN);
            silent.setDescription(getString(R.string.notif_channel_monitor_desc));
            silent.setSound(null, null);
            nm.createNotificationChannel(silent);

            // The alarm channel uses high importance with red lights and vibration, so alarms
            // surface as heads-up alerts.
            NotificationChannel alarmChannel = new NotificationChannel(
                    CHANNEL_ID_ALARM,
                    getString(R.string.notif_channel_alarm_name),
                    NotificationManager.IMPORTANCE_HIGH);
            alarmChannel.setDescription(getString(R.string.notif_channel_alarm_desc));
            alarmChannel.enableLights(true);
            alarmChannel.setLightColor(Color.RED);
            alarmChannel.enableVibration(true);
            nm.createNotificationChannel(alarmChannel);
        }
    }
}
