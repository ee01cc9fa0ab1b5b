/*
 * Base for the app's Robolectric tests. Before each test it installs a keystore provider and
 * clears the static singletons of ApiClient, StatusManager and LocalBroadcastManager. It then
 * starts a fresh backend, points APP_PREFS at it, creates the manifest's content providers, grants
 * permissions and builds the API client. After each test it stops the backend and resets Glide and
 * Firebase. Helpers let tests wait on the main looper, lay out lists, trigger pull-to-refresh,
 * read toasts and snackbars, reach private members by reflection, and call the backend directly,
 * including a sign-in that stores tokens as the app does.
 */
package com.example.aplicatie;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.AndroidKeyStoreProvider;
import standin.backend.BackendStandIn;

/**
 * Runs each test against a fresh backend stand-in on a free port, with the Keystore stand-in
 * registered and APP_PREFS pointing at the stand-in, as the README's start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String PASSWORD = "Parola123!";

    protected BackendStandIn backend;
    protected Application app;

    @Before
    public void startWorld() throws Exception {
        AndroidKeyStoreProvider.install();
        // The cached singletons are nulled so the next getInstance or getClient call rebuilds them
        // for this test's backend instead of reusing the previous test's.
        setStatic(ApiClient.class, "client", null);
        setStatic(StatusManager.class, "instance", null);
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        backend = BackendStandIn.start();
        app = RuntimeEnvironment.getApplication();
        // The backend URL must be in prefs before getClient runs at the end of this method.
        prefs().edit().putString("backend_base_url", backend.baseUrl()).putBoolean("terms_accepted", true).commit();
        installProviders(app);
        // the user allowed notifications and location when the app asked
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        ApiClient.getClient(app); // the app's first screen creates it
    }

    /**
     * The system's part at process start, which Robolectric leaves out: the manifest's content
     * providers (FirebaseInitProvider among them) are created before any screen.
     */
    static void installProviders(Application app) throws Exception {
        android.content.pm.ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers;
        // Sorting by initOrder, highest first, creates the providers in the order the system uses
        // at process start.
        java.util.Arrays.sort(providers, (a, b) -> Integer.compare(b.initOrder, a.initOrder));
        for (android.content.pm.ProviderInfo info : providers) {
            @SuppressWarnings("unchecked")
            Class<? extends android.content.ContentProvider> type =
                    (Class<? extends android.content.ContentProvider>) Class.forName(info.name);
            // create(info) hands the manifest's ProviderInfo, authority included, to each
            // provider.
            org.robolectric.Robolectric.buildContentProvider(type).create(info);
        }
    }

    @After
    public void stopWorld() {
        backend.stop();
        // Glide and FirebaseApp keep process-wide state that would otherwise carry over into the
        // next test.
        Glide.tearDown();
        FirebaseApp.clearInstancesForTest();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // The target is null because the field is static.
        f.set(null, value);
    }

    static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        // getDeclaredMethod looks only at the target's own class, so an inherited method is not
        // found.
        Method m = target.getClass().getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(target, args);
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    protected static void await(String what, BooleanSupplier condition) {
        // The wall clock bounds the wait because network replies arrive on real background
        // threads; each round idles the looper so posted callbacks run, then sleeps 15 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(15); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        // A final check at the deadline lets a condition met during the last sleep still pass.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Measures and lays out a list 1000 px wide, so its rows exist for the test to read. */
    static androidx.recyclerview.widget.RecyclerView laidOut(androidx.recyclerview.widget.RecyclerView rv, int height) {
        // A height spec of 0 is UNSPECIFIED mode; the layout call then fixes the real height.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        rv.layout(0, 0, 1000, height);
        return rv;
    }

    /** Runs the main looper's tasks due in the next ms milliseconds of the app's clock. */
    protected static void advance(long ms) {
        // idleFor moves the looper's clock forward and runs the delayed posts that fall due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Opens the screen an intent names, as the system would for the app. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws Exception {
        // The class is resolved from the intent's component, so only explicit intents can be
        // launched.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity this one started, checked against the expected screen. */
    protected static Intent started(Activity from, Class<?> expected) {
        Intent i = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull("no activity started, expected " + expected.getSimpleName(), i);
        org.junit.Assert.assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The user's pull-to-refresh gesture. */
    protected static void pull(androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout) throws Exception {
        // The layout offers no public way to fire its listener, so the private mListener is read;
        // setRefreshing(true) first shows the spinner as a real pull would.
        Field f = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        layout.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    protected static String lastToast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        // Null when no toast has been shown.
        return t != null ? t.toString() : null;
    }

    protected String str(int id, Object... args) {
        return app.getString(id, args);
    }

    /** The text of the snackbar shown in this activity's window, or null. */
    protected static String snackbarText(Activity a) {
        // The Material library's snackbar_text id is searched through the whole window's view
        // tree.
        TextView tv = find(a.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return tv != null ? tv.getText().toString() : null;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, int id) {
        if (root.getId() == id) return (T) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            // Children are searched from last to first, so when several views share the id the one
            // added last is found first.
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                T v = find(g.getChildAt(i), id);
                if (v != null) return v;
            }
        }
        return null;
    }

    // ── Direct calls to the stand-in, for a test's preconditions ─────────────

    protected JSONObject api(String method, String path, String token, JSONObject body) throws Exception {
        Request.Builder b = new Request.Builder().url(backend.baseUrl() + path);
        if (token != null) b.header("Authorization", "Bearer " + token);
        // Every request carries this device's uuid, so backend sessions are tied to the same
        // device the app reports.
        b.header("X-Device-UUID", DeviceUuidManager.getOrCreate(app));
        RequestBody rb = body == null ? null : RequestBody.create(body.toString(), MediaType.get("application/json"));
        b.method(method, rb);
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            String s = r.body().string();
            // A body that is not a JSON object is wrapped under the key array; _status adds the
            // HTTP code so tests can check refusals without an exception.
            JSONObject o = s.startsWith("{") ? new JSONObject(s) : new JSONObject().put("array", s);
            return o.put("_status", r.code());
        }
    }

    /** Signs this device in as the app does after a password login (tokens and profile prefs). */
    protected String signIn(String username, String password) throws Exception {
        JSONObject body = new JSONObject().put("username", username).put("password", password)
                .put("device_uuid", DeviceUuidManager.getOrCreate(app)).put("device_type", "mobile")
                .put("device_name", "Robolectric").put("platform", "android").put("language", "ro");
        JSONObject r = api("POST", "/api/auth/login", null, body);
        // For an account that needs a second factor, the code the backend last sent to the
        // returned email is read and the same body is resent with it.
        if (r.optBoolean("requires_2fa")) {
            r = api("POST", "/api/auth/verify-2fa", null, body.put("code", backend.lastCode(r.getString("email"))));
        }
        SecureTokenManager.saveToken(app, r.getString("token"));
        SecureTokenManager.saveRefreshToken(app, r.getString("refresh_token"));
        // These are the profile prefs the app writes after a login, so screens opened later find a
        // signed-in user.
        prefs().edit().putString("username", r.getString("username"))
                .putString("user_email", r.getString("email")).putInt("user_id", r.getInt("user_id"))
                .putString("user_phone", r.getString("phone"))
                .putBoolean("via_linked", r.getBoolean("via_linked"))
                .putLong("login_timestamp", System.currentTimeMillis()).commit();
        return r.getString("token");
    }
}
