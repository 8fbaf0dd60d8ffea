/*
 * Shows a read-only invoice breakdown for one task, which arrives as a Parcelable together with
 * the number of the screen that opened it. newInstance packs both into the arguments and onCreate
 * unpacks them. onCreateView first reports screen 25 to the host activity, then binds the views,
 * styles the order header, wires the two back controls and fills all thirteen price rows. Every
 * navigation goes through sendDataToActivity, which wraps the task, this fragment and the source
 * screen in a FragmentHandler for the listener captured in onAttach. Back returns to screen 15
 * when that screen opened this one, and to screen 3 otherwise.
 */
package com.solrania.tusker.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.solrania.tusker.R;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.view.OnChildFragmentInteraction;

public class TaskInvoiceFragment extends Fragment {

    private static final String TAG = TaskInvoiceFragment.class.getName();

    private Task task;

    private TextView tvOrderLbl;
    private TextView tvOrderNo;
    private TextView tvServiceChargeVal;
    private TextView tvDiscountVal;
    private TextView tvNetServicePriceVal;
    private TextView tvPickupODAChargeVal;
    private TextView tvDeliveryODAChargeVal;
    private TextView tvSurchargeVal;
    private TextView tvNetPriceVal;
    private TextView tvCgstVal;
    private TextView tvSgstVal;
    private TextView tvIgstVal;
    private TextView tvSubtotalVal;
    private TextView tvRoundingVal;
    private TextView tvTotalVal;
    private ImageView ivBack;
    private LinearLayout lvBack;
    private ImageView ivBackArrow;

    private static final String DATA = "data";

    private OnChildFragmentInteraction mListener;

    private static final String SCREEN_NO = "screenNo";
    /**
     * This is the screen that opened the invoice. It stays 0 when no arguments were set, and the
     * back handlers then treat 0 like any non-15 value and return to 3.
     */
    private int screenNo;

    public TaskInvoiceFragment() {
        // Required empty public constructor
    }

    public static TaskInvoiceFragment newInstance(int screenNo, Task task) {
        TaskInvoiceFragment fragment = new TaskInvoiceFragment();
        Bundle args = new Bundle();
        args.putInt(SCREEN_NO, screenNo);
        args.putParcelable(DATA, task);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            screenNo = getArguments().getInt(SCREEN_NO);
            task = getArguments().getParcelable(DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This announces screen 25 with isNextFragmentMove false, so the host records the current
        // screen without moving. The listener is already set at this point because onAttach runs
        // before onCreateView.
        sendDataToActivity(false, 25);
        View view = inflater.inflate(R.layout.fragment_task_invoice, container, false);
        initUi(view);
        initFont();
        initHandler();
        displayInvoice();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnChildFragmentInteraction. Otherwise attaching fails at once
        // with a RuntimeException instead of navigation being silently dropped later.
        if (context instanceof OnChildFragmentInteraction) {
            mListener = (OnChildFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener turns sendDataToActivity into a no-op once the fragment is
        // detached.
        mListener = null;
    }

    private void initUi(View view) {
        tvOrderLbl = view.findViewById(R.id.tv_order_lbl);
        tvOrderNo = view.findViewById(R.id.tv_order_no);

        tvServiceChargeVal = view.findViewById(R.id.tv_service_price_val);
        tvDiscountVal = view.findViewById(R.id.tv_discount_val);
        tvNetServicePriceVal = view.findViewById(R.id.tv_net_service_price_val);
        tvPickupODAChargeVal = view.findViewById(R.id.tv_pickupODA_charge_val);
        tvDeliveryODAChargeVal = view.findViewById(R.id.tv_deliveryODA_charge_val);
        tvSurchargeVal = view.findViewById(R.id.tv_surcharge_val);
        tvNetPriceVal = view.findViewById(R.id.tv_net_price_val);
        tvCgstVal = view.findViewById(R.id.tv_cgst_val);
        tvSgstVal = view.findViewById(R.id.tv_sgst_val);
        tvIgstVal = view.findViewById(R.id.tv_igst_val);
        tvSubtotalVal = view.findViewById(R.id.tv_subtotal_val);
        tvRoundingVal = view.findViewById(R.id.tv_rounding_val);
        tvTotalVal = view.findViewById(R.id.tv_total_val);

        ivBack = view.findViewById(R.id.iv_back);
        // The header icon is set in code to the order drawable. getContext() is available here
        // because the view is built while the fragment is attached.
        ivBack.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_order));
        ivBackArrow = view.findViewById(R.id.iv_back_arrow);
        lvBack = view.findViewById(R.id.lv_back);

    }

    private void initFont() {
        // Only the order label and number get font 0, and only the number gets the highlight
        // colour; the price rows keep their layout styling.
        tvOrderLbl.setTypeface(FontUtil.getInstance().getFont(0));
        tvOrderNo.setTypeface(FontUtil.getInstance().getFont(0));
        tvOrderNo.setTextColor(ContextCompat.getColor(getContext(), R.color.deep_sky_blue));
    }

    private void initHandler() {
        // The arrow and the whole back strip follow the same rule. Screen 15 leads back to 15, and
        // any other source, for example 3 or 0, leads to 3.
        ivBackArrow.setOnClickListener(view -> {
            if(screenNo == 15)
                sendDataToActivity(true, 15);
            else
                sendDataToActivity(true, 3);
        });

        lvBack.setOnClickListener(v -> {
            if(screenNo == 15)
                sendDataToActivity(true, 15);
            else
                sendDataToActivity(true, 3);
        });
    }

    private void displayInvoice() {
        final Task.InvoicePriceDetails invoicePriceDetails = task.getInvoicePriceDetails();
        // Each row is rounded by CommonUtil and then prefixed with the currency symbol. For
        // example, if twoDigitRoundOff returns "120.50" and the symbol is "₹", the row reads "₹
        // 120.50". Any exception, such as a null field or currency unit, is logged and stops the
        // filling, so later rows keep their layout text.
        try {
            tvOrderNo.setText(task.getRefNo());
            tvServiceChargeVal.setText(prependWithCurrency(CommonUtil.twoDigitRoundOff(invoicePriceDetails.servicePrice)));
            tvDiscountVal.setText(prependWithCurrency(CommonUtil.twoDigitRoundOff(invoicePriceDetails.discount)));
            tvNetServicePriceVal.setText(prependWithCurrency(CommonUtil.twoDigitRoundOff(invoicePriceDetails.netServicePrice)));
            tvPickupODAChargeVal.setText(prependWithCurrency(CommonUtil.twoDigitRoundOff(invoicePriceDetails.pickupODAcharge)));
            tvDeliveryODAChargeVal.setText(prependWithCurrency(CommonUtil.twoDigitRoundOff(invoicePriceDetails.deliveryODAcharge)));
            tvSurchargeVal.setText(prependWithCurrency(CommonUtil.twoDigitRoundOff(invoicePriceDetails.surcharge)));
            tvNetPriceVal.setText(prependWithCurrency(CommonUtil.twoDigitRoundOff(invoicePriceDetails.netPrice)));
            tvCgstVal.setText(prependWithCurrency(CommonUtil.twoDigitRoundOff(invoicePriceDetails.taxCGST)));
            tvSgstVal.setText(prependWithCurrency(CommonUtil.twoDigitRoundOff(invoicePriceDetails.taxSGST)));
            tvIgstVal.setText(prependWithCurrency(CommonUtil.twoDigitRoundOff(invoicePriceDetails.taxIGST)));
            // The subtotal row shows totalPrice and the total row shows roundedTotal, with the
            // rounding row placed between them.
            tvSubtotalVal.setText(prependWithCurrency(CommonUtil.twoDigitRoundOff(invoicePriceDetails.totalPrice)));
            tvRoundingVal.setText(prependWithCurrency(CommonUtil.twoDigitRoundOff(invoicePriceDetails.rounding)));
            tvTotalVal.setText(prependWithCurrency(CommonUtil.twoDigitRoundOff(invoicePriceDetails.roundedTotal)));

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
            e.printStackTrace();
        }
    }

    private String prependWithCurrency(String value) {
        return task.getCurrencyUnit().getSymbol() + " " + value;
    }

    /**
     * A new FragmentHandler is built on every call, and its back flag is always false. backScrNo
     * carries the screen that opened this invoice so the host can route onward. Nothing is sent
     * while detached.
     */
    public void sendDataToActivity(boolean isNextFragmentMove, int scrNo) {
        if (mListener != null) {
            FragmentHandler fragmentHandler = new FragmentHandler();
            fragmentHandler.setIsBackFragmentMove(false);
            fragmentHandler.setIsNextFragmentMove(isNextFragmentMove);
            fragmentHandler.setData(task);
            fragmentHandler.setCurrFragment(this);
            fragmentHandler.setBackScrNo(screenNo);
            fragmentHandler.setScrNo(scrNo);
            mListener.OnChildFragmentInteraction(fragmentHandler);
        }
    }
}
