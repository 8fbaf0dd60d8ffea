/*
 * Lists every account's outstanding balance under a header row that shows the total, and supports
 * animated filtering through animateTo. The header is element 0 of accountList itself, an
 * AccountHeader like the rows, so adapter positions equal list indices and getItemCount is the
 * plain list size. The constructor keeps that first element in front and sorts the remaining
 * accounts by name. animateTo reshapes accountList into a target list by removing, inserting and
 * moving entries with per-item notifications. On its first use it snapshots the full list in
 * allAccountLists, which getAccounts then returns instead of the filtered view.
 */
package com.solrania.tusker.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solrania.tusker.R;
import com.solrania.tusker.model.view.AccountHeader;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AccountTotOutstandingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "AccountTotOutstandingAdapter";
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_LOADER = 2;
    /**
     * Raw list whose elements are cast to AccountHeader on bind: index 0 is drawn as the header,
     * the rest as account rows, and the placeholder footer, when present, is the last element.
     */
    private List accountList;
    private Context ctx;
    private boolean isLoadingAdded = false;
    /**
     * Filled only by an animateTo call made while it is empty, with the list as it stood before
     * that filtering.
     */
    private ArrayList allAccountLists = new ArrayList();

    public AccountTotOutstandingAdapter(Context ctx, List accountList) {
        this.ctx = ctx;
        // A non-null list is stored, not copied, so the sort below reorders the caller's list too.
        if (accountList == null) {
            this.accountList = new ArrayList();
        } else {
            this.accountList = accountList;
        }
        if (!this.accountList.isEmpty()) {
            // The first element is set aside so it stays the header: remove(Object) drops its
            // first occurrence, which is index 0, then the rest is sorted and it goes back in
            // front. For example, [total, C, A, B] becomes [total, A, B, C].
            AccountHeader accountHeader = (AccountHeader) this.accountList.get(0);
            this.accountList.remove(accountHeader);
            Collections.sort(this.accountList, compareByName);
            this.accountList.add(0, accountHeader);
        }
    }

    /**
     * As an instance field initialiser, this is set before the constructor body runs, even though
     * it is declared after it. String.compareTo is case-sensitive, so uppercase names sort before
     * lowercase ones.
     */
    Comparator<AccountHeader> compareByName = new Comparator<AccountHeader>() {
        @Override
        public int compare(AccountHeader o1, AccountHeader o2) {
            return o1.getName().compareTo(o2.getName());
        }
    };

    /**
     * Once animateTo has taken its snapshot, this returns the full unfiltered list rather than the
     * filtered one on screen.
     */
    public List getAccounts() {
        if (allAccountLists == null || allAccountLists.isEmpty()) {
            return accountList;
        }
        return allAccountLists;
    }

    /**
     * Replaces the list as given, without sorting, moving the header or notifying the
     * RecyclerView; a null list makes getItemCount report 0.
     */
    public void updateAccounts(List accountList) {
        this.accountList = accountList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder vh = null;
        try {
            if (i == TYPE_HEADER) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_header_account_hand_out, viewGroup, false);
                vh = new VHHeader(view);
            } else if (i == TYPE_ITEM) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_account_out_standing, viewGroup, false);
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
        if (viewHolder instanceof VHHeader) {
            VHHeader holder = (VHHeader) viewHolder;
            // No index offset: position i is list element i, and position 0 is the total header.
            AccountHeader accountHeader = (AccountHeader) accountList.get(i);
            holder.tvTitle.setText(R.string.account_for_tusker);

            String rs = ctx.getString(R.string.Rs);
            // Same rule as the rows: booked plus provisional balance to two decimals, with "- "
            // before the magnitude for negatives; -20 plus 5 shows "- ", the currency and 15.0.
            double bal = accountHeader.getBal() + accountHeader.getProvBalance();
            String totAmount = bal < 0 ? "- " + rs + " " + CommonUtil.twoDigitPlain(-bal) : rs + " " + CommonUtil.twoDigitPlain(bal);
            holder.tvTotAmount.setText(totAmount);
        } else if (viewHolder instanceof VHItem) {
            AccountHeader accountHeader = (AccountHeader) accountList.get(i);
            VHItem holder = (VHItem) viewHolder;
            holder.tvName.setText(accountHeader.getName());
            String rs = ctx.getString(R.string.Rs);
            double bal = accountHeader.getBal() + accountHeader.getProvBalance();
            String totAmount = bal < 0 ? "- " + rs + " " + CommonUtil.twoDigitPlain(-bal) : rs + " " + CommonUtil.twoDigitPlain(bal);
            holder.tvAmount.setText(totAmount);
            if (accountHeader.isApprovalStatus()) {
                holder.ivAmountSts.setVisibility(View.VISIBLE);
            } else {
                holder.ivAmountSts.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // The footer is the last list element with no header offset, so it sits at position size -
        // 1.
        return (position == accountList.size() - 1 && isLoadingAdded) ? TYPE_LOADER : TYPE_ITEM;
    }

    public void addLoadingFooter() {
        isLoadingAdded = true;
        // The placeholder is appended to the data list, so its index is the inserted position.
        accountList.add(new AccountHeader());
        notifyItemInserted(accountList.size() - 1);
    }

    public void removeLoadingFooter() {
        try {
            if (isLoadingAdded) {
                // The flag is cleared before the lookup, so on an empty list get(-1) throws, the
                // catch prints it, and the flag stays cleared.
                isLoadingAdded = false;
                int position = accountList.size() - 1;
                AccountHeader footer = (AccountHeader) accountList.get(position);

                if (footer != null) {
                    accountList.remove(position);
                    notifyItemRemoved(position);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        if (accountList == null) return 0;
        return accountList.size();
    }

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
            ivAccount.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.ic_earnings));
            // This header shows no sync or approval state, so both labels are hidden once at
            // creation.
            tvAmountApprovSts.setVisibility(View.GONE);
            tvAmountSyncSts.setVisibility(View.GONE);
        }
    }

    private class VHItem extends RecyclerView.ViewHolder {

        TextView tvName;
        TextView tvAmount;

        ImageView ivAmountSts;

        VHItem(View itemView) {
            super(itemView);
            ivAmountSts = (ImageView) itemView.findViewById(R.id.iv_amount_sts);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvAmount = (TextView) itemView.findViewById(R.id.tv_amount);
            tvName.setTypeface(FontUtil.getInstance().getFont(0));
            tvAmount.setTypeface(FontUtil.getInstance().getFont(0));
        }
    }


    protected class LoadingVH extends RecyclerView.ViewHolder {

        LoadingVH(View itemView) {
            super(itemView);
        }
    }

    /**
     * The passes run in this order: removals shrink the list to items still wanted, additions
     * insert missing ones at their target index, and moves fix the order. Position 0 always gets
     * the header type, so whichever element ends up first is drawn as the total.
     */
    public void animateTo(ArrayList<AccountHeader> list) {
        applyAndAnimateRemovals(list);
        applyAndAnimateAdditions(list);
        applyAndAnimateMovedItems(list);
    }

    private void applyAndAnimateRemovals(List<AccountHeader> accounts) {
        // Read before the loop, so the snapshot is taken only when it is empty at the start of
        // this call.
        boolean isAllEmpty = allAccountLists.isEmpty();
        // Back to front, so removing index i shifts only entries already visited. Membership is
        // tested with contains, that is with equals.
        for (int i = accountList.size() - 1; i >= 0; i--) {
            Object model = accountList.get(i);
            if(isAllEmpty){
                allAccountLists.add(accountList.get(i));
            }
            if (!accounts.contains(model)) {
                removeItem(i);
            }
        }
        if(isAllEmpty){
            // items were collected back to front; restore the original order
            Collections.reverse(allAccountLists);
        }
    }

    private void applyAndAnimateAdditions(List<AccountHeader> accounts) {
        // Each missing item goes in at its index in the target: current [H, A, C] against target
        // [H, A, B, C] inserts B at 2.
        for (int i = 0, count = accounts.size(); i < count; i++) {
            Object account = accounts.get(i);
            if (!accountList.contains(account)) {
                addItem(i, account);
            }
        }
    }

    private void removeItem(int position) {
        accountList.remove(position);
        notifyItemRemoved(position);
    }

    private void applyAndAnimateMovedItems(List<AccountHeader> accounts) {
        // Walks from the end, finds the target's item i in the current list and moves it to i if
        // it sits elsewhere. For [H, C, B] against [H, B, C]: at i = 2, C is at 1 and moves to 2,
        // giving [H, B, C]; i = 1 and 0 then already match.
        for (int i = accountList.size() - 1; i >= 0; i--) {
            Object model = accounts.get(i);
            int fromPosition = accountList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != i) {
                moveItem(fromPosition, i);
            }
        }
    }

    private void addItem(int position, Object account) {
        // An insert index beyond the list size throws; the exception is logged and that item is
        // skipped.
        try {
            accountList.add(position, account);
            notifyItemInserted(position);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }

    }

    private void moveItem(int fromPosition, int toPosition) {
        Object model = accountList.remove(fromPosition);
        accountList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

}
