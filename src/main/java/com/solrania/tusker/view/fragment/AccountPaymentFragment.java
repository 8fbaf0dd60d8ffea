/*
 * Shows a payment screen for one AccountProvisional taken from the fragment arguments. It
 * pre-fills the amount field and picks its labels by whether provType is 4. onCreateView reports
 * status to the host activity through FragmentController, inflates the layout, wires views, fonts
 * and click handlers, and then showPayment fills in the text. Confirm parses the entered amount,
 * updates either the amount or the running balance, passes the object to
 * AccountController.processAccountPayment, shows a completion dialog for one second and then
 * reports back to the activity. Cancel and back also report to the activity; the cancel path with
 * provType 4 also processes a payment and switches provType to 2.
 */
package com.solrania.tusker.view.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.AccountController;
import com.solrania.tusker.controller.FragmentController;
import com.solrania.tusker.model.view.AccountProvisional;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.view.OnFragmentInteractionListener;

public class AccountPaymentFragment extends Fragment {


    int defaultSel = -1;
    /**
     * Bundle key that newInstance writes the parcelable under and onCreate reads it back from.
     */
    private static final String ACCOUNT_DATA = "data";
    private ImageView ivBack;
    private AccountProvisional accountProvisional;
    private TextView tvName;
    private EditText evPaidAmount;
    private TextView tvAmount;
    private TextView tvAmountHint;
    private OnFragmentInteractionListener mListener;
    private TextView tvTitle;
    private TextView tvCancel;
    private TextView tvBottom;
    private RelativeLayout rvBottom;
    private ImageView ivNext;

    /**
     * The cast requires an AccountProvisional; any other type throws ClassCastException here,
     * before the fragment is built.
     */
    public static AccountPaymentFragment newInstance(Object object) {
        AccountPaymentFragment fragment = new AccountPaymentFragment();
        Bundle arg = new Bundle();
        arg.putParcelable(ACCOUNT_DATA, (AccountProvisional) object);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // accountProvisional is set here, before onCreateView, which dereferences it without a
        // null check, so the arguments must carry a non-null object.
        if (getArguments() != null) {
            accountProvisional = getArguments().getParcelable(ACCOUNT_DATA);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only provType 4 sends the sender id with the status report; every other type sends null
        // in that slot.
        if (accountProvisional.getProvType() == 4) {
            FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, this, false, 28, accountProvisional.getSenderId(), null,null);
        } else {
            FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, this, false, 28, null, null,null);
        }
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.fragment_account_payment, container, false);
        // initUi must run first, because initFontDesign, initHandler and showPayment all use the
        // fields it assigns.
        initUi(view);
        initFontDesign();
        initHandler();
        setUp();
        showPayment();
        FireBaseAnalyticsUtil.getInstance().logCurrScreen(getClass().getName());


        return view;
    }

    private void initUi(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tv_order_lbl);
        tvName = (TextView) view.findViewById(R.id.tv_order_no);
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        rvBottom = (RelativeLayout) view.findViewById(R.id.rv_bottom);
        tvBottom = (TextView) view.findViewById(R.id.tv_bottom);
        tvCancel = (TextView) view.findViewById(R.id.tv_bottom_skip);
        ivNext = (ImageView) view.findViewById(R.id.iv_bottom_right);
        tvBottom.setText(getString(R.string.next));
        tvBottom.setText(getString(R.string.confirm).toUpperCase());
        tvCancel.setVisibility(View.VISIBLE);
        ivNext.setVisibility(View.VISIBLE);
        // The amount row's child views are looked up inside rv_amount rather than the whole
        // layout, so the ids only need to be unique within that row.
        RelativeLayout rvAmount = (RelativeLayout) view.findViewById(R.id.rv_amount);
        rvAmount.setVisibility(View.VISIBLE);
        evPaidAmount = (EditText) rvAmount.findViewById(R.id.ev_consig);
        tvAmount = (TextView) rvAmount.findViewById(R.id.tv_consig_name);
        ImageView imageView = (ImageView) rvAmount.findViewById(R.id.iv_consig);
        imageView.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_inr_loc_header));

        tvAmount.setText(getString(R.string.amount));
        tvAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.deep_sky_blue));
        tvAmountHint = (TextView) rvAmount.findViewById(R.id.tv_hint);


    }

    private void initFontDesign() {

        tvTitle.setTypeface(FontUtil.getInstance().getFont(1));
        tvName.setTypeface(FontUtil.getInstance().getFont(1));
        tvBottom.setTypeface(FontUtil.getInstance().getFont(0));
        tvCancel.setTypeface(FontUtil.getInstance().getFont(0));
        tvAmount.setTypeface(FontUtil.getInstance().getFont(0));
        tvAmountHint.setTypeface(FontUtil.getInstance().getFont(1));

    }

    private void initHandler() {
        tvCancel.setOnClickListener(v -> {

                // For provType 4 this button reads as decline (see showPayment). Example: amount
                // 500 and field "200" give amount 700, paidAmount 200 and provType 2, and the
                // object is then processed.
                if (accountProvisional.getProvType() == 4) {
                    // An empty field counts as 0. Unlike the confirm path, no "0" check runs
                    // first.
                    String ps = evPaidAmount.getText().toString().trim();
                    // Non-numeric text such as "1.2.3" makes parseDouble throw
                    // NumberFormatException, and nothing in this listener catches it.
                    double pamount = ps.isEmpty() ? 0 : Double.parseDouble(ps);
                    accountProvisional.setAmount(accountProvisional.getAmount() + pamount);
                    accountProvisional.setPaidAmount(pamount);
                    // provType becomes 2 before processAccountPayment runs, so processing sees
                    // type 2 rather than 4.
                    accountProvisional.setProvType(2);
                    new AccountController().processAccountPayment(getActivity().getApplicationContext(), this.accountProvisional);
                    FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, this, true, 27, accountProvisional.getSenderId(), null,null);
                } else {
                    FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, this, true, 27, null, null,null);
                }
                FireBaseAnalyticsUtil.getInstance().logEvent("AccountPayment_Cancel", null);

        });

        // Only the exact strings "" and "0" are rejected. Text such as "0.00" still passes and
        // parses to 0.0.
        rvBottom.setOnClickListener(v -> {

                String rs = evPaidAmount.getText().toString();
                if (!rs.equalsIgnoreCase("") && !rs.equalsIgnoreCase("0")) {
                    MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                            .customView(R.layout.popup_task_comp_list, false).build();
                    ImageView tvScan = (ImageView) dialog.getCustomView().findViewById(R.id.iv_scan);
                    TextView tvTaskComp = (TextView) dialog.getCustomView().findViewById(R.id.tv_scan);
                    // This local rvBottom is the dialog's own bottom bar and hides the field of
                    // the same name within this block.
                    RelativeLayout rvBottom = (RelativeLayout) dialog.getCustomView().findViewById(R.id.rv_bottom);
                    View viewDevider = dialog.getCustomView().findViewById(R.id.view_devider);
                    tvTaskComp.setVisibility(View.GONE);
                    rvBottom.setVisibility(View.GONE);
                    viewDevider.setVisibility(View.GONE);
                    tvScan.setImageDrawable(null);
                    tvScan.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_complete));
                    TextView tvStatus = (TextView) dialog.getCustomView().findViewById(R.id.tv_status);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setTypeface(FontUtil.getInstance().getFont(0));
                    String msg1 = getString(R.string.payment_of);
                    // The message shows the field's text as typed, not the parsed number, so
                    // "200.50" appears unchanged.
                    String msg2 = getString(R.string.Rs) + " " + evPaidAmount.getText().toString();
                    if (this.accountProvisional.getProvType() == 4) {
                        String msg3 = getString(R.string.approved);
                        tvStatus.setText(msg1 + " " + msg2 + " " + msg3);
                    } else {
                        String msg3 = getString(R.string.sent);
                        tvStatus.setText(msg1 + " " + msg2 + " " + msg3);
                    }

                    // Example: with provType 4, amount 500 and input 200 give amount 700.
                    // Otherwise runnBal 1000 and input 200 give runnBal 800, because the negated
                    // amount is added.
                    double payamount = Double.parseDouble(evPaidAmount.getText().toString());
                    if (this.accountProvisional.getProvType() == 4) {
                        this.accountProvisional.setAmount(accountProvisional.getAmount() + payamount);
                        this.accountProvisional.setPaidAmount(payamount);
                    } else {
                        this.accountProvisional.setRunnBal(accountProvisional.getRunnBal() + -(payamount));
                        this.accountProvisional.setPaidAmount(payamount);
                    }
                    // The payment is handed over before the dialog appears, so the call is made
                    // even if the delayed navigation below never runs.
                    new AccountController().processAccountPayment(getActivity().getApplicationContext(), this.accountProvisional);
                    dialog.show();
                    // Handler() binds to the looper of the calling thread, here the UI thread.
                    // After 1000 ms it closes the dialog and reports. Confirm does not change
                    // provType, so the check below sees the same type as the one above.
                    new Handler().postDelayed(() -> {
                        dialog.dismiss();
                        if (accountProvisional.getProvType() == 4) {
                            // For provType 4 with getMyAccount() equal to 1, the myAccount value
                            // goes in the last argument and the sender id is left null.
                            if (this.accountProvisional.getMyAccount() == 1) {
                                FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, this, true, 27, null, null,this.accountProvisional.getMyAccount());
                            } else {
                                FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, this, true, 27, accountProvisional.getSenderId(), null,null);
                            }
                        } else {
                            FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, this, true, 27, null, null,null);
                        }
                        FireBaseAnalyticsUtil.getInstance().logEvent("AccountPayment_Confirm", null);
                    }, 1000);
                }

        });
        // Back changes nothing on accountProvisional; it only reports to the activity and logs.
        ivBack.setOnClickListener(v -> {

                if (accountProvisional.getProvType() == 4) {
                    FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, this, true, 27, accountProvisional.getSenderId(), null,null);
                } else {
                    FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, this, true, 27, null, null,null);
                }
                FireBaseAnalyticsUtil.getInstance().logEvent("AccountPayment_Back", null);

        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, or attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared on detach, so status reports made after this point pass a null
        // listener.
        mListener = null;
    }

    private void setUp() {
    }


    private void showPayment() {
        String msg1 = getContext().getString(R.string.payment_bal_text);
        String msg2 = getContext().getString(R.string.Rs) + " ";
        String msg3 = "";
        // The name is fstName and lastName joined by a space, or fstName alone when lastName is
        // null.
        if (accountProvisional.getLastName() != null) {
            msg3 = accountProvisional.getFstName() + " " + accountProvisional.getLastName();
        } else {
            msg3 = accountProvisional.getFstName();
        }
        tvName.setText(msg3);
        String hint = msg1 + " " + msg2;
        if (accountProvisional.getProvType() == 4) {
            CharSequence text = getText(R.string.payment_from);
            tvTitle.setText(text);
            // For provType 4 both the hint and the pre-filled field use the amount alone.
            hint = hint + accountProvisional.getAmount();
            evPaidAmount.setText(String.valueOf(accountProvisional.getAmount()));
            String text2 = getString(R.string.decline).toUpperCase();
            tvCancel.setText(text2);
        } else {
            String text2 = getString(R.string.cancel).toUpperCase();
            tvCancel.setText(text2);
            CharSequence text = getText(R.string.payment_to);
            tvTitle.setText(text);
            // The parentheses make this a numeric sum; without them both values would be appended
            // as text. Example: amount 300 and runnBal 200 give 500 in both the hint and the
            // field.
            hint = hint + (accountProvisional.getAmount() + accountProvisional.getRunnBal());
            evPaidAmount.setText(String.valueOf(accountProvisional.getAmount() + accountProvisional.getRunnBal()));
        }
        tvAmountHint.setText(hint);
    }


}
