/*
 * Gson wrapper holding a single nullable payload read from key "pl".
 */
package com.solrania.tusker.repository

import com.google.gson.annotations.SerializedName

data class TransporterDetails(
    @SerializedName("pl") val payload: Payload?
)
