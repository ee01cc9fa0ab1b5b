/*
 * Runs the app's launch screen. It turns away rooted devices, asks for GDPR consent once, and then
 * chooses one of three paths: biometric or PIN unlock, automatic login with a stored token, or the
 * plain sign-in screen. continueAppStart is the hub, reached either straight from onCreate or from
 * the consent dialog's agree button; it reads the backend URL and language from the APP_PREFS file
 * that the language picker and default settings also write. Every path that holds a token ends in
 * checkDevicesAndRedirect, which fetches the user's devices on an OkHttp thread and posts the
 * navigation back to the main thread.
 */
package com.example.aplicatie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.scottyab.rootbeer.RootBeer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Public so other screens can set it when they return here after a logout; when true,
     * setupAuthButtons skips the automatic unlock prompt.
     */
    public static final String EXTRA_FROM_LOGOUT = "from_logout";

    private static final String PREFS_NAME   = "APP_PREFS";
    private static final String KEY_BACKEND_URL = "backend_base_url";
    private static final String KEY_SELECTED_LANGUAGE = "selected_language";
    private static final String KEY_LOGIN_TIMESTAMP = "login_timestamp";
    private static final String TAG = "SplashScreenActivity";
    /**
     * Request code that onActivityResult matches to recognise the result of
     * EmailVerificationActivity.
     */
    private static final int REQUEST_EMAIL_VERIFICATION = 123;

    /**
     * Maps each supported language code to the flag shown in the selector; its key set is also the
     * list of languages offered in the popup. Being a HashMap, the popup order follows hashing,
     * not insertion order.
     */
    private static final Map<String, String> FLAG_EMOJI = new HashMap<>();
    static {
        FLAG_EMOJI.put("ro", "🇷🇴");
        FLAG_EMOJI.put("en", "🇬🇧");
        FLAG_EMOJI.put("de", "🇩🇪");
        FLAG_EMOJI.put("ru", "🇷🇺");
        FLAG_EMOJI.put("es", "🇪🇸");
        FLAG_EMOJI.put("it", "🇮🇹");
        FLAG_EMOJI.put("hu", "🇭🇺");
        FLAG_EMOJI.put("fr", "🇫🇷");
    }

    private OkHttpClient client;
    private String baseApiUrl;
    /**
     * Starts as "ro", the same language that t() falls back to, until continueAppStart loads the
     * saved choice.
     */
    private String currentLangCode = "ro";
    /**
     * Created in onCreate but registered only while the activity is resumed, so a forced logout is
     * handled only when the splash is in the foreground.
     */
    private BroadcastReceiver forceLogoutReceiver;

    // Views
    private TextView languageSelector;
    private TextView techDescription;
    private TextView tvTitle;
    private MaterialButton btnLogin;
    private MaterialButton requestPasswordButton;
    private ImageButton infoButton;
    private ImageButton btnBiometric;
    private TextView tvBiometricError;

    // Translations
    private static final Map<String, Map<String, String>> TRANSLATIONS = new HashMap<>();
    /**
     * Creates the inner per-language map the first time a key is seen, so the static block can add
     * languages for a key in any order.
     */
    private static void add(String key, String lang, String val) {
        if (!TRANSLATIONS.containsKey(key)) TRANSLATIONS.put(key, new HashMap<>());
        TRANSLATIONS.get(key).put(lang, val);
    }
    /**
     * Looks up a text in three steps: the requested language, then the Romanian entry, then the
     * key itself. For example, t("title", "pt") finds no "pt" entry and returns the "ro" title,
     * while t("missing", "en") returns "missing".
     */
    private static String t(String key, String lang) {
        Map<String, String> m = TRANSLATIONS.get(key);
        if (m == null) return key;
        String v = m.get(lang);
        if (v != null) return v;
        String fallback = m.get("ro");
        return fallback != null ? fallback : key;
    }

    static {
        // Titlu pagină principală
        add("title", "ro", "Bine ai venit!");
        add("title", "en", "Welcome!");
        add("title", "de", "Willkommen!");
        add("title", "it", "Benvenuto!");
        add("title", "es", "¡Bienvenido!");
        add("title", "fr", "Bienvenue!");
        add("title", "hu", "Üdvözöljük!");
        add("title", "ru", "Добро пожаловать!");

        // Descriere scurtă pe pagina principală
        add("desc", "ro", "Automatizarea clădirilor presupune controlul centralizat al sistemelor HVAC, iluminat, securitate \u015fi acces, pentru eficiență energetică \u015fi confort.");
        add("desc", "en", "Building automation involves centralized control of HVAC, lighting, security and access systems for energy efficiency and comfort.");
        add("desc", "de", "Gebäudeautomation umfasst die zentrale Steuerung von HLK-, Beleuchtungs-, Sicherheits- und Zugangssystemen für Energieeffizienz und Komfort.");
        add("desc", "it", "L'automazione degli edifici comporta il controllo centralizzato dei sistemi HVAC, illuminazione, sicurezza e accesso per efficienza energetica e comfort.");
        add("desc", "es", "La automatización de edificios implica el control centralizado de sistemas HVAC, iluminación, seguridad y acceso para eficiencia energética y confort.");
        add("desc", "fr", "L'automatisation des bâtiments implique le contrôle centralisé des systèmes CVC, éclairage, sécurité et accès pour l'efficacité énergétique et le confort.");
        add("desc", "hu", "Az épületautomatizálás magában foglalja a HVAC, világítás, biztonság és hozzáférés rendszerek centralizált vezérlését az energiahatékonyság és kényelem érdekében.");
        add("desc", "ru", "Автоматизация зданий предполагает централизованное управление системами ОВК, освещения, безопасности и доступа для энергоэффективности и комфорта.");

        // Login button
        add("login", "ro", "Autentifică-te");
        add("login", "en", "Sign in");
        add("login", "de", "Anmelden");
        add("login", "it", "Accedi");
        add("login", "es", "Iniciar sesión");
        add("login", "fr", "Se connecter");
        add("login", "hu", "Bejelentkezés");
        add("login", "ru", "Войти");

        add("pwd", "ro", "Nu ai parolă? Obține-o");
        add("pwd", "en", "No password? Get one");
        add("pwd", "de", "Kein Passwort? Eins holen");
        add("pwd", "it", "Nessuna password? Ottienine una");
        add("pwd", "es", "¿Sin contraseña? Obtén una");
        add("pwd", "fr", "Pas de mot de passe ? Obtenez-en un");
        add("pwd", "hu", "Nincs jelszó? Szerezzen egyet");
        add("pwd", "ru", "Нет пароля? Получить");

        // Biometric
        add("biometric", "ro", "Autentificare biometrică");
        add("biometric", "en", "Biometric sign in");
        add("biometric", "de", "Biometrische Anmeldung");
        add("biometric", "it", "Accesso biometrico");
        add("biometric", "es", "Inicio biométrico");
        add("biometric", "fr", "Connexion biométrique");
        add("biometric", "hu", "Biometrikus bejelentkezés");
        add("biometric", "ru", "Биометрический вход");

        add("bio_expired", "ro", "Sesiunea a expirat. Autentificați-vă cu parola.");
        add("bio_expired", "en", "Session expired. Please sign in with your password.");
        add("bio_expired", "de", "Sitzung abgelaufen. Bitte mit Passwort anmelden.");
        add("bio_expired", "it", "Sessione scaduta. Accedi con la password.");
        add("bio_expired", "es", "Sesión expirada. Inicia sesión con tu contraseña.");
        add("bio_expired", "fr", "Session expirée. Connectez-vous avec votre mot de passe.");
        add("bio_expired", "hu", "Munkamenet lejárt. Jelszóval jelentkezzen be.");
        add("bio_expired", "ru", "Сессия истекла. Войдите с паролем.");

        add("bio_failed", "ro", "Autentificare biometrică e\u015fuată.");
        add("bio_failed", "en", "Biometric authentication failed.");
        add("bio_failed", "de", "Biometrische Authentifizierung fehlgeschlagen.");
        add("bio_failed", "it", "Autenticazione biometrica non riuscita.");
        add("bio_failed", "es", "Error de autenticación biométrica.");
        add("bio_failed", "fr", "Échec de l'authentification biométrique.");
        add("bio_failed", "hu", "Biometrikus hitelesítés sikertelen.");
        add("bio_failed", "ru", "Биометрическая аутентификация не удалась.");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root check comes before anything else, so on a rooted device no client, receiver or
        // layout is ever created and the activity just shows the toast and finishes.
        RootBeer rootBeer = new RootBeer(this);
        if (rootBeer.isRooted()) {
            Toast.makeText(this, getString(R.string.error_device_rooted), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        client = ApiClient.getClient(this);

        // On FORCE_LOGOUT it clears the PIN so the next launch cannot unlock with it, then leaves
        // for LoginActivity through startLogin, which does nothing if the activity is already
        // finishing.
        forceLogoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.w(TAG, "FORCE_LOGOUT primit în splash");
                PinHelper.forceClearPin(SplashScreenActivity.this);
                startLogin();
            }
        };

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        boolean termsAccepted = prefs.getBoolean("terms_accepted", false);

        // Before consent, the layout is set first so the dialog has a screen behind it;
        // continueAppStart sets the layout again after the user agrees.
        if (!termsAccepted) {
            setContentView(R.layout.activity_splash);
            showGDPRDialog(prefs);
        } else {
            continueAppStart(prefs);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Registration is paired with the unregister in onPause; both are wrapped in try
            // blocks, so a failure in either is only logged and does not stop the activity.
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    forceLogoutReceiver,
                    new IntentFilter("com.example.aplicatie.FORCE_LOGOUT")
            );
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(forceLogoutReceiver);
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void showGDPRDialog(SharedPreferences prefs) {
        // The dialog cannot be dismissed without choosing. Agreeing stores terms_accepted and
        // continues startup, so the dialog never appears again. Refusing closes every activity in
        // the task.
        new MaterialAlertDialogBuilder(this, R.style.CustomDialogStyle)
                .setTitle(getString(R.string.dialog_gdpr_title))
                .setMessage(getString(R.string.dialog_gdpr_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.btn_agree), (dialog, which) -> {
                    prefs.edit().putBoolean("terms_accepted", true).apply();
                    continueAppStart(prefs);
                })
                .setNegativeButton(getString(R.string.btn_refuse), (dialog, which) -> {
                    Toast.makeText(this, getString(R.string.toast_gdpr_rejected), Toast.LENGTH_LONG).show();
                    finishAffinity();
                })
                .show();
    }

    private void continueAppStart(SharedPreferences prefs) {
        // The default URL must be stored before it is read back on the next line. Otherwise a
        // first launch would build baseApiUrl from the "" default, which would give just "/api".
        initializeDefaultSettings(prefs);
        baseApiUrl = prefs.getString(KEY_BACKEND_URL, "") + "/api";
        currentLangCode = prefs.getString(KEY_SELECTED_LANGUAGE, "ro");
        setAppLocale(currentLangCode);

        String tok = SecureTokenManager.getToken(this);
        String refreshTok = SecureTokenManager.getRefreshToken(this);
        // Either token counts as a session here. The unlock button itself is stricter, because
        // setupAuthButtons also requires a refresh token.
        boolean hasSession = (refreshTok != null && !refreshTok.isEmpty())
                || (tok != null && !tok.isEmpty());

        if (hasSession) {
            boolean bioOn = BiometricHelper.isBiometricEnabled(this);
            boolean pinOn = PinHelper.isPinEnabled(this);
            boolean fromLogout = getIntent().getBooleanExtra(EXTRA_FROM_LOGOUT, false);

            // With biometric or PIN enabled, the method returns before attemptAutoLogin, so a
            // stored token never opens the app without the user unlocking first.
            if (bioOn || pinOn) {
                setContentView(R.layout.activity_splash);
                bindViews();
                updateAllTexts(currentLangCode);
                setupLanguageSelector(currentLangCode);
                setupAuthButtons(prefs, bioOn, pinOn, fromLogout);
                return;
            }
        }
        // attemptAutoLogin returns true only after it has started the device request; the redirect
        // then comes from that request, so no layout is set on this path.
        if (attemptAutoLogin(prefs)) return;

        setContentView(R.layout.activity_splash);
        bindViews();
        updateAllTexts(currentLangCode);
        setupLanguageSelector(currentLangCode);
        // Passing false for both unlock modes makes setupAuthButtons hide the biometric button,
        // which leaves only sign-in and password request.
        setupAuthButtons(prefs, false, false, false);
    }

    private void bindViews() {
        techDescription     = findViewById(R.id.techDescription);
        tvTitle             = findViewById(R.id.tvTitle);
        btnLogin            = findViewById(R.id.btnLogin);
        requestPasswordButton = findViewById(R.id.requestPasswordButton);
        infoButton          = findViewById(R.id.infoButton);
        languageSelector    = findViewById(R.id.languageSelector);
        btnBiometric        = findViewById(R.id.btnBiometric);
        tvBiometricError    = findViewById(R.id.tvBiometricError);

        ImageView logo = findViewById(R.id.logo);

        // Every view is null-checked because the same method serves each layout path, and all
        // later text and button updates also skip null views.
        if (infoButton != null) infoButton.setOnClickListener(v -> showCompanyInfoDialog());

        if (logo != null) {
            logo.setOnClickListener(v -> startActivity(new Intent(SplashScreenActivity.this, WebViewActivity.class)));
        }
    }

    /**
     * Splash texts come from the TRANSLATIONS map rather than string resources, so they change
     * right away on a language switch without recreating the activity.
     */
    private void updateAllTexts(String lang) {
        if (tvTitle != null) tvTitle.setText(t("title", lang));
        if (techDescription != null) techDescription.setText(t("desc", lang));
        if (btnLogin != null) btnLogin.setText(t("login", lang));
        if (requestPasswordButton != null) requestPasswordButton.setText(t("pwd", lang));
    }

    private void changeAppLanguage(String langCode) {
        // Choosing the current language does nothing, so there is no fade and no preference write.
        if (langCode.equals(currentLangCode)) return;

        // The choice is saved before the animation starts, so it persists even if the activity
        // ends during the fade.
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .edit().putString(KEY_SELECTED_LANGUAGE, langCode).apply();

        View decorView = getWindow().getDecorView();
        // Fades the window out over 150 ms, swaps the locale and all texts while it is invisible,
        // then fades back in over 150 ms, for 300 ms in total. currentLangCode changes only in the
        // end action.
        decorView.animate()
                .alpha(0f)
                .setDuration(150)
                .withEndAction(() -> {
                    setAppLocale(langCode);
                    currentLangCode = langCode;
                    updateSelectorButton(langCode);
                    updateAllTexts(langCode);
                    decorView.animate().alpha(1f).setDuration(150).start();
                })
                .start();
    }

    private void setupLanguageSelector(String currentCode) {
        if (languageSelector == null) return;
        updateSelectorButton(currentCode);

        languageSelector.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(this, languageSelector);

            for (String code : FLAG_EMOJI.keySet()) {
                // Each item title is the upper-case code, a space and the flag, for example "DE
                // 🇩🇪". All items share id 0, so the listener below identifies the language from
                // the title alone.
                popup.getMenu().add(0, 0, 0, code.toUpperCase() + " " + FLAG_EMOJI.get(code));
            }

            popup.setOnMenuItemClickListener(item -> {
                // Takes the first two characters of the title and lower-cases them, so "DE 🇩🇪"
                // gives "de". This works because every key in FLAG_EMOJI is exactly two letters.
                String selected = item.getTitle().toString().substring(0, 2).toLowerCase();
                changeAppLanguage(selected);
                return true;
            });

            popup.show();
        });
    }

    private void updateSelectorButton(String lang) {
        if (languageSelector == null) return;
        languageSelector.setText(formatLangWithFlag(lang));
    }

    // ─── Setup butoane auth ──────────────────────────────────────────────────
    private void setupAuthButtons(SharedPreferences prefs, boolean bioOn, boolean pinOn, boolean fromLogout) {
        // The unlock button needs a refresh token; an access token alone is not enough to offer
        // biometric or PIN.
        String refreshToken = SecureTokenManager.getRefreshToken(this);
        boolean hasRefresh = refreshToken != null && !refreshToken.isEmpty();

        long loginTime = prefs.getLong(KEY_LOGIN_TIMESTAMP, 0);
        // 30 days is 30·24·60·60·1000 = 2,592,000,000 ms, which is larger than the int maximum of
        // 2,147,483,647, so the L suffix keeps the product in long. A missing timestamp (0) counts
        // as fresh here.
        boolean tokenFresh = loginTime == 0 || (System.currentTimeMillis() - loginTime < 30L * 24 * 60 * 60 * 1000);

        boolean canAuth = hasRefresh && tokenFresh && (bioOn || pinOn);

        if (!canAuth) {
            if (btnBiometric != null) btnBiometric.setVisibility(View.GONE);
            return;
        }

        // Without the button there is also no automatic prompt, because the method returns before
        // the delayed trigger is scheduled.
        if (btnBiometric == null) return;

        // Icon corect
        btnBiometric.setImageResource(bioOn ? R.drawable.ic_fingerprint : R.drawable.ic_ios_password);
        btnBiometric.setVisibility(View.VISIBLE);

        if (!fromLogout) {
            // Flux normal: auto-trigger autentificare după 500ms
            btnBiometric.setOnClickListener(v -> triggerPrimaryAuth(bioOn));
            // The 500 ms delay lets the splash layout show before the prompt, or the PIN screen,
            // opens on its own; the button can start the same prompt again later.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                triggerPrimaryAuth(bioOn);
            }, 500);
        } else {
            // Venit din logout: fără auto-trigger, user alege
            btnBiometric.setOnClickListener(v -> showAuthChoiceModal(bioOn, pinOn));
        }
    }

    // Auto-trigger: biometric dacă user-ul are biometric activat, altfel PIN
    private void triggerPrimaryAuth(boolean bioOn) {
        if (bioOn) {
            attemptBiometricLogin();
        } else {
            openPinVerify();
        }
    }

    // Modal de alegere — afisat doar în fluxul de după logout
    private void showAuthChoiceModal(boolean bioOn, boolean pinOn) {
        // Dacă are doar una activă → direct, fără modal
        if (bioOn && !pinOn)  { attemptBiometricLogin(); return; }
        // The list order fixes the choice index: 0 is the biometric item and any other index opens
        // the PIN screen.
        if (pinOn && !bioOn)  { openPinVerify();         return; }

        // Are ambele → arată alegere
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.pin_enter_title))
                .setItems(new String[]{
                        getString(R.string.biometric_toggle_label),
                        getString(R.string.pin_label)
                }, (dialog, which) -> {
                    if (which == 0) attemptBiometricLogin();
                    else openPinVerify();
                })
                .setCancelable(true)
                .show();
    }

    private void openPinVerify() {
        Intent i = new Intent(this, AppLockActivity.class);
        i.putExtra("mode", "verify");
        // NEW_TASK together with CLEAR_TASK removes this splash and every other activity from the
        // task, so going back from the PIN screen cannot land here. The finish() that follows ends
        // this instance as well.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    private void attemptBiometricLogin() {
        // Hides any earlier error and disables the button, so a second tap cannot open another
        // prompt while this one is running; each callback below turns the button back on.
        if (tvBiometricError != null) tvBiometricError.setVisibility(View.GONE);
        if (btnBiometric != null)     btnBiometric.setEnabled(false);

        String backendBase = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .getString(KEY_BACKEND_URL, "");

        BiometricHelper.promptBiometric(this, this, backendBase, new BiometricHelper.BiometricCallback() {
            @Override
            public void onSuccess() {
                // Success is checked against SecureTokenManager: with no access token stored after
                // the prompt, the attempt is handled as a failure with the localized bio_failed
                // message.
                String newToken = SecureTokenManager.getToken(SplashScreenActivity.this);
                if (newToken != null && !newToken.isEmpty()) {
                    checkDevicesAndRedirect(newToken);
                } else {
                    onFailure(t("bio_failed", currentLangCode));
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (btnBiometric != null) btnBiometric.setEnabled(true);
                if (tvBiometricError != null) {
                    tvBiometricError.setText(errorMsg);
                    tvBiometricError.setVisibility(View.VISIBLE);
                }
                // Matches the Romanian and English words for expired and revoked. On such a
                // message, biometric login is switched off and its button hidden, so the next
                // launch leaves biometric unlock out.
                if (errorMsg != null && (errorMsg.contains("expirat")
                        || errorMsg.contains("expired")
                        || errorMsg.contains("revocat")
                        || errorMsg.contains("revoked"))) {
                    if (btnBiometric != null) btnBiometric.setVisibility(View.GONE);
                    BiometricHelper.setBiometricEnabled(SplashScreenActivity.this, false);
                }
            }

            @Override
            public void onCancel() {
                if (btnBiometric != null) btnBiometric.setEnabled(true);
            }
        });
    }

    /**
     * Public with a View parameter so it can be bound as a click handler; it always leaves for
     * LoginActivity.
     */
    public void onLoginClicked(View view) {
        startLogin();
    }

    public void onRequestPasswordClicked(View view) {
        try {
            Intent intent = new Intent(this, EmailVerificationActivity.class);
            intent.putExtra("source", "splash");
            // Any exception while starting email verification, for example the activity being
            // unavailable, falls back to PasswordRecoveryActivity without waiting for a result.
            startActivityForResult(intent, REQUEST_EMAIL_VERIFICATION);
        } catch (Exception e) {
            startActivity(new Intent(this, PasswordRecoveryActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to BiometricHelper first, whatever its request code, before this
        // class checks for its own request code.
        BiometricHelper.handleActivityResult(requestCode, resultCode);
        if (requestCode == REQUEST_EMAIL_VERIFICATION && resultCode == RESULT_OK) {
            // Reads the email saved under "email" in APP_PREFS and passes it to LoginActivity only
            // when it is present.
            String email = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("email", null);
            Intent intent = new Intent(this, LoginActivity.class);
            if (email != null) intent.putExtra("email", email);
            startActivity(intent);
            finish();
        }
    }

    private boolean attemptAutoLogin(SharedPreferences prefs) {
        String token = SecureTokenManager.getToken(this);
        if (token != null && !token.isEmpty()) {
            long loginTime = prefs.getLong(KEY_LOGIN_TIMESTAMP, 0);
            long thirtyDaysMillis = 30L * 24 * 60 * 60 * 1000;
            // Here a timestamp of 0 never expires, while any stored login time older than 30 days
            // removes all tokens and returns false, so the caller shows the sign-in screen.
            if (loginTime > 0 && (System.currentTimeMillis() - loginTime) > thirtyDaysMillis) {
                Log.d(TAG, "Token mai vechi de 30 zile — relogare forțată");
                SecureTokenManager.clearAllTokens(this);
                return false;
            }
            checkDevicesAndRedirect(token);
            return true;
        }
        return false;
    }

    private void checkDevicesAndRedirect(String token) {
        // Lists the user's devices with the bearer token; the response both checks that the token
        // still works and decides the next screen.
        Request request = new Request.Builder()
                .url(baseApiUrl + "/device/list")
                .addHeader("Authorization", "Bearer " + token)
                .get().build();

        // enqueue runs the callbacks on an OkHttp background thread, which is why every activity
        // start below is posted to the main looper.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the app still opens MainActivity, just without any device
                // extras, so a signed-in user can get in without a connection.
                if (isFinishing() || isDestroyed()) return;
                Log.e(TAG, "Network error: " + e.getMessage());
                new Handler(Looper.getMainLooper()).post(() -> {
                    startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                    finish();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (isFinishing() || isDestroyed()) return;
                    // A 401 clears every stored token before going to login, so the next launch
                    // does not try the same token again.
                    if (response.code() == 401) {
                        Log.w(TAG, "Token invalid — forțare relogare");
                        SecureTokenManager.clearAllTokens(SplashScreenActivity.this);
                        new Handler(Looper.getMainLooper()).post(() -> startLogin());
                        return;
                    }
                    if (response.isSuccessful() && response.body() != null) {
                        String json = response.body().string();
                        JSONArray arr = new JSONArray(json);
                        ArrayList<UserDeviceItem> devices = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.getJSONObject(i);
                            // Missing fields get defaults: id -1, name "Unknown" and ip "". A
                            // non-object element makes getJSONObject throw, and that sends the
                            // user to login.
                            devices.add(new UserDeviceItem(
                                    o.optInt("id", -1),
                                    o.optString("name", "Unknown"),
                                    o.optString("ip", "")
                            ));
                        }
                        new Handler(Looper.getMainLooper()).post(() -> {
                            // The activity state is checked again on the main thread, because it
                            // can have finished between the background check and this runnable.
                            if (isFinishing() || isDestroyed()) return;
                            // With more than one device the user picks one; with exactly one, its
                            // id and name go straight to MainActivity; with none, MainActivity
                            // opens without a selection.
                            if (devices.size() > 1) {
                                Intent intent = new Intent(SplashScreenActivity.this, DeviceSelectionActivity.class);
                                intent.putExtra("DEVICES_LIST", devices);
                                startActivity(intent);
                            } else if (devices.size() == 1) {
                                Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                                intent.putExtra("SELECTED_DEVICE_ID", devices.get(0).getId());
                                intent.putExtra("SELECTED_DEVICE_NAME", devices.get(0).getName());
                                startActivity(intent);
                            } else {
                                startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                            }
                            finish();
                        });
                    } else {
                        // Any other non-success status, or a missing body, leads to the sign-in
                        // screen, and the stored tokens are kept.
                        new Handler(Looper.getMainLooper()).post(() -> startLogin());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Parsing error: " + e.getMessage());
                    new Handler(Looper.getMainLooper()).post(() -> startLogin());
                } finally {
                    // Closing in finally frees the response on every branch, including the 401
                    // return and any parsing exception.
                    response.close();
                }
            }
        });
    }

    private void startLogin() {
        // Called from posted runnables and the logout receiver, so it checks first that the
        // activity is still alive before starting LoginActivity.
        if (isFinishing() || isDestroyed()) return;
        startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
        finish();
    }

    private void initializeDefaultSettings(SharedPreferences prefs) {
        // Writes the default only when the key is absent, so a URL already saved, even an empty
        // one, is never overwritten.
        if (!prefs.contains(KEY_BACKEND_URL)) {
            prefs.edit().putString(KEY_BACKEND_URL, "https://203.0.113.10").apply();
        }
    }

    private void showCompanyInfoDialog() {
        // The layout is inflated with a null parent because the dialog provides the container once
        // it is set as the view.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_company_info, null);
        new MaterialAlertDialogBuilder(this, R.style.CustomDialogStyle)
                .setView(dialogView)
                .setPositiveButton(getString(R.string.btn_ok), (d, w) -> d.dismiss())
                .show();
    }

    private String formatLangWithFlag(String code) {
        // A code missing from FLAG_EMOJI gives just the upper-case code followed by a space, for
        // example "PT ".
        String flag = FLAG_EMOJI.containsKey(code) ? FLAG_EMOJI.get(code) : "";
        return code.toUpperCase() + " " + flag;
    }

    /**
     * Changes both the JVM default locale and the resources configuration, so getString texts such
     * as the dialog labels follow the chosen language; the splash texts themselves come from the
     * TRANSLATIONS map.
     */
    private void setAppLocale(String langCode) {
        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
}
