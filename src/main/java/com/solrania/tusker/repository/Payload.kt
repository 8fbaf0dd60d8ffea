/*
 * Gson model for one page of transporter search results: the current page, the total pages and the
 * transporters, each possibly null.
 */
package com.solrania.tusker.repository

import com.google.gson.annotations.SerializedName

data class Payload(@SerializedName("curr") val currentPage: Int?,
                   @SerializedName("tot") val totalPage: Int?,
                   @SerializedName("tptrs") val transporters: List<TransporterModel>?)
