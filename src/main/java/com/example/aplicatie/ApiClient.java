package com.example.aplicatie;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

import org.json.JSONObject;

/**
 * Holds one shared OkHttpClient that retries 401 responses after a token refresh and reports a
 * suspended subscription on 402.
 */
public class ApiClient {

    public static final String ACTION_FORCE_LOGOUT = "com.example.aplicatie.FORCE_LOGOUT";
    public static final String ACTION_SUBSCRIPTION_SUSPENDED = "com.example.aplicatie.SUBSCRIPTION_SUSPENDED";

    // volatile + double-checked locking → thread-safe în orice moment
    private static volatile OkHttpClient client;

    /**
     * Double-checked locking on the volatile field, so every caller gets the same instance. The
     * application context is kept instead of the caller's, so no Activity is retained by the
     * static client.
     */
    public static OkHttpClient getClient(Context context) {
        if (client == null) {
            synchronized (ApiClient.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            // Interceptor 402: semnalează suspendarea abonamentului
                            .addInterceptor(new SubscriptionInterceptor(context.getApplicationContext()))
                            // Authenticator: refresh automat JWT la 401
                            .authenticator(new TokenAuthenticator(context.getApplicationContext()))
                            .build();
                }
            }
        }
        return client;
    }

    /**
     * OkHttp calls authenticate on a 401. Returning a request retries it, and returning null hands
     * the 401 to the caller. Calls are serialised, so parallel 401s refresh only once: the later
     * ones retry with the token the first one stored.
     */
    private static class TokenAuthenticator implements Authenticator {
        private static final String TAG = "TokenAuthenticator";
        private final Context context;

        public TokenAuthenticator(Context context) {
            this.context = context;
        }

        @Override
        public synchronized Request authenticate(Route route, Response response) throws IOException {
            // This is a substring match, so any path containing one of these segments also skips
            // the refresh.
            String path = response.request().url().encodedPath();

            // Căi care ocolesc refresh-ul automat.
            // Dacă request-ul este făcut de utilizator din interfață (Login, Verify PIN) sau este chiar un refresh,
            // lăsăm răspunsul 401 să treacă liber în interfață.
            if (path.contains("/auth/login") ||
                    path.contains("/admin/verify-pin") ||
                    path.contains("/auth/refresh") ||
                    path.contains("/auth/check-session")) {
                Log.d(TAG, "401 primit la " + path + " -> Lăsăm interfața să gestioneze eroarea.");
                return null;
            }

            // A request that keeps getting 401 after a retry with a fresh token is handed back
            // instead of refreshing again.
            int attempts = 1;
            for (Response prior = response.priorResponse(); prior != null; prior = prior.priorResponse()) attempts++;
            if (attempts > 2) return null;

            // Another call refreshed since this request was sent: it is retried with that token.
            String stored = SecureTokenManager.getToken(context);
            if (stored != null && !stored.isEmpty()
                    && !("Bearer " + stored).equals(response.request().header("Authorization"))) {
                return response.request().newBuilder().header("Authorization", "Bearer " + stored).build();
            }

            SharedPreferences prefs = context.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
            // This prefix gets "/api/auth/refresh" appended, matching the "/api" prefix used by
            // callers of this client.
            String baseUrl = prefs.getString("backend_base_url", "https://203.0.113.10");

            String refreshToken;
            try {
                refreshToken = SecureTokenManager.getRefreshToken(context);
            } catch (Exception e) {
                Log.e(TAG, "Nu pot citi refresh token: " + e.getMessage());
                forceLogout();
                return null;
            }

            if (refreshToken == null || refreshToken.isEmpty()) {
                forceLogout();
                return null;
            }

            // Request sincron de refresh
            OkHttpClient syncClient = new OkHttpClient();
            // OkHttp's post() requires a body, so an empty JSON body is sent.
            RequestBody emptyBody = RequestBody.create(
                    "",
                    MediaType.parse("application/json")
            );
            // Trimitem UUID-ul dispozitivului la refresh
            String deviceUuid = DeviceUuidManager.getOrCreate(context);

            Request refreshRequest = new Request.Builder()
                    .url(baseUrl + "/api/auth/refresh")
                    .header("Authorization", "Bearer " + refreshToken)
                    .header("X-Device-UUID", deviceUuid)
                    .post(emptyBody)
                    .build();

            try {
                // This is a blocking call, made on the OkHttp thread that received the 401.
                Response refreshResponse = syncClient.newCall(refreshRequest).execute();
                try {
                    if (refreshResponse.isSuccessful() && refreshResponse.body() != null) {
                        JSONObject json = new JSONObject(refreshResponse.body().string());
                        // If "token" is missing this throws, which reaches the outer catch and
                        // returns null without logging out.
                        String newToken = json.getString("token");

                        // Salvăm noul token
                        try {
                            SecureTokenManager.saveToken(context, newToken);
                        } catch (Exception e) {
                            Log.e(TAG, "Nu pot salva noul JWT");
                            forceLogout();
                            return null;
                        }

                        // Salvare dacă serverul a trimis și un refresh token nou
                        if (json.has("refresh_token")) {
                            try {
                                SecureTokenManager.saveRefreshToken(context, json.getString("refresh_token"));
                            } catch (Exception e) {
                                Log.e(TAG, "Nu pot salva noul refresh token");
                            }
                        }

                        // The original request is resent with the new token. If that retry also
                        // gets a 401, OkHttp calls authenticate again, which hands it back.
                        return response.request().newBuilder()
                                .header("Authorization", "Bearer " + newToken)
                                .build();

                    } else {
                        // Logout DOAR dacă tokenul a fost respins (401, 403, 422).
                        // Pentru alte coduri utilizatorul rămâne conectat.
                        int code = refreshResponse.code();
                        // Only these codes mean the refresh token itself was rejected. Any other
                        // status keeps the user signed in and returns the 401 to the caller.
                        if (code == 401 || code == 403 || code == 422) {
                            Log.e(TAG, "Refresh token invalid/expirat/revocat (HTTP " + code + "). Forțare Logout.");
                            forceLogout();
                        } else {
                            Log.e(TAG, "Eroare temporară server/rețea la refresh (HTTP " + code + "). Nu deconectăm utilizatorul.");
                        }
                        return null;
                    }
                } finally {
                    refreshResponse.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "Eroare de rețea la reînnoirea token-ului: " + e.getMessage());
                return null;
            }
        }

        /**
         * Clears stored tokens, notifies local listeners, then opens the login screen on a fresh
         * task.
         */
        private void forceLogout() {
            Log.w(TAG, "Sesiune expirată! Se execută forceLogout() global!");
            SecureTokenManager.clearAllTokens(context);

            Intent intent = new Intent(ACTION_FORCE_LOGOUT);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            try {
                Intent loginIntent = new Intent(context, LoginActivity.class);
                // NEW_TASK is required when starting an Activity from a non-Activity context.
                // CLEAR_TASK drops the existing back stack.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(loginIntent);
            } catch (Exception e) {
                Log.e(TAG, "Nu pot porni LoginActivity: " + e.getMessage());
            }
        }
    }

    // =========================================================================
    // SubscriptionInterceptor — detectează 402 SUBSCRIPTION_SUSPENDED
    //
    // Interceptorul:
    //   1. Detectează codul 402
    //   2. Citește body-ul pentru a confirma error == "SUBSCRIPTION_SUSPENDED"
    //   3. Trimite broadcast ACTION_SUBSCRIPTION_SUSPENDED
    //
    // Notă: body-ul e citit o singură dată și re-atașat la response (OkHttp
    // nu permite citirea body-ului de două ori din aceeași instanță).
    // =========================================================================
    private static class SubscriptionInterceptor implements Interceptor {

        private static final String TAG = "SubscriptionInterceptor";
        private final Context appContext;

        SubscriptionInterceptor(Context context) {
            this.appContext = context;
        }

        /**
         * Passes every response through unchanged, except a 402 with a body.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);

            if (response.code() == 402) {
                ResponseBody originalBody = response.body();
                if (originalBody != null) {
                    // string() consumes and closes the body, so a new body must be attached before
                    // returning.
                    String bodyString = originalBody.string();

                    // Parsare silentă — dacă nu e SUBSCRIPTION_SUSPENDED, ignorăm
                    try {
                        JSONObject json = new JSONObject(bodyString);
                        // optString with a default keeps a missing "error" key from throwing.
                        String errCode = json.optString("error", "");
                        if ("SUBSCRIPTION_SUSPENDED".equals(errCode)) {
                            Log.w(TAG, "402 SUBSCRIPTION_SUSPENDED detectat pe: "
                                    + request.url().encodedPath());
                            Intent intent = new Intent(ACTION_SUBSCRIPTION_SUSPENDED);
                            LocalBroadcastManager.getInstance(appContext)
                                    .sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Eroare parsare 402 body: " + e.getMessage());
                    }

                    // Re-atașăm body-ul la response (obligatoriu în OkHttp)
                    return response.newBuilder()
                            .body(ResponseBody.create(originalBody.contentType(), bodyString))
                            .build();
                }
            }

            return response;
        }
    }
}
