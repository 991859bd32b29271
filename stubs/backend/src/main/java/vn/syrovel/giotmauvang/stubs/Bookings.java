package vn.syrovel.giotmauvang.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import vn.syrovel.giotmauvang.stubs.BackendStandIn.Fail;
import vn.syrovel.giotmauvang.stubs.BackendStandIn.Reply;
import vn.syrovel.giotmauvang.stubs.BackendStandIn.Req;
import vn.syrovel.giotmauvang.stubs.BackendStandIn.Router;
import vn.syrovel.giotmauvang.stubs.Store.Account;

/**
 * Registrations for donation (public and user), appointments and cancelling them, the public
 * lookup by two keys, donation history and blood results, ratings and gifts. One contract object
 * carries the fields of ContractRequest, Appointment, DonationHistoryBlood and UserSubmitPublic.
 */
final class Bookings {
    static final int DELAY = 4;
    static final int DONE = 7;
    static final int PREPARED = 8;
    static final int USER_CANCEL = 10;
    static final int DONE_BY_SYSTEM = 12;
    static final long GIFT_DAYS = 180;
    private static final String[] DONOR_TEXT = {"name", "job", "personalId", "phone", "landline", "email", "address",
            "permanentAddress", "cityName", "districtName", "wardName", "perCityName", "perDistrictName", "perWardName",
            "personalIdFront", "personalIdBack"};
    private static final String[] DONOR_NUM = {"gender", "dob", "licenseType", "bloodType", "rhType"};

    private Bookings() {
    }

    static void register(Router r) {
        r.on("POST", "user/request/public", Bookings::requestPublic);
        r.on("POST", "user/request", Bookings::requestUser);
        r.on("GET", "user/contract/request", req -> new Reply("BDCONTRACT_2009", Store.out(current(req, req.user()))));
        r.on("GET", "user/contract/nearest", req -> new Reply("BDCONTRACT_2007", Store.out(current(req, req.user()))));
        r.on("DELETE", "user/request", Bookings::cancelUser);
        r.on("POST", "public/condition", Bookings::lookup);
        r.on("POST", "public/user/ref", req -> {
            JsonArray list = new JsonArray();
            found(req, Store.str(req.body(), "ref")).forEach(c -> list.add(Store.out(c)));
            return new Reply("BDCONTRACT_2016", list);
        });
        r.on("DELETE", "public/user/remove", Bookings::cancelPublic);
        r.on("POST", "user/contract/history", Bookings::history);
        r.on("GET", "user/contract/history/{id}", req -> new Reply("USER_HISTORY_2000", Store.out(own(req, "USER_HISTORY_4000"))));
        r.on("GET", "user/contract/result/{id}", req -> {
            JsonObject c = own(req, "USER_HISTORY_4001");
            if (!c.has("hasTestResult") || !c.get("hasTestResult").getAsBoolean()) throw new Fail("USER_HISTORY_4001");
            return new Reply("USER_HISTORY_2001", Store.out(c));
        });
        r.on("GET", "user/rating/{userId}/{contractId}", Bookings::review);
        r.on("POST", "user/rating", Bookings::rate);
        r.on("POST", "user/gift/request", Bookings::requestGift);
        r.on("PUT", "user/gift/request", Bookings::cedeGift);
        r.on("GET", "standin/gift/redeem/{refKey}", Bookings::redeemGift);
    }

    static boolean isDone(JsonObject c) {
        int s = c.get("status").getAsInt();
        return s == DONE || s == DONE_BY_SYSTEM;
    }

    /** A contract for `tour`, the donor's fields copied from `donor` (nulls become "" or 0). */
    static JsonObject newContract(Store s, String userId, JsonObject donor, JsonObject tour, String donateTime,
                                  String userAnswer, int status) {
        long now = System.currentTimeMillis();
        JsonObject c = new JsonObject();
        String id = s.nextId("BC");
        c.addProperty("bloodContractId", id);
        c.addProperty("userId", userId);
        for (String k : DONOR_TEXT) c.addProperty(k, Store.str(donor, k));
        for (String k : DONOR_NUM) c.addProperty(k, Store.num(donor, 0, k));
        c.addProperty("donateTimes", Store.num(donor, 0, "donateTimes"));
        c.addProperty("userAnswer", userAnswer);
        c.addProperty("tour", tour.get("donateId").getAsString());
        for (String k : new String[]{"donatePlace", "donatePlace_EN", "donateAddress", "donateDate", "donateTimeStart",
                "donateTimeEnd", "donateAcceptTime", "donateStopTime", "tourType", "unit"}) {
            c.add(k, tour.get(k).deepCopy());
        }
        c.add("donatePlaceEN", tour.get("donatePlace_EN").deepCopy());
        for (JsonElement u : s.units) {
            JsonObject unit = u.getAsJsonObject();
            if (Store.str(unit, "unit").equals(tour.get("unit").getAsString())) {
                c.add("unitDonatePlace", unit.get("donatePlace"));
                c.add("unitDonatePlace_EN", unit.get("donatePlace_EN"));
            }
        }
        c.addProperty("donateTime", donateTime.isBlank()
                ? tour.get("donateTimeStart").getAsString() + " - " + tour.get("donateTimeEnd").getAsString() : donateTime);
        c.addProperty("status", status);
        c.addProperty("createdAt", now);
        c.addProperty("createAt", now);
        c.addProperty("modifiedAt", now);
        c.addProperty("createdBy", userId);
        c.addProperty("formatNumber", Long.parseLong(id.substring(2)));
        c.addProperty("bloodVol", "");
        c.addProperty("hasTestResult", false);
        return c;
    }

    /** The blood test result of a done donation (seed values over all-negative defaults). */
    static void addResult(Store s, JsonObject c, JsonObject r) {
        c.addProperty("hasTestResult", true);
        c.addProperty("testedAt", c.get("donateDate").getAsLong() + 2 * Store.DAY);
        c.addProperty("screeningTestResult", 1);
        for (String k : new String[]{"abnormalAntibodies", "hbsAg", "antiHcv", "hivAgAb", "syphilis", "hbsAgNat",
                "antiHcvNat", "hivAgAbNat"}) {
            c.addProperty(k, 0);
        }
        c.addProperty("resultName", c.get("name").getAsString());
        c.addProperty("resultPersonalId", c.get("personalId").getAsString());
        c.addProperty("resultBloodType", c.get("bloodType").getAsLong());
        c.addProperty("resultDob", c.get("dob").getAsLong());
        r.entrySet().forEach(e -> c.add(e.getKey(), e.getValue().deepCopy()));
    }

    /** The caller's booked appointment that has not passed, or null. */
    private static JsonObject currentOf(Store s, Account a) {
        long today = Store.dayStart(System.currentTimeMillis());
        for (JsonObject c : s.contracts) {
            if (c.get("userId").getAsString().equals(a.userId()) && c.get("status").getAsInt() == PREPARED
                    && c.get("donateDate").getAsLong() >= today) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject current(Req req, Account a) {
        JsonObject c = currentOf(req.store, a);
        if (c == null) throw new Fail("BDCONTRACT_4007");
        return c;
    }

    private static JsonObject own(Req req, String failCode) {
        Account a = req.user();
        JsonObject c = req.store.contract(req.var("id"));
        if (c == null || !c.get("userId").getAsString().equals(a.userId())) throw new Fail(failCode);
        return c;
    }

    /** The tour a registration names, if it can still be booked. */
    private static JsonObject bookable(Store s, String tourId) {
        JsonObject t = s.tour(tourId);
        if (t == null || Store.num(t, 1, "eventType") == 0) throw new Fail("BDCONTRACT_4010");
        if (t.get("donateDate").getAsLong() < Store.dayStart(System.currentTimeMillis())) throw new Fail("BDCONTRACT_4009");
        if (Tours.isFull(s, t)) throw new Fail("BDCONTRACT_4008");
        return t;
    }

    private static void checkMayBook(Store s, Account a) {
        if (currentOf(s, a) != null) throw new Fail("BDREQUEST_4001");
        if (Accounts.profileOut(s, a).get("requestBD").getAsInt() == 0) throw new Fail("BDCONTRACT_4003");
    }

    /** Guest form: the donor is found (or recorded, without password) by personalId. */
    private static Reply requestPublic(Req req) {
        Store s = req.store;
        JsonObject b = req.body();
        String pid = Store.str(b, "personalId").trim();
        if (pid.isEmpty() || Store.blank(b, "name") || Store.blank(b, "phone")) throw new Fail("BDREQUEST_4002");
        long dob = Store.num(b, 0, "dob");
        int age = dob == 0 ? 0 : Period.between(Instant.ofEpochMilli(dob).atZone(Store.zone()).toLocalDate(),
                LocalDate.now(Store.zone())).getYears();
        if (age < 18 || age > 60) throw new Fail("BD_CONTRACT_4002");
        JsonObject tour = bookable(s, Store.str(b, "tour"));
        JsonObject donor = new JsonObject();
        for (String k : DONOR_TEXT) if (!Store.blank(b, k)) donor.addProperty(k, Store.str(b, k).trim());
        for (String k : DONOR_NUM) if (b.has(k)) donor.addProperty(k, Store.num(b, 0, k));
        Account a = s.accounts.get(pid);
        if (a == null) {
            a = new Account();
            a.username = pid;
            a.profile = Accounts.newProfile(s, pid, donor);
            s.accounts.put(pid, a);
        }
        checkMayBook(s, a);
        JsonObject merged = Accounts.profileOut(s, a);
        donor.entrySet().forEach(e -> merged.add(e.getKey(), e.getValue()));
        return booked(s, a, merged, tour, b);
    }

    private static Reply requestUser(Req req) {
        Store s = req.store;
        Account a = req.user();
        JsonObject p = Accounts.profileOut(s, a);
        for (String k : new String[]{"name", "phone", "personalId", "dob", "gender"}) {
            if (!p.has(k) || p.get(k).isJsonNull() || p.get(k).getAsString().isBlank()) throw new Fail("BDREQUEST_4002");
        }
        checkMayBook(s, a);
        return booked(s, a, p, bookable(s, Store.str(req.body(), "tour")), req.body());
    }

    private static Reply booked(Store s, Account a, JsonObject donor, JsonObject tour, JsonObject b) {
        JsonObject c = newContract(s, a.userId(), donor, tour, Store.str(b, "donateTime"), Store.str(b, "userAnswer"), PREPARED);
        s.contracts.add(c);
        JsonObject msg = new JsonObject();
        String day = Store.format(c.get("donateDate").getAsLong(), "dd/MM/yyyy");
        msg.addProperty("subject", "Đăng ký hiến máu thành công");
        msg.addProperty("subject_EN", "Blood donation registered");
        msg.addProperty("shortContent", "Lịch hẹn " + c.get("donateTime").getAsString() + " ngày " + day + " tại "
                + c.get("donatePlace").getAsString());
        msg.addProperty("shortContent_EN", "Appointment " + c.get("donateTime").getAsString() + " on " + day + " at "
                + c.get("donatePlace_EN").getAsString());
        Inbox.add(s, a, System.currentTimeMillis(), Inbox.REMINDER, 1, c.get("bloodContractId").getAsString(), msg);
        JsonObject out = Store.out(c);
        out.addProperty("requestId", c.get("bloodContractId").getAsString());
        return new Reply("BDREQUEST_2000", out);
    }

    private static Reply cancelUser(Req req) {
        Account a = req.user();
        JsonObject c = req.store.contract(Store.str(req.body(), "bloodContractId"));
        if (c == null || !c.get("userId").getAsString().equals(a.userId()) || c.get("status").getAsInt() != PREPARED) {
            throw new Fail("BDREQUEST_4007");
        }
        cancel(c);
        return new Reply("BDREQUEST_2007", new JsonObject());
    }

    private static void cancel(JsonObject c) {
        c.addProperty("status", USER_CANCEL);
        c.addProperty("modifiedAt", System.currentTimeMillis());
    }

    /** Public lookup, step 1: remember the two keys; the ref (a JSON string) names them. */
    private static Reply lookup(Req req) {
        JsonObject b = req.body();
        if (Store.blank(b, "filter") || Store.blank(b, "filterValue")) throw new Fail("BDCONTRACT_4015");
        String ref = Store.token();
        req.store.lookups.put(ref, b.deepCopy());
        return new Reply("BDCONTRACT_2015", Store.p(ref));
    }

    /** Booked, upcoming appointments matching both keys of a lookup ref (quoted or not). */
    private static List<JsonObject> found(Req req, String ref) {
        JsonObject cond = req.store.lookups.get(ref.replace("\"", "").trim());
        if (cond == null) throw new Fail("BDCONTRACT_4016");
        long today = Store.dayStart(System.currentTimeMillis());
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject c : req.store.contracts) {
            if (c.get("status").getAsInt() == PREPARED && c.get("donateDate").getAsLong() >= today
                    && matches(c, Store.str(cond, "filter"), Store.str(cond, "filterValue"))
                    && matches(c, Store.str(cond, "search"), Store.str(cond, "searchValue"))) {
                r.add(c);
            }
        }
        return r;
    }

    private static boolean matches(JsonObject c, String key, String value) {
        String v = value.trim();
        return switch (key) {
            case "" -> true;
            case "phone" -> !v.isEmpty() && v.replaceAll("\\D", "").equals(Store.str(c, "phone").replaceAll("\\D", ""));
            case "personalId", "email" -> !v.isEmpty() && v.equalsIgnoreCase(Store.str(c, key).trim());
            case "dob" -> Store.num(c, 0, "dob") != 0 && v.equals(Store.format(Store.num(c, 0, "dob"), "yyyy-MM-dd"));
            default -> false;
        };
    }

    private static Reply cancelPublic(Req req) {
        JsonObject b = req.body();
        String id = Store.str(b, "bloodContractId");
        for (JsonObject c : found(req, Store.str(b, "ref"))) {
            if (c.get("bloodContractId").getAsString().equals(id)) {
                cancel(c);
                return new Reply("BDREQUEST_2007", new JsonObject());
            }
        }
        throw new Fail("BDREQUEST_4007");
    }

    private static Reply history(Req req) {
        Account a = req.user();
        JsonObject f = req.body();
        Set<Long> statuses = new HashSet<>();
        if ("status".equals(Store.str(f, "filter"))) {
            for (String k : new String[]{"filterStatus", "arrStatus"}) {
                if (f.get(k) instanceof JsonArray arr) arr.forEach(e -> statuses.add(e.getAsLong()));
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : req.store.contracts) {
            if (c.get("userId").getAsString().equals(a.userId())
                    && (statuses.isEmpty() || statuses.contains(c.get("status").getAsLong()))) {
                list.add(Store.out(c));
            }
        }
        String order = Store.str(f, "order").isEmpty() ? "donateDate" : Store.str(f, "order");
        Comparator<JsonObject> cmp = Comparator.comparingLong(c -> Store.num(c, 0, order));
        if (!"asc".equalsIgnoreCase(Store.str(f, "by"))) cmp = cmp.reversed();
        list.sort(cmp);
        return new Reply("HISTORY_2000", Store.page(list, f));
    }

    private static Reply review(Req req) {
        Account a = req.user();
        for (JsonObject r : req.store.reviews) {
            if (r.get("contractID").getAsString().equals(req.var("contractId")) && r.get("userID").getAsString().equals(a.userId())) {
                return new Reply("RATING_2002", r);
            }
        }
        throw new Fail("RATING_4002");
    }

    private static Reply rate(Req req) {
        Account a = req.user();
        JsonObject b = req.body();
        JsonObject c = req.store.contract(Store.str(b, "contractId"));
        if (c == null || !c.get("userId").getAsString().equals(a.userId())
                || c.get("donateDate").getAsLong() > System.currentTimeMillis()) {
            throw new Fail("RATING_4001");
        }
        long rating = Store.num(b, 0, "rating");
        if (rating < 1 || rating > 5) throw new Fail("RATING_4000");
        for (JsonObject r : req.store.reviews) {
            if (r.get("contractID").getAsString().equals(c.get("bloodContractId").getAsString())) throw new Fail("RATING_4003");
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", Long.parseLong(req.store.nextId("")));
        r.addProperty("donateID", Store.blank(b, "donateId") ? c.get("tour").getAsString() : Store.str(b, "donateId"));
        r.add("donatePlace", c.get("donatePlace"));
        r.add("donateDate", c.get("donateDate"));
        r.addProperty("userID", a.userId());
        r.add("contractID", c.get("bloodContractId"));
        r.addProperty("name", Store.blank(b, "name") ? Store.str(a.profile, "name") : Store.str(b, "name"));
        r.addProperty("rating", rating);
        r.addProperty("description", Store.str(b, "description"));
        req.store.reviews.add(r);
        return new Reply("RATING_2000", new JsonObject());
    }

    /** A gift for a done donation, named by the blood bag id printed on the donor's card. */
    private static Reply requestGift(Req req) {
        Store s = req.store;
        String bag = Store.str(req.body(), "bloodBagId").trim();
        Account caller = req.caller();
        JsonObject c = null;
        for (JsonObject x : s.contracts) {
            if (!bag.isEmpty() && bag.equalsIgnoreCase(Store.str(x, "bloodBagId"))
                    && (caller == null || x.get("userId").getAsString().equals(caller.userId()))) {
                c = x;
            }
        }
        if (c == null) throw new Fail("USER_GIFT_4001");
        if (!isDone(c)) throw new Fail("USER_GIFT_4000");
        if (Store.num(c, 0, "isGiftExchange") == 1) throw new Fail("USER_GIFT_4003");
        if (System.currentTimeMillis() > c.get("donateDate").getAsLong() + GIFT_DAYS * Store.DAY) throw new Fail("USER_GIFT_4002");
        String id = c.get("bloodContractId").getAsString();
        s.gifts.values().removeIf(id::equals);
        String refKey = Store.token();
        s.gifts.put(refKey, id);
        return new Reply("USER_GIFT_2000", giftOut(s, c, refKey));
    }

    private static JsonObject giftOut(Store s, JsonObject c, String refKey) {
        JsonObject g = new JsonObject();
        for (String k : new String[]{"bloodContractId", "userId", "name", "tour", "donatePlace", "status", "bloodBagId",
                "bloodVol", "donateAddress", "donateDate", "formatNumber", "donateTime", "donatePlace_EN", "tourType"}) {
            g.add(k, c.get(k));
        }
        g.addProperty("isGiftExchange", Store.num(c, 0, "isGiftExchange"));
        s.seed.getAsJsonObject("giftBox").entrySet().forEach(e -> g.add(e.getKey(), e.getValue()));
        g.addProperty("refKey", refKey);
        return g;
    }

    /** Pass the gift on (giftExchangeType 0). */
    private static Reply cedeGift(Req req) {
        Account a = req.user();
        JsonObject b = req.body();
        String refKey = Store.str(b, "refKey");
        JsonObject c = req.store.contract(req.store.gifts.getOrDefault(refKey, ""));
        if (c == null || !c.get("userId").getAsString().equals(a.userId())) throw new Fail("USER_GIFT_4004");
        exchange(req.store, c, refKey, Store.num(b, 0, "giftExchangeType"), a.username);
        return new Reply("USER_GIFT_2001", new JsonObject());
    }

    /** Not an app call: plays the gift counter scanning the donor's QR (giftExchangeType 1, received). */
    private static Reply redeemGift(Req req) {
        String refKey = req.var("refKey");
        JsonObject c = req.store.contract(req.store.gifts.getOrDefault(refKey, ""));
        if (c == null) throw new Fail("USER_GIFT_4004");
        JsonObject g = giftOut(req.store, c, refKey);
        exchange(req.store, c, refKey, 1, "stand-in");
        JsonObject msg = new JsonObject();
        msg.addProperty("subject", "Bạn đã nhận quà tặng");
        msg.addProperty("subject_EN", "Gift received");
        msg.addProperty("shortContent", "Mã túi máu " + Store.str(c, "bloodBagId"));
        msg.addProperty("shortContent_EN", "Blood bag " + Store.str(c, "bloodBagId"));
        Inbox.add(req.store, req.store.byUserId(c.get("userId").getAsString()), System.currentTimeMillis(),
                Inbox.REMINDER, 2, c.get("bloodContractId").getAsString(), msg);
        return new Reply("USER_GIFT_2002", g);
    }

    private static void exchange(Store s, JsonObject c, String refKey, long type, String by) {
        if (Store.num(c, 0, "isGiftExchange") == 1) throw new Fail("USER_GIFT_4003");
        s.gifts.remove(refKey);
        c.addProperty("isGiftExchange", 1);
        c.addProperty("giftExchangeType", type);
        c.addProperty("giftExchangeBy", by);
        c.addProperty("giftExchangeAt", System.currentTimeMillis());
        c.addProperty("giftExchangeSignature", "");
    }
}
