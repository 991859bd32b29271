package vn.syrovel.giotmauvang.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import vn.syrovel.giotmauvang.stubs.BackendStandIn.Fail;
import vn.syrovel.giotmauvang.stubs.BackendStandIn.Reply;
import vn.syrovel.giotmauvang.stubs.BackendStandIn.Req;
import vn.syrovel.giotmauvang.stubs.BackendStandIn.Router;

/** Places (cities, districts, wards), units, donation tours (events) and the two static JSON files. */
final class Tours {
    /** Contract statuses that hold a place in a tour (booked, at the site, done). */
    static final Set<Integer> HOLDS_PLACE = Set.of(2, 3, 4, 6, 7, 8, 12);
    /** City code meaning "whole country" (SearchTourFragment's "Toàn quốc"). */
    static final String NATIONWIDE = "9999";

    private Tours() {
    }

    static void register(Router r) {
        r.on("GET", "public/location/city", req -> new Reply("CITY_2000", req.store.cities));
        r.on("GET", "public/location/district/{city}", req ->
                new Reply("CITY_2001", children(req.store.districts, "cityCode", req.var("city"))));
        r.on("GET", "public/location/ward/{district}", req ->
                new Reply("CITY_2002", children(req.store.wards, "districtCode", req.var("district"))));
        r.on("GET", "public/location/{day}", Tours::citiesOfDay);
        r.on("GET", "public/unit", req -> new Reply("UNIT_2000", req.store.units));
        r.on("POST", "public/calendar", Tours::calendar);
        r.on("GET", "user/calendar/{day}/{city}", req -> new Reply("CALENDAR_2011", byDay(req, req.var("city"))));
        r.on("GET", "user/calendar/{day}", req -> new Reply("CALENDAR_2001", byDay(req, NATIONWIDE)));
        r.on("GET", "tour/detail/{id}", req -> {
            JsonObject t = req.store.tour(req.var("id"));
            if (t == null) throw new Fail("CALENDAR_4007");
            return new Reply("CALENDAR_2007", out(req.store, t));
        });
        r.on("GET", "public/event", Tours::upcoming);
        r.on("GET", "publicresource/ihp_question.json", req -> new Reply("", req.store.questions));
        r.on("GET", "ihpstatic/ihp_faq.json", req -> new Reply("", req.store.faq));
    }

    /** An Events object from a seed tour; its date is `day` days from today at its start time. */
    static JsonObject fromSeed(Store s, JsonObject t) {
        String id = Store.str(t, "id");
        String start = Store.str(t, "start");
        String end = Store.str(t, "end");
        JsonObject unit = null;
        for (JsonElement u : s.units) {
            if (Store.str(u.getAsJsonObject(), "unit").equals(Store.str(t, "unit"))) unit = u.getAsJsonObject();
        }
        if (unit == null) throw new IllegalStateException("seed tour " + id + ": unknown unit");
        long date = Store.todayPlus(t.get("day").getAsInt(), start);
        JsonObject e = new JsonObject();
        e.addProperty("eventId", id);
        e.addProperty("eventType", Store.num(t, 1, "eventType"));
        e.addProperty("title", Store.str(t, "title"));
        e.addProperty("donateId", id);
        e.addProperty("donatePlace", t.has("donatePlace") ? Store.str(t, "donatePlace") : Store.str(unit, "donatePlace"));
        e.addProperty("donatePlace_EN", t.has("donatePlace_EN") ? Store.str(t, "donatePlace_EN") : Store.str(unit, "donatePlace_EN"));
        e.addProperty("donateAddress", t.has("donateAddress") ? Store.str(t, "donateAddress") : Store.str(unit, "donateAddress"));
        e.addProperty("donateDate", date);
        e.addProperty("description", Store.str(t, "description"));
        e.addProperty("position", s.tours.size() + 1);
        e.addProperty("status", 1);
        e.addProperty("createdAt", date - 30 * Store.DAY);
        e.addProperty("modifiedAt", date - 30 * Store.DAY);
        e.addProperty("donateTimeStart", start);
        e.addProperty("donateTimeEnd", end);
        e.addProperty("donateAcceptTime", slots(start, end));
        e.addProperty("donateStopTime", end);
        e.addProperty("documentary", "");
        e.addProperty("goalBloodBag", Store.num(t, 100, "goal"));
        e.addProperty("minBloodBag", Store.num(t, 50, "min"));
        e.addProperty("maxBloodBag", Store.num(t, 150, "max"));
        e.addProperty("currentReg", 0);
        e.addProperty("_reg", Store.num(t, 0, "reg"));
        e.addProperty("unit", Store.str(unit, "unit"));
        JsonObject need = t.has("need") ? t.getAsJsonObject("need") : new JsonObject();
        e.addProperty("isBloodNeed", need.size() > 0 ? 1 : 0);
        for (String b : new String[]{"A", "B", "AB", "O"}) e.addProperty("blood" + b, Store.num(need, 0, b));
        e.addProperty("city", Store.str(t, "city"));
        e.addProperty("tourType", Store.num(t, 0, "tourType"));
        return e;
    }

    /** The time-slot JSON string the app reads: one-hour slots, times in seconds of the day. */
    private static String slots(String start, String end) {
        int from = LocalTime.parse(start).toSecondOfDay();
        int to = LocalTime.parse(end).toSecondOfDay();
        JsonArray a = new JsonArray();
        for (int t = from; t < to; t += 3600) {
            JsonObject slot = new JsonObject();
            slot.addProperty("donateAcceptTime", t);
            slot.addProperty("donateStopTime", Math.min(t + 3600, to));
            a.add(slot);
        }
        return Store.GSON.toJson(a);
    }

    /** The Events object as sent: currentReg counts the seed's earlier registrations plus contracts. */
    static JsonObject out(Store s, JsonObject tour) {
        long reg = tour.get("_reg").getAsLong();
        for (JsonObject c : s.contracts) {
            if (c.get("tour").getAsString().equals(tour.get("donateId").getAsString())
                    && HOLDS_PLACE.contains(c.get("status").getAsInt())) {
                reg++;
            }
        }
        JsonObject e = Store.out(tour);
        e.addProperty("currentReg", reg);
        return e;
    }

    static boolean isFull(Store s, JsonObject tour) {
        long max = tour.get("maxBloodBag").getAsLong();
        return max > 0 && out(s, tour).get("currentReg").getAsLong() >= max;
    }

    private static JsonArray children(JsonArray all, String parentKey, String parent) {
        JsonArray r = new JsonArray();
        for (JsonElement e : all) {
            if (Store.sameCode(Store.str(e.getAsJsonObject(), parentKey), parent)) r.add(e);
        }
        return r;
    }

    private static long day(Req req) {
        try {
            return Long.parseLong(req.var("day"));
        } catch (NumberFormatException e) {
            throw new Fail("CALENDAR_4000");
        }
    }

    private static List<JsonObject> onDay(Store s, long day, String city) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject t : s.tours) {
            boolean inCity = city.equals(NATIONWIDE) || Store.sameCode(t.get("city").getAsString(), city);
            if (inCity && Store.sameDay(t.get("donateDate").getAsLong(), day)) r.add(out(s, t));
        }
        r.sort(Comparator.comparingLong(e -> e.get("donateDate").getAsLong()));
        return r;
    }

    /** Cities that have tours on the given day (CityDonation list). */
    private static Reply citiesOfDay(Req req) {
        List<JsonObject> tours = onDay(req.store, day(req), NATIONWIDE);
        JsonArray r = new JsonArray();
        for (JsonElement c : req.store.cities) {
            String code = Store.str(c.getAsJsonObject(), "cityCode");
            if (tours.stream().anyMatch(t -> Store.sameCode(t.get("city").getAsString(), code))) {
                JsonObject cd = new JsonObject();
                cd.addProperty("city", code);
                cd.addProperty("cityName", Store.str(c.getAsJsonObject(), "cityName"));
                r.add(cd);
            }
        }
        return new Reply("CALENDAR_2010", r);
    }

    /** EventsByCalendar: the day and its tours (in one city, or all). */
    private static JsonObject byDay(Req req, String city) {
        long day = day(req);
        JsonArray list = new JsonArray();
        onDay(req.store, day, city).forEach(list::add);
        JsonObject r = new JsonObject();
        r.addProperty("donateDate", Store.dayStart(day));
        r.add("calendarRes", list);
        return r;
    }

    /** Tours from fromDate's day to toDate's day, optionally of one unit, sorted and paged (limit 0 = all). */
    private static Reply calendar(Req req) {
        JsonObject f = req.body();
        long from = Store.num(f, 0, "fromDate", "startDate");
        if (from <= 0) from = System.currentTimeMillis();
        long to = Math.max(from, Store.num(f, 0, "toDate", "endDate"));
        long lo = Store.dayStart(from);
        long hi = Store.dayStart(to) + Store.DAY;
        String unit = "unit".equals(Store.str(f, "filter")) ? Store.str(f, "filterValue") : "";
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : req.store.tours) {
            long d = t.get("donateDate").getAsLong();
            if (d >= lo && d < hi && (unit.isEmpty() || unit.equals(t.get("unit").getAsString()))) {
                list.add(out(req.store, t));
            }
        }
        String order = Store.str(f, "order").isEmpty() ? "donateDate" : Store.str(f, "order");
        Comparator<JsonObject> cmp = Comparator.comparingLong(e -> Store.num(e, 0, order));
        if ("desc".equalsIgnoreCase(Store.str(f, "by"))) cmp = cmp.reversed();
        list.sort(cmp.thenComparingLong(e -> e.get("donateDate").getAsLong()));
        return new Reply("CALENDAR_2012", Store.page(list, f));
    }

    private static Reply upcoming(Req req) {
        long today = Store.dayStart(System.currentTimeMillis());
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : req.store.tours) if (t.get("donateDate").getAsLong() >= today) list.add(out(req.store, t));
        list.sort(Comparator.comparingLong(e -> e.get("donateDate").getAsLong()));
        JsonArray r = new JsonArray();
        list.forEach(r::add);
        return new Reply("EVENT_2003", r);
    }
}
