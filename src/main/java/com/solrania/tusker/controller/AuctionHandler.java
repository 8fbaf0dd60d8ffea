/*
 * Keeps a content-provider table of auctions and bids in step with JSON pushed from the server,
 * and queues the user's outgoing bid changes as rows of a sync table. saveAuctions inserts a whole
 * auction row, while updateAuction and updateBidStatus patch an existing one. Each of the three
 * first calls isLatestAucUpd, which drops data older than the stored "time" and loads route,
 * ch_ty, amount and yourAmount into fields that the same call then uses to word its notification.
 * Depending on whether the app is in the background and which fragment MainActivity reports, a
 * notification is posted and the auction id saved to FcmPreference; the two patching methods then
 * post message 33 to SyncUtils.handler. getAuctions and getAuction turn rows back into Auctions
 * objects, taking the current bid from min, max or s_cnt according to ch_ty.
 */
package com.solrania.tusker.controller;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.solrania.tusker.R;
import com.solrania.tusker.database.Projection;
import com.solrania.tusker.database.Schema;
import com.solrania.tusker.model.request.BidUpdateReq;
import com.solrania.tusker.model.request.UpdateReq;
import com.solrania.tusker.model.response.AuctionStatResponse;
import com.solrania.tusker.model.response.AuctionsList;
import com.solrania.tusker.model.response.BidStatus;
import com.solrania.tusker.model.view.Auctions;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.preference.FcmPreference;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DisplayUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NotificationUtility;
import com.solrania.tusker.view.activity.MainActivity;
import com.solrania.tusker.view.fragment.AuctionDetailFragment;
import com.solrania.tusker.view.fragment.AuctionsFragment;
import com.solrania.tusker.wshandler.Header;
import com.solrania.tusker.wshandler.NwTimeSync;

import java.util.ArrayList;
import java.util.Date;

public class AuctionHandler {

    /**
     * Operation code placed in the single payload entry that ackBidReceived builds for the receipt
     * acknowledgement.
     */
    private static final int OP = 3;
    /**
     * Path placed in that same payload entry. Each doubled backslash in the literal is one
     * backslash, so the string sent is \audit\receivedAt.
     */
    private static final String BID_TIME = "\\audit\\receivedAt";
    /**
     * BID_ACK_TIME, BID_AMOUNT and BID_STATUS are only used to choose the job that saveToSync
     * writes. They never appear in any payload.
     */
    private static final int BID_ACK_TIME = 0;
    private static final int BID_AMOUNT = 1;
    private static final int BID_STATUS = 2;
    private static final String TAG = "AuctionHandler";
    /**
     * Supplies the content resolver, the preferences and the resources. Every method except
     * sendCmdToRefreshUI uses it, so it has to be non-null from construction onward.
     */
    private Context ctx;
    /**
     * Set by isLatestAucUpd from the stored row and read by later steps of the same update. They
     * carry over between calls until the next successful lookup, except route, which falls back to
     * the auction id when no row is found.
     */
    private double yourAmount;
    private double amount;
    private int ch_ty;
    private String route;

    public AuctionHandler(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Reads every auction row and keeps the ones that match the requested list. Type 10 keeps rows
     * whose vld falls on the current day, 11 keeps current-day rows whose bid status is 10, 16 or
     * 13, and 12 keeps rows not on the current day. Any other type gives an empty list. The method
     * returns null, not an empty list, when the table is empty or the query throws before the
     * first row is read.
     */
    public ArrayList<Auctions> getAuctions(int type) {

        Cursor crs = null;
        ArrayList<Auctions> arr = null;
        try {
            Uri uri = Schema.Auction.CONTENT_URI.buildUpon().build();
            // Passes no selection, so the whole table is read and all filtering happens in Java
            // inside the loop.
            crs = ctx.getContentResolver().query(uri, Projection.AUCTION_PROJECTION, null, null, null);
            // The list is created only once at least one row exists, which is why an empty table
            // leads to a null return.
            if (crs != null && crs.getCount() > 0 && crs.moveToFirst()) {
                arr = new ArrayList<>();
                do {

                    Auctions av = new Auctions();
                    av.setId(crs.getString(crs.getColumnIndex("id")));
                    av.setAucId(crs.getString(crs.getColumnIndex("aucId")));
                    av.setStart(crs.getLong(crs.getColumnIndex("strt")));
                    av.setEnd(crs.getLong(crs.getColumnIndex("end")));
                    av.setSrc(crs.getString(crs.getColumnIndex("src")));
                    av.setDst(crs.getString(crs.getColumnIndex("dest")));
                    av.setWeight(crs.getDouble(crs.getColumnIndex("wt")));
                    av.setItem(crs.getInt(crs.getColumnIndex("i_c")));
                    av.setDistance(crs.getInt(crs.getColumnIndex("dist")));
                    // client config
                    int ch_ty = crs.getInt(crs.getColumnIndex("ch_ty"));

                    // Chooses which stored figure is shown as the current bid: min for ch_ty 15 or
                    // 25, max for 10 or 20, and s_cnt for 50. Any other value leaves currBid at
                    // the Auctions default.
                    switch (ch_ty) {
                        case 15:
                        case 25:
                            av.setCurrBid(crs.getInt(crs.getColumnIndex("min")));
                            break;
                        case 10:
                        case 20:
                            av.setCurrBid(crs.getInt(crs.getColumnIndex("max")));
                            break;
                        case 50:
                            av.setCurrBid(crs.getInt(crs.getColumnIndex("s_cnt")));
                            break;

                    }

                    av.setYourBid(crs.getInt(crs.getColumnIndex("amnt")));
                    av.setTotBids(crs.getInt(crs.getColumnIndex("cnt")));
                    int aucStatus = crs.getInt(crs.getColumnIndex("auc_sts"));
                    int bidStatus = crs.getInt(crs.getColumnIndex("sts"));
                    av.setApr(crs.getInt(crs.getColumnIndex("a_pr")));
                    av.setCptn(crs.getString(crs.getColumnIndex("cptn")));
                    av.setVld(crs.getLong(crs.getColumnIndex("vld")));
                    av.setBgn(crs.getLong(crs.getColumnIndex("bgn")));
                    av.setAuc_status(aucStatus);
                    av.setBid_status(bidStatus);

                    av.setCh_ty(crs.getInt(crs.getColumnIndex("ch_ty")));
                    av.setB_dr(crs.getInt(crs.getColumnIndex("b_dr")));
                    av.setImd(crs.getInt(crs.getColumnIndex("imd")));
                    av.setS_ty(crs.getInt(crs.getColumnIndex("s_ty")));
                    av.setDfq(crs.getInt(crs.getColumnIndex("dfq")));
                    av.setS_cnt(crs.getInt(crs.getColumnIndex("s_cnt")));
                    av.setWinAmt(crs.getInt(crs.getColumnIndex("win")));

                    // DateUtils.isToday compares the vld millisecond timestamp with the device's
                    // current local day. A row can therefore move from the type 10 and 11 lists to
                    // the type 12 list after midnight with no change in the database.
                    boolean isToday = DateUtils.isToday(crs.getLong(crs.getColumnIndex("vld")));
                    if (isToday && type == 10)
                        arr.add(av);
                    else if (isToday && type == 11) {
                        // Inside the current-day list, type 11 narrows the rows further by the
                        // bid's own status and never looks at the auction status.
                        if (bidStatus == 10 || bidStatus == 16 || bidStatus == 13)
                            arr.add(av);
                    } else if (!isToday && type == 12)
                        arr.add(av);

                    // These setters can run after av has been added to arr. The list holds the
                    // same reference, so the added entry still gets these values.
                    av.setReqrdTrptr(crs.getInt(crs.getColumnIndex("rq_trptr")));
                    av.setStrtTime(crs.getLong(crs.getColumnIndex("s_time")));
                    av.setEndTime(crs.getLong(crs.getColumnIndex("e_time")));
                    av.setMinKms(crs.getInt(crs.getColumnIndex("min_kms")));

                } while (crs.moveToNext());
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        finally {
            // The finally block closes the cursor on every path, including one that ends in an
            // exception.
            if (crs != null) crs.close();
        }

        return arr;
    }

    /**
     * Parses one auction-with-bid document and inserts it as a row unless the stored row is newer.
     * It then queues a receipt acknowledgement and, when notify is set, alerts the user.
     * productCount only changes the wording, and type is passed on to the notification. Any
     * exception, for example from a missing auc object, is logged by the outer catch.
     */
    public void saveAuctions(String data, int productCount, int type, boolean notify) {
        try {
            Gson gson = new Gson();
            AuctionsList auctionsList = gson.fromJson(data, AuctionsList.class);
            ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();
            long serverTimeStamp;
            // The row's time is the later of the outer upd and auc.upd. For example, upd 200 and
            // auc.upd 150 give 200. When the two are equal, auc.upd is used, which is the same
            // number.
            if (auctionsList.upd > auctionsList.auc.upd)
                serverTimeStamp = auctionsList.upd;
            else
                serverTimeStamp = auctionsList.auc.upd;

            // Stops before any write when the stored row has a strictly later time. The lookup
            // also sets route, ch_ty, amount and yourAmount, but this method does not read them
            // afterwards.
            if (!isLatestAucUpd(auctionsList.auc.id, serverTimeStamp))
                return;
            // This is an insert, not an update, so what happens to an existing row with the same
            // id is left to the provider.
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Schema.Auction.CONTENT_URI);
            builder.withValue("id", auctionsList.id)
                    .withValue("amnt", auctionsList.amnt)
                    .withValue("score", auctionsList.score)
                    .withValue("sts", auctionsList.sts)
                    .withValue("aucId", auctionsList.auc.id)
                    .withValue("type", auctionsList.auc.type)
                    .withValue("ref", auctionsList.auc.ref)
                    .withValue("cptn", auctionsList.auc.cptn)
                    .withValue("strt", auctionsList.auc.strt)
                    .withValue("end", auctionsList.auc.end)
                    .withValue("auc_sts", auctionsList.auc.sts)
                    .withValue("wt", auctionsList.auc.ctxt.wt)
                    .withValue("o_c", auctionsList.auc.ctxt.o_c)
                    .withValue("i_c", auctionsList.auc.ctxt.i_c)
                    .withValue("dist", auctionsList.auc.ctxt.dist)
                    .withValue("a_pr", auctionsList.auc.ctxt.a_pr)
                    .withValue("src", auctionsList.auc.ctxt.o_src.addr.loc + "," + auctionsList.auc.ctxt.o_src.addr.city)
                    .withValue("dest", auctionsList.auc.ctxt.o_dst.addr.loc + "," + auctionsList.auc.ctxt.o_dst.addr.city)
                    .withValue("s_type", auctionsList.auc.ctxt.s_type)
                    .withValue("d_type", auctionsList.auc.ctxt.d_type)
                    .withValue("time", serverTimeStamp)
                    .withValue("b_dr", auctionsList.auc.cfg.b_dr)
                    .withValue("ch_ty", auctionsList.auc.cfg.ch_ty)
                    .withValue("dfq", auctionsList.auc.cfg.dfq)
                    .withValue("imd", auctionsList.auc.cfg.imd)
                    .withValue("s_ty", auctionsList.auc.cfg.s_ty)
                    .withValue("crt", auctionsList.auc.crt)
                    .withValue("pblsh",auctionsList.auc.pblsh);

            // Each part of b_meta is guarded separately. When the server leaves out b_meta or its
            // stats, win, min, max, bgn and vld are simply not put into the row.
            if (auctionsList.auc.b_meta != null)
                builder.withValue("win", auctionsList.auc.b_meta.win);
            if (auctionsList.auc.b_meta != null && auctionsList.auc.b_meta.stats != null)
                builder.withValue("min", auctionsList.auc.b_meta.stats.min)
                        .withValue("max", auctionsList.auc.b_meta.stats.max);
            if (auctionsList.auc.b_meta != null){
                builder.withValue("bgn", auctionsList.auc.b_meta.strt);
                // vld is b_meta.end when that is nonzero. Otherwise it is strt plus b_dr times
                // 1000, so strt 1,000,000 with b_dr 300 gives 1,300,000.
                if(auctionsList.auc.b_meta.end != 0)
                 builder.withValue("vld", auctionsList.auc.b_meta.end);
                else
                 builder.withValue("vld", (auctionsList.auc.b_meta.strt + (auctionsList.auc.cfg.b_dr*1000)));
            }
            // When aud carries both vld and bgn as nonzero values, they replace the pair put
            // above, because a later withValue on the same key overwrites the earlier one. If
            // either is zero, the pair derived from b_meta is kept.
            if (auctionsList.aud != null)
                if (auctionsList.aud.vld != 0 && auctionsList.aud.bgn != 0)
                    builder.withValue("vld", auctionsList.aud.vld)
                            .withValue("bgn", auctionsList.aud.bgn);
            // The c_cfg columns are optional as a group, and s_time and e_time also need c_w to be
            // present.
            if(auctionsList.auc.c_cfg != null){
                builder.withValue("rq_trptr",auctionsList.auc.c_cfg.rq_trptr);
                if(auctionsList.auc.c_cfg.c_w != null) {
                    builder.withValue("s_time", auctionsList.auc.c_cfg.c_w.start)
                            .withValue("e_time", auctionsList.auc.c_cfg.c_w.end);
                }
                builder.withValue("min_kms", auctionsList.auc.c_cfg.min_kms);
            }
            batchOperations.add(builder.build());

            // The batch holds only the one insert. If applyBatch throws, the outer catch skips
            // both the acknowledgement and the notification.
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", batchOperations);

            // The receipt is acknowledged only when the server has none recorded, so a resent
            // auction whose aud.rcv is already set queues no new job. The acknowledgement is keyed
            // by the bid id auctionsList.id, not by the auction id.
            if (auctionsList.aud == null || auctionsList.aud.rcv == null)
                ackBidReceived(auctionsList.id);
            String msg = "";
            if (notify) {
                // Any productCount above 1 gives the generic text. Otherwise the text names the
                // source and destination localities, each with its first letter in upper case.
                if (productCount > 1)
                    msg = "Multiple new auctions";
                else {
                    String newMsg = CommonUtil.getInstance().toFirstLtrUprCase(auctionsList.auc.ctxt.o_src.addr.loc) +
                            " to " + CommonUtil.getInstance().toFirstLtrUprCase(auctionsList.auc.ctxt.o_dst.addr.loc);
                    msg = "New auction from " + newMsg;
                }

                try {
                    // Notifies when the handler or the fragment holder is null, when the app is in
                    // the background, when the current fragment is null or not an
                    // AuctionsFragment, or when an AuctionsFragment shows a pager page other than
                    // 0. Every path that notifies first stores the auction id under newAucId.
                    if (SyncUtils.handler != null && MainActivity.fragmentObj != null) {
                        boolean isAppInBackground = DisplayUtil.getInstance().isAppIsInBackground(ctx);
                        if (isAppInBackground) {
                            FcmPreference.getInstance(ctx).saveStringValue("newAucId", auctionsList.auc.id);
                            NotificationUtility utility = new NotificationUtility();
                            utility.showNotification(ctx, msg, type, 9, ContextCompat.getColor(ctx, R.color.ic_green_87), true);
                        } else {

                            if (MainActivity.fragmentObj != null) {

                                if (MainActivity.fragmentObj.getCurrFragment() == null || !(MainActivity.fragmentObj.getCurrFragment() instanceof AuctionsFragment)) {
                                    FcmPreference.getInstance(ctx).saveStringValue("newAucId", auctionsList.auc.id);
                                    NotificationUtility utility = new NotificationUtility();
                                    utility.showNotification(ctx, msg, type, 9, ContextCompat.getColor(ctx, R.color.ic_green_87), true);
                                    return;
                                } else if (MainActivity.fragmentObj.getCurrFragment() instanceof AuctionsFragment) {
                                    AuctionsFragment frag = (AuctionsFragment) MainActivity.fragmentObj.getCurrFragment();
                                    // notify only when the first page is not shown
                                    if (frag.pager.getCurrentItem() != 0) {
                                        FcmPreference.getInstance(ctx).saveStringValue("newAucId", auctionsList.auc.id);
                                        NotificationUtility utility = new NotificationUtility();
                                        utility.showNotification(ctx, msg, type, 9, ContextCompat.getColor(ctx, R.color.ic_green_87), true);
                                    }
                                    return;
                                }
                            }
                        }
                    } else {
                        FcmPreference.getInstance(ctx).saveStringValue("newAucId", auctionsList.auc.id);
                        NotificationUtility utility = new NotificationUtility();
                        utility.showNotification(ctx, msg, type, 9, ContextCompat.getColor(ctx, R.color.ic_green_87), true);
                    }
                } catch (Exception e) {
                    // Notification errors are caught here, so they are only logged. The row is
                    // already inserted and the acknowledgement already queued by this point.
                    Log.e(TAG, e.getMessage());
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Applies a bid-statistics push to the row addressed as auc_<auctionId>. It can also notify
     * the user that the leading amount has moved. type is passed on to both the notification and
     * the refresh message.
     */
    public void updateAuction(String data, int currentScreen, int type) {
        try {
            boolean isNotify = false;
            Gson gson = new Gson();
            AuctionStatResponse response = gson.fromJson(data,AuctionStatResponse.class);

            ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();
            // This call has to come first. Besides rejecting stale statistics, it loads ch_ty,
            // amount, yourAmount and route, which the tests and text below depend on. When no row
            // exists it still returns true, route becomes the auction id, and the other three
            // fields keep the values from an earlier call.
            if (!isLatestAucUpd(response.auctionId, response.last))
                return;
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Schema.Auction
                    .CONTENT_URI.buildUpon().appendPath("auc_" + response.auctionId).build());
            builder.withValue("cnt", response.count)
                    .withValue("min", response.minimum)
                    .withValue("max", response.maximum)
                    .withValue("time", response.last)
                    .withValue("rq_cnt", response.rq_cnt)
                    .withValue("s_cnt", response.s_cnt);
            // response.count is a string. When it is "0" and no minimum is reported, amnt is
            // overwritten with that count, so it becomes 0. A count that is not numeric throws,
            // and the outer catch drops the whole update.
            if (Integer.parseInt(response.count) == 0 && response.minimum == null)
                builder.withValue("amnt", response.count);
            batchOperations.add(builder.build());
            Spannable str;
            StringBuilder builder1 = new StringBuilder();
            // By operator precedence this reads as: amount == 0, or (the new minimum is below the
            // stored minimum and differs from the user's own bid). Take ch_ty 25, stored min 500
            // and yourAmount 480: a minimum of "450" notifies, "480" does not, and "520" does not.
            // The minimum must parse as an integer, or a NumberFormatException ends the update in
            // the outer catch.
            if (((ch_ty == 25) || (ch_ty == 15)) && response.minimum != null && ((amount == 0) || (Integer.parseInt(response.minimum) < amount) && (Double.parseDouble(response.minimum) != yourAmount))) {
                String val = (String) ctx.getResources().getText(R.string.Rs);
                isNotify = true;
                builder1.append("New lowest bid amount is ").append(val);
                String target = response.minimum;
                // The colour span is lost when str is appended to a StringBuilder, which keeps
                // only the characters. The notification therefore receives plain text.
                str = new SpannableString(target);
                str.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.ic_red_87)), 0,
                        target.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder1.append(str);
                builder1.append(" on auction ")
                        .append(route)
                        .append(". Bid again");
            } else if ((((ch_ty == 20) || (ch_ty == 10))) && ((amount == 0) || (Integer.parseInt(response.maximum) > amount) && (Double.parseDouble(response.maximum) != yourAmount))) {
                String s = (String) ctx.getResources().getText(R.string.Rs);
                isNotify = true;
                builder1.append("New highest bid amount is ").append(s);
                String target = response.maximum;
                str = new SpannableString(target);
                str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.ic_red_87)), 0,
                        target.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder1.append(str);
                builder1.append(" on auction ")
                        .append(route)
                        .append(". Bid again");
            }
            if (isNotify) {
                try {
                    // Routing works as in saveAuctions, but it is tested against
                    // AuctionDetailFragment and the id is stored under aucId. When the detail
                    // fragment is current, the notification is skipped if its Auctions data has
                    // the same auction id, compared ignoring case. It is also skipped if the data
                    // is not an Auctions object at all.
                    if (SyncUtils.handler != null && MainActivity.fragmentObj != null) {
                        boolean isAppInBackground = DisplayUtil.getInstance().isAppIsInBackground(ctx);
                        if (isAppInBackground) {
                            FcmPreference.getInstance(ctx).saveStringValue("aucId", response.auctionId);
                            NotificationUtility utility = new NotificationUtility();
                            utility.showNotification(ctx, builder1.toString(), type, 9, ContextCompat.getColor(ctx, R.color.topbar), false);
                        } else {
                            if (MainActivity.fragmentObj != null) {
                                if(MainActivity.fragmentObj.getCurrFragment() == null || !(MainActivity.fragmentObj.getCurrFragment() instanceof AuctionDetailFragment)) {
                                    FcmPreference.getInstance(ctx).saveStringValue("aucId", response.auctionId);
                                    NotificationUtility utility = new NotificationUtility();
                                    utility.showNotification(ctx, builder1.toString(), type, 9, ContextCompat.getColor(ctx, R.color.topbar), false);
                                }else if(MainActivity.fragmentObj.getData() instanceof Auctions){
                                    Auctions auctions = (Auctions)MainActivity.fragmentObj.getData();
                                    if(!auctions.getAucId().equalsIgnoreCase(response.auctionId)){
                                        FcmPreference.getInstance(ctx).saveStringValue("aucId", response.auctionId);
                                        NotificationUtility utility = new NotificationUtility();
                                        utility.showNotification(ctx, builder1.toString(), type, 9, ContextCompat.getColor(ctx, R.color.topbar), false);
                                    }
                                }
                            }

                        }
                    } else {
                        FcmPreference.getInstance(ctx).saveStringValue("aucId", response.auctionId);
                        NotificationUtility utility = new NotificationUtility();
                        utility.showNotification(ctx, builder1.toString(), type, 9, ContextCompat.getColor(ctx, R.color.topbar), false);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
            // The row is written only after the notification has been posted. The refresh message
            // follows the write, so whoever receives it reads the new values.
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", batchOperations);
            sendCmdToRefreshUI(response.auctionId, type, isNotify);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Writes one column, chosen by the caller, of the row auc_<auctionId>, with no timestamp
     * check. The time column is left unchanged, so isLatestAucUpd judges later server pushes
     * against the last server time.
     */
    public void updatedAuctionByLocalChange(double data, String auctionId, String columName) {
        try {
            ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Schema.Auction
                    .CONTENT_URI.buildUpon().appendPath("auc_" + auctionId).build());
            builder.withValue(columName, data);
            batchOperations.add(builder.build());
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", batchOperations);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Applies a bid-status push to the row addressed as bid_<bidId>. The staleness check, though,
     * reads the row addressed by the auction id. Here the write happens before any notification is
     * built.
     */
    public void updateBidStatus(String data, int currentScreen, int type) {
        try {
            BidStatus response = new Gson().fromJson(data,BidStatus.class);
            ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();
            if (!isLatestAucUpd(response.auctionId, response.update))
                return;
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Schema.Auction
                    .CONTENT_URI.buildUpon().appendPath("bid_" + response.bidId).build());
            builder.withValue("aucId", response.auctionId)
                    .withValue("amnt", response.bidAmount)
                    .withValue("win", response.win)
                    .withValue("auc_sts", response.auctionStatus)
                    .withValue("sts", response.bidStatus)
                    .withValue("time", response.update);
            batchOperations.add(builder.build());
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", batchOperations);
            boolean isNotify = false;
            boolean isOngoing = false;
            String msg = "";
            int color = 0;
            // The checks run in order, so bid status 10 wins over auction status 8 or 32. For
            // example, bidStatus 10 with auctionStatus 8 gives only the winner text. Only the
            // winner notification is marked ongoing. Any other combination posts nothing, but the
            // refresh is still sent, with isNotify false.
            if (response.bidStatus == 10) {
                isNotify = true;
                isOngoing = true;
                // route holds the capitalised caption from the stored row, or the raw auction id
                // when isLatestAucUpd found no row.
                msg = "Auction winner! " + route;
                color = ContextCompat.getColor(ctx, R.color.ic_green_87);
            } else if (response.auctionStatus == 8) {
                isNotify = true;
                msg = "Auction closed: " + route;
                color = ContextCompat.getColor(ctx, R.color.topbar);
            } else if (response.auctionStatus == 32) {
                isNotify = true;
                msg = "Auction canceled: " + route;
                color = ContextCompat.getColor(ctx, R.color.ic_red_withdraw);

            }

            if (isNotify) {
                try {
                    // Routing is the same as in updateAuction, except that the auction id is saved
                    // under bidAucId.
                    if (SyncUtils.handler != null && MainActivity.fragmentObj != null) {
                        boolean isAppInBackground = DisplayUtil.getInstance().isAppIsInBackground(ctx);
                        if (isAppInBackground) {
                            FcmPreference.getInstance(ctx).saveStringValue("bidAucId", response.auctionId);
                            NotificationUtility utility = new NotificationUtility();
                            utility.showNotification(ctx, msg, type, 9, color, isOngoing);
                        } else {
                            if (MainActivity.fragmentObj != null) {
                                if(MainActivity.fragmentObj.getCurrFragment() == null || !(MainActivity.fragmentObj.getCurrFragment() instanceof AuctionDetailFragment)) {
                                    FcmPreference.getInstance(ctx).saveStringValue("bidAucId", response.auctionId);
                                    NotificationUtility utility = new NotificationUtility();
                                    utility.showNotification(ctx, msg, type, 9, color, isOngoing);
                                }else if(MainActivity.fragmentObj.getData() instanceof Auctions){
                                    Auctions auctions = (Auctions)MainActivity.fragmentObj.getData();
                                    if(!auctions.getAucId().equalsIgnoreCase(response.auctionId)){
                                        FcmPreference.getInstance(ctx).saveStringValue("bidAucId", response.auctionId);
                                        NotificationUtility utility = new NotificationUtility();
                                        utility.showNotification(ctx, msg, type, 9, color, isOngoing);
                                    }
                                }
                            }

                        }
                    } else {
                        FcmPreference.getInstance(ctx).saveStringValue("bidAucId", response.auctionId);
                        NotificationUtility utility = new NotificationUtility();
                        utility.showNotification(ctx, msg, type, 9, color, isOngoing);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
            sendCmdToRefreshUI(response.auctionId, type, isNotify);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Builds an update request for the bid with one payload entry carrying OP, BID_TIME and the
     * current time, then queues it as a PATCH job. The bid id serves as both the request id and
     * the job id.
     */
    private void ackBidReceived(String bidId) {
        UpdateReq req = new UpdateReq();
        UpdateReq.Payload pay = new UpdateReq.Payload();
        pay.op = OP;
        pay.path = BID_TIME;
        // When the device_time preference is false, the timestamp comes from NwTimeSync. When it
        // is true, the device clock is used. sendBidAmountToServer and updateBidStatusToServer
        // follow the same rule.
        boolean value = ConfigPreference.getInstance().getBoolValue(ctx, "device_time");
        if (!value)
            pay.val = new NwTimeSync(ctx).getCurrTime();
        else
            pay.val = new Date().getTime();
        UpdateReq.Payload[] arrPay = new UpdateReq.Payload[1];
        arrPay[0] = pay;
        req.pl = arrPay;
        req.id = bidId;

        // save offline
        String payload = new Gson().toJson(req);
        // Unlike the amount and status jobs, which get a fresh unique id each time, this job's id
        // is the bid id.
        saveToSync(payload, BID_ACK_TIME, bidId);
    }

    /**
     * Does not contact the server. It serialises the new amount with an update time and stores it
     * as an updateBidAmount job. Each call gets its own job id from getUniqueId.
     */
    public void sendBidAmountToServer(double amnt, String bidId) {
        try {
            BidUpdateReq updateReq = new BidUpdateReq();
            updateReq.id = bidId;
            boolean isTime = ConfigPreference.getInstance().getBoolValue(ctx, "device_time");
            if (!isTime)
                updateReq.upd = new NwTimeSync(ctx).getCurrTime();
            else
                updateReq.upd = new Date().getTime();
            updateReq.amnt = amnt;
            String payload = new Gson().toJson(updateReq);

            saveToSync(payload, BID_AMOUNT, CommonUtil.getInstance().getUniqueId());
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Same pattern as sendBidAmountToServer, except that it carries the status code sts in place
     * of an amount and is queued as an updateBidStatus job.
     */
    public void updateBidStatusToServer(int sts, String bidId) {
        try {
            BidUpdateReq updateReq = new BidUpdateReq();
            updateReq.id = bidId;
            boolean isTime = ConfigPreference.getInstance().getBoolValue(ctx, "device_time");
            if (!isTime)
                updateReq.upd = new NwTimeSync(ctx).getCurrTime();
            else
                updateReq.upd = new Date().getTime();
            updateReq.sts = sts;
            String payload = new Gson().toJson(updateReq);
            // save offline
            saveToSync(payload, BID_STATUS, CommonUtil.getInstance().getUniqueId());
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    //SAVE API REQUEST TO DB
    private void saveToSync(String payload, int type, String jObId) {

        // Registers the sync observer before every insert. The type picks the job name and HTTP
        // method: BID_AMOUNT gives updateBidAmount with PUT, BID_STATUS gives updateBidStatus with
        // PUT, and BID_ACK_TIME gives updateBid with PATCH. Any other type leaves the batch empty.
        try {
            SyncUtils.registerSyncObserver(ctx);
            ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();
            // The header is turned into a string now, so the stored job keeps the header as it was
            // at queuing time. Every job starts in SYNC_JOB_STATUS_START.
            if (type == BID_AMOUNT)
                batchOperations.add(ContentProviderOperation.newInsert(Schema.Sync.CONTENT_URI)
                        .withValue("jobType", "updateBidAmount")
                        .withValue("jobId", jObId)
                        .withValue("payload", payload)
                        .withValue("header", Header.getInstance().addHeader(ctx, false).toString())
                        .withValue("url", "https://api.example/auction-service/auctions/bids/amounts")
                        .withValue("method", "PUT")
                        .withValue("status", Schema.Sync.SYNC_JOB_STATUS_START)
                        .build());
            else if (type == BID_STATUS)
                batchOperations.add(ContentProviderOperation.newInsert(Schema.Sync.CONTENT_URI)
                        .withValue("jobType", "updateBidStatus")
                        .withValue("jobId", jObId)
                        .withValue("payload", payload)
                        .withValue("header", Header.getInstance().addHeader(ctx, false).toString())
                        .withValue("url", "https://api.example/auction-service/auctions/bids/statuses")
                        .withValue("method", "PUT")
                        .withValue("status", Schema.Sync.SYNC_JOB_STATUS_START)
                        .build());
            else if (type == BID_ACK_TIME)
                batchOperations.add(ContentProviderOperation.newInsert(Schema.Sync.CONTENT_URI)
                        .withValue("jobType", "updateBid")
                        .withValue("jobId", jObId)
                        .withValue("payload", payload)
                        .withValue("header", Header.getInstance().addHeader(ctx, false).toString())
                        .withValue("url", "https://api.example/auction-service/auctions/bids/")
                        .withValue("method", "PATCH")
                        .withValue("status", Schema.Sync.SYNC_JOB_STATUS_START)
                        .build());
            // A failure here, including a failure to build the header, is only logged. Nothing is
            // retried, so the request is not stored.
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", batchOperations);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    //Get auction model by id
    public Auctions getAuction(String id) {
        // The id is appended without the auc_ or bid_ prefix used elsewhere. If several rows come
        // back, each overwrites av and the last one is returned. The result is null when nothing
        // matches or the query throws.
        Cursor crs = null;
        Auctions av = null;
        try {
            Uri uri = Schema.Auction.CONTENT_URI.buildUpon().appendPath(id).build();
            crs = ctx.getContentResolver().query(uri, Projection.AUCTION_PROJECTION, null, null, null);
            if (crs != null && crs.getCount() > 0 && crs.moveToFirst()) {
                do {

                    av = new Auctions();
                    av.setId(crs.getString(crs.getColumnIndex("id")));
                    av.setAucId(crs.getString(crs.getColumnIndex("aucId")));
                    av.setStart(crs.getLong(crs.getColumnIndex("strt")));
                    av.setEnd(crs.getLong(crs.getColumnIndex("end")));
                    av.setSrc(crs.getString(crs.getColumnIndex("src")));
                    av.setDst(crs.getString(crs.getColumnIndex("dest")));
                    av.setWeight(crs.getDouble(crs.getColumnIndex("wt")));
                    av.setItem(crs.getInt(crs.getColumnIndex("i_c")));
                    av.setDistance(crs.getInt(crs.getColumnIndex("dist")));
                    // client config
                    int ch_ty = crs.getInt(crs.getColumnIndex("ch_ty"));

                    // Same current-bid choice as in getAuctions: min for 15 or 25, max for 10 or
                    // 20, s_cnt for 50, and the Auctions default otherwise.
                    switch (ch_ty) {
                        case 15:
                        case 25:
                            av.setCurrBid(crs.getInt(crs.getColumnIndex("min")));
                            break;
                        case 10:
                        case 20:
                            av.setCurrBid(crs.getInt(crs.getColumnIndex("max")));
                            break;
                        case 50:
                            av.setCurrBid(crs.getInt(crs.getColumnIndex("s_cnt")));
                            break;

                    }

                    av.setYourBid(crs.getInt(crs.getColumnIndex("amnt")));
                    av.setTotBids(crs.getInt(crs.getColumnIndex("cnt")));

                    av.setApr(crs.getInt(crs.getColumnIndex("a_pr")));
                    av.setCptn(crs.getString(crs.getColumnIndex("cptn")));
                    av.setVld(crs.getLong(crs.getColumnIndex("vld")));
                    av.setBgn(crs.getLong(crs.getColumnIndex("bgn")));
                    int aucStatus = crs.getInt(crs.getColumnIndex("auc_sts"));
                    int bidStatus = crs.getInt(crs.getColumnIndex("sts"));
                    av.setAuc_status(aucStatus);
                    av.setBid_status(bidStatus);

                    av.setCh_ty(crs.getInt(crs.getColumnIndex("ch_ty")));
                    av.setB_dr(crs.getInt(crs.getColumnIndex("b_dr")));
                    av.setImd(crs.getInt(crs.getColumnIndex("imd")));
                    av.setS_ty(crs.getInt(crs.getColumnIndex("s_ty")));
                    av.setDfq(crs.getInt(crs.getColumnIndex("dfq")));
                    av.setS_cnt(crs.getInt(crs.getColumnIndex("s_cnt")));
                    av.setWinAmt(crs.getInt(crs.getColumnIndex("win")));

                    av.setReqrdTrptr(crs.getInt(crs.getColumnIndex("rq_trptr")));
                    av.setStrtTime(crs.getLong(crs.getColumnIndex("s_time")));
                    av.setEndTime(crs.getLong(crs.getColumnIndex("e_time")));
                    av.setMinKms(crs.getInt(crs.getColumnIndex("min_kms")));
                } while (crs.moveToNext());
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        finally {
            if (crs != null) crs.close();
        }

        return av;

    }

    /**
     * route is set to the raw auction id first, so it has a value even when no row is found or the
     * query throws. Every field assignment below happens only when a row is found.
     */
    private boolean isLatestAucUpd(String auctionId, long serverTime) {
        Cursor crs = null;
        route = auctionId;
        try {
            Uri uri = Schema.Auction.CONTENT_URI.buildUpon().appendPath("auc_" + auctionId).build();
            crs = ctx.getContentResolver().query(uri, Projection.AUCTION_PROJECTION, null, null, null);
            if (crs != null && crs.getCount() > 0 && crs.moveToFirst()) {
                long dbServerTime = crs.getLong(crs.getColumnIndex("time"));
                route = CommonUtil.getInstance().toFirstLtrUprCase(crs.getString(crs.getColumnIndex("cptn")));
                ch_ty = crs.getInt(crs.getColumnIndex("ch_ty"));
                yourAmount = crs.getInt(crs.getColumnIndex("amnt"));
                // Only ch_ty 10, 15, 20 and 25 refresh amount. For 50 or any other value, amount
                // keeps whatever an earlier call left in it.
                switch (ch_ty) {
                    case 25:
                    case 15:
                        amount = crs.getInt(crs.getColumnIndex("min"));
                        break;
                    case 20:
                    case 10:
                        amount = crs.getInt(crs.getColumnIndex("max"));
                        break;

                }
                // Rejects only strictly older data. With a stored time of 1000, an incoming 999
                // gives false, while 1000 or 1001 gives true.
                return !(serverTime < dbServerTime);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (crs != null)
                crs.close();
        }
        // A missing row or a failed query counts as latest, which lets first-time inserts and
        // updates go ahead.
        return true;
    }

    /**
     * Posts message 33 with aucId, type and isNotify in a Bundle, and does nothing when
     * SyncUtils.handler is null. Callers pass their type argument as currentScreen, and it is
     * stored under the key "type".
     */
    private void sendCmdToRefreshUI(String auctionId, int currentScreen, boolean isNotify) {
        if (SyncUtils.handler != null) {
            Message msgObj = SyncUtils.handler.obtainMessage(33);
            Bundle b = new Bundle();
            b.putString("aucId", auctionId);
            b.putInt("type", currentScreen);
            b.putBoolean("isNotify", isNotify);
            msgObj.setData(b);
            SyncUtils.handler.sendMessage(msgObj);
        }
    }
}
