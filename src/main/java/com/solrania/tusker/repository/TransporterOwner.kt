/*
 * Transporter owner read from JSON, reusing the login response's contact type; ownerId is the only
 * field declared non-null.
 */
package com.solrania.tusker.repository

import com.google.gson.annotations.SerializedName
import com.solrania.tusker.model.response.LoginResponse

data class TransporterOwner(
    @SerializedName("id")
    val ownerId: String,
    @SerializedName("cntct")
    val transporterContact : LoginResponse.Contact?,
    @SerializedName("loc")
    val transporterLocation : TransporterLocation?
)
