/*
 * Shows one auction record and lets the user act on it: place a typed bid, take the suggested bid
 * on currBidBtn, withdraw a bid, or reject a trip. The auction arrives as a parcelable argument
 * read in onCreate. onCreateView reports it to the host activity, binds every view and installs
 * click handlers, and onStart renders it through showAuctions. showAuctions branches on the tab
 * number, the channel type (getCh_ty) and the bid and auction status codes to choose between the
 * active, won and lost panels and to start the countdown. Each dialog action writes the change
 * through AuctionHandler to the server and to local storage, then patches the shared auctions
 * object and the views in place. updateAuctionDetail lets the host reload and re-render the
 * auction, and onStop stops both countdowns and drops them.
 */
package com.solrania.tusker.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.AuctionHandler;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.model.view.Auctions;
import com.solrania.tusker.preference.FcmPreference;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.DisplayUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NetworkUtil;
import com.solrania.tusker.util.NotificationUtility;
import com.solrania.tusker.util.SvgUtil;
import com.solrania.tusker.view.OnFragmentInteractionListener;
import com.solrania.tusker.view.custom.CircleProgressBar;
import com.solrania.tusker.view.custom.CircleTimerView;
import com.solrania.tusker.view.custom.Counter;

import java.util.Date;

/**
 * Each instance renders one Auctions record kept in auctions. Every view field below is bound once
 * in initUi and reused by the rendering helpers. Those helpers overwrite texts and visibilities
 * and never reset the layout first, so a second pass through showAuctions keeps any visibility an
 * earlier pass set unless the branch it takes sets that view again.
 */
public class AuctionDetailFragment extends Fragment implements CircleTimerView.CircleTimerListener{

    /**
     * Holds the runtime class name. It is used as the tag for Logger errors and as the screen name
     * sent to analytics from onCreateView.
     */
    private final String TAG = this.getClass().getName();
    /**
     * Bundle key shared by newInstance, which writes the parcelable auction, and onCreate, which
     * reads it back.
     */
    private static final String AUCTION_DATA = "data";
    private OnFragmentInteractionListener mListener;
    /**
     * The auction on screen. It is read from the arguments in onCreate and replaced by
     * updateAuctionDetail. The dialog actions also change it in place through setYourBid and
     * setBid_status, so later renders and checks see the local change before any server reload.
     */
    private Auctions auctions;
    private TextView src, pckUpTime, city, tvPckUpDateTime;
    private TextView dest, dropTime, destCity, tvDropDateTime;
    private TextView distance;
    private TextView distanceUnit;
    private TextView itemText;
    private TextView weight;
    private TextView currBid;
    private TextView counter;
    private ImageView vehIcon, itemIcon;
    private ImageView weghIcon;
    private ImageView picImg;
    private ImageView lost_Icon;
    private ImageView smileyIconToday;
    /**
     * The panels showAuctions switches between: lv_auc_active for bidding, the won layout, the
     * lost layout, and won_bid_layout, which adjustWonBidHeight resizes.
     */
    private LinearLayout auction_detail_part2_id, auction_detail_won_layout, auction_detail_lost_layout, won_bid_layout;
    private TextView counterLbl;
    private TextView currBidLbl, yourBidLbl, yourBid;
    private TextView fst_bid_status;
    private TextView sec_bid_status, lost_fst_bid_status, lost_sec_bid_status;
    private TextView lost_winning_bid_lbl, lost_winning_bid_value, lost_your_bid_lbl, lost_your_bid_value;
    private ImageView wonIconDetail;
    private ImageView smileyIcon;
    private LinearLayout bidButtonsLayout;
    private CircleProgressBar circleProgressBar;
    /**
     * Found in initUi and set to null in onStop, so onStart looks it up again before showAuctions
     * calls setDuration and startTimer on it.
     */
    private CircleTimerView mTimer;
    /**
     * Created anew by each showAuctions pass that still has time left. Any previous one is
     * cancelled first, and onStop cancels and drops the current one.
     */
    private Counter timer;
    private Button acceptTrip;
    private Button withdrawTrip;
    private Button currBidBtn;
    private Button bidBtn;
    private TextView bidEditText;
    private Button withdrawBidBtn;
    private TextView offlineStatus;
    /**
     * The options menu, captured in onCreateOptionsMenu. It stays null until then, and setMenu
     * checks for that because onResume can run before the menu exists.
     */
    private Menu menu;
    private ScrollView scrollView;
    private ImageView aucIcon;
    private TextView aucName;
    private TextView estDate;

    /**
     * Action codes passed to showDialogue. The accept listener compares against them again to
     * decide which server update to send; any code other than BID_BTN, CUR_BID_BTN and REJECT_BTN
     * takes the withdraw path.
     */
    private static final int BID_BTN = 0;
    private static final int CUR_BID_BTN = 1;
    private static final int WITHDRAW_BTN = 2;
    private static final int REJECT_BTN = 3;

    public AuctionDetailFragment() {
        // Required empty public constructor
    }

    /**
     * The auction travels as a parcelable argument, so the framework can rebuild the fragment with
     * the same data after recreation. A fragment created without these arguments leaves auctions
     * null, and sendDataToActivity then throws a NullPointerException on getCptn as soon as a
     * listener is attached.
     */
    public static AuctionDetailFragment newInstance(Auctions auctions) {
        AuctionDetailFragment fragment = new AuctionDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(AUCTION_DATA,auctions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Only this read fills auctions at creation time. Every later method dereferences
            // auctions without a null check.
            auctions = getArguments().getParcelable(AUCTION_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflation so the host receives the title and data for this screen first.
        // mListener is already set here because onAttach precedes onCreateView in the fragment
        // lifecycle.
        sendDataToActivity();
        View v = inflater.inflate(R.layout.fragment_auction_detail, container, false);

        // The order matters: initUi assigns the view fields that setUiDesign and initHandlers
        // dereference immediately afterwards, so moving either call above it would throw a
        // NullPointerException.
        initUi(v);
        setUiDesign();
        initHandlers();
        initUICallBack();
        // Without this flag onCreateOptionsMenu is not called, and the fragment would never get
        // hold of the menu items it hides in setMenu.
        setHasOptionsMenu(true);
        FireBaseAnalyticsUtil.getInstance().logCurrScreen(TAG);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement OnFragmentInteractionListener. A host that does not
            // is rejected here with a ClassCastException that names the context.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that sendDataToActivity does nothing once the fragment is detached, instead
        // of calling into a gone activity.
        mListener = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the visible case acts: it lets the activity follow the full sensor orientation.
        // Becoming hidden leaves the orientation as it is, and any exception is logged instead of
        // propagating.
        if (isVisibleToUser) {
            try{
                Activity activity = getActivity();
                if(activity != null){
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    return;
                }

            }catch (Exception e){
                Logger.getInstance().error(TAG,e);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop set mTimer to null, so it has to be found again here. showAuctions, called next,
        // uses it for the countdown.
        mTimer = (CircleTimerView) getView().findViewById(R.id.ctv);
        // Rendering runs on every start, not only at creation. Returning to the screen therefore
        // recomputes the countdown from the current clock, and a timer expiry that happened while
        // the screen was away is shown.
        showAuctions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connectivity may have changed while the fragment was paused, so the offline banner is
        // refreshed on each resume; the menu items are hidden again too.
        updateNetworkSts(NetworkUtil.isConnected(getContext()));
        setMenu();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both countdowns stop here. They are rebuilt on the next onStart through showAuctions, so
        // nothing keeps ticking while the fragment is off screen.
        if(null != mTimer){
            mTimer.pauseTimer();
            mTimer = null;
        }
        if(null != timer){
            timer.cancel();
            timer = null;
        }
        // Hides any soft keyboard still attached to the bid field, using the application context
        // of the activity.
        DisplayUtil.hideSoftKeyBoardOnTabClicked(bidEditText,getActivity().getApplicationContext());
    }

    /**
     * initialized component reference of the layout
     */
    private void initUi(View v) {
        src = (TextView) v.findViewById(R.id.src);
        city = (TextView) v.findViewById(R.id.city);
        pckUpTime = (TextView) v.findViewById(R.id.pckUpTime);
        tvPckUpDateTime = (TextView) v.findViewById(R.id.tv_pickup_date_time);
        dest = (TextView) v.findViewById(R.id.dst);
        destCity = (TextView) v.findViewById(R.id.tv_dst_city);
        dropTime = (TextView) v.findViewById(R.id.dropTime);
        tvDropDateTime = (TextView) v.findViewById(R.id.tv_drop_date_time);
        weight = (TextView) v.findViewById(R.id.weight);
        itemText = (TextView) v.findViewById(R.id.itemText);
        currBid = (TextView) v.findViewById(R.id.tv_curr_bid_val);
        yourBid = (TextView) v.findViewById(R.id.tv_your_bid_val);
        distance = (TextView) v.findViewById(R.id.distance);
        distanceUnit = (TextView) v.findViewById(R.id.distanceUnit);
        vehIcon = (ImageView) v.findViewById(R.id.vehIcon);
        weghIcon = (ImageView) v.findViewById(R.id.weghIcon);
        bidButtonsLayout = (LinearLayout) v.findViewById(R.id.lv_bid_btn);
        circleProgressBar = (CircleProgressBar) v.findViewById(R.id.custom_progressBar);
        mTimer = (CircleTimerView) v.findViewById(R.id.ctv);
        counter = (TextView) v.findViewById(R.id.tv_counter);
        counterLbl = (TextView) v.findViewById(R.id.tv_counter_lbl);
        bidEditText = (TextView) v.findViewById(R.id.ev_bid);
        currBidBtn = (Button) v.findViewById(R.id.btn_curr_bid);
        bidBtn = (Button) v.findViewById(R.id.btn_bid);
        currBidLbl = (TextView) v.findViewById(R.id.tv_curr_bid_lbl);
        yourBidLbl = (TextView) v.findViewById(R.id.tv_your_bid_lbl);
        itemIcon = (ImageView) v.findViewById(R.id.itemIcon);
        smileyIconToday = (ImageView) v.findViewById(R.id.iv_smiley_today);
        auction_detail_part2_id = (LinearLayout) v.findViewById(R.id.lv_auc_active);
        auction_detail_won_layout = (LinearLayout) v.findViewById(R.id.auction_detail_won_layout);
        auction_detail_lost_layout = (LinearLayout) v.findViewById(R.id.auction_detail_lost_layout);
        lost_Icon = (ImageView) v.findViewById(R.id.iv_lost);
        lost_fst_bid_status = (TextView) v.findViewById(R.id.tv_lost_fst_bid_status);
        lost_sec_bid_status = (TextView) v.findViewById(R.id.tv_lost_sec_bid_status);
        lost_winning_bid_lbl = (TextView) v.findViewById(R.id.tv_lost_winning_bid_lbl);
        lost_winning_bid_value = (TextView) v.findViewById(R.id.tv_lost_winning_bid_value);
        lost_your_bid_lbl = (TextView) v.findViewById(R.id.tv_lost_your_bid_lbl);
        lost_your_bid_value = (TextView) v.findViewById(R.id.tv_lost_your_bid_value);
        wonIconDetail = (ImageView) v.findViewById(R.id.iv_won);
        smileyIcon = (ImageView) v.findViewById(R.id.iv_smiley);
        fst_bid_status = (TextView) v.findViewById(R.id.fst_bid_status);
        sec_bid_status = (TextView) v.findViewById(R.id.tv_sec_bid_status);
        withdrawTrip = (Button) v.findViewById(R.id.btn_withdraw_trip);
        withdrawBidBtn = (Button) v.findViewById(R.id.btn_withdraw);
        picImg = (ImageView) v.findViewById(R.id.picImg);
        offlineStatus = (TextView) v.findViewById(R.id.tv_nw_sts);
        scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        won_bid_layout = (LinearLayout) v.findViewById(R.id.won_bid_layout);
        aucIcon = (ImageView) v.findViewById(R.id.iv_auc);
        aucName = (TextView) v.findViewById(R.id.tv_name);
        estDate = (TextView) v.findViewById(R.id.tv_est);

        // The auction icon comes from a raw SVG resource. SvgUtil.setIcon takes the resource, the
        // target ImageView and a float factor, here 0.38f.
        SvgUtil svgUtil = new SvgUtil(getContext());
        svgUtil.setIcon(R.raw.auction_menu_icon,aucIcon,0.38f);
    }

    /**
     * set ui design parameters for layout
     */
    private void setUiDesign() {

        // Currently only fonts, colours and icons are applied; setUifont does all the work.
        setUifont();
    }

    /**
     * set font style to ui elements
     */
    private void setUifont() {

        // FontUtil indices 0x0 to 0x3 pick the typefaces. Views that share a look reuse the same
        // index, so restyling a group means changing every matching call below.
        src.setTypeface(FontUtil.getInstance().getFont(0x3));
        src.setTextColor(ContextCompat.getColor(getContext(),R.color.black_54));

        dest.setTextColor(ContextCompat.getColor(getContext(),R.color.black_54));
        dest.setTypeface(FontUtil.getInstance().getFont(0x3));
        city.setTypeface(FontUtil.getInstance().getFont(0x3));
        city.setTextColor(ContextCompat.getColor(getContext(),R.color.black_54));
        destCity.setTextColor(ContextCompat.getColor(getContext(),R.color.black_54));
        destCity.setTypeface(FontUtil.getInstance().getFont(0x3));
        pckUpTime.setTypeface(FontUtil.getInstance().getFont(0x1));
        dropTime.setTypeface(FontUtil.getInstance().getFont(0x1));
        tvPckUpDateTime.setTypeface(FontUtil.getInstance().getFont(0x1));

        pckUpTime.setTextColor(ContextCompat.getColor(getContext(),R.color.black_54));
        dropTime.setTextColor(ContextCompat.getColor(getContext(),R.color.black_54));
        tvDropDateTime.setTextColor(ContextCompat.getColor(getContext(),R.color.black_54));

        distance.setTypeface(FontUtil.getInstance().getFont(0x0));
        distanceUnit.setTypeface(FontUtil.getInstance().getFont(0x0));
        weight.setTypeface(FontUtil.getInstance().getFont(0x1));
        itemText.setTypeface(FontUtil.getInstance().getFont(0x1));

        counter.setTypeface(FontUtil.getInstance().getFont(0x1));
        counterLbl.setTypeface(FontUtil.getInstance().getFont(0x1));
        currBidLbl.setTypeface(FontUtil.getInstance().getFont(0x1));
        yourBidLbl.setTypeface(FontUtil.getInstance().getFont(0x1));
        currBid.setTypeface(FontUtil.getInstance().getFont(0x1));
        yourBid.setTypeface(FontUtil.getInstance().getFont(0x1));
        bidEditText.setTypeface(FontUtil.getInstance().getFont(0x1));
        bidBtn.setTypeface(FontUtil.getInstance().getFont(0x1));
        SvgUtil svgUtil = new SvgUtil(getContext());

        svgUtil.setIcon(R.raw.ic_weight,weghIcon,0.5f);
        svgUtil.setIcon(R.raw.ic_items,itemIcon,0.5f);
        // lost_Icon gets its starting image here. showAuctions and the status helpers may later
        // replace it depending on the outcome, or hide it.
        svgUtil.setIcon(R.raw.ic_emo_lost,lost_Icon,null);

        lost_fst_bid_status.setTypeface(FontUtil.getInstance().getFont(0x1));
        lost_sec_bid_status.setTypeface(FontUtil.getInstance().getFont(0x2));
        lost_winning_bid_lbl.setTypeface(FontUtil.getInstance().getFont(0x2));
        lost_winning_bid_value.setTypeface(FontUtil.getInstance().getFont(0x2));
        lost_your_bid_lbl.setTypeface(FontUtil.getInstance().getFont(0x2));
        lost_your_bid_value.setTypeface(FontUtil.getInstance().getFont(0x2));
        fst_bid_status.setTypeface(FontUtil.getInstance().getFont(0x1));
        sec_bid_status.setTypeface(FontUtil.getInstance().getFont(0x2));
        withdrawTrip.setTypeface(FontUtil.getInstance().getFont(0x1));
        withdrawBidBtn.setTypeface(FontUtil.getInstance().getFont(0x1));

        svgUtil.setIcon(R.raw.ic_truck, vehIcon, null);
        svgUtil.setIcon(R.raw.arrow, picImg, null);
        offlineStatus.setTypeface(FontUtil.getInstance().getFont(0x1));
        aucName.setTypeface(FontUtil.getInstance().getFont(0x3));

    }


    // communication to activity.
    public void sendDataToActivity() {
        // Does nothing until onAttach has set a listener. Otherwise it packs the screen state for
        // the host: title from the caption, back and next navigation both off, the auction itself,
        // this fragment, and screen number 13. updateAuctionDetail calls it again so the host also
        // sees the reloaded auction.
        if(null != mListener){
            FragmentHandler fragmentHandler = new FragmentHandler();
            fragmentHandler.setTitle(auctions.getCptn());
            fragmentHandler.setIsBackFragmentMove(false);
            fragmentHandler.setIsNextFragmentMove(false);
            fragmentHandler.setData(auctions);
            fragmentHandler.setCurrFragment(this);
            fragmentHandler.setScrNo(13);

            mListener.onFragmentInteraction(fragmentHandler);
        }

    }

    /*
    handles onclick listeners
     */
    private void initHandlers() {

        // Handles a tap on the suggested-bid button: it either opens the confirmation dialog or
        // marks the button red as a refusal.
        currBidBtn.setOnClickListener(v -> {
            try{
                String lable =currBidBtn.getText().toString();
                FireBaseAnalyticsUtil.getInstance().logEvent("AuctionDetail_Current_Bid",null);
                // The label is built by showAuctions as the R.string.Rs prefix, a space and the
                // amount. Dropping the first character leaves the amount with surrounding
                // whitespace, which Double.valueOf accepts and trim removes before
                // Integer.valueOf.
                String bidAmount=lable.substring(1,lable.length());
                // The dialog opens when the amount is positive and either differs from the stored
                // own bid or the bid status is 14, the status the withdraw action writes. For
                // example, an own bid of 490 with a button showing 490 and status 4 tints the
                // button red instead. A non-numeric amount throws, and the catch below only logs
                // it.
                if((Double.valueOf(bidAmount)>0)&&(!Integer.valueOf(bidAmount.trim()).equals(auctions.getYourBid()) || auctions.getBid_status() == 14)){
                    showDialogue(CUR_BID_BTN);
                }else {
                    // The background is wrapped before tinting so setTint works on older
                    // drawables. The tint stays red after later renders because nothing resets it.
                    Drawable drawable = DrawableCompat.wrap(currBidBtn.getBackground());
                    DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(),R.color.red));
                    currBidBtn.setBackground(drawable);
                }
            }catch (Exception e){
                Logger.getInstance().error(TAG,e);
            }
        });
        // Handles a tap on the bid button: it either confirms the typed bid or rejects it visibly.
        bidBtn.setOnClickListener(v -> {
            try{
                String bidVal = bidEditText.getText().toString();
                FireBaseAnalyticsUtil.getInstance().logEvent("AuctionDetail_Bid_Btn",null);
                // An empty field short-circuits before parsing. A value with a decimal part, such
                // as 12.5, passes Double.valueOf but makes Integer.valueOf throw, so the catch
                // logs it and no dialog appears. Re-entering the current own bid is allowed only
                // when the bid status is 14.
                if(!bidVal.equalsIgnoreCase("") && (Double.valueOf(bidVal)>0) && (!Integer.valueOf(bidVal.trim()).equals(auctions.getYourBid()) || auctions.getBid_status() == 14)){
                    showDialogue(BID_BTN);
                }else {
                    // Invalid input tints the field red and reopens the keyboard on it, so the
                    // user can correct the value straight away.
                    Drawable drawable = DrawableCompat.wrap(bidEditText.getBackground());
                    DrawableCompat.setTint(drawable,ContextCompat.getColor(getContext(), R.color.red));
                    bidEditText.setBackground(drawable);
                    DisplayUtil.getInstance().showSoftKeyBoard(bidEditText,getActivity());
                }

            }catch (Exception e){
                Logger.getInstance().error(TAG,e);
            }

        });
        // Opens the confirmation dialog for rejecting the trip. The server call happens only when
        // the user accepts in showDialogue.
        withdrawTrip.setOnClickListener(v -> {
            FireBaseAnalyticsUtil.getInstance().logEvent("AuctionDetail_Withdraw_Trip",null);
            showDialogue(REJECT_BTN);
        });
        // Opens the confirmation dialog for withdrawing the bid. Whether the auction has closed is
        // checked only after the user accepts.
        withdrawBidBtn.setOnClickListener(v -> {
            FireBaseAnalyticsUtil.getInstance().logEvent("AuctionDetail_Withdraw_Bid",null);
            showDialogue(WITHDRAW_BTN);
        });
    }

    /**
     * Renders the whole screen from auctions. Route and trip facts come first, then the bid
     * suggestion, then one branch on getTabNo (10, 11 or 12) that picks and fills a panel from the
     * bid and auction status codes. Any other tab number shows only the common part. It runs from
     * onStart and updateAuctionDetail.
     */
    private void showAuctions() {

        aucName.setText(CommonUtil.getInstance().toFirstLtrUprCase(auctions.getCptn()));
        SvgUtil svgUtil = new SvgUtil(getContext());

        // The source string must contain at least one comma: the part before it goes to src and
        // the part after it to city. A value without a comma throws ArrayIndexOutOfBoundsException
        // at srcSplit[1]. The destination split below has the same requirement.
        String [] srcSplit = auctions.getSrc().split(",");
        String srcCdNm = srcSplit[0];
        String srcDstnNm = srcSplit[1];
        src.setText(CommonUtil.getInstance().toFirstLtrUprCase(srcCdNm));
        city.setText(CommonUtil.getInstance().toFirstLtrUprCase(srcDstnNm));
        // Only the time of day is shown, as in 09:30 AM. The start and end values feed the pickup
        // and drop labels.
        String startDate = DateTimeUtil.getDate(auctions.getStart(),"hh:mm a");
        String endDate = DateTimeUtil.getDate(auctions.getEnd(),"hh:mm a");
        pckUpTime.setText("Pickup at : ");
        tvPckUpDateTime.setText(startDate);
        String [] dstSplit = auctions.getDst().split(",");
        String dstCdNm = dstSplit[0];
        String dstDstnNm = dstSplit[1];
        dest.setText(CommonUtil.getInstance().toFirstLtrUprCase(dstCdNm));
        destCity.setText(CommonUtil.getInstance().toFirstLtrUprCase(dstDstnNm));
        dropTime.setText("Drop at : ");
        tvDropDateTime.setText(endDate);

        distance.setText(String.valueOf(auctions.getDistance()));
        distanceUnit.setText("Kms");
        // Singular unit only when the weight's string form is exactly 1, so 1 gives 1Kg and 5
        // gives 5Kgs.
        if(String.valueOf(auctions.getWeight()).equalsIgnoreCase("1")){
            String weightUnt =auctions.getWeight() + "Kg";
            weight.setText(weightUnt);
        }else{
            String weightUnt = auctions.getWeight() + "Kgs";
            weight.setText(weightUnt);
        }
        // Item count 1 gives the text "1 Item" and any other count, including 0, takes the plural
        // form.
        if(auctions.getItem() == 1){
            String itemName = auctions.getItem() + " Item";
            itemText.setText(itemName);
        }else {
            String itemName = auctions.getItem() + " Items";
            itemText.setText(itemName);
        }

        // Starts from the narrow layout without the suggested-bid button. The channel branches
        // below switch to the wide layout only when they show currBidBtn.
        adjustBidBtnWidth(false);

        // Prefix placed before every amount this method shows.
        String bidTemplate = (String)getActivity().getApplicationContext().getResources().getText(R.string.Rs);
        // A suggestion is computed only when both a current bid and an own bid exist. Otherwise
        // currBidBtn keeps whatever state the layout or an earlier render left it in.
        if(auctions.getCurrBid() !=0 && auctions.getYourBid() !=0){
            // Channel 15 suggests going 10 below the current bid when it is below the user's own
            // bid. For example, current 500 with own 520 puts 490 on the button and the hint "490
            // or lower". If the current bid is not below the own bid, the button is hidden and the
            // won icon is shown.
            if(auctions.getCh_ty() == 15){
                if(auctions.getCurrBid() < auctions.getYourBid()){
                    // A current bid of 10 or less would make the suggestion zero or negative, so
                    // the button is hidden and the layout stays narrow.
                    if(auctions.getCurrBid() <=10){
                        currBidBtn.setEnabled(false);
                        currBidBtn.setVisibility(View.GONE);
                        adjustBidBtnWidth(false);
                    }else {
                        currBidBtn.setText(bidTemplate + " " +(auctions.getCurrBid()-10));
                        bidEditText.setHint(bidTemplate + " " +(auctions.getCurrBid()-10) + " or lower");
                        bidEditText.setHintTextColor(ContextCompat.getColor(getContext(),R.color.ic_font_color));
                        currBidBtn.setEnabled(true);
                        currBidBtn.setVisibility(View.VISIBLE);
                        svgUtil.setIcon(R.raw.ic_emo_lost, smileyIconToday, null);
                        adjustBidBtnWidth(true);
                    }
                }else {
                    currBidBtn.setEnabled(false);
                    currBidBtn.setVisibility(View.GONE);
                    adjustBidBtnWidth(false);
                    svgUtil.setIcon(R.raw.ic_emo_won, smileyIconToday, null);
                }
            }else if(auctions.getCh_ty() == 10){
                if(auctions.getCurrBid() > auctions.getYourBid()){
                    currBidBtn.setText(bidTemplate + " " +(auctions.getCurrBid()+10));
                    bidEditText.setHint(bidTemplate + " " +(auctions.getCurrBid()+10) + " or higher");
                    bidEditText.setHintTextColor(ContextCompat.getColor(getContext(),R.color.ic_font_color));
                    currBidBtn.setEnabled(true);
                    currBidBtn.setVisibility(View.VISIBLE);
                    svgUtil.setIcon(R.raw.ic_emo_lost, smileyIconToday, null);
                    adjustBidBtnWidth(true);
                }else {
                    currBidBtn.setEnabled(false);
                    currBidBtn.setVisibility(View.GONE);
                    svgUtil.setIcon(R.raw.ic_emo_won, smileyIconToday, null);
                    adjustBidBtnWidth(false);
                }
            } else if(auctions.getCh_ty() == 50){
                currBidBtn.setVisibility(View.GONE);
                adjustBidBtnWidth(false);
            }
            // Status 14, the value the withdraw action writes, hides the smiley. Every other
            // status shows it.
            if(auctions.getBid_status() == 14){
                smileyIconToday.setVisibility(View.GONE);
            }else {
                smileyIconToday.setVisibility(View.VISIBLE);
            }
        }
        // diff is the remaining time in milliseconds until getVld. For example, vld ten minutes
        // ahead gives 600000. A negative value means the time is over, which drives both the
        // withdraw button here and the countdown below.
        long vld = auctions.getVld();
        Date date = new Date();
        long time = date.getTime();
        long diff = vld - time;
        // Tab 10 never shows the won panel. Auction status 4 gets the bidding panel; every other
        // status goes to the lost panel, or to the won panel for bid status 10.
        if(auctions.getTabNo() == 10){
            auction_detail_won_layout.setVisibility(View.GONE);
            if(auctions.getAuc_status() == 4){
                bidButtonsLayout.setVisibility(View.VISIBLE);
                auction_detail_part2_id.setVisibility(View.VISIBLE);
                auction_detail_lost_layout.setVisibility(View.GONE);
                withdrawBidBtn.setVisibility(View.GONE);
                // The withdraw button appears only while time remains, both bids are non-zero and
                // the bid status is not 14. The repeated auction status check is always true
                // inside this branch.
                if(diff>=0 && (auctions.getCurrBid() != 0 && auctions.getYourBid() !=0)){
                    if(auctions.getAuc_status() == 4 && auctions.getBid_status() != 14){
                        withdrawBidBtn.setVisibility(View.VISIBLE);
                    }
                    bidButtonsLayout.setVisibility(View.VISIBLE);
                }
            }else {
                // Any auction status other than 4 replaces the bidding panel with the lost panel.
                // Own and winning amounts are filled first so the status helpers below only need
                // to hide or relabel them.
                auction_detail_part2_id.setVisibility(View.GONE);
                auction_detail_lost_layout.setVisibility(View.VISIBLE);
                lost_your_bid_value.setText(" " + bidTemplate + " " +auctions.getYourBid());
                lost_winning_bid_value.setText(" " + bidTemplate + " " + auctions.getCurrBid());
                if(auctions.getAuc_status() == 8){
                    // Auction status 8 is handled by updateCloseStatus before any bid status is
                    // looked at.
                    updateCloseStatus();
                }else if(auctions.getBid_status() == 10){
                    auction_detail_lost_layout.setVisibility(View.GONE);
                    auction_detail_won_layout.setVisibility(View.VISIBLE);
                    svgUtil.setIcon(R.raw.ic_medal, wonIconDetail, null);
                    svgUtil.setIcon(R.raw.ic_emo_won, smileyIcon, null);
                    if(auctions.getWinAmt() != 0){
                        String text = getResources().getText(R.string.won_msg_2) + " " + bidTemplate + " " + (auctions.getWinAmt());
                        sec_bid_status.setText(text);
                    }
                    // Minutes elapsed since getVld, truncated: vld 45 minutes ago gives 45, so
                    // withdrawTrip shows and the won area is enlarged. At 60 or more the button is
                    // hidden. A vld still in the future gives a negative count and also shows the
                    // button.
                    Date today = new Date();
                    long time1 = today.getTime() - vld;
                    long diffInMinute = time1 / (60 * 1000);
                    Log.e("diffInMinute",String.valueOf(diffInMinute));
                    if(diffInMinute >= 60){
                        withdrawTrip.setVisibility(View.GONE);
                    }else {
                        adjustWonBidHeight();
                        withdrawTrip.setVisibility(View.VISIBLE);
                    }
                }else {
                    // Bid status decides the wording of the lost panel. Statuses without a case
                    // fall through to the auction status checks in default.
                    switch (auctions.getBid_status()){
                        case 7 :
                            lost_fst_bid_status.setText(getResources().getText(R.string.history_not_responded_bid_text));
                            lost_your_bid_value.setVisibility(View.GONE);
                            lost_winning_bid_value.setVisibility(View.GONE);
                            lost_your_bid_lbl.setVisibility(View.GONE);
                            lost_winning_bid_lbl.setVisibility(View.GONE);
                            break;
                        // Shows the lost message, and the winning amount when set. For channel 50
                        // the amount is hidden and the label text depends on getS_cnt: above 1,
                        // exactly 1, or 0, where the label is hidden as well.
                        case 11 : {
                            lost_fst_bid_status.setText(getResources().getText(R.string.lost_msg_1));
                            if(auctions.getWinAmt() != 0){
                                String text = bidTemplate + " " + auctions.getWinAmt();
                                lost_winning_bid_value.setText(text);
                            }

                            if(auctions.getCh_ty() == 50){
                                lost_winning_bid_value.setVisibility(View.GONE);
                                if(auctions.getS_cnt() > 1) {
                                    svgUtil.setIcon(R.raw.ic_emo_lost, lost_Icon, null);
                                    lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currNotUniqueBid));
                                }else if(auctions.getS_cnt() == 1) {
                                    svgUtil.setIcon(R.raw.ic_emo_lost, lost_Icon, null);
                                    lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currAnyBid));
                                }else if(auctions.getS_cnt() == 0) {
                                    lost_winning_bid_lbl.setVisibility(View.GONE);
                                    svgUtil.setIcon(R.raw.ic_emo_lost, lost_Icon, null);
                                    // The text is set even though the label was just hidden, so it
                                    // is ready if a later change shows the label again.
                                    lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currAnyBid));
                                }
                            }
                            break;
                        }
                        case 14 :
                            // updateStatusWithdraw hides the icon, the own amount and the second
                            // line, and rewords the first line.
                            updateStatusWithdraw();
                            break;
                        case 13 :
                            updRejectBidStatus();
                            break;
                        case 20 :
                            lost_fst_bid_status.setText(getResources().getText(R.string.history_terminated_bid_text));
                            lost_your_bid_value.setVisibility(View.GONE);
                            lost_winning_bid_value.setVisibility(View.GONE);
                            lost_your_bid_lbl.setVisibility(View.GONE);
                            lost_winning_bid_lbl.setVisibility(View.GONE);
                            break;
                        // Status 1 shows the publish message with the start time from getBgn, such
                        // as 05-Mar 09:30 AM, and hides every amount and the icon.
                        case 1 :
                            lost_fst_bid_status.setText(getResources().getText(R.string.auc_publish_mg));
                            lost_fst_bid_status.setTextColor(ContextCompat.getColor(getContext(),R.color.black));
                            lost_sec_bid_status.setText(DateTimeUtil.getDate(auctions.getBgn(),"dd-MMM hh:mm a"));
                            lost_sec_bid_status.setVisibility(View.VISIBLE);
                            lost_your_bid_value.setVisibility(View.GONE);
                            lost_winning_bid_value.setVisibility(View.GONE);
                            lost_your_bid_lbl.setVisibility(View.GONE);
                            lost_winning_bid_lbl.setVisibility(View.GONE);
                            lost_Icon.setVisibility(View.GONE);
                            break;
                        default:{
                            // Auction status 32 gets the terminated text with no amounts. The
                            // listed close statuses reuse updateCloseStatus, and any other status
                            // leaves the lost panel as filled above.
                            if(auctions.getAuc_status() == 32){
                                lost_fst_bid_status.setText(getResources().getText(R.string.history_terminated_bid_text));
                                lost_your_bid_value.setVisibility(View.GONE);
                                lost_winning_bid_value.setVisibility(View.GONE);
                                lost_your_bid_lbl.setVisibility(View.GONE);
                                lost_winning_bid_lbl.setVisibility(View.GONE);
                            }else if(auctions.getAuc_status() == 10 || auctions.getAuc_status() == 12 ||
                                    auctions.getAuc_status() == 16 || auctions.getAuc_status() == 18 || auctions.getAuc_status() == 22){
                                updateCloseStatus();
                            }

                        }
                    }
                }
            }



            // The countdown starts only while time remains, and this block runs only in tab 10.
            // Any previous Counter is cancelled first so two never tick at once.
            if (diff >= 0) {
                try {
                    if (null != timer) {
                        timer.cancel();
                    }
                    timer = new Counter(diff, 1000, circleProgressBar, counter);
                    // Remaining seconds, for example 600000 ms gives 600.
                    int totalTimeToRun = (int) (long) diff / 1000;
                    // Total auction length in seconds, from getBgn to getVld. It is raised to the
                    // remaining time when shorter, so the timer never starts more than full.
                    // Example: a 30 minute auction with 10 minutes left gives duration 1800,
                    // current 600, and a progress-bar duration of 30 minutes.
                    int duration = (int) (auctions.getVld() - auctions.getBgn()) / 1000;
                    if (duration <= totalTimeToRun)
                        duration = totalTimeToRun;

                    mTimer.setDuration(duration);// in seconds
                    mTimer.setCurrentTime(totalTimeToRun);
                    circleProgressBar.setProgress(totalTimeToRun);
                    // duration in minutes
                    circleProgressBar.setDuration((duration) / 60);
                    timer.start();

                    mTimer.startTimer();
                    // Posted so it runs after the pending layout pass, when bidEditText has a
                    // measured bottom. The view then scrolls to 60 pixels above the bottom of the
                    // bid field.
                    scrollView.post(() -> scrollView.scrollTo(0, bidEditText.getBottom() - 60));

                } catch (Exception e) {
                    // If any step throws, the stack trace is printed and the countdown may be left
                    // partly set up.
                    e.printStackTrace();
                }
            } else {
                // When time is over the progress bar empties, the label hides, the counter shows
                // the time-over text and the bid buttons are hidden.
                circleProgressBar.setProgress(0);
                counterLbl.setVisibility(View.GONE);
                counter.setText(getResources().getText(R.string.auction_time_over));
                bidButtonsLayout.setVisibility(View.GONE);
            }


            // With no current bid, the anchor price from getApr is shown when the user has no bid
            // or has withdrawn. Otherwise the user's own bid is shown in its place.
            if (auctions.getCurrBid() == 0) {
                if(auctions.getYourBid() == 0 || auctions.getBid_status() == 14){
                    if(auctions.getApr() != 0){
                        String curr = bidTemplate + " " + auctions.getApr();
                        currBid.setText(curr);
                        currBidLbl.setText(getResources().getString(R.string.auction_Anchor_price));
                    }
                }else {
                    String curr = bidTemplate + " " + auctions.getYourBid();
                    currBid.setText(curr);
                }
            } else {
                currBid.setVisibility(View.VISIBLE);
                currBidLbl.setVisibility(View.VISIBLE);
                // Label wording by channel: 10 and 20 take the highest-bid text, 15 and 25 the
                // lowest-bid text. Channel 50 shows a text instead of an amount while the bid
                // stands, and the anchor price after a withdrawal.
                if(auctions.getCh_ty() == 10 || auctions.getCh_ty() == 20){
                    currBidLbl.setText(getResources().getString(R.string.auction_currHighestBid));
                }else if(auctions.getCh_ty() == 15 || auctions.getCh_ty() == 25){
                    currBidLbl.setText(getResources().getString(R.string.auction_currLowestBid));
                }else if(auctions.getCh_ty() == 50){
                    if(auctions.getBid_status() != 14){
                        if(auctions.getCurrBid() == 1){
                            currBidLbl.setText(getResources().getString(R.string.auction_currAnyBid));
                            currBid.setVisibility(View.GONE);
                        }else if(auctions.getCurrBid() > 1){
                            currBidLbl.setText(getResources().getString(R.string.auction_currNotUniqueBid));
                            currBid.setVisibility(View.GONE);
                        }else if(auctions.getCurrBid() == 0){
                            currBid.setVisibility(View.VISIBLE);
                            if(auctions.getApr() != 0){
                                String curr = bidTemplate + " " + auctions.getApr();
                                currBid.setText(curr);
                                currBidLbl.setText(getResources().getString(R.string.auction_Anchor_price));
                            }
                        }
                    }else {
                        if(auctions.getApr() != 0){
                            String curr = bidTemplate + " " + auctions.getApr();
                            currBid.setText(curr);
                            currBidLbl.setText(getResources().getString(R.string.auction_Anchor_price));
                        }
                    }

                }

                // For channels 15 and 25 the smaller of own and current bid is displayed when the
                // user has a standing bid. For example, own 480 and current 500 show 480. After a
                // withdrawal the figure reverts to the current bid, or to the anchor price when
                // there is none.
                if(auctions.getCh_ty() == 15 || auctions.getCh_ty() == 25) {
                    if (auctions.getYourBid() != 0 && auctions.getYourBid() < auctions.getCurrBid() && auctions.getBid_status() != 14) {
                        String curr = bidTemplate + " " + auctions.getYourBid();
                        currBid.setText(curr);
                    } else {
                        String curr = bidTemplate + " " + auctions.getCurrBid();
                        currBid.setText(curr);
                    }

                    if(auctions.getBid_status() == 14){
                        if(auctions.getCurrBid() == 0){
                            String curr = bidTemplate + " " + auctions.getApr();
                            currBid.setText(curr);
                            currBidLbl.setText(getResources().getString(R.string.auction_Anchor_price));
                        }else {
                            String curr = bidTemplate + " " + auctions.getCurrBid();
                            currBid.setText(curr);
                            currBidLbl.setText(getResources().getString(R.string.auction_currLowestBid));
                        }
                    }
                }

                // Channels 10 and 20 mirror the rule above with the larger amount. For example,
                // own 520 and current 500 show 520.
                if(auctions.getCh_ty() == 10 || auctions.getCh_ty() == 20){
                    if (auctions.getYourBid() != 0 && auctions.getYourBid() > auctions.getCurrBid() && auctions.getBid_status() != 14) {
                        String curr = bidTemplate + " " + auctions.getYourBid();
                        currBid.setText(curr);
                    } else {
                        String curr = bidTemplate + " " + auctions.getCurrBid();
                        currBid.setText(curr);
                    }

                    if(auctions.getBid_status() == 14){
                        if(auctions.getCurrBid() == 0){
                            String curr = bidTemplate + " " + auctions.getApr();
                            currBid.setText(curr);
                            currBidLbl.setText(getResources().getString(R.string.auction_Anchor_price));
                        }else {
                            String curr = bidTemplate + " " + auctions.getCurrBid();
                            currBid.setText(curr);
                            currBidLbl.setText(getResources().getString(R.string.auction_currHighestBid));
                        }
                    }
                }

            }
            // The own-bid row is hidden when no bid exists, and also after a withdrawal even if an
            // amount is still stored.
            if(auctions.getYourBid() == 0){
                yourBid.setVisibility(View.GONE);
                yourBidLbl.setVisibility(View.GONE);
            }else {
                yourBid.setText(bidTemplate + " " + auctions.getYourBid());
                yourBid.setVisibility(View.VISIBLE);
                yourBidLbl.setVisibility(View.VISIBLE);
            }
            if(auctions.getBid_status() == 14){
                yourBid.setVisibility(View.GONE);
                yourBidLbl.setVisibility(View.GONE);
            }

        }else if(auctions.getTabNo() == 11){
            auction_detail_part2_id.setVisibility(View.GONE);
            auction_detail_lost_layout.setVisibility(View.GONE);
            switch (auctions.getBid_status()){
                case 10:{
                    svgUtil.setIcon(R.raw.ic_medal, wonIconDetail, null);
                    svgUtil.setIcon(R.raw.ic_emo_won, smileyIcon, null);
                    if(auctions.getWinAmt() != 0){
                        String statusTxt = getResources().getText(R.string.won_msg_2) + " " + bidTemplate + " " + (auctions.getWinAmt());
                        sec_bid_status.setText(statusTxt);
                    }else {
                        String statusTxt = getResources().getText(R.string.won_msg_2) + " " + bidTemplate + " " + (auctions.getYourBid());
                        sec_bid_status.setText(statusTxt);
                    }
                    // Same rule as the tab 10 won case: the trip can be rejected only for 60
                    // minutes after getVld.
                    Date today = new Date();
                    long time1 = today.getTime() - vld;
                    long diffInMinute = time1 / (60 * 1000);
                    Log.e("diffInMinute",String.valueOf(diffInMinute));
                    if(diffInMinute >= 60){
                        withdrawTrip.setVisibility(View.GONE);
                    }else {
                        adjustWonBidHeight();
                        withdrawTrip.setVisibility(View.VISIBLE);
                    }
                }break;
                case 13:
                    updRejectBidStatus();
                    break;
                // Status 20 keeps the won panel but swaps the smiley, turns the first line red and
                // hides the reject option. The second line shows the winning amount, or the own
                // bid when none is set.
                case 20:{
                    withdrawTrip.setVisibility(View.GONE);
                    svgUtil.setIcon(R.raw.ic_medal, wonIconDetail, null);
                    svgUtil.setIcon(R.raw.ic_emo_lost, smileyIcon, null);
                    fst_bid_status.setTextColor(ContextCompat.getColor(getContext(), R.color.ic_red_withdraw));
                    if (auctions.getWinAmt() != 0) {
                        String statusTxt = getResources().getText(R.string.won_msg_4) + " " + bidTemplate + " " + (auctions.getWinAmt());
                        sec_bid_status.setText(statusTxt);
                    } else {
                        String statusTxt = getResources().getText(R.string.won_msg_4) + " " + bidTemplate + " " + (auctions.getYourBid());
                        sec_bid_status.setText(statusTxt);
                    }
                }break;
            }
        }else if(auctions.getTabNo() == 12){
            auction_detail_part2_id.setVisibility(View.GONE);
            auction_detail_lost_layout.setVisibility(View.VISIBLE);
            auction_detail_won_layout.setVisibility(View.GONE);

            lost_your_bid_value.setText(bidTemplate + " " +auctions.getYourBid());
            lost_winning_bid_value.setText(bidTemplate + " " + auctions.getCurrBid());
            switch (auctions.getBid_status()){
                // The default case is written first, but Java still routes 13, 10, 11, 14, 20 and
                // 7 to their own cases.
                default:{
                    // Unless the auction status is 32, only the listed close statuses change the
                    // panel; any other status keeps the amounts as filled above.
                    if(auctions.getAuc_status() != 32){//press terminate.
                        if(auctions.getAuc_status() == 8
                                || auctions.getAuc_status() == 10
                                || auctions.getAuc_status() == 12
                                || auctions.getAuc_status() == 16
                                || auctions.getAuc_status() == 18
                                || auctions.getAuc_status() == 22){
                            // The icon is hidden before it is set, and setting the image does not
                            // show it again, so it stays hidden on this path.
                            lost_Icon.setVisibility(View.GONE);
                            svgUtil.setIcon(R.raw.ic_emo_won, lost_Icon, null);
                            if(auctions.getCh_ty()== 15 || auctions.getCh_ty()== 25){
                                lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currLowestBid));
                            }else if(auctions.getCh_ty()== 10 || auctions.getCh_ty()== 20){
                                lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currHighestBid));
                            }else if(auctions.getCh_ty()== 50){
                                lost_winning_bid_value.setVisibility(View.GONE);
                                if(auctions.getS_cnt() > 1) {
                                    svgUtil.setIcon(R.raw.ic_emo_lost, lost_Icon, null);
                                    lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currNotUniqueBid));
                                }else if(auctions.getS_cnt() == 1) {
                                    svgUtil.setIcon(R.raw.ic_emo_won, lost_Icon, null);
                                    lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currAnyBid));
                                }else if(auctions.getS_cnt() == 0) {
                                    lost_winning_bid_lbl.setVisibility(View.GONE);
                                    svgUtil.setIcon(R.raw.ic_emo_won, lost_Icon, null);
                                    lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currAnyBid));
                                }
                            }
                            lost_fst_bid_status.setText(getResources().getText(R.string.close_msg_1));
                            lost_sec_bid_status.setText(getResources().getText(R.string.close_msg_2));
                            // A close with no own bid and no withdrawal is reworded as not
                            // responded, and every amount row is hidden.
                            if(auctions.getYourBid() == 0 && auctions.getBid_status() != 14){
                                updateAuctionNotResponded();
                            }
                        }
                    }else {
                        // Status 32 shows the lost icon with the terminated text in red.
                        svgUtil.setIcon(R.raw.ic_emo_lost, lost_Icon, null);
                        lost_fst_bid_status.setText(getResources().getText(R.string.history_terminated_bid_text));
                        lost_fst_bid_status.setTextColor(ContextCompat.getColor(getContext(), R.color.ic_red_withdraw));
                    }
                }
                break;
                case 13:
                    updRejectBidStatus();
                    break;
                // Bid status 10 in this tab uses the lost panel with the won text in green and the
                // won icon, and drops the second line.
                case 10:{
                    if(auctions.getWinAmt() != 0){
                        String val = bidTemplate + " " + auctions.getWinAmt();
                        lost_winning_bid_value.setText(val);
                    }
                    svgUtil.setIcon(R.raw.ic_emo_won, lost_Icon, null);
                    lost_fst_bid_status.setText(getResources().getText(R.string.won_msg_1));
                    lost_fst_bid_status.setTextColor(ContextCompat.getColor(getContext(),R.color.ic_green_text));
                    lost_sec_bid_status.setVisibility(View.GONE);
                }break;
                case 11:{
                    if(auctions.getWinAmt() != 0){
                        String amount = bidTemplate + " " + auctions.getWinAmt();
                        lost_winning_bid_value.setText(amount);
                    }
                    svgUtil.setIcon(R.raw.ic_emo_lost, lost_Icon, null);
                    lost_fst_bid_status.setText(getResources().getText(R.string.lost_msg_1));
                    lost_fst_bid_status.setTextColor(ContextCompat.getColor(getContext(), R.color.ic_red_withdraw));
                    if(auctions.getCh_ty()== 15 || auctions.getCh_ty()== 25){
                        lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currLowestBid));
                    }else if(auctions.getCh_ty()== 10 || auctions.getCh_ty()== 20){
                        lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currHighestBid));
                    }else if(auctions.getCh_ty()== 50){
                        lost_winning_bid_value.setVisibility(View.GONE);
                        if(auctions.getS_cnt() > 1) {
                            svgUtil.setIcon(R.raw.ic_emo_lost, lost_Icon, null);
                            lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currNotUniqueBid));
                        }else if(auctions.getS_cnt() == 1) {
                            svgUtil.setIcon(R.raw.ic_emo_won, lost_Icon, null);
                            lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currAnyBid));
                        }else if(auctions.getS_cnt() == 0) {
                            lost_winning_bid_lbl.setVisibility(View.GONE);
                            svgUtil.setIcon(R.raw.ic_emo_won, lost_Icon, null);
                            lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currAnyBid));
                        }
                    }
                }break;
                // The winning figure and its label are hidden only when no current bid exists, and
                // the own-bid row is always hidden. Channel 50 relabels by getS_cnt the same way
                // as the cases above.
                case 14:{
                    svgUtil.setIcon(R.raw.ic_emo_lost, lost_Icon, null);
                    lost_Icon.setVisibility(View.GONE);
                    lost_fst_bid_status.setText(getResources().getText(R.string.won_winning_withdrew));
                    lost_fst_bid_status.setTextColor(ContextCompat.getColor(getContext(), R.color.ic_red_withdraw));
                    if(auctions.getWinAmt() != 0){
                        String amount = bidTemplate + " " + auctions.getWinAmt();
                        lost_winning_bid_value.setText(amount);
                    }
                    if(auctions.getCurrBid() == 0){
                        lost_winning_bid_value.setVisibility(View.GONE);
                        lost_winning_bid_lbl.setVisibility(View.GONE);
                    }
                    lost_your_bid_value.setVisibility(View.GONE);
                    lost_your_bid_lbl.setVisibility(View.GONE);

                    if(auctions.getCh_ty()== 15 || auctions.getCh_ty()== 25){
                        lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currLowestBid));
                    }else if(auctions.getCh_ty()== 10 || auctions.getCh_ty()== 20){
                        lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currHighestBid));
                    }else if(auctions.getCh_ty()== 50){
                        lost_winning_bid_value.setVisibility(View.GONE);
                        if(auctions.getS_cnt() > 1) {
                            svgUtil.setIcon(R.raw.ic_emo_lost, lost_Icon, null);
                            lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currNotUniqueBid));
                        }else if(auctions.getS_cnt() == 1) {
                            svgUtil.setIcon(R.raw.ic_emo_won, lost_Icon, null);
                            lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currAnyBid));
                        }else if(auctions.getS_cnt() == 0) {
                            lost_winning_bid_lbl.setVisibility(View.GONE);
                            svgUtil.setIcon(R.raw.ic_emo_won, lost_Icon, null);
                            lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currAnyBid));
                        }
                    }
                }break;
                case 20:{
                    lost_fst_bid_status.setText(getResources().getText(R.string.history_terminated_bid_text));
                    lost_your_bid_value.setVisibility(View.GONE);
                    lost_winning_bid_value.setVisibility(View.GONE);
                    lost_your_bid_lbl.setVisibility(View.GONE);
                    lost_winning_bid_lbl.setVisibility(View.GONE);
                }break;
                case 7:{
                    // Not responded: the helper hides every amount and sets the red first line.
                    updateAuctionNotResponded();
                }break;
            }
        }
    }

    /**
     * shows the confirmation dialog for the given button action
     */
    private void showDialogue(int btn) {
        // The dialog is shown before its views are filled. getCustomView is then read to style and
        // wire the popup_custom layout.
        final MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.popup_custom,false)
                .build();
        materialDialog.show();
        View view = materialDialog.getCustomView();
        // With no custom view nothing is wired, and the dialog stays open without working buttons.
        if (view != null) {
            TextView tvTitle = (TextView)view.findViewById(R.id.titleView);
            LinearLayout containLayout = (LinearLayout) materialDialog.getCustomView().findViewById(R.id.containTextLayout);
            TextView content = (TextView) materialDialog.getCustomView().findViewById(R.id.contentView);
            Button cancel = (Button) materialDialog.getCustomView().findViewById(R.id.cancelView);
            Button accept = (Button) materialDialog.getCustomView().findViewById(R.id.acceptView);
            tvTitle.setTypeface(FontUtil.getInstance().getFont(0x1));
            content.setTypeface(FontUtil.getInstance().getFont(0x2));
            cancel.setTypeface(FontUtil.getInstance().getFont(0x0));
            accept.setTypeface(FontUtil.getInstance().getFont(0x0));
            // Stays null for the reject and withdraw actions, which never parse it.
            String bidVal= null;
            tvTitle.setText(getResources().getText(R.string.auction_cnf_bid_title));
            // Final so the accept listener lambda can capture it.
            final String bidTemplate = (String)getResources().getText(R.string.Rs);
            if(btn == BID_BTN){

                bidVal = bidEditText.getText().toString();
                content.setText(bidTemplate + " " +bidVal);

                // Bid checks run against the typed value. Channel 15 refuses raising one's own
                // bid, 25 refuses going above the current bid, 10 refuses lowering one's own bid,
                // and 20 refuses going below the current bid. A refusal hides accept so only
                // cancel remains. None of these checks applies while the bid status is 14.
                if(auctions.getYourBid() !=0 && auctions.getCh_ty() == 15 && Integer.parseInt(bidVal)>auctions.getYourBid() && auctions.getBid_status() != 14){
                    tvTitle.setText(R.string.auc_warning);
                    content.setTextSize(0, getResources().getDimension(R.dimen.text_font_13));
                    content.setTextColor(ContextCompat.getColor(getContext(),R.color.ic_font_color));
                    content.setText(R.string.auc_higher_bid_msg_1);
                    content.setVisibility(View.VISIBLE);
                    accept.setVisibility(View.GONE);
                }else if(auctions.getCurrBid() !=0 && auctions.getCh_ty() == 25 && Integer.parseInt(bidVal) > auctions.getCurrBid() && auctions.getBid_status() != 14){
                    tvTitle.setText(R.string.auc_warning);
                    content.setTextSize(0, getResources().getDimension(R.dimen.text_font_13));
                    content.setTextColor(ContextCompat.getColor(getContext(),R.color.ic_font_color));
                    content.setText(R.string.auc_higher_bid_msg_2);
                    accept.setVisibility(View.GONE);

                }else if(auctions.getYourBid() !=0 && auctions.getCh_ty() == 10 && Integer.parseInt(bidVal)<auctions.getYourBid() && auctions.getBid_status() != 14){
                    tvTitle.setText(R.string.auc_warning);
                    content.setTextSize(0, getResources().getDimension(R.dimen.text_font_13));
                    content.setTextColor(ContextCompat.getColor(getContext(),R.color.ic_font_color));
                    content.setText(R.string.auc_lower_bid_msg_1);
                    accept.setVisibility(View.GONE);
                }else if(auctions.getCurrBid() != 0 && auctions.getCh_ty() == 20 && Integer.parseInt(bidVal) < auctions.getCurrBid() && auctions.getBid_status() != 14){
                    tvTitle.setText(R.string.auc_warning);
                    content.setTextSize(0, getResources().getDimension(R.dimen.text_font_13));
                    content.setTextColor(ContextCompat.getColor(getContext(),R.color.ic_font_color));
                    content.setText(R.string.auc_lower_bid_msg_2);
                    accept.setVisibility(View.GONE);
                }
            }else if(btn == CUR_BID_BTN){
                // Same first-character strip as the click handler, so the amount may carry
                // whitespace; the parsing in the accept listener copes with it.
                bidVal = currBidBtn.getText().toString();
                bidVal=bidVal.substring(1,bidVal.length());
                content.setText(bidTemplate + " " +bidVal);
            }else if(btn == REJECT_BTN){
                content.setTextSize(0, getResources().getDimension(R.dimen.text_font_15));
                content.setTextColor(ContextCompat.getColor(getContext(),R.color.ic_font_color));
                content.setText(R.string.reject_bid_warning);
                tvTitle.setText(R.string.reject_bid);
                accept.setText(R.string.yes);
                cancel.setText(R.string.no);
                containLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.ic_red_withdraw));
            }else {
                tvTitle.setText(R.string.withdraw_bid);
                accept.setText(R.string.yes);
                cancel.setText(R.string.no);
                content.setTextSize(0, getResources().getDimension(R.dimen.text_font_15));
                content.setTextColor(ContextCompat.getColor(getContext(),R.color.ic_font_color));
                content.setText(R.string.withdraw_bid_msg);
                content.setVisibility(View.VISIBLE);
                containLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.ic_red_withdraw));
            }

            // The lambda needs an effectively final copy, because bidVal is reassigned in the
            // branches above.
            final String finalBidVal = bidVal;
            accept.setOnClickListener(v -> {
                // Reject sends bid status 13 to the server and to the local store under the key
                // "sts". Then it hides the reject button and redraws the lost panel. The server
                // call uses getId, while the local update uses getAucId.
                if(btn == REJECT_BTN){
                    //reject
                    new AuctionHandler(getContext()).updateBidStatusToServer(13,auctions.getId());
                    new AuctionHandler(getContext()).updatedAuctionByLocalChange(13.0,auctions.getAucId(), "sts");
                    withdrawTrip.setVisibility(View.GONE);
                    updRejectBidStatus();

                }else if(btn==WITHDRAW_BTN){
                    //withdraw
                    Auctions auction = new AuctionHandler(getContext()).getAuction(auctions.getId());
                    if(auction.getAuc_status() == 8){
                        // auction closed
                        Toast.makeText(getContext(), "Auction closed!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    lost_Icon.setVisibility(View.GONE);
                    smileyIconToday.setVisibility(View.GONE);
                    new AuctionHandler(getContext()).updateBidStatusToServer(14,auctions.getId());
                    new AuctionHandler(getContext()).updatedAuctionByLocalChange(14.0,auctions.getAucId(), "sts");
                    // The local copy is set to 14 too, so later renders and the bid validation see
                    // the withdrawal without a reload.
                    auctions.setBid_status(14);
                    withdrawBidBtn.setVisibility(View.GONE);
                    yourBid.setVisibility(View.GONE);
                    yourBidLbl.setVisibility(View.GONE);
                    // Channel 50 falls back to showing the anchor price once the own bid is gone.
                    if(auctions.getCh_ty() == 50 && auctions.getApr() != 0){
                        String curr = bidTemplate + auctions.getApr();
                        currBid.setText(curr);
                        currBid.setVisibility(View.VISIBLE);
                        currBidLbl.setText(getResources().getText(R.string.auction_Anchor_price));
                    }
                }else {
                    //place bid
                    Auctions auction = new AuctionHandler(getContext()).getAuction(auctions.getId());
                    if(auction.getAuc_status() == 8){
                        // auction closed
                        Toast.makeText(getContext(), "Auction closed!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    new AuctionHandler(getContext()).sendBidAmountToServer(Double.parseDouble(finalBidVal),auctions.getId());
                    new AuctionHandler(getContext()).updatedAuctionByLocalChange(Double.parseDouble(finalBidVal),auctions.getAucId(),"amnt");
                    yourBid.setVisibility(View.VISIBLE);
                    yourBidLbl.setVisibility(View.VISIBLE);
                    auctions.setYourBid(Integer.parseInt(finalBidVal.trim()));
                    String curr = bidTemplate + " " + finalBidVal;
                    yourBid.setText(curr);
                    // With an existing current bid, channel 15 replaces it only by a lower bid and
                    // channel 10 only by a higher one. For example, current 500 and bid 480 on
                    // channel 15 shows 480. With no current bid, the new bid becomes the displayed
                    // figure, labelled by channel.
                    if(auctions.getCurrBid() !=0 ){
                        if(auctions.getCh_ty() == 15){
                            if(Integer.parseInt(finalBidVal.trim()) < auctions.getCurrBid()){
                                String cur = bidTemplate + " " + finalBidVal;
                                currBid.setText(cur);
                                currBid.setVisibility(View.VISIBLE);
                                currBidLbl.setVisibility(View.VISIBLE);
                            }
                        }else if(auctions.getCh_ty() == 10){
                            if((Integer.parseInt(finalBidVal.trim()) > auctions.getCurrBid())){
                                String cur = bidTemplate + " " + finalBidVal;
                                currBid.setText(cur);
                                currBid.setVisibility(View.VISIBLE);
                                currBidLbl.setVisibility(View.VISIBLE);
                            }
                        }
                    }else {
                        String cur = bidTemplate + " " + finalBidVal;
                        currBid.setText(cur);
                        currBid.setVisibility(View.VISIBLE);
                        currBidLbl.setVisibility(View.VISIBLE);
                        if(auctions.getCh_ty()== 15 || auctions.getCh_ty()== 25){
                            currBidLbl.setText(getResources().getString(R.string.auction_currLowestBid));
                        }else if(auctions.getCh_ty()== 10 || auctions.getCh_ty()== 20){
                            currBidLbl.setText(getResources().getString(R.string.auction_currHighestBid));
                        }else {
                            currBidLbl.setText(getResources().getString(R.string.auction_currAnyBid));
                        }
                    }
                    // Bidding after a withdrawal writes status 4 locally and in storage, which
                    // undoes the 14 so the own bid shows normally again.
                    if(auctions.getBid_status() == 14){
                        new AuctionHandler(getContext()).updatedAuctionByLocalChange(4.0,auctions.getAucId(),"sts");
                        auctions.setBid_status(4);
                    }
                }
                // Reached after every action except the early returns for a closed auction.
                materialDialog.dismiss();
            });
            cancel.setOnClickListener(v -> materialDialog.dismiss());
        }
    }


    private void initUICallBack(){

    }

    @Override
    public void onTimerTimingValueChanged(int currentValue) {

    }

    @Override
    public void onTimerSetValueChanged(int size) {

    }

    @Override
    public void onTimerSetValueChange(int currentValue) {

    }

    @Override
    public void onTimerStart(int currentValue) {

    }

    @Override
    public void onTimerPause(int currentValue) {

    }

    @Override
    public void onTimerStop() {

    }

    /**
     * Ignores updates for any other auction id, compared case-insensitively. On a match it reloads
     * the record, redraws it, tells the host again, and while the app is in the foreground clears
     * notifications for ids 109, 111 and 112 according to notifId, mute and the stored ids.
     */
    public void updateAuctionDetail(String aucId, int notifId, boolean mute) {
        // The tab number is kept from the old object and copied to the reloaded one, because
        // showAuctions branches on it.
        int currScr = auctions.getTabNo();
        if(aucId.equalsIgnoreCase(auctions.getAucId())){
            auctions = new AuctionHandler(getContext()).getAuction(auctions.getId());
            auctions.setTabNo(currScr);
            showAuctions();
            sendDataToActivity();
            if(!DisplayUtil.getInstance().isAppIsInBackground(getContext())){
                // notifId 111 acts only when mute is set. It clears 109 when this auction is the
                // one stored under newAucId, clears 111, and turns sound off. notifId 111 without
                // mute falls to the else branch and does nothing there.
                if(notifId == 111 && mute){
                    if(aucId.equalsIgnoreCase(FcmPreference.getInstance(getActivity()).getStringValue("newAucId"))){
                        FcmPreference.getInstance(getActivity()).saveStringValue("newAucId","");
                        new NotificationUtility().clearNotification(getActivity(),109);
                    }
                    new NotificationUtility().clearNotification(getActivity(),111);
                    new NotificationUtility().soundNotification(getActivity(),false);
                }else{
                    // notifId 112 clears 109 and 111 only for the auction ids stored in
                    // preferences, blanking each stored id it matches. It clears 112 and the sound
                    // only when mute is set.
                    if(notifId == 112){
                        if(aucId.equalsIgnoreCase(FcmPreference.getInstance(getActivity()).getStringValue("newAucId"))){
                            FcmPreference.getInstance(getActivity()).saveStringValue("newAucId","");
                            new NotificationUtility().clearNotification(getActivity(),109);
                        }
                        if(aucId.equalsIgnoreCase(FcmPreference.getInstance(getActivity()).getStringValue("aucId"))){
                            FcmPreference.getInstance(getActivity()).saveStringValue("aucId","");
                            new NotificationUtility().clearNotification(getActivity(),111);
                        }
                        if(mute){
                            new NotificationUtility().clearNotification(getActivity(),112);
                            new NotificationUtility().soundNotification(getActivity(),false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the offline banner when situation is false. A call before initUi has run dereferences
     * a null field, and the exception is caught and printed.
     */
    public void updateNetworkSts(boolean situation) {
        try{
            if(situation){
                offlineStatus.setVisibility(View.GONE);
            }else {
                offlineStatus.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Also called last by updateCloseStatus, so its wording overrides the close texts for bid
     * status 14. It hides the icon, the own-bid row and the second line, and hides the winning
     * amount when no current bid exists.
     */
    private void updateStatusWithdraw(){
        lost_Icon.setVisibility(View.GONE);

        String bidTemplate = (String)getActivity().getApplicationContext().getResources().getText(R.string.Rs);
        lost_fst_bid_status.setText(getResources().getText(R.string.won_winning_withdrew));
        if(auctions.getWinAmt() != 0){
            String cur = bidTemplate + " " + auctions.getWinAmt();
            lost_winning_bid_value.setText(cur);
        }
        if(auctions.getCurrBid() == 0){
            lost_winning_bid_value.setVisibility(View.GONE);
            lost_winning_bid_lbl.setVisibility(View.GONE);
        }
        lost_your_bid_value.setVisibility(View.GONE);
        lost_your_bid_lbl.setVisibility(View.GONE);
        lost_sec_bid_status.setVisibility(View.GONE);
        // Channel 50 never shows an amount. The label texts depend only on getS_cnt, and a count
        // of 1 and a count of 0 use the same text.
        if(auctions.getCh_ty() == 50){
            lost_winning_bid_value.setVisibility(View.GONE);
            if(auctions.getS_cnt() > 1){
                lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currNotUniqueBid));
            }else if(auctions.getS_cnt() == 1){
                lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currAnyBid));
            }else if(auctions.getS_cnt() == 0){
                lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currAnyBid));
            }
        }
    }

    /**
     * Forces the lost panel over the won panel and writes the rejected wording. When a winning
     * amount is set, its value and label are filled but hidden. Otherwise the current bid is shown
     * as the winning figure.
     */
    private void updRejectBidStatus(){

        auction_detail_lost_layout.setVisibility(View.VISIBLE);
        auction_detail_won_layout.setVisibility(View.GONE);
        lost_fst_bid_status.setText(getResources().getText(R.string.bid_rejected));
        lost_sec_bid_status.setText(getResources().getText(R.string.lost_msg_2));
        String bidTemplate = (String)getActivity().getApplicationContext().getResources().getText(R.string.Rs);
        SvgUtil svgUtil = new SvgUtil(getContext());
        if(auctions.getWinAmt() != 0){
            String winAmt = " " + bidTemplate + " " + auctions.getWinAmt();
            lost_winning_bid_value.setText(winAmt);
            lost_winning_bid_value.setVisibility(View.GONE);
            lost_winning_bid_lbl.setVisibility(View.GONE);
        }else {
            String winAmt = " " + bidTemplate + " " + auctions.getCurrBid();
            lost_winning_bid_value.setText(winAmt);
        }
        String yourBid = " " + bidTemplate + " " + auctions.getYourBid();
        lost_your_bid_value.setText(yourBid);

        if(auctions.getCh_ty() == 50){
            lost_winning_bid_value.setVisibility(View.GONE);
            if(auctions.getS_cnt() > 1) {
                svgUtil.setIcon(R.raw.ic_emo_lost, lost_Icon, null);
                lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currNotUniqueBid));
            }else if(auctions.getS_cnt() == 1) {
                svgUtil.setIcon(R.raw.ic_emo_lost, lost_Icon, null);
                lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currAnyBid));
            }else if(auctions.getS_cnt() == 0) {
                lost_winning_bid_lbl.setVisibility(View.GONE);
                svgUtil.setIcon(R.raw.ic_emo_lost, lost_Icon, null);
                lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currAnyBid));
            }
        }
    }

    /**
     * Hides every amount row and the second line before labelling them. The label texts only
     * matter if a later render shows those rows again.
     */
    private void updateAuctionNotResponded(){
        String bidTemplate = (String)getActivity().getApplicationContext().getResources().getText(R.string.Rs);
        SvgUtil svgUtil = new SvgUtil(getContext());
        if(auctions.getWinAmt() != 0){
            String cur = bidTemplate + " " + auctions.getWinAmt();
            lost_winning_bid_value.setText(cur);
        }
        lost_your_bid_value.setVisibility(View.GONE);
        lost_your_bid_lbl.setVisibility(View.GONE);
        lost_sec_bid_status.setVisibility(View.GONE);
        lost_winning_bid_value.setVisibility(View.GONE);
        lost_winning_bid_lbl.setVisibility(View.GONE);
        svgUtil.setIcon(R.raw.ic_emo_lost, lost_Icon, null);
        lost_fst_bid_status.setText(getResources().getText(R.string.history_not_responded_bid_text));
        lost_fst_bid_status.setTextColor(ContextCompat.getColor(getContext(), R.color.ic_red_withdraw));
        if(auctions.getCh_ty()== 15 || auctions.getCh_ty()== 25){
            lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currLowestBid));
        }else if(auctions.getCh_ty()== 10 || auctions.getCh_ty()== 20){
            lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currHighestBid));
        }else if(auctions.getCh_ty()== 50){
            lost_winning_bid_value.setVisibility(View.GONE);
            if(auctions.getS_cnt() > 1) {
                svgUtil.setIcon(R.raw.ic_emo_lost, lost_Icon, null);
                lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currNotUniqueBid));
            }else if(auctions.getS_cnt() == 1) {
                svgUtil.setIcon(R.raw.ic_emo_won, lost_Icon, null);
                lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currAnyBid));
            }else if(auctions.getS_cnt() == 0) {
                lost_winning_bid_lbl.setVisibility(View.GONE);
                svgUtil.setIcon(R.raw.ic_emo_won, lost_Icon, null);
                lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currAnyBid));
            }
        }
    }

    /**
     * Writes the close wording, then adjusts for two cases in order. No own bid rewrites the text
     * as not responded and hides all amounts. Bid status 14 then hands over to
     * updateStatusWithdraw, whose texts win because it runs last.
     */
    private void updateCloseStatus(){
        lost_Icon.setVisibility(View.GONE);
        SvgUtil svgUtil = new SvgUtil(getContext());
        svgUtil.setIcon(R.raw.ic_emo_won, lost_Icon, null);
        if(auctions.getCh_ty()== 15 || auctions.getCh_ty()== 25){
            lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currLowestBid));
        }else if(auctions.getCh_ty()== 10 || auctions.getCh_ty()== 20){
            lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currHighestBid));
        }else if(auctions.getCh_ty()== 50){
            lost_winning_bid_value.setVisibility(View.GONE);
            if(auctions.getS_cnt() > 1) {
                svgUtil.setIcon(R.raw.ic_emo_lost, lost_Icon, null);
                lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currNotUniqueBid));
            }else if(auctions.getS_cnt() == 1) {
                svgUtil.setIcon(R.raw.ic_emo_won, lost_Icon, null);
                lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currAnyBid));
            }else if(auctions.getS_cnt() == 0) {
                lost_winning_bid_lbl.setVisibility(View.GONE);
                // A channel 50 close with a count of 0 also hides the own-bid row, so only the
                // status lines remain.
                lost_your_bid_value.setVisibility(View.GONE);
                lost_your_bid_lbl.setVisibility(View.GONE);
                svgUtil.setIcon(R.raw.ic_emo_won, lost_Icon, null);
                lost_winning_bid_lbl.setText(getResources().getText(R.string.auction_currAnyBid));
            }
        }
        lost_fst_bid_status.setText(getResources().getText(R.string.close_msg_1));
        lost_sec_bid_status.setText(getResources().getText(R.string.close_msg_2));
        if(auctions.getYourBid() == 0 ){
            lost_fst_bid_status.setText(getResources().getText(R.string.history_not_responded_bid_text));
            lost_sec_bid_status.setText(getResources().getText(R.string.close_msg_2));
            lost_winning_bid_lbl.setVisibility(View.GONE);
            lost_winning_bid_value.setVisibility(View.GONE);
            lost_your_bid_value.setVisibility(View.GONE);
            lost_your_bid_lbl.setVisibility(View.GONE);
            lost_sec_bid_status.setVisibility(View.GONE);
        }
        if(auctions.getBid_status() == 14){
            updateStatusWithdraw();
        }
    }
/**
 * Sets won_bid_layout to full width and two thirds of the display height; a 1920 pixel high
 * display gives 1280. Failures, for example with no activity attached, are logged and leave the
 * layout unchanged.
 */
private void adjustWonBidHeight(){
    try{
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Activity activity=getActivity();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (height*2)/3);
        won_bid_layout.setLayoutParams(layoutParams);
    }catch (Exception e){
        Logger.getInstance().error(TAG,e);
    }
}

/**
 * With false, the bid field takes half the screen width and the bid button wraps its content. With
 * true, the widths are derived from two thirds of the screen width with fixed pixel offsets, wider
 * when the current bid exceeds 999. Any failure is logged.
 */
private void adjustBidBtnWidth(boolean currBidVisibilty){
try{
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    int width = displayMetrics.widthPixels;
    if(!currBidVisibilty){
        ViewGroup.LayoutParams layoutParams = bidEditText.getLayoutParams();
        layoutParams.width = width/2;
        bidEditText.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams layoutParams1 = bidBtn.getLayoutParams();
        layoutParams1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        bidBtn.setLayoutParams(layoutParams1);
    }else {
        ViewGroup.LayoutParams layoutParams = bidEditText.getLayoutParams();
        ViewGroup.LayoutParams layoutParams1 = bidBtn.getLayoutParams();
        ViewGroup.LayoutParams layoutParams2 = currBidBtn.getLayoutParams();
        // On a 1080 pixel wide display, two thirds is 720. A current bid above 999 gives field
        // 860, bid button 610 and suggestion 670. Otherwise the widths are 810, 675 and 675.
        if(auctions.getCurrBid() > 999){
            layoutParams.width = width*2/3 + 140;
            layoutParams1.width = width*2/3 - 110;
            layoutParams2.width = width*2/3 - 50;
        }else {
            layoutParams.width = width*2/3 + 90;
            layoutParams1.width = width*2/3 - 45;
            layoutParams2.width = width*2/3 - 45;
        }

        bidEditText.setLayoutParams(layoutParams);
        bidBtn.setLayoutParams(layoutParams1);
        currBidBtn.setLayoutParams(layoutParams2);
    }

}catch (Exception e){
    Logger.getInstance().error(TAG,e);
}
}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is kept so onResume can hide the items again later. Hiding happens right away
        // as well, because this callback may run after onResume.
        this.menu = menu;
        setMenu();
    }

    /**
     * Hides the scanner, refresh and more items on this screen. It does nothing while the menu has
     * not been created yet.
     */
    private void setMenu(){
        if(menu != null){
            MenuItem menuScanner = menu.findItem(R.id.ic_scanner);
            menuScanner.setVisible(false);

            MenuItem menuRefresh = menu.findItem(R.id.refresh);
            menuRefresh.setVisible(false);

            MenuItem more = menu.findItem(R.id.ic_more);
            more.setVisible(false);
        }
    }

}
