/*
 * Sends payloads through ESLog's bulk service. The index name and service are captured at
 * construction, so create instances only after ESLog.init. The string is encoded as UTF-8.
 */
package com.solrania.logging

import com.solrania.logging.Constants.CONTENT_ND_JSON_TYPE
import io.reactivex.Single
import java.nio.charset.StandardCharsets
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Response

class LogRepositoryImpl : LogRepository {
    private val indexName = ESLog.INDEX_NAME
    private val logRetrofit = ESLog.getRetrofit()

    override fun uploadLogData(ndJsonStr: String): Single<Response<Void>> {
        return logRetrofit.sendLogData(
            CONTENT_ND_JSON_TYPE, indexName,
            RequestBody.create(
                MediaType.parse(CONTENT_ND_JSON_TYPE),
                ndJsonStr.toByteArray(StandardCharsets.UTF_8)
            )
        )
    }
}
