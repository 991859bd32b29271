package vn.syrovel.giotmauvang.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vn.syrovel.giotmauvang.stubs.BackendStandIn.Fail;
import vn.syrovel.giotmauvang.stubs.BackendStandIn.Reply;
import vn.syrovel.giotmauvang.stubs.BackendStandIn.Req;
import vn.syrovel.giotmauvang.stubs.BackendStandIn.Router;
import vn.syrovel.giotmauvang.stubs.Store.Account;

/** Notifications, certificates, uploads (served back under files/) and the OCR that reads nothing. */
final class Inbox {
    static final int REMINDER = 0;
    static final int UNREAD = 0;
    static final int DELETED = 2;

    private Inbox() {
    }

    static void register(Router r) {
        r.on("POST", "user/notification", Inbox::list);
        r.on("PUT", "user/notification/status", Inbox::setStatus);
        r.on("GET", "user/notification/{id}", req -> {
            for (JsonObject n : visible(req)) {
                if (n.get("notificationId").getAsString().equals(req.var("id"))) return new Reply("USER_NOTIFICATION_2001", n);
            }
            throw new Fail("USER_NOTIFICATION_4001");
        });
        r.on("GET", "user/get/notification", req -> {
            req.user();
            JsonArray a = new JsonArray();
            visible(req).forEach(a::add);
            return new Reply("NOTIFICATION_2000", a);
        });
        r.on("PUT", "user/cert", Inbox::certificates);
        r.on("POST", "user/cert", Inbox::addCertificate);
        r.on("POST", "public/upload", Inbox::upload);
        BackendStandIn.Handler ocr = req -> {
            JsonObject nothing = new JsonObject();
            nothing.add("data", new JsonArray());
            nothing.addProperty("message", "no text recognized");
            return new Reply("200", nothing);
        };
        r.on("POST", "public/ocr", ocr);
        r.on("POST", "public/ocr/passport", ocr);
    }

    /** A notification for one account (to) or for everyone (to == null). */
    static void add(Store s, Account to, long at, int type, int itemType, String itemId, JsonObject content) {
        JsonObject n = new JsonObject();
        n.addProperty("notificationId", s.nextId("N"));
        n.addProperty("createdAt", at);
        n.addProperty("target", at);
        n.addProperty("type", type);
        for (String k : new String[]{"subject", "subject_EN", "shortContent", "shortContent_EN"}) {
            n.addProperty(k, Store.str(content, k));
        }
        n.addProperty("fullContent", content.has("fullContent") ? Store.str(content, "fullContent") : "<p>" + Store.str(content, "shortContent") + "</p>");
        n.addProperty("fullContent_EN", content.has("fullContent_EN") ? Store.str(content, "fullContent_EN") : "<p>" + Store.str(content, "shortContent_EN") + "</p>");
        n.addProperty("images", Store.str(content, "image"));
        n.addProperty("itemType", itemType);
        n.addProperty("itemId", itemId);
        n.addProperty("sendTo", to == null ? "all" : to.userId());
        s.notifications.add(n);
    }

    /** The caller's notifications (everyone's plus their own), newest first, with their status for the caller. */
    private static List<JsonObject> visible(Req req) {
        Account a = req.caller();
        Map<String, Integer> seen = a == null ? Map.of() : req.store.notificationStatus.getOrDefault(a.userId(), Map.of());
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject n : req.store.notifications) {
            String to = n.get("sendTo").getAsString();
            int status = seen.getOrDefault(n.get("notificationId").getAsString(), UNREAD);
            if ((to.equals("all") || a != null && to.equals(a.userId())) && status != DELETED) {
                JsonObject o = Store.out(n);
                o.addProperty("status", status);
                String img = o.get("images").getAsString();
                if (!img.isEmpty() && !img.startsWith("http")) o.addProperty("images", req.fileUrl(img));
                r.add(o);
            }
        }
        r.sort(Comparator.comparingLong((JsonObject n) -> n.get("createdAt").getAsLong()).reversed());
        return r;
    }

    private static Reply list(Req req) {
        JsonObject f = req.body();
        List<JsonObject> all = visible(req);
        List<JsonObject> list = new ArrayList<>();
        long unread = 0;
        for (JsonObject n : all) {
            if (n.get("status").getAsInt() == UNREAD) unread++;
            long status = Store.num(f, -1, "status");
            long type = Store.num(f, -1, "type");
            if ((status < 0 || status == n.get("status").getAsLong()) && (type < 0 || type == n.get("type").getAsLong())) {
                list.add(n);
            }
        }
        JsonObject r = Store.page(list, f);
        r.addProperty("totalUnread", unread);
        return new Reply("USER_NOTIFICATION_2000", r);
    }

    private static Reply setStatus(Req req) {
        Account a = req.user();
        JsonObject b = req.body();
        long status = Store.num(b, -1, "status");
        if (status < 0 || status > DELETED) throw new Fail("USER_NOTIFICATION_4002");
        List<String> ids = new ArrayList<>();
        for (String k : new String[]{"notificationIds", "ids", "notificationId"}) {
            JsonElement e = b.get(k);
            if (e instanceof JsonArray arr) arr.forEach(x -> ids.add(x.getAsString()));
            else if (e != null && e.isJsonPrimitive()) ids.add(e.getAsString());
        }
        Map<String, Integer> seen = req.store.notificationStatus.computeIfAbsent(a.userId(), k -> new HashMap<>());
        for (JsonObject n : visible(req)) {
            String id = n.get("notificationId").getAsString();
            if (ids.contains(id)) seen.put(id, (int) status);
        }
        return new Reply("USER_NOTIFICATION_2002", new JsonObject());
    }

    // ---------------------------------------------------------------- certificates

    /** A certificate of account a; missing donor fields come from the profile. */
    static JsonObject addCert(Store s, Account a, JsonObject given, long at, int status) {
        JsonObject c = new JsonObject();
        c.addProperty("id", s.nextId("CT"));
        for (String k : new String[]{"bloodCertId", "photo", "name", "personalId", "address", "donatePlace", "bloodVol"}) {
            c.addProperty(k, Store.blank(given, k) ? Store.str(a.profile, k) : Store.str(given, k).trim());
        }
        c.addProperty("dob", Store.num(given, Store.num(a.profile, 0, "dob"), "dob"));
        c.addProperty("status", status);
        c.addProperty("createdAt", at);
        c.addProperty("createdBy", a.username);
        c.addProperty("modifiedAt", at);
        c.addProperty("modifiedBy", a.username);
        c.addProperty("userId", a.userId());
        s.certs.add(c);
        return c;
    }

    private static Reply certificates(Req req) {
        Account a = req.user();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : req.store.certs) {
            if (c.get("userId").getAsString().equals(a.userId())) {
                JsonObject o = c.deepCopy();
                String photo = o.get("photo").getAsString();
                if (!photo.isEmpty() && !photo.startsWith("http")) o.addProperty("photo", req.fileUrl(photo));
                list.add(o);
            }
        }
        list.sort(Comparator.comparingLong((JsonObject c) -> c.get("createdAt").getAsLong()).reversed());
        return new Reply("CERT_2001", Store.page(list, req.body()));
    }

    private static Reply addCertificate(Req req) {
        Account a = req.user();
        JsonObject b = req.body();
        String serial = Store.str(b, "bloodCertId").trim();
        if (serial.isEmpty()) throw new Fail("CERT_4000");
        for (JsonObject c : req.store.certs) {
            if (c.get("bloodCertId").getAsString().equalsIgnoreCase(serial)) throw new Fail("CERT_4002");
        }
        if (Store.blank(b, "photo")) throw new Fail("CERT_4001");
        addCert(req.store, a, b, System.currentTimeMillis(), 0);
        return new Reply("CERT_2000", new JsonObject());
    }

    // ---------------------------------------------------------------- uploads

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Multipart POST, part "image": kept in memory and served back at files/<name>. */
    private static Reply upload(Req req) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(req.contentType);
        if (!bm.find()) throw new Fail("UPLOAD_4000");
        byte[] body = req.raw;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        String fileName = "";
        for (int pos = indexOf(body, delim, 0); pos >= 0; ) {
            int head = pos + delim.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String headers = new String(body, head, headEnd - head, StandardCharsets.UTF_8);
            Matcher n = NAME.matcher(headers);
            Matcher fn = FILENAME.matcher(headers);
            boolean named = n.find() && n.group(1).equals("image");
            if (named || file == null && fn.find(0)) {
                file = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                fileName = fn.find(0) ? fn.group(1) : "";
                if (named) break;
            }
            pos = next;
        }
        if (file == null || file.length == 0) throw new Fail("UPLOAD_4000");
        String type = file.length > 3 && (file[0] & 0xFF) == 0xFF && (file[1] & 0xFF) == 0xD8 ? "image/jpeg"
                : file.length > 3 && (file[0] & 0xFF) == 0x89 && file[1] == 'P' ? "image/png" : "application/octet-stream";
        int dot = fileName.lastIndexOf('.');
        String ext = dot >= 0 && fileName.substring(dot).matches("\\.[A-Za-z0-9]{1,5}") ? fileName.substring(dot)
                : type.equals("image/png") ? ".png" : ".jpg";
        String name = req.store.nextId("F") + ext.toLowerCase();
        req.store.files.put(name, new Store.Blob(type, file));
        JsonObject image = new JsonObject();
        image.addProperty("link", req.fileUrl(name));
        return new Reply("200", image);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
