/*
 * Gson models for the transporter-assignment reply: a top-level "pl" object whose "invld" list
 * carries each rejected task's id and error code, with either level possibly null.
 */
package com.solrania.tusker.repository

import com.google.gson.annotations.SerializedName

sealed class AssignTransporterRes {
    data class AssignTransporterResponse(@SerializedName("pl") val payload: Payload?)

    data class Payload(@SerializedName("invld") val invalid: List<ErrorTasksDetails>?)

    data class ErrorTasksDetails(@SerializedName("id") val taskId: String, @SerializedName("error_code") val errorCode: String)
}
