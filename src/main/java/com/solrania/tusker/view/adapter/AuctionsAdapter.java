/*
 * Binds a list of Auctions records into RecyclerView rows inflated from item_auction, using a
 * single view type. The constructor fixes the list, a Context for colours and strings, a screen
 * number and a click listener. The screen number steers both the holder's initial visibility and
 * which status branch onBindViewHolder runs. Binding fills the route, dates, weight, items and
 * distance, then picks the timer state from the validity and begin times and sets the current,
 * anchor and own bid amounts. On screens 10, 11 and 12 it also writes a status message, colours
 * and an emoticon from the bid and auction status codes, while displayActiveUi and
 * displayInactiveUi recolour the shared route views and each holder keeps its own Counter between
 * bindings.
 */
package com.solrania.tusker.view.adapter;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solrania.tusker.R;
import com.solrania.tusker.model.view.Auctions;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.SvgUtil;
import com.solrania.tusker.view.MyAdapterListener;
import com.solrania.tusker.view.custom.Counter;

import java.util.ArrayList;
import java.util.Date;

/**
 * Every row uses the same VHItem class, and RecyclerView hands a holder that showed one auction to
 * the next one, so any view a binding branch does not touch keeps the text, colour, size or
 * visibility the earlier row gave it.
 */
public class AuctionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Tag passed to Logger with every exception this adapter catches.
     */
    private static final String TAG = "AuctionsAdapter";
    /**
     * The only view type: getItemViewType returns it for every position, and onCreateViewHolder
     * inflates a row only for this value.
     */
    private static final int TYPE_ITEM = 1;
    /**
     * Raw list whose elements onBindViewHolder casts to Auctions; an element of another type
     * throws ClassCastException there, which that method's catch logs.
     */
    private ArrayList auctionsList = new ArrayList();
    private Context context;
    /**
     * Screen number from the caller; 10, 11 and 12 select branches in both the holder constructor
     * and onBindViewHolder, and any other value skips the status section of binding entirely.
     */
    private int scrNo;
    /**
     * Receives clicks from the accept and withdraw buttons of every holder; when it is null,
     * clicks do nothing.
     */
    private MyAdapterListener onClickListener;
    static int position;

    /**
     * Keeps the caller's list object itself, not a copy, so the caller's later edits appear on the
     * next rebind; a null list becomes an empty one so getItemCount returns 0 instead of throwing.
     */
    public AuctionsAdapter(ArrayList list, Context context, int sc, MyAdapterListener listener) {
        if (list != null) {
            auctionsList = list;
        } else {
            auctionsList = new ArrayList<>();
        }
        // Used by onBindViewHolder, the colour helpers and the holder constructor for strings,
        // colours and SvgUtil icons.
        this.context = context;
        scrNo = sc;
        onClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // No position-dependent layouts exist, so the position argument is ignored.
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other view type, or an inflation failure, falls through to return null after the
        // failure is logged.
        if (viewType == TYPE_ITEM) {
            try {
                // attachToRoot is false because RecyclerView adds the row to the parent itself;
                // passing the parent still lets the row's layout params resolve against it.
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_auction, parent, false);
                return new VHItem(v);
            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position1) {
        try {
            // position1 must lie in 0 to size-1 of the list; the holder cast below succeeds only
            // for VHItem, the one type onCreateViewHolder returns.
            final Auctions auction = (Auctions) getItem(position1);
            final VHItem vhItem = (VHItem) holder;
            // The source string must hold area and city separated by a comma. "north,metro" gives
            // area "north" and city "metro", and any further parts are ignored. Text without a
            // comma makes source[1] throw ArrayIndexOutOfBoundsException, which the outer catch
            // logs.
            String[] source = auction.getSrc().split(",");
            String sourceArea = source[0];
            String sourceCity = source[1];
            // Area and city are shown separately, each passed through the same first-letter case
            // helper.
            vhItem.src.setText(CommonUtil.getInstance().toFirstLtrUprCase(sourceArea));
            vhItem.city.setText(CommonUtil.getInstance().toFirstLtrUprCase(sourceCity));
            // Both times share one pattern: day, short month name and a 12-hour clock with an
            // AM/PM marker. Pickup uses getStart and drop uses getEnd.
            String pckUpDate = DateTimeUtil.getDate(auction.getStart(), "dd-MMM hh:mm a");
            String dropDate = DateTimeUtil.getDate(auction.getEnd(), "dd-MMM hh:mm a");
            // The two time labels are fixed literals, set on every binding alongside their
            // formatted values.
            vhItem.pckUpTime.setText("Pickup at : ");
            vhItem.tvPckUpDateTime.setText(pckUpDate);
            // Destination uses the same area,city split as the source and fails the same way when
            // there is no comma.
            String[] destination = auction.getDst().split(",");
            String destinationArea = destination[0];
            String destinationCity = destination[1];
            vhItem.dest.setText(CommonUtil.getInstance().toFirstLtrUprCase(destinationArea));
            vhItem.tvdestCity.setText(CommonUtil.getInstance().toFirstLtrUprCase(destinationCity));
            vhItem.dropTime.setText("Drop at : ");
            vhItem.tvDropDateTime.setText(dropDate);
            // Distance shows as its plain string value, with a fixed unit label in the separate
            // distanceUnit view.
            vhItem.distance.setText(String.valueOf(auction.getDistance()));
            vhItem.distanceUnit.setText("Kms");
            vhItem.aucName.setText(CommonUtil.getInstance().toFirstLtrUprCase(auction.getCptn()));
            // Made visible on every binding because several screen 10 and 12 status branches hide
            // it for an earlier row.
            vhItem.bidAmountTextView.setVisibility(View.VISIBLE);
            // Currency prefix read once and joined with a space to every amount on the row, so an
            // amount of 250 shows as rupeeText followed by " 250".
            final String rupeeText = (String) vhItem.currBid.getContext().getResources().getText(R.string.Rs);
            // Unit choice compares the weight's text with "1": a value whose string form is
            // exactly 1 reads "1 Kg", and any other text gets "Kgs".
            if (String.valueOf(auction.getWeight()).equalsIgnoreCase("1")) {
                String weight = String.valueOf(auction.getWeight()).concat(" Kg");
                vhItem.weight.setText(weight);
            } else {
                String weight = String.valueOf(auction.getWeight()).concat(" Kgs");
                vhItem.weight.setText(weight);
            }
            // Same singular rule for the item count: 1 gives "1 Item", 3 gives "3 Items", and 0
            // gives "0 Items".
            if (auction.getItem() == 1) {
                String item = String.valueOf(auction.getItem()).concat(" Item");
                vhItem.itemText.setText(item);
            } else {
                String item = String.valueOf(auction.getItem()).concat(" Items");
                vhItem.itemText.setText(item);
            }
            // Timer is shown only for auctions in status 2 or 4, or bids in status 1
            if (auction.getAuc_status() == 4 || auction.getAuc_status() == 2 || auction.getBid_status() == 1) {
                // vld is a millisecond time compared with the current clock. The expired test
                // comes first, so a row whose validity has passed shows 00:00 even when its begin
                // time still lies ahead.
                final long vld = auction.getVld();
                if ((vld - (new Date()).getTime()) < 0) {
                    vhItem.timerTextOver.setVisibility(View.VISIBLE);
                    vhItem.timerText.setVisibility(View.GONE);
                    vhItem.timerTextOver.setText("00:00");
                    // On screen 10 an expired row hides the timer block; the bid status block
                    // keeps whatever visibility the holder already had.
                    if (scrNo == 10) {
                        vhItem.auction_timer_bid_View.setVisibility(View.GONE);
                    }
                } else if (auction.getBgn() > (new Date()).getTime()) {
                    // Not yet begun: the row is coloured active, and the timer shows the begin
                    // time as a fixed formatted date with no counter started.
                    displayActiveUi(vhItem);
                    if (scrNo == 10) {
                        vhItem.auction_timer_bid_View.setVisibility(View.VISIBLE);
                        vhItem.auction_bid_status_View.setVisibility(View.GONE);
                    }
                    vhItem.timerText.setVisibility(View.VISIBLE);
                    vhItem.timerTextOver.setVisibility(View.GONE);
                    // The timer view is tagged with the auction id on both live paths, so the tag
                    // follows whichever auction the holder now shows.
                    vhItem.timerText.setTag(auction.getId());
                    // Cancels a counter that an earlier binding of this holder left running before
                    // the timer text is replaced with the start date.
                    if (vhItem.counter != null) {
                        vhItem.counter.cancel();
                    }
                    vhItem.timerLbl.setText(R.string.auction_timeToStart);
                    String msg = DateTimeUtil.getDate(auction.getBgn(), "dd-MMM hh:mm a");
                    vhItem.timerText.setText(msg);
                } else {
                    // Running auction: coloured active, with the time-left label and a live
                    // counter.
                    displayActiveUi(vhItem);
                    if (scrNo == 10) {
                        vhItem.auction_timer_bid_View.setVisibility(View.VISIBLE);
                        vhItem.auction_bid_status_View.setVisibility(View.GONE);
                    }
                    vhItem.timerText.setVisibility(View.VISIBLE);
                    vhItem.timerTextOver.setVisibility(View.GONE);
                    vhItem.timerText.setTag(auction.getId());

                    // Cancels the previous counter on this holder before creating a new one that
                    // writes to the same timerText.
                    if (vhItem.counter != null) {
                        vhItem.counter.cancel();
                    }
                    vhItem.timerLbl.setText(R.string.auction_timeLeft);
                    // The counter receives the remaining milliseconds and a 1000 ms step; with vld
                    // 90,000 ms after now, it starts from 90,000. It is stored on the holder so a
                    // later binding can cancel it.
                    vhItem.counter = new Counter(vld - (new Date()).getTime(), 1000, vhItem.timerText);
                    vhItem.counter.start();
                }
            } else {
                // Rows outside the timer statuses show 00:00 and are greyed; on screen 10 the
                // timer block is swapped for the bid status block.
                vhItem.timerTextOver.setVisibility(View.VISIBLE);
                vhItem.timerText.setVisibility(View.GONE);
                vhItem.timerTextOver.setText("00:00");
                if (scrNo == 10) {
                    vhItem.auction_timer_bid_View.setVisibility(View.GONE);
                    vhItem.auction_bid_status_View.setVisibility(View.VISIBLE);
                }
                displayInactiveUi(vhItem);
            }
            // Runs only for a non-zero current bid. ch_ty chooses the label: 25 or 15 gives the
            // lowest-bid label, 20 or 10 the highest-bid label, and 50 follows its own rules
            // below. Any other value sets the amount text but leaves the label and visibility from
            // the earlier row.
            if (auction.getCurrBid() != 0) {
                vhItem.currBid.setText(rupeeText + " " + auction.getCurrBid());
                if (auction.getCh_ty() == 25 ||
                        auction.getCh_ty() == 15) {
                    vhItem.currBidLbl.setText(context.getResources().getText(R.string.auction_currLowestBid));
                    vhItem.currBid.setVisibility(View.VISIBLE);
                } else if (auction.getCh_ty() == 20 ||
                        auction.getCh_ty() == 10) {
                    vhItem.currBidLbl.setText(context.getResources().getText(R.string.auction_currHighestBid));
                    vhItem.currBid.setVisibility(View.VISIBLE);
                } else if (auction.getCh_ty() == 50) {
                    // For ch_ty 50 the current bid is compared with 1 rather than shown. A value
                    // of 1 hides the amount with the any-bid label, and a value above 1 hides it
                    // with the not-unique label. When bid_status is 14, the anchor price apr is
                    // shown in its place.
                    if (auction.getBid_status() != 14) {
                        if (auction.getCurrBid() == 1) {
                            vhItem.currBid.setVisibility(View.GONE);
                            vhItem.currBidLbl.setText(context.getResources().getText(R.string.auction_currAnyBid));
                        } else if (auction.getCurrBid() > 1) {
                            vhItem.currBid.setVisibility(View.GONE);
                            vhItem.currBidLbl.setText(context.getResources().getText(R.string.auction_currNotUniqueBid));
                        } else if (auction.getCurrBid() == 0) {
                            vhItem.currBid.setText(rupeeText + " " + auction.getApr());
                            vhItem.currBidLbl.setText(context.getResources().getText(R.string.auction_Anchor_price));
                        }
                    } else {
                        vhItem.currBid.setText(rupeeText + " " + auction.getApr());
                        vhItem.currBidLbl.setText(context.getResources().getText(R.string.auction_Anchor_price));
                    }
                }
            }
            // Own bid shows only when it is non-zero and bid_status is not 14: a bid of 400 with
            // status 10 shows rupeeText " 400", and the same bid with status 14 hides the line.
            if (auction.getYourBid() != 0 && auction.getBid_status() != 14) {
                vhItem.yourBidLayout.setVisibility(View.VISIBLE);
                vhItem.yourBid.setText(rupeeText + " " + auction.getYourBid());
            } else {
                vhItem.yourBidLayout.setVisibility(View.GONE);
            }
            // Runs after the current-bid section, so a zero current bid with a non-zero apr shows
            // apr under the anchor label. With both zero, the amount and label keep whatever the
            // holder had.
            if (auction.getCurrBid() == 0) {
                if (auction.getApr() != 0) {
                    vhItem.currBid.setText(rupeeText + " " + auction.getApr());
                    vhItem.currBid.setVisibility(View.VISIBLE);
                    vhItem.currBidLbl.setText(context.getResources().getText(R.string.auction_Anchor_price));
                }
            }
            // Screen 11 recolours the row as active even when the timer step greyed it, and hides
            // the confirm layout. Only bid_status 10 and 13 write a status; any other value leaves
            // the status views as the earlier row set them.
            if (scrNo == 11) {
                displayActiveUi(vhItem);
                vhItem.relativeLayoutStatusCnf.setVisibility(View.GONE);
                CharSequence status = "";
                switch (auction.getBid_status()) {
                    case 10:
                        // A new SvgUtil is built per case to draw the won icon into the emotion
                        // view.
                        SvgUtil svgUtil = new SvgUtil(vhItem.emotion.getContext());
                        svgUtil.setIcon(R.raw.ic_emo_won, vhItem.emotion, null);
                        status = vhItem.bidStsRow2TextView.getResources().getText(R.string.won_winning_accepted);
                        vhItem.bidStsRow2TextView.setText(status);
                        // Won rows colour the second message blue and the amount green.
                        vhItem.bidStsRow2TextView.setTextColor(ContextCompat.getColor(context, R.color.ic_blue_truck));
                        vhItem.bidAmountTextView.setTextColor(ContextCompat.getColor(context, R.color.ic_green_text_87));

                        status = vhItem.bidStsRow1TextView.getResources().getText(R.string.won_winning_bid_text);
                        vhItem.bidStsRow1TextView.setText(status);
                        // A non-zero winAmt replaces the own bid as the shown amount: winAmt 450
                        // with yourBid 500 shows rupeeText " 450".
                        if (auction.getWinAmt() != 0) {
                            status = String.valueOf(auction.getWinAmt());
                            status = rupeeText + " " + status;
                            vhItem.bidAmountTextView.setText(status);
                        } else {
                            vhItem.bidAmountTextView.setText(rupeeText + " " + auction.getYourBid());
                        }
                        break;
                    case 13:
                        // Rejected: lost icon, with the rejected text and the amount in red.
                        svgUtil = new SvgUtil(vhItem.emotion.getContext());
                        svgUtil.setIcon(R.raw.ic_emo_lost, vhItem.emotion, null);
                        status = vhItem.bidStsRow2TextView.getResources().getText(R.string.bid_rejected);
                        vhItem.bidStsRow2TextView.setText(status);
                        vhItem.bidStsRow2TextView.setTextColor(ContextCompat.getColor(context, R.color.ic_red_withdraw));
                        vhItem.bidAmountTextView.setTextColor(ContextCompat.getColor(context, R.color.ic_red_withdraw));

                        status = vhItem.bidStsRow1TextView.getResources().getText(R.string.won_winning_bid_text);
                        vhItem.bidStsRow1TextView.setText(status);
                        // Both branches show the user's own bid, so winAmt does not change the
                        // amount in this case.
                        if (auction.getWinAmt() != 0) {
                            status = String.valueOf(auction.getYourBid());
                            status = rupeeText + " " + status;
                            vhItem.bidAmountTextView.setText(status);
                        } else {
                            vhItem.bidAmountTextView.setText(rupeeText + " " + auction.getYourBid());
                        }

                        // For ch_ty 50 the second row is replaced by an s_cnt label: above 1 gives
                        // not-unique, exactly 1 gives any-bid, and 0 clears it; a negative s_cnt
                        // keeps the rejected text.
                        if (auction.getCh_ty() == 50) {
                            if (auction.getS_cnt() > 1) {
                                vhItem.bidStsRow2TextView.setText(vhItem.bidStsRow2TextView.getResources().getText(R.string.auction_currNotUniqueBid));
                                vhItem.bidStsRow2TextView.setTextColor(ContextCompat.getColor(vhItem.bidStsRow2TextView.getContext(), R.color.black_87));
                            } else if (auction.getS_cnt() == 1) {
                                vhItem.bidStsRow2TextView.setText(vhItem.bidStsRow2TextView.getResources().getText(R.string.auction_currAnyBid));
                                vhItem.bidStsRow2TextView.setTextColor(ContextCompat.getColor(context, R.color.black_87));
                            } else if (auction.getS_cnt() == 0) {
                                vhItem.bidStsRow2TextView.setText("");
                            }
                        }

                        break;
                }
            } else if (scrNo == 12 || scrNo == 10) {
                // Screens 12 and 10 share one switch. The amount starts as the user's own bid, and
                // individual cases replace, recolour or hide it.
                vhItem.relativeLayoutStatusCnf.setVisibility(View.GONE);
                vhItem.bidAmountTextView.setText(rupeeText + " " + auction.getYourBid());
                CharSequence status;
                // Only screen 12 recolours the row as active and shows the estimated date from
                // getStart, formatted with DateTimeUtil's single-argument getDate; screen 10 keeps
                // the timer step's colours and hides the date.
                if (scrNo == 12) {
                    displayActiveUi(vhItem);
                    vhItem.estDate.setText(DateTimeUtil.getDate(Long.valueOf(auction.getStart())));
                    vhItem.estDate.setVisibility(View.VISIBLE);
                } else {
                    vhItem.estDate.setVisibility(View.GONE);
                }
                switch (auction.getBid_status()) {
                    case 10:
                        SvgUtil svgUtil = new SvgUtil(vhItem.emotion.getContext());
                        svgUtil.setIcon(R.raw.ic_emo_won, vhItem.emotion, null);
                        // Screens 10 and 12 differ here only in the two message strings; the icon,
                        // colours and amount rule are shared.
                        if (scrNo == 10) {
                            status = vhItem.bidStsRow1TextView.getResources().getText(R.string.won_winning_bid_text);
                            vhItem.bidStsRow1TextView.setText(status);
                            status = vhItem.bidStsRow2TextView.getResources().getText(R.string.won_winning_accepted);
                            vhItem.bidStsRow2TextView.setText(status);
                        } else {
                            status = vhItem.bidStsRow1TextView.getResources().getText(R.string.history_bid_text);
                            vhItem.bidStsRow1TextView.setText(status);
                            status = vhItem.bidStsRow2TextView.getResources().getText(R.string.won_comp_task);
                            vhItem.bidStsRow2TextView.setText(status);
                        }
                        // A non-zero winAmt replaces the own-bid amount set before the switch;
                        // zero keeps the own bid.
                        if (auction.getWinAmt() != 0) {
                            status = String.valueOf(auction.getWinAmt());
                            status = rupeeText + " " + status;
                            vhItem.bidAmountTextView.setText(status);
                        }
                        // Won rows use green for the amount and blue for the second message, and
                        // show the emoticon.
                        vhItem.bidAmountTextView.setTextColor(ContextCompat.getColor(context, R.color.ic_green_text));
                        vhItem.bidStsRow2TextView.setTextColor(ContextCompat.getColor(context, R.color.ic_blue));
                        vhItem.emotion.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        svgUtil = new SvgUtil(vhItem.emotion.getContext());
                        svgUtil.setIcon(R.raw.ic_emo_lost, vhItem.emotion, null);
                        // The lost-bid text built here is overwritten with an empty string further
                        // down, so the row ends with the not-responded message in row one and no
                        // amount or emoticon.
                        status = vhItem.bidStsRow2TextView.getResources().getText(R.string.lost_wining_bid);
                        if (auction.getWinAmt() != 0) {
                            status = status + " " + rupeeText + " " + auction.getWinAmt();
                            vhItem.bidStsRow2TextView.setText((status));
                        } else {
                            status = status + " " + rupeeText + " " + auction.getCurrBid();
                            vhItem.bidStsRow2TextView.setText(status);
                        }
                        vhItem.bidStsRow2TextView.setTextColor(ContextCompat.getColor(context, R.color.ic_red_withdraw));
                        vhItem.bidAmountTextView.setTextColor(ContextCompat.getColor(context, R.color.ic_red_withdraw));

                        status = vhItem.bidStsRow1TextView.getResources().getText(R.string.history_not_responded_bid_text);
                        vhItem.bidStsRow1TextView.setText(status);
                        vhItem.bidStsRow2TextView.setText("");
                        vhItem.bidAmountTextView.setVisibility(View.GONE);
                        vhItem.emotion.setVisibility(View.GONE);
                        break;
                    case 11:
                        svgUtil = new SvgUtil(vhItem.emotion.getContext());
                        svgUtil.setIcon(R.raw.ic_emo_lost, vhItem.emotion, null);
                        // Row two reads the lost-bid text followed by winAmt when it is non-zero,
                        // otherwise by the current bid; for example, winAmt 0 and currBid 380
                        // gives the label, rupeeText and 380.
                        status = vhItem.bidStsRow2TextView.getResources().getText(R.string.lost_wining_bid);
                        if (auction.getWinAmt() != 0) {
                            status = status + " " + rupeeText + " " + auction.getWinAmt();
                        } else {
                            status = status + " " + rupeeText + " " + auction.getCurrBid();
                        }
                        vhItem.bidStsRow2TextView.setText(status);
                        vhItem.bidStsRow2TextView.setTextColor(ContextCompat.getColor(context, R.color.ic_blue));
                        vhItem.bidAmountTextView.setTextColor(ContextCompat.getColor(context, R.color.ic_red_withdraw));

                        // Screen 10 uses the today variant of the first lost message, and screen
                        // 12 the general one.
                        if (scrNo == 10) {
                            status = vhItem.bidStsRow1TextView.getResources().getText(R.string.lost_list_msg_1_today);
                        } else {
                            status = vhItem.bidStsRow1TextView.getResources().getText(R.string.lost_list_msg_1);
                        }
                        vhItem.bidStsRow1TextView.setText(status);
                        // For ch_ty 50 the s_cnt label replaces the amount text in row two, in
                        // black, following the same thresholds as the other cases.
                        if (auction.getCh_ty() == 50) {
                            if (auction.getS_cnt() > 1) {
                                vhItem.bidStsRow2TextView.setText(vhItem.bidStsRow2TextView.getResources().getText(R.string.auction_currNotUniqueBid));
                                vhItem.bidStsRow2TextView.setTextColor(ContextCompat.getColor(context, R.color.black_87));
                            } else if (auction.getS_cnt() == 1) {
                                vhItem.bidStsRow2TextView.setText(vhItem.bidStsRow2TextView.getResources().getText(R.string.auction_currAnyBid));
                                vhItem.bidStsRow2TextView.setTextColor(ContextCompat.getColor(context, R.color.black_87));
                            } else if (auction.getS_cnt() == 0) {
                                vhItem.bidStsRow2TextView.setText("");
                            }
                        }
                        vhItem.emotion.setVisibility(View.VISIBLE);
                        break;
                    case 13:
                        svgUtil = new SvgUtil(vhItem.emotion.getContext());
                        svgUtil.setIcon(R.raw.ic_emo_lost, vhItem.emotion, null);
                        // Same rejected layout as on screen 11; the own bid is shown whatever
                        // winAmt holds.
                        status = vhItem.bidStsRow2TextView.getResources().getText(R.string.bid_rejected);
                        vhItem.bidStsRow2TextView.setText(status);
                        vhItem.bidStsRow2TextView.setTextColor(ContextCompat.getColor(context, R.color.ic_red_withdraw));
                        vhItem.bidAmountTextView.setTextColor(ContextCompat.getColor(context, R.color.ic_red_withdraw));

                        status = vhItem.bidStsRow1TextView.getResources().getText(R.string.won_winning_bid_text);
                        vhItem.bidStsRow1TextView.setText(status);
                        if (auction.getWinAmt() != 0) {
                            status = String.valueOf(auction.getYourBid());
                            status = rupeeText + " " + status;
                            vhItem.bidAmountTextView.setText(status);
                        } else {
                            vhItem.bidAmountTextView.setText(rupeeText + " " + auction.getYourBid());
                        }

                        if (auction.getCh_ty() == 50) {
                            if (auction.getS_cnt() > 1) {
                                vhItem.bidStsRow2TextView.setText(vhItem.bidStsRow2TextView.getResources().getText(R.string.auction_currNotUniqueBid));
                                vhItem.bidStsRow2TextView.setTextColor(ContextCompat.getColor(context, R.color.black_87));
                            } else if (auction.getS_cnt() == 1) {
                                vhItem.bidStsRow2TextView.setText(vhItem.bidStsRow2TextView.getResources().getText(R.string.auction_currAnyBid));
                                vhItem.bidStsRow2TextView.setTextColor(ContextCompat.getColor(context, R.color.black_87));
                            } else if (auction.getS_cnt() == 0) {
                                vhItem.bidStsRow2TextView.setText("");
                            }
                        }
                        break;
                    case 14:
                        svgUtil = new SvgUtil(vhItem.emotion.getContext());
                        svgUtil.setIcon(R.raw.ic_emo_lost, vhItem.emotion, null);
                        // Row two gets the lost-bid text with winAmt when it is set, and a single
                        // space when the current bid is zero. Otherwise ch_ty 15 or 25 picks the
                        // lowest-bid label and any other value the highest-bid label, followed by
                        // the current bid.
                        status = vhItem.bidStsRow2TextView.getResources().getText(R.string.lost_wining_bid);
                        if (auction.getWinAmt() != 0) {
                            status = status + " " + rupeeText + " " + auction.getWinAmt();
                            vhItem.bidStsRow2TextView.setText((status));
                        } else if (auction.getCurrBid() == 0) {
                            vhItem.bidStsRow2TextView.setText(" ");
                        } else {
                            if (auction.getCh_ty() == 15 ||
                                    auction.getCh_ty() == 25) {
                                status = vhItem.bidStsRow2TextView.getResources().getText(R.string.auction_currLowestBid);
                            } else {
                                status = vhItem.bidStsRow2TextView.getResources().getText(R.string.auction_currHighestBid);
                            }
                            status = status + " " + rupeeText + " " + auction.getCurrBid();
                            vhItem.bidStsRow2TextView.setText(status);
                        }
                        vhItem.bidStsRow2TextView.setTextColor(ContextCompat.getColor(context, R.color.ic_red_withdraw));
                        vhItem.bidAmountTextView.setTextColor(ContextCompat.getColor(context, R.color.ic_red_withdraw));
                        // Default first-row message for this status; ch_ty 50 replaces it just
                        // below.
                        status = vhItem.bidStsRow1TextView.getResources().getText(R.string.won_msg_3);
                        vhItem.bidStsRow1TextView.setText(status);
                        // For ch_ty 50 the amount is hidden, row one gets its own message, and row
                        // two is swapped for the s_cnt label.
                        if (auction.getCh_ty() == 50) {
                            vhItem.bidAmountTextView.setTextColor(ContextCompat.getColor(context, R.color.ic_red_withdraw));
                            status = vhItem.bidStsRow1TextView.getResources().getText(R.string.won_msg_5);
                            vhItem.bidStsRow1TextView.setText(status);
                            vhItem.bidAmountTextView.setVisibility(View.GONE);
                            if (auction.getS_cnt() > 1) {
                                vhItem.bidStsRow2TextView.setText(vhItem.bidStsRow2TextView.getResources().getText(R.string.auction_currNotUniqueBid));
                                vhItem.bidStsRow2TextView.setTextColor(ContextCompat.getColor(context, R.color.black_87));
                            } else if (auction.getS_cnt() == 1) {
                                vhItem.bidStsRow2TextView.setText(vhItem.bidStsRow2TextView.getResources().getText(R.string.auction_currAnyBid));
                                vhItem.bidStsRow2TextView.setTextColor(ContextCompat.getColor(context, R.color.black_87));
                            } else if (auction.getS_cnt() == 0) {
                                vhItem.bidStsRow2TextView.setText("");
                            }
                        }
                        vhItem.emotion.setVisibility(View.GONE);
                        // Shrink the amount text for large bids so it fits the row
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                            // Above KITKAT the cut-off is 999: yourBid 1500 uses 12sp and 800 uses
                            // 13sp. On KITKAT and older the cut-off is 99 with 11sp, so 150 uses
                            // 11sp. KITKAT itself takes the older path because the test is
                            // strictly greater.
                            if (auction.getYourBid() > 999) {
                                vhItem.bidAmountTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                                vhItem.bidStsRow1TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                            } else {
                                vhItem.bidAmountTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
                                vhItem.bidStsRow1TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
                            }
                        } else if (auction.getYourBid() > 99) {
                            vhItem.bidAmountTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
                            vhItem.bidStsRow1TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
                        } else {
                            vhItem.bidAmountTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
                            vhItem.bidStsRow1TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
                        }
                        break;
                    default:
                        // Auction status 32 shows the lost icon and the terminated message, blanks
                        // row two to a single space and hides the amount.
                        if (auction.getAuc_status() == 32) {
                            svgUtil = new SvgUtil(vhItem.emotion.getContext());
                            svgUtil.setIcon(R.raw.ic_emo_lost, vhItem.emotion, null);
                            status = vhItem.bidStsRow2TextView.getResources().getText(R.string.lost_wining_bid);
                            status = status + " " + rupeeText + " " + auction.getCurrBid();
                            vhItem.bidStsRow2TextView.setText(status);
                            vhItem.bidStsRow2TextView.setTextColor(ContextCompat.getColor(context, R.color.ic_red_withdraw));
                            vhItem.bidAmountTextView.setTextColor(ContextCompat.getColor(context, R.color.ic_red_withdraw));
                            status = vhItem.bidStsRow1TextView.getResources().getText(R.string.history_terminated_bid_text);
                            vhItem.bidStsRow1TextView.setText(status);
                            vhItem.bidStsRow2TextView.setText(" ");
                            vhItem.bidAmountTextView.setVisibility(View.GONE);
                        } else if (auction.getAuc_status() == 8 || auction.getAuc_status() == 10
                                || auction.getAuc_status() == 12 || auction.getAuc_status() == 16
                                || auction.getAuc_status() == 18 || auction.getAuc_status() == 22) {
                            // For auction status 8, 10, 12, 16, 18 or 22, the first icon and
                            // colours come from currBid < yourBid; the ch_ty checks below may
                            // redraw the icon using a different comparison.
                            svgUtil = new SvgUtil(vhItem.emotion.getContext());
                            if (auction.getCurrBid() < auction.getYourBid()) {
                                svgUtil.setIcon(R.raw.ic_emo_lost, vhItem.emotion, null);
                                vhItem.bidStsRow2TextView.setTextColor(ContextCompat.getColor(context, R.color.ic_red_withdraw));
                                vhItem.bidAmountTextView.setTextColor(ContextCompat.getColor(context, R.color.ic_red_withdraw));
                            } else {
                                svgUtil.setIcon(R.raw.ic_emo_won, vhItem.emotion, null);
                                vhItem.bidStsRow2TextView.setTextColor(ContextCompat.getColor(context, R.color.ic_blue));
                                vhItem.bidAmountTextView.setTextColor(ContextCompat.getColor(context, R.color.ic_blue_truck));
                            }
                            // The closing message comes from row two's resources but is written
                            // into row one; screen 10 takes the today wording.
                            if (scrNo == 10) {
                                status = vhItem.bidStsRow2TextView.getResources().getText(R.string.close_msg_today);
                            } else {
                                status = vhItem.bidStsRow2TextView.getResources().getText(R.string.close_msg_history);
                            }
                            vhItem.bidStsRow1TextView.setText(status);
                            // For ch_ty 25 or 15 a current bid below the user's own counts as a
                            // loss: currBid 300 against yourBid 350 draws the lost icon. For 20 or
                            // 10 a current bid above it is a loss, as with 500 against 400.
                            if (auction.getCh_ty() == 25 ||
                                    auction.getCh_ty() == 15) {
                                if (auction.getCurrBid() < auction.getYourBid()) {
                                    svgUtil.setIcon(R.raw.ic_emo_lost, vhItem.emotion, null);
                                } else {
                                    svgUtil.setIcon(R.raw.ic_emo_won, vhItem.emotion, null);
                                }
                                status = vhItem.bidStsRow2TextView.getResources().getText(R.string.auction_currLowestBid);
                                status = status + " " + rupeeText + " " + auction.getCurrBid();
                                vhItem.bidStsRow2TextView.setText(status);
                            } else if (auction.getCh_ty() == 20 ||
                                    auction.getCh_ty() == 10) {
                                if (auction.getCurrBid() > auction.getYourBid()) {
                                    svgUtil.setIcon(R.raw.ic_emo_lost, vhItem.emotion, null);
                                } else {
                                    svgUtil.setIcon(R.raw.ic_emo_won, vhItem.emotion, null);
                                }
                                status = vhItem.bidStsRow2TextView.getResources().getText(R.string.auction_currHighestBid);
                                status = status + " " + rupeeText + " " + auction.getCurrBid();
                                vhItem.bidStsRow2TextView.setText(status);
                            } else if (auction.getCh_ty() == 50) {
                                // ch_ty 50 ignores the amounts and uses s_cnt: above 1 gives red
                                // not-unique text, 1 gives the won icon with any-bid text, and 0
                                // gives the lost icon, hides the amount and replaces row one with
                                // the closed message.
                                if (auction.getS_cnt() > 1) {
                                    vhItem.bidStsRow2TextView.setTextColor(ContextCompat.getColor(context, R.color.ic_red_withdraw));
                                    vhItem.bidStsRow2TextView.setText(vhItem.bidStsRow2TextView.getResources().getText(R.string.auction_currNotUniqueBid));
                                } else if (auction.getS_cnt() == 1) {
                                    svgUtil.setIcon(R.raw.ic_emo_won, vhItem.emotion, null);
                                    vhItem.bidStsRow2TextView.setTextColor(ContextCompat.getColor(context, R.color.black_87));
                                    vhItem.bidStsRow2TextView.setText(vhItem.bidStsRow2TextView.getResources().getText(R.string.auction_currAnyBid));
                                } else if (auction.getS_cnt() == 0) {
                                    vhItem.bidStsRow2TextView.setText("");
                                    vhItem.bidAmountTextView.setVisibility(View.GONE);
                                    svgUtil.setIcon(R.raw.ic_emo_lost, vhItem.emotion, null);
                                    status = vhItem.bidStsRow2TextView.getResources().getText(R.string.close_msg_1);
                                    vhItem.bidStsRow1TextView.setText(status);
                                }
                            }
                            // A zero own bid overrides everything above with the not-responded
                            // message, an empty row two and a hidden amount and emoticon; any
                            // other bid shows the emoticon.
                            if (auction.getYourBid() == 0) {
                                status = vhItem.bidStsRow2TextView.getResources().getText(R.string.history_not_responded_bid_text);
                                vhItem.bidStsRow1TextView.setText(status);
                                vhItem.bidStsRow2TextView.setText("");
                                vhItem.bidAmountTextView.setVisibility(View.GONE);
                                vhItem.emotion.setVisibility(View.GONE);
                            } else {
                                vhItem.emotion.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // Any failure in binding, such as a route string without a comma, a null auction or an
            // element of another type, is logged here and not rethrown.
            Logger.getInstance().error(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        // Size of the list held now; 0 when the constructor received null.
        return auctionsList.size();
    }

    public ArrayList getAuctionsList() {
        // Returns the adapter's own list object, so changes made through it alter what later
        // bindings show.
        return auctionsList;
    }

    private Object getItem(int position) {
        // Untyped lookup; an index outside 0 to size-1 throws IndexOutOfBoundsException, which
        // onBindViewHolder's catch logs.
        return auctionsList.get(position);
    }

    private void displayInactiveUi(VHItem vHItem) {
        // Draws the grey truck, then greys the route names, time labels, distance, unit and name;
        // the formatted dates, weight and items keep their colours. Its only caller is the binding
        // path for rows outside the timer statuses.
        SvgUtil svgUtil = new SvgUtil(context);
        svgUtil.setIcon(R.raw.ic_truck_grey, vHItem.vehIcon, null);
        vHItem.src.setTextColor(ContextCompat.getColor(context, R.color.ic_grey));
        vHItem.dest.setTextColor(ContextCompat.getColor(context, R.color.ic_grey));
        vHItem.city.setTextColor(ContextCompat.getColor(context, R.color.ic_grey));
        vHItem.tvdestCity.setTextColor(ContextCompat.getColor(context, R.color.ic_grey));
        vHItem.pckUpTime.setTextColor(ContextCompat.getColor(context, R.color.ic_grey));
        vHItem.dropTime.setTextColor(ContextCompat.getColor(context, R.color.ic_grey));
        vHItem.distance.setTextColor(ContextCompat.getColor(context, R.color.ic_grey));
        vHItem.distanceUnit.setTextColor(ContextCompat.getColor(context, R.color.ic_grey));
        vHItem.aucName.setTextColor(ContextCompat.getColor(context, R.color.ic_grey));
    }

    /**
     * Restores the coloured truck and the active colours, including those of city and tvdestCity
     * that displayInactiveUi changes.
     */
    private void displayActiveUi(VHItem vHItem) {
        // Recolours exactly the views displayInactiveUi greys, so the two can alternate on a
        // recycled holder without leaving some views grey.
        SvgUtil svgUtil = new SvgUtil(context);
        svgUtil.setIcon(R.raw.ic_truck, vHItem.vehIcon, null);
        // Route area and city texts take the top-bar colour, while labels, distance and name take
        // black_87.
        vHItem.src.setTextColor(ContextCompat.getColor(context, R.color.ic_top_bar_87));
        vHItem.dest.setTextColor(ContextCompat.getColor(context, R.color.ic_top_bar_87));
        vHItem.city.setTextColor(ContextCompat.getColor(context, R.color.ic_top_bar_87));
        vHItem.tvdestCity.setTextColor(ContextCompat.getColor(context, R.color.ic_top_bar_87));
        vHItem.pckUpTime.setTextColor(ContextCompat.getColor(context, R.color.black_87));
        vHItem.dropTime.setTextColor(ContextCompat.getColor(context, R.color.black_87));
        vHItem.distance.setTextColor(ContextCompat.getColor(context, R.color.black_87));
        vHItem.distanceUnit.setTextColor(ContextCompat.getColor(context, R.color.black_87));
        vHItem.aucName.setTextColor(ContextCompat.getColor(context, R.color.black_87));
    }

    /**
     * Holds every view of one item_auction row, looked up once in the constructor, plus the
     * counter from the row it last showed.
     */
    private class VHItem extends RecyclerView.ViewHolder {
        TextView src;
        TextView city;
        TextView pckUpTime;
        TextView tvPckUpDateTime;
        TextView dest;
        TextView tvdestCity;
        TextView dropTime;
        TextView tvDropDateTime;
        TextView weight;
        TextView itemText;
        TextView timerText;
        TextView timerTextOver;
        TextView currBid;
        TextView currBidLbl;
        TextView yourBid;
        TextView yourBidLbl;
        TextView distance;
        TextView distanceUnit;
        ImageView vehIcon;
        ImageView round;
        ImageView weghIcon;
        ImageView timerIcon;
        ImageView itemIcon;
        TextView timerLbl;
        LinearLayout auction_timer_bid_View;
        LinearLayout auction_bid_status_View;
        RelativeLayout relativeLayoutStatus;
        LinearLayout relativeLayoutStatusCnf;
        Button acceptBtn;
        Button withDrawBtn;

        TextView bidStsRow2TextView;
        TextView bidStsRow1TextView;
        TextView bidAmountTextView;
        LinearLayout bidLayout;
        ImageView emotion;
        RelativeLayout yourBidLayout;
        ImageView aucIcon;
        TextView aucName;
        TextView estDate;

        /**
         * Counter started by the last binding whose auction was running, kept so the next binding
         * can cancel it; null until such a binding happens.
         */
        Counter counter;

        /**
         * Runs once per holder: looks up views, wires both buttons, sets the screen-based
         * visibility, icons and typefaces. Binding afterwards changes only text, colour, size,
         * icons and visibility.
         */
        VHItem(View itemView) {
            super(itemView);
            try {
                src = (TextView) itemView.findViewById(R.id.src);
                city = (TextView) itemView.findViewById(R.id.city);
                pckUpTime = (TextView) itemView.findViewById(R.id.pckUpTime);
                tvPckUpDateTime = (TextView) itemView.findViewById(R.id.tv_pickup_date_time);
                dest = (TextView) itemView.findViewById(R.id.dst);
                tvdestCity = (TextView) itemView.findViewById(R.id.tv_dst_city);
                dropTime = (TextView) itemView.findViewById(R.id.dropTime);
                tvDropDateTime = (TextView) itemView.findViewById(R.id.tv_drop_date_time);
                weight = (TextView) itemView.findViewById(R.id.weight);
                itemText = (TextView) itemView.findViewById(R.id.itemText);
                timerText = (TextView) itemView.findViewById(R.id.timerText);
                timerTextOver = (TextView) itemView.findViewById(R.id.timerTextOver);
                currBid = (TextView) itemView.findViewById(R.id.currBid);
                currBidLbl = (TextView) itemView.findViewById(R.id.tv_curr_bid_lbl);
                yourBid = (TextView) itemView.findViewById(R.id.yourBid);
                yourBidLbl = (TextView) itemView.findViewById(R.id.tv_your_bid_lbl);
                distance = (TextView) itemView.findViewById(R.id.distance);
                distanceUnit = (TextView) itemView.findViewById(R.id.distanceUnit);
                vehIcon = (ImageView) itemView.findViewById(R.id.vehIcon);
                round = (ImageView) itemView.findViewById(R.id.round);
                weghIcon = (ImageView) itemView.findViewById(R.id.weghIcon);
                timerIcon = (ImageView) itemView.findViewById(R.id.timerIcon);
                itemIcon = (ImageView) itemView.findViewById(R.id.itemIcon);
                timerLbl = (TextView) itemView.findViewById(R.id.timerLbl);
                auction_timer_bid_View = (LinearLayout) itemView.findViewById(R.id.auction_timer_bid_View);
                auction_bid_status_View = (LinearLayout) itemView.findViewById(R.id.auction_bid_status_View);
                relativeLayoutStatus = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutStatus);
                relativeLayoutStatusCnf = (LinearLayout) itemView.findViewById(R.id.relativeLayoutStatusCnf);
                acceptBtn = (Button) itemView.findViewById(R.id.acceptBtn);
                withDrawBtn = (Button) itemView.findViewById(R.id.withDrawBtn);
                // Both row buttons report to the screen's listener with this row's position.
                View.OnClickListener rowButton = v -> {
                    // getAdapterPosition returns NO_POSITION while the row is being removed or is
                    // awaiting layout, so such clicks are dropped instead of being passed as -1.
                    if (onClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        onClickListener.btnOnClick(v, getAdapterPosition());
                };
                // Accept and withdraw share one handler; the listener tells them apart by the
                // clicked view v.
                acceptBtn.setOnClickListener(rowButton);
                withDrawBtn.setOnClickListener(rowButton);

                bidStsRow2TextView = (TextView) itemView.findViewById(R.id.bidStsRow2TextView);
                bidStsRow1TextView = (TextView) itemView.findViewById(R.id.bidStsRow1TextView);
                bidAmountTextView = (TextView) itemView.findViewById(R.id.bidAmountTextView);
                bidLayout = (LinearLayout) itemView.findViewById(R.id.bidLayout);
                emotion = (ImageView) itemView.findViewById(R.id.emotion);

                yourBidLayout = (RelativeLayout) itemView.findViewById(R.id.yourBidLayout);
                aucIcon = (ImageView) itemView.findViewById(R.id.iv_auc);
                aucName = (TextView) itemView.findViewById(R.id.tv_name);
                estDate = (TextView) itemView.findViewById(R.id.tv_est);
                // Screen 11 hides the timer block, any screen other than 10 or 11 also hides the
                // confirm layout, and screen 10 keeps both for binding to toggle.
                if (scrNo == 11) {
                    auction_timer_bid_View.setVisibility(View.GONE);
                } else if (scrNo != 10) {
                    auction_timer_bid_View.setVisibility(View.GONE);
                    relativeLayoutStatusCnf.setVisibility(View.GONE);
                }
                // Static icons are drawn once with the same 0.38F argument, except the truck,
                // which gets null; binding redraws the truck through displayActiveUi and
                // displayInactiveUi.
                final SvgUtil svgUtil = new SvgUtil(context);
                svgUtil.setIcon(R.raw.ic_weight, weghIcon, 0.38F);
                svgUtil.setIcon(R.raw.ic_items, itemIcon, 0.38F);
                svgUtil.setIcon(R.raw.ic_time, timerIcon, 0.38F);
                svgUtil.setIcon(R.raw.ic_truck, vehIcon, null);
                svgUtil.setIcon(R.raw.auction_menu_icon, aucIcon, 0.38F);

                // Typefaces come from FontUtil by index 0 to 3 and are set only here; no binding
                // path changes them.
                aucName.setTypeface(FontUtil.getInstance().getFont(3));
                src.setTypeface(FontUtil.getInstance().getFont(3));
                city.setTypeface(FontUtil.getInstance().getFont(3));
                tvdestCity.setTypeface(FontUtil.getInstance().getFont(3));
                dest.setTypeface(FontUtil.getInstance().getFont(3));
                pckUpTime.setTypeface(FontUtil.getInstance().getFont(1));
                dropTime.setTypeface(FontUtil.getInstance().getFont(1));
                tvPckUpDateTime.setTypeface(FontUtil.getInstance().getFont(1));
                tvDropDateTime.setTypeface(FontUtil.getInstance().getFont(1));
                distance.setTypeface(FontUtil.getInstance().getFont(0));
                distanceUnit.setTypeface(FontUtil.getInstance().getFont(0));
                weight.setTypeface(FontUtil.getInstance().getFont(1));
                itemText.setTypeface(FontUtil.getInstance().getFont(1));
                timerLbl.setTypeface(FontUtil.getInstance().getFont(0));
                timerText.setTypeface(FontUtil.getInstance().getFont(1));
                timerTextOver.setTypeface(FontUtil.getInstance().getFont(1));
                yourBid.setTypeface(FontUtil.getInstance().getFont(0));
                currBid.setTypeface(FontUtil.getInstance().getFont(0));
                yourBidLbl.setTypeface(FontUtil.getInstance().getFont(0));
                currBidLbl.setTypeface(FontUtil.getInstance().getFont(0));
                bidStsRow2TextView.setTypeface(FontUtil.getInstance().getFont(2));
                bidStsRow1TextView.setTypeface(FontUtil.getInstance().getFont(0));
                bidAmountTextView.setTypeface(FontUtil.getInstance().getFont(1));
                estDate.setTypeface(FontUtil.getInstance().getFont(2));
            } catch (Exception e) {
                // A failed lookup or cast is logged, and the fields after it stay null;
                // onBindViewHolder then throws on them and logs in its own catch.
                Logger.getInstance().error(TAG, e);
            }

        }
    }
}
