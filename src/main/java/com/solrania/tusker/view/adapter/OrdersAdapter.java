/*
 * Shows a list of orders in a RecyclerView, one card per order with sender and receiver names and
 * cities, reference number, weight, item count and a progress bar. The adapter works on the
 * caller's list object itself rather than a copy, so changes made through updateList or
 * getOrdersList are what the RecyclerView shows. updateList merges incoming orders onto the top of
 * that list and replaces older entries with the same order id. lstDwTime reads a value from
 * whichever order is currently first, so its result depends on the last merge.
 */
package com.solrania.tusker.view.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solrania.tusker.R;
import com.solrania.tusker.model.view.Orders;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.SvgUtil;

import java.util.ArrayList;

public class OrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "OrdersAdapter";
    /**
     * Only one row type exists; getItemViewType always returns this value, so onCreateViewHolder
     * always takes its inflate branch.
     */
    private static final int TYPE_ITEM = 1;
    private ArrayList<Orders> ordersList = new ArrayList<>();
    private Context context;

    /**
     * A null list becomes an empty one, so getItemCount and updateList never see a null field.
     */
    public OrdersAdapter(ArrayList<Orders> ordersList, Context context) {
        if (ordersList != null) {
            this.ordersList = ordersList;
        } else {
            this.ordersList = new ArrayList<>();
        }
        this.context = context;
    }

    /**
     * When the current list is empty, the incoming list is adopted as is. Otherwise it is walked
     * from its last element to its first, and each element is inserted at index 0, so the incoming
     * order is kept on top. For example, old [X, Y] merged with new [A, B] becomes [A, B, X, Y].
     */
    public void updateList(ArrayList<Orders> ordersList) {
        if (this.ordersList != null && !this.ordersList.isEmpty()) {

            // Move the new orders to the top, replacing existing entries with the same order id
            int position = ordersList == null ? 0 : ordersList.size();
            while (position > 0) {
                position--;

                // Drops an entry the list's equals says is the same object, then the loop below
                // also drops the first entry whose order id matches, ignoring case.
                if (this.ordersList.contains(ordersList.get(position))) {
                    this.ordersList.remove(ordersList.get(position));
                }

                for (Orders o : this.ordersList) {
                    if (o.getOrderId().equalsIgnoreCase(ordersList.get(position).getOrderId())) {
                        // The break right after remove ends the for-each before it would step past
                        // the changed list.
                        this.ordersList.remove(o);
                        break;
                    }
                }
                this.ordersList.add(0, ordersList.get(position));
            }

            notifyDataSetChanged();
        } else {
            if (ordersList != null) {
                this.ordersList = ordersList;
                notifyDataSetChanged();
            } else {
                this.ordersList = new ArrayList<>();
            }
        }
    }

    /**
     * Returns the upd value of the first order, or 1 when there are no orders.
     */
    public long lstDwTime(){
        if(ordersList != null && !ordersList.isEmpty()) {
            return ordersList.get(0).getUpd();
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder = null;
        if (i == TYPE_ITEM) {
            try {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_orders, viewGroup, false);
                viewHolder = new VHItem(v);
            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
        }
        // Stays null if inflating or building the holder throws; the exception is only logged.
        return viewHolder;
    }

    private Object getItem(int position) {
        return ordersList.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        try {
            Orders order = (Orders) getItem(i);
            CommonUtil commonUtil = CommonUtil.getInstance();
            VHItem vhItem = (VHItem) viewHolder;
            vhItem.recvName.setText(commonUtil.toFirstLtrUprCase(order.getRecvName()));
            vhItem.recvAdd.setText(commonUtil.toFirstLtrUprCase(order.getRecvCity()));
            vhItem.shipName.setText(commonUtil.toFirstLtrUprCase(order.getShipName()));
            vhItem.shipAdd.setText(commonUtil.toFirstLtrUprCase(order.getShipCity()));
            vhItem.refNo.setText(order.getRefNo());

            // Weight is a string, so only the exact text "1" gets the singular unit; "1.0" is
            // shown as "1.0 Kgs".
            if (order.getAllWeight().equalsIgnoreCase("1")) {
                vhItem.weightView.setText(order.getAllWeight() + " Kg");
            } else {
                vhItem.weightView.setText(order.getAllWeight() + " Kgs");
            }

            // Zero and counts above one both take the plural, so 0 shows as "0 Items".
            if (order.getItem() == 1) {
                vhItem.items.setText(order.getItem() + " Item");
            } else {
                vhItem.items.setText(order.getItem() + " Items");
            }

            // Any exception above is logged and the remaining fields of this row are left unset.
            vhItem.pb.setProgress(order.getC_per());
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        return ordersList.size();
    }

    /**
     * Hands out the live backing list, not a copy.
     */
    public ArrayList getOrdersList() {
        return ordersList;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    class VHItem extends RecyclerView.ViewHolder {

        TextView refNo, weightView, items, recvName, shipName, recvAdd, shipAdd;
        ImageView arrow, weight, billIcon;
        ProgressBar pb;
        ImageView item;

        public VHItem(View view) {
            super(view);
            try {
                refNo = view.findViewById(R.id.orderRefNo);
                weightView = view.findViewById(R.id.weight);
                items = view.findViewById(R.id.items);
                shipName = view.findViewById(R.id.shipName);
                recvName = view.findViewById(R.id.recvName);
                shipAdd = view.findViewById(R.id.shipAdd);
                recvAdd = view.findViewById(R.id.recvAdd);
                arrow = view.findViewById(R.id.arrow);
                weight = view.findViewById(R.id.iv_weight);
                item = view.findViewById(R.id.boxIcon);
                billIcon = view.findViewById(R.id.billIcon);
                pb = view.findViewById(R.id.pb);

                // The holder is an inner class so it can read the adapter's context; that field is
                // set in the constructor before any holder is built.
                final SvgUtil svg = new SvgUtil(context);
                svg.setIcon(R.raw.weight_icon, weight, null);
                svg.setIcon(R.raw.box_icon, item, null);
                svg.setIcon(R.raw.ic_bill, billIcon, null);

                refNo.setTypeface(FontUtil.getInstance().getFont(3));
                shipName.setTypeface(FontUtil.getInstance().getFont(0));
                recvName.setTypeface(FontUtil.getInstance().getFont(0));
                shipAdd.setTypeface(FontUtil.getInstance().getFont(0));
                recvAdd.setTypeface(FontUtil.getInstance().getFont(0));
                weightView.setTypeface(FontUtil.getInstance().getFont(1));
                items.setTypeface(FontUtil.getInstance().getFont(1));

                // Background and secondary-progress layers use the same grey, so secondary
                // progress never shows as a separate band.
                ColorDrawable grey = new ColorDrawable(ContextCompat.getColor(context, R.color.grey_text_89));
                ColorDrawable grey1 = new ColorDrawable(ContextCompat.getColor(context, R.color.grey_text_89));
                // Scales the highlight colour only in width from the start edge (-1 leaves height
                // unscaled). The ProgressBar drives it through the drawable level, so 40% progress
                // fills 40% of the bar's width.
                ScaleDrawable progress = new ScaleDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.ic_highlight)), Gravity.START, 1f, -1f);

                LayerDrawable d = new LayerDrawable(new Drawable[]{grey, grey1, progress});
                // These ids let ProgressBar find which layer to use as background, secondary
                // progress and progress.
                d.setId(0, android.R.id.background);
                d.setId(1, android.R.id.secondaryProgress);
                d.setId(2, android.R.id.progress);

                pb.setProgressDrawable(d);

            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
        }
    }
}
