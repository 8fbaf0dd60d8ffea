/*
 * Gson request body for task assignment: the wrapper nests a Payload under "pl", holding task ids
 * and an optional Owner.
 */
package com.solrania.tusker.model.request

import com.google.gson.annotations.SerializedName

sealed class AssignNDropConsignmentReq {
    data class AssignNDropConsignmentRequest(
        @SerializedName("pl")
        val payload: Payload
    )

    data class Payload(
        @SerializedName("t_ids")
        var taskIds: List<String> = emptyList(),
        @SerializedName("ownr")
        var owner: Owner? = null,
        @SerializedName("alloc")
        val int: Int = 19
    )

    /**
     * When Payload.owner is null, Gson's default settings leave "ownr" out of the JSON.
     */
    data class Owner(
        @SerializedName("o_id")
        var orderId: String? = null,
        @SerializedName("o_ty")
        val orderType: Int = 8
    )
}
