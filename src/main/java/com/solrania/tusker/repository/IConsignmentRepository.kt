/*
 * Contract for the consignment repository: build a transporter search request, then run it, or an
 * assignment request, as a Single.
 */
package com.solrania.tusker.repository

import com.solrania.tusker.wshandler.URLRequest

import io.reactivex.Single

interface IConsignmentRepository {
    fun searchTransporters(urlRequest: URLRequest): Single<TransporterDetails>
    fun createTransporterSearchRequest(searchString: String, searchByField: Int): URLRequest
    fun assignTransporterToTasks(urlRequest: URLRequest): Single<AssignTransporterRes.AssignTransporterResponse>

    companion object {
        // Values for createTransporterSearchRequest's searchByField: 0 filters by vehicle number
        // and 1 by phone number.
        const val SEARCH_BY_VEHICLE_NUMBER = 0
        const val SEARCH_BY_PHONE_NUMBER = 1
    }
}
