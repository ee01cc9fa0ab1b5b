/*
 * Works out a server indicator (LED1), a field indicator (LED2) and a banner, keeps them in a
 * singleton's fields, and sends them as one local broadcast. onServerOk checks the device
 * structure for old timestamps and for analog values that stop changing. The two failure methods
 * set LED1 red and LED2 unknown. resendLastStatus sends the stored values again. prevAnalog and
 * frozenSinceMs carry state from one onServerOk call to the next, so freeze detection depends on a
 * series of successive calls.
 */
package com.example.aplicatie;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * StatusManager — LED1 (server) + LED2 (teren) + banner automat.
 */
public class StatusManager {

    /**
     * Receivers register for this action and read each value back with the extra keys below.
     */
    public static final String ACTION_STATUS_CHANGED = "com.example.aplicatie.STATUS_CHANGED";
    public static final String EXTRA_LED1_STATUS    = "led1_status";
    public static final String EXTRA_LED1_MESSAGE   = "led1_message";
    public static final String EXTRA_LED2_STATUS    = "led2_status";
    public static final String EXTRA_LED2_MESSAGE   = "led2_message";
    public static final String EXTRA_BANNER_VISIBLE = "banner_visible";
    public static final String EXTRA_BANNER_MESSAGE = "banner_message";
    public static final String EXTRA_BANNER_LEVEL   = "banner_level";

    /**
     * Stale ages are measured from the oldest device timestamp, and freeze ages from
     * frozenSinceMs.
     */
    private static final long STALE_WARN_MS    = 10L * 60 * 1000;
    private static final long STALE_ERROR_MS   = 20L * 60 * 1000;
    private static final long FREEZE_WARN_MS   = 15L * 60 * 1000;
    private static final long FREEZE_ERROR_MS  = 30L * 60 * 1000;
    /**
     * A poll counts as frozen when fewer than this percent of analog values changed, and only if
     * at least MIN_ANALOG analog devices were seen.
     */
    private static final int  FREEZE_PERCENT   = 15;
    private static final int  MIN_ANALOG       = 3;

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile StatusManager instance;
    private StatusManager() {}

    public static StatusManager getInstance() {
        if (instance == null) {
            synchronized (StatusManager.class) {
                if (instance == null) instance = new StatusManager();
            }
        }
        return instance;
    }

    // ── Valori salvate ──────────────────────────────────────────────────
    private String savedLed1       = "unknown";
    /**
     * These defaults are what resendLastStatus sends before any other call: unknown LEDs, empty
     * messages and a hidden banner at level ok.
     */
    private String savedLed2       = "unknown";
    private String savedMsg1       = "";
    private String savedMsg2       = "";
    private boolean savedBannerVis = false;
    private String savedBannerMsg  = "";
    private String savedBannerLevel = "ok";

    /**
     * NO_DATA means no device had a parsable timestamp; onServerOk shows it the same as GREEN.
     */
    private enum FieldState { GREEN, AMBER_STALE, RED_STALE, AMBER_FROZEN, RED_FROZEN, NO_DATA }

    /**
     * Zero means no freeze is running; it is set to the time of the first frozen poll.
     */
    private long frozenSinceMs = 0L;
    /**
     * Maps each analog key to its value from the previous onServerOk call.
     */
    private final Map<String, String> prevAnalog = new HashMap<>();

    // ── API public ──────────────────────────────────────────────────────

    /** Server OK — tratează LED2 din last_updated + freeze detection. */
    public void onServerOk(Context ctx, JSONArray structure) {
        FieldResult f = analyzeField(structure);
        String led1 = "green";
        String msg1 = ctx.getString(R.string.status_server_ok);

        String led2, msg2, lvl; boolean vis; String banner;
        // staleMinutes is cast to int for the stale banners, while the frozen banners take no
        // argument.
        switch (f.state) {
            case GREEN:
                led2 = "green"; msg2 = ctx.getString(R.string.status_field_ok);
                lvl = "ok"; vis = false; banner = ""; break;
            case AMBER_STALE:
                led2 = "amber"; msg2 = ctx.getString(R.string.status_field_stale_warn);
                lvl = "warn"; vis = true;
                banner = ctx.getString(R.string.status_banner_stale_warn,(int) f.staleMinutes); break;
            case RED_STALE:
                led2 = "red"; msg2 = ctx.getString(R.string.status_field_stale_error);
                lvl = "error"; vis = true;
                banner = ctx.getString(R.string.status_banner_stale_error,(int) f.staleMinutes); break;
            case AMBER_FROZEN:
                led2 = "amber"; msg2 = ctx.getString(R.string.status_field_frozen_warn);
                lvl = "warn"; vis = true;
                banner = ctx.getString(R.string.status_banner_frozen_warn); break;
            case RED_FROZEN:
                led2 = "red"; msg2 = ctx.getString(R.string.status_field_frozen_error);
                lvl = "error"; vis = true;
                banner = ctx.getString(R.string.status_banner_frozen_error); break;
            // Reached only for NO_DATA, which is shown as healthy.
            default:
                led2 = "green"; msg2 = ctx.getString(R.string.status_field_ok);
                lvl = "ok"; vis = false; banner = ""; break;
        }
        // save comes first because broadcast reads only the saved fields.
        save(led1, msg1, led2, msg2, vis, banner, lvl);
        broadcast(ctx);
    }

    /** Server inaccesibil. */
    public void onServerUnreachable(Context ctx) {
        // Field status becomes unknown, and prevAnalog and frozenSinceMs stay as they were for the
        // next successful poll.
        save("red", ctx.getString(R.string.status_server_unreachable),
                "unknown", ctx.getString(R.string.status_field_unknown),
                true, ctx.getString(R.string.status_banner_no_server), "error");
        broadcast(ctx);
    }

    /** Eroare server cu codul primit. */
    public void onServerError(Context ctx, int code) {
        // The HTTP code is put into the LED1 message.
        save("red", ctx.getString(R.string.status_server_error, code),
                "unknown", ctx.getString(R.string.status_field_unknown),
                true, ctx.getString(R.string.status_banner_server_error), "error");
        broadcast(ctx);
    }

    /** Retrimite ultimul status salvat. */
    public void resendLastStatus(Context ctx) {
        broadcast(ctx);
    }

    // ── Analiză câmp ────────────────────────────────────────────────────

    private FieldResult analyzeField(JSONArray houses) {
        long now = System.currentTimeMillis();
        // Long.MAX_VALUE is only a starting value for the minimum, and it is used only when withTs
        // > 0.
        long oldestTs = Long.MAX_VALUE;
        int withTs = 0;

        // Change detection (freeze când sub FREEZE_PERCENT din senzori se schimbă)
        int analogTotal = 0, analogChanged = 0;
        Map<String, String> current = new HashMap<>();

        try {
            for (int h = 0; h < houses.length(); h++) {
                JSONArray devs = houses.getJSONObject(h).optJSONArray("devices");
                if (devs == null) continue;
                for (int d = 0; d < devs.length(); d++) {
                    JSONObject dev = devs.getJSONObject(d);

                    // timestamp
                    String ts = dev.optString("last_updated", null);
                    // Empty values and the text placeholders "null" and "None" are skipped, as if
                    // there were no timestamp.
                    if (ts != null && !ts.isEmpty() && !ts.equals("null") && !ts.equals("None")) {
                        long parsed = parseIso(ts);
                        // parseIso returns 0 on failure, so a timestamp that cannot be read is
                        // neither counted nor used as the oldest.
                        if (parsed > 0) { withTs++; if (parsed < oldestTs) oldestTs = parsed; }
                    }

                    // change detection
                    String type = dev.optString("type", "").toLowerCase();
                    String val  = dev.optString("value", "--");
                    int inst    = dev.optInt("instance", -1);
                    // Lowercased, so "Analog" and "SENSOR" also match. The key holds the house, so
                    // equal type and instance in two houses stay apart. Devices of the same type
                    // without an instance share key house/type_-1 in a house, and the last value
                    // seen is the one kept.
                    if (type.contains("analog") || type.contains("sensor")) {
                        String key = houses.getJSONObject(h).optString("room_name") + "/" + type + "_" + inst;
                        current.put(key, val);
                        analogTotal++;
                        String prev = prevAnalog.get(key);
                        // A key with no earlier value counts as changed, so the first poll shows
                        // 100% changed and is never frozen.
                        if (prev == null || !prev.equals(val)) analogChanged++;
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }

        // The map is replaced, not merged: a device missing from this poll is forgotten and counts
        // as changed when it comes back.
        prevAnalog.clear();
        prevAnalog.putAll(current);

        if (withTs == 0) return new FieldResult(FieldState.NO_DATA, 0);

        // One device that lags decides the age. For example, an oldest timestamp 12 minutes ago
        // gives 720000 ms, which is at least 600000 and below 1200000, so the result is
        // AMBER_STALE with 12 minutes.
        long ageMs = now - oldestTs;
        long ageMin = ageMs / 60_000L;

        // Staleness is checked before freezing, and returning here leaves frozenSinceMs unchanged.
        if (ageMs >= STALE_ERROR_MS) return new FieldResult(FieldState.RED_STALE, ageMin);
        if (ageMs >= STALE_WARN_MS)  return new FieldResult(FieldState.AMBER_STALE, ageMin);

        // With fewer than 3 analog devices the freeze check is skipped and frozenSinceMs is not
        // reset.
        if (analogTotal >= MIN_ANALOG) {
            // Integer division: 1 of 7 changed gives 14, which is frozen; 2 of 10 gives 20, which
            // is not.
            int pct = analogChanged * 100 / analogTotal;
            if (pct < FREEZE_PERCENT) {
                // The first frozen poll starts the clock, so frozenMs is 0 and the field stays
                // GREEN until 15 minutes have passed.
                if (frozenSinceMs == 0) frozenSinceMs = now;
                long frozenMs = now - frozenSinceMs;
                if (frozenMs >= FREEZE_ERROR_MS)
                    return new FieldResult(FieldState.RED_FROZEN, frozenMs / 60_000L);
                if (frozenMs >= FREEZE_WARN_MS)
                    return new FieldResult(FieldState.AMBER_FROZEN, frozenMs / 60_000L);
            } else {
                frozenSinceMs = 0L;
            }
        }
        return new FieldResult(FieldState.GREEN, 0);
    }

    // ── Save & send ─────────────────────────────────────────────────────

    private void save(String l1, String m1, String l2, String m2,
                      boolean bv, String bm, String lvl) {
        savedLed1 = l1; savedMsg1 = m1;
        savedLed2 = l2; savedMsg2 = m2;
        savedBannerVis = bv; savedBannerMsg = bm; savedBannerLevel = lvl;
    }

    private void broadcast(Context ctx) {
        Intent i = new Intent(ACTION_STATUS_CHANGED);
        i.putExtra(EXTRA_LED1_STATUS,    savedLed1);
        i.putExtra(EXTRA_LED2_STATUS,    savedLed2);
        i.putExtra(EXTRA_LED1_MESSAGE,   savedMsg1);
        i.putExtra(EXTRA_LED2_MESSAGE,   savedMsg2);
        i.putExtra(EXTRA_BANNER_VISIBLE, savedBannerVis);
        i.putExtra(EXTRA_BANNER_MESSAGE, savedBannerMsg);
        i.putExtra(EXTRA_BANNER_LEVEL,   savedBannerLevel);
        // LocalBroadcastManager delivers the intent only to receivers inside this app's process.
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
    }

    // ── Utilitare ───────────────────────────────────────────────────────
    private static class FieldResult {
        final FieldState state;
        final long staleMinutes;
        /**
         * staleMinutes also holds frozen minutes for the FROZEN states.
         */
        FieldResult(FieldState s, long m) { state = s; staleMinutes = m; }
    }

    private long parseIso(String iso) {
        try {
            // The pattern wants whole seconds followed by a literal Z, so fractional seconds or a
            // numeric offset such as +00:00 fail to parse and give 0.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = sdf.parse(iso);
            return d != null ? d.getTime() : 0L;
        } catch (Exception e) {
            return 0L;
        }
    }
}
