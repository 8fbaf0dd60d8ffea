/*
 * Lists transporters or depots for a route, each with name, phone, distance, travel time and
 * available weight, plus a depot marker. The adapter keeps its own copy of the data, which
 * updateData replaces in full. A call button opens the phone dialer with the row's number. Tapping
 * anywhere else on the row is passed to the caller's AdapterListener with the row's current
 * position.
 */
package com.solrania.tusker.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrania.tusker.R;
import com.solrania.tusker.model.view.RouteTransporterOrDepot;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class RouteTransporterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "RouteTransporterAdapter";

    /**
     * Implemented by the screen that owns the list to learn which row was tapped.
     */
    public interface AdapterListener {
        void btnOnClick(View v, int position);
    }

    private List<RouteTransporterOrDepot> routeTransporterOrDepots = new ArrayList<>();
    private AdapterListener listener;
    private Context context;

    public RouteTransporterAdapter(List<RouteTransporterOrDepot> routeTransporterOrDepotList, Context context,
                                   AdapterListener listener) {
        // Copies the entries, so later changes to the caller's list do not reach the adapter.
        if (routeTransporterOrDepotList != null)
            routeTransporterOrDepots.addAll(routeTransporterOrDepotList);
        this.context = context;
        this.listener = listener;
    }

    public void updateData(List<RouteTransporterOrDepot> routeTransporterOrDepotList) {
        // A null list is ignored and the current rows stay as they are.
        if (routeTransporterOrDepotList != null) {
            routeTransporterOrDepots.clear();
            routeTransporterOrDepots.addAll(routeTransporterOrDepotList);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder = null;
        try {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_route_override_transporter, viewGroup, false);
            viewHolder = new VHItem(v);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        try {
            final RouteTransporterOrDepot routeTransporterOrDepot = routeTransporterOrDepots.get(i);
            final VHItem vhItem = (VHItem) viewHolder;

            // INVISIBLE rather than GONE keeps the icon's space, so rows with and without the
            // depot marker line up the same.
            vhItem.ivDepot.setImageResource(R.drawable.ic_warehouse);
            if (routeTransporterOrDepot.isDepot()) {
                vhItem.ivDepot.setVisibility(View.VISIBLE);
            } else {
                vhItem.ivDepot.setVisibility(View.INVISIBLE);
            }

            // The listener is rebuilt on each bind so a recycled row dials the number of the entry
            // it now shows.
            vhItem.ibCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only fills in the dialer; the user still has to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + routeTransporterOrDepot.getPhoneNumber()));
                    context.startActivity(intent);
                }
            });
            vhItem.tvName.setText(routeTransporterOrDepot.getName());
            vhItem.tvPhone.setText(routeTransporterOrDepot.getPhoneNumber());

            if (routeTransporterOrDepot.getDistance() == null) {
                vhItem.tvDistance.setText(context.getString(R.string.NA));
            } else {
                // The distance is divided by 1000 before formatting, so 2500 is shown through the
                // kilometers string as the display value of 2.5.
                vhItem.tvDistance.setText(
                        context.getString(R.string.kilometers,
                                NumberUtil.getDisplayValue(Double.valueOf(routeTransporterOrDepot.getDistance().doubleValue() / 1000.0)))
                );
            }

            if (routeTransporterOrDepot.getTimeToReach() == null) {
                vhItem.tvTime.setText(context.getString(R.string.NA));
            } else {
                // The two unit strings are passed to DateTimeUtil, which picks between minutes and
                // hours for the value.
                String time = DateTimeUtil.getHoursOrMins(routeTransporterOrDepot.getTimeToReach(),
                        context.getString(R.string.minutes), context.getString(R.string.hours));
                vhItem.tvTime.setText(time);
            }

            if (routeTransporterOrDepot.getAvailableWeight() == null) {
                vhItem.tvWeight.setText(context.getString(R.string.NA));
            } else {
                // Rounded to a whole number before formatting, so 12.6 is shown as 13.
                String weight = context.getString(R.string.kilograms,
                        Math.round(routeTransporterOrDepot.getAvailableWeight().doubleValue()));
                vhItem.tvWeight.setText(weight);
            }

            vhItem.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at tap time instead of the bind index, so it stays right
                    // after items move. RecyclerView returns NO_POSITION (-1) if the row is being
                    // removed.
                    listener.btnOnClick(v, vhItem.getAdapterPosition());
                }
            });
        } catch (Exception e) {
            // Any failure is logged and the rest of this row's binding is skipped.
            Logger.getInstance().error(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        return routeTransporterOrDepots.size();
    }

    private class VHItem extends RecyclerView.ViewHolder {
        ImageView ivDepot;
        ImageButton ibCall;
        TextView tvName, tvPhone, tvDistance, tvTime, tvWeight;
        View view;

        VHItem(View view) {
            super(view);
            try {
                this.view = view;
                ivDepot = view.findViewById(R.id.iv_depot);
                ibCall = view.findViewById(R.id.ib_call);
                tvName = view.findViewById(R.id.tv_name);
                tvPhone = view.findViewById(R.id.tv_phone);
                tvDistance = view.findViewById(R.id.tv_distance);
                tvTime = view.findViewById(R.id.tv_time);
                tvWeight = view.findViewById(R.id.tv_weight);

                tvName.setTypeface(FontUtil.getInstance().getFont(0));
                tvPhone.setTypeface(FontUtil.getInstance().getFont(0));
                tvDistance.setTypeface(FontUtil.getInstance().getFont(0));
                tvTime.setTypeface(FontUtil.getInstance().getFont(0));
                tvWeight.setTypeface(FontUtil.getInstance().getFont(0));

            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
        }
    }
}
