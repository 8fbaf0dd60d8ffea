/*
 * Drives a three-part order entry form for a customer, a shipper and a receiver. Each part is
 * filled either by picking an existing UserLocView from an autocomplete list or by typing the
 * fields by hand. onCreateView reports the screen to the host, binds views and handlers, attaches
 * placeholder adapters, then preloads any UserLocView array passed through newInstance. The
 * selected objects myobjCust, myobjShip and myobjRecv are shared state: pickers and builders set
 * them, the *UiEnable(true) and reset paths clear them, and onBackPressed checks them before
 * leaving. Continue validates the fields and hands a three-slot array to the host listener.
 */
package com.solrania.tusker.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrania.tusker.R;
import com.solrania.tusker.autocomplete.AutocompleteCityArrayAdapter;
import com.solrania.tusker.autocomplete.AutocompleteCustomArrayAdapter;
import com.solrania.tusker.autocomplete.CustomAutoCompleteTextChangedListener;
import com.solrania.tusker.autocomplete.CustomAutoCompleteView;
import com.solrania.tusker.autocomplete.UserLocView;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.controller.LocationHandler;
import com.solrania.tusker.model.view.Locality;
import com.solrania.tusker.util.DisplayUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.view.OnFragmentInteractionListener;
import com.solrania.tusker.view.adapter.LocalityAdapter;

import java.util.Arrays;
import java.util.HashMap;

public class NewOrderFragment extends Fragment {

    private static final String TAG = "NewOrderFragment";

    /**
     * Bundle key that newInstance and onCreate use for either a String or a UserLocView array.
     */
    private static final String FRAGMENT_DATA = "data";

    /**
     * Preloaded entries read from the arguments. showNewOrder reads slot 0 as the customer, slot 1
     * as a shipper (type 1) or a receiver (type 2), and slot 2 as a receiver or null.
     */
    private UserLocView[] userLocViews;
    private static final String TITLE = "Order Detail";
    private LinearLayout custLayout;
    private OnFragmentInteractionListener mListener;
    private EditText address;
    private EditText pincode;
    private EditText user;
    private CustomAutoCompleteView city;
    private EditText state;
    private EditText country;
    /**
     * Current customer. Null means none has been picked or built, and onBackPressed then leaves
     * without asking.
     */
    private UserLocView myobjCust;
    /**
     * Public, like the other five autocomplete adapters, so code outside this class that holds the
     * fragment can reach them.
     */
    public ArrayAdapter<UserLocView> myAdapter;
    private CustomAutoCompleteView myAutoComplete;

    private CustomAutoCompleteView shipAutoComp;
    private EditText shipAdd;
    private EditText shipPincode;
    private EditText ship;
    private CustomAutoCompleteView shipCity;
    private EditText shipState;
    private EditText shipCountry;
    /**
     * Shipper and receiver counterparts of myobjCust. The populate* methods and the getMyobj*
     * builders set them; shipUiEnable(true), recvUiEnable(true) and resetForm clear them.
     */
    private UserLocView myobjShip;
    private UserLocView myobjRecv;
    public ArrayAdapter<UserLocView> shipAdapter;

    private CustomAutoCompleteView recvAutoComp;
    private EditText recvAdd;
    private EditText recvPincode;
    private EditText recv;
    private CustomAutoCompleteView recvCity;
    private EditText recvState;
    private EditText recvCountry;
    public ArrayAdapter<UserLocView> recvAdapter;
    public ArrayAdapter<UserLocView> cityAdapter;
    public ArrayAdapter<UserLocView> shipCityAdapter;
    public ArrayAdapter<UserLocView> recvCityAdapter;
    private TextView reset;
    private Button cntnueBtn;
    private CheckBox checkBoxPickup;
    private CheckBox checkBoxRecv;
    private TextView screenTitle;
    private TextView labelCust;
    private TextView labelShipper;
    private TextView labelRecv;
    private TextView textInputLayout;
    private TextView shipCust;
    private TextView recvCust;
    private TextView shipHeader;
    private TextView recvHeader;
    private LinearLayout shipLayout;
    private LinearLayout recvLayout;
    private FrameLayout back;
    private ImageView backImageView;

    private Spinner userLocality;
    private Spinner shipLocality;
    private Spinner recvLocality;

    /**
     * Locality spinner adapters. The populate* methods replace each one with a one-entry adapter
     * holding the chosen object's locality.
     */
    private ArrayAdapter<Locality> userLocArrAdp;
    private ArrayAdapter<Locality> shipLocArrAdp;
    private ArrayAdapter<Locality> recvLocArrAdp;

    /**
     * Raw map keyed by section number; a customer picked from the list is stored under key 0.
     */
    private HashMap newOrderMap = new HashMap();


    /**
     * A String is stored as a string. Anything else is cast to UserLocView[], so other types throw
     * ClassCastException here. A null fails the instanceof test and is stored as a null array.
     */
    public static NewOrderFragment newInstance(Object data) {
        NewOrderFragment fragment = new NewOrderFragment();
        Bundle args = new Bundle();
        if (data instanceof String) {
            args.putString(FRAGMENT_DATA, (String) data);
        } else {
            args.putParcelableArray(FRAGMENT_DATA, (UserLocView[]) data);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves userLocViews null unless the arguments carry a parcelable array, and copies that
     * array into a UserLocView[] typed array.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // When newInstance stored a String under this key, there is no parcelable array to
                // read, so userLocViews stays null and showNewOrder leaves the form blank. The
                // empty catch makes a failed copy end the same way.
                Parcelable[] parcelables = getArguments().getParcelableArray(FRAGMENT_DATA);
                if (parcelables != null) {
                    userLocViews = Arrays.copyOf(parcelables, parcelables.length, UserLocView[].class);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reports this screen to the host before inflating. The call is skipped while mListener is
        // null; onAttach runs before onCreateView, so the listener is normally set by now.
        sendDataToActivity();
        View view = inflater.inflate(R.layout.fragment_new_order, container, false);
        // initUi must run first, because initUiHandler, the adapter setup and showNewOrder all
        // dereference the views it looks up.
        initUi(view);
        initUiHandler();
        // Each of the six adapters below is built over this same one-slot array holding null.
        UserLocView[] i = new UserLocView[1];
        i[0] = null;
        myAdapter = new AutocompleteCustomArrayAdapter(getContext(), R.layout.user_row_item, i);
        shipAdapter = new AutocompleteCustomArrayAdapter(getContext(), R.layout.user_row_item, i);
        recvAdapter = new AutocompleteCustomArrayAdapter(getContext(), R.layout.user_row_item, i);

        cityAdapter = new AutocompleteCityArrayAdapter(getContext(), R.layout.city, i);
        shipCityAdapter = new AutocompleteCityArrayAdapter(getContext(), R.layout.city, i);
        recvCityAdapter = new AutocompleteCityArrayAdapter(getContext(), R.layout.city, i);

        myAutoComplete.setAdapter(myAdapter);
        shipAutoComp.setAdapter(shipAdapter);
        recvAutoComp.setAdapter(recvAdapter);

        city.setAdapter(cityAdapter);
        shipCity.setAdapter(shipCityAdapter);
        recvCity.setAdapter(recvCityAdapter);

        // showNewOrder comes after the adapters and handlers are attached. Its setText calls fire
        // the text watchers that initUi added.
        showNewOrder();
        setUiFont();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement OnFragmentInteractionListener. Otherwise the cast fails, and
            // the exception is rethrown with the host's description in the message.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once detached, sendDataToActivity and the Continue handler skip the host call because
        // this is null.
        mListener = null;
    }

    /**
     * Tells the host that screen 7 is showing, with this fragment's title, no back or forward move
     * and no data. Continue reports screen 8 and finish reports screen 5 through the same
     * listener.
     */
    public void sendDataToActivity() {
        if (mListener != null) {
            FragmentHandler fragmentHandler = new FragmentHandler();
            fragmentHandler.setTitle(TITLE);
            fragmentHandler.setIsBackFragmentMove(false);
            fragmentHandler.setIsNextFragmentMove(false);
            fragmentHandler.setData(null);
            fragmentHandler.setCurrFragment(this);
            fragmentHandler.setScrNo(7);
            mListener.onFragmentInteraction(fragmentHandler);
        }
    }

    private void initUi(View view) {
        back = (FrameLayout) view.findViewById(R.id.fv_back);
        backImageView = (ImageView) view.findViewById(R.id.iv_back);
        screenTitle = (TextView) view.findViewById(R.id.tv_order_lbl);
        reset = (TextView) view.findViewById(R.id.reset);
        myAutoComplete = (CustomAutoCompleteView) view.findViewById(R.id.myautocomplete);
        myAutoComplete.setFocusable(true);
        // Each autocomplete view gets a watcher built with this fragment and the view itself. The
        // tags give the six views distinct values: 0, 1 and 2 on the customer, shipper and
        // receiver name fields, and 3, 4 and 5 on their city fields.
        myAutoComplete.addTextChangedListener(new CustomAutoCompleteTextChangedListener(getContext(), this, myAutoComplete));
        myAutoComplete.setTag(0);

        custLayout = (LinearLayout) view.findViewById(R.id.cust_layout);

        textInputLayout = (TextView) view.findViewById(R.id.til_user);
        address = (EditText) view.findViewById(R.id.address);
        pincode = (EditText) view.findViewById(R.id.pincode);
        user = (EditText) view.findViewById(R.id.user);
        city = (CustomAutoCompleteView) view.findViewById(R.id.city);
        city.addTextChangedListener(new CustomAutoCompleteTextChangedListener(getContext(), this, city));
        city.setTag(3);
        state = (EditText) view.findViewById(R.id.state);
        country = (EditText) view.findViewById(R.id.country);
        shipAutoComp = (CustomAutoCompleteView) view.findViewById(R.id.shipAutoComp);
        shipAutoComp.addTextChangedListener(new CustomAutoCompleteTextChangedListener(getContext(), this, shipAutoComp));
        shipAutoComp.setTag(1);
        shipHeader = (TextView) view.findViewById(R.id.shipHeader);
        shipLayout = (LinearLayout) view.findViewById(R.id.ship_layout);
        shipAdd = (EditText) view.findViewById(R.id.shipAdd);
        shipPincode = (EditText) view.findViewById(R.id.shipPincode);
        ship = (EditText) view.findViewById(R.id.ship);
        shipCity = (CustomAutoCompleteView) view.findViewById(R.id.shipCity);
        shipCity.addTextChangedListener(new CustomAutoCompleteTextChangedListener(getContext(), this, shipCity));
        shipCity.setTag(4);
        shipState = (EditText) view.findViewById(R.id.shipState);
        shipCountry = (EditText) view.findViewById(R.id.shipCountry);
        recvAutoComp = (CustomAutoCompleteView) view.findViewById(R.id.recvAutoComp);
        recvAutoComp.addTextChangedListener(new CustomAutoCompleteTextChangedListener(getContext(), this, recvAutoComp));
        recvAutoComp.setTag(2);
        recvHeader = (TextView) view.findViewById(R.id.recvHeader);
        recvLayout = (LinearLayout) view.findViewById(R.id.recv_layout);
        recvAdd = (EditText) view.findViewById(R.id.recvAdd);
        recvPincode = (EditText) view.findViewById(R.id.recvPincode);
        recv = (EditText) view.findViewById(R.id.recv);
        recvCity = (CustomAutoCompleteView) view.findViewById(R.id.recvCity);
        recvCity.addTextChangedListener(new CustomAutoCompleteTextChangedListener(getContext(), this, recvCity));
        recvCity.setTag(5);
        recvState = (EditText) view.findViewById(R.id.recvState);
        recvCountry = (EditText) view.findViewById(R.id.recvCountry);
        cntnueBtn = (Button) view.findViewById(R.id.button);
        checkBoxPickup = (CheckBox) view.findViewById(R.id.checkBoxPickup);
        checkBoxRecv = (CheckBox) view.findViewById(R.id.checkBoxRecv);
        // Checking pickup hides the whole shipper section and locks the receiver box, so clicks
        // alone can't hide both sections. Unchecking shows the section again and unlocks the other
        // box. The receiver box listener below mirrors this.
        checkBoxPickup.setOnClickListener(view1 -> {
            CheckBox cb = (CheckBox) view1;
            if (cb.isChecked()) {
                shipAutoComp.setVisibility(View.GONE);
                shipLayout.setVisibility(View.GONE);
                shipHeader.setVisibility(View.GONE);
                checkBoxRecv.setEnabled(false);
            } else {
                shipAutoComp.setVisibility(View.VISIBLE);
                shipLayout.setVisibility(View.VISIBLE);
                shipHeader.setVisibility(View.VISIBLE);
                checkBoxRecv.setEnabled(true);

            }
        });
        checkBoxRecv.setOnClickListener(view12 -> {
            CheckBox cb = (CheckBox) view12;
            if (cb.isChecked()) {
                recvAutoComp.setVisibility(View.GONE);
                recvLayout.setVisibility(View.GONE);
                recvHeader.setVisibility(View.GONE);
                checkBoxPickup.setEnabled(false);
            } else {
                recvAutoComp.setVisibility(View.VISIBLE);
                recvLayout.setVisibility(View.VISIBLE);
                recvHeader.setVisibility(View.VISIBLE);
                checkBoxPickup.setEnabled(true);

            }
        });
        // All three sections start visible; showNewOrder may hide one of them afterwards.
        custLayout.setVisibility(View.VISIBLE);
        shipLayout.setVisibility(View.VISIBLE);
        recvLayout.setVisibility(View.VISIBLE);
        labelCust = (TextView) view.findViewById(R.id.label_cust);
        labelShipper = (TextView) view.findViewById(R.id.label_shipper);
        labelRecv = (TextView) view.findViewById(R.id.label_recv);
        shipCust = (TextView) view.findViewById(R.id.shipCust);
        recvCust = (TextView) view.findViewById(R.id.recvCust);
        userLocality = (Spinner) view.findViewById(R.id.userLocality);
        shipLocality = (Spinner) view.findViewById(R.id.shipLocality);
        recvLocality = (Spinner) view.findViewById(R.id.recvLocality);
        // Each locality spinner starts with the single "Select Locality" placeholder, which
        // checkValidData rejects until a real locality is chosen.
        popDefaultLocality(userLocArrAdp, userLocality);
        popDefaultLocality(shipLocArrAdp, shipLocality);
        popDefaultLocality(recvLocArrAdp, recvLocality);
    }

    /**
     * Font 0 goes on the section labels, the title, the reset link and the Continue button. Font 1
     * goes on the input fields and the shipper and receiver headers. The state and country fields
     * get no font here.
     */
    private void setUiFont() {
        labelCust.setTypeface(FontUtil.getInstance().getFont(0));
        labelShipper.setTypeface(FontUtil.getInstance().getFont(0));
        labelRecv.setTypeface(FontUtil.getInstance().getFont(0));
        myAutoComplete.setTypeface(FontUtil.getInstance().getFont(1));
        user.setTypeface(FontUtil.getInstance().getFont(1));
        city.setTypeface(FontUtil.getInstance().getFont(1));
        address.setTypeface(FontUtil.getInstance().getFont(1));
        pincode.setTypeface(FontUtil.getInstance().getFont(1));
        textInputLayout.setTypeface(FontUtil.getInstance().getFont(1));
        shipHeader.setTypeface(FontUtil.getInstance().getFont(1));
        recvHeader.setTypeface(FontUtil.getInstance().getFont(1));
        shipCust.setTypeface(FontUtil.getInstance().getFont(1));
        recvCust.setTypeface(FontUtil.getInstance().getFont(1));
        shipAutoComp.setTypeface(FontUtil.getInstance().getFont(1));
        ship.setTypeface(FontUtil.getInstance().getFont(1));
        shipCity.setTypeface(FontUtil.getInstance().getFont(1));
        shipAdd.setTypeface(FontUtil.getInstance().getFont(1));
        shipPincode.setTypeface(FontUtil.getInstance().getFont(1));
        recvAutoComp.setTypeface(FontUtil.getInstance().getFont(1));
        recv.setTypeface(FontUtil.getInstance().getFont(1));
        recvCity.setTypeface(FontUtil.getInstance().getFont(1));
        recvAdd.setTypeface(FontUtil.getInstance().getFont(1));
        recvPincode.setTypeface(FontUtil.getInstance().getFont(1));
        cntnueBtn.setTypeface(FontUtil.getInstance().getFont(0));
        reset.setTypeface(FontUtil.getInstance().getFont(0));
        screenTitle.setTypeface(FontUtil.getInstance().getFont(0));
    }

    private void initUiHandler() {
        myAutoComplete.setOnItemClickListener((adapterView, view, position, id) -> {
            // A customer pick fills and locks the customer fields through populateCustomer,
            // records the pick in newOrderMap under key 0 and hides the keyboard. Unlike the
            // shipper and receiver picks, it leaves the object's type as it came.
            myobjCust = myAdapter.getItem(position);
            custLayout.setVisibility(View.VISIBLE);
            populateCustomer(myobjCust);
            newOrderMap.put(0, myobjCust);
            DisplayUtil.hideSoftKeyBoardOnTabClicked(myAutoComplete, getContext());
        });
        shipAutoComp.setOnItemClickListener((adapterView, view, position, id) -> {
            myobjShip = shipAdapter.getItem(position);
            // Type 1 marks a shipper and type 2 a receiver; showNewOrder branches on these values
            // when slot 1 is preloaded.
            myobjShip.setType(1);
            shipLayout.setVisibility(View.VISIBLE);
            populateShipper(myobjShip);
            DisplayUtil.hideSoftKeyBoardOnTabClicked(shipAutoComp, getContext());

        });
        recvAutoComp.setOnItemClickListener((adapterView, view, position, id) -> {
            myobjRecv = recvAdapter.getItem(position);
            myobjRecv.setType(2);
            recvLayout.setVisibility(View.VISIBLE);
            populateReceiver(myobjRecv);
            DisplayUtil.hideSoftKeyBoardOnTabClicked(recvAutoComp, getContext());

        });
        city.setOnItemClickListener((adapterView, view, position, id) -> {
            // The lambda's local city shadows the field, so the next line has to write this.city.
            // The picked entry's city name is written back into the field, and that city's
            // localities are loaded into the customer spinner.
            String city = ((UserLocView) cityAdapter.getItem(position)).getCity();
            this.city.setText(city);
            popLocality(city, userLocArrAdp, userLocality);

        });
        shipCity.setOnItemClickListener((adapterView, view, position, id) -> {
            // Same as the customer city pick, but it fills the shipper spinner.
            String city = ((UserLocView) shipCityAdapter.getItem(position)).getCity();
            shipCity.setText(city);
            popLocality(city, shipLocArrAdp, shipLocality);


        });
        recvCity.setOnItemClickListener((adapterView, view, position, id) -> {
            // Same as the customer city pick, but it fills the receiver spinner.
            String city = ((UserLocView) recvCityAdapter.getItem(position)).getCity();
            recvCity.setText(city);
            popLocality(city, recvLocArrAdp, recvLocality);

        });

        cntnueBtn.setOnClickListener(view -> {
            DisplayUtil.hideSoftKeyBoardOnTabClicked(cntnueBtn, getContext());
            // checkValidData runs first and tints every bad field red before any of the selection
            // checks below run.
            if (!checkValidData()) {
                Toast.makeText(getContext(), "One or more required fields are either missing or incorrect !", Toast.LENGTH_LONG).show();
                return;
            }
            // Slot 0 holds the customer. Slot 1 holds the shipper, or the receiver when pickup is
            // checked. Slot 2 holds the receiver when neither box is checked. For example, pickup
            // checked with a receiver picked from the list gives {customer, receiver, null}, the
            // same shape showNewOrder reads back.
            UserLocView[] userLocArr = new UserLocView[3];
            // Both boxes checked would leave neither a shipper nor a receiver. The click listeners
            // block that, but showNewOrder sets a box with setChecked, which does not fire the
            // click listener. The other box then stays enabled, so both can end up checked.
            if (checkBoxPickup.isChecked() && checkBoxRecv.isChecked()) {
                Toast.makeText(getContext(), "Shipper and receiver address should not be same!", Toast.LENGTH_LONG).show();
                return;
            }

            if (myobjCust == null && myAutoComplete.length() < 1) {
                Toast.makeText(getContext(), "customer is not selected!", Toast.LENGTH_LONG).show();
                return;
            }
            if (myobjCust != null) {
                userLocArr[0] = myobjCust;
            } else {
                // A customer typed without a pick is built from the fields by getMyobjCust, which
                // also stores it in myobjCust.
                userLocArr[0] = getMyobjCust();
            }
            // These ids are set only from existing objects, whether picked or preloaded. The
            // same-address check further down therefore never compares entries built from typed
            // fields.
            String myobjShipLid = null;
            String myObjRecvLid = null;
            if (shipAutoComp.getText().toString().length() < 1 && myobjShip == null && !checkBoxPickup.isChecked()) {
                Toast.makeText(getContext(), "shipper is not selected!", Toast.LENGTH_LONG).show();
                return;
            }
            // With pickup checked and a shipper name still typed, getMyobjShip still runs here.
            // The receiver branch below then overwrites slot 1.
            if (myobjShip != null && !checkBoxPickup.isChecked()) {
                userLocArr[1] = myobjShip;
                myobjShipLid = myobjShip.getLocId();
            } else if (shipAutoComp.getText().toString().length() > 0) {
                userLocArr[1] = getMyobjShip();
            }

            if (recvAutoComp.getText().toString().length() < 1 && myobjRecv == null && !checkBoxRecv.isChecked()) {
                Toast.makeText(getContext(), "recv is not selected!", Toast.LENGTH_LONG).show();
                return;
            }
            // A receiver goes into slot 2 normally, but into slot 1 when pickup is checked, so the
            // array has no gap.
            if (myobjRecv != null && !checkBoxRecv.isChecked()) {
                if (!checkBoxPickup.isChecked()) {
                    userLocArr[2] = myobjRecv;
                    myObjRecvLid = myobjRecv.getLocId();
                } else {
                    userLocArr[1] = myobjRecv;
                    myObjRecvLid = myobjRecv.getLocId();

                }
            } else if (checkBoxRecv.isChecked()) {
                //continue..

            } else {
                if (!checkBoxPickup.isChecked()) {
                    userLocArr[2] = getMyobjRecv();
                } else {
                    userLocArr[1] = getMyobjRecv();
                }
            }
            // Compares the two location ids ignoring case. For example, "L12" against "l12" counts
            // as the same place, and Continue stops here.
            if(myobjShipLid != null && myObjRecvLid != null && myobjShipLid.equalsIgnoreCase(myObjRecvLid)){
                Toast.makeText(getContext(), "Shipper and receiver address should not be same!", Toast.LENGTH_LONG).show();
                return;
            }
            // Hands the array to the host as screen 8 with a forward move. Nothing is sent while
            // the fragment is detached.
            if (mListener != null) {
                FragmentHandler fragmentHandler = new FragmentHandler();
                fragmentHandler.setTitle("");
                fragmentHandler.setIsBackFragmentMove(false);
                fragmentHandler.setIsNextFragmentMove(true);
                fragmentHandler.setData(userLocArr);
                fragmentHandler.setCurrFragment(this);
                fragmentHandler.setScrNo(8);
                mListener.onFragmentInteraction(fragmentHandler);
            }
        });
        // Both the frame and the image inside it route to onBackPressed, which may ask for
        // confirmation before leaving.
        back.setOnClickListener(view -> {
            onBackPressed();
        });

        backImageView.setOnClickListener(view -> {
            onBackPressed();
        });
        reset.setOnClickListener(view -> {
            resetForm();
        });
        shipLocality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is skipped. In the default list that position holds the "Select
                // Locality" placeholder. A real locality copies its pin code into the shipper
                // field and locks it; shipPincodeEnable unlocks it.
                if (i >= 1) {
                    Locality locality = (Locality) shipLocality.getItemAtPosition(i);
                    shipPincode.setText(locality.getPinCode());
                    shipPincode.setEnabled(false);
                    shipPincode.setTextColor(ContextCompat.getColor(getContext(), R.color.black_87));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        userLocality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same rule for the customer: positions from 1 up fill and lock the customer pin
                // code.
                if (i >= 1) {
                    Locality locality = (Locality) userLocality.getItemAtPosition(i);
                    pincode.setText(locality.getPinCode());
                    pincode.setEnabled(false);
                    pincode.setTextColor(ContextCompat.getColor(getContext(), R.color.black_87));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        recvLocality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same rule for the receiver: positions from 1 up fill and lock the receiver pin
                // code.
                if (i >= 1) {
                    Locality locality = (Locality) recvLocality.getItemAtPosition(i);
                    recvPincode.setText(locality.getPinCode());
                    recvPincode.setEnabled(false);
                    recvPincode.setTextColor(ContextCompat.getColor(getContext(), R.color.black_87));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Runs only when the arguments carried an array. Slot 0 must be non-null, and index 2 is read,
     * so the array needs at least three slots. With {customer, shipper, null}, the receiver
     * section is hidden and its box checked. With {customer, receiver, null}, the receiver section
     * is filled and the shipper section is hidden with pickup checked.
     */
    private void showNewOrder() {
        if (userLocViews != null) {

            populateCustomer(userLocViews[0]);
            if (userLocViews[1] != null) {
                if (userLocViews[1].getType() == 1) {
                    populateShipper(userLocViews[1]);
                    if (userLocViews[2] == null) {
                        recvAutoComp.setVisibility(View.GONE);
                        recvLayout.setVisibility(View.GONE);
                        recvHeader.setVisibility(View.GONE);
                        checkBoxRecv.setChecked(true);
                    }
                } else if (userLocViews[1].getType() == 2) {
                    populateReceiver(userLocViews[1]);
                    shipAutoComp.setVisibility(View.GONE);
                    shipLayout.setVisibility(View.GONE);
                    shipHeader.setVisibility(View.GONE);
                    checkBoxPickup.setChecked(true);
                }
            }

            // A type-2 entry in slot 2 fills the receiver section in addition to whatever slot 1
            // set.
            if (userLocViews[2] != null && userLocViews[2].getType() == 2) {
                populateReceiver(userLocViews[2]);
            }
        }
    }

    /**
     * Reports screen 5 with a forward move and no data. Both the direct back path and the dialog's
     * Yes button end here.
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

    //customer
    private void populateCustomer(UserLocView userLocView) {
        // Stores the object and copies its fields into the customer section. getLocal() must be
        // non-null because its pin code is read. The spinner gets a one-entry adapter holding just
        // that locality, and custUiEnable(false) then locks the fields without clearing them.
        this.myobjCust = userLocView;
        this.address.setText(userLocView.getAddress());
        this.city.setText(userLocView.getCity());
        this.pincode.setText(userLocView.getLocal().getPinCode());
        this.myAutoComplete.setText(userLocView.getName());
        this.user.setText(userLocView.getPhNo());
        Locality[] userLocalities = new Locality[1];
        userLocalities[0] = userLocView.getLocal();
        userLocArrAdp = new LocalityAdapter(getContext(), R.layout.locality_row_item, userLocalities);
        userLocality.setAdapter(userLocArrAdp);
        userLocArrAdp.notifyDataSetChanged();
        custUiEnable(false);
    }

    private void populateShipper(UserLocView myobjShip) {
        // Same steps as populateCustomer for the shipper section, ending with shipUiEnable(false),
        // which locks the fields but keeps their text.
        this.myobjShip = myobjShip;
        this.shipAdd.setText(myobjShip.getAddress());
        this.shipCity.setText(myobjShip.getCity());
        this.shipPincode.setText(myobjShip.getLocal().getPinCode());
        this.shipAutoComp.setText(myobjShip.getName());
        this.ship.setText(myobjShip.getPhNo());
        Locality[] userLocalities = new Locality[1];
        userLocalities[0] = myobjShip.getLocal();
        shipLocArrAdp = new LocalityAdapter(getContext(), R.layout.locality_row_item, userLocalities);
        shipLocality.setAdapter(shipLocArrAdp);
        shipLocArrAdp.notifyDataSetChanged();
        shipUiEnable(false);

    }

    private UserLocView getMyobjShip() {
        // Builds a shipper from the typed fields and the spinner's selected Locality, with the
        // fixed state "IN-KA", country "IN" and type 1. It stores the result in myobjShip, so a
        // later back press finds a shipper set.
        myobjShip = new UserLocView();
        myobjShip.setName(shipAutoComp.getText().toString());
        myobjShip.setAddress(shipAdd.getText().toString());
        myobjShip.setLocal((Locality) shipLocality.getSelectedItem());
        myobjShip.setPhNo(ship.getText().toString());
        myobjShip.setCity(shipCity.getText().toString());
        myobjShip.setState("IN-KA");
        myobjShip.setCountry("IN");
        myobjShip.setType(1);
        return myobjShip;
    }

    private UserLocView getMyobjRecv() {
        // Receiver counterpart of getMyobjShip, with type 2, stored in myobjRecv.
        myobjRecv = new UserLocView();
        myobjRecv.setName(recvAutoComp.getText().toString());
        myobjRecv.setAddress(recvAdd.getText().toString());
        myobjRecv.setLocal((Locality) recvLocality.getSelectedItem());
        myobjRecv.setPhNo(recv.getText().toString());
        myobjRecv.setCity(recvCity.getText().toString());
        myobjRecv.setState("IN-KA");
        myobjRecv.setCountry("IN");
        myobjRecv.setType(2);
        return myobjRecv;
    }

    private UserLocView getMyobjCust() {
        // Customer counterpart of getMyobjShip, with type 0, stored in myobjCust.
        myobjCust = new UserLocView();
        myobjCust.setName(myAutoComplete.getText().toString());
        myobjCust.setAddress(address.getText().toString());
        myobjCust.setLocal((Locality) userLocality.getSelectedItem());
        myobjCust.setPhNo(user.getText().toString());
        myobjCust.setCity(city.getText().toString());
        myobjCust.setState("IN-KA");
        myobjCust.setCountry("IN");
        myobjCust.setType(0);
        return myobjCust;
    }

    private void populateReceiver(UserLocView myobjRecv) {
        // Same steps as populateCustomer for the receiver section, ending with
        // recvUiEnable(false).
        this.myobjRecv = myobjRecv;
        this.recvCity.setText(myobjRecv.getCity());
        this.recvAdd.setText(myobjRecv.getAddress());
        this.recvPincode.setText(myobjRecv.getLocal().getPinCode());
        this.recvAutoComp.setText(myobjRecv.getName());
        this.recv.setText(myobjRecv.getPhNo());
        Locality userLocalities[] = new Locality[1];
        userLocalities[0] = myobjRecv.getLocal();
        recvLocArrAdp = new LocalityAdapter(getContext(), R.layout.locality_row_item, userLocalities);
        recvLocality.setAdapter(recvLocArrAdp);
        recvLocArrAdp.notifyDataSetChanged();
        recvUiEnable(false);

    }

    private void resetForm() {
        // Returns the form to a blank, editable state. It clears the three objects, unchecks and
        // re-enables both boxes and shows both sections. The *UiEnable(true) calls already blank
        // the detail fields; the clears after them also blank the three name fields, which those
        // methods don't touch. Each setText on an autocomplete view fires its text watcher.
        if (myobjCust != null) myobjCust = null;
        if (myobjShip != null) myobjShip = null;
        if (myobjRecv != null) myobjRecv = null;
        if (checkBoxPickup.isChecked()) {
            this.checkBoxPickup.setChecked(false);
        }
        if (checkBoxRecv.isChecked()) {
            this.checkBoxRecv.setChecked(false);
        }
        shipAutoComp.setVisibility(View.VISIBLE);
        shipLayout.setVisibility(View.VISIBLE);
        shipHeader.setVisibility(View.VISIBLE);
        recvAutoComp.setVisibility(View.VISIBLE);
        recvLayout.setVisibility(View.VISIBLE);
        recvHeader.setVisibility(View.VISIBLE);
        checkBoxPickup.setEnabled(true);
        checkBoxRecv.setEnabled(true);
        custUiEnable(true);
        shipUiEnable(true);
        recvUiEnable(true);
        this.address.setText("");
        this.pincode.setText("");
        this.myAutoComplete.setText("");
        this.user.setText("");
        this.city.setText("");
        this.state.setText("");
        this.country.setText("");
        this.shipAdd.setText("");
        this.shipPincode.setText("");
        this.shipAutoComp.setText("");
        this.ship.setText("");
        this.shipCity.setText("");
        this.shipState.setText("");
        this.shipCountry.setText("");
        this.recvAdd.setText("");
        this.recvPincode.setText("");
        this.recvAutoComp.setText("");
        this.recv.setText("");
        this.recvCity.setText("");
        this.recvState.setText("");
        this.recvCountry.setText("");
    }

    public void shipUiEnable(boolean b) {
        // Locks or unlocks the shipper detail fields (not the name field). Their text color stays
        // dark either way, so locked fields remain readable. Unlocking also blanks the fields and
        // drops myobjShip, so a picked shipper can't stay selected while its fields are edited.
        this.shipAdd.setEnabled(b);
        this.shipPincode.setEnabled(b);
        this.ship.setEnabled(b);
        this.shipCity.setEnabled(b);
        this.shipState.setEnabled(b);
        this.shipCountry.setEnabled(b);
        this.shipAdd.setTextColor(ContextCompat.getColor(getContext(), R.color.black_87));
        this.shipPincode.setTextColor(ContextCompat.getColor(getContext(), R.color.black_87));
        this.ship.setTextColor(ContextCompat.getColor(getContext(), R.color.black_87));
        this.shipCity.setTextColor(ContextCompat.getColor(getContext(), R.color.black_87));
        this.shipState.setTextColor(ContextCompat.getColor(getContext(), R.color.black_87));
        this.shipCountry.setTextColor(ContextCompat.getColor(getContext(), R.color.black_87));
        if (b) {
            this.shipAdd.setText("");
            this.shipPincode.setText("");
            this.ship.setText("");
            this.shipCity.setText("");
            this.shipState.setText("");
            this.shipCountry.setText("");
            if (myobjShip != null) myobjShip = null;
        }
    }

    public void recvUiEnable(boolean b) {
        // Receiver counterpart of shipUiEnable. Unlocking blanks the receiver detail fields and
        // drops myobjRecv.
        this.recvAdd.setEnabled(b);
        this.recvPincode.setEnabled(b);
        this.recv.setEnabled(b);
        this.recvCity.setEnabled(b);
        this.recvState.setEnabled(b);
        this.recvCountry.setEnabled(b);
        this.recvAdd.setTextColor(ContextCompat.getColor(getContext(), R.color.black_87));
        this.recvPincode.setTextColor(ContextCompat.getColor(getContext(), R.color.black_87));
        this.recv.setTextColor(ContextCompat.getColor(getContext(), R.color.black_87));
        this.recvCity.setTextColor(ContextCompat.getColor(getContext(), R.color.black_87));
        this.recvState.setTextColor(ContextCompat.getColor(getContext(), R.color.black_87));
        this.recvCountry.setTextColor(ContextCompat.getColor(getContext(), R.color.black_87));
        if (b) {
            this.recvAdd.setText("");
            this.recvPincode.setText("");
            this.recv.setText("");
            this.recvCity.setText("");
            this.recvState.setText("");
            this.recvCountry.setText("");
            if (myobjRecv != null) myobjRecv = null;
        }
    }

    public void custUiEnable(boolean b) {
        // Customer counterpart of shipUiEnable, except that state and country get Color.BLACK
        // instead of black_87. Unlocking drops myobjCust.
        this.address.setEnabled(b);
        this.pincode.setEnabled(b);
        this.user.setEnabled(b);
        this.city.setEnabled(b);
        this.state.setEnabled(b);
        this.country.setEnabled(b);
        this.address.setTextColor(ContextCompat.getColor(getContext(), R.color.black_87));
        this.pincode.setTextColor(ContextCompat.getColor(getContext(), R.color.black_87));
        this.user.setTextColor(ContextCompat.getColor(getContext(), R.color.black_87));
        this.city.setTextColor(ContextCompat.getColor(getContext(), R.color.black_87));
        this.state.setTextColor(Color.BLACK);
        this.country.setTextColor(Color.BLACK);

        if (b) {
            this.address.setText("");
            this.pincode.setText("");
            this.user.setText("");
            this.city.setText("");
            this.state.setText("");
            this.country.setText("");
            if (myobjCust != null) myobjCust = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this fragment becomes visible to the user, the activity is allowed to rotate freely
        // with the sensor.
        if (isVisibleToUser) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }


        }
    }

    public void onBackPressed() {
        try {
            // Leaves at once when nothing is selected or built. Otherwise it shows a Yes/No dialog
            // and calls finish only on Yes. Any exception from building the dialog or from finish
            // is logged, not thrown.
            if (myobjCust == null && myobjShip == null && myobjRecv == null) {
                finish();
            } else {
                MaterialDialog.Builder newOrderDialogCnf = new MaterialDialog.Builder(getContext())
                        .title(getResources().getString(R.string.dialog_new_order))
                        .content(getResources().getString(R.string.dialog_new_order_cnf))
                        .positiveText(getResources().getString(R.string.yes))
                        .negativeText(getResources().getString(R.string.no))
                        .negativeColor(ContextCompat.getColor(getContext(), R.color.red))
                        .onPositive((dialog, which) -> finish());
                newOrderDialogCnf.show();
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }

    }

    private boolean checkValidData() {
        // Checks every field without stopping at the first failure, so one press tints all bad
        // fields red at once. Customer fields are always checked. Phone fields must be exactly ten
        // characters, so "98765" fails. A locality spinner still on "Select Locality" fails,
        // matched ignoring case.
        boolean isValid = true;
        if (address.getText().toString().equalsIgnoreCase("")) {
            isValid = false;
            Drawable wrappedDrawable = DrawableCompat.wrap(address.getBackground());
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.red));
            address.setBackground(wrappedDrawable);
        }
        if (city.getText().toString().equalsIgnoreCase("")) {
            isValid = false;
            Drawable wrappedDrawable = DrawableCompat.wrap(city.getBackground());
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.red));
            city.setBackgroundDrawable(wrappedDrawable);
        }
        // The cast holds because every adapter set on these spinners in this class is a
        // LocalityAdapter of Locality items.
        if (((Locality) userLocality.getSelectedItem()).getLocality().equalsIgnoreCase("select locality")) {
            isValid = false;
            Drawable wrappedDrawable = DrawableCompat.wrap(userLocality.getBackground());
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.red));
            userLocality.setBackground(wrappedDrawable);
        }
        if (myAutoComplete.getText().toString().equalsIgnoreCase("")) {
            isValid = false;
            Drawable wrappedDrawable = DrawableCompat.wrap(myAutoComplete.getBackground());
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.red));
            myAutoComplete.setBackgroundDrawable(wrappedDrawable);
        }
        if (user.getText().toString().equalsIgnoreCase("") || (user.getText().toString().length()) != 10) {
            isValid = false;
            Drawable wrappedDrawable = DrawableCompat.wrap(user.getBackground());
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.red));
            user.setBackground(wrappedDrawable);
        }
        if (pincode.getText().toString().equalsIgnoreCase("")) {
            isValid = false;
            Drawable wrappedDrawable = DrawableCompat.wrap(pincode.getBackground());
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.red));
            pincode.setBackground(wrappedDrawable);
        }
        // With pickup checked the shipper section is hidden, so its fields are not required.
        if (!checkBoxPickup.isChecked()) {

            if (shipAdd.getText().toString().equalsIgnoreCase("")) {
                isValid = false;
                Drawable wrappedDrawable = DrawableCompat.wrap(shipAdd.getBackground());
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.red));
                shipAdd.setBackground(wrappedDrawable);
            }
            if (shipCity.getText().toString().equalsIgnoreCase("")) {
                isValid = false;
                Drawable wrappedDrawable = DrawableCompat.wrap(shipCity.getBackground());
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.red));
                shipCity.setBackgroundDrawable(wrappedDrawable);
            }
            if (((Locality) shipLocality.getSelectedItem()).getLocality().equalsIgnoreCase("select locality")) {
                isValid = false;
                Drawable wrappedDrawable = DrawableCompat.wrap(city.getBackground());
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.red));
                shipLocality.setBackground(wrappedDrawable);
            }
            if (shipAutoComp.getText().toString().equalsIgnoreCase("")) {
                isValid = false;
                Drawable wrappedDrawable = DrawableCompat.wrap(shipAutoComp.getBackground());
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.red));
                shipAutoComp.setBackgroundDrawable(wrappedDrawable);
            }
            if (ship.getText().toString().equalsIgnoreCase("") || (ship.getText().toString().length() != 10)) {
                isValid = false;
                Drawable wrappedDrawable = DrawableCompat.wrap(ship.getBackground());
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.red));
                ship.setBackground(wrappedDrawable);
            }
            if (shipPincode.getText().toString().equalsIgnoreCase("")) {
                isValid = false;
                Drawable wrappedDrawable = DrawableCompat.wrap(shipPincode.getBackground());
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.red));
                shipPincode.setBackground(wrappedDrawable);
            }
        }
        // With the receiver box checked the receiver section is hidden, so its fields are not
        // required.
        if (!checkBoxRecv.isChecked()) {

            if (recvAdd.getText().toString().equalsIgnoreCase("")) {
                isValid = false;
                Drawable wrappedDrawable = DrawableCompat.wrap(recvAdd.getBackground());
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.red));
                recvAdd.setBackground(wrappedDrawable);
            }
            if (recvCity.getText().toString().equalsIgnoreCase("")) {
                isValid = false;
                Drawable wrappedDrawable = DrawableCompat.wrap(recvCity.getBackground());
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.red));
                recvCity.setBackgroundDrawable(wrappedDrawable);
            }
            if (((Locality) recvLocality.getSelectedItem()).getLocality().equalsIgnoreCase("select locality")) {
                isValid = false;
                Drawable wrappedDrawable = DrawableCompat.wrap(city.getBackground());
                DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.red));
                recvLocality.setBackground(wrappedDrawable);
            }
            if (recvAutoComp.getText().toString().equalsIgnoreCase("")) {
                isValid = false;
                Drawable wrappedDrawable = DrawableCompat.wrap(recvAutoComp.getBackground());
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.red));
                recvAutoComp.setBackgroundDrawable(wrappedDrawable);
            }
            if (recv.getText().toString().equalsIgnoreCase("") || (recv.getText().toString().length() != 10)) {
                isValid = false;
                Drawable wrappedDrawable = DrawableCompat.wrap(recv.getBackground());
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.red));
                recv.setBackground(wrappedDrawable);
            }
            if (recvPincode.getText().toString().equalsIgnoreCase("")) {
                isValid = false;
                Drawable wrappedDrawable = DrawableCompat.wrap(recvPincode.getBackground());
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.red));
                recvPincode.setBackground(wrappedDrawable);
            }
        }
        return isValid;
    }

    public void pincodeEnable() {
        // Unlocks the customer pin code after a locality pick has locked it. It is public, like
        // its two siblings, so code outside this class can call it.
        pincode.setEnabled(true);
    }

    public void shipPincodeEnable() {
        // Shipper counterpart of pincodeEnable.
        shipPincode.setEnabled(true);
    }

    public void recvPincodeEnable() {
        // Receiver counterpart of pincodeEnable.
        recvPincode.setEnabled(true);
    }

    private void popLocality(String city, ArrayAdapter arrayAdapter, Spinner localitySpinner) {
        // Asks LocationHandler for the city's localities and puts them on the spinner in a fresh
        // LocalityAdapter. If anything throws before setAdapter, the error is logged and the
        // spinner keeps its previous adapter.
        try {
            LocationHandler locationHandler = new LocationHandler(getContext());
            Locality[] localityList = locationHandler.getLocality(city);
            arrayAdapter = new LocalityAdapter(getContext(), R.layout.locality_row_item, localityList);
            localitySpinner.setAdapter(arrayAdapter);
            arrayAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }

    }

    private void popDefaultLocality(ArrayAdapter arrayAdapter, Spinner localitySpinner) {
        // Puts a one-item list on the spinner, holding a Locality named "Select Locality". The
        // locality listeners skip this placeholder at position 0, and checkValidData rejects it.
        try {
            Locality[] defaultLocality = new Locality[1];
            Locality obj = new Locality();
            obj.setLocality("Select Locality");
            defaultLocality[0] = obj;
            arrayAdapter = new LocalityAdapter(getContext(), R.layout.locality_row_item, defaultLocality);
            localitySpinner.setAdapter(arrayAdapter);
            arrayAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }

    }
}
