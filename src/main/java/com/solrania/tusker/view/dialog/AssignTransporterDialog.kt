/*
 * Shows a popup where the user looks up one transporter by vehicle number or by a 10-digit phone
 * number, then passes that transporter's id to a listener supplied by the caller. show() builds
 * the dialog from R.layout.popup_assign_transporter, sets up the search-field spinner, the fonts
 * and three buttons, and then displays it. Go checks the input through getValidSearchString, runs
 * ConsignmentRepository.searchTransporters on an IO thread, and renders the result through
 * displayTransporterView on the main thread, keeping it in transporterDetails. Assign reads that
 * stored result, so it does nothing until a search has stored a transporter with an id. The search
 * subscription lives in disposables, which is cleared when the dialog is dismissed.
 */
package com.solrania.tusker.view.dialog

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.solrania.tusker.MyApplication
import com.solrania.tusker.R
import com.solrania.tusker.controller.AppMessenger
import com.solrania.tusker.preference.LoginPreference
import com.solrania.tusker.repository.ConsignmentRepository
import com.solrania.tusker.repository.TransporterDetails
import com.solrania.tusker.repository.TransporterModel
import com.solrania.tusker.util.CommonUtil
import com.solrania.tusker.util.FontUtil
import com.solrania.tusker.util.Logger
import com.solrania.tusker.util.NetworkUtil
import com.solrania.tusker.util.ToastMessageUtil
import com.solrania.tusker.wshandler.HTTPConnector
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * popupView and dialog are lateinit and are assigned only in show(), so calling
 * getValidSearchString, dismiss or displayTransporterView before show() throws.
 */
class AssignTransporterDialog {
    private lateinit var popupView: View
    private lateinit var dialog: MaterialDialog
    /**
     * Holds the last search result. Go sets it to null and a successful search replaces it. The
     * Assign button reads it and uses only its first transporter.
     */
    var transporterDetails: TransporterDetails? = null
    private var listener: TransporterDialogListener? = null
    private val TAG: String = AssignTransporterDialog::class.java.simpleName
    val repository: ConsignmentRepository =
        ConsignmentRepository()
    /**
     * Holds the search subscription. It is cleared when the dialog is dismissed, so a response
     * that arrives after the popup closes does not update its views.
     */
    val disposables = CompositeDisposable()
    /**
     * The application context, not the view's context, is used for strings, toasts, the spinner
     * adapter and the hint listener.
     */
    val applicationContext = MyApplication.getInstance().applicationContext

    companion object {
        /**
         * Spinner positions. Their order comes from R.array.transporter_search_fields, and
         * TransporterFieldsSelectionListener checks the same 0 and 1 as literals.
         */
        private const val FIELD_VEHICLE_NUMBER_POSITION = 0
        private const val FIELD_PHONE_NUMBER_POSITION = 1
        /**
         * Exact length that a trimmed phone entry must have before a search is sent.
         */
        private const val PHONE_NUMBER_DIGITS = 10
    }

    /**
     * Changes the hint and input type of the single search field whenever the spinner selection
     * changes, so the keyboard matches the chosen field.
     */
    class TransporterFieldsSelectionListener(val popupView: View,
                                             val context: Context) :
        AdapterView.OnItemSelectedListener {

        override fun onItemSelected(parent: AdapterView<*>, view: View?,
                                    pos: Int, id: Long) {
            // Position 0 is the vehicle-number field, which uses a plain text keyboard.
            if (pos == 0) {
                val tilSearchString: TextInputLayout = popupView.findViewById(R.id.tilSearchString)
                tilSearchString.hint = context.getString(R.string.enter_vehicle_number)
                val etSearchString: TextInputEditText = popupView.findViewById(R.id.tietSearchString)
                etSearchString.inputType = InputType.TYPE_CLASS_TEXT
            } else {
                // Position 1 is the phone field, which switches to a numeric input type.
                if (pos == 1) {
                    val tilSearchString: TextInputLayout = popupView.findViewById(R.id.tilSearchString)
                    tilSearchString.hint = context.getString(R.string.enter_phone_number)
                    val etSearchString: TextInputEditText = popupView.findViewById(R.id.tietSearchString)
                    etSearchString.inputType = InputType.TYPE_CLASS_NUMBER
                } else {
                    // Any other position clears the hint. getValidSearchString returns null for
                    // such positions, so Go sends no request.
                    val etSearchString: TextInputEditText = popupView.findViewById(R.id.tietSearchString)
                    etSearchString.inputType = InputType.TYPE_CLASS_TEXT
                    val tilSearchString: TextInputLayout = popupView.findViewById(R.id.tilSearchString)
                    tilSearchString.hint = ""
                }
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>) {
            // Do nothing
        }

    }

    /**
     * Builds and shows the popup. The listener gets onAssign only after a search has stored a
     * result and Assign is pressed, and the dialog is dismissed just before that call.
     */
    fun show(listener: TransporterDialogListener, view: View) {
        this.listener = listener

        this.dialog = MaterialDialog.Builder(view.context)
            .customView(R.layout.popup_assign_transporter, false).build()
        // customView is non-null because the builder was given a layout. Every later findViewById
        // goes through this view.
        this.popupView = dialog.customView!!
        initializeTransporterSearchFieldsSelector()
        dialog.setCancelable(true)
        // The back key closes the popup, but touches outside it are ignored.
        dialog.setCanceledOnTouchOutside(false)
        // clear() cancels a pending search while leaving the container usable, unlike dispose().
        dialog.setOnDismissListener { disposables.clear() }
        initFont()

        popupView.findViewById<AppCompatButton>(R.id.btnCancel)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.dismiss()
                }
            })

        popupView.findViewById<AppCompatButton>(R.id.btnAssign)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (!NetworkUtil.isConnected(applicationContext)) {
                        ToastMessageUtil.showToast(applicationContext,
                            applicationContext.getString(R.string.internet_not_avail_msg))
                        return
                    }

                    // Only the first transporter of the stored result is used. If there is no
                    // stored result or no transporter id, the click does nothing.
                    val transporterModel = transporterDetails?.payload?.transporters?.get(0)
                    if (transporterModel != null) {
                        val transporterId: String? = transporterModel.transporterId
                        if (transporterId != null) {
                            // dismiss() runs first, so the popup and its subscription are gone
                            // before the listener reacts.
                            dismiss()
                            listener.onAssign(transporterId)
                        }
                    }
                }
            })

        popupView.findViewById<AppCompatButton>(R.id.btnGo)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (!NetworkUtil.isConnected(applicationContext)) {
                        ToastMessageUtil.showToast(applicationContext,
                            applicationContext.getString(R.string.internet_not_avail_msg))
                        return
                    }
                    // Drops the previous result and hides its views, so Assign cannot act on an
                    // old transporter while the new search runs.
                    transporterDetails = null

                    val txtMessage: AppCompatTextView = popupView.findViewById(R.id.txtMessage)
                    txtMessage.visibility = View.GONE
                    val txtTransporterDetails: AppCompatTextView =
                        popupView.findViewById(R.id.txtTransporterDetails)
                    txtTransporterDetails.visibility = View.GONE
                    val buttonLayout: ConstraintLayout = popupView.findViewById(R.id.buttonLayout)
                    buttonLayout.visibility = View.GONE

                    // A null result means the input was invalid. getValidSearchString has already
                    // shown the error on the input layout, and no request is made.
                    val searchString = getValidSearchString()
                    if (searchString != null) {
                        if (!NetworkUtil.isConnected(applicationContext)) {
                            ToastMessageUtil.showToast(applicationContext,
                                applicationContext.getString(R.string.internet_not_avail_msg))
                            return
                        }

                        val progressBar: ProgressBar = popupView.findViewById(R.id.progressBar)
                        progressBar.visibility = View.VISIBLE

                        // The request runs on an IO thread (subscribeOn), and both callbacks run
                        // on the main thread (observeOn), which they need because they touch
                        // views. Adding it to disposables lets closing the dialog cancel it.
                        disposables.add(repository.searchTransporters(repository
                            .createTransporterSearchRequest(searchString.searchString,
                                searchString.searchByField))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe({ transporterDetails ->
                                this@AssignTransporterDialog.transporterDetails = transporterDetails
                                // The result is stored and rendered before the progress bar is
                                // hidden. An empty or missing list shows the no-transporter
                                // message instead.
                                displayTransporterView(transporterDetails)
                                val progressBar: ProgressBar =
                                    popupView.findViewById(R.id.progressBar)
                                progressBar.visibility = View.GONE
                            }, { throwable ->
                                println("AssignTransporterDialog ${throwable.localizedMessage}")
                                val progressBar: ProgressBar =
                                    popupView.findViewById(R.id.progressBar)
                                progressBar.visibility = View.GONE
                                // This handling expects the throwable's cause to be a VolleyError.
                                // Any other cause, including null, makes the cast throw, and the
                                // outer catch then only prints the stack trace.
                                try {
                                    val error = throwable.cause as VolleyError
                                    // Stays -1 when the error carries no network response.
                                    var statusCode = -1
                                    if (error.networkResponse != null)
                                        statusCode = error.networkResponse.statusCode
                                    val errorMessage = error.message
                                    HTTPConnector.parseError(error)
                                    // A timeout is the only failure that shows a toast.
                                    if (error is TimeoutError) {
                                        ToastMessageUtil.showToast(applicationContext,
                                            applicationContext
                                                .getString(R.string
                                                    .internet_connection_poor_retry_again))
                                    }
                                    // On HTTP 401 the stored "expTime" value is set to null and a
                                    // message is sent through AppMessenger. Exceptions there are
                                    // logged and do not reach the outer catch.
                                    if (statusCode == 401) {
                                        try {
                                            val pref = LoginPreference
                                                .getInstance(MyApplication.getInstance()
                                                    .applicationContext)
                                            pref.saveStringValue("expTime", null)
                                            AppMessenger().sendDataToUi(4, "type", 99)
                                        } catch (e: Exception) {
                                            Logger.getInstance().error(TAG, e)
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            })
                        )
                    }
                }
            })

        // The dialog is shown only after all the views and listeners above are set up.
        dialog.show()
    }

    /**
     * Applies typeface 1 to the buttons, the texts and the input, and typeface 3 only to
     * txtAssignTransporter.
     */
    private fun initFont() {
        popupView.findViewById<AppCompatButton>(R.id.btnCancel).typeface =
            FontUtil.getInstance().getFont(1)
        popupView.findViewById<AppCompatButton>(R.id.btnAssign).typeface =
            FontUtil.getInstance().getFont(1)
        popupView.findViewById<AppCompatButton>(R.id.btnGo).typeface =
            FontUtil.getInstance().getFont(1)
        popupView.findViewById<AppCompatTextView>(R.id.txtSearchBy).typeface =
            FontUtil.getInstance()
                .getFont(1)
        popupView.findViewById<AppCompatTextView>(R.id.txtMessage).typeface =
            FontUtil.getInstance()
                .getFont(1)
        popupView.findViewById<AppCompatTextView>(R.id.txtAssignTransporter).typeface =
            FontUtil
                .getInstance().getFont(3)
        popupView.findViewById<AppCompatTextView>(R.id.txtTransporterDetails).typeface =
            FontUtil
                .getInstance().getFont(1)
        popupView.findViewById<TextInputEditText>(R.id.tietSearchString).typeface =
            FontUtil.getInstance()
                .getFont(1)
        popupView.findViewById<TextInputLayout>(R.id.tilSearchString).typeface =
            FontUtil.getInstance()
                .getFont(1)
    }

    /**
     * Fills the search-field spinner from R.array.transporter_search_fields and attaches the hint
     * listener. The spinner starts at position 0, the vehicle-number field.
     */
    private fun initializeTransporterSearchFieldsSelector() {
        val fieldsToSearchTransporterBySpinnerAdapter: ArrayAdapter<CharSequence> = ArrayAdapter
            .createFromResource(applicationContext,
                R.array.transporter_search_fields,
                android.R.layout.simple_spinner_item)
        // Specify the layout to use when the list of choices appears
        fieldsToSearchTransporterBySpinnerAdapter
            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        val spinnerFieldsToSearchTransporterBy: Spinner = popupView
            .findViewById(R.id.transporterSearchFieldsSpinner)
        spinnerFieldsToSearchTransporterBy.adapter = fieldsToSearchTransporterBySpinnerAdapter
        popupView.findViewById<Spinner>(R.id.transporterSearchFieldsSpinner)
            .onItemSelectedListener =
            TransporterFieldsSelectionListener(popupView, applicationContext)
    }

    //region transporter search by
    class SearchString {
        /**
         * A trimmed vehicle number, or a phone number with its country-code prefix.
         */
        var searchString: String = ""
        /**
         * One of the FIELD_ constants, passed on to createTransporterSearchRequest.
         */
        var searchByField: Int = 0
    }

    /**
     * Reads and checks the input for the selected spinner field. It returns null and sets an error
     * on tilSearchString when the text is blank or, for phone, is not exactly PHONE_NUMBER_DIGITS
     * characters. For example, " 1234567890 " trims to ten characters and passes, while "12345"
     * fails.
     */
    fun getValidSearchString(): SearchString? {
        val etSearchString: TextInputEditText = popupView.findViewById(R.id.tietSearchString)
        val searchString = etSearchString.text?.toString()
        if (searchString == null || searchString.trim().isEmpty()) {
            val tilSearchString: TextInputLayout = popupView.findViewById(R.id.tilSearchString)
            tilSearchString.isErrorEnabled = true
            tilSearchString.error = applicationContext
                .getString(R.string.search_string_cannot_be_empty)
            return null
        }

        val searchStringTrimmed = searchString.trim()
        val tilSearchString: TextInputLayout = popupView.findViewById(R.id.tilSearchString)
        // Any earlier error is cleared before the field-specific checks, which may set it again.
        tilSearchString.isErrorEnabled = false
        tilSearchString.error = null

        val spinnerFieldsToSearchTransporterBy: Spinner = popupView
            .findViewById(R.id.transporterSearchFieldsSpinner)
        // A vehicle number only needs to be non-blank after trimming.
        if (spinnerFieldsToSearchTransporterBy.selectedItemPosition ==
            FIELD_VEHICLE_NUMBER_POSITION) {
            //User is searching by vehicle number
            val vehicleNumber = searchStringTrimmed
            val searchString = SearchString()
            searchString.searchString = vehicleNumber
            searchString.searchByField = FIELD_VEHICLE_NUMBER_POSITION
            return searchString
        } else if (spinnerFieldsToSearchTransporterBy
                .selectedItemPosition == FIELD_PHONE_NUMBER_POSITION) {
            //User is searching by phone number
            if (searchStringTrimmed.length != PHONE_NUMBER_DIGITS) {
                // The error text reuses the enter_phone_number string.
                val tilSearchString: TextInputLayout = popupView
                    .findViewById(R.id.tilSearchString)
                tilSearchString.isErrorEnabled = true
                tilSearchString.error = applicationContext.getString(R.string.enter_phone_number)
                return null
            } else {
                // The prefix comes from CommonUtil.getMobileCountryCode applied to the stored
                // "primaryMobile" value and is joined with a hyphen, so input 1234567890 becomes
                // "<prefix>-1234567890".
                val mobileNumber = CommonUtil.getMobileCountryCode(
                    LoginPreference.getInstance(MyApplication
                        .getInstance().applicationContext)
                        .getStringValue("primaryMobile")
                ) + "-" +
                        searchStringTrimmed
                val searchString = SearchString()
                searchString.searchString = mobileNumber
                searchString.searchByField = FIELD_PHONE_NUMBER_POSITION
                return searchString
            }
        }

        // Reached for any spinner position other than 0 or 1. No error is shown in that case.
        return null
    }
    //endregion

    fun dismiss() {
        // Disposing ends the search subscription before the popup closes.
        disposables.dispose()
        dialog.dismiss()
    }

    /**
     * Shows the first transporter together with txtMessage and buttonLayout. If the payload or its
     * transporter list is null or empty, it shows the not-found message instead.
     */
    fun displayTransporterView(transporterDetails: TransporterDetails) {
        if ((transporterDetails.payload?.transporters?.size ?: 0) == 0) {
            displayNoTransporterFoundMessage()
        } else {
            if (transporterDetails.payload != null) {
                val transporterModel: TransporterModel? = transporterDetails.payload
                    .transporters?.get(0)
                if (transporterModel != null) {
                    val txtMessage: AppCompatTextView = popupView.findViewById(R.id.txtMessage)
                    txtMessage.text = applicationContext.getString(R.string.transporter)
                    txtMessage.visibility = View.VISIBLE
                    val txtTransporterDetails: AppCompatTextView =
                        popupView.findViewById(R.id.txtTransporterDetails)
                    txtTransporterDetails.visibility = View.VISIBLE
                    val buttonLayout: ConstraintLayout = popupView.findViewById(R.id.buttonLayout)
                    buttonLayout.visibility = View.VISIBLE
                    val txtTransporterDetails1: AppCompatTextView =
                        popupView.findViewById(R.id.txtTransporterDetails)
                    // The text is the comma-joined summary built by getTransporterText.
                    txtTransporterDetails1.text = getTransporterText(transporterModel)
                }
            }
        }
    }

    /**
     * Joins the owner's contact name with the address district, city and state, in that order,
     * using commas and no spaces. Each null part is skipped. For example, name A, no district,
     * city C and state S give "A,C,S", and a missing owner gives an empty string.
     */
    private fun getTransporterText(transporter: TransporterModel): String {
        val details: ArrayList<String> = ArrayList()
        transporter.transporterOwner?.let {
            it.transporterContact?.let {
                // The !! requires a contact, when present, to have a name.
                details.add(it.name!!)
            }
            it.transporterLocation?.let {
                it.transporterAddress?.let {
                    it.district?.let {
                        details.add(it)
                    }
                    it.city?.let {
                        details.add(it)
                    }
                    it.state?.let {
                        details.add(it)
                    }
                }
            }
        }
        return details.joinToString(",")
    }

    /**
     * Hides the details and buttonLayout, and shows the no-transporter text in txtMessage.
     */
    private fun displayNoTransporterFoundMessage() {
        val txtTransporterDetails: AppCompatTextView =
            popupView.findViewById(R.id.txtTransporterDetails)
        txtTransporterDetails.visibility = View.GONE
        val buttonLayout: ConstraintLayout = popupView.findViewById(R.id.buttonLayout)
        buttonLayout.visibility = View.GONE
        val txtMessage: AppCompatTextView = popupView.findViewById(R.id.txtMessage)
        txtMessage.text = applicationContext.getString(R.string.no_transporter_found)
        val txtMessage1: AppCompatTextView = popupView.findViewById(R.id.txtMessage)
        txtMessage1.visibility = View.VISIBLE
    }

    /**
     * Implemented by the caller of show(). onAssign receives the transporterId of the first
     * transporter found.
     */
    interface TransporterDialogListener {
        fun onAssign(ownerId: String)
    }
}
