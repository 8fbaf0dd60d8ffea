/*
 * Drives the consignment-entry screen: it collects parcel details, prices the consignment and
 * builds the order that is either stored on the device or handed to a signature step. The parties
 * arrive as a three-slot UserLocView array, or are rebuilt from an order JSON string when an
 * existing consignment is shown. Pressing the evaluate button validates the inputs, works out
 * source and destination pin codes from the parties, and then prices the order. The price comes
 * either from the local Calculator at once or, when online pricing or discounts apply, from a
 * queued sync request whose reply arrives through sendPriceData. Accepting the price in the
 * confirm dialog runs sendNewOrderReqToserver. All screen changes go through the host activity's
 * OnFragmentInteractionListener, so the fragment must be attached to an activity that implements
 * it.
 */
package com.solrania.tusker.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.solrania.api.pricing.Calculator;
import com.solrania.api.pricing.ExtOrderParams;
import com.solrania.api.pricing.PricingData;
import com.solrania.tusker.R;
import com.solrania.tusker.autocomplete.UserLocView;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.controller.LocationHandler;
import com.solrania.tusker.controller.OrderHandler;
import com.solrania.tusker.model.enummanager.ConsignmentCategory;
import com.solrania.tusker.model.request.CreateOrder;
import com.solrania.tusker.model.request.ReadPrice;
import com.solrania.tusker.model.response.ReadPriceResponse;
import com.solrania.tusker.model.view.Locality;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.preference.OrderRefPreference;
import com.solrania.tusker.pricing.ConfigImpl;
import com.solrania.tusker.pricing.DataProvider;
import com.solrania.tusker.pricing.DiscountConfigImpl;
import com.solrania.tusker.services.LocationService;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DisplayUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NetworkUtil;
import com.solrania.tusker.util.NumberUtil;
import com.solrania.tusker.view.OnFragmentInteractionListener;
import com.solrania.tusker.wshandler.NwTimeSync;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Most fields are filled in onCreateView by initUi, initUiHandler and initPricingConfig, and are
 * read later by the click handlers, so the handlers depend on that setup having run first.
 */
public class ConsigFragment extends Fragment {
    private static final String TAG = "ConsigFragment";
    private FrameLayout back;
    private ImageView backImageView;
    private ImageView menuOption;
    private ImageView print;
    private TextView recvPay;
    private TextView shipPay;
    private TextView screenTitle;
    private TextView reset;
    private Spinner category;
    private Button evalPrice;
    private FloatingActionButton addNewOrder;

    /**
     * Party slots read by the pricing and order code: slot 0 is the customer, slot 1 a third party
     * whose type is 1 for a shipper and 2 for a receiver, and slot 2 an optional receiver of type
     * 2 when the customer is neither shipper nor receiver.
     */
    private UserLocView[] userLocViews;
    private LinearLayout consigWeight;
    private EditText value;
    private TextView expDrop;
    private EditText desc;
    private CheckBox checkBoxEmgc;
    private CheckBox checkBoxVol;
    private CheckBox checkBoxrecv;
    private CheckBox checkBoxship;
    private CheckBox checkBoxPicup;
    private ImageView picIcon;
    private TextView imageTitle;
    private TextView volText;
    private TextView emgcText;
    private TextView isShip;
    private EditText totWeight;
    private EditText totPackage;
    private EditText largePackage;
    private TextView addPicImageView;
    private TextView expDropLabel;

    /**
     * Order JSON passed in by newInstance; when it is non-null the form and the party array are
     * rebuilt from it instead of starting empty.
     */
    private String consigStr=null;
    private EditText expPic;

    /**
     * Third-party shipper and receiver copied from the party slots during pricing and order
     * building; customer is set from slot 0 in initPricingConfig.
     */
    private UserLocView shpr=null;
    private UserLocView recvr=null;
    private UserLocView customer=null;

    /**
     * Pin codes chosen by calculatePrice; they are fields, so a call that matches none of the slot
     * cases keeps the values from the previous call, or null on the first call.
     */
    private String src = null;
    private String dest = null;    
    /**
     * Count of weight rows added so far; each new row uses the incremented value as its tag and in
     * its hint.
     */
    private int packgNo=0;
    private OnFragmentInteractionListener mListener;
    private TextView payerLabel;
    /**
     * Backs the category spinner and is also used by showConsigData to find the spinner position
     * of a stored category.
     */
    private ArrayAdapter<ConsignmentCategory> adapter;	  
    /**
     * Created only by initPricingConfig when pricing is offline, and used only on the offline
     * branch of calculatePrice.
     */
    private Calculator calculator;    
    private static final String FRAGMENT_DATA="data";

    DataProvider dataProvider;
    /**
     * Pricing and discount configuration built from the DataProvider for offline use; the config's
     * version is written into the order's price block when present.
     */
    private ConfigImpl testConfig;
    private DiscountConfigImpl discountConfig;
    /**
     * Copied from the DataProvider once in initPricingConfig; when true the price always comes
     * from the server path.
     */
    private boolean isPriceOnline;
    /**
     * Format used both to write the expected pickup and drop times and to parse the drop time back
     * in sendNewOrderReqToserver, so the text shown in expDrop has to keep this exact pattern.
     */
    private SimpleDateFormat mFormatter=new SimpleDateFormat("MMMM dd yyyy hh:mm aa", Locale.ENGLISH);
    /**
     * Date-only format; initUi appends a fixed " hh:mm AM/PM" time so the result matches
     * mFormatter, e.g. "March 05 2024" + " 01:00 PM".
     */
    private SimpleDateFormat mFormatter1=new SimpleDateFormat("MMMM dd yyyy", Locale.ENGLISH);
    private static final String TITLE ="Consignment";
    
    public ConsigFragment() {
        // Required empty public constructor
    }

    /**
     * Both kinds of argument are stored under the same key: a String is kept as a string, and any
     * other object is cast to UserLocView[], so passing some other type throws ClassCastException
     * here.
     */
    public static ConsigFragment newInstance(Object object) {
        ConsigFragment fragment = new ConsigFragment();
        Bundle args = new Bundle();
         if(object instanceof String){
             args.putString(FRAGMENT_DATA, (String) object);
         }
        else{
              args.putParcelableArray(FRAGMENT_DATA,(UserLocView[]) object);
         }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The argument is read as an untyped value first so that its runtime type decides
            // which getter to use, mirroring the two cases in newInstance.
            Object data = getArguments().get(FRAGMENT_DATA);
            if (data instanceof String) {
                this.consigStr = (String) data;
            } else {
                userLocViews = (UserLocView[]) getArguments().getParcelableArray(FRAGMENT_DATA);
            }
        }
        // Resets the row counter so the first weight row added for this view is numbered 1.
        packgNo=0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs before inflation and relies on mListener having been set in onAttach; if it is null
        // the title and screen update are skipped without error.
        sendDataToActivity();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view=inflater.inflate(R.layout.fragment_consig, container, false);
        // initUi must come before initUiHandler because the handlers are attached to the views it
        // looks up.
        initUi(view);
        initUiHandler();
        // showConsigData has to run before initPricingConfig, because it rebuilds userLocViews and
        // initPricingConfig then reads the customer from slot 0.
        if(consigStr!=null){
            showConsigData();
        }
        initPricingConfig();
        setUiFont();
        getContext().startService(new Intent(getContext(),LocationService.class));
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host activity that does not implement the listener fails here, at attach time,
            // rather than later on the first navigation.
            mListener = (OnFragmentInteractionListener) context;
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
     * Tells the host to show this screen's title and screen number and that no forward or back
     * move is wanted.
     */
    private void sendDataToActivity(){
        if (mListener != null) {
            FragmentHandler handler=new FragmentHandler();
            handler.setTitle(TITLE);
            handler.setIsBackFragmentMove(false);
            handler.setIsNextFragmentMove(false);
            handler.setData(null);
            handler.setCurrFragment(this);
            handler.setScrNo(8);
            mListener.onFragmentInteraction(handler);
        }
    }
    
    private void initUi(View view) {
        backImageView=(ImageView)view.findViewById(R.id.iv_back);
        back=(FrameLayout)view.findViewById(R.id.fv_back);

        picIcon=(ImageView) view.findViewById(R.id.iv_empty_pic);
        screenTitle=(TextView)view.findViewById(R.id.tv_order_lbl);
        menuOption=(ImageView)view.findViewById(R.id.iv_menu_option);
        print=(ImageView)view.findViewById(R.id.print);
        screenTitle.setText(TITLE);
        category = (Spinner) view.findViewById(R.id.tv_category);
        adapter = new ArrayAdapter<>(getContext(),android.R.layout.simple_list_item_1, ConsignmentCategory.values());
        category.setAdapter(adapter);
        consigWeight=(LinearLayout)view.findViewById(R.id.consigWeight);
        value=(EditText)view.findViewById(R.id.value);
        addNewOrder=(FloatingActionButton)view.findViewById(R.id.addNewOrder);
        evalPrice=(Button)view.findViewById(R.id.button);
        expPic=(EditText)view.findViewById(R.id.expPic);
        expDrop=(TextView)view.findViewById(R.id.expDrop);
        evalPrice=(Button)view.findViewById(R.id.button);
        checkBoxVol=(CheckBox)view.findViewById(R.id.checkBoxVol);
        checkBoxEmgc=(CheckBox)view.findViewById(R.id.checkBoxEmgc);
        checkBoxrecv=(CheckBox)view.findViewById(R.id.checkBoxrecv);
        checkBoxship=(CheckBox)view.findViewById(R.id.checkBoxship);
        checkBoxPicup=(CheckBox)view.findViewById(R.id.checkBoxPickup);
        desc=(EditText)view.findViewById(R.id.desc);
        reset=(TextView) view.findViewById(R.id.reset);
        // A new consignment starts with one empty weight row and the current time as pickup time;
        // an existing one gets its rows and times from showConsigData.
        if(consigStr==null) {
            addWeightView(null);
            expPic.setText(mFormatter.format(new Date()));
        }

        String stransPotrId = LoginPreference.getInstance(getContext()).getStringValue("transPotrId");
        String sfranchIseeId = LoginPreference.getInstance(getContext()).getStringValue("franchiseeId");
        // Pickup can be chosen only when both the transporter id and the franchisee id saved at
        // login are non-empty; otherwise the checkbox is disabled.
        if(!stransPotrId.equalsIgnoreCase("") && !sfranchIseeId.equalsIgnoreCase(""))checkBoxPicup.setEnabled(true);
        else
            checkBoxPicup.setEnabled(false);

        totWeight=(EditText)view.findViewById(R.id.totWeight);
        totPackage=(EditText)view.findViewById(R.id.totPackage);
        largePackage=(EditText)view.findViewById(R.id.largePackage);
        picIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_no_pic));
        // The placeholder image is drawn with a software layer and alpha 200 of 255, so it shows
        // as partly faded.
        picIcon.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        picIcon.getDrawable().setAlpha(200);

        // Hour and minute are read from the current time before the calendar is moved one day
        // ahead to give tomorrow's date.
        Calendar calendar= Calendar.getInstance();
        int hour=calendar.get(Calendar.HOUR_OF_DAY);
        int min=calendar.get(Calendar.MINUTE);
        Date today=new Date();
        calendar.setTime(today);
        calendar.add(Calendar.DATE, 1);
        String tommorrowDate= mFormatter1.format(calendar.getTime());
        // Orders made before about 16:30 get a drop time of 1 PM tomorrow, later ones 9 PM
        // tomorrow; for example 10:15 gives 01:00 PM and 17:05 gives 09:00 PM, and at exactly
        // 16:30 the earlier branch matches first, giving 01:00 PM.
        if(hour<16){
            expDrop.setText(tommorrowDate+" 01:00 PM");
        }else if(hour==16 && min<=30){
            expDrop.setText(tommorrowDate+" 01:00 PM");
        }else if(hour==16 && min>=30){
            expDrop.setText(tommorrowDate+" 09:00 PM");
        }else if(hour>16){
            expDrop.setText(tommorrowDate+" 09:00 PM");
        }
        // The pickup-time field is kept filled but hidden; its value is still set when a stored
        // order is shown.
        expPic.setVisibility(View.GONE);
        shipPay=(TextView)view.findViewById(R.id.shipPay);
        recvPay=(TextView)view.findViewById(R.id.recvPay);
        imageTitle=(TextView)view.findViewById(R.id.tv_item_not_avail);
        addPicImageView=(TextView)view.findViewById(R.id.tv_add_pic);
        volText=(TextView)view.findViewById(R.id.volText);
        emgcText=(TextView)view.findViewById(R.id.emgcText);
        expDropLabel=(TextView)view.findViewById(R.id.expDropLabel);
        isShip=(TextView)view.findViewById(R.id.isShip);
        payerLabel=(TextView)view.findViewById(R.id.payerLabel);

    }
    /**
     * Index 0 is used for the title, reset and button text and index 1 for the form fields; the
     * meaning of each index is defined by FontUtil.
     */
    private void setUiFont(){
       reset.setTypeface(FontUtil.getInstance().getFont(0));
       screenTitle.setTypeface(FontUtil.getInstance().getFont(0));
       evalPrice.setTypeface(FontUtil.getInstance().getFont(0));
       imageTitle.setTypeface(FontUtil.getInstance().getFont(1));
       addPicImageView.setTypeface(FontUtil.getInstance().getFont(1));
       desc.setTypeface(FontUtil.getInstance().getFont(1));
       value.setTypeface(FontUtil.getInstance().getFont(1));
       totPackage.setTypeface(FontUtil.getInstance().getFont(1));
       largePackage.setTypeface(FontUtil.getInstance().getFont(1));
       totWeight.setTypeface(FontUtil.getInstance().getFont(1));
       volText.setTypeface(FontUtil.getInstance().getFont(1));
       emgcText.setTypeface(FontUtil.getInstance().getFont(1));
       shipPay.setTypeface(FontUtil.getInstance().getFont(1));
       recvPay.setTypeface(FontUtil.getInstance().getFont(1));
       expDrop.setTypeface(FontUtil.getInstance().getFont(1));
       expDropLabel.setTypeface(FontUtil.getInstance().getFont(1));
       isShip.setTypeface(FontUtil.getInstance().getFont(1));
       payerLabel.setTypeface(FontUtil.getInstance().getFont(1));
     
    }

    /**
     * Adds one package weight row to the consigWeight container; with null the row is empty and
     * hinted "Package n", otherwise it shows the given weight, e.g. 2.5 is shown as "2.5".
     */
    private void addWeightView(Double obj){
       packgNo=packgNo+1;
       LinearLayout ll=new LinearLayout(getContext());
       // Row height is 150 pixels and the input is 300 pixels wide, both raw pixel values rather
       // than density-scaled units.
       LinearLayout.LayoutParams getParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,150);
       ll.setOrientation(LinearLayout.HORIZONTAL);
       ll.setLayoutParams(getParams);

       TextInputLayout il = new TextInputLayout(getContext());
       LinearLayout.LayoutParams inpParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
       il.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.tabsScrollColor));
       il.setLayoutParams(inpParams);

       AppCompatEditText weightPack=new AppCompatEditText(getContext());
       weightPack.setTextSize(17);
       weightPack.setTextColor(getResources().getColor(R.color.black_87));
       weightPack.setGravity(Gravity.RIGHT);
       // The tag carries the row number, so each row can be told apart from the others in the
       // container.
       weightPack.setTag(packgNo);
       if(obj!=null){
           weightPack.setText(String.valueOf(obj));
       }else{
            weightPack.setHint("Package "+packgNo);
       }
       weightPack.setTypeface(FontUtil.getInstance().getFont(1));    
       // TYPE_CLASS_NUMBER with no decimal flag lets the keyboard enter whole digits only.
       weightPack.setInputType(InputType.TYPE_CLASS_NUMBER);
       LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT);
       weightPack.setLayoutParams(params1);
       params1.setMargins(10, 0, 0, 0);
       // SRC_IN recolours the edit text's underline background to black.
       weightPack.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.black), PorterDuff.Mode.SRC_IN);
       il.addView(weightPack);
       ll.addView(il);
       consigWeight.addView(ll);
   }

   private void initUiHandler(){ 
       // The add button appends another empty weight row each time it is pressed, numbered from
       // the current packgNo.
       addNewOrder.setOnClickListener(view -> addWeightView(null));   
       // Invalid input only gets a toast, since checkValidData has already tinted the missing
       // fields; a null result from calculatePrice means either an error or that the price will
       // come back later through the online path.
       evalPrice.setOnClickListener(v -> {
           if(!checkValidData()){
               Toast.makeText(getContext(),"One or more required fields are missing!",Toast.LENGTH_LONG).show();
           }else{
               PricingData pricingData=calculatePrice();
               if(pricingData!=null) showPriceCnfPopUp(pricingData);
           }        
       });        
       back.setOnClickListener(view -> showUserRegistration());
       backImageView.setOnClickListener(view -> showUserRegistration());     
       reset.setOnClickListener(view -> resetConsig());    
       // Checking "shipper pays" disables "receiver pays", and the listener below does the
       // reverse, so at most one of the two can be checked at a time.
       checkBoxship.setOnClickListener(view -> {
              boolean checked = ((CheckBox) view).isChecked();
              if(checked){
                  checkBoxrecv.setEnabled(false);
              }else {
                  checkBoxrecv.setEnabled(true);
              }
       });
       checkBoxrecv.setOnClickListener(view -> {
           boolean checked = ((CheckBox)view).isChecked();
           if(checked){
              checkBoxship.setEnabled(false);
           }else {
              checkBoxship.setEnabled(true);
           }
       });
   }

   /**
    * Returns the price only for the offline calculator path; the online path queues a request and
    * returns null, as do parse errors and a zero package count, which are logged or shown as a
    * toast.
    */
   private PricingData calculatePrice() {
        PricingData pricingData=null;
        try{
           String selectedCat=((ConsignmentCategory)category.getSelectedItem()).name();
           // The category enum is turned into the integer code that the pricing and order payloads
           // carry.
           int iCat=((ConsignmentCategory)category.getSelectedItem()).ConsignmentCategoryData(selectedCat);
           // getting source and destination pin code value
           if(userLocViews[1]!=null){ //only if Consignment is shipped or received by third party
               // Type 1 means the third party ships to the customer, so the route runs from
               // shipper to customer; type 2 means the customer ships to the third party.
               if(userLocViews[1].getType()==1){
                   shpr=userLocViews[1];
                   src=shpr.getLocal().getPinCode();
                   dest=customer.getLocal().getPinCode();
               }else if(userLocViews[1].getType()==2){
                   recvr=userLocViews[1];
                   src= customer.getLocal().getPinCode();
                   dest=recvr.getLocal().getPinCode();
               }
           }
           // A receiver in slot 2 overrides the destination with its pin code, falling back to the
           // customer's pin code when the receiver has none, for example a blank pin.
           if(userLocViews[2]!=null && userLocViews[2].getType()==2){ //to third party Destination Place
               recvr=userLocViews[2];
               if(recvr.getLocal().getPinCode()!=null && !(recvr.getLocal().getPinCode().equalsIgnoreCase("")))
                   dest=recvr.getLocal().getPinCode();
               else
                   dest=customer.getLocal().getPinCode();
            }
 
            //get total actual weight of consignment
            double totWt=getTotWeight();
            // Both counts must parse as integers; an empty or non-numeric field throws, and the
            // exception is caught and logged at the end of the method.
            Integer iSpkg=Integer.parseInt(totPackage.getText().toString());
            Integer iLpkg=Integer.parseInt(largePackage.getText().toString());
            // A total of zero, such as 0 small and 0 large packages, stops pricing with a toast
            // and no dialog.
            if((iSpkg+iLpkg)<=0){
                Toast.makeText(getContext(),"total package shall not be zero",Toast.LENGTH_SHORT).show();
                return null;
            }
           //calculate price
           if(isPriceOnline || dataProvider.isDiscountEnable() || dataProvider.getDiscCoupon()!=null){
               if(NetworkUtil.isConnected(getContext())){
                 long time=0;
                 Date date;
                 // The order time is taken from the device clock only if the device time has been
                 // verified; otherwise NwTimeSync supplies the time.
                 boolean isDeviceTimeVerified=ConfigPreference.getInstance().getBoolValue(getActivity().getApplicationContext(),"device_time");
                 if(isDeviceTimeVerified) date=new Date();
                 else{
                     NwTimeSync nwTimeSync=new NwTimeSync(getActivity().getApplicationContext());
                     time=nwTimeSync.getCurrTime();
                     date=new Date(time);
                 }
                 calcPriceOnline(iSpkg,iLpkg,totWt,src,dest,iCat,checkBoxVol.isChecked(),checkBoxEmgc.isChecked(),date,dataProvider.getDiscCoupon());
               }else{
                   DisplayUtil.showAlert("Price status","Internet is not connected",false,getContext());
               }
           }else{
               // Offline pricing uses the total weight for both the actual and the declared
               // weight, and the device clock for the order time.
               ExtOrderParams orderParams=formOP(iSpkg,iLpkg,totWt,totWt,src,dest,iCat,checkBoxVol.isChecked(),checkBoxEmgc.isChecked(),new Date(),dataProvider.getDiscCoupon());
               pricingData=calculator.evaluate(orderParams);
           }
        }catch (Exception e){
           Logger.getInstance().error(TAG,e);
        }
        return pricingData;
    }

    /**
     * Builds a price-request payload from the order inputs and queues it through the sync adapter;
     * the reply is not handled here, and errors are only logged.
     */
    private void calcPriceOnline(Integer iSpkg,Integer iLpkg,Double totWt,String src,String dst,Integer iCat,Boolean vol,Boolean tmp,Date date,String discCoupn){
        try{
           //queue a price request for the server
           ReadPrice readPrice=new ReadPrice();
           ReadPrice.Pl pl=new ReadPrice.Pl();
           pl.upd=false;
           pl.cat=iCat;
           pl.src=src;
           pl.dst=dst;
           pl.wt=totWt;
           pl.vsur=vol;
           pl.tsur=tmp;
           pl.spkg=iSpkg;
           pl.lpkg=iLpkg;
           pl.odt=date.getTime();
           pl.d_cd=discCoupn;
           // The user id is sent only for a known customer; an id that is null or starts with
           // "new" is left out of the request.
           if(customer.getId()!=null && !customer.getId().startsWith("new"))pl.u_id=customer.getId();
           boolean dapp=dataProvider.isDiscountEnable();
           if(dapp)pl.d_app=true; //apply explicitly
           else pl.d_app=false; //user should enter otherwise
           readPrice.pl=pl;          
           String jsonPayload=new Gson().toJson(readPrice);
           // The Gson output is reparsed into a JSONObject so that a "priceType" field, which is
           // not part of ReadPrice, can be added before queuing.
           JSONObject jSonObj=new JSONObject(jsonPayload);
           jSonObj.put("priceType","new");
           SyncUtils.dataSyncReq(16,jSonObj.toString());
       }catch (Exception e){
            Log.e("calcPriceOnline",e.getMessage());
        }
   }

   /**
    * Shows the price with accept and reject buttons; accepting goes straight to order creation
    * with the same PricingData.
    */
   private void showPriceCnfPopUp(final PricingData pricingData){
       try{
           String rupee = (String) getResources().getText(R.string.Rs);
           String priceText="";
           String priceExplanation="";
           if(!isPriceOnline && !dataProvider.isDiscountEnable()){
               dataProvider.getDiscCoupon();
           }


           if(pricingData == null) {
               priceText = "Service is not available for this order";
           }else{
               // With no discount the actual price is printed as is; with a discount every amount
               // is formatted to two decimals and the explanation shows the price and the
               // discount, e.g. price 500 and discount 50 give a title of 450.00 and the lines
               // "Price: 500.00" and "Discount: -50.00" after the currency string.
               if(pricingData.getDisc()==null || pricingData.getDisc()==0){
                   priceText=getResources().getString(R.string.dialog_price_title)+": "+rupee+" "+pricingData.getActPrice();
               }else{
                   priceText=getResources().getString(R.string.dialog_price_title)+": "+rupee+" "+String.format("%.2f",pricingData.getActPrice());
                   priceExplanation="Price: "+rupee+" "+String.format("%.2f",pricingData.getPrice())+
                                     "\nDiscount:  -"+rupee+ String.format("%.2f",pricingData.getDisc());
               }
           }

           new MaterialDialog.Builder(getContext())
                                   .title(priceText)
                                   .content(priceExplanation)
                                   .positiveText(getResources().getString(R.string.accept))
                                   .negativeText(getResources().getString(R.string.reject))
                                   .negativeColor(ContextCompat.getColor(getContext(),R.color.red))
                                   .callback(new MaterialDialog.ButtonCallback() {
                                                 @Override
                                                 public void onPositive(MaterialDialog dialog) {
                                                  sendNewOrderReqToserver(pricingData);     
                                                 }
                                                 @Override
                                                 public void onNegative(MaterialDialog dialog) {}
                                   }).show(); 
       }catch (Exception e){
       }
   }

   /**
    * Turns the form and party data into a CreateOrder; with pickup checked the order JSON is
    * passed to the signature screen, otherwise the order is saved on the device and the flow
    * finishes, and any exception is logged.
    */
   private void sendNewOrderReqToserver(PricingData pricingData){
        try{
            OrderHandler orderHandler=new OrderHandler(getContext());
            ArrayList actWt=getActWeight(); //get actual weight of consignment
            String selectedCat=((ConsignmentCategory)category.getSelectedItem()).name();
            int iCat=((ConsignmentCategory)category.getSelectedItem()).ConsignmentCategoryData(selectedCat);        
            //create an order for new consignment registration

            CreateOrder createOrder=new CreateOrder();
            CreateOrder.Payload pl=new CreateOrder.Payload();
            CreateOrder.Customer cust=new CreateOrder.Customer();
            CreateOrder.Shipper shppr=new CreateOrder.Shipper();
            CreateOrder.Receiver rcvr=new CreateOrder.Receiver();
            CreateOrder.Consignment consgt=new CreateOrder.Consignment();
            CreateOrder.Price prc=new CreateOrder.Price();
            CreateOrder.Geo geo=new CreateOrder.Geo();
            cust.id=customer.getId();
            // The customer flags follow the same slot rules as pricing: a type 1 third party makes
            // the customer the receiver, a type 2 third party makes the customer the shipper.
            if(userLocViews[1]!=null){ //only if consignment is shipped or received by other party
               if(userLocViews[1].getType()==1){
                   shpr=userLocViews[1];
                   shppr.id=shpr.getLocId();
                   pl.cust_shpr=false;
                   pl.cust_rcvr=true;
               }else if(userLocViews[1].getType()==2){
                   recvr=userLocViews[1];
                   rcvr.id=recvr.getLocId();
                   pl.cust_rcvr=false;
                   pl.cust_shpr=true;
               }
            }
           // A receiver in slot 2 clears cust_rcvr; together with a shipper in slot 1 this gives
           // the case where the customer is neither party.
           if(userLocViews[2]!=null && userLocViews[2].getType()==2){ //to third party recvr place
                recvr=userLocViews[2];
                rcvr.id=recvr.getLocId();
                pl.cust_rcvr=false;
            }        
            consgt.cat=String.valueOf(iCat);
            consgt.desc=desc.getText().toString();
            prc.dist=pricingData.getDist();
            // The package counts are checked again here because this method parses them directly;
            // an empty field stops order creation with a toast.
            if(totPackage.getText().toString().length()==0 || totPackage.getText().toString().equalsIgnoreCase("")){
                Toast.makeText(getContext(),"Please enter package no",Toast.LENGTH_SHORT).show();
                return;
            }
            if(largePackage.getText().toString().length()==0 || largePackage.getText().toString().equalsIgnoreCase("")){
                Toast.makeText(getContext(),"Please enter package no",Toast.LENGTH_SHORT).show();
                return;
            }
            consgt.it_sm=Integer.parseInt(totPackage.getText().toString());
            consgt.it_lg=Integer.parseInt(largePackage.getText().toString());
            // The declared value must be a whole number; a decimal such as "12.5" makes parseInt
            // throw, and the outer catch logs it.
            consgt.val_dcl=Integer.parseInt(value.getText().toString());
            prc.pr_act=pricingData.getActPrice();
            prc.pr_init=pricingData.getPrice();
            prc.disc=NumberUtil.getDouble(pricingData.getDisc());
            prc.d_ver=pricingData.getDiscVer();
            prc.d_cd=pricingData.getDiscCode();
            // Surcharge flags are stored as 1 or 0, the form showConsigData checks when restoring
            // the checkboxes.
            prc.pr_v_sur=(checkBoxVol.isChecked())?1:0;
            prc.pr_t_sur=(checkBoxEmgc.isChecked())?1:0;
            consgt.wt_dcl=actWt;  
            if(testConfig!=null) prc.p_ver=testConfig.getVersion();

            long currTime=0L;
            try{
               // Any failure in this block, such as a drop time that does not match mFormatter, is
               // caught here so that order creation continues with the values set so far.
               boolean isDeviceTimeVerified=ConfigPreference.getInstance().getBoolValue(getActivity().getApplicationContext(),"device_time");
               if(isDeviceTimeVerified){
                  Date date=new Date();
                  currTime=date.getTime();
               }else{
                  NwTimeSync nwTimeSync=new NwTimeSync(getActivity().getApplicationContext());
                  currTime=nwTimeSync.getCurrTime();
               }
               pl.ept=currTime;
               Date expDateTime= mFormatter.parse(expDrop.getText().toString());
               pl.eta=expDateTime.getTime();
               // A zero drop time is sent as null rather than as the epoch.
               if(pl.eta==0) pl.eta=null;
            }catch (Exception ex){
               ex.printStackTrace();
            }

            // Uses the same timestamp as the pickup time, or 0 if the time lookup threw before
            // currTime was set.
            pl.o_dt=currTime;

            pl.assoc=true;
            boolean d_view=LoginPreference.getInstance(getContext()).getBoolValue("depotView");
           
            // In depot view the franchisee id saved at login is used, otherwise the transporter
            // id.
            if(d_view)pl.p_mrt=LoginPreference.getInstance(getContext()).getStringValue("franchiseeId");
            else pl.p_mrt=LoginPreference.getInstance(getContext()).getStringValue("transPotrId");
            consgt.s_pay=checkBoxship.isChecked();
            pl.consgt=consgt;
            pl.prc=prc;
            boolean ref_num=ConfigPreference.getInstance().getPermission();
            // A reference number is taken from OrderRefPreference only when ConfigPreference
            // grants the permission; otherwise the field is sent as null.
            if(ref_num)pl.ref_no= OrderRefPreference.getInstance(getContext()).getOrderRef(true);
            else pl.ref_no=null;
            pl.pck=checkBoxPicup.isChecked();
            pl.cust=cust;        

            ConfigPreference configPreference = ConfigPreference.getInstance();
            if (configPreference != null){
               //assigning logged user location            
               geo.lat=Double.longBitsToDouble(configPreference.getLongValue(getContext(), "latitude"));
               geo.longitude=Double.longBitsToDouble(configPreference.getLongValue(getContext(), "longitude"));
               geo.accr=configPreference.getFloatValue(getContext(), "accuracy");
               geo.src="G!";      
               createOrder.geo=geo;       
            }

         //consignment to be picked up: order goes on to the signature screen
         if(checkBoxPicup.isChecked()){   
             consgt.s_pay=checkBoxship.isChecked();
             // When the shipper pays, the amount to collect equals the actual price; when the
             // receiver pays it is left null.
             if(consgt.s_pay){
                prc.pr_rcv=prc.pr_act;
             }else{
                prc.pr_rcv=null;
             }

             CreateOrder.Address address =new CreateOrder.Address();
             CreateOrder.Contact contact=new CreateOrder.Contact();
             CreateOrder.Loc loc=new CreateOrder.Loc();
             
             //setting customer address, contact and location details
             address.pin=customer.getLocal().getPinCode();
             address.plc_id=customer.getLocal().getPlaceId();
             address.loc=customer.getLocal().getLocality();
             address.s_dist=customer.getLocal().getS_dist();
             address.dst=customer.getLocal().getDist();
             address.city=customer.getCity();
             address.state=customer.getState();
             address.cntry=customer.getCountry();
             address.a_l1=customer.getAddress();
             contact.f_name=customer.getName();
             contact.p_mob=customer.getPhNo();
             loc.addr=address;
             loc.cntct=contact;

             cust.loc=loc;
             cust.cntct=contact;
           
             // Only the third party gets a full address block here; the customer's side is sent
             // only as its location id.
             if(pl.cust_rcvr){ //customer is receiver
               //setting customer associated location Id as receiver id
               rcvr.id=customer.getLocId();
               address =new CreateOrder.Address();
               contact=new CreateOrder.Contact();
               address.pin=shpr.getLocal().getPinCode();
               address.plc_id=shpr.getLocal().getPlaceId();
               address.loc=shpr.getLocal().getLocality();
               address.s_dist=shpr.getLocal().getS_dist();
               address.dst=shpr.getLocal().getDist();
               address.city=shpr.getCity();
               address.cntry=shpr.getCountry();
               address.state=shpr.getState();
               contact.f_name=shpr.getName();
               contact.p_mob=shpr.getPhNo();
               address.a_l1=shpr.getAddress();
               shppr.addr=address;
               shppr.cntct=contact;         
            }else if(pl.cust_shpr){
              //if customer is shipper
              shppr.id=customer.getLocId();
              address =new CreateOrder.Address();
              contact=new CreateOrder.Contact();
              
              address.pin=recvr.getLocal().getPinCode();
              address.plc_id=recvr.getLocal().getPlaceId();
              address.loc=recvr.getLocal().getLocality();
              address.s_dist=recvr.getLocal().getS_dist();
              address.dst=recvr.getLocal().getDist();
              address.city=recvr.getCity();
              address.state=recvr.getState();
              address.cntry=recvr.getCountry();
              contact.f_name=recvr.getName();
              contact.p_mob=recvr.getPhNo();
              address.a_l1=recvr.getAddress();
              rcvr.addr=address;
              rcvr.cntct=contact;      
            }else if(!pl.cust_rcvr && !pl.cust_shpr){ //customer is neither shipper nor receiver
                //setting shipper
                address=new CreateOrder.Address();
                contact=new CreateOrder.Contact();
             
                address.a_l1=shpr.getAddress();
                address.pin=shpr.getLocal().getPinCode();
                address.plc_id=shpr.getLocal().getPlaceId();
                address.loc=shpr.getLocal().getLocality();              
                address.s_dist=shpr.getLocal().getS_dist();
                address.dst=shpr.getLocal().getDist();
                address.city=shpr.getCity();
                contact.f_name=shpr.getName();
                contact.p_mob=shpr.getPhNo();
                address.state=shpr.getState();
                address.cntry=shpr.getCountry();              
                shppr.addr=address;
                shppr.cntct=contact;
                //setting receiver
                address =new CreateOrder.Address();
                contact=new CreateOrder.Contact();
                address.pin=recvr.getLocal().getPinCode();
                address.plc_id=recvr.getLocal().getPlaceId();
                address.loc=recvr.getLocal().getLocality();
                address.s_dist=recvr.getLocal().getS_dist();
                address.dst=recvr.getLocal().getDist();
                address.a_l1=recvr.getAddress();
                address.city=recvr.getCity();
                address.state=recvr.getState();
                address.cntry=recvr.getCountry();
                contact.f_name=recvr.getName();
                contact.p_mob=recvr.getPhNo();
                rcvr.addr=address;
                rcvr.cntct=contact;
            }
            pl.shppr=shppr;
            pl.rcvr=rcvr;
            createOrder.pl=pl;
            String jsonPayload= new Gson().toJson(createOrder);       
            JSONObject jSonObj=new JSONObject(jsonPayload);
            // The serialized order goes to the signature screen; this path does not save the order
            // locally.
            showSignature(jSonObj.toString());
         }else{
             //consignment not picked up: order is saved locally
             pl.shppr=shppr;
             pl.rcvr=rcvr;
             // Orders that are not picked up carry no transporter or franchisee id.
             pl.p_mrt=null;
             createOrder.pl=pl;             
            //setting customer details for a new customer
             if(pl.cust.id==null || pl.cust.id.startsWith("new_")){
                 //new customer creation for consignment with new mobile no
                 CreateOrder.Address address =new CreateOrder.Address();
                 CreateOrder.Contact contact=new CreateOrder.Contact();
                 CreateOrder.Customer customerNew=new CreateOrder.Customer();              
                 CreateOrder.Loc loc=new CreateOrder.Loc();
                 contact.f_name=customer.getName();
                 contact.p_mob=customer.getPhNo();
                 address.city=customer.getCity();
                 address.pin=customer.getLocal().getPinCode();
                 address.plc_id=customer.getLocal().getPlaceId();
                 address.loc=customer.getLocal().getLocality();
                 address.s_dist=customer.getLocal().getS_dist();
                 address.dst=customer.getLocal().getDist();
                 address.cntry=customer.getCountry();
                 address.state=customer.getState();
                 address.a_l1=customer.getAddress();             
                 address.state=customer.getState();
                 address.cntry=customer.getCountry();
                 customerNew.cntct=contact;
                 loc.addr=address;
                 loc.cntct=contact;
                 cust.loc=loc;
                 cust.cntct=contact;
                 if(pl.cust.id==null){
                   cust.id="new_" + CommonUtil.getInstance().getUniqueId();
                 }

                 if(cust.loc.addr.city.startsWith("")){
                  String city="";
                  city=cust.loc.addr.city;
                  cust.loc.addr.city=city;
                 }

                 // The generated id is written back to the customer view so the later saves and
                 // the final receiver or shipper id use the same value.
                 customer.setLocId(cust.id);
                 customer.setId(cust.id);
                 //Creates new Customer
                 new LocationHandler(getContext()).saveNewLocByMob(customer);
                 new LocationHandler(getContext()).saveUser(customer);//saving new customer
                 pl.cust=cust;   
                 new Gson().toJson(createOrder);                
             }
           

             //shipper is not the customer
             if(!pl.cust_shpr) {
                 String shipperID=null;
                 if(pl.shppr.id==null || pl.shppr.id.startsWith("new_")){
                     CreateOrder.Address address =new CreateOrder.Address();
                     CreateOrder.Contact contact=new CreateOrder.Contact();
                     contact.f_name=shpr.getName();
                     contact.p_mob=shpr.getPhNo();
                     if(shpr.getCity().startsWith("")){
                        address.city=shpr.getCity();
                     }else{
                        address.city=shpr.getCity();
                     }
                     address.pin=shpr.getLocal().getPinCode();
                     address.plc_id=shpr.getLocal().getPlaceId();
                     address.loc=shpr.getLocal().getLocality();
                     address.s_dist=shpr.getLocal().getS_dist();
                     address.dst=shpr.getLocal().getDist();
                     address.a_l1=shpr.getAddress();
                     address.state=shpr.getState();
                     address.cntry=shpr.getCountry();
                     shppr.addr=address;
                     shppr.cntct=contact;
                     pl.shppr=shppr;          
                     
                     if(pl.shppr.id!=null){
                         shipperID=new String(pl.shppr.id);
                         pl.shppr.id=null; //id left out while the order is serialized
                     }     
                       
                     new Gson().toJson(createOrder);
                     if(shipperID!=null){
                       shppr.id=shipperID; //restore id
                     }

                     if(pl.shppr.id==null) { //if shipper is new
                         shipperID = "new_" + CommonUtil.getInstance().getUniqueId();
                         shppr.id = shipperID;
                     }
                     
                     //Creates new Shipper
                     shpr.setLocId(shppr.id);
                     new LocationHandler(getContext()).saveNewLocByMob(shpr);              
                 }           
             }
             String orderJsonStr;         

             //receiver is not the customer and is new
             if(!pl.cust_rcvr && (pl.rcvr.id==null || pl.rcvr.id.startsWith("new_"))){                
                 CreateOrder.Address address =new CreateOrder.Address();
                 CreateOrder.Contact contact=new CreateOrder.Contact();
                 contact.f_name=recvr.getName();
                 contact.p_mob=recvr.getPhNo();
                 address.city=recvr.getCity();
                 address.pin=recvr.getLocal().getPinCode();
                 address.plc_id=recvr.getLocal().getPlaceId();
                 address.loc=recvr.getLocal().getLocality();
                 address.s_dist=recvr.getLocal().getS_dist();
                 address.dst=recvr.getLocal().getDist();
                 address.a_l1=recvr.getAddress();
                 address.state=recvr.getState();
                 address.cntry=recvr.getCountry();
                 rcvr.addr=address;
                 rcvr.cntct=contact;
                 pl.rcvr=rcvr;

                 //new ids are left out while the order is serialized
                 String shipperID=null;
                 if(shppr.id!=null && shppr.id.startsWith("new_")){
                    shipperID=new String(shppr.id);
                    shppr.id=null;
                 }
                 String receiverId=null;
                 if(pl.rcvr.id!=null){
                    receiverId=pl.rcvr.id;
                    pl.rcvr.id=null;
                 }
                 String custID=null;
                 if(createOrder.pl.cust.id!=null && createOrder.pl.cust.id.startsWith("new_")){
                    custID=new String(createOrder.pl.cust.id);
                    createOrder.pl.cust.id=null;
                 }
                 
                 if(pl.rcvr.addr.city.startsWith("")){
                     String city="";
                     city=pl.rcvr.addr.city;
                     pl.rcvr.addr.city=city;
                 }
                 // The ids are restored right after serializing, and a receiver that had none gets
                 // a generated "new_" id before it is saved locally.
                 orderJsonStr=new Gson().toJson(createOrder);                     
                 if(receiverId!=null){
                     rcvr.id=receiverId;
                 }                                      
                 if(rcvr.id==null) { //if receiver is new           
                    rcvr.id="new_" + CommonUtil.getInstance().getUniqueId();
                 }
                 recvr.setLocId(rcvr.id);
                 if(shipperID!=null){
                     shppr.id=shipperID;
                 }
                 if(custID!=null){
                     createOrder.pl.cust.id=custID;
                 }
                 new LocationHandler(getContext()).saveNewLocByMob(recvr);
             }else{
               // With no new receiver, only "new_" ids are cleared for serializing; together with
               // the branch above, the saved order JSON never holds a "new_" id for the shipper,
               // receiver or customer.
               String shipperID=null;
               if(pl.shppr.id!=null && pl.shppr.id.startsWith("new_")){
                    shipperID=new String(pl.shppr.id);
                    pl.shppr.id=null;
               }
               String consigID=null;
               if(pl.rcvr.id!=null && pl.rcvr.id.startsWith("new_")){
                  consigID=new String(pl.rcvr.id);
                  pl.rcvr.id=null;
               }             
               String custID=null;
               if(pl.cust.id!=null && pl.cust.id.startsWith("new_")){
                  custID=new String(pl.cust.id);
                  pl.cust.id=null;
               }     
                                  
               orderJsonStr=new Gson().toJson(createOrder);
               if(shipperID!=null)pl.shppr.id=shipperID; //set again for future use
               if(consigID!=null)pl.rcvr.id=consigID; //set again for future use
               if(custID!=null)pl.cust.id=custID; //set again for future use
             }               
             JSONObject jSonObj=new JSONObject(orderJsonStr);
             // The same generated id is passed to both saves below, which links the stored order
             // JSON and the stored payload.
             String signFileName=CommonUtil.getInstance().getUniqueId();
             orderHandler.saveNewOrder(jSonObj, signFileName);
             // After the JSON is saved, the customer's location id is written into the role the
             // customer plays, so the payload saved next names the customer by that id.
             if(pl.cust_rcvr){
                 rcvr.id=this.customer.getLocId();
                 pl.rcvr=rcvr;                        
             }else if(pl.cust_shpr){
                shppr.id=this.customer.getLocId();
                pl.shppr=shppr;
             }

             createOrder.pl=pl;
             orderHandler.saveOrder(pl,signFileName);
             finishOrderCreation();
         }          
        }catch (Exception e){
           Logger.getInstance().error(TAG,e);
        }
   }

   /**
    * Returns a one-element list holding the total weight field, which is what the order stores as
    * its declared weights.
    */
   private ArrayList getActWeight(){
        ArrayList arrayList=new ArrayList();
        arrayList.add(Double.parseDouble(totWeight.getText().toString()));
        return arrayList;
   }
    
   /**
    * Parses the total weight field; an empty or non-numeric value throws, which checkValidData
    * normally prevents for empty text.
    */
   private double getTotWeight(){
        double totWt=Double.parseDouble(totWeight.getText().toString());
        return totWt;
   }
   
   /**
    * Asks the host to move forward to another screen with no data once the order has been saved.
    */
   private void finishOrderCreation(){
      FragmentHandler handler=new FragmentHandler();
      handler.setTitle("");
      handler.setIsBackFragmentMove(false);
      handler.setIsNextFragmentMove(true);
      handler.setData(null);
      handler.setCurrFragment(this);
      handler.setScrNo(5);
      mListener.onFragmentInteraction(handler);
    }
   
   /**
    * Moves forward to another screen and passes back the current party array so the parties are
    * kept there.
    */
   private void showUserRegistration(){
       FragmentHandler handler=new FragmentHandler();
       handler.setTitle("");
       handler.setIsBackFragmentMove(false);
       handler.setIsNextFragmentMove(true);
       handler.setData(userLocViews);
       handler.setCurrFragment(this);
       handler.setScrNo(7);
       mListener.onFragmentInteraction(handler);
   }

   /**
    * Moves forward and hands the serialized order JSON to the next screen.
    */
   private void showSignature(String orderJsonStr){
        FragmentHandler handler=new FragmentHandler();
        handler.setTitle("");
        handler.setIsBackFragmentMove(false);
        handler.setIsNextFragmentMove(true);
        handler.setData(orderJsonStr);
        handler.setCurrFragment(this);
        handler.setScrNo(4);
        mListener.onFragmentInteraction(handler);
    }

    /**
     * When the fragment becomes visible the sensor decides orientation again, overriding the
     * portrait lock set in onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            Activity a = getActivity();
            if(a != null){
               a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        }
    }

    /**
     * Rebuilds the party array and the form from the stored order JSON, using the same slot layout
     * that calculatePrice and sendNewOrderReqToserver read; any failure is logged and leaves the
     * rest of the form unfilled.
     */
    private void showConsigData(){
        try{
          CreateOrder orderNew=new Gson().fromJson(this.consigStr,CreateOrder.class);
          UserLocView customerLoc=new UserLocView();
          userLocViews=new UserLocView[3];
          // The customer is restored by id, while the third parties are restored by location id,
          // matching how the order stores them.
          customerLoc.setId(orderNew.pl.cust.id);
          customerLoc.setName(orderNew.pl.cust.cntct.f_name);
          customerLoc.setPhNo(orderNew.pl.cust.cntct.p_mob);
          customerLoc.setType(0);
          customerLoc.setAddress(orderNew.pl.cust.loc.addr.a_l1);
          customerLoc.setCity(orderNew.pl.cust.loc.addr.city);
          customerLoc.setState(orderNew.pl.cust.loc.addr.state);
          customerLoc.setCountry(orderNew.pl.cust.loc.addr.cntry);
          Locality ll=new Locality();
          ll.setLocality(orderNew.pl.cust.loc.addr.loc);
          ll.setPlaceId(orderNew.pl.cust.loc.addr.plc_id);
          ll.setDist(orderNew.pl.cust.loc.addr.dst);
          ll.setS_dist(orderNew.pl.cust.loc.addr.s_dist);
          ll.setPinCode(orderNew.pl.cust.loc.addr.pin);
          customerLoc.setLocal(ll);
          userLocViews[0]=customerLoc;
          // The order's role flags pick the slots: customer as receiver puts a shipper in slot 1,
          // customer as shipper puts a receiver in slot 1, and neither fills slot 1 with the
          // shipper and slot 2 with the receiver.
          if(orderNew.pl.cust_rcvr){
              UserLocView shipperLoc=new UserLocView();
              shipperLoc.setLocId(orderNew.pl.shppr.id);
              shipperLoc.setName(orderNew.pl.shppr.cntct.f_name);
              shipperLoc.setPhNo(orderNew.pl.shppr.cntct.p_mob);
              shipperLoc.setType(1);
              shipperLoc.setAddress(orderNew.pl.shppr.addr.a_l1);
              shipperLoc.setCity(orderNew.pl.shppr.addr.city);
              shipperLoc.setState(orderNew.pl.shppr.addr.state);
              shipperLoc.setCountry(orderNew.pl.shppr.addr.cntry);
              Locality localityShip=new Locality();
              localityShip.setLocality(orderNew.pl.shppr.addr.loc);
              localityShip.setPlaceId(orderNew.pl.shppr.addr.plc_id);
              localityShip.setDist(orderNew.pl.shppr.addr.dst);
              localityShip.setS_dist(orderNew.pl.shppr.addr.s_dist);
              localityShip.setPinCode(orderNew.pl.shppr.addr.pin);
              shipperLoc.setLocal(localityShip);
              userLocViews[1]=shipperLoc;
          }else if(orderNew.pl.cust_shpr){
              UserLocView receiverLoc=new UserLocView();
              receiverLoc.setLocId(orderNew.pl.rcvr.id);
              receiverLoc.setName(orderNew.pl.rcvr.cntct.f_name);
              receiverLoc.setPhNo(orderNew.pl.rcvr.cntct.p_mob);
              receiverLoc.setType(2);
              receiverLoc.setAddress(orderNew.pl.rcvr.addr.a_l1);
              receiverLoc.setCity(orderNew.pl.rcvr.addr.city);
              receiverLoc.setState(orderNew.pl.rcvr.addr.state);
              receiverLoc.setCountry(orderNew.pl.rcvr.addr.cntry);
              Locality localityReceiver=new Locality();
              localityReceiver.setLocality(orderNew.pl.rcvr.addr.loc);
              localityReceiver.setPlaceId(orderNew.pl.rcvr.addr.plc_id);
              localityReceiver.setDist(orderNew.pl.rcvr.addr.dst);
              localityReceiver.setS_dist(orderNew.pl.rcvr.addr.s_dist);
              localityReceiver.setPinCode(orderNew.pl.rcvr.addr.pin);
              receiverLoc.setLocal(localityReceiver);
              userLocViews[1]=receiverLoc;
          }else if(!orderNew.pl.cust_rcvr && !orderNew.pl.cust_shpr){
                UserLocView shipperLoc=new UserLocView();
                shipperLoc.setLocId(orderNew.pl.shppr.id);
                shipperLoc.setName(orderNew.pl.shppr.cntct.f_name);
                shipperLoc.setPhNo(orderNew.pl.shppr.cntct.p_mob);
                shipperLoc.setType(1);
                shipperLoc.setAddress(orderNew.pl.shppr.addr.a_l1);
                shipperLoc.setCity(orderNew.pl.shppr.addr.city);
                shipperLoc.setState(orderNew.pl.shppr.addr.state);
                shipperLoc.setCountry(orderNew.pl.shppr.addr.cntry);
                Locality localityShip=new Locality();
                localityShip.setLocality(orderNew.pl.shppr.addr.loc);
                localityShip.setPlaceId(orderNew.pl.shppr.addr.plc_id);
                localityShip.setDist(orderNew.pl.shppr.addr.dst);
                localityShip.setS_dist(orderNew.pl.shppr.addr.s_dist);
                localityShip.setPinCode(orderNew.pl.shppr.addr.pin);
                shipperLoc.setLocal(localityShip);
                userLocViews[1]=shipperLoc;
                UserLocView receiverLoc=new UserLocView();
                receiverLoc.setLocId(orderNew.pl.rcvr.id);
                receiverLoc.setName(orderNew.pl.rcvr.cntct.f_name);
                receiverLoc.setPhNo(orderNew.pl.rcvr.cntct.p_mob);
                receiverLoc.setType(2);
                receiverLoc.setAddress(orderNew.pl.rcvr.addr.a_l1);
                receiverLoc.setCity(orderNew.pl.rcvr.addr.city);
                receiverLoc.setState(orderNew.pl.rcvr.addr.state);
                receiverLoc.setCountry(orderNew.pl.rcvr.addr.cntry);
                Locality localityReceiver=new Locality();
                localityReceiver.setLocality(orderNew.pl.rcvr.addr.loc);
                localityReceiver.setPlaceId(orderNew.pl.rcvr.addr.plc_id);
                localityReceiver.setDist(orderNew.pl.rcvr.addr.dst);
                localityReceiver.setS_dist(orderNew.pl.rcvr.addr.s_dist);
                localityReceiver.setPinCode(orderNew.pl.rcvr.addr.pin);
                receiverLoc.setLocal(localityReceiver);
                userLocViews[2]=receiverLoc;
          }
          desc.setText(orderNew.pl.consgt.desc);
          value.setText(String.valueOf(orderNew.pl.consgt.val_dcl));
          if(orderNew.pl.prc.pr_v_sur==1){
              checkBoxVol.setChecked(true);
          }
          if(orderNew.pl.prc.pr_t_sur==1){
              checkBoxEmgc.setChecked(true);
          }
          // SimpleDateFormat.format accepts a Number as milliseconds, so the stored long times can
          // be formatted directly; a null time makes format throw, which the outer catch logs.
          expPic.setText(mFormatter.format(orderNew.pl.ept));
          expDrop.setText(mFormatter.format(orderNew.pl.eta));
          checkBoxPicup.setChecked(orderNew.pl.pck);
          // When the shipper does not pay, the receiver-pays box is checked instead, so exactly
          // one of the two starts checked.
          if(orderNew.pl.consgt.s_pay){
              checkBoxship.setChecked(orderNew.pl.consgt.s_pay);
          }else{
              checkBoxrecv.setChecked(true);
          }
          ArrayList<Double> wtDclList=orderNew.pl.consgt.wt_dcl;
          // Each stored weight adds a row and overwrites the total field, so the total ends up
          // holding the last entry; with the one-element list built by getActWeight that entry is
          // the total.
          for(int i=0;i<wtDclList.size();i++){
              addWeightView(wtDclList.get(i));
              totWeight.setText(String.valueOf(wtDclList.get(i)));
          }    
          totPackage.setText(String.valueOf(orderNew.pl.consgt.it_sm));
          largePackage.setText(String.valueOf(orderNew.pl.consgt.it_lg));
          // The category is stored as a decimal string of its integer code, so it is parsed and
          // mapped back to the enum before the spinner position is looked up.
          ConsignmentCategory consignmentCategory=ConsignmentCategory.fromInteger(Integer.parseInt(orderNew.pl.consgt.cat));
          category.setSelection(adapter.getPosition(consignmentCategory));
        }catch (Exception e){
          Logger.getInstance().error(TAG,e);
        }
    }

   @Override
   public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The fragment instance is stored in the saved state under the key "8" by the fragment
        // manager.
        getFragmentManager().putFragment(state, String.valueOf(8),this);
   }
   
   /**
    * Sets the customer from slot 0 and loads the pricing mode; the offline calculator is built
    * only when pricing is not online, and any exception, such as a missing party array, is logged
    * and leaves later fields unset.
    */
   private void initPricingConfig(){
       try{
            customer=userLocViews[0];
            dataProvider= DataProvider.getInstance(getContext());
            isPriceOnline=dataProvider.isPriceOnline();
            if(!isPriceOnline){//if price calculation is needed offline
                testConfig = new ConfigImpl();
                testConfig.setDataProvider(dataProvider);
                testConfig.init();
                discountConfig=new DiscountConfigImpl();
                discountConfig.init(dataProvider);
                calculator=new Calculator(testConfig,discountConfig);
            }
        }catch (Exception ex){
            Logger.getInstance().error(TAG,ex);
       }
    }

   /**
    * Packs the pricing inputs for the local Calculator; walk-in flags are false and depot
    * distances are 0 for every order built here.
    */
   private ExtOrderParams formOP(Integer spkg,Integer lpkg, Double wt,Double dwt,String src,String dst,Integer cat,Boolean vol,Boolean tmp,Date odt,String dCode){
        ExtOrderParams orderParams=new ExtOrderParams();
        orderParams.setWt(wt);
        orderParams.setSrc(src);
        orderParams.setDst(dst);
        // The calculator looks the distance up by place; the local distance table is keyed by pin codes.
        orderParams.setSourcePlaceId(src);
        orderParams.setDestPlaceId(dst);
        orderParams.setCat(cat);
        orderParams.setSpkg(spkg);
        orderParams.setLpkg(lpkg);
        orderParams.setTsur(tmp);
        orderParams.setOdt(odt);
        orderParams.setDwt(dwt);
        orderParams.setDCode(dCode);
        orderParams.setWalkInSource(false);
        orderParams.setWalkInDest(false);
        orderParams.setSourceDepotDistance(0d);
        orderParams.setDestDepotDistance(0d);
        if(dataProvider.isDiscountEnable()){
          orderParams.setDapp(true); //apply explicitly
        }else{
          orderParams.setDapp(false); //user should enter otherwise
        }
        return orderParams;
   }
   
   /**
    * Checks every required field instead of stopping at the first failure, tinting each missing
    * one red so that all of them show at once, and returns false if any failed.
    */
   private boolean checkValidData(){
        boolean flag=true;
        //for consignment registration mandatory fields
        
        if(value.getText().toString().equalsIgnoreCase("")){
            Drawable wrappedDrawable=DrawableCompat.wrap(value.getBackground());
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.red));
            value.setBackground(wrappedDrawable);
            flag=false;
        }
        if(desc.getText().toString().equalsIgnoreCase("")){
            Drawable wrappedDrawable=DrawableCompat.wrap(desc.getBackground());
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.red));           
            desc.setBackground(wrappedDrawable);
            flag=false;
        }
        // A total weight of exactly "0" counts as missing, the same as an empty field.
        if(totWeight.getText().toString().equalsIgnoreCase("") ||totWeight.getText().toString().equalsIgnoreCase("0")){
            Drawable wrappedDrawable=DrawableCompat.wrap(totWeight.getBackground());
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.red));           
            totWeight.setBackground(wrappedDrawable);
            flag=false;
        }

       if(totPackage.getText().toString().equalsIgnoreCase("")){
           Drawable wrappedDrawable=DrawableCompat.wrap(totPackage.getBackground());
           DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.red));
           totPackage.setBackground(wrappedDrawable);
           flag=false;
       }

       if(largePackage.getText().toString().equalsIgnoreCase("")){
           Drawable wrappedDrawable=DrawableCompat.wrap(largePackage.getBackground());
           DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.red));
           largePackage.setBackground(wrappedDrawable);
           flag=false;
       }

       // The category entry named CAT counts as no selection.
       if((((ConsignmentCategory)category.getSelectedItem()).name()).equalsIgnoreCase("CAT")){
           Drawable wrappedDrawable=DrawableCompat.wrap(category.getBackground());
           DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.red));
           category.setBackground(wrappedDrawable);
           flag=false;
       }

        if(!(checkBoxship.isChecked()) && !(checkBoxrecv.isChecked())){
           // mutate() gives each checkbox its own drawable state, so the red tint does not spread
           // to other views sharing the same background.
           Drawable wrappedDrawable=DrawableCompat.wrap(checkBoxship.getBackground().mutate());
           DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.red));
           checkBoxship.setBackground(wrappedDrawable);
           Drawable wrappedRecv=DrawableCompat.wrap(checkBoxrecv.getBackground().mutate());
           DrawableCompat.setTint(wrappedRecv, ContextCompat.getColor(getContext(), R.color.red));
           checkBoxrecv.setBackground(wrappedRecv);
           flag=false;
        }
        return flag;
    }

  /**
   * Clears the text fields and checkboxes and sets the pickup and drop times to the current time.
   */
  private void resetConsig(){
      desc.setText("");
      value.setText("");
      totWeight.setText("");
      totPackage.setText("");
      category.setSelection(0);
      checkBoxVol.setChecked(false);
      checkBoxEmgc.setChecked(false);
      checkBoxship.setChecked(false);
      checkBoxrecv.setChecked(false);
      checkBoxPicup.setChecked(false);
      expPic.setText(mFormatter.format(new Date()));
      expDrop.setText(mFormatter.format(new Date()));
 }
   
  /**
   * Goes back to the party screen through showUserRegistration, passing the current parties;
   * errors are logged.
   */
  public void onBackPressed() {
        try{
            showUserRegistration();
        }catch (Exception e){
            Logger.getInstance().error(TAG,e);
        }
    }  
  
  /**
   * Converts a price response JSON into the same PricingData the offline calculator yields, so the
   * confirm dialog and order creation work the same way for both price sources.
   */
  public void sendPriceData(String jsonPriceData){
      try{
          ReadPriceResponse priceResp=new Gson().fromJson(jsonPriceData,ReadPriceResponse.class);
          PricingData pricingData=new PricingData();
          pricingData.setActPrice(priceResp.pl.actPrice);
          pricingData.setDisc(priceResp.pl.discount);
          pricingData.setDiscVer(priceResp.pl.downloadVersion);
          pricingData.setDist(priceResp.pl.distance);
          pricingData.setPrice(priceResp.pl.price);
          pricingData.setPrVer(priceResp.pl.priceVersion);
          pricingData.setTsur(priceResp.pl.timeSurcharge);
          pricingData.setDiscCode(priceResp.pl.discountCode);
          showPriceCnfPopUp(pricingData);
      }catch (Exception e){
          Logger.getInstance().error(TAG,e);
      }  
  }
}
