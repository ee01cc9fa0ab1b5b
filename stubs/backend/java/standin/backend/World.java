/*
 * Holds an in-memory backend state that the constructor builds once from the seed JSON file and
 * that later calls then read and change. Relative times in the seed are turned into absolute times
 * using the clock at load time: subscription period ends, trend sample times spaced by step_min,
 * and alarm start and end minutes ago. The clock is a replaceable LongSupplier, so every expiry,
 * suspension and timestamp check follows whatever time it supplies. Access tokens point to their
 * session, and endSession revokes the session together with all of its tokens. setValue records a
 * trend sample and then calls evaluateAlarm, which opens or closes an alarm row and queues pushes
 * for the live sessions of the device owner and of the users linked to that owner.
 */
package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.LongSupplier;

/**
 * The stand-in backend's world: users, sessions, devices, points, schedules, trends, alarm
 * history, codes and both outboxes, loaded from seed.json and changed by the app's writes.
 * Every method is called under the server's single lock.
 */
public class World {

    static final long MIN = 60_000L;
    static final long CODE_TTL = 5 * MIN;
    static final long REFRESH_TTL = 30L * 24 * 60 * MIN;

    // ── Model ────────────────────────────────────────────────────────────────

    static class User {
        int id;
        String username, email, phone, password, language, adminPin;
        boolean isAdmin, twoFactor, termsAccepted;
        Integer linkedTo;
        int maxDevices, maxPlc, maxUsers;
        String subStatus, plan, planName;
        double monthlyPrice;
        long periodEndMs;
        JSONObject features;
        int failedLogins;
        long lockedUntil, otpLockedUntil;
        boolean expiringPushSent;
    }

    static class Device {
        int id, ownerId, port, deviceInstance;
        String name, ip;
        Integer staleMinutes;
    }

    static class Point {
        int id, deviceId, instance, sortOrder, notifyType;
        String type, name, description, roomName, roomType, deviceGroup, controlType, value;
        String unit, optionsJson, alarmValue;
        boolean writable, visible, discovered;
        double min, max, step;
        List<String> extraRooms = new ArrayList<>();
        long lastUpdated;
        Integer openAlarmRow;
    }

    static class Session {
        int userId;
        Integer impersonatedBy;
        String deviceUuid, deviceName, deviceType, platform, ip;
        String refreshToken, pushToken, pinHash;
        long refreshExpiry, lastUsed;
        boolean revoked, biometric, trusted2fa;
    }

    static class AccessToken {
        Session session;
        long expiry;
        boolean revoked;
    }

    static class Code {
        String kind, target, code, extra;
        int userId, attempts;
        long expiry;
        boolean used;
    }

    static class AlarmRow {
        int id, pointId;
        String value;
        long start;
        Long end;
    }

    static class Sample {
        final long t;
        final double v;
        Sample(long t, double v) { this.t = t; this.v = v; }
    }

    // ── State ────────────────────────────────────────────────────────────────

    final Path seedDir;
    LongSupplier clock = System::currentTimeMillis;
    long accessTtl = 60 * MIN;
    final SecureRandom random = new SecureRandom();

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Device> devices = new LinkedHashMap<>();
    final Map<Integer, Point> points = new LinkedHashMap<>();
    final List<String[]> roomImages = new ArrayList<>();   // {deviceId, roomName, file}
    final Map<String, JSONArray> schedules = new HashMap<>();
    final Map<Integer, List<Sample>> trends = new HashMap<>();
    final List<AlarmRow> alarms = new ArrayList<>();
    final List<JSONObject> weather = new ArrayList<>();
    final List<Session> sessions = new ArrayList<>();
    final Map<String, AccessToken> tokens = new HashMap<>();
    final List<Code> codes = new ArrayList<>();
    final Map<String, Object[]> resetTokens = new HashMap<>();  // token -> {userId, expiry}
    final Map<String, Long> otts = new HashMap<>();
    final Map<String, Boolean> qrLogins = new HashMap<>();
    final List<JSONObject> outbox = new ArrayList<>();
    final List<JSONObject> pushOutbox = new ArrayList<>();
    int nextAlarmId = 1;

    World(Path seedFile) throws Exception {
        seedDir = seedFile.getParent();
        load(new JSONObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)));
    }

    long now() { return clock.getAsLong(); }

    private void load(JSONObject seed) throws Exception {
        long now = now();
        JSONArray arr = seed.getJSONArray("users");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            User u = new User();
            u.id = o.getInt("id");
            u.username = o.getString("username");
            u.email = o.getString("email");
            u.phone = o.optString("phone", "");
            u.password = o.getString("password");
            u.language = o.optString("language", "ro");
            u.isAdmin = o.optBoolean("is_admin", false);
            u.adminPin = o.optString("admin_pin", "");
            u.twoFactor = o.optBoolean("two_factor", false);
            u.linkedTo = o.isNull("linked_to") ? null : o.getInt("linked_to");
            u.maxDevices = o.optInt("max_devices", 5);
            u.termsAccepted = o.optBoolean("terms_accepted", true);
            JSONObject sub = o.optJSONObject("subscription");
            if (sub != null) {
                u.subStatus = sub.optString("status", "active");
                u.plan = sub.optString("plan", "");
                u.planName = sub.optString("plan_name", "");
                u.monthlyPrice = sub.optDouble("monthly_price", 0);
                u.periodEndMs = now + sub.optInt("period_end_days", 30) * 24L * 60 * MIN;
            }
            u.features = o.optJSONObject("features") != null ? o.getJSONObject("features") : new JSONObject();
            JSONObject limits = o.optJSONObject("limits");
            u.maxPlc = limits != null ? limits.optInt("max_plc", 0) : 0;
            u.maxUsers = limits != null ? limits.optInt("max_users", 0) : 0;
            users.put(u.id, u);
        }
        arr = seed.getJSONArray("devices");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Device d = new Device();
            d.id = o.getInt("id");
            d.ownerId = o.getInt("owner_id");
            d.name = o.getString("name");
            d.ip = o.optString("ip", "");
            d.port = o.optInt("port", 47808);
            d.deviceInstance = o.optInt("device_instance", 0);
            d.staleMinutes = o.has("stale_minutes") ? o.getInt("stale_minutes") : null;
            devices.put(d.id, d);
        }
        arr = seed.getJSONArray("points");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Point p = new Point();
            p.id = o.getInt("id");
            p.deviceId = o.getInt("device_id");
            p.type = o.getString("type");
            p.instance = o.getInt("instance");
            p.name = o.getString("name");
            p.description = o.optString("description", "");
            p.writable = o.optBoolean("is_writable", false);
            p.visible = o.optBoolean("is_visible", true);
            p.roomName = o.optString("room_name", "General");
            p.roomType = o.optString("room_type", "General");
            p.deviceGroup = o.optString("device_group", "General");
            JSONArray extra = o.optJSONArray("extra_rooms");
            for (int j = 0; extra != null && j < extra.length(); j++) p.extraRooms.add(extra.getString(j));
            p.controlType = o.optString("control_type", "sensor");
            p.value = o.optString("value", "0");
            p.min = o.optDouble("min_val", 0);
            p.max = o.optDouble("max_val", 100);
            p.step = o.optDouble("step_val", 1);
            p.unit = o.optString("unit", "");
            p.optionsJson = o.optString("options_json", "");
            p.sortOrder = o.optInt("sort_order", 0);
            p.notifyType = o.optInt("notify_type", -1);
            p.alarmValue = o.optString("alarm_value", "");
            p.discovered = o.optBoolean("discovered", true);
            p.lastUpdated = now;
            points.put(p.id, p);
        }
        arr = seed.optJSONArray("rooms");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            roomImages.add(new String[]{String.valueOf(o.getInt("device_id")), o.getString("room_name"),
                    o.getString("image")});
        }
        arr = seed.optJSONArray("schedules");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            schedules.put(scheduleKey(o.getInt("device_id"), o.getInt("port"), o.getString("inst")),
                    o.getJSONArray("days"));
        }
        arr = seed.optJSONArray("trends");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            JSONArray values = o.getJSONArray("values");
            long step = o.getInt("step_min") * MIN;
            List<Sample> series = new ArrayList<>();
            for (int j = 0; j < values.length(); j++) {
                series.add(new Sample(now - (values.length() - 1 - j) * step, values.getDouble(j)));
            }
            trends.put(o.getInt("point_id"), series);
        }
        arr = seed.optJSONArray("alarms");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            AlarmRow row = new AlarmRow();
            row.id = nextAlarmId++;
            row.pointId = o.getInt("point_id");
            row.value = o.getString("value");
            row.start = now - o.getInt("start_min_ago") * MIN;
            row.end = o.isNull("end_min_ago") ? null : now - o.getInt("end_min_ago") * MIN;
            alarms.add(row);
            if (row.end == null) points.get(row.pointId).openAlarmRow = row.id;
        }
        arr = seed.optJSONArray("weather");
        for (int i = 0; arr != null && i < arr.length(); i++) weather.add(arr.getJSONObject(i));
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    String token() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String sixDigits() {
        return String.format(Locale.US, "%06d", random.nextInt(1_000_000));
    }

    static String sha256(String s) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : h) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String utc(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    static String bucharest(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Europe/Bucharest"));
        return f.format(new Date(ms));
    }

    static String day(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    static String scheduleKey(int deviceId, int port, String inst) {
        return deviceId + ":" + port + ":" + inst;
    }

    User userByLogin(String login) {
        if (login == null) return null;
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(login) || u.email.equalsIgnoreCase(login)) return u;
        }
        return null;
    }

    User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    /** The user whose devices, subscription and features a (possibly linked) user sees. */
    User owner(User u) {
        return u.linkedTo != null ? users.get(u.linkedTo) : u;
    }

    boolean suspended(User u) {
        User o = owner(u);
        if (o.subStatus == null) return false;
        return "suspended".equals(o.subStatus) || now() > o.periodEndMs;
    }

    /** Rule 17: own devices; a linked user the owner's; an admin all. */
    List<Device> devicesOf(User u) {
        List<Device> list = new ArrayList<>();
        User o = owner(u);
        for (Device d : devices.values()) if (u.isAdmin || d.ownerId == o.id) list.add(d);
        return list;
    }

    boolean ownsDevice(User u, int deviceId) {
        for (Device d : devicesOf(u)) if (d.id == deviceId) return true;
        return false;
    }

    String label(Point p) {
        return p.description != null && !p.description.isEmpty() ? p.description : p.name;
    }

    // ── Mail and push ────────────────────────────────────────────────────────

    void mail(String to, String kind, String code) throws Exception {
        // Nothing is delivered here. The message is only appended to outbox and printed to
        // standard output, so no mail leaves the process.
        JSONObject m = new JSONObject();
        m.put("to", to);
        m.put("kind", kind);
        m.put("code", code);
        m.put("at", utc(now()));
        outbox.add(m);
        System.out.println("[backend] mail to " + to + " (" + kind + "): " + code);
    }

    Code newCode(String kind, User u, String target, String extra) throws Exception {
        for (Code c : codes) if (c.kind.equals(kind) && c.userId == u.id && !c.used) c.used = true;
        Code c = new Code();
        c.kind = kind;
        c.userId = u.id;
        c.target = target;
        c.extra = extra;
        c.code = sixDigits();
        c.expiry = now() + CODE_TTL;
        codes.add(c);
        mail(target, kind, c.code);
        return c;
    }

    Code pendingCode(String kind, int userId) {
        Code found = null;
        for (Code c : codes) if (c.kind.equals(kind) && c.userId == userId && !c.used) found = c;
        return found;
    }

    void push(String pushToken, JSONObject data) throws Exception {
        // Nothing is delivered here either. The entry is only appended to pushOutbox and printed,
        // and a null push token is stored as an empty string.
        JSONObject entry = new JSONObject();
        entry.put("push_token", pushToken != null ? pushToken : "");
        entry.put("data", data);
        pushOutbox.add(entry);
        System.out.println("[backend] push to " + entry.getString("push_token") + ": " + data);
    }

    // ── Sessions ─────────────────────────────────────────────────────────────

    boolean live(Session s) {
        return !s.revoked && s.refreshExpiry > now();
    }

    Session sessionFor(int userId, String uuid) {
        for (Session s : sessions) {
            if (s.userId == userId && s.impersonatedBy == null && s.deviceUuid.equals(uuid)) return s;
        }
        return null;
    }

    int liveDeviceCount(int userId) {
        int n = 0;
        for (Session s : sessions) if (s.userId == userId && s.impersonatedBy == null && live(s)) n++;
        return n;
    }

    /** Signs a device in: a live session keeps its PIN and biometric flag, an ended one starts clean. */
    Session signIn(User u, String uuid, String name, String type, String platform, String ip) throws Exception {
        Session s = sessionFor(u.id, uuid);
        if (s == null) {
            s = new Session();
            s.userId = u.id;
            s.deviceUuid = uuid;
            sessions.add(s);
        } else if (!live(s)) {
            s.pinHash = null;
            s.biometric = false;
        }
        s.revoked = false;
        s.deviceName = name != null && !name.isEmpty() ? name : "Android";
        s.deviceType = type != null && !type.isEmpty() ? type : "mobile";
        s.platform = platform != null ? platform : "android";
        s.ip = ip;
        s.refreshToken = token();
        s.refreshExpiry = now() + REFRESH_TTL;
        s.lastUsed = now();
        if (u.subStatus != null && !u.expiringPushSent && u.periodEndMs - now() <= 7L * 24 * 60 * MIN
                && u.periodEndMs > now()) {
            u.expiringPushSent = true;
            JSONObject data = new JSONObject();
            data.put("action", "SUBSCRIPTION_EXPIRING");
            data.put("title", "Abonamentul expiră curând");
            data.put("body", "Abonamentul " + u.planName + " expiră la " + day(u.periodEndMs) + ".");
            push(s.pushToken, data);
        }
        return s;
    }

    String issueAccess(Session s) {
        AccessToken t = new AccessToken();
        t.session = s;
        t.expiry = now() + accessTtl;
        String value = token();
        tokens.put(value, t);
        return value;
    }

    void endSession(Session s) {
        s.revoked = true;
        for (AccessToken t : tokens.values()) if (t.session == s) t.revoked = true;
    }

    // ── Points, alarms, trends ───────────────────────────────────────────────

    static String normalise(String v) {
        if (v == null) return "";
        String s = v.trim().toLowerCase(Locale.ROOT);
        switch (s) {
            case "on": case "active": case "true": case "1": return "1";
            case "off": case "inactive": case "false": case "0": return "0";
            default:
                try { return String.valueOf(Double.parseDouble(s)); } catch (NumberFormatException e) { return s; }
        }
    }

    boolean alarmActive(Point p) {
        return p.notifyType >= 0 && p.alarmValue != null && !p.alarmValue.isEmpty()
                && normalise(p.value).equals(normalise(p.alarmValue));
    }

    /** Rule 20: opens or closes the history row of a point whose alarm state changed. */
    void evaluateAlarm(Point p) throws Exception {
        boolean active = alarmActive(p);
        if (active && p.openAlarmRow == null) {
            AlarmRow row = new AlarmRow();
            row.id = nextAlarmId++;
            row.pointId = p.id;
            row.value = p.value;
            row.start = now();
            alarms.add(row);
            p.openAlarmRow = row.id;
            Device d = devices.get(p.deviceId);
            for (User u : users.values()) {
                if (u.id != d.ownerId && (u.linkedTo == null || u.linkedTo != d.ownerId)) continue;
                for (Session s : sessions) {
                    if (s.userId == u.id && live(s) && s.pushToken != null && !s.pushToken.isEmpty()) {
                        JSONObject data = new JSONObject();
                        data.put("title", "Alarmă: " + label(p));
                        data.put("body", p.roomName + " — valoare " + p.value);
                        push(s.pushToken, data);
                    }
                }
            }
        } else if (!active && p.openAlarmRow != null) {
            for (AlarmRow row : alarms) if (row.id == p.openAlarmRow) row.end = now();
            p.openAlarmRow = null;
        }
    }

    /** A new field value: time, trend sample and alarm state follow. */
    void setValue(Point p, String value) throws Exception {
        p.value = value;
        p.lastUpdated = now();
        try {
            trends.computeIfAbsent(p.id, k -> new ArrayList<>()).add(new Sample(now(), Double.parseDouble(normalise(value))));
        } catch (NumberFormatException ignored) {
            // a value that is no number (a mode label) has no trend sample
        }
        evaluateAlarm(p);
    }

    JSONObject pointJson(Point p) throws Exception {
        Device d = devices.get(p.deviceId);
        JSONObject o = new JSONObject();
        o.put("id", p.id);
        o.put("type", p.type);
        o.put("instance", p.instance);
        o.put("name", p.name);
        o.put("description", p.description);
        o.put("is_writable", p.writable);
        o.put("is_visible", p.visible);
        o.put("room_name", p.roomName);
        o.put("room_type", p.roomType);
        o.put("device_group", p.deviceGroup);
        o.put("extra_rooms", new JSONArray(p.extraRooms));
        o.put("control_type", p.controlType);
        o.put("value", p.value);
        o.put("min_val", p.min);
        o.put("max_val", p.max);
        o.put("step_val", p.step);
        o.put("unit", p.unit);
        o.put("options_json", p.optionsJson);
        o.put("sort_order", p.sortOrder);
        o.put("port", d.port);
        o.put("device_instance", d.deviceInstance);
        o.put("notify_type", p.notifyType);
        o.put("alarm_value", p.alarmValue);
        o.put("is_alarm_active", alarmActive(p));
        long updated = d.staleMinutes != null ? now() - d.staleMinutes * MIN : now();
        o.put("last_updated", utc(updated));
        return o;
    }
}
