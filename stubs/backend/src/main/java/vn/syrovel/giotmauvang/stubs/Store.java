package vn.syrovel.giotmauvang.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** The stand-in's whole state, in memory, built from seed.json. Callers hold its lock. */
final class Store {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final long DAY = 24L * 3600 * 1000;

    record Blob(String type, byte[] bytes) {
    }

    static final class Account {
        String username;
        String pwMd5;          // null: no password yet (account not activated)
        int wrongLogins;
        JsonObject profile;    // User fields as stored
        JsonObject contractInfo = new JsonObject(); // values from the donation contract not yet synced
        boolean syncForced;

        String userId() {
            return profile.get("userId").getAsString();
        }
    }

    static final class Otp {
        String key;
        String username;
        String code;
        long expiresAt;
        int wrong;
    }

    final JsonObject seed;
    final JsonArray cities;
    final JsonArray districts;
    final JsonArray wards;
    final JsonArray units;
    final JsonArray questions;
    final JsonArray faq;
    final List<JsonObject> tours = new ArrayList<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();        // token -> username
    final Map<String, Otp> otps = new HashMap<>();               // otpKey -> otp
    final Map<String, String> refKeys = new HashMap<>();         // refKey -> username
    final Map<String, Long> refKeyExpiry = new HashMap<>();
    final List<JsonObject> contracts = new ArrayList<>();
    final Map<String, JsonObject> lookups = new HashMap<>();     // public lookup ref -> SearchCondition
    final List<JsonObject> reviews = new ArrayList<>();
    final List<JsonObject> certs = new ArrayList<>();
    final List<JsonObject> notifications = new ArrayList<>();
    final Map<String, Map<String, Integer>> notificationStatus = new HashMap<>(); // userId -> id -> status
    final Map<String, String> gifts = new HashMap<>();           // gift refKey -> bloodContractId
    final Map<String, Blob> files = new HashMap<>();
    private int seq = 1000;

    Store() {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json missing from the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        cities = seed.getAsJsonArray("cities");
        districts = seed.getAsJsonArray("districts");
        wards = seed.getAsJsonArray("wards");
        units = seed.getAsJsonArray("units");
        questions = seed.getAsJsonArray("questions");
        faq = seed.getAsJsonArray("faq");
        files.put("news.png", new Blob("image/png", png(320, 160, 0xC62828)));
        files.put("certificate.png", new Blob("image/png", png(300, 200, 0x1565C0)));
        for (JsonElement t : seed.getAsJsonArray("tours")) tours.add(Tours.fromSeed(this, t.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("accounts")) loadAccount(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            Account to = n.has("to") ? accounts.get(n.get("to").getAsString()) : null;
            JsonObject tour = n.has("tour") ? tour(n.get("tour").getAsString()) : null;
            Inbox.add(this, to, System.currentTimeMillis() - n.get("hoursAgo").getAsLong() * 3600_000L,
                    n.get("type").getAsInt(), n.get("itemType").getAsInt(),
                    tour != null ? tour.get("eventId").getAsString() : "", n);
        }
    }

    private void loadAccount(JsonObject s) {
        Account a = new Account();
        a.username = s.get("username").getAsString();
        a.pwMd5 = s.has("password") ? Passwords.md5(s.get("password").getAsString()) : null;
        JsonObject p = s.getAsJsonObject("profile").deepCopy();
        if (p.has("dob")) p.addProperty("dob", parseYmd(p.get("dob").getAsString()));
        a.profile = Accounts.newProfile(this, a.username, p);
        if (s.has("contractInfo")) {
            a.contractInfo = s.getAsJsonObject("contractInfo").deepCopy();
            if (a.contractInfo.has("dob")) a.contractInfo.addProperty("dob", parseYmd(a.contractInfo.get("dob").getAsString()));
        }
        a.syncForced = s.has("syncForced") && s.get("syncForced").getAsBoolean();
        accounts.put(a.username, a);
        if (s.has("history")) {
            for (JsonElement e : s.getAsJsonArray("history")) {
                JsonObject h = e.getAsJsonObject();
                JsonObject tour = tour(h.get("tour").getAsString());
                JsonObject c = Bookings.newContract(this, a.userId(), a.profile, tour,
                        tour.get("donateTimeStart").getAsString() + " - " + tour.get("donateTimeEnd").getAsString(),
                        "", h.get("status").getAsInt());
                c.addProperty("createdAt", tour.get("donateDate").getAsLong() - 7 * DAY);
                c.addProperty("createAt", c.get("createdAt").getAsLong());
                c.addProperty("modifiedAt", tour.get("donateDate").getAsLong() + 3600_000L);
                for (String k : new String[]{"bloodVol", "bloodBagId"}) if (h.has(k)) c.add(k, h.get(k));
                if (h.has("result")) Bookings.addResult(this, c, h.getAsJsonObject("result"));
                contracts.add(c);
            }
        }
        if (s.has("certificates")) {
            for (JsonElement e : s.getAsJsonArray("certificates")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                long at = System.currentTimeMillis() - c.remove("daysAgo").getAsLong() * DAY;
                Inbox.addCert(this, a, c, at, c.remove("status").getAsInt());
            }
        }
    }

    String nextId(String prefix) {
        return prefix + (++seq);
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    Account bySession(String token) {
        String u = token == null || token.isEmpty() ? null : sessions.get(token);
        return u == null ? null : accounts.get(u);
    }

    Account byUserId(String userId) {
        for (Account a : accounts.values()) if (a.userId().equals(userId)) return a;
        return null;
    }

    JsonObject tour(String id) {
        for (JsonObject t : tours) {
            if (t.get("eventId").getAsString().equals(id) || t.get("donateId").getAsString().equals(id)) return t;
        }
        return null;
    }

    JsonObject contract(String id) {
        for (JsonObject c : contracts) if (c.get("bloodContractId").getAsString().equals(id)) return c;
        return null;
    }

    // ---------------------------------------------------------------- time

    static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    static long dayStart(long ms) {
        return Instant.ofEpochMilli(ms).atZone(zone()).toLocalDate().atStartOfDay(zone()).toInstant().toEpochMilli();
    }

    static long todayPlus(int days, String hhmm) {
        return LocalDate.now(zone()).plusDays(days).atTime(LocalTime.parse(hhmm)).atZone(zone()).toInstant().toEpochMilli();
    }

    static boolean sameDay(long a, long b) {
        return dayStart(a) == dayStart(b);
    }

    static String format(long ms, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochMilli(ms).atZone(zone()));
    }

    static long parseYmd(String ymd) {
        return LocalDate.parse(ymd).atStartOfDay(zone()).toInstant().toEpochMilli();
    }

    // ---------------------------------------------------------------- JSON helpers

    /** First of the keys that holds a non-null value, as a string; "" when none. */
    static String str(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && e.isJsonPrimitive()) return e.getAsString();
        }
        return "";
    }

    /** First of the keys that holds a number (or a numeric string); def when none. */
    static long num(JsonObject o, long def, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && e.isJsonPrimitive()) {
                try {
                    return e.getAsJsonPrimitive().isNumber() ? e.getAsLong() : Long.parseLong(e.getAsString().trim());
                } catch (NumberFormatException ignored) {
                    // not a number: try the next key
                }
            }
        }
        return def;
    }

    static boolean blank(JsonObject o, String key) {
        return str(o, key).isBlank();
    }

    /** Number strings compare by value ("01" = "1"), other strings as they are. */
    static boolean sameCode(String a, String b) {
        try {
            return Long.parseLong(a.trim()) == Long.parseLong(b.trim());
        } catch (NumberFormatException e) {
            return a.equals(b);
        }
    }

    /** Copy of o without the internal keys (those starting with "_"). */
    static JsonObject out(JsonObject o) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) r.add(e.getKey(), e.getValue().deepCopy());
        }
        return r;
    }

    static JsonObject page(List<JsonObject> items, JsonObject filter) {
        int from = (int) Math.max(0, num(filter, 0, "from"));
        int limit = (int) num(filter, 0, "limit", "amount");
        JsonArray list = new JsonArray();
        for (int i = from; i < items.size() && (limit <= 0 || i < from + limit); i++) list.add(items.get(i));
        JsonObject r = new JsonObject();
        r.add("list", list);
        r.addProperty("total", items.size());
        return r;
    }

    static JsonPrimitive p(String s) {
        return new JsonPrimitive(s);
    }

    // ---------------------------------------------------------------- a plain PNG for the seed news

    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        boolean stripe = (x + y) / 20 % 4 == 0;
                        int c = stripe ? 0xFFFFFF : rgb;
                        z.write(c >> 16);
                        z.write(c >> 8 & 0xFF);
                        z.write(c & 0xFF);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0)
                    .put((byte) 0).put((byte) 0).array());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
