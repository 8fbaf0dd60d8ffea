/*
 * Builds the transporter search request and runs the search and task-assignment calls on a Volley
 * queue, each wrapped in an RxJava Single. createTransporterSearchRequest fills a URLRequest with
 * a fresh request id, headers, URL and JSON body. The Single methods take such a URLRequest, queue
 * a JsonObjectRequestUTF8 when subscribed, and parse the JSON reply with Gson into the response
 * model. Volley errors reach the subscriber through the emitter.
 */
package com.solrania.tusker.repository

import com.android.volley.Response
import com.google.gson.Gson
import com.solrania.tusker.MyApplication
import com.solrania.tusker.util.CommonUtil
import com.solrania.tusker.wshandler.HTTPConnector
import com.solrania.tusker.wshandler.Header
import com.solrania.tusker.wshandler.JsonObjectRequestUTF8
import com.solrania.tusker.wshandler.URLRequest

import io.reactivex.Single

import org.json.JSONObject

class ConsignmentRepository : IConsignmentRepository {

    override fun assignTransporterToTasks(urlRequest: URLRequest): Single<AssignTransporterRes.AssignTransporterResponse> {
        // Nothing is sent until subscription, and every subscriber queues its own request.
        return Single.create { emitter ->
            val jsonObjRequest = JsonObjectRequestUTF8(urlRequest.method,
                    urlRequest.url,
                    if (urlRequest.data != null) urlRequest.data else null,
                    urlRequest.headers,
                    Response.Listener<JSONObject> { response ->
                        val gson = Gson()
                        try {
                            // Parse failures are caught and passed to tryOnError, which does not
                            // throw if the Single was already disposed.
                            emitter.onSuccess(gson.fromJson(response.toString(), AssignTransporterRes.AssignTransporterResponse::class.java))
                        } catch (e: Exception) {
                            emitter.tryOnError(e)
                        }
                    },
                    Response.ErrorListener { error -> emitter.tryOnError(Throwable(error)) })
            // Disposing the subscriber cancels the Volley request, so its listeners do not run
            // after disposal.
            emitter.setCancellable { jsonObjRequest.cancel() }
            jsonObjRequest.setRetryPolicy()
            HTTPConnector.getInstance(MyApplication.getInstance().applicationContext).addToRequestQueue(jsonObjRequest)
        }
    }

    override fun searchTransporters(urlRequest: URLRequest): Single<TransporterDetails> {
        return Single.create { emitter ->
            val jsonObjRequest = JsonObjectRequestUTF8(urlRequest.method,
                    urlRequest.url,
                    if (urlRequest.data != null) urlRequest.data else null,
                    urlRequest.headers,
                    Response.Listener<JSONObject> { response ->
                        val gson = Gson()
                        emitter.onSuccess(gson.fromJson(response.toString(), TransporterDetails::class.java))
                    },
                    Response.ErrorListener { error -> emitter.onError(Throwable(error)) })
            HTTPConnector.getInstance(MyApplication.getInstance().applicationContext).addToRequestQueue(jsonObjRequest)
        }
    }

    override fun createTransporterSearchRequest(searchString: String, searchByField: Int): URLRequest {
        val urlRequest = URLRequest()
        // The same id is stored on the request and passed into the header builder, which ties the
        // two together.
        val reqId = CommonUtil.getInstance().uniqueId
        urlRequest.reqId = reqId
        urlRequest.headers = Header.getInstance().addHeader(MyApplication.getInstance().applicationContext, reqId)
        urlRequest.url = "https://dispatch.example/app-service/orch/containers/search"
        urlRequest.setMethod("POST")
        val payloadObj = JSONObject()
        // Paging and sort fields are fixed, so each search asks for page 0 with 20 entries sorted
        // by name; only the filter added below varies.
        payloadObj.put("i_loc", true)
        payloadObj.put("type", "8")
        payloadObj.put("pg_no", 0)
        payloadObj.put("epp", 20)
        payloadObj.put("size", 20)
        payloadObj.put("s_by", "name")
        payloadObj.put("s_dir", 0)
        // Any searchByField value other than the two constants adds no filter, so only the fixed
        // fields are sent.
        when (searchByField) {
            IConsignmentRepository.SEARCH_BY_VEHICLE_NUMBER -> {
                payloadObj.put("vehicle_number", searchString)
            }
            IConsignmentRepository.SEARCH_BY_PHONE_NUMBER -> {
                // For example, SEARCH_BY_PHONE_NUMBER (1) with searchString s adds "cntct":
                // {"p_mob": s, "p_alt": s}, which matches either number.
                val contactObj = JSONObject()
                contactObj.put("p_mob", searchString)
                contactObj.put("p_alt", searchString)
                payloadObj.put("cntct", contactObj)
            }
        }
        val dataObj = JSONObject()
        // The fields go under a top-level "pl" key, the same envelope the assignment reply uses.
        dataObj.put("pl", payloadObj)
        urlRequest.data = dataObj
        return urlRequest
    }

}
