/*
 * Shows a task's labels in a vertical list under an order-number header, with Next and Back
 * controls. The arguments carry only the task. onCreateView reports screen 17 to the host and logs
 * the screen view. The list adapter is attached later, in onActivityCreated, after initView has
 * found the RecyclerView. The Next and Back destinations are asked from the host through
 * getNextScreen(17) and getBackScreen(17), and each move is sent as a FragmentHandler titled with
 * the task's reference number.
 */
package com.solrania.tusker.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.view.OnChildFragmentInteraction;
import com.solrania.tusker.view.adapter.TaskLabelAdapter;

public class TaskLabelFragment extends Fragment implements View.OnClickListener {

    /**
     * This is the runtime class name, and it also serves as the screen name passed to analytics.
     */
    private final String TAG = getClass().getName();

    private RecyclerView recyclerView;

    private static final String TASK_DATA = "task";

    private Task task;

    private OnChildFragmentInteraction mListener;

    public TaskLabelFragment() {}

    public static TaskLabelFragment newInstance(Task task) {
        TaskLabelFragment fragment = new TaskLabelFragment();
        Bundle args = new Bundle();
        args.putParcelable(TASK_DATA, task);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            task = getArguments().getParcelable(TASK_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This announces screen 17 without moving, before the view is inflated.
        sendDataToActivity(false, 17);
        View view = inflater.inflate(R.layout.fragment_task_label, container, false);
        initView(view);
        FireBaseAnalyticsUtil.getInstance().logCurrScreen(TAG);
        return view;
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.rv_tasks);

        // The back control and the bottom bar both route to onClick, which tells them apart by
        // view id.
        view.findViewById(R.id.fv_back).setOnClickListener(this);

        final RelativeLayout rvBottom = view.findViewById(R.id.rv_bottom);
        rvBottom.setOnClickListener(this);
        final TextView tvBottom = view.findViewById(R.id.tv_bottom);

        final TextView tvOrderLbl = view.findViewById(R.id.tv_order_lbl);
        final TextView tvOrderNo = view.findViewById(R.id.tv_order_no);

        tvOrderLbl.setTypeface(FontUtil.getInstance().getFont(1));
        tvOrderNo.setTypeface(FontUtil.getInstance().getFont(1));
        tvBottom.setTypeface(FontUtil.getInstance().getFont(0));

        tvOrderNo.setText(task.getRefNo());
        // The bottom bar always shows the "next" string.
        tvBottom.setText(getString(R.string.next));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A failed cast is rethrown with the host named in the message, so a host that lacks the
        // interface fails at attach time.
        try {
            mListener = (OnChildFragmentInteraction) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so recyclerView is already bound. setHasFixedSize tells
        // RecyclerView that adapter changes will not change its own size.
        final TaskLabelAdapter taskLabelAdapter = new TaskLabelAdapter(task, getActivity());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(taskLabelAdapter);
    }

    public void sendDataToActivity(boolean isNextFragmentMove, int scrNo) {
        if (mListener != null) {
            FragmentHandler fragmentHandler = new FragmentHandler();
            // Unlike the invoice screen, this handler carries the reference number as a title and
            // sets no back screen number.
            fragmentHandler.setTitle(task.getRefNo());
            fragmentHandler.setIsBackFragmentMove(false);
            fragmentHandler.setIsNextFragmentMove(isNextFragmentMove);
            fragmentHandler.setData(task);
            fragmentHandler.setCurrFragment(this);
            fragmentHandler.setScrNo(scrNo);
            mListener.OnChildFragmentInteraction(fragmentHandler);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rv_bottom) {
            // Next acts only while attached, because the destination comes from the listener.
            if (mListener != null) {
                sendDataToActivity(true, mListener.getNextScreen(17));
                FireBaseAnalyticsUtil.getInstance().logEvent("Tasklabel_Next", null);
            }
        } else if (id == R.id.fv_back) {
            // The back destination is also asked from the host for screen 17, and the move is
            // logged under its own analytics event name.
            sendDataToActivity(true, mListener.getBackScreen(17));
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskLabel_Back", null);
        }
    }
}
