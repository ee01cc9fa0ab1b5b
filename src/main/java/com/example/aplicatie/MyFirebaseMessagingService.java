/*
 * Receives Firebase Cloud Messaging events for the app. A new push token is stored in APP_PREFS
 * and, when a session JWT and backend base URL are present, posted to the backend on a worker
 * thread. Incoming messages are routed by their data "action": FORCE_LOGOUT clears tokens and
 * sends the user to login only when it is aimed at this device, the two subscription actions post
 * fixed-id subscription notifications, and every other message becomes a high-priority alarm
 * notification followed by an alarm refresh broadcast. Both notification paths create their
 * channel before posting, and take title and body from the notification payload first, then from
 * data fields.
 */
package com.example.aplicatie;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCMService";
    /**
     * Alarm and subscription notifications use separate channels, so the user can mute one kind
     * without the other.
     */
    private static final String CHANNEL_ALARM_ID = "alarm_channel";
    private static final String CHANNEL_SUB_ID = "subscription_channel";
    /**
     * Fixed ids mean a new expiring or suspended notice replaces the previous one of the same kind
     * instead of stacking; they also serve as the PendingIntent request codes.
     */
    private static final int NOTIF_ID_EXPIRING = 2001;
    private static final int NOTIF_ID_SUSPENDED = 2002;

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.d(TAG, "FCM Token nou generat");

        // 1. Salvează token-ul local
        SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        // The token is kept locally even when the backend call below is skipped because no user is
        // logged in.
        prefs.edit().putString("fcm_token", token).apply();

        // 2. Trimite token-ul la backend
        sendTokenToBackend(token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "Mesaj FCM primit de la: " + remoteMessage.getFrom());

        // --- VERIFICĂM TIPUL DE MESAJ ---

        if (remoteMessage.getData().size() > 0) {
            // A data message whose action is missing or unknown does not return in this block and
            // falls through to the alarm handling below.
            String action = remoteMessage.getData().get("action");

            if ("FORCE_LOGOUT".equals(action)) {
                // Extragem target_uuid
                String targetUuid = remoteMessage.getData().get("target_uuid");
                // Only the device whose id equals target_uuid logs out; a null or missing target
                // never matches, so the command is then ignored.
                String myUuid = DeviceUuidManager.getOrCreate(this);

                Log.w(TAG, "Primit comanda FORCE_LOGOUT. Target UUID: " + targetUuid + " | My UUID: " + myUuid);

                // Verificăm dacă suntem noi ținta
                if (myUuid != null && myUuid.equals(targetUuid)) {
                    // Suntem noi! Executăm logout-ul.
                    Log.e(TAG, ">>> ACUM SE FORȚEAZĂ LOGOUT-UL! <<<");

                    // 1. Ștergem token-urile locale
                    SecureTokenManager.clearAllTokens(this);

                    // 2. Trimitem un Broadcast Local
                    Intent intent = new Intent("com.example.aplicatie.FORCE_LOGOUT");
                    // The local broadcast reaches only receivers registered inside this process;
                    // the activity start below covers the case where none of them is listening.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                    // 3. Redirecționăm către Login (Backup)
                    Intent launchIntent = new Intent(this, LoginActivity.class);
                    // NEW_TASK is needed to start an activity from a service context, and
                    // CLEAR_TASK drops the existing back stack so the user cannot navigate back
                    // into signed-in screens.
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(launchIntent);
                } else {
                    Log.d(TAG, "Semnal de deconectare ignorat (Era pentru alt dispozitiv).");
                }
                // Returning here keeps a logout command, whether acted on or ignored, from also
                // producing an alarm notification.
                return;

            } else if ("SUBSCRIPTION_EXPIRING".equals(action)) {
                // Abonamentul expiră curând — notificare proeminentă
                String title = getTitleFromMessage(remoteMessage, getString(R.string.notif_sub_expiring_title));
                // The body falls back to an empty string, so a message without text shows only the
                // title.
                String body  = getBodyFromMessage(remoteMessage, "");

                showSubscriptionNotification(title, body, NOTIF_ID_EXPIRING);
                return;

            } else if ("SUBSCRIPTION_SUSPENDED".equals(action)) {
                // Abonamentul a fost suspendat — salvăm flag-ul + notificare
                getSharedPreferences("APP_PREFS", MODE_PRIVATE)
                        .edit()
                        .putBoolean("sub_is_suspended", true)
                        .apply();

                // Trimitem broadcast local
                LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(new Intent("com.example.aplicatie.SUBSCRIPTION_SUSPENDED"));

                // The suspended flag and the broadcast come before the notification, so app state
                // is updated even if the user never taps it.
                String title = getTitleFromMessage(remoteMessage, getString(R.string.notif_sub_suspended_title));
                String body  = getBodyFromMessage(remoteMessage, "");

                showSubscriptionNotification(title, body, NOTIF_ID_SUSPENDED);
                return;
            }
        }

        // --------------------------------------------------------

        // LOGICA STANDARD PENTRU ALARME
        String title = "Nordvale Monitor";
        String message = "";

        // Alarm text prefers the notification payload and reads data title/body only when there is
        // no notification block; otherwise the fixed default title and an empty message remain.
        // Unlike the helper methods below, an empty data value is used as is.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle() != null ? remoteMessage.getNotification().getTitle() : title;
            message = remoteMessage.getNotification().getBody() != null ? remoteMessage.getNotification().getBody() : message;
        } else if (!remoteMessage.getData().isEmpty()) {
            title = remoteMessage.getData().getOrDefault("title", title);
            message = remoteMessage.getData().getOrDefault("body", message);
        }

        showNotification(title, message);
        // setPackage limits this global broadcast to receivers in this app; it is sent after the
        // notification has been posted.
        sendBroadcast(new Intent("REFRESH_ALARMS_ACTION").setPackage(getPackageName()));
    }

    private void showNotification(String title, String message) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8.0; creating a channel whose id already exists only
        // refreshes its name and description, so the importance or light settings the user changed
        // are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_HIGH (4)
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ALARM_ID,
                    getString(R.string.channel_alarm_name),
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel.setDescription(getString(R.string.channel_alarm_name));
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }

        // CREĂM INTENT-UL
        Intent intent = new Intent(this, AlarmsActivity.class);
        // CLEAR_TOP brings an existing AlarmsActivity forward, finishing activities above it,
        // instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with the same Intent makes every alarm notification match one
        // PendingIntent, which is not one-shot, so each notification still opens the alarms.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ALARM_ID)
                .setSmallIcon(R.drawable.ic_notification_bell)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setColor(Color.RED)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        // Casting the millisecond clock keeps its low 32 bits, giving each alarm its own id so new
        // alarms add to the shade rather than replace earlier ones.
        int notificationId = (int) System.currentTimeMillis();
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /** Afișează o notificare de abonament cu deep-link în MainActivity. */
    private void showSubscriptionNotification(String title, String message, int notifId) {
        NotificationManager nm = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel ch = new NotificationChannel(
                    CHANNEL_SUB_ID,
                    getString(R.string.notif_channel_subscription),
                    NotificationManager.IMPORTANCE_HIGH
            );
            ch.enableVibration(true);
            ch.enableLights(true);
            ch.setLightColor(0xFF00796B);
            nm.createNotificationChannel(ch);
        }

        // Deep-link spre MainActivity cu extra "open_subscription"
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP a MainActivity already on top receives this intent through
        // onNewIntent instead of being recreated; the open_subscription extra is set to true for
        // it to read.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("open_subscription", true);

        // Using notifId as the request code keeps the expiring and suspended PendingIntents apart,
        // so FLAG_UPDATE_CURRENT on one does not overwrite the other.
        PendingIntent pi = PendingIntent.getActivity(
                this, notifId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // BigTextStyle lets long bodies expand past one line; DEFAULT_ALL adds default sound,
        // vibration and lights on devices before 8.0, where channels do not exist.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_SUB_ID)
                .setSmallIcon(R.drawable.ic_notification_bell)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pi);

        nm.notify(notifId, builder.build());
        Log.d(TAG, "Notificare abonament afișată (id=" + notifId + "): " + title);
    }

    /**
     * Returns the notification title when there is one, else a non-empty data title, else the
     * fallback; for example a data-only message with title "" yields the fallback.
     */
    private String getTitleFromMessage(RemoteMessage msg, String fallback) {
        if (msg.getNotification() != null && msg.getNotification().getTitle() != null)
            return msg.getNotification().getTitle();
        String fromData = msg.getData().getOrDefault("title", null);
        return (fromData != null && !fromData.isEmpty()) ? fromData : fallback;
    }

    /**
     * Same order as the title helper, applied to the body; both callers pass an empty fallback.
     */
    private String getBodyFromMessage(RemoteMessage msg, String fallback) {
        if (msg.getNotification() != null && msg.getNotification().getBody() != null)
            return msg.getNotification().getBody();
        String fromData = msg.getData().getOrDefault("body", null);
        return (fromData != null && !fromData.isEmpty()) ? fromData : fallback;
    }

   // backend-ul

    private void sendTokenToBackend(String token) {

        // Without a stored session JWT the backend cannot authorize the request, so nothing is
        // sent; the base URL is read with an empty default and an empty value also stops the send.
        String jwtToken = SecureTokenManager.getToken(this);

        SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);

        String backendUrl = prefs.getString("backend_base_url", "");

        if (jwtToken == null || jwtToken.isEmpty() || backendUrl.isEmpty()) {
            Log.d(TAG, "Skip send FCM token: user not logged in yet");
            return;
        }

        // The HTTP call runs on a new plain thread so this callback returns at once; the thread is
        // not tracked and its failures are only logged.
        new Thread(() -> {
            try {

                OkHttpClient httpClient = ApiClient.getClient(this);

                JSONObject json = new JSONObject();
                json.put("token", token);
                json.put("platform", "android");

                // Uses the language chosen in the app if one was saved, otherwise the device
                // locale's language code, e.g. "ro".
                String language = prefs.getString(
                        "selected_language",
                        Locale.getDefault().getLanguage()
                );
                json.put("language", language);

                // Device name
                String deviceName = capitalize(Build.MANUFACTURER) + " " + Build.MODEL;
                // Manufacturer is capitalized and joined to the model with a space, e.g. "hELLO"
                // and "X1" give "Hello X1".
                json.put("device_name", deviceName);

                RequestBody body = RequestBody.create(
                        json.toString(),
                        MediaType.parse("application/json")
                );

                // The path is appended directly to the stored base URL, so that URL is expected
                // without a trailing slash.
                String fullUrl = backendUrl + "/api/auth/register-push-token";

                Request request = new Request.Builder()
                        .url(fullUrl)
                        .addHeader("Authorization", "Bearer " + jwtToken)
                        .post(body)
                        .build();

                // try-with-resources closes the response; only the status code is logged, so a
                // non-2xx reply is not treated as an error.
                try (Response response = httpClient.newCall(request).execute()) {
                    Log.d(TAG, "Token trimis la server. Cod răspuns: " + response.code());
                }

            } catch (Exception e) {
                // JSON, network and HTTP failures all end here; there is no retry.
                Log.e(TAG, "Eroare la trimiterea token-ului: " + e.getMessage());
            }

        }).start();
    }

    private String capitalize(String s) {
        // Null and empty inputs are returned unchanged; otherwise the first character is
        // upper-cased and the rest lower-cased with the default locale.
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1).toLowerCase();
    }
}
