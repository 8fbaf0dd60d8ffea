/*
 * Turns a TaskAssignmentErrorModel into two messages held in LiveData: a success line with the
 * number of processed requests, and a styled failure report. initialize sets both values
 * synchronously, and an empty value means there is nothing to show. The failure report lists
 * failed items by error code, with each code's header in red.
 */
package com.solrania.tusker.view.fragment

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.solrania.tusker.MyApplication
import com.solrania.tusker.R
import com.solrania.tusker.model.view.TaskAssignmentErrorModel

class ErrorsViewModel : ViewModel() {

    /**
     * Taken from the application, so string and color lookups need no activity reference.
     */
    val context: Context = MyApplication.getInstance().applicationContext
    var errorModel: TaskAssignmentErrorModel? = null
    private val successLiveData = MutableLiveData<String>()
    private val errorLiveData = MutableLiveData<SpannableStringBuilder>()

    fun observeSuccessMessage(): LiveData<String> {
        return successLiveData
    }

    fun observerErrorMessage(): LiveData<SpannableStringBuilder> {
        return errorLiveData
    }

    fun initialize(errorModel: TaskAssignmentErrorModel?) {
        this.errorModel = errorModel
        // A null model counts as zero successes, which gives an empty string.
        val successRequests = this.errorModel?.successRequests ?: 0
        if (successRequests > 0) {
            successLiveData.value = context.getString(R.string.consignment_dropped, successRequests)
        } else {
            successLiveData.value = ""
        }

        // A missing or zero failedRequests gives an empty builder, even if map has entries.
        if ((this.errorModel?.failedRequests ?: 0) == 0) {
            errorLiveData.value = SpannableStringBuilder()
        } else {
            val failed = this.errorModel?.map ?: mapOf()
            val message = SpannableStringBuilder()
            message.append(context.getString(R.string.some_tasks_could_not_be_processed)).append("\n")
            val color = ContextCompat.getColor(context, R.color.red)
            // For example, {"400.120": [A, B]} adds a blank line, the red header, a colon with a
            // line break, and then "A,B".
            for ((key,value) in failed){
                message.append("\n")
                val header = getErrorMessage(key)
                if(header.isNotBlank()) {
                    val stylizedHeader = ForegroundColorSpan(color)
                    var start = message.length
                    message.append(header)
                    // INCLUSIVE_EXCLUSIVE stops the span at the header's end, so the colon and
                    // item list appended after it stay uncoloured.
                    message.setSpan(stylizedHeader, start, message.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    // A code with no items still shows its header, but without a trailing colon.
                    if(value.isNotEmpty()) {
                        message.append(":").append("\n")
                        val content = value.joinToString(",")
                        message.append(content)
                    }
                }
            }
            errorLiveData.value = message
        }
    }

    /**
     * Null or unknown codes fall back to the same text as 400.121.
     */
    private fun getErrorMessage(errorCode: String?): String {
        return when(errorCode){
            "400.120" -> context.getString(R.string.different_transporter_assigned)
            "400.121" -> context.getString(R.string.tasks_were_terminated)
            "400.122" -> context.getString(R.string.order_were_cancelled)
            "400.112" -> context.getString(R.string.previous_task_must_be_completed)
            else -> context.getString(R.string.tasks_were_terminated)
        }
    }

}
