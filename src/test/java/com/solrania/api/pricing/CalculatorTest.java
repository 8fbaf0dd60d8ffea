package com.solrania.api.pricing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.solrania.tusker.controller.OrderPriceController;
import com.solrania.tusker.database.Schema;
import com.solrania.tusker.pricing.DataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 * The pricing rules, through the calculator the app builds (OrderPriceController) from pricing
 * configs stored as the configs download stores them.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    private static final double EPS = 1e-6;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void appConfig() {
        config("pricing_ver", "3.2");
        config("pricing_formula_2", "{\"-1\": \"(K_B + K_R*WT*DS/100)*K_C*SG0*PRF*(1 + TU*K_T)\","
                + " \"16\": \"(K_B + K_R*WT*DS/100 + LP*K_L)*K_C*SG0*PRF*(1 + TU*K_T)\"}");
        config("pricing_constants", "{\"K_B\": \"40\", \"K_R\": \"2.5\", \"K_C\": \"1\", \"K_T\": \"0.5\", \"K_L\": \"30\", \"K_D\": \"5\", \"SG0\": \"1\"}");
        config("pricing_cat_constants", "{\"4\": {\"K_C\": \"1.2\"}, \"16\": {\"K_C\": \"1.4\"}}");
        config("pricing_wt_constants", "{\"0:10\": {\"K_R\": \"3\"}, \"10:50\": {\"K_R\": \"2.5\"}, \"50:100000\": {\"K_R\": \"2\"}}");
        config("pricing_nm_constants", "{\"cod\": {\"24\": {\"K_B\": \"50\"}}}");
        config("pricing_oth_formulae", "{\"ew\": \"Math.max(WT, LN*BR*HT/5000)\", \"dt\": \"Math.max(DS, K_D)\"}");
        config("pricing_labor_formula", "LP*10");
        config("pricing_config", "{\"default_tax_rate\": 18.0, \"min_taxable_amount\": 50.0}");
        config("discount_on_nv", "false");
        config("discount_ver_nv", "2.1");
        config("discount_cat_constants_nv", "{\"FEST10\": {\"-1\": {\"DX\": \"10\", \"DO\": \"50\"}, \"16\": {\"DX\": \"5\"}},"
                + " \"EARLY\": {\"-1\": {\"DX\": \"10\", \"WL\": \"8\", \"DL\": \"100\"}}}");
        config("discount_mode_constants", "{}");
    }

    @Test
    public void boxPriceWithTaxSplitByState() {
        PricingData data = price(order(24, 12.0, 145.0));

        assertEquals(83.5, data.getPrice(), EPS); // (40 + 2.5*12*145/100)
        assertEquals(PricingModel.BOX_BASED, data.getModel());
        assertEquals("3.2", data.getPrVer());
        assertEquals(15.03, data.getTax(), EPS);
        assertEquals(98.53, data.getFinPrice(), EPS);
        assertEquals(100.0, data.getActPrice(), EPS);
        assertEquals(0.0, data.getLabor(), EPS);
        Map<String, Double> split = data.getTaxComponent().getComponents();
        assertEquals(7.515, split.get("tax_cgst"), EPS);
        assertEquals(7.515, split.get("tax_sgst"), EPS);
        assertNull(split.get("tax_igst"));

        ExtOrderParams other = order(24, 12.0, 145.0);
        other.setPickupLocationState("Tamil Nadu");
        split = price(other).getTaxComponent().getComponents();
        assertEquals(15.03, split.get("tax_igst"), EPS);
        assertNull(split.get("tax_cgst"));

        other.setPayerGst("29ABCDE1234F1Z5");
        other.setPayerLocationState("Karnataka");
        split = price(other).getTaxComponent().getComponents();
        assertEquals(7.515, split.get("tax_sgst"), EPS);
        assertNull(split.get("tax_igst"));
    }

    @Test
    public void effectiveWeightDistanceCategoryAndLabor() {
        ExtOrderParams chairs = order(16, 55.0, 2.0);
        chairs.setVol(Arrays.asList(60.0, 60.0, 110.0));
        chairs.setLpkg(2);

        PricingData data = price(chairs);

        assertEquals(79.2, data.getEffWeight(), EPS); // 60*60*110/5000 over 55 kg
        assertEquals(2.0, data.getDist(), EPS);
        assertEquals(5.0, chairs.getApplicableDist(), EPS); // at least K_D
        // furniture formula and K_C, K_R of the 50+ kg range: (40 + 2*79.2*5/100 + 2*30)*1.4
        assertEquals(151.088, data.getPrice(), EPS);
        assertEquals(20.0, data.getLabor(), EPS);
        assertEquals(180.0, data.getActPrice(), EPS);
    }

    @Test
    public void namedWeightRangeAndTimeSurchargeConstants() {
        ExtOrderParams cod = order(24, 5.0, 100.0);
        cod.setSec(Collections.singletonList("cod"));
        cod.setTsur(true);

        // K_B 50 for cod FMCG, K_R 3 up to 10 kg, and (1 + K_T) for the time surcharge
        assertEquals((50 + 3 * 5.0 * 100 / 100) * 1.5, price(cod).getPrice(), EPS);
    }

    @Test
    public void overridesSurgeInTheirHoursAndTheMostPreciseWins() {
        override("OV1", "560058", "-1", -1, "18:00:00", "23:00:00", "[1.2]");
        override("OV2", "-1", "570017", 16, null, null, "[1.1]");

        assertEquals(83.5, price(at(order(24, 12.0, 145.0), 10)).getPrice(), EPS);
        assertEquals(83.5 * 1.2, price(at(order(24, 12.0, 145.0), 19)).getPrice(), EPS);
        double furniture = (40 + 2.5 * 12 * 145 / 100) * 1.4;
        assertEquals(furniture * 1.1, price(at(order(16, 12.0, 145.0), 10)).getPrice(), EPS);
        assertEquals(furniture * 1.2, price(at(order(16, 12.0, 145.0), 19)).getPrice(), EPS);
    }

    @Test
    public void discountsFollowTheConfiguredVersion() {
        config("discount_on_nv", "true");
        PricingData data = price(coupon(order(24, 12.0, 145.0), "fest10"));
        assertEquals(8.35, data.getDisc(), EPS);
        assertEquals("FEST10", data.getDiscCode());
        assertEquals("2.1", data.getDiscVer());
        assertEquals((83.5 - 8.35) * 1.18, data.getFinPrice(), EPS);
        assertEquals(90.0, data.getActPrice(), EPS);

        assertEquals(50.0, price(coupon(order(24, 500.0, 145.0), "FEST10")).getDisc(), EPS); // capped
        double furniture = (40 + 2.5 * 12 * 145 / 100) * 1.4;
        assertEquals(furniture * 0.05, price(coupon(order(16, 12.0, 145.0), "FEST10")).getDisc(), EPS);
        ExtOrderParams notApplied = coupon(order(24, 12.0, 145.0), "FEST10");
        notApplied.setDapp(false);
        assertNull(price(notApplied).getDisc());

        config("discount_ver_nv", "1.0");
        // version 1 prices the weight up to WL again: 10% of (40 + 3*8*145/100), rounded
        assertEquals(7.0, price(coupon(order(24, 12.0, 145.0), "EARLY")).getDisc(), EPS);
        assertNull(price(coupon(order(24, 12.0, 50.0), "EARLY")).getDisc()); // shorter than DL

        config("discount_ver_nv", "2");
        assertNull(price(coupon(order(24, 12.0, 145.0), "FEST10")).getDisc());
        config("discount_on_nv", "false");
        config("discount_ver_nv", "2.1");
        assertNull(price(coupon(order(24, 12.0, 145.0), "FEST10")).getDisc());
    }

    @Test
    public void minimumFixedPriceTaxFloorAndRounding() {
        ExtOrderParams small = order(24, 12.0, 145.0);
        small.setMinPrice(100.0);
        PricingData data = price(small);
        assertTrue(data.isMinPriceApplied());
        assertEquals(100.0, data.getPrice(), EPS);
        assertEquals(120.0, data.getActPrice(), EPS); // 118 rounds up to a multiple of 5

        ExtOrderParams fixed = order(24, 12.0, 145.0);
        fixed.setMinPrice(100.0);
        fixed.setFixedPrice(200.0);
        data = price(fixed);
        assertTrue(data.getFixedPrice());
        assertFalse(data.isMinPriceApplied());
        assertEquals(236.0, data.getFinPrice(), EPS);

        ExtOrderParams billed = order(24, 12.0, 145.0);
        billed.setBillingType(1);
        assertEquals(98.53, price(billed).getActPrice(), EPS); // kept exact

        ExtOrderParams near = order(24, 1.0, 5.0); // 40 + 3*1*5/100 = 40.15, below the taxable minimum
        data = price(near);
        assertEquals(0.0, data.getTax(), EPS);
        assertTrue(data.getTaxComponent().getComponents().isEmpty());
        assertEquals(40.0, data.getActPrice(), EPS);
        ExtOrderParams overridden = order(24, 1.0, 5.0);
        overridden.setTaxRate(5.0);
        overridden.setTaxRateOverridden(true);
        assertEquals(40.15 * 0.05, price(overridden).getTax(), EPS);

        assertEquals(100.0, Calculator.roundedPrice(102.5), EPS);
        assertEquals(105.0, Calculator.roundedPrice(102.6), EPS);
    }

    private PricingData price(ExtOrderParams params) {
        DataProvider.clearTestDataProvider();
        return new OrderPriceController().initPricingConfiguration(ctx).evaluate(params);
    }

    /** An order as the new-order screen forms it: Bengaluru pickup, no walk-in, no depot legs. */
    private static ExtOrderParams order(int cat, double wt, double dist) {
        ExtOrderParams params = new ExtOrderParams();
        params.setCat(cat);
        params.setWt(wt);
        params.setDwt(wt);
        params.setDist(dist);
        params.setSrc("560058");
        params.setDst("570017");
        params.setWalkInSource(false);
        params.setWalkInDest(false);
        params.setSourceDepotDistance(0d);
        params.setDestDepotDistance(0d);
        params.setPickupLocationState("Karnataka");
        return at(params, 10);
    }

    private static ExtOrderParams at(ExtOrderParams params, int hour) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        params.setOdt(new Date(time.getTimeInMillis()));
        return params;
    }

    private static ExtOrderParams coupon(ExtOrderParams params, String code) {
        params.setDCode(code);
        params.setDapp(true);
        return params;
    }

    private void config(String key, String val) {
        ContentValues row = new ContentValues();
        row.put("key", key);
        row.put("val", val);
        ctx.getContentResolver().insert(Schema.Configuration.CONTENT_URI, row);
    }

    private void override(String id, String src, String dst, int cat, String from, String to, String surges) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("src", src);
        row.put("dst", dst);
        row.put("cat", cat);
        row.put("fromTime", from);
        row.put("toTime", to);
        row.put("surge", surges);
        row.put("status", 0);
        ctx.getContentResolver().insert(Schema.PriceOverride.CONTENT_URI, row);
    }
}
