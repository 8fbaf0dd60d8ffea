/*
 * Moves order pricing between tasks, the pricing library, the server and the database.
 * initPricingConfiguration builds a Calculator from DataProvider-backed configs, and formOP fills
 * an ExtOrderParams from a task's PriceParams plus any values the caller overrides.
 * calcPriceOnline queues a server price request through the sync layer and returns nothing itself,
 * while parsePrice turns a server reply into PricingData. updatePricingToDB and
 * updatePricingInfoToTask copy a PricingData into the order row and the in-memory Task. The class
 * holds no state apart from its log tag.
 */
package com.solrania.tusker.controller;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;
import com.solrania.api.pricing.Calculator;
import com.solrania.api.pricing.ExtOrderParams;
import com.solrania.api.pricing.PricingData;
import com.solrania.api.pricing.tax.TaxComponent;
import com.solrania.tusker.model.request.ReadPrice;
import com.solrania.tusker.model.response.ReadPriceResponse;
import com.solrania.tusker.model.view.PriceParams;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.pricing.ConfigImpl;
import com.solrania.tusker.pricing.DataProvider;
import com.solrania.tusker.pricing.DiscountConfigImpl;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NumberUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class OrderPriceController {
    private static final String TAG = "OrderPriceController";

    /**
     * setDataProvider must come before config.init. Any failure is logged and null is returned, so
     * callers have to check for null before pricing.
     */
    public Calculator initPricingConfiguration(Context context) {
        try {
            DataProvider dataProvider = DataProvider.getInstance(context);
            ConfigImpl config = new ConfigImpl();
            config.setDataProvider(dataProvider);
            config.init();
            DiscountConfigImpl discountConfig = new DiscountConfigImpl();
            discountConfig.init(dataProvider);
            return new Calculator(config, discountConfig);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
            return null;
        }
    }

    /**
     * Each boxed argument overrides the stored PriceParams value, and null means "use the stored
     * one". If the task has no PriceParams, the error is logged and an empty ExtOrderParams is
     * returned.
     */
    public ExtOrderParams formOP(Task task, Integer lpkg, Integer spkg, Double weight, Double dWeight,
                                 Date odt, ArrayList<Double> volume) {
        ExtOrderParams op = new ExtOrderParams();

        PriceParams priceParams = task.getPriceParams();
        if (priceParams == null) {
            Logger.getInstance().error(TAG, "Price params is NULL for order " + task.getRefNo() + ", task Id = " + task.getTaskId() );
            return op;
        }
        op.setLpkg(lpkg == null ? priceParams.getLargePackages() : lpkg);
        op.setSpkg(spkg == null ? priceParams.getSmallPackages() : spkg);
        if (weight == null)
            weight = priceParams.getWeight();
        op.setWt(weight);
        // A volume is used only when it has exactly three entries. For example, [1.0, 2.0] falls
        // back to the stored volume.
        op.setVol(volume == null || volume.size() != 3 ? priceParams.getVolume() : volume);
        // This test comes after the weight fallback, so when both weight and dWeight are null, dwt
        // becomes the stored weight as well.
        op.setDwt(dWeight == null ? weight : dWeight);
        op.setCat(priceParams.getCategory());
        op.setSrc(priceParams.getSource());
        op.setDst(priceParams.getDestination());
        op.setOdt(odt);
        op.setDCode(priceParams.getDiscountCode());
        op.setDist(task.getDistance());
        op.setSec(priceParams.getSecondaryParameters());
        op.setPricingFactor(priceParams.getPricingFactor());
        op.setBillingType(priceParams.getBillingType());

        op.setWalkInSource(priceParams.isWalkInSource());
        op.setWalkInDest(priceParams.isWalkInDest());
        op.setSourceMRStepRates(priceParams.getSourceMRStepRates());
        op.setDestMRStepRates(priceParams.getDestMRStepRates());
        op.setSourceODAStepRates(priceParams.getSourceODAStepRates());
        op.setDestODAStepRates(priceParams.getDestODAStepRates());
        op.setSourceWalkStepRates(priceParams.getSourceWalkStepRates());
        op.setDestWalkStepRates(priceParams.getDestWalkStepRates());
        op.setSourceDepotDistance(priceParams.getSourceDepotDistance());
        op.setDestDepotDistance(priceParams.getDestDepotDistance());
        op.setLhRate(priceParams.getLhRate());
        op.setTaxRate(priceParams.getTaxRate());
        op.setMinPrice(priceParams.getMinPrice());
        op.setPickupOdaOverride(priceParams.getPickupOdaOverride());
        op.setDeliveryOdaOverride(priceParams.getDeliveryOdaOverride());
        op.setTaxRateOverridden(priceParams.isTaxRateOverridden());
        op.setMinTaxableAmount(priceParams.getMinTaxableAmount());

        // The fixed price is copied only for tasks marked price-fixed, so other tasks leave it
        // unset in the params.
        if (task.isPrFix())
            op.setFixedPrice(priceParams.getFixedPrice());

        op.setSur(priceParams.getSurcharge());
        op.setTsur(priceParams.isTimeSurcharge());
        op.setsPay(priceParams.isShipperPay());
        op.setSameDepotDelivery(priceParams.isSameDepotDelivery());
        op.setSameDepotDeliveryDiscount(priceParams.getSameDepotDeliveryDiscount());
        op.setIsPFAutoGenerated(priceParams.isPFAutoGenerated());
        op.setIsDiscAutoGenerated(priceParams.isDiscAutoGenerated());

        op.setDapp(priceParams.isDiscountApplicable());
        op.setPayerGst(priceParams.getPayerGst());
        op.setPayerLocationState(priceParams.getPayerLocationState());
        op.setPickupLocationState(priceParams.getPickupLocationState());
        return op;
    }

    /**
     * The result is not returned here. The request is passed to SyncUtils with request code 16,
     * and the price comes back through that path. A null odt throws at getTime, and the catch
     * block only logs it.
     */
    public void calcPriceOnline(Task refPrice, int lpkg, int spkg, Double wght, Date odt) {
        try{
            ReadPrice readPrice = new ReadPrice();
            ReadPrice.Pl pl = new ReadPrice.Pl();
            pl.upd= true;
            pl.cat = refPrice.getCat();
            pl.src = refPrice.getShipPin();
            pl.dst = refPrice.getRecvPin();
            pl.wt = wght;
            pl.lpkg = lpkg;
            pl.spkg = spkg;
            // Only the value 1 turns the time surcharge on; any other value turns it off.
            if(refPrice.getPriceTimeSurcharge() == 1){
                pl.tsur = true;
            }else {
                pl.tsur = false;
            }
            pl.odt = odt.getTime();
            pl.u_id = refPrice.getCustId();
            pl.d_cd = refPrice.getDiscntCoupon();
            // A discount is marked applicable whenever the task has any discount version at all.
            if(refPrice.getDiscntVrsn()!=null){
                pl.d_app = true;
            }else {
                pl.d_app = false;
            }
            readPrice.pl = pl;
            Gson gson = new Gson();
            String jsonString = gson.toJson(readPrice);
            JSONObject jsonBody = new JSONObject(jsonString);
            // "priceType" is not a ReadPrice field, so it is added to the JSON after Gson has
            // serialized the request.
            jsonBody.put("priceType", "edit");
            SyncUtils.dataSyncReq(16,  jsonBody.toString());
        }catch (Exception e){
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Has no exception handling, so malformed JSON or a reply without pl throws to the caller.
     * Effective weight, labour and tax are not set here, so they keep PricingData's defaults.
     */
    public PricingData parsePrice(String responseString) {
        ReadPriceResponse readPriceResponse = new Gson().fromJson(responseString, ReadPriceResponse.class);
        PricingData priceData = new PricingData();
        priceData.setActPrice(readPriceResponse.pl.actPrice);
        priceData.setDisc(readPriceResponse.pl.discount);
        priceData.setDiscVer(readPriceResponse.pl.downloadVersion);
        priceData.setDist(readPriceResponse.pl.distance);
        priceData.setPrice(readPriceResponse.pl.price);
        priceData.setPrVer(readPriceResponse.pl.priceVersion);
        priceData.setTsur(readPriceResponse.pl.timeSurcharge);
        priceData.setDiscCode(readPriceResponse.pl.discountCode);
        return priceData;
    }

    public void updatePricingToDB(Context ctx, String taskId, PricingData priceData){
        ContentValues priceValues = new ContentValues();
        // The volumetric weight is written only when it is non-null and non-zero, which leaves any
        // existing vol_wght column untouched otherwise.
        if(priceData.getEffWeight()!=null&& priceData.getEffWeight()!=0)
            priceValues.put("vol_wght" ,  priceData.getEffWeight());
        priceValues.put("pr_act" , priceData.getActPrice());
        priceValues.put("pr_init" , priceData.getPrice());
        priceValues.put("p_ver" , priceData.getPrVer());
        priceValues.put("disc" , priceData.getDisc());
        priceValues.put("discCoupon" , priceData.getDiscCode());
        priceValues.put("d_ver" , priceData.getDiscVer());
        priceValues.put("dist" , priceData.getDist());
        priceValues.put("lb_ch" ,  priceData.getLabor());
        priceValues.put("tax" ,  priceData.getTax());

        // The update goes to the order row matched by taskId through OrderHandler.
        new OrderHandler(ctx).updateOrderDataToDB(priceValues , taskId);
    }

    /**
     * Copies the price, discount, actual price, labour and tax from the PricingData onto the Task.
     * The discount is converted with NumberUtil.getDouble, and the actual price is stored as a
     * string.
     */
    public void updatePricingInfoToTask(Task task, PricingData priceData) {
        task.setPriceInit(priceData.getPrice());
        task.setDiscount(NumberUtil.getDouble(priceData.getDisc()));
        task.setPriceActual(String.valueOf(priceData.getActPrice()));
        task.setLabourCharge(priceData.getLabor());
        task.setTax(priceData.getTax());

        TaxComponent taxComponent = priceData.getTaxComponent();
        // Without a tax component, the CGST, SGST and IGST values on the task are left as they
        // were. With one, any component missing from the map is set to 0.
        if (taxComponent != null) {
            Map<String, Double> components = taxComponent.getComponents();
            if (components.containsKey("tax_cgst"))
                task.setTaxCGST(components.get("tax_cgst"));
            else
                task.setTaxCGST(0);

            if (components.containsKey("tax_sgst"))
                task.setTaxSGST(components.get("tax_sgst"));
            else
                task.setTaxSGST(0);

            if (components.containsKey("tax_igst"))
                task.setTaxIGST(components.get("tax_igst"));
            else
                task.setTaxIGST(0);
        }
        task.setVolWeight(priceData.getEffWeight());
    }
}
