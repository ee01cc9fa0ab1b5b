/*
 * Runs the main dashboard: once a stored token is found, it loads the rooms and devices of the
 * selected installation from the backend and shows them in a grid. It also drives the alarm sound
 * and the blinking alert icon, fills the status LEDs and banner from broadcasts, shows weather for
 * the last known location, and wires the side menu. Control starts in onCreate, which builds the
 * views, the player, the refresh loop and the receivers. onResume then locks the app if it was
 * away too long, registers the receivers and starts the refresh and session-poll loops, and
 * onPause undoes all of that. State is shared through the fields jwtToken, baseApiUrl,
 * selectedDeviceId, lastJsonData and the alarm flags, and through the "APP_PREFS" preferences that
 * logout mostly wipes.
 */
package com.example.aplicatie;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.messaging.FirebaseMessaging;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds between silent fetches of the room data while the screen is resumed;
     * each tick posts the next one 15000 ms later.
     */
    private static final int REFRESH_INTERVAL = 15000;
    /**
     * Request code for the location permission prompt; the notification prompt in checkPermissions
     * uses its own literal code 101.
     */
    private static final int PERMISSION_REQ_CODE = 100;
    private static final String TAG = "MainActivity";
    /**
     * Request code for the lock screen in verify mode; onActivityResult sends the user to login
     * for any result other than RESULT_OK on this code.
     */
    private static final int REQUEST_LOCK_VERIFY = 9001;
    /**
     * Measured from onPause: paused at t = 0 and resumed at t = 45000 gives an elapsed 45000 >=
     * 30000, so the lock screen opens; resumed at t = 20000 gives no lock.
     */
    private static final long BACKGROUND_LOCK_THRESHOLD_MS = 30000L;

    private TextView txtDate, txtUsernameHeader, txtWelcomeSub, txtRoomCount;
    private ConstraintLayout cardWeather;
    private ImageView btnAlertIcon, imgWeatherIcon;
    private ImageButton btnSettings;
    private ImageView statusBannerIcon;
    private View led1Dot, led2Dot;
    private RecyclerView recyclerRooms;
    private RoomAdapter adapter;
    private Handler autoRefreshHandler;
    private Runnable autoRefreshRunnable;

    private OkHttpClient client;
    private String baseApiUrl, jwtToken;
    private DrawerLayout drawerLayout;

    private TextView txtOutdoorTemp, txtWeatherState, lblExterior;
    private TextView statusBannerText, led1Text, led2Text;
    private LinearLayout statusBannerContainer;
    private SwipeRefreshLayout swipeRefresh;
    private FusedLocationProviderClient fusedLocationClient;
    private BroadcastReceiver alarmReceiver, forceLogoutReceiver, statusReceiver, suspendedReceiver;

    private MediaPlayer mediaPlayer;
    private boolean isUserMuted = false;
    private boolean isAlarmActive = false;
    private LinearLayout btnStopSound;
    private Animation blinkAnimation;

    /**
     * -1 means no installation is chosen; the room request then carries no device_id query
     * parameter.
     */
    private int selectedDeviceId = -1;
    /**
     * Raw body of the last room response that was processed; a silent refresh that returns the
     * same text skips reparsing, and the empty start value lets the first non-empty body through.
     */
    private String lastJsonData = "";

    /**
     * Both the flag and the runnable's own check keep more than one poll chain from running;
     * startSessionPolling returns early while the flag is set.
     */
    private Handler sessionPollingHandler = new Handler(Looper.getMainLooper());
    private boolean sessionPollingActive = false;

    /**
     * 0 means no pause time is pending; onPause stamps it and onResume resets it after deciding
     * whether to lock.
     */
    private long backgroundedAt = 0L;
    /**
     * Keeps the first onResume after creation from ever showing the lock screen, whatever
     * backgroundedAt holds.
     */
    private boolean isFirstResume = true;

    private static final long SESSION_POLL_MS = 30_000L;

    /**
     * Admin PIN entries shorter than this are rejected in the dialog without any request being
     * sent.
     */
    private static final int ADMIN_PIN_MIN_LENGTH = 8;

    /**
     * Runs before onCreate, so the saved language (default "ro") already applies to every resource
     * this activity loads, including all getString calls.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences prefs = newBase.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
        String lang = prefs.getString("selected_language", "ro");
        super.attachBaseContext(updateBaseContextLocale(newBase, lang));
    }

    /**
     * Builds a context whose configuration carries the chosen locale; Locale.setDefault also
     * changes the process-wide default used by locale-less calls such as toUpperCase() in
     * setupDateAndGreeting.
     */
    private Context updateBaseContextLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        android.content.res.Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);

        jwtToken = SecureTokenManager.getToken(this);
        // The "/api" suffix is appended here once, so baseApiUrl callers add only the path after
        // it, while other methods read backend_base_url themselves and add "/api" on their own.
        baseApiUrl = prefs.getString("backend_base_url", "") + "/api";

        selectedDeviceId = prefs.getInt("SELECTED_DEVICE_ID", -1);

        // finish() called from inside onCreate skips onStart and onResume, so the views, client
        // and receivers left unset by this early return are never used by those lifecycle methods;
        // onDestroy only touches mediaPlayer, which it checks for null.
        if (jwtToken == null || jwtToken.isEmpty()) {
            goToLogin();
            return;
        }

        // An id passed in the launching intent wins over the stored one and is saved, so later
        // launches without the extra reopen the same installation.
        int intentDeviceId = getIntent().getIntExtra("SELECTED_DEVICE_ID", -1);
        if (intentDeviceId != -1) {
            selectedDeviceId = intentDeviceId;
            prefs.edit().putInt("SELECTED_DEVICE_ID", selectedDeviceId).apply();
        }

        // Single client shared by every request made through the client field; checkSessionValid,
        // sendTokenToBackendFromMain and logout ask ApiClient again.
        client = ApiClient.getClient(this);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        initViews();
        setupDateAndGreeting(prefs.getString("username", getString(R.string.default_user)));
        setupSideMenu();

        try {
            // MediaPlayer.create returns null when it cannot prepare the sound; every later use
            // checks for null, so the alarm then runs silently. Looping keeps the sound going
            // until it is paused.
            mediaPlayer = MediaPlayer.create(this, R.raw.alarm_sound);
            if (mediaPlayer != null) mediaPlayer.setLooping(true);
        } catch (Exception e) { e.printStackTrace(); }

        // Alpha fades 0 to 1 in 500 ms, then reverses forever, giving a one-second fade in and out
        // cycle that runs while the alert icon is shown.
        blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
        blinkAnimation.setDuration(500);
        blinkAnimation.setStartOffset(20);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);

        // The column count comes from a resource, so it can differ between screen configurations
        // without code changes.
        int spanCount = getResources().getInteger(R.integer.room_grid_columns);
        recyclerRooms.setLayoutManager(new GridLayoutManager(this, spanCount));
        // Each room tap hands the room and its image view to openRoomDetail, which uses the view
        // for the shared-element transition.
        adapter = new RoomAdapter(this::openRoomDetail);
        recyclerRooms.setAdapter(adapter);

        setupListeners();
        // Starts the alarm monitor as a foreground service; logout later sends it the STOP_SERVICE
        // action through startService.
        androidx.core.content.ContextCompat.startForegroundService(this, new Intent(this, AlarmMonitorService.class));
        checkPermissions();
        getLocationAndWeather();
        ensureFcmTokenSent();

        // Called again in onResume; the active flag keeps the second call from scheduling a second
        // chain.
        startSessionPolling();

        autoRefreshHandler = new Handler(Looper.getMainLooper());
        // The runnable posts itself again after each fetch, so one post starts a 15-second loop
        // that runs until removeCallbacks in onPause or in showSubscriptionSuspendedDialog. It is
        // first posted in onResume, not here.
        autoRefreshRunnable = () -> {
            fetchClientConfig(true);
            autoRefreshHandler.postDelayed(autoRefreshRunnable, REFRESH_INTERVAL);
        };

        // The receivers are built here but registered only in onResume and unregistered in
        // onPause, so they act only while this screen is in the foreground.
        alarmReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "Notificare push → refresh instant");
                // A non-silent fetch shows the refresh spinner and always reprocesses the body,
                // even if it equals lastJsonData.
                fetchClientConfig(false);
            }
        };

        forceLogoutReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                Log.w(TAG, "FORCE_LOGOUT → redirect la login");
                goToLogin();
            }
        };

        suspendedReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                showSubscriptionSuspendedDialog();
            }
        };

        // Extras that are missing arrive as null strings, which applyLedState shows as the gray
        // unknown state while keeping the previous label text; a missing banner flag hides the
        // banner.
        statusReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                String led1     = intent.getStringExtra("led1_status");
                String led2     = intent.getStringExtra("led2_status");
                String led1Msg  = intent.getStringExtra("led1_message");
                String led2Msg  = intent.getStringExtra("led2_message");
                boolean bannerVisible  = intent.getBooleanExtra("banner_visible", false);
                String bannerMsg       = intent.getStringExtra("banner_message");
                String bannerLevel     = intent.getStringExtra("banner_level");
                updateStatusUI(led1, led2, led1Msg, led2Msg, bannerVisible, bannerMsg, bannerLevel);
            }
        };

        // Waits 800 ms after creation before possibly offering the security sheet;
        // maybeOfferSecuritySetup rechecks that the activity is still alive.
        new Handler(Looper.getMainLooper()).postDelayed(
                this::maybeOfferSecuritySetup, 800);
    }

    /**
     * The sheet is offered only when neither biometric unlock nor a PIN is on and the flag is
     * unset. The flag is written before showing, so the sheet appears at most once until logout,
     * whose prefs clear() drops the flag.
     */
    private void maybeOfferSecuritySetup() {
        if (isFinishing() || isDestroyed()) return;

        boolean bioOn = BiometricHelper.isBiometricEnabled(this);
        boolean pinOn = PinHelper.isPinEnabled(this);
        if (bioOn || pinOn) return;

        SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        if (prefs.getBoolean("security_sheet_shown_this_session", false)) return;
        prefs.edit().putBoolean("security_sheet_shown_this_session", true).apply();

        showSecuritySetupSheet();
    }

    /**
     * The sheet cannot be dismissed by back or an outside tap, so the user must enable biometrics,
     * set up a PIN or log out.
     */
    private void showSecuritySetupSheet() {
        if (isFinishing() || isDestroyed()) return;

        SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        com.google.android.material.bottomsheet.BottomSheetDialog sheet =
                new com.google.android.material.bottomsheet.BottomSheetDialog(
                        this, R.style.BottomSheetDialogTheme);
        View view = getLayoutInflater().inflate(
                R.layout.bottom_sheet_security_setup, null);
        sheet.setContentView(view);
        sheet.setCancelable(false);
        sheet.setCanceledOnTouchOutside(false);

        com.google.android.material.button.MaterialButton btnBio =
                view.findViewById(R.id.btnEnableBiometric);

        btnBio.setVisibility(View.VISIBLE);
        btnBio.setOnClickListener(v -> {
            // The button stays disabled while the backend call runs so a second tap cannot send a
            // second request; it is re-enabled in the callback whatever the outcome, and the sheet
            // closes only on success.
            btnBio.setEnabled(false);
            // Reads the root backend URL, without the "/api" suffix held in baseApiUrl.
            String backendBase = prefs.getString("backend_base_url", "https://203.0.113.10");
            BiometricHelper.enableBiometricOnBackend(
                    this, backendBase, jwtToken, true,
                    success -> {
                        btnBio.setEnabled(true);
                        if (success) {
                            sheet.dismiss();
                            Toast.makeText(this,
                                    getString(R.string.biometric_enabled_toast),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this,
                                    getString(R.string.biometric_activate_fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        });

        view.findViewById(R.id.btnSetupPin).setOnClickListener(v -> {
            sheet.dismiss();
            // The PIN is set up in the lock activity in "setup" mode; the sheet is closed first
            // and is not shown again this session because the flag is already set.
            Intent i = new Intent(this, AppLockActivity.class);
            i.putExtra("mode", "setup");
            startActivity(i);
        });

        view.findViewById(R.id.btnLogoutFromSheet).setOnClickListener(v -> {
            sheet.dismiss();
            logout();
        });

        sheet.show();
    }

    /**
     * Order matters: the token check and lock check come first, and either one returns before any
     * loop or receiver is started. The immediate fetch runs after the loop is rescheduled, and
     * receivers are registered before the last status is re-sent so that broadcast can reach them.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Reads the stored token afresh rather than the jwtToken field, so a token cleared while
        // this screen was away sends the user to login.
        if (SecureTokenManager.getToken(this) == null) {
            goToLogin();
            return;
        }

        if (!isFirstResume && backgroundedAt > 0) {
            long elapsed = System.currentTimeMillis() - backgroundedAt;
            if (elapsed >= BACKGROUND_LOCK_THRESHOLD_MS) {
                // Biometrics count only when turned on and available on this device; a PIN only
                // needs to be turned on.
                boolean bioEnabled = BiometricHelper.isBiometricEnabled(this)
                        && BiometricHelper.isBiometricAvailable(this);
                boolean pinEnabled = PinHelper.isPinEnabled(this);
                if (bioEnabled || pinEnabled) {
                    // The timestamp is cleared before launching the lock screen, so the resume
                    // after returning from it does not lock again. The return skips refresh and
                    // receiver setup for this pass, and they run on that next resume, since
                    // isFirstResume is still false and backgroundedAt is 0.
                    backgroundedAt = 0L;
                    Intent li = new Intent(this, AppLockActivity.class);
                    li.putExtra("mode", "verify");
                    startActivityForResult(li, REQUEST_LOCK_VERIFY);
                    return;
                }
            }
        }
        isFirstResume = false;
        backgroundedAt = 0L;

        SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        setupDateAndGreeting(prefs.getString("username", getString(R.string.default_user)));

        // Removing before posting keeps repeated resumes from stacking two loops; the first loop
        // tick comes 15 s later, and the fetch further down covers the present.
        if (autoRefreshHandler != null && autoRefreshRunnable != null) {
            autoRefreshHandler.removeCallbacks(autoRefreshRunnable);
            autoRefreshHandler.postDelayed(autoRefreshRunnable, REFRESH_INTERVAL);
        }

        startSessionPolling();

        // The flag is written when a room fetch gets HTTP 402, so the suspension dialog returns on
        // every resume until prefs are cleared.
        boolean suspended = getSharedPreferences("APP_PREFS", MODE_PRIVATE)
                .getBoolean("sub_is_suspended", false);
        if (suspended) showSubscriptionSuspendedDialog();

        if (getIntent() != null && getIntent().getBooleanExtra("open_subscription", false)) {
            // The extra is removed so a later resume with the same intent does not open the
            // subscription page again.
            getIntent().removeExtra("open_subscription");
            openSubscriptionPage(null);
        }

        // Silent fetch: no spinner, and an unchanged body is not reparsed.
        fetchClientConfig(true);

        // Restarts a sound that onPause paused, but only if the last data still reported an alarm
        // and the user has not muted it.
        if (isAlarmActive && !isUserMuted && mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }

        try {
            IntentFilter filter = new IntentFilter("REFRESH_ALARMS_ACTION");
            // Android 13 and later require an export flag on receivers registered at runtime;
            // RECEIVER_NOT_EXPORTED limits this one to broadcasts from this app. Each registration
            // is wrapped so one failure does not stop the others.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(alarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(alarmReceiver, filter);
            }
        } catch (Exception e) { e.printStackTrace(); }

        try {
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(forceLogoutReceiver,
                            new IntentFilter("com.example.aplicatie.FORCE_LOGOUT"));
        } catch (Exception e) { e.printStackTrace(); }

        try {
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(statusReceiver,
                            new IntentFilter("com.example.aplicatie.STATUS_CHANGED"));
        } catch (Exception e) { e.printStackTrace(); }

        try {
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(suspendedReceiver,
                            new IntentFilter("com.example.aplicatie.SUBSCRIPTION_SUSPENDED"));
        } catch (Exception e) { e.printStackTrace(); }

        // Asks StatusManager to resend its last status; statusReceiver is registered just above,
        // so the LEDs and banner can be filled right away instead of after the next change.
        StatusManager.getInstance().resendLastStatus(this);
    }

    /**
     * Records when the screen left the foreground for the lock check in onResume, then stops the
     * sound, both loops and all receivers; each unregister is wrapped because unregistering a
     * receiver that is not registered throws.
     */
    @Override
    protected void onPause() {
        super.onPause();
        backgroundedAt = System.currentTimeMillis();

        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
        if (autoRefreshHandler != null) autoRefreshHandler.removeCallbacks(autoRefreshRunnable);
        stopSessionPolling();
        try { unregisterReceiver(alarmReceiver); } catch (Exception e) { e.printStackTrace(); }
        try { LocalBroadcastManager.getInstance(this).unregisterReceiver(forceLogoutReceiver); }
        catch (Exception e) { e.printStackTrace(); }
        try { LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver); }
        catch (Exception e) { e.printStackTrace(); }
        try { LocalBroadcastManager.getInstance(this).unregisterReceiver(suspendedReceiver); }
        catch (Exception e) { e.printStackTrace(); }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Releases the player's resources and nulls the field so no later call reaches a released
        // player.
        if (mediaPlayer != null) { mediaPlayer.release(); mediaPlayer = null; }
    }

    /**
     * Cancelling or failing the lock screen sends the user to login; a RESULT_OK simply lets the
     * resume that follows continue.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCK_VERIFY && resultCode != RESULT_OK) {
            goToLogin();
        }
    }

    /**
     * setIntent makes later getIntent() calls see the new extras. The subscription extra is
     * removed here because onResume, which runs next, checks the same extra and would open the
     * page a second time.
     */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null && intent.getBooleanExtra("open_subscription", false)) {
            intent.removeExtra("open_subscription");
            openSubscriptionPage(null);
        }
    }

    /**
     * Back closes an open side menu first and leaves the activity only when the menu is closed.
     */
    @Override public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawer(GravityCompat.START);
        else super.onBackPressed();
    }

    private void initViews() {
        drawerLayout = findViewById(R.id.drawerLayout);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        txtDate = findViewById(R.id.txtDate);
        txtUsernameHeader = findViewById(R.id.txtUsernameHeader);
        txtWelcomeSub = findViewById(R.id.txtWelcomeSub);
        btnSettings = findViewById(R.id.btnAdmin);
        btnAlertIcon = findViewById(R.id.btnAlert);
        btnStopSound = findViewById(R.id.btnStopSound);
        cardWeather = findViewById(R.id.cardWeather);
        lblExterior = findViewById(R.id.lblExterior);
        txtOutdoorTemp = findViewById(R.id.txtOutdoorTemp);
        txtWeatherState = findViewById(R.id.txtWeatherState);
        imgWeatherIcon = findViewById(R.id.imgWeatherIcon);
        txtRoomCount = findViewById(R.id.txtRoomCount);
        recyclerRooms = findViewById(R.id.recyclerRooms);
        led1Dot    = findViewById(R.id.led1Dot);
        led2Dot    = findViewById(R.id.led2Dot);
        led1Text   = findViewById(R.id.led1Text);
        led2Text   = findViewById(R.id.led2Text);
        statusBannerContainer = findViewById(R.id.statusBannerContainer);
        statusBannerText      = findViewById(R.id.statusBannerText);
        statusBannerIcon      = findViewById(R.id.statusBannerIcon);

        // The LED containers may be absent from a layout, so tooltips are attached only when they
        // exist.
        View led1Container = findViewById(R.id.led1Container);
        View led2Container = findViewById(R.id.led2Container);
        if (led1Container != null) led1Container.setOnClickListener(v -> showLedTooltip(1));
        if (led2Container != null) led2Container.setOnClickListener(v -> showLedTooltip(2));
    }

    /**
     * The first session check runs 30 s after start, not immediately.
     */
    private void startSessionPolling() {
        if (sessionPollingActive) return;
        sessionPollingActive = true;
        sessionPollingHandler.postDelayed(sessionPollRunnable, SESSION_POLL_MS);
    }

    private void stopSessionPolling() {
        sessionPollingActive = false;
        sessionPollingHandler.removeCallbacks(sessionPollRunnable);
    }

    /**
     * A run that was already queued when stopSessionPolling ran sees the cleared flag and does
     * nothing; otherwise it checks the session and schedules itself again.
     */
    private final Runnable sessionPollRunnable = new Runnable() {
        @Override public void run() {
            if (!sessionPollingActive) return;
            checkSessionValid();
            sessionPollingHandler.postDelayed(this, SESSION_POLL_MS);
        }
    };

    /**
     * Only a 401 acts: polling stops and the user is logged out. Network failures and other status
     * codes are ignored, so polling continues. The device UUID header is always sent, and the FCM
     * token header only when one is stored.
     */
    private void checkSessionValid() {
        String token = SecureTokenManager.getToken(this);
        if (token == null || token.isEmpty()) return;

        SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        String backendUrl = prefs.getString("backend_base_url", "");
        String deviceUuid = DeviceUuidManager.getOrCreate(this);
        String fcmToken   = prefs.getString("fcm_token", "");

        Request.Builder reqBuilder = new Request.Builder()
                .url(backendUrl + "/api/auth/check-session")
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("X-Device-UUID", deviceUuid)
                .get();
        if (!fcmToken.isEmpty()) reqBuilder.addHeader("X-FCM-Token", fcmToken);

        ApiClient.getClient(this).newCall(reqBuilder.build()).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {}
            @Override public void onResponse(Call call, Response response) {
                // The status code is read and the response closed at once because the body is
                // never used.
                int code = response.code(); response.close();
                if (code == 401) runOnUiThread(() -> {
                    stopSessionPolling();
                    logout();
                });
            }
        });
    }

    /**
     * isSilent decides two things: whether the spinner is shown and hidden, and whether an
     * unchanged body is skipped. Failures are reported to StatusManager as unreachable or as an
     * HTTP error code.
     */
    private void fetchClientConfig(boolean isSilent) {
        if (!isSilent) runOnUiThread(() -> swipeRefresh.setRefreshing(true));

        String url = baseApiUrl + "/device/client/view";
        // Example: with selectedDeviceId 12 the URL becomes baseApiUrl +
        // "/device/client/view?device_id=12".
        if (selectedDeviceId != -1) url += "?device_id=" + selectedDeviceId;

        Request request = new Request.Builder()
                .url(url).addHeader("Authorization", "Bearer " + jwtToken).get().build();

        client.newCall(request).enqueue(new Callback() {
            // A network failure marks the server unreachable, tells other screens through the
            // SERVER_DOWN broadcast, and hides the spinner for a non-silent fetch.
            @Override public void onFailure(Call call, IOException e) {
                Log.e(TAG, "fetchClientConfig onFailure: " + e.getMessage());
                if (isFinishing() || isDestroyed()) return;
                StatusManager.getInstance().onServerUnreachable(MainActivity.this);
                LocalBroadcastManager.getInstance(MainActivity.this)
                        .sendBroadcast(new Intent("com.example.aplicatie.SERVER_DOWN"));
                runOnUiThread(() -> { if (!isSilent) swipeRefresh.setRefreshing(false); });
            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Returning here still runs the finally block, so the response is closed and
                    // the spinner cleared.
                    if (isFinishing() || isDestroyed()) return;

                    if (response.code() == 401) {
                        runOnUiThread(() -> logout());
                        return;
                    }

                    // HTTP 402 saves the suspended flag read by onResume and shows the dialog,
                    // which also stops the refresh loop and session polling.
                    if (response.code() == 402) {
                        SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
                        prefs.edit().putBoolean("sub_is_suspended", true).apply();
                        runOnUiThread(() -> showSubscriptionSuspendedDialog());
                        return;
                    }

                    if (response.isSuccessful() && response.body() != null) {
                        // The body can be read only once, so the string is kept and reused for
                        // StatusManager, the broadcast, the comparison and the parse.
                        String jsonString = response.body().string();

                        try {
                            // The top level must be a JSON array. If it is not, StatusManager is
                            // told of an error with code 200, and processRoomsJson below throws
                            // too, which the outer catch reports as unreachable.
                            JSONArray arr = new JSONArray(jsonString);
                            StatusManager.getInstance()
                                    .onServerOk(MainActivity.this, arr);
                        } catch (Exception parseEx) {
                            Log.e(TAG, "Eroare parsare JSON pentru StatusManager: "
                                    + parseEx.getMessage());
                            StatusManager.getInstance()
                                    .onServerError(MainActivity.this, 200);
                        }

                        // The raw JSON is broadcast before the duplicate check, so other screens
                        // get every successful fetch even when this screen skips it.
                        Intent dataIntent = new Intent(
                                "com.example.aplicatie.ROOMS_DATA");
                        dataIntent.putExtra("rooms_json", jsonString);
                        LocalBroadcastManager.getInstance(MainActivity.this)
                                .sendBroadcast(dataIntent);

                        // Only silent fetches skip an unchanged body; a pull-to-refresh always
                        // rebuilds the list.
                        if (isSilent && jsonString.equals(lastJsonData)) return;
                        lastJsonData = jsonString;
                        processRoomsJson(jsonString);
                    } else {
                        Log.w(TAG, "fetchClientConfig HTTP " + response.code());
                        StatusManager.getInstance()
                                .onServerError(MainActivity.this, response.code());
                    }

                } catch (Exception e) {
                    // Reached by errors thrown from processRoomsJson or from reading the body; no
                    // room list is submitted in that case.
                    Log.e(TAG, "Eroare neașteptată în onResponse: " + e.getMessage());
                    StatusManager.getInstance()
                            .onServerUnreachable(MainActivity.this);
                } finally {
                    // Runs on every path, including the early returns above, so the response is
                    // always closed and a non-silent spinner always stops.
                    response.close();
                    runOnUiThread(() -> { if (!isSilent) swipeRefresh.setRefreshing(false); });
                }
            }
        });
    }

    /**
     * Each array element needs room_name and devices, and each device needs the fields parseDevice
     * reads with get calls; one missing key throws and aborts the whole update, so the old list
     * stays. The alarm flag becomes true if any device reports is_alarm_active.
     */
    private void processRoomsJson(String jsonString) throws Exception {
        JSONArray array = new JSONArray(jsonString);
        List<Room> newRoomsList = new ArrayList<>();
        boolean alarmFoundLocally = false;

        for (int i = 0; i < array.length(); i++) {
            JSONObject roomObj = array.getJSONObject(i);
            String rName = roomObj.getString("room_name");
            JSONArray devicesArr = roomObj.getJSONArray("devices");
            Room room = new Room(rName);

            String customImageUrl = roomObj.optString("custom_image_url", "");
            // org.json returns a JSON null from optString as the text "null", so that and an empty
            // string both leave the room without a custom image.
            if (!customImageUrl.isEmpty() && !customImageUrl.equals("null")) {
                room.setCustomImageUrl(customImageUrl);
            }

            for (int j = 0; j < devicesArr.length(); j++) {
                JSONObject d = devicesArr.getJSONObject(j);
                boolean isAlarm = d.optBoolean("is_alarm_active", false);
                if (isAlarm) alarmFoundLocally = true;
                room.addDevice(parseDevice(d, rName));
            }
            newRoomsList.add(room);
        }

        // The flag is copied to a final local for the lambda, and the adapter receives a fresh
        // copy of the list on the UI thread.
        final boolean finalAlarmFound = alarmFoundLocally;
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) return;
            adapter.submitList(new ArrayList<>(newRoomsList));
            if (txtRoomCount != null) txtRoomCount.setText(String.valueOf(newRoomsList.size()));
            handleAlarmState(finalAlarmFound);
        });
    }

    /**
     * id, type and name are required and throw when missing; every other field falls back to a
     * default. The fifth argument is true for any control_type other than "sensor", and a missing
     * control_type counts as "sensor"; for example "slider" gives true. Arguments are positional,
     * so their order must match the BacnetPoint constructor.
     */
    private BacnetPoint parseDevice(JSONObject d, String roomName) throws Exception {
        BacnetPoint p = new BacnetPoint(
                String.valueOf(d.getInt("id")),
                d.getString("type"),
                String.valueOf(d.optInt("instance", 0)),
                d.getString("name"),
                !(d.optString("control_type","sensor").equals("sensor")),
                true, roomName,
                d.optString("room_type", "General"),
                d.optString("device_group", "General"),
                d.optString("description", ""),
                d.optString("control_type", "sensor"),
                d.optString("value", "0"),
                d.optInt("port", 47808),
                d.optInt("device_instance", -1),
                d.optInt("notify_type", -1),
                d.optString("alarm_value", ""),
                d.optBoolean("is_alarm_active", false)
        );
        // Range defaults are min 0.0, max 100.0 and step 1.0 when the server omits them.
        p.setMinVal(d.optDouble("min_val", 0.0)); p.setMaxVal(d.optDouble("max_val", 100.0));
        p.setStepVal(d.optDouble("step_val", 1.0)); p.setUnit(d.optString("unit", ""));
        p.setOptionsJson(d.optString("options_json", "")); p.setSortOrder(d.optInt("sort_order", 0));
        return p;
    }

    /**
     * Can be called from any thread because all view work is posted to the UI thread. The LEDs are
     * always updated; the banner shows only when the flag is set and the message is non-empty, and
     * is hidden otherwise.
     */
    private void updateStatusUI(String led1, String led2,
                                String led1Msg, String led2Msg,
                                boolean bannerVisible, String bannerMsg,
                                String bannerLevel) {
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) return;

            applyLedState(led1Dot, led1Text, led1, led1Msg);
            applyLedState(led2Dot, led2Text, led2, led2Msg);

            // Layouts without a banner container still get their LEDs updated and skip only the
            // banner.
            if (statusBannerContainer == null) return;

            if (bannerVisible && bannerMsg != null && !bannerMsg.isEmpty()) {
                statusBannerText.setText(bannerMsg);

                // Any level other than "error", including null, gets the amber background and
                // icon tint.
                if ("error".equals(bannerLevel)) {
                    statusBannerContainer.setBackgroundResource(
                            R.drawable.bg_banner_error);
                    if (statusBannerIcon != null) {
                        statusBannerIcon.setImageResource(R.drawable.ic_warning);
                        statusBannerIcon.setColorFilter(
                                androidx.core.content.ContextCompat.getColor(
                                        this, R.color.alarm_red));
                    }
                } else {
                    statusBannerContainer.setBackgroundResource(
                            R.color.warning_orange_bg);
                    if (statusBannerIcon != null) {
                        statusBannerIcon.setImageResource(R.drawable.ic_warning);
                        statusBannerIcon.setColorFilter(
                                androidx.core.content.ContextCompat.getColor(
                                        this, R.color.alarm_amber));
                    }
                }

                statusBannerContainer.setVisibility(LinearLayout.VISIBLE);

            } else {
                statusBannerContainer.setVisibility(LinearLayout.GONE);
            }
        });
    }

    /**
     * Maps "green", "amber" and "red" to their dot drawable and label color; null or any other
     * value falls to the gray default. A null message keeps the label's previous text.
     */
    private void applyLedState(View dot, TextView label, String status, String message) {
        if (dot == null || label == null) return;

        switch (status != null ? status : "unknown") {
            case "green":
                dot.setBackgroundResource(R.drawable.circle_status_green);
                label.setTextColor(androidx.core.content.ContextCompat.getColor(
                        this, R.color.text_dark));
                break;

            case "amber":
                dot.setBackgroundResource(R.drawable.circle_orange_alpha);
                label.setTextColor(androidx.core.content.ContextCompat.getColor(
                        this, R.color.alarm_amber));
                break;

            case "red":
                dot.setBackgroundResource(R.drawable.circle_status_ring_red);
                label.setTextColor(androidx.core.content.ContextCompat.getColor(
                        this, R.color.alarm_red));
                break;

            default:
                dot.setBackgroundResource(R.drawable.circle_status_gray);
                label.setTextColor(androidx.core.content.ContextCompat.getColor(
                        this, R.color.text_gray));
                break;
        }

        if (message != null) label.setText(message);
    }

    /**
     * The state is inferred from the label text by comparing it with the localized status strings,
     * so it depends on the label holding exactly one of them. LED 1 has only green or red; LED 2
     * adds amber when its text is the stale or frozen warning, and any other text, including
     * empty, gives the red tooltip.
     */
    private void showLedTooltip(int ledIndex) {
        int msgRes;
        if (ledIndex == 1) {
            String txt = led1Text != null ? led1Text.getText().toString() : "";
            if      (txt.equals(getString(R.string.status_server_ok)))
                msgRes = R.string.status_led1_tooltip_green;
            else
                msgRes = R.string.status_led1_tooltip_red;
        } else {
            String txt = led2Text != null ? led2Text.getText().toString() : "";
            if      (txt.equals(getString(R.string.status_field_ok)))
                msgRes = R.string.status_led2_tooltip_green;
            else if (txt.equals(getString(R.string.status_field_stale_warn))
                    || txt.equals(getString(R.string.status_field_frozen_warn)))
                msgRes = R.string.status_led2_tooltip_amber;
            else
                msgRes = R.string.status_led2_tooltip_red;
        }
        Toast.makeText(this, msgRes, Toast.LENGTH_LONG).show();
    }

    /**
     * Called only from processRoomsJson after each processed fetch. The visibility check keeps
     * repeated refreshes from restarting the blink. A mute lasts while the alarm stays active and
     * is reset once an update reports no alarm, so the next alarm sounds again.
     */
    private void handleAlarmState(boolean alarmActive) {
        isAlarmActive = alarmActive;
        if (alarmActive) {
            if (btnAlertIcon.getVisibility() != View.VISIBLE) {
                btnAlertIcon.setVisibility(View.VISIBLE); btnAlertIcon.startAnimation(blinkAnimation);
            }
            if (!isUserMuted) {
                if (btnStopSound.getVisibility() != View.VISIBLE) btnStopSound.setVisibility(View.VISIBLE);
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) mediaPlayer.start();
            } else { btnStopSound.setVisibility(View.GONE); stopAlarmSound(); }
        } else {
            btnAlertIcon.clearAnimation(); btnAlertIcon.setVisibility(View.GONE); btnStopSound.setVisibility(View.GONE);
            isUserMuted = false; stopAlarmSound();
        }
    }

    private void stopAlarmSound() {
        // Pausing and rewinding to 0 makes the next start play the sound from the beginning rather
        // than from where it stopped.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) { mediaPlayer.pause(); mediaPlayer.seekTo(0); }
    }

    /**
     * Without the permission it requests it and returns with no weather; pull-to-refresh calls
     * this method again, so weather loads on a later refresh once permission is granted.
     */
    private void getLocationAndWeather() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQ_CODE); return;
        }
        // getLastLocation yields null when the device has no cached fix; the card then shows the
        // location-unavailable message instead.
        fusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
            if (location != null) fetchWeather(location.getLatitude(), location.getLongitude());
            else if (!isFinishing() && !isDestroyed()) txtWeatherState.setText(getString(R.string.msg_location_unavailable));
        });
    }

    /**
     * Latitude, longitude and the saved language go in the query. Failures and error codes are
     * ignored, so the weather card keeps its previous content. The response must contain name,
     * main.temp and a weather array whose first entry has description and icon; otherwise the
     * exception is only printed.
     */
    private void fetchWeather(double lat, double lon) {
        String selectedLang = getSharedPreferences("APP_PREFS", MODE_PRIVATE).getString("selected_language", "ro");
        String url = baseApiUrl + "/device/weather?lat=" + lat + "&lon=" + lon + "&lang=" + selectedLang;
        Request req = new Request.Builder().url(url).addHeader("Authorization", "Bearer " + jwtToken).get().build();

        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {}
            @Override public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (isFinishing() || isDestroyed()) return;
                    if (response.isSuccessful() && response.body() != null) {
                        JSONObject json = new JSONObject(response.body().string());
                        String city = json.getString("name");
                        double temp = json.getJSONObject("main").getDouble("temp");
                        JSONObject wObj = json.getJSONArray("weather").getJSONObject(0);
                        String desc = wObj.getString("description");
                        String iconCode = wObj.getString("icon");
                        runOnUiThread(() -> updateWeatherUI(city, temp, desc, iconCode));
                    }
                } catch (Exception e) { e.printStackTrace(); } finally { response.close(); }
            }
        });
    }

    /**
     * The temperature is rounded, for example 21.6 becomes "22°", and the description gets a
     * capital first letter, for example "light rain" becomes "Light rain".
     */
    private void updateWeatherUI(String city, double temp, String desc, String iconCode) {
        if (isFinishing() || isDestroyed()) return;
        lblExterior.setText(city); txtOutdoorTemp.setText(Math.round(temp) + "°");
        txtWeatherState.setText(desc.substring(0, 1).toUpperCase() + desc.substring(1));

        int iconRes;
        // Exact codes ending in d or n pick the day or night icons; codes starting with 09, 10 or
        // 11 show rain, for example "10n", and 13 shows snow. Any other code, for example "50d",
        // falls back to the cloudy icon.
        if (iconCode.equals("01d")) iconRes = R.drawable.ic_weather_sunny;
        else if (iconCode.equals("01n")) iconRes = R.drawable.ic_weather_night;
        else if (iconCode.equals("02d") || iconCode.equals("03d") || iconCode.equals("04d")) iconRes = R.drawable.ic_weather_sunny_cloudy;
        else if (iconCode.equals("02n") || iconCode.equals("03n") || iconCode.equals("04n")) iconRes = R.drawable.ic_weather_night_cloudy;
        else if (iconCode.startsWith("09") || iconCode.startsWith("10") || iconCode.startsWith("11")) iconRes = R.drawable.ic_weather_rain;
        else if (iconCode.startsWith("13")) iconRes = R.drawable.ic_weather_snow;
        else iconRes = R.drawable.ic_weather_cloudy;
        imgWeatherIcon.setImageResource(iconRes);
    }

    /**
     * Fills the menu header from prefs and wires each row through setupMenuItem; every row action
     * closes the drawer before doing anything else.
     */
    private void setupSideMenu() {
        SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        String username = prefs.getString("username", getString(R.string.default_user));
        String email = prefs.getString("user_email", getString(R.string.default_email));

        TextView txtMenuUser = findViewById(R.id.menuUsername);
        TextView txtMenuEmail = findViewById(R.id.menuEmail);
        TextView txtInitials = findViewById(R.id.menuUserInitials);

        if (txtMenuUser != null) txtMenuUser.setText(username);
        if (txtMenuEmail != null) txtMenuEmail.setText(email);
        // Initials take the first letter of the first word and, when present, of the second word
        // split on a single space: "ana maria pop" gives "AM" and "admin" gives "A". With two
        // spaces in a row the second part is empty, so only one letter is shown.
        if (txtInitials != null && !username.isEmpty()) {
            String initials = username.substring(0, 1).toUpperCase();
            if (username.contains(" ")) {
                String[] parts = username.split(" ");
                if (parts.length > 1 && !parts[1].isEmpty()) initials += parts[1].substring(0, 1).toUpperCase();
            }
            txtInitials.setText(initials);
        }

        View btnClose = findViewById(R.id.btnCloseMenu);
        if (btnClose != null) btnClose.setOnClickListener(v -> drawerLayout.closeDrawer(GravityCompat.START));

        setupMenuItem(R.id.navProfile, getString(R.string.menu_profile), R.drawable.ic_person, v -> { drawerLayout.closeDrawer(GravityCompat.START); startActivity(new Intent(this, UserProfileActivity.class)); });
        setupMenuItem(R.id.navSubscription, getString(R.string.menu_subscription), R.drawable.ic_credit_card, v -> { drawerLayout.closeDrawer(GravityCompat.START); openSubscriptionPage(v); });
        setupMenuItem(R.id.navScanQR, getString(R.string.menu_scan_qr), R.drawable.ic_camera, v -> { drawerLayout.closeDrawer(GravityCompat.START); ScanOptions options = new ScanOptions(); options.setPrompt(getString(R.string.msg_qr_prompt)); options.setBeepEnabled(true); options.setOrientationLocked(false); barcodeLauncher.launch(options); });

        // The connected-devices screen opens only through requestAdminAccess, which may first
        // require an emailed code.
        setupMenuItem(R.id.navDevices, getString(R.string.menu_connected_devices), R.drawable.ic_phone, v -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            Intent devicesIntent = new Intent(this, ConnectedDevicesActivity.class);
            requestAdminAccess(devicesIntent);
        });

        boolean isViaLinked = getSharedPreferences("APP_PREFS", MODE_PRIVATE)
                .getBoolean("via_linked", false);
        // For linked accounts the devices row is hidden; its listener stays set, but the row
        // cannot be tapped while it is gone.
        if (isViaLinked) {
            View navDevicesRow = findViewById(R.id.navDevices);
            if (navDevicesRow != null) navDevicesRow.setVisibility(View.GONE);
        }
        setupMenuItem(R.id.navHistory, getString(R.string.menu_history), R.drawable.ic_clock, v -> { drawerLayout.closeDrawer(GravityCompat.START); startActivity(new Intent(this, AlarmsActivity.class)); });
        setupMenuItem(R.id.navContact, getString(R.string.menu_contact), R.drawable.ic_phone, v -> { drawerLayout.closeDrawer(GravityCompat.START); startActivity(new Intent(this, ContactActivity.class)); });
        setupMenuItem(R.id.navPassword, getString(R.string.menu_password), R.drawable.ic_lock, v -> { drawerLayout.closeDrawer(GravityCompat.START); Intent i = new Intent(this, PasswordRecoveryActivity.class); i.putExtra("source", "profile"); startActivity(i); });
        setupMenuItem(R.id.navManual, getString(R.string.menu_user_manual), R.drawable.ic_book, v -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            try {
                // The PDF address is passed as the url parameter of a document viewer page; if no
                // app can open the link, a toast is shown instead.
                String pdfUrl = "https://www.vendor.example/manual-utilizare.pdf";
                String googleDocsUrl = "https://docs.google.com/gview?embedded=true&url=" + pdfUrl;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleDocsUrl));
                startActivity(intent);
            } catch (Exception e) { Toast.makeText(this, getString(R.string.error_no_browser), Toast.LENGTH_SHORT).show(); }
        });
        setupMenuItem(R.id.navLicenses, getString(R.string.menu_open_source_licenses), R.drawable.ic_check_circle, v -> { drawerLayout.closeDrawer(GravityCompat.START); startActivity(new Intent(this, OpenSourceLicensesActivity.class)); });
        setupMenuItem(R.id.navLocation, getString(R.string.menu_location), R.drawable.ic_location, v -> {
            // The stored installation is removed first, so the selection screen starts with none
            // chosen. The task is cleared and this activity finished, so back cannot return to the
            // old installation.
            drawerLayout.closeDrawer(GravityCompat.START); prefs.edit().remove("SELECTED_DEVICE_ID").apply();
            Intent intent = new Intent(this, DeviceSelectionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent); finish();
        });
        setupMenuItem(R.id.navTrends, getString(R.string.menu_trends), R.drawable.ic_sliders, v -> { drawerLayout.closeDrawer(GravityCompat.START); startActivity(new Intent(this, TrendsActivity.class)); });

        // The logout row gets only a title and an action, no icon, and logs out after closing the
        // drawer.
        View btnLogout = findViewById(R.id.navLogout);
        if (btnLogout != null) {
            TextView txtLogout = btnLogout.findViewById(R.id.rowTitle);
            if (txtLogout != null) txtLogout.setText(getString(R.string.menu_logout));
            btnLogout.setOnClickListener(v -> { drawerLayout.closeDrawer(GravityCompat.START); logout(); });
        }
    }

    /**
     * Rows missing from the layout are skipped silently; each row is expected to contain rowTitle
     * and rowIcon children, and either one may be absent.
     */
    private void setupMenuItem(int layoutId, String title, int iconRes, View.OnClickListener action) {
        View view = findViewById(layoutId);
        if (view != null) {
            TextView tv = view.findViewById(R.id.rowTitle);
            ImageView iv = view.findViewById(R.id.rowIcon);
            if (tv != null) tv.setText(title); if (iv != null) iv.setImageResource(iconRes);
            view.setOnClickListener(action);
        }
    }

    /**
     * The date uses the "EEEE, d MMMM" pattern (full weekday, day number, full month) in the saved
     * language, then is uppercased with the default locale set in updateBaseContextLocale.
     */
    private void setupDateAndGreeting(String username) {
        String selectedLang = getSharedPreferences("APP_PREFS", MODE_PRIVATE).getString("selected_language", "ro");
        Locale locale = new Locale(selectedLang);
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("EEEE, d MMMM", locale);
        txtDate.setText(sdf.format(new java.util.Date()).toUpperCase());
        txtUsernameHeader.setText(getString(R.string.greeting_format, username));
        txtWelcomeSub.setText(getString(R.string.welcome_back));
    }

    /**
     * Pull-to-refresh reloads weather and runs a non-silent fetch. A tap on the settings button
     * opens the menu, while a long press asks for the admin PIN before opening the admin panel for
     * the current installation.
     */
    private void setupListeners() {
        swipeRefresh.setOnRefreshListener(() -> { getLocationAndWeather(); fetchClientConfig(false); });
        btnSettings.setOnClickListener(v -> { if (!drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.openDrawer(GravityCompat.START); });
        btnSettings.setOnLongClickListener(v -> {
            Intent adminIntent = new Intent(this, AdminPanelActivity.class);
            adminIntent.putExtra("SELECTED_DEVICE_ID", selectedDeviceId); showAdminPinDialog(adminIntent); return true;
        });
        // The mute holds until handleAlarmState sees the alarm clear; it is not saved, so a new
        // activity instance starts unmuted.
        btnStopSound.setOnClickListener(v -> { isUserMuted = true; stopAlarmSound(); btnStopSound.setVisibility(View.GONE); Toast.makeText(MainActivity.this, getString(R.string.msg_sound_stopped), Toast.LENGTH_SHORT).show(); });
        btnAlertIcon.setOnClickListener(v -> startActivity(new Intent(this, AlarmsActivity.class)));
    }

    /**
     * The room goes to the detail screen as an extra, and the transition name
     * "roomImageTransition" must match the name used on the detail screen's image.
     */
    private void openRoomDetail(Room room, ImageView sharedImageView) {
        Intent intent = new Intent(this, RoomDetailActivity.class);
        intent.putExtra("ROOM_DATA", room);
        androidx.core.app.ActivityOptionsCompat options = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(this, sharedImageView, "roomImageTransition");
        startActivity(intent, options.toBundle());
    }

    /**
     * The button and any keyboard action both submit. A PIN that is too short only updates the
     * hint; for example "1234567", 7 characters, fails the 8-character minimum and sends no
     * request. A valid entry disables the input and button until the server replies.
     */
    private void showAdminPinDialog(Intent targetIntent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_admin_pin, null);
        EditText input = view.findViewById(R.id.inputPin);
        TextView hintText = view.findViewById(R.id.txtPinHint);
        View btnConfirm = view.findViewById(R.id.btnConfirmPin);

        builder.setView(view);
        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));

        Runnable submitPin = () -> {
            // Spaces are trimmed before the length check, so padding cannot make a short PIN reach
            // the minimum.
            String enteredPin = input.getText().toString().trim();

            if (enteredPin.length() < ADMIN_PIN_MIN_LENGTH) {
                if (hintText != null)
                    hintText.setText(getString(R.string.error_pin_too_short, ADMIN_PIN_MIN_LENGTH));
                return;
            }
            input.setEnabled(false);
            if (btnConfirm != null) btnConfirm.setEnabled(false);
            verifyAdminPinOnServer(enteredPin, dialog, input, btnConfirm, hintText, targetIntent);
        };

        if (btnConfirm != null) btnConfirm.setOnClickListener(v -> submitPin.run());

        input.setOnEditorActionListener((v, actionId, event) -> {
            submitPin.run();
            return true;
        });

        dialog.show();
    }

    /**
     * Posts {"pin": ...} to the admin verify endpoint. Any 2xx response closes the dialog and
     * starts the target screen; any other code re-enables the input, shows the incorrect-PIN
     * message and clears the field. A network failure shows a toast and also clears the field.
     */
    private void verifyAdminPinOnServer(String pin,
                                        AlertDialog dialog,
                                        EditText input,
                                        View btnConfirm,
                                        TextView hintText,
                                        Intent targetIntent) {
        JSONObject json = new JSONObject();
        try { json.put("pin", pin); } catch (Exception e) { e.printStackTrace(); return; }

        RequestBody body = RequestBody.create(json.toString(),
                MediaType.parse("application/json; charset=utf-8"));

        Request request = new Request.Builder().url(baseApiUrl + "/admin/verify-pin")
                .addHeader("Authorization", "Bearer " + jwtToken).post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    input.setEnabled(true);
                    if (btnConfirm != null) btnConfirm.setEnabled(true);
                    Toast.makeText(MainActivity.this, getString(R.string.error_network),
                            Toast.LENGTH_SHORT).show();
                    input.setText("");
                });
            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                // Only the success flag is needed, so the response is closed before switching to
                // the UI thread.
                boolean isSuccess = response.isSuccessful();
                response.close();
                runOnUiThread(() -> {
                    if (isSuccess) { dialog.dismiss(); startActivity(targetIntent); }
                    else {
                        input.setEnabled(true);
                        if (btnConfirm != null) btnConfirm.setEnabled(true);
                        if (hintText != null)
                            hintText.setText(getString(R.string.error_pin_incorrect));
                        else
                            input.setError(getString(R.string.error_pin_incorrect));
                        input.setText("");
                    }
                });
            }
        });
    }

    /**
     * A stored admin verification skips the code step. Otherwise the server is asked to email a
     * code, and on a 2xx reply the code entry screen opens in "action_verify" mode carrying the
     * target intent, which is passed as an extra.
     */
    private void requestAdminAccess(Intent targetIntent) {
        boolean isAdminVerified = getSharedPreferences("APP_PREFS", MODE_PRIVATE).getBoolean("is_admin_verified", false);
        if (isAdminVerified) { startActivity(targetIntent); return; }

        Toast.makeText(this, getString(R.string.msg_sending_code_email), Toast.LENGTH_SHORT).show();
        Request request = new Request.Builder().url(baseApiUrl + "/auth/request-action-code")
                .addHeader("Authorization", "Bearer " + jwtToken)
                .post(RequestBody.create("{}", MediaType.parse("application/json"))).build();

        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) { runOnUiThread(() -> Toast.makeText(MainActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show()); }
            @Override public void onResponse(Call call, Response response) {
                boolean success = response.isSuccessful(); response.close();
                runOnUiThread(() -> {
                    if (success) { Intent intent = new Intent(MainActivity.this, CodeInputActivity.class); intent.putExtra("mode", "action_verify"); intent.putExtra("target_intent", targetIntent); startActivity(intent); }
                    else Toast.makeText(MainActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * Gets the current push token and sends it to the backend; nothing is sent if the token fetch
     * fails or the activity is closing.
     */
    private void ensureFcmTokenSent() { FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> { if (!task.isSuccessful() || isFinishing() || isDestroyed()) return; sendTokenToBackendFromMain(task.getResult());
    }); }

    /**
     * Uses a plain thread with a blocking execute call, so it must stay off the main thread. The
     * body carries the push token, language, platform, device name and device UUID.
     * try-with-resources closes the response, and the result is only logged.
     */
    private void sendTokenToBackendFromMain(String token) {
        if (jwtToken == null) return;
        new Thread(() -> {
            try {
                OkHttpClient c = ApiClient.getClient(this);
                JSONObject json = new JSONObject();
                json.put("token", token);
                SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
                json.put("language", prefs.getString("selected_language", "ro"));
                json.put("platform", "android");
                // For example, manufacturer "maker" and model "X1" give "MAKER X1".
                String deviceName = Build.MANUFACTURER.toUpperCase() + " " + Build.MODEL;
                json.put("device_name", deviceName);
                json.put("device_uuid", DeviceUuidManager.getOrCreate(this));

                String rootUrl = prefs.getString("backend_base_url", "");
                Request request = new Request.Builder().url(rootUrl + "/api/auth/register-push-token")
                        .addHeader("Authorization", "Bearer " + jwtToken)
                        .post(RequestBody.create(json.toString(), MediaType.parse("application/json"))).build();
                try (Response response = c.newCall(request).execute()) { Log.d("FCM_MAIN", "Token update: " + response.code()); }
            } catch (Exception e) { e.printStackTrace(); }
        }).start();
    }

    /**
     * Only Android 13 and later need the runtime notification permission; older versions skip the
     * prompt.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
        }
    }

    /**
     * registerForActivityResult must be called before the activity is started, which this field
     * initializer ensures. A cancelled scan gives null contents and does nothing; otherwise the
     * scanned text is sent as a web session id.
     */
    private final ActivityResultLauncher<ScanOptions> barcodeLauncher = registerForActivityResult(new ScanContract(), result -> {
        if (result.getContents() != null) approveWebLogin(result.getContents());
    });

    /**
     * finish() removes this screen, so back from login cannot return to the dashboard.
     */
    private void goToLogin() { startActivity(new Intent(this, LoginActivity.class)); finish(); }

    /**
     * Tokens and the URL are captured before anything is cleared because the server call runs
     * later, after the push token fetch completes. That call is never awaited, so local clearing
     * and navigation happen right away, whatever the server answers.
     */
    private void logout() {
        final String tokenToRevoke = SecureTokenManager.getToken(this);
        final String refreshToken = SecureTokenManager.getRefreshToken(this);
        final SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        final String logoutApiUrl = prefs.getString("backend_base_url", "https://203.0.113.10") + "/api";
        final String deviceUuid = DeviceUuidManager.getOrCreate(this);

        if (tokenToRevoke != null && !tokenToRevoke.isEmpty()) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                // A failed push token fetch still sends the logout request, with an empty token
                // field.
                String pushToken = task.isSuccessful() ? task.getResult() : "";
                try {
                    JSONObject json = new JSONObject();
                    json.put("token", pushToken);
                    json.put("device_uuid", deviceUuid);
                    if (refreshToken != null && !refreshToken.isEmpty())
                        json.put("refresh_token", refreshToken);

                    RequestBody body = RequestBody.create(json.toString(),
                            MediaType.parse("application/json; charset=utf-8"));
                    Request request = new Request.Builder()
                            .url(logoutApiUrl + "/auth/logout-device")
                            .addHeader("Authorization", "Bearer " + tokenToRevoke)
                            .post(body).build();

                    ApiClient.getClient(this).newCall(request).enqueue(new Callback() {
                        @Override public void onFailure(Call call, IOException e) {}
                        @Override public void onResponse(Call call, Response response)
                                throws IOException { try { response.close(); } catch (Exception ex) {} }
                    });
                } catch (Exception e) { e.printStackTrace(); }
            });
        }

        try {
            Intent stopIntent = new Intent(this, AlarmMonitorService.class);
            // The monitor service is told to stop through an action on its intent rather than a
            // stopService call.
            stopIntent.setAction("STOP_SERVICE");
            startService(stopIntent);
        } catch (Exception e) { Log.w(TAG, "Nu pot opri AlarmMonitorService: " + e.getMessage()); }

        // With biometrics or a PIN on, only the JWT is cleared and the other tokens and the PIN
        // are kept, so the splash screen can sign in again. Otherwise every token and the PIN are
        // cleared and the user goes to the login screen.
        boolean keepForReauth = BiometricHelper.isBiometricEnabled(this)
                || PinHelper.isPinEnabled(this);

        SecureTokenManager.clearJwtOnly(this);
        if (!keepForReauth) {
            SecureTokenManager.clearAllTokens(this);
            PinHelper.forceClearPin(this);
        }

        // These values are read before clear() and written back in the same edit; Editor.clear()
        // is applied before the puts on apply(), whatever the call order.
        String preservedBackendUrl = prefs.getString("backend_base_url", "https://203.0.113.10");
        String preservedLanguage = prefs.getString("selected_language", "ro");
        boolean preservedTermsAccept = prefs.getBoolean("terms_accepted", false);
        String preservedRefresh = keepForReauth ? prefs.getString("refresh_token", "") : "";
        SharedPreferences.Editor ed = prefs.edit()
                .clear()
                .putString("backend_base_url", preservedBackendUrl)
                .putString("selected_language", preservedLanguage)
                .putBoolean("terms_accepted", preservedTermsAccept);
        if (keepForReauth && !preservedRefresh.isEmpty())
            ed.putString("refresh_token", preservedRefresh);
        ed.apply();

        if (keepForReauth) {
            Intent i = new Intent(this, SplashScreenActivity.class);
            i.putExtra("from_logout", true);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        } else {
            goToLogin();
        }
    }

    /**
     * Sends the scanned session id to the approval endpoint; a 2xx reply shows the approved toast,
     * other codes the error toast, and a network failure the network toast.
     */
    private void approveWebLogin(String sessionId) {
        Toast.makeText(this, getString(R.string.msg_qr_validating), Toast.LENGTH_SHORT).show();
        JSONObject json = new JSONObject();
        try { json.put("session_id", sessionId); } catch (Exception e) { return; }

        RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json"));
        Request request = new Request.Builder().url(baseApiUrl + "/auth/qr-approve")
                .addHeader("Authorization", "Bearer " + jwtToken).post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call c, IOException e) { runOnUiThread(() -> Toast.makeText(MainActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show()); }
            @Override public void onResponse(Call c, Response r) throws IOException {
                boolean success = r.isSuccessful(); r.close();
                runOnUiThread(() -> {
                    if (success) Toast.makeText(MainActivity.this, getString(R.string.msg_qr_approved), Toast.LENGTH_LONG).show();
                    else Toast.makeText(MainActivity.this, getString(R.string.msg_qr_error), Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    private void showSubscriptionSuspendedDialog() {
        // Can be reached from an OkHttp worker thread on HTTP 402, from the suspended broadcast
        // and from onResume, so the work is posted to the UI thread. It stops the refresh loop,
        // session polling and sound, which onResume restarts after the dialog is dismissed through
        // a renewal or email action.
        if (isFinishing() || isDestroyed()) return;

        runOnUiThread(() -> {
            if (autoRefreshHandler != null) autoRefreshHandler.removeCallbacks(autoRefreshRunnable);
            stopSessionPolling(); stopAlarmSound();

            SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
            String username       = prefs.getString("username", "");
            String planName       = prefs.getString("sub_plan_name", "N/A");
            // A stored but empty plan name is treated like a missing one, so the email body always
            // gets a plan value.
            if (planName.isEmpty()) planName = "N/A";

            String emailSubject = getString(R.string.subscription_contact_subject, username);
            String emailBody    = getString(R.string.subscription_contact_body, username, planName);

            // The dialog cannot be cancelled, so the user must renew, send an email or log out;
            // the renew and email buttons close it without clearing the suspended flag.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.subscription_suspended_title))
                    .setMessage(getString(R.string.subscription_suspended_message))
                    .setPositiveButton(getString(R.string.btn_renew_subscription),
                            (d, w) -> openRenewalPage())
                    .setNeutralButton(getString(R.string.btn_contact_lisscom), (d, w) -> {
                        Intent email = new Intent(Intent.ACTION_SENDTO);
                        email.setData(Uri.parse("mailto:office@vendor.example"));
                        email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                        email.putExtra(Intent.EXTRA_TEXT, emailBody);
                        // Without an email app the exception is swallowed and nothing visible
                        // happens.
                        try { startActivity(email); } catch (Exception e) { /* no email app */ }
                    })
                    .setNegativeButton(getString(R.string.btn_logout), (d, w) -> logout())
                    .setCancelable(false)
                    .show();
        });
    }

    /**
     * Requests a one-time token. A 2xx reply with a non-empty "ott" opens the subscription page
     * with it as a query parameter; any failure, error code, parse error or empty token opens the
     * same page without it. The menu row, when given, stays disabled until the request finishes;
     * intent-driven calls pass null.
     */
    private void openSubscriptionPage(View menuItemView) {
        if (jwtToken == null || jwtToken.isEmpty()) return;

        if (menuItemView != null) menuItemView.setEnabled(false);
        Toast.makeText(this, getString(R.string.msg_opening_subscription_page), Toast.LENGTH_SHORT).show();

        SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        String backendRoot = prefs.getString("backend_base_url", "https://203.0.113.10");

        Request request = new Request.Builder()
                .url(backendRoot + "/api/auth/generate-ott")
                .addHeader("Authorization", "Bearer " + jwtToken)
                .post(RequestBody.create("{}", MediaType.parse("application/json")))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                Log.w(TAG, "openSubscriptionPage OTT onFailure: " + e.getMessage());
                runOnUiThread(() -> { if (menuItemView != null) menuItemView.setEnabled(true); });
                // openInBrowser posts to the UI thread itself, so calling it from this
                // worker-thread callback is fine.
                openInBrowser(backendRoot + "/contul-meu/abonament");
            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                runOnUiThread(() -> { if (menuItemView != null) menuItemView.setEnabled(true); });
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        JSONObject json = new JSONObject(response.body().string());
                        String ott = json.optString("ott", "");
                        if (!ott.isEmpty()) {
                            // The return skips the fallback below while the finally block still
                            // closes the response.
                            openInBrowser(backendRoot + "/contul-meu/abonament?ott=" + ott);
                            return;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "openSubscriptionPage parsare OTT: " + e.getMessage());
                } finally {
                    response.close();
                }
                openInBrowser(backendRoot + "/contul-meu/abonament");
            }
        });
    }

    /**
     * Works like openSubscriptionPage but reads the token afresh and has no menu row to disable;
     * without a token it opens the page directly without a one-time token.
     */
    private void openRenewalPage() {
        SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        String backendRoot = prefs.getString("backend_base_url", "https://203.0.113.10");
        String currentToken = SecureTokenManager.getToken(this);

        if (currentToken == null || currentToken.isEmpty()) {
            openInBrowser(backendRoot + "/contul-meu/abonament");
            return;
        }

        Request request = new Request.Builder()
                .url(backendRoot + "/api/auth/generate-ott")
                .addHeader("Authorization", "Bearer " + currentToken)
                .post(RequestBody.create("{}", MediaType.parse("application/json")))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                Log.w(TAG, "openRenewalPage OTT onFailure: " + e.getMessage());
                openInBrowser(backendRoot + "/contul-meu/abonament");
            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        JSONObject json = new JSONObject(response.body().string());
                        String ott = json.optString("ott", "");
                        if (!ott.isEmpty()) {
                            openInBrowser(backendRoot + "/contul-meu/abonament?ott=" + ott);
                            return;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "openRenewalPage parsare OTT: " + e.getMessage());
                } finally {
                    response.close();
                }
                openInBrowser(backendRoot + "/contul-meu/abonament");
            }
        });
    }

    /**
     * Posts to the UI thread because most callers are OkHttp callbacks; if no app can open the
     * link, a toast is shown.
     */
    private void openInBrowser(String url) {
        runOnUiThread(() -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                // Log only the path so a one-time token in the query never reaches the log
                Log.e(TAG, "Nu pot deschide browserul pentru: " + Uri.parse(url).getPath());
                Toast.makeText(this, getString(R.string.error_no_browser), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
