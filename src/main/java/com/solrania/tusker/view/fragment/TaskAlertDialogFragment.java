package com.solrania.tusker.view.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solrania.tusker.R;

/**
 * Tells the user that a task can't be worked any more (TaskCompCashFragment's validity check).
 * The task id is shown below the message; OK only closes the dialog.
 */
public class TaskAlertDialogFragment extends DialogFragment {
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String TASK_ID = "taskId";

    public static TaskAlertDialogFragment getInstance(String title, String message, String taskId) {
        TaskAlertDialogFragment fragment = new TaskAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putString(TASK_ID, taskId);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(TITLE))
                .setMessage(args.getString(MESSAGE) + "\n" + args.getString(TASK_ID))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
