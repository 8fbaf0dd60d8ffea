/*
 * Decides whether tasks need refreshing by comparing a timestamp kept in shared preferences
 * against the clock, and prices a task by forming an order through OrderPriceController and
 * evaluating it with a newly initialised pricing calculator.
 */
package com.solrania.tusker.util

import android.content.Context
import com.solrania.api.pricing.PricingData
import com.solrania.tusker.MyApplication
import com.solrania.tusker.controller.OrderPriceController
import com.solrania.tusker.model.view.Task
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit

object TaskUtil {

    private const val TAG = "TaskUtil"
    private const val TASK_REFRESH_INTERVAL_IN_MINUTES = 30

    /**
     * Returns true when no timestamp is stored (read as 0) or more than 30 whole minutes have
     * passed; e.g. 30 minutes 59 seconds truncates to 30 and returns false.
     */
    fun shouldRefreshTask(): Boolean {
        val sharedPreference = MyApplication.getInstance().appComponent.getSharedPref()
        val taskRefreshTime = sharedPreference.getLong("taskRefreshTime")
        if (taskRefreshTime == 0L) {
            return true
        }
        val time = System.currentTimeMillis()
        val diff = time - taskRefreshTime
        val diffInMins = TimeUnit.MILLISECONDS.toMinutes(diff)
        if (diffInMins <= TASK_REFRESH_INTERVAL_IN_MINUTES)
            return false
        return true
    }

    fun calculatePrice(task: Task, context: Context): PricingData {
        // Delegates with every optional input null, so no dimensions list is built.
        return calculatePrice(null, null, null, null, null, null, task, context)
    }

    fun calculatePrice(largePackage: Int?, smallPackage: Int?, weight: Double?, length: Double?, width: Double?,  height: Double?, task: Task, context: Context): PricingData {
        // A new controller and pricing configuration are created on each call.
        val calculator = OrderPriceController().initPricingConfiguration(context)
        val dimensions: ArrayList<Double>?
        // Dimensions are only passed when all three are given and non-zero
        if (length != null && length != 0.0 && width != null && width != 0.0 && height != null && height != 0.0) {
            dimensions = arrayListOf<Double>(length, width, height)
        } else {
            dimensions = null
        }
        val op = OrderPriceController().formOP(task, largePackage, smallPackage, weight, weight, Date(), dimensions)
        val pricingData = calculator.evaluate(op)
        return pricingData
    }
}
