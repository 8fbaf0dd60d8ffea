/*
 * Shows an empty-state placeholder and relays navigation requests to the host activity by screen
 * number through FragmentController. The isLogin argument hides the placeholder, and each time the
 * view is built, all notifications are cleared. onResume sets up the toolbar and menu, and from
 * the second resume onward asks the listener to move on with goToFragment. Choosing the
 * recently-done-task menu item sets taskStatus to 4 and opens screen 2 or 23, depending on the
 * depotView preference.
 */
package com.solrania.tusker.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.solrania.tusker.MyApplication;
import com.solrania.tusker.R;
import com.solrania.tusker.controller.FragmentController;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.NotificationUtility;
import com.solrania.tusker.view.OnFragmentInteractionListener;

import java.util.ArrayList;
import java.util.HashMap;

public class BlankFragment extends Fragment {
    private static final String ISLOGIN = "isLogin";
    private OnFragmentInteractionListener mListener;
    private RelativeLayout rvBlank;
    private boolean isFromLogin;
    private Menu menu;
    /**
     * Counts resumes; 0 means the first resume has not happened yet.
     */
    private int fstLoad = 0;
    /**
     * Stays 0 until the done-task menu item is chosen, which sets it to 4.
     */
    private int taskStatus=0;


    public static BlankFragment newInstance(boolean isLogin) {
        BlankFragment fragment = new BlankFragment();
        Bundle args = new Bundle();
        args.putBoolean(ISLOGIN, isLogin);
        fragment.setArguments(args);
        return fragment;
    }

    public BlankFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isFromLogin = getArguments().getBoolean(ISLOGIN);
        }
        // onAttach has already run, so the listener is set; this reports screen 99 with no
        // navigation and no data.
        FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, BlankFragment.this, false, 99, null, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blank, container, false);
        TextView tv = (TextView) view.findViewById(R.id.tv_no_task);
        TextView tv1 = (TextView) view.findViewById(R.id.tv_no_task_msg);
        // Heading and message use FontUtil fonts 0 and 1.
        tv.setTypeface(FontUtil.getInstance().getFont(0));
        tv1.setTypeface(FontUtil.getInstance().getFont(1));

        rvBlank = (RelativeLayout) view.findViewById(R.id.rv_blank);
        // Coming from login hides the placeholder; otherwise it is shown.
        if (isFromLogin) {
            rvBlank.setVisibility(View.GONE);
        } else {
            rvBlank.setVisibility(View.VISIBLE);
        }
        setHasOptionsMenu(true);
        NotificationUtility notificationUtility = new NotificationUtility();
        // Clears every notification each time this view is created.
        notificationUtility.clearAllNotification(getActivity());
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike a failed cast, a host that is not a listener fails here with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes five fixed flags to the activity's toolbar setup on every resume.
        mListener.controlToolBar(true, false, true, false, true);
        setMenu();
        // Skip navigation on the first resume, navigate on every later one
        if (fstLoad != 0) {
            // Example: first resume, fstLoad is 0 so no call and it becomes 1; the second resume
            // sees 1 and calls goToFragment.
            mListener.goToFragment();
        }
        fstLoad++;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Asks the activity to navigate to screen 1 with the task map as data.
     */
    public void gotoTaskFragment(HashMap<String, String> taskMap) {
        FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, BlankFragment.this, true, 1, taskMap, null, null);
    }

    /**
     * Navigates to screen 24, passing a single Task.
     */
    public void gotoTaskStartFragment(Task task) {
        FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, BlankFragment.this, true, 24, task, null, null);
    }

    /**
     * Navigates to screen 22 with a list of tasks.
     */
    public void gotoTaskRoutineFragment(ArrayList<Task> task) {
        FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, BlankFragment.this, true, 22, task, null, null);
    }

    /**
     * Navigates to screen 2 with the task map; the done-task menu path also uses screen 2, but
     * with no data.
     */
    public void gotoDepoFragment(HashMap<String, String> taskMap) {
        FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, BlankFragment.this, true, 2, taskMap, null, null);
    }

    /**
     * status goes straight to setVisibility, so it must be a View visibility constant; rvBlank is
     * null until onCreateView has run.
     */
    public void showText(int status) {
        rvBlank.setVisibility(status);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
        setMenu();
    }

    private void setMenu() {
        if (menu != null) {
            menu.findItem(R.id.ic_scanner).setVisible(false);
            menu.findItem(R.id.refresh).setVisible(true);
            // Shows the overflow group, restyles the done-task title and shows it, and hides the
            // can't-pickup and task-failed items.
            menu.setGroupVisible(R.id.menu_grp_more, true);
            addMenuItemFont(menu, R.id.menu_item_display_done_task, getString(R.string.recently_done_task), R.color.black_87);
            menu.findItem(R.id.menu_item_display_done_task).setVisible(true);
            menu.findItem(R.id.menu_item_cant_pickup).setVisible(false);
            menu.findItem(R.id.menu_item_task_failed).setVisible(false);
        }
    }

    /**
     * Both spans cover the whole title, from 0 to its length; the colour argument is a resource id
     * resolved through ContextCompat.
     */
    private void addMenuItemFont(Menu menu, int id, String title, int color) {
        MenuItem menuItem = menu.findItem(id);
        SpannableStringBuilder spanTitle = new SpannableStringBuilder(title);
        spanTitle.setSpan(FontUtil.getInstance().getFont(0), 0, spanTitle.length(), 0);
        spanTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), color)), 0, spanTitle.length(), 0);
        menuItem.setTitle(spanTitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_display_done_task) {
            taskStatus = 4;
            // The depotView preference picks the target: screen 2 when it is true, screen 23
            // otherwise.
            if (LoginPreference.getInstance(MyApplication.getInstance().getApplicationContext()).getBoolValue("depotView")) {
                FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, BlankFragment.this, true, 2, null, null, null);
            } else {
                FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, BlankFragment.this, true, 23, null, null, null);
            }
        }
        // Other items and this one all fall through to the base handler.
        return super.onOptionsItemSelected(item);
    }
       /**
        * Returns 4 after the done-task item has been chosen, otherwise 0.
        */
       public int getTaskStatus(){
        return taskStatus;
    }
}
