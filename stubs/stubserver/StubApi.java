// Stub server (stand-in for the app's servers, used by tests and local runs; not part of the app).
package stubserver;

import static stubserver.StubServer.arr;
import static stubserver.StubServer.at;
import static stubserver.StubServer.dbl;
import static stubserver.StubServer.num;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.set;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.ToLongFunction;

import stubserver.StubServer.Call;
import stubserver.StubServer.Failure;

/**
 * The stub server's handlers, one per server call of the app (test and local-run stand-in, not part
 * of the app). Records are stored in the shapes the app reads; tasks, orders and customers keep
 * their locations, customer and owner as ids, which are expanded when answered.
 */
final class StubApi {
    /** Long patch path segments (as the app sends them) to the stored short keys. */
    private static final Map<String, String> SEGMENTS = new HashMap<>();

    static {
        String[] pairs = ("audit aud legal lgl consignment consgt pricing prc preferences prefs trackers trk_ids "
                + "receivedAt rcv shipperAck s_ack receiverAck r_ack weights wt_act itemsActual it_act itemsLarge it_lg "
                + "itemsSmall it_sm paymentFrom s_pay category cat valueDeclared val_dcl volumeActual vol_act imageRef img "
                + "volumeSurcharge pr_v_sur timeSurcharge pr_t_sur distance dist priceFinal pr_f laborCharges lb_ch "
                + "priceActual pr_act pricingVersion p_ver priceInitial pr_init discount disc discountVersion d_ver "
                + "discountCode d_cd pricingFactor pr_ftr surcharge sur").split(" ");
        for (int i = 0; i < pairs.length; i += 2) {
            SEGMENTS.put(pairs[i], pairs[i + 1]);
        }
    }

    private final StubServer s;
    private final StubPricing pricing;

    StubApi(StubServer s) {
        this.s = s;
        this.pricing = new StubPricing(s);
    }

    void register() {
        s.route("POST", "/service/orch/auth", false, this::auth);
        s.route("GET", "/api/configs/tusker", true, this::configs);
        s.route("POST", "/api/roles/search/permissions", true, this::permissions);
        s.route("POST", "/api/pricing/overrides/search", true, this::overrides);
        s.route("POST", "/api/tasks/search", true, this::tasks);
        s.route("POST", "/api/tasks/associations/search", true, this::associatedTasks);
        s.route("POST", "/api/tasks/([^/]+)/nearby-live-actors", true, this::nearby);
        s.route("POST", "/api/tasks/([^/]+)/override-tasks-route", true, this::overrideRoute);
        s.route("POST", "/api/orders/search/cursor", true, this::orders);
        s.route("POST", "/api/orders/pricing", true, c -> pricing.price(c.pl()));
        s.route("PUT", "/api/orders/refs", true, this::orderRefs);
        s.route("GET", "/api/orders/([^/]+)/media", true, c -> pl("media", arr(order(c.groups[1]), "media")));
        s.route("POST", "/api/orch/users/del-locs/search", true, this::locations);
        s.route("POST", "/api/orch/users/del-custs/search", true, this::customers);
        s.route("POST", "/api/auctions/bids/search/cursor", true, this::bids);
        s.route("GET", "/api/tp/android/([^/]+)", true, this::appVersion);
        s.route("POST", "/(?:api|app-service)/orch/containers/search", true, this::containers);
        s.route("POST", "/api/orch/accounting/accounts/search", true, this::accounts);
        s.route("POST", "/api/orch/accounting/accounts/ledger/search", true, this::ledgers);
        s.route("POST", "/api/orch/accounting/provisional-transactions/search", true, this::provisionals);
        s.route("POST", "/api/separation/search", true, this::separations);
        s.route("PATCH", "/task-service/bulk/tasks", true, c -> bulkPatch(c, "tasks"));
        s.route("POST", "/task-service/orch/interactions", true, this::interactions);
        s.route("PUT", "/task-service/tasks/reschedule", true, this::reschedule);
        s.route("PUT", "/task-service/contracts/schedules", true, this::schedule);
        s.route("PATCH", "/service/bulk/orders", true, c -> bulkPatch(c, "orders"));
        s.route("POST", "/service/orders", true, this::createOrder);
        s.route("PUT", "/service/orders/([^/]+)/(media|remarks|documents)", true, this::orderExtra);
        s.route("PUT", "/service/tasks/assign-n-drop", true, this::assign);
        s.route("PUT", "/service/locations/([^/]+)", true, this::setLocation);
        s.route("POST", "/service/orch/accounting/provisional-transactions", true, this::createProvisional);
        s.route("PUT", "/service/orch/accounting/provisional-transactions/([^/]+)", true, this::settleProvisional);
        s.route("PATCH", "/auction-service/auctions/bids", true, c -> bulkPatch(c, "bids"));
        s.route("PUT", "/auction-service/auctions/bids/(amounts|statuses)", true, this::bidUpdates);
        s.route("PATCH", "/app-service/orch/containers/transporters/([^/]+)", true, this::transporterPatch);
        s.route("PUT", "/tusker-service/geo/msgs/bulk", true, this::geo);
        s.route("POST", "/service/devices", true, this::device);
        s.route("PUT", "/service/devices/tokens", true, this::deviceToken);
        s.route("GET", "/service/orders/invoices/([^/]+)", false, this::invoice);
        s.route("POST", "/([^/]+)/_bulk", false, this::logs);
        s.route("PUT", "/s3/([^/]+)/(.+)", false, this::putFile);
        s.route("GET", "/s3/([^/]+)/(.+)", false, this::getFile);
    }

    // ---- session, configs ----

    private Object auth(Call c) {
        String id = str(c.pl(), "u_id.id");
        String pswd = str(c.pl(), "pswd");
        for (JsonObject u : s.all("users")) {
            if (id == null || pswd == null || !pswd.equals(str(u, "pswd"))
                    || !(id.equalsIgnoreCase(str(u, "email")) || id.equals(str(u, "cntct.p_mob")))) {
                continue;
            }
            String token = UUID.randomUUID().toString();
            long exp = System.currentTimeMillis() + (long) (dbl(s.settings, "session_hours") * 3600000L);
            s.sessions.put(token, new Object[]{str(u, "id"), exp});
            JsonObject profile = obj("exu_type", str(u, "exu_type"), "user", obj("id", str(u, "id"), "cntct", at(u, "cntct")));
            JsonObject tp = s.get("transporters", str(u, "tptr"));
            if (tp != null) {
                profile.add("tptr", obj("id", str(tp, "id"), "ownr", obj("id", str(tp, "ownr.id"))));
            }
            JsonObject fr = s.get("franchisees", str(u, "frnc"));
            if (fr != null) {
                profile.add("frnc", obj("id", str(fr, "id"), "ownr", obj("id", str(fr, "ownr.id"))));
                profile.add("depot", obj("loc", obj("id", str(fr, "loc"), "pub", false, "status", 0, "type", 37)));
            }
            return pl("tkn", token, "exp", String.valueOf(exp), "rsp_type", 0, "profile", profile);
        }
        throw new Failure(401, "401.1", "Wrong user id or password");
    }

    private Object configs(Call c) {
        long since = c.query.containsKey("since") ? Long.parseLong(c.query.get("since")) : Long.MIN_VALUE;
        JsonArray list = new JsonArray();
        for (JsonObject cfg : s.all("configs")) {
            if (num(cfg, "upd") > since) {
                list.add(obj("key", str(cfg, "key"), "val", str(cfg, "val")));
            }
        }
        return obj("pl", list);
    }

    private Object permissions(Call c) {
        JsonArray perms = new JsonArray();
        for (JsonElement value : arr(c.user, "perms")) {
            perms.add(obj("value", value));
        }
        return pl("perms", perms);
    }

    private Object overrides(Call c) {
        List<JsonObject> list = s.all("overrides");
        list.removeIf(o -> num(o, "upd") < num(c.pl(), "f_dt"));
        return pl("lst", System.currentTimeMillis(), "ovrr", list);
    }

    private Object appVersion(Call c) {
        JsonObject version = StubServer.obj(s.settings, "app_version");
        JsonObject expiries = StubServer.obj(version, "exp");
        JsonElement exp = expiries == null ? null : expiries.get(c.groups[1]);
        return pl("id", c.groups[1], "ltst", str(version, "ltst"), "exp", exp);
    }

    // ---- tasks ----

    private Object tasks(Call c) {
        JsonObject pl = c.pl();
        String owner = c.query.containsKey("user") && str(pl, "t_own_id") != null ? str(pl, "t_own_id") : taskOwner(c.user);
        JsonArray statuses = arr(pl, "t_sts");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject t : s.all("tasks")) {
            if (owner != null && owner.equals(str(t, "own")) && (statuses.size() == 0 || has(statuses, num(t, "status")))) {
                hits.add(t);
            }
        }
        return taskAnswer(since(hits, pl, this::taskUpd));
    }

    /** A franchisee's (or its transporters') tasks of the given statuses planned in [est_f, est_t]. */
    private Object associatedTasks(Call c) {
        JsonObject pl = c.pl();
        Set<String> owners = new HashSet<>();
        for (JsonElement id : arr(pl, "t_own_ids")) {
            owners.add(id.getAsString());
        }
        for (JsonObject tp : s.all("transporters")) {
            if (owners.contains(str(tp, "frnc"))) {
                owners.add(str(tp, "id"));
            }
        }
        long to = at(pl, "est_t") == null ? Long.MAX_VALUE : num(pl, "est_t");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject t : s.all("tasks")) {
            long est = num(t, "est");
            if (owners.contains(str(t, "own")) && (arr(pl, "t_sts").size() == 0 || has(arr(pl, "t_sts"), num(t, "status")))
                    && est >= num(pl, "est_f") && est <= to) {
                hits.add(t);
            }
        }
        hits.sort(Comparator.comparingLong(t -> num(t, "est")));
        return taskAnswer(hits);
    }

    /** Tasks grouped under their orders (pl.orders[].tasks.tasks), tasks without an order in pl.oth. */
    private JsonObject taskAnswer(List<JsonObject> page) {
        Map<String, JsonObject> orders = new LinkedHashMap<>();
        JsonArray others = new JsonArray();
        long lst = 0;
        for (JsonObject t : page) {
            lst = Math.max(lst, taskUpd(t));
            JsonObject stored = s.get("orders", str(t, "od_id"));
            if (stored == null) {
                others.add(task(t));
                continue;
            }
            JsonObject order = orders.computeIfAbsent(str(stored, "id"), id -> {
                JsonObject o = order(stored);
                o.add("tasks", obj("tasks", new JsonArray()));
                return o;
            });
            arr(order, "tasks.tasks").add(task(t));
        }
        return pl("tot", page.size(), "lst", lst, "orders", new ArrayList<>(orders.values()), "oth", others);
    }

    /** A task changes with its order: the later of the two update times. */
    private long taskUpd(JsonObject t) {
        JsonObject order = s.get("orders", str(t, "od_id"));
        return Math.max(num(t, "upd"), order == null ? 0 : num(order, "upd"));
    }

    private JsonObject task(JsonObject stored) {
        JsonObject t = stored.deepCopy();
        t.add("loc", copy("locations", str(stored, "loc")));
        String own = str(stored, "own");
        JsonObject tp = s.get("transporters", own);
        JsonObject fr = s.get("franchisees", own);
        if (tp != null || fr != null) {
            int type = tp != null ? 8 : 4;
            t.add("ownr", obj("exu_type", type, type == 8 ? "tptr" : "frnc", obj("id", own, "ownr", at(tp != null ? tp : fr, "ownr"))));
            t.addProperty("ow_ty", type);
        }
        return t;
    }

    private JsonObject taskRecord(String id) {
        JsonObject t = s.get("tasks", id);
        if (t == null) {
            throw new Failure(404, "404", "No task " + id);
        }
        return t;
    }

    private Object interactions(Call c) {
        int count = 0;
        for (JsonElement e : arr(c.body(), "pl")) {
            JsonObject i = e.getAsJsonObject();
            JsonObject t = s.get("tasks", str(i, "o_id"));
            if (t == null) {
                continue;
            }
            JsonArray logs = new JsonArray();
            logs.add(obj("i_type", at(i, "i_type"), "i_at", at(i, "i_at"), "geo", at(i, "geo")));
            logs.addAll(arr(t, "aud.i_logs"));
            set(t, "aud.i_logs", logs);
            t.addProperty("upd", s.tick());
            count++;
        }
        return pl("tot", count);
    }

    /** Pickup not ready: moved to nxt_p_t; without a next time the pickup is given up (status 6). */
    private Object reschedule(Call c) {
        JsonObject pl = c.pl();
        long next = num(pl, "nxt_p_t");
        JsonArray done = new JsonArray();
        for (JsonElement id : arr(pl, "t_ids")) {
            JsonObject t = s.get("tasks", id.getAsString());
            if (t == null) {
                continue;
            }
            t.add("rsch", obj("rmk", at(pl, "rmk"), "ts", at(pl, "ts"), "nxt_p_t", at(pl, "nxt_p_t")));
            if (next > 0) {
                long shift = next - num(t, "est");
                for (String key : new String[]{"est", "ect", "plan.start", "plan.end"}) {
                    if (at(t, key) != null) {
                        set(t, key, new JsonPrimitive(num(t, key) + shift));
                    }
                }
            } else {
                t.addProperty("status", 6);
            }
            t.addProperty("upd", s.tick());
            done.add(id);
        }
        return pl("ids", done);
    }

    /** The transporter is off for the period: its open tasks planned on those days are cancelled (8). */
    private Object schedule(Call c) {
        JsonObject record = s.put("schedules", "SC", obj("ownr", at(c.pl(), "ownr"), "prd", at(c.pl(), "prd"),
                "rmk", at(c.pl(), "rmk"), "geo", at(c.body(), "geo")));
        String owner = str(record, "ownr.o_id");
        LocalDate from = day(num(record, "prd.start"));
        LocalDate to = day(num(record, "prd.end"));
        for (JsonObject t : s.all("tasks")) {
            LocalDate day = day(num(t, "est"));
            if (owner != null && owner.equals(str(t, "own")) && num(t, "status") == 0
                    && !day.isBefore(from) && !day.isAfter(to)) {
                t.addProperty("status", 8);
                t.addProperty("upd", s.tick());
            }
        }
        return pl("id", str(record, "id"));
    }

    private static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * The depot hands tasks over: each given task is done, the order's later open tasks go to the transporter.
     * Refused (pl.invld): 400.121 task gone or failed/cancelled/terminated, 400.122 order cancelled,
     * 400.112 an earlier task of the order still open, 400.120 a later task already with another transporter.
     */
    private Object assign(Call c) {
        JsonObject pl = c.pl();
        String transporter = str(pl, "ownr.o_id");
        if (s.get("transporters", transporter) == null) {
            throw new Failure(400, "400.4", "Unknown transporter " + transporter);
        }
        JsonArray invalid = new JsonArray();
        for (JsonElement id : arr(pl, "t_ids")) {
            JsonObject t = s.get("tasks", id.getAsString());
            String code = assignRefusal(t, transporter);
            if (code != null) {
                invalid.add(obj("id", id, "error_code", code));
                continue;
            }
            t.addProperty("status", 4);
            t.addProperty("upd", s.tick());
            for (JsonObject next : s.all("tasks")) {
                if (str(t, "od_id") != null && str(t, "od_id").equals(str(next, "od_id"))
                        && num(next, "od_seq") > num(t, "od_seq") && num(next, "status") == 0) {
                    next.addProperty("own", transporter);
                    next.addProperty("ow_ty", 8);
                    next.addProperty("upd", s.tick());
                }
            }
        }
        return pl("invld", invalid);
    }

    private String assignRefusal(JsonObject t, String transporter) {
        if (t == null || (num(t, "status") != 0 && num(t, "status") != 4)) {
            return "400.121";
        }
        JsonObject order = s.get("orders", str(t, "od_id"));
        if (order != null && num(order, "status") == 27) {
            return "400.122";
        }
        for (JsonObject other : s.all("tasks")) {
            if (other == t || str(t, "od_id") == null || !str(t, "od_id").equals(str(other, "od_id"))) {
                continue;
            }
            if (num(other, "od_seq") < num(t, "od_seq") && num(other, "status") == 0) {
                return "400.112";
            }
            if (num(other, "od_seq") > num(t, "od_seq") && num(other, "status") == 0
                    && s.get("transporters", str(other, "own")) != null && !transporter.equals(str(other, "own"))) {
                return "400.120";
            }
        }
        return null;
    }

    /** Live depots and transporters near the task (or the caller's geo), nearest first. */
    private Object nearby(Call c) {
        JsonObject task = taskRecord(c.groups[1]);
        JsonObject pl = c.pl();
        JsonObject geo = StubServer.obj(c.body(), "geo");
        double[] here = geo != null ? new double[]{dbl(geo, "lat"), dbl(geo, "long")} : point(obj("place", obj("id", str(task, "loc"))));
        if (here == null) {
            throw new Failure(400, "400.9", "No position for task " + c.groups[1]);
        }
        String name = str(pl, "name") == null ? "" : str(pl, "name").toLowerCase();
        int limit = at(pl, "limit_by_best") == null ? 20 : (int) num(pl, "limit_by_best");
        List<JsonObject> depots = new ArrayList<>();
        for (JsonObject fr : s.all("franchisees")) {
            JsonObject loc = s.get("locations", str(fr, "loc"));
            if (num(fr, "status") == 0 && loc != null && at(loc, "geo") != null && matches(fr, name)) {
                double km = km(here, new double[]{dbl(loc, "geo.lat"), dbl(loc, "geo.long")});
                depots.add(obj("id", str(fr, "id"), "live_status", live(km, fr), "loc", obj("cntct", contact(obj(fr, "ownr.cntct")))));
            }
        }
        List<JsonObject> transporters = new ArrayList<>();
        for (JsonObject tp : s.all("transporters")) {
            if (at(tp, "geo") != null && !str(tp, "id").equals(str(task, "own")) && matches(tp, name)) {
                double km = km(here, new double[]{dbl(tp, "geo.lat"), dbl(tp, "geo.long")});
                transporters.add(obj("id", str(tp, "id"), "live_status", live(km, tp), "ownr", obj("cntct", contact(obj(tp, "ownr.cntct")))));
            }
        }
        return pl("depots", nearest(depots, limit), "transporters", nearest(transporters, limit));
    }

    private static boolean matches(JsonObject actor, String name) {
        String full = (str(actor, "ownr.cntct.f_name") + " " + str(actor, "ownr.cntct.l_name")).toLowerCase();
        return name.isEmpty() || full.contains(name) || String.valueOf(str(actor, "vehicle_number")).toLowerCase().contains(name);
    }

    /** Distance in metres, travel time in minutes. */
    private JsonObject live(double km, JsonObject actor) {
        return obj("distance", Math.round(km * 1000), "expected_travel_time", Math.round(km / speed() * 60),
                "capacity", at(actor, "capacity"), "last_seen", at(actor, "last_seen"));
    }

    private static List<JsonObject> nearest(List<JsonObject> list, int limit) {
        list.sort(Comparator.comparingDouble(o -> dbl(o, "live_status.distance")));
        return new ArrayList<>(list.subList(0, Math.min(limit, list.size())));
    }

    private static JsonObject contact(JsonObject cntct) {
        JsonObject c = cntct == null ? new JsonObject() : cntct.deepCopy();
        c.addProperty("name", (str(c, "f_name") + " " + (str(c, "l_name") == null ? "" : str(c, "l_name"))).trim());
        return c;
    }

    /** Hands the task over: to a depot (the task now ends at the depot) or to another transporter. */
    private Object overrideRoute(Call c) {
        JsonObject task = taskRecord(c.groups[1]);
        String actor = str(c.pl(), "hand_over_actor_id");
        String action = str(c.pl(), "action");
        if (num(task, "status") == 4) {
            throw new Failure(400, "400.99", "The task is already finished");
        }
        JsonObject depot = s.get("franchisees", actor);
        if ("DEPOT".equals(action) && depot != null) {
            task.addProperty("loc", str(depot, "loc"));
        } else if (!"TRANSPORTER".equals(action) || s.get("transporters", actor) == null) {
            throw new Failure(400, "400.1", "No " + action + " " + actor);
        }
        task.add("r_o", obj("actor", actor, "action", action));
        task.addProperty("upd", s.tick());
        return pl("id", str(task, "id"), "hand_over_actor_id", actor, "action", action);
    }

    // ---- orders ----

    private Object orders(Call c) {
        JsonObject pl = c.pl();
        long to = at(pl, "t_dt") == null ? Long.MAX_VALUE : num(pl, "t_dt");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject o : s.all("orders")) {
            if (str(o, "crt_id") != null && str(o, "crt_id").equals(str(pl, "crt_id")) && num(o, "upd") <= to) {
                hits.add(o);
            }
        }
        List<JsonObject> page = since(hits, pl, o -> num(o, "upd"));
        List<JsonObject> answer = new ArrayList<>();
        for (JsonObject o : page) {
            JsonObject order = order(o);
            if (at(pl, "actvty") == null || !at(pl, "actvty").getAsBoolean()) {
                order.remove("actvty");
            }
            answer.add(order);
        }
        return pl("tot", page.size(), "lst", lst(page, o -> num(o, "upd")), "orders", answer);
    }

    private JsonObject order(JsonObject stored) {
        JsonObject o = stored.deepCopy();
        o.add("cust", customer(s.get("customers", str(stored, "cust"))));
        o.add("shppr", copy("locations", str(stored, "shppr")));
        o.add("rcvr", copy("locations", str(stored, "rcvr")));
        return o;
    }

    private JsonObject order(String id) {
        JsonObject o = s.get("orders", id);
        if (o == null) {
            throw new Failure(404, "404", "No order " + id);
        }
        return o;
    }

    private Object invoice(Call c) {
        for (JsonObject o : s.all("orders")) {
            if (c.groups[1].equals(str(o, "invc_tok"))) {
                return obj("pl", order(o));
            }
        }
        throw new Failure(404, "404", "No invoice " + c.groups[1]);
    }

    private Object orderRefs(Call c) {
        String app = str(c.pl(), "app");
        long size = num(c.pl(), "size");
        if (StubServer.obj(s.settings, "order_refs") == null) {
            s.settings.add("order_refs", new JsonObject());
        }
        JsonObject refs = StubServer.obj(s.settings, "order_refs");
        long from = refs.has(app) ? refs.get(app).getAsLong() : 1;
        refs.addProperty(app, from + size);
        return pl("frm", from, "tot", size);
    }

    private Object createOrder(Call c) {
        JsonObject pl = c.pl();
        String owner = ownerId(c.user);
        JsonObject custIn = StubServer.obj(pl, "cust");
        JsonObject cust = custIn == null ? null : s.get("customers", str(custIn, "id"));
        if (cust == null && custIn != null) {
            JsonObject loc = newLocation(StubServer.obj(custIn, "loc.addr"),
                    at(custIn, "loc.cntct") != null ? StubServer.obj(custIn, "loc.cntct") : StubServer.obj(custIn, "cntct"), owner);
            cust = s.put("customers", "C", obj("sex", 0, "cntct", at(custIn, "cntct"), "loc", str(loc, "id"), "own", owners(owner)));
        }
        String shipper = partyLocation(StubServer.obj(pl, "shppr"), at(pl, "cust_shpr") != null && at(pl, "cust_shpr").getAsBoolean(), cust, owner);
        String receiver = partyLocation(StubServer.obj(pl, "rcvr"), at(pl, "cust_rcvr") != null && at(pl, "cust_rcvr").getAsBoolean(), cust, owner);

        JsonObject in = StubServer.obj(pl, "consgt") == null ? new JsonObject() : StubServer.obj(pl, "consgt");
        double weight = 0;
        for (JsonElement w : arr(in, "wt_dcl")) {
            weight += w.getAsDouble();
        }
        JsonObject consgt = obj("cat", category(str(in, "cat")), "desc", at(in, "desc"), "img", at(in, "img"),
                "it_act", num(in, "it_act"), "it_dcl", num(in, "it_dcl"), "it_lg", num(in, "it_lg"), "it_sm", num(in, "it_sm"),
                "s_pay", at(in, "s_pay") != null && at(in, "s_pay").getAsBoolean(), "val_dcl", dbl(in, "val_dcl"), "vol_act", 0,
                "wt_act", arr(in, "wt_dcl").deepCopy(), "wt_dcl", arr(in, "wt_dcl").deepCopy(), "wt_eff", weight);
        JsonObject prc = StubServer.obj(pl, "prc") == null ? new JsonObject() : StubServer.obj(pl, "prc").deepCopy();
        for (String key : new String[]{"pr_est", "pr_f"}) {
            prc.add(key, prc.has("pr_act") ? prc.get("pr_act") : new JsonPrimitive(0));
        }
        for (String key : new String[]{"pr_act", "pr_init", "pr_rcv", "dist", "disc", "tax", "sur", "lb_ch", "pr_v_sur", "pr_t_sur", "pr_ty"}) {
            if (at(prc, key) == null) {
                prc.addProperty(key, 0);
            }
        }
        prc.addProperty("pr_fx", false);
        boolean picked = at(pl, "pck") != null && at(pl, "pck").getAsBoolean();
        JsonObject order = s.put("orders", "OD", obj("ref_no", str(pl, "ref_no") != null ? str(pl, "ref_no") : s.newId("REF"),
                "status", picked ? 6 : 3, "c_per", 0, "invc_tok", UUID.randomUUID().toString(),
                "o_dt", at(pl, "o_dt") != null ? num(pl, "o_dt") : System.currentTimeMillis(), "eta", num(pl, "eta"), "ept", num(pl, "ept"),
                "pck", picked, "crt_id", owner, "consgt", consgt, "prc", prc,
                "lgl", obj("s_ack", at(pl, "lgl.s_ack"), "invc_issd", at(pl, "lgl.invc_issd"), "toc_acpt", at(pl, "lgl.toc_acpt")),
                "cust", cust == null ? null : str(cust, "id"), "shppr", shipper, "rcvr", receiver, "sec", new JsonArray(),
                "attributes", obj("tax_cgst", 0, "tax_sgst", 0, "tax_igst", 0), "trk_ids", new JsonArray(), "actvty", new JsonArray()));
        String id = str(order, "id");
        boolean shipperPays = consgt.get("s_pay").getAsBoolean();
        JsonObject pickup = newTask(id, 2, 1, picked ? 4 : 0, shipper, num(pl, "ept"), c.user, shipperPays);
        JsonObject drop = newTask(id, 4, 2, 0, receiver, num(pl, "eta"), c.user, !shipperPays);
        pickup.addProperty("pr_id", str(drop, "id"));
        drop.addProperty("pr_id", str(pickup, "id"));
        if (dbl(prc, "pr_rcv") > 0) {
            cashLedger(order, dbl(prc, "pr_rcv"), c.user);
        }
        JsonObject answer = order(order);
        JsonArray tasks = new JsonArray();
        tasks.add(task(pickup));
        tasks.add(task(drop));
        answer.add("tasks", obj("tasks", tasks));
        return obj("pl", answer);
    }

    private JsonObject newTask(String orderId, int type, int seq, int status, String loc, long est, JsonObject user, boolean pays) {
        JsonArray acts = new JsonArray();
        int[] kinds = type == 2 ? new int[]{3, 5, 1} : new int[]{2};
        for (int i = 0; i < kinds.length; i++) {
            acts.add(obj("typ", kinds[i], "pri", i + 1));
        }
        if (pays) {
            acts.add(obj("typ", 4, "pri", kinds.length + 1));
        }
        JsonObject location = s.get("locations", loc);
        JsonObject cntct = StubServer.obj(location, "cntct");
        return s.put("tasks", "TK", obj("od_id", orderId, "type", type, "status", status, "od_seq", seq, "ow_seq_l", seq,
                "est", est, "ect", est, "s_type", 0, "o_sts", 0, "actionable", true, "own", taskOwner(user),
                "plan", obj("start", est, "end", est), "acts", acts, "loc", loc, "addn", obj("ts_typ", 0),
                "cntct", obj("o_id", loc, "name", contact(cntct).get("name"), "mob", at(cntct == null ? new JsonObject() : cntct, "p_mob"), "o_ty", 1),
                "aud", obj("i_logs", new JsonArray())));
    }

    private String partyLocation(JsonObject in, boolean isCustomer, JsonObject cust, String owner) {
        if (in != null && s.get("locations", str(in, "id")) != null) {
            return str(in, "id");
        }
        if (in != null && StubServer.obj(in, "addr") != null) {
            return str(newLocation(StubServer.obj(in, "addr"), StubServer.obj(in, "cntct"), owner), "id");
        }
        if (isCustomer && cust != null) {
            return str(cust, "loc");
        }
        throw new Failure(400, "400.6", "An order party has neither a known id nor an address");
    }

    private JsonObject newLocation(JsonObject addr, JsonObject cntct, String owner) {
        if (addr == null) {
            throw new Failure(400, "400.6", "A new location needs an address");
        }
        return s.put("locations", "L", obj("status", 0, "pub", false, "addr", addr, "cntct", cntct, "own", owners(owner)));
    }

    /** A category code, also given as its symbol from the consg_cat config. */
    private int category(String cat) {
        if (cat == null) {
            return 30;
        }
        if (cat.matches("-?\\d+")) {
            return Integer.parseInt(cat);
        }
        for (JsonElement e : JsonParser.parseString(str(s.get("configs", "consg_cat"), "val")).getAsJsonArray()) {
            if (cat.equalsIgnoreCase(str(e.getAsJsonObject(), "sym"))) {
                return (int) num(e.getAsJsonObject(), "code");
            }
        }
        return 30;
    }

    private Object orderExtra(Call c) {
        JsonObject order = order(c.groups[1]);
        JsonObject pl = c.pl();
        if (c.groups[2].equals("media")) {
            JsonArray media = arr(order, "media");
            media.addAll(arr(pl, "media"));
            order.add("media", media);
        } else if (c.groups[2].equals("remarks")) {
            JsonArray remarks = arr(order, "rmks");
            remarks.add(obj("key", at(pl, "key"), "rmk", at(pl, "rmk"), "crt", System.currentTimeMillis()));
            order.add("rmks", remarks);
        } else {
            JsonArray docs = arr(order, "documents");
            for (JsonElement doc : arr(pl, "documents")) {
                for (int i = docs.size() - 1; i >= 0; i--) {
                    if (String.valueOf(str(docs.get(i).getAsJsonObject(), "id")).equals(str(doc.getAsJsonObject(), "id"))) {
                        docs.remove(i);
                    }
                }
                docs.add(doc);
            }
            order.add("documents", docs);
        }
        order.addProperty("upd", s.tick());
        return pl("id", c.groups[1]);
    }

    // ---- patches (tasks, orders, bids, transporters) ----

    private Object bulkPatch(Call c, String collection) {
        JsonArray ids = new JsonArray();
        JsonArray invalid = new JsonArray();
        for (JsonElement e : arr(c.body(), "pl")) {
            String id = str(e.getAsJsonObject(), "oid");
            JsonObject record = s.get(collection, id);
            if (record == null) {
                invalid.add(obj("id", id, "error_code", "404"));
                continue;
            }
            for (JsonElement patch : arr(e.getAsJsonObject(), "ptchs")) {
                String key = patch(record, patch.getAsJsonObject());
                if (key.equals("prc.pr_rcv") && collection.equals("orders")) {
                    cashLedger(record, dbl(record, "prc.pr_rcv"), c.user);
                }
            }
            record.addProperty("upd", s.tick());
            ids.add(id);
        }
        return pl("ids", ids, "invld", invalid);
    }

    /** A driver's fix at a place recorded as the location's coordinates. */
    private Object setLocation(Call c) {
        JsonObject loc = s.get("locations", c.groups[1]);
        if (loc == null) {
            throw new Failure(404, "404", "No location " + c.groups[1]);
        }
        JsonObject pl = c.pl();
        loc.add("geo", obj("lat", at(pl, "lat"), "long", at(pl, "long"), "accr", at(pl, "accr"), "src", at(pl, "src")));
        loc.addProperty("upd", s.tick());
        return pl("id", c.groups[1]);
    }

    private Object transporterPatch(Call c) {
        JsonObject tp = s.get("transporters", c.groups[1]);
        if (tp == null) {
            throw new Failure(404, "404", "No transporter " + c.groups[1]);
        }
        for (JsonElement patch : arr(c.body(), "pl")) {
            patch(tp, patch.getAsJsonObject());
        }
        tp.addProperty("upd", s.tick());
        return pl("id", c.groups[1]);
    }

    /** Applies one {op: 3 (replace), path: "\\a\\b", val} to the record; returns the stored key. */
    private static String patch(JsonObject record, JsonObject patch) {
        if (num(patch, "op") != 3) {
            throw new Failure(400, "400", "Unsupported patch op " + str(patch, "op"));
        }
        String path = String.valueOf(str(patch, "path")).replaceAll("^\\\\+", "");
        StringBuilder key = new StringBuilder();
        for (String part : path.split("\\\\")) {
            key.append(key.length() == 0 ? "" : ".").append(SEGMENTS.getOrDefault(part, part));
        }
        String stored = path.equals("consignment\\priceReceived") ? "prc.pr_rcv" : key.toString();
        JsonElement val = patch.get("val") == null ? JsonNull.INSTANCE : patch.get("val");
        if (stored.equals("consgt.vol_act") && val.isJsonPrimitive() && val.getAsString().contains(",")) {
            // the app sends the measured "length,breadth,height"; kept as the download's vol
            String[] sides = val.getAsString().split(",");
            set(record, "consgt.vol", obj("ln", new BigDecimal(sides[0].trim()),
                    "br", new BigDecimal(sides[1].trim()), "ht", new BigDecimal(sides[2].trim())));
            return stored;
        }
        set(record, stored, coerce(at(record, stored), val));
        return stored;
    }

    /** Text values take the type of the value they replace (number, flag or list). */
    private static JsonElement coerce(JsonElement old, JsonElement val) {
        if (old == null || !val.isJsonPrimitive() || !val.getAsJsonPrimitive().isString()) {
            return val;
        }
        String text = val.getAsString().trim();
        if (old.isJsonArray()) {
            if (text.startsWith("[")) {
                return JsonParser.parseString(text);
            }
            JsonArray list = new JsonArray();
            for (String item : text.split(",")) {
                list.add(item.trim());
            }
            return list;
        }
        if (old.isJsonPrimitive() && old.getAsJsonPrimitive().isBoolean()) {
            return new JsonPrimitive(Boolean.parseBoolean(text) || text.equals("1"));
        }
        if (old.isJsonPrimitive() && old.getAsJsonPrimitive().isNumber()) {
            try {
                return new JsonPrimitive(new BigDecimal(text));
            } catch (NumberFormatException e) {
                throw new Failure(400, "400", "Not a number: " + text);
            }
        }
        return val;
    }

    // ---- auctions ----

    private Object bids(Call c) {
        JsonObject pl = c.pl();
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject b : s.all("bids")) {
            if (str(b, "bddr.o_id") != null && str(b, "bddr.o_id").equals(str(pl, "bddr.o_id"))) {
                hits.add(b);
            }
        }
        List<JsonObject> page = since(hits, pl, b -> num(b, "upd"));
        List<JsonObject> answer = new ArrayList<>();
        for (JsonObject b : page) {
            JsonObject bid = b.deepCopy();
            if (at(pl, "auctn") == null || !at(pl, "auctn").getAsBoolean()) {
                bid.remove("auc");
            }
            answer.add(bid);
        }
        return pl("tot", page.size(), "lst", lst(page, b -> num(b, "upd")), "bids", answer);
    }

    /** New amounts (refused once the auction has ended) or statuses; the auction's min/max follow. */
    private Object bidUpdates(Call c) {
        boolean amounts = c.groups[1].equals("amounts");
        JsonArray invalid = new JsonArray();
        Set<String> auctions = new HashSet<>();
        for (JsonElement e : arr(c.body(), "pl")) {
            JsonObject update = e.getAsJsonObject();
            JsonObject bid = s.get("bids", str(update, "id"));
            long end = bid == null ? 0 : num(bid, "auc.b_meta.end");
            if (bid == null || (amounts && end > 0 && System.currentTimeMillis() > end)) {
                invalid.add(obj("id", at(update, "id"), "error_code", bid == null ? "404" : "400.2"));
                continue;
            }
            bid.add(amounts ? "amnt" : "sts", at(update, amounts ? "amnt" : "sts"));
            bid.addProperty("upd", s.tick());
            auctions.add(str(bid, "auc.id"));
        }
        for (String auction : auctions) {
            List<JsonObject> same = new ArrayList<>();
            double min = Double.MAX_VALUE;
            double max = 0;
            for (JsonObject b : s.all("bids")) {
                if (auction != null && auction.equals(str(b, "auc.id"))) {
                    same.add(b);
                    if (dbl(b, "amnt") > 0) {
                        min = Math.min(min, dbl(b, "amnt"));
                        max = Math.max(max, dbl(b, "amnt"));
                    }
                }
            }
            for (JsonObject b : same) {
                set(b, "auc.b_meta.stats", obj("min", max == 0 ? 0 : (long) min, "max", (long) max));
                b.addProperty("upd", s.tick());
            }
        }
        return pl("invld", invalid);
    }

    // ---- people and places ----

    private Object locations(Call c) {
        List<JsonObject> hits = owned("locations", str(c.pl(), "u_id"));
        List<JsonObject> page = since(hits, c.pl(), l -> num(l, "upd"));
        return pl("tot", page.size(), "lst", lst(page, l -> num(l, "upd")), "locs", page);
    }

    private Object customers(Call c) {
        List<JsonObject> page = since(owned("customers", str(c.pl(), "u_id")), c.pl(), u -> num(u, "upd"));
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject u : page) {
            users.add(customer(u));
        }
        return pl("tot", page.size(), "lst", lst(page, u -> num(u, "upd")), "users", users);
    }

    private JsonObject customer(JsonObject stored) {
        if (stored == null) {
            return null;
        }
        JsonObject u = stored.deepCopy();
        u.add("loc", copy("locations", str(stored, "loc")));
        return u;
    }

    /** Franchisees (type 4) or transporters (type 8, by vehicle number or mobile). */
    private Object containers(Call c) {
        JsonObject pl = c.pl();
        if ("8".equals(str(pl, "type"))) {
            String vehicle = str(pl, "vehicle_number");
            // the app sends "<country code>-<number>"; numbers are stored without the code
            String mobile = str(pl, "cntct.p_mob") == null ? null : str(pl, "cntct.p_mob").replaceFirst("^\\+?\\d*-", "");
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject tp : s.all("transporters")) {
                if ((vehicle == null || String.valueOf(str(tp, "vehicle_number")).toLowerCase().contains(vehicle.toLowerCase()))
                        && (mobile == null || mobile.equals(str(tp, "ownr.cntct.p_mob")) || mobile.equals(str(tp, "ownr.cntct.p_alt")))) {
                    JsonObject owner = obj(tp, "ownr").deepCopy();
                    owner.add("cntct", contact(obj(owner, "cntct")));
                    hits.add(obj("id", str(tp, "id"), "ownr", owner));
                }
            }
            return pl("curr", num(pl, "pg_no"), "tot", hits.size(), "tptrs", page(hits, pl));
        }
        List<JsonObject> franchisees = new ArrayList<>();
        for (JsonObject fr : s.all("franchisees")) {
            if (arr(pl, "stts").size() == 0 || has(arr(pl, "stts"), num(fr, "status"))) {
                franchisees.add(obj("id", str(fr, "id"), "ownr", at(fr, "ownr"), "loc", copy("locations", str(fr, "loc"))));
            }
        }
        return pl("tot", franchisees.size(), "frncs", franchisees);
    }

    private Object separations(Call c) {
        JsonObject pl = c.pl();
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(pl, "p_sep")) {
            separation(out, StubServer.obj(e.getAsJsonObject(), "src"), StubServer.obj(e.getAsJsonObject(), "dst"));
        }
        JsonObject any = StubServer.obj(pl, "a_sep");
        for (JsonElement src : any == null ? new JsonArray() : arr(any, "src")) {
            separation(out, src.getAsJsonObject(), StubServer.obj(any, "dst"));
        }
        for (JsonElement e : arr(pl, "ap_sep")) {
            separation(out, StubServer.obj(e.getAsJsonObject(), "src"), StubServer.obj(e.getAsJsonObject(), "dst"));
        }
        return pl("separations", out);
    }

    private void separation(JsonArray out, JsonObject src, JsonObject dst) {
        double[] a = point(src);
        double[] b = point(dst);
        if (a == null || b == null) {
            return;
        }
        double km = km(a, b);
        out.add(obj("ty", 0, "dst_src", 0, "src", name(src), "trgt", name(dst), "s_desc", name(src), "t_desc", name(dst),
                "dst", Math.round(km * 10) / 10.0, "dur", (int) (km / speed() * 3600)));
    }

    /** Where a separation end is: its own lat/long, a location id (place.id) or a transporter (o_id). */
    private double[] point(JsonObject end) {
        if (end == null) {
            return null;
        }
        if (at(end, "place.lat") != null) {
            return new double[]{dbl(end, "place.lat"), dbl(end, "place.long")};
        }
        JsonObject where = str(end, "o_id") != null ? s.get("transporters", str(end, "o_id")) : s.get("locations", str(end, "place.id"));
        return where == null || at(where, "geo") == null ? null : new double[]{dbl(where, "geo.lat"), dbl(where, "geo.long")};
    }

    private static String name(JsonObject end) {
        return str(end, "o_id") != null ? str(end, "o_id") : str(end, "place.id") != null ? str(end, "place.id")
                : str(end, "place.lat") + "," + str(end, "place.long");
    }

    private Object geo(Call c) {
        JsonObject pl = c.pl();
        JsonObject tp = s.get("transporters", str(pl, "crt.o_id"));
        int count = 0;
        for (JsonElement e : arr(pl, "msgs")) {
            JsonObject msg = e.getAsJsonObject().deepCopy();
            msg.add("crt", at(pl, "crt"));
            s.put("geo", "G", msg);
            if (tp != null && num(msg, "type") == 0 && at(msg, "g_loc") != null) {
                tp.add("geo", obj("lat", at(msg, "g_loc.lat"), "long", at(msg, "g_loc.long")));
                tp.add("last_seen", at(msg, "m_dt"));
                tp.addProperty("upd", s.tick());
            }
            count++;
        }
        return pl("tot", count);
    }

    private Object device(Call c) {
        JsonObject pl = c.pl();
        for (JsonObject d : s.all("devices")) {
            if (String.valueOf(str(d, "d_id")).equals(str(pl, "d_id")) && String.valueOf(str(d, "a_id")).equals(str(pl, "a_id"))) {
                return pl("id", str(d, "id"));
            }
        }
        JsonObject device = s.put("devices", "DV", obj("d_id", at(pl, "d_id"), "a_id", at(pl, "a_id"), "d_ty", at(pl, "d_ty"),
                "usr", str(c.user, "id"), "tkns", new JsonObject()));
        return pl("id", str(device, "id"));
    }

    private Object deviceToken(Call c) {
        JsonObject pl = c.pl();
        JsonObject device = s.get("devices", str(pl, "dr_id"));
        if (device == null) {
            throw new Failure(400, "400.7", "Unknown device " + str(pl, "dr_id"));
        }
        if (StubServer.obj(device, "tkns") == null) {
            device.add("tkns", new JsonObject());
        }
        device.getAsJsonObject("tkns").add(String.valueOf(str(pl, "ownr.o_id")), at(pl, "tkn"));
        device.addProperty("upd", s.tick());
        return pl("id", str(device, "id"));
    }

    // ---- accounting ----

    private Object accounts(Call c) {
        JsonObject pl = c.pl();
        Set<String> users = new HashSet<>();
        for (JsonElement u : arr(pl, "usrs")) {
            users.add(str(u.getAsJsonObject(), "usr_id"));
        }
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject a : s.all("accounts")) {
            boolean mine = at(pl, "usrs") == null ? str(a, "mgr") != null && str(a, "mgr").equals(str(pl, "owner.o_id"))
                    : users.contains(str(a, "acc_usr.usr.usr_id"));
            if (mine && (at(pl, "acc_ty") == null || num(pl, "acc_ty") == num(a, "acc_usr.acc_ty"))) {
                hits.add(a);
            }
        }
        int size = at(pl, "size") == null || num(pl, "size") <= 0 ? 200 : (int) num(pl, "size");
        int current = (int) Math.max(1, num(pl, "pg_no"));
        List<JsonObject> page = hits.subList(Math.min((current - 1) * size, hits.size()), Math.min(current * size, hits.size()));
        return pl("curr", current, "pages", (hits.size() + size - 1) / size, "tot", page.size(), "accounts", new ArrayList<>(page));
    }

    private Object ledgers(Call c) {
        JsonObject pl = c.pl();
        Set<String> accountIds = accountsOf(str(pl, "acc.acc_usr.usr.usr_id"));
        long before = at(pl, "c_t_dt") == null ? Long.MAX_VALUE : num(pl, "c_t_dt");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject l : s.all("ledgers")) {
            if (accountIds.contains(str(l, "acc.acc_id")) && num(l, "crt") < before && num(l, "crt") >= num(pl, "c_f_dt")) {
                hits.add(l);
            }
        }
        hits.sort(Comparator.comparingLong(l -> num(l, "crt")));
        if (num(pl, "s_dir") == 1) {
            Collections.reverse(hits);
        }
        List<JsonObject> page = page(hits, pl);
        return pl("curr", num(pl, "pg_no"), "tot", page.size(), "ledgers", page);
    }

    private Object provisionals(Call c) {
        JsonObject pl = c.pl();
        String sender = str(pl, "sndr_acc.acc_usr.usr.usr_id");
        String receiver = str(pl, "rcvr_acc.acc_usr.usr.usr_id");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : s.all("provisionals")) {
            if ((sender != null || receiver != null) && (sender == null || sender.equals(str(p, "sender.o_id")))
                    && (receiver == null || receiver.equals(str(p, "receiver.o_id")))
                    && (arr(pl, "status").size() == 0 || has(arr(pl, "status"), num(p, "status")))) {
                hits.add(p);
            }
        }
        List<JsonObject> page = since(hits, pl, p -> num(p, "upd"));
        return pl("curr", num(pl, "pg_no"), "lst", lst(page, p -> num(p, "upd")), "tot", page.size(), "provisionals", page);
    }

    /** Cash handed to a depot: taken off what the sender owes as a provisional balance until settled, as the app does locally. */
    private Object createProvisional(Call c) {
        JsonObject pl = c.pl();
        String sender = str(pl, "sndr_acc.acc_usr.usr.usr_id");
        JsonObject account = account(sender);
        if (account == null) {
            throw new Failure(400, "400.5", "No account for " + sender);
        }
        double amount = dbl(pl, "amt");
        account.addProperty("pvsnl_bal", dbl(account, "pvsnl_bal") - amount);
        account.addProperty("upd", s.tick());
        JsonObject provisional = s.put("provisionals", "PV", obj("amt", amount, "crt", System.currentTimeMillis(), "currency", "INR",
                "prcsd_dt", 0, "sender", party(sender), "receiver", party(str(pl, "rcvr_acc.acc_usr.usr.usr_id")),
                "rmks", at(pl, "rmks"), "run_bal", (long) dbl(account, "bal"), "status", 0, "tx_dt", at(pl, "tx_dt"),
                "tx_ref_num", num(pl, "tx_ref_num"), "tx_ty", num(pl, "tx_ty"), "type", 0));
        return obj("pl", provisional);
    }

    /** The depot approves (status 4, with the amount it got) or declines a provisional transaction. */
    private Object settleProvisional(Call c) {
        JsonObject provisional = s.get("provisionals", c.groups[1]);
        if (provisional == null) {
            throw new Failure(404, "404", "No provisional transaction " + c.groups[1]);
        }
        if (num(provisional, "status") != 0) {
            throw new Failure(400, "400.8", "Already settled");
        }
        JsonObject pl = c.pl();
        double held = dbl(provisional, "amt");
        double amount = at(pl, "amt") == null ? held : dbl(pl, "amt");
        long status = num(pl, "status");
        JsonObject account = account(str(provisional, "sender.o_id"));
        if (account != null) {
            account.addProperty("pvsnl_bal", dbl(account, "pvsnl_bal") + held);
            account.addProperty("bal", dbl(account, "bal") - (status == 4 ? amount : 0));
            account.addProperty("upd", s.tick());
            if (status == 4) {
                ledger(account, -amount, "Cash handed over to " + str(provisional, "receiver.name"), new JsonArray(),
                        StubServer.obj(provisional, "receiver"));
            }
        }
        provisional.addProperty("status", status);
        provisional.addProperty("amt", amount);
        provisional.add("prcsd_dt", at(pl, "prcsd_dt"));
        provisional.addProperty("upd", s.tick());
        return obj("pl", provisional);
    }

    /** Cash the user collected for an order goes on the user's account. */
    private void cashLedger(JsonObject order, double amount, JsonObject user) {
        JsonObject account = account(str(user, "id"));
        if (account == null || amount == 0) {
            return;
        }
        account.addProperty("bal", dbl(account, "bal") + amount);
        account.addProperty("upd", s.tick());
        JsonObject customer = s.get("customers", str(order, "cust"));
        JsonArray orders = new JsonArray();
        orders.add(obj("id", str(order, "id"), "ref_no", str(order, "ref_no")));
        ledger(account, amount, "Cash collected for order " + str(order, "ref_no"), orders,
                obj("name", customer == null ? null : str(customer, "cntct.f_name"), "o_id", str(order, "cust"), "o_ty", 1));
    }

    private void ledger(JsonObject account, double amount, String narration, JsonArray orders, JsonObject owner) {
        long now = System.currentTimeMillis();
        int count = 0;
        for (JsonObject l : s.all("ledgers")) {
            count += String.valueOf(str(account, "id")).equals(str(l, "acc.acc_id")) ? 1 : 0;
        }
        s.put("ledgers", "LG", obj("acc", obj("acc_id", str(account, "id")), "amt", amount, "bal", dbl(account, "bal"),
                "crt", now, "currency", "INR", "rmks", "", "seq_num", count + 1, "status", 0, "tx_dt", now,
                "tx_ty", amount < 0 ? 2 : 1, "particulars", obj("nar", narration, "o_amount", Math.abs(amount),
                        "orders", orders, "owner", owner)));
    }

    private JsonObject account(String userId) {
        for (JsonObject a : s.all("accounts")) {
            if (userId != null && userId.equals(str(a, "acc_usr.usr.usr_id"))) {
                return a;
            }
        }
        return null;
    }

    private Set<String> accountsOf(String userId) {
        Set<String> ids = new HashSet<>();
        for (JsonObject a : s.all("accounts")) {
            if (userId != null && (userId.equals(str(a, "acc_usr.usr.usr_id")) || userId.equals(str(a, "ownr.o_id")))) {
                ids.add(str(a, "id"));
            }
        }
        return ids;
    }

    /** A user, or a depot owner who has no login and is known only from the franchisee record (o_ty 4). */
    private JsonObject party(String userId) {
        JsonObject u = s.get("users", userId);
        JsonObject contact = u == null ? null : obj(u, "cntct");
        for (JsonObject fr : s.all("franchisees")) {
            if (contact == null && userId != null && userId.equals(str(fr, "ownr.id"))) {
                contact = obj(fr, "ownr.cntct");
            }
        }
        return obj("name", contact == null ? null : (str(contact, "f_name") + " " + str(contact, "l_name")).trim(), "o_id", userId,
                "o_ty", u != null ? Integer.parseInt(str(u, "exu_type")) : contact == null ? 0 : 4);
    }

    // ---- log intake and file store ----

    private Object logs(Call c) {
        JsonArray items = new JsonArray();
        String[] lines = new String(c.raw, StandardCharsets.UTF_8).split("\r?\n");
        for (int i = 0; i < lines.length - 1; i++) {
            if (lines[i].trim().isEmpty() || !JsonParser.parseString(lines[i]).isJsonObject()) {
                continue;
            }
            JsonObject action = JsonParser.parseString(lines[i]).getAsJsonObject();
            if (action.has("index") || action.has("create")) {
                JsonObject doc = JsonParser.parseString(lines[++i]).getAsJsonObject();
                doc.addProperty("_index", c.groups[1]);
                s.put("logs", "LOG", doc);
                items.add(obj("index", obj("_index", c.groups[1], "_id", str(doc, "id"), "status", 201)));
            }
        }
        return obj("took", 0, "errors", false, "items", items);
    }

    private Object putFile(Call c) {
        s.bytes(c.groups[1] + "/" + c.groups[2], c.raw);
        return obj("bucket", c.groups[1], "key", c.groups[2], "size", c.raw.length);
    }

    private Object getFile(Call c) {
        byte[] data = s.bytes(c.groups[1] + "/" + c.groups[2]);
        if (data == null) {
            throw new Failure(404, "404", "No object " + c.groups[2] + " in " + c.groups[1]);
        }
        return data;
    }

    // ---- helpers ----

    /** The id the app keeps as ownerId: the franchisee's owner, else the transporter's owner, else the user. */
    private String ownerId(JsonObject user) {
        JsonObject fr = s.get("franchisees", str(user, "frnc"));
        JsonObject tp = s.get("transporters", str(user, "tptr"));
        return fr != null ? str(fr, "ownr.id") : tp != null ? str(tp, "ownr.id") : str(user, "id");
    }

    /** Whose tasks the user works: the user's transporter, else the franchisee. */
    private static String taskOwner(JsonObject user) {
        return str(user, "tptr") != null ? str(user, "tptr") : str(user, "frnc");
    }

    private List<JsonObject> owned(String collection, String owner) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject r : s.all(collection)) {
            JsonElement own = r.get("own");
            if (owner != null && own != null && (own.isJsonArray() ? own.getAsJsonArray().contains(new JsonPrimitive(owner))
                    : owner.equals(own.getAsString()))) {
                hits.add(r);
            }
        }
        return hits;
    }

    private static JsonArray owners(String owner) {
        JsonArray own = new JsonArray();
        own.add(owner);
        return own;
    }

    private JsonObject copy(String collection, String id) {
        JsonObject r = s.get(collection, id);
        return r == null ? null : r.deepCopy();
    }

    /** Records with upd at or after f_dt, oldest first (newest first for s_dir 1), cut to page pg_no. */
    private static List<JsonObject> since(List<JsonObject> list, JsonObject pl, ToLongFunction<JsonObject> upd) {
        list.removeIf(r -> upd.applyAsLong(r) < num(pl, "f_dt"));
        list.sort(Comparator.comparingLong(upd));
        if (num(pl, "s_dir") == 1) {
            Collections.reverse(list);
        }
        return page(list, pl);
    }

    private static List<JsonObject> page(List<JsonObject> list, JsonObject pl) {
        long size = num(pl, "size") > 0 ? num(pl, "size") : list.size();
        long from = Math.min(num(pl, "pg_no") * size, list.size());
        return new ArrayList<>(list.subList((int) from, (int) Math.min(from + size, list.size())));
    }

    private static long lst(List<JsonObject> page, ToLongFunction<JsonObject> upd) {
        long lst = 0;
        for (JsonObject r : page) {
            lst = Math.max(lst, upd.applyAsLong(r));
        }
        return lst;
    }

    private static boolean has(JsonArray values, long value) {
        for (JsonElement v : values) {
            if (v.getAsLong() == value) {
                return true;
            }
        }
        return false;
    }

    private double speed() {
        return dbl(s.settings, "speed_kmph") > 0 ? dbl(s.settings, "speed_kmph") : 25;
    }

    static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static JsonObject pl(Object... kv) {
        return obj("pl", obj(kv));
    }
}
