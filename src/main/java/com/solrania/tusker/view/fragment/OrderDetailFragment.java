/*
 * Shows the details of one order: its reference, dates, weight, parties, price, consignment photo
 * and a timeline of its activities. The order arrives as a Parcelable argument, and onCreate adds
 * its activity list from OrderHandler before any view is built. onCreateView reports screen 6 to
 * the host, inflates the layout, builds the timeline, styles the views, creates the download
 * Handler and wires the clicks, in that order. onResume then fills the text fields each time the
 * screen returns. Tapping the empty photo area starts the camera, and the result is shown and
 * uploaded. fileUri, shared by the camera and display paths, survives recreation through the
 * "file_uri" saved-state key.
 */
package com.solrania.tusker.view.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.amulyakhare.textdrawable.TextDrawable;
import com.solrania.tusker.R;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.controller.OrderHandler;
import com.solrania.tusker.model.response.OrderAct;
import com.solrania.tusker.model.view.OrderStatus;
import com.solrania.tusker.model.view.Orders;
import com.solrania.tusker.util.BitMapUtil;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.DisplayUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.SvgUtil;
import com.solrania.tusker.view.OnFragmentInteractionListener;
import com.solrania.tusker.wshandler.DbHandler;
import com.solrania.tusker.wshandler.ImageDownloaderTask;
import com.solrania.tusker.controller.TaskHandlerUpdate;
import com.solrania.tusker.wshandler.S3Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Hosts must implement OnFragmentInteractionListener. Screen changes go through it with a
 * FragmentHandler carrying a screen number: 6 for this screen, 5 when leaving.
 */
public class OrderDetailFragment extends Fragment {
    private static final String TAG = "TaskRoutinFragment";
    private static final String FRAGMENT_DATA = "data";
    private static final String TITLE = "Order Detail";
    private Orders orders;
    private OnFragmentInteractionListener mListener;
    private TextView orderRef;
    private TextView ship_label;
    private TextView label_recv;
    private TextView recv_city;
    private TextView shipLocText;
    private TextView recv_add;
    private TextView shiplocAdd;
    private TextView shipName;
    private TextView recv_name;
    private TextView price;
    private TextView cust_name;
    private TextView shipPhno;
    private TextView recv_phno;
    private TextView weight;
    private TextView items;
    private TextView cust_phno;
    private TextView estDate;
    private TextView label_cust;
    private ImageView menuOption;
    private TextView screenTitle;
    private FrameLayout back;
    private ImageView backImageView;
    private TextView imageTitle;
    private TextView addPicImageView;
    private ImageView consigImage;
    private ImageView picIcon;
    private RelativeLayout imageNotAvailable;
    private ImageView print;
    private ImageView billIcon;
    private ImageView boxIcon;
    private ImageView priceStarus;
    private ImageView ship_support;
    private ImageView shipLocImage;
    private ImageView customer_image_view;
    private ImageView ship_image_view;
    private ImageView recv_image_view;
    private ImageView weightIcon;
    private LinearLayout recvPhLayout;
    private LinearLayout shipPhLayout;
    private LinearLayout custPhLayout;
    private LinearLayout orderStatusLayout;
    /**
     * Used both as the startActivityForResult request code and as the first argument to
     * getFileProviderUri when the capture file is made.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 1;
    private FrameLayout locationFrameLayout;
    private LinearLayout receiverLayout;
    private Uri fileUri; // file url to store image
    private Handler handler;
    private OrderHandler orderHandler;


    /**
     * The order is stored under FRAGMENT_DATA, the key onCreate reads back. Create the fragment
     * through this method so the arguments exist.
     */
    public static OrderDetailFragment newInstance(Orders orders) {
        OrderDetailFragment fragment = new OrderDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(FRAGMENT_DATA, orders);
        fragment.setArguments(args);
        return fragment;
    }

    public OrderDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Runs before onCreateView, so the activity list set here is ready when initUi calls
     * showOrderStatus. fileUri is restored first, so a camera result delivered after recreation
     * still knows where the photo was written.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            fileUri = savedInstanceState.getParcelable("file_uri");
        if(getArguments() != null)
            orders = (Orders) getArguments().getParcelable(FRAGMENT_DATA);
        orderHandler =  new OrderHandler(getContext());
        orders.setOrderActs(orderHandler.getOrderAct(orders.getOrderId()));
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        sendDataToActivity();
        View view = inflater.inflate(R.layout.fragment_order_detail, container, false);
        initUi(view);
        setUiDesign();
        initHandlers();
        initUICallBack();
        return view;
    }

    /**
     * Throws at attach time if the host does not implement the listener, rather than failing later
     * on the first screen change.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Drops pending download messages so none reaches handleMessage after the views are gone.
     * handleMessage also checks getView for the same reason.
     */
    @Override
    public void onDestroyView() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Called at the top of onCreateView; onAttach has already run by then, so mListener is
     * normally set. Announces the title, screen number 6 and no forward or back move.
     */
    public void sendDataToActivity() {
        if(mListener != null) {
            FragmentHandler fragmentHandler = new FragmentHandler();
            fragmentHandler.setTitle(TITLE);
            fragmentHandler.setIsBackFragmentMove(false);
            fragmentHandler.setIsNextFragmentMove(false);
            fragmentHandler.setData(null);
            fragmentHandler.setCurrFragment(this);
            fragmentHandler.setScrNo(6);
            mListener.onFragmentInteraction(fragmentHandler);
        }
    }


    /**
     * Binds every view of the freshly inflated layout. showOrderStatus is called here, so timeline
     * rows go into a new, empty orderStatusLayout each time a view is created and are not
     * duplicated.
     */
    private void initUi(View view) {
        back = (FrameLayout)view.findViewById(R.id.fv_back);
        backImageView = (ImageView)view.findViewById(R.id.iv_back);
        screenTitle = (TextView)view.findViewById(R.id.tv_order_lbl);
        menuOption = (ImageView)view.findViewById(R.id.iv_menu_option);
        print = (ImageView)view.findViewById(R.id.print);
        consigImage = (ImageView)view.findViewById(R.id.iv_items);
        picIcon = (ImageView)view.findViewById(R.id.iv_empty_pic);
        imageNotAvailable = (RelativeLayout)view.findViewById(R.id.rv_img_not_available);
        imageTitle = (TextView)view.findViewById(R.id.tv_item_not_avail);
        addPicImageView = (TextView)view.findViewById(R.id.tv_add_pic);
        billIcon = (ImageView)view.findViewById(R.id.billIcon);
        orderRef = (TextView)view.findViewById(R.id.orderRef);
        estDate = (TextView)view.findViewById(R.id.tv_est);
        weightIcon = (ImageView)view.findViewById(R.id.iv_weight);
        weight = (TextView)view.findViewById(R.id.weight);
        boxIcon = (ImageView)view.findViewById(R.id.boxIcon);
        items = (TextView)view.findViewById(R.id.items);
        ship_label = (TextView)view.findViewById(R.id.ship_label);
        shipName = (TextView)view.findViewById(R.id.shipName);
        shipPhno = (TextView)view.findViewById(R.id.shipPhno);
        shipPhLayout = (LinearLayout) view.findViewById(R.id.shipPhLayout);
        ship_support = (ImageView)view.findViewById(R.id.ship_support);
        shipLocImage = (ImageView)view.findViewById(R.id.shipLocImage);
        shipLocText = (TextView)view.findViewById(R.id.shipLocText);
        shiplocAdd = (TextView)view.findViewById(R.id.shiplocAdd);
        ship_image_view = (ImageView)view.findViewById(R.id.ship_image_view);
        locationFrameLayout = (FrameLayout)view.findViewById(R.id.locationFrameLayout);
        receiverLayout = (LinearLayout) view.findViewById(R.id.receiverLayout);
        recv_image_view = (ImageView)view.findViewById(R.id.recv_image_view);
        recv_phno = (TextView)view.findViewById(R.id.recv_phno);
        label_recv = (TextView)view.findViewById(R.id.label_recv);
        recv_name = (TextView)view.findViewById(R.id.recv_name);
        recvPhLayout = (LinearLayout) view.findViewById(R.id.recvPhLayout);
        recv_add = (TextView)view.findViewById(R.id.recv_add);
        recv_city = (TextView)view.findViewById(R.id.recv_city);
        price = (TextView)view.findViewById(R.id.tv_fee);
        priceStarus = (ImageView)view.findViewById(R.id.priceStarus);
        label_cust = (TextView)view.findViewById(R.id.label_cust);
        customer_image_view = (ImageView)view.findViewById(R.id.customer_image_view);
        cust_name = (TextView)view.findViewById(R.id.cust_name);
        cust_phno = (TextView)view.findViewById(R.id.cust_phno);
        custPhLayout = (LinearLayout)view.findViewById(R.id.custPhLayout);
        orderStatusLayout = (LinearLayout)view.findViewById(R.id.orderStatusLayout);
        showOrderStatus();
        // The package icon and its frame both open the order's invoice download address in
        // whatever app handles ACTION_VIEW, with the order's invoice token placed in the path.
        shipLocImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String url = "https://orders.example/service/orders/invoices/" + orders.getInvoiceToken() + "?dl=true";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);


            }
        });

        locationFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String url = "https://orders.example/service/orders/invoices/" + orders.getInvoiceToken() + "?dl=true";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);


            }
        });
    }


    /**
     * Drawable alpha runs from 0 to 255, so 137 and 138 leave the icons at about 54 percent
     * opacity. The package icon for shipLocImage is loaded from an SVG raw resource.
     */
    private void setUiDesign() {
        backImageView.getDrawable().setAlpha(137);
        menuOption.getDrawable().setAlpha(137);
        weightIcon.getDrawable().setAlpha(138);
        boxIcon.getDrawable().setAlpha(138);
        setUifont();
        SvgUtil svgUtil = new SvgUtil(getContext());
        svgUtil.setIcon(R.raw.package_icon, shipLocImage, null);

    }



    /**
     * Font index 3 goes to the section labels, cities and addresses; index 0 to names, the price
     * and the screen title; index 1 to phone numbers, counts, the date and the photo texts.
     */
    private void setUifont() {
        orderRef.setTypeface(FontUtil.getInstance().getFont(3));
        ship_label.setTypeface(FontUtil.getInstance().getFont(3));
        label_recv.setTypeface(FontUtil.getInstance().getFont(3));
        label_cust.setTypeface(FontUtil.getInstance().getFont(3));
        recv_city.setTypeface(FontUtil.getInstance().getFont(3));
        shipLocText.setTypeface(FontUtil.getInstance().getFont(3));
        recv_add.setTypeface(FontUtil.getInstance().getFont(3));
        shiplocAdd.setTypeface(FontUtil.getInstance().getFont(3));
        shipName.setTypeface(FontUtil.getInstance().getFont(0));
        recv_name.setTypeface(FontUtil.getInstance().getFont(0));
        price.setTypeface(FontUtil.getInstance().getFont(0));
        cust_name.setTypeface(FontUtil.getInstance().getFont(0));
        shipPhno.setTypeface(FontUtil.getInstance().getFont(1));
        recv_phno.setTypeface(FontUtil.getInstance().getFont(1));
        weight.setTypeface(FontUtil.getInstance().getFont(1));
        items.setTypeface(FontUtil.getInstance().getFont(1));
        cust_phno.setTypeface(FontUtil.getInstance().getFont(1));
        screenTitle.setTypeface(FontUtil.getInstance().getFont(0));
        estDate.setTypeface(FontUtil.getInstance().getFont(1));
        imageTitle.setTypeface(FontUtil.getInstance().getFont(1));
        addPicImageView.setTypeface(FontUtil.getInstance().getFont(1));

    }

    /**
     * Text fields are refilled on every resume, after onCreateView has created the handler that
     * displayImage may need.
     */
    @Override
    public void onResume() {
        super.onResume();
        showOrdersData();

    }

    /**
     * Any exception is logged and stops the fill, so fields after the failing one keep whatever
     * they showed before.
     */
    private void showOrdersData() {
        try {
            orderRef.setText(orders.getRefNo());
            estDate.setText(DateTimeUtil.getDateTime(orders.getEta()));
            // The weight is compared as a string: "1" gives "1 Kg", while "2.5" or "1.0" gives
            // "2.5 Kgs" or "1.0 Kgs".
            if (orders.getAllWeight().equalsIgnoreCase("1")) {
                weight.setText(orders.getAllWeight() + " Kg");
            } else {
                weight.setText(orders.getAllWeight() + " Kgs");
            }
            // The item count is an int: 1 gives "1 Item", 3 gives "3 Items" and 0 gives "0 Items".
            if(orders.getItem() == 1){
                items.setText(orders.getItem() + " Item");
            }else{
                items.setText(orders.getItem() + " Items");
            }
            CommonUtil commonUtil = CommonUtil.getInstance();
            shipName.setText(commonUtil.toFirstLtrUprCase(commonUtil.toFirstLtrUprCase(orders.getShipName())));
            shipPhno.setText(orders.getShipPhNo());
            shipLocText.setText(commonUtil.toFirstLtrUprCase(orders.getShipCity()));
            shiplocAdd.setText(commonUtil.toFirstLetterUprCaseAdd(orders.getShipAdd()));
            // An empty or missing name gives an empty initial.
            TextDrawable textDrawable = CommonUtil.getInstance().getTextDrawable(firstLetter(orders.getShipName()),getContext());
            ship_image_view.setImageDrawable(textDrawable);
            // The receiver image briefly gets the shipper's initial here. The receiver's own
            // drawable set a few lines below replaces it.
            recv_image_view.setImageDrawable(textDrawable);
            recv_name.setText(commonUtil.toFirstLtrUprCase(orders.getRecvName()));
            recv_phno.setText(orders.getRecvPhno());
            recv_city.setText(commonUtil.toFirstLtrUprCase(orders.getRecvCity()));
            recv_add.setText(commonUtil.toFirstLetterUprCaseAdd(orders.getRecvAdd()));
            TextDrawable recvDrawable = CommonUtil.getInstance().getTextDrawable(firstLetter(orders.getRecvName()),getContext());
            recv_image_view.setImageDrawable(recvDrawable);
            cust_name.setText(commonUtil.toFirstLtrUprCase(orders.getCustName()));
            cust_phno.setText(orders.getCustPhNo());
            TextDrawable custDrawable = CommonUtil.getInstance().getTextDrawable(firstLetter(orders.getCustName()),getContext());
            customer_image_view.setImageDrawable(custDrawable);
            String signRs = (String) getResources().getText(R.string.Rs);
            // A null or zero actual price falls back to the estimate. With pr_act 0 and pr_est 250
            // the field reads the currency sign, a space, then 250. With pr_act 300 it shows 300.
            if(orders.getPr_act() == null || orders.getPr_act() == 0){
                price.setText(signRs+" " + orders.getPr_est());
            }else{
                price.setText(signRs+" " + orders.getPr_act());
            }
            // With an image name, the photo view replaces the placeholder. Otherwise only the
            // placeholder icon is set, drawn faded at alpha 200, and the view visibility stays as
            // the layout defines it.
            if (orders.getImg() != null && orders.getImg().length() > 0) {
                displayImage(orders.getImg());
                consigImage.setVisibility(View.VISIBLE);
                imageNotAvailable.setVisibility(View.GONE);
            }else{
                picIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_no_pic));
                picIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                picIcon.getDrawable().setAlpha(200);

            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }



    /**
     * Only shipLocText toggles the shipper address; any other view toggles the receiver address.
     * isShown is false when the address or any ancestor is hidden. When hiding, the slide-up
     * starts before the view goes GONE. When showing, the view is made VISIBLE before the
     * slide-down starts.
     */
    public void toggle_contents(View v) {
        if (v == shipLocText) {
            if (shiplocAdd.isShown()) {
                DisplayUtil.slideUp(getContext(), shiplocAdd);
                shiplocAdd.setVisibility(View.GONE);
            } else {
                shiplocAdd.setVisibility(View.VISIBLE);
                DisplayUtil.slideDown(getContext(), shiplocAdd);
            }
        } else {
            if (recv_add.isShown()) {
                DisplayUtil.slideUp(getContext(), recv_add);
                recv_add.setVisibility(View.GONE);
            } else {
                recv_add.setVisibility(View.VISIBLE);
                DisplayUtil.slideDown(getContext(), recv_add);
            }
        }
    }


    /**
     * Returns the first character, so "anna" gives "a", and null or "" gives "" instead of
     * throwing from substring.
     */
    private static String firstLetter(String name) {
        return (name == null || name.isEmpty()) ? "" : name.substring(0, 1);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user. The number is whatever text the phone field currently shows.
     */
    private void makeCall(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+number));
        startActivity(intent);
    }

    /**
     * Both city rows pass their own view to toggle_contents, which picks the address to expand.
     * The camera is started only when the package manager reports a camera; otherwise a toast is
     * shown.
     */
    private void initUICallBack() {
        shipLocText.setOnClickListener(view -> {
            toggle_contents(view);
        });
        recv_city.setOnClickListener(view -> {
            toggle_contents(view);
        });
        DisplayUtil.registerTelPhonyListener(getContext());
        custPhLayout.setOnClickListener(view -> {
            String phNo = cust_phno.getText().toString();
            makeCall(phNo);
        });
        shipPhLayout.setOnClickListener(view -> {
            String phNo = shipPhno.getText().toString();
            makeCall(phNo);
        });
        recvPhLayout.setOnClickListener(view -> {
            String phNo = recv_phno.getText().toString();
            makeCall(phNo);
        });
        imageNotAvailable.setOnClickListener((view -> {
            if(!isDeviceSupportCamera()) {
                Toast.makeText(getContext(),
                        "Sorry! Device doesn't support camera",
                        Toast.LENGTH_LONG)
                        .show();
            } else {
                captureImage();
            }
        } ));
        back.setOnClickListener(view -> {
            finish();
        });
        backImageView.setOnClickListener(view -> {
            finish();
        });
    }


    /**
     * Builds one row per activity, sorted by sequence number, into orderStatusLayout. Each row has
     * a status icon, the status text with a party name, and the city with a time. A dashed
     * connector follows every row except the last.
     */
    private void showOrderStatus(){
        try {
            ArrayList<OrderAct> orderActs = orders.getOrderActs();
            if(orderActs != null && orderActs.size() > 0){
                Collections.sort(orderActs, new CustomComparator());
                for(int i = 0; i < orderActs.size() ; i++){
                    OrderAct orderAct = orderActs.get(i);
                    LinearLayout parentLayer = new LinearLayout(getContext());
                    LinearLayout.LayoutParams paramsML = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    paramsML.setMargins(2, 0, 0, 0);
                    parentLayer.setOrientation(LinearLayout.HORIZONTAL);
                    FrameLayout frameLayout = new FrameLayout(getContext());
                    FrameLayout.LayoutParams frameParent = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    frameLayout.setLayoutParams(frameParent);
                    ImageView iv = new ImageView(getContext());
                    ImageView tv = new ImageView(getContext());
                    // A null or zero actualTime marks a step not done yet: a plain circle with no
                    // tick. A done step gets the status drawable with the white tick centred over
                    // it.
                    if(orderAct.actualTime == null || orderAct.actualTime == 0) {
                        iv.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_circle));
                        tv.setVisibility(View.GONE);
                    }else{
                        TextDrawable textDrawable = CommonUtil.getInstance().getStatusDrawable("", getContext());
                        tv.setVisibility(View.VISIBLE);
                        iv.setImageDrawable(textDrawable);
                    }
                    iv.setLayoutParams(new FrameLayout.LayoutParams(70, 70));
                    frameLayout.addView(iv);
                    tv.setBackground(ContextCompat.getDrawable(getContext(), R.mipmap.ic_done_white));
                    tv.setLayoutParams(new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                    frameLayout.addView(tv);
                    parentLayer.addView(frameLayout);
                    LinearLayout linearLayout = new LinearLayout(getContext());
                    paramsML.setMargins(30, 0, 0, 0);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout liDesc = new LinearLayout(getContext());
                    LinearLayout.LayoutParams descParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    descParms.setMargins(80, 0, 0, 0);
                    liDesc.setOrientation(LinearLayout.HORIZONTAL);
                    liDesc.setLayoutParams(descParms);
                    TextView tvOrder = new TextView(getContext());
                    tvOrder.setText(new OrderStatus(orderAct.orderStatus).getStatus());
                    tvOrder.setTypeface(FontUtil.getInstance().getFont(1));
                    liDesc.addView(tvOrder);
                    TextView tvName = new TextView(getContext());
                    tvName.setTextColor(ContextCompat.getColor(getContext(), R.color.tabsScrollColor));
                    tvName.setTypeface(FontUtil.getInstance().getFont(1));
                    // The first row names the shipper and the last names the receiver. With three
                    // acts, the middle row gets an empty name view. With one act, i is 0, so the
                    // shipper is named.
                    if(i == 0){
                        tvName.setText(" " + CommonUtil.getInstance().toFirstLtrUprCase(orders.getShipName()));
                    }else if(i == orderActs.size() - 1 ){
                        tvName.setText(" " + CommonUtil.getInstance().toFirstLtrUprCase(orders.getRecvName()));
                    }
                    liDesc.addView(tvName);
                    linearLayout.addView(liDesc);
                    LinearLayout linearLayout1 = new LinearLayout(getContext());
                    descParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    descParms.setMargins(80, 0, 0, 0);
                    linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout1.setLayoutParams(descParms);
                    TextView tv1 = new TextView(getContext());
                    tv1.setText("at ");
                    tv1.setTypeface(FontUtil.getInstance().getFont(1));
                    linearLayout1.addView(tv1);
                    TextView tv2 = new TextView(getContext());
                    tv2.setText(CommonUtil.getInstance().toFirstLtrUprCase(orderAct.city));
                    tv2.setTypeface(FontUtil.getInstance().getFont(1));
                    tv2.setTextColor(ContextCompat.getColor(getContext(), R.color.black_87));
                    linearLayout1.addView(tv2);
                    TextView tv3 = new TextView(getContext());
                    // A done step shows its actual time; a pending step shows its estimated
                    // completion time.
                    if(orderAct.actualTime != null && orderAct.actualTime != 0){
                        tv3.setText(" " + DateTimeUtil.getDateTime(orderAct.actualTime));
                    }else{
                        tv3.setText(" " +DateTimeUtil.getDateTime(orderAct.estimateCompTime));
                    }

                    tv3.setTypeface(FontUtil.getInstance().getFont(1));
                    linearLayout1.addView(tv3);
                    linearLayout.addView(linearLayout1);
                    parentLayer.addView(linearLayout);
                    LinearLayout linearLayout2 = new LinearLayout(getContext());
                    LinearLayout.LayoutParams linePara = new LinearLayout.LayoutParams(20, 75);
                    linePara.setMargins(23, -5, 0, 0);
                    if (i == orderActs.size() - 1) {
                        linearLayout2.setVisibility(View.GONE);
                    } else {
                        linearLayout2.setVisibility(View.VISIBLE);
                    }
                    linearLayout2.setLayoutParams(linePara);
                    linearLayout2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.dash_line));
                    linearLayout2.setOrientation(LinearLayout.VERTICAL);
                    orderStatusLayout.addView(parentLayer);
                    orderStatusLayout.addView(linearLayout2);
                }
            }

        }catch (Exception e){
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * While this page is visible, the host activity's orientation follows the sensor in every
     * direction.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                Activity activity = getActivity();
                if (activity != null)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
        }
    }

    /*camera*/
    private boolean isDeviceSupportCamera() {
        boolean isDeviceSupport = false;
        try {
            if (getContext().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA)) {
                // this device has a camera
                isDeviceSupport = true;
            }
        } catch (Exception ex) {
            // no camera on this device
        }
        return isDeviceSupport;
    }

    /**
     * The output file comes from getFileProviderUri and is kept in fileUri, because the result
     * intent does not return it. On SDK 21 and below, the uri is also put in ClipData with read
     * and write grant flags so the camera app can write to it.
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = CommonUtil.getInstance().getFileProviderUri(CAMERA_CAPTURE_IMAGE_REQUEST_CODE,
                "consgt");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (Build.VERSION.SDK_INT <= 21) {
            ClipData clip = ClipData.newRawUri("", fileUri);
            intent.setClipData(clip);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Only RESULT_OK for the capture request is handled; a cancelled capture leaves the
     * placeholder. The path is cut to start at "consgt", the name given at capture, so
     * ".../consgt_5.jpg" becomes "consgt_5.jpg". If isImgAvailable finds that file, fileUri is
     * pointed at it as a file uri before preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String path = fileUri.getPath().substring(fileUri.getPath().indexOf("consgt"),
                        fileUri.getPath().length());
                File file = CommonUtil.getInstance().isImgAvailable(path);
                if (file != null) {
                    fileUri = Uri.fromFile(file);
                }
                previewCapturedImage();
            }
        }
    }

    /**
     * Shows the photo in place of the placeholder, then sends the saved file path and an id to
     * DbHandler for upload. Only a NullPointerException is caught and logged here.
     */
    private void previewCapturedImage() {
        try {
            consigImage.setVisibility(View.VISIBLE);
            imageNotAvailable.setVisibility(View.GONE);
            Bitmap b = BitMapUtil.saveImgToDevice(fileUri);
            consigImage.setImageBitmap(b);
            // The saved file is uploaded with the id of the order's pickup task (the upload records
            // images by task), or the order id when this device holds no task of the order.
            String[] task = TaskHandlerUpdate.getTaskHandler().getShipOrRecvTask(getContext(), orders.getOrderId(), 1);
            new DbHandler(S3Handler.getS3Handler(getContext()), null).execute(fileUri.getPath(),
                    task != null ? task[0] : orders.getOrderId());
        } catch (NullPointerException e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * fileUri may still be null when no photo was taken or shown; the null value is stored and
     * read back as null in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        try {
            savedInstanceState.putParcelable("file_uri", fileUri);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }


    /**
     * Orders activities by ascending seqence, so values 3, 1, 2 are laid out as 1, 2, 3.
     */
    class CustomComparator implements Comparator<OrderAct> {

        @Override
        public int compare(OrderAct arg0, OrderAct arg1) {
            return arg0.seqence - arg1.seqence;
        }

    }

    /**
     * A local copy is shown by ImageDownloaderTask and also replaces fileUri, the same field the
     * camera flow uses. Without a local copy, S3Handler downloads into the folder from
     * getDwFolderPath and reports through handler.
     */
    public void displayImage(String imageUrl) {
        try {
            File file = CommonUtil.getInstance().isImgAvailable(imageUrl);
            if (file != null) {
                fileUri = Uri.fromFile(file);
                new ImageDownloaderTask(consigImage).execute(fileUri);
            } else {
                // With no local copy, the image is fetched into the download folder. The
                // handler gets the callback, so initHandlers must have run before showOrdersData
                // reaches this from onResume.
                File dwFolder = CommonUtil.getInstance().getDwFolderPath(imageUrl);
                S3Handler.getS3Handler(getContext()).beginDownload(dwFolder, imageUrl, handler,
                        0);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Message 2 calls this to repeat the lookup. A completed download is then shown from local
     * storage if isImgAvailable finds it. With no image name nothing changes.
     */
    private void displayImage() {
        if (orders.getImg() != null && orders.getImg().length() > 0) {
            displayImage(orders.getImg());
            consigImage.setVisibility(View.VISIBLE);
            imageNotAvailable.setVisibility(View.GONE);
        }
    }

    /**
     * The handler is created on the thread running onCreateView and reacts only to what == 2, and
     * only while a view exists; other messages are ignored.
     */
    private void initHandlers() {
        // The handler is replaced each time a view is created.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2 && getView() != null)
                    displayImage();
            }
        };
    }

    /**
     * Asks the host to move forward to screen 5 with an empty title. Unlike sendDataToActivity,
     * mListener is not null-checked, so this relies on the fragment still being attached when back
     * is tapped.
     */
    private void finish() {
        FragmentHandler fragmentHandler = new FragmentHandler();
        fragmentHandler.setTitle("");
        fragmentHandler.setIsBackFragmentMove(false);
        fragmentHandler.setIsNextFragmentMove(true);
        fragmentHandler.setData(null);
        fragmentHandler.setCurrFragment(this);
        fragmentHandler.setScrNo(5);
        mListener.onFragmentInteraction(fragmentHandler);
    }

}
