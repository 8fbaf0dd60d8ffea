/*
 * Parcelable result of an assignment batch: three request counts and a map of string lists, for
 * passing through a Bundle or Intent.
 */
package com.solrania.tusker.model.view

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class TaskAssignmentErrorModel(
    var totalRequests: Int = 0,
    var successRequests: Int = 0,
    var failedRequests: Int = 0,
    var map: Map<String, List<String>>
) : Parcelable
