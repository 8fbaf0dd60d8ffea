/*
 * Lets the user edit a task's consignment (small and large package counts, weight, declared value
 * and optional length, width and height) and, when pricing is enabled, re-prices it either locally
 * or through an online request before the host activity moves on. onCreateView reads the Task
 * handed over in the arguments, builds and fills the views, and only then attaches text watchers.
 * Each watcher compares its field with the stored task value and keeps a per-field edit flag, and
 * those flags switch the bottom button between a get-price label and next. Pressing the button
 * validates every field, writes the changed columns through OrderHandler, prices the consignment,
 * may roll back an earlier price receipt, and sends the edit to the server. The host activity must
 * implement OnChildFragmentInteraction, which handles screen navigation, action status and image
 * loading.
 */
package com.solrania.tusker.view.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.solrania.api.pricing.Calculator;
import com.solrania.api.pricing.PricingData;
import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.AccountController;
import com.solrania.tusker.controller.ActionHandler;
import com.solrania.tusker.controller.ConfigurationHandler;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.controller.OrderHandler;
import com.solrania.tusker.controller.OrderPriceController;
import com.solrania.tusker.database.Schema;
import com.solrania.tusker.model.enummanager.ConsignmentCategory;
import com.solrania.tusker.model.enummanager.PriceBillingType;
import com.solrania.tusker.model.view.Consignment;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DisplayUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NetworkUtil;
import com.solrania.tusker.util.TaskUtil;
import com.solrania.tusker.view.OnChildFragmentInteraction;

import java.util.Date;

import org.json.JSONArray;

/**
 * Acts as its own click listener, so the single onClick switch serves the back, fee-detail,
 * bottom-button and volume-toggle views that initUi registers.
 */
public class TaskConsignmentFragment extends Fragment implements View.OnClickListener {
    /**
     * Runtime class name, used as the Logger tag and as the screen name sent to analytics.
     */
    private final String TAG = getClass().getName();
    private static final String TASK_DATA = "task";
    private static final String WEIGHT_ACTION = "weightAct";
    /**
     * Per-field edit flags: 1 while a field's text differs from the stored task value, 0 while it
     * matches. A watcher restores the next state only when every other numeric flag is 0, and
     * saveConsignment resets them all to 0.
     */
    private int WGHT_EDIT = 0, VALUE_EDIT = 0, SMALL_PKG_EDIT = 0, LARGE_PKG_EDIT = 0,
            LENGTH = 0, WIDTH = 0, HEIGHT = 0;
    private ImageView ivExp;
    private View vwFstSeprtr, vwScndSeprtr, viewVol;
    private ActionHandler actionHandler;
    private Task task;
    private Spinner category;
    private EditText evWeight, evValue, evLrgPkg, evSmlPkg, evLength, evWidth, evHeight;
    private ScrollView sv;
    private ImageView catIcon;
    private TextView tvPrice, tvOrderNo, tvTaskComp, tvSmPkg, tvLrgPkg, tvWeight,
            tvLength, tvWidth, tvHeight, categoryTxt, tvOrderLbl, tvCurrency, tvValue, tvSmPkgHint,
            tvLrgPkgHint, tvWeightHint, tvLengthHint, tvWidthHint, tvHeightHint, tvValuetHint,
            tvBillingType, tvVol;
    private RelativeLayout rvLength, rvWidth, rvHeight, rvLargePkg;
    private LinearLayout lvCurrency;
    private ArrayAdapter adapter;
    private Calculator calculator;
    /**
     * Both flags must be true for the bottom button to go straight to the next screen; otherwise a
     * press validates and saves. isValidConsig can only clear them, while saveConsignment,
     * checkWeightAction and the watchers set them.
     */
    private boolean isPriceCalculated = false, isValueDeclarationValid = false;
    /**
     * isWeightAction comes from the arguments and is split on underscores: the first part is a
     * screen number and the second an action state, and updateActSts also needs a third part.
     * currency holds the task's currency-unit symbol, which is used in hints and labels.
     */
    private String isWeightAction = "", currency;
    private OnChildFragmentInteraction mListener;

    /**
     * Stores the task as a parcelable and the action string under the keys that onCreate reads
     * back.
     */
    public static TaskConsignmentFragment newInstance(Task task, String action) {
        TaskConsignmentFragment fragment = new TaskConsignmentFragment();
        Bundle args = new Bundle();
        args.putParcelable(TASK_DATA, task);
        args.putString(WEIGHT_ACTION, action);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, task is not set and isWeightAction keeps its empty default.
        if(getArguments() != null){
            task = getArguments().getParcelable(TASK_DATA);
            isWeightAction = getArguments().getString(WEIGHT_ACTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reports screen 15 to the host with neither a back nor a forward move. onAttach has
        // already stored mListener by this point in the lifecycle.
        sendDataToActivity(false, 15);
        View view = inflater.inflate(R.layout.fragment_task_consignment, container, false);
        // Read before initUi because the value hint built there includes the currency symbol.
        currency = task.getCurrencyUnit().getSymbol();
        initUi(view);
        setUiDesign();
        initPricingConfig();
        // Singleton shared with updateActSts, which reports action state 3 through it.
        actionHandler = ActionHandler.getInstance();
        // Runs after initUi so that the price, currency and button views it writes already exist.
        checkWeightAction();
        displayData();
        // Watchers are attached only after displayData has filled the fields, so the initial
        // setText calls do not mark any field as edited or switch the button into get-price mode.
        addTextChangeListener();
        FireBaseAnalyticsUtil.getInstance().logCurrScreen(TAG);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement the interaction interface; any other host fails here with a
            // ClassCastException that names the context.
            mListener = (OnChildFragmentInteraction) context;
        } catch (ClassCastException e){
            throw new ClassCastException(context.toString()  + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes sendDataToActivity do nothing after detach. The other
        // methods that use mListener do not check it.
        mListener = null;
    }

    /**
     * Method to send data to parent activity
     */
    public void sendDataToActivity(boolean isNextFragmentMove, int fragName){
        // Packs the target screen number, the task, its reference number as the title and this
        // fragment into a FragmentHandler. The back flag is always false, so direction comes only
        // from isNextFragmentMove and the screen number.
        if (mListener != null) {
            FragmentHandler fragHandler = new FragmentHandler();
            fragHandler.setTitle(task.getRefNo());
            fragHandler.setIsBackFragmentMove(false);
            fragHandler.setIsNextFragmentMove(isNextFragmentMove);
            fragHandler.setData(task);
            fragHandler.setCurrFragment(this);
            fragHandler.setScrNo(fragName);
            mListener.OnChildFragmentInteraction(fragHandler);
        }
    }

    /**
     * Method to initialize views
     */
    private void initUi(View view) {
        tvOrderLbl = view.findViewById(R.id.tv_order_lbl);
        tvOrderNo = view.findViewById(R.id.tv_order_no);
        ImageView ivBack = view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        // Each consignment row is the same included layout. The shared child ids (ev_consig,
        // tv_consig_name, tv_hint, iv_consig) are therefore looked up inside each row container to
        // reach that row's own views.
        RelativeLayout rvSmallPkg = view.findViewById(R.id.rv_small_pkg);
        rvLargePkg = view.findViewById(R.id.rv_large_pkg);
        RelativeLayout rvWeight = view.findViewById(R.id.rv_weight);
        RelativeLayout rvValue = view.findViewById(R.id.rv_value);
        RelativeLayout rvVol = view.findViewById(R.id.rv_vol);
        // Tapping the volume header expands or collapses the length, width and height rows in
        // onClick.
        rvVol.setOnClickListener(this);
        rvLength = view.findViewById(R.id.rv_length);
        rvWidth = view.findViewById(R.id.rv_width);
        rvHeight = view.findViewById(R.id.rv_height);

        rvSmallPkg.setVisibility(View.VISIBLE);
        // The small package, weight and value rows are shown, and the large package row starts
        // hidden.
        rvLargePkg.setVisibility(View.GONE);
        rvWeight.setVisibility(View.VISIBLE);
        rvValue.setVisibility(View.VISIBLE);

        tvVol = view.findViewById(R.id.tv_vol);
        ivExp = view.findViewById(R.id.iv_exp);
        viewVol = view.findViewById(R.id.view_vol);

        evSmlPkg = rvSmallPkg.findViewById(R.id.ev_consig);
        tvSmPkg = rvSmallPkg.findViewById(R.id.tv_consig_name);

        ImageView ivSmPkg = rvSmallPkg.findViewById(R.id.iv_consig);
        ivSmPkg.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_items_s));

        tvSmPkg.setText(getString(R.string.label_normal_package));

        tvSmPkgHint = rvSmallPkg.findViewById(R.id.tv_hint);
        tvSmPkgHint.setText(getString(R.string.hint_small_item));

        evLrgPkg = rvLargePkg.findViewById(R.id.ev_consig);

        ImageView ivLrgPkg = rvLargePkg.findViewById(R.id.iv_consig);
        ivLrgPkg.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_items_large));

        tvLrgPkg = rvLargePkg.findViewById(R.id.tv_consig_name);
        tvLrgPkg.setText(getString(R.string.label_large_package));

        tvLrgPkgHint = rvLargePkg.findViewById(R.id.tv_hint);
        tvLrgPkgHint.setText(getString(R.string.hint_more_item));

        evWeight = rvWeight.findViewById(R.id.ev_consig);

        ImageView ivWeight = rvWeight.findViewById(R.id.iv_consig);
        ivWeight.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_kgs));

        tvWeight = rvWeight.findViewById(R.id.tv_consig_name);
        tvWeight.setText(getString(R.string.label_consig_weight));

        tvWeightHint = rvWeight.findViewById(R.id.tv_hint);
        tvWeightHint.setText(getString(R.string.hint_weight));

        evValue = rvValue.findViewById(R.id.ev_consig);

        ImageView ivValue = rvValue.findViewById(R.id.iv_consig);
        ivValue.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_earnings));

        tvValue = rvValue.findViewById(R.id.tv_consig_name);
        // The value name is upper-cased, while the hint below reuses the same string in its
        // original case followed by the currency symbol in parentheses.
        tvValue.setText(getString(R.string.label_consig_val).toUpperCase());

        tvValuetHint = rvValue.findViewById(R.id.tv_hint);
        tvValuetHint.setText(getString(R.string.label_consig_val) + " (" + currency + ")");

        evLength = rvLength.findViewById(R.id.ev_consig);

        ImageView ivLength = rvLength.findViewById(R.id.iv_consig);
        ivLength.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_length));

        tvLength  = rvLength.findViewById(R.id.tv_consig_name);
        tvLength.setText(getString(R.string.length));

        tvLengthHint  = rvLength.findViewById(R.id.tv_hint);
        tvLengthHint.setText(getString(R.string.hint_length));

        evWidth = rvWidth.findViewById(R.id.ev_consig);

        ImageView ivWidth = rvWidth.findViewById(R.id.iv_consig);
        ivWidth.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_breadth));

        tvWidth  = rvWidth.findViewById(R.id.tv_consig_name);
        tvWidth.setText(getString(R.string.width));

        tvWidthHint  = rvWidth.findViewById(R.id.tv_hint);
        tvWidthHint.setText(getString(R.string.hint_width));

        evHeight = rvHeight.findViewById(R.id.ev_consig);

        ImageView ivHeight = rvHeight.findViewById(R.id.iv_consig);
        ivHeight.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_height));

        tvHeight  = rvHeight.findViewById(R.id.tv_consig_name);
        tvHeight.setText(getString(R.string.height));

        tvHeightHint  = rvHeight.findViewById(R.id.tv_hint);
        tvHeightHint.setText(getString(R.string.hint_height));

        category = view.findViewById(R.id.spin_category);
        // The spinner lists every ConsignmentCategory value by its toString. The category text and
        // icon shown on screen come from the task's category view in displayData.
        adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_1, ConsignmentCategory.values());
        category.setAdapter(adapter);

        categoryTxt = view.findViewById(R.id.tv_category);
        catIcon = view.findViewById(R.id.iv_category);

        // rv_bottom is the main action button; tvTaskComp holds its label, which flips between the
        // get-price text and next.
        RelativeLayout rvSubmit = view.findViewById(R.id.rv_bottom);
        rvSubmit.setOnClickListener(this);
        tvTaskComp = view.findViewById(R.id.tv_bottom);

        vwFstSeprtr = view.findViewById(R.id.vw_fst_seprtr);
        vwScndSeprtr = view.findViewById(R.id.vw_scnd_seprtr);
        tvPrice = view.findViewById(R.id.tv_price);
        tvCurrency = view.findViewById(R.id.tv_currency);
        tvBillingType = view.findViewById(R.id.tv_billing_type);
        FrameLayout flBack = view.findViewById(R.id.fv_back);
        flBack.setOnClickListener(this);
        lvCurrency = view.findViewById(R.id.lv_currency);
        sv = view.findViewById(R.id.sv);

        // The info icon and its container both open the fee-detail screen (screen 25).
        ImageView ivInfo = view.findViewById(R.id.iv_fee_detail);
        ivInfo.setOnClickListener(this);

        LinearLayout lvInfo = view.findViewById(R.id.lv_fee_detail);
        lvInfo.setOnClickListener(this);
    }

    /**
     * Method to initialize design properties
     */
    private void setUiDesign(){
        // Font index 0 is applied to names, inputs, the button, the volume label, the price and
        // the billing type; index 1 is applied to hints and the order label and number.
        tvSmPkg.setTypeface(FontUtil.getInstance().getFont(0));
        tvLrgPkg.setTypeface(FontUtil.getInstance().getFont(0));
        tvWeight.setTypeface(FontUtil.getInstance().getFont(0));
        tvLength.setTypeface(FontUtil.getInstance().getFont(0));
        tvWidth.setTypeface(FontUtil.getInstance().getFont(0));
        tvHeight.setTypeface(FontUtil.getInstance().getFont(0));
        evWeight.setTypeface(FontUtil.getInstance().getFont(0));
        evValue.setTypeface(FontUtil.getInstance().getFont(0));
        evLrgPkg.setTypeface(FontUtil.getInstance().getFont(0));
        evSmlPkg.setTypeface(FontUtil.getInstance().getFont(0));
        evLength.setTypeface(FontUtil.getInstance().getFont(0));
        evWidth.setTypeface(FontUtil.getInstance().getFont(0));
        evHeight.setTypeface(FontUtil.getInstance().getFont(0));
        tvOrderLbl.setTypeface(FontUtil.getInstance().getFont(1));
        tvOrderNo.setTypeface(FontUtil.getInstance().getFont(1));
        categoryTxt.setTypeface(FontUtil.getInstance().getFont(0));
        tvSmPkgHint.setTypeface(FontUtil.getInstance().getFont(1));
        tvLrgPkgHint.setTypeface(FontUtil.getInstance().getFont(1));
        tvWeightHint.setTypeface(FontUtil.getInstance().getFont(1));
        tvLengthHint.setTypeface(FontUtil.getInstance().getFont(1));
        tvWidthHint.setTypeface(FontUtil.getInstance().getFont(1));
        tvHeightHint.setTypeface(FontUtil.getInstance().getFont(1));
        tvTaskComp.setTypeface(FontUtil.getInstance().getFont(0));
        tvVol.setTypeface(FontUtil.getInstance().getFont(0));
        tvPrice.setTypeface(FontUtil.getInstance().getFont(0));
        tvBillingType.setTypeface(FontUtil.getInstance().getFont(0));
    }

    /**
     * Method to display data
     */
    private void displayData(){
        tvOrderNo.setText(task.getRefNo());
        // The weight is shown as the task's stored string, and the weight watcher compares raw
        // text against that same string.
        evWeight.setText(task.getAllWeight());
        evValue.setText(CommonUtil.getInstance().getRoundOffFromDouble(task.getValueDeclr()));
        int itemSmall = task.getItemSmall();
        evSmlPkg.setText(String.valueOf(itemSmall));
        int itemsLarge = task.getItemsLarge();
        evLrgPkg.setText(String.valueOf(itemsLarge));
        categoryTxt.setText(task.getCategoryView().getName());
        String vol = task.getVol();
        // The stored volume is expected as three comma-separated parts in length, width, height
        // order. When it is present the three rows are expanded and the collapse icon is shown,
        // the same state the rv_vol toggle produces.
        if(vol != null && !vol.equalsIgnoreCase("")){
            String va[] = vol.split(",");
            evLength.setText(va[0]);
            evWidth.setText(va[1]);
            evHeight.setText(va[2]);
            rvLength.setVisibility(View.VISIBLE);
            rvWidth.setVisibility(View.VISIBLE);
            rvHeight.setVisibility(View.VISIBLE);
            viewVol.setVisibility(View.GONE);
            ivExp.setImageDrawable(null);
            ivExp.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_collapse));
            // The volumetric-weight line appears only when that weight is non-zero and differs
            // from the parsed actual weight. For example, a volumetric weight of 12.5 against a
            // weight of "10" shows 12.5 followed by the unit symbol and "s".
            if(task.getVolWeight() != 0 && task.getVolWeight() != Double.parseDouble(task.getAllWeight())){
                String priceText = getString(R.string.add_vol) + "\n\n" +
                        getString(R.string.vol_weight) + " " +
                        CommonUtil.twoDigitRoundOff(task.getVolWeight()) +
                        " " + task.getWeightUnit().getSymbol() + "s";
                tvVol.setText(priceText);
            }
        }
        // mListener is used without a null check here, so this depends on the fragment being
        // attached. The host loads the category icon into catIcon.
        mListener.displayImage(task.getCategoryView().getIcon(), null, catIcon, 2);
        // When large packages are not allowed for the task, the large row and the small-package
        // hint are both hidden.
        if(!task.isPkgLrgVisible()){
            rvLargePkg.setVisibility(View.GONE);
            tvSmPkgHint.setVisibility(View.GONE);
        }
    }

    /**
     * Method to initialize and add calculation engine
     */
    private void initPricingConfig(){
        // The calculator is built only when pricing is enabled and computed on the device;
        // otherwise the field stays null.
        if(task.isPriceEnable() && !task.isPriceOnline()){
            calculator = new OrderPriceController().initPricingConfiguration(getContext());
        }
    }

    /**
     * Method to get pricing data
     * @return PricingData
     */
    private PricingData getPricingData(){
        // Package counts and weight must parse, and blank dimension fields count as 0. Any parse
        // or pricing exception is logged and the method returns null. For example, small 2, large
        // 0, weight 5 and no dimensions calls calculatePrice(0, 2, 5.0, 0, 0, 0, task, context),
        // with the large count first.
        try {
            int largeItems = Integer.parseInt(evLrgPkg.getText().toString());
            int smallItems = Integer.parseInt(evSmlPkg.getText().toString());
            double weight = Double.parseDouble(evWeight.getText().toString());
            double length = 0, breadth = 0, height = 0;
            if (!evLength.getText().toString().trim().isEmpty())
                length = Double.parseDouble(evLength.getText().toString());
            if (!evWidth.getText().toString().trim().isEmpty())
                breadth = Double.parseDouble(evWidth.getText().toString());
            if (!evHeight.getText().toString().trim().isEmpty())
                height = Double.parseDouble(evHeight.getText().toString());
            return TaskUtil.INSTANCE.calculatePrice(largeItems, smallItems, weight, length,
                    breadth, height, task, getContext());
        } catch (Exception e){
            Logger.getInstance().error(TAG, e);
        }
        return null;
    }

    /**
     * Method to calculate the pricing
     */
    private PricingData calculatePrice() {
        // Offline pricing runs synchronously and returns the result. Online pricing only starts a
        // request when a connection exists and returns null, so saveConsignment skips showPrice
        // and updatePricing; the online result arrives later through parsePrice. With no
        // connection an alert is shown and null is returned.
        PricingData priceData = null;
        try {
            if (!task.isPriceOnline()) {
                priceData = getPricingData();
                // The result is stored on the task even when it is null, so onClick's fee-detail
                // branch will then compute it again.
                task.setInvoicePriceDetails(priceData);
            } else {
                if (NetworkUtil.isConnected(getContext())) {
                    int largeItems = Integer.parseInt(evLrgPkg.getText().toString());
                    int smallItems = Integer.parseInt(evSmlPkg.getText().toString());
                    double weight = Double.parseDouble(evWeight.getText().toString());
                    // The current date is passed along with the task, counts and weight for the
                    // online price request.
                    new OrderPriceController().calcPriceOnline(task, largeItems, smallItems, weight, new Date());
                } else {
                    DisplayUtil.showAlert(getString(R.string.price_sts), getString(R.string.internet_not_avail_msg),
                            false, getActivity());
                }
            }
        } catch(Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        return priceData;
    }

    /**
     * Public entry point for an online price response. The string is parsed and displayed only;
     * nothing here writes it to the database, unlike the offline path, which goes through
     * updatePricing.
     */
    public void parsePrice(String price) {
        PricingData pricingData = new OrderPriceController().parsePrice(price);
        showPrice(pricingData);
    }

    /**
     * Method to log consignment update
     */
    private void logConsignmentUpdate(){
        // Builds one info log line from the raw field texts, so blank fields appear as empty
        // values in the message.
        String smallPkg = "Normal items : " + evSmlPkg.getText().toString() +",";
        String lrgPkg = "Large items : " + evLrgPkg.getText().toString() +",";
        String msg = "Weight : " + evWeight.getText().toString() + " Kgs," + smallPkg + lrgPkg + "volume : "
                + evLength.getText().toString() + ", " + evWidth.getText().toString() + ", " +
                evHeight.getText().toString() + ", Value : " + evValue.getText().toString();
        Logger.getInstance().info(TAG, "Edit Task : "  + msg + ",order no: " + task.getRefNo());
        // The volume analytics event fires only when the length field is not blank.
        if(!evLength.getText().toString().equalsIgnoreCase("")) {
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskConsignment_Volume_Used", null);
        }
    }

    /**
     * Method to update consignment
     * @param handler - OrderHandler
     * @param consignment - Consignment
     */
    private void updateConsignment(OrderHandler handler, Consignment consignment){
        // Flags from isConsignmentEditExistForSameTask are read in the order weight, large, small,
        // volume, value. A 1 forces that column into the update and that consignment field to be
        // set even if the field equals the task value. A null result leaves every flag at 0, so
        // only changed fields are written.
        int weight = 0, volume = 0, lrgPkg = 0, smlPkg = 0, value = 0;
        int consignSts[] = handler.isConsignmentEditExistForSameTask(task.getTaskId(), "bulkorder");
        if(consignSts != null){
            weight = consignSts[0];
            lrgPkg = consignSts[1];
            smlPkg = consignSts[2];
            volume = consignSts[3];
            value = consignSts[4];
        }
        // Parses without a guard; callers reach this only after isValidInput has accepted the
        // weight.
        Double wgt = Double.parseDouble(evWeight.getText().toString());
        String vol = "";
        // A volume string is built only when all three dimensions are filled; otherwise it is "".
        // Clearing all three dimensions over a stored volume therefore writes an empty volume.
        if(!evLength.getText().toString().equalsIgnoreCase("") &&
                !evWidth.getText().toString().equalsIgnoreCase("") &&
                !evHeight.getText().toString().equalsIgnoreCase("")){
            vol = evLength.getText().toString() + "," +
                    evWidth.getText().toString() + "," +
                    evHeight.getText().toString();
        }
        String v = task.getVol();
        // A null stored volume is treated as "", so an untouched blank volume is not rewritten
        // unless the volume flag is 1.
        String prevVal = v != null ? v : "";
        int lrgPkgCount = Integer.parseInt(evLrgPkg.getText().toString());
        int smlPkgCount = Integer.parseInt(evSmlPkg.getText().toString());
        ContentValues cv = new ContentValues();

        // The weight is always written, whatever its flag. It is stored as a one-element JSON
        // array, for example text 7.5 becomes [7.5], and the same string is set on the task.
        String wghtAct = getWeightArray();
        cv.put("wt_act", wghtAct);
        task.setActWeight(wghtAct);
        consignment.setWeight(wgt);

        if(volume == 1 || !prevVal.equalsIgnoreCase(vol)){
            cv.put("vol", vol);
            task.setVol(vol);
            consignment.setVol(vol);
        }

        if(lrgPkg == 1 || lrgPkgCount != task.getItemsLarge()){
            cv.put("it_lg", lrgPkgCount);
            task.setItemsLarge(Integer.parseInt(evLrgPkg.getText().toString()));
            consignment.setLargeItems(lrgPkgCount);
        }

        if(smlPkg == 1 || smlPkgCount != task.getItemSmall()){
            cv.put("it_sm", smlPkgCount);
            task.setItemSmall(Integer.parseInt(evSmlPkg.getText().toString()));
            consignment.setSmallItems(smlPkgCount);
        }

        // A blank declared value is saved as 0.
        double val;
        String v1 = evValue.getText().toString();
        if (v1 != null && !v1.isEmpty()) {
            val = Double.parseDouble(v1);
        } else {
            val = 0;
        }

        // The comparison is on doubles, but the consignment receives the value truncated to int,
        // so 149.99 is sent as 149.
        if(value == 1 || val != task.getValueDeclr()){
            cv.put("val_dcl", val);
            task.setValueDeclr(val);
            consignment.setValue((int) val);
        }

        // Action status is updated before the collected columns are written to the order row.
        updateActSts();
        handler.updateOrderDataToDB(cv, task.getOrderId());
    }

    /**
     * Method to update the pricing
     * @param consignment - Consignment
     * @param handler - OrderHandler
     * @param priceData - PricingData
     */
    private void updatePricing(Consignment consignment, OrderHandler handler, PricingData priceData){
        // The new price is written to the database first. updatePricingInfoToTask must come after
        // the check below, because it replaces the task's price and the check needs the previous
        // actual price for its comparison.
        OrderPriceController controller = new OrderPriceController();
        controller.updatePricingToDB(getContext(), task.getOrderId(), priceData);
        //check is any other action performed before edit. if so, rollback and edit the consignment
        if (handler.isBulkOrderExistForSameTask(task.getTaskId(),
                String.valueOf(4))
                && Double.parseDouble(task.getPriceActual()) != priceData.getActPrice()) {
            // The previous actual price is passed as the amount to reverse; the new price goes in
            // as the second argument.
            rollBackPricingReceive(Double.parseDouble(task.getPriceActual()), priceData.getActPrice());
        }
        controller.updatePricingInfoToTask(task, priceData);
        consignment.setPriceComponents(priceData);
    }

    /**
     * Method to get weight array
     * @return String
     */
    private String getWeightArray(){
        // If the weight text does not parse, the error is logged and the method returns an empty
        // array string, "[]".
        JSONArray jsA = new JSONArray();
        try{
            jsA.put(Double.parseDouble(evWeight.getText().toString()));
        } catch (Exception e){
            Logger.getInstance().error(TAG, e);
        }
        return jsA.toString();
    }

    /**
     * Method to save the consignment
     */
    private void saveConsignment(){
        // Both gate flags are set and all edit flags cleared before saving, so the next press of
        // the bottom button navigates instead of saving again. The database update happens before
        // pricing, so the task fields are already updated when pricing runs.
        try {
            isPriceCalculated = true;
            isValueDeclarationValid = true;
            WGHT_EDIT = 0;
            LARGE_PKG_EDIT = 0;
            SMALL_PKG_EDIT = 0;
            LENGTH = 0;
            WIDTH = 0;
            HEIGHT = 0;
            VALUE_EDIT = 0;
            OrderHandler orderHandler = new OrderHandler(getContext());
            Consignment consignment = new Consignment();
            consignment.setoId(task.getOrderId());
            consignment.setTaskId(task.getTaskId());
            updateConsignment(orderHandler, consignment);
            if (task.isPriceEnable()) {
                // Null in online mode or on a pricing failure; in that case no price is shown or
                // stored here.
                PricingData priceData = calculatePrice();
                if (priceData != null) {
                    showPrice(priceData);
                    updatePricing(consignment, orderHandler, priceData);
                }
            }
            // The price area is shown when pricing is enabled and hidden otherwise.
            priceViewEnable();
            consignment.setPriceEnable(task.isPriceEnable());
            // The consignment is sent to the server whether or not price components were attached
            // to it.
            orderHandler.sendBulkOrderEditDataToServer(consignment);
            tvTaskComp.setText(getString(R.string.next));
            // Without pricing there is no price to review, so the host moves straight to the next
            // screen. With pricing, the button now reads next and the user presses it again to
            // move on.
            if (!task.isPriceEnable())
                sendDataToActivity(true, mListener.getNextScreen(15));
        } catch (Exception e){
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Method to validate the input
     * @return boolean
     */
    private boolean isValidInput(){
        // Checks every field and highlights each bad one instead of stopping at the first, so all
        // errors show at once. Any exception, such as parseInt failing on a package count, makes
        // the method return false.
        try {
            boolean isValidInp = true;
            // The weight uses the task's weight-constraint flag as isValidInt's second argument;
            // package counts pass false and the value passes true.
            if (!CommonUtil.isValidInt(evWeight.getText().toString(), task.isWeightConstrantEnable())) {
                highLightWrongInput(evWeight);
                isValidInp = false;
            }

            if (!CommonUtil.isValidInt(evSmlPkg.getText().toString(), false)) {
                highLightWrongInput(evSmlPkg);
                isValidInp = false;
            }

            if (!CommonUtil.isValidInt(evLrgPkg.getText().toString(), false)) {
                highLightWrongInput(evLrgPkg);
                isValidInp = false;
            }

            // At least one package is required. Small 0 and large 0 sum to 0, so the input fails
            // and the small-package field is highlighted.
            if (Integer.parseInt(evSmlPkg.getText().toString()) +
                    Integer.parseInt(evLrgPkg.getText().toString()) <= 0) {
                highLightWrongInput(evSmlPkg);
                isValidInp = false;
            }

            if(!CommonUtil.isValidInt(evValue.getText().toString(), true)) {
                highLightWrongInput(evValue);
                isValidInp = false;
            }

            // Dimensions are all or nothing: the input is invalid when at least one is blank and
            // at least one is filled. For example, length 10, width 5 and a blank height highlight
            // only height.
            if ((evLength.getText().toString().equalsIgnoreCase("") ||
                    evWidth.getText().toString().equalsIgnoreCase("") ||
                    evHeight.getText().toString().equalsIgnoreCase(""))
                    && ((!evLength.getText().toString().equalsIgnoreCase("") ||
                    !evWidth.getText().toString().equalsIgnoreCase("") ||
                    !evHeight.getText().toString().equalsIgnoreCase("")))) {
                isValidInp = false;
                if (evLength.getText().toString().equalsIgnoreCase("")) {
                    highLightWrongInput(evLength);
                }
                if (evWidth.getText().toString().equalsIgnoreCase("")) {
                    highLightWrongInput(evWidth);
                }
                if (evHeight.getText().toString().equalsIgnoreCase("")) {
                    highLightWrongInput(evHeight);
                }
            }
            return isValidInp;
        } catch (Exception ex){
            return false;
        }
    }

    /**
     * Method to highlight error scenario
     * @param v - View
     */
    private void highLightWrongInput(View v){
        // The field's existing background drawable is wrapped and tinted red.
        Drawable wrappedDrawable = DrawableCompat.wrap(v.getBackground());
        DrawableCompat.setTint(wrappedDrawable,
                ContextCompat.getColor(getContext(), R.color.red));
        v.setBackground(wrappedDrawable);
    }

    /**
     * Method to show the pricing
     * @param priceData - priceData
     */
    private void showPrice(PricingData priceData) {
        try {
            if (priceData == null) {
                // A null price only shows a toast; the price views keep their previous contents.
                Toast.makeText(getContext(), "Price value should not be null Rs", Toast.LENGTH_LONG).show();
            } else {
                // Formats to two decimals in the default locale, for example 123.456 becomes
                // "123.46".
                String price = String.format("%.2f", priceData.getActPrice());
                // The effective-weight line appears only when the effective weight is non-null,
                // non-zero and differs from the entered weight. For example, 8.0 against "5" shows
                // it, while 5.0 against "5" shows the plain add-volume label.
                if(priceData.getEffWeight() != null && priceData.getEffWeight() != 0 && priceData.getEffWeight() != Double.parseDouble(evWeight.getText().toString())){
                    String priceText = getString(R.string.add_vol) + "\n\n" +
                            getString(R.string.vol_weight) + " " +
                            CommonUtil.twoDigitRoundOff(priceData.getEffWeight()) +
                            " " + task.getWeightUnit().getSymbol() + "s";
                    tvVol.setText(priceText);
                } else {
                    tvVol.setText(getString(R.string.add_vol));
                }
                tvCurrency.setText(currency);
                tvPrice.setText(price);
                // The billing-type label is looked up from the task's stored bill-type integer
                // through PriceBillingType.
                String billingType = PriceBillingType.fromInteger(task.getPriceBillType()).toString();
                tvBillingType.setText(billingType);
                // Posted so the scroll runs after layout has taken the new price text, bringing
                // the price into view at the bottom.
                sv.post(() -> sv.fullScroll(ScrollView.FOCUS_DOWN));
            }
        } catch (Exception e){
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Method to check is weight action pressed
     */
    private void checkWeightAction(){
        // The action string is screen, then state, separated by underscores. State "2" treats the
        // task's stored actual price as current: it shows that price, marks pricing done and sets
        // the button to next. State "1" sets the get-price or next label, and only screen 1 also
        // clears isPriceCalculated.
        if(!isWeightAction.equalsIgnoreCase("")){
            String action[] = isWeightAction.split("_");
            int screen = Integer.parseInt(action[0]);
            String act = action[1];
            if(act.equalsIgnoreCase("2")) {
                isPriceCalculated = true;
                String price = task.getPriceActual();
                tvCurrency.setText(currency);
                tvPrice.setText(price);
                String billingType = PriceBillingType.fromInteger(task.getPriceBillType()).toString();
                tvBillingType.setText(billingType);
                tvTaskComp.setText(getString(R.string.next));
                priceViewEnable();
            } else if(act.equalsIgnoreCase("1")){
                if(screen == 1){
                    isPriceCalculated = false;
                    String msg = task.isPriceEnable() ? currency + " " + getString(R.string.get_price)
                            : getString(R.string.next);
                    tvTaskComp.setText(msg);
                } else {
                    String msg = task.isPriceEnable() ? currency + " " + getString(R.string.get_price)
                            : getString(R.string.next);
                    tvTaskComp.setText(msg);
                }
            }
        }
    }

    /**
     * Method to update the action status
     */
    private void updateActSts(){
        // Runs only when the task's acts string is longer than two characters. It reports action 3
        // to the handler and the host, then rewrites the middle part of isWeightAction to 2, for
        // example "3_1_5" becomes "3_2_5". The string must have three parts.
        if(task.getActs() != null && task.getActs().length() > 2){
            actionHandler.checkActionStatus(3, false,false);
            mListener.updatedActionStatus();
            String action[] = isWeightAction.split("_");
            isWeightAction = action[0] + "_2_" + action[2];
            mListener.OnActionStatus(isWeightAction);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try{
            // Hides the keyboard for the weight, value and both package fields. Any exception, for
            // example with no activity, is logged.
            DisplayUtil.hideSoftKeyBoardOnTabClicked(evWeight, getActivity().getApplicationContext());
            DisplayUtil.hideSoftKeyBoardOnTabClicked(evValue, getActivity().getApplicationContext());
            DisplayUtil.hideSoftKeyBoardOnTabClicked(evLrgPkg, getActivity().getApplicationContext());
            DisplayUtil.hideSoftKeyBoardOnTabClicked(evSmlPkg, getActivity().getApplicationContext());
        } catch (Exception e){
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Method to add Text Change Listener to the EditText
     */
    private void addTextChangeListener() {
        // The initial isValidConsig call can clear the gate flags when the pre-filled values are
        // already invalid.
        isValidConsig();
        weightTextChangeListener();
        largePkgTextChangeListener();
        smallPkgTextChangeListener();
        valueTextChangeListener();
        volumeLengthTextChangeListener();
        widthTextChangeListener();
        heightTextChangeListener();
    }

    private void weightTextChangeListener(){
        evWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compares raw text with the stored weight string, ignoring case, so "5" against a
                // stored "5.0" counts as an edit and enters get-price mode.
                if (!task.getAllWeight().equalsIgnoreCase(s.toString())) {
                    getPriceModeOn();
                    WGHT_EDIT = 1;
                } else {
                    // Typing the original value back restores next only when no other numeric
                    // field is flagged; VALUE_EDIT is not part of this check.
                    if(SMALL_PKG_EDIT == 0 && LARGE_PKG_EDIT == 0 &&
                            LENGTH == 0 && WIDTH == 0 && HEIGHT == 0) {
                        isPriceCalculated = true;
                        tvTaskComp.setText(getString(R.string.next));
                    }
                    WGHT_EDIT = 0;
                }
                isValidConsig();
            }
        });
    }

    private void largePkgTextChangeListener(){
        evLrgPkg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compares with String.valueOf of the stored count, so "03" against 3 counts as an
                // edit.
                if (!String.valueOf(task.getItemsLarge()).equalsIgnoreCase(s.toString())) {
                    getPriceModeOn();
                    LARGE_PKG_EDIT = 1;
                } else {
                    if(SMALL_PKG_EDIT == 0 && WGHT_EDIT == 0 &&
                            LENGTH == 0 && WIDTH == 0 && HEIGHT == 0) {
                        isPriceCalculated = true;
                        tvTaskComp.setText(getString(R.string.next));
                    }
                    LARGE_PKG_EDIT = 0;
                }
                isValidConsig();
            }
        });
    }

    private void smallPkgTextChangeListener(){
        evSmlPkg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same pattern as the large-package watcher, compared against the stored
                // small-item count.
                if (!String.valueOf(task.getItemSmall()).equalsIgnoreCase(s.toString())) {
                    getPriceModeOn();
                    SMALL_PKG_EDIT = 1;
                } else {
                    if(LARGE_PKG_EDIT == 0 && WGHT_EDIT == 0 &&
                            LENGTH == 0 && WIDTH == 0 && HEIGHT == 0) {
                        isPriceCalculated = true;
                        tvTaskComp.setText(getString(R.string.next));
                    }
                    SMALL_PKG_EDIT = 0;
                }
                isValidConsig();
            }
        });
    }

    private void valueTextChangeListener(){
        evValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compares with String.valueOf of the stored double, so a stored 250.0 matches
                // only "250.0" and typing "250" counts as an edit. Value edits do not enter
                // get-price mode; they only invalidate the value declaration.
                if (!String.valueOf(task.getValueDeclr()).equalsIgnoreCase(s.toString())) {
                    VALUE_EDIT = 1;
                    isValueDeclarationValid = false;
                } else {
                    if(SMALL_PKG_EDIT == 0 && LARGE_PKG_EDIT == 0 && WGHT_EDIT == 0 &&
                            LENGTH == 0 && WIDTH == 0 && HEIGHT == 0) {
                        isPriceCalculated = true;
                        tvTaskComp.setText(getString(R.string.next));
                    } else if(VALUE_EDIT == 0){
                        isValueDeclarationValid = true;
                        tvTaskComp.setText(getString(R.string.next));
                    }
                    VALUE_EDIT = 0;
                }
                isValidConsig();
            }
        });
    }

    private void volumeLengthTextChangeListener(){
        evLength.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String vol = task.getVol();
                // The expected text is the first part of the stored volume, or "" when none is
                // stored, so a field left blank over an empty volume counts as unchanged.
                String l = vol != null && !vol.equalsIgnoreCase("") ? vol.split(",")[0] : "";
                if (!l.equalsIgnoreCase(s.toString())) {
                    getPriceModeOn();
                    LENGTH = 1;
                } else {
                    if(SMALL_PKG_EDIT == 0 && LARGE_PKG_EDIT == 0 &&
                            WGHT_EDIT == 0 && WIDTH == 0 && HEIGHT == 0) {
                        isPriceCalculated = true;
                        tvTaskComp.setText(getString(R.string.next));
                    }
                    LENGTH = 0;
                }
                isValidConsig();
            }
        });
    }

    private void widthTextChangeListener(){
        evWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String vol = task.getVol();
                // Same comparison as for length, using the second part of the stored volume.
                String w = vol != null && !vol.equalsIgnoreCase("") ? vol.split(",")[1] : "";
                if (!w.equalsIgnoreCase(s.toString())) {
                    getPriceModeOn();
                    WIDTH = 1;
                } else {
                    if(SMALL_PKG_EDIT == 0 && LARGE_PKG_EDIT == 0 &&
                            WGHT_EDIT == 0 && LENGTH == 0 && HEIGHT == 0) {
                        isPriceCalculated = true;
                        tvTaskComp.setText(getString(R.string.next));
                    }
                    WIDTH = 0;
                }
                isValidConsig();
            }
        });
    }

    private void heightTextChangeListener(){
        evHeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String vol = task.getVol();
                // Same comparison as for length, using the third part of the stored volume.
                String h = vol != null && !vol.equalsIgnoreCase("") ? vol.split(",")[2] : "";
                if (!h.equalsIgnoreCase(s.toString())) {
                    getPriceModeOn();
                    HEIGHT = 1;
                } else {
                    if(SMALL_PKG_EDIT == 0 && LARGE_PKG_EDIT == 0 &&
                            WGHT_EDIT == 0 && WIDTH == 0 && LENGTH == 0) {
                        isPriceCalculated = true;
                        tvTaskComp.setText(getString(R.string.next));
                    }
                    HEIGHT = 0;
                }
                isValidConsig();
            }
        });
    }

    /**
     * Method to on the Get Price Mode
     */
    private void getPriceModeOn(){
        // The label shows the currency symbol before the get-price text only when pricing is
        // enabled.
        String msg = task.isPriceEnable() ? currency + " " + getString(R.string.get_price)
                : getString(R.string.next);
        tvTaskComp.setText(msg);
        isPriceCalculated = false;
        // priceViewEnable makes the price area visible, then the two separators and the currency
        // container are hidden again, so the stale price does not show beside the get-price
        // button.
        priceViewEnable();
        vwFstSeprtr.setVisibility(View.GONE);
        vwScndSeprtr.setVisibility(View.GONE);
        lvCurrency.setVisibility(View.GONE);
    }

    /**
     * Method to validate the input fields - Small/Large Package, weight and value
     */
    private void isValidConsig(){
        // Only ever clears the gate flags, never sets them. A count that is not a valid int counts
        // as 0, so small "" and large "0" sum to 0 and clear isPriceCalculated.
        int smallPackCount = 0, largePkgCount = 0;
        if(CommonUtil.isValidInt(evSmlPkg.getText().toString(), false)){
            smallPackCount = Integer.parseInt(evSmlPkg.getText().toString());
        }
        if(CommonUtil.isValidInt(evLrgPkg.getText().toString(), false)){
            largePkgCount = Integer.parseInt(evLrgPkg.getText().toString());
        }
        if(smallPackCount + largePkgCount <= 0 ||
                !CommonUtil.isValidInt(evWeight.getText().toString(), true)) {
            isPriceCalculated = false;
        }

        if(!CommonUtil.isValidInt(evValue.getText().toString(), true)) {
            isValueDeclarationValid = false;
        }
    }

    /**
     * Method to hide/show the price view depending on price mode
     */
    private void priceViewEnable(){
        // Shows or hides all six price views together, based only on whether pricing is enabled
        // for the task.
        if(task.isPriceEnable()){
            vwFstSeprtr.setVisibility(View.VISIBLE);
            vwScndSeprtr.setVisibility(View.VISIBLE);
            lvCurrency.setVisibility(View.VISIBLE);
            tvCurrency.setVisibility(View.VISIBLE);
            tvPrice.setVisibility(View.VISIBLE);
            tvBillingType.setVisibility(View.VISIBLE);
        } else {
            vwFstSeprtr.setVisibility(View.GONE);
            vwScndSeprtr.setVisibility(View.GONE);
            lvCurrency.setVisibility(View.GONE);
            tvCurrency.setVisibility(View.GONE);
            tvPrice.setVisibility(View.GONE);
            tvBillingType.setVisibility(View.GONE);
        }
    }

    /**
     * Method to roll back the received pricing - the previous value is deducted from the ledger
     * and the ledger account is removed. The action status is updated and the stored task sequences are deleted
     * @param current
     * @param edited
     */
    private void rollBackPricingReceive(double current, double edited){
        try {
            // Accounting is reversed only outside depot view, and only when pricing and the
            // "money" feature are both enabled.
            if (!LoginPreference.getInstance(getContext()).getBoolValue("depotView")) {
                ConfigurationHandler configHandler = new ConfigurationHandler(getContext());
                boolean isMoneyFeatEnable = configHandler.isFeatureEnable("money");
                if (task.isPriceEnable() && isMoneyFeatEnable) {
                    // Adds an entry of minus the previous price to cancel the earlier receipt, so
                    // a current price of 500 adds -500. The ledger account for the reference
                    // number is then deleted.
                    new AccountController().addAccounting(getContext(), task.getOrderId(), task.getRefNo(),
                            -current, task.getName());
                    new AccountController().deleteLedgerAccount(getContext(), task.getRefNo());
                }
            }
            // Reports action 4 to the handler and the host, then resets the matching host action
            // string and the received-price column.
            ActionHandler.getInstance().checkActionStatus(4, false, true);
            mListener.updatedActionStatus();
            updateActionStsToActivity();
            String value = "0.00";
            updateOrderSyncStatusToDB("pr_rcv", value);
            // Task-sequence rows are addressed by a path segment of the task id followed by a
            // comma and a number; the rows for 4 and 10 are deleted.
            String orderKey1 = task.getTaskId() + ",4";
            Uri orderUri1 = Schema.TaskSequence.CONTENT_URI
                    .buildUpon()
                    .appendPath(orderKey1)
                    .build();
            OrderHandler handler = new OrderHandler(getContext());
            handler.deleteData(orderUri1);
            String key = task.getTaskId() + ",10";
            Uri orderUriP = Schema.TaskSequence.CONTENT_URI
                    .buildUpon()
                    .appendPath(key)
                    .build();
            new OrderHandler(getContext()).deleteData(orderUriP);
            //FireBase Analytic
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskConsignment_Edit", null);
        } catch (Exception e){
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Method to update the action status to activity
     */
    private void updateActionStsToActivity() {
        try {
            // Takes the host's third action string and sets its middle part to 1, for example
            // "4_2_7" becomes "4_1_7". It needs three parts; an exception is logged.
            String action[] = mListener.getActions()[2].split("_");
            String actionStatus = action[0] + "_1_" + action[2];
            mListener.OnActionStatus(actionStatus);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Method to update the Order sync status
     * @param column - DB column
     * @param defaultValue - default value to update
     */
    private void updateOrderSyncStatusToDB(String column, String defaultValue){
        try {
            ContentValues cv = new ContentValues();
            cv.put(column, defaultValue);
            // For the weight and surcharge columns, the task's current actual price is also
            // written as pr_act in the same update.
            if (column.equalsIgnoreCase("wt_act")
                    || column.equalsIgnoreCase("pr_v_sur")
                    || column.equalsIgnoreCase("pr_t_sur")) {
                String price = task.getPriceActual();
                cv.put("pr_act", price);
            } else if (column.equalsIgnoreCase("pr_rcv")) {
                // The received price is stored as given: the rollback resets it to "0.00".
                cv.put("pr_rcv", defaultValue);
            }
            // Uses the application context, so the write does not depend on the fragment's own
            // context.
            new OrderHandler(getActivity().getApplicationContext()).updateOrderDataToDB(cv, task.getOrderId());
        } catch (Exception e){
            Logger.getInstance().error(TAG, e);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fv_back:
            case R.id.iv_back:
                // Moves back to the screen the host assigns before screen 15.
                sendDataToActivity(true, mListener.getBackScreen(15));
                FireBaseAnalyticsUtil.getInstance().logEvent("TaskConsignment_Back", null);
                break;
            case R.id.iv_fee_detail:
            case R.id.lv_fee_detail:
                // Fee details are computed locally when missing, even for tasks that price online.
                if (task.getInvoicePriceDetails() == null)
                    task.setInvoicePriceDetails(getPricingData());
                sendDataToActivity(true, 25);
                FireBaseAnalyticsUtil.getInstance().logEvent("TaskConsignment_Fee_Detail", null);
                break;
            case R.id.rv_bottom:
                if(mListener!= null) {
                    // When both flags hold, the button navigates. Otherwise it hides the keyboard
                    // of whichever field has focus, then validates and saves, and logs the update
                    // only if the input was valid.
                    if (isPriceCalculated && isValueDeclarationValid) {
                        sendDataToActivity(true, mListener.getNextScreen(15));
                        FireBaseAnalyticsUtil.getInstance().logEvent("TaskConsignment_Next", null);
                    } else {
                        if (evSmlPkg.hasFocus()) {
                            DisplayUtil.hideSoftKeyBoardOnTabClicked(evSmlPkg, getActivity().getApplicationContext());
                        } else if (evLrgPkg.hasFocus()) {
                            DisplayUtil.hideSoftKeyBoardOnTabClicked(evLrgPkg, getActivity().getApplicationContext());
                        } else if (evWeight.hasFocus())
                            DisplayUtil.hideSoftKeyBoardOnTabClicked(evWeight, getActivity().getApplicationContext());
                        else if (evValue.hasFocus())
                            DisplayUtil.hideSoftKeyBoardOnTabClicked(evValue, getActivity().getApplicationContext());
                        if (isValidInput()) {
                            saveConsignment();
                            logConsignmentUpdate();
                        }
                    }
                }
                break;
            case R.id.rv_vol:
               // Toggles the dimension rows. viewVol and the rows are always in opposite states,
               // and the icon switches between collapse and add.
               if(viewVol.getVisibility() == View.VISIBLE){
                   viewVol.setVisibility(View.GONE);
                   ivExp.setImageDrawable(null);
                   ivExp.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_collapse));
                   rvLength.setVisibility(View.VISIBLE);
                   rvWidth.setVisibility(View.VISIBLE);
                   rvHeight.setVisibility(View.VISIBLE);
               } else {
                   viewVol.setVisibility(View.VISIBLE);
                   ivExp.setImageDrawable(null);
                   ivExp.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_add));
                   rvLength.setVisibility(View.GONE);
                   rvWidth.setVisibility(View.GONE);
                   rvHeight.setVisibility(View.GONE);
               }
               break;
            default:
                break;
        }
    }
}
