/*
 * Gson-mapped transporter address; every part is nullable and read from short JSON keys.
 */
package com.solrania.tusker.repository

import com.google.gson.annotations.SerializedName

data class TransporterAddress(
    @SerializedName("city") val city: String?,
    @SerializedName("state") val state: String?,
    @SerializedName("dst") val district: String?,
    @SerializedName("IN") val country: String?
)
