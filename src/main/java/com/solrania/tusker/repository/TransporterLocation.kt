/*
 * Gson wrapper holding a transporter's nullable address under the "addr" key.
 */
package com.solrania.tusker.repository

import com.google.gson.annotations.SerializedName

data class TransporterLocation(
    @SerializedName("addr") val transporterAddress : TransporterAddress?
)
