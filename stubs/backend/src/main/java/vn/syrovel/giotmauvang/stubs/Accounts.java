package vn.syrovel.giotmauvang.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;

import vn.syrovel.giotmauvang.stubs.BackendStandIn.Fail;
import vn.syrovel.giotmauvang.stubs.BackendStandIn.Reply;
import vn.syrovel.giotmauvang.stubs.BackendStandIn.Req;
import vn.syrovel.giotmauvang.stubs.BackendStandIn.Router;
import vn.syrovel.giotmauvang.stubs.Store.Account;

/** Accounts, OTPs (printed on the console in place of SMS), passwords, sessions, profile, config. */
final class Accounts {
    static final int OTP_LENGTH = 6;
    static final int OTP_SECONDS = 120;
    static final int OTP_TRIES = 5;
    static final int LOGIN_TRIES = 5;
    static final long REF_KEY_MS = 10 * 60_000L;
    static final long DELAY_AFTER_DONATION = 84 * Store.DAY; // 12 weeks between whole-blood donations
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The User fields a profile update may change; the rest belong to the server. */
    private static final String[] EDITABLE = {"name", "job", "gender", "dob", "phone", "email", "address",
            "permanentAddress", "bloodType", "rhType", "cityName", "districtName", "wardName", "perCityName",
            "perDistrictName", "perWardName", "covidVaccine", "landline", "personalIdFront", "personalIdBack", "userAnswer"};

    private Accounts() {
    }

    static void register(Router r) {
        r.on("GET", "user/check/{username}", Accounts::check);
        r.on("POST", "user/register", Accounts::signUp);
        r.on("POST", "user/otp", Accounts::requireOtp);
        r.on("PUT", "user/otp", Accounts::submitOtp);
        r.on("DELETE", "user/otp", Accounts::resendOtp);
        r.on("POST", "user/password", Accounts::createPassword);
        r.on("POST", "user/login", Accounts::login);
        r.on("POST", "user/forgot", Accounts::forgot);
        r.on("PUT", "user/forgot", Accounts::newPassword);
        r.on("DELETE", "user/logout", Accounts::logout);
        r.on("GET", "user/get/profile", req -> new Reply("PROFILE_2000", profileOut(req.store, req.user())));
        r.on("POST", "user/profile", Accounts::updateProfile);
        r.on("POST", "user/profile/contract", Accounts::syncContract);
        r.on("POST", "user/config", Accounts::config);
    }

    /** CHECK_USERNAME_2002 (the success code) means "no account with this id". */
    private static Reply check(Req req) {
        Account a = req.store.accounts.get(req.var("username").trim());
        if (a == null) return new Reply("CHECK_USERNAME_2002", new JsonObject());
        if (a.pwMd5 != null) throw new Fail("CHECK_USERNAME_2001");
        if (Store.blank(a.profile, "phone")) throw new Fail("CHECK_USERNAME_2004");
        throw new Fail("CHECK_USERNAME_2003");
    }

    private static Reply signUp(Req req) {
        JsonObject b = req.body();
        String id = Store.str(b, "personalId", "username").trim();
        if (id.isEmpty() || Store.blank(b, "name") || Store.blank(b, "phone")) throw new Fail("USER_REGISTER_4002");
        if (req.store.accounts.containsKey(id)) throw new Fail("USER_REGISTER_4001");
        String pw = Passwords.decrypt(Store.str(b, "password"));
        if (pw == null && !Store.blank(b, "password")) throw new Fail("USER_REGISTER_4003");
        JsonObject p = new JsonObject();
        p.addProperty("name", Store.str(b, "name").trim());
        p.addProperty("phone", Store.str(b, "phone").trim());
        long type = Store.num(b, 0, "licenseType", "lvl");
        if (type > 0) p.addProperty("licenseType", type);
        Account a = new Account();
        a.username = id;
        a.pwMd5 = pw;
        a.profile = newProfile(req.store, id, p);
        req.store.accounts.put(id, a);
        return new Reply("USER_REGISTER_2000", new JsonObject());
    }

    private static Reply requireOtp(Req req) {
        Account a = req.store.accounts.get(Store.str(req.body(), "username").trim());
        if (a == null) throw new Fail("OTP_4004");
        if (Store.blank(a.profile, "phone")) throw new Fail("CHECK_USERNAME_2004");
        return new Reply("OTP_2000", sendOtp(req.store, a));
    }

    private static Reply submitOtp(Req req) {
        JsonObject b = req.body();
        Store.Otp o = req.store.otps.get(Store.str(b, "otpKey"));
        if (o == null) throw new Fail("OTP_4002");
        if (System.currentTimeMillis() > o.expiresAt) throw new Fail("OTP_4001");
        if (!o.code.equals(Store.str(b, "code", "otpcode", "otpCode").trim())) {
            if (++o.wrong >= OTP_TRIES) {
                req.store.otps.remove(o.key);
                throw new Fail("OTP_4003");
            }
            throw new Fail("OTP_4000");
        }
        req.store.otps.remove(o.key);
        String refKey = Store.token();
        req.store.refKeys.put(refKey, o.username);
        req.store.refKeyExpiry.put(refKey, System.currentTimeMillis() + REF_KEY_MS);
        JsonObject data = new JsonObject();
        data.addProperty("refKey", refKey);
        data.addProperty("password", "");
        return new Reply("OTP_2001", data);
    }

    private static Reply resendOtp(Req req) {
        Store.Otp o = req.store.otps.get(Store.str(req.body(), "otpKey"));
        if (o == null) throw new Fail("OTP_4002");
        newCode(o);
        return new Reply("OTP_2002", otpOut(req.store, o));
    }

    private static Reply createPassword(Req req) {
        JsonObject b = req.body();
        Account a;
        if (b.has("refKey")) {
            a = req.store.accounts.get(takeRefKey(req.store, Store.str(b, "refKey")));
            if (a == null) throw new Fail("CREATE_PASSWORD_4000");
        } else {
            a = req.store.accounts.get(Store.str(b, "username").trim());
            if (a == null) throw new Fail("CREATE_PASSWORD_4001");
            if (a.pwMd5 != null) throw new Fail("CREATE_PASSWORD_4003");
        }
        String pw = Passwords.decrypt(Store.str(b, "password"));
        if (pw == null) throw new Fail("CREATE_PASSWORD_4002");
        a.pwMd5 = pw;
        a.wrongLogins = 0;
        return new Reply("CREATE_PASSWORD_2000", new JsonObject());
    }

    private static Reply login(Req req) {
        JsonObject b = req.body();
        Account a = req.store.accounts.get(Store.str(b, "username").trim());
        if (a == null) throw new Fail("LOGIN_4002");
        if (a.pwMd5 == null) throw new Fail("LOGIN_4003");
        if (a.wrongLogins >= LOGIN_TRIES) throw new Fail("LOGIN_4004");
        if (!a.pwMd5.equals(Passwords.decrypt(Store.str(b, "password")))) {
            a.wrongLogins++;
            throw new Fail("LOGIN_4001");
        }
        a.wrongLogins = 0;
        String token = Store.token();
        req.store.sessions.put(token, a.username);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("userId", a.userId());
        data.addProperty("username", a.username);
        return new Reply("LOGIN_2000", data);
    }

    private static Reply forgot(Req req) {
        JsonObject b = req.body();
        Account a = req.store.accounts.get(Store.str(b, "personalId", "username").trim());
        if (a == null) throw new Fail("FORGOT_4002");
        String phone = digits(Store.str(a.profile, "phone"));
        if (phone.isEmpty()) throw new Fail("FORGOT_4001");
        if (!phone.equals(digits(Store.str(b, "phoneNumber", "phone")))) throw new Fail("FORGOT_4002");
        return new Reply("OTP_2000", sendOtp(req.store, a));
    }

    private static Reply newPassword(Req req) {
        JsonObject b = req.body();
        Account a = req.store.accounts.get(takeRefKey(req.store, Store.str(b, "refKey")));
        if (a == null) throw new Fail("FORGOT_PASSWORD_4000");
        String pw = Passwords.decrypt(Store.str(b, "password"));
        if (pw == null) throw new Fail("FORGOT_PASSWORD_4001");
        a.pwMd5 = pw;
        a.wrongLogins = 0;
        return new Reply("FORGOT_PASSWORD_2000", new JsonObject());
    }

    /** Always succeeds (the app keeps the user logged in on any error); ends the caller's session. */
    private static Reply logout(Req req) {
        req.store.sessions.remove(req.token);
        return new Reply("LOGOUT_2000", new JsonObject());
    }

    private static Reply updateProfile(Req req) {
        Account a = req.user();
        JsonObject b = req.body();
        for (String k : EDITABLE) if (b.has(k)) a.profile.add(k, b.get(k).deepCopy());
        if (b.get("userConfigInfo") instanceof JsonObject c) setConfig(a, c);
        return new Reply("UPDATE_PROFILE_2000", new JsonObject());
    }

    /** "Sync now" of the merge popup: the contract's values replace the profile's. */
    private static Reply syncContract(Req req) {
        Account a = req.user();
        for (Map.Entry<String, JsonElement> e : a.contractInfo.entrySet()) a.profile.add(e.getKey(), e.getValue().deepCopy());
        a.contractInfo = new JsonObject();
        return new Reply("UPDATE_PROFILE_2001", new JsonObject());
    }

    private static Reply config(Req req) {
        setConfig(req.user(), req.body());
        return new Reply("USER_CONFIG_2000", new JsonObject());
    }

    private static void setConfig(Account a, JsonObject b) {
        JsonObject c = a.profile.getAsJsonObject("userConfigInfo");
        for (String k : new String[]{"notiSMS", "notiEmail", "notiApp"}) c.addProperty(k, Store.num(b, Store.num(c, 1, k), k));
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject sendOtp(Store s, Account a) {
        Store.Otp o = new Store.Otp();
        o.key = Store.token();
        o.username = a.username;
        newCode(o);
        s.otps.put(o.key, o);
        return otpOut(s, o);
    }

    private static void newCode(Store.Otp o) {
        o.code = String.format("%06d", RANDOM.nextInt(1_000_000));
        o.expiresAt = System.currentTimeMillis() + OTP_SECONDS * 1000L;
        o.wrong = 0;
        // The code reaches no phone: it is only printed on the console and kept as the latest OTP
        // for this username, which a test reads through lastOtp in place of an SMS.
        BackendStandIn.sms(o.username, o.code);
    }

    private static JsonObject otpOut(Store s, Store.Otp o) {
        String phone = Store.str(s.accounts.get(o.username).profile, "phone");
        JsonObject r = new JsonObject();
        r.addProperty("otpKey", o.key);
        r.addProperty("length", OTP_LENGTH);
        r.addProperty("timeCodeExpire", OTP_SECONDS);
        r.addProperty("contact", phone.length() > 3 ? "*".repeat(phone.length() - 3) + phone.substring(phone.length() - 3) : phone);
        r.addProperty("code", "");
        return r;
    }

    /** The username a refKey (from a submitted OTP) stands for; one use, 10 minutes; "" when invalid. */
    private static String takeRefKey(Store s, String refKey) {
        String u = s.refKeys.remove(refKey);
        Long until = s.refKeyExpiry.remove(refKey);
        return u != null && until != null && until >= System.currentTimeMillis() ? u : "";
    }

    private static String digits(String s) {
        String d = s.replaceAll("[^0-9]", "");
        return d.startsWith("84") && d.length() > 10 ? "0" + d.substring(2) : d;
    }

    /** A stored profile with every User field; `given` overrides the defaults. */
    static JsonObject newProfile(Store s, String username, JsonObject given) {
        String userId = s.nextId("U");
        JsonObject p = new JsonObject();
        p.addProperty("userId", userId);
        p.addProperty("username", username);
        p.addProperty("name", "");
        p.add("job", JsonNull.INSTANCE);
        p.add("gender", JsonNull.INSTANCE);
        p.add("dob", JsonNull.INSTANCE);
        p.addProperty("personalId", username);
        p.addProperty("licenseType", username.length() == 9 ? 1 : username.length() == 12 ? 2 : 3);
        for (String k : new String[]{"phone", "email", "address", "permanentAddress", "landline", "cityName",
                "districtName", "wardName", "perCityName", "perDistrictName", "perWardName", "userAnswer",
                "personalIdFront", "personalIdBack"}) {
            p.addProperty(k, "");
        }
        for (String k : new String[]{"bloodType", "rhType", "covidVaccine", "verifyInfo", "role"}) p.addProperty(k, 0);
        p.addProperty("status", 1);
        JsonObject config = new JsonObject();
        config.addProperty("userId", userId);
        config.addProperty("notiSMS", 1);
        config.addProperty("notiEmail", 1);
        config.addProperty("notiApp", 1);
        p.add("userConfigInfo", config);
        for (Map.Entry<String, JsonElement> e : given.entrySet()) p.add(e.getKey(), e.getValue().deepCopy());
        return p;
    }

    /** The User the app reads: the stored profile plus what the server computes from its state. */
    static JsonObject profileOut(Store s, Account a) {
        JsonObject p = a.profile.deepCopy();
        int done = 0;
        JsonObject last = null;
        for (JsonObject c : s.contracts) {
            if (!c.get("userId").getAsString().equals(a.userId()) || !Bookings.isDone(c)) continue;
            done++;
            if (last == null || c.get("donateDate").getAsLong() > last.get("donateDate").getAsLong()) last = c;
        }
        p.addProperty("donateTimes", done);
        long delay = last == null ? 0 : Store.dayStart(last.get("donateDate").getAsLong()) + DELAY_AFTER_DONATION;
        p.addProperty("delayBD", delay);
        p.addProperty("requestBD", delay > System.currentTimeMillis() ? 0 : 1);
        p.addProperty("dateDonation", last == null ? "" : Store.format(last.get("donateDate").getAsLong(), "dd/MM/yyyy"));
        p.addProperty("donatePlace", last == null ? "" : last.get("donatePlace").getAsString());
        JsonArray changed = new JsonArray();
        for (Map.Entry<String, JsonElement> e : a.contractInfo.entrySet()) {
            if (!e.getValue().equals(p.get(e.getKey()))) changed.add(e.getKey());
        }
        p.add("changedInfoList", changed);
        p.addProperty("isInfoDiff", changed.isEmpty() ? 0 : a.syncForced ? 2 : 1);
        boolean full = true;
        for (String k : new String[]{"name", "dob", "gender", "job", "phone", "address"}) {
            full &= p.has(k) && !p.get(k).isJsonNull() && !p.get(k).getAsString().isBlank();
        }
        p.addProperty("fullInfo", full ? 1 : 0);
        return p;
    }
}
