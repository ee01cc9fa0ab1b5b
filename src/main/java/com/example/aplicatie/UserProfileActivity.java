/*
 * Backs the user profile screen: it loads the cached username, email and phone from the APP_PREFS
 * preferences, lets the user edit them, and sends changes to the backend through OkHttp, routing
 * any email change through a verification code first. It also drives the biometric switch and PIN
 * buttons through BiometricHelper and PinHelper, builds a localized multi-page PDF from the
 * server's personal-data export, and renders a subscription card from cached values that a profile
 * request refreshes on every resume. Network callbacks run off the main thread and return to it
 * with runOnUiThread. The token and the API base URL are read once in onCreate. The force-logout
 * receiver is registered only between onResume and onPause.
 */
package com.example.aplicatie;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.button.MaterialButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileActivity extends AppCompatActivity {

    // --- Chei de traducere pentru textele din PDF-ul exportat (PDF_TRANSLATIONS) ---
    private static final String K_PROFILE       = "profile";
    /**
     * K_PROFILE, declared just above, is read both as a label key and as the name of the profile
     * object in the export JSON that buildPdfFromJson parses, so its value cannot change unless
     * the server key changes too.
     */
    private static final String K_STATS         = "stats";
    /**
     * Serves two roles: label key for the statistics line and name of the devices array read from
     * the export JSON.
     */
    private static final String K_DEVICES       = "devices";
    private static final String K_ALARMS_CNT    = "alarms_count";
    private static final String K_GENERATED     = "generated";
    private static final String K_POINTS_CNT    = "points_count";
    /**
     * Label key only; the statistics count it labels is read from total_points, not from a field
     * named by this constant.
     */
    private static final String K_POINTS        = "points";

    /**
     * K_USERNAME through K_LANGUAGE double as field names inside the export's profile object,
     * because buildPdfFromJson passes the same constant to profile.optString that it passes to
     * t().
     */
    private static final String K_USERNAME      = "username";
    private static final String K_EMAIL         = "email";
    private static final String K_PHONE         = "phone";
    private static final String K_LANGUAGE      = "language";
    private static final String K_2FA           = "2fa";
    private static final String K_TERMS         = "terms";
    /**
     * Value words that replace the booleans two_factor_enabled and terms_accepted; a false terms
     * flag prints the K_NO word, since there is no separate "not accepted" text.
     */
    private static final String K_YES           = "yes";
    private static final String K_NO            = "no";
    private static final String K_ACCEPTED      = "accepted";

    private static final String K_DEVICES_SEC   = "devices_section";   // section header label
    private static final String K_IP            = "ip";
    private static final String K_PORT          = "port";
    private static final String K_INSTANCE      = "instance";
    private static final String K_VALUE         = "value";
    /**
     * K_VALUE prefixes a point's current value on device lines, while K_VAL carries a leading pipe
     * separator for alarm lines.
     */
    private static final String K_VAL           = "val";
    /**
     * Placed before the capped alarm count in the alarm section header, e.g. an English export
     * with 120 alarms gets "ALARM HISTORY (last 50)".
     */
    private static final String K_LAST_N        = "last_n";
    private static final String K_RESOLVED      = "resolved";
    private static final String K_ACTIVE        = "active";
    private static final String K_LAST_USED     = "last_used";

    private static final String K_TITLE         = "title";
    private static final String K_ALARMS_SEC    = "alarms_section";
    private static final String K_TRUSTED_SEC   = "trusted_section";
    /**
     * Footer texts; the leading word of each translation must stay among the prefixes that
     * buildPdfFromJson checks, so that the footer is drawn with the gray paint.
     */
    private static final String K_FOOTER_OP     = "footer_op";
    private static final String K_FOOTER_GDPR   = "footer_gdpr";

    /**
     * Request code sent with the WRITE_EXTERNAL_STORAGE request on devices below Android 10, and
     * matched in onRequestPermissionsResult to resume a pending PDF save.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 101;

    /**
     * Created once in onCreate but registered with LocalBroadcastManager only while the activity
     * is resumed; on the FORCE_LOGOUT action it clears the task and opens LoginActivity.
     */
    private BroadcastReceiver forceLogoutReceiver;
    /**
     * Inputs found inside the three included field layouts; checkChanges compares their trimmed
     * text against the original* baselines to detect edits.
     */
    private EditText edtUsername, edtEmail, edtPhone;
    /**
     * tvErrorBanner and tvSuccessBanner are shown one at a time: showError and showSuccess each
     * hide the other.
     */
    private TextView tvAvatar, tvFullNameDisplay, tvEmailDisplay, tvErrorBanner, tvSuccessBanner;
    private Button btnSave, btnDeleteAccount;
    /**
     * Disabled while an export runs and re-enabled by resetExportButton on every exit path,
     * including permission denial.
     */
    private MaterialButton btnExportData;
    private LinearLayout btnChangePass;
    private ImageView btnBack;

    // BIOMETRIC
    private LinearLayout layoutBiometric;
    private SwitchCompat switchBiometric;
    private ProgressBar progressBiometric;

    // PIN
    private LinearLayout layoutPin;
    private MaterialButton btnSetPin;
    private MaterialButton btnRemovePin;

    // SUBSCRIPTION CARD
    private View subscriptionCard;

    /**
     * Bearer token taken from SecureTokenManager once in onCreate and reused by every request
     * built here; several methods refuse to act when it is null or empty.
     */
    private String jwtToken;
    /**
     * Stored backend root with "/api" appended, and endpoints are concatenated onto it. The
     * biometric, PIN and subscription-page code reads the root URL again without the suffix.
     */
    private String baseApiUrl;
    /**
     * Shared client from ApiClient; enqueue callbacks arrive on OkHttp worker threads, not the
     * main thread.
     */
    private OkHttpClient client;

    /**
     * Baselines last loaded from preferences or confirmed by a successful update. checkChanges
     * compares the edited fields against them, and updateProfileDirect advances the user and phone
     * baselines on success.
     */
    private String originalUser, originalEmail, originalPhone;
    /**
     * Language code used by t() for PDF labels and sent with the verification-code request;
     * re-read from preferences in onCreate and in every onResume.
     */
    private String currentLang = "ro";

    /**
     * Maps a language code to its label map and is filled once by the static block. t() looks up
     * currentLang here and falls back to the Romanian map, which is treated as the reference set.
     */
    private static final Map<String, Map<String, String>> PDF_TRANSLATIONS = new HashMap<>();
    static {

        // Romanian
        Map<String, String> ro = new HashMap<>();
        // Labels end in spaces so that values in the profile and statistics blocks start at
        // roughly the same place; the PDF draws with the default Paint typeface, so the padding
        // only approximates a column.
        ro.put(K_TITLE,      "BMSync HUB - Date personale exportate ");
        ro.put(K_GENERATED,  "Generat la: ");
        ro.put(K_PROFILE,    "PROFIL");
        ro.put(K_USERNAME,   "Utilizator:    ");
        ro.put(K_EMAIL,      "Email:         ");
        ro.put(K_PHONE,      "Telefon:       ");
        ro.put(K_LANGUAGE,   "Limba:         ");
        ro.put(K_2FA,        "2FA activat:   ");
        ro.put(K_TERMS,      "Termeni:       ");
        ro.put(K_YES,        "Da");
        ro.put(K_NO,         "Nu");
        ro.put(K_ACCEPTED,   "Acceptati");
        ro.put(K_STATS,      "STATISTICI");
        ro.put(K_DEVICES,    "Device-uri:    ");
        ro.put(K_POINTS,     "Puncte BACnet: ");
        ro.put(K_ALARMS_CNT, "Alarme:        ");
        ro.put(K_DEVICES_SEC,"DEVICE-URI CONFIGURATE");
        ro.put(K_IP,         "IP: ");
        ro.put(K_PORT,       "  Port: ");
        ro.put(K_INSTANCE,   "  Instanta: ");
        ro.put(K_POINTS_CNT, "      Puncte: ");
        ro.put(K_VALUE,      " val: ");
        ro.put(K_ALARMS_SEC, "ISTORIC ALARME");
        ro.put(K_LAST_N,     "ultimele ");
        ro.put(K_VAL,        " | val: ");
        ro.put(K_RESOLVED,   " [rezolvat]");
        ro.put(K_ACTIVE,     " [activ]");
        ro.put(K_TRUSTED_SEC,"DISPOZITIVE DE AUTENTIFICARE");
        ro.put(K_LAST_USED,  "    Ultima utilizare: ");
        // The leading word "Operator" is one of the prefixes that makes buildPdfFromJson draw this
        // footer line in gray.
        ro.put(K_FOOTER_OP,  "Operator: Example Operator | office@operator.example");
        ro.put(K_FOOTER_GDPR,"GDPR Art. 20 - Dreptul la portabilitatea datelor");
        PDF_TRANSLATIONS.put("ro", ro);

        // English
        Map<String, String> en = new HashMap<>();
        en.put(K_TITLE,      "BMSync HUB - Personal Data Export ");
        en.put(K_GENERATED,  "Generated at: ");
        en.put(K_PROFILE,    "PROFILE");
        en.put(K_USERNAME,   "Username:      ");
        en.put(K_EMAIL,      "Email:         ");
        en.put(K_PHONE,      "Phone:         ");
        en.put(K_LANGUAGE,   "Language:      ");
        en.put(K_2FA,        "2FA enabled:   ");
        en.put(K_TERMS,      "Terms:         ");
        en.put(K_YES,        "Yes");
        en.put(K_NO,         "No");
        en.put(K_ACCEPTED,   "Accepted");
        en.put(K_STATS,      "STATISTICS");
        en.put(K_DEVICES,    "Devices:       ");
        en.put(K_POINTS,     "BACnet points: ");
        en.put(K_ALARMS_CNT, "Alarms:        ");
        en.put(K_DEVICES_SEC,"CONFIGURED DEVICES");
        en.put(K_IP,         "IP: ");
        en.put(K_PORT,       "  Port: ");
        en.put(K_INSTANCE,   "  Instance: ");
        en.put(K_POINTS_CNT, "      Points: ");
        en.put(K_VALUE,      " val: ");
        en.put(K_ALARMS_SEC, "ALARM HISTORY");
        en.put(K_LAST_N,     "last ");
        en.put(K_VAL,        " | val: ");
        en.put(K_RESOLVED,   " [resolved]");
        en.put(K_ACTIVE,     " [active]");
        en.put(K_TRUSTED_SEC,"TRUSTED DEVICES");
        en.put(K_LAST_USED,  "    Last used: ");
        en.put(K_FOOTER_OP,  "Controller: Example Operator | office@operator.example");
        en.put(K_FOOTER_GDPR,"GDPR Art. 20 - Right to data portability");
        PDF_TRANSLATIONS.put("en", en);

        // German
        Map<String, String> de = new HashMap<>();
        de.put(K_TITLE,      "BMSync HUB - Pers\u00f6nlicher Datenexport ");
        de.put(K_GENERATED,  "Erstellt am: ");
        de.put(K_PROFILE,    "PROFIL");
        de.put(K_USERNAME,   "Benutzername:  ");
        de.put(K_EMAIL,      "E-Mail:        ");
        de.put(K_PHONE,      "Telefon:       ");
        de.put(K_LANGUAGE,   "Sprache:       ");
        de.put(K_2FA,        "2FA aktiviert: ");
        de.put(K_TERMS,      "Bedingungen:   ");
        de.put(K_YES,        "Ja");
        de.put(K_NO,         "Nein");
        de.put(K_ACCEPTED,   "Akzeptiert");
        de.put(K_STATS,      "STATISTIKEN");
        de.put(K_DEVICES,    "Ger\u00e4te:        ");
        de.put(K_POINTS,     "BACnet-Punkte: ");
        de.put(K_ALARMS_CNT, "Alarme:        ");
        de.put(K_DEVICES_SEC,"KONFIGURIERTE GER\u00c4TE");
        de.put(K_IP,         "IP: ");
        de.put(K_PORT,       "  Port: ");
        de.put(K_INSTANCE,   "  Instanz: ");
        de.put(K_POINTS_CNT, "      Punkte: ");
        de.put(K_VALUE,      " Wert: ");
        de.put(K_ALARMS_SEC, "ALARMVERLAUF");
        de.put(K_LAST_N,     "letzte ");
        de.put(K_VAL,        " | Wert: ");
        de.put(K_RESOLVED,   " [gel\u00f6st]");
        de.put(K_ACTIVE,     " [aktiv]");
        de.put(K_TRUSTED_SEC,"VERTRAUENSW\u00dcRDIGE GER\u00c4TE");
        de.put(K_LAST_USED,  "    Zuletzt genutzt: ");
        de.put(K_FOOTER_OP,  "Verantwortlicher: Example Operator | office@operator.example");
        de.put(K_FOOTER_GDPR,"DSGVO Art. 20 - Recht auf Daten\u00fcbertragbarkeit");
        PDF_TRANSLATIONS.put("de", de);

        // French
        Map<String, String> fr = new HashMap<>();
        fr.put(K_TITLE,      "BMSync HUB - Export de donn\u00e9es personnelles ");
        fr.put(K_GENERATED,  "G\u00e9n\u00e9r\u00e9 le: ");
        fr.put(K_PROFILE,    "PROFIL");
        fr.put(K_USERNAME,   "Utilisateur:   ");
        fr.put(K_EMAIL,      "Email:         ");
        fr.put(K_PHONE,      "T\u00e9l\u00e9phone:     ");
        fr.put(K_LANGUAGE,   "Langue:        ");
        fr.put(K_2FA,        "2FA activ\u00e9:    ");
        fr.put(K_TERMS,      "Conditions:    ");
        fr.put(K_YES,        "Oui");
        fr.put(K_NO,         "Non");
        fr.put(K_ACCEPTED,   "Accept\u00e9es");
        fr.put(K_STATS,      "STATISTIQUES");
        fr.put(K_DEVICES,    "Appareils:     ");
        fr.put(K_POINTS,     "Points BACnet: ");
        fr.put(K_ALARMS_CNT, "Alarmes:       ");
        fr.put(K_DEVICES_SEC,"APPAREILS CONFIGUR\u00c9S");
        fr.put(K_IP,         "IP: ");
        fr.put(K_PORT,       "  Port: ");
        fr.put(K_INSTANCE,   "  Instance: ");
        fr.put(K_POINTS_CNT, "      Points: ");
        fr.put(K_VALUE,      " val: ");
        fr.put(K_ALARMS_SEC, "HISTORIQUE DES ALARMES");
        fr.put(K_LAST_N,     "derni\u00e8res ");
        fr.put(K_VAL,        " | val: ");
        fr.put(K_RESOLVED,   " [r\u00e9solu]");
        fr.put(K_ACTIVE,     " [actif]");
        fr.put(K_TRUSTED_SEC,"APPAREILS DE CONFIANCE");
        fr.put(K_LAST_USED,  "    Derni\u00e8re utilisation: ");
        fr.put(K_FOOTER_OP,  "Responsable: Example Operator | office@operator.example");
        fr.put(K_FOOTER_GDPR,"RGPD Art. 20 - Droit \u00e0 la portabilit\u00e9 des donn\u00e9es");
        PDF_TRANSLATIONS.put("fr", fr);

        // Spanish
        Map<String, String> es = new HashMap<>();
        es.put(K_TITLE,      "BMSync HUB - Exportaci\u00f3n de datos personales ");
        es.put(K_GENERATED,  "Generado el: ");
        es.put(K_PROFILE,    "PERFIL");
        es.put(K_USERNAME,   "Usuario:       ");
        es.put(K_EMAIL,      "Correo:        ");
        es.put(K_PHONE,      "Tel\u00e9fono:      ");
        es.put(K_LANGUAGE,   "Idioma:        ");
        es.put(K_2FA,        "2FA activado:  ");
        es.put(K_TERMS,      "T\u00e9rminos:      ");
        es.put(K_YES,        "S\u00ed");
        es.put(K_NO,         "No");
        es.put(K_ACCEPTED,   "Aceptados");
        es.put(K_STATS,      "ESTAD\u00cdSTICAS");
        es.put(K_DEVICES,    "Dispositivos:  ");
        es.put(K_POINTS,     "Puntos BACnet: ");
        es.put(K_ALARMS_CNT, "Alarmes:       ");
        es.put(K_DEVICES_SEC,"DISPOSITIVOS CONFIGURADOS");
        es.put(K_IP,         "IP: ");
        es.put(K_PORT,       "  Puerto: ");
        es.put(K_INSTANCE,   "  Instancia: ");
        es.put(K_POINTS_CNT, "      Puntos: ");
        es.put(K_VALUE,      " val: ");
        es.put(K_ALARMS_SEC, "HISTORIAL DE ALARMAS");
        es.put(K_LAST_N,     "\u00faltimas ");
        es.put(K_VAL,        " | val: ");
        es.put(K_RESOLVED,   " [resuelto]");
        es.put(K_ACTIVE,     " [activo]");
        es.put(K_TRUSTED_SEC,"DISPOSITIVOS DE CONFIANZA");
        es.put(K_LAST_USED,  "    \u00daltimo uso: ");
        es.put(K_FOOTER_OP,  "Responsable: Example Operator | office@operator.example");
        es.put(K_FOOTER_GDPR,"RGPD Art. 20 - Derecho a la portabilidad de datos");
        PDF_TRANSLATIONS.put("es", es);

        // Italian
        Map<String, String> it = new HashMap<>();
        it.put(K_TITLE,      "BMSync HUB - Esportazione dati personali ");
        it.put(K_GENERATED,  "Generato il: ");
        it.put(K_PROFILE,    "PROFILO");
        it.put(K_USERNAME,   "Utente:        ");
        it.put(K_EMAIL,      "Email:         ");
        it.put(K_PHONE,      "Telefono:      ");
        it.put(K_LANGUAGE,   "Lingua:        ");
        it.put(K_2FA,        "2FA attivo:    ");
        it.put(K_TERMS,      "Termini:       ");
        it.put(K_YES,        "S\u00ec");
        it.put(K_NO,         "No");
        it.put(K_ACCEPTED,   "Accettati");
        it.put(K_STATS,      "STATISTICHE");
        it.put(K_DEVICES,    "Dispositivi:   ");
        it.put(K_POINTS,     "Punti BACnet:  ");
        it.put(K_ALARMS_CNT, "Allarmi:       ");
        it.put(K_DEVICES_SEC,"DISPOSITIVI CONFIGURATI");
        it.put(K_IP,         "IP: ");
        it.put(K_PORT,       "  Porta: ");
        it.put(K_INSTANCE,   "  Istanza: ");
        it.put(K_POINTS_CNT, "      Punti: ");
        it.put(K_VALUE,      " val: ");
        it.put(K_ALARMS_SEC, "CRONOLOGIA ALLARMI");
        it.put(K_LAST_N,     "ultimi ");
        it.put(K_VAL,        " | val: ");
        it.put(K_RESOLVED,   " [risolto]");
        it.put(K_ACTIVE,     " [attivo]");
        it.put(K_TRUSTED_SEC,"DISPOSITIVI AFFIDABILI");
        it.put(K_LAST_USED,  "    Ultimo utilizzo: ");
        it.put(K_FOOTER_OP,  "Titolare: Example Operator | office@operator.example");
        it.put(K_FOOTER_GDPR,"GDPR Art. 20 - Diritto alla portabilit\u00e0 dei dati");
        PDF_TRANSLATIONS.put("it", it);

        // Russian
        Map<String, String> ru = new HashMap<>();
        // Strings are written as Unicode escapes; the gray-footer check in buildPdfFromJson
        // compares against the same escaped leading word used in this map's operator footer.
        ru.put(K_TITLE,      "BMSync HUB - \u042d\u043a\u0441\u043f\u043e\u0440\u0442 \u043b\u0438\u0447\u043d\u044b\u0445 \u0434\u0430\u043d\u043d\u044b\u0445 ");
        ru.put(K_GENERATED,  "\u0421\u043e\u0437\u0434\u0430\u043d\u043e: ");
        ru.put(K_PROFILE,    "\u041f\u0420\u041e\u0424\u0418\u041b\u042c");
        ru.put(K_USERNAME,   "\u041f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044c:  ");
        ru.put(K_EMAIL,      "\u042d\u043b. \u043f\u043e\u0447\u0442\u0430:     ");
        ru.put(K_PHONE,      "\u0422\u0435\u043b\u0435\u0444\u043e\u043d:       ");
        ru.put(K_LANGUAGE,   "\u042f\u0437\u044b\u043a:          ");
        ru.put(K_2FA,        "2FA \u0432\u043a\u043b\u044e\u0447\u0451\u043d:   ");
        ru.put(K_TERMS,      "\u0423\u0441\u043b\u043e\u0432\u0438\u044f:       ");
        ru.put(K_YES,        "\u0414\u0430");
        ru.put(K_NO,         "\u041d\u0435\u0442");
        ru.put(K_ACCEPTED,   "\u041f\u0440\u0438\u043d\u044f\u0442\u044b");
        ru.put(K_STATS,      "\u0421\u0422\u0410\u0422\u0418\u0421\u0422\u0418\u041a\u0410");
        ru.put(K_DEVICES,    "\u0423\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430:    ");
        ru.put(K_POINTS,     "\u0422\u043e\u0447\u043a\u0438 BACnet:  ");
        ru.put(K_ALARMS_CNT, "\u0422\u0440\u0435\u0432\u043e\u0433\u0438:       ");
        ru.put(K_DEVICES_SEC,"\u041d\u0410\u0421\u0422\u0420\u041e\u0415\u041d\u041d\u042b\u0415 \u0423\u0421\u0422\u0420\u041e\u0419\u0421\u0422\u0412\u0410");
        ru.put(K_IP,         "IP: ");
        ru.put(K_PORT,       "  \u041f\u043e\u0440\u0442: ");
        ru.put(K_INSTANCE,   "  \u042d\u043a\u0437\u0435\u043c\u043f\u043b\u044f\u0440: ");
        ru.put(K_POINTS_CNT, "      \u0422\u043e\u0447\u0435\u043a: ");
        ru.put(K_VALUE,      " \u0437\u043d\u0430\u0447: ");
        ru.put(K_ALARMS_SEC, "\u0418\u0421\u0422\u041e\u0420\u0418\u042f \u0422\u0420\u0415\u0412\u041e\u0413");
        ru.put(K_LAST_N,     "\u043f\u043e\u0441\u043b\u0435\u0434\u043d\u0438\u0435 ");
        ru.put(K_VAL,        " | \u0437\u043d\u0430\u0447: ");
        ru.put(K_RESOLVED,   " [\u0443\u0441\u0442\u0440\u0430\u043d\u0435\u043d\u043e]");
        ru.put(K_ACTIVE,     " [\u0430\u043a\u0442\u0438\u0432\u043d\u043e]");
        ru.put(K_TRUSTED_SEC,"\u0414\u041e\u0412\u0415\u0420\u0415\u041d\u041d\u042b\u0415 \u0423\u0421\u0422\u0420\u041e\u0419\u0421\u0422\u0412\u0410");
        ru.put(K_LAST_USED,  "    \u041f\u043e\u0441\u043b\u0435\u0434\u043d\u0435\u0435 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u0435: ");
        ru.put(K_FOOTER_OP,  "\u041e\u043f\u0435\u0440\u0430\u0442\u043e\u0440: Example Operator | office@operator.example");
        ru.put(K_FOOTER_GDPR,"GDPR \u0421\u0442. 20 - \u041f\u0440\u0430\u0432\u043e \u043d\u0430 \u043f\u0435\u0440\u0435\u043d\u043e\u0441\u0438\u043c\u043e\u0441\u0442\u044c \u0434\u0430\u043d\u043d\u044b\u0445");
        PDF_TRANSLATIONS.put("ru", ru);
    }

    /**
     * Resolves a PDF label in three steps: the currentLang map, then the Romanian map when the
     * language is unknown or lacks the key, then the key itself. For example, currentLang "pt" has
     * no map, so t(K_STATS) returns "STATISTICI"; an unknown key such as "foo" comes back as
     * "foo", so the PDF never receives null.
     */
    private String t(String key) {
        Map<String, String> lang = PDF_TRANSLATIONS.get(currentLang);
        if (lang == null) lang = PDF_TRANSLATIONS.get("ro");
        String value = (lang != null) ? lang.get(key) : null;
        if (value == null) {
            Map<String, String> ro = PDF_TRANSLATIONS.get("ro");
            value = (ro != null) ? ro.get(key) : null;
        }
        return value != null ? value : key;
    }

    /**
     * Wires the screen: secures the window, resolves the backend URL and token, fills the views
     * from preferences, then attaches listeners. initViews must run before loadUserData and the
     * listener setup, because both dereference the view fields it assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window contents out of screenshots, screen recordings and the
        // recent-apps thumbnail.
        getWindow().setFlags(
                android.view.WindowManager.LayoutParams.FLAG_SECURE,
                android.view.WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_user_profile);

        // Every request in this activity goes through this one client.
        client = ApiClient.getClient(this);

        SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        String savedUrl = prefs.getString("backend_base_url", "");
        // An unset backend_base_url falls back to a hard-coded host, so baseApiUrl is never just
        // "/api".
        if (savedUrl.isEmpty()) {
            savedUrl = "https://203.0.113.10";
        }
        baseApiUrl = savedUrl + "/api";
        // Kept for the lifetime of the activity; onResume queries SecureTokenManager directly for
        // its logged-out check instead of reading this field.
        jwtToken   = SecureTokenManager.getToken(this);

        // Limba selectata (ex: "de", "fr")
        currentLang = prefs.getString("selected_language", "ro");

        // Must come before loadUserData and the listeners below, which use the fields that
        // initViews assigns.
        initViews();
        loadUserData(prefs);

        btnBack.setOnClickListener(v -> finish());
        btnSave.setOnClickListener(v -> checkChanges());

        // Password changes reuse PasswordRecoveryActivity and pass source=profile as an extra.
        btnChangePass.setOnClickListener(v -> {
            Intent i = new Intent(UserProfileActivity.this, PasswordRecoveryActivity.class);
            i.putExtra("source", "profile");
            startActivity(i);
        });

        // Only these two buttons are null-checked; btnBack, btnSave and btnChangePass are
        // dereferenced directly and must exist in the layout.
        if (btnDeleteAccount != null) {
            btnDeleteAccount.setOnClickListener(v -> showDeleteConfirmation());
        }

        if (btnExportData != null) {
            btnExportData.setOnClickListener(v -> showExportConfirmation());
        }

        // The biometric and PIN rows are set up here and re-synced in onResume, so state changed
        // elsewhere shows when the user returns.
        setupBiometricRow();
        setupPinSection();

        // --- SUBSCRIPTION CARD: populate from SharedPreferences (refreshed from server in onResume) ---
        setupSubscriptionCard(prefs);

        // The receiver clears the whole task before opening login, so back navigation cannot reach
        // this screen again; it fires only while registered, between onResume and onPause.
        forceLogoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent loginIntent = new Intent(UserProfileActivity.this, LoginActivity.class);

                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginIntent);
                finish();
            }
        };
    }

    /**
     * Runs on every return to the screen. It sends the user to login when no token is stored;
     * otherwise it reloads language and user data, re-syncs biometric and PIN state, registers the
     * logout receiver and refreshes the subscription card from the server.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // With no stored token the user goes to LoginActivity and finishAffinity closes the
        // activities in this task; the early return skips every later step, including registering
        // the receiver.
        if (SecureTokenManager.getToken(this) == null) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
            finishAffinity();
            return;
        }

        // CITIRE LIMBA
        SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        currentLang = prefs.getString("selected_language", "ro");
        // Reloading also discards unsaved edits in the three fields, because loadUserData
        // overwrites them with the stored values.
        loadUserData(prefs);

        // Re-citeste state-ul biometric la fiecare onResume, in caz ca s-a schimbat
        // intre timp din alta parte a aplicatiei.
        setupBiometricRow();

        // Re-sincronizeaza state-ul butoanelor PIN (Set/Change PIN + Remove PIN)
        // la fiecare revenire in activity.
        refreshPinButtons();

        // Registered here and unregistered in onPause, so the receiver reacts only while the
        // screen is in the foreground; exceptions are logged and ignored.
        try {
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(forceLogoutReceiver, new IntentFilter("com.example.aplicatie.FORCE_LOGOUT"));
        } catch (Exception e) { e.printStackTrace(); }

        // Fires the profile request; its response rewrites the cached subscription values and
        // redraws the card.
        refreshSubscriptionCard();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors the registration in onResume; a failure is logged and ignored.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(forceLogoutReceiver);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Binds all view fields. Username, email and phone come from three instances of the same field
     * layout, so their label, icon and input are looked up inside each container rather than on
     * the activity.
     */
    private void initViews() {
        btnBack = findViewById(R.id.btnBack);
        tvAvatar = findViewById(R.id.tvAvatar);
        tvFullNameDisplay = findViewById(R.id.tvFullNameDisplay);
        tvEmailDisplay = findViewById(R.id.tvEmailDisplay);
        tvErrorBanner = findViewById(R.id.tvErrorBanner);
        tvSuccessBanner = findViewById(R.id.tvSuccessBanner);

        View layoutUser = findViewById(R.id.layoutUserField);
        View layoutEmail = findViewById(R.id.layoutEmailField);
        View layoutPhone = findViewById(R.id.layoutPhoneField);

        setupField(layoutUser, getString(R.string.hint_username), R.drawable.ic_person);
        setupField(layoutEmail, getString(R.string.hint_email), R.drawable.ic_email);
        setupField(layoutPhone, getString(R.string.hint_phone), R.drawable.ic_phone);

        edtUsername = layoutUser.findViewById(R.id.fieldInput);
        edtEmail = layoutEmail.findViewById(R.id.fieldInput);
        edtPhone = layoutPhone.findViewById(R.id.fieldInput);
        // Only the phone input changes its input type; the other two keep whatever the shared
        // field layout declares.
        edtPhone.setInputType(InputType.TYPE_CLASS_PHONE);

        btnSave = findViewById(R.id.btnSave);
        btnChangePass = findViewById(R.id.btnChangePassword);
        btnDeleteAccount = findViewById(R.id.btnDeleteAccount);
        btnExportData = findViewById(R.id.btnExportData);

        // BIOMETRIC
        layoutBiometric = findViewById(R.id.layoutBiometric);
        switchBiometric = findViewById(R.id.switchBiometric);
        progressBiometric = findViewById(R.id.progressBiometric);

        // PIN
        layoutPin = findViewById(R.id.layoutPin);
        btnSetPin = findViewById(R.id.btnSetPin);
        btnRemovePin = findViewById(R.id.btnRemovePin);

        // SUBSCRIPTION CARD
        subscriptionCard = findViewById(R.id.subscriptionCard);
    }

    /**
     * Sets an upper-cased label and an icon on one included container; the container must contain
     * fieldLabel and fieldIcon, or this throws a NullPointerException.
     */
    private void setupField(View layout, String label, int iconRes) {
        TextView labelView = layout.findViewById(R.id.fieldLabel);
        labelView.setText(label.toUpperCase());
        ImageView icon = layout.findViewById(R.id.fieldIcon);
        icon.setImageResource(iconRes);
    }

    /**
     * Copies the cached profile into the editable fields and the header and resets the original*
     * baselines. Missing keys default to "User" for the name and to empty strings for email and
     * phone.
     */
    private void loadUserData(SharedPreferences prefs) {
        originalUser = prefs.getString("username", "User");
        originalEmail = prefs.getString("user_email", "");
        originalPhone = prefs.getString("user_phone", "");

        edtUsername.setText(originalUser);
        tvFullNameDisplay.setText(originalUser);
        edtEmail.setText(originalEmail);
        tvEmailDisplay.setText(originalEmail);
        edtPhone.setText(originalPhone);

        // The avatar shows the first character upper-cased, e.g. "admin" gives "A"; an empty
        // stored username leaves the previous avatar text unchanged.
        if(!originalUser.isEmpty()) {
            tvAvatar.setText(originalUser.substring(0, 1).toUpperCase());
        }
    }

    // =========================================================================
    // BIOMETRIC ROW
    // Row-ul e intotdeauna vizibil; toggle-ul reflecta flag-ul local
    // din BiometricHelper.isBiometricEnabled.
    // =========================================================================

    private void setupBiometricRow() {
        // Can be called repeatedly: the listener is detached before the programmatic setChecked
        // and reattached after it, and the isPressed check in the new listener ignores any change
        // not caused by a touch.
        if (layoutBiometric == null || switchBiometric == null) return;

        // Row-ul e intotdeauna vizibil.
        layoutBiometric.setVisibility(View.VISIBLE);

        // Sync toggle cu flag-ul local.
        switchBiometric.setOnCheckedChangeListener(null);
        // Reflects only the local flag from BiometricHelper; no server request happens here.
        switchBiometric.setChecked(BiometricHelper.isBiometricEnabled(this));

        // Listener: doar daca userul a atins efectiv toggle-ul (isPressed) — ignora
        // schimbarile programatice de state din sync-ul de mai sus.
        switchBiometric.setOnCheckedChangeListener((btn, isChecked) -> {
            if (!btn.isPressed()) return;
            onBiometricToggled(isChecked);
        });
    }

    /**
     * Pushes the new biometric state to the backend through BiometricHelper and brings the switch
     * in line with the result. Without a token it shows an error and flips the switch back.
     * Otherwise it locks the switch and shows the spinner until the callback, then shows a success
     * toast or reverts the switch on failure.
     */
    private void onBiometricToggled(boolean enable) {
        if (jwtToken == null || jwtToken.isEmpty()) {
            showError(getString(R.string.biometric_toggle_fail));
            // Revert toggle-ul vizual fara sa retrigge listener-ul.
            switchBiometric.setOnCheckedChangeListener(null);
            switchBiometric.setChecked(!enable);
            switchBiometric.setOnCheckedChangeListener((btn, isChecked) -> {
                if (!btn.isPressed()) return;
                onBiometricToggled(isChecked);
            });
            return;
        }

        // Lock switch + arata spinner pe durata request-ului.
        switchBiometric.setEnabled(false);
        // The switch is disabled before the request starts, so a second tap cannot launch a
        // parallel request.
        if (progressBiometric != null) progressBiometric.setVisibility(View.VISIBLE);

        // Reads the root URL without the "/api" suffix that baseApiUrl carries, with the
        // hard-coded host as default; the helper receives the root.
        String savedUrl = getSharedPreferences("APP_PREFS", MODE_PRIVATE)
                .getString("backend_base_url", "https://203.0.113.10");

        // The callback updates views directly, so it depends on BiometricHelper delivering it on
        // the main thread.
        BiometricHelper.enableBiometricOnBackend(this, savedUrl, jwtToken, enable, success -> {
            switchBiometric.setEnabled(true);
            if (progressBiometric != null) progressBiometric.setVisibility(View.GONE);

            if (success) {
                String toast = enable
                        ? getString(R.string.biometric_enabled_toast)
                        : getString(R.string.biometric_disabled_toast);
                Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
            } else {
                // Backend nu a confirmat — revert toggle la starea anterioara.
                switchBiometric.setOnCheckedChangeListener(null);
                switchBiometric.setChecked(!enable);
                switchBiometric.setOnCheckedChangeListener((btn, isChecked) -> {
                    if (!btn.isPressed()) return;
                    onBiometricToggled(isChecked);
                });
                Toast.makeText(this, getString(R.string.biometric_toggle_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Validates the form and picks the save path. Changing only the phone, e.g. "0700" to "0711",
     * goes to updateProfileDirect. Any change of email takes the verification path, even when the
     * username changed too. Leaving all three equal to the baselines shows msg_no_changes.
     */
    private void checkChanges() {
        // Both banners are cleared first, so a stale message never stays next to a new result.
        tvErrorBanner.setVisibility(View.GONE);
        tvSuccessBanner.setVisibility(View.GONE);

        String newUser = edtUsername.getText().toString().trim();
        String newEmail = edtEmail.getText().toString().trim();
        String newPhone = edtPhone.getText().toString().trim();

        // An empty username is rejected before any network call; empty email or phone values are
        // not rejected here.
        if (newUser.isEmpty()) {
            showError(getString(R.string.error_name_empty));
            return;
        }

        // Nimic modificat (nume, email, telefon)
        if (newUser.equals(originalUser) && newEmail.equals(originalEmail) && newPhone.equals(originalPhone)) {
            showError(getString(R.string.msg_no_changes));
            return;
        }

        if (!newEmail.equals(originalEmail)) {
            sendEmailVerificationCode(newEmail, newUser, newPhone);
        } else {
            updateProfileDirect(newUser, newPhone);
        }
    }

    /**
     * Asks the backend to mail a validation code to the new address. On success it opens
     * EmailVerificationActivity with the old and new email and the new phone as extras. The save
     * button stays disabled, with the verifying label, until resetButton runs in either outcome.
     */
    private void sendEmailVerificationCode(String newEmail, String newUser, String newPhone) {
        btnSave.setEnabled(false);
        btnSave.setText(getString(R.string.status_verifying));

        // Trimitem si limba userului (currentLang) ca emailul sa ajunga in aceeasi limba.
        JSONObject json = new JSONObject();
        // A failure to build the JSON is only logged; the request is still sent with whatever
        // fields were added.
        try { json.put("email", newEmail); json.put("language", currentLang); } catch (Exception e) { e.printStackTrace(); }

        RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json"));
        Request req = new Request.Builder()
                .url(baseApiUrl + "/recovery/send-validation-code")
                .header("Authorization", "Bearer " + jwtToken)
                .post(body)
                .build();

        // Both callbacks run on an OkHttp worker thread; they return early once the activity is
        // finishing or destroyed, and every view change goes through runOnUiThread.
        client.newCall(req).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(() -> { showError(getString(R.string.error_network)); resetButton(); });
            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                // The try/finally closes the response on every path, including the early return.
                try {
                    if (isFinishing() || isDestroyed()) return;
                    boolean success = response.isSuccessful();

                    // Citim mesajul raw de la backend.
                    String rawMsg = "";
                    // The body is read once into a JSONObject; success responses carry "message"
                    // and failures carry "error". A missing or non-JSON body leaves rawMsg empty,
                    // which translateResponse turns into the fallback.
                    if (response.body() != null) try {
                        JSONObject r = new JSONObject(response.body().string());
                        rawMsg = r.optString(success ? "message" : "error");
                    } catch (Exception e) {}

                    // Traducere locala a mesajelor cunoscute, altfel fallback
                    String msgForErrorPath = translateResponse(rawMsg, getString(R.string.error_email_unavailable));

                    if (success) {
                        runOnUiThread(() -> {
                            resetButton();
                            Intent i = new Intent(UserProfileActivity.this, EmailVerificationActivity.class);

                            i.putExtra("source", "profile");
                            i.putExtra("old_email", originalEmail);
                            i.putExtra("new_email", newEmail);
                            i.putExtra("new_phone", newPhone); // trimitem telefonul nou

                            // Marks that this call has already requested the validation code.
                            i.putExtra("code_already_sent", true);
                            // A changed username is saved at once through updateProfileDirect, but
                            // with originalPhone: the new phone is passed only as an extra to the
                            // verification screen.
                            if (!newUser.equals(originalUser)) {
                                updateProfileDirect(newUser, originalPhone);
                            }
                            startActivity(i);
                        });
                    } else {
                        // On failure the email_unavailable text is shown, unless the backend
                        // message is one that translateResponse recognizes.
                        runOnUiThread(() -> { showError(msgForErrorPath); resetButton(); });
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Sends username and phone to update-profile with PUT; the email is never part of this
     * payload. On success it writes both values to APP_PREFS from the callback thread. Then, on
     * the main thread, it advances the baselines, refreshes the header name and avatar, and shows
     * the success banner.
     */
    private void updateProfileDirect(String newUser, String newPhone) {
        // Only the button's enabled state changes here; the verifying label is set on the email
        // path, and resetButton restores the normal label afterwards.
        btnSave.setEnabled(false);
        JSONObject json = new JSONObject();
        try {
            json.put("username", newUser);
            json.put("phone", newPhone); // Adaugam noul telefon in payload-ul catre backend
        } catch (Exception e) { e.printStackTrace(); }

        RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json"));
        Request req = new Request.Builder()
                .url(baseApiUrl + "/auth/update-profile")
                .header("Authorization", "Bearer " + jwtToken)
                .put(body)
                .build();

        client.newCall(req).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(() -> { showError(getString(R.string.error_network)); resetButton(); });
            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (isFinishing() || isDestroyed()) return;
                    boolean success = response.isSuccessful();

                    // Citim mesajul raw de la backend.
                    String rawMsg = "";
                    if (response.body() != null) try {
                        JSONObject r = new JSONObject(response.body().string());
                        rawMsg = r.optString(success ? "message" : "error");
                    } catch (Exception e) {}

                    // Traducere locala a mesajelor cunoscute, altfel fallback
                    String msgForErrorPath = translateResponse(rawMsg, getString(R.string.error_username_taken));

                    if (success) {
                        // Actualizam local in instant
                        SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
                        // Preferences are written before the UI update, so an onResume that runs
                        // in between already reloads the new values.
                        prefs.edit().putString("username", newUser).putString("user_phone", newPhone).apply();

                        runOnUiThread(() -> {
                            // Baselines move only after the server accepts the change, so saving
                            // again without edits reports no changes.
                            originalUser = newUser;
                            originalPhone = newPhone;
                            tvFullNameDisplay.setText(newUser);
                            if (!newUser.isEmpty()) {
                                tvAvatar.setText(newUser.substring(0, 1).toUpperCase());
                            }

                            showSuccess(getString(R.string.msg_profile_updated));
                            resetButton();
                        });
                    } else {
                        // Unrecognized backend errors on this path fall back to
                        // error_username_taken.
                        runOnUiThread(() -> { showError(msgForErrorPath); resetButton(); });
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Called on every outcome of both save requests to unlock the button and restore its label.
     */
    private void resetButton() {
        btnSave.setEnabled(true);
        btnSave.setText(getString(R.string.btn_save_changes));
    }

    // =========================================================================
    // PIN SECTION — toggle Set PIN / Remove PIN buttons
    // =========================================================================

    private void setupPinSection() {
        // Forces the PIN row visible, then syncs the buttons to PinHelper's state.
        if (layoutPin == null) return;
        layoutPin.setVisibility(View.VISIBLE);
        refreshPinButtons();
    }

    /**
     * Labels the main button Change PIN or Set PIN from PinHelper.isPinEnabled, and shows Remove
     * only while a PIN is on. Each call replaces the previous listeners instead of stacking them,
     * so calls from onResume, onActivityResult and the removal callback can repeat.
     */
    private void refreshPinButtons() {
        if (btnSetPin == null) return;
        boolean pinOn = PinHelper.isPinEnabled(this);
        btnSetPin.setText(getString(pinOn ? R.string.pin_change_btn : R.string.pin_set_btn));

        if (btnRemovePin != null) {
            btnRemovePin.setVisibility(pinOn ? View.VISIBLE : View.GONE);
        }

        // "Set PIN" / "Change PIN" — opens AppLockActivity in setup mode
        btnSetPin.setOnClickListener(v -> {
            Intent i = new Intent(this, AppLockActivity.class);
            i.putExtra("mode", "setup");
            // Request code 200 is the value onActivityResult checks to detect a completed setup.
            startActivityForResult(i, 200);
        });

        // "Remove PIN" — confirmation dialog, then PinHelper.removePin
        if (btnRemovePin != null) {
            btnRemovePin.setOnClickListener(v ->
                new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.pin_remove_btn))
                    .setMessage(getString(R.string.pin_remove_confirm_msg))
                    .setPositiveButton(getString(R.string.btn_yes), (d, w) -> {
                        // PinHelper receives the stored root URL, not baseApiUrl.
                        String backendBase = getSharedPreferences("APP_PREFS", MODE_PRIVATE)
                                .getString("backend_base_url", "https://203.0.113.10");
                        PinHelper.removePin(this, jwtToken, backendBase, new PinHelper.PinCallback() {
                            // The success path shows a toast and re-runs refreshPinButtons, which
                            // hides Remove once PinHelper reports the PIN off.
                            @Override public void onSuccess() {
                                Toast.makeText(UserProfileActivity.this,
                                        getString(R.string.pin_disabled_toast),
                                        Toast.LENGTH_SHORT).show();
                                refreshPinButtons();
                            }
                            @Override public void onFailure(String message) {
                                // Failure messages from PinHelper are shown as given, without
                                // passing through translateResponse.
                                Toast.makeText(UserProfileActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    })
                    .setNegativeButton(getString(R.string.btn_cancel), null)
                    .show()
            );
        }
    }

    // AppLockActivity in setup mode s-a terminat cu succes: PIN-ul e activ.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 200 is handled; a cancelled setup leaves PIN and
        // biometric state untouched.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == RESULT_OK) {
            Toast.makeText(this, getString(R.string.pin_enabled_toast),
                    Toast.LENGTH_SHORT).show();
            // Cascade: biometric must be OFF cand PIN devine activ.
            if (BiometricHelper.isBiometricEnabled(this)) {
                // Keeps PIN and biometric exclusive: when the local biometric flag is on, the
                // backend is asked to disable it. Only a failed request clears the local flag
                // here. The switch is unchecked at once in either case, without triggering its
                // listener.
                String backendBase = getSharedPreferences("APP_PREFS", MODE_PRIVATE)
                        .getString("backend_base_url", "https://203.0.113.10");
                BiometricHelper.enableBiometricOnBackend(this, backendBase, jwtToken, false, success -> {
                    if (!success) BiometricHelper.setBiometricEnabled(this, false);
                });
                // Update switch visually fara event loop
                if (switchBiometric != null) {
                    switchBiometric.setOnCheckedChangeListener(null);
                    switchBiometric.setChecked(false);
                    switchBiometric.setOnCheckedChangeListener((btn, isChecked) -> {
                        if (!btn.isPressed()) return;
                        onBiometricToggled(isChecked);
                    });
                }
            }
            // Runs after the biometric cascade, so the buttons now offer Change PIN and Remove.
            refreshPinButtons();
        }
    }


    /**
     * Confirming does not call the backend; it only composes an email through sendDeletionEmail.
     */
    private void showDeleteConfirmation() {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.delete_account_dialog_title))
                .setMessage(getString(R.string.delete_account_dialog_msg))
                .setPositiveButton(getString(R.string.btn_send_request), (d, w) -> sendDeletionEmail())
                .setNegativeButton(getString(R.string.btn_cancel), null)
                .show();
    }

    /**
     * Builds a mailto URI with a URI-encoded subject and body from string resources filled with
     * the current email and username, using placeholders when either is empty. ACTION_SENDTO with
     * a mailto scheme targets email apps; when none is installed, startActivity throws and the
     * catch shows a toast.
     */
    private void sendDeletionEmail() {
        String userEmail = (originalEmail != null && !originalEmail.isEmpty()) ? originalEmail : "unknown@email.com";
        String userName = (originalUser != null && !originalUser.isEmpty()) ? originalUser : "Client";
        String subject = getString(R.string.email_subject_delete, userEmail);
        String body = getString(R.string.email_body_delete, userEmail, userName);
        try {
            String uriString = "mailto:office@operator.example" + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body);
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse(uriString));
            startActivity(emailIntent);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.email_app_not_found), Toast.LENGTH_LONG).show();
        }
    }

    // --- MODULUL GDPR: DESCARCARE PDF - Art. 20 GDPR ---

    private void showExportConfirmation() {
        // Confirming starts the whole export through downloadMyData; cancelling does nothing.
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.export_data_dialog_title))
                .setMessage(getString(R.string.export_data_dialog_msg))
                .setPositiveButton(getString(R.string.export_data_btn_confirm), (d, w) -> downloadMyData())
                .setNegativeButton(getString(R.string.btn_cancel), null)
                .show();
    }

    /**
     * Runs the export in stages: fetch the JSON from export-my-data, parse it and draw the PDF on
     * a new thread, then save it, asking for storage permission first on devices below Android 10.
     * The export button stays disabled until resetExportButton runs on the save path or in one of
     * the error branches.
     */
    private void downloadMyData() {
        // Without a token the request is not sent and the network error message is shown.
        if (jwtToken == null || jwtToken.isEmpty()) {
            showError(getString(R.string.error_network));
            return;
        }

        btnExportData.setEnabled(false);
        btnExportData.setText(getString(R.string.export_data_loading));

        // Nume de fisier sigur: orice caracter in afara de litere, cifre, '_' si '-' devine '_'
        String safeUser = (originalUser != null && !originalUser.isEmpty())
                ? originalUser.replaceAll("[^a-zA-Z0-9_\\-]", "_") : "user";
        // For example, username "site.admin 2" becomes "site_admin_2", giving a file name that
        // ends in "_site_admin_2.pdf"; an empty name uses "user". The name is kept in a field
        // because the permission flow may need it later.
        pendingExportFileName = "BMSyncHUB_date_" + safeUser + ".pdf";

        Request request = new Request.Builder()
                .url(baseApiUrl + "/auth/export-my-data")
                .header("Authorization", "Bearer " + jwtToken)
                .get()
                .build();

        // Callbacks arrive on an OkHttp worker thread; every view change is posted with
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(() -> { resetExportButton(); showError(getString(R.string.error_network)); });
            }

            // The body is copied into memory and the response closed in finally before any
            // parsing, so the connection is released before the slower PDF work.
            @Override public void onResponse(Call call, Response response) {
                boolean ok = response.isSuccessful();
                byte[] jsonBytes = null;
                try {
                    if (response.body() != null) jsonBytes = response.body().bytes();
                } catch (IOException e) {
                    runOnUiThread(() -> { resetExportButton(); showError(getString(R.string.export_data_error)); });
                    return;
                } finally {
                    response.close();
                }

                // A non-2xx status, a missing body or an empty body all end in the same export
                // error message.
                if (!ok || jsonBytes == null || jsonBytes.length == 0) {
                    runOnUiThread(() -> { resetExportButton(); showError(getString(R.string.export_data_error)); });
                    return;
                }

                final byte[] finalJsonBytes = jsonBytes;
                // Moves JSON parsing and PDF drawing off the OkHttp callback thread; any failure,
                // including malformed JSON, resets the button and shows export_data_error.
                new Thread(() -> {
                    try {
                        JSONObject jsonData = new JSONObject(new String(finalJsonBytes, "UTF-8"));
                        byte[] pdfBytes = buildPdfFromJson(jsonData);
                        // Kept in a field so that onRequestPermissionsResult can save the PDF
                        // after the user answers the permission dialog.
                        pendingExportBytes = pdfBytes;

                        // Android 10+ scrie prin MediaStore fara permisiune; sub Android 10
                        // e nevoie de WRITE_EXTERNAL_STORAGE pentru scrierea directa in Downloads.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            savePdfAndOpen(pdfBytes, pendingExportFileName);
                        } else if (ContextCompat.checkSelfPermission(UserProfileActivity.this,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // The request is posted to the main thread; the save then continues
                            // only in onRequestPermissionsResult, and the button stays disabled
                            // until then.
                            runOnUiThread(() -> ActivityCompat.requestPermissions(
                                    UserProfileActivity.this,
                                    new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    REQUEST_STORAGE_PERMISSION));
                        } else {
                            savePdfAndOpen(pdfBytes, pendingExportFileName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(() -> { resetExportButton(); showError(getString(R.string.export_data_error)); });
                    }
                }).start();
            }
        });
    }

    /**
     * Hold the last built PDF and its name between the permission request and its result; both
     * must be non-null for the deferred save to run.
     */
    private byte[] pendingExportBytes;
    private String pendingExportFileName;

    // Dupa acordarea permisiunii, salvarea ruleaza pe un thread de fundal.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Resumes or abandons a pending export once the user answers the storage permission
        // dialog.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingExportBytes != null && pendingExportFileName != null) {
                    final byte[] bytesToSave = pendingExportBytes;
                    final String nameToSave = pendingExportFileName;
                    // Copies the fields into locals and saves on a new thread, because
                    // savePdfAndOpen writes a file and posts its own UI updates.
                    new Thread(() -> savePdfAndOpen(bytesToSave, nameToSave)).start();
                }
            } else {
                resetExportButton();
                Toast.makeText(this, getString(R.string.export_data_permission_denied), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Turns the export JSON into text lines, then draws them onto A4 pages. A section is added
     * only when its object or non-empty array is present, so a sparse export simply yields fewer
     * sections. The list is built completely before drawing, so pagination is a single pass over
     * it.
     */
    private byte[] buildPdfFromJson(JSONObject data) throws Exception {

        List<String> lines = new ArrayList<>();

        // 1. Header
        String now = new SimpleDateFormat(
                "dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date());
        lines.add(t(K_TITLE));
        // The timestamp is formatted with the device's default locale, not with currentLang.
        lines.add(t(K_GENERATED) + now);
        lines.add("-------------------------------------------");
        lines.add("");

        // 2. SECTIUNEA 1: PROFIL
        JSONObject profile = data.optJSONObject(K_PROFILE);
        if (profile != null) {
            lines.add(t(K_PROFILE));
            // Missing profile fields print "-" instead of being skipped.
            lines.add(t(K_USERNAME) + profile.optString(K_USERNAME, "-"));
            lines.add(t(K_EMAIL)    + profile.optString(K_EMAIL, "-"));
            lines.add(t(K_PHONE)    + profile.optString(K_PHONE, "-"));
            lines.add(t(K_LANGUAGE) + profile.optString(K_LANGUAGE, "-"));
            // Missing boolean flags read as false, so they print the "No" word.
            lines.add(t(K_2FA)     + (profile.optBoolean("two_factor_enabled") ? t(K_YES) : t(K_NO)));
            lines.add(t(K_TERMS)   + (profile.optBoolean("terms_accepted") ? t(K_ACCEPTED) : t(K_NO)));
            lines.add("");
        }

        // 3. SECTIUNEA 2: STATISTICI
        JSONObject stats = data.optJSONObject("statistics");
        if (stats != null) {
            lines.add(t(K_STATS));
            // Missing counters print 0.
            lines.add(t(K_DEVICES)    + stats.optInt("total_devices"));
            lines.add(t(K_POINTS)     + stats.optInt("total_points"));
            lines.add(t(K_ALARMS_CNT) + stats.optInt("total_alarm_records"));
            lines.add("");
        }

        // 4. SECTIUNEA 3: DEVICE-URI
        JSONArray devices = data.optJSONArray(K_DEVICES);
        if (devices != null && devices.length() > 0) {
            lines.add(t(K_DEVICES_SEC));
            for (int i = 0; i < devices.length(); i++) {
                JSONObject dev = devices.getJSONObject(i);
                // Devices are numbered from 1, e.g. the first prints as "  [1] " followed by its
                // name.
                lines.add("  [" + (i + 1) + "] " + dev.optString("device_name", "-"));
                // A missing bacnet_port prints 47808, while a missing device_instance prints 0.
                lines.add("      " + t(K_IP)   + dev.optString("device_ip")
                        + t(K_PORT)   + dev.optInt("bacnet_port", 47808)
                        + t(K_INSTANCE) + dev.optInt("device_instance"));

                JSONArray points = dev.optJSONArray("configured_points");
                if (points != null) {
                    // The count line appears only when configured_points exists; an empty array
                    // prints a count of 0 with no point lines after it.
                    lines.add(t(K_POINTS_CNT) + points.length());
                    for (int j = 0; j < points.length(); j++) {
                        JSONObject p = points.getJSONObject(j);
                        lines.add("        - " + p.optString("name", "-")
                                + " (" + p.optString("room", "-") + ")"
                                + t(K_VALUE) + p.optString("current_value", "-")
                                + " " + p.optString("unit", ""));
                    }
                }
                lines.add("");
            }
        }

        // 5. SECTIUNEA 4: ISTORIC ALARME (maxim 50)
        JSONArray alarms = data.optJSONArray("alarm_history");
        if (alarms != null && alarms.length() > 0) {
            // Only the first 50 entries of alarm_history are printed, in the order the server sent
            // them. With 120 entries the English header reads "(last 50)"; with 7 entries it reads
            // "(last 7)".
            int maxAlarms = Math.min(alarms.length(), 50);
            // The count suffix contains lowercase words in every language map, so this heading
            // fails the all-uppercase test below and is drawn with the normal paint.
            lines.add(t(K_ALARMS_SEC) + " (" + t(K_LAST_N) + maxAlarms + ")");

            for (int i = 0; i < maxAlarms; i++) {
                JSONObject a = alarms.getJSONObject(i);
                // Timestamps are made more readable by replacing "T" with a space and dropping
                // "Z"; fractional seconds or offsets, if present, stay in the text.
                String dt = a.optString("start_time", "-").replace("T", " ").replace("Z", "");
                lines.add("  - " + a.optString("point_name", "-") + " | " + a.optString("room", "-")
                        + t(K_VAL) + a.optString("trigger_value", "-")
                        + " | " + dt
                        + (a.optBoolean("resolved") ? t(K_RESOLVED) : t(K_ACTIVE)));
            }
            lines.add("");
        }

        // 6. SECTIUNEA 5: DEVICE-URI DE INCREDERE
        JSONArray trusted = data.optJSONArray("trusted_devices");
        if (trusted != null && trusted.length() > 0) {
            lines.add(t(K_TRUSTED_SEC));
            for (int i = 0; i < trusted.length(); i++) {
                JSONObject td = trusted.getJSONObject(i);
                lines.add("  - "
                        + td.optString("device_name", "-") + " (" + td.optString("device_type", "-") + ") "
                        + td.optString("location", "-"));
                // last_seen gets the same "T" and "Z" cleanup as the alarm start times.
                lines.add(t(K_LAST_USED) + td.optString("last_seen", "-").replace("T", " ").replace("Z", ""));
            }
            lines.add("");
        }

        // 7. Footer
        lines.add("-------------------------------------------");
        lines.add(t(K_FOOTER_OP));
        lines.add(t(K_FOOTER_GDPR));

        // 8. Randare PDF
        Paint paintBold = new Paint();
        // Three paints: bold dark blue at size 13 for headings, black at 11 for body text, and
        // gray at 10 for separators and footer.
        paintBold.setColor(Color.parseColor("#1F3864"));
        paintBold.setTextSize(13f);
        paintBold.setFakeBoldText(true);

        Paint paintNormal = new Paint();
        paintNormal.setColor(Color.BLACK);
        paintNormal.setTextSize(11f);

        Paint paintGray = new Paint();
        paintGray.setColor(Color.parseColor("#666666"));
        paintGray.setTextSize(10f);

        // Pagini 595 x 842 (A4), margine 40, 18 pe rand
        PdfDocument pdf = new PdfDocument();
        int pageNum = 1;
        PdfDocument.Page page = null;
        Canvas canvas = null;
        // y is the text baseline in PDF points; drawing starts 40 below the top edge of each page.
        int y = 40;

        for (String line : lines) {
            // Pages are opened lazily, so a page starts only when there is a line to draw, and no
            // blank trailing page is produced.
            if (page == null) {
                PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(595, 842, pageNum).create();
                pageNum++;
                page = pdf.startPage(info);
                canvas = page.getCanvas();
                y = 40;
            }

            // Titlurile de sectiune (scrise cu majuscule) ingrosat, separatorul si footer-ul gri
            Paint paint = paintNormal;
            // A heading is a non-empty line that starts with neither a space nor a dash, is longer
            // than three characters after trimming, and equals its own upper-case form. "PROFILE"
            // qualifies; "Email:  x" fails the upper-case test, and "  [1] ..." starts with a
            // space.
            boolean isHeading = !line.isEmpty() && !line.startsWith(" ") && !line.startsWith("-")
                    && line.trim().length() > 3 && line.equals(line.toUpperCase());
            if (isHeading) {
                paint = paintBold;
            } else if (line.startsWith("---") || line.startsWith("Operator") || line.startsWith("Controller")
                    || line.startsWith("Verantwortlich") || line.startsWith("Responsable")
                    || line.startsWith("Titolare")
                    || line.startsWith("\u041e\u043f\u0435\u0440\u0430\u0442\u043e\u0440")
                    || line.startsWith("GDPR") || line.startsWith("DSGVO") || line.startsWith("RGPD")) {
                // Gray applies to the separator rules and to footer lines recognized by their
                // leading word in each language; a new footer translation must begin with one of
                // these prefixes to keep this style.
                paint = paintGray;
            }

            // Every line starts at x = 40 and is drawn as a single run of text, with no wrapping.
            canvas.drawText(line, 40f, y, paint);
            y += 18;

            // After each line y grows by 18, and the page closes once another line would pass 802,
            // the bottom margin of an 842-high page. Starting at 40, the 42nd line is drawn at y =
            // 778; y becomes 796, and 796 + 18 > 802 closes the page, so each page holds 42 lines.
            if (y + 18 > 802) {
                pdf.finishPage(page);
                page = null;
            }
        }
        // Closes the last page when the final line did not already trigger a page break.
        if (page != null) {
            pdf.finishPage(page);
        }

        // The whole document is written to memory and closed before returning; savePdfAndOpen and
        // the pending-export field receive this byte array.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        pdf.writeTo(baos);
        pdf.close();
        return baos.toByteArray();
    }

    // Android 10+: scriere in Downloads prin MediaStore (IS_PENDING); mai vechi: fisier direct + FileProvider.
    private void savePdfAndOpen(byte[] pdfBytes, String fileName) {
        // Writes the PDF to the public Downloads area, then offers to open it. It is called from a
        // background thread, and both outcomes post to the main thread, which resets the export
        // button and shows either the error banner or a dialog naming where the file went.
        final Uri savedUri;
        final String savedLabel;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                // IS_PENDING = 1 keeps the new Downloads entry hidden from other apps until the
                // bytes are written; it is cleared with an update afterwards.
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);

                Uri collection = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                Uri itemUri = getContentResolver().insert(collection, values);
                // A null insert result or null stream becomes an IOException, so both end in the
                // shared catch and the error banner.
                if (itemUri == null) throw new IOException("MediaStore insert failed");

                // try-with-resources closes the stream before IS_PENDING is cleared, so the entry
                // is published only after the write is complete.
                try (OutputStream os = getContentResolver().openOutputStream(itemUri)) {
                    if (os == null) throw new IOException("Cannot open stream");
                    os.write(pdfBytes);
                }

                // Only IS_PENDING is sent in the update, so clear() first removes the name and
                // MIME values.
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                getContentResolver().update(itemUri, values, null, null);

                savedUri = itemUri;
                // Only this label is shown in the success dialog; the URI is what the viewer
                // opens.
                savedLabel = "Downloads/" + fileName;
            } else {
                // Legacy: direct File write to Environment.DIRECTORY_DOWNLOADS
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // Creates the Downloads directory when missing; the write below fails into the
                // catch if the directory still cannot be used.
                if (!dir.exists()) dir.mkdirs();
                // A file with the same name is overwritten, because FileOutputStream truncates an
                // existing file.
                File file = new File(dir, fileName);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(pdfBytes);
                }
                // Notify the media scanner that a new file has been created
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                // A FileProvider content URI is required to hand the file to a viewer. The
                // authority is the package name plus ".provider", and it must match a FileProvider
                // declared in the manifest; otherwise getUriForFile throws and the catch reports
                // an export error.
                savedUri = FileProvider.getUriForFile(this,
                        getPackageName() + ".provider", file);
                savedLabel = file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while saving leaves the export button usable again and shows the generic
            // export error.
            runOnUiThread(() -> { resetExportButton(); showError(getString(R.string.export_data_error)); });
            return;
        }

        // Both final values are set on the success path before this post, so the dialog and its
        // open action see the saved location.
        runOnUiThread(() -> {
            resetExportButton();
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(getString(R.string.export_data_success_title))
                    .setMessage(getString(R.string.export_data_success_msg, savedLabel))
                    .setPositiveButton(getString(R.string.export_data_open_pdf), (d, w) -> {
                        try {
                            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                            pdfIntent.setDataAndType(savedUri, "application/pdf");
                            // Grants the receiving viewer read access to the URI; if no app
                            // handles application/pdf, startActivity throws and a toast is shown
                            // instead.
                            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(pdfIntent);
                        } catch (Exception e) {
                            Toast.makeText(this, getString(R.string.export_data_no_pdf_viewer), Toast.LENGTH_LONG).show();
                        }
                    })
                    .setNegativeButton(getString(R.string.btn_ok), null)
                    .show();
        });
    }

    /**
     * Shared by every export exit path; without it the export button would stay disabled with its
     * loading label.
     */
    private void resetExportButton() {
        btnExportData.setEnabled(true);
        btnExportData.setText(getString(R.string.btn_export_data));
    }

    /**
     * Each banner helper shows its own view and hides the other, so at most one banner is visible.
     */
    private void showError(String msg) { tvErrorBanner.setText(msg); tvErrorBanner.setVisibility(View.VISIBLE); tvSuccessBanner.setVisibility(View.GONE); }
    private void showSuccess(String msg) { tvSuccessBanner.setText(msg); tvSuccessBanner.setVisibility(View.VISIBLE); tvErrorBanner.setVisibility(View.GONE); }

    /**
     * Maps known server messages to localized resources; anything else, including an empty
     * message, returns the caller's fallback. Two spellings of the same message, one written with
     * Unicode escapes, map to one resource. A success message can also pass through here, but
     * callers show the result only on the error path.
     */
    private String translateResponse(String text, String fallback) {
        if (text == null || text.isEmpty()) return fallback;
        switch (text) {
            // Mesaj de SUCCES cunoscut
            case "Profil actualizat": return getString(R.string.msg_profile_updated);

            // Mesaje de EROARE cunoscute - traduse local
            case "Fara modificari":
            case "F\u0103r\u0103 modific\u0103ri": return getString(R.string.msg_no_changes);

            // Both the taken-username and the phone-in-use messages map to error_username_taken.
            case "Nume de utilizator indisponibil.":
            case "Numarul de telefon este deja utilizat.":
            case "Num\u0103rul de telefon este deja utilizat.": return getString(R.string.error_username_taken);

            // Orice alt mesaj primeste textul de fallback
            default: return fallback;
        }
    }

    // =========================================================================
    // SUBSCRIPTION CARD — populate, animate @ 800ms DecelerateInterpolator
    // =========================================================================

    private void setupSubscriptionCard(SharedPreferences prefs) {
        // Renders the card from cached preferences only: header icon, status pill and plan name,
        // then either the admin note or the usage bars and feature chips, and finally the Manage
        // button. It runs in onCreate and again after refreshSubscriptionCard stores fresh data,
        // so every branch sets visibility explicitly in both directions.
        if (subscriptionCard == null) return;

        String status   = prefs.getString("sub_status",   "");
        String planName = prefs.getString("sub_plan_name", "");
        String expiry   = prefs.getString("sub_expiry",   "");
        // Limits and usage default to 0 when the server has never filled them.
        int maxPlc      = prefs.getInt("sub_max_plc",   0);
        int usedPlc     = prefs.getInt("sub_used_plc",  0);
        int maxSeats    = prefs.getInt("sub_max_seats", 0);
        int usedSeats   = prefs.getInt("sub_used_seats",0);

        // SaaS feature flags from profile
        boolean featRealtime      = prefs.getBoolean("feat_realtime",       false);
        boolean featPushAlarms    = prefs.getBoolean("feat_push_alarms",    false);
        boolean featExcelCsv      = prefs.getBoolean("feat_excel_csv",      false);
        boolean featDataExport    = prefs.getBoolean("feat_data_export",    false);
        boolean featTrends        = prefs.getBoolean("feat_trends",         false);
        boolean featAlarmReports  = prefs.getBoolean("feat_alarm_reports",  false);
        boolean featCopilot       = prefs.getBoolean("feat_copilot",        false);

        // Fara status si fara plan -> cont de administrator
        boolean isAdmin = status.isEmpty() && planName.isEmpty();

        int colorTeal  = ContextCompat.getColor(this, R.color.ios_teal);
        int colorRed   = Color.parseColor("#D32F2F");
        int colorGray  = Color.parseColor("#6B7280");

        // --- Header ---
        View      subIconBg = subscriptionCard.findViewById(R.id.subIconBg);
        ImageView subIcon   = subscriptionCard.findViewById(R.id.subIcon);
        TextView  tvPlan   = subscriptionCard.findViewById(R.id.tvSubPlanName);
        TextView  tvExpiry = subscriptionCard.findViewById(R.id.tvSubExpiry);
        TextView  tvStatus = subscriptionCard.findViewById(R.id.tvSubStatusPill);

        // Admin accounts get a lock icon, and the admin note replaces the plan text, with expiry
        // and status hidden. subIcon and tvPlan are used without null checks and must exist in the
        // card layout.
        if (isAdmin) {
            subIcon.setImageResource(R.drawable.ic_vpn_lock);
            subIcon.setColorFilter(colorTeal);
            if (subIconBg != null) subIconBg.setBackgroundResource(R.drawable.circle_status_ring_gray);
            tvPlan.setText(getString(R.string.sub_card_admin_note));
            if (tvExpiry != null) tvExpiry.setVisibility(View.GONE);
            if (tvStatus != null) tvStatus.setVisibility(View.GONE);
        } else {
            // Only "active" and "suspended" have their own look; any other value, including an
            // empty status with a non-empty plan, gets the gray info icon and the "none" status
            // text.
            switch (status) {
                case "active":
                    subIcon.setImageResource(R.drawable.ic_check_circle);
                    subIcon.setColorFilter(colorTeal);
                    if (subIconBg != null) subIconBg.setBackgroundResource(R.drawable.circle_status_ring_green);
                    if (tvStatus != null) {
                        tvStatus.setText(getString(R.string.sub_card_status_active));
                        tvStatus.setTextColor(colorTeal);
                        tvStatus.setBackgroundResource(R.drawable.bg_badge_on);
                    }
                    break;
                case "suspended":
                    subIcon.setImageResource(R.drawable.ic_warning);
                    subIcon.setColorFilter(colorRed);
                    if (subIconBg != null) subIconBg.setBackgroundResource(R.drawable.circle_status_ring_red);
                    if (tvStatus != null) {
                        tvStatus.setText(getString(R.string.sub_card_status_suspended));
                        tvStatus.setTextColor(colorRed);
                        tvStatus.setBackgroundResource(R.drawable.bg_badge_red);
                    }
                    break;
                default:
                    subIcon.setImageResource(R.drawable.ic_info);
                    subIcon.setColorFilter(colorGray);
                    if (subIconBg != null) subIconBg.setBackgroundResource(R.drawable.circle_status_ring_gray);
                    if (tvStatus != null) {
                        tvStatus.setText(getString(R.string.sub_card_status_none));
                        tvStatus.setTextColor(colorGray);
                        tvStatus.setBackgroundResource(R.drawable.bg_badge_gray);
                    }
                    break;
            }
            // An empty plan name shows the same "none" text as the status pill.
            tvPlan.setText(planName.isEmpty() ? getString(R.string.sub_card_status_none) : planName);
            if (tvExpiry != null) tvExpiry.setText(formatSubExpiry(expiry));
        }

        // --- Body sections ---
        LinearLayout layoutAdminNote  = subscriptionCard.findViewById(R.id.layoutAdminNote);
        LinearLayout layoutUsageBars  = subscriptionCard.findViewById(R.id.layoutUsageBars);
        LinearLayout layoutFeaturesGrid = subscriptionCard.findViewById(R.id.layoutFeaturesGrid);
        TextView tvFeaturesTitle      = subscriptionCard.findViewById(R.id.tvFeaturesTitle);

        // Admin accounts see only the note; other accounts see usage bars and feature chips, and
        // each view's visibility is reset both ways on every render.
        if (isAdmin) {
            if (layoutAdminNote   != null) layoutAdminNote.setVisibility(View.VISIBLE);
            if (layoutUsageBars   != null) layoutUsageBars.setVisibility(View.GONE);
            if (layoutFeaturesGrid != null) layoutFeaturesGrid.setVisibility(View.GONE);
            if (tvFeaturesTitle   != null) tvFeaturesTitle.setVisibility(View.GONE);
        } else {
            if (layoutAdminNote   != null) layoutAdminNote.setVisibility(View.GONE);
            if (layoutUsageBars   != null) layoutUsageBars.setVisibility(View.VISIBLE);
            if (layoutFeaturesGrid != null) layoutFeaturesGrid.setVisibility(View.VISIBLE);
            if (tvFeaturesTitle   != null) tvFeaturesTitle.setVisibility(View.VISIBLE);

            // --- Usage bars (800ms DecelerateInterpolator) ---
            TextView tvPlcNum   = subscriptionCard.findViewById(R.id.tvPlcNumbers);
            TextView tvSeatsNum = subscriptionCard.findViewById(R.id.tvSeatsNumbers);
            View     viewPlcBar  = subscriptionCard.findViewById(R.id.viewPlcBar);
            View     viewSeatsBar= subscriptionCard.findViewById(R.id.viewSeatsBar);

            // A zero limit gives ratio 0 instead of dividing by zero; e.g. 4 of 5 PLCs gives 0.8,
            // and 0 of 0 gives 0.
            float plcRatio   = (maxPlc   > 0) ? (float) usedPlc   / maxPlc   : 0f;
            float seatsRatio = (maxSeats > 0) ? (float) usedSeats / maxSeats : 0f;

            if (tvPlcNum != null) {
                // Counts are shown raw, so usage above the limit appears as e.g. "6 / 5" and is
                // colored red.
                tvPlcNum.setText(usedPlc + " / " + maxPlc);
                tvPlcNum.setTextColor(subBarColor(plcRatio));
            }
            if (tvSeatsNum != null) {
                tvSeatsNum.setText(usedSeats + " / " + maxSeats);
                tvSeatsNum.setTextColor(subBarColor(seatsRatio));
            }
            if (viewPlcBar != null) {
                // Posting defers the animation until after layout, when the bar's parent has a
                // measured width to scale against.
                subscriptionCard.post(() -> animateSubBar(viewPlcBar, plcRatio));
            }
            if (viewSeatsBar != null) {
                subscriptionCard.post(() -> animateSubBar(viewSeatsBar, seatsRatio));
            }

            // --- Feature chips ---
            applySubChip(R.id.chipRealtime,     R.id.icRealtime,     R.id.tvRealtime,     featRealtime,     colorTeal);
            applySubChip(R.id.chipPushAlarms,   R.id.icPushAlarms,   R.id.tvPushAlarms,   featPushAlarms,   colorTeal);
            applySubChip(R.id.chipExcelCsv,     R.id.icExcelCsv,     R.id.tvExcelCsv,     featExcelCsv,     colorTeal);
            applySubChip(R.id.chipDataExport,   R.id.icDataExport,   R.id.tvDataExport,   featDataExport,   colorTeal);
            applySubChip(R.id.chipTrends,       R.id.icTrends,       R.id.tvTrends,       featTrends,       colorTeal);
            applySubChip(R.id.chipAlarmReports, R.id.icAlarmReports, R.id.tvAlarmReports, featAlarmReports, colorTeal);
            applySubChip(R.id.chipCopilot,      R.id.icCopilot,      R.id.tvCopilot,      featCopilot,      colorTeal);
        }

        // --- "Manage" button -> one-time token from backend + open subscription page ---
        Button btnManage = subscriptionCard.findViewById(R.id.btnManageSubscription);
        // The click opens the web subscription page through openSubPage; setting the listener
        // again on each render replaces the earlier one.
        if (btnManage != null) {
            btnManage.setOnClickListener(v -> openSubPage());
        }
    }

    /**
     * Ratio thresholds: red at or above 1.0, amber at or above 0.8, teal below that. For example
     * 3/5 = 0.6 is teal, 4/5 = 0.8 is amber, and both 5/5 and 6/5 are red.
     */
    private int subBarColor(float ratio) {
        if (ratio >= 1.0f) return Color.parseColor("#D32F2F");
        if (ratio >= 0.8f) return Color.parseColor("#F59E0B");
        return ContextCompat.getColor(this, R.color.ios_teal);
    }

    // Anima latimea barei de la 0 la ratio * latimea parintelui (800ms, DecelerateInterpolator).
    private void animateSubBar(View barView, float ratio) {
        // Set color immediately for correct initial hue
        int color = subBarColor(ratio);
        // Animates one usage bar from zero width up to its share of the parent. A new rounded
        // drawable replaces the bar's background each time, with a 6 dp corner radius converted to
        // pixels by the display density.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        gd.setCornerRadius(6f * getResources().getDisplayMetrics().density);
        barView.setBackground(gd);

        // Parent width is available after post()
        ValueAnimator anim = ValueAnimator.ofInt(0,
                (int)(((View)barView.getParent()).getWidth() * Math.min(ratio, 1.0f)));
        // The target is the parent's width times the ratio capped at 1, so a 300 px track with
        // ratio 0.5 animates to 150 px, and an over-limit ratio of 1.2 stops at 300 px.
        anim.setDuration(800);
        anim.setInterpolator(new DecelerateInterpolator());
        // Each frame writes the animated width into the existing layout params and requests
        // layout; the parent must size the bar by that width for the change to show.
        anim.addUpdateListener(a -> {
            android.view.ViewGroup.LayoutParams lp = barView.getLayoutParams();
            lp.width = (int) a.getAnimatedValue();
            barView.requestLayout();
        });
        anim.start();
    }

    /**
     * Styles one feature chip as on (teal check, dark text) or off (gray cross, gray text); if any
     * of the three views is missing from the card, the chip is skipped without error.
     */
    private void applySubChip(int layoutId, int iconId, int textId,
            boolean enabled, int colorTeal) {
        if (subscriptionCard == null) return;
        LinearLayout chip = subscriptionCard.findViewById(layoutId);
        ImageView    icon = subscriptionCard.findViewById(iconId);
        TextView     text = subscriptionCard.findViewById(textId);
        if (chip == null || icon == null || text == null) return;

        int gray      = Color.parseColor("#9CA3AF");
        int textColor = Color.parseColor("#1C1C1E");

        if (enabled) {
            chip.setBackgroundResource(R.drawable.bg_badge_on);
            icon.setImageResource(R.drawable.ic_check_circle);
            icon.setColorFilter(colorTeal);
            text.setTextColor(textColor);
        } else {
            chip.setBackgroundResource(R.drawable.bg_badge_off);
            icon.setImageResource(R.drawable.ic_close);
            icon.setColorFilter(gray);
            text.setTextColor(gray);
        }
    }

    // ISO "yyyy-MM-dd..." -> "dd.MM.yyyy"
    private String formatSubExpiry(String iso) {
        // Reorders the first ten characters of an ISO date from yyyy-MM-dd to dd.MM.yyyy inside
        // the sub_card_expires text. An empty value gives the no-expiry text. A value without two
        // dashes throws when parts is indexed, and the catch shows the raw string instead.
        if (iso == null || iso.isEmpty()) return getString(R.string.sub_card_no_expiry);
        try {
            String datePart = iso.length() >= 10 ? iso.substring(0, 10) : iso;
            String[] parts = datePart.split("-");
            return getString(R.string.sub_card_expires, parts[2] + "." + parts[1] + "." + parts[0]);
        } catch (Exception e) {
            return getString(R.string.sub_card_expires, iso);
        }
    }

    private void openSubPage() {
        // Runs on a new thread because execute() blocks. It asks generate-ott for a one-time token
        // and opens the subscription web page in a browser, appending the token as ?ott= when the
        // response holds a non-empty one; a failed or empty token response still opens the page
        // without it. Any exception, such as a network error or an unparseable body, is only
        // logged, and then nothing is opened.
        new Thread(() -> {
            try {
                Request req = new Request.Builder()
                        .url(baseApiUrl + "/auth/generate-ott")
                        .header("Authorization", "Bearer " + jwtToken)
                        .post(RequestBody.create(new byte[0], MediaType.parse("application/json")))
                        .build();
                String savedUrl = getSharedPreferences("APP_PREFS", MODE_PRIVATE)
                        .getString("backend_base_url", "https://203.0.113.10");
                // The page URL is built from the stored root URL, not from baseApiUrl.
                String finalUrl = savedUrl + "/contul-meu/abonament";
                // try-with-resources closes the response before the browser is launched.
                try (Response resp = client.newCall(req).execute()) {
                    if (resp.isSuccessful() && resp.body() != null) {
                        JSONObject json = new JSONObject(resp.body().string());
                        String ott = json.optString("ott", "");
                        if (!ott.isEmpty()) finalUrl += "?ott=" + ott;
                    }
                }
                final String destination = finalUrl;
                runOnUiThread(() -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(destination))));
            } catch (Exception e) { e.printStackTrace(); }
        }).start();
    }

    /**
     * Fetches the profile, copies subscription, limits, usage and feature flags into APP_PREFS,
     * then re-renders the card. Network failures are ignored and the cached card stays as it is.
     * Each group is written only when its object is present, so a response without "usage" keeps
     * the previously cached usage counts.
     */
    private void refreshSubscriptionCard() {
        if (jwtToken == null || jwtToken.isEmpty()) return;
        Request req = new Request.Builder()
                .url(baseApiUrl + "/auth/profile")
                .header("Authorization", "Bearer " + jwtToken)
                .get().build();
        client.newCall(req).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {}
            @Override public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx status or empty body changes nothing; the finally block still
                    // closes the response.
                    if (!response.isSuccessful() || response.body() == null) return;
                    JSONObject json = new JSONObject(response.body().string());
                    SharedPreferences.Editor ed = getSharedPreferences("APP_PREFS", MODE_PRIVATE).edit();
                    JSONObject sub = json.optJSONObject("subscription");
                    if (sub != null) {
                        ed.putString("sub_status",    sub.optString("status", ""))
                          .putString("sub_plan_name", sub.optString("plan_name", ""))
                          .putString("sub_expiry",    sub.optString("current_period_end", ""));
                    }
                    JSONObject limits = json.optJSONObject("limits");
                    if (limits != null) {
                        // The server's max_users value is stored as the seat limit shown on the
                        // seats bar.
                        ed.putInt("sub_max_plc",   limits.optInt("max_plc",   0))
                          .putInt("sub_max_seats", limits.optInt("max_users", 0));
                    }
                    JSONObject usage = json.optJSONObject("usage");
                    if (usage != null) {
                        ed.putInt("sub_used_plc",   usage.optInt("plc_count",  0))
                          .putInt("sub_used_seats",  usage.optInt("seats_used", 0));
                    }
                    // SaaS feature flags
                    JSONObject feats = json.optJSONObject("features");
                    if (feats != null) {
                        ed.putBoolean("feat_realtime",       feats.optBoolean("feat_realtime",       false))
                          .putBoolean("feat_push_alarms",    feats.optBoolean("feat_push_alarms",    false))
                          .putBoolean("feat_excel_csv",      feats.optBoolean("feat_excel_csv",      false))
                          .putBoolean("feat_data_export",    feats.optBoolean("feat_data_export",    false))
                          .putBoolean("feat_trends",         feats.optBoolean("feat_trends",         false))
                          .putBoolean("feat_alarm_reports",  feats.optBoolean("feat_alarm_reports",  false))
                          .putBoolean("feat_copilot",        feats.optBoolean("feat_copilot",        false));
                    }
                    // apply() updates the in-memory preferences at once, so the re-render that
                    // reads APP_PREFS right after it sees the new values before the disk write
                    // finishes.
                    ed.apply();
                    // Re-render card with fresh data on main thread
                    runOnUiThread(() -> setupSubscriptionCard(
                            getSharedPreferences("APP_PREFS", MODE_PRIVATE)));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the response on every path, including the early return and parse
                    // failures.
                    response.close();
                }
            }
        });
    }
}
