/*
 * Shows a header card with an account's total balance, followed by one card per ledger entry and
 * an optional progress row at the end for paging. Adapter position 0 is always the header, and
 * position p ≥ 1 reads ledgersList entry p - 1, so getItemCount is the list size plus one. The
 * loading footer is a blank Ledgers appended to that same list and flagged by isLoadingAdded.
 * While the flag is set, getItemViewType draws whatever entry is last in the list as the spinner.
 * Binding a ledger row explicitly sets or resets the colours, strike-through and visibility it
 * touches, because RecyclerView reuses holders across rows.
 */
package com.solrania.tusker.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solrania.tusker.R;
import com.solrania.tusker.model.view.AccountHeader;
import com.solrania.tusker.model.view.Ledgers;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.DisplayUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class AccountHandOutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "AccountHandOutAdapter";
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder: the
     * header is fixed at position 0, and the loader is the last position only while isLoadingAdded
     * is true.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_LOADER = 2;
    private Context ctx;
    private AccountHeader accountHeader;
    /**
     * Picks whether the header title shows the account name or a fixed string resource.
     */
    private boolean isDepotUser;
    /**
     * Only compared with 1, when a corrected amount is shown: 1 prints the negated original amount
     * with no minus prefix.
     */
    private int myAccount;
    private List<Ledgers> ledgersList;
    /**
     * True while the last ledgersList entry is the blank placeholder added by addLoadingFooter.
     */
    private boolean isLoadingAdded = false;

    public AccountHandOutAdapter(Context ctx, AccountHeader accountHeader, List<Ledgers> ledgersList, int myAccount) {
        this.ctx = ctx;
        // A null list also discards the given header, so the header then shows an empty
        // AccountHeader's values; a non-null empty list keeps the given header.
        if (ledgersList == null) {
            ledgersList = new ArrayList<>();
            accountHeader = new AccountHeader();
        }
        this.ledgersList = ledgersList;
        this.accountHeader = accountHeader;
        // Read once here, so a later change to the preference doesn't reach this adapter.
        isDepotUser = LoginPreference.getInstance(ctx).getBoolValue("depotView");
        this.myAccount = myAccount;
    }

    public List<Ledgers> getLedgersList() {
        // An empty list yields a new list rather than the adapter's own, so items added to that
        // result don't reach the adapter; a non-empty result is the live list, including the
        // loading placeholder if one is present.
        if (ledgersList == null || ledgersList.isEmpty()) {
            return new ArrayList<>();
        }
        return ledgersList;
    }

    /**
     * Swaps in new data without notifying the RecyclerView, so nothing is redrawn until a notify
     * call is made; isLoadingAdded is left as it was, and as in the constructor a null list also
     * replaces the header with an empty one.
     */
    public void updateLedgers(AccountHeader accountHeader, List<Ledgers> ledgersList) {
        if (ledgersList == null) {
            ledgersList = new ArrayList<>();
            accountHeader = new AccountHeader();
        }
        this.accountHeader = accountHeader;
        this.ledgersList = ledgersList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // An exception while inflating is logged, and the holder stays null, as it does for a view
        // type other than the three codes.
        RecyclerView.ViewHolder vh = null;
        try {
            if (i == TYPE_HEADER) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_header_account_hand_out, viewGroup, false);
                vh = new VHHeader(view);
            } else if (i == TYPE_ITEM) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_account_hand_out, viewGroup, false);
                vh = new VHItem(view);
            } else if (i == TYPE_LOADER) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_progress, viewGroup, false);
                vh = new LoadingVH(view);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Dispatch is by holder class rather than by view type, and a LoadingVH binds nothing.
        if (viewHolder instanceof VHHeader) {
            VHHeader holder = (VHHeader) viewHolder;
            bindAccountHeader(holder);
        } else if (viewHolder instanceof VHItem) {
            // Minus one skips the header: adapter position 1 is ledgersList entry 0.
            Ledgers ledgers = ledgersList.get(i - 1);
            VHItem holder = (VHItem) viewHolder;
            bindAccountData(holder, ledgers);
        }
    }

    private void bindAccountHeader(VHHeader holder) {
        if (isDepotUser) {
            holder.tvTitle.setText(accountHeader.getName());
        } else {
            holder.tvTitle.setText(ctx.getString(R.string.for_tusker));
        }

        String rs = ctx.getString(R.string.Rs);
        // The provisional balance is added to the booked balance. With bal -150.5 the text is "-
        // ", the currency string, a space and 150.5. It is rounded to two decimals and never in
        // exponent form, so 100 shows as 100.0.
        double bal = accountHeader.getBal() + accountHeader.getProvBalance();
        String totAmount = bal < 0 ? "- " + rs + " " + CommonUtil.twoDigitPlain(-bal) : rs + " " + CommonUtil.twoDigitPlain(bal);
        holder.tvTotAmount.setText(totAmount);
        if (!accountHeader.isSynchStatus()) {
            holder.tvAmountSyncSts.setText(ctx.getString(R.string.sync_pending).toUpperCase());
            holder.tvAmountSyncSts.setVisibility(View.VISIBLE);
        } else {
            holder.tvAmountSyncSts.setVisibility(View.GONE);
        }
        if (accountHeader.isApprovalStatus()) {
            holder.tvAmountApprovSts.setText(ctx.getString(R.string.approve_pending).toUpperCase());
            holder.tvAmountApprovSts.setVisibility(View.VISIBLE);
            // The approval label gets a 66 dp left margin only when the sync label is gone; 66 is
            // multiplied by the screen density to get pixels, so at density 2.0 the margin is 132
            // px.
            if (accountHeader.isSynchStatus()) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.tvAmountApprovSts.getLayoutParams();
                float density = ctx.getResources().getDisplayMetrics().density;
                params.setMargins((int) (66 * density), 0, 0, 0);
                holder.tvAmountApprovSts.setLayoutParams(params);
            }
        } else {
            holder.tvAmountApprovSts.setVisibility(View.GONE);
        }

    }

    private void bindAccountData(VHItem holder, Ledgers ledgers) {
        holder.tvOrderNo.setText(ledgers.getOrderNo());
        SpannableString amount;
        // The span over characters 0 to 1 colours only the sign. A negative amount prints its
        // magnitude after "- ", so -50 reads "- ", the currency string, a space and 50. An
        // unconfirmed entry gets the red minus even when its amount is positive, and only
        // confirmed non-negative entries get a green plus. Amounts are appended as they are,
        // without the header's two-decimal formatting.
        if (ledgers.getAmount() < 0) {
            amount = DisplayUtil.getSpannableStringColor("- " + ctx.getString(R.string.Rs) + " " + (-ledgers.getAmount()), 0, 1, ContextCompat.getColor(ctx, R.color.cancel_74));
        } else if (!ledgers.isConfirmed()) {
            amount = DisplayUtil.getSpannableStringColor("- " + ctx.getString(R.string.Rs) + " " + ledgers.getAmount(), 0, 1, ContextCompat.getColor(ctx, R.color.cancel_74));
        } else {
            amount = DisplayUtil.getSpannableStringColor("+ " + ctx.getString(R.string.Rs) + " " + ledgers.getAmount(), 0, 1, ContextCompat.getColor(ctx, R.color.medium_green));
        }

        holder.tvAmount.setText(amount);
        holder.tvName.setText(ledgers.getCustName());
        holder.tvDateTime.setText(DateTimeUtil.getTime(Long.valueOf(ledgers.getDateTime())));

        // The running balance shows when it is non-zero, or when the entry is synched and neither
        // provisional nor local; so a synched server entry with running balance 0 shows the
        // currency and 0, while an unsynched one with 0 hides the field.
        if (ledgers.getRunBalance() != 0 || (!ledgers.isProv() && ledgers.isSynched() && !ledgers.isLocLedger())) {
            holder.tvRunningBalance.setVisibility(View.VISIBLE);
            String rBal;
            if (ledgers.getRunBalance() < 0) {
                rBal = "- " + ctx.getString(R.string.Rs) + " " + (-ledgers.getRunBalance());
            } else {
                rBal = ctx.getString(R.string.Rs) + " " + ledgers.getRunBalance();
            }
            holder.tvRunningBalance.setText(rBal);
        } else {
            holder.tvRunningBalance.setVisibility(View.GONE);
        }
        // First pass at the status icon: hidden for a synched non-local entry, refresh icon for a
        // synched local one, sync icon for an unsynched one. The confirmed and unconfirmed
        // branches below may replace it.
        if (ledgers.isSynched() && !ledgers.isLocLedger()) {
            holder.ivAmountSts.setVisibility(View.GONE);
        } else {
            holder.tvAmountIndicator.setText("");
            if (ledgers.isSynched() && ledgers.isLocLedger()) {
                holder.ivAmountSts.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.ic_refresh));
            } else {
                holder.ivAmountSts.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_sync));
            }
            holder.ivAmountSts.setVisibility(View.VISIBLE);
        }
        // Confirmed entries start from the grey, unstruck amount, so a recycled holder last used
        // for a rejected row loses its red strike-through; the sub-branches then override as
        // needed.
        if (ledgers.isConfirmed()) {
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.ic_font_color));
            holder.tvAmount.setTextColor(ContextCompat.getColor(ctx, R.color.dark_gray_74));
            holder.tvAmount.setPaintFlags(holder.tvAmount.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            // Status 2 is checked before the sync flags, so a rejected entry shows the rejected
            // icon, a red struck amount and the "Rejected" label whatever its sync state.
            if (ledgers.getStatus() == 2) {
                holder.ivAmountSts.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_recevied_rejected));
                holder.ivAmountSts.setVisibility(View.VISIBLE);
                holder.tvAmount.setTextColor(ContextCompat.getColor(ctx, R.color.cancel_74));
                holder.tvAmount.setPaintFlags(holder.tvAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.tvAmountSts.setText("Rejected");
                holder.tvAmountSts.setVisibility(View.VISIBLE);
            } else if (!ledgers.isProv() && !ledgers.isSynched()) {
                holder.tvAmountSts.setVisibility(View.GONE);
                holder.tvAmountIndicator.setText("");
                holder.ivAmountSts.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_sync));
                holder.ivAmountSts.setVisibility(View.VISIBLE);
            } else if (ledgers.isProv() && !ledgers.isSynched()) {
                holder.tvAmountSts.setVisibility(View.GONE);
                holder.tvAmountIndicator.setText("");
                holder.ivAmountSts.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_sync));
                holder.ivAmountSts.setVisibility(View.VISIBLE);
            } else if (!ledgers.isProv() && ledgers.isSynched() && ledgers.isLocLedger()) {
                holder.tvAmountSts.setVisibility(View.GONE);
                holder.tvAmountIndicator.setText("");
                holder.ivAmountSts.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.ic_refresh));
                holder.ivAmountSts.setVisibility(View.VISIBLE);
            } else {
                // A non-zero actual amount marks the entry received. When it differs from the
                // shown amount, the amount turns red and the original appears in the label. With
                // amount 150 and actAmount 200, the text ends in the currency and 200, or in -200
                // when myAccount is 1, since that case always negates. A negative actAmount of
                // -200 outside myAccount 1 reads "- ", the currency and 200.
                if (ledgers.getActAmount() != 0) {
                    holder.tvAmountIndicator.setText("");
                    holder.ivAmountSts.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_recevied));
                    if (ledgers.getActAmount() != ledgers.getAmount()) {
                        holder.tvAmount.setTextColor(ContextCompat.getColor(ctx, R.color.cancel_74));
                        String rs = ctx.getString(R.string.Rs);
                        String actAmount;
                        if (myAccount == 1) {
                            actAmount = "( " + ctx.getString(R.string.corrected_from) + " " + rs + " " + (-ledgers.getActAmount()) + ")";
                        } else {
                            if (ledgers.getActAmount() < 0) {
                                actAmount = "( " + ctx.getString(R.string.corrected_from) + " " + "- " + rs + " " + (-ledgers.getActAmount()) + ")";
                            } else {
                                actAmount = "( " + ctx.getString(R.string.corrected_from) + " " + rs + " " + ledgers.getActAmount() + ")";
                            }
                        }
                        holder.tvAmountSts.setText(DisplayUtil.getPartialBoldColor(actAmount));
                        holder.tvAmountSts.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvAmount.setTextColor(ContextCompat.getColor(ctx, R.color.dark_gray_74));
                        holder.tvAmount.setPaintFlags(holder.tvAmount.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                        holder.tvAmountSts.setVisibility(View.GONE);
                    }
                    holder.ivAmountSts.setVisibility(View.VISIBLE);
                } else {
                    holder.ivAmountSts.setVisibility(View.GONE);
                    holder.tvAmount.setTextColor(ContextCompat.getColor(ctx, R.color.dark_gray_74));
                    holder.tvAmount.setPaintFlags(holder.tvAmount.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    holder.tvAmountSts.setVisibility(View.GONE);
                }
            }
        } else {
            // Unconfirmed entries never show the status label; the icon only tells synched from
            // pending.
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.cell_color));
            holder.tvAmountSts.setVisibility(View.GONE);
            if (ledgers.isSynched()) {
                holder.ivAmountSts.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_received_synced));
            } else {
                holder.ivAmountSts.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_sync));
            }
            holder.tvAmount.setTextColor(ContextCompat.getColor(ctx, R.color.dark_gray_74));
            holder.tvAmount.setPaintFlags(holder.tvAmount.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            holder.ivAmountSts.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // The loader is the last adapter position, which equals ledgersList.size() because of the
        // header row. For example, 5 ledgers plus the placeholder give size 6 and positions 0 to
        // 6, and position 6 is the loader.
        return (position == ledgersList.size() && isLoadingAdded) ? TYPE_LOADER : TYPE_ITEM;
    }

    /**
     * After the add, ledgersList.size() is the new row's adapter position. Calling this twice
     * appends two placeholders, and only the last is drawn as a loader.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        ledgersList.add(new Ledgers());
        notifyItemInserted(ledgersList.size());
    }

    /**
     * Does nothing unless the footer flag is set; otherwise it removes whatever entry is last in
     * the list.
     */
    public void removeLoadingFooter() {
        if (isLoadingAdded) {
            isLoadingAdded = false;
            // adapter positions are shifted by one for the header
            int position = ledgersList.size();
            Ledgers ledgers = ledgersList.get(position - 1);

            if (ledgers != null) {
                ledgersList.remove(position - 1);
                notifyItemRemoved(position);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (ledgersList == null) return 0;
        return ledgersList.size() + 1;
    }

    /**
     * Fonts and the fixed account icon are set once at creation, since they don't change between
     * binds.
     */
    private class VHHeader extends RecyclerView.ViewHolder {

        TextView tvTotAmount;
        TextView tvTitle;
        TextView tvAmountSyncSts;
        TextView tvAmountApprovSts;
        ImageView ivAccount;

        VHHeader(View itemView) {
            super(itemView);
            tvTotAmount = (TextView) itemView.findViewById(R.id.tv_tot_amount);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvAmountSyncSts = (TextView) itemView.findViewById(R.id.tv_amount_sync_sts);
            tvAmountApprovSts = (TextView) itemView.findViewById(R.id.tv_amount_approv_sts);
            ivAccount = (ImageView) itemView.findViewById(R.id.iv_account);

            tvTotAmount.setTypeface(FontUtil.getInstance().getFont(0));
            tvTitle.setTypeface(FontUtil.getInstance().getFont(2));
            tvAmountSyncSts.setTypeface(FontUtil.getInstance().getFont(1));
            tvAmountApprovSts.setTypeface(FontUtil.getInstance().getFont(1));
            ivAccount.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.ic_handover));
        }
    }

    /**
     * Only typefaces are set here; all content, colours and visibility come from bindAccountData
     * on each bind.
     */
    private class VHItem extends RecyclerView.ViewHolder {

        TextView tvOrderNo;
        TextView tvName;
        TextView tvAmount;
        TextView tvDateTime;
        TextView tvRunningBalance;
        TextView tvAmountIndicator;
        TextView tvAmountSts;
        ImageView ivAmountSts;
        CardView cardView;
        VHItem(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            ivAmountSts = (ImageView) itemView.findViewById(R.id.iv_amount_sts);
            tvOrderNo = (TextView) itemView.findViewById(R.id.tv_order_no);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvAmountIndicator = (TextView) itemView.findViewById(R.id.tv_amount_indicator);
            tvAmount = (TextView) itemView.findViewById(R.id.tv_amount);
            tvDateTime = (TextView) itemView.findViewById(R.id.tv_date_time);
            tvRunningBalance = (TextView) itemView.findViewById(R.id.tv_running_balance);
            tvAmountSts = (TextView) itemView.findViewById(R.id.tv_amount_sts);

            tvName.setTypeface(FontUtil.getInstance().getFont(1));
            tvOrderNo.setTypeface(FontUtil.getInstance().getFont(0));
            tvAmountIndicator.setTypeface(FontUtil.getInstance().getFont(1));
            tvAmount.setTypeface(FontUtil.getInstance().getFont(0));
            tvDateTime.setTypeface(FontUtil.getInstance().getFont(1));
            tvRunningBalance.setTypeface(FontUtil.getInstance().getFont(0));
            tvAmountSts.setTypeface(FontUtil.getInstance().getFont(2));
        }
    }

    /**
     * Holder for the progress row; it has no views to bind.
     */
    private class LoadingVH extends RecyclerView.ViewHolder {

        private LoadingVH(View itemView) {
            super(itemView);
        }
    }

}
