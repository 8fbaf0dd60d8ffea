/*
 * Upload contract: one NDJSON bulk payload in, HTTP response out as a Single.
 */
package com.solrania.logging

import io.reactivex.Single
import retrofit2.Response

interface LogRepository {
    fun uploadLogData(ndJsonStr: String): Single<Response<Void>>
}
