/*
 * Assigns a list of tasks to one transporter by sending their ids to the server in consecutive
 * batches of at most 30. Each batch runs through the repository on an IO thread and its result
 * returns on the main thread. The next batch is sent only from the success handler of the previous
 * one, so batches never overlap. processedRequestsCount and errorCodeTaskIdMap carry progress and
 * per-code failures across batches. The listener receives progress text before each batch, then
 * exactly one of onFinished, onPartialError or onNetworkError; startProcessing must come first
 * because it sets the lateinit fields.
 */
package com.solrania.tusker.view.fragment

import android.content.ContentValues
import android.content.Context

import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.solrania.tusker.MyApplication
import com.solrania.tusker.R
import com.solrania.tusker.controller.AppMessenger
import com.solrania.tusker.controller.TaskHandlerUpdate
import com.solrania.tusker.model.request.AssignNDropConsignmentReq
import com.solrania.tusker.model.view.Task
import com.solrania.tusker.model.view.TaskAssignmentErrorModel
import com.solrania.tusker.preference.LoginPreference
import com.solrania.tusker.repository.AssignTransporterRes
import com.solrania.tusker.repository.ConsignmentRepository
import com.solrania.tusker.util.CommonUtil
import com.solrania.tusker.util.Logger
import com.solrania.tusker.wshandler.HTTPConnector
import com.solrania.tusker.wshandler.Header
import com.solrania.tusker.wshandler.URLRequest

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Date

import kotlin.math.ceil

import org.json.JSONObject

class TaskAssignmentService(private val taskAssignmentListener: TaskAssignmentListener) {

    companion object {
        const val TAG = "TaskAssignmentService"

        /**
         * Maximum number of tasks per request; processRequest slices the task list by this amount.
         */
        const val bucketSize = 30
    }

    /**
     * Callbacks are invoked on the main thread because results are observed on
     * AndroidSchedulers.mainThread().
     */
    interface TaskAssignmentListener {
        fun onUpdate(text: String)
        fun onPartialError(taskAssignmentErrorModel: TaskAssignmentErrorModel)
        fun onFinished()
        fun onNetworkError(message: String)
    }

    private val disposables = CompositeDisposable()
    private val repository = ConsignmentRepository()
    private var context: Context
    private var totalBuckets: Int = 0
    /**
     * Start index of the next batch, advanced by bucketSize after each successful response, so
     * after the last batch it can exceed tasks.size.
     */
    private var processedRequestsCount: Int = 0
    private lateinit var tasks: List<Task>
    private lateinit var transporterId: String
    /**
     * Error code to the reference numbers of the tasks that failed with it, collected over every
     * batch and read only once all batches are done.
     */
    private var errorCodeTaskIdMap: MutableMap<String, MutableList<String>> = mutableMapOf()

    init {
        context = MyApplication.getInstance().applicationContext
    }

    /**
     * With an empty list, one request with no task ids is still sent, and its success finishes the
     * run at once.
     */
    fun startProcessing(tasks: List<Task>, transporterId: String) {
        this.tasks = tasks
        this.transporterId = transporterId
        totalBuckets = ceil((tasks.size / bucketSize).toDouble()).toInt()
        processRequest()
    }

    private fun hasRequests(): Boolean {
        // Strict comparison: with 65 tasks the count goes 30, 60, 90, and 90 < 65 is false, so
        // three batches are sent.
        return processedRequestsCount < tasks.size
    }


    /**
     * The first call reports the total, and later calls report how many have been handled so far,
     * for example 30 of 65.
     */
    private fun processRequest() {
        if (processedRequestsCount == 0)
            taskAssignmentListener.onUpdate(context.getString(R.string.updating_tasks, tasks.size))
        else
            taskAssignmentListener.onUpdate(
                context.getString(
                    R.string.updated_tasks,
                    processedRequestsCount,
                    tasks.size
                )
            )
        // Clamp so the final batch stops at the list end, for example indexes 60 until 65.
        var endIndex = processedRequestsCount + bucketSize
        if (endIndex > tasks.size)
            endIndex = tasks.size
        val taskIds = mutableListOf<String>()
        val refIds = mutableMapOf<String, String>()
        for (index in processedRequestsCount until endIndex) {
            val taskId = tasks[index].taskId
            taskIds.add(taskId)
            // Reference numbers are kept so failures can be reported by refNo rather than task id.
            refIds[tasks[index].taskId] = tasks[index].refNo
        }
        send(createAssignAndDropRequest(taskIds, transporterId), refIds)
    }

    /**
     * Each subscription is added to disposables, and success or failure decides whether the chain
     * continues.
     */
    private fun send(urlRequest: URLRequest, refIds: MutableMap<String, String>) {
        disposables.add(repository.assignTransporterToTasks(urlRequest)
            .observeOn(
                AndroidSchedulers.mainThread()
            ).subscribeOn(Schedulers.io())
            .subscribe({ handleSuccess(it, refIds) }, {
                handleFailure(it)
            })
        )
    }

    private fun handleSuccess(
        assignTransporterResponse: AssignTransporterRes.AssignTransporterResponse?,
        refIds: MutableMap<String, String>
    ) {
        // If the response or its payload is null, none of this runs, so no further batch is sent
        // and no listener callback fires.
        assignTransporterResponse?.payload?.let {
            updateFailedTasks(it, refIds)
            // The tasks of this batch that the server did not report invalid.
            updateTaskStatus(refIds.filterKeys { id -> it.invalid?.none { e -> e.taskId == id } ?: true }.toMutableMap())
            // Advance before the check so hasRequests sees the next start index.
            processedRequestsCount += bucketSize
            if (hasRequests())
                processRequest()
            else {
                // successRequests is the total minus every recorded failure, for example 65 tasks
                // with 4 failures gives 61.
                if (errorCodeTaskIdMap.isNotEmpty()) {
                    var failedRequests = 0
                    val taskAssignmentError = TaskAssignmentErrorModel(map = errorCodeTaskIdMap)
                    taskAssignmentError.totalRequests = tasks.size
                    errorCodeTaskIdMap.entries.forEach { taskEntry ->
                        val size = taskEntry.value.size
                        failedRequests += size
                    }
                    taskAssignmentError.failedRequests = failedRequests
                    taskAssignmentError.successRequests = tasks.size - failedRequests
                    taskAssignmentListener.onPartialError(taskAssignmentError)
                } else
                    taskAssignmentListener.onFinished()
            }
        }
    }

    /**
     * Any failure ends the run, because no further batch is requested from here.
     */
    private fun handleFailure(throwable: Throwable) {
        try {
            // If the cause is null or not a VolleyError, the cast throws. The outer catch then
            // logs and reports the generic system error text.
            val error = throwable.cause as VolleyError
            // -1 marks a missing network response, for example on a timeout, so it matches neither
            // 401 nor 500.
            val statusCode = error.networkResponse?.statusCode ?: -1
            val errMsg = error.message
            HTTPConnector.parseError(error)
            Logger.getInstance().error(TAG, statusCode.toString() + ", handleFailure():" + errMsg)
            var errorMessage = if (error is TimeoutError) {
                context.getString(R.string.internet_connection_poor_retry_again)
            } else if (statusCode == 401) {
                val message = context.getString(R.string.login_expired)
                try {
                    val instance = MyApplication.getInstance()
                    LoginPreference.getInstance(instance.applicationContext).saveStringValue("expTime", null)
                    AppMessenger().sendDataToUi(
                        4,
                        "type",
                        99
                    )
                } catch (e: java.lang.Exception) {
                    Logger.getInstance().error(TAG, e)
                }
                message
            } else if (statusCode == 500) {
                context.getString(R.string.system_error_try_again_later)
            } else
                errMsg
            // Other status codes use the Volley message, which can be null, so this fallback keeps
            // the !! below from throwing.
            if (errorMessage == null) {
                errorMessage = context.getString((R.string.system_error_try_again_later))
            }
            taskAssignmentListener.onNetworkError(errorMessage!!)
        } catch (e: Exception) {
            Logger.getInstance().error(TAG, "handleFailure(): ${e.localizedMessage}")
            taskAssignmentListener.onNetworkError(context.getString(R.string.system_error_try_again_later))
        }
    }

    /**
     * Each invalid entry is destructured as task id and error code, and its refNo is appended to
     * the list for that code, which is created on first use.
     */
    private fun updateFailedTasks(
        payload: AssignTransporterRes.Payload,
        refIds: MutableMap<String, String>
    ) {
        payload.invalid?.let {
            for ((taskId, errorCode) in it) {
                var errorTaskIds = errorCodeTaskIdMap[errorCode]
                if (errorTaskIds == null)
                    errorTaskIds = mutableListOf()
                // Requires every reported task id to belong to the current batch; otherwise the
                // lookup is null and !! throws.
                val refId = refIds[taskId]!!
                errorTaskIds.add(refId)
                Logger.getInstance().error(TAG, "updateFailedTasks():$errorTaskIds")
                errorCodeTaskIdMap[errorCode] = errorTaskIds
            }
        }
    }

    /**
     * Only the map keys (task ids) are used; each row gets status 4 and the current time in epoch
     * milliseconds.
     */
    private fun updateTaskStatus(taskIds: MutableMap<String, String>) {
        for ((taskId, _) in taskIds) {
            val contentValues = ContentValues()
            contentValues.put("status", 4)
            contentValues.put("datetime", Date().time)
            TaskHandlerUpdate.getTaskHandler()
                .updateTaskDataToDB(MyApplication.getInstance().applicationContext, contentValues, taskId)
        }
    }

    /**
     * Builds a PUT request whose body is the Gson JSON of the task ids plus an owner holding
     * transporterId.
     */
    private fun createAssignAndDropRequest(taskIds: MutableList<String>, transporterId: String): URLRequest {
        val urlRequest = URLRequest()
        // The same generated id is used as the request id and passed to the header builder.
        val reqId = CommonUtil.getInstance().uniqueId
        urlRequest.reqId = reqId
        urlRequest.headers = Header.getInstance()
            .addHeader(MyApplication.getInstance().applicationContext, reqId)
        urlRequest.url = "https://api.example/service/tasks/assign-n-drop"
        urlRequest.setMethod("PUT")
        val assignAndDropConsignmentReq = AssignNDropConsignmentReq.AssignNDropConsignmentRequest(
            AssignNDropConsignmentReq.Payload(taskIds = taskIds)
        )
        assignAndDropConsignmentReq.payload.owner = AssignNDropConsignmentReq.Owner(transporterId)
        urlRequest.data = JSONObject(Gson().toJson(assignAndDropConsignmentReq))
        return urlRequest
    }
}
