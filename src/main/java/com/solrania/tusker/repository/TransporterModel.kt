/*
 * Gson-mapped transporter with a nullable id and a nullable owner record.
 */
package com.solrania.tusker.repository

import com.google.gson.annotations.SerializedName

data class TransporterModel(
    @SerializedName("id") val transporterId: String? ,
    @SerializedName("ownr") val transporterOwner : TransporterOwner?
)
