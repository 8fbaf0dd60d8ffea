/*
 * Backs the navigation drawer list. Row 0 is a header with the signed-in user's name and initial,
 * the rows after it show one feature each from the list, and the final row shows the app version.
 * With n features the adapter has n + 2 rows, a row's list index is its position minus one, and
 * the footer sits at position n + 1. Tapping a feature row closes the drawer and acts on the
 * feature id, not the row position: it swaps the fragment in the activity's container, calls an
 * activity method, or starts a support call or logout. The context must be a MainActivity, because
 * click handling casts it to reach the drawer and fragment manager.
 */
package com.solrania.tusker.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.ConfigurationHandler;
import com.solrania.tusker.controller.LoginHandler;
import com.solrania.tusker.controller.SyncHandler;
import com.solrania.tusker.model.view.NavigationView;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.view.activity.MainActivity;
import com.solrania.tusker.view.fragment.AccountHandOutFragment;
import com.solrania.tusker.view.fragment.AccountTotOutStanding;
import com.solrania.tusker.view.fragment.AuctionsFragment;
import com.solrania.tusker.view.fragment.OrdersFragment;
import com.solrania.tusker.view.fragment.TaskTransporterDepoFragment;

import java.util.List;

import org.json.JSONArray;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder> {
    private static final String TAG = "NavigationDrawerAdapter";
    // Declaring Your View and Variables

    //Context
    private Context context;
    private List<NavigationView> featureList;
    /**
     * View types returned by getItemViewType; onCreateViewHolder picks the layout from them, and
     * the ViewHolder decides which child views to look up.
     */
    private static final int TYPE_HEADER = 0, TYPE_ITEM = 1,TYPE_BOTTOM=2;


    // ViewHolder class for NavigationView rows
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        //Item In NavigationView Rows
        TextView tvTitle;
        ImageView ivNav;
        RelativeLayout rvNav;
        View devider;
        TextView tvName;
        TextView email;
        ImageView profile;
        Context context;
        TextView tvVersionNo;

        /**
         * Only the views for the given type are looked up, so the other types' fields stay null,
         * and binding must follow the same position-to-type mapping as getItemViewType.
         */
        public ViewHolder(View itemView, int viewType,Context mContext) {                 // Creating ViewHolder Constructor with View and viewType As a parameter
            super(itemView);
            context=mContext;

            // The listener is set on every row type, header and footer included; onClick filters
            // those out by position.
            itemView.setOnClickListener(this);

            if (viewType == TYPE_ITEM) {


                tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                ivNav = (ImageView) itemView.findViewById(R.id.iv_nav);
                devider= itemView.findViewById(R.id.devider);
                tvTitle.setTypeface(FontUtil.getInstance().getFont(0));
                rvNav = (RelativeLayout) itemView.findViewById(R.id.rv_nav);

            }
            else if(viewType==TYPE_HEADER){
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
                email = (TextView) itemView.findViewById(R.id.email);
                profile = (ImageView) itemView.findViewById(R.id.circleView);

            }
            else if(viewType==TYPE_BOTTOM){
                tvVersionNo=(TextView)itemView.findViewById(R.id.tv_version_no);
            }


        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return NO_POSITION (-1) while an update is pending, and the
            // range check below rejects it.
            int position = getAdapterPosition();
            MainActivity ctest=(MainActivity)context;
            // The drawer is closed and the scroll position saved on every tap, before any
            // destination is chosen.
            ctest.drawerLayout.closeDrawers();
            FragmentManager mFragmentManager = ((MainActivity) context).getSupportFragmentManager();
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            ConfigPreference.getInstance().saveDefaultScrollPosition(context);
            // Same range as onBindViewHolder: positions 1 to size map to list indices 0 to size -
            // 1.
            if (position > 0 && position <= featureList.size()) {
                NavigationView navigationView =  featureList.get(position - 1);
                // Dispatch uses the feature's id, so reordering the list changes which row
                // triggers an action but not the action itself.
                switch (navigationView.getFeatureId()) {

                    // Tasks are shown through the activity's own navigation, so the transaction
                    // begun above is never committed in this case.
                    case 0:
                        ((MainActivity)context).setRefreshVisiable(true);
                        FireBaseAnalyticsUtil.getInstance().logEvent("Navigation_Tasks", null);
                        CommonUtil.getInstance().clearSelTask();
                        CommonUtil.getInstance().clearSelTaskView();
                        ctest.goToFragment();
                        ctest.updateAppSts(true);
                        break;

                    case 1:
                        // Each fragment case replaces whatever is in containerView and commits
                        // without adding a back stack entry.
                        mFragmentTransaction.replace(R.id.containerView, OrdersFragment.newInstance("Orders", "B"), null);
                        mFragmentTransaction.commit();
                        String orders = "Navigations_Orders";
                        FireBaseAnalyticsUtil.getInstance().logEvent(orders, null);
                        ((MainActivity) context).resetUpdating();
                        CommonUtil.getInstance().clearSelTask();
                        CommonUtil.getInstance().clearSelTaskView();
                        ctest.updateAppSts(true);
                        break;

                    case 2:
                        mFragmentTransaction.replace(R.id.containerView, AuctionsFragment.newInstance("Transport", ""), null);
                        mFragmentTransaction.commit();
                        String taG = "Navigations_Transports";
                        FireBaseAnalyticsUtil.getInstance().logEvent(taG, null);
                        ((MainActivity)context).resetUpdating();
                        CommonUtil.getInstance().clearSelTask();
                        CommonUtil.getInstance().clearSelTaskView();
                        // Auctions is the only destination that passes false to updateAppSts.
                        ctest.updateAppSts(false);
                        break;

                    case 3:

                        LoginHandler loginHandler = new LoginHandler(context);
                        // Depot logins get the outstanding-total screen; other logins get the
                        // hand-out screen with null arguments.
                        boolean isDepot = loginHandler.getLoginInfo().isDepotView();
                        if (isDepot) {
                            mFragmentTransaction.replace(R.id.containerView, AccountTotOutStanding.newInstance(null), null);
                        } else
                            mFragmentTransaction.replace(R.id.containerView, AccountHandOutFragment.newInstance(null, null), null);
                        mFragmentTransaction.commit();
                        String money = "Navigations_Money";
                        FireBaseAnalyticsUtil.getInstance().logEvent(money, null);
                        ctest.updateAppSts(true);
                        break;

                    case 4:
                        // Uses the same hand-out fragment as the non-depot money screen; the two
                        // differ only in the second argument.
                        mFragmentTransaction.replace(R.id.containerView, AccountHandOutFragment.newInstance(null, 1), null);
                        mFragmentTransaction.commit();
                        String account= "Navigations_My_Account";
                        FireBaseAnalyticsUtil.getInstance().logEvent(account, null);
                        ctest.updateAppSts(true);
                        break;
                    case 5:
                        // Unlike the cases before it, the transporter screen clears neither
                        // selected task state.
                        mFragmentTransaction.replace(R.id.containerView, TaskTransporterDepoFragment.newInstance(), null);
                        mFragmentTransaction.commit();
                        String transporters= "Navigations_Transporter";
                        FireBaseAnalyticsUtil.getInstance().logEvent(transporters, null);
                        ((MainActivity)context).resetUpdating();
                        ctest.updateAppSts(true);

                        break;
                    case 6:
                        // Settings is opened through the activity rather than through the
                        // transaction begun above.
                        ctest.gotoSettingScreen();
                        ctest.updateAppSts(true);
                        FireBaseAnalyticsUtil.getInstance().logEvent("Navigations_Settings", null);
                        break;
                    case 7:
                        try {
                            ConfigurationHandler handler = new ConfigurationHandler(context);
                            JSONArray array = handler.getCallSupportNo("call");
                            // With no configured numbers nothing happens and no event is logged.
                            if(array!=null&&array.length()>0) {
                                String phoneNo=null;
                                String phoneNo1=null;
                                // Only the first two numbers are used; with a single number the
                                // second argument to callSupport is null, and with three numbers
                                // the third is ignored.
                                if(array.length()>1)
                                {
                                    phoneNo=array.getString(0);
                                    phoneNo1=array.getString(1);
                                }
                                else{
                                    phoneNo=array.getString(0);
                                }
                                ctest.callSupport(phoneNo, phoneNo1);
                                FireBaseAnalyticsUtil.getInstance().logEvent("Navigations_Call_Support", null);
                            }
                        } catch (Exception e) {
                            // Errors while reading the numbers or placing the call are only
                            // logged.
                            Logger.getInstance().error(TAG, e);
                        }
                        break;
                    case 8:
                        SyncHandler handler = new SyncHandler();
                        boolean isSyncAval = handler.isSyncDataAvailable(context);
                        // Logout proceeds only when no unsynced data remains; otherwise a toast
                        // asks the user to try later and the session is kept. The event is logged
                        // in both branches.
                        if (!isSyncAval) {
                            ctest.logOut();
                        } else {
                            Toast.makeText(context," Data is not synced yet. please try after some time ", Toast.LENGTH_SHORT).show();
                        }
                        FireBaseAnalyticsUtil.getInstance().logEvent("Navigations_Support", null);

                        break;

                }
            }
        }
    }

    // Constructor of the adapter, taking the context and the list of navigation features

    public NavigationDrawerAdapter(Context mContext, List trails) {

            // The raw list is used as List<NavigationView>, so its elements must be NavigationView
            // instances or reading them during binding and clicks fails with a cast error.
            this.context=mContext;
            this.featureList = trails;

    }

    public void updateFeaturesList(List<NavigationView> featureList) {
        // A full refresh is needed because the item count and the footer position both derive from
        // the list size.
        this.featureList = featureList;
        notifyDataSetChanged();
    }


    //Below first we override the method onCreateViewHolder which is called when the ViewHolder is
    //Created, In this method we inflate the drawer_item_layout.xml layout if the viewType is TYPE_ITEM,
    //header_layout.xml if it is TYPE_HEADER or bottom_layout.xml if it is TYPE_BOTTOM
    //At last we inflate the layout and return the ViewHolder Object

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Holders get the adapter's stored context rather than the parent's, because their click
        // handling casts it to MainActivity.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;
        if (viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.header_layout, null);
            holder = new ViewHolder(view, viewType,context);
            return holder;
        } else if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.drawer_item_layout, null);
            holder = new ViewHolder(view, viewType,context);
                return holder;
        }
        else if (viewType == TYPE_BOTTOM) {
                View view = inflater.inflate(R.layout.bottom_layout, null);
                holder = new ViewHolder(view, viewType,context);
                return holder;
            }
          return holder;
    }

    // Next In onBindViewHolder we have to check that if it is our viewholderItem
    // we will set the data to item else if it is header
    // we will set the data to HeaderItems

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if (position > 0 && position <= featureList.size()) { //Setting the data to NavigationView items
            // Offset by one because the header occupies position 0.
            NavigationView navigationView = featureList.get(position - 1);
            holder.tvTitle.setText(navigationView.getFeatureName());
            // Feature icons are drawn at 76 percent opacity.
            holder.ivNav.setImageResource(navigationView.getImageResource());
            holder.ivNav.setAlpha(0.76f);

        } else if (position == 0) {
            //Setting The header Values
            String name = LoginPreference.getInstance(context).getStringValue("firstName") +
                    " " + LoginPreference.getInstance(context).getStringValue("lastName");
            // Both name parts are read from the login preferences and joined with a space.
            holder.tvName.setText(name);
            TextDrawable t;
            if (!name.equalsIgnoreCase("")) {
                // The header avatar is a text drawable built from the first character of the
                // joined name.
                t = CommonUtil.getInstance().getTextDrawable(name.substring(0, 1), context);
            } else
                t = CommonUtil.getInstance().getTextDrawable(name, context);
            holder.profile.setImageDrawable(t);

            holder.tvName.setTypeface(FontUtil.getInstance().getFont(0));
        } else {
            try {
                // The footer text is versionName and versionCode joined by an underscore.
                String version = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName + "_" +
                        context.getPackageManager()
                                .getPackageInfo(context.getPackageName(), 0).versionCode;
                holder.tvVersionNo.setText(version);
                holder.tvVersionNo.setTypeface(FontUtil.getInstance().getFont(3));
            } catch (Exception e) {
                // If the package lookup fails, the footer text is left unset.
                Logger.getInstance().error(TAG, e);
            }
        }
    }

    //This method returns the number of items we have added in the NavigationView
    //the total number would be number of titles plus the header and bottom views

    @Override                      // Return the total count of items
    public int getItemCount() {

        int count = 0;
                // The header and footer add two rows to the feature count, so an empty list still
                // gives two rows.
                count =featureList.size() + 2;
            return count;
            }


    //Witgh the following method we check what type of view is being passed
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == featureList.size() + 1) {
            // The footer is the row right after the last feature; with 5 features it is position
            // 6.
            return TYPE_BOTTOM;
        } else {
            return TYPE_ITEM;
        }
    }
}
