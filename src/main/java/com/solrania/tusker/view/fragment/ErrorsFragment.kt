/*
 * Shows the result of a task assignment: a count of successes and a list of failures grouped by
 * error code, both built by ErrorsViewModel from the TaskAssignmentErrorModel given to
 * newInstance. newInstance stores the model in the arguments under "data". onActivityCreated reads
 * it back, passes it to the view model and observes both messages, hiding a text view when its
 * message is empty. The host must implement OnFragmentInteractionListener, which onAttach checks;
 * the fragment uses the listener to set up the toolbar. The Done button goes back through the
 * activity.
 */
package com.solrania.tusker.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.solrania.tusker.R
import com.solrania.tusker.model.view.TaskAssignmentErrorModel
import com.solrania.tusker.util.FontUtil
import com.solrania.tusker.view.OnFragmentInteractionListener

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [fragment interaction listener][OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [ErrorsFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class ErrorsFragment : Fragment() {
    /**
     * Saved in onCreateOptionsMenu so setMenuItem can hide items; it stays null until the menu is
     * created.
     */
    private var menu: Menu? = null
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         * @return A new instance of fragment ErrorsFragment.
         */
        fun newInstance(taskAssignmentErrorModel: TaskAssignmentErrorModel) : ErrorsFragment {
            val fragment = ErrorsFragment()
            val args = Bundle()
            // This key must match the one read in onActivityCreated, or the view model gets a null
            // model.
            args.putParcelable("data", taskAssignmentErrorModel)
            fragment.arguments = args
            return fragment
        }
    }
    private var mListener: OnFragmentInteractionListener? = null
    private lateinit var viewModel: ErrorsViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // onAttach runs before onCreateView, so mListener is already set here when the host
        // implements the listener.
        mListener?.controlToolBar(true, false, false, false, false)
        // Without this call onCreateOptionsMenu is not invoked, and the toolbar actions would stay
        // visible.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.errors_fragment, container, false)
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        super.onCreateOptionsMenu(menu, inflater)
        this.menu = menu
        setMenuItem()
    }

    private fun setMenuItem(){
        // Each of these five ids must exist in the menu the host inflated, because findItem is
        // used without a null check.
        menu?.run {
            findItem(R.id.ic_more).isVisible = false
            findItem(R.id.refresh).isVisible = false
            findItem(R.id.ic_scanner).isVisible = false
            findItem(R.id.ic_search).isVisible = false
            findItem(R.id.menu_assign).isVisible = false
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The layout is only inflated once onCreateView has returned, so requireView is safe to
        // call from this point on.
        requireView().findViewById<TextView>(R.id.txtSuccess).typeface = FontUtil.getInstance().getFont(0)
        requireView().findViewById<TextView>(R.id.txtError).typeface = FontUtil.getInstance().getFont(0)
        requireView().findViewById<AppCompatButton>(R.id.btnDone).typeface = FontUtil.getInstance().getFont(0)

            // The view model is scoped to this fragment, and initialize runs on every
            // onActivityCreated with the same arguments.
            viewModel = ViewModelProvider(this).get(ErrorsViewModel::class.java)
            val data = arguments?.getParcelable<TaskAssignmentErrorModel>("data")
            viewModel.initialize(data)

        mListener?.showBackBtnInToolbar()
            // An empty string means there were no successful requests, so the view is hidden
            // rather than left blank.
            viewModel.observeSuccessMessage().observe(viewLifecycleOwner, Observer { message ->
                if (message.isEmpty())
                    requireView().findViewById<TextView>(R.id.txtSuccess).visibility = View.GONE
                else
                    requireView().findViewById<TextView>(R.id.txtSuccess).text = message
            })
            // An empty builder means there were no failures, so the error view is hidden.
            viewModel.observerErrorMessage().observe(viewLifecycleOwner, Observer { message ->
                if (message.isEmpty())
                    requireView().findViewById<TextView>(R.id.txtError).visibility = View.GONE
                else
                    requireView().findViewById<TextView>(R.id.txtError).text = message
            })

        // Done leaves through the activity's back handling, the same path as the toolbar back
        // button.
        requireView().findViewById<AppCompatButton>(R.id.btnDone).setOnClickListener{
            activity?.onBackPressed()
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any host that does not implement the listener makes attach throw a ClassCastException.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw ClassCastException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment keeps no reference to the activity after it detaches.
        mListener = null
    }

}
