// Stub server (stand-in for the app's servers, used by tests and local runs; not part of the app).
package stubserver;

import static stubserver.StubServer.GSON;
import static stubserver.StubServer.arr;
import static stubserver.StubServer.at;
import static stubserver.StubServer.dbl;
import static stubserver.StubServer.num;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.solrania.api.pricing.Calculator;
import com.solrania.api.pricing.DiscountConfig;
import com.solrania.api.pricing.DiscountParams;
import com.solrania.api.pricing.DoubleRange;
import com.solrania.api.pricing.ExtOrderParams;
import com.solrania.api.pricing.OrderParams;
import com.solrania.api.pricing.OverrideData;
import com.solrania.api.pricing.PricingConfig;
import com.solrania.api.pricing.PricingData;

import java.lang.reflect.Type;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Failure;

/**
 * Server-side pricing of the stub server (test and local-run stand-in, not part of the app): the
 * shared calculator (com.solrania.api.pricing) configured from the stored pricing_* and discount_*
 * configs and price overrides, the same keys the app's ConfigImpl, DiscountConfigImpl and
 * DataProvider read.
 */
final class StubPricing {
    private static final Type MAP = new TypeToken<HashMap<String, String>>() { }.getType();
    private static final Type BY_CATEGORY = new TypeToken<HashMap<Integer, Map<String, String>>>() { }.getType();
    private static final Type BY_NAME = new TypeToken<HashMap<String, Map<Integer, Map<String, String>>>>() { }.getType();

    private final StubServer s;

    private final PricingConfig pricing = new PricingConfig() {
        public String getVersion() {
            return config("pricing_ver");
        }

        public String getFormula(Integer category, Boolean defaultOnly) {
            Map<Integer, String> formulae = GSON.fromJson(config("pricing_formula_2"), new TypeToken<HashMap<Integer, String>>() { }.getType());
            return defaultOnly || !formulae.containsKey(category) ? formulae.get(DEFAULT_CODE) : formulae.get(category);
        }

        public Map<Integer, Map<String, String>> getCategoryConstants() {
            return GSON.fromJson(config("pricing_cat_constants"), BY_CATEGORY);
        }

        public Map<String, Map<Integer, Map<String, String>>> getNamedCategoryConstants() {
            return GSON.fromJson(config("pricing_nm_constants"), BY_NAME);
        }

        public Map<DoubleRange, Map<String, String>> getWeightRangeConstants() {
            Map<String, Map<String, String>> byRange = GSON.fromJson(config("pricing_wt_constants"),
                    new TypeToken<HashMap<String, Map<String, String>>>() { }.getType());
            Map<DoubleRange, Map<String, String>> ranges = new HashMap<>();
            for (Map.Entry<String, Map<String, String>> range : byRange == null ? new HashMap<String, Map<String, String>>().entrySet() : byRange.entrySet()) {
                String[] bounds = range.getKey().split(":");
                ranges.put(new DoubleRange(Double.parseDouble(bounds[0]), Double.parseDouble(bounds[1])), range.getValue());
            }
            return ranges;
        }

        public Map<String, String> getConstants() {
            return GSON.fromJson(config("pricing_constants"), MAP);
        }

        public Map<String, String> getOtherFormulae() {
            return GSON.fromJson(config("pricing_oth_formulae"), MAP);
        }

        public Double getCachedPlacePlaceDistance(String src, String dst) {
            return null;
        }

        public Double getDistance(List<OrderParams.GeoRoute> routes) {
            return null;
        }

        /** Active overrides whose src, dst and category match (or are left open) and whose hours hold the time. */
        public Collection<OverrideData> getOverrides(String src, String dst, Integer category, Time time) {
            List<OverrideData> found = new ArrayList<>();
            for (JsonObject o : s.all("overrides")) {
                Integer cat = at(o, "cat") == null || num(o, "cat") == -1 ? null : (int) num(o, "cat");
                if (num(o, "status") != 0 || !open(str(o, "src"), src) || !open(str(o, "dst"), dst) || (cat != null && !cat.equals(category))) {
                    continue;
                }
                OverrideData data = new OverrideData();
                data.setSrc(open(str(o, "src"), null) ? null : str(o, "src"));
                data.setDst(open(str(o, "dst"), null) ? null : str(o, "dst"));
                data.setCat(cat);
                List<Double> surges = new ArrayList<>();
                for (JsonElement surge : arr(o, "surges")) {
                    surges.add(surge.getAsDouble());
                }
                data.setSurges(surges);
                if (str(o, "from") != null && str(o, "to") != null) {
                    data.setFrom(Time.valueOf(str(o, "from")));
                    data.setTo(Time.valueOf(str(o, "to")));
                    long t = Time.valueOf(time.toString()).getTime();
                    if (t <= data.getFrom().getTime() || t >= data.getTo().getTime()) {
                        continue;
                    }
                }
                found.add(data);
            }
            return found;
        }

        public Double getDefaultTaxRate() {
            return GSON.fromJson(config("pricing_config"), JsonObject.class).get("default_tax_rate").getAsDouble();
        }

        public String getTaxationFormula() {
            return config("pricing_tax_formula");
        }

        public Double getMinimumTaxableAmount() {
            return GSON.fromJson(config("pricing_config"), JsonObject.class).get("min_taxable_amount").getAsDouble();
        }

        public String getLaborChargesFormula() {
            return config("pricing_labor_formula");
        }

        public boolean isComponentPricingSupported(Integer cat) {
            return false;
        }
    };

    private final DiscountConfig discount = new DiscountConfig() {
        public Boolean isEnabled() {
            return Boolean.parseBoolean(config("discount_on_nv"));
        }

        public String getVersion() {
            return config("discount_ver_nv");
        }

        public Collection<Integer> getExcludedCategories(String mode) {
            List<Integer> excluded = new ArrayList<>();
            for (JsonElement cat : arr(modes(), mode + ".categories.exclude")) {
                excluded.add(cat.getAsInt());
            }
            return excluded;
        }

        public Map<String, Map<Integer, Map<String, String>>> getDiscountingConstants() {
            return GSON.fromJson(config("discount_cat_constants_nv"), BY_NAME);
        }

        public Collection<String> getModeDiscountCodes() {
            List<String> codes = new ArrayList<>();
            for (String mode : modes().keySet()) {
                codes.add(str(modes(), mode + ".code"));
            }
            return codes;
        }

        /** The code's constants for all categories (-1), overlaid with those of the category. */
        public DiscountParams getDiscountParams(String code, Integer category) {
            Map<Integer, Map<String, String>> constants = getDiscountingConstants() == null ? null : getDiscountingConstants().get(code);
            if (constants == null) {
                return null;
            }
            Map<String, String> values = new HashMap<>();
            if (constants.get(-1) != null) {
                values.putAll(constants.get(-1));
            }
            if (constants.get(category) != null) {
                values.putAll(constants.get(category));
            }
            DiscountParams params = new DiscountParams();
            params.setMaxDiscounts(values.containsKey("MD") ? Integer.valueOf(values.get("MD")) : null);
            params.setDiscountRate(values.containsKey("DX") ? Double.valueOf(values.get("DX")) : null);
            if (values.containsKey("LD")) {
                params.setLaborDiscRate(Double.valueOf(values.get("LD")));
            }
            params.setDiscountLimit(values.containsKey("DO") ? Double.valueOf(values.get("DO")) : null);
            params.setWeightLimit(values.containsKey("WL") ? Double.valueOf(values.get("WL")) : null);
            params.setDistLimit(values.containsKey("DL") ? Double.valueOf(values.get("DL")) : null);
            params.setDiscOrders(values.containsKey("NS") ? Integer.valueOf(values.get("NS")) : null);
            params.setDiscFrequency(values.containsKey("FD") ? Integer.valueOf(values.get("FD")) : null);
            return params;
        }

        public String getDiscountParams(String mode) {
            return str(modes(), mode + ".code");
        }
    };

    StubPricing(StubServer s) {
        this.s = s;
    }

    /** POST orders/pricing: prices {src, dst (pins), cat, wt, lpkg, spkg, tsur, odt, d_cd, d_app}. */
    JsonObject price(JsonObject pl) {
        String src = str(pl, "src");
        String dst = str(pl, "dst");
        Double distance = distance(src, dst);
        if (distance == null) {
            throw new Failure(400, "400.3", "No known distance from " + src + " to " + dst);
        }
        ExtOrderParams params = new ExtOrderParams();
        params.setSrc(src);
        params.setDst(dst);
        params.setDist(distance);
        params.setCat((int) num(pl, "cat"));
        params.setWt(dbl(pl, "wt"));
        params.setDwt(dbl(pl, "wt"));
        params.setLpkg((int) num(pl, "lpkg"));
        params.setSpkg((int) num(pl, "spkg"));
        params.setTsur(at(pl, "tsur") != null && at(pl, "tsur").getAsBoolean());
        params.setOdt(new Date(at(pl, "odt") == null ? System.currentTimeMillis() : num(pl, "odt")));
        params.setDCode(str(pl, "d_cd"));
        params.setDapp(at(pl, "d_app") != null && at(pl, "d_app").getAsBoolean());
        params.setsPay(true);
        params.setWalkInSource(false);
        params.setWalkInDest(false);
        params.setSourceDepotDistance(0d);
        params.setDestDepotDistance(0d);
        params.setPickupLocationState(stateOf(src));
        PricingData data = new Calculator(pricing, discount).evaluate(params);
        return obj("pl", obj("act_pr", data.getActPrice(), "price", data.getPrice(), "disc", data.getDisc() == null ? 0d : data.getDisc(),
                "d_cd", data.getDiscCode(), "d_ver", data.getDiscVer(), "dist", data.getDist(), "pr_ver", data.getPrVer(),
                "tax", data.getTax(), "fin_pr", data.getFinPrice(), "tsur", params.getTsur(), "cat", params.getCat()));
    }

    /** Road distance between two pin codes: from the seeded table, else 1.2 times the straight line between known places. */
    private Double distance(String src, String dst) {
        JsonObject table = StubServer.obj(s.settings, "distances");
        for (String key : new String[]{src + "_" + dst, dst + "_" + src}) {
            if (table != null && table.has(key)) {
                return table.get(key).getAsDouble();
            }
        }
        double[] a = place(src);
        double[] b = place(dst);
        return a == null || b == null ? null : Math.round(StubApi.km(a, b) * 1.2 * 10) / 10.0;
    }

    private double[] place(String pin) {
        for (JsonObject l : s.all("locations")) {
            if (pin != null && pin.equals(str(l, "addr.pin")) && at(l, "geo") != null) {
                return new double[]{dbl(l, "geo.lat"), dbl(l, "geo.long")};
            }
        }
        return null;
    }

    private String stateOf(String pin) {
        for (JsonObject l : s.all("locations")) {
            if (pin != null && pin.equals(str(l, "addr.pin"))) {
                return str(l, "addr.state");
            }
        }
        return null;
    }

    private String config(String key) {
        return str(s.get("configs", key), "val");
    }

    private JsonObject modes() {
        JsonObject modes = GSON.fromJson(config("discount_mode_constants"), JsonObject.class);
        return modes == null ? new JsonObject() : modes;
    }

    /** An override's src or dst left open ("-1" or none) matches any place. */
    private static boolean open(String value, String place) {
        return value == null || value.equals("-1") || value.equals(place);
    }
}
