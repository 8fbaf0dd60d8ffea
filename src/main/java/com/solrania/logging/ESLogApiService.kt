/*
 * Retrofit declaration of the bulk endpoint. It POSTs an NDJSON body to /{indexName}/_bulk and
 * emits the unparsed response once.
 */
package com.solrania.logging

import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface ESLogApiService {
    @POST("/{indexName}/_bulk")
    fun sendLogData(@Header(Constants.CONTENT_TYPE_HEADER) contentType: String, @Path("indexName") indexName: String, @Body logBody: RequestBody
    ): Single<Response<Void>>
}
