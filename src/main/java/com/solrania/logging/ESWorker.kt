package com.solrania.logging

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
Worker class to upload log files to ElasticSearch in background
 */
class ESWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        // Delegates to LogWorker with the input data supplied when the work was enqueued.
        return LogWorker(inputData).triggerLogWoker()
    }

}
