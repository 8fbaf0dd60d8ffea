package com.solrania.logging

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

class LogWorker constructor(private val inputData: Data) {

	fun triggerLogWoker(): ListenableWorker.Result {
		val repository = LogRepositoryImpl()
		var result = ListenableWorker.Result.success()
		val filePath = inputData.getString(LOG_FILE_PATH)
		if (filePath != null) {
			val ndJsonData: String = readNDJson(filePath)
			var isNetworkFailure: Boolean = false
			repository.uploadLogData(ndJsonData).subscribe(
				{ response ->
					// The file is deleted only after the intake accepted it (a 2xx answer), so a
					// failed upload leaves it on disk.
					if (response.isSuccessful) {
						File(filePath).delete()
						ESLog.d(TAG, "uploadLogData : onSuccess")
					} else {
						ESLog.e(TAG, "uploadLogData : rejected :-> " + response.code())
					}
				},
				{ throwable ->
					ESLog.e(
						TAG,
						"uploadLogData : onFailure :-> " + throwable.message
					)
					// Only network failures are retried
					isNetworkFailure = throwable is IOException
				})
			// Non-IO failures fall through to success, so the work ends and the file stays on
			// disk.
			if (isNetworkFailure) {
				result = ListenableWorker.Result.retry()
			}
		} else {
			// With no file path there is nothing to upload, but the work is still marked for retry
			// rather than success.
			result = ListenableWorker.Result.retry()
		}
		return result
	}

	private fun readNDJson(filePath: String): String {
		val inputStream = File(filePath).inputStream()
		val dataList = ArrayList<String>()

		var data: String = ""
		inputStream.bufferedReader().useLines { lines ->
			lines.forEach {
				dataList.add(it)
				// Every line, the last included, gets a trailing newline: lines "a" and "b" give
				// "a\nb\n". An empty file gives "".
				data += it + "\n"
			}
		}

		return data
	}


	companion object {
		val TAG: String? = LogWorker::class.java.canonicalName
		const val LOG_FILE_PATH = "logFilePath"
		/**
		 * Shared by every enqueue call in this companion.
		 */
		var workManager: WorkManager = WorkManager.getInstance()

		/**
		 * Enqueues a unique worker that uploads the log file at the given path.
		 * An existing worker for the same file is replaced.
		 *
		 * @param filePath path of the log file to upload
		 */
		fun createLogWorker(filePath: String) {
			val oneTimeRequest: OneTimeWorkRequest =
				createWorkRequest(filePath)
			// The file path doubles as the unique work name, so enqueueing the same file again
			// replaces its pending work.
			createUniqueOneTimeRequest(
				oneTimeRequest,
				filePath,
				ExistingWorkPolicy.REPLACE
			)
		}

		/**
		 * Builds a OneTimeWorkRequest object with the constraints for the worker
		 * Constraints -> Only run the worker when the device is connected to a network
		 *
		 * @param filePath path of the log file, also used as the primary tag
		 * @return
		 */
		private fun createWorkRequest(
			filePath: String
		): OneTimeWorkRequest {
			val constraints = Constraints.Builder().setRequiredNetworkType(
				NetworkType.CONNECTED
			).build()

			val data =
				Data.Builder().putString(LOG_FILE_PATH, filePath).build()

			// Exponential backoff from one minute: retries wait about 1, 2, then 4 minutes.
			return oneTimeRequestBuild(constraints, data, filePath, enableBackOffPolicy = true)
		}

		/**
		 * Enqueues the one time work request as unique work.
		 *
		 * @param request               The one time request to be enqueued
		 * @param workName              The unique work name for the given work request
		 * @param existingWorkPolicyStatus What to do if work with the same name exists
		 */
		fun createUniqueOneTimeRequest(
			request: OneTimeWorkRequest,
			workName: String,
			existingWorkPolicyStatus: ExistingWorkPolicy
		) {
			workManager.enqueueUniqueWork(workName, existingWorkPolicyStatus, request)
		}

		/**
		 * Build one time request using constraints, data , primary tag and boolean to check whether to backoff policy or not.
		 *
		 * @param constraints : constraints for request
		 * @param data : Any inputs data to request
		 * @param primaryTag : Primary tag to identify request in db
		 * @param secondaryTag : optional second tag for the request
		 * @param enableBackOffPolicy : to enable exponential backoff policy
		 * @param initialDelay : to delay the first run of the request
		 * @return
		 */
		private fun oneTimeRequestBuild(
			constraints: Constraints, data: Data, primaryTag: String,
			secondaryTag: String? = null, enableBackOffPolicy: Boolean = false,
			initialDelay: Boolean = false
		): OneTimeWorkRequest {
			// The request runs ESWorker, not this class; this class only supplies the input data
			// keys and scheduling.
			val workBuilder = OneTimeWorkRequest.Builder(ESWorker::class.java)
				.setConstraints(constraints)
				.setInputData(data)

			workBuilder.addTag(primaryTag)
			if (secondaryTag != null) {
				workBuilder.addTag(secondaryTag)
			}
			if (enableBackOffPolicy) {
				workBuilder.setBackoffCriteria(
					BackoffPolicy.EXPONENTIAL,
					1L,
					TimeUnit.MINUTES
				)
			}
			if (initialDelay)
				// Applied only when asked for; createWorkRequest never asks, so uploads start as
				// soon as the network constraint is met.
				workBuilder.setInitialDelay(30L, TimeUnit.SECONDS)
			return workBuilder.build()
		}
	}
}
